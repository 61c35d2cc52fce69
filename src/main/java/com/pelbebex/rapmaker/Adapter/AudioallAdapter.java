/*
 * Lists audio items by name, plays them through one shared MediaPlayer, and opens a confirm dialog
 * that sends the chosen item's URI to TrimSongActivity. The field pos holds the last row whose
 * play control or name was tapped. onBindViewHolder checks each row against pos and
 * mediaPlayer.isPlaying() to pick a play or pause icon. Tap handlers call play or pause, set pos,
 * then call notifyDataSetChanged so every row redraws its icon. The confirm path needs the context
 * to be a PhoneStorageActivity, because it reads that activity's interstitialAd and may hold the
 * launch until the ad closes.
 */
package com.pelbebex.rapmaker.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.MyApplication;
import com.pelbebex.rapmaker.PhoneStorageActivity;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.TrimSongActivity;
import com.pelbebex.rapmaker.modelClass.AudioModel;
import com.google.android.gms.ads.AdListener;

import java.io.IOException;
import java.util.ArrayList;

public class AudioallAdapter extends RecyclerView.Adapter<AudioallAdapter.Myallaudio> {

    /**
     * Static, so every instance of this adapter shares one player. play and pause act on it, and
     * the bind logic reads its isPlaying state.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    Boolean playpause = true;
    /**
     * Index of the last row tapped to play or pause. The value -1 means no row, so every row shows
     * the play icon until the first tap.
     */
    int pos = -1;
    Context context;
    Dialog trim_dailog;
    ArrayList<AudioModel> audioModels;

    public AudioallAdapter(ArrayList<AudioModel> audioModels, Context context) {
        this.audioModels = audioModels;
        this.context = context;
    }


    @Override
    public Myallaudio onCreateViewHolder(ViewGroup viewGroup, int position) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_all_audiol, viewGroup, false);
        return new Myallaudio(listItem);
    }

    @Override
    public void onBindViewHolder(final Myallaudio holder, final int position) {

        holder.audio_text_storage.setText(audioModels.get(position).getAudioname());

        // Stops any playback before opening the dialog and resets only this row's icon. pos is
        // left unchanged.
        holder.img_select_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    holder.img_play_audio.setImageResource(R.drawable.play_button);
                }

                opensongDailog(position);
            }
        });
        holder.img_play_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the same row again toggles it: if playing it stops, and if stopped it
                // starts again from the beginning, because play resets and re-prepares the player.
                // Example: pos is -1, so tapping row 2 plays it and sets pos to 2, and the rebind
                // shows pause on row 2. A second tap stops it, and a third plays it again from the
                // start.
                if (position == pos) {

                    if (mediaPlayer.isPlaying()) {
                        pause();
                        holder.img_play_audio.setImageResource(R.drawable.play_button);

                    } else {

                        play(position);
                    }
                } else {
                    Log.d("AUDIOALLADAPTER", "onClick: execute");

                    play(position);
                }
                AudioallAdapter.this.pos = position;
                // Rebinds every row, so the row that was active before falls back to the play icon
                // and each listener captures its current position again.
                notifyDataSetChanged();
            }
        });


        // Tapping the name works like the play control, except that the icon is set only by the
        // rebind.
        holder.audio_text_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == pos) {

                    if (mediaPlayer.isPlaying()) {
                        pause();

                    } else {

                        play(position);
                    }
                } else {
                    Log.d("AUDIOALLADAPTER", "onClick: execute");

                    play(position);
                }
                AudioallAdapter.this.pos = position;
                notifyDataSetChanged();
            }
        });


        // Only the row matching pos can show the pause icon, and only while the shared player is
        // actually playing.
        if (position == pos) {

            if (mediaPlayer.isPlaying()) {
                holder.img_play_audio.setImageResource(R.drawable.pause_button);

            } else {
                holder.img_play_audio.setImageResource(R.drawable.play_button);

            }
        } else {
            holder.img_play_audio.setImageResource(R.drawable.play_button);


        }

        // Each bind replaces the player's single completion listener, so the holder bound last
        // gets its icon reset. notifyDataSetChanged then redraws every row, and since isPlaying is
        // now false, every row shows play.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.img_play_audio.setImageResource(R.drawable.play_button);
                notifyDataSetChanged();
            }
        });



    }

    @Override
    public int getItemCount() {
        return audioModels.size();
    }

    public class Myallaudio extends RecyclerView.ViewHolder {

        ImageView img_play_audio, img_select_audio;
        TextView audio_text_storage;

        public Myallaudio(View itemView) {
            super(itemView);
            img_play_audio = itemView.findViewById(R.id.img_play_audio);
            img_select_audio = itemView.findViewById(R.id.img_select_audio);
            audio_text_storage = itemView.findViewById(R.id.audio_text_storage);

            // Refreshes HelperResizer's measurements before the fixed sizes below are applied to
            // this row's views.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setSize(img_play_audio, 90,90,true);
            HelperResizer.setSize(img_select_audio, 200,70,false);
            HelperResizer.setSize(itemView.findViewById(R.id.music_list), 1040,132,false);

        }

    }

    /**
     * reset returns the player to idle, which lets setDataSource run again after a stop or an
     * earlier track. prepare is synchronous, so start follows at once on the calling thread. An
     * IOException is only printed.
     */
    public void play(int position) {

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioModels.get(position).getUri().toString());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses stop instead of pause, so playback cannot resume where it left off. The next play call
     * rebuilds the player starting from reset.
     */
    public void pause() {

        mediaPlayer.stop();

    }

    /**
     * The parameter pos is the tapped row's index and shadows the field of the same name.
     */
    private void opensongDailog(final int pos) {
        trim_dailog = new Dialog(context);
        trim_dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        trim_dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        trim_dailog.setContentView(R.layout.trim_dailog);
        RelativeLayout trim_background = trim_dailog.findViewById(R.id.trim_background);
        ImageView trim_cencel_event = trim_dailog.findViewById(R.id.trim_cencel_event);
        ImageView trim_ok_event = trim_dailog.findViewById(R.id.trim_ok_event);

        HelperResizer.getheightandwidth(context);
        HelperResizer.setSize(trim_background, 870,656,false);
        HelperResizer.setSize(trim_cencel_event, 264,99,false);
        HelperResizer.setSize(trim_ok_event, 264,99,false);

        HelperResizer.setSize(trim_dailog.findViewById(R.id.title_bg), 870,270,false);
        HelperResizer.setSize(trim_dailog.findViewById(R.id.trim_icon), 196,176,false);

        HelperResizer.setMargin(trim_dailog.findViewById(R.id.text), 0, 85, 0,0);
        HelperResizer.setMargin(trim_dailog.findViewById(R.id.btn_lay), 0, 85, 0,0);


        trim_cencel_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim_dailog.dismiss();

            }
        });
        trim_ok_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim_dailog.dismiss();
                // The context must be a PhoneStorageActivity, or this cast throws
                // ClassCastException. When an ad is loaded, the editor launch waits for
                // onAdClosed. needToShow stays true while the ad is showing, and a new
                // interstitial is requested after the launch.
                if (((PhoneStorageActivity) context).interstitialAd.isLoaded()){
                    MyApplication.needToShow = true;
                    ((PhoneStorageActivity) context).interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            MyApplication.needToShow = false;
                            Intent intent = new Intent(context, TrimSongActivity.class);
                            Uri file_path =audioModels.get(pos).getUri();
                            intent.putExtra("FILE_PATH", file_path.toString());
                            Log.d("AUDIOALLADAPTER", "startEditor: "+file_path.toString());
                            context.startActivity(intent);
                            ((PhoneStorageActivity) context).loadInterstitial();
                        }

                    });
                    ((PhoneStorageActivity) context).interstitialAd.show();
                }

                else {
                    // No ad is ready, so the trim editor opens at once with the item's URI string
                    // under FILE_PATH.
                    Intent intent = new Intent(context, TrimSongActivity.class);
                    Uri file_path =audioModels.get(pos).getUri();
                    intent.putExtra("FILE_PATH", file_path.toString());
                    Log.d("AUDIOALLADAPTER", "startEditor: "+file_path.toString());
                    context.startActivity(intent);
                }


            }
        });


        trim_dailog.show();
    }


}
