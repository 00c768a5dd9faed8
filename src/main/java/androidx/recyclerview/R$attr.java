/*
 * Declares one non-final static int constant, recyclerViewStyle, for the androidx.recyclerview
 * package.
 */
package androidx.recyclerview;

public abstract class R$attr
{

        public static int recyclerViewStyle = 2130969617;
}
