/*
 * Shows one reverb panel with an image switch and a seek bar, and reports switch toggles and
 * user-made bar moves to a ReverbFragEventListener. Each switch tap flips isReverbOn, swaps the
 * toggle image, hides or shows the overlay and enables the bar to match. Bar positions are divided
 * by 50 before being passed on.
 */
package com.pelbebex.rapmaker.AllFragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class ReverbFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, OnRangeChangedListener {

    ImageView reverbSwitch;
    TextView reverbText;
    RangeSeekBar reverbSeekbar;
    ReverbFragEventListener reverbFragEventListener;
     /**
      * Flipped only by onClick; starts false to match init disabling the bar.
      */
     public boolean isReverbOn=false;
    String TAG="REVERDFRAGMENT";
    /**
     * Overlay shown while reverb is off; its own handler only shows a toast.
     */
    LinearLayout liner_reverb;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_reverb, container, false);

        reverbText=view.findViewById(R.id.reverbText);
        liner_reverb=view.findViewById(R.id.liner_reverb);
        reverbSeekbar=view.findViewById(R.id.reverbSeek);
        reverbSwitch=view.findViewById(R.id.reverbSwitch);

        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(reverbSwitch, 100, 60,true);

        liner_reverb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Toast.makeText(getContext(), "Please On Switch", Toast.LENGTH_SHORT).show();
            }
        });

        // init uses reverbSeekbar and reverbSwitch, so it runs after they are found.
        init();
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(reverbSwitch,106,65,false);
        HelperResizer.setSize(view.findViewById(R.id.low_pass_bg),1080,295,true);


        return view;
    }
    // A restored or retained instance is attached to a new activity without getItem running, so
    // it takes its listener from the activity it is attached to.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement ReverbFragEventListener, or attaching
        // throws ClassCastException.
        reverbFragEventListener = (ReverbFragEventListener) context;
    }
    public void connectInterFace(ReverbFragEventListener reverbFragEventListener){
        this.reverbFragEventListener=reverbFragEventListener;
    }
    @Override
    public void onClick(View view) {
        // Only reverbSwitch has this fragment as its click listener, so every call here is a
        // switch tap.
        if (isReverbOn){
            isReverbOn=false;
            liner_reverb.setVisibility(View.VISIBLE);
            reverbSwitch.setImageResource(R.drawable.off_toggle);

        }else {
            reverbSwitch.setImageResource(R.drawable.on_toggle);
            liner_reverb.setVisibility(View.GONE);
            isReverbOn=true;

        }
        reverbSeekbar.setEnabled(isReverbOn);
        Log.d(TAG, "onClick:reverbswithvalue "+isReverbOn);
        reverbFragEventListener.onReverbSwitchChange(isReverbOn);
    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        // Only user drags are forwarded; changes made by code send nothing.
        if(isFromUser){

            Log.d(TAG, "onRangeChanged: "+ leftValue);
            // Scales the left thumb by 1/50, so 25 becomes 0.5 and 100 becomes 2.0; the right
            // thumb is ignored.
            float value=leftValue/50;
            Log.d(TAG, "onRangeChanged: leftvalue = "+leftValue+"float value==>"+value);
            reverbFragEventListener.onReverbSeekChange(value);
        }

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    private void init() {
        reverbSeekbar.setEnabled(false);
        reverbSwitch.setOnClickListener(this);
        reverbSeekbar.setOnRangeChangedListener(this);
    }
    public interface ReverbFragEventListener{
        void onReverbSwitchChange(boolean isReverbEnable);
        void onReverbSeekChange(float reverbSeekValue);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
