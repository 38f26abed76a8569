package com.github.garvavan;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.parse.ParseException;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00030\u0002H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "Lorg/jetbrains/anko/AnkoAsyncContext;", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask extends Lambda implements Function1 {
    public static final MainActivity$ParseSyncTask INSTANCE;

    MainActivity$ParseSyncTask() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        this.runSync((AnkoAsyncContext)o);
        return Unit.INSTANCE;
    }

    public final void runSync(AnkoAsyncContext<MainActivity> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");

        try {
            DataHolder.INSTANCE.loadBooksFromLocalDatastore();
        } catch (ParseException ignored) {
        }

        AsyncKt.doAsync(receiver, null, new MainActivity$ParseSyncTask$1(receiver));
        AsyncKt.doAsync(receiver, null, new MainActivity$ParseSyncTask$2(receiver));
        AsyncKt.doAsync(receiver, null, new MainActivity$ParseSyncTask$3(receiver));

        try {
            DataHolder.INSTANCE.loadBooksFromNetwork();
        } catch (ParseException exception) {
            AsyncKt.uiThread(receiver, new MainActivity$ParseSyncTask$4(exception));
        }

    }

    static {
        INSTANCE = new MainActivity$ParseSyncTask();
    }
}
