/*
 * Lists the patient's providers and opens a detail screen for the one tapped. onCreate sets up the
 * toolbar on the activity_education_material layout and, unless NetworkUtils reports -1, runs
 * getPatientProviderInfo. That task resets providers, makes a SOAP call off the UI thread and,
 * back on it, turns each result row into a Provider. showList then binds that list to the
 * RecyclerView through ProviderAdapter. clickedIndex looks up the tapped position in the same list
 * and passes that Provider to ProviderDetailsActivity.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.ProviderAdapter;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.Provider;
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
 * Acts as the click listener for the back arrow and is passed to ProviderAdapter as its
 * ClickedIndex callback.
 */
public class ProviderActivity extends AppCompatActivity implements View.OnClickListener, ClickedIndex {

    private Toolbar mToolbar;
    public RecyclerView mRecycleView;
    /**
     * Null until getPatientProviderInfo is constructed. After that, the same list object is handed
     * to the adapter, so positions received in clickedIndex index into it.
     */
    ArrayList<Provider> providers;
    ProviderAdapter providerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The education-material layout is reused for this list; its textView4 is hidden below.
        setContentView(R.layout.activity_education_material);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) mToolbar.findViewById(R.id.txt_title)).setText(getApplicationContext().getString(R.string.provider));
        mToolbar.findViewById(R.id.img_back).setOnClickListener(this);
        mToolbar.findViewById(R.id.textView4).setVisibility(View.GONE);
        mRecycleView = findViewById(R.id.recycle);

        // When NetworkUtils reports -1 no task is created, so providers stays null and
        // showList() is never reached.
        if (NetworkUtils.getConnectivityStatus(ProviderActivity.this) == -1) {
            Toast.makeText(ProviderActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new getPatientProviderInfo().execute();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back)
            finish();

    }

    /**
     * Installs a vertical layout manager, a divider and a new adapter. Each call adds another
     * divider decoration, and the task calls it once per load.
     */
    public void showList() {
        if(providers!=null){
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(ProviderActivity.this, LinearLayoutManager.VERTICAL, false);
            mRecycleView.setLayoutManager(mLayoutManager);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(), DividerItemDecoration.VERTICAL);
            mRecycleView.addItemDecoration(dividerItemDecoration);
            providerAdapter = new ProviderAdapter(providers, ProviderActivity.this, true);
            mRecycleView.setAdapter(providerAdapter);
        }
    }

    @Override
    public void clickedIndex(int position) {
        Bundle sendBundle = new Bundle();
        sendBundle.putSerializable("Provider", providers.get(position));
        Intent intent=new Intent(ProviderActivity.this,ProviderDetailsActivity.class);
        intent.putExtra("bundle",sendBundle);
        startActivity(intent);
        // Replaces the default transition with the push-up animations for both screens.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }


    /**
     * Loads the provider list. The constructor reads the credentials and creates a fresh list,
     * onPreExecute shows the dialog, and doInBackground makes the SOAP call. onPostExecute fills
     * the list, calls showList and then closes the dialog.
     */
    public class getPatientProviderInfo extends AsyncTask<Void, Void, Void> {

        public String UserName, Password;
        SoapObject soapObject;
        CustomProgressBar mProgressDialog = new CustomProgressBar(ProviderActivity.this, "");

        public getPatientProviderInfo() {
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(ProviderActivity.this);
            Password = SharedPreferenceUtils.getInstance().getPassword(ProviderActivity.this);
            // Creating the list here, on the UI thread when the task is built, means showList
            // always finds a non-null list, even when the request fails.
            providers = new ArrayList<>();
            providers.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null soapObject means the call threw in doInBackground. A toast is shown and the
            // list stays empty.
            if (soapObject != null) {
                SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                if (diffgram.getPropertyCount() > 0) {
                    SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                    // Each child of NewDataSet is one provider row, and all ten elements are read
                    // from every row in the order the Provider constructor takes them. The
                    // anyType{} text that ksoap2 prints for an empty element is stripped to "".
                    // For example, three rows give three Providers at positions 0 to 2.
                    for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) newDataSet.getProperty(i);
                        String Uname = row.getProperty("Uname").toString();
                        Uname = Uname.replace("anyType{}", "");
                        String UserId = row.getProperty("UserId").toString();
                        UserId = UserId.replace("anyType{}", "");
                        String FirstName= row.getProperty("FirstName").toString();
                        FirstName = FirstName.replace("anyType{}", "");
                        String LastName = row.getProperty("LastName").toString();
                        LastName = LastName.replace("anyType{}", "");
                        String PhyName = row.getProperty("PhyName").toString();
                        PhyName = PhyName.replace("anyType{}", "");
                        String OfficePhone = row.getProperty("OfficePhone").toString();
                        OfficePhone = OfficePhone.replace("anyType{}", "");
                        String MobilePhone = row.getProperty("MobilePhone").toString();
                        MobilePhone = MobilePhone.replace("anyType{}", "");
                        String User_Medi_License = row.getProperty("User_Medi_License").toString();
                        User_Medi_License = User_Medi_License.replace("anyType{}", "");
                        String User_NPI = row.getProperty("User_NPI").toString();
                        User_NPI = User_NPI.replace("anyType{}", "");
                        String EmailID = row.getProperty("EmailID").toString();
                        EmailID = EmailID.replace("anyType{}", "");
                        Provider provider = new Provider(Uname, UserId, FirstName,LastName,
                                PhyName, OfficePhone,MobilePhone,User_Medi_License,User_NPI,EmailID);
                        providers.add(provider);
                    }
                }
            } else {
                Toast.makeText(ProviderActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // Called even when the request failed (the user is told), so the recycler is set up
            // with an empty list and the dialog is still dismissed.
            showList();
            mProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // One request with the shared Constant.ConnectTimeout. Either caught exception leaves
            // soapObject null, which onPostExecute reports.
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.clinicportal.example/PCPortal.asmx?op=getPatientProviderInfo", Constant.ConnectTimeout);
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope soapSerializationEnvelope = SOAPRequest.getInstance().buildgetPatientProviderInfo(UserName, Password);
            try {
                androidHttpTransport.call(SOAPActions.getPatientProviderInfo, soapSerializationEnvelope);
                soapObject = (SoapObject) soapSerializationEnvelope.getResponse();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            return null;
        }
    }


}
