/*
 * Robolectric tests of the gallery grid and the photo detail screen, with native graphics so that
 * decoded bitmaps have real pixels. Each test opens a fresh Gallery127695 and either checks what
 * the screen shows or taps and long-presses cells and inspects the intents started. Images are
 * compared by their centre pixel, and a shared photo byte for byte.
 */
package com.dalletia.uut190418;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * With the trailing slash, a file name can be appended directly.
     */
    static final String FOLDER = "Gallery127695/gallery_742788_578290_127695/";

    static Gallery127695 open() {
        // setup() takes the activity through create, start and resume to visible, so the views are
        // laid out.
        return Robolectric.buildActivity(Gallery127695.class).setup().get();
    }

    /* Lets the thumbnail tasks finish and their results reach the main thread. */
    static ImageView loadedThumbnail(RecyclerView grid, int position) throws InterruptedException {
        // getChildAt counts laid-out cells, so it matches the adapter position only while the grid
        // shows every cell from the first.
        ImageView thumbnail = grid.getChildAt(position).findViewById(R.id.thumbnail);
        // The wait is at most 500 rounds of 10 ms, about 5 s; the view is returned even if still
        // empty, so the caller's assertion reports the failure.
        for (int wait = 0; wait < 500 && thumbnail.getDrawable() == null; wait++) {
            // The task posts its result to the main looper, which runs only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return thumbnail;
    }

    static int centreColour(Bitmap bitmap) {
        // For a 200×100 bitmap this reads pixel (100, 50): a quick match check, not a full
        // comparison.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static String photo(Gallery127695 activity, int position) {
        return FOLDER + activity.getResources().getStringArray(R.array.Gallery127695_photo_files)[position];
    }

    static int assetColour(Gallery127695 activity, String path) throws IOException {
        try (InputStream in = activity.getAssets().open(path)) {
            return centreColour(BitmapFactory.decodeStream(in));
        }
    }

    /* Long-presses the grid cell at the position and gives the context menu's dialog. */
    static AlertDialog longPress(Gallery127695 activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        grid.getChildAt(position).performLongClick();
        // A long press opens the context menu as a dialog, which the shadow records as the latest
        // one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void openingShowsOneThumbnailPerPhotoUnderTheTitle() throws Exception {
        Gallery127695 activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.Gallery127695_activity_title), toolbar.getTitle());

        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery127695_photo_index_files);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // Equal counts mean every cell is laid out, so getChildAt(position) is the cell at that
        // position.
        assertEquals(thumbnails.length, grid.getChildCount());
        for (int position = 0; position < thumbnails.length; position++) {
            BitmapDrawable drawable = (BitmapDrawable) loadedThumbnail(grid, position).getDrawable();
            assertNotNull(drawable);
            // Each cell must show the index file at its own position.
            assertEquals(assetColour(activity, FOLDER + thumbnails[position]), centreColour(drawable.getBitmap()));
        }
    }

    @Test
    public void longPressOffersWallpaperAndShareWithThePositionAsId() {
        Gallery127695 activity = open();
        AlertDialog menu = longPress(activity, 2);
        assertEquals(activity.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());

        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        // The group id names the action (1 for wallpaper, 3 for share), while the item id carries
        // the pressed position, 2 here.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), share.getTitle());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void tapOpensThatPhotosDetailViewWithUpBackToTheGrid() throws Exception {
        Gallery127695 activity = open();
        RecyclerView grid = activity.findViewById(R.id.recycler);
        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery127695_Content.class.getName(), detail.getComponent().getClassName());
        // The default -1 marks a missing extra, which IndexPosition would read as 0.
        assertEquals(1, detail.getIntExtra("index_position", -1));

        // Starts the detail screen with the very intent the grid produced.
        Gallery127695_Content content = Robolectric.buildActivity(Gallery127695_Content.class, detail).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
        assertEquals(assetColour(activity, photo(activity, 1)), centreColour(shown));

        // The Up flag is on only if the parent class in activity_001_classes could be loaded.
        assertNotEquals(0, content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up must start the grid again, through AndromoActivity.onOptionsItemSelected.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery127695.class.getName(),
                shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedPhotoOpensThroughTheAppsProvider() throws Exception {
        Gallery127695 activity = open();
        // Item 1 of the context menu is share.
        shadowOf(longPress(activity, 1)).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());

        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI resolves like any content URI, so its type and bytes come from the
        // provider serving it and must match the asset exactly.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        try (InputStream shared = activity.getContentResolver().openInputStream(stream);
             InputStream asset = activity.getAssets().open(photo(activity, 1))) {
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
    }
}
