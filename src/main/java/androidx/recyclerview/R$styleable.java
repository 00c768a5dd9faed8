/*
 * Pairs the twelve-entry RecyclerView int array with int fields that give zero-based positions
 * into it. For example, RecyclerView_spanCount = 10 selects the eleventh value and
 * RecyclerView_stackFromEnd = 11 the last.
 */
package androidx.recyclerview;

public abstract class R$styleable
{

        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        /**
         * It has no initializer, so it defaults to 0 and selects the first entry of the
         * RecyclerView array.
         */
        public static int RecyclerView_android_orientation;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        public static int[] RecyclerView = {
            16842948, 16842987, 16842993, 2130969118,
            2130969119, 2130969120, 2130969121, 2130969122,
            2130969293, 2130969623, 2130969717, 2130969728
        };
}
