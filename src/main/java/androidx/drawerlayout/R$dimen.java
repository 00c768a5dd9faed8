/*
 * Declares one non-final static int constant, def_drawer_elevation, for the androidx.drawerlayout
 * package.
 */
package androidx.drawerlayout;

public abstract class R$dimen
{

        public static int def_drawer_elevation = 2131165299;
}
