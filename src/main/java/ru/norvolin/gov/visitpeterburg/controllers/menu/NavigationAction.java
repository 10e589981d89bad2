/*
 * One-method callback the toolbar runs when its home button is tapped.
 */
package ru.norvolin.gov.visitpeterburg.controllers.menu;

public interface NavigationAction {
    void perform();
}
