package com.github.garvavan;

import c.x;

import com.parse.ParseUser;

@c.m(a = {1, 1, 13}, b = "\0\u0010\n\0\n\u0002\u0010\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001*\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\u00030\u00020\u0002H\n\u00a2\u0006\u0002\b\u0004", c = {"<anonymous>",
        "", "Lorg/jetbrains/anko/AnkoAsyncContext;", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$1 extends c.g.b.k implements c.g.a.b_2 {
    final org.a.a.d_2 asyncContext;

    MainActivity$ParseSyncTask$1(org.a.a.d_2 asyncContext) {
        super(1);
        this.asyncContext = asyncContext;
    }

    @Override
    public Object a(Object o) {
        this.syncUser((org.a.a.d_2)o);
        return x.a;
    }

    public final void syncUser(org.a.a.d_2<org.a.a.d_2<MainActivity>> receiver) {
        c.g.b.j.b(receiver, "receiver$0");
        DataHolder dataHolder = DataHolder.INSTANCE;
        String username = ParseUser.getCurrentUser().getUsername();
        c.g.b.j.a(username, "ParseUser.getCurrentUser().username");
        dataHolder.loadUserData(username);
        org.a.a.e.b(this.asyncContext, (c.g.a.b_2)MainActivity$ParseSyncTask$1$1.INSTANCE);
    }
}
