/*
 * Adapts a Kotlin no-argument function to a Java Callable, so an executor can run it and receive
 * its return value.
 */
package org.jetbrains.anko;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.Callable;

@Metadata(mv = {1, 1, 13})
final class DelegatingCallable implements Callable {
    private final Function0 delegate;

    DelegatingCallable(Function0 task) {
        this.delegate = task;
    }

    @Override
    public final Object call() {
        // Whatever the function returns or throws passes straight through call.
        return this.delegate.invoke();
    }
}
