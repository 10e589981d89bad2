/*
 * Forwards each tilt value to ArFragment.setPitch; the value must be an Integer, or the cast
 * throws ClassCastException.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import rx.functions.Action1;

public final class PitchListener implements Action1 {
    private final ArFragment owner;

    public PitchListener(ArFragment owner) {
        this.owner = owner;
    }


    @Override
    public final void call(Object value) {
        owner.setPitch( ((Integer)value).intValue());
    }
}
