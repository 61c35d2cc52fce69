package com.pelbebex.rapmaker.modelClass;

import android.net.Uri;

/**
 * One audio file of a phone folder: its location and the file name shown in the list.
 */
public class AudioModel {
    Uri name;
    String audioname;

    /**
     * The album, duration and size are not read by the list, so they are not kept.
     */
    public AudioModel(Uri name, String audioname, String album, long duration, long size) {
        this.name = name;
        this.audioname = audioname;
    }

    public Uri getName() {
        return name;
    }

    public String getAudioname() {
        return audioname;
    }
}
