package com.welsazo.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ThumbnailLoadListener {

    private final ImageView imageView;
    private final String fileName;

    public ThumbnailLoadListener(ImageView imageView, String fileName) {

        this.imageView = imageView;
        this.fileName = fileName;
    }

    /**
     * Called on the main thread. The view may have been bound to another photo since the load
     * began; the drawable goes in only while its tag still names this file.
     */
    public void onImageLoaded(BitmapDrawable drawable) {

        if (fileName.equals(imageView.getTag())) {

            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
