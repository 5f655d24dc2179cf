/*
 * Supplies one shared callback of a single float argument that unboxes the number, discards it and
 * returns Unit.
 */
package org.calbevel.decisioncrafting.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Progress callback for the export that ignores all updates.
final class NoOpProgressCallback extends Lambda implements Function1 {
    public static final NoOpProgressCallback INSTANCE = new NoOpProgressCallback();

    NoOpProgressCallback() {
        // Arity 1 matches the one-argument Function1 interface.
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        // A non-Number argument fails this cast with a ClassCastException.
        onProgressChanged(((Number) obj).floatValue());
        return Unit.INSTANCE;
    }

    public final void onProgressChanged(float progress) {
    }
}
