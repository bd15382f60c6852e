/*
 * Robolectric tests of the gallery grid and the photo screen, run with native graphics so that
 * assets decode to real pixels. Each test first clears the ImageCache instance. It waits for
 * background decodes by draining the main looper, then compares a view's top-left pixel with that
 * of the asset the view should show. The other test classes reuse FOLDER, idleUntil, assetColour
 * and colour.
 */
package com.welsazo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    static final String FOLDER = "Gallery127263/gallery_741130_578290_127263/";

    /** Each test starts as a new process would, with an empty image cache. */
    @Before
    public void emptyTheImageCache() throws Exception {

        // The static field is cleared by reflection because ImageCache offers no reset. Without
        // this, a drawable cached by an earlier test would come back at once and skip the
        // asynchronous path.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, while ImageCache decodes off the main thread. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {

        // The condition is checked before each pass. Between main-looper drains the loop sleeps 10
        // ms so the decoder thread can finish, and it fails once 5000 ms have passed.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {

            assertTrue("timed out", System.currentTimeMillis() < end);
            // Listener calls posted by ImageCache run only when the main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int assetColour(Context context, String fileName) throws Exception {

        // Only pixel (0,0) is compared, so the check tells two photos apart only where their
        // top-left pixels differ.
        return BitmapFactory.decodeStream(context.getAssets().open(FOLDER + fileName)).getPixel(0, 0);
    }

    static int colour(ImageView view) {

        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void galleryShowsEachThumbnailInComputedColumns() throws Exception {

        Gallery127263 gallery = Robolectric.buildActivity(Gallery127263.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);

        // The default display is 320 x 470 px: a third of 320 leaves a remainder, so 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        assertEquals("Wallpapers", gallery.getSupportActionBar().getTitle());
        // Masking with DISPLAY_HOME_AS_UP gives zero, so the grid shows no up arrow.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ImageView second = grid.getChildAt(1).findViewById(R.id.thumbnail);
        assertEquals(80, second.getLayoutParams().width);
        idleUntil(() -> second.getDrawable() != null);
        assertEquals(assetColour(gallery, "photo2_thumb.jpg"), colour(second));
        // A null tag shows that the listener itself filled the cell.
        assertNull(second.getTag());
    }

    @Test
    public void aLoadForACellBoundToAnotherPhotoSinceIsDropped() {

        // The cell's tag names photo3 while the listener was made for photo1, as after the cell
        // was rebound. The load must leave both the drawable and the tag as they were.
        ImageView cell = new ImageView(Robolectric.setupActivity(Gallery127263.class));
        cell.setTag(FOLDER + "photo3_thumb.jpg");
        new ThumbnailLoadListener(cell, FOLDER + "photo1_thumb.jpg").onImageLoaded(new BitmapDrawable());

        assertNull(cell.getDrawable());
        assertEquals(FOLDER + "photo3_thumb.jpg", cell.getTag());
    }

    @Test
    public void aTapOpensThatPhotoAndUpReturnsToTheGrid() throws Exception {

        Gallery127263 gallery = Robolectric.buildActivity(Gallery127263.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery127263_Content.class.getName(), opened.getComponent().getClassName());
        // Position 1 is the second cell, so the detail screen must show photo2.jpg.
        assertEquals(1, opened.getIntExtra("index_position", -1));

        // The detail screen is built from the captured intent, so it reads the index_position that
        // the grid sent.
        Gallery127263_Content content = Robolectric.buildActivity(Gallery127263_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        idleUntil(() -> photo.getDrawable() != null);
        assertEquals(assetColour(content, "photo2.jpg"), colour(photo));
        assertEquals("Wallpapers", content.getSupportActionBar().getTitle());

        ActionBar bar = content.getSupportActionBar();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Choosing home runs onOptionsItemSelected, which finishes the screen rather than starting
        // the parent again.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertTrue(content.isFinishing());
    }
}
