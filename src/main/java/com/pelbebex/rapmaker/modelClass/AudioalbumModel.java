/*
 * Holds one group of audio items: two numeric ids, a name, a path, a URI string, a thumbnail
 * string and a running count. The count starts at 0 and the constructor does not set it. A caller
 * builds the model once, then calls addAudiocount for each item it assigns to the group, or
 * overwrites the total with setAudiocount. The no-argument constructor leaves every string null
 * and both ids 0.
 */
package com.pelbebex.rapmaker.modelClass;

public class AudioalbumModel {

    private long BUCKET_ID;
    private String bucketuri;
    private String bucket_name;
    private String bucketpath;

    private String audiothumnail;
    private int audiocount=0;
    private long AUDIO_ID;

    public AudioalbumModel() {
    }

    /**
     * AUDIO_ID comes first and BUCKET_ID second. The strings follow in name, path, URI, thumbnail
     * order, which differs from the field order.
     */
    public AudioalbumModel(long AUDIO_ID, long BUCKET_ID, String bucket_name, String bucketpath, String bucketuri, String audiothumnail) {
        this.AUDIO_ID = AUDIO_ID;
        this.BUCKET_ID = BUCKET_ID;
        this.bucket_name = bucket_name;
        this.bucketpath = bucketpath;
        this.bucketuri = bucketuri;
        this.audiothumnail = audiothumnail;
    }

    public void addAudiocount(){
        audiocount++;
    }

    public long getAUDIO_ID() {
        return AUDIO_ID;
    }

    public void setAUDIO_ID(long AUDIO_ID) {
        this.AUDIO_ID = AUDIO_ID;
    }

    public long getBUCKET_ID() {
        return BUCKET_ID;
    }

    public void setBUCKET_ID(long BUCKET_ID) {
        this.BUCKET_ID = BUCKET_ID;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public void setBucket_name(String bucket_name) {
        this.bucket_name = bucket_name;
    }

    public String getBucketpath() {
        return bucketpath;
    }

    public void setBucketpath(String bucketpath) {
        this.bucketpath = bucketpath;
    }

    public String getBucketuri() {
        return bucketuri;
    }

    public void setBucketuri(String bucketuri) {
        this.bucketuri = bucketuri;
    }

    public String getAudiothumnail() {
        return audiothumnail;
    }

    public void setAudiothumnail(String audiothumnail) {
        this.audiothumnail = audiothumnail;
    }

    public int getAudiocount() {
        return audiocount;
    }

    public void setAudiocount(int audiocount) {
        this.audiocount = audiocount;
    }
}
