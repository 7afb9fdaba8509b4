/*
 * Reads web resources for the app: getData performs an HTTP GET and returns the response as UTF-8
 * text, which SplashScreen parses as JSON, and play loads an address into a given WebView.
 */
package com.bellevan.classes;

import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class API {

    // the body of an HTTP GET as text, or "" when the address can't be read
    public static String getData(String url) {
        StringBuilder body = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream throws on a bad address, a timeout after 10 s or an HTTP error
            // status, and the catch below turns each into the empty result.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so one '\n' is added back per line: lines "a" and
                // "b" become "a\nb\n".
                body.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
        } catch (Exception e) {
            Log.e("API", url, e);
            return "";
        }
        return body.toString();
    }

    public static void play(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
