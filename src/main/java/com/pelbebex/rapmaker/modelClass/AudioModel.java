package com.pelbebex.rapmaker.modelClass;

import android.net.Uri;

/**
 * One audio file of a phone folder: its location and the file name shown in the list.
 */
public class AudioModel {
    Uri uri;
    String audioname;

    /**
     * The album, duration and size are not read by the list, so they are not kept.
     */
    public AudioModel(Uri uri, String audioname, String album, long duration, long size) {
        this.uri = uri;
        this.audioname = audioname;
    }

    public Uri getUri() {
        return uri;
    }

    public String getAudioname() {
        return audioname;
    }
}
