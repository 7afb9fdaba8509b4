/*
 * Contact screen: onCreateView fills three phone numbers and an address from the shared
 * preferences held by SplashScreen, and makes this fragment the click listener of every row and of
 * the send button. onClick dispatches on view id. Phone rows go through CallSetup, which may first
 * ask for the call permission and then finish in onRequestPermissionsResult using the stored
 * callIntent. Link rows read a URL from the same preferences and open it, preferring an installed
 * app where the code checks for one. The send button starts Mailing, which shares check and
 * progressDialog with the UI thread and reports the result in a dialog.
 */
package com.bellevan.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.classes.GMailSender;

import java.util.List;

import static com.bellevan.classes.PersianDigitConverter.PersianNumber;
import static com.bellevan.main.SplashScreen.sharedPreferences;

public class FragmentCall extends Fragment implements View.OnClickListener {
    TextView textCall1, textCall2, textCall3, address;
    EditText editText;
    /**
     * Built by CallSetup and kept between calls so onRequestPermissionsResult can start the same
     * call once the permission is granted.
     */
    Intent callIntent;
    /**
     * Set in onAttach and cleared in onDetach; dialogs, the package check and the YouTube intents
     * depend on it.
     */
    Context mContext;

    RelativeLayout tele, insta, youtube, linkedin, skype, aparat;

    /**
     * Opened in onClick just before Mailing starts, and dismissed in Mailing's onPostExecute.
     */
    ProgressDialog progressDialog;

    /**
     * Shared with Mailing: doInBackground overwrites it with the success or failure text, and
     * onPostExecute shows whatever it holds.
     */
    String check = "شماره شما فرستاده نشد لطفا مجددا تلاش کنید";
    /**
     * Sent with requestPermissions and matched in onRequestPermissionsResult; results for any
     * other code are ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    RelativeLayout call1, call2, call3;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_call, container, false);

        textCall1 = v.findViewById(R.id.text_call1);
        // A missing key falls back to "0". The value passes through PersianNumber only for
        // display; onClick reads the raw preference again to dial it.
        textCall1.setText(PersianNumber(sharedPreferences.getString("omoomi", "0")));

        textCall2 = v.findViewById(R.id.text_call2);
        textCall2.setText(PersianNumber(sharedPreferences.getString("amoozesh", "0")));

        textCall3 = v.findViewById(R.id.text_call3);
        textCall3.setText(PersianNumber(sharedPreferences.getString("markazi", "0")));

        address = v.findViewById(R.id.address_value);
        // Html.fromHtml renders any markup stored in the address preference as styled text.
        address.setText(Html.fromHtml(PersianNumber(sharedPreferences.getString("address", "0"))));

        call1 = v.findViewById(R.id.rl_call1);
        call1.setOnClickListener(this);
        call2 = v.findViewById(R.id.rl_call2);
        call2.setOnClickListener(this);
        call3 = v.findViewById(R.id.rl_call3);
        call3.setOnClickListener(this);

        tele = v.findViewById(R.id.rl_telegram);
        tele.setOnClickListener(this);

        insta = v.findViewById(R.id.rl_instagram);
        insta.setOnClickListener(this);

        youtube = v.findViewById(R.id.rl_youtube);
        youtube.setOnClickListener(this);

        linkedin = v.findViewById(R.id.rl_linkedin);
        linkedin.setOnClickListener(this);

        skype = v.findViewById(R.id.rl_skype);
        skype.setOnClickListener(this);

        aparat = v.findViewById(R.id.rl_aparat);
        aparat.setOnClickListener(this);

        editText = v.findViewById(R.id.edit_text);
        // The send button needs no field, because onClick only checks its id.
        v.findViewById(R.id.button_send).setOnClickListener(this);


        return v;
    }

    @Override
    public void onClick(View v) {
        // Every link case reads its preference with an empty default, so a missing key and a blank
        // value both end in the same toast and no intent is started.
        switch (v.getId()) {

            case R.id.rl_call1:
                // The raw preference value is dialled. When the key is absent the fallback "0"
                // gives the URI tel:0.
                CallSetup(sharedPreferences.getString("omoomi", "0"));
                break;
            case R.id.rl_call2:
                CallSetup(sharedPreferences.getString("amoozesh", "0"));
                break;
            case R.id.rl_call3:
                CallSetup(sharedPreferences.getString("markazi", "0"));
                break;
            case R.id.button_send:
                // matches("") is true only for an empty string, so a field holding just spaces is
                // still mailed.
                if (editText.getText().toString().matches("")) {
                    Toast.makeText(getContext(), "لطفا فیلد شماره را پر کنید", Toast.LENGTH_SHORT).show();

                } else {
                    progressDialog = ProgressDialog.show(mContext, "", "لطفا منتظر بمانید", false);

                    Mailing mailing = new Mailing();
                    // execute() takes no arguments; doInBackground reads the number from editText
                    // directly.
                    mailing.execute();

                }
                break;

            case R.id.rl_telegram:

                String telegram = sharedPreferences.getString("telegram", "");
                if (TextUtils.isEmpty(telegram)) {
                    Toast.makeText(getContext(), "صفحه مورد نظر هنوز ایجاد نشده", Toast.LENGTH_SHORT).show();

                } else {


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(telegram));
                    // The package is pinned only when that app is installed. Otherwise the system
                    // chooses any handler for the link.
                    if (isAppAvailable(mContext, "org.telegram.messenger")) {
                        intent.setPackage("org.telegram.messenger");
                    }
                    startActivity(intent);
                }

                break;

            case R.id.rl_youtube:

                String youtube = sharedPreferences.getString("youtube", "");
                if (TextUtils.isEmpty(youtube)) {
                    Toast.makeText(getContext(), "صفحه مورد نظر هنوز ایجاد نشده", Toast.LENGTH_SHORT).show();

                } else if (!youtube.contains("channel/")) {
                    // A link without "channel/" is opened as a plain view intent.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube)));
                } else {
                    // Example: for .../channel/ABC/videos the substring is channel/ABC/videos. The
                    // split gives [channel, ABC, videos], and element 1 builds vnd.youtube:ABC.
                    String channel_string = youtube.substring(youtube.indexOf("channel"));
                    String[] channelArray = channel_string.split("/");

                    Log.d("sdasdasdasda", channelArray[1]);

                    Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + channelArray[1]));
                    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube));
                    // The app scheme is tried first. If nothing handles it,
                    // ActivityNotFoundException is thrown and the stored web link is opened
                    // instead.
                    try {
                        mContext.startActivity(app);
                    } catch (ActivityNotFoundException ex) {
                        mContext.startActivity(web);
                    }

                }
                break;

            case R.id.rl_instagram:

                String instagram = sharedPreferences.getString("instagram", "");
                if (TextUtils.isEmpty(instagram)) {
                    Toast.makeText(getContext(), "صفحه مورد نظر هنوز ایجاد نشده", Toast.LENGTH_SHORT).show();

                } else {

                    Uri uri = Uri.parse(instagram);
                    Intent app = new Intent(Intent.ACTION_VIEW, uri);

                    // With the package pinned, startActivity throws ActivityNotFoundException when
                    // that app is missing. The catch then retries the same link with no package
                    // set.
                    app.setPackage("com.instagram.android");

                    try {
                        startActivity(app);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(instagram)));
                    }
                }
                break;

            case R.id.rl_linkedin:
                String linkedins = sharedPreferences.getString("linkedin", "");

                if (TextUtils.isEmpty(linkedins)) {
                    Toast.makeText(getContext(), "صفحه مورد نظر هنوز ایجاد نشده", Toast.LENGTH_SHORT).show();

                } else {

                    // The stored link is appended unchanged to the scheme prefix.
                    // queryIntentActivities then checks whether any installed activity accepts the
                    // resulting URI.
                    String LINKEDIN_SCHEME = "linkedin://add/%@" + linkedins;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINKEDIN_SCHEME));

                    PackageManager manager = getContext().getPackageManager();
                    List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    // fall back to the plain profile link when no app handles the scheme
                    if (list.isEmpty()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedins));
                    }
                    startActivity(intent);

                }
                break;

            case R.id.rl_skype:
                String skypes = sharedPreferences.getString("skype", "");

                if (TextUtils.isEmpty(skypes)) {
                    Toast.makeText(getContext(), "صفحه مورد نظر هنوز ایجاد نشده", Toast.LENGTH_SHORT).show();

                } else {
                    // Opened as a plain view intent, with the system resolving the handler and no
                    // fallback path.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(skypes)));
                }
                break;

            case R.id.rl_aparat:
                String aparatString = sharedPreferences.getString("aparat", "");
                if (TextUtils.isEmpty(aparatString)) {
                    Toast.makeText(getContext(), "صفحه مورد نظر هنوز ایجاد نشده", Toast.LENGTH_SHORT).show();

                } else {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(aparatString));
                    startActivity(i);
                }
                break;

        }
    }

    /**
     * Returns true when getPackageInfo finds the package. Returns false when it throws
     * NameNotFoundException, meaning no package with that name is installed.
     */
    public boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Mails the entered number off the UI thread. doInBackground always returns null, so its only
     * output is the check field.
     */
    public class Mailing extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try

            {
                // The password comes from a JVM system property, or an empty string when that
                // property is unset.
                GMailSender sender = new GMailSender(
                        "app.sender@mail.example",
                        System.getProperty("bellevan.mail.password", ""));
                sender.sendMail("شماره ارسال شده از مشتریان",
                        editText.getText().toString(),
                        "app.sender@mail.example",
                        "contact.inbox@mail.example");
                // Reached only when sendMail returns without throwing. Any exception selects the
                // failure text and is logged instead.
                check = "شماره شما فرستاده شد";
            } catch (Exception e) {
                check = "شماره شما فرستاده نشد لطفا مجددا تلاش کنید";
                Log.e("SendMail", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread: it closes the progress dialog opened in onClick and shows
            // check with a button that only dismisses.
            progressDialog.dismiss();
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(check)
                    .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
            // The message view is only reachable after show(), which is why the custom font is
            // applied after the dialog appears.
            TextView textView = alertDialog.getWindow().findViewById(android.R.id.message);
            textView.setTypeface(MainActivity.customFont);
            editText.setHint("09...");

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;

    }

    /**
     * Example: number 123 gives tel:123. The ACTION_CALL intent is stored in callIntent before the
     * permission check, so the permission callback can reuse it.
     */
    public void CallSetup(String number) {
        String phone = "tel:" + number;
        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Calling the fragment's own requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            try {
                // A SecurityException here is printed, and no call is placed.
                startActivity(callIntent);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial. On denial nothing happens, and the user
                // must tap the number again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                } else {
                    return;
                }
                return;
            }
        }
    }
}
