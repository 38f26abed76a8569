package com.github.garvavan;

import kotlin.Unit;

import com.parse.ParseException;
import com.parse.ParseUser;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001*\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00030\u00020\u0002H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "Lorg/jetbrains/anko/AnkoAsyncContext;", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$3 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    final org.jetbrains.anko.AnkoAsyncContext asyncContext;

    MainActivity$ParseSyncTask$3(org.jetbrains.anko.AnkoAsyncContext asyncContext) {
        super(1);
        this.asyncContext = asyncContext;
    }

    @Override
    public Object invoke(Object o) {
        this.syncHistory((org.jetbrains.anko.AnkoAsyncContext)o);
        return Unit.INSTANCE;
    }

    public final void syncHistory(org.jetbrains.anko.AnkoAsyncContext<org.jetbrains.anko.AnkoAsyncContext<MainActivity>> receiver) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");

        try {
            DataHolder dataHolder = DataHolder.INSTANCE;
            String username = ParseUser.getCurrentUser().getUsername();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(username, "ParseUser.getCurrentUser().username");
            dataHolder.loadHistory(username);
            org.jetbrains.anko.AsyncKt.uiThread(this.asyncContext, (kotlin.jvm.functions.Function1)MainActivity$ParseSyncTask$3$1.INSTANCE);
        } catch (ParseException exception) {
            org.jetbrains.anko.AsyncKt.uiThread(this.asyncContext, (kotlin.jvm.functions.Function1)(new MainActivity$ParseSyncTask$3$2(exception)));
        }

    }
}
