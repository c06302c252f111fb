/*
 * Pads each RecyclerView item by the same pixel amount on the left, right and bottom, and adds top
 * padding only to the item at adapter position 0.
 */
package com.lordavia.videoformatconversion.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerViews item decoration - give equal margin around grid item
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingItemDecoration(int spacing){
            this.spacing = spacing;
        }

    @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            //横向间隔
            outRect.left = spacing;
            // Neighbouring items each add a side offset, so with spacing 8 two items side by side
            // are 16 apart while the outer edges get 8.
            outRect.right = spacing;

            //每个cell底部的间隔
            outRect.bottom = spacing;

            //如果是第一条,则加上顶部间隔
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
        }
    }
