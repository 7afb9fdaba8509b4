/*
 * Shows one video post from FragmentGalleryVideo.videoArray, chosen by the "postID" extra, with
 * its title, its Persian publication date and an embedded player in a WebView. Parser finds the
 * iframe line in the post content, cuts out the video hash and appends it to aparatLink.
 * DownloadVideo then fetches that URL through API.getData, reads video.frame from the JSON and
 * passes it to API.play with the WebView. Nothing is set up when SplashScreen.connectivity is
 * false.
 */
package com.bellevan.extra;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.classes.API;
import com.bellevan.classes.PersianDigitConverter;
import com.bellevan.main.FragmentGalleryVideo;
import com.bellevan.main.SplashScreen;

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;
import ir.mirrajabi.persiancalendar.helpers.DateConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends AppCompatActivity implements View.OnClickListener {

    public static String datePub;
    public static int miladiYear, miladiMonth, miladyDay;
    public static int id;

    private Context mContext = this;
    private WebView webView;
    private String aparatLink = "https://www.aparat.com//etc/api/video/videohash/";
    /**
     * One task instance per activity, and an AsyncTask instance can be executed only once.
     */
    DownloadVideo downloadVideo = new DownloadVideo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viedo_player);
        overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
        if (SplashScreen.connectivity) {
            SetupView();
        } else {
            Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
        // cancel(false) lets a running doInBackground finish but skips onPostExecute, so nothing
        // is pushed into the closing WebView.
        downloadVideo.cancel(false);
    }

    private void SetupView() {

        id = getIntent().getIntExtra("postID", -1);

        TextView titleText = findViewById(R.id.toolbar_name);
        titleText.setText(Html.fromHtml(FragmentGalleryVideo.videoArray.get(id).title));
        TextView date = findViewById(R.id.text_date);
        webView = findViewById(R.id.web_view);

        if (id != -1) {
            MiladiToShamsi();
            date.setText(" تاریخ انتشار : " + datePub);
        }
        Parser();
    }

    @Override
    protected void onDestroy() {
        // webView is assigned only in SetupView, which runs only when connectivity was true in
        // onCreate.
        if (SplashScreen.connectivity) {
            webView.destroy();
            webView = null;
        } else {
            Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
        }
        super.onDestroy();

    }

    public void Parser() {

        String result[] = FragmentGalleryVideo.videoArray.get(id).content.split("\n");

        for (int i = 0; i < result.length; i++)
            if (result[i].toLowerCase().contains("<iframe") && result[i].contains("videohash/")
                    && result[i].contains("/vt/frame")) {
                // The hash sits between "videohash/" and "/vt/frame", e.g.
                // ".../videohash/abc12/vt/frame" gives "videohash/abc12", which splits into
                // "abc12".
                int startAparatID = result[i].indexOf("videohash/");
                int endAparatID = result[i].indexOf("/vt/frame");
                String fullAparat = result[i].substring(startAparatID, endAparatID);
                String idAparat[] = fullAparat.split("/");
                String aparatID = idAparat[1];

                // Appended to the base API path; the task runs once, so the first such iframe wins.
                aparatLink += aparatID;
                Log.d("video11", aparatLink);
                downloadVideo.execute();
                break;
            }

    }

    /**
     * Same Gregorian-to-Persian conversion as the podcast screen, but the date parts are also kept
     * in static fields.
     */
    public static void MiladiToShamsi() {
        datePub = FragmentGalleryVideo.videoArray.get(id).time.split("T")[0];
        String[] time = datePub.split("-");
        miladiYear = Integer.valueOf(time[0]);
        miladiMonth = Integer.valueOf(time[1]);
        miladyDay = Integer.valueOf(time[2]);
        CivilDate cd = new CivilDate(miladiYear, miladiMonth, miladyDay);
        PersianDate pd = DateConverter.civilToPersian(cd);
        datePub = PersianDigitConverter.PersianNumber(pd.getYear() + "/" + pd.getMonth()
                + "/" + pd.getDayOfMonth());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;

            case R.id.image_back:
                onBackPressed();
                break;

        }
    }

    public class DownloadVideo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread; the raw response string is handed to onPostExecute.
            return API.getData(aparatLink);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Expects an object "video" holding a string "frame"; any other shape is only
                // logged and the WebView stays empty.
                JSONObject jo = new JSONObject(s);
                JSONObject video = jo.getJSONObject("video");
                String fileUrl = video.getString("frame");
                API.play(webView, fileUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
