/*
 * Builds the about screen from one stored text. SetupView reads the about_content preference,
 * SplitContext cuts it into lines, and ParsingText turns each line into either a Glide-loaded
 * image or an HTML-styled text view. Each view is appended to linear_layout in line order. Both
 * back controls and the system back button close the screen with a left slide.
 */
package com.bellevan.extra;

import android.content.Context;
import android.graphics.Color;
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
import com.bellevan.main.MainActivity;
import com.bellevan.main.SplashScreen;

public class AboutUs extends AppCompatActivity implements View.OnClickListener{

    Context mContext = this;
    LinearLayout linearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_ust);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);


        SetupView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed() so it replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
    }


    private void SetupView() {
        linearLayout = findViewById(R.id.linear_layout);


        // If the key is missing, the single-space default still gives one line, so one blank text
        // view is added.
        SplitContext(SplashScreen.sharedPreferences.getString("about_content", " "));


    }

    public void SplitContext(String postContent) {


        String[] parts = postContent.split("\n");
        for (int i = 0; i < parts.length; i++) {
            ParsingText(parts[i]);
        }
    }

    public void ParsingText(String text) {

        // Any line that mentions an img tag becomes only an image, and other text on that line is
        // not shown.
        if (text.toLowerCase().contains("<img")) {
            Log.i("link1<p ", text);

            // Example: for <img src="a.png"> the substring runs from src= through the closing
            // quote, giving src="a.png". Splitting that on the quote yields [src=, a.png], so
            // index 1 is the URL.
            int firstQuote = text.indexOf("src=");
            int lastQuote = text.indexOf("\"", firstQuote + 5) + 1;
            String reallink = text.substring(firstQuote, lastQuote);

            AddingImageView(reallink.split("\"")[1]);

        } else {
            Log.i("link1<p", text);

            AddingTextView(text);

        }
    }


    public void AddingTextView(String text) {

        TextView postText = new TextView(mContext);
        postText.setLayoutParams(new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        postText.setTextColor(Color.parseColor("#dd000000"));
        postText.setTypeface(MainActivity.customFont);
        // ANY_RTL lays a line out right-to-left as soon as it holds any right-to-left character.
        postText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        postText.setText(Html.fromHtml(text));


        linearLayout.addView(postText);
    }

    public void AddingImageView(String link) {

        ImageView postImage = new ImageView(mContext);
        postImage.setLayoutParams(new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT

        ));

        postImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        postImage.setPadding(0,0,0,5);
        // Glide loads asynchronously, so the view is added empty and fills in later. The
        // WRAP_CONTENT height lets it grow once the image arrives.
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
