/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open one in a detail
 * screen, set it as wallpaper or share it. onCreate sizes square thumbnails from the display and
 * wires a RecyclerView to PhotoAdapter, whose view holders report taps to onItemClick and build a
 * long-press menu whose item ids are adapter positions. onContextItemSelected sends wallpaper
 * requests through a storage permission check, keeping the position in pendingItemId until
 * setAsWallpaper runs, either at once or from onRequestPermissionsResult. setAsWallpaper either
 * streams the asset straight into WallpaperManager or copies it to public storage, registers it
 * with the media store and offers an attach-data chooser. wallpaperSetPending is shared with a
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, that confirms a direct
 * wallpaper set with a toast.
 */
package com.dalletia.uut190418;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Acts as its own ItemClickListener, so taps forwarded by PhotoAdapter's view holders arrive in
 * onItemClick at the end of the class.
 */
public class Gallery127695 extends AndromoActivity implements ItemClickListener {
    /*
     * Name of the activity, for analytics purposes.
     */
    protected static final String ACTIVITY_TYPE = "Photo Index";

    /*
     * Request code used when asking for storage permission to set a wallpaper.
     */
    private static final int PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE_WALLPAPER = 2;

    /*
     * Whether the wallpaper and share context menu options are offered.
     */
    private static boolean isWallpaperSupported = !WallpaperSupport.isDisabled();
    /**
     * Static like isWallpaperSupported so the static nested PhotoViewHolder can read both flags
     * when deciding whether to attach a context menu; it also gates the share branch of
     * onContextItemSelected.
     */
    private static boolean isShareEnabled = true;

    /*
     * Helper that decides whether the parent activity is reachable.
     */
    private static AndromoActivity.ParentNavigator navigationHelper = new AndromoActivity.ParentNavigator();

    /*
     * Initially calculated length and width for the thumbnail.
     */
    private int thumbnailSize = 0;

    /*
     * Calculated number of columns to display in grid view.
     */
    private int columnCount = 0;

    /*
     * Used to track pending request to set wallpaper
     */
    private boolean wallpaperSetPending = false;

    /*
     * Receives broadcast notification of the completed setting of wallpaper.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /*
     * Photo adapter to display grid of photos.
     */
    protected PhotoAdapter adapter;

    /*
     * The RecyclerView holding the grid that displays the photos/thumbnails.
     */
    protected RecyclerView recyclerView;

    /*
     * The layout manager for the RecyclerView.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /*
     * The layout type: Grid
     */
    private int layoutType = 1; /* 1 - grid layout type */

    /*
     * Remembers the last requested item position when a permissions dialog is shown.
     */
    private int pendingItemId;

    /*
     * The request code of the last or currently requested permission
     */
    int pendingRequestCode;

    /*
     * Start index of the photo index, read when the activity is created.
     */
    int startIndex = -1;
    private int unusedIndex = -1;

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static ParentNavigator shared by every instance of this activity,
        // passing this activity and a fixed key.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        /*
         * Determines whether the layout includes a toolbar.
         */
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127695_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        /*
         * Read the start index unless it is already set.
         */
        if (startIndex == -1) {
            // Loaded only while the field still holds the -1 sentinel, so a value already set on
            // this instance is kept.
            startIndex = IndexPosition.load(this);
        }

        setToolbarTitle(R.string.Gallery127695_activity_title);

        recyclerView = findViewById(R.id.recycler);

        // Without a recycler view in the layout, sizing and adapter setup are skipped and only the
        // toolbar title and the ad are set up.
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay();

            /*
             * Calculate initial view's photo index recycler view parameters
             */
            thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            // Columns are rounded up, so the final cell is never wider than a third of the shorter
            // screen side: a 1000x1200 display gives min(333,400)=333, 1000/333=3, and since 3 <
            // 3.003 the count becomes 4; a 1080x1920 display divides exactly, giving 3 columns.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount++;
            }
            // Recomputed from the final column count so the columns span the width with only the
            // integer-division remainder left over; for the 1000-wide example this is 1000/4=250
            // px, and a 1920x1080 landscape display gives 6 columns of 320 px.
            thumbnailSize = display.getWidth() / columnCount;

            // Tells the RecyclerView that its own size does not depend on the adapter's contents,
            // so item changes do not force it to relayout itself.
            recyclerView.setHasFixedSize(true);

            /*
             * Grid view
             */
            switch (layoutType) {
                /* linear */
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                /* grid */
                case 1: {
                    // The column count computed above becomes the grid's span count.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                /* Default is linear */
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);
            /*
             * PhotoAdapter will be used to display all the photo thumbnails
             */
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // The 4.0 spacing decoration is added only for the grid; the linear layouts get no
            // spacing.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        /*
         * Load the content ad into its layout.
         */
        ContentAds.load(this,
                findViewById(R.id.contentAdLayout));
    }

    //////////////////////////////////////////////////////////////////////
    // Activity lifecycle
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //////////////////////////////////////////////////////////////////////
    // Menu item handling.
    //////////////////////////////////////////////////////////////////////
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Stays true for the wallpaper and share groups, which marks the event as consumed; only
        // the fallback branches take the superclass's answer.
        boolean result = true;

        int id = menuItem.getItemId();

        // Menu item ids are adapter positions. RecyclerView.NO_POSITION is given when the
        // holder was not bound to an item as the menu was built, so such items go to the
        // superclass.
        if (id != RecyclerView.NO_POSITION) {
            // Group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 for wallpaper
            // and 3 for share.
            switch (menuItem.getGroupId()) {
                case 1:
                    if (isWallpaperSupported) {
                        /*
                         * Storage permission is needed before the wallpaper can be saved;
                         * show a rationale first if the system asks for one.
                         */
                        pendingRequestCode = PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE_WALLPAPER;
                        // Both values are kept in fields because the permission result arrives
                        // later in onRequestPermissionsResult, which reads pendingItemId, and the
                        // dialog listener reads pendingRequestCode only when a button is pressed.
                        pendingItemId = id;

                        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                                Gallery127695.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // When the system asks for a rationale, the request is deferred to the
                            // OK button of the dialog; Cancel does nothing, so no wallpaper is
                            // set.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery127695.this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String dialogMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int button) {
                                                switch (button) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery127695.this,
                                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                pendingRequestCode);
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:
                                                        break;
                                                }
                                            }
                                        };

                                new android.support.v7.app.AlertDialog.Builder(Gallery127695.this).setMessage(dialogMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                /* Callback will be made after permission requests */
                                ActivityCompat.requestPermissions(Gallery127695.this,
                                        new String[]{
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE_WALLPAPER);
                            }
                        } else {
                            // Permission is already held, so the saved position is used at once.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (isShareEnabled) {
                        Intent viaIntent = null;
                        if (isShareEnabled) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            // The position indexes the photo file array; an empty entry gives an
                            // empty path, viaIntent stays null and no chooser is started.
                            String photoPath = getPhotoPath(id);
                            if (photoPath != "") {
                                // The shared stream is a content URI made of this app's asset
                                // provider authority followed by the asset path.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.dalletia.uut190418.provider.FileAssetProvider/" + photoPath));
                                // The chooser lets the user pick the receiving app under the
                                // share_using title.
                                viaIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        if (viaIntent != null) {
                            startActivity(viaIntent);
                        }
                    }
                    break;

                default:
                    // Groups other than 1, 2 and 3 are left to the superclass.
                    result = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE_WRITE_EXTERNAL_STORAGE_WALLPAPER: {
                // results is empty when the permission request is cancelled, so the length check
                // guards the index; on denial nothing happens and pendingItemId keeps its value.
                if (results.length > 0
                        && results[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                // Request codes other than the wallpaper one are passed up unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, results);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Returns the asset path of the photo with the given id, or an empty string.
     */
    private String getPhotoPath(int id) {
        // id must be a valid index into this array; it is the adapter position carried through the
        // context menu.
        String[] photoPaths = getResources().getStringArray(R.array.Gallery127695_photo_files);

        // A non-empty name becomes an asset-relative path under a fixed two-level folder, e.g.
        // x.jpg becomes Gallery127695/gallery_742788_578290_127695/x.jpg; an empty entry returns
        // an empty string, which callers treat as no photo.
        return (!"".equals(photoPaths[id])) ? "Gallery127695" + "/gallery_742788_578290_127695" + "/" + photoPaths[id] : "";
    }

    /*
     * Set the photo specified by the id to be wallpaper.
     * */
    private void setAsWallpaper(int id) {
        if (isWallpaperSupported) {
            // Old platforms without a chooser set the wallpaper in place: the asset is streamed
            // into WallpaperManager, and wallpaperSetPending is raised first so the following
            // ACTION_WALLPAPER_CHANGED broadcast produces the success toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.useChooser()) {
                String photoPath = getPhotoPath(id);

                if (photoPath != "") {
                    InputStream imageStream = null;
                    try {
                        wallpaperSetPending = true;
                        imageStream = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(imageStream);
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Clearing the flag on failure keeps a later, unrelated wallpaper change
                        // from showing a success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    } finally {
                        // The asset stream is closed whether or not setStream succeeded; an error
                        // while closing is ignored.
                        if (imageStream != null) {
                            try {
                                imageStream.close();
                            } catch (IOException e) { }
                        }
                    }
                }
            } else if (isWallpaperSupported) {
                // Otherwise the photo is copied to shared storage so another app can be handed a
                // media store URI for it.
                String photoPath = getPhotoPath(id);

                if (photoPath != "") {
                    // isWallpaperSupported is known true in this branch, so the export names the
                    // copy with the wallpaper prefix.
                    Uri file = exportPhotoToStorage(id, isWallpaperSupported), mediaUri = null;
                    // A null result means the asset path was empty, no output path could be built
                    // or the copy threw; the user is told and nothing else runs.
                    if (file == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File destinationFile = new File(file.getPath());
                    String filePath = destinationFile.getAbsolutePath();

                    // Query media database for file information (Based on file path)
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] {filePath}, null);

                    // If the file is not in the media database yet, add it
                    if (c != null && c.moveToFirst()) {
                        // An existing row is reused by appending its _ID as the last path segment
                        // of the images collection URI.
                        int mediaId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + mediaId);
                    } else if (destinationFile.exists()) {
                        // With no matching row but the copy on disk, a row holding only the path
                        // is inserted and insert's returned URI becomes mediaUri; if neither
                        // branch yields one, mediaUri stays null and the method ends.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both branches, after the id has been read.
                    if (c != null) {
                        c.close();
                    }

                    // Set as user wallpaper
                    if (mediaUri != null) {
                        // ACTION_ATTACH_DATA with an image type offers the picture to apps that
                        // accept images; the read and write grants let the chosen app open the
                        // media URI.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(mediaUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Starts activity for user to confirm set as wallpaper
                        final Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        // wallpaperSetPending is not raised on this path, so the receiver shows no
                        // toast for a wallpaper set through the chooser.
                        try {
                            startActivity(chooser);
                        } catch(ActivityNotFoundException e) {
                            // When no app can handle the chooser, a platform wallpaper handler is
                            // opened if one exists; otherwise the asset is streamed into
                            // WallpaperManager exactly as in the old-platform branch, with the
                            // same pending-flag handling.
                            if (WallpaperCompat.hasWallpaperHandler()) {
                                WallpaperCompat.openWallpaperHandler(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        InputStream imageStream = null;
                                        try {
                                            wallpaperSetPending = true;
                                            imageStream = getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(imageStream);
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        } finally {
                                            if (imageStream != null) {
                                                try {
                                                    imageStream.close();
                                                } catch (IOException e2) { }
                                            }
                                        }
                                    }
                                } catch(NullPointerException e2) { }
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * Saves the specified photo to external storage and returns its file uri, or null if the copy fails.
     */
    private Uri exportPhotoToStorage(int id, boolean isWallpaper) {
        // Each early exit leaves uri null, so callers get null for an empty asset path, a missing
        // output path or a failed copy.
        Uri assetUri = null, outputUri = null, uri = null;
        File file = null;
        String assetPath = getPhotoPath(id),
                extension = null,
                prefix = null;

        if (assetPath != "") {
            assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String uriPath = assetUri.getLastPathSegment();
                // The extension is everything from the last dot of the asset's file name, so
                // beach.jpg gives .jpg.
                extension = uriPath.substring(uriPath.lastIndexOf("."));
                prefix = uriPath;

                // For wallpapers the base name is the fixed word wallpaper, so repeated exports
                // become wallpaper.jpg, wallpaper1.jpg and so on; otherwise the full asset name,
                // extension included, is used as the prefix.
                if (isWallpaper) {
                    prefix = "wallpaper";
                    if (uriPath == null || "".equals(uriPath)) {
                        extension = ".jpg";
                    } else {
                        extension = uriPath.substring(uriPath.lastIndexOf("."));
                    }
                } else if (uriPath == null || "".equals(uriPath)) {
                    prefix = "image";
                    extension = ".jpg";
                }
                File outputDirectory = null;
                // Froyo and later use the platform's public Pictures directory; older versions
                // build a Pictures path under the external storage root by hand; both add the same
                // fixed subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Kylo Ren Wallpapers");
                } else {
                    outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Kylo Ren Wallpapers");
                }

                // Create directory if it does not already exist.
                if (!outputDirectory.exists()) {
                    // mkdirs also creates any missing parent directories.
                    outputDirectory.mkdirs();
                }

                String fullPath = outputDirectory.getAbsolutePath();
                if (fullPath != null) {
                    fullPath = uniqueFilePath(fullPath, prefix, extension);
                }

                if (fullPath != null) {
                    outputUri = Uri.parse(fullPath);
                    if (outputUri != null) {
                        file = new File(outputUri.getPath());
                    }
                } else {
                    outputUri = null;
                }

                // Copy photo to output directory
                if (file != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which leads this method
                        // to return null.
                        AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(assetPath);
                        copyStream(assetDescriptor, file);
                        // After a successful copy the media scanner is asked to index the new
                        // file, so gallery apps can list it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy nulls the result, so setAsWallpaper reports failure
                        // instead of using a partial file.
                        outputUri = null;
                    }
                }
                uri = outputUri;
            }
        }

        return uri;
    }

    private static String uniqueFilePath(String base, String prefix, String extension) {
        String filename = prefix + extension;

        File newFile = new File(base, filename);
        int i = 0;
        while (newFile.exists()) {
            ++i;
            filename = prefix + i + extension;
            newFile = new File(base, filename);
        }

        return "file://" + base + File.separator + filename;
    }

    /**
     * Copies the asset's bytes through an 8 KB buffer until read returns -1, replacing any
     * existing content of dst; both streams are closed in finally, and any IOException is logged
     * and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor in, File dst) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            byte[] buf = new byte[8192];
            inStream = new BufferedInputStream(in.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(dst));
            int len;
            while ((len = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /*
     * RecyclerView adapter that binds photos, supports long-click and
     * manages photo cache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Edge length in pixels handed to every view holder, so each cell is square.
         */
        private int thumbnailSize;

        /* Cache of the thumbnail drawables. */
        private ThumbnailCache imageCache = null;

        /*
         * Array of photo indexes containing file names for each photo.
         */
        String[] photoFileNames;

        /*
         * Resource id of the array of photo file names.
         */
        int photoFileIndexArray = R.array.Gallery127695_photo_index_files;

        /*
         * Reference to system resources
         */
        Resources resources;

        /*
         * Layout inflater, used to create and potentially instantiate views.
         */
        private final LayoutInflater inflater;

        private ItemClickListener itemClickListener;

        /**
         * The photo index names are read once here, so the item count and the paths stay fixed for
         * this adapter's life; the thumbnail cache comes from the shared getInstance call.
         */
        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);

            imageCache = ThumbnailCache.getInstance(context);

            resources = context.getResources();
            photoFileNames = resources.getStringArray(photoFileIndexArray);

            this.thumbnailSize = thumbnailSize;

            this.itemClickListener = listener;
        }

        /*
         * Inflates a grid entry sized to the thumbnail.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, since the RecyclerView attaches item views
            // itself.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, this.itemClickListener);
        }

        /*
         * Binds the thumbnail from the cache, passing a load task for when it is not cached.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BitmapDrawable cachedThumbnail;
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            // A holder whose layout has no thumbnail view is left unbound.
            if (viewHolder != null && viewHolder.thumbnail != null) {
                final String photoPath = "Gallery127695" + "/gallery_742788_578290_127695" + "/" + photoFileNames[position];
                final ThumbnailTask task =
                        new ThumbnailTask(viewHolder.thumbnail, photoPath);
                // The tag records the path this view is waiting for; on a cache hit the drawable
                // is shown at once and the tag is cleared, while on a miss the view keeps the tag
                // and the task is left with the cache.
                viewHolder.thumbnail.setTag(photoPath);

                cachedThumbnail = imageCache.getThumbnail(photoPath, task);

                if (cachedThumbnail != null) {
                    viewHolder.thumbnail.setImageDrawable(cachedThumbnail);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /*
         *  Number of photos in the index.
         */
        @Override
        public final int getItemCount() {
            // One cell per entry in the photo index array.
            return photoFileNames.length;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);

                clickListener = listener;

                // Plain taps go to onClick; long presses open a context menu only when at least
                // one of its actions is enabled.
                itemView.setOnClickListener(this);

                if (isWallpaperSupported || isShareEnabled) {
                    /*
                     * Keep this so that children elements of a scrolled grid view or list view
                     * are notified when the user long clicks the element.
                     */
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail to a square of the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /*
             * Callback for onclick events
             */
            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition returns NO_POSITION for a holder not bound to an item;
                    // that value is passed on unchanged.
                    int position = this.getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                  ContextMenu.ContextMenuInfo contextMenuInfo) {

                // The adapter position becomes each menu item's id, so the selection handler knows
                // which photo was pressed without needing a ContextMenuInfo.
                int position = this.getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                // Wallpaper should be available on this device
                if (isWallpaperSupported) {
                    contextMenu.add(1, position, 0,
                            R.string.photo_context_menu_wallpaper);
                }

                if (isShareEnabled) {
                    contextMenu.add(3, position, 0,
                            R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner, non-static class so it can read and clear the enclosing activity's
     * wallpaperSetPending flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a set started by this activity raises the flag, so wallpaper changes made
            // elsewhere show no toast; clearing it afterwards limits the toast to one per request.
            if (Gallery127695.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Gallery127695.this.wallpaperSetPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The detail activity is looked up by name at run time; if that class cannot be
            // loaded, the tap does nothing.
            final Class<?> detailClass = Class.forName("com.dalletia.uut190418.Gallery127695_Content");

            Intent galleryDetailIntent = new Intent(this, detailClass);
            // CLEAR_TOP makes an existing detail instance in the task come forward, closing the
            // activities above it, instead of stacking a second one.
            galleryDetailIntent
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped position travels under the index_position key.
            galleryDetailIntent.putExtra("index_position", position);

            ActivityLauncher.start(Gallery127695.this, galleryDetailIntent);
        } catch (ClassNotFoundException c) {
            // Swallow it
        }
    }
}
