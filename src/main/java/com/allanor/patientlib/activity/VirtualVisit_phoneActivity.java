/*
 * Lists the signed-in patient's appointments from a chosen date to the end of that month, fetched
 * over SOAP, and routes a tapped visit to document upload, an intake form or a video call.
 * onCreate loads from today's date through GetData; tapping the date label opens
 * SelectDateFragment, whose selectDate callback reloads through showVisitsFrom.
 * PatientMonthlyAppointment fills the shared virtualVisits list, sorts it and binds it to the
 * RecyclerView, and clickedIndex reads rows from that same list by position. A tapped visit is
 * kept in mVirtualVisit; declining the upload dialog runs CheckIntakeFormBeforeVideoCall. That
 * task must store AppId_videoCall before OpenIntakeForm or OpenVideoScreen, because both pass it
 * on as "AppId".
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
import com.allanor.patientlib.fragment.SelectDateFragment;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.interfacecommunicator.TodayDateInterface;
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
import java.util.Date;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own click listener for the date label, as the TodayDateInterface receiving the
 * picked date, and as the ClickedIndex receiving the tapped row position.
 */
public class VirtualVisit_phoneActivity extends AppCompatActivity implements View.OnClickListener,TodayDateInterface,ClickedIndex {
    public TextView mTxtDate;
    /**
     * Starts as an empty string and is replaced only by the first token of a
     * CheckIntakeFormBeforeVideoCall reply. It is then sent as "AppId" to the intake form and
     * video screens instead of the visit's own AppID.
     */
    private String AppId_videoCall;
    private SelectDateFragment mDateFragment;
    private Toolbar mToolbar;
    /**
     * Today's date, set once in onCreate and never changed by picking a date, so the picker always
     * opens on today. mMonth is 1-based (Calendar.MONTH + 1), so callers subtract 1 before giving
     * it back to Calendar or the picker.
     */
    private int mYear, mDate, mMonth;
    public Integer mCurrentYear;
    public TextView mNoappointment;
    public RecyclerView mRecycleView;
    private VirtualVisit mVirtualVisit;
    /**
     * Rebuilt by each PatientMonthlyAppointment constructor and sorted before the adapter is made,
     * so an adapter position maps directly onto an index here.
     */
    ArrayList<VirtualVisit> virtualVisits;
    VirtualVisitAdapter virtualVisitAdapter;
    public VirtualVisit_phoneActivity() {
        super();
        AppId_videoCall="";
    }

    /**
     * The ParseException catch covers the whole setup, so a failure in DateFormate.ParseDate skips
     * the first GetData call and the list is never loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_visit);
        try {
            // Portrait is forced only when the portrait_only boolean resource is true, so a
            // resource qualifier can decide this per device configuration.
            if(getResources().getBoolean(R.bool.portrait_only)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mToolbar = findViewById(R.id.action_bar);
            setSupportActionBar(mToolbar);
            // get a support ActionBar corresponding to this toolbar
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            // hide the title text
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((TextView)mToolbar.findViewById(R.id.txt_title)).setText(""+ getApplicationContext().getString(R.string.appointments));
            // The toolbar's own back image finishes the activity, because the standard home-as-up
            // button is turned off just above.
            mToolbar.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            mToolbar.findViewById(R.id.img_action).setVisibility(View.GONE);
            Calendar c = Calendar.getInstance();
            mCurrentYear = c.get(Calendar.YEAR);
            String MonthName = new SimpleDateFormat("MMM").format(c.getTime());  // "MMM"-> "Jan"
            mYear = c.get(Calendar.YEAR);
            mDate = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from 0, so March is stored here as 3 and later sent back as
            // mMonth - 1 = 2.
            mMonth = c.get(Calendar.MONTH)+1;

            mTxtDate=findViewById(R.id.mTxtDate);
            mTxtDate.setOnClickListener(this);

            Date date = c.getTime();
            mNoappointment = findViewById(R.id.mNoappointment);
            mNoappointment.setVisibility(View.GONE);
            mRecycleView = findViewById(R.id.recycle);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(), DividerItemDecoration.VERTICAL);
            mRecycleView.addItemDecoration(dividerItemDecoration);
            mTxtDate.setText(""+ DateFormate.ParseDate(date.toString()));
            // The month is turned back to 0-based, because GetData passes it straight to
            // Calendar.MONTH.
            GetData(mDate,mMonth-1,mYear);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the query range from the given day at 00:00:00 to the last day of the same month,
     * also at 00:00:00. For example, day 14, month 2, year 2024 gives a start of 14 March and an
     * end of 31 March at midnight. Both are formatted by DateFormate.VisitDate and sent to
     * PatientMonthlyAppointment.
     */
    public void GetData(int Date,int Month,int Year){
        try {
            Calendar c=Calendar.getInstance();
            c.set(Calendar.YEAR, Year);
            c.set(Calendar.MONTH, Month);
            c.set(Calendar.DATE, Date);
            //Start Time 00:00:00
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            //Start time Format
            String dtStart=DateFormate.VisitDate(c.getTime().toString());
            Log.i("System out","Start Time:"+dtStart);

            //End Time
            c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));

            String dtEnd=DateFormate.VisitDate(c.getTime().toString());
            Log.i("System out","Start Time:"+dtEnd);
            // With no connection, only a toast appears and no task starts, so the rows from the
            // last load stay on screen.
            if (NetworkUtils.getConnectivityStatus(VirtualVisit_phoneActivity.this)==-1){
                Toast.makeText(VirtualVisit_phoneActivity.this,getString(R.string.pleaseTurnOnInternet),Toast.LENGTH_LONG).show();
                return;
            }
            new PatientMonthlyAppointment(dtStart,dtEnd).execute();
        } catch (ParseException  e) {
            e.printStackTrace();
        }
    }

    private void openDatePicker() {
        mDateFragment = new SelectDateFragment();
        Bundle args = new Bundle();
        // The picker is given a 0-based month, matching Calendar.
        args.putInt("month", mMonth - 1);
        args.putInt("year", mYear);
        args.putInt("day", mDate);
        mDateFragment.setArguments(args);
        mDateFragment.show(getFragmentManager(), "Date picker");
    }

    /**
     * Reorders the callback's (month, date, year) arguments into showVisitsFrom's (year, month,
     * date). The month is passed through unchanged, so it must already be 0-based.
     */
    @Override
    public void selectDate(int month, int date, int year) {
        showVisitsFrom(year,month,date);

    }

    /**
     * Updates the date label before fetching, so the label shows the picked date even if GetData
     * then stops for lack of network.
     */
    private void showVisitsFrom(int yr, int month, int date) {
        try {
            Date pickedDate = null;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, yr);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, date);
            pickedDate = c.getTime();
            mTxtDate.setText(""+ DateFormate.ParseDate(pickedDate.toString()));
            GetData(date,month,yr);
        }catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mTxtDate) {
            openDatePicker();
        }
    }
    /**
     * Fetches the appointments for the range and rebuilds the list on screen. The credentials are
     * read from SharedPreferenceUtils when the task is constructed, which happens on the UI
     * thread.
     */
    public class PatientMonthlyAppointment extends AsyncTask<Void, Void, Void> {
        SoapObject soapObject;
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(VirtualVisit_phoneActivity.this);
        public String Password =SharedPreferenceUtils.getInstance().getPassword(VirtualVisit_phoneActivity.this);
        public String dtStart,dtEnd;
        CustomProgressBar mProgressDialog;

        public PatientMonthlyAppointment(String Start,String End){
            this.dtStart=Start;
            this.dtEnd=End;
            mProgressDialog= new CustomProgressBar(VirtualVisit_phoneActivity.this,"");
            // A new list is assigned at construction, before the request runs, so virtualVisits
            // already refers to this load's list while the request is still in flight.
            virtualVisits=new ArrayList<>();
            virtualVisits.clear();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed first. An exception while
         * reading the reply is told by a toast and keeps the rows read before it, and the list is
         * rebuilt all the same, so the rows shown are the ones clickedIndex reads.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            try {
                // A failed call leaves soapObject null; a toast tells it, and the empty list is
                // then shown with the "no appointment" message.
                if (soapObject != null) {
                    // The reply is read as a DataSet diffgram. Each child of NewDataSet is one
                    // appointment row, and an empty diffgram adds no rows.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) newDataSet.getProperty(i);
                            // Each column missing from a row becomes "". ksoap2 renders an empty
                            // element as the text anyType{}, and removing that text also turns it
                            // into "".
                            virtualVisits.add(new VirtualVisit(
                                    row.hasProperty("AllowTeleMedicine") ? row.getProperty("AllowTeleMedicine").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("AppStatusID") ? row.getProperty("AppStatusID").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("AppDate") ? row.getProperty("AppDate").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("AppStartTime") ? row.getProperty("AppStartTime").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("AppEndTime") ? row.getProperty("AppEndTime").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("Physician") ? row.getProperty("Physician").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("AppID") ? row.getProperty("AppID").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("OffName") ? row.getProperty("OffName").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("Visit") ? row.getProperty("Visit").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("PhyID") ? row.getProperty("PhyID").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("RecurrenceRule") ? row.getProperty("RecurrenceRule").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("RecurrenceParentID") ? row.getProperty("RecurrenceParentID").toString().replace("anyType{}", "") : "",
                                    row.hasProperty("IsRecApp") ? row.getProperty("IsRecApp").toString().replace("anyType{}", "") : ""
                            ));
                        }
                    }
                } else {
                    Toast.makeText(VirtualVisit_phoneActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(VirtualVisit_phoneActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            //Sort Result

            Collections.sort(virtualVisits, new Comparator<VirtualVisit>() {
                @Override
                public int compare(VirtualVisit s1, VirtualVisit s2) {
                    return s1.getAppStartTime().compareTo(s2.getAppStartTime());
                }
            });
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(VirtualVisit_phoneActivity.this, LinearLayoutManager.VERTICAL, false);
            mRecycleView.setLayoutManager(layoutManager);
            if (virtualVisits.size() == 0) {
                mNoappointment.setVisibility(View.VISIBLE);
            } else {
                mNoappointment.setVisibility(View.GONE);
            }
            // A new adapter is built on every load instead of updating the old one, so the list on
            // screen always reflects the virtualVisits list that clickedIndex reads.
            virtualVisitAdapter = new VirtualVisitAdapter(virtualVisits, VirtualVisit_phoneActivity.this, true);
            mRecycleView.setAdapter(virtualVisitAdapter);
            virtualVisitAdapter.notifyDataSetChanged();
        }

        /**
         * Runs off the UI thread. An IOException or XmlPullParserException is only printed, which
         * leaves soapObject null for onPostExecute to report. transport.debug is what fills
         * responseDump for the log line.
         */
        @Override
        protected Void doInBackground(Void... params) {
            HttpTransportSE transport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatientMonthlyAppointment", Constant.ConnectTimeout);
            transport.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatientMonthlyAppointment(UserName, Password, dtStart, dtEnd);
            try {
                transport.call(SOAPActions.getPatientMonthlyAppointment, envelope);
                Log.i("System out","MonthlyAppointment :"+transport.responseDump);
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException  e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The position indexes the sorted virtualVisits list that backs the current adapter.
     */
    @Override
    public void clickedIndex(int position) {
        mVirtualVisit = virtualVisits.get(position);
        OpenDialogUploadDoc();
    }

    /**
     * Yes opens DocumentUploadActivity with the whole visit as the "MyVisit" extra and keeps this
     * activity open. No goes on to the intake-form check. Touching outside the dialog does not
     * dismiss it.
     */
    public void OpenDialogUploadDoc() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(""   + getString(R.string.app_name));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.UploadDoc));
        alertDialog.setPositiveButton(getText(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent=new Intent(VirtualVisit_phoneActivity.this, DocumentUploadActivity.class);
                mIntent.putExtra("MyVisit",mVirtualVisit);
                startActivity(mIntent);
            }
        });
        alertDialog.setNegativeButton(getText(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iniCheckIntakeForm();
            }
        });
        // Showing Alert Message
        AlertDialog al = alertDialog.create();
        al.setCanceledOnTouchOutside(false);
        al.show();
    }

    /**
     * Only a recurring visit sends its own start and end times, and any other visit sends empty
     * strings. The visit counts as recurring when IsRecApp is "1" or "true" in any letter case.
     */
    private void iniCheckIntakeForm() {
        String AppID = mVirtualVisit.getAppID();
        String AppStartTime="";
        String AppEndTime="";
        if (mVirtualVisit.getIsRecApp().equals("1") || mVirtualVisit.getIsRecApp().toLowerCase().equals("true")) {
            AppStartTime=mVirtualVisit.getAppStartTime();
            AppEndTime=mVirtualVisit.getAppEndTime();
        }
        new CheckIntakeFormBeforeVideoCall(VirtualVisit_phoneActivity.this, AppID, AppStartTime, AppEndTime).execute();
    }
    /*Intake Form Dialog*/
    public void OpenDialog(final Context mContext) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(""   + getString(R.string.app_name));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.intakeform));
        // Setting OK Button
        alertDialog.setPositiveButton(mContext.getText(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                OpenIntakeForm();
            }
        });
        alertDialog.setNegativeButton(mContext.getText(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                OpenVideoScreen();
            }
        });
        // Showing Alert Message
        AlertDialog al = alertDialog.create();
        al.setCanceledOnTouchOutside(false);
        al.show();
    }

    /**
     * Sends the physician id, the physician name and AppId_videoCall to VideoCallingActivity. The
     * times are sent only for recurring visits, and empty strings otherwise. finish() only marks
     * this activity to close, so the startActivity call after it still runs. Nothing happens if no
     * visit has been tapped.
     */
    public void OpenVideoScreen() {
        if (mVirtualVisit!=null) {
            String PhyId = mVirtualVisit.getPhyID();
            String PhysicianName = mVirtualVisit.getPhysician();
            Bundle bundle = new Bundle();
            bundle.putString("PhyId", PhyId);
            bundle.putString("AppId",AppId_videoCall);
            bundle.putString("PhysicianName", PhysicianName);
            if (mVirtualVisit.getIsRecApp().equals("1") || mVirtualVisit.getIsRecApp().toLowerCase().equals("true")) {
                bundle.putString("AppStartTime",mVirtualVisit.getAppStartTime());
                bundle.putString("AppEndTime",mVirtualVisit.getAppEndTime());
            }else{
                bundle.putString("AppStartTime","");
                bundle.putString("AppEndTime","");
            }
            Intent mIntent = new Intent(this, VideoCallingActivity.class);
            mIntent.putExtras(bundle);
            finish();
            startActivity(mIntent);
        }

    }
    /**
     * Builds the same extras as OpenVideoScreen but opens IntakeFormActivity, and it also closes
     * this screen.
     */
    public void OpenIntakeForm() {
        if (mVirtualVisit!=null) {
            String PhyId = mVirtualVisit.getPhyID();
            String PhysicianName = mVirtualVisit.getPhysician();
            Bundle bundle = new Bundle();
            bundle.putString("PhyId", PhyId);
            bundle.putString("AppId",AppId_videoCall);
            bundle.putString("PhysicianName", PhysicianName);
            if (mVirtualVisit.getIsRecApp().equals("1") || mVirtualVisit.getIsRecApp().toLowerCase().equals("true")) {
                bundle.putString("AppStartTime",mVirtualVisit.getAppStartTime());
                bundle.putString("AppEndTime",mVirtualVisit.getAppEndTime());
            }else{
                bundle.putString("AppStartTime","");
                bundle.putString("AppEndTime","");
            }
            Intent mIntent = new Intent(this, IntakeFormActivity.class);
            mIntent.putExtras(bundle);
            finish();
            startActivity(mIntent);
        }

    }
    /**
     * Asks the video-call service whether the chosen visit needs an intake form and whether one is
     * saved. It also gets back the appointment id used for the call. Credentials are read at
     * construction.
     */
    public class CheckIntakeFormBeforeVideoCall extends AsyncTask<Void, Void, Void> {
        SoapPrimitive soapPrimitive;
        String UserName, Password,AppID,AppStartTime,AppEndTime;
        Context mContext;
        CustomProgressBar mProgressDialog;
        public CheckIntakeFormBeforeVideoCall(Context mContext, String AppID,String AppStartTime,String AppEndTime) {
            this.UserName = SharedPreferenceUtils.getInstance().getLoginUser(mContext);
            this.Password = SharedPreferenceUtils.getInstance().getPassword(mContext);
            this.mContext = mContext;
            this.AppID = AppID;
            this.AppStartTime = AppStartTime;
            this.AppEndTime = AppEndTime;
            mProgressDialog = new CustomProgressBar(mContext, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            try {
                String soapOutput = soapPrimitive.toString();
                // The reply is expected as "appId,needed,saved". A reply without a comma changes
                // nothing. Fewer than three tokens throws NoSuchElementException, and a null reply
                // throws NullPointerException; the catch below tells the user, and no screen opens.
                if (soapOutput.contains(",")) {
                    StringTokenizer stringTokenizer = new StringTokenizer(soapOutput, ",");
                    AppId_videoCall = stringTokenizer.nextToken();
                    String formNeeded = stringTokenizer.nextToken();
                    String formSaved = stringTokenizer.nextToken();
                    // For example, the reply "123,true,false" stores "123" and opens the intake
                    // form directly. "123,true,true" asks through OpenDialog, and a reply whose
                    // second token is anything but "true" opens the video call.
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
                e.printStackTrace();
                Toast.makeText(VirtualVisit_phoneActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * IOException, XmlPullParserException and a reply that is not a SoapPrimitive are only
         * printed, which leaves soapPrimitive null. onPostExecute then throws
         * NullPointerException, and its catch shows the error toast.
         */
        @Override
        protected Void doInBackground(Void... params) {
            HttpTransportSE transport = new HttpTransportSE("https://api.portal.example/PCVideoCallService.asmx?op=CheckIntakeFormBeforeVideoCall", Constant.ConnectTimeout);
            transport.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().CheckIntakeForm(UserName, Password, AppID, AppStartTime, AppEndTime);
            try {
                transport.call(SOAPActions.CheckIntakeForm, envelope);
                Log.i("System out", "CheckIntakeForm :" + transport.responseDump);
                soapPrimitive = (SoapPrimitive) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }  catch (ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
