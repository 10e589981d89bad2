/*
 * NavigationAction that logs at error level and then hands the tap to the activity's own back
 * handling.
 */
package ru.norvolin.gov.visitpeterburg.controllers.menu;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BackPressAction implements NavigationAction {

    private AppCompatActivity activity;

    public BackPressAction(AppCompatActivity activity){
        this.activity = activity;
    }

    @Override
    public void perform() {
        Log.e("Back "," press");
        activity.onBackPressed();
    }
}
