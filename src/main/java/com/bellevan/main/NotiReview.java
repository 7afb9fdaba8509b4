/*
 * Shows one notification from FragmentNotification.notiArray as a vertical stack of text and image
 * views. onCreate inflates the layout and calls SetupView, which reads the "postID" extra into the
 * static id and sets the title. SplitContext then turns each newline-separated line of the item's
 * HTML content into a view. MiladiToShamsi converts the item's timestamp into a Solar Hijri date
 * for the date label. Every lookup reads notiArray at index id + 1, and MiladiToShamsi reads the
 * static id, so SetupView must set id before it runs.
 */
package com.bellevan.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bellevan.R;
import com.bellevan.classes.PersianDigitConverter;

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;
import ir.mirrajabi.persiancalendar.helpers.DateConverter;

public class NotiReview extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static, so the values are shared by every instance and outlive the activity; id holds the
     * last "postID" read, and the other three hold the Gregorian parts parsed by MiladiToShamsi.
     */
    public static int id, miladiYear, miladiMonth, miladyDay;

    /**
     * MiladiToShamsi first sets this to the date part of the timestamp, then overwrites it with
     * the converted date that SetupView shows.
     */
    public static String datePub;
    LinearLayout linearLayout;
    /**
     * The activity itself serves as the Context for the views built in AddingTextView and
     * AddingImageView.
     */
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_review);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


        SetupView();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

    }

    private void SetupView() {

        // Bundle.getInt returns 0 when the key is missing, so a missing extra reads as notiArray
        // element 1.
        id = getIntent().getExtras().getInt("postID");

        TextView titleText = findViewById(R.id.toolbar_name);
        // Items are addressed at id + 1; for example, postID 0 shows notiArray element 1.
        titleText.setText(FragmentNotification.notiArray.get(id + 1).title);

        linearLayout = findViewById(R.id.linear_layout);

        final TextView date = findViewById(R.id.text_date);


        // Only the content and the date depend on this check; the title is set before it.
        if (id != -1) {

            SplitContext(FragmentNotification.notiArray.get(id + 1).content);

            MiladiToShamsi();
            date.setText(" تاریخ انتشار : " + datePub);

        }


    }

    private void SplitContext(String content) {

        // Each line becomes one view, in order, so an image tag is expected to sit on a line of
        // its own.
        String[] splited = content.split("\n");
        String[] srcParts;


        for (int i = 0; i < splited.length; i++) {

            if (splited[i].toLowerCase().contains("<img ")) {

                Log.d("content1111", splited[i] + "if");

                srcParts = splited[i].substring(splited[i].indexOf("src=")).split("\"");
                linearLayout.addView(AddingImageView(srcParts[1]));

            } else {

                Log.d("content1111", splited[i] + "else");

                // A throwaway TextView is built only to test whether the HTML renders to an empty
                // string (for example "<p></p>"). Such lines are skipped; otherwise a second
                // TextView is built and added.
                if (!AddingTextView(splited[i]).getText().toString().matches("")) {

                    linearLayout.addView(AddingTextView(splited[i]));

                }


            }


        }
    }

    /**
     * Static, and it works only from the static id, so it must run after SetupView has set id.
     */
    public static void MiladiToShamsi() {


        datePub = FragmentNotification.notiArray.get(id + 1).time.split("T")[0];


        String[] dateParts = datePub.split("-");
        // Integer.valueOf throws NumberFormatException if any part is not numeric.
        miladiYear = Integer.valueOf(dateParts[0]);
        miladiMonth = Integer.valueOf(dateParts[1]);
        miladyDay = Integer.valueOf(dateParts[2]);


        PersianDate pdate = DateConverter.civilToPersian(new CivilDate(miladiYear, miladiMonth, miladyDay));

        // Month and day are not zero-padded, so each can have one or two digits.
        datePub = pdate.getYear() + "/" + pdate.getMonth() + "/" + pdate.getDayOfMonth();

        datePub = PersianDigitConverter.PersianNumber(datePub);

    }

    public TextView AddingTextView(String splited) {

        TextView postText = new TextView(mContext);
        postText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        postText.setTextColor(Color.parseColor("#dd000000"));
        postText.setTypeface(MainActivity.customFont);
        // The size is in sp.
        postText.setTextSize(11);
        // The text is laid out right-to-left if it contains any strong RTL character.
        postText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        postText.setText(Html.fromHtml(splited));


        return postText;

    }

    public ImageView AddingImageView(String link) {


        // Full width, with the height wrapping the picture once Glide finishes its asynchronous
        // load; the 5px bottom padding separates it from the next view.
        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        postImage.setPadding(0, 0, 0, 5);
        Glide.with(mContext).load(link).into(postImage);


        return postImage;

    }

    @Override
    public void onClick(View view) {

        // The back icon and its surrounding container both act as back.
        switch (view.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.rl_back:
                onBackPressed();
                break;

        }

    }

}
