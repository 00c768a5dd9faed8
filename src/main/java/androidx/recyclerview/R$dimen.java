/*
 * Declares three non-final static int constants named for fast-scroll sizes in the
 * androidx.recyclerview package.
 */
package androidx.recyclerview;

public abstract class R$dimen
{

        public static int fastscroll_default_thickness = 2131165355;
        public static int fastscroll_margin = 2131165356;
        public static int fastscroll_minimum_range = 2131165357;
}
