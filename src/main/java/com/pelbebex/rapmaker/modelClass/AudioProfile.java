/*
 * Builds BASS and BASS_FX effect parameter structs, plus tempo pitch and rate, from a JSON string,
 * all parsed once in the constructor and then only read through getters. setupJson reads id and
 * title first, then each effect section the object contains, each through its own setter that
 * creates a fresh struct. A JSONException from the parse or those first two lookups is logged by
 * the constructor and leaves every field at its default. An exception in a later section is logged
 * in setupJson and leaves that section and all after it unset.
 */
package com.pelbebex.rapmaker.modelClass;

import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioProfile implements Serializable {

    private String title;
    private String jsonString;
    public String id;
    /**
     * Both stay 0 when their keys are missing or parsing stops before reaching them.
     */
    private float tempoPitch, tempoRate = 0f;

    /**
     * Each struct is null until its section is reached. Its setter assigns the new struct before
     * filling it, so a section that fails partway leaves a partly filled struct here.
     */
    private BASS_FX.BASS_BFX_AUTOWAH autowah;
    private BASS_FX.BASS_BFX_CHORUS chorus;
    private BASS_FX.BASS_BFX_ECHO2 echo2;
    private BASS_FX.BASS_BFX_FREEVERB freeverb;
    private BASS.BASS_DX8_CHORUS dx8Chorus;
    private BASS.BASS_DX8_DISTORTION dx8Distortion;
    private BASS.BASS_DX8_FLANGER dx8Flanger;
    private BASS.BASS_DX8_PARAMEQ dx8Parameq;
    private BASS.BASS_DX8_REVERB dx8Reverb;


    /**
     * A JSONException is logged rather than thrown, so callers must check the getters for null to
     * learn what parsed.
     */
    public AudioProfile(String jsonString) {
        this.jsonString = jsonString;
        try {
            setupJson();
        } catch (JSONException e) {
            Log.e("JSON", "AudioProfile: ", e);
        }
    }


    private void setupJson() throws JSONException {
          JSONObject object = new JSONObject(jsonString);
        id = object.getString("");
        title = object.getString("title");

        // One try covers every section, so sections are parsed in this order and the first failure
        // skips all remaining ones, the tempo values included.
        try {


            if (object.has("")) {
                setdx8chorus(object.getJSONObject(""));
            }
            if (object.has("autowah")) {
                setautowah(object.getJSONObject("autowah"));
            }

            if (object.has("chorus")) {
                setchorus(object.getJSONObject("chorus"));
            }


            if (object.has("dx8Distortion")) {
                setdx8Distortion(object.getJSONObject("dx8Distortion"));
            }

            if (object.has("dx8Flanger")) {
                setdx8Flanger(object.getJSONObject("dx8Flanger"));
            }

            if (object.has("dx8Parameq")) {
                setdx8Parameq(object.getJSONObject("dx8Parameq"));
            }


            if (object.has("dx8Reverb")) {
                setdx8Reverb(object.getJSONObject("dx8Reverb"));
            }

            if (object.has("echo2")) {
                setecho2(object.getJSONObject("echo2"));
            }

            if (object.has("freeverb")) {
                setfreeverb(object.getJSONObject("freeverb"));
            }

            if (object.has("tempoPitch")) {
                // BigDecimal.valueOf goes through the double's shortest decimal form before
                // narrowing, so 1.25 becomes 1.25f.
                tempoPitch=BigDecimal.valueOf(object.getDouble("tempoPitch")).floatValue();
            }

            if (object.has("tempoRate")) {
                tempoRate=BigDecimal.valueOf(object.getDouble("tempoRate")).floatValue();
            }

        } catch (Exception e) {
            Log.e("JSONPARSEERROR", "setupJson: ",e );
        }

    }



    /**
     * Reads the freeverb floats as doubles narrowed to float, and mode and channel as ints.
     * getDouble and getInt throw JSONException on a missing or non-numeric key, and setupJson
     * catches it.
     */
    private void setfreeverb(JSONObject jsonObject) throws JSONException {
        freeverb=new BASS_FX.BASS_BFX_FREEVERB();
        freeverb.fDryMix=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        freeverb.fWetMix=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        freeverb.fRoomSize=BigDecimal.valueOf(jsonObject.getDouble("fRoomSize")).floatValue();
        freeverb.fDamp=BigDecimal.valueOf(jsonObject.getDouble("fDamp")).floatValue();
        freeverb.fWidth=BigDecimal.valueOf(jsonObject.getDouble("fWidth")).floatValue();
        freeverb.lMode=jsonObject.getInt("lMode");
        freeverb.lChannel=jsonObject.getInt("lChannel");
    }


    /**
     * Fills the echo parameters the same way, and any missing key ends this and every later
     * section.
     */
    private void setecho2(JSONObject jsonObject) throws JSONException {
        echo2=new BASS_FX.BASS_BFX_ECHO2();
        echo2.fDryMix=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        echo2.fWetMix=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        echo2.fFeedback=BigDecimal.valueOf(jsonObject.getDouble("fFeedback")).floatValue();
        echo2.fDelay=BigDecimal.valueOf(jsonObject.getDouble("fDelay")).floatValue();
    }


    /**
     * Follows the same pattern for the DX8 reverb gain, mix, time and high-frequency ratio.
     */
    private void setdx8Reverb(JSONObject jsonObject) throws JSONException {
        dx8Reverb=new BASS. BASS_DX8_REVERB();

        dx8Reverb.fInGain=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        dx8Reverb.fReverbMix=BigDecimal.valueOf(jsonObject.getDouble("fReverbMix")).floatValue();
        dx8Reverb.fReverbTime=BigDecimal.valueOf(jsonObject.getDouble("fReverbTime")).floatValue();
        dx8Reverb.fHighFreqRTRatio=BigDecimal.valueOf(jsonObject.getDouble("fHighFreqRTRatio")).floatValue();

    }


    /**
     * Reads the three parametric EQ values, center, bandwidth and gain, each required.
     */
    private void setdx8Parameq(JSONObject jsonObject) throws JSONException {
        dx8Parameq=new BASS.BASS_DX8_PARAMEQ();

        dx8Parameq.fCenter=BigDecimal.valueOf(jsonObject.getDouble("fCenter")).floatValue();
        dx8Parameq.fBandwidth=BigDecimal.valueOf(jsonObject.getDouble("fBandwidth")).floatValue();
        dx8Parameq.fGain=BigDecimal.valueOf(jsonObject.getDouble("fGain")).floatValue();
    }

    /**
     * Reads the flanger's five floats and its waveform and phase as ints, looking the keys up
     * exactly as spelled here.
     */
    private void setdx8Flanger(JSONObject jsonObject) throws JSONException {
        dx8Flanger=new BASS.BASS_DX8_FLANGER();

        dx8Flanger.fWetDryMix=BigDecimal.valueOf(jsonObject.getDouble("fWetfDryMix")).floatValue();
        dx8Flanger.fDepth=BigDecimal.valueOf(jsonObject.getDouble("fDepth")).floatValue();
        dx8Flanger.fFeedback=BigDecimal.valueOf(jsonObject.getDouble("fFeedback")).floatValue();
        dx8Flanger.fFrequency=BigDecimal.valueOf(jsonObject.getDouble("ffFrequency")).floatValue();
        dx8Flanger.fDelay=BigDecimal.valueOf(jsonObject.getDouble("fDelay")).floatValue();
        dx8Flanger.lWaveform=jsonObject.getInt("lWaveform");
        dx8Flanger.lPhase=jsonObject.getInt("lPhase");

    }

    /**
     * Reads distortion gain, edge, post-EQ center and bandwidth, and the pre-lowpass cutoff, all
     * required.
     */
    private void setdx8Distortion(JSONObject jsonObject) throws JSONException {

        dx8Distortion=new BASS.BASS_DX8_DISTORTION();
        dx8Distortion.fGain=BigDecimal.valueOf(jsonObject.getDouble("fGain")).floatValue();
        dx8Distortion.fEdge=BigDecimal.valueOf(jsonObject.getDouble("fEdge")).floatValue();
        dx8Distortion.fPostEQCenterFrequency=BigDecimal.valueOf(jsonObject.getDouble("fPostEQfCenterfFrequency")).floatValue();
        dx8Distortion.fPostEQBandwidth=BigDecimal.valueOf(jsonObject.getDouble("fPostEQfBandwidth")).floatValue();
        dx8Distortion.fPreLowpassCutoff=BigDecimal.valueOf(jsonObject.getDouble("fPreLowpassCutoff")).floatValue();

    }


    /**
     * Reads the chorus mix, feedback, sweep range and rate.
     */
    private void setchorus(JSONObject jsonObject) throws JSONException {
         chorus=new BASS_FX.BASS_BFX_CHORUS();

        chorus.fDryMix=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        chorus.fWetMix=BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        chorus.fFeedback=BigDecimal.valueOf(jsonObject.getDouble("fFeedback")).floatValue();
        chorus.fMinSweep=BigDecimal.valueOf(jsonObject.getDouble("fMinSweep")).floatValue();
        chorus.fMaxSweep=BigDecimal.valueOf(jsonObject.getDouble("fMaxSweep")).floatValue();
        chorus.fRate=BigDecimal.valueOf(jsonObject.getDouble("fRate")).floatValue();
    }

    /**
     * Reads the autowah parameters, but lChannel is fixed at 0 rather than taken from the JSON.
     */
    private void setautowah(JSONObject jsonObject) throws JSONException {
        autowah = new BASS_FX.BASS_BFX_AUTOWAH();
        autowah.fDryMix = BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        autowah.fFeedback = BigDecimal.valueOf(jsonObject.getDouble("fFeedback")).floatValue();
        autowah.fFreq = BigDecimal.valueOf(jsonObject.getDouble("fFreq")).floatValue();
        autowah.fRange = BigDecimal.valueOf(jsonObject.getDouble("fRange")).floatValue();
        autowah.fRate = BigDecimal.valueOf(jsonObject.getDouble("fRate")).floatValue();
        autowah.fWetMix = BigDecimal.valueOf(jsonObject.getDouble("")).floatValue();
        autowah.lChannel = 0;

    }


    /**
     * Reads the DX8 chorus floats and its waveform and phase ints, using the key spellings shown.
     */
    private void setdx8chorus(JSONObject jsonObject) throws JSONException {

        dx8Chorus = new BASS.BASS_DX8_CHORUS();

        dx8Chorus.fDelay = BigDecimal.valueOf(jsonObject.getDouble("fDelay")).floatValue();
        dx8Chorus.fDepth = BigDecimal.valueOf(jsonObject.getDouble("fDepth")).floatValue();
        dx8Chorus.fFeedback = BigDecimal.valueOf(jsonObject.getDouble("fFeedback")).floatValue();
        dx8Chorus.fFrequency = BigDecimal.valueOf(jsonObject.getDouble("ffFrequency")).floatValue();
        dx8Chorus.fWetDryMix = BigDecimal.valueOf(jsonObject.getDouble("fWetfDryMix")).floatValue();

        dx8Chorus.lWaveform = jsonObject.getInt("lWaveform");
        dx8Chorus.lPhase = jsonObject.getInt("lPhase");

    }

    /**
     * Each effect getter returns the stored struct itself, or null when that section was absent or
     * never reached.
     */
    public BASS_FX.BASS_BFX_AUTOWAH getAutowah() {
        return autowah;
    }

    public BASS_FX.BASS_BFX_CHORUS getChorus() {
        return chorus;
    }

    public BASS.BASS_DX8_CHORUS getDx8Chorus() {
        return dx8Chorus;
    }

    public BASS.BASS_DX8_DISTORTION getDx8Distortion() {
        return dx8Distortion;
    }

    public BASS.BASS_DX8_FLANGER getDx8Flanger() {
        return dx8Flanger;
    }

    public BASS.BASS_DX8_PARAMEQ getDx8Parameq() {
        return dx8Parameq;
    }

    public BASS.BASS_DX8_REVERB getDx8Reverb() {
        return dx8Reverb;
    }

    public BASS_FX.BASS_BFX_ECHO2 getEcho2() {
        return echo2;
    }

    public BASS_FX.BASS_BFX_FREEVERB getFreeverb() {
        return freeverb;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns 0 when tempoPitch was absent or parsing stopped before it.
     */
    public float getTempoPitch() {
        return tempoPitch;
    }

    public float getTempoRate() {
        return tempoRate;
    }
}
