/*
 * onCreate reads the position from the start intent through IndexPosition and takes the file name
 * at that index in Gallery127695_photo_files. It then decodes that asset into the photo view. The
 * other methods fill in AndromoActivity: the photo_detail layout, an always-on toolbar, and Up
 * when the first class in activity_001_classes can be loaded.
 */
package com.dalletia.uut190418;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detail view of the gallery: the full photo at the position it was opened at. Up leads back to
 * the grid.
 */
public class Gallery127695_Content extends AndromoActivity {
    protected static final String ACTIVITY_TYPE = "Photo Detail";

    private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();

    @Override
    protected boolean isParentReachable() {
        // This is true only when the first class named in activity_001_classes loads, which also
        // turns on the Up arrow in AndromoActivity.onCreate.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127695_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, which installs the toolbar; any earlier, the title would
        // be dropped.
        setToolbarTitle(R.string.Gallery127695_activity_title);

        // The same folder as the photos of the grid (Gallery127695.getPhotoPath).
        String photoPath = "Gallery127695" + "/gallery_742788_578290_127695" + "/"
                + getResources().getStringArray(R.array.Gallery127695_photo_files)[IndexPosition.load(this)];
        // Position 1, for example, opens the second name in Gallery127695_photo_files, and the
        // position must lie inside that array. If the asset is missing, the trace is printed and
        // the view stays as the layout made it.
        try (InputStream in = getAssets().open(photoPath)) {
            ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
