package ru.norvolin.gov.visitpeterburg.controllers;

/**
 * A screen that takes a per-screen toolbar. Its implementers name the setter setPresenter or
 * setController; both are declared here with empty defaults, so an implementer overrides the one it
 * uses and the others need nothing.
 */
public interface ToolbarOwner {

    default void setPresenter(BaseToolbar presenter) {
    }

    default void setController(BaseToolbar controller) {
    }
}
