/*
 * Shows a searchable list of songs fetched from a server for the category held in
 * SelectAudioActivity.catagory. Once the view exists it asks Firebase for an instance ID. On
 * success it clears songpath and starts CategorySongsAsync with the token. That task posts the
 * category and token on a background thread. Back on the UI thread it reads data.posts[].file_name
 * into songpath and fills the list through listsongfile. Search text is passed to the adapter's
 * filter, and onBackPressed lets the host close an open search before leaving.
 */
package com.pelbebex.rapmaker.AllFragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.Adapter.SonglistAPiAdapter;
import com.pelbebex.rapmaker.HelperResizer;
import com.pelbebex.rapmaker.R;
import com.pelbebex.rapmaker.SelectAudioActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFragment extends Fragment {
    String TAG="ALL_FRAGMENT";
    RecyclerView songlistrecycleview;
    SonglistAPiAdapter songlistAPiAdapter;
    SearchView edit_search;
    ProgressDialog songsprogress;
    ArrayList<String> songpath =new ArrayList<>();
    Boolean checktoken;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_all,container,false);
        songlistrecycleview=view.findViewById(R.id.songlistrecycleview);
        edit_search=view.findViewById(R.id.edit_search);
        TextView txtSearch =edit_search.findViewById(R.id.search_src_text);
        txtSearch.setTextColor(Color.GRAY);
        txtSearch.setHint("   Search here");
        txtSearch.setHintTextColor(Color.GRAY);
        HelperResizer.getheightandwidth(getActivity());
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(view.findViewById(R.id.tempsearch),900,120,false);
        HelperResizer.setSize(view.findViewById(R.id.search_icon),68,68,false);
        edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_search.onActionViewExpanded();
            }
        });
        edit_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is only created once a song has been added, so an empty list skips
                // filtering.
                if (songpath.size()!=0){
                    songlistAPiAdapter.getFilter().filter(newText);
                    return false;

                }
                return true;

            }
        });
        edit_search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        // Loading starts only once the instance ID token arrives; if that fails nothing is fetched
        // and the user is told the songs could not be loaded.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                // Closes a loading dialog left from an earlier load before a new task shows its
                // own.
                if (songsprogress!=null && songsprogress.isShowing()){
                    songsprogress.dismiss();
                }

                songpath.clear();
                new CategorySongsAsync().execute(instanceIdResult.getToken());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(view.getContext(), "Songs could not be loaded, please try again", Toast.LENGTH_SHORT).show();
            }
        });
        return view;

    }
    /**
     * Blocking network call, so it must run off the main thread, as doInBackground does. It
     * returns the response body as text, or null when the status is not successful or any
     * IOException occurs. The non-success branch throws into its own catch so both failures end as
     * null. getString needs the fragment attached.
     */
    public String getAudio(String catagory,String token){
        try {
            Log.d(TAG, "getAudio: "+catagory);
            Log.d(TAG, "token: "+(token != null ? "present" : "null"));
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(getString(R.string.songs_url))
                    .post(new FormBody.Builder()
                            .add("package",catagory)
                            .add("token",token)
                            .build()
                    ).build();
            Response response = client.newCall(request).execute();
            Log.i(TAG, "CheckResponse: "+response);
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            Log.d(TAG, "getAudio: success " + response.isSuccessful());
            // The body can be read only once, so it is returned directly.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "getAudio: " + e);
            return null;
        }

    }
    /**
     * Called once per post, so the layout manager and adapter are rebuilt for every entry; the
     * last adapter built holds the whole list. Example: three posts build three adapters, the
     * final one over all three paths.
     */
    private boolean listsongfile(String songfile){
        Log.d(TAG, "listsongfile: "+songfile);

            songpath.add(songfile);

            songlistrecycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
            songlistAPiAdapter=new SonglistAPiAdapter(songpath,getActivity());
            songlistrecycleview.setAdapter(songlistAPiAdapter);
            return true;
    }

    public class CategorySongsAsync extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in songsprogress so onPostExecute and a later token callback can
            // dismiss it.
            songsprogress=new ProgressDialog(getContext());
            songsprogress.setMessage("Please wait...Songs are loading");
            songsprogress.setIndeterminate(false);
            songsprogress.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d(TAG, "doInBackground: "+SelectAudioActivity.catagory);
            // The category is read when the task runs, not when it was created.
            return getAudio(SelectAudioActivity.catagory,strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed for both success and failure; a null result leaves the list as it was
            // after the earlier clear, with no message.
            songsprogress.dismiss();
            Log.d(TAG, "onPostExecute: "+result);
            if (result!=null) {
                try {
                    // Expects {"data":{"posts":[{"file_name":...}]}}; a missing key throws
                    // JSONException, and entries added before it stay in the list.
                    JSONObject jsonObject=new JSONObject(result);
                    JSONObject data=jsonObject.getJSONObject("data");
                    JSONArray posts=data.getJSONArray("posts");
                    // Cleared again so each successful response replaces, not extends, the list.
                    songpath.clear();
                    for (int i =0;i < posts.length();i ++ ){
                        JSONObject jObject  = posts.getJSONObject(i);
                        String value = jObject.getString("file_name");
                        Log.d(TAG, "onPostExecute: "+value);
                        listsongfile(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }
    /**
     * Returns false after collapsing an open search, so the caller keeps the screen. Returns true
     * when the search was already closed.
     */
    public boolean onBackPressed(){
        if(!edit_search.isIconified()) {
            edit_search.setIconified(true);
            edit_search.onActionViewCollapsed();
            edit_search.clearFocus();
            return false;
        }
        else {

            return true;
        }
    }

}
