package com.un4seen.bass;

/**
 * Stand-in for the BASSmix add-on of the BASS audio library, which no registry serves: a mixer
 * is an empty channel that only keeps its state.
 */
public class BASSmix {
    public static int BASS_Mixer_StreamCreate(int freq, int chans, int flags) {
        return BASS.newChannel(new byte[0], 0);
    }
}
