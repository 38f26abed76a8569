package com.github.garvavan;

import android.support.v7.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "it", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$2$1 extends Lambda implements Function1 {
    public static final MainActivity$ParseSyncTask$2$1 INSTANCE;

    MainActivity$ParseSyncTask$2$1() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        this.markFavoritesLoaded((MainActivity)o);
        return Unit.INSTANCE;
    }

    public final void markFavoritesLoaded(MainActivity it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        FavoritesFragment favorites = MainActivity.getFavoritesFragment(it);
        RecyclerView list = (RecyclerView)(favorites != null ? favorites.getView() : null);
        SectionedRecyclerViewAdapter sectionAdapter = (SectionedRecyclerViewAdapter)(list != null ? list.getAdapter() : null);
        if (sectionAdapter != null) {
            Section section = sectionAdapter.getSectionForPosition(0);
            if (section != null) {
                section.setState(Section.State.LOADED);
            }
        }

        favorites = MainActivity.getFavoritesFragment(it);
        list = (RecyclerView)(favorites != null ? favorites.getView() : null);
        if (list != null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    static {
        INSTANCE = new MainActivity$ParseSyncTask$2$1();
    }
}
