/*
 * Links swipe gestures on the favorites list to removal from the favorites section.
 * getMovementFlags allows movement only for rows whose section is in the LOADED state and
 * otherwise defers to SwipeToDeleteCallback. onSwiped hands the row's adapter position to the
 * section's removeItem.
 */
package com.github.garvavan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.garvavan.ui.SwipeToDeleteCallback;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public final class FavoritesSwipeCallback extends SwipeToDeleteCallback {

    final Context context;
    final SectionedRecyclerViewAdapter sectionAdapter;
    final FavoriteRecyclerViewSection section;
    final FavoritesFragment fragment;
    final View view;

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder
            viewHolder) {
        Section section =
                this.sectionAdapter.getSectionForPosition(viewHolder.getAdapterPosition());
        // Returning 0 gives ItemTouchHelper no drag or swipe directions, so rows of a section that
        // is not LOADED cannot be swiped.
        return section.getState() != Section.State.LOADED ? 0 : super.getMovementFlags(recyclerView,
                viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int
            direction) {
        // Passes the adapter-wide position unchanged; mapping it to a favorite is left to
        // removeItem.
        this.section.removeItem(viewHolder.getAdapterPosition());
    }

    FavoritesSwipeCallback(Context context, Context callbackContext, SectionedRecyclerViewAdapter sectionAdapter,
                                   FavoriteRecyclerViewSection section, FavoritesFragment fragment, View view) {
        // Only callbackContext reaches the base class; the first context is kept in this class's
        // own field.
        super(callbackContext);
        this.context = context;
        this.sectionAdapter = sectionAdapter;
        this.section = section;
        this.fragment = fragment;
        this.view = view;
    }
}
