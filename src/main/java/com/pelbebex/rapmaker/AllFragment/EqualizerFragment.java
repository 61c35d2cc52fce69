/*
 * Shows two filter panels, low pass and high pass, each with an image switch, a range bar and a
 * center-frequency bar, and sends every bar move and switch toggle to a BiQuadEventListener.
 * setRange must run before the view is built, because init copies its stored bounds onto the two
 * center bars while onCreateView runs. init also disables every bar and registers this fragment as
 * the listener for the bars and switches. Each switch tap flips that panel's flag, hides or shows
 * its overlay, enables or disables its bars and reports the new state.
 */
package com.pelbebex.rapmaker.AllFragment;

import android.content.Context;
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

import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class EqualizerFragment extends Fragment implements OnRangeChangedListener, View.OnClickListener {

    String TAG = "EQUALIZERFRAGMENT";
    /**
     * Overlays covering each panel while its filter is off; tapping one only shows a toast, and
     * onClick sets it to GONE once the filter is switched on.
     */
    LinearLayout liner_lowpass, liner_highpass;
    TextView lowPassFilter, highPassFilter;
    private RangeSeekBar lowPassSeek,highPassSeek,lowPassFCenter,highPassFCenter;
    private BiQuadEventListener biQuadEventListener;
    /**
     * Bounds for the two center-frequency bars, written by setRange and read only in init; they
     * stay 0 until setRange runs.
     */
    private float lowPassMinRange,lowPassMaxRange,highPassMinRange,highPassMaxRange;
    private ImageView lowPassSwitch,highPassSwitch;
    /**
     * Switch states, flipped only by onClick and mirrored into the panel's overlay, toggle image
     * and bar enabled state.
     */
    private boolean isHighPassEnbaled=false,isLowPassEnbaled=false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the ranges stored by setRange
        // survive the activity being recreated.
        setRetainInstance(true);
    }

    // A restored or retained instance is attached to a new activity without getItem running, so
    // it takes its listener from the activity it is attached to.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement BiQuadEventListener; otherwise
        // attaching throws ClassCastException.
        biQuadEventListener = (BiQuadEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_equalizer, container, false);

        lowPassSwitch=view.findViewById(R.id.LowPassSwitch);
        liner_lowpass = view.findViewById(R.id.liner_lowpass);
        liner_highpass = view.findViewById(R.id.liner_highpass);
        highPassSwitch=view.findViewById(R.id.highPassSwitch);
        lowPassSeek=view.findViewById(R.id.lowPassSeek);
        highPassSeek=view.findViewById(R.id.highPassSeek);
        lowPassFCenter=view.findViewById(R.id.lowPassfCenterSeek);
        highPassFCenter=view.findViewById(R.id.highPassfCenterSeek);
        lowPassFilter=view.findViewById(R.id.lowPassFilter);
        highPassFilter=view.findViewById(R.id.highPassFilter);

        HelperResizer.getheightandwidth(getContext());
        HelperResizer.setSize(lowPassSwitch, 106, 65, false);
        HelperResizer.setSize(highPassSwitch, 106, 65, false);
        HelperResizer.setSize(view.findViewById(R.id.low_pass_bg), 1080, 295, true);
        HelperResizer.setSize(view.findViewById(R.id.high_pass_bg), 1080, 295, true);

        liner_lowpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Please On Switch ", Toast.LENGTH_SHORT).show();
            }
        });
        liner_highpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Please On Switch ", Toast.LENGTH_SHORT).show();
            }
        });
        // init uses the bars and switches found above, so it must run after every findViewById.
        init();


        return view;
    }



    private void init() {
        // Bounds passed to setRange after this point reach the bars only when the view is rebuilt.
        lowPassFCenter.setRange(lowPassMinRange,lowPassMaxRange);
        highPassFCenter.setRange(highPassMinRange,highPassMaxRange);
        // All four bars start disabled to match both switches starting off. A new view belongs to
        // a new activity with no filter on, so a retained instance's flags start off as well.
        isLowPassEnbaled = false;
        isHighPassEnbaled = false;
        lowPassSeek.setEnabled(false);
        highPassSeek.setEnabled(false);
        lowPassFCenter.setEnabled(false);
        highPassFCenter.setEnabled(false);
        lowPassSeek.setOnRangeChangedListener(this);
        highPassSeek.setOnRangeChangedListener(this);
        highPassSwitch.setOnClickListener(this);
        lowPassSwitch.setOnClickListener(this);
        lowPassFCenter.setOnRangeChangedListener(this);
        highPassFCenter.setOnRangeChangedListener(this);

    }
    /**
     * Replaces the listener taken in onAttach; the next onAttach overwrites it with the host
     * activity again.
     */
    public void connectInterFace(BiQuadEventListener biQuadEventListener){
        this.biQuadEventListener=biQuadEventListener;
    }
    /**
     * Keeps the int bounds as floats, so setRange(1, 10, 2, 20) gives the low-pass center bar 1.0
     * to 10.0 and the high-pass one 2.0 to 20.0 once init runs.
     */
    public void setRange(int lowPassMinRange, int lowPassMaxRange, int highPassMinRange, int highPassMaxRange){

        Log.d(TAG, "setRange: "+lowPassMinRange);
        this.lowPassMinRange=lowPassMinRange;
        this.lowPassMaxRange=lowPassMaxRange;
        this.highPassMinRange=highPassMinRange;
        this.highPassMaxRange=highPassMaxRange;

    }

    @Override
    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
        // Routes by the bar's id and passes only leftValue, so the right thumb is ignored and
        // changes are forwarded whether or not isFromUser is set.
        switch (view.getId()){
            case R.id.lowPassSeek:{
                Log.d(TAG, "onRangeChanged:lowpassseek "+leftValue);
                biQuadEventListener.onLowPassRangeChange(leftValue);
                break;
            }case R.id.highPassSeek:{
                Log.d(TAG, "onRangeChanged:highPassSeek "+leftValue);
                biQuadEventListener.onHighPassRangeChange(leftValue);
                break;
            }case R.id.lowPassfCenterSeek:{
                Log.d(TAG, "onRangeChanged:lowPassfCenterSeek "+leftValue);
                biQuadEventListener.onLowPassFCenterChange(leftValue);
                break;
            }case R.id.highPassfCenterSeek:{
                Log.d(TAG, "onRangeChanged:highPassfCenterSeek "+leftValue);
                biQuadEventListener.onHighPassFCenterChange(leftValue);
                break;
            }
        }

    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

    }

    /**
     * Implemented by the host activity; it receives each bar's left-thumb value and each switch's
     * new state.
     */
    public interface BiQuadEventListener{
        void onLowPassRangeChange(float lowPassRange);
        void onHighPassRangeChange(float highPassRange);
        void onHighPassFCenterChange(float highPassFcenter);
        void onLowPassFCenterChange(float lowpassFcenter);
        void onLowPassSwitchCheckChange(boolean isEnable);
        void onHighPassSwitchCheckChange(boolean isEnable);
    }


    @Override
    public void onClick(View view) {

        // Only the two switch images use this handler, so any other id does nothing.
        switch (view.getId()){
            case R.id.LowPassSwitch:{
                // Example: the first tap sees false, sets the flag true, hides the overlay, shows
                // on_toggle, reports true and enables both low-pass bars; a second tap undoes all
                // of it.
                if (isLowPassEnbaled){
                    isLowPassEnbaled=false;
                    liner_lowpass.setVisibility(View.VISIBLE);
                    lowPassSwitch.setImageResource(R.drawable.off_toggle);

                }else {
                    isLowPassEnbaled=true;
                    liner_lowpass.setVisibility(View.GONE);
                    lowPassSwitch.setImageResource(R.drawable.on_toggle);

                }
                biQuadEventListener.onLowPassSwitchCheckChange(isLowPassEnbaled);
                lowPassSeek.setEnabled(isLowPassEnbaled);
                lowPassFCenter.setEnabled(isLowPassEnbaled);
                break;
            }case R.id.highPassSwitch:{
                if (isHighPassEnbaled){
                    isHighPassEnbaled=false;
                    liner_highpass.setVisibility(View.VISIBLE);
                    highPassSwitch.setImageResource(R.drawable.off_toggle);

                }else {
                    isHighPassEnbaled=true;
                    liner_highpass.setVisibility(View.GONE);
                    highPassSwitch.setImageResource(R.drawable.on_toggle);

                }
                biQuadEventListener.onHighPassSwitchCheckChange(isHighPassEnbaled);
                highPassSeek.setEnabled(isHighPassEnbaled);
                highPassFCenter.setEnabled(isHighPassEnbaled);
                break;
            }
        }
    }
}
