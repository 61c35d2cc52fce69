/*
 * Channel and effect handles come from one shared counter, and the last error is kept in one
 * static field for all threads, where the library keeps error codes per thread.
 */
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BASS audio library, which no registry serves: a file is decoded by Debian's
 * ffmpeg into 16-bit stereo 44100 Hz PCM held by its channel. Positions, attributes and effect
 * parameters are only kept (no sound comes out, effects leave the samples as they are), and an
 * encoder writes what BASS_ChannelGetData reads to a WAV file.
 */
public class BASS {
    /**
     * These are not the library's own constant values, so only code that uses the names, not raw
     * numbers, behaves as it would with the library.
     */
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 1;
    public static final int BASS_ERROR_FILEFORM = 2;
    public static final int BASS_ERROR_HANDLE = 3;
    public static final int BASS_SAMPLE_LOOP = 0x4;
    public static final int BASS_POS_BYTE = 0x10;
    public static final int BASS_ATTRIB_VOL = 0x20;
    public static final int BASS_FX_DX8_CHORUS = 0x30;
    public static final int BASS_FX_DX8_DISTORTION = 0x31;
    public static final int BASS_FX_DX8_FLANGER = 0x32;
    public static final int BASS_FX_DX8_PARAMEQ = 0x33;
    public static final int BASS_FX_DX8_REVERB = 0x34;
    public static final int BASS_STREAM_DECODE = 0x10000;
    public static final int BASS_MUSIC_DECODE = 0x20000;
    public static final int BASS_MUSIC_PRESCAN = 0x40000;
    public static final int BASS_MUSIC_RAMP = 0x80000;
    static final int BYTES_PER_SECOND = 44100 * 4;

    public static class BASS_CHANNELINFO {
        public int freq;
        public int chans;
    }

    public static class BASS_DX8_CHORUS {
        public float fWetDryMix, fDepth, fFeedback, fFrequency, fDelay;
        public int lWaveform, lPhase;
    }

    public static class BASS_DX8_DISTORTION {
        public float fGain, fEdge, fPostEQCenterFrequency, fPostEQBandwidth, fPreLowpassCutoff;
    }

    public static class BASS_DX8_FLANGER {
        public float fWetDryMix, fDepth, fFeedback, fFrequency, fDelay;
        public int lWaveform, lPhase;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter, fBandwidth, fGain;
    }

    public static class BASS_DX8_REVERB {
        public float fInGain, fReverbMix, fReverbTime, fHighFreqRTRatio;
    }

    private static class Chan {
        byte[] pcm;
        long pos;
        int source;
        boolean playing;
        Map<Integer, Float> attribs = new HashMap<>();
        RandomAccessFile enc;
        int encBytes;
    }

    private static class Fx {
        int chan, type;
        Object params;
    }

    private static final Map<Integer, Chan> chans = new HashMap<>();
    private static final Map<Integer, Fx> fxs = new HashMap<>();
    private static int next = 1, error;

    private static Chan get(int handle) {
        Chan c = chans.get(handle);
        error = c == null ? BASS_ERROR_HANDLE : BASS_OK;
        return c;
    }

    static synchronized int newChannel(byte[] pcm, int source) {
        Chan c = new Chan();
        c.pcm = pcm;
        c.source = source;
        chans.put(next, c);
        error = BASS_OK;
        return next++;
    }

    static synchronized byte[] samples(int handle) {
        Chan c = get(handle);
        return c == null ? null : c.pcm;
    }

    static synchronized int encodeStart(int handle, String file) {
        Chan c = get(handle);
        if (c == null) return 0;
        try {
            RandomAccessFile f = new RandomAccessFile(file, "rw");
            f.setLength(0);
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(BYTES_PER_SECOND)
                    .putShort((short) 4).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0);
            f.write(h.array());
            c.enc = f;
            c.encBytes = 0;
        } catch (IOException e) {
            error = BASS_ERROR_FILEOPEN;
            return 0;
        }
        return next++;
    }

    public static synchronized int BASS_ErrorGetCode() {
        return error;
    }

    /**
     * Always succeeds and ignores device, rate and flags, where the library opens an output device
     * and can fail.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        error = BASS_OK;
        return true;
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        byte[] pcm = null;
        int err = BASS_ERROR_FILEOPEN;
        if (file != null && new File(file).isFile()) {
            err = BASS_ERROR_FILEFORM;
            try {
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-nostdin", "-i", file,
                        "-f", "s16le", "-ac", "2", "-ar", "44100", "-")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                pcm = p.getInputStream().readAllBytes();
                if (p.waitFor() != 0) pcm = null;
            } catch (IOException | InterruptedException e) {
                pcm = null;
            }
        }
        synchronized (BASS.class) {
            if (pcm == null) {
                error = err;
                return 0;
            }
            return newChannel(pcm, 0);
        }
    }

    /**
     * Always fails with the form error, where the library loads MOD-type music files.
     */
    public static synchronized int BASS_MusicLoad(String file, long offset, int length, int flags, int freq) {
        error = BASS_ERROR_FILEFORM;
        return 0;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Chan c = get(handle);
        if (c == null) return false;
        chans.remove(handle);
        fxs.values().removeIf(f -> f.chan == handle);
        if (c.enc != null) {
            try {
                c.enc.seek(4);
                c.enc.writeInt(Integer.reverseBytes(36 + c.encBytes));
                c.enc.seek(40);
                c.enc.writeInt(Integer.reverseBytes(c.encBytes));
                c.enc.close();
            } catch (IOException ignored) {
            }
        }
        if (chans.containsKey(c.source)) BASS_StreamFree(c.source);
        return true;
    }

    public static synchronized boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        if (get(handle) == null) return false;
        info.freq = 44100;
        info.chans = 2;
        return true;
    }

    /**
     * Only sets a flag, so no sound plays, and unlike the library a decoding channel can be played
     * here.
     */
    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Chan c = get(handle);
        if (c == null) return false;
        if (restart) c.pos = 0;
        c.playing = true;
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Chan c = get(handle);
        if (c == null) return false;
        c.playing = false;
        return true;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Chan c = get(handle);
        if (c == null) return false;
        c.attribs.put(attrib, value);
        return true;
    }

    public static synchronized long BASS_ChannelGetLength(int handle, int mode) {
        Chan c = get(handle);
        return c == null ? -1 : c.pcm.length;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Chan c = get(handle);
        return c == null ? -1 : c.pos;
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Chan c = get(handle);
        if (c == null) return false;
        c.pos = Math.max(0, Math.min(pos, c.pcm.length));
        return true;
    }

    /**
     * Assumes 44100 Hz 16-bit stereo for every handle, where the library uses the channel's own
     * format.
     */
    public static synchronized double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return get(handle) == null ? -1 : pos / (double) BYTES_PER_SECOND;
    }

    /**
     * The length is taken as a plain byte count, and flag bits the library reads from it, such as
     * FFT requests, are not handled.
     */
    public static synchronized int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Chan c = get(handle);
        if (c == null || c.pos >= c.pcm.length) return -1;
        int n = (int) Math.min(Math.min(length, buffer.capacity()), c.pcm.length - c.pos);
        ByteBuffer b = buffer.duplicate();
        b.clear();
        b.put(c.pcm, (int) c.pos, n);
        if (c.enc != null) {
            try {
                c.enc.write(c.pcm, (int) c.pos, n);
                c.encBytes += n;
            } catch (IOException e) {
                error = BASS_ERROR_FILEOPEN;
                return -1;
            }
        }
        c.pos += n;
        return n;
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (get(handle) == null) return 0;
        Fx f = new Fx();
        f.chan = handle;
        f.type = type;
        fxs.put(next, f);
        return next++;
    }

    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        Fx f = fxs.get(handle);
        error = f == null ? BASS_ERROR_HANDLE : BASS_OK;
        if (f == null) return false;
        f.params = params;
        return true;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Fx f = fxs.get(fx);
        error = f == null || f.chan != handle ? BASS_ERROR_HANDLE : BASS_OK;
        if (error != BASS_OK) return false;
        fxs.remove(fx);
        return true;
    }
}
