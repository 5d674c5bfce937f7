/*
 * Shows a patient's scanned documents and PDF forms in three expandable groups, filtered by a
 * visit and a document type picked from two spinners. On create, if the device is online,
 * GetVisitDoctypeList fetches the filter options over SOAP. It fills both spinners behind an "All"
 * entry with ID "0", then starts GeneralScanDocumetList with the current filter IDs; the Search
 * button starts that second task again. The spinner listeners keep VisitID and DocTypeID in step
 * with the selections, and showList binds the three result lists to the expandable list. Tapping a
 * child row opens Document_ViewActivity with that document's IDs and a flag saying whether it is
 * an editable PDF form.
 */
package com.allanor.patientlib.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.ExpandableListAdapter;
import com.allanor.patientlib.interfacecommunicator.ExpantableClickedIndex;
import com.allanor.patientlib.model.DocVisitType;
import com.allanor.patientlib.model.DocumentType;
import com.allanor.patientlib.model.Documents;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DocumentActivity extends AppCompatActivity implements View.OnClickListener, ExpantableClickedIndex {

    private Toolbar mToolbar;
    public Spinner mSpiVisit, mSpiDocType;
    public Button mSearch;
    public RecyclerView rcy_document;
    /**
     * Backing lists for the two spinners. SetSpinData builds the adapters straight from these
     * lists, so spinner position i is list index i. Once loaded, index 0 is the "All" entry.
     */
    public ArrayList<DocVisitType> docVisitTypes = new ArrayList<>();
    public ArrayList<DocumentType> documentTypes = new ArrayList<>();
    public ExpandableListView mExplist;
    public TextView mNodata;
    /**
     * Rows of the three result groups. Each GeneralScanDocumetList run refills them, and showList
     * shows them under its three headers.
     */
    public ArrayList<Documents> documents = new ArrayList<>();
    public ArrayList<Documents> FilledPDFForms = new ArrayList<>();
    public ArrayList<Documents> BlankPDFForms = new ArrayList<>();
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<Documents>> listDataChild;
    /**
     * Filter IDs sent with each document search. "0" is the ID of the "All" entry, and both IDs
     * start as "0", so the first search asks for everything.
     */
    public String VisitID = "0";
    public String DocTypeID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        // Portrait is locked only when this resource flag is true, so it can differ by device
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mToolbar = findViewById(R.id.action_bar);
        setSupportActionBar(mToolbar);
        TextView mTitle = mToolbar.findViewById(R.id.txt_title);
        mTitle.setText("" + getApplicationContext().getString(R.string.document));
        TextView mBack = mToolbar.findViewById(R.id.txt_back);
        mBack.setOnClickListener(this);

        mSpiVisit = findViewById(R.id.mSpiVisit);
        mSpiDocType = findViewById(R.id.mSpiDocType);
        mSearch = findViewById(R.id.mSearch);
        mSearch.setOnClickListener(this);
        rcy_document = findViewById(R.id.rcy_document);
        mNodata = findViewById(R.id.textView3);

        // The group indicator is placed between 50dp and 10dp from the right edge. Example: at
        // 1080px wide and density 2.0 this gives bounds 980 to 1060.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        mExplist = findViewById(R.id.mExplist);
        mExplist.setIndicatorBounds(deviceWidth - GetPixelsFromDips(50), deviceWidth - GetPixelsFromDips(10));
        // A status of -1 is treated as offline: only a toast is shown, and nothing is fetched
        // until Search is pressed.
        if (NetworkUtils.getConnectivityStatus(DocumentActivity.this) == -1) {
            Toast.makeText(DocumentActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new GetVisitDoctypeList().execute();
        }
        mSpiVisit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner position indexes docVisitTypes directly, so choosing "All" at position 0
                // stores "0".
                VisitID = docVisitTypes.get(i).getAppID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mSpiDocType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same position-to-index mapping as the visit spinner, giving "0" for "All".
                DocTypeID = documentTypes.get(i).getDocTypeID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Converts dp to pixels, rounding to nearest. Example: 50 at density
     * 2.0 gives 100.5, which truncates to 100.
     */
    public int GetPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Background fetch of the visit and document-type options. When it finishes it fills the
     * spinners and then chains into the first document search.
     */
    public class GetVisitDoctypeList extends AsyncTask<Void, Void, Void> {
        SoapObject soapObject;
        /**
         * The credentials are read when the task object is created on the main thread and are
         * later sent from the background thread.
         */
        String Username = SharedPreferenceUtils.getInstance().getLoginUser(DocumentActivity.this);
        String Mypass = SharedPreferenceUtils.getInstance().getPassword(DocumentActivity.this);
        CustomProgressBar mProgressDialog = new CustomProgressBar(DocumentActivity.this, "");


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen closed or recreated meanwhile has lost its dialog's window: touch nothing.
            if (isDestroyed()) {
                return;
            }
            // Both lists are cleared and "All" is re-added before parsing. A failed or empty
            // response still leaves one entry per spinner, and a repeated fetch does not duplicate
            // rows.
            docVisitTypes.clear();
            documentTypes.clear();
            docVisitTypes.add(new DocVisitType("0", "All"));
            documentTypes.add(new DocumentType("0", "All"));
            mProgressDialog.dismiss();
            try {
                if (soapObject != null) {
                    // The response is a serialized DataSet: rows sit under diffgram/NewDataSet,
                    // and each row's element name is its table name.
                    SoapObject dataSetProperty = (SoapObject) soapObject.getProperty("diffgram");
                    if (dataSetProperty.getPropertyCount() > 0) {
                        SoapObject mNewDataSet = (SoapObject) dataSetProperty.getProperty("NewDataSet");
                        for (int i = 0; i < mNewDataSet.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) mNewDataSet.getProperty(i);
                            PropertyInfo propertyInfo = new PropertyInfo();
                            mNewDataSet.getPropertyInfo(i, propertyInfo);
                            // The table name, matched ignoring case, decides which list a row
                            // joins; rows from other tables are skipped.
                            if (propertyInfo.name.equalsIgnoreCase("VisitType")) {
                                String AppID = "", AppDate = "";
                                // ksoap2 renders an empty element as "anyType{}", so that text is
                                // stripped. An absent property becomes "".
                                AppID = row.hasProperty("AppID") ? row.getPropertyAsString("AppID").replace("anyType{}", "") : "";
                                AppDate = row.hasProperty("AppDate") ? row.getPropertyAsString("AppDate").replace("anyType{}", "") : "";
                                docVisitTypes.add(new DocVisitType(AppID, AppDate));

                            } else if (propertyInfo.name.equalsIgnoreCase("DocumentType")) {
                                String DocTypeID = "", Name = "";
                                DocTypeID = row.hasProperty("DocTypeID") ? row.getPropertyAsString("DocTypeID").replace("anyType{}", "") : "";
                                Name = row.hasProperty("Name") ? row.getPropertyAsString("Name").replace("anyType{}", "") : "";
                                documentTypes.add(new DocumentType(DocTypeID, Name));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // On a cast or missing-node failure, the rows parsed before the failure stay in
                // the lists and the spinners are still set below.
                e.printStackTrace();
            }

            // The spinners are filled first. The search then runs with the VisitID and DocTypeID
            // fields as they stand, which are "0" on the first load.
            SetSpinData();
            if (NetworkUtils.getConnectivityStatus(DocumentActivity.this) == -1) {
                Toast.makeText(DocumentActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();

            } else {
                new GeneralScanDocumetList(VisitID, DocTypeID).execute();
            }


        }

        @Override
        protected Void doInBackground(Void... voids) {

            HttpTransportSE aht = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=GetVisitDoctypeList", Constant.ConnectTimeout);
            // debug makes the transport keep responseDump, which the log line below prints.
            aht.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildGetVisitDoctypeList(Username, Mypass);
            try {
                aht.call(SOAPActions.GetVisitDoctypeList, envelope);
                Log.i("System out", "GetVisitDoctypeList :" + aht.responseDump);
                // If the call throws, soapObject stays null, and onPostExecute then skips parsing.
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public void onClick(View view) {
        // The toolbar back text closes the screen. Search re-reads the current filter IDs and
        // starts a fresh document search on each tap.
        if (view.getId() == R.id.txt_back) {
            finish();
        } else if (view.getId() == R.id.mSearch) {
            Log.i("System out", "rfrfd:" + VisitID);
            Log.i("System out", "rfrfd:" + DocTypeID);
            if (NetworkUtils.getConnectivityStatus(DocumentActivity.this) == -1) {
                Toast.makeText(DocumentActivity.this, getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
            } else {
                new GeneralScanDocumetList(VisitID, DocTypeID).execute();
            }

        }
    }

    /**
     * Binds both spinners to the current lists with the same row layout for the closed and
     * dropdown views. It must run after the lists are filled, because the adapters are built from
     * them.
     */
    public void SetSpinData() {
        ArrayAdapter<DocVisitType> dataAdapter = new ArrayAdapter<DocVisitType>(getApplicationContext(), R.layout.spinnertext, docVisitTypes);
        dataAdapter.setDropDownViewResource(R.layout.spinnertext);
        mSpiVisit.setAdapter(dataAdapter);
        ArrayAdapter<DocumentType> dataAdapter1 = new ArrayAdapter<DocumentType>(getApplicationContext(), R.layout.spinnertext, documentTypes);
        dataAdapter1.setDropDownViewResource(R.layout.spinnertext);
        mSpiDocType.setAdapter(dataAdapter1);

    }


    /**
     * Background document search for one visit and document-type pair. Its results are sorted into
     * the three group lists and then shown.
     */
    public class GeneralScanDocumetList extends AsyncTask<Void, Void, Void> {
        String VisitID, DocTypeID;
        SoapObject soapObject;
        String Username = SharedPreferenceUtils.getInstance().getLoginUser(DocumentActivity.this);
        String Mypass = SharedPreferenceUtils.getInstance().getPassword(DocumentActivity.this);
        CustomProgressBar mProgressDialog;

        /**
         * These fields shadow the activity's, so the request uses the IDs as they were when the
         * task was created, even if the spinners change meanwhile.
         */
        public GeneralScanDocumetList(String VisitID, String DocTypeID) {
            this.VisitID = VisitID;
            this.DocTypeID = DocTypeID;
            mProgressDialog = new CustomProgressBar(DocumentActivity.this, "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen closed or recreated meanwhile has lost its dialog's window: touch nothing.
            if (isDestroyed()) {
                return;
            }
            mProgressDialog.dismiss();
            // On a failed call, the user is warned but the lists are still cleared and shown. The
            // three groups therefore appear empty rather than keeping old rows.
            if (soapObject == null) {
                Toast.makeText(DocumentActivity.this, getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
            // The lists are cleared in place rather than replaced, because showList maps the group
            // headers to these same list objects.
            documents.clear();
            FilledPDFForms.clear();
            BlankPDFForms.clear();
            try {
                if (soapObject != null) {
                    SoapObject dataSetProperty = (SoapObject) soapObject.getProperty("diffgram");
                    if (dataSetProperty.getPropertyCount() > 0) {
                        SoapObject mNewDataSet = (SoapObject) dataSetProperty.getProperty("NewDataSet");
                        for (int i = 0; i < mNewDataSet.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) mNewDataSet.getProperty(i);
                            PropertyInfo propertyInfo = new PropertyInfo();
                            mNewDataSet.getPropertyInfo(i, propertyInfo);
                            // The three table names map to the three groups; "_x0020_" is the XML
                            // name escape for a space. Each row passes seven fields in the same
                            // order, from GSDocID to AppDate, with "" for any that are missing.
                            if (propertyInfo.name.equalsIgnoreCase("Documents")) {
                                documents.add(new Documents(row.hasProperty("GSDocID") ? row.getPropertyAsString("GSDocID").replace("anyType{}", "") : "",
                                        row.hasProperty("FileName") ? row.getPropertyAsString("FileName").replace("anyType{}", "") : "",
                                        row.hasProperty("FileTitle") ? row.getPropertyAsString("FileTitle").replace("anyType{}", "") : "",
                                        row.hasProperty("DocType") ? row.getPropertyAsString("DocType").replace("anyType{}", "") : "",
                                        row.hasProperty("UName") ? row.getPropertyAsString("UName").replace("anyType{}", "") : "",
                                        row.hasProperty("AddDate") ? row.getPropertyAsString("AddDate").replace("anyType{}", "") : "",
                                        row.hasProperty("AppDate") ? row.getPropertyAsString("AppDate").replace("anyType{}", "") : ""));

                            } else if (propertyInfo.name.equalsIgnoreCase("PDF_x0020_Forms")) {
                                FilledPDFForms.add(new Documents(row.hasProperty("GSDocID") ? row.getPropertyAsString("GSDocID").replace("anyType{}", "") : "",
                                        row.hasProperty("FileName") ? row.getPropertyAsString("FileName").replace("anyType{}", "") : "",
                                        row.hasProperty("FileTitle") ? row.getPropertyAsString("FileTitle").replace("anyType{}", "") : "",
                                        row.hasProperty("DocType") ? row.getPropertyAsString("DocType").replace("anyType{}", "") : "",
                                        row.hasProperty("UName") ? row.getPropertyAsString("UName").replace("anyType{}", "") : "",
                                        row.hasProperty("AddDate") ? row.getPropertyAsString("AddDate").replace("anyType{}", "") : "",
                                        row.hasProperty("AppDate") ? row.getPropertyAsString("AppDate").replace("anyType{}", "") : ""));

                            } else if (propertyInfo.name.equalsIgnoreCase("Blank_x0020_PDF_x0020_Forms")) {
                                BlankPDFForms.add(new Documents(row.hasProperty("GSDocID") ? row.getPropertyAsString("GSDocID").replace("anyType{}", "") : "",
                                        row.hasProperty("FileName") ? row.getPropertyAsString("FileName").replace("anyType{}", "") : "",
                                        row.hasProperty("FileTitle") ? row.getPropertyAsString("FileTitle").replace("anyType{}", "") : "",
                                        row.hasProperty("DocType") ? row.getPropertyAsString("DocType").replace("anyType{}", "") : "",
                                        row.hasProperty("UName") ? row.getPropertyAsString("UName").replace("anyType{}", "") : "",
                                        row.hasProperty("AddDate") ? row.getPropertyAsString("AddDate").replace("anyType{}", "") : "",
                                        row.hasProperty("AppDate") ? row.getPropertyAsString("AppDate").replace("anyType{}", "") : ""));

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a failure, so the list always reflects the lists' current contents.
            showList();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            HttpTransportSE aht = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=GeneralScanDocumetList", Constant.ConnectTimeout);
            aht.debug = true;
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildGeneralScanDocumetList(Username, Mypass, VisitID, DocTypeID);
            try {
                aht.call(SOAPActions.GeneralScanDocumetList, envelope);
                Log.i("System out", "GetVisitDoctypeList :" + aht.responseDump);
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Rebuilds the headers, the header-to-list map and a new adapter on each call. clickedIndex
     * later resolves a tapped row through these same structures, so header order here fixes group
     * positions 0 to 2.
     */
    public void showList() {

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Documents>>();

        // Adding header data
        listDataHeader.add("Documents");
        listDataHeader.add("Filled PDF Forms");
        listDataHeader.add("Blank PDF Forms");

        listDataChild.put(listDataHeader.get(0), documents); // Header, Child data
        listDataChild.put(listDataHeader.get(1), FilledPDFForms); // Header, Child data
        listDataChild.put(listDataHeader.get(2), BlankPDFForms); // Header, Child data

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        mExplist.setAdapter(listAdapter);
    }

    @Override
    public void clickedIndex(int groupPosition, int childPosition) {
        // groupPosition picks the header and childPosition the row in that header's list.
        Documents document = listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
        Bundle b = new Bundle();
        // Only the document types "pdf forms" and "blank pdf forms", compared in lower case, open
        // in edit mode; every other type gets EditPDf false and an empty DocType.
        if (document.getDocType().toLowerCase().equals("pdf forms") || document.getDocType().toLowerCase().equals("blank pdf forms")) {
            b.putBoolean("EditPDf", true);
            b.putString("DocType", document.getDocType());
        } else {
            b.putBoolean("EditPDf", false);
            b.putString("DocType", "");
        }
        // AppId is the activity's current visit selection. That can differ from the visit used by
        // the search that produced the shown list.
        b.putString("AppId", VisitID);
        b.putString("DocID", document.getGSDocID());
        b.putString("LetterTitle", document.getFileName());

        Intent mIntent = new Intent(DocumentActivity.this, Document_ViewActivity.class);
        mIntent.putExtras(b);
        startActivity(mIntent);

    }
}
