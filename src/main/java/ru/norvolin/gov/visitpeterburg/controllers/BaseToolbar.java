/*
 * Base for per-screen toolbar setups that share one Toolbar, found by R.id.action_bar and kept in
 * a static field, so constructing any instance repoints all instances at its view. Subclasses
 * style it in configure and fill the menu in inflateMenu. The home button reaches the
 * NavigationAction last given to setBackAction through a ToolbarController.
 */
package ru.norvolin.gov.visitpeterburg.controllers;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainActivity;
import ru.norvolin.gov.visitpeterburg.controllers.menu.NavigationAction;
import ru.norvolin.gov.visitpeterburg.d.toolbar.ToolbarController;
import ru.norvolin.gov.visitpeterburg.utils.AppState;

public abstract class BaseToolbar {

    /**
     * Static, so the last constructor call decides which view hide, show, setTitle and every
     * subclass work on.
     */
    public static Toolbar toolbar;
    protected AppCompatActivity activity;
    protected ToolbarController controller;

    public BaseToolbar(AppCompatActivity activity,View view) {
        this.activity = activity;
        controller = new ToolbarController();
        toolbar = (Toolbar) view.findViewById(R.id.action_bar);

    }

    public void hide(){
        // Slides up by the current height, so a 56 px toolbar moves to -56; before layout the
        // height is 0 and nothing moves.
        toolbar.animate()
                .translationY(-toolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }
    public void show(){
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    public abstract void inflateMenu(Menu menu, MenuInflater inflater);

    public void onMenuItemSelected(MenuItem item) {

        // Only the home (up) button is handled; other ids fall through and do nothing.
        switch (item.getItemId()) {
            case android.R.id.home:
                controller.goBack();
                break;
        }

    }

    public void setTitle(String title){
        TextView textView = (TextView)toolbar.findViewById(R.id.toolbarTitle);
        textView.setText(title);
        // The bold typeface is applied only while AppState.boldFont is true.
        if(AppState.boldFont) {
            textView.setTypeface(MainActivity.boldTypeface);
        }
        // Blanks the built-in title so only the custom TextView's text appears.
        toolbar.setTitle("");
    }
    public void setTitleRes(int res){
        String title = activity.getString(res);
        setTitle(title);
    }
    public void setBackgroundColor(int color){
        toolbar.setBackgroundColor(color);
    }
    public void setActionBarTitleRes(int titleRes){
        activity.getSupportActionBar().setTitle(titleRes);
    }
    public void setBackAction(NavigationAction action){
        controller.setAction(action);
    }

    public abstract void configure();
}
