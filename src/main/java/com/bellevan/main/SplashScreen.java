/*
 * Startup screen that prepares the local data and then hands over to MainActivity. onCreate opens
 * the SharedPreferences and the SQLite database into static fields that other screens read, and
 * creates any missing tables. With a network it runs DownloadSite, which stores the site's
 * WordPress REST data in those tables and preferences on a background thread; without one it goes
 * straight on. Both paths end in StartMain, which builds the FAQ lists from the stored page and
 * opens MainActivity.
 */
package com.bellevan.main;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;

import com.bellevan.R;
import com.bellevan.classes.API;
import com.bellevan.classes.CheckConnectivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends AppCompatActivity {

    // the site's address; the start command and the tests point it at the stand-in
    public static String site = System.getProperty("bellevan.site", "http://www.app-site.example/");

    /**
     * Both are set in onCreate, so readers elsewhere need SplashScreen to have run first in the
     * process.
     */
    public static SharedPreferences sharedPreferences;
    public static SQLiteDatabase database;
    /**
     * connectivity holds the network check from onCreate; firstNoti is whether any notification
     * row is stored.
     */
    public static boolean connectivity, firstNoti;
    /**
     * Parallel lists: questionDesc at index i is the answer to questionTitle at index i.
     */
    public static List<String> questionTitle = new ArrayList<>();
    public static List<String> questionDesc = new ArrayList<>();
    /**
     * How many of the newest posts DownloadPost requests.
     */
    public static int count = 10;

    // the kinds of post that each have a table of their own, all of one shape
    private static final String[] postKinds = {"podcast", "video", "gallery", "service"};
    /**
     * Field names in the contact page's acf object; each is stored in the preferences under the
     * same name.
     */
    private static final String[] contactKeys = {"omoomi", "amoozesh", "markazi", "address", "telegram",
            "youtube", "instagram", "linkedin", "skype", "aparat"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getSharedPreferences("bellevan", MODE_PRIVATE);
        database = openOrCreateDatabase("bellevan.db", MODE_PRIVATE, null);
        // IF NOT EXISTS keeps tables and rows from earlier runs, so an offline start still shows
        // what was last downloaded.
        database.execSQL("CREATE TABLE IF NOT EXISTS post (id INTEGER PRIMARY KEY, title TEXT, excerpt TEXT, img TEXT, content TEXT, category INTEGER, time TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS cate (id INTEGER PRIMARY KEY, title TEXT)");
        for (String table : postKinds) {
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY, title TEXT, img TEXT, content TEXT, time TEXT)");
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS noti (id INTEGER PRIMARY KEY, title TEXT, content TEXT, time TEXT)");
        // The key pairs id with link, so one id can hold several rows as long as their links
        // differ.
        database.execSQL("CREATE TABLE IF NOT EXISTS podcastlist (id INTEGER, title TEXT, link TEXT, duration TEXT, PRIMARY KEY (id, link))");

        // Only says whether a network is active; a network that can't reach the site still leads
        // to DownloadSite, whose failed reads leave the stored data as it was.
        connectivity = CheckConnectivity.isNetworkConnected(this);
        if (connectivity) {
            new DownloadSite().execute();
        } else {
            StartMain();
        }
    }

    private void StartMain() {
        firstNoti = DatabaseUtils.queryNumEntries(database, "noti") > 0;

        // the FAQ page: what comes before the first question, then each <h3> question and its answer
        questionTitle.clear();
        questionDesc.clear();
        for (String part : sharedPreferences.getString("faq_content", "").split("<h3>")) {
            // For "intro<h3>Q1</h3>A1<h3>Q2</h3>A2" the parts are "intro", "Q1</h3>A1" and
            // "Q2</h3>A2". "Q1</h3>A1" yields title Q1 and answer A1. "intro" has no </h3>, so its
            // array has one element, which becomes both title and answer. The limit of 2 keeps any
            // later </h3> inside the answer.
            String[] question = part.split("</h3>", 2);
            // Html.fromHtml drops tags and decodes entities before the text is trimmed.
            questionTitle.add(Html.fromHtml(question[0]).toString().trim());
            questionDesc.add(Html.fromHtml(question[question.length - 1]).toString().trim());
        }

        startActivity(new Intent(this, MainActivity.class));
        // Finished, so Back from MainActivity doesn't return here.
        finish();
    }

    /**
     * The path is appended straight to site, so site must end with '/'. Any body that isn't a JSON
     * array, a failed read included, makes this throw JSONException.
     */
    private static JSONArray Fetch(String address) throws JSONException {
        return new JSONArray(API.getData(site + "wp-json/wp/v2/" + address));
    }

    // the id, title, content and time that every kind of post has
    private static ContentValues Values(JSONObject item) throws JSONException {
        ContentValues values = new ContentValues();
        // Each getter throws JSONException when its field is missing, which ends the caller's
        // loop.
        values.put("id", item.getInt("id"));
        values.put("title", item.getJSONObject("title").getString("rendered"));
        values.put("content", item.getJSONObject("content").getString("rendered"));
        values.put("time", item.getString("date"));
        return values;
    }

    private static void Insert(String table, ContentValues values) {
        // A row whose id already exists is replaced, so a repeat download updates rows instead of
        // failing on the primary key.
        database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // the newest count posts
    public static class DownloadPost extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // With count at 10 this asks for posts?per_page=10.
                JSONArray posts = Fetch("posts?per_page=" + count);
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject post = posts.getJSONObject(i);
                    ContentValues values = Values(post);
                    values.put("excerpt", post.getJSONObject("excerpt").getString("rendered"));
                    values.put("img", post.getString("featured_image"));
                    // Only the first category is kept; optInt gives 0 when the array is empty.
                    values.put("category", post.getJSONArray("categories").optInt(0));
                    Insert("post", values);
                }
            } catch (JSONException e) {
                Log.e("DownloadPost", "posts", e);
            }
            return null;
        }
    }

    // the posts, then the rest of the site; MainActivity opens on what is stored once it is done
    private class DownloadSite extends DownloadPost {
        /**
         * Runs the inherited post download first, on the same background thread. Its errors are
         * caught there, so the rest of the site is still read.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            super.doInBackground();
            try {
                // Each list asks for at most 100 items, so only the first 100 of each are stored.
                JSONArray categories = Fetch("categories?per_page=100");
                for (int i = 0; i < categories.length(); i++) {
                    ContentValues values = new ContentValues();
                    values.put("id", categories.getJSONObject(i).getInt("id"));
                    values.put("title", categories.getJSONObject(i).getString("name"));
                    Insert("cate", values);
                }
                for (String table : postKinds) {
                    JSONArray items = Fetch(table + "?per_page=100");
                    for (int i = 0; i < items.length(); i++) {
                        ContentValues values = Values(items.getJSONObject(i));
                        values.put("img", items.getJSONObject(i).getString("featured_image"));
                        Insert(table, values);
                    }
                }
                // Notifications have no image, so only the shared fields are stored.
                JSONArray notis = Fetch("noti?per_page=100");
                for (int i = 0; i < notis.length(); i++) {
                    Insert("noti", Values(notis.getJSONObject(i)));
                }

                // The editor is applied only at the end. A JSONException anywhere in this block,
                // from the categories on, therefore leaves the pages and contact fields unchanged,
                // while rows inserted before it remain.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // getJSONObject(0) takes the first page with that slug and throws when the result
                // is empty.
                editor.putString("about_content", Fetch("pages?slug=about").getJSONObject(0)
                        .getJSONObject("content").getString("rendered"));
                editor.putString("faq_content", Fetch("pages?slug=faq").getJSONObject(0)
                        .getJSONObject("content").getString("rendered"));
                JSONObject contact = Fetch("pages?slug=contact").getJSONObject(0).getJSONObject("acf");
                for (String key : contactKeys) {
                    editor.putString(key, contact.getString(key));
                }
                // apply updates the in-memory preferences at once and writes to disk later, so
                // StartMain already sees the new faq_content.
                editor.apply();
            } catch (JSONException e) {
                Log.e("DownloadSite", "site", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the background step, whatever it caught, so the app
            // always goes on to MainActivity.
            StartMain();
        }
    }
}
