package com.github.garvavan;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.github.garvavan.ui.component.FocusEditText;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "it", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$1$1 extends Lambda implements Function1 {
    public static final MainActivity$ParseSyncTask$1$1 INSTANCE;

    MainActivity$ParseSyncTask$1$1() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        this.enableSearchInput((MainActivity)o);
        return Unit.INSTANCE;
    }

    public final void enableSearchInput(MainActivity it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        SearchFragment search = MainActivity.getSearchFragment(it);
        if (search != null) {
            View view = search.getView();
            if (view != null) {
                View rootView = view.getRootView();
                if (rootView != null) {
                    FocusEditText searchInput = rootView.findViewById(ResourceIds.ViewIds.input_search);
                    if (searchInput != null) {
                        searchInput.setEnabled(true);
                    }
                }
            }
        }

        search = MainActivity.getSearchFragment(it);
        if (search != null) {
            search.clearViewCache();
        }

        search = MainActivity.getSearchFragment(it);
        if (search != null) {
            View view = search.getView();
            if (view != null) {
                View rootView = view.getRootView();
                if (rootView != null) {
                    EditText bookInput = rootView.findViewById(ResourceIds.ViewIds.input_book);
                    if (bookInput != null) {
                        bookInput.setEnabled(true);
                    }
                }
            }
        }

    }

    static {
        INSTANCE = new MainActivity$ParseSyncTask$1$1();
    }
}
