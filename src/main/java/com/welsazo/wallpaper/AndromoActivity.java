package com.welsazo.wallpaper;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens. The window's own action bar is the screen's toolbar: it is
 * hidden where isToolbarEnabled() is false, and shows the up arrow where a parent is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    public static class NavigationHelper {

        /**
         * A parent is reachable when the activity names a parent class that loads and is not the
         * activity's own class.
         */
        public boolean isParentReachable(AndromoActivity activity, String theme) {

            for (String className : activity.getParentClassNamesArray()) {

                try {

                    if (Class.forName(className) != activity.getClass()) {

                        return true;
                    }
                }
                catch (ClassNotFoundException e) {

                    // that parent is not part of this app
                }
            }
            return false;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The screen's layout is set before the subclass looks its views up.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            if (isToolbarEnabled()) {

                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
            else {

                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        // Up leads back to the parent screen, which started this one.
        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {

        setTitle(titleId);
    }
}
