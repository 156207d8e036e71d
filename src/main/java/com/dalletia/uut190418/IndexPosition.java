/*
 * Reads the int extra index_position of the start intent; when it is absent the result is 0, the
 * first photo.
 */
package com.dalletia.uut190418;

import android.app.Activity;

/*
 * The photo position that a screen was opened at.
 */
public final class IndexPosition {
    public static int load(Activity activity) {
        return activity.getIntent().getIntExtra("index_position", 0);
    }
}
