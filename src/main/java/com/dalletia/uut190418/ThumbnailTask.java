/*
 * The asset is read and decoded on a worker thread, and any failure there ends as a null result.
 * Only a non-null drawable reaches the cache and the view, both on the main thread.
 */
package com.dalletia.uut190418;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/*
 * Loads and decodes an asset off the main thread, caches it, and sets it on the view while the
 * view still waits for that path (its tag).
 */
public class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;

    public ThumbnailTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        Resources resources = imageView.getResources();
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode, and nothing is then cached or
            // shown.
            return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null) {
            ThumbnailCache.getInstance(imageView.getContext()).put(path, drawable);
            // A recycled view rebound to another path in the meantime has a different tag, so the
            // result stays cached without replacing that view's newer image.
            if (path.equals(imageView.getTag())) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
