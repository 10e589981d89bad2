/*
 * Toolbar setup whose title, menu and back action come from a Builder instead of a subclass. The
 * Builder starts from defaults: an empty title string, no menu, black title color, white
 * background and BackPressAction. Callers override the title, menu and back action, and build
 * passes everything to the private constructor. configure later applies the stored values to the
 * shared Toolbar.
 */
package ru.norvolin.gov.visitpeterburg.controllers;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.menu.BackPressAction;
import ru.norvolin.gov.visitpeterburg.controllers.menu.NavigationAction;

public class CustomToolbar extends BaseToolbar {

    int titleColor;
    int backgroundRes;
    int titleRes;
    int menuRes;

   private CustomToolbar(AppCompatActivity activity, View view,int titleRes,int titleColor,int bacgroundRes,int menuRes,NavigationAction backAction){
        super(activity,view);

        setBackAction(backAction);
        this.titleRes = titleRes;
        this.menuRes = menuRes;
        this.titleColor = titleColor;
        this.backgroundRes = bacgroundRes;
    }


    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from a previously shown screen from piling up with these.
        menu.clear();
        inflater.inflate(menuRes,menu);
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        }

        // Only the base home-button handling applies.
        super.onMenuItemSelected(item);
    }
    @Override
    public void configure(){
        // Sets the custom title text and blanks the built-in title.
        super.setTitleRes(titleRes);
        BaseToolbar.toolbar.setNavigationIcon(R.drawable.ic_ab_back);
        BaseToolbar.toolbar.setTitleTextColor(titleColor);
        toolbar.setBackgroundResource(backgroundRes);
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Has setters only for the title, menu and back action; the title color and background always
     * keep the defaults set here.
     */
    public static class Builder{

        int titleColor;
        int backgroundRes;
        int titleRes;
        int menuRes;
        NavigationAction backAction;

        AppCompatActivity activity;
        View view;

        public Builder(AppCompatActivity activity,View view){
            this.activity = activity;
            this.view= view;
            titleRes =  R.string.empty;
            menuRes = 0;
            titleColor = R.color.black;
            backgroundRes = R.color.white_classic;
            // The back action defaults to the activity's back press.
            this.backAction = new BackPressAction(activity);

        }

        public Builder setTitleRes(int title) {
            titleRes = title;
            return this;
        }

        public Builder setMenuRes(int menuRes) {
            this.menuRes = menuRes;
            return this;
        }

        public Builder setBackAction(NavigationAction action){
            this.backAction = action;
            return this;
        }
        public CustomToolbar build(){
            return new CustomToolbar(activity,view,titleRes,titleColor,backgroundRes,menuRes,backAction);
        }
    }
}
