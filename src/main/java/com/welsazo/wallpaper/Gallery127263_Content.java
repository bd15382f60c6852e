/*
 * Shows one gallery photo full size. The base class's onCreate sets the layout and the toolbar
 * first, and only then does this onCreate look up the photo view. The position read from the
 * intent picks an entry of the photo-file array, and that entry is joined to the gallery's asset
 * folder. The shared ImageCache either returns the drawable at once or decodes it in the
 * background and hands it to a ThumbnailLoadListener.
 */
package com.welsazo.wallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** The detail screen: the gallery's photo at the position that the intent's index_position gives. */
public class Gallery127263_Content extends AndromoActivity {

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery127263_activity_title);

        // Without the extra, position 0 opens the first photo. A position past the array's end
        // throws ArrayIndexOutOfBoundsException in the next statement.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoFileName = "Gallery127263/gallery_741130_578290_127263/"
                + getResources().getStringArray(R.array.Gallery127263_photo_files)[position];

        ImageView photo = findViewById(R.id.photo);
        // The tag is set before the lookup because the listener writes the drawable only while the
        // tag still equals this file name.
        photo.setTag(photoFileName);
        BitmapDrawable imageDrawable = ImageCache.getInstance(this)
                .getDrawable(photoFileName, new ThumbnailLoadListener(photo, photoFileName));
        if (imageDrawable != null) {

            photo.setImageDrawable(imageDrawable);
            // A cache hit fills the view here, so the tag is cleared just as the listener clears
            // it after a late load.
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery127263_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {

        // the gallery, a top-level screen, is this screen's parent
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {

        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_content_main);
    }
}
