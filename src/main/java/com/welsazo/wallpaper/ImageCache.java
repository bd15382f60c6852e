/*
 * Decodes asset images into drawables and keeps them in one process-wide LRU cache. The cache's
 * limit is an eighth of the heap's maximum, counted in bitmap bytes. getInstance builds the
 * instance lazily under the class lock. getDrawable answers from memory when it can; otherwise it
 * queues a decode on a single background thread, caches the result and posts it to the listener
 * through a main-looper handler.
 */
package com.welsazo.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's one cache of decoded assets, kept in memory and filled off the main thread. */
public final class ImageCache {

    private static ImageCache instance = null;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs the decodes in request order. Two requests for the same uncached path both
     * decode it, and the second put replaces the first entry.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    /**
     * Example: with a 256 MiB heap limit the cache holds 32 MiB. A 1080 x 1920 ARGB_8888 bitmap
     * counts 8,294,400 bytes, so about four such photos fit before the least recently used one is
     * evicted.
     */
    private final LruCache<String, BitmapDrawable> memoryCache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {

                @Override
                protected int sizeOf(String key, BitmapDrawable value) {

                    return value.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context context) {

        // Only the application context is kept, so the static instance holds no reference to the
        // activity that first asked.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context context) {

        if (instance == null) {

            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once, or null after starting to decode the asset; the
     * listener then gets the drawable on the main thread.
     */
    public BitmapDrawable getDrawable(final String assetPath, final ThumbnailLoadListener listener) {

        BitmapDrawable cached = memoryCache.get(assetPath);
        if (cached != null) {

            return cached;
        }

        decoder.execute(new Runnable() {

            @Override
            public void run() {

                try (InputStream in = context.getAssets().open(assetPath)) {

                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {

                        // An undecodable asset ends the task quietly: nothing is cached and the
                        // listener is never called.
                        return;
                    }
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    memoryCache.put(assetPath, drawable);
                    // The listener sets views, which must happen on the main thread, so the call
                    // is posted there.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            listener.onImageLoaded(drawable);
                        }
                    });
                }
                catch (IOException e) {

                    Log.w("ImageCache", "cannot read " + assetPath, e);
                }
            }
        });
        return null;
    }
}
