// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3:interactivemedia), whose dependencies are not
// served here: the members the app calls; every ads request answers "no ad" through the error listeners.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
