/*
 * Answers two different questions: isNetworkConnected asks the system whether any network is
 * active, which SplashScreen uses to choose between downloading and going offline, while
 * isInternetAvailable opens a TCP connection to the host of SplashScreen.site and waits on a
 * worker thread for the outcome.
 */
package com.bellevan.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellevan.main.SplashScreen;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class CheckConnectivity {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, so the result is false.
        return info != null && info.isConnected();
    }

    // whether the site answers; the check runs on a thread of its own, since callers may be on
    // the main thread, where Android forbids network calls
    public static boolean isInternetAvailable() {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                URL site = new URL(SplashScreen.site);
                Socket socket = new Socket();
                // A URL without a port reports -1, so the scheme's default is used, 80 for http;
                // the attempt gives up after 3000 ms.
                socket.connect(new InetSocketAddress(site.getHost(),
                        site.getPort() == -1 ? site.getDefaultPort() : site.getPort()), 3000);
                socket.close();
                return true;
            }
        });
        new Thread(task).start();
        try {
            // get blocks until the thread ends; an unknown host, refusal or timeout arrives as an
            // ExecutionException and gives false.
            return task.get();
        } catch (Exception e) {
            return false;
        }
    }
}
