package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize: a width and height in dp, for banners that this stand-in never
 * shows.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * Drops both sizes, which AdMob's keeps for getWidth and getHeight.
     */
    public AdSize(int width, int height) {
    }
}
