/*
 * Shows a one-field form whose text is mailed as the request. onCreate wires the send button to
 * onClick, which toasts on an empty field and otherwise shows a progress dialog and runs Mailing.
 * Mailing's background step builds a GMailSender and sends. Its onPostExecute, back on the main
 * thread, closes the progress dialog and the form, then shows the text held in check in an alert
 * set in MainActivity's font.
 */
package com.bellevan.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevan.R;
import com.bellevan.main.MainActivity;

// the request form of articles, notifications and the gallery (kind 0) and of services (kind 1)
public class CustomDialogClass extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ProgressDialog progressDialog;
    private int kind;
    private EditText editText;
    /**
     * Holds the failure message until a send succeeds; Mailing replaces it only after sendMail
     * returns, so any exception leaves this text to be shown.
     */
    private String check = "درخواست شما فرستاده نشد لطفا مجددا تلاش کنید";

    public CustomDialogClass(Context context, ProgressDialog progressDialog, int kind) {
        super(context);
        mContext = context;
        this.progressDialog = progressDialog;
        this.kind = kind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        editText = findViewById(R.id.edit_text);
        findViewById(R.id.button_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // matches("") is true only for a completely empty field; a field of spaces is still sent.
        if (editText.getText().toString().matches("")) {
            Toast.makeText(mContext, "لطفا فیلد شماره را پر کنید", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(mContext, "", "لطفا منتظر بمانید", false);
            new Mailing().execute();
        }
    }

    /**
     * An inner class, not a static one, so the background step can read this dialog's kind and
     * editText and write its check.
     */
    class Mailing extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The password comes from the bellevan.mail.password system property, which
                // MailTest sets to match the account on its mail server.
                GMailSender sender = new GMailSender("app.sender@mail.example",
                        System.getProperty("bellevan.mail.password", ""));
                // kind 1 picks the services subject; every other kind, 0 included, gets the
                // consultation subject. The typed text is the whole body.
                sender.sendMail(kind == 1 ? "درخواست خدمات از مشتریان" : "درخواست مشاوره از مشتریان",
                        editText.getText().toString(),
                        "app.sender@mail.example",
                        "contact.inbox@mail.example");
                check = "درخواست شما فرستاده شد";
            } catch (Exception e) {
                Log.e("SendMail", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog closes first and then the form, so only the alert below stays on
            // screen.
            progressDialog.dismiss();
            dismiss();
            AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                    .setMessage(check)
                    .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
            // The message view exists only once show() has run, so it is looked up afterwards to
            // apply the app font.
            TextView textView = alertDialog.getWindow().findViewById(android.R.id.message);
            textView.setTypeface(MainActivity.customFont);
        }
    }
}
