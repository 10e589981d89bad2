/*
 * Shows the augmented reality screen by subclassing the drawer activity and loading ArFragment
 * into R.id.simple_fragment. super.onCreate runs first, so the database, image loader, drawer
 * setup and location subscription are done before setContentView replaces the layout with
 * activity_ar. The remaining overrides only call through to the superclass, some with a log line
 * added.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;

public class ARActivity extends MainDrawerActivity
{
    private static final String TAG = ARActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("OnActivity ", "result");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        // Set unconditionally, unlike the base onCreate, which requests portrait only when there
        // is no saved state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        clearBackStack(getSupportFragmentManager());
        // addToBackStack true puts the AR fragment on the back stack. With a single entry,
        // onBackPressed finishes this activity.
        showFragment(null, ArFragment.class, R.id.simple_fragment,true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("OnActivity ", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("OnActivity ", "onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "On Save");
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
}
