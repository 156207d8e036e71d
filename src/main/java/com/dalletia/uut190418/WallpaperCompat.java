/*
 * Fixed answers for the wallpaper flow: both flags are always false. openWallpaperHandler starts a
 * system chooser over an ACTION_SET_WALLPAPER intent.
 */
package com.dalletia.uut190418;

import android.app.Activity;
import android.content.Intent;

/*
 * The fallbacks of setting a wallpaper. Below API 9 this app sets the photo directly; above, it
 * offers the set-as chooser, and when no activity takes it, sets the photo itself rather than
 * opening the system's own picker.
 */
public final class WallpaperCompat {
    /*
     * Whether platforms below API 9 offer the chooser instead of setting the photo directly.
     */
    public static boolean useChooser() {
        return false;
    }

    /*
     * Whether the system's own wallpaper picker is opened when no activity takes the chooser.
     */
    public static boolean hasWallpaperHandler() {
        return false;
    }

    public static void openWallpaperHandler(Activity activity) {
        // A null title lets the system show its default chooser title.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }
}
