package com.github.garvavan;

import android.support.v7.widget.RecyclerView;

import c.x;

@c.m(a = {1, 1, 13}, b = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", c = {"<anonymous>",
        "", "it", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$2$1 extends c.g.b.k implements c.g.a.b_2 {
    public static final MainActivity$ParseSyncTask$2$1 INSTANCE;

    MainActivity$ParseSyncTask$2$1() {
        super(1);
    }

    @Override
    public Object a(Object o) {
        this.markFavoritesLoaded((MainActivity)o);
        return x.a;
    }

    public final void markFavoritesLoaded(MainActivity it) {
        c.g.b.j.b(it, "it");
        FavoritesFragment favorites = MainActivity.getFavoritesFragment(it);
        RecyclerView list = (RecyclerView)(favorites != null ? favorites.getContentView() : null);
        b.a.a.a.c_2 sectionAdapter = (b.a.a.a.c_2)(list != null ? list.getAdapter() : null);
        if (sectionAdapter != null) {
            b.a.a.a.a_2 section = sectionAdapter.d(0);
            if (section != null) {
                section.a(b.a.a.a.a_2.a_3.LOADED);
            }
        }

        favorites = MainActivity.getFavoritesFragment(it);
        list = (RecyclerView)(favorites != null ? favorites.getContentView() : null);
        if (list != null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            if (adapter != null) {
                adapter.c();
            }
        }

    }

    static {
        MainActivity$ParseSyncTask$2$1 instance = new MainActivity$ParseSyncTask$2$1();
        INSTANCE = instance;
    }
}
