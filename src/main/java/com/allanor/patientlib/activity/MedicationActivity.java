/*
 * Lists the logged-in patient's medications and opens a detail screen for the one tapped. onCreate
 * checks connectivity and starts getPatietMedications, keeping a reference so onDestroy can close
 * its progress dialog. The task fetches rows over SOAP, turns each row into a Medication in the
 * shared medications list, and then calls showList, which either fills the RecyclerView through
 * MedicationAdapter or shows the no-data view. clickedIndex takes a position into that same list,
 * packs the chosen Medication into a bundle and starts MedicationDetailsActivity.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.MedicationAdapter;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.Medication;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity handles the toolbar back icon as a click listener and receives row positions
 * through ClickedIndex; the adapter is given this activity in showList.
 */
public class MedicationActivity extends AppCompatActivity implements View.OnClickListener, ClickedIndex {
    private Toolbar mToolbar;
    public RecyclerView mRecycleView;
    public TextView mNodata;
    /**
     * The list is created by each task's constructor and then shared by showList, the adapter and
     * clickedIndex, so positions reported to clickedIndex index this list.
     */
    public ArrayList<Medication> medications;
    public MedicationAdapter medicationAdapter;
    /** The load started in onCreate; its progress dialog is closed with the screen. */
    private getPatietMedications medicationsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reuses the activity_encounter layout, which supplies the toolbar, the
        // recycle list and the mNodata view looked up below.
        setContentView(R.layout.activity_encounter);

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
        mTitle.setText(""+this.getApplicationContext().getString(R.string.medication));


        ImageView mBack=mToolbar.findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        TextView textView4=mToolbar.findViewById(R.id.textView4);
        // textView4 in the shared toolbar layout is hidden on this screen.
        textView4.setVisibility(View.GONE);


        mNodata=findViewById(R.id.mNodata);
        mRecycleView=findViewById(R.id.recycle);


        // Without a network the task is never started, so showList is not called and neither the
        // list nor the no-data view is updated.
        if (NetworkUtils.getConnectivityStatus(MedicationActivity.this) == -1) {

            Toast.makeText(MedicationActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();

        } else {
            // The task is kept in a field only so onDestroy can reach its dialog.
            medicationsTask = new getPatietMedications();
            medicationsTask.execute();

        }
    }

    /**
     * A screen destroyed while its medications load (e.g. rotated where portrait is not forced) must
     * not leave the dialog on its window; the load's own dismiss later does nothing.
     */
    @Override
    protected void onDestroy() {
        // medicationsTask is null when the screen opened offline, so there is then no dialog to
        // dismiss.
        if (medicationsTask != null) {
            medicationsTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }

    }





    /**
     * Called once per load from onPostExecute, after the list has been filled. A layout manager, a
     * vertical divider and a new adapter are attached on each call.
     */
    public void showList(){
        LinearLayoutManager mLayoutmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(mLayoutmanager);
        // An empty list hides the RecyclerView and shows the no-data view instead. This covers
        // both a failed request and a response with no rows.
        if(medications.size()==0){

            mRecycleView.setVisibility(View.GONE);
            mNodata.setVisibility(View.VISIBLE);
        }
        else {

            mRecycleView.setVisibility(View.VISIBLE);
            mNodata.setVisibility(View.GONE);
        }
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                mRecycleView.getContext(),
                mLayoutmanager.getOrientation()
        );
        mRecycleView.addItemDecoration(mDividerItemDecoration);
        // The adapter gets the same list reference, so its rows and clickedIndex positions line
        // up.
        medicationAdapter=new MedicationAdapter(medications,this,true);
        mRecycleView.setAdapter(medicationAdapter);

    }

    public  ArrayList<Medication> getData(){
        return new ArrayList<>();
    }

    public class getPatietMedications extends AsyncTask<Void,Void,Void>{
        /**
         * Each task starts a fresh list, so a new load never keeps rows from an earlier one.
         */
        public getPatietMedications() {
            medications=new ArrayList<>();
            medications.clear();

        }



        /**
         * Java runs field initializers before the constructor body, so the credentials and the
         * dialog are created on the caller's thread when the task is constructed.
         */
        public String UserName = SharedPreferenceUtils.getInstance().getLoginUser(MedicationActivity.this);
        public String Password = SharedPreferenceUtils.getInstance().getPassword(MedicationActivity.this);

        SoapObject soapObject;

        /**
         * The dialog is created with an empty message and is also dismissed from onDestroy through
         * this field.
         */
        CustomProgressBar mProgressDialog=new CustomProgressBar(MedicationActivity.this,"");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null soapObject means the call threw; the list stays empty, the no-data view is
            // shown and a toast says the request failed.
            if (soapObject!=null){

                // The response holds a diffgram whose NewDataSet children are the rows. Unlike the
                // rights parse, nothing here catches runtime exceptions from the response shape.
                SoapObject Diffgram = (SoapObject) soapObject.getProperty("diffgram");
                if (Diffgram.getPropertyCount() > 0) {

                    SoapObject NewDataSet = (SoapObject) Diffgram.getProperty("NewDataSet");

                    // Rows are added in response order, so list position i corresponds to
                    // NewDataSet row i.
                    for (int i = 0; i < NewDataSet.getPropertyCount(); i++) {
                        SoapObject resultobject = (SoapObject) NewDataSet.getProperty(i);

                        // Every row is read for the same 17 named fields without hasProperty
                        // checks, and "anyType{}", which ksoap2 gives for empty elements, is
                        // stripped to an empty string.
                        String Medication_ID = resultobject.getProperty("Medication_ID").toString().replace("anyType{}", "");
                        String FirstDataBankMedID = resultobject.getProperty("FirstDataBankMedID").toString().replace("anyType{}", "");
                        String MedicationName = resultobject.getProperty("MedicationName").toString().replace("anyType{}", "");
                        String BrandName = resultobject.getProperty("BrandName").toString().replace("anyType{}", "");
                        String GenericName = resultobject.getProperty("GenericName").toString().replace("anyType{}", "");
                        String Form = resultobject.getProperty("Form").toString().replace("anyType{}", "");
                        String Doseasfree = resultobject.getProperty("Doseasfree").toString().replace("anyType{}", "");
                        String Dose = resultobject.getProperty("Dose").toString().replace("anyType{}", "");
                        String DoseTiming = resultobject.getProperty("DoseTiming").toString().replace("anyType{}", "");
                        String Strength = resultobject.getProperty("Strength").toString().replace("anyType{}", "");
                        String Quantity = resultobject.getProperty("Quantity").toString().replace("anyType{}", "");
                        String Route = resultobject.getProperty("Route").toString().replace("anyType{}", "");
                        String Refill = resultobject.getProperty("Refill").toString().replace("anyType{}", "");
                        String StartDate = resultobject.getProperty("StartDate").toString().replace("anyType{}", "");
                        String Deleted = resultobject.getProperty("Deleted").toString().replace("anyType{}", "");
                        String PrescribedBy = resultobject.getProperty("PrescribedBy").toString().replace("anyType{}", "");
                        String PharmaNotes = resultobject.getProperty("PharmaNotes").toString().replace("anyType{}", "");
                        medications.add(new Medication(Medication_ID,FirstDataBankMedID,MedicationName,BrandName,GenericName,Form,Doseasfree,Dose,DoseTiming,Strength,Quantity,Route,Refill,StartDate,Deleted,PrescribedBy,PharmaNotes,false));


                    }

                }
            } else {
                Toast.makeText(MedicationActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // showList runs on both success and failure, so a failed call still ends with the
            // no-data view, and the dialog is dismissed after the list is built.
            showList();
            mProgressDialog.dismiss();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The endpoint and timeout follow the same pattern as the rights call, with the
            // envelope built from the captured credentials.
            HttpTransportSE aht = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatietMedications", Constant.ConnectTimeout);
            aht.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietMedications(UserName,Password);

            try {
                aht.call(SOAPActions.getPatietMedications, envelope);
                // On IOException or XmlPullParserException, soapObject stays null, which makes
                // onPostExecute show the failure toast.
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    @Override
    public void clickedIndex(int position) {

        Bundle args = new Bundle();
        // The extra key "bundle" and the inner key "Medications" must match what
        // MedicationDetailsActivity reads. putSerializable requires Medication to be Serializable.
        args.putSerializable("Medications",medications.get(position));
        Intent mIntent=new Intent(MedicationActivity.this, MedicationDetailsActivity.class);
        mIntent.putExtra("bundle",args);
        startActivity(mIntent);
        // The push-up animation replaces the default transition for the detail screen.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }
}
