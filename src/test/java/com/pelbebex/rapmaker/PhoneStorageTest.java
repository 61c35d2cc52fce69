/*
 * Tests PhoneStorageActivity's browser of audio on the device. The Media provider under authority
 * "media" supplies the index rows, so each test decides which files the activity is told about.
 * The activity groups them into a folder strip and lists the audio files of the chosen folder as
 * found on disk. The tests check folder names, listed files, playback through the adapter's static
 * player, the trim dialog and the "No Data Found" toast.
 */
package com.pelbebex.rapmaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.pelbebex.rapmaker.Adapter.AudioallAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneStorageTest {
    File ext = Environment.getExternalStorageDirectory();
    Media media;

    @Before
    public void setUp() {
        TestHost.setUp();
        // The adapter's player is static, so a fresh one per test keeps earlier state out.
        AudioallAdapter.mediaPlayer = new MediaPlayer();
        // Robolectric registers the provider under "media", the authority MediaStore's URIs use,
        // so the activity's queries reach it.
        media = Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void listsFoldersAndTheirFilesThenPlaysAndTrimsOne() throws Exception {
        media.add(TestHost.tone(new File(ext, "Music/a.mp3"), 440, 1));
        media.add(HomeTest.file(new File(ext, "Music"), "b.m4a", 0));
        File ring = media.add(TestHost.tone(new File(ext, "Ring/c.mp3"), 880, 1));
        PhoneStorageActivity activity = TestHost.start(PhoneStorageActivity.class, new Intent());
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView folders = activity.findViewById(R.id.recycle_horizontal);
        RecyclerView songs = activity.findViewById(R.id.recycle_all_song);
        assertEquals(List.of("Music", "Ring"), HomeTest.texts(folders, R.id.foldername));
        // The list is sorted because the order in which files come out of a folder is not fixed.
        assertEquals(List.of("a.mp3", "b.m4a"), sorted(HomeTest.texts(songs, R.id.audio_text_storage)));

        // The second folder is Ring; selecting it replaces the list with Ring's files.
        folders.getChildAt(1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("c.mp3"), HomeTest.texts(songs, R.id.audio_text_storage));
        songs.getChildAt(0).findViewById(R.id.img_play_audio).performClick();
        assertTrue(AudioallAdapter.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(ring.getPath()), shadowOf(AudioallAdapter.mediaPlayer).getDataSource());

        songs.getChildAt(0).findViewById(R.id.img_select_audio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.trim_ok_event).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimSongActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(ring.getPath(), trim.getStringExtra("FILE_PATH"));
    }

    @Test
    public void groupsFoldersByNameAndListsOnlyAudio() throws Exception {
        File music = new File(ext, "x/Music");
        // Only a.mp3 is indexed; the rest exist on disk alone. Even so, d.ogg, e.m4a and f.wav are
        // listed, while notes.txt, g.flac and upper-case h.MP3 are not.
        for (String name : new String[]{"a.mp3", "d.ogg", "e.m4a", "f.wav", "notes.txt", "g.flac", "h.MP3"}) {
            HomeTest.file(music, name, 0);
        }
        media.add(new File(music, "a.mp3"));
        media.add(HomeTest.file(new File(ext, "y/Music"), "b.wav", 0));
        media.add(HomeTest.file(new File(ext, "Empty"), "z.flac", 0));
        PhoneStorageActivity activity = TestHost.start(PhoneStorageActivity.class, new Intent());
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView folders = activity.findViewById(R.id.recycle_horizontal);
        RecyclerView songs = activity.findViewById(R.id.recycle_all_song);
        // x/Music and y/Music give a single "Music" entry. Its list comes from x/Music, so y's
        // b.wav is absent.
        assertEquals(List.of("Music", "Empty"), HomeTest.texts(folders, R.id.foldername));
        assertEquals(List.of("a.mp3", "d.ogg", "e.m4a", "f.wav"), sorted(HomeTest.texts(songs, R.id.audio_text_storage)));

        // Empty holds only a .flac file, which is not listed, so the folder shows no rows and a
        // toast appears.
        folders.getChildAt(1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, songs.getChildCount());
    }

    @Test
    public void aFolderThatCannotBeListedShowsNoData() {
        media.add(TestHost.tone(new File(ext, "Music/a.mp3"), 440, 1));
        // This file is indexed but never created on disk, so listing the Gone folder yields
        // nothing.
        media.add(new File(ext, "Gone/b.mp3"));
        PhoneStorageActivity activity = TestHost.start(PhoneStorageActivity.class, new Intent());
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView folders = activity.findViewById(R.id.recycle_horizontal);
        folders.getChildAt(1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycle_all_song)).getChildCount());
    }

    static List<String> sorted(List<String> list) {
        // Sorts in natural order, in place, and returns the same list.
        list.sort(null);
        return list;
    }

    /** MediaStore's audio rows (_id, _data) as Android answers them, by collection or by id. */
    public static class Media extends ContentProvider {
        /**
         * Ids count from 1 in the order added, and LinkedHashMap keeps that order for query
         * results.
         */
        final Map<Long, String> rows = new LinkedHashMap<>();

        File add(File file) {
            rows.put(rows.size() + 1L, file.getAbsolutePath());
            return file;
        }

        /**
         * A URI ending in digits targets the row with that id; any other URI targets the whole
         * collection. A non-null selection is not parsed: its first argument must equal the stored
         * path. For example, .../2 with a selection matches row 2 only if its path equals args[0].
         */
        boolean matches(Uri uri, String selection, String[] args, Map.Entry<Long, String> row) {
            String last = uri.getLastPathSegment();
            return (!last.matches("\\d+") || last.equals("" + row.getKey())) && (selection == null || row.getValue().equals(args[0]));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor ignores values for columns missing from the projection, so callers get
            // only the columns they asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<Long, String> row : rows.entrySet()) {
                if (matches(uri, selection, args, row)) {
                    cursor.newRow().add("_id", row.getKey()).add("_data", row.getValue());
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Uses the same matching as query and returns how many rows were removed.
            rows.entrySet().removeIf(row -> matches(uri, selection, args, row));
            return before - rows.size();
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
