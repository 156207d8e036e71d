/*
 * Robolectric tests of the wallpaper action in the context menu. They cover the storage permission
 * flow with and without a rationale, the copy into Pictures with its media scan and set-as
 * chooser, and setting the photo directly when no activity takes the chooser. Each test opens a
 * fresh Gallery127695.
 */
package com.dalletia.uut190418;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /* Long-presses the cell and chooses "wallpaper" from its context menu. */
    private static void chooseWallpaper(Gallery127695 activity, int position) {
        // Item 0 of the context menu is wallpaper, as GalleryTest checks.
        shadowOf(GalleryTest.longPress(activity, position)).clickOnItem(0);
    }

    @Test
    public void storagePermissionIsAskedForBeforeTheWallpaperIsSet() {
        // With a rationale due, the app must show its own explanation dialog before asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, true);
        Gallery127695 activity = GalleryTest.open();
        chooseWallpaper(activity, 1);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Declining must not request the permission at all; idling lets any posted work run before
        // the check.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        chooseWallpaper(activity, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertEquals(2, request.requestCode);

        // Without a rationale due, a freshly opened screen asks directly, with no dialog first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(STORAGE, false);
        activity = GalleryTest.open();
        chooseWallpaper(activity, 1);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drops earlier starts, so the checks below see only starts caused by the results.
        shadowOf(activity).clearNextStartedActivities();

        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Empty arrays are what an interrupted request delivers; like a denial, they must start
        // nothing.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only a grant continues the flow, here to the set-as chooser.
        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void grantedWallpaperIsCopiedToPicturesAndOfferedToSetAs() throws Exception {
        // With the permission already granted, no dialog or request appears and the copy is made
        // at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Gallery127695 activity = GalleryTest.open();
        chooseWallpaper(activity, 1);

        // The copy lands in the app's own folder under the public Pictures directory and must
        // equal the asset byte for byte.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kylo Ren Wallpapers");
        File copy = new File(folder, "wallpaper.jpg");
        try (InputStream in = activity.getAssets().open(GalleryTest.photo(activity, 1))) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The first broadcast asks the media scanner to index the copy, with the copy's path as
        // its data.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The authority media means the set-as intent points at a MediaStore entry rather than the
        // file; the two grant flags let the chosen app read and write it.
        assertEquals("media", attach.getData().getAuthority());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        chooseWallpaper(activity, 1);
        // The name is not reused: a second copy appears as wallpaper1.jpg.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    /*
     * Takes the place of Robolectric's own WallpaperManager shadow, which names a class that SDK 35
     * lacks, and keeps what is set.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperManagerShadow {
        /**
         * This is static so the test can read the bytes without reaching the shadow instance; it
         * holds the last stream set.
         */
        static byte[] wallpaper;

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            // Reads the whole stream, so the test compares exactly the bytes the app passed.
            wallpaper = data.readAllBytes();
        }
    }

    @Test
    @Config(shadows = WallpaperManagerShadow.class)
    public void withoutAChooserThePhotoIsSetAndItsChangeToastedOnce() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
        // no activity resolves, so the app must set the photo itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery127695 activity = GalleryTest.open();
        chooseWallpaper(activity, 1);
        try (InputStream in = activity.getAssets().open(GalleryTest.photo(activity, 1))) {
            assertArrayEquals(in.readAllBytes(), WallpaperManagerShadow.wallpaper);
        }

        // Two change broadcasts must still yield exactly one success toast; idling delivers both.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
