/*
 * Empty marker interface; ToolbarController implements it but gains no methods.
 */
package ru.norvolin.gov.visitpeterburg.d.toolbar;

public interface ToolbarHost {

}
