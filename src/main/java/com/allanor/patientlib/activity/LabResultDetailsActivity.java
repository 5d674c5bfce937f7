/*
 * Shows one lab result handed over by LabResultActivity. onCreate reads the LabResult from the
 * Serializable inside the "bundle" extra and copies its name, order text, status, detail text and
 * order date into five TextViews. After that, only the back image does anything, closing the
 * screen.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.LabResult;
import com.allanor.patientlib.utils.DateFormate;

import java.text.ParseException;
import java.util.StringTokenizer;

public class LabResultDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    public TextView mOrderdate, mOrdertext, mStatus, mName, mDetail;
    public LabResult labResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labresult);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText(getApplicationContext().getString(R.string.detail) + "");

        ImageView mBack = mToolbar.findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        TextView mNext = mToolbar.findViewById(R.id.textView4);
        mNext.setVisibility(View.GONE);


        Intent intent = getIntent();
        if (intent != null) {
            // getBundleExtra returns null when the extra is absent, and getSerializable is called
            // on the result straight away. This screen therefore expects to be opened through
            // LabResultActivity.clickedIndex, which always sets that extra.
            Bundle bundle = intent.getBundleExtra("bundle");
            labResult = (LabResult) bundle.getSerializable("LabResult");
        }

        mDetail = findViewById(R.id.mDetail);
        mOrdertext = findViewById(R.id.mOrdertext);
        mStatus = findViewById(R.id.mStatus);
        mOrderdate = findViewById(R.id.mOrderdate);
        mName = findViewById(R.id.mName);

        // Without a LabResult the five views keep whatever text the layout gives them.
        if (labResult != null) {

            try {
                mName.setText(labResult.getLONG_COMMON_NAME());
                mOrdertext.setText(labResult.getOrderText());
                mStatus.setText(labResult.getStatus());
                mDetail.setText(labResult.getOrderText1());

                // Keep only the date part before the "t" time separator
                String date1 = labResult.getOrderDateTime().toLowerCase();
                // Lowercasing lets an uppercase T split the value too: yyyy-mm-ddThh:mm:ss becomes
                // yyyy-mm-ddthh:mm:ss, whose first token is yyyy-mm-dd. A value with no t is
                // passed on whole, and an empty value leaves mOrderdate unchanged.
                if (date1.length() != 0) {
                    StringTokenizer tokens = new StringTokenizer(date1, "t");
                    String Date = tokens.nextToken().toString();
                    // A ParseException from DateFormate ends the try here, after the other four
                    // texts are already set, and leaves the date view unchanged.
                    Date = DateFormate.ParseDate_MMDDYYYY(Date);
                    mOrderdate.setText(Date);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

}
