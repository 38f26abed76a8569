package com.github.garvavan;

import c.x;

import com.parse.ParseException;

@c.m(a = {1, 1, 13}, b = "\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001*\b\u0012\u0004\u0012\u00020\u00030\u0002H\n\u00a2\u0006\u0002\b\u0004", c = {"<anonymous>",
        "", "Lorg/jetbrains/anko/AnkoAsyncContext;", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask extends c.g.b.k implements c.g.a.b_2 {
    public static final MainActivity$ParseSyncTask INSTANCE;

    MainActivity$ParseSyncTask() {
        super(1);
    }

    @Override
    public Object a(Object o) {
        this.runSync((org.a.a.d_2)o);
        return x.a;
    }

    public final void runSync(org.a.a.d_2<MainActivity> receiver) {
        c.g.b.j.b(receiver, "receiver$0");

        try {
            // DataHolder declares no checked exceptions, so javac needs this to accept the catch
            if (false) {
                throw (ParseException) null;
            }
            DataHolder.INSTANCE.loadBooksFromLocalDatastore();
        } catch (ParseException ignored) {
        }

        org.a.a.e.a(receiver, null, (c.g.a.b_2)new MainActivity$ParseSyncTask$1(receiver), 1, null);
        org.a.a.e.a(receiver, null, (c.g.a.b_2)new MainActivity$ParseSyncTask$2(receiver), 1, null);
        org.a.a.e.a(receiver, null, (c.g.a.b_2)new MainActivity$ParseSyncTask$3(receiver), 1, null);

        try {
            // DataHolder declares no checked exceptions, so javac needs this to accept the catch
            if (false) {
                throw (ParseException) null;
            }
            DataHolder.INSTANCE.syncRemoteData();
        } catch (ParseException exception) {
            org.a.a.e.b(receiver, (c.g.a.b_2)new MainActivity$ParseSyncTask$4(exception));
        }

    }

    static {
        MainActivity$ParseSyncTask instance = new MainActivity$ParseSyncTask();
        INSTANCE = instance;
    }
}
