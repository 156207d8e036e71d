/*
 * Decoded thumbnails live in one process-wide LruCache. getThumbnail answers from it or starts the
 * caller's ThumbnailTask, whose onPostExecute stores the result through put, so later requests for
 * that path hit.
 */
package com.dalletia.uut190418;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/*
 * The app's one cache of thumbnail drawables, by asset path, sized to an eighth of the heap.
 */
public final class ThumbnailCache {
    private static ThumbnailCache instance;

    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /*
     * Gives the cached drawable of the path, or starts the task that loads it and gives null.
     */
    public BitmapDrawable getThumbnail(String path, ThumbnailTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // An AsyncTask can run only once, so each call needs a fresh task.
            task.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
