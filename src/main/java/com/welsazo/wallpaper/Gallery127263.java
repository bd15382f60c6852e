/*
 * Shows a grid of photo thumbnails from the app's bundled assets and lets the user open one, set
 * it as wallpaper or share it. onCreate sizes square thumbnails from the display, picks a grid or
 * list layout manager and attaches PhotoAdapter, which gets each thumbnail from a shared image
 * cache. A long press builds a context menu whose item id is the adapter position, and
 * onContextItemSelected sends group 1 to setAsWallpaper (after a storage permission request if
 * needed) and group 3 to a share chooser. A wallpaper is either streamed straight into
 * WallpaperManager or copied to the public Pictures folder, registered in MediaStore and offered
 * through an attach-data chooser. The wallpaperPending flag is shared with a registered receiver
 * that shows a success toast when the system reports a wallpaper change.
 */
package com.welsazo.wallpaper;

import android.Manifest;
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
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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
import java.io.OutputStream;

/**
 * The activity keeps state that passes between callbacks: selectedPosition carries the chosen
 * photo from the context menu to the permission result, and wallpaperPending carries a started
 * wallpaper set to the change receiver.
 */
public class Gallery127263 extends AndromoActivity {

    /**
     * Binds one cell per entry of the index file array. The same position is later used to index
     * the full photo file array in getPhotoAssetPath, so that array needs at least as many
     * entries, in matching order.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        /**
         * Listens for taps on every cell, and for long-press context menus only when the wallpaper
         * or share action is enabled.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView) {

                super(itemView);

                itemView.setOnClickListener(this);

                // The flags are read once, when the holder is created. If neither action is
                // enabled, no listener is attached and a long press shows no menu.
                if (wallpaperAllowed || shareAllowed) {

                    itemView.setOnCreateContextMenuListener(this);
                }

                // A layout without this id leaves thumbnail null. onBindViewHolder then skips the
                // cell.
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {

                    // Forces a square cell of thumbnailSize pixels. onCreate computes that size
                    // before it creates the adapter.
                    LinearLayout.LayoutParams thumbnailLayoutParams =
                            new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);

                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onClick(View view) {

                // While the holder is being removed, getAdapterPosition can return
                // RecyclerView.NO_POSITION (-1). That value is passed on unchanged.
                final int position = this.getAdapterPosition();

                try {
                    // The content activity is looked up by name at runtime. If the class cannot be
                    // loaded, the catch below makes the tap do nothing.
                    Class<?> contentActivityClass = Class.forName("com.welsazo.wallpaper.Gallery127263_Content");

                    Intent intent = new Intent(Gallery127263.this, contentActivityClass);
                    // If the content activity is already in the task, the activities above it are
                    // finished and that instance comes to the front.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tapped position is sent under the 'index_position' key.
                    intent.putExtra("index_position", position);
                    ActivityStarter.start(Gallery127263.this, intent);
                }
                catch (ClassNotFoundException e) {

                    // the content activity is not available; nothing to open
                }
            }

            /* (non-Javadoc)
             * @see View.OnCreateContextMenuListener#onCreateContextMenu(ContextMenu, View, ContextMenuInfo)
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the id of each menu item. onContextItemSelected reads it
                // back as the photo index and hands an id of -1 to the superclass.
                final int position = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperAllowed) {

                    // Group 1 marks the wallpaper action and group 3 marks the share action.
                    // onContextItemSelected dispatches on these group ids, not on the item id.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareAllowed) {

                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }   // PhotoViewHolder

        private final LayoutInflater inflater;
        private Context context = null;
        /**
         * Shared cache instance. onBindViewHolder asks it for each thumbnail by asset path.
         */
        private ImageCache imageCache = null;

        /**
         * This initializer runs when the adapter is constructed. The file list is read once, and
         * its length fixes the item count.
         */
        String[] photoFiles = getResources().getStringArray(R.array.Gallery127263_photo_index_files);

        /**
         * The field initializer for photoFiles runs before this body, using the outer activity's
         * resources. The constructor then stores the context, an inflater and the cache singleton.
         */
        public PhotoAdapter(Context context) {

            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {

            // The count comes only from the index array, so each entry added to it adds one cell.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            // A holder without a thumbnail view is left unbound.
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {

                return;
            }

            // An index entry 'a.jpg' becomes 'Gallery127263/gallery_741130_578290_127263/a.jpg'.
            // This string is both the cache key and the tag.
            String photoFileName = "Gallery127263/gallery_741130_578290_127263/" + photoFiles[position];

            ThumbnailLoadListener imageLoadCallback = new ThumbnailLoadListener(photoViewHolder.thumbnail, photoFileName);

            // The view is tagged with the requested file before the cache lookup. The listener
            // gets the same file name, and the tag is cleared below once a drawable is set
            // directly, so a non-null tag marks a view still waiting for this file.
            photoViewHolder.thumbnail.setTag(photoFileName);
            // A non-null drawable is shown at once. On null, this method leaves the view
            // unchanged, and only the listener holds the request.
            BitmapDrawable imageDrawable = this.imageCache.getDrawable(photoFileName, imageLoadCallback);
            if (imageDrawable != null) {

                photoViewHolder.thumbnail.setImageDrawable(imageDrawable);
                photoViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflating with attachToRoot false takes layout params from the parent but leaves
            // adding the view to the RecyclerView.
            View photoView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(photoView);
        }
    }

    protected RecyclerView recyclerView = null;
    protected RecyclerView.LayoutManager layoutManager = null;
    PhotoAdapter adapter = null;

    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * -1 means not yet known. onCreate fills it from GalleryIdProvider only when it is still -1.
     */
    int galleryId = -1;

    private int lastIndex = -1;

    /**
     * Read once when the activity object is built. A change to the setting takes effect in the
     * next instance.
     */
    private boolean wallpaperAllowed = !WallpaperSettings.isWallpaperDisabled();
    private boolean shareAllowed = true;

    /**
     * Set just before a direct WallpaperManager call. It is cleared on failure, or by the change
     * receiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Holds request code 2, which onRequestPermissionsResult matches for the storage permission.
     */
    int permissionRequestCode;
    /**
     * The photo chosen in the context menu, kept so the permission callback can set the same photo
     * after the grant.
     */
    private int selectedPosition;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * thumbnailSize and columnCount are filled in by onCreate. layoutType 1 selects the grid, and
     * 0 or any other value selects a list.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;


    private Uri exportPhotoToPictures(int position, boolean asWallpaper) {

        Uri mediaContentUri = null;

        String assetMediaPath = getPhotoAssetPath(position);

        if (assetMediaPath != "") {

            Uri assetMediaUri = Uri.parse(assetMediaPath);

            if (assetMediaUri != null) {

                String assetFileName = assetMediaUri.getLastPathSegment();   // last path segment includes the extension
                // The extension keeps its dot: for 'a.jpg', lastIndexOf returns 1 and substring
                // gives '.jpg'. A name with no dot makes lastIndexOf return -1, and substring then
                // throws.
                String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));

                String assetMediaFileName;
                String assetMediaFileExtension;
                if (asWallpaper) {

                    if (assetFileName == null || "".equals(assetFileName)) {

                        assetMediaFileName = "wallpaper";
                        assetMediaFileExtension = ".jpg";
                    }
                    else {

                        assetMediaFileName = "wallpaper";
                        assetMediaFileExtension = assetFileExtension;
                    }
                }
                else {

                    if (assetFileName == null || "".equals(assetFileName)) {

                        assetMediaFileName = "image";
                        assetMediaFileExtension = ".jpg";
                    }
                    else {

                        assetMediaFileName = assetFileName;
                        assetMediaFileExtension = assetFileExtension;
                    }
                }

                File appMediaDirectory = null;

                // API 8 and later use the platform's public Pictures directory. Older versions
                // build the same subfolder path by hand under the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {

                    // Structured in API 8

                    appMediaDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Fairy Natsu HD Wallpaper");
                }
                else {

                    String deviceMediaPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fairy Natsu HD Wallpaper";
                    appMediaDirectory = new File(deviceMediaPath);
                }

                // mkdirs also creates missing parents. If creation fails, the copy below fails
                // with an IOException and is handled in its catch.
                if (!appMediaDirectory.exists()) {

                    appMediaDirectory.mkdirs();
                }

                String appMediaPath = appMediaDirectory.getAbsolutePath();

                String mediaUri = null;
                if (appMediaPath != null) {

                    // Picks a name not yet used in the folder, so an earlier export is never
                    // overwritten.
                    mediaUri = uniqueFilePath(appMediaPath, assetMediaFileName, assetMediaFileExtension);
                }

                if (mediaUri != null) {

                    mediaContentUri = Uri.parse(mediaUri);
                }

                File mediaFile = null;
                if (mediaContentUri != null) {

                    mediaFile = new File(mediaContentUri.getPath());
                }


                if (mediaFile != null) {

                    try {

                        // The URI built above is returned even if this copy throws. A partial copy
                        // is deleted then, so callers should not assume the file exists.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetMediaPath);

                        // openFd works only for assets stored uncompressed in the package. A
                        // compressed asset throws an IOException, which lands in the catch and
                        // deletes the target.
                        copyAssetToFile(assetFd, mediaFile);

                        // Asks the media scanner to index the new file, so MediaStore queries and
                        // gallery apps can find it.
                        Intent informMediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaContentUri);
                        sendBroadcast(informMediaScannerIntent);
                    }
                    catch (IOException e) {

                        e.printStackTrace();
                        mediaFile.delete();
                    }
                }
            }
        }

        return mediaContentUri;
    }

    /**
     * Returns the prefixed asset path for a position from the full photo array, or an empty string
     * for an empty entry. A position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoAssetPath(int position) {

        String photoAssetPath = "";

        final String[] photoFiles = getResources().getStringArray(R.array.Gallery127263_photo_files);

        if (photoFiles[position] != "") {

            photoAssetPath = "Gallery127263/gallery_741130_578290_127263/" + photoFiles[position];
        }
        return photoAssetPath;
    }

    private static String uniqueFilePath(String dir, String fileName, String extension) {

        String path = fileName + extension;
        File file = new File (dir, path);
        int index = 0;
        while (file.exists()) {
            index++;
            path = fileName + index + extension;
            file = new File (dir, path);
        }

        return "file://" + dir + File.separator + path;
    }

    /**
     * Streams the asset into outFile through an 8 KB buffer. Errors are printed and rethrown so
     * that exportPhotoToPictures can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            // FileOutputStream truncates any existing file at this path before writing.
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int read;
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. A short read writes only the bytes
            // actually read.
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its remaining bytes. A failure there means the
            // file is incomplete, so it is rethrown like a copy error.
            try {
                if(in != null)
                    in.close();
                if(out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Acts only when wallpaper setting is enabled. Before API 9, unless the picker is preferred,
     * the asset is streamed straight into WallpaperManager. Otherwise the photo is exported, found
     * in or added to MediaStore, and offered through an ACTION_ATTACH_DATA chooser, with the
     * picker or a direct set as the fallback.
     */
    private void setAsWallpaper(int indexPosition) {

        // only if setting wallpapers is allowed
        if (wallpaperAllowed) {

            // Both conditions must hold for the direct path. On API 9 and later, or when the
            // picker is preferred, the export-and-chooser branch runs.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperPicker.isPreferred()) {

                // set the wallpaper directly on pre-API 9 devices

                String photoAssetName = getPhotoAssetPath(indexPosition);
                if (photoAssetName != "") {

                    try {

                        // Set before the call so that the wallpaper-changed broadcast from
                        // setStream finds it true and shows the success toast.
                        wallpaperPending = true;

                        InputStream wallpaperSetStream = getResources().getAssets().open(photoAssetName);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(wallpaperSetStream);
                        }
                        finally {
                            // The stream is closed even if setStream throws. The IOException still
                            // reaches the outer catch.
                            wallpaperSetStream.close();
                        }

                        getActivityTitleForAnalytics();

                    }
                    catch (IOException e) {

                        // Cleared on failure so that a later, unrelated wallpaper change does not
                        // show the success toast.
                        wallpaperPending = false;
                        Toast.makeText(
                                this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {

                if (wallpaperAllowed) {

                    String photoAssetName = getPhotoAssetPath(indexPosition);
                    if (photoAssetName != "") {


                        // wallpaperAllowed is true in this branch, so the file is exported under
                        // the 'wallpaper' base name.
                        Uri photoUri = exportPhotoToPictures(indexPosition, wallpaperAllowed);

                        File imageFile = new File(photoUri.getPath());
                        String photoPath = imageFile.getAbsolutePath();

                        Uri contentUri = null;

                        // Searching by absolute path string (MediaStore._ID is an int):
                        Cursor fileUriCursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { photoPath }, null );

                        // A matching row means this path is already in MediaStore, so its id is
                        // appended to the images URI. For example, id 57 gives the images content
                        // URI with '/57' on the end.
                        if (fileUriCursor != null && fileUriCursor.moveToFirst()) {

                            int _id =
                                    fileUriCursor.getInt(
                                            fileUriCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri =
                                    Uri.withAppendedPath(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(_id));
                        }
                        else {

                            // With no matching row, a new row is inserted only if the file exists
                            // on disk. insert returns the row's content URI, or null.
                            if (imageFile.exists()) {

                                // Create image record in the Android MediaStore:
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.MediaColumns.DATA, photoPath);

                                contentUri =
                                        getContentResolver().insert(
                                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }
                        }

                        // The cursor is closed on both branches, once its id has been read or
                        // found missing.
                        if (fileUriCursor != null) {

                            fileUriCursor.close();
                        }

                        // Without a content URI there is nothing to hand to other apps, so the
                        // action ends with the failure toast.
                        if (contentUri == null) {

                            Toast.makeText(
                                    this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // Grant read and write access to the photo for the receiving app
                        intent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Show a standard intent chooser.
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser be started as a new task from this activity.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();

                        // ActivityNotFoundException means no activity could be started for the
                        // chooser, and the fallbacks below take over.
                        try {

                            // Launch the intent
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e) {

                            // no activity handles the chooser; fall back to another way of setting the wallpaper

                            if (WallpaperPicker.isAvailable()) {

                                // When the picker is available it is used instead of the direct
                                // set. wallpaperPending stays unchanged here.
                                WallpaperPicker.open(this);
                            }
                            else {

                                try {

                                    if (photoAssetName != "") {

                                        try {

                                            // Same direct set as the pre-API 9 branch, so the
                                            // change receiver can confirm success.
                                            wallpaperPending = true;

                                            InputStream wallpaperSetStream = getResources().getAssets().open(photoAssetName);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(wallpaperSetStream);
                                            }
                                            finally {
                                                wallpaperSetStream.close();
                                            }

                                            getActivityTitleForAnalytics();

                                        }
                                        catch (IOException e2) {

                                            wallpaperPending = false;
                                            Toast.makeText(
                                                    this, R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127263_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed type label, returned next to the title from getActivityTitleForAnalytics.
        return "Photo Index";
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
    protected boolean isParentReachable() {
        // The static helper decides up-navigation, given this activity and the 'material' argument
        // as written.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The item id carries the photo position from onCreateContextMenu, and the group id picks the
     * action. Groups 1 to 3 return true; any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        final int position = item.getItemId();

        // An item id of -1 carries no photo position, so the superclass handles it.
        if (position == -1) {

            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {

            case 1:

                // 'Set As Wallpaper'
                if (wallpaperAllowed) {

                    // Stored before any request, so the rationale dialog's positive button later
                    // asks with the same code that onRequestPermissionsResult handles.
                    permissionRequestCode = 2;

                    // Kept so onRequestPermissionsResult can set this same photo once the grant
                    // arrives.
                    selectedPosition = position;

                    // If the permission is already held, the wallpaper is set at once. Otherwise
                    // the result arrives later in onRequestPermissionsResult, which calls
                    // setAsWallpaper only on a grant.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Both dialog buttons share this listener. Only the positive button
                            // asks for the permission, so cancel ends the action without a
                            // request.
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialog, int which) {

                                    switch (which){

                                        case DialogInterface.BUTTON_POSITIVE:

                                            ActivityCompat
                                                    .requestPermissions(Gallery127263.this,
                                                            new String[] {
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            Gallery127263.this.permissionRequestCode);

                                            break;

                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(getString(R.string.file_save_permission_request))
                                    .setPositiveButton(android.R.string.ok, buttonListener)
                                    .setNegativeButton(android.R.string.cancel, buttonListener)
                                    .create()
                                    .show();
                        }
                        else {

                            // No explanation needed, we can request the permission.

                            ActivityCompat
                                    .requestPermissions(this,
                                            new String[] {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            2);

                        }
                    }
                    else {

                        // Runs synchronously on this menu callback, including the file copy and
                        // the MediaStore query.
                        setAsWallpaper(position);
                    }
                }
                break;

            // This class adds no group 2 items; such an item is consumed with no action.
            case 2:

                break;

            case 3:

                if (shareAllowed) {

                    Intent sendIntent = null;
                    if (shareAllowed) {

                        sendIntent = new Intent(Intent.ACTION_SEND);
                        // The type is given as JPEG whatever the asset's extension is.
                        sendIntent.setType("image/jpeg");

                        String photoAssetName = getPhotoAssetPath(position);
                        if (photoAssetName != "") {

                            // The stream URI joins the provider authority with the asset path, for
                            // example
                            // 'provider.FileAssetProvider/Gallery127263/gallery_741130_578290_127263/a.jpg'.
                            // The receiving app then reads the bytes through that provider, not
                            // from a file.
                            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(
                                    "content://com.welsazo.wallpaper.provider.FileAssetProvider/" + photoAssetName));

                            // Wrapping the intent in a chooser lets the user pick the target app
                            // each time.
                            sendIntent = Intent.createChooser(
                                    sendIntent, getString(R.string.share_using));
                        }
                        else {

                            sendIntent = null;
                        }
                    }
                    else {

                        sendIntent = null;
                    }

                    // An empty asset path leaves sendIntent null, so nothing is launched.
                    if (sendIntent != null) {

                        startActivity(sendIntent);
                    }
                }

                break;

            default:

                return super.onContextItemSelected(item);

        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // request broadcast of changes in wallpaper so that post-set task may be performed
        IntentFilter wallpaperChangedIntentFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The pair must stay balanced, or the
        // activity leaks the receiver or unregistering throws.
        registerReceiver(wallpaperChangedReceiver, wallpaperChangedIntentFilter);

        // bypass this if gallery ID already supplied
        if (galleryId == -1) {

            // Only an id still at -1 is looked up, so a value already set on the field is kept.
            galleryId = GalleryIdProvider.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery127263_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Set thumbnail size as min(screen_width, screen_height)/3:
            thumbnailSize = Math.min(currentDisplay.getWidth() / 3, currentDisplay.getHeight() / 3);
            // The column count is the width divided by the provisional size, rounded up. On a
            // 1000x1800 display the size is min(333, 600) = 333, and 1000/333 = 3 with a
            // remainder, so the check below raises it to 4.
            columnCount = currentDisplay.getWidth() / thumbnailSize;
            if (columnCount < (double) currentDisplay.getWidth() / thumbnailSize) {

                columnCount++;
            }

            // Divides the width evenly among the columns: 1000 pixels over 4 columns gives
            // 250-pixel cells. The view holders read this value when they are created.
            thumbnailSize = currentDisplay.getWidth() / columnCount;

            // Items do not change the RecyclerView's own size, so adapter changes need not
            // re-measure the whole view.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {

                case 0:

                    layoutManager =
                            new LinearLayoutManager(this);

                    break;

                case 1:

                    layoutManager =
                            new GridLayoutManager(this, columnCount);

                    break;

                default:

                    layoutManager =
                            new LinearLayoutManager(this);

                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Created after thumbnailSize is final, because every view holder copies it into its
            // layout params.
            adapter =
                    new PhotoAdapter(this);

            // Spacing is added only in grid mode, where layoutType is 1.
            if (layoutType == 1) {

                recyclerView.addItemDecoration(
                        new GridSpacingItemDecoration(this, 4));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The ad is loaded into the content ad area whether or not the grid was found.
        AdHelper.loadContentAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        // unregister wallpaper changed receiver
        super.onDestroy();

        // Unregisters the receiver registered in onCreate. Without this call, the activity leaks
        // the receiver when it is destroyed.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {

            // Only code 2, the storage request, is handled here. Other codes go to the superclass.
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                    setAsWallpaper(selectedPosition);

                }
                // Returns without action when the request was cancelled (empty results) or denied.
                return;
            }

            default:

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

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
    protected void setContentView() {

        // The layout set here must contain the recycler and contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Runs for every wallpaper change while registered, including changes made by other apps. The
     * pending flag limits the toast to changes that follow a set started here.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            if (Gallery127263.this.wallpaperPending) {

                Toast.makeText(
                        context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                // Cleared after the toast, so each set started here shows the toast at most once.
                Gallery127263.this.wallpaperPending = false;
            }
        }
    }
}
