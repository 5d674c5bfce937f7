/*
 * Loads clinic encounter notes for the logged-in patient from a SOAP web service and lists them,
 * or shows a no-data label when nothing comes back. When a connection is reported, onCreate builds
 * the toolbar and creates one background task. The task's constructor clears the shared
 * encounterNotes list, reads the credentials and turns the stored comma-separated ids into a
 * quoted list for the request. doInBackground makes the call, onPostExecute reads each row field
 * by field into an EncounterNotes object, and showList binds the list and switches between the
 * recycler view and the label. onDestroy closes the task's progress dialog if the screen is
 * destroyed before the task finishes.
 */
package com.allanor.patientlib.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.EncounterNotesAdapter;
import com.allanor.patientlib.model.EncounterNotes;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class EncounterActivity extends AppCompatActivity implements View.OnClickListener {
    public RecyclerView mRecycleView;
    private Toolbar mToolbar;
    /**
     * This list is shared by the task and showList. It is cleared by each task's constructor and
     * added to only in onPostExecute.
     */
    public ArrayList<EncounterNotes> encounterNotes = new ArrayList<>();
    public EncounterNotesAdapter encounterNotesAdapter;
    public TextView mNodata;
    /** The load started in onCreate; its progress dialog is closed with the screen. */
    private getPatietEncounterNotes notesTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encounter);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Any exception during view setup or task start is logged, and the screen keeps whatever
        // had been set up before it.
        try {

            mToolbar = findViewById(R.id.action_bar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setHomeButtonEnabled(false); //for back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);//for back button
            getSupportActionBar().setDisplayShowHomeEnabled(false);//for back button
            getSupportActionBar().setDisplayShowTitleEnabled(false); //for setTitle
            ((TextView) mToolbar.findViewById(R.id.txt_title)).setText("" + getApplicationContext().getString(R.string.clinicnotes));
            mToolbar.findViewById(R.id.img_back).setOnClickListener(this);
            mToolbar.findViewById(R.id.textView4).setVisibility(View.GONE);

            mNodata=findViewById(R.id.mNodata);
            mRecycleView=findViewById(R.id.recycle);

            // The code treats -1 as no connection. In that case only a toast is shown and no task
            // is created, so notesTask stays null and onDestroy skips the dismiss.
            if(NetworkUtils.getConnectivityStatus(EncounterActivity.this) == -1){
                Toast.makeText(EncounterActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            }else{
                notesTask = new getPatietEncounterNotes();
                notesTask.execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A screen destroyed while its notes load (e.g. rotated where portrait is not forced) must
     * not leave the dialog on its window; the load's own dismiss later does nothing.
     */
    @Override
    protected void onDestroy() {
        if (notesTask != null) {
            notesTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
    /**
     * One getPatietEncounterNotes request. The constructor does all the preparation: it clears the
     * shared list, reads the credentials, builds the progress dialog and builds the id list.
     * Execute must therefore follow construction.
     */
    public class getPatietEncounterNotes extends AsyncTask<Void, Void, Void> {
        SoapObject response;
        public String UserName,Password;
        /**
         * The quoted id list sent with the request, built in the constructor.
         */
        public String mResult;
        CustomProgressBar mProgressDialog;
        public getPatietEncounterNotes() {
            // Clearing here, before execute, removes rows from any earlier load before new ones
            // are appended.
            encounterNotes.clear();
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(EncounterActivity.this);
            Password = SharedPreferenceUtils.getInstance().getPassword(EncounterActivity.this);
            mProgressDialog=new CustomProgressBar(EncounterActivity.this,"");
            try{

                // Quote each comma-separated id: a,b -> 'a','b'
                String storedIds = SharedPreferenceUtils.getInstance().getencounterNotes(EncounterActivity.this);
                // Commas separate the ids, and the tokenizer skips empty entries, so a,,b also
                // gives 'a','b'.
                StringTokenizer st1 = new StringTokenizer(storedIds, ",");
                mResult = "";
                while (st1.hasMoreTokens()) {
                    String id = st1.nextToken();
                    mResult = mResult + "'" + id + "',";
                }
                // This drops the trailing comma, so 'a','b', becomes 'a','b'. With no stored ids
                // mResult is still empty here: substring(0, -1) throws, the catch below logs it,
                // and mResult stays empty.
                mResult = mResult.substring(0, mResult.length() - 1);
                Log.i("System out", "dsdsds:" + mResult);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the request and dismissed at the end of onPostExecute, or
            // by onDestroy.
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(response!=null) {
                try {
                    // Parsing sits inside the try, so a row of unexpected shape ends the loop but
                    // keeps the rows already added. showList still runs afterward.
                    final SoapObject diffgram = (SoapObject) response.getProperty("diffgram");

                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        for (int k = 0; k < newDataSet.getPropertyCount(); k++) {
                            SoapObject row = (SoapObject) newDataSet.getProperty(k);
                            String IDwithtype;
                            // Each field is read only if the row has it. A missing element and an
                            // element printed as anyType{} both become an empty string.
                            if(row.hasProperty("IDwithtype")){
                                IDwithtype = row.getProperty("IDwithtype").toString().replace("anyType{}", "");
                            } else {
                                IDwithtype ="";
                            }
                            String TemplateID;
                            if(row.hasProperty("TemplateID")) {
                                TemplateID = row.getProperty("TemplateID").toString().replace("anyType{}", "");
                            }else {
                                TemplateID="";
                            }
                            String UnSignNoteText;
                            if(row.hasProperty("UnSignNoteText")) {
                                UnSignNoteText = row.getProperty("UnSignNoteText").toString().replace("anyType{}", "");
                            }else {
                                UnSignNoteText="";
                            }
                            String SignNoteText;
                            if(row.hasProperty("SignNoteText")) {
                                SignNoteText =row.getProperty("SignNoteText").toString().replace("anyType{}", "");
                            }else {
                                SignNoteText="";
                            }
                            String CreatedBy;
                            if(row.hasProperty("CreatedBy")) {
                                CreatedBy = row.getProperty("CreatedBy").toString().replace("anyType{}", "");
                            }else {
                                CreatedBy="";
                            }
                            String ID;
                            if(row.hasProperty("ID")) {
                                ID = row.getProperty("ID").toString().replace("anyType{}", "");
                            }else {
                                ID="";
                            }
                            String AppID;
                            if(row.hasProperty("AppID")) {
                                AppID = row.getProperty("AppID").toString().replace("anyType{}", "");
                            }else {
                                AppID ="";
                            }
                            String FileName;
                            if(row.hasProperty("FileName")) {
                                FileName =row.getProperty("FileName").toString().replace("anyType{}", "");
                            }else {
                                FileName="";
                            }
                            String AddDate;
                            if(row.hasProperty("AddDate")) {
                                AddDate = row.getProperty("AddDate").toString().replace("anyType{}", "");
                            }else {
                                AddDate="";
                            }
                            String UName;
                            if(row.hasProperty("UName")) {
                                UName = row.getProperty("UName").toString().replace("anyType{}", "");
                            }else {
                                UName="";
                            }

                            String IsSign;
                            if(row.hasProperty("IsSign")) {
                                IsSign = row.getProperty("IsSign").toString().replace("anyType{}", "");
                            }else {
                                IsSign="";
                            }
                            String SignBy;
                            if(row.hasProperty("SignBy")) {
                                SignBy = row.getProperty("SignBy").toString().replace("anyType{}", "");
                            }else {
                                SignBy="";
                            }
                            String SignBy2;
                            if(row.hasProperty("SignBy2")) {
                                SignBy2 = row.getProperty("SignBy2").toString().replace("anyType{}", "");
                            }else {
                                SignBy2="";
                            }
                            String SignDate;
                            if(row.hasProperty("SignDate")) {
                                SignDate = row.getProperty("SignDate").toString().replace("anyType{}", "");
                            }else {
                                SignDate="";
                            }

                            // The fourteen arguments are positional and all strings, so reordering
                            // them would put values into the wrong EncounterNotes fields without
                            // any compile error.
                            encounterNotes.add(new EncounterNotes(IDwithtype,TemplateID,UnSignNoteText,SignNoteText,CreatedBy,ID,AppID,FileName,AddDate,UName,IsSign,SignBy,SignBy2,
                                    SignDate));
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EncounterActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // This runs even when response is null, so the no-data label appears after a failed
            // call, under the toast that says it failed.
            showList();
            mProgressDialog.dismiss();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // This runs on the worker thread with a fixed endpoint and the shared connect timeout.
            // IO or XML parse failures are logged and leave response null.
            HttpTransportSE ht = new HttpTransportSE("https://api.clinic-portal.example/PCPortal.asmx?op=getPatietEncounterNotes",Constant.ConnectTimeout);
            ht.debug = true;
            // The request carries the credentials and the quoted id list from the constructor.
            // mResult is empty when no ids were stored.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietEncounterNotes(UserName, Password, mResult);
            try {
                ht.call(SOAPActions.getPatietEncounterNotes, envelope);

                // The ids asked for, not the response, which holds the patient's notes.
                Log.i("System out", "EncounterNotes :"+mResult);

                // This field is written on the worker thread and read in onPostExecute on the UI
                // thread, and AsyncTask orders those two steps.
                response = (SoapObject)envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Chooses what is visible from the list size. An empty list hides the recycler view and shows
     * mNodata, and any other size does the reverse. The adapter is still set on an empty list, and
     * each call adds one more divider decoration.
     */
    public void showList(){
        LinearLayoutManager llm = new LinearLayoutManager(EncounterActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(llm);
        if(encounterNotes.size()==0){
            mRecycleView.setVisibility(View.GONE);
            mNodata.setVisibility(View.VISIBLE);
        }else{
            mRecycleView.setVisibility(View.VISIBLE);
            mNodata.setVisibility(View.GONE);
        }
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(),
                DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(mDividerItemDecoration);
        encounterNotesAdapter = new EncounterNotesAdapter(encounterNotes, this,true);
        mRecycleView.setAdapter(encounterNotesAdapter);
    }
}
