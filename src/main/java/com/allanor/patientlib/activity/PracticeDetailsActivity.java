/*
 * Shows the details of one Practice, which PracticeActivity passes inside a nested bundle under
 * the keys "bundle" and "Practice". onCreate sets up the toolbar, reads the Practice from the
 * intent and then fills five text views from it, while the back image finishes the activity.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.Practice;

public class PracticeDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView mOfficeName;
    public TextView mAddress;
    public TextView mPhoneNumber;
    public TextView mFax;
    public TextView mUserNPI;
    public Practice practice;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practicedetail);
        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTxttitle = mToolbar.findViewById(R.id.txt_title);
        mTxttitle.setText("" + getApplicationContext().getString(R.string.detail));
        ImageView mImgback = mToolbar.findViewById(R.id.img_back);
        mImgback.setOnClickListener(this);
        TextView mTxtNext = mToolbar.findViewById(R.id.textView4);
        mTxtNext.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getBundleExtra("bundle");
            // args is used without a null check, so the intent must carry the bundle extra; a
            // missing Practice key only leaves practice null.
            practice = (Practice) args.getSerializable("Practice");
        }

        mOfficeName = findViewById(R.id.mOfficeName);
        mAddress = findViewById(R.id.mAddress);
        mPhoneNumber = findViewById(R.id.mPhoneNumber);
        mFax = findViewById(R.id.mFax);
        mUserNPI = findViewById(R.id.mUserNPI);

        // With no Practice, the views keep whatever text the layout gives them.
        if (practice != null) {
            // Html.fromHtml treats each value as HTML, so entities or tags in the server text are
            // rendered rather than shown literally.
            mOfficeName.setText(Html.fromHtml(practice.getOffName()));
            // Only the street goes into the address view; City, State and Zip from the Practice
            // are not displayed here.
            mAddress.setText(Html.fromHtml(practice.getStreet()));
            mPhoneNumber.setText(Html.fromHtml(practice.getPhoneNo()));
            mFax.setText(Html.fromHtml(practice.getFaxNo()));
            mUserNPI.setText(Html.fromHtml(practice.getUser_NPI()));
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

}
