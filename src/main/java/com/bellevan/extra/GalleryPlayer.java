/*
 * Shows one gallery post. The postID extra picks an entry in FragmentGalleryGallery.galleryArray:
 * its title fills the toolbar, its content is scanned line by line for links that become Glide
 * image views, and its time becomes a Solar Hijri date in Persian digits. id and the date fields
 * are static, so MiladiToShamsi reads the id that SetupView set and leaves its result in datePub.
 */
package com.bellevan.extra;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bellevan.R;
import com.bellevan.classes.PersianDigitConverter;
import com.bellevan.main.FragmentGalleryGallery;

import ir.mirrajabi.persiancalendar.core.models.CivilDate;
import ir.mirrajabi.persiancalendar.core.models.PersianDate;
import ir.mirrajabi.persiancalendar.helpers.DateConverter;

public class GalleryPlayer extends AppCompatActivity implements View.OnClickListener {

    public static int id;
    Context mContext = this;
    LinearLayout linearLayout;
    public static int miladiYear, miladiMonth, miladyDay;
    public static String datePub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_player);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        SetupView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }


    public void SetupView() {


        // -1 is the default when the extra is absent, and in that case no title, images or date
        // are filled in.
        id = getIntent().getIntExtra("postID", -1);
        TextView titleText = findViewById(R.id.toolbar_name);

        linearLayout = findViewById(R.id.linear_layout);

        TextView date = findViewById(R.id.text_date);


        if (id != -1) {
            titleText.setText(Html.fromHtml(FragmentGalleryGallery.galleryArray.get(id).title));
            Log.d("SSSSSSSSS", FragmentGalleryGallery.galleryArray.get(id).content);
            SplitContext(FragmentGalleryGallery.galleryArray.get(id).content);
            MiladiToShamsi();
            date.setText(" تاریخ انتشار : " + datePub);

        }

    }

    public static void MiladiToShamsi() {
        // Keeps the text before T and splits it on - into year, month and day. A time without that
        // form throws here.
        datePub = FragmentGalleryGallery.galleryArray.get(id).time.split("T")[0];
        String[] splited = datePub.split("-");

        miladiYear = Integer.valueOf(splited[0]);
        miladiMonth = Integer.valueOf(splited[1]);
        miladyDay = Integer.valueOf(splited[2]);

        PersianDate shamsi = DateConverter.civilToPersian(new CivilDate(miladiYear, miladiMonth, miladyDay));
        // datePub is reused: it first holds the Gregorian date text, then the converted
        // year/month/day shown by SetupView.
        datePub = PersianDigitConverter.PersianNumber(shamsi.getYear() + "/" + shamsi.getMonth() + "/" + shamsi.getDayOfMonth());
    }


    public void SplitContext(String postContent) {

        String[] parts = postContent.split("\n");
        for (int i = 0; i < parts.length; i++) {
            ParsingText(parts[i]);
        }
    }

    public void ParsingText(String text) {
        // Only lines containing a href produce views, and all other content, text included, is
        // dropped.
        if (text.toLowerCase().contains("a href")) {

            // The character right after href= is taken as the quote, and lastQuote is the next
            // occurrence of it. Example: href='x.jpg' gives reallink 'x.jpg', and splitting on
            // either quote yields ["", x.jpg], so index 1 is the URL.
            int firstQuote = text.indexOf("href=") + 5;
            int lastQuote = text.indexOf(text.charAt(firstQuote), firstQuote + 1);
            String reallink = text.substring(firstQuote, lastQuote + 1);
            String hrefParts[] = reallink.split("['\"]");
            Log.d("SSSSSSSSS", hrefParts[1]);
            AddingImageView(hrefParts[1]);
        }
    }

    public void AddingImageView(String link) {

        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT

        ));

        postImage.setPadding(0, 0, 0, 5);
        Glide.with(mContext)
                .load(link)
                .into(postImage);


        linearLayout.addView(postImage);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back:
            case R.id.rl_back:
                onBackPressed();
                break;

        }
    }

}
