/*
 * Chorus effect panel with five range seek bars and an image used as an on/off switch. The bars
 * start disabled and an overlay layout sits visible over them. Tapping the switch flips the state,
 * shows or hides the overlay, enables or disables the bars and reports the state to
 * ChorusFragEventListener. Each bar's left value is sent to the matching listener method. The
 * listener comes from the attached activity in onAttach, which must implement the interface or the
 * cast throws, or from connectInterFace.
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

public class DuetFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, OnRangeChangedListener, View.OnClickListener {
    String TAG = "DUETFRAGMENT";

    /**
     * Callbacks to the host: the switch state, and each chorus parameter as the left thumb value
     * of its bar.
     */
    public  interface  ChorusFragEventListener {
        void onChorusSwitchChange(boolean on);

        void fWetDryMixChange(float value);

        void fDepthChange(float value);

        void fFeedbackChange(float value);

        void fFrequencyChange(float value);

        void fDelayChange(float value);
    }

    ChorusFragEventListener chorusFragEventListener;

    // A restored or retained instance is attached to a new activity without getItem running, so
    // it takes its listener from the activity it is attached to.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        chorusFragEventListener = (ChorusFragEventListener) context;
    }

    /**
     * Replaces the listener; the next onAttach sets it back to the attached activity.
     */
    public void connectInterFace(ChorusFragEventListener chorusFragEventListener) {
        this.chorusFragEventListener = chorusFragEventListener;

    }
    private RangeSeekBar fWetDryMixSeek, fDepthSeek, fFeedbackSeek, fFrequencySeek, fDelaySeek;
    private ImageView  chorusSwitch;
    TextView header;
    LinearLayout liner_duet;
    /**
     * Starts false, matching the disabled bars and visible overlay set up in onCreateView.
     */
    boolean  chorusSwitchIsChecked;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duet, container, false);
        chorusSwitch = view.findViewById(R.id.chrousSwitch);
        liner_duet = view.findViewById(R.id.liner_duet);
        fWetDryMixSeek=view.findViewById(R.id.fWetDryMix);
        fDepthSeek=view.findViewById(R.id.fDepth);
        fFeedbackSeek=view.findViewById(R.id.fFeedback);
        fFrequencySeek=view.findViewById(R.id.fFrequency);
        fDelaySeek=view.findViewById(R.id.fDelay);
        header=view.findViewById(R.id.header);
        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(chorusSwitch,100,60,true);
        HelperResizer.setSize(view.findViewById(R.id.first_bg),1080,295,true);
        HelperResizer.setSize(view.findViewById(R.id.second_bg),1080,295,true);
        HelperResizer.setSize(view.findViewById(R.id.third_bg),1080,295,true);
        HelperResizer.setSize(view.findViewById(R.id.forth_bg),1080,295,true);
        HelperResizer.setSize(view.findViewById(R.id.fifth_bg),1080,295,true);
        // While the switch is off, tapping the overlay prompts the user to turn it on.
        liner_duet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "Please on Switch", Toast.LENGTH_SHORT).show();
            }
        });
        // Must run after the views above are found, since it disables and wires them.
        init();

        return view;
    }
    /**
     * Keeps all five bars inactive until the switch is turned on, and routes the switch and every
     * bar to this fragment.
     */
    private void init(){
        fWetDryMixSeek.setEnabled(false);
        fDepthSeek.setEnabled(false);
        fFeedbackSeek.setEnabled(false);
        fFrequencySeek.setEnabled(false);
        fDelaySeek.setEnabled(false);
        chorusSwitch.setOnClickListener(this);
        fWetDryMixSeek.setOnRangeChangedListener(this);
        fDepthSeek.setOnRangeChangedListener(this);
        fFeedbackSeek.setOnRangeChangedListener(this);
        fFrequencySeek.setOnRangeChangedListener(this);
        fDelaySeek.setOnRangeChangedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * Dispatches by view id and sends only leftValue; rightValue and isFromUser are ignored, so
     * changes made in code are forwarded too. Example: dragging the depth bar to 40 calls
     * fDepthChange(40.0). The listener must be set before any bar moves.
     */
    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        switch (view.getId()) {
            case R.id.fWetDryMix:
                Log.d(TAG, "onRangeChanged: "+leftValue);
                chorusFragEventListener.fWetDryMixChange(leftValue);
                break;
            case R.id.fDepth:
                chorusFragEventListener.fDepthChange(leftValue);
                break;
            case R.id.fFeedback:
                chorusFragEventListener.fFeedbackChange(leftValue);
                break;
            case R.id.fFrequency:
                chorusFragEventListener.fFrequencyChange(leftValue);
                break;
            case R.id.fDelay:
                chorusFragEventListener.fDelayChange(leftValue);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onClick(View v) {
        // Toggles the chorus switch; the overlay blocks the seek bars while it is off
        if (chorusSwitchIsChecked) {
            chorusSwitchIsChecked = false;
            liner_duet.setVisibility(View.VISIBLE);
            chorusSwitch.setImageResource(R.drawable.off_toggle);
        } else {
            chorusSwitch.setImageResource(R.drawable.on_toggle);
            liner_duet.setVisibility(View.GONE);
            chorusSwitchIsChecked = true;
        }
        // The listener hears the new state first. The bars then follow it, so they are enabled
        // exactly while the switch is on.
        chorusFragEventListener.onChorusSwitchChange(chorusSwitchIsChecked);
        fWetDryMixSeek.setEnabled(chorusSwitchIsChecked);
        fDepthSeek.setEnabled(chorusSwitchIsChecked);
        fFeedbackSeek.setEnabled(chorusSwitchIsChecked);
        fFrequencySeek.setEnabled(chorusSwitchIsChecked);
        fDelaySeek.setEnabled(chorusSwitchIsChecked);
    }
}
