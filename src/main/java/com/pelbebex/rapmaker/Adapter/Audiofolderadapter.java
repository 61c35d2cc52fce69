/*
 * Shows audio folders as a selectable list and reports the selected folder's path through the
 * Adapterclick callback. posforimage holds the highlighted row. It starts at 0, so the first
 * folder is selected and reported as soon as rows are bound. A tap sets posforimage, reports that
 * row's path, and rebinds every row so only the chosen one gets the pressed background.
 */
package com.pelbebex.rapmaker.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.modelClass.AudioalbumModel;

import java.util.ArrayList;

public class Audiofolderadapter extends RecyclerView.Adapter<Audiofolderadapter.Myalbums>{
    ArrayList<AudioalbumModel> audioalbumModels;
    Context context;
    Adapterclick adapterclick;
    String TAG = "AUDIOALBUMADAPTER";
    /**
     * Index of the selected row. The value 0 both marks the first folder as selected and makes
     * each bind report that folder.
     */
    int posforimage = 0;
    public Audiofolderadapter(ArrayList<AudioalbumModel> audioalbumModels, Context context, Adapterclick adapterclick) {
        this.audioalbumModels = audioalbumModels;
        this.context = context;
        this.adapterclick = adapterclick;
    }

    @Override
    public Myalbums onCreateViewHolder(ViewGroup viewGroup, int position) {
        View viewlist  = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_audio,viewGroup,false);
        return new Myalbums(viewlist);
    }

    @Override
    public void onBindViewHolder(Myalbums myalbums, final int position) {
        myalbums.foldername.setText(audioalbumModels.get(position).getBucket_name());
        Log.d(TAG, "onBindViewHolder:folderpath == "+audioalbumModels.get(position).getBucketpath());
        // While row 0 is selected, every bind of any row calls folderclick with the first folder's
        // path, so the listener can receive it several times. This is never reached on an empty
        // list, because no rows are bound.
        if (posforimage == 0) {
            adapterclick.folderclick(audioalbumModels.get(0).getBucketpath());
        }
        myalbums.liner_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the rebind so that the background check below moves the pressed state
                // to this row.
                posforimage = position;
                adapterclick.folderclick(audioalbumModels.get(position).getBucketpath());
                notifyDataSetChanged();
            }
        });
        if (posforimage == position) {
            myalbums.liner_main.setBackground(context.getResources().getDrawable(R.drawable.folder_press, null));
        } else {
            myalbums.liner_main.setBackground(context.getResources().getDrawable(R.drawable.folder_unpress, null));
        }
    }



    @Override
    public int getItemCount() {
        return audioalbumModels.size();
    }

    public interface Adapterclick{

        /**
         * This adapter ignores the returned String.
         */
        public String folderclick(String folderpath);

    }

    public class Myalbums extends RecyclerView.ViewHolder{
        TextView foldername;
        LinearLayout liner_main;

        public Myalbums(View itemView) {
            super(itemView);
            foldername = itemView.findViewById(R.id.foldername);
            liner_main = itemView.findViewById(R.id.liner_main);
            HelperResizer.getheightandwidth(context);
            HelperResizer.setSize(liner_main, 274,120,true);

        }
    }
}
