/*
 * Opens the activity the manifest marks as the launcher entry, using the launch intent, and waits
 * for every grid thumbnail. It prints the screen's class, toolbar title and thumbnail count. It
 * then draws the window's decor view into a bitmap and saves it as PNG.
 */
package com.dalletia.uut190418;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/*
 * The start: `mvn test -Dtest=Launch` opens the app under Robolectric the way the launcher does,
 * prints what the screen shows and writes it to target/screen.png. The plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity; if there is none it gives
        // null, and the next line throws.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends android.app.Activity> screen =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        RecyclerView grid = activity.findViewById(R.id.recycler);
        for (int position = 0; position < grid.getChildCount(); position++) {
            // The call blocks until that cell's drawable arrives or the wait runs out.
            GalleryTest.loadedThumbnail(grid, position);
        }
        System.out.println("Screen: " + screen.getSimpleName());
        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Thumbnails shown: " + grid.getChildCount());

        View screenView = activity.getWindow().getDecorView();
        // The qualifiers give 360×640 dp at xhdpi, which is 2 px per dp, so the screen is 720×1280
        // px.
        Bitmap picture = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored; the target folder must already
            // exist.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
