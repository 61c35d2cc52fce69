/*
 * Lists remote song URLs in a RecyclerView and marks each row by whether its mp3 is already saved
 * in a local folder. A tap either downloads the song with a background task that shows a
 * percentage in that row, or opens a preview dialog that plays the saved file. The song name is
 * cut from the URL between the last "/" and the last ".", and that same name locates the local
 * file, so binding, clicking and downloading must all derive it the same way. One static
 * MediaPlayer serves every preview, and a Filter narrows the shown list by searching a full copy
 * taken at construction. From the preview, the next button hands the local path to
 * TrimSongActivity, after an interstitial ad when one is loaded.
 */
package com.pelbebex.rapmaker.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.MyApplication;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.SelectAudioActivity;
import com.pelbebex.rapmaker.TrimSongActivity;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SonglistAPiAdapter extends RecyclerView.Adapter<SonglistAPiAdapter.myholder>implements Filterable {
    /**
     * The list shown and indexed by adapter position; publishResults replaces it with the filter's
     * result list.
     */
    ArrayList<String> songpath;
   /**
    * Copy of every URL taken at construction; filtering always searches this full set, so an empty
    * query brings every row back.
    */
   ArrayList<String> songpathfilter;
    Context context;
    String TAG = "SONG_LIST_API";
    /**
     * Adapter-wide scratch fields overwritten on each bind and click; folderpath is recomputed on
     * every bind, and DownloadTask also reads it when deleting a part file.
     */
    String name, nameofsong, folderpath;
    /**
     * One player shared by all adapter instances and previews; play() resets it before loading
     * each new song.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Last playback position in milliseconds, written by the timer task and by the seek bar when a
     * drag ends.
     */
    int currentduration;
    /**
     * Holds the dialog most recently opened by previewsong(String, String).
     */
    public static Dialog previewsong;

    /**
     * The caller's list becomes songpath itself, while songpathfilter gets its own copy of the
     * elements, so later changes to the caller's list reach the rows but not the filter.
     */
    public SonglistAPiAdapter(ArrayList<String> songpath, Context context) {
        this.songpath = songpath;
        this.context = context;
        this.songpathfilter = new ArrayList<>();
        this.songpathfilter.addAll(songpath);
    }

    @NonNull
    @Override
    public myholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new myholder(LayoutInflater.from(context).inflate(R.layout.row_songpath, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final myholder holder, final int position) {
        name = songpath.get(position).substring(songpath.get(position).lastIndexOf("/"), songpath.get(position).lastIndexOf("."));
        name = name.substring(name.indexOf("/") + 1, name.length());
        Log.d(TAG, "onBindViewHolder: " + name);
        // Upper-cases the first letter and lower-cases the rest, then turns underscores into
        // spaces, so "hip_HOP" shows as "Hip hop". An empty name throws at substring(0, 1).
        String namenew = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
        holder.textView.setText(namenew.replaceAll("_", " "));
        // On Android 10 and up the folder is Download/<app name>/onlinesong under external
        // storage; below that it is <app name>/onlinesong at the storage root. Both helpers create
        // the folder when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folderpath = SonglistAPiAdapter.createDirs(context);
        } else {
            folderpath = SonglistAPiAdapter.creatsDirsbelow10(context.getResources().getString(R.string.app_name) + "/" + "onlinesong");
        }

        final File file = new File(folderpath + "/" + name + ".mp3");
        Log.d(TAG, "ondfClick:0 " + file.getAbsolutePath());
        // A saved file shows the use button, and a missing one shows the download button.
        if (file.exists()) {
            holder.img_downloading.setImageResource(R.drawable.use_btn);
        } else {
            holder.img_downloading.setImageResource(R.drawable.download_pressed);

        }
        // Uses the position captured at bind time to rebuild the name into nameofsong, which
        // DownloadTask copies when it is constructed. This must happen before the task is created.
        holder.img_downloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "ondfClick:0 ");
                nameofsong = songpath.get(position).substring(songpath.get(position).lastIndexOf("/"), songpath.get(position).lastIndexOf("."));
                nameofsong = nameofsong.substring(nameofsong.indexOf("/") + 1, nameofsong.length());
                File file = new File(folderpath + "/" + nameofsong + ".mp3");
                if (!file.exists()) {
                    Log.d(TAG, "ondfClick:1 " + file.getAbsolutePath());

                    // The row's own progress views go to the task, so the progress shows in the
                    // row that was tapped.
                    new DownloadTask(holder.downloading_progress, holder.text_downloadingprogress, holder.relative_progess, holder.img_downloading).execute(songpath.get(position));

                } else {
                    String name = songpath.get(position).substring(songpath.get(position).lastIndexOf("/"), songpath.get(position).lastIndexOf("."));
                    name = name.substring(name.indexOf("/") + 1, name.length());
                    String namenew = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                    previewsong(file.getAbsolutePath(), namenew.replaceAll("_", " "));
                }
            }
        });

        // The title text acts exactly like the icon: it downloads when the file is missing and
        // previews when it is saved.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "ondfClick:0 ");
                nameofsong = songpath.get(position).substring(songpath.get(position).lastIndexOf("/"), songpath.get(position).lastIndexOf("."));
                nameofsong = nameofsong.substring(nameofsong.indexOf("/") + 1, nameofsong.length());
                File file = new File(folderpath + "/" + nameofsong + ".mp3");
                if (!file.exists()) {
                    Log.d(TAG, "ondfClick:1 " + file.getAbsolutePath());

                    new DownloadTask(holder.downloading_progress, holder.text_downloadingprogress, holder.relative_progess, holder.img_downloading).execute(songpath.get(position));

                } else {
                    String name = songpath.get(position).substring(songpath.get(position).lastIndexOf("/"), songpath.get(position).lastIndexOf("."));
                    name = name.substring(name.indexOf("/") + 1, name.length());
                    String namenew = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
                    previewsong(file.getAbsolutePath(), namenew.replaceAll("_", " "));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts songpath, which is the filtered list after a search.
        return songpath.size();
    }

    /**
     * Caches the row's views once, so binding only sets text, images and listeners.
     */
    public class myholder extends RecyclerView.ViewHolder {
        TextView textView, text_downloadingprogress;
        ImageView img_downloading;
        ProgressBar downloading_progress;
        RelativeLayout relative_progess;

        public myholder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_song_name);
            img_downloading = itemView.findViewById(R.id.img_downloading);
            text_downloadingprogress = itemView.findViewById(R.id.text_downloadingprogress);
            relative_progess = itemView.findViewById(R.id.relative_progess);
            downloading_progress = itemView.findViewById(R.id.downloading_progress);

            HelperResizer.setHeight(1080);

            HelperResizer.setSize(itemView.findViewById(R.id.img_downloading), 120, 70, true);
            HelperResizer.setSize(itemView.findViewById(R.id.relative_progess), 110, 110, true);
            HelperResizer.setSize(itemView.findViewById(R.id.liner_backgreound), 1040, 132, false);

            HelperResizer.setSize(itemView.findViewById(R.id.music_logo), 66, 64, false);

        }

    }

    /**
     * This downloads one song and shows its progress in the row's views. doInBackground returns
     * null on success or cancel and the exception text or a message on failure, which onPostExecute
     * reports to the user.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressBar downloading_progress;
        TextView text_downloadingprogress;
        RelativeLayout relative_progess;
        ImageView img_downloading;
        // Taken from the click that starts this task, so a later click on another row cannot rename
        // this download.
        String nameofsong = SonglistAPiAdapter.this.nameofsong;

        public DownloadTask(ProgressBar downloading_progress, TextView text_downloadingprogress, RelativeLayout relative_progess, ImageView img_downloading) {
            this.downloading_progress = downloading_progress;
            this.text_downloadingprogress = text_downloadingprogress;
            this.relative_progess = relative_progess;
            this.img_downloading = img_downloading;
        }

        @Override
        protected String doInBackground(String... urls) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first URL passed to execute is downloaded.
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                Log.d(TAG, "doInBackground: connectioncode " + connection.getResponseCode());
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any non-200 reply returns this non-null text, so onPostExecute shows the
                    // failure toast; the text itself is never displayed.
                    return "Please Enter Valid Name";
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // The folder is chosen exactly as in onBindViewHolder, so the saved file lands
                // where the row later checks for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String path = SonglistAPiAdapter.createDirs(context);
                    Log.d(TAG, "doInBackground:path " + path);
                    output = new FileOutputStream(path + "/" + nameofsong + ".mp3");
                } else {
                    String pathbel10 = SonglistAPiAdapter.creatsDirsbelow10(context.getResources().getString(R.string.app_name) + "/" + "onlinesong");
                    Log.d(TAG, "doInBackground:path9 " + pathbel10 + "/" + nameofsong + ".mp3");
                    output = new FileOutputStream(pathbel10 + "/" + nameofsong + ".mp3");

                }
                // Reads in 4 KB chunks. Progress example: with fileLength 2,000,000 and total
                // 500,000, 25 is published. total is a long, so total * 100 cannot overflow int.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // Returning here skips the write for this chunk and deletes the part already
                        // written. The finally block still closes both streams and disconnects.
                        new File(folderpath + "/" + nameofsong + ".mp3").delete();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                Log.i(TAG, "doInBackground: " + e.toString());
                // A download cut off partway leaves no part file to be taken for the song.
                if (output != null)
                    new File(folderpath + "/" + nameofsong + ".mp3").delete();
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Null tells onPostExecute that the download finished without error.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress block replaces the icon until onPostExecute swaps them back.
            relative_progess.setVisibility(View.VISIBLE);
            img_downloading.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The maximum is set on every update, so the bar always reads the published value as a
            // percentage.
            downloading_progress.setMax(100);
            downloading_progress.setProgress(progress[0]);
            text_downloadingprogress.setText(progress[0] + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            // Restores the icon, then notifyDataSetChanged rebinds every row, so a freshly saved
            // file now shows the use button.
            relative_progess.setVisibility(View.INVISIBLE);
            img_downloading.setVisibility(View.VISIBLE);
            if (result != null)
                Toast.makeText(context, "Download failed, please try again", Toast.LENGTH_SHORT).show();
            notifyDataSetChanged();
        }

    }

    @Override
    public Filter getFilter() {
        return filter;
    }
    /**
     * Runs performFiltering off the main thread and publishResults on it, as Filter does.
     */
    Filter filter=new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            ArrayList<String> storetext;
            String filtertext;
            // An empty or null query returns the full copy, which restores every row.
            if (constraint == null || constraint.length() == 0) {
                Log.d(TAG, "performFiltering: "+songpathfilter.size());
                results.count = songpathfilter.size();
                results.values = songpathfilter;
            } else {
                 storetext = new ArrayList<>();
                 filtertext = constraint.toString().toLowerCase();
                 for (String item: songpathfilter) {
                     // Matching is a case-insensitive substring test on the part of the URL
                     // between the last "/" and the last ".", so the query "hop" keeps
                     // ".../hip_hop.mp3".
                     String segment = item.substring(item.lastIndexOf("/"), item.lastIndexOf("."));
                     String name = segment.substring(segment.indexOf(".") + 1, segment.length());
                     Log.d(TAG, "performFiltering:name "+name);
                     if (name.toLowerCase().contains(filtertext)) {
                         storetext.add(item);
                     }
                     // Set inside the loop, so with an empty full list these fields are never set
                     // and values stays null.
                     results.count = storetext.size();
                     results.values = storetext;
                 }

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list only when the full list is non-empty, which also covers the
            // case where values stayed null.
            if(songpathfilter.size()!=0) {
                songpath = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Returns the same path whether or not mkdirs succeeds, because its result is not checked.
     */
    public static String creatsDirsbelow10(String filename) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + filename);
        Log.d("SONG_LIST_API", "creatsDirsbelow10: " + dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String createDirs(Context context) {
        // The extra "/" before "onlinesong" doubles a separator, and java.io.File normalizes that
        // away, so the returned path has single separators and no trailing slash.
        String path = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + (context.getResources().getString(R.string.app_name)) + File.separator + "/onlinesong/");
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Opens a preview of a saved file and starts playing it at once. The dialog stays open until
     * cancel or next stops the timer and player and dismisses it.
     */
    public void previewsong(final String songpath, String name) {

        previewsong = new Dialog(context);
        previewsong.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        previewsong.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        previewsong.setContentView(R.layout.dailog_song_preview);
        // Back presses and outside taps do not close it, so the timer and player are only stopped
        // by the two buttons.
        previewsong.setCancelable(false);


        final ConstraintLayout linearLayout = previewsong.findViewById(R.id.liner_preview);
        final ImageView preview_play_pause = previewsong.findViewById(R.id.preview_play_pause);
        final ImageView preview_cancel = previewsong.findViewById(R.id.preview_cancel);
        ImageView preview_next = previewsong.findViewById(R.id.preview_next);
        final SeekBar seek_music_preview = previewsong.findViewById(R.id.seek_music_preview);
        final TextView txt_preview_current = previewsong.findViewById(R.id.txt_preview_current);
        final TextView txt_preview_duration = previewsong.findViewById(R.id.txt_preview_duration);
        TextView text_songname = previewsong.findViewById(R.id.text_songname);
        HelperResizer.getheightandwidth(context);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(linearLayout, 870, 776, false);
        HelperResizer.setSize(previewsong.findViewById(R.id.title_bg), 870, 270, false);
        HelperResizer.setSize(previewsong.findViewById(R.id.music_icn), 206, 210, false);
        HelperResizer.setSize(preview_play_pause, 150, 148, false);
        HelperResizer.setSize(preview_cancel, 264, 99, false);
        HelperResizer.setSize(preview_next, 264, 99, false);

        // A file that play() cannot load shows a toast instead of the dialog.
        text_songname.setText(name);
        // play() prepares synchronously and starts playback before the listeners below are
        // attached. A file that cannot be prepared opens no dialog.
        if (!play(songpath)) {
            Toast.makeText(context, "This song cannot be played", Toast.LENGTH_SHORT).show();
            return;
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Back to the start, ready for the play button to start it again.
                mp.seekTo(0);
                preview_play_pause.setImageResource(R.drawable.play);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = mp.getDuration();
                txt_preview_duration.setText(getTime(duration));
                seek_music_preview.setMax(duration);
            }
        });
        // This updates the seek bar from the player every 500 ms, starting at once, on the Timer's
        // own thread, until cancel or next closes the dialog.
        final Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                currentduration = mediaPlayer.getCurrentPosition();
                seek_music_preview.setProgress(mediaPlayer.getCurrentPosition());
            }
        }, 0, 500);
        // Playback is already running when the dialog appears, so the first tap pauses it and the
        // next tap resumes from the same spot.
        preview_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    preview_play_pause.setImageResource(R.drawable.play);
                } else {
                    mediaPlayer.start();
                    preview_play_pause.setImageResource(R.drawable.pause);
                }

            }
        });
        seek_music_preview.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean b) {
                // Progress is in milliseconds, because the bar's maximum is the song's duration,
                // and getTime formats it as the current time.
                txt_preview_current.setText(getTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // The player seeks only when the drag ends, not on every progress change while
                // dragging.
                currentduration = seek.getProgress();
                mediaPlayer.seekTo(currentduration);
            }
        });
        preview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                mediaPlayer.stop();
                previewsong.dismiss();
            }
        });

        // Stops the preview and then opens TrimSongActivity with FILE_PATH set to the local file
        // path before finishing the current screen. The context must be a SelectAudioActivity, or
        // the cast throws ClassCastException.
        preview_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                mediaPlayer.stop();
                previewsong.dismiss();
                if (((SelectAudioActivity) context).interstitialAd.isLoaded()) {
                    // needToShow stays true while the interstitial is up and is cleared in
                    // onAdClosed, just before navigation that waits for the ad to close.
                    MyApplication.needToShow = true;
                    ((SelectAudioActivity) context).interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            MyApplication.needToShow = false;
                            Intent intent = new Intent(context, TrimSongActivity.class);
                            intent.putExtra("FILE_PATH", songpath);
                            Log.d(TAG, "onClick: " + songpath);
                            context.startActivity(intent);
                            ((SelectAudioActivity) context).finish();
                        }
                    });
                    ((SelectAudioActivity) context).interstitialAd.show();
                } else {
                    // With no ad loaded, it navigates at once with the same extra.
                    Intent intent = new Intent(context, TrimSongActivity.class);
                    intent.putExtra("FILE_PATH", songpath);
                    Log.d(TAG, "onClick: " + songpath);
                    context.startActivity(intent);
                    ((SelectAudioActivity) context).finish();
                }
            }
        });
        previewsong.show();
    }

    /**
     * reset() puts the shared player back to idle, so a new data source is accepted even while a
     * previous song is loaded. Only an IOException returns false; any other exception from the
     * player propagates to the caller.
     */
    public boolean play(String song) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song);
            mediaPlayer.prepare();
            mediaPlayer.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Formats milliseconds as hh:mm:ss. Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes
     * and 3,725 - 3,720 = 5 seconds, so "01:02:05".
     */
    public String getTime(int milisec) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milisec),
                TimeUnit.MILLISECONDS.toMinutes(milisec) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milisec)),
                TimeUnit.MILLISECONDS.toSeconds(milisec) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milisec)));
    }
}
