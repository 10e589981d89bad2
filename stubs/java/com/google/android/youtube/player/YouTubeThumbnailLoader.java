// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (API not served).
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);
}
