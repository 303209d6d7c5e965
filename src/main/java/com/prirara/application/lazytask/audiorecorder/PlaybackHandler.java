package com.prirara.application.lazytask.audiorecorder;

/**
 * Interface definition for a callback to be invoked by the PlaybackService,
 * notifying who implements the interface that the playback service is prepared.
 *
 */

public interface PlaybackHandler {
    /**
     * Called once playback has been prepared.
     */
    public void onPreparePlayback();
}
