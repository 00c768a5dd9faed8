/*
 * Declares one non-final static int constant, view_tree_lifecycle_owner, for the
 * androidx.lifecycle.runtime package.
 */
package androidx.lifecycle.runtime;

public abstract class R$id
{

        public static int view_tree_lifecycle_owner = 2131363278;
}
