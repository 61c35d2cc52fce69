/*
 * Shows a row of category images loaded with Glide from the string paths in songlist, and keeps
 * one row selected by index in pos, which starts at 0. Tapping an image stores that row's position
 * in pos and rebinds every row. Whenever the selected row is bound, it shows the image of the same
 * name from a "press/" folder beside the original. It also passes the file's base name and
 * position to the Catagoryclick callback. Because this happens during binding, the callback fires
 * on first display for row 0 and again each time the selected row is rebound.
 */
package com.pelbebex.rapmaker.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;

import java.util.ArrayList;

public class SonglistcategoryAdapter extends RecyclerView.Adapter<SonglistcategoryAdapter.Songholder> {
    String TAG="SONG_LIST_ADAPTER";
    ArrayList<String> songlist;
    Context context;
    Catagoryclick catagoryclick;
    String path;
    public String categoryname;
    /**
     * Index of the selected row; 0 means the first row starts selected before any tap.
     */
    public int pos=0;
    public SonglistcategoryAdapter(ArrayList<String> songlist, Context context, Catagoryclick catagoryclick) {
        this.songlist = songlist;
        this.context = context;
        this.catagoryclick = catagoryclick;
    }

    @NonNull
    @Override
    public Songholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.row_songlist,parent,false);
        return new Songholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Songholder holder, @SuppressLint("RecyclerView") final  int position) {
        // Every row first gets its plain image; for the selected row the later load into the same
        // view replaces it.
        Glide.with(context).load(songlist.get(position)).into(holder.img_play);
        Log.d(TAG, "onBindViewHolder: "+songlist.get(position));

        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured when this row was bound; notifyDataSetChanged
                // rebinds all rows so the old selection reverts to its plain image.
                pos = position;
                notifyDataSetChanged();
            }
        });

        if(position == pos){
            // The selected item shows the image from the "press/" subfolder
            path= songlist.get(position);
            Log.d(TAG, "onBindViewHolder: "+position);
            // Example: "cats/rock.png" gives filename "rock.png", and the replace below turns the
            // path into "cats/press/rock.png".
            String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
            path=path.replace(filename,"press/"+filename);

            Log.i(TAG, "onBindViewHolder: "+path);
            Glide.with(context).load(path).into(holder.img_play);
            // Takes the text between the last slash and the last dot, so "cats/press/rock.png"
            // yields "rock"; the name must contain a dot after the last slash or substring throws.
            categoryname = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            catagoryclick.categoryclick(categoryname,position);

        }
        else {
            Glide.with(context).load(songlist.get(position)).into(holder.img_play);
        }



    }

    @Override
    public int getItemCount() {
        return songlist.size();
    }

    public class Songholder extends RecyclerView.ViewHolder{

        ImageView img_play;
        public Songholder(@NonNull View itemView) {
            super(itemView);

            img_play=itemView.findViewById(R.id.img_play);
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(img_play,219,117,true);




        }


    }
    /**
     * Receives the selected category's base file name and its row position; the returned String is
     * not read by this adapter.
     */
    public  interface Catagoryclick{
        String categoryclick(String categoryname, int pos);
    }

}
