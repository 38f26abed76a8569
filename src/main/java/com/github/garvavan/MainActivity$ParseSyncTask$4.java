package com.github.garvavan;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.parse.ParseException;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {"<anonymous>",
        "", "it", "Lcom/github/garvavan/MainActivity;", "invoke"})
final class MainActivity$ParseSyncTask$4 extends Lambda implements Function1 {
    final ParseException exception;

    MainActivity$ParseSyncTask$4(ParseException exception) {
        super(1);
        this.exception = exception;
    }

    @Override
    public Object invoke(Object o) {
        this.showParseError((MainActivity)o);
        return Unit.INSTANCE;
    }

    public final void showParseError(MainActivity it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        ParseIntegrationUtils.Companion.handleCommonParseExceptionErrors(this.exception, it);
    }
}
