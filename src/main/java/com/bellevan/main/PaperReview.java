/*
 * Shows one article from FragmentPaper.paperArray. SetupView scans the list for the item whose id
 * matches the "id" extra and stores that list position in the static id. It then fills the title,
 * the content (through SplitContext and ParsingText, which append image or text views to
 * linearLayout), the converted publication date and a category label. Unlike the notification
 * screen, items are read at index id itself. The category name comes from the parallel lists
 * FragmentPaper.catNum and catSt. onClick adds a coaching button that opens a fixed web page
 * through ACTION_VIEW.
 */
package com.bellevan.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

public class PaperReview extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static and shared across instances; id is a position in paperArray, not the article's own
     * id.
     */
    public static int id, miladiYear, miladiMonth, miladyDay;

    public static String datePub;
    LinearLayout linearLayout;
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_review);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


        SetupView();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

    }

    private void SetupView() {

        // The default is -1 when the extra is absent.
        int postId = getIntent().getIntExtra("id", -1);
        // The scan has no break, so if several items share the id the last one wins. If none
        // matches, id keeps whatever value an earlier run left in it.
        for (int i = 0; i < FragmentPaper.paperArray.size(); i++) {
            if (postId == FragmentPaper.paperArray.get(i).id) {
                id = i;
            }
        }

        TextView titleText = findViewById(R.id.toolbar_name);
        titleText.setText(FragmentPaper.paperArray.get(id).title);

        linearLayout = findViewById(R.id.linear_layout);

        final TextView date = findViewById(R.id.text_date);
        final TextView category = findViewById(R.id.text_category);


        // The title above is read before this check.
        if (id != -1) {

            SplitContext(FragmentPaper.paperArray.get(id).content);

            MiladiToShamsi();
            date.setText(" تاریخ انتشار : " + datePub);

            // catNum and catSt are parallel lists. For example, with catNum [3, 7] and catSt [a,
            // b], category 7 is at index 1 and gives b. A category not found in catNum gets a
            // fixed all-articles label.
            int catNum = FragmentPaper.paperArray.get(id).category;
            String catName;
            if (FragmentPaper.catNum.indexOf(catNum) != -1) {

                catName = FragmentPaper.catSt.get(FragmentPaper.catNum.indexOf(catNum));
                catName = "منتشر شده در : " + catName;
                category.setText(catName);

            } else {
                catName = "منتشر شده در : " + "همه مقالات";
                category.setText(catName);

            }


        }


    }

    public static void MiladiToShamsi() {


        // Keeps the part of the timestamp before "T", the yyyy-MM-dd date.
        datePub = FragmentPaper.paperArray.get(id).time.split("T")[0];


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

        // Lines are handled in order, so views appear in the same order as the content.
        for (int i = 0; i < splited.length; i++) {


            ParsingText(splited[i]);

        }

    }

    public void ParsingText(String splited) {

        String[] srcParts;

        // Matches "<img" with no trailing space, case-insensitively.
        if (splited.toLowerCase().contains("<img")) {

            Log.i("link1<p ", splited);

            // Same extraction as in the other review screens: element 1 after splitting on double
            // quotes is the src URL.
            srcParts = splited.substring(splited.indexOf("src=")).split("\"");

            AddingImageView(srcParts[1]);
        } else {
            Log.i("link1<p", splited);

            // Every non-image line gets a TextView, including empty ones, since no emptiness check
            // happens here.
            AddingTextView(splited);
        }


    }

    public void AddingTextView(String splited) {

        // No setTextSize call, so the default text size applies.
        TextView postText = new TextView(mContext);
        postText.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        postText.setTextColor(Color.parseColor("#dd000000"));
        postText.setTypeface(MainActivity.customFont);
        postText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        postText.setText(Html.fromHtml(splited));

        linearLayout.addView(postText);

    }

    public void AddingImageView(String link) {


        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        postImage.setPadding(0, 0, 0, 5);
        // Glide loads the image asynchronously, so the view is added first and filled in later.
        Glide.with(mContext).load(link).into(postImage);
        linearLayout.addView(postImage);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.rl_back:
                onBackPressed();
                break;
            // Hands a fixed http URL to whatever app handles ACTION_VIEW, usually a browser.
            case R.id.button_coaching:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.coach-portal.example/%D9%81%D8%B1%D9%85-%D8%AB%D8%A8%D8%AA-%D8%AF%D8%B1%D8%AE%D9%88%D8%A7%D8%B3%D8%AA-%DA%A9%D9%88%DA%86%DB%8C%D9%86%DA%AF/"));
                startActivity(intent);
                break;
        }

    }

}
