/*
 * Shows the details of one medication passed in by MedicationActivity. onCreate reads the
 * Medication from the "Medications" entry of the "bundle" extra and copies eight of its fields
 * straight into text views. It takes the start date's part before the time separator and reformats
 * it with DateFormate.ParseDate_MMDDYYYY. The back icon finishes the screen.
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
import com.allanor.patientlib.model.Medication;
import com.allanor.patientlib.utils.DateFormate;

import java.text.ParseException;
import java.util.StringTokenizer;

public class MedicationDetailsActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    public Medication medication;
    public TextView mBrandName,mGenericname,mStrength,mForm,mDose,mRoute,mQuantity,mStartdate,mRefill;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar=findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle=mToolbar.findViewById(R.id.txt_title);
        mTitle.setText(""+this.getApplicationContext().getString(R.string.detail));

        ImageView mBack=mToolbar.findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        TextView textView4=mToolbar.findViewById(R.id.textView4);
        textView4.setVisibility(View.GONE);

        Intent mIntent=getIntent();
        if (mIntent!=null){
            // This expects the bundle that MedicationActivity.clickedIndex puts under "bundle",
            // with the Medication under "Medications".
            Bundle mBundle=mIntent.getBundleExtra("bundle");
            medication=(Medication) mBundle.getSerializable("Medications");
        }

        mBrandName = findViewById(R.id.mBrandName);
        mGenericname = findViewById(R.id.mGenericname);
        mStrength = findViewById(R.id.mStrength);
        mForm = findViewById(R.id.mForm);
        mDose = findViewById(R.id.mDose);
        mRoute = findViewById(R.id.mRoute);
        mQuantity = findViewById(R.id.mQuantity);
        mStartdate = findViewById(R.id.mStartdate);
        mRefill = findViewById(R.id.mRefill);

        // With no Medication, every text view keeps its layout text.
        if (medication!=null){
            try {
                mBrandName.setText(medication.getBrandName());
                mGenericname.setText(medication.getGenericName());
                mStrength.setText(medication.getStrength());
                mForm.setText(medication.getForm());
                mDose.setText(medication.getDose());
                mRoute.setText(medication.getRoute());
                mQuantity.setText(medication.getQuantity());
                mRefill.setText(medication.getRefill());

                // Lowercasing turns an ISO-style "T" separator into "t". A value shaped like
                // yyyy-MM-ddThh:mm:ss then splits so that the first token is just yyyy-mm-dd. An
                // empty start date leaves the start-date view unset.
                String startDate= medication.getStartDate().toLowerCase();
                if (startDate.length() != 0) {
                    // keep only the date part before the "t" time separator
                    StringTokenizer st1 = new StringTokenizer(startDate, "t");
                    String date = st1.nextToken();
                    // Only this call throws ParseException. Because the other fields are set
                    // first, a date that fails to parse leaves just the start date unset, and the
                    // error is logged.
                    date = DateFormate.ParseDate_MMDDYYYY(date);
                    mStartdate.setText(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The toolbar back icon simply finishes the screen, returning to the medication list.
        if (view.getId() == R.id.img_back) {
            finish();
        }

    }
}
