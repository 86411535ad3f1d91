package app.ads;

import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.AdSize;

/**
 * Wraps an {@link AdSize} and offers a set of predefined sizes. Two objects are equal when their
 * wrapped sizes are equal.
 */
@Deprecated
public final class AdSizeCompat {

    /**
     * Width and height are the layout constants MATCH_PARENT (-1) and WRAP_CONTENT (-2), so
     * getWidth and getHeight return these negatives here, not pixel sizes.
     */
    @RecentlyNonNull
    public static final AdSizeCompat FLUID = new AdSizeCompat(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, "mb");

    @RecentlyNonNull
    public static final AdSizeCompat BANNER = new AdSizeCompat(320, 50, "mb");

    @RecentlyNonNull
    public static final AdSizeCompat MEDIUM_RECTANGLE = new AdSizeCompat(300, 250, "as");

    @RecentlyNonNull
    public static final AdSizeCompat LARGE_BANNER = new AdSizeCompat(468, 60, "as");

    @RecentlyNonNull
    public static final AdSizeCompat LEADERBOARD = new AdSizeCompat(728, 90, "as");

    @RecentlyNonNull
    public static final AdSizeCompat WIDE_SKYSCRAPER = new AdSizeCompat(160, 600, "as");

    private final com.google.android.gms.ads.AdSize adSize;

    /**
     * Constructs a new size with the given width and height; the last argument is not used. */
    private AdSizeCompat(int width, int height, String ignored){
        // The string argument is dropped, so only the dimensions reach the wrapped AdSize and
        // decide equality.
        this(new com.google.android.gms.ads.AdSize(width, height));
    }

    public AdSizeCompat(@RecentlyNonNull com.google.android.gms.ads.AdSize adSize){
        this.adSize = adSize;
    }

    public int getHeight(){
        return adSize.getHeight();
    }

    public int getWidth(){
        return adSize.getWidth();
    }

    /**
     * Equality and hash both delegate to the wrapped AdSize, which keeps them consistent. Null and
     * other types are unequal.
     */
    @Override
    public boolean equals(@RecentlyNonNull Object other) {
        if (!(other instanceof AdSizeCompat)) {
            return false;
        }

        AdSizeCompat o = (AdSizeCompat)other;

        return adSize.equals(o.adSize);
    }

    @Override
    public int hashCode() {
        return adSize.hashCode();
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        return adSize.toString();
    }
}
