package com.github.garvavan;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001*\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00030\u00020\u0002H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "Lorg/jetbrains/anko/AnkoAsyncContext;", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$3 extends Lambda implements Function1 {
    final AnkoAsyncContext asyncContext;

    MainActivity$ParseSyncTask$3(AnkoAsyncContext asyncContext) {
        super(1);
        this.asyncContext = asyncContext;
    }

    @Override
    public Object invoke(Object o) {
        this.syncHistory((AnkoAsyncContext)o);
        return Unit.INSTANCE;
    }

    public final void syncHistory(AnkoAsyncContext<AnkoAsyncContext<MainActivity>> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");

        try {
            DataHolder dataHolder = DataHolder.INSTANCE;
            String username = ParseUser.getCurrentUser().getUsername();
            Intrinsics.checkExpressionValueIsNotNull(username, "ParseUser.getCurrentUser().username");
            dataHolder.loadHistory(username);
            AsyncKt.uiThread(this.asyncContext, MainActivity$ParseSyncTask$3$1.INSTANCE);
        } catch (ParseException exception) {
            AsyncKt.uiThread(this.asyncContext, new MainActivity$ParseSyncTask$3$2(exception));
        }

    }
}
