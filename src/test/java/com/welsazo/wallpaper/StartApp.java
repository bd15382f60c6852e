/*
 * Launches the gallery with the same MAIN/LAUNCHER intent the home screen sends, then waits until
 * every visible cell has a decoded thumbnail. It renders the window's decor view into a bitmap and
 * saves it as a PNG. It then prints the toolbar title, the column count and each cell's size and
 * top-left colour. The run leaves a report and an image; it asserts nothing itself and fails only
 * on the idleUntil timeout or an error.
 */
package com.welsazo.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android starts it from the launcher, draws the
 * window into target/screen.png and prints what the screen holds. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.welsazo.wallpaper", "com.welsazo.wallpaper.Gallery127263");
        Gallery127263 gallery = Robolectric.buildActivity(Gallery127263.class, launcher).setup().get();

        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Requiring childCount > 0 keeps allMatch, which is true for an empty range, from passing
        // before any cell is bound.
        GalleryTest.idleUntil(() -> grid.getChildCount() > 0 && IntStream.range(0, grid.getChildCount()).allMatch(
                i -> ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null));

        View window = gallery.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window is captured.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {

            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("title: " + gallery.getSupportActionBar().getTitle());
        System.out.println("columns: " + ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < grid.getChildCount(); i++) {

            ImageView cell = grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("cell " + i + ": " + cell.getWidth() + "x" + cell.getHeight() + " px, "
                    + String.format("colour #%06X", 0xFFFFFF & GalleryTest.colour(cell)));
        }
        System.out.println("screenshot: target/screen.png");
    }
}
