/*
 * RecyclerView decoration that adds a fixed gap below each item, read once from a dimension
 * resource as whole pixels.
 */
package com.norbelia.sina.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacingItemDecoration(Context context, int dimenRes) {
        space = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the last item gets the gap too and nothing is added
        // above the first item.
        outRect.bottom = space;
    }
}
