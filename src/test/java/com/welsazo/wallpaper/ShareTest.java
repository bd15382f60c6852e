/*
 * Checks the share path end to end. Choosing Share for the third cell must start a chooser
 * wrapping an image/jpeg ACTION_SEND whose stream is a FileAssetProvider URI for photo3.jpg. The
 * test then resolves that URI through the content resolver and compares its type and bytes with
 * the asset itself, which exercises both the provider's path mapping and its MIME guess.
 */
package com.welsazo.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareHandsThePhotoToTheChosenAppThroughTheProvider() throws Exception {

        Gallery127263 gallery = Robolectric.buildActivity(Gallery127263.class).setup().get();
        // Position 2 is photo3, and item 1 is Share in the menu order that WallpaperTest checks.
        gallery.onContextItemSelected(WallpaperTest.menuOf(gallery, 2).getItem(1));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.welsazo.wallpaper.provider.FileAssetProvider/"
                + GalleryTest.FOLDER + "photo3.jpg", photo.toString());

        assertEquals("image/jpeg", gallery.getContentResolver().getType(photo));
        try (InputStream shared = gallery.getContentResolver().openInputStream(photo);
             InputStream asset = gallery.getAssets().open(GalleryTest.FOLDER + "photo3.jpg")) {

            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
    }
}
