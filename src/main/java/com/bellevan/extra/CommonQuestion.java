/*
 * Lists stored questions with their answers and lets the user email a new question. SetupView
 * copies the titles and descriptions held in SplashScreen into an ExpandableListAdapter. When
 * SplashScreen.connectivity is set, tapping float_button opens an input dialog, and sending stores
 * the text in question and starts Mailing. Mailing sends the text through GMailSender on a
 * background thread, records the outcome in check and shows it in a result dialog. question and
 * check carry state between the UI thread and the task.
 */
package com.bellevan.extra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.classes.ExpandableListAdapter;
import com.bellevan.classes.GMailSender;
import com.bellevan.main.MainActivity;
import com.bellevan.main.SplashScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonQuestion extends AppCompatActivity implements View.OnClickListener{

    private Context mContext = this;
    private String question;
    /**
     * Shared with Mailing, which creates it in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog progressDialog;
    /**
     * Result text for the last send. It starts out equal to the failure text, and each Mailing run
     * overwrites it before showing it.
     */
    private String check = "سوال فرستاده نشد لطفا مجددا تلاش کنید";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_question);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        SetupView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }


    private void SetupView() {


        List<String> listDataHeader = new ArrayList<>();
        HashMap<String, String> listDataChild = new HashMap<>();
        ExpandableListView expandableListView;
        ExpandableListAdapter listAdapter;

        expandableListView = findViewById(R.id.exapnd_list);

        // Preparing list data
        for(int i = 1 ; i <SplashScreen.questionTitle.size() ; i++) {
            listDataHeader.add(SplashScreen.questionTitle.get(i));
            // Titles are map keys, so two questions with the same title both appear as headers but
            // share the later description.
            listDataChild.put(SplashScreen.questionTitle.get(i), SplashScreen.questionDesc.get(i));

        }

        listAdapter = new ExpandableListAdapter(mContext,
                listDataHeader, listDataChild);
        // setting list adapter
        expandableListView.setAdapter(listAdapter);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.float_button:

                if (SplashScreen.connectivity) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    final EditText edittext = new EditText(mContext);
                    alert.setMessage("سوال خود را مطرح کنید و گزینه ارسال را بزنید");

                    alert.setView(edittext);

                    alert.setPositiveButton("ارسال", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // question is written on the UI thread before execute(), so
                            // doInBackground reads the text just typed.
                            question = edittext.getText().toString();
                            Mailing ml = new Mailing();
                            ml.execute();

                        }
                    });

                    // Empty handler: the button only closes the dialog.
                    alert.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    alert.show();
                } else {
                    Toast.makeText(mContext, "لطفا به اینترنت متصل شوید", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.image_back:
            case R.id.rl_back:
                onBackPressed();
                break;
        }
    }


    class Mailing extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the send starts.
            progressDialog = ProgressDialog.show(mContext, "", "لطفا منتظر بمانید", false);

        }

        protected String doInBackground(String... arg0) {
            // Any exception from building the sender or sending sets the failure text and is
            // logged. The task always returns null, so check alone reports the outcome.
            try {
                GMailSender sender = new GMailSender("sender@mail.example",
                        System.getProperty("bellevan.question.password", ""));
                sender.sendMail("سوال ارسال شده از مشتریان", question, "sender@mail.example", "sales@company.example");
                check = "سوال فرستاده شد";

            } catch (Exception e) {
                check = "سوال فرستاده نشد لطفا مجددا تلاش کنید";
                Log.e("SendMail", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();

            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mContext)
                    .setMessage(check)
                    .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();


            // The message view is looked up only after show(), on the displayed dialog, so the
            // custom font can be applied to it.
            TextView textView = alertDialog.getWindow().findViewById(android.R.id.message);

//Now we need to assign a custom typeface
            textView.setTypeface(MainActivity.customFont);
        }

    }
}
