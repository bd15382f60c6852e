/*
 * Robolectric tests of the long-press menu's wallpaper action on the gallery screen. They cover
 * the menu with and without the wallpaper item, and exporting a photo to public Pictures and
 * handing its MediaStore row to an ACTION_ATTACH_DATA chooser. They also cover asking for storage
 * permission directly or through a rationale dialog. The last two tests cover what happens when no
 * app takes the chooser: the wallpaper is set directly, or the system picker opens.
 */
package com.welsazo.wallpaper;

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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * The test that selects the item without permission expects exactly this array in the request,
     * sent with request code 2.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit makes a new instance for each test method, so each test gets its own created, started
     * and resumed gallery.
     */
    private final Gallery127263 gallery = Robolectric.buildActivity(Gallery127263.class).setup().get();

    @After
    public void resetSettings() {

        WallpaperSettings.wallpaperDisabled = false;
        // Both flags are static. Without this reset, a test that disables wallpaper or makes the
        // picker available would change the menus and fallbacks of every later test in the same
        // JVM.
        WallpaperPicker.available = false;
    }

    /** The long-press menu of the cell at that position, as the gallery builds it. */
    static ContextMenuBuilder menuOf(Gallery127263 gallery, int position) {

        // The cell view's createContextMenu fills this builder through the cell's context-menu
        // listener, as a long press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position).createContextMenu(menu);
        return menu;
    }

    private MenuItem wallpaperItem(int position) {

        return menuOf(gallery, position).getItem(0);
    }

    private Intent startedChooser() {

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The ACTION_CHOOSER wrapper is unwrapped to its EXTRA_INTENT; null means that nothing was
        // started.
        return chooser == null ? null : chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theMenuOffersWallpaperAndShareUnlessWallpaperIsDisabled() {

        ContextMenuBuilder menu = menuOf(gallery, 2);
        assertEquals("Photo", menu.getHeaderTitle());
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle());
        // These checks fix the item order, titles and groups, and Share's id 2. The other tests
        // rely on them when they pick items by index.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(1).getItemId());

        // A new gallery is built after the flag is set, and its menu keeps only the Share group,
        // 3.
        WallpaperSettings.wallpaperDisabled = true;
        menu = menuOf(Robolectric.buildActivity(Gallery127263.class).setup().get(), 2);
        assertEquals(1, menu.size());
        assertEquals(3, menu.getItem(0).getGroupId());
    }

    @Test
    public void withPermissionThePhotoIsExportedAndHandedToTheSetAsChooser() throws Exception {

        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        gallery.onContextItemSelected(wallpaperItem(1));

        // The export lands in a folder of that name under the public Pictures directory, as
        // wallpaper.jpg.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Fairy Natsu HD Wallpaper");
        File exported = new File(folder, "wallpaper.jpg");
        try (InputStream asset = gallery.getAssets().open(GalleryTest.FOLDER + "photo2.jpg")) {

            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(exported.toPath()));
        }
        // The first broadcast must be a media-scanner request whose data path is the exported
        // file.
        Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(exported.getPath(), scan.getData().getPath());

        Intent attach = startedChooser();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // No cursor is set yet, so the lookup finds no existing row and the export inserts one.
        // The test expects that insert to get id 1, which makes the attach data the media URI
        // ending in /1.
        ShadowContentResolver.InsertStatement row = shadowOf(gallery.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals(exported.getPath(), row.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(Uri.withAppendedPath(row.getUri(), "1"), attach.getData());
        // Both grant flags must be set so that the receiving app may read and write that row.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // The second export takes the next free name; a photo MediaStore already holds keeps its row.
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {

            // moveToFirst returning true makes the lookup see a row. Every column index is 0 and
            // getInt answers 42, so the existing image's id is 42.
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 42;
            }

            @Override
            public void close() {
            }
        });
        gallery.onContextItemSelected(wallpaperItem(1));
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), startedChooser().getData());
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantGoesOn() {

        // No permission is granted, so selecting the item only requests it, with request code 2,
        // and starts nothing yet.
        gallery.onContextItemSelected(wallpaperItem(0));
        assertArrayEquals(STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);

        // A denial, and an empty result such as an interrupted request delivers, must both start
        // nothing.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(startedChooser());

        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // Only a grant on request code 2 goes on into the export and the ATTACH_DATA chooser.
        gallery.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, startedChooser().getAction());
    }

    @Test
    public void theRationaleDialogRequestsThePermissionOnlyFromItsPositiveButton() {

        // With a rationale to show, the gallery shows a dialog instead of requesting at once.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        gallery.onContextItemSelected(wallpaperItem(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click handling passes through the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the dialog without any permission request.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        gallery.onContextItemSelected(wallpaperItem(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetAndConfirmedOnce() throws Exception {

        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent. That is how "no app for the chooser" is produced here.
        shadowOf(gallery.getApplication()).checkActivities(true);

        // A change made elsewhere shows nothing.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        gallery.onContextItemSelected(wallpaperItem(2));
        // The system wallpaper's top-left pixel must match photo3.jpg, the third cell's photo.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(gallery);
        assertEquals(GalleryTest.assetColour(gallery, "photo3.jpg"),
                shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));

        // Two change broadcasts after the set still give one toast, so each set is confirmed only
        // once.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForTheChooserAnAvailablePickerIsOpened() {

        shadowOf(gallery.getApplication()).grantPermissions(STORAGE);
        shadowOf(gallery.getApplication()).checkActivities(true);
        // An activity is registered for ACTION_SET_WALLPAPER so that, under checkActivities, the
        // picker's intent resolves. available is set so the fallback goes to the picker.
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SET_WALLPAPER), new android.content.pm.ResolveInfo());
        WallpaperPicker.available = true;

        gallery.onContextItemSelected(wallpaperItem(0));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }
}
