/*
 * Stand-in for the ad service behind the content-ad area: the ad network is not rebuilt here, so
 * this shows no ad and leaves the layout empty.
 */
package com.dalletia.uut190418;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ContentAds {
    public static void load(Activity activity, LinearLayout layout) {
    }
}
