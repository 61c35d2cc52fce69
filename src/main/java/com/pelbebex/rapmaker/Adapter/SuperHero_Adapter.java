/*
 * Shows one button image per AudioProfile, built from the profile id under the app's "hero" asset
 * folder. The row whose index equals pos gets the "_press_button.png" variant and every other row
 * gets "_button.png". A tap casts the stored context to BeatEditActivity and hands it the profile
 * and position, so the context must be that activity. The tap does not move the highlight itself;
 * the highlight changes only through setPos, which rebinds every row.
 */
package com.pelbebex.rapmaker.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbebex.rapmaker.BeatEditActivity;
import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.modelClass.AudioProfile;

import java.util.ArrayList;

public class SuperHero_Adapter extends  RecyclerView.Adapter<SuperHero_Adapter.MyViewHolder>{
     /**
      * Static so the static MyViewHolder constructor can read it; each new adapter overwrites it
      * for all instances.
      */
     static Context mContext;

    ArrayList<AudioProfile> list;
    int pos;
    public SuperHero_Adapter(Context mContext, ArrayList<AudioProfile> list, int pos) {
        SuperHero_Adapter.mContext = mContext;
        this.list = list;
        this.pos = pos;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.superhero_adapter,parent,false);
        return new MyViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        AudioProfile audioProfile=list.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BeatEditActivity)mContext).superHeroClick(audioProfile, position);
            }
        });
        if(pos ==position) {
            Glide.with(mContext).load(Uri.parse("file:///android_asset/hero/" + audioProfile.getId() + "_press_button.png")).into(holder.voice_img);
        }else {
            Glide.with(mContext).load(Uri.parse("file:///android_asset/hero/" + audioProfile.getId() + "_button.png")).into(holder.voice_img);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public   LinearLayout mainLay;
        public ImageView voice_img;
        public MyViewHolder(View view) {
            super(view);
            mainLay=view.findViewById(R.id.mainLay);
            voice_img = view.findViewById(R.id.voice_img);

            HelperResizer.getheightandwidth(mContext);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(voice_img,216,230,true);



        }
    }

    /**
     * Moves the highlight to the given index and rebinds all rows.
     */
    public void setPos(int pos) {
        this.pos = pos;
        notifyDataSetChanged();

    }
    /**
     * Returns the adapter's own list reference.
     */
    public ArrayList<AudioProfile> getList(){
        return list;
    }
}
