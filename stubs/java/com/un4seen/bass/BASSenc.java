package com.un4seen.bass;

/**
 * Stand-in for the BASSenc add-on of the BASS audio library, which no registry serves: the
 * encoder writes a 16-bit stereo 44100 Hz WAV file of what is then read from the channel, and
 * BASS_StreamFree completes it.
 */
public class BASSenc {
    public static final int BASS_ENCODE_PCM = 0x200000;

    public static int BASS_Encode_Start(int handle, String file, int flags, Object proc, Object user) {
        return BASS.encodeStart(handle, file);
    }
}
