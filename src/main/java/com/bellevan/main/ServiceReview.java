/*
 * Shows one service from FragmentService.serviceArray. SetupView reads the "postID" extra into the
 * static id and uses it directly as the list index. Only when id is not -1 does it fill the title,
 * the converted publication date and the body. SplitContext splits the body on newlines and
 * ParsingText routes each line: image tags become Glide-loaded ImageViews, lines mentioning jquery
 * or placeholders are only logged, and the rest become HTML-rendered TextViews. MiladiToShamsi
 * reads the static id, so it must run after SetupView has set it.
 */
package com.bellevan.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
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

public class ServiceReview extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static and shared by every instance; id is an index into serviceArray.
     */
    public static int id, miladiYear, miladiMonth, miladyDay;

    public static String datePub;
    LinearLayout linearLayout;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_review);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


        SetupView();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

    }

    private void SetupView() {

        // Defaults to -1 when the extra is missing, and the guard below then skips all content.
        id = getIntent().getIntExtra("postID", -1);

        TextView titleText = findViewById(R.id.toolbar_name);

        linearLayout = findViewById(R.id.linear_layout);

        final TextView date = findViewById(R.id.text_date);


        if (id != -1) {

            // Unlike the other review screens, the title is set only inside the guard.
            titleText.setText(FragmentService.serviceArray.get(id).title);
            SplitContext(FragmentService.serviceArray.get(id).content);

            MiladiToShamsi();
            date.setText(" تاریخ انتشار : " + datePub);

        }


    }

    public static void MiladiToShamsi() {


        // Keeps the yyyy-MM-dd part before "T"; the dash-split parts below must be numeric or
        // Integer.valueOf throws.
        datePub = FragmentService.serviceArray.get(id).time.split("T")[0];


        String[] dateParts = datePub.split("-");
        miladiYear = Integer.valueOf(dateParts[0]);
        miladiMonth = Integer.valueOf(dateParts[1]);
        miladyDay = Integer.valueOf(dateParts[2]);


        PersianDate pdate = DateConverter.civilToPersian(new CivilDate(miladiYear, miladiMonth, miladyDay));

        // Month and day are not zero-padded.
        datePub = pdate.getYear() + "/" + pdate.getMonth() + "/" + pdate.getDayOfMonth();

        datePub = PersianDigitConverter.PersianNumber(datePub);

    }

    public void SplitContext(String content) {

        String[] splited = content.split("\n");


        for (int i = 0; i < splited.length; i++) {


            ParsingText(splited[i]);
            // The line is logged after it has been turned into a view.
            Log.d("sddwwdasd", splited[i]);

        }

    }


    public void ParsingText(String splited) {

        String[] srcParts;

        // Branch order matters: image tags are checked first, so an image line that mentions
        // jquery still becomes an ImageView.
        if (splited.toLowerCase().contains("<img")) {

            srcParts = splited.substring(splited.indexOf("src=")).split("\"");

            AddingImageView(srcParts[1]);
        } else if (splited.toLowerCase().contains("jquery")) {
            Log.d("jquery", splited);
        } else if (splited.toLowerCase().contains("placeholders")) {
            Log.d("jquery", splited);
        } else {


            AddingTextView(splited);
        }


    }


    public void AddingTextView(String splited) {

        TextView postText = new TextView(mContext);
        postText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        postText.setTextColor(Color.parseColor("#dd000000"));
        postText.setTypeface(MainActivity.customFont);
        postText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        // Html.fromHtml renders the line's inline HTML into styled text.
        postText.setText(Html.fromHtml(splited));

        // Lines that render to nothing, such as a bare tag, are dropped, so only one TextView is
        // built per line.
        if (!TextUtils.isEmpty(postText.getText().toString())) {
            linearLayout.addView(postText);
        }


    }

    public void AddingImageView(String link) {


        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        postImage.setPadding(0, 0, 0, 5);
        // Glide loads asynchronously; the view is added at once and shows the picture when it
        // arrives.
        Glide.with(mContext).load(link).into(postImage);
        linearLayout.addView(postImage);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // The back icon and its container both trigger back, with the exit animation from
            // onBackPressed.
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.rl_back:
                onBackPressed();
                break;

        }

    }

}
