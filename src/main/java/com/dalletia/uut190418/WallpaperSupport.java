/*
 * Fixed answer: isDisabled always returns false.
 */
package com.dalletia.uut190418;

/*
 * Whether this app turns the wallpaper option off. It does not.
 */
public final class WallpaperSupport {
    public static boolean isDisabled() {
        return false;
    }
}
