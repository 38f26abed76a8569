package com.github.garvavan;

import android.content.DialogInterface;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata(mv={1, 1, 13}, d1="\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004", d2={"<anonymous>", "", "it", "Landroid/content/DialogInterface;", "invoke"})
final class DialogClickHandler extends Lambda implements Function1 {
    public static final DialogClickHandler INSTANCE = new DialogClickHandler();

    DialogClickHandler() {
        super(1);
    }

    @Override 
    public /* bridge */ Object invoke(Object object) {
        this.handleDialog((DialogInterface)object);
        return Unit.INSTANCE;
    }

    public final void handleDialog(DialogInterface dialogInterface) {
        Intrinsics.checkParameterIsNotNull(dialogInterface, "it");
    }
}
