/*
 * Gives fragments a typed reference to their host, captured in onCreate. It is null before then,
 * and the cast throws unless the host is a MainDrawerActivity.
 */
package ru.norvolin.gov.visitpeterburg.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.norvolin.gov.visitpeterburg.activities.MainDrawerActivity;

public class BaseFragment extends Fragment {
    public MainDrawerActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainDrawerActivity) getActivity();
    }
}
