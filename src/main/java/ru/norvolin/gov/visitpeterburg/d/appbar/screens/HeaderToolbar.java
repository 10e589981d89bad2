/*
 * Toolbar setup for a tall header: drawer icon, a large white visit_petersburg title, and a height
 * from AppUtils.spToPx(activity, 243). No back action is stored, so setBackAction must run before
 * a home tap.
 */
package ru.norvolin.gov.visitpeterburg.d.appbar.screens;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.controllers.BaseToolbar;
import ru.norvolin.gov.visitpeterburg.utils.AppUtils;

public class HeaderToolbar extends BaseToolbar {

    public HeaderToolbar(AppCompatActivity activity, View view) {
        super(activity, view);
    }
    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        super.onMenuItemSelected(item);
    }
    @Override
    public void configure(){
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);

        toolbar.setTitle("");

        TextView textView =  toolbar.findViewById(R.id.toolbarTitle);
        setTitleRes(R.string.visit_petersburg);

        textView.setTextColor(Color.WHITE);
        // Size 32 is in dip, so it scales with screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);

        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // The result is cast to int, which drops any fraction; hide() later slides by this larger
        // height.
        lp.height = (int)AppUtils.spToPx(activity,243);

        // Setting the params again is what makes the view lay out at the new height.
        toolbar.setLayoutParams(lp);

    }
}
