// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (API not served): an
// AndroidX fragment showing a YouTubePlayerView placeholder; initialising before its view exists
// calls back once the view is made.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayerView view;
    private String pendingKey;
    private YouTubePlayer.OnInitializedListener pendingListener;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new YouTubePlayerView(inflater.getContext());
        if (pendingListener != null) view.initialize(pendingKey, pendingListener);
        pendingListener = null;
        return view;
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (view != null) {
            view.initialize(developerKey, listener);
        } else {
            pendingKey = developerKey;
            pendingListener = listener;
        }
    }
}
