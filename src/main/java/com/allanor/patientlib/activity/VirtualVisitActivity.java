/*
 * Shows the signed-in patient's appointments for one month of a chosen year, and sends a picked
 * appointment on to document upload, an intake form or a video call. A month tab, or the current
 * month at start, makes GetData build a date range from the year label. GetData then runs
 * PatientMonthlyAppointment, whose SOAP reply rows become VirtualVisit items, sorted by start time
 * and bound to the RecyclerView. Tapping a row sets mVirtualVisit and asks about uploading
 * documents. Answering No runs CheckIntakeFormBeforeVideoCall, whose comma-separated reply fills
 * AppId_videoCall and picks the next screen. The shared state is virtualVisits, which the adapter
 * indexes; mVirtualVisit, which must be set before any of the open methods run; and the year
 * label.
 */
package com.allanor.patientlib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.VirtualVisitAdapter;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.VirtualVisit;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gets clicks from the two year arrows and the twelve month tabs through onClick, and gets row
 * taps from VirtualVisitAdapter through clickedIndex, because the adapter is built with this
 * activity as its callback.
 */
public class VirtualVisitActivity extends AppCompatActivity implements View.OnClickListener, ClickedIndex {

    /*********************************
     * Global Variables
     ************************************************/
    public ImageView mLeft;
    /**
     * The right arrow; with mLeft, it moves the year by one in onClick.
     */
    public ImageView mRight;
    /**
     * Its text is the year GetData requests. The arrows write mCurrentYear into it, and GetData
     * parses it back with Integer.valueOf, so the label, not the field, decides what is loaded.
     */
    public TextView mYear;
    /**
     * Starts at the device's current year and moves by one for each arrow tap; it only feeds the
     * label.
     */
    public Integer mCurrentYear;
    public RecyclerView mRecycleView;
    /**
     * Empty until a CheckIntakeFormBeforeVideoCall reply arrives; then it holds the reply's first
     * token. OpenVideoScreen and OpenIntakeForm pass it as the "AppId" extra, in place of the
     * row's own AppID.
     */
    private String AppId_videoCall = "";
    private Toolbar mToolbar;
    /**
     * Rebuilt after every monthly load; it is given virtualVisits, so its positions line up with
     * that list.
     */
    private VirtualVisitAdapter virtualVisitAdapter;
    /**
     * Each PatientMonthlyAppointment constructor replaces it with a new list, and that task's
     * onPostExecute fills it. clickedIndex reads from it by the adapter's index.
     */
    private ArrayList<VirtualVisit> virtualVisits;
    /**
     * One tab per month. The chosen one gets a "select_" background and white text; the rest get
     * "unselect_" and light_blue. January uses left-corner drawables, December right-corner ones,
     * and the middle ten use middle ones.
     */
    public TextView mJan;
    public TextView mFeb;
    public TextView mMar;
    public TextView mApr;
    public TextView mMay;
    public TextView mJun;
    public TextView mJul;
    public TextView mAug;
    public TextView mSep;
    public TextView mOct;
    public TextView mNov;
    public TextView mDec;
    /**
     * The row picked last. iniCheckIntakeForm, OpenVideoScreen and OpenIntakeForm read it, and the
     * upload dialog sends it to DocumentUploadActivity.
     */
    private VirtualVisit mVirtualVisit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_visit);
        // Locks to portrait only when the resource flag is set, so layouts can choose per screen
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        // Hides the action bar's own home and title, so the toolbar's txt_title and img_back views
        // serve as title and back control.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView tv = mToolbar.findViewById(R.id.txt_title);
        // The empty-string prefix turns the resource text into a plain String for setText.
        tv.setText("" + getApplicationContext().getString(R.string.appointments));

        ImageView imageView = mToolbar.findViewById(R.id.img_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back image closes this screen directly, without up navigation.
                finish();
            }
        });

        // The action icon gets a do-nothing listener and is hidden on the next line, so it has no
        // role on this screen.
        ImageView img_action = mToolbar.findViewById(R.id.img_action);
        img_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        img_action.setVisibility(View.GONE);
        Calendar cal = Calendar.getInstance();
        // Only the year is taken here; the month is read from the same Calendar below in English
        // text form.
        mCurrentYear = cal.get(Calendar.YEAR);
        // English month names, whatever the device's language, as SetCurrentMonth compares them.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
        String month = sdf1.format(cal.getTime());
        mLeft = findViewById(R.id.img_left);
        mRight = findViewById(R.id.img_right);
        mYear = findViewById(R.id.txt_year);
        // Sets the label GetData reads. Without it, Integer.valueOf would throw on an empty label.
        mYear.setText("" + mCurrentYear);
        // Both arrows share the activity's onClick, which tells them apart by view id.
        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        mJan = findViewById(R.id.mJan);
        mFeb = findViewById(R.id.mFeb);
        mMar = findViewById(R.id.mMar);
        mApr = findViewById(R.id.mApr);
        mMay = findViewById(R.id.mMay);
        mJun = findViewById(R.id.mJun);
        mJul = findViewById(R.id.mJul);
        mAug = findViewById(R.id.mAug);
        mSep = findViewById(R.id.mSep);
        mOct = findViewById(R.id.mOct);
        mNov = findViewById(R.id.mNov);
        mDec = findViewById(R.id.mDec);
        // All twelve tabs go to the same onClick, whose branch for each tab passes the 0-based
        // month index to GetData.
        mJan.setOnClickListener(this);
        mFeb.setOnClickListener(this);
        mMar.setOnClickListener(this);
        mApr.setOnClickListener(this);
        mMay.setOnClickListener(this);
        mJun.setOnClickListener(this);
        mJul.setOnClickListener(this);
        mAug.setOnClickListener(this);
        mSep.setOnClickListener(this);
        mOct.setOnClickListener(this);
        mNov.setOnClickListener(this);
        mDec.setOnClickListener(this);
        mRecycleView = findViewById(R.id.recycle);
        // Draws a line between rows of the list; it is added once here, while the layout manager
        // and adapter are replaced on each load.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mRecycleView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(dividerItemDecoration);
        // Passes the English three-letter month, e.g. "Mar" in March, so SetCurrentMonth
        // highlights mMar and loads month 2. Only that tab is restyled; the others keep their look
        // from the layout.
        SetCurrentMonth(sdf1.format(cal.getTime()));
    }

    /**
     * Turns a 0-based month (0 = January, as Calendar.MONTH uses) and the label's year into a
     * start and end date. From the 1st at midnight, it starts the appointment download, or shows a
     * toast when offline.
     */
    public void GetData(int Month) {

        try {
            // The year is read from the label rather than from mCurrentYear; the arrow handlers
            // keep both the same.
            String StrYear = mYear.getText().toString().trim();
            int year = Integer.valueOf(StrYear);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, Month);
            // DATE is set to 1 before any read of the Calendar, so today's day number never spills
            // over. For example, asking for April on the 31st still gives the 1st of April, not
            // the 1st of May.
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The Date's toString text goes to DateFormate.VisitDate, which declares
            // ParseException; that exception is caught at the end of this method, and nothing is
            // then requested.
            String dtStart = DateFormate.VisitDate(calendar.getTime().toString());

            Log.i("System out", "Start Time:" + dtStart);

            // Moves to the last day of the month and then adds one day, so the end is the 1st of
            // the next month at midnight. February in a leap year: day 29, plus one gives the 1st
            // of March. December (11): day 31, plus one rolls over to the 1st of January of the
            // next year.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String dtEnd = DateFormate.VisitDate(calendar.getTime().toString());

            Log.i("System out", "Start Time:" + dtEnd);
            // -1 means no network connection
            if (NetworkUtils.getConnectivityStatus(VirtualVisitActivity.this) == -1) {
                Toast.makeText(VirtualVisitActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            } else {
                // A new task runs for each request; its constructor empties virtualVisits at once,
                // before the network call starts.
                new PatientMonthlyAppointment(dtStart, dtEnd).execute();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_left) {
            // No lower or upper limit is applied; the year moves by one per tap.
            mCurrentYear = mCurrentYear - 1;
            mYear.setText("" + mCurrentYear);
        } else if (view.getId() == R.id.img_right) {
            mCurrentYear = mCurrentYear + 1;
            mYear.setText("" + mCurrentYear);
        } else if (view.getId() == R.id.mJan) {
            // The first tab uses left-corner drawables, selected or not, so the tab strip keeps
            // its rounded ends.
            mJan.setBackgroundResource(R.drawable.select_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            // December keeps its right-corner shape when not selected, matching the strip's other
            // end.
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.white));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            // 0 is January in Calendar.MONTH terms, which GetData sets directly.
            GetData(0);
        } else if (view.getId() == R.id.mFeb) {
            // From February on, January goes back to its unselected left-corner drawable.
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.select_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.white));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            // The indexes run from 0 for January to 11 for December, one less than the calendar
            // month number.
            GetData(1);
        } else if (view.getId() == R.id.mMar) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.select_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.white));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(2);
        } else if (view.getId() == R.id.mApr) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.select_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.white));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(3);
        } else if (view.getId() == R.id.mMay) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.select_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.white));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(4);
        } else if (view.getId() == R.id.mJun) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.select_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.white));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(5);
        } else if (view.getId() == R.id.mJul) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.select_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.white));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(6);
        } else if (view.getId() == R.id.mAug) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.select_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.white));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(7);
        } else if (view.getId() == R.id.mSep) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.select_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.white));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(8);
        } else if (view.getId() == R.id.mOct) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.select_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.white));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(9);
        } else if (view.getId() == R.id.mNov) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.select_middle_corner);
            mDec.setBackgroundResource(R.drawable.unselect_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.white));
            mDec.setTextColor(getResources().getColor(R.color.light_blue));
            GetData(10);
        } else if (view.getId() == R.id.mDec) {
            mJan.setBackgroundResource(R.drawable.unselect_left_corner);
            mFeb.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMar.setBackgroundResource(R.drawable.unselect_middle_corner);
            mApr.setBackgroundResource(R.drawable.unselect_middle_corner);
            mMay.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJun.setBackgroundResource(R.drawable.unselect_middle_corner);
            mJul.setBackgroundResource(R.drawable.unselect_middle_corner);
            mAug.setBackgroundResource(R.drawable.unselect_middle_corner);
            mSep.setBackgroundResource(R.drawable.unselect_middle_corner);
            mOct.setBackgroundResource(R.drawable.unselect_middle_corner);
            mNov.setBackgroundResource(R.drawable.unselect_middle_corner);
            // December is the only tab that uses select_right_corner.
            mDec.setBackgroundResource(R.drawable.select_right_corner);
            mJan.setTextColor(getResources().getColor(R.color.light_blue));
            mFeb.setTextColor(getResources().getColor(R.color.light_blue));
            mMar.setTextColor(getResources().getColor(R.color.light_blue));
            mApr.setTextColor(getResources().getColor(R.color.light_blue));
            mMay.setTextColor(getResources().getColor(R.color.light_blue));
            mJun.setTextColor(getResources().getColor(R.color.light_blue));
            mJul.setTextColor(getResources().getColor(R.color.light_blue));
            mAug.setTextColor(getResources().getColor(R.color.light_blue));
            mSep.setTextColor(getResources().getColor(R.color.light_blue));
            mOct.setTextColor(getResources().getColor(R.color.light_blue));
            mNov.setTextColor(getResources().getColor(R.color.light_blue));
            mDec.setTextColor(getResources().getColor(R.color.white));
            // 11 is December; GetData's end date then falls on the 1st of January of the next
            // year.
            GetData(11);
        }
    }

    /**
     * Maps an English three-letter month to its 0-based index, highlights only that tab and loads
     * it. Other tabs are not reset, so this suits the first load, when no tab was chosen before.
     */
    public void SetCurrentMonth(String Month) {
        // Starts at 0, so a string that matches no month, e.g. one in another language, loads
        // January with no tab highlighted.
        Integer m = 0;
        // The comparison is case-sensitive: "Jan" matches, "JAN" does not.
        if (Month.equals("Jan")) {
            m = 0;
            mJan.setBackgroundResource(R.drawable.select_left_corner);
            mJan.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Feb")) {
            m = 1;
            mFeb.setBackgroundResource(R.drawable.select_middle_corner);
            mFeb.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Mar")) {
            m = 2;
            mMar.setBackgroundResource(R.drawable.select_middle_corner);
            mMar.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Apr")) {
            m = 3;
            mApr.setBackgroundResource(R.drawable.select_middle_corner);
            mApr.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("May")) {
            m = 4;
            mMay.setBackgroundResource(R.drawable.select_middle_corner);
            mMay.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Jun")) {
            m = 5;
            mJun.setBackgroundResource(R.drawable.select_middle_corner);
            mJun.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Jul")) {
            m = 6;
            mJul.setBackgroundResource(R.drawable.select_middle_corner);
            mJul.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Aug")) {
            m = 7;
            mAug.setBackgroundResource(R.drawable.select_middle_corner);
            mAug.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Sep")) {
            m = 8;
            mSep.setBackgroundResource(R.drawable.select_middle_corner);
            mSep.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Oct")) {
            m = 9;
            mOct.setBackgroundResource(R.drawable.select_middle_corner);
            mOct.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Nov")) {
            m = 10;
            mNov.setBackgroundResource(R.drawable.select_middle_corner);
            mNov.setTextColor(getResources().getColor(R.color.white));
        } else if (Month.equals("Dec")) {
            m = 11;
            mDec.setBackgroundResource(R.drawable.select_right_corner);
            mDec.setTextColor(getResources().getColor(R.color.white));
        }
        // Runs for every input, including the no-match case described above.
        GetData(m);
    }

    @Override
    public void clickedIndex(int index) {
        // The index must be valid in the current virtualVisits list, which the latest
        // PatientMonthlyAppointment filled.
        mVirtualVisit = virtualVisits.get(index);
        OpenDialogUploadDoc();
    }

    /**
     * Yes opens DocumentUploadActivity for the chosen visit and leaves this screen open. No starts
     * the intake-form check that leads to the video call.
     */
    public void OpenDialogUploadDoc() {
        AlertDialog.Builder alert = new AlertDialog.Builder(VirtualVisitActivity.this);
        alert.setTitle("" + getString(R.string.app_name));
        alert.setMessage(getString(R.string.UploadDoc));

        alert.setPositiveButton(getText(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent uploadIntent = new Intent(VirtualVisitActivity.this, DocumentUploadActivity.class);
                // The visit travels as an Intent extra, so VirtualVisit is Parcelable or
                // Serializable for this putExtra overload to compile.
                uploadIntent.putExtra("MyVisit", mVirtualVisit);
                startActivity(uploadIntent);
            }
        });

        alert.setNegativeButton(getText(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                iniCheckIntakeForm();
            }
        });
        AlertDialog alertDialog = alert.create();
        // Taps outside the dialog do not close it. The back key still can, and then neither
        // button's action runs.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Starts the server check that decides between intake form and video call, sending the visit's
     * AppID and, only for recurring visits, its start and end times.
     */
    private void iniCheckIntakeForm() {
        String AppStartTime = "",AppEndTime = "";
        String AppID = mVirtualVisit.getAppID();
        // A visit counts as recurring when IsRecApp is "1" or "true" in any case, e.g. "True". A
        // missing field arrives as "", matches neither, and sends empty times.
        if ((mVirtualVisit.getIsRecApp().equals("1")) || (mVirtualVisit.getIsRecApp().toLowerCase().equals("true"))) {
            AppStartTime = mVirtualVisit.getAppStartTime();
            AppEndTime = mVirtualVisit.getAppEndTime();
        }
        new CheckIntakeFormBeforeVideoCall(VirtualVisitActivity.this, AppID, AppStartTime, AppEndTime).execute();
    }


    /**
     * Shown only when the check says a form is needed and already saved. Yes opens the intake
     * form, No goes straight to the video call. The builder uses this activity, while mContext
     * only supplies the button text.
     */
    public void OpenDialog(Context mContext) {
        AlertDialog.Builder alert = new AlertDialog.Builder(VirtualVisitActivity.this);
        alert.setTitle("" + getString(R.string.app_name));
        alert.setMessage(getString(R.string.intakeform));

        alert.setPositiveButton(mContext.getText(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                OpenIntakeForm();
            }
        });

        alert.setNegativeButton(mContext.getText(R.string.No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OpenVideoScreen();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Opens VideoCallingActivity with the physician's id and name, the AppId from the intake
     * check, and the times for a recurring visit. Nothing happens when no visit is chosen.
     */
    public void OpenVideoScreen() {
        if (mVirtualVisit != null) {
            String PhyId = mVirtualVisit.getPhyID();
            String PhysicianName = mVirtualVisit.getPhysician();
            Bundle extras = new Bundle();
            extras.putString("PhyId", PhyId);
            // AppId_videoCall comes from the intake-check reply; before any reply it is the empty
            // string.
            extras.putString("AppId", AppId_videoCall);
            extras.putString("PhysicianName", PhysicianName);
            // Same recurring test as iniCheckIntakeForm, so both steps send times for the same
            // visits. Non-recurring visits get empty strings rather than missing keys.
            if ((mVirtualVisit.getIsRecApp().equals("1")) || (mVirtualVisit.getIsRecApp().toLowerCase().equals("true"))) {
                extras.putString("AppStartTime", mVirtualVisit.getAppStartTime());
                extras.putString("AppEndTime", mVirtualVisit.getAppEndTime());
            } else {
                extras.putString("AppStartTime", "");
                extras.putString("AppEndTime", "");
            }
            Intent callIntent = new Intent(VirtualVisitActivity.this, VideoCallingActivity.class);
            callIntent.putExtras(extras);
            // This screen is finished before the next one starts, so it is not on the back stack
            // under the call.
            finish();
            startActivity(callIntent);
        }
    }

    /**
     * Builds the same extras as OpenVideoScreen but opens IntakeFormActivity, and closes this
     * screen the same way. Nothing happens when no visit is chosen.
     */
    public void OpenIntakeForm() {
        if (mVirtualVisit != null) {
            String PhyId = mVirtualVisit.getPhyID();
            String PhysicianName = mVirtualVisit.getPhysician();
            Bundle extras = new Bundle();
            extras.putString("PhyId", PhyId);
            extras.putString("AppId", AppId_videoCall);
            extras.putString("PhysicianName", PhysicianName);
            if ((mVirtualVisit.getIsRecApp().equals("1")) || (mVirtualVisit.getIsRecApp().toLowerCase().equals("true"))) {
                extras.putString("AppStartTime", mVirtualVisit.getAppStartTime());
                extras.putString("AppEndTime", mVirtualVisit.getAppEndTime());
            } else {
                extras.putString("AppStartTime", "");
                extras.putString("AppEndTime", "");
            }
            Intent formIntent = new Intent(VirtualVisitActivity.this, IntakeFormActivity.class);
            formIntent.putExtras(extras);
            finish();
            startActivity(formIntent);
        }
    }

    /**
     * Asks the server, with a progress dialog shown, whether this appointment needs an intake form
     * and whether one is saved. onPostExecute then opens the matching screen or dialog, and fills
     * AppId_videoCall on the way.
     */
    public class CheckIntakeFormBeforeVideoCall extends AsyncTask<Void, Void, Void> {
        Context mContext;
        CustomProgressBar mProgressDialog;
        /**
         * Null until doInBackground gets a primitive reply; it stays null on any network, SOAP or
         * type failure.
         */
        SoapPrimitive soapPrimitive;
        String UserName, Password;
        String AppID, AppStartTime, AppEndTime;


        /**
         * Reads the saved login and password on the calling thread, so they are fixed at
         * construction and sent in the envelope later.
         */
        public CheckIntakeFormBeforeVideoCall(Context mContext, String AppID, String AppStartTime, String AppEndTime) {

            this.UserName = SharedPreferenceUtils.getInstance().getLoginUser(mContext);
            this.Password = SharedPreferenceUtils.getInstance().getPassword(mContext);
            this.mContext = mContext;
            this.AppID = AppID;
            this.AppStartTime = AppStartTime;
            this.AppEndTime = AppEndTime;
            // Built here with the given Context, so the task must be constructed on the UI thread,
            // as iniCheckIntakeForm does.
            mProgressDialog = new CustomProgressBar(mContext, "");

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            try {
                // Response format: AppId,intake form flag,second intake form flag
                String s_Result = soapPrimitive.toString();
                // A reply with no comma does nothing at all: no toast, no new screen, and
                // AppId_videoCall is unchanged.
                if (s_Result.contains(",")) {
                    // StringTokenizer skips empty fields, so a reply like "12,,true" gives two
                    // tokens. The third nextToken then throws NoSuchElementException, the catch
                    // below tells the user, and no screen opens.
                    StringTokenizer stringTokenizer = new StringTokenizer(s_Result, ",");
                    // Written before the flags are checked, so a reply that fails on a later token
                    // still leaves the new AppId in place.
                    AppId_videoCall = stringTokenizer.nextToken();
                    String formNeeded = stringTokenizer.nextToken();
                    String formSaved = stringTokenizer.nextToken();
                    // The flags compare without regard to case. For example, "57,true,false"
                    // stores "57" and opens the intake form; "57,true,true" asks first;
                    // "57,false,false" goes straight to the video call.
                    if (formNeeded.toLowerCase().equalsIgnoreCase("true")) {
                        if (formSaved.toLowerCase().equalsIgnoreCase("true")) {
                            OpenDialog(mContext);
                        } else {
                            OpenIntakeForm();
                        }
                    } else {
                        OpenVideoScreen();
                    }
                }
            } catch (Exception e) {
                // A null reply (the check failed) or a short one ends here, and is told.
                e.printStackTrace();
                Toast.makeText(VirtualVisitActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The endpoint carries the operation in its query; Constant.ConnectTimeout bounds the
            // connection.
            HttpTransportSE ht = new HttpTransportSE("https://api.telehealth.example/PCVideoCallService.asmx?op=CheckIntakeFormBeforeVideoCall", Constant.ConnectTimeout);
            // debug keeps the raw reply in responseDump so it can be logged on the next line.
            ht.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().CheckIntakeForm(UserName, Password, AppID, AppStartTime, AppEndTime);
            try {
                ht.call(SOAPActions.CheckIntakeForm, envelope);
                Log.i("System out", "CheckIntakeForm :" + ht.responseDump);
                // A SOAP fault is thrown by ksoap2 as SoapFault, an IOException subclass, so the
                // first catch takes it. A reply that is not a primitive lands in the
                // ClassCastException catch.
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            // Always returns null; the outcome travels only through soapPrimitive.
            return null;
        }
    }


    /*********************************
     * SOAP call*************************
     ****************************************/
    public class PatientMonthlyAppointment extends AsyncTask<Void, Void, Void> {
        /**
         * Field initialisers run when the task is constructed, so the credentials are read on the
         * calling thread, before doInBackground.
         */
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(VirtualVisitActivity.this);

        public String Password = SharedPreferenceUtils.getInstance().getPassword(VirtualVisitActivity.this);
        public String dtStart, dtEnd;
        /**
         * Stays null when the call fails; onPostExecute uses that null to show the error toast.
         */
        SoapObject soapObject;

        CustomProgressBar mProgressDialog;

        /**
         * Takes the range GetData built. It also gives the activity a new empty list right away;
         * the adapter keeps showing the old list until onPostExecute rebuilds it.
         */
        public PatientMonthlyAppointment(String dtStart, String dtEnd) {
            this.dtStart = dtStart;
            this.dtEnd = dtEnd;
            // Constructed on the calling thread, and shown and dismissed on the UI thread by the
            // two hooks below.
            mProgressDialog = new CustomProgressBar(VirtualVisitActivity.this, "");

            virtualVisits = new ArrayList<>();
            virtualVisits.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();

            try {

                /*******************************
                 * get xml Response
                 *************************************/
                if (soapObject != null) {
                    // The rows sit under diffgram, then NewDataSet. A diffgram with no properties
                    // means no appointments, and the list stays empty.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newData = (SoapObject) diffgram.getProperty("NewDataSet");

                        // Each child of NewDataSet is one appointment row.
                        for (int i = 0; i < newData.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) newData.getProperty(i);
                            // Each field is "" when the row lacks it. "anyType{}", which is how
                            // ksoap2 prints an empty element, is stripped to "". The arguments are
                            // positional, so their order must match the VirtualVisit constructor.
                            VirtualVisit visit = new VirtualVisit(
                                    (row.hasProperty("AllowTeleMedicine") ? row.getProperty("AllowTeleMedicine").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("AppStatusID") ? row.getProperty("AppStatusID").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("AppDate") ? row.getProperty("AppDate").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("AppStartTime") ? row.getProperty("AppStartTime").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("AppEndTime") ? row.getProperty("AppEndTime").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("Physician") ? row.getProperty("Physician").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("AppID") ? row.getProperty("AppID").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("OffName") ? row.getProperty("OffName").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("Visit") ? row.getProperty("Visit").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("PhyID") ? row.getProperty("PhyID").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("RecurrenceRule") ? row.getProperty("RecurrenceRule").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("RecurrenceParentID") ? row.getProperty("RecurrenceParentID").toString().replace("anyType{}", "") : ""),
                                    (row.hasProperty("IsRecApp") ? row.getProperty("IsRecApp").toString().replace("anyType{}", "") : ""));

                            virtualVisits.add(visit);
                        }
                    }
                } else {
                    // The request failed: told, and the empty list below is shown.
                    Toast.makeText(VirtualVisitActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Rows parsed before the exception stay in the list and are still shown; no toast
                // is given on this path.
                e.printStackTrace();
            }
            // Sorts by String.compareTo on the start-time text, character by character; visits
            // with an empty start time sort first.
            Collections.sort(virtualVisits, new Comparator<VirtualVisit>() {
                @Override
                public int compare(VirtualVisit o1, VirtualVisit o2) {
                    return o1.getAppStartTime().compareTo(o2.getAppStartTime());
                }
            });
            // A new layout manager and adapter are set on each load instead of updating the old
            // ones.
            LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(VirtualVisitActivity.this, LinearLayoutManager.VERTICAL, false);
            mRecycleView.setLayoutManager(recyclerLayoutManager);
            // The adapter gets this activity as its ClickedIndex, which routes row taps to
            // clickedIndex.
            virtualVisitAdapter = new VirtualVisitAdapter(virtualVisits, VirtualVisitActivity.this, false);
            mRecycleView.setAdapter(virtualVisitAdapter);
            virtualVisitAdapter.setPosition(0);
            virtualVisitAdapter.notifyDataSetChanged();


        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpTransportSE ht = new HttpTransportSE("https://api.telehealth.example/PCPortal.asmx?op=getPatientMonthlyAppointment", Constant.ConnectTimeout);
            ht.debug = true;
            // The envelope carries the start and end strings from DateFormate.VisitDate unchanged.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatientMonthlyAppointment(UserName, Password, dtStart, dtEnd);
            try {
                ht.call(SOAPActions.getPatientMonthlyAppointment, envelope);
                Log.i("System out", "MonthlyAppointment :" + ht.responseDump);
                // On an IOException, a SOAP fault included, or an XML parse error, soapObject
                // stays null and the user sees the error toast.
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
