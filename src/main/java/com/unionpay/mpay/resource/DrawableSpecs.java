/*
 * Lookup tables that ResourceManager indexes by a resource id's position within its thousands
 * group. resourceIdGroups serves ids from 2000, the four gradient arrays serve ids from 3000, and
 * solidColors, cornerRadii and strokeWidths serve ids from 4000. Arrays that serve the same group
 * are read at the same index, so they must keep equal lengths and the same order.
 */
package com.unionpay.mpay.resource;

import com.unionpay.mpay.global.ScreenConstants;

public final class DrawableSpecs {
    /**
     * Each row supplies the four ids passed to DrawableFactory.createStateDrawable. A -1 yields
     * null because getDrawable rejects negative ids, and only the first four entries of a row are
     * read.
     */
    public static final int[][] resourceIdGroups = {
        {1008, 1009, -1, -1},
        {4000, 4001, -1, -1},
        {4002, 4003, -1, -1},
        {1013, 1014, -1, -1},
        {1004, -1, -1, 1005},
        {4005, 4006, -1, -1},
        {4007, 4008, -1, -1},
        {1002, 1003, 1001, -1, -1},
        {1002, 1003, 1001, -1, -1},
        {3002, 3003, -1, -1},
        {3004, 3005, -1, -1},
        {3006, 3007, -1, -1},
        {4012, 4013, -1, -1},
        {4014, 4015, -1, -1},
        {1011, 1012, -1, -1},
        {1006, 1007, -1, -1}
    };

    public static final float[][] gradientStops = {
        {0.0f, 0.95f, 1.0f},
        {0.0f, 0.95f, 1.0f},
        {0.0f, 0.5f, 1.0f},
        {0.0f, 0.5f, 1.0f},
        {0.0f, 0.5f, 1.0f},
        {0.0f, 0.5f, 1.0f},
        {0.0f, 0.5f, 1.0f},
        {0.0f, 0.5f, 1.0f},
        {0.0f, 0.25f, 0.5f, 1.0f},
        {0.0f, 0.5f, 1.0f}
    };

    /**
     * The ScreenConstants values are copied when this class is initialized, so these rows hold
     * whatever those fields contained at that moment; each row's fourth value becomes the last
     * argument to createGradientDrawable.
     */
    public static final float[][] gradientPadding = {
        {0.0f, 0.0f, 0.0f, ScreenConstants.rowHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.rowHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.rowHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.rowHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.footerHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.footerHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.footerHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.footerHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.screenHeight},
        {0.0f, 0.0f, 0.0f, ScreenConstants.buttonHeight}
    };

    /**
     * Each row has as many colors as the matching gradientStops row has stops, as in row 8 with
     * four of each.
     */
    public static final int[][] gradientColors = {
        {-10303937, -13655552, -9584818},
        {-11881683, -14513662, -14513662},
        {-12805904, -14186789, -15568442},
        {-13991189, -15045681, -16033611},
        {-11818241, -13067277, -14053914},
        {-14582560, -13726992, -12804866},
        {-854539, -1643540, -2367263},
        {-2892837, -1972505, -855309},
        {-10510882, -12086796, -13797657, -13012289},
        {-16746013, -16751172, -16758134}
    };

    public static final int[] gradientTypes = {
        -1, -1, -1, -1, 0, 0, 0, 0, 0, 0
    };

    public static final int[] solidColors = {
        -16749391, -16761484, -16749391, -16766120, -1,
        -16749391, -16761484, -194295, -6873052, -15568442,
        -16033611, -6965796, -657931, -3355444, -1, -3355444
    };

    public static final int[] cornerRadii = {
        8, 8, 4, 4, -1, 12, 12, -1, -1, -1,
        -1, -1, 0, 0, 0, 0
    };

    public static final float[] strokeWidths = {
        3.0f, 3.0f, 3.0f, 3.0f, 5.0f, 3.0f, 3.0f, 10.0f, 10.0f, 5.0f,
        5.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f
    };
}
