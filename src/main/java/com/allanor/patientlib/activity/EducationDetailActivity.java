/*
 * Displays one education item passed in through intent extras. The title, the assignment date cut
 * down to its date part and the description are joined into one HTML string and rendered in a text
 * view whose links respond to taps. A toolbar with its own back image stands in for the default
 * action bar title and home button. A seek bar scales the text upward from 12 sp as it moves.
 */
package com.allanor.patientlib.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;

import java.util.StringTokenizer;

/**
 * Shows one education item from the "Title", "Description" and "Date" extras as HTML, with a seek
 * bar that changes the text size. A missing extra is shown as empty.
 */
public class EducationDetailActivity extends AppCompatActivity {
    private TextView mText;
    private SeekBar seekbar;
    /**
     * These start empty so the date length check and the HTML building below still work when the
     * intent carries no extras bundle at all.
     */
    public String Description="",Title="",Date="";
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_detail);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false); //for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);//for back button
        getSupportActionBar().setDisplayShowHomeEnabled(false);//for back button
        getSupportActionBar().setDisplayShowTitleEnabled(false); //for setTitle
        ((TextView) mToolbar.findViewById(R.id.txt_title)).setText("" + getApplicationContext().getString(R.string.detail));
        mToolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.findViewById(R.id.textView4).setVisibility(View.GONE);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            Description = b.getString("Description", "");
            Title = b.getString("Title", "");
            Date = b.getString("Date", "");
            // The value is lowercased so that the time separator matches the lowercase 't'
            // delimiter of the tokenizer below.
            Date=Date.toLowerCase();
        }

        seekbar = findViewById(R.id.seekbar);
        mText=findViewById(R.id.textView13);
        // This sets 12 sp, the same base that the seek bar adds its progress to, so progress 0
        // gives the initial size.
        mText.setTextSize(12);
        if(Date.length()!=0){
            StringTokenizer st = new StringTokenizer(Date, "t"); //datetime-getting only 1st part
            // A value shaped yyyy-mm-ddThh:mm:ss arrives here as yyyy-mm-ddthh:mm:ss and keeps
            // only yyyy-mm-dd.
            Date = st.nextToken();
            Date="Assign Date: "+Date;
        }
        // Title and Description go in without escaping, so any markup in the description is
        // rendered. The date heading is empty when no date came in.
        String Message="<html><head><body><h3>" + Title + "</h3><br/><h5>" + Date + "</h5>" + Description+ "" + "</body></head><html>";


        mText.setText(Html.fromHtml(Message));
        // Without this, links in the rendered description would not respond to taps.
        mText.setMovementMethod(LinkMovementMethod.getInstance());

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p gives 12+p sp, so progress 8 gives 20 sp. The largest size depends on
                // the seek bar's max, which is set outside this code.
                mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12+progress);
                Log.i("System out", "Progress Value :"+progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


}
