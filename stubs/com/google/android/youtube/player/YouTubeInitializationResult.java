// Stand-in for the YouTube Android Player API, used because its player service is not served here.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
