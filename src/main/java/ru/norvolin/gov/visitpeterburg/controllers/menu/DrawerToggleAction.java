/*
 * NavigationAction that opens the navigation drawer from the start edge.
 */
package ru.norvolin.gov.visitpeterburg.controllers.menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ru.norvolin.gov.visitpeterburg.R;

public class DrawerToggleAction implements NavigationAction {

    private AppCompatActivity activity;

    public DrawerToggleAction(AppCompatActivity activity){
        this.activity = activity;
    }

    @Override
    public void perform() {
        // Looked up on every tap, so the activity's layout must contain drawer_layout; START is
        // the left edge in left-to-right layouts.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
    }
}
