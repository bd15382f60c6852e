package com.welsazo.wallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces the grid's cells by the given dp: half of it on each side of every cell. */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingItemDecoration(Context context, int spacingDp) {

        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
