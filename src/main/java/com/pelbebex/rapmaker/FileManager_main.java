/*
 * Deletes the MediaStore row whose DATA column equals a file path, first by a direct delete. If
 * the system refuses with a SecurityException, it builds a consent IntentSender instead. On
 * Android 11 and above that is a delete request for the row's id URI. On Android 10 it is the
 * action carried by a RecoverableSecurityException. The caller's launcher then starts it.
 */
package com.pelbebex.rapmaker;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import java.util.Collections;

/**
 * Removes a file's MediaStore row. Where Android asks the user first, the request goes through
 * the caller's launcher, whose callback sees the result.
 */
public class FileManager_main {
    Activity activity;

    public FileManager_main(Activity activity) {
        this.activity = activity;
    }

    /**
     * When no row matches, delete returns without throwing and nothing else happens.
     */
    public void delete(Uri collection, String absolutePath, ActivityResultLauncher<IntentSenderRequest> launcher) {
        ContentResolver resolver = activity.getContentResolver();
        String selection = MediaStore.MediaColumns.DATA + "=?";
        String[] selectionArgs = {absolutePath};
        try {
            resolver.delete(collection, selection, selectionArgs);
        } catch (SecurityException e) {
            IntentSender sender = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The exception says nothing about which row is protected, so the id is looked up
                // with the same path selection to build the content URI.
                Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                        sender = MediaStore.createDeleteRequest(resolver, Collections.singletonList(uri)).getIntentSender();
                    }
                    // The cursor is closed whether or not a row was found. If none was found,
                    // sender stays null and nothing is launched.
                    cursor.close();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender();
            }
            if (sender != null) {
                launcher.launch(new IntentSenderRequest.Builder(sender).build());
            }
        }
    }
}
