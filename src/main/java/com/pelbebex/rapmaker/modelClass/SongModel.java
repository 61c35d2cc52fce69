/*
 * Holds a song's path, name and last-modified value, all as strings, and provides newestFirst for
 * sorting lists of them.
 */
package com.pelbebex.rapmaker.modelClass;

import java.util.Comparator;

public class SongModel {


    /**
     * Sorts in descending order by comparing lastmodified as text, character by character, so
     * equal-length numeric timestamps sort largest first. A null value throws
     * NullPointerException.
     */
    public static Comparator<SongModel> newestFirst =new Comparator<SongModel>() {
        @Override
        public int compare(SongModel lhs, SongModel rhs) {
            return rhs.getLastmodified().compareTo(lhs.getLastmodified());
        }
    };

    String songpath;
    String songname;
    String lastmodified;

    public String getSongpath() {
        return songpath;
    }

    public void setSongpath(String songpath) {
        this.songpath = songpath;
    }

    public String getSongname() {
        return songname;
    }

    public void setSongname(String songname) {
        this.songname = songname;
    }

    public String getLastmodified() {
        return lastmodified;
    }

    public void setLastmodified(String lastmodified) {
        this.lastmodified = lastmodified;
    }

    public SongModel(String songpath, String songname, String lastmodified) {
        this.songpath = songpath;
        this.songname = songname;
        this.lastmodified = lastmodified;
    }
}
