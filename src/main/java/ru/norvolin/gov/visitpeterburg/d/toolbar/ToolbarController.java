/*
 * Holds the single NavigationAction that a toolbar's home button runs. setAction replaces it and
 * goBack performs it, so setAction must come first.
 */
package ru.norvolin.gov.visitpeterburg.d.toolbar;

import ru.norvolin.gov.visitpeterburg.controllers.menu.NavigationAction;

public class ToolbarController implements ToolbarHost {

    private NavigationAction action;

    public void goBack(){
        action.perform();
    }

    public void setAction(NavigationAction action){
        this.action = action;
    }
}
