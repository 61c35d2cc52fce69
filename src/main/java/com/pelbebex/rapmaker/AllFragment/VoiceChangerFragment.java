/*
 * Shows a voice-changer panel with an image switch, tempo pitch and tempo rate bars and a
 * horizontal list of voice profiles, and reports the switch state and every bar move to a
 * VoiceChangeListener. onCreateView zeroes both bars, runs init, stores the activity as mContext
 * and starts LoadProfiles. LoadProfiles reads a JSON array of strings from the assets on a
 * background thread and fills the list on the main thread. The list stays hidden until the switch
 * is on. The bars and the adapter live in static fields, so each new view or load replaces what
 * they point to.
 */
package com.pelbebex.rapmaker.AllFragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.Adapter.SuperHero_Adapter;
import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.modelClass.AudioProfile;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VoiceChangerFragment extends Fragment implements OnRangeChangedListener, View.OnClickListener {


    private ImageView voiceChangeSwitch;
     /**
      * Starts false, so init leaves both bars disabled and the list hidden.
      */
     boolean voiceSwitchIsChecked =false;
    LinearLayout liner_voicechanger;
    private VoiceChangeListener voiceChangeListener;
    TextView voiceChangeText;
    Context mContext;
    /**
     * Profiles from the last finished LoadProfiles, or null when parsing failed.
     */
    ArrayList<AudioProfile> list;


    /**
     * Static, so it is shared by all instances and reachable without one; each onPostExecute
     * replaces it.
     */
    public static SuperHero_Adapter superHero_adapter;
    RecyclerView superhero_list;
    /**
     * Static; each onCreateView points them at the newest view's bars.
     */
    public static RangeSeekBar voiceTempoPitch, voiceTempoRate;

    /**
     * onAttach overwrites this with the host activity whenever the fragment attaches.
     */
    public void setOnChangeListener(VoiceChangeListener onChangeListener) {
        this.voiceChangeListener = onChangeListener;
    }

    // A restored or retained instance is attached to a new activity without getItem running, so
    // it takes its listener from the activity it is attached to.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement VoiceChangeListener, or attaching
        // throws ClassCastException.
        voiceChangeListener = (VoiceChangeListener) context;
    }

    public VoiceChangerFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_voice_changer, container, false);

        voiceTempoPitch=view.findViewById(R.id.voiceTempoPitch);
        liner_voicechanger = view.findViewById(R.id.liner_voicechanger);
        voiceChangeSwitch=view.findViewById(R.id.voiceChangeSwitch);
        voiceTempoRate=view.findViewById(R.id.voiceTempoRate);
        voiceChangeText=view.findViewById(R.id.voiceChangeText);
        superhero_list=view.findViewById(R.id.superhero_list);

        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(voiceChangeSwitch, 100, 60,true);
        HelperResizer.setSize(view.findViewById(R.id.first_bg),1080,295,true);

        liner_voicechanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getActivity(), "Please On Switch", Toast.LENGTH_SHORT).show();
            }
        });
        // Reset before init registers this fragment as the bars' listener, so these changes reach
        // no listener.
        voiceTempoPitch.setProgress(0);
        voiceTempoRate.setProgress(0);
        init();
        // Set before the task starts, since loadJSONFromAsset and onPostExecute both read it.
        mContext= getActivity();
        new LoadProfiles("superherovoice.json").execute();
        return view;

    }



    private void init() {
        voiceTempoRate.setEnabled(voiceSwitchIsChecked);
        voiceTempoPitch.setEnabled(voiceSwitchIsChecked);
        voiceChangeSwitch.setOnClickListener(this);
        voiceTempoPitch.setOnRangeChangedListener(this);
        voiceTempoRate.setOnRangeChangedListener(this);
        superhero_list.setVisibility(View.GONE);



    }

    @Override
    public void onClick(View view) {
        // Only voiceChangeSwitch uses this handler; other ids do nothing.
        switch (view.getId()){
            case R.id.voiceChangeSwitch:{
                if (voiceSwitchIsChecked){
                    voiceSwitchIsChecked=false;
                    liner_voicechanger.setVisibility(View.VISIBLE);
                    voiceChangeSwitch.setImageResource(R.drawable.off_toggle);
                    superhero_list.setVisibility(View.GONE);
                }else {
                    voiceChangeSwitch.setImageResource(R.drawable.on_toggle);
                    liner_voicechanger.setVisibility(View.GONE);
                    voiceSwitchIsChecked=true;
                    // Turning on scrolls the list back to its first profile before showing it;
                    // turning off hides it again.
                    superhero_list.scrollToPosition(0);
                    superhero_list.setVisibility(View.VISIBLE);
                }

                superhero_list.setEnabled(voiceSwitchIsChecked);
                voiceTempoRate.setEnabled(voiceSwitchIsChecked);
                voiceTempoPitch.setEnabled(voiceSwitchIsChecked);
                // The listener gets the new state after the list and both bars have followed it.
                voiceChangeListener.onVoiceSwitchChange(voiceSwitchIsChecked);
                break;
            }

        }
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        // Forwards the moved bar's left-thumb value whether or not the change came from the user.
        switch (view.getId()){
            case R.id.voiceTempoPitch:{

                voiceChangeListener.onTempoPitchChange(leftValue);
                break;
            }
            case R.id.voiceTempoRate:{
                voiceChangeListener.onTempoRateChange(leftValue);

                break;
            }
        }


    }
    /**
     * Reads the whole asset with one read into a buffer sized by available() and decodes it as
     * UTF-8; returns null if opening or reading throws IOException.
     */
    private String loadJSONFromAsset(String fileName) {
        String json = null;
        try {
            InputStream is = mContext.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    public interface VoiceChangeListener{
        void onVoiceSwitchChange(boolean isVoiceOn);
        void onTempoPitchChange(float tempoPith);
        void onTempoRateChange(float tempoRate);
    }
    /**
     * Inner class, so it uses the fragment's mContext, list and superhero_list directly.
     */
    class LoadProfiles extends AsyncTask<Void,Void, ArrayList<AudioProfile>> {
        String toLoadJSon;
        LoadProfiles(String toloadJSon){
            this.toLoadJSon=toloadJSon;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<AudioProfile> doInBackground(Void... voids) {
            ArrayList<AudioProfile> newlist=new ArrayList<>();
            try {
                // Each element is read as a string and wrapped in an AudioProfile in array order,
                // so a three-string array gives three profiles.
                JSONArray jsonArray = new JSONArray(loadJSONFromAsset(toLoadJSon));
                for (int i = 0; i <jsonArray.length() ; i++) {

                    Log.d("VOICECHANGERAUDIO", "doInBackground: "+jsonArray.getString(i));
                    AudioProfile audioProfile=new AudioProfile(jsonArray.getString(i));
                    newlist.add(audioProfile);
                }
                return newlist;

            } catch (JSONException e) {
                // A JSONException drops any profiles already read and yields null rather than a
                // partial list.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AudioProfile> audioProfiles) {
            super.onPostExecute(audioProfiles);
            list=audioProfiles;
            superHero_adapter=new SuperHero_Adapter(mContext,list,0);
            superhero_list.setAdapter(superHero_adapter);
            superhero_list.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));


        }
    }
}
