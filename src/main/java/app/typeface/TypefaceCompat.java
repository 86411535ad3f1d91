/*
 * Creates Typeface objects through one implementation chosen by API level when the class loads.
 * Created typefaces are cached in an LRU cache keyed by resource package, id and style.
 * Font-request entries are first tried as named system fonts and otherwise fetched through
 * FontsContractCompat. Font-family file entries go to the chosen implementation. Results are
 * reported to an optional FontCallback on the given handler and cached only when non-null, so
 * getCachedTypeface returns null for anything that failed or was never created.
 */
package app.typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.collection.LruCache;

import androidx.core.provider.FontsContractCompat;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Helper for creating {@link Typeface} instances in a backwards compatible fashion.
 *
 */

@SuppressLint("NewApi")
public class TypefaceCompat {

    private static final TypefaceCompatBaseImpl implementation;
    private static final LruCache<String, Typeface> typefaceCache;

    static {
        // Checked from the highest level down. On API 24 to 25 the Api24 implementation is used
        // only if isFontSupported, otherwise the Api21 one.
        if (Build.VERSION.SDK_INT >= 29) {
            implementation = new TypefaceCompatApi29Impl();
        } else if (Build.VERSION.SDK_INT >= 28) {
            implementation = new TypefaceCompatApi28Impl();
        } else if (Build.VERSION.SDK_INT >= 26) {
            implementation = new TypefaceCompatApi26Impl();
        } else if (Build.VERSION.SDK_INT >= 24 && TypefaceCompatApi24Impl.isFontSupported()) {
            implementation = new TypefaceCompatApi24Impl();
        } else if (Build.VERSION.SDK_INT >= 21) {
            implementation = new TypefaceCompatApi21Impl();
        } else {
            implementation = new TypefaceCompatBaseImpl();
        }
        // Holds 16 typefaces. Adding a seventeenth drops the least recently used one.
        typefaceCache = new LruCache<>(16);
    }

    /**
     * Create a styled Typeface from an existing one. Before API 21 the compat implementation
     * is tried first.
     *
     * @param context used by compat library for loading the resource. Must not be null.
     * @param base Existing Typeface object to create a new Typeface from.
     * @param weight The style passed to {@link Typeface#create(Typeface, int)}.
     * @return A Typeface object for drawing with the given style.
     */
    public static Typeface createWeightedTypeface(Context context, Typeface base, int weight) {
        // Context is only needed on the pre-21 path but is required on every level.
        if (context == null) throw new IllegalArgumentException("Context cannot be null");

        if (Build.VERSION.SDK_INT >= 21) {
            return Typeface.create(base, weight);
        } else {
            Typeface systemBasedTypeface = createFallbackTypeface(context, base, weight);
            return systemBasedTypeface != null ? systemBasedTypeface :
                Typeface.create(base, weight);
        }
    }

    /**
     * Delegates straight to the chosen implementation and does not use the cache.
     */
    public static Typeface createFromFontInfo(Context context,
                                              CancellationSignal cancellationSignal,
                                              FontsContractCompat.FontInfo[] fonts,
                                              int style) {
        return implementation.createFromFontInfo(context, cancellationSignal, fonts, style);
    }

    public static Typeface createFromFontRequest(final Context context,
                                          final FontResourcesParserCompat.FamilyResourceEntry entry,
                                          final Resources resources, final int value, final int style,
                                          final ResourcesCompat.FontCallback fontCallback,
                                          final Handler handler,
                                          final boolean isRequestFetch) {
        final Typeface typeface;
        if (entry instanceof FontResourcesParserCompat.ProviderResourceEntry) {
            final FontResourcesParserCompat.ProviderResourceEntry providerEntry =
                (FontResourcesParserCompat.ProviderResourceEntry) entry;
            // When we use the system font, we need query the Typeface from Typeface.create
            final Typeface systemTypeface = createSystemTypeface(
                providerEntry.getSystemFontFamilyName());
            // A matching system font is returned and reported immediately, before the cache step
            // below, so system fonts are never cached.
            if (systemTypeface != null) {
                if (fontCallback != null) {
                    fontCallback.callbackSuccessAsync(systemTypeface, handler);
                }
                return systemTypeface;
            }

            // For a request fetch, blocking depends on the fetch strategy being 0. Otherwise it
            // blocks only when there is no callback. For example, isRequestFetch false with a null
            // callback blocks with timeout -1.
            final boolean isBlockingFetch = isRequestFetch
                ? providerEntry.getFetchStrategy() == 0
                : fontCallback == null;
            final int timeout = isRequestFetch ? providerEntry.getTimeout() : -1;
            final Handler newHandler = ResourcesCompat.FontCallback.getHandler(handler);
            // Forwards the asynchronous request result to fontCallback, which may be null.
            final ResultCallbackWrapper callbackWrapper = new ResultCallbackWrapper(fontCallback);
            typeface = FontsContractCompat.requestFont(context, providerEntry.getRequest(),
                style, isBlockingFetch, timeout, newHandler, callbackWrapper);
        } else {
            // Any entry that is not a ProviderResourceEntry is cast to
            // FontFamilyFilesResourceEntry, so another subtype would throw ClassCastException.
            typeface = implementation.createFromFontFamilyFilesResourceEntry(context,
                (FontResourcesParserCompat.FontFamilyFilesResourceEntry) entry, resources, style);
            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.callbackSuccessAsync(typeface, handler);
                } else {
                    // A null typeface from the file-entry path is reported as a failure, not a
                    // success.
                    fontCallback.callbackFailAsync(-3, handler);
                }
            }
        }

        if (typeface != null) {
            // The value argument serves as the resource id in the key, which matches the id that
            // getCachedTypeface is later called with.
            final String key = createCacheKey(resources, value, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    public static Typeface createFromResourcesFontFile(final Context context,
                                                  final Resources resources, final int id, final String path,
                                                  final int style) {
        final Typeface typeface = implementation.createFromResourcesFontFile(
            context, resources, id, path, style);
        if (typeface != null) {
            final String key = createCacheKey(resources, id, style);
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }

    private static String createCacheKey(Resources resources, int id, int style) {
        // For example, package "app", id 5 and style 1 give "app-5-1". An id unknown to resources
        // makes getResourcePackageName throw.
        return resources.getResourcePackageName(id) + "-" + id + "-" + style;
    }

    /**
     * Only looks up a typeface and never creates one.
     */
    public static Typeface getCachedTypeface(final Resources resources, final int id,
                                       final int style) {
        final String key = createCacheKey(resources, id, style);
        return typefaceCache.get(key);
    }

    private static Typeface createFallbackTypeface(Context context, Typeface base, int weight) {
        // Returns null when the implementation finds no font file behind base, and the caller then
        // falls back to Typeface.create.
        FontResourcesParserCompat.FontFamilyFilesResourceEntry entry = implementation.findFontFile(base);
        if (entry == null) return null;

        Resources resources = context.getResources();
        return implementation.createFromFontFamilyFilesResourceEntry(context,
            entry, resources, weight);
    }

    private static Typeface createSystemTypeface(final String familyName) {
        if (familyName == null || familyName.isEmpty()) {
            return null;
        }

        // Compare against the default typeface to know we're not loading
        // the default system font here.
        final Typeface typeface = Typeface.create(familyName, Typeface.NORMAL);
        // An unknown family name comes back as the default typeface, so a result equal to the
        // default is treated as not found.
        final Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        if (typeface != null && !typeface.equals(defaultTypeface)) {
            return typeface;
        }
        return null;
    }

    /**
     * utility class to encapsulate ResourcesCompat.FontCallback inside
     * FontsContractCompat.FontRequestCallback to call through to typeface creation.
     */
    public static class ResultCallbackWrapper extends FontsContractCompat.FontRequestCallback {
        /**
         * May be null, which is why both callbacks check before forwarding.
         */
        private ResourcesCompat.FontCallback callback;

        public ResultCallbackWrapper(ResourcesCompat.FontCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onTypefaceRequestFailed(int reason) {
            if (this.callback != null) {
                this.callback.onFontRetrievalFailed(reason);
            }
        }

        @Override
        public void onTypefaceRetrieved(Typeface typeface) {
            if (this.callback != null) {
                this.callback.onFontRetrieved(typeface);
            }
        }
    }

}
