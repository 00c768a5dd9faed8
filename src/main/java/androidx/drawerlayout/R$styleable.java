/*
 * Holds static int arrays grouped under style names, plus one index field into the DrawerLayout
 * array. None of the fields is final, so each can be reassigned at run time.
 */
package androidx.drawerlayout;

public abstract class R$styleable
{

        /**
         * It has no initializer, so it is 0, which is the position of the only entry in the
         * one-element DrawerLayout array.
         */
        public static int DrawerLayout_elevation;
        public static int[] ColorStateListItem = {
            16843173, 16843551, 16844359, 2130968624,
            2130969280
        };
        public static int[] DrawerLayout = {
            2130969042
        };
        public static int[] FontFamily = {
            2130969163, 2130969164, 2130969165, 2130969166,
            2130969167, 2130969168, 2130969169, 2130969170
        };
        public static int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130969161, 2130969171, 2130969172,
            2130969173, 2130969980
        };
        public static int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
        };
        public static int[] GradientColorItem = {
            16843173, 16844052
        };
}
