package ru.norvolin.gov.visitpeterburg.d.appbar.screens;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shared first step of the screens' configure(): makes the toolbar the support action bar of the
 * activity that holds it, reached through the toolbar's context.
 */
public class ToolbarHelper {

    public static void setup(Toolbar toolbar) {
        Context context = toolbar.getContext();
        // A themed toolbar wraps the activity in a ContextThemeWrapper.
        while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
    }
}
