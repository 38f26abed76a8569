package com.github.garvavan;

import android.app.Activity;

import c.x;

import com.parse.ParseException;

@c.m(a = {1, 1, 13}, b = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", c = {"<anonymous>",
        "", "it", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$4 extends c.g.b.k implements c.g.a.b_2 {
    final ParseException exception;

    MainActivity$ParseSyncTask$4(ParseException exception) {
        super(1);
        this.exception = exception;
    }

    @Override
    public Object a(Object o) {
        this.showParseError((MainActivity)o);
        return x.a;
    }

    public final void showParseError(MainActivity it) {
        c.g.b.j.b(it, "it");
        ParseErrorHandler.Companion.handleError(this.exception, (Activity)it);
    }
}
