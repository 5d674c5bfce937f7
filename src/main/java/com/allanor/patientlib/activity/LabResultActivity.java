/*
 * Lists the patient's lab test results, fetched over SOAP. When a network is available, onCreate
 * starts getPatietLabResults. Its constructor resets labResults, the background step calls the
 * service with the stored login, password and test-results value, and onPostExecute turns each row
 * of the diffgram's NewDataSet into a LabResult before showList builds the RecyclerView. A tapped
 * row comes back through clickedIndex, which opens LabResultDetailsActivity with that LabResult.
 * The task, the adapter and clickedIndex share the one labResults list, so row positions match
 * list indices.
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
import com.allanor.patientlib.adapter.LabResultAdapter;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.LabResult;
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

public class LabResultActivity extends AppCompatActivity implements View.OnClickListener, ClickedIndex {
private Toolbar mToolbar;
public RecyclerView mRecycleView;
public TextView mNodata;
public LabResultAdapter labResultAdapter;
/**
 * A new list is made by each getPatietLabResults constructor. It stays null when onCreate found no
 * network, but then showList never runs and no row can be clicked.
 */
public ArrayList<LabResult> labResults;
/** The load started in onCreate; its progress dialog is closed with the screen. */
private getPatietLabResults resultsTask;
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the encounter screen layout, which supplies the recycle list and the mNodata
        // view.
        setContentView(R.layout.activity_encounter);

        if (getResources().getBoolean(R.bool.portrait_only)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {

        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText(getApplicationContext().getString(R.string.testresults)+"");

        ImageView mBack = mToolbar.findViewById(R.id.img_back);
        mBack.setOnClickListener(this);

        TextView mNext = mToolbar.findViewById(R.id.textView4);
        mNext.setVisibility(View.GONE);

        mNodata = findViewById(R.id.mNodata);
        mRecycleView = findViewById(R.id.recycle);

        // -1 means no network connection
        if(NetworkUtils.getConnectivityStatus(LabResultActivity.this)== -1) {
        Toast.makeText(LabResultActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
        resultsTask = new getPatietLabResults();
        resultsTask.execute();
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

    /**
     * A screen destroyed while its results load (e.g. rotated where portrait is not forced) must
     * not leave the dialog on its window; the load's own dismiss later does nothing.
     */
    @Override
    protected void onDestroy() {
        // Null when onCreate found no network and started no task.
        if (resultsTask != null) {
            resultsTask.mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void clickedIndex(int index) {
        // index is an adapter position and indexes the same labResults list the adapter shows. The
        // LabResult travels as a Serializable inside a nested Bundle under the "bundle" extra,
        // which is where LabResultDetailsActivity looks for it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("LabResult", labResults.get(index));
        Intent intent = new Intent(LabResultActivity.this, LabResultDetailsActivity.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
        finish();
        }
        }


/**
 * Runs once per load, on the main thread, from onPostExecute. An empty list hides the RecyclerView
 * and shows mNodata, yet an adapter is still set over that list. Each call adds one more divider
 * decoration to the RecyclerView.
 */
public void showList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(LabResultActivity.this,LinearLayoutManager.VERTICAL,false);
        mRecycleView.setLayoutManager(layoutManager);

        if (labResults.size() == 0) {
        mRecycleView.setVisibility(View.GONE);
        mNodata.setVisibility(View.VISIBLE);
        } else {
        mRecycleView.setVisibility(View.VISIBLE);
        mNodata.setVisibility(View.GONE);

        }
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(),
        DividerItemDecoration.VERTICAL);
        mRecycleView.addItemDecoration(dividerItemDecoration);
        labResultAdapter = new LabResultAdapter(labResults, LabResultActivity.this,  true );
        mRecycleView.setAdapter(labResultAdapter);
}

public ArrayList<LabResult> getData() {

        return new ArrayList<>();
        }

/**
 * Fetches and parses the results. The constructor and the field initializers run on the UI thread
 * at creation, so the preference reads, the spinner and the reset of labResults are all in place
 * before onPreExecute. The background step only fills soapObject.
 */
public class getPatietLabResults extends AsyncTask<Void, Void, Void> {
public String UserName= SharedPreferenceUtils.getInstance().getLoginUser(LabResultActivity.this);
public String Password=SharedPreferenceUtils.getInstance().getPassword(LabResultActivity.this);
CustomProgressBar mProgressDialog = new CustomProgressBar(LabResultActivity.this, "");
public String Results;



    public getPatietLabResults(){
        try{
            // If reading the stored value fails, the error is printed and Results stays null; it
            // is still passed to the request builder.
            Results=SharedPreferenceUtils.getInstance().gettestResults(LabResultActivity.this);
        }catch (Exception e) {
            e.printStackTrace();
        }
        labResults = new ArrayList<>();
        labResults.clear();
    }
SoapObject soapObject;

@Override
protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
        }

@Override
protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try{
        // The response is read as a DataSet: a diffgram whose NewDataSet holds one SoapObject per
        // row. A diffgram with no properties leaves the list empty, which showList reports with
        // mNodata.
        if(soapObject!=null) {
        SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
        if (diffgram.getPropertyCount() > 0) {

        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
        SoapObject row = (SoapObject) newDataSet.getProperty(i);

        String Orderby = "";
        String Status = "";
        String OrderDateTime = "";
        String OrderText = "";
        String ResultAvailable = "";
        String TestID = "";
        String TestCenterType = "";
        String LOINC_NUM = "";
        String LONG_COMMON_NAME = "";
        String Indication = "";
        String OrderText1 = "";

        // Every column is optional and defaults to empty. ksoap2 prints an empty element as
        // anyType{}, so that text is stripped; an empty Indication, for example, becomes "".
        if (row.hasProperty("Orderby"))
        Orderby = row.getProperty("Orderby").toString().replace("anyType{}", "");
        if (row.hasProperty("Status"))
        Status = row.getProperty("Status").toString().replace("anyType{}", "");
        if (row.hasProperty("OrderDateTime"))
        OrderDateTime = row.getProperty("OrderDateTime").toString().replace("anyType{}", "");
        if (row.hasProperty("OrderText"))
        OrderText = row.getProperty("OrderText").toString().replace("anyType{}", "");
        if (row.hasProperty("ResultAvailable"))
        ResultAvailable = row.getProperty("ResultAvailable").toString().replace("anyType{}", "");
        if (row.hasProperty("TestID"))
        TestID = row.getProperty("TestID").toString().replace("anyType{}", "");
        if (row.hasProperty("TestCenterType"))
        TestCenterType = row.getProperty("TestCenterType").toString().replace("anyType{}", "");
        if (row.hasProperty("LOINC_NUM"))
        LOINC_NUM = row.getProperty("LOINC_NUM").toString().replace("anyType{}", "");
        if (row.hasProperty("LONG_COMMON_NAME"))
        LONG_COMMON_NAME = row.getProperty("LONG_COMMON_NAME").toString().replace("anyType{}", "");
        if (row.hasProperty("Indication"))
        Indication = row.getProperty("Indication").toString().replace("anyType{}", "");
        if (row.hasProperty("OrderText1"))
        OrderText1 = row.getProperty("OrderText1").toString().replace("anyType{}", "");

        // Values go to the constructor in the order read here. The detail screen reads
        // LONG_COMMON_NAME, OrderText, Status, OrderText1 and OrderDateTime back through getters.
        labResults.add(new LabResult(Orderby, Status, OrderDateTime, OrderText, ResultAvailable, TestID,TestCenterType, LOINC_NUM,LONG_COMMON_NAME, Indication, OrderText1));
        }


        }

        } else {
        // The request failed (printed in doInBackground): say so, as the list below stays empty.
        Toast.makeText(LabResultActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
        // Runs on success and failure alike, so a failed load still shows the empty-list view.
        showList();
        }catch (Exception e){
        e.printStackTrace();
        }
        // Kept outside the try so the spinner closes even when parsing throws, for example on a
        // row that is not a SoapObject.
        mProgressDialog.dismiss();
        }

@Override
protected Void doInBackground(Void... params) {

        // Constant.ConnectTimeout is the transport timeout. debug=true makes ksoap2 keep the raw
        // request and response dumps.
        HttpTransportSE httpTransport = new HttpTransportSE("https://api.example/PCPortal.asmx?op=getPatietEncounterNotes", Constant.ConnectTimeout);
        httpTransport.debug = true;

        SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietLabResults(UserName,Password,Results);
        try{
        // The action name comes from SOAPActions. An IOException or XmlPullParserException leaves
        // soapObject null for onPostExecute.
        httpTransport.call(SOAPActions.getPatietLabResults, envelope);
        soapObject = (SoapObject) envelope.getResponse();
        } catch (IOException e) {
        e.printStackTrace();
        } catch (XmlPullParserException e) {
        e.printStackTrace();
        }
        return null;

        }

        }

}
