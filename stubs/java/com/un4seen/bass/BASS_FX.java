package com.un4seen.bass;

/**
 * Stand-in for the BASS_FX add-on of the BASS audio library, which no registry serves: a tempo
 * channel reads the same samples as its source with its own position; tempo and pitch are kept
 * as attributes and leave the samples as they are.
 */
public class BASS_FX {
    public static final int BASS_ATTRIB_TEMPO = 0x21;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x22;
    public static final int BASS_FX_BFX_AUTOWAH = 0x40;
    public static final int BASS_FX_BFX_CHORUS = 0x41;
    public static final int BASS_FX_BFX_ECHO2 = 0x42;
    public static final int BASS_FX_BFX_FREEVERB = 0x43;
    public static final int BASS_FX_BFX_BQF = 0x44;
    public static final int BASS_FX_FREESOURCE = 0x100000;

    public static class BASS_BFX_AUTOWAH {
        public float fDryMix, fWetMix, fFeedback, fRate, fRange, fFreq;
        public int lChannel;
    }

    public static class BASS_BFX_CHORUS {
        public float fDryMix, fWetMix, fFeedback, fMinSweep, fMaxSweep, fRate;
    }

    public static class BASS_BFX_ECHO2 {
        public float fDryMix, fWetMix, fFeedback, fDelay;
    }

    public static class BASS_BFX_FREEVERB {
        public float fDryMix, fWetMix, fRoomSize, fDamp, fWidth;
        public int lMode, lChannel;
    }

    public static class BASS_BFX_BQF {
        public int lFilter, lChannel;
        public float fCenter, fGain, fBandwidth, fQ, fS;
    }

    public static int BASS_FX_TempoCreate(int chan, int flags) {
        byte[] pcm = BASS.samples(chan);
        return pcm == null ? 0 : BASS.newChannel(pcm, (flags & BASS_FX_FREESOURCE) != 0 ? chan : 0);
    }

    public static boolean BASS_FX_BPM_Free(int handle) {
        return BASS.samples(handle) != null;
    }
}
