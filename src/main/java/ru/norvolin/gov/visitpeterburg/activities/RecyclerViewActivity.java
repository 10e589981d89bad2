/*
 * Portrait-only screen that shows CardListFragment in the simple_fragment container and otherwise
 * keeps MainDrawerActivity's behaviour. Its other overrides call through to the superclass, some
 * of them logging the lifecycle step.
 */
package ru.norvolin.gov.visitpeterburg.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import ru.norvolin.gov.visitpeterburg.R;
import ru.norvolin.gov.visitpeterburg.activities.ar.ARActivity;
import ru.norvolin.gov.visitpeterburg.fragments.CardListFragment;

public class RecyclerViewActivity extends MainDrawerActivity {
    private static final String TAG = ARActivity.class.getSimpleName();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("OnActivity ", "result");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);
        // The orientation is locked before the fragment is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // clearBackStack runs on the support fragment manager before showFragment adds the card
        // list.
        clearBackStack(getSupportFragmentManager());
        showFragment(null, CardListFragment.class, R.id.simple_fragment, true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns whatever the superclass menu setup returns and adds no items here.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, "On Save");
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
