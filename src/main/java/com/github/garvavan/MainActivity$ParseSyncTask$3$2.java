package com.github.garvavan;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import c.x;

import com.parse.ParseException;

@c.m(a = {1, 1, 13}, b = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", c = {"<anonymous>",
        "", "it", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$3$2 extends c.g.b.k implements c.g.a.b_2 {
    final ParseException exception;

    MainActivity$ParseSyncTask$3$2(ParseException exception) {
        super(1);
        this.exception = exception;
    }

    @Override
    public Object a(Object o) {
        this.markHistoryFailed((MainActivity)o);
        return x.a;
    }

    public final void markHistoryFailed(MainActivity it) {
        c.g.b.j.b(it, "it");
        if (!ParseErrorHandler.Companion.handleError(this.exception, (Activity)it)) {
            HistoryFragment history = MainActivity.getHistoryFragment(it);
            RecyclerView list = (RecyclerView)(history != null ? history.getContentView() : null);
            b.a.a.a.c_2 sectionAdapter = (b.a.a.a.c_2)(list != null ? list.getAdapter() : null);
            if (sectionAdapter != null) {
                b.a.a.a.a_2 section = sectionAdapter.d(0);
                if (section != null) {
                    section.a(b.a.a.a.a_2.a_3.FAILED);
                }
            }

            history = MainActivity.getHistoryFragment(it);
            list = (RecyclerView)(history != null ? history.getContentView() : null);
            if (list != null) {
                RecyclerView.Adapter adapter = list.getAdapter();
                if (adapter != null) {
                    adapter.c();
                }
            }

        }
    }
}
