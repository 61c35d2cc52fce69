/*
 * Lists song names and opens AudioPlayerActivity for a tapped row, passing the song path under the
 * extra key pathofsong.
 */
package com.pelbebex.rapmaker.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.AudioPlayerActivity;
import com.pelbebex.rapmaker.BeatEditActivity;
import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.modelClass.SongModel;

import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.songholder> {
    ArrayList<SongModel> songModels;
    Context context;
    String TAG = "SONG_ADAPTER";
    public SongAdapter(ArrayList<SongModel> songModels, Context context) {
        this.songModels = songModels;
        this.context = context;

    }


    @Override
    public songholder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_song,viewGroup,false);
        return new songholder(view);
    }

    @Override
    public void onBindViewHolder( songholder holder, final int position) {
        // The whole row background is the tap target, and the position is captured when the row is
        // bound.
        holder.liner_backgreound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static ads field on BeatEditActivity before moving to the player
                // screen.
                BeatEditActivity.ads=0;
                Intent intent = new Intent(context, AudioPlayerActivity.class);
                intent.putExtra("pathofsong",songModels.get(position).getSongpath());
                context.startActivity(intent);
            }
        });
        Log.d(TAG, "onBindViewHolder: "+songModels.get(position).getSongname());
        holder.song_name.setText(songModels.get(position).getSongname());
    }

    @Override
    public int getItemCount() {
        // Logs the count each time RecyclerView asks for it.
        Log.d(TAG, "getItmeCount: "+songModels.size());
        return songModels.size();
    }

    public class songholder extends RecyclerView.ViewHolder{
        TextView song_name;
        RelativeLayout liner_backgreound;
        /**
         * Only sized here; this adapter attaches no listener to this icon.
         */
        ImageView img_play_pause;
        public songholder( View itemView) {
            super(itemView);
            liner_backgreound = itemView.findViewById(R.id.liner_backgreound);
            song_name = itemView.findViewById(R.id.song_name);
            img_play_pause = itemView.findViewById(R.id.img_play_pause);
            // HelperResizer gets fresh measurements and then setHeight(1080) before the two
            // setSize calls size this row's views.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(img_play_pause, 90,90,true);
            HelperResizer.setSize(liner_backgreound, 1040,132,false);
        }
    }
}
