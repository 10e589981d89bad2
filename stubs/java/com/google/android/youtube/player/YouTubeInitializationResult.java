// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (API not served): the
// stand-in never fails to initialise, so no result is ever given.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
