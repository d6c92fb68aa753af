/*
 * Shared settings: 20 pixels per world metre, the 396 by 612 window size, a sprite scale divisor
 * and a log tag.
 */
package co.taldarix.mfakhreddin;

public class Constants {
    public static final int   PPM    = 20;    //pixel per metre in world
    public static final int   CAM_WIDTH     = 396;
    public static final int   CAM_HEIGHT    = 612;
    public static final float GLOBAL_SPRITE_DIV_SCALE = 1.5f;


    public static final String TAG = "doodlejump";
}
