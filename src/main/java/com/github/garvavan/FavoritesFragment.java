/*
 * Lists the favorite exercises held in DataHolder in a RecyclerView, with swipe-to-delete.
 * onCreateView wires a linear layout manager, divider decorations and a
 * SectionedRecyclerViewAdapter holding a single FavoriteRecyclerViewSection. That section receives
 * the host's OnExerciseSelectedListener, and a FavoritesSwipeCallback attached through
 * ItemTouchHelper removes swiped rows from it. onAttach runs before onCreateView, so the section
 * is given the listener captured there. onDetach then clears the fragment's own reference.
 */
package com.github.garvavan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.garvavan.ui.component.ListDividerDecoration;

import java.util.HashMap;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * Fragment that shows the favorite exercises in a recycler view
 */
public final class FavoritesFragment extends Fragment {

    //reusable companion object that creates new instance
    public static final FavoritesFragmentCompanion Companion;

    /**
     * Set in onAttach, handed to the section in onCreateView and reset to null in onDetach.
     */
    private OnExerciseSelectedListener onExerciseSelectedListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host activity does not implement the selection listener.
        if (context instanceof OnExerciseSelectedListener)
            onExerciseSelectedListener = (OnExerciseSelectedListener) context;
        else
            throw new RuntimeException(context + " must implement OnExerciseSelectedListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorite_list, container, false);

        // set the adapter for the recycler view
        if (view instanceof RecyclerView) {
            // Everything below requires the layout's root to be a RecyclerView; otherwise the view
            // is returned with no adapter, swipe handling or context menu.
            RecyclerView recyclerView = (RecyclerView) view;
            Context context = recyclerView.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // With both flags false, items run top to bottom and the list opens at the first item.
            layoutManager.setReverseLayout(false);
            layoutManager.setStackFromEnd(false);
            recyclerView.setLayoutManager(layoutManager);

            //add line separator dividers between the items
            recyclerView.addItemDecoration(new ListDividerDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL, 20));

            //initialize the favorite list of recycler view sections
            SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();

            // Favorites are read once when the view is built, so later changes in DataHolder
            // appear only after the view is recreated.
            FavoriteRecyclerViewSection favorites = new FavoriteRecyclerViewSection(DataHolder.INSTANCE.getFavorites(),
                    sectionAdapter, onExerciseSelectedListener, getActivity());

            // The same section object is later given to the swipe callback, so swipes remove items
            // from exactly the list shown here.
            sectionAdapter.addSection(favorites);
            recyclerView.setAdapter(sectionAdapter);

            //add listener to swiping for delete
            Context swipeContext = recyclerView.getContext();
            // Swipe handling is attached only when the list has a context.
            if (swipeContext != null) {
                // One context serves both as the callback's stored context and as the context
                // passed to the SwipeToDeleteCallback constructor.
                FavoritesSwipeCallback swipeHandler = new FavoritesSwipeCallback(swipeContext,
                        swipeContext, sectionAdapter, favorites, this,
                        view);

                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
                // Attaching registers the helper on this list so swipe gestures reach the
                // callback.
                itemTouchHelper.attachToRecyclerView(recyclerView);
            }

            // Registers the list so that long presses ask this fragment to build a context menu.
            registerForContextMenu(view);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onExerciseSelectedListener = null;
    }

    /**
     * getView is null before onCreateView and after onDestroyView; in those cases, or if the root
     * isn't a RecyclerView, nothing happens.
     */
    public final void scrollToTop() {
        View v = getView();
        if (v instanceof RecyclerView)
            ((RecyclerView) v).scrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    private HashMap viewCache;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public FavoritesFragment() {
        super();
    }

    public static final class FavoritesFragmentCompanion {
        /**
         * No state is passed; the arguments bundle is empty.
         */
        public final FavoritesFragment newInstance() {
            FavoritesFragment fragment = new FavoritesFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        private FavoritesFragmentCompanion() {
        }

    }

    static {
        Companion = new FavoritesFragment.FavoritesFragmentCompanion();
    }
}
