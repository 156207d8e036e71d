/*
 * Converts a dp gap to pixels once and pads every cell with half of it on all four sides.
 */
package com.dalletia.uut190418;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/*
 * Keeps the given number of dp between the cells of a grid: half of it on each side of a cell.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float dp) {
        // With 8 dp at density 2, halfSpacing is round(8*2/2) = 8 px, giving 16 px between
        // neighbours and 8 px at the grid's edges.
        halfSpacing = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
