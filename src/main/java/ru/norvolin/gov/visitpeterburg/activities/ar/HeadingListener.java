/*
 * Forwards each azimuth value to ArFragment.setHeading; the value must be an Integer, which is
 * widened to float.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import rx.functions.Action1;

public final class HeadingListener implements Action1 {
    private final ArFragment owner;

    public HeadingListener(ArFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void call(Object value) {
        owner.setHeading(((Integer) value).intValue());
    }
}
