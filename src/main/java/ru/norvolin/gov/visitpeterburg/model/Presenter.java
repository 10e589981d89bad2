/*
 * Contract for a presenter tied to a view of type V.
 */
package ru.norvolin.gov.visitpeterburg.model;

public interface Presenter<V> {

    void onViewAttached(V view);

    void onViewDetached();

    void onDestroyed();
}
