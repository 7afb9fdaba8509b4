/*
 * Plays the audio tracks of one podcast post, picked from FragmentGalleryPodcast.podcastArray by
 * the "postID" intent extra. onCreate binds the views, then AudioParser takes the script line from
 * the post's HTML content. PlayerJson parses that JSON in the background and writes each track
 * into the podcastlist table under the post id; back on the UI thread, SelectSql reads the rows
 * and rebuilds the list. Playback state lives in static fields shared by static helpers, so
 * setMediaPlayer can be called without an instance, but only after SetupView has bound the views
 * and isSongSelected is true. A Handler loop keeps the seek bar and time labels in step with the player.
 */
package com.bellevan.extra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.adapters.RecyclerPodcastAdapter;
import com.bellevan.classes.PersianDigitConverter;
import com.bellevan.main.FragmentGalleryPodcast;
import com.bellevan.main.SplashScreen;

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;
import ir.mirrajabi.persiancalendar.helpers.DateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodcastPlayer extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced in SetupView and setMediaPlayer and set to null in onDestroy, so every static
     * helper checks it for null before use.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    public static SeekBar seekBar;
    public static TextView selectedFile, songTime, currentTime;
    public static ImageView playButton, prevButton, nextButton;
    public static String datePub;
    /**
     * isStart true means the player holds a prepared source that start() can resume, and stopPlay
     * clears it so the next play press reloads currentFile; isMovingSeekbar is true only while the
     * user drags; isSongSelected gates setMediaPlayer and the play button.
     */
    public static boolean isStart = true, isMovingSeekbar = false, isSongSelected = false;
    public static String currentFile = "";
    public static String songName = "";
    public static Handler handler = new Handler();
    /**
     * updatePosition reposts this runnable, so once started it repeats every updateFreq ms until
     * removeCallbacks is called.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updatePosition();
        }
    };
    public static String content = null;
    public static List<RecyclerPodcastAdapter.PodcastItem> podcastSongArray = new ArrayList<>();
    /**
     * Both values are milliseconds: one label refresh per second, and a four-second skip for the
     * prev and next buttons.
     */
    static final int updateFreq = 1000;
    static final int stepValue = 4000;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * Resets the player when a track ends, so the next play press goes through
     * startPlay(currentFile) instead of start().
     */
    private static MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            stopPlay();
        }
    };
    /**
     * Returning false tells MediaPlayer the error was not handled, which makes it call the
     * completion listener, so an error also ends in stopPlay.
     */
    private static MediaPlayer.OnErrorListener onError = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    };
    private Context mContext = this;
    RecyclerView recyclerView;
    private RecyclerPodcastAdapter adapter;
    private int id;
    private LinearLayout emptyLayout;

    /**
     * Releases the old player and builds a fresh one, because a released MediaPlayer cannot be
     * reused; startPlay then resets it and loads path again, so the source is set twice.
     */
    public static void setMediaPlayer(String path) {
        try {
            if (isSongSelected) {
                if (mediaPlayer != null) {
                    handler.removeCallbacks(runnable);
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    currentFile = path;
                    mediaPlayer.setDataSource(path);
                    startPlay(path);

                    // Duration is split into minutes and seconds without zero padding, e.g. 185000
                    // ms gives 185000/60000 = 3 and (185000 % 60000)/1000 = 5, shown as "3:5".
                    songTime.setText(mediaPlayer.getDuration() / 60000 + ":" +
                            Math.abs((mediaPlayer.getDuration() % 60000) / 1000));
                    // The seek bar works in whole seconds (185 for the example above), matching
                    // the progress * 1000 conversion in seekBarChanged.
                    seekBar.setMax(mediaPlayer.getDuration() / 1000);
                    // The listeners are attached again because the instance that held them was
                    // just released.
                    mediaPlayer.setOnCompletionListener(onCompletion);
                    mediaPlayer.setOnErrorListener(onError);
                }
            }

        } catch (IOException e) {
            // An IOException from setDataSource leaves the player stopped, with the play icon.
            e.printStackTrace();
            stopPlay();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_player);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        SetupView();
        RecyclerSetup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }

    private void SetupView() {
        // -1 when the extra is missing; otherwise the id indexes podcastArray and is also the key
        // the tracks are stored under in podcastlist.
        id = getIntent().getIntExtra("postID", -1);


        TextView titleText = findViewById(R.id.toolbar_name);
        titleText.setText(Html.fromHtml(FragmentGalleryPodcast.podcastArray.get(id).title));
        TextView date = findViewById(R.id.text_date);
        if (id != -1) {
            MiladiToShamsi();
            date.setText(" تاریخ انتشار : " + PodcastPlayer.datePub);
        }

        selectedFile = findViewById(R.id.text_song_name);
        seekBar = findViewById(R.id.seek_song);
        playButton = findViewById(R.id.button_play);
        prevButton = findViewById(R.id.button_prev);
        nextButton = findViewById(R.id.button_next);

        songTime = findViewById(R.id.text_song_time);
        currentTime = findViewById(R.id.text_song_current);
        emptyLayout = findViewById(R.id.ll_empty);


        seekBar.setOnSeekBarChangeListener(seekBarChanged);


        // The empty placeholder stays visible until SelectSql finds at least one row for this
        // post.
        emptyLayout.setVisibility(View.VISIBLE);

        // The static state outlives the activity, so it is reset here to keep a previous post's
        // player or content from leaking in.
        mediaPlayer = new MediaPlayer();
        isStart = true;
        isMovingSeekbar = false;
        isSongSelected = false;
        currentFile = "";
        content = null;
        // Starts the asynchronous load; recyclerView is bound just below and RecyclerSetup runs
        // right after SetupView, so the adapter exists before onPostExecute calls SelectSql.
        AudioParser(FragmentGalleryPodcast.podcastArray.get(id).content);

        recyclerView = findViewById(R.id.recycler_podcast);

    }

    /**
     * Reads this post's tracks from podcastlist into the static podcastSongArray, hides the empty
     * layout and rebuilds the adapter for each row. Any exception, including an empty cursor, is
     * only logged with the tag finish111.
     */
    public void SelectSql() {

        try {
            Cursor cursor;
            cursor = SplashScreen.database.rawQuery("SELECT * FROM podcastlist WHERE id="+id
                    + " ORDER BY id DESC", null);
            cursor.moveToFirst();

            // The list is static and survives between posts, so it is cleared before refilling to
            // avoid duplicates.
            podcastSongArray.clear();
            while (cursor != null && !cursor.isAfterLast()) {
                RecyclerPodcastAdapter.PodcastItem podcastItem = new RecyclerPodcastAdapter.PodcastItem();
                podcastItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                podcastItem.title = cursor.getString(cursor.getColumnIndex("title"));
                podcastItem.link = cursor.getString(cursor.getColumnIndex("link"));
                podcastItem.duration = cursor.getString(cursor.getColumnIndex("duration"));
                podcastSongArray.add(podcastItem);
                adapter.notifyDataSetChanged();

                emptyLayout.setVisibility(View.GONE);
                RecyclerSetup();

                cursor.moveToNext();
            }
            adapter.notifyDataSetChanged();
            cursor.close();
        } catch (Exception e) {
            Log.d("finish111", e.getMessage());
        }

    }


    /**
     * Copies link, title and duration (not id) from podcastSongArray into a new list and installs
     * a new adapter on each call, so the earlier adapter reference is replaced.
     */
    public void RecyclerSetup() {

        List<RecyclerPodcastAdapter.PodcastItem> mItems = new ArrayList<>();
        for (int i = 0; i < podcastSongArray.size(); i++) {
            RecyclerPodcastAdapter.PodcastItem podcastItem = new RecyclerPodcastAdapter.PodcastItem();
            podcastItem.link = podcastSongArray.get(i).link;
            podcastItem.title = podcastSongArray.get(i).title;
            podcastItem.duration = podcastSongArray.get(i).duration;
            mItems.add(podcastItem);
        }


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new RecyclerPodcastAdapter(mContext, mItems);

        recyclerView.setAdapter(adapter);
    }


    /**
     * Turns the post's ISO timestamp into a Persian date with Persian digits, e.g.
     * "2019-03-21T10:00:00" gives "2019-03-21" and then 1398/1/1 with no zero padding.
     */
    public void MiladiToShamsi() {
        PodcastPlayer.datePub = FragmentGalleryPodcast.podcastArray.get(id).time.split("T")[0];
        String[] time = PodcastPlayer.datePub.split("-");
        int miladiYear = Integer.valueOf(time[0]);
        int miladiMonth = Integer.valueOf(time[1]);
        int miladyDay = Integer.valueOf(time[2]);
        CivilDate cd = new CivilDate(miladiYear, miladiMonth, miladyDay);
        PersianDate pd = DateConverter.civilToPersian(cd);
        PodcastPlayer.datePub = PersianDigitConverter.PersianNumber(pd.getYear() + "/" + pd.getMonth()
                + "/" + pd.getDayOfMonth());
    }

    /**
     * Progress is in seconds. It is applied only while isMovingSeekbar is set, because the
     * setProgress calls in updatePosition also fire onProgressChanged and must not seek.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChanged = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {
            if (isMovingSeekbar) {
                mediaPlayer.seekTo(progress * 1000);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            isMovingSeekbar = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            isMovingSeekbar = false;
        }
    };


    /**
     * Stops the refresh loop before releasing the player; nulling the field turns the static
     * helpers into no-ops if a late callback arrives.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        seekBar = null;
        selectedFile = songTime = currentTime = null;
        playButton = prevButton = nextButton = null;
    }

    /**
     * Loads and starts file synchronously, since prepare() blocks the calling thread. It then
     * switches the icon to pause and starts the refresh loop.
     */
    private static void startPlay(String file) {
        if (mediaPlayer != null) {

            selectedFile.setText(songName);
            seekBar.setProgress(0);

            // stop and reset return the player to the idle state, which setDataSource requires.
            mediaPlayer.stop();
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(file);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                stopPlay();
                return;
            }
            playButton.setImageResource(R.drawable.ic_pause);
            updatePosition();
            isStart = true;
        }
    }

    /**
     * Leaves the player reset with no source and clears isStart, so the play button path has to
     * call startPlay again.
     */
    private static void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();

            playButton.setImageResource(R.drawable.ic_play);
            handler.removeCallbacks(runnable);

            seekBar.setProgress(0);
            isStart = false;

        }
    }

    /**
     * Removing pending callbacks first keeps repeated calls from stacking several loops, e.g.
     * 75000 ms sets progress 75 and the label "1:15".
     */
    private static void updatePosition() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(runnable);

            seekBar.setProgress(mediaPlayer.getCurrentPosition() / 1000);
            handler.postDelayed(runnable, updateFreq);

            currentTime.setText(mediaPlayer.getCurrentPosition() / 60000 + ":" +
                    Math.abs((mediaPlayer.getCurrentPosition() % 60000) / 1000));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) { case R.id.rl_back:
            onBackPressed();
            break;

            case R.id.image_back:
                onBackPressed();
                break;

            case R.id.button_play:

                // Three cases: playing pauses and stops the loop; paused with a loaded source
                // resumes; otherwise (after completion or stop) currentFile is reloaded.
                if (isSongSelected) {

                    if (mediaPlayer.isPlaying()) {
                        handler.removeCallbacks(runnable);
                        mediaPlayer.pause();
                        playButton.setImageResource(R.drawable.ic_play);

                    } else if (isStart) {
                        mediaPlayer.start();
                        playButton.setImageResource(R.drawable.ic_pause);
                        updatePosition();

                    } else {
                        startPlay(currentFile);
                    }

                } else {
                    Toast.makeText(mContext, "لطفا پادکست مورد نظر را انتخاب کنید", Toast.LENGTH_SHORT).show();
                }
                break;



            case R.id.button_prev:
                // Clamped at zero, e.g. 2500 - 4000 = -1500 becomes 0.
                int seekBack = mediaPlayer.getCurrentPosition() - stepValue;

                if (seekBack < 0) {
                    seekBack = 0;
                }

                boolean playing = mediaPlayer.isPlaying();
                mediaPlayer.pause();
                mediaPlayer.seekTo(seekBack);
                if (playing) mediaPlayer.start();
                break;

            case R.id.button_next:
                int seekForward = mediaPlayer.getCurrentPosition() + stepValue;

                // Clamped to the track length so a skip near the end stops at the last position.
                if (seekForward > mediaPlayer.getDuration()) {
                    seekForward = mediaPlayer.getDuration();
                }

                playing = mediaPlayer.isPlaying();
                mediaPlayer.pause();
                mediaPlayer.seekTo(seekForward);
                if (playing) mediaPlayer.start();
                break;
        }
    }

    /**
     * Keeps the last line containing "<scrip" and decodes its HTML to plain text, so escaped
     * entities turn back into the JSON characters PlayerJson parses.
     */
    public void AudioParser(String str) {

        String result[] = str.split("\n");
        for (int i = 0; i < result.length; i++)
            if (result[i].toLowerCase().contains("<scrip"))
                content = result[i];

        if (content == null) return;
        content = Html.fromHtml(content).toString();
        PlayerJson download = new PlayerJson();
        download.execute();
        Log.d("audio118", content);
    }

    /**
     * Runs the JSON parsing and database writes off the UI thread and reads the outer activity's
     * id and the static content.
     */
    public class PlayerJson extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                JSONObject jsonObj = new JSONObject(content);
                // Getting JSON Array node
                JSONArray jsonarr = jsonObj.getJSONArray("tracks");

                // looping through all tracks
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject track = jsonarr.getJSONObject(i);

                    JSONObject meta = track.getJSONObject("meta");

                    ContentValues values = new ContentValues();
                    // Every track of the post is stored under the same id, which is what SelectSql
                    // filters on.
                    values.put("id", id);
                    values.put("title", track.getString("title"));
                    values.put("link", track.getString("src"));
                    values.put("duration", meta.getString("length_formatted"));
                    // CONFLICT_REPLACE replaces any row that clashes on a unique constraint
                    // instead of failing, so reopening a post does not abort the insert.
                    SplashScreen.database.insertWithOnConflict("podcastlist",
                            null,
                            values,
                            SQLiteDatabase.CONFLICT_REPLACE);

                }
            } catch (JSONException e) {
                // A parse error stops the loop, but tracks inserted before it stay in the table.
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("finish111", "finish ");
            // Runs on the UI thread after all inserts, so the table already holds this post's
            // tracks when the list is rebuilt.
            SelectSql();

        }
    }
}
