/*
 * Declares one non-final static int constant, drawerLayoutStyle, for the androidx.drawerlayout
 * package.
 */
package androidx.drawerlayout;

public abstract class R$attr
{

        public static int drawerLayoutStyle = 2130969031;
}
