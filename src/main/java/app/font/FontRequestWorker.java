/*
 * Resolves a FontRequest into a Typeface and caches up to 16 results, keyed by request identifier
 * and style. fetchFontSync does the real work: cache lookup, provider query, status check,
 * typeface creation and cache insert. getFontAsync runs it on an executor and merges concurrent
 * requests for the same key through sPendingReplies, which is only touched under sLock.
 * getFontSync runs it on the caller's thread, or on fontExecutor with a timeout. Each path reports
 * its outcome to the callback, and a cache hit is delivered at once.
 */
package app.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import androidx.collection.LruCache;
import androidx.collection.SimpleArrayMap;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.typeface.TypefaceCompat;
import androidx.core.util.Consumer;

/**
 * Loads typefaces from a font provider and keeps them in a memory cache.
 */
class FontRequestWorker {

    /**
     * Holds at most 16 typefaces; adding a 17th key evicts the least recently used one.
     */
    static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    /**
     * Shared pool for font fetches; getFontAsync falls back to it, and getFontSync uses it
     * whenever a timeout is given.
     */
    private static final ExecutorService fontExecutor =
            ExecutorUtils.createDefaultExecutor("fonts-androidx", 10, 10000);

    /**
     * Maps a font key to the callbacks waiting on the fetch for that key; an entry exists only
     * from the first request until the fetch's reply runs.
     */
    static final SimpleArrayMap<String, ArrayList<Consumer<TypefaceResult>>>
            sPendingReplies = new SimpleArrayMap<>();

    // Lock used to synchronize accesses in sPendingReplies
    static final Object sLock = new Object();

    private static String createFontKey(FontRequest request, int style) {
        // For example, identifier abc with style 1 gives key abc-1, so the same request in two
        // styles is cached separately.
        return request.getIdentifier() + "-" + style;
    }

    @SuppressLint("WrongConstant")
    private static int getFontResultStatus(FontsContractCompat.FontFamilyResult result) {
        // A status of 0 still needs a check of each font: an empty list gives 1, the first font
        // with a negative code gives -3, the first with a positive code is passed through, and all
        // zeros give 0. Status 1 maps to -2 and any other status to -3.
        if (result.getStatusCode() == 0) {
            FontsContractCompat.FontInfo[] fonts = result.getFonts();
            if (fonts == null || fonts.length == 0) {
                return 1;
            }
            for (FontsContractCompat.FontInfo font : fonts) {
                int resultCode = font.getResultCode();
                if (resultCode != 0) {
                    if (resultCode < 0) {
                        return -3;
                    }
                    return resultCode;
                }
            }
            return 0;
        }
        if (result.getStatusCode() == 1) {
            return -2;
        }
        return -3;
    }

    /**
     * Tries to fetch a Typeface from local cache, or if not found,
     * using a Font Provider and adds it to the memory cache.
     *
     */
    static TypefaceResult fetchFontSync(String key, Context context, FontRequest request,
            int style) {
        // First check font memory cache
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            return new TypefaceResult(typeface);
        }

        FontsContractCompat.FontFamilyResult result;
        try {
            // A missing provider package is reported as -1 instead of being thrown.
            result = FontProvider.getFontsResult(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceResult(-1);
        }
        int resultCode = getFontResultStatus(result);
        // Any nonzero status is returned without building a typeface or touching the cache.
        if (resultCode != 0) {
            return new TypefaceResult(resultCode);
        }
        typeface = TypefaceCompat.createFromFontInfo(context, null,
                result.getFonts(), style);
        // Only successful typefaces are cached; a null from createFromFontInfo becomes -3, and the
        // next call tries again.
        if (typeface != null) {
            typefaceCache.put(key, typeface);
            return new TypefaceResult(typeface);
        } else {
            return new TypefaceResult(-3);
        }
    }

    /**
     * Tries to fetch a Typeface from local cache, or if not found,
     * using a Font Provider and adds it to the memory cache.
     *
     */
    static Typeface getFontAsync(final Context context, final FontRequest request, int style,
            Executor executor, final ResultCallback callback) {
        final String key = createFontKey(request, style);

        // A cache hit calls back synchronously and returns the typeface; every other path returns
        // null and reports through the callback later.
        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        final Consumer<TypefaceResult> consumer = new Consumer<TypefaceResult>() {
            @Override
            public void accept(TypefaceResult result) {
                callback.onTypefaceResult(result);
            }
        };

        // The check and the insert happen under one lock, so only the first caller for a key
        // schedules a fetch and later callers just join its list.
        synchronized (sLock) {
            ArrayList<Consumer<TypefaceResult>> pendingReplies = sPendingReplies.get(key);
            if (pendingReplies != null) {
                pendingReplies.add(consumer);
                return null; // Return early, we're getting the font asynchronously already.
            }
            pendingReplies = new ArrayList<>();
            pendingReplies.add(consumer);
            sPendingReplies.put(key, pendingReplies);
        }

        final Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return fetchFontSync(key, context, request, style);
            }
        };
        // Runs when the fetch finishes: it takes and removes the waiter list under the lock, then
        // notifies each waiter in order with sLock released. If the entry is already gone, nobody
        // is notified.
        final Consumer<TypefaceResult> reply = new Consumer<TypefaceResult>() {
            @Override
            public void accept(TypefaceResult result) {
                ArrayList<Consumer<TypefaceResult>> waiters;
                synchronized (sLock) {
                    waiters = sPendingReplies.get(key);
                    if (waiters == null) {
                        return;
                    }
                    sPendingReplies.remove(key);
                }
                for (int i = 0; i < waiters.size(); i++) {
                    waiters.get(i).accept(result);
                }
            }
        };

        // A null executor falls back to the shared font pool.
        if (executor == null) {
            executor = fontExecutor;
        }
        ExecutorUtils.execute(executor, fetcher, reply);
        return null; // The result is delivered through the callback.
    }

    static Typeface getFontSync(final Context context, final FontRequest request,
            final ResultCallback callback, int style, int timeoutInMillis) {
        final String key = createFontKey(request, style);

        Typeface typeface = typefaceCache.get(key);
        if (typeface != null) {
            callback.onTypefaceResult(new TypefaceResult(typeface));
            return typeface;
        }

        // A timeout of -1 means fetching on the calling thread with no time limit.
        if (timeoutInMillis == -1) {
            TypefaceResult result = fetchFontSync(key, context, request, style);
            callback.onTypefaceResult(result);
            return result.typeface;
        }

        final Callable<TypefaceResult> fetcher = new Callable<TypefaceResult>() {
            @Override
            public TypefaceResult call() {
                return fetchFontSync(key, context, request, style);
            }
        };

        // Otherwise the fetch runs on fontExecutor while this thread waits up to timeoutInMillis;
        // an interrupt is reported as -3 and returns null.
        try {
            TypefaceResult result = ExecutorUtils.submit(fontExecutor, fetcher,
                    timeoutInMillis);
            callback.onTypefaceResult(result);
            return result.typeface;
        } catch (InterruptedException e) {
            callback.onTypefaceResult(new TypefaceResult(-3));
            return null;
        }
    }

    /**
     * Result holder class for the font request. Contains the result for the font request, and the
     * Typeface object generated from the font result if it exists.
     */
    static final class TypefaceResult {
        /**
         * Holds either a typeface with code 0, or null with the failure code it was given.
         */
        final Typeface typeface;
        final int resultCode;

        TypefaceResult(int resultCode) {
            this.typeface = null;
            this.resultCode = resultCode;
        }

        @SuppressLint("WrongConstant")
        TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        @SuppressLint("WrongConstant")
        boolean isSuccess() {
            return resultCode == 0;
        }
    }
}
