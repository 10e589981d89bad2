package ru.norvolin.gov.visitpeterburg.controllers;

/**
 * Marker interface with no members and no shown implementer.
 */
public interface ToolbarOwner {

}
