/*
 * Pairs a drawer menu title and icon with an action: the constructor resolves the icon resource id
 * through the application context, and execute runs the stored action on the calling thread.
 */
package ru.norvolin.gov.visitpeterburg.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import ru.norvolin.gov.visitpeterburg.App;

public class DrawerMenuItem {
    public String title;
    public Drawable icon;

    private Runnable action;

    public DrawerMenuItem (String title, int icon, Runnable action) {
        Context context = App.getContext();
        this.title = title;
        this.icon = context.getResources().getDrawable(icon);
        this.action = action;
    }

    public void execute() {
        this.action.run();
    }
}
