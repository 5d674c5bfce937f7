/*
 * Loads the patient's active medications from a SOAP service and lets the patient ask for refills
 * of the ones they check. Once the view is created, and the network is up, getPatietMedications
 * runs. Its constructor swaps in a new empty medications list, doInBackground stores the SOAP
 * reply in a field, and onPostExecute turns the diffgram rows into Medication objects, shows
 * either the list or the no-data text, and sets a fresh MedicationAdapter. The refill button joins
 * the checked medication IDs with commas and passes them to SendDetails, which starts
 * SendRefillMedicationDetail. On a "true" reply that task unchecks every row and rebuilds the
 * adapter. In both tasks the result field is written in the background and read in onPostExecute
 * on the main thread.
 */
package com.allanor.patientlib.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.MedicationAdapter;
import com.allanor.patientlib.model.Medication;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ActiveMediationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ActiveMediationFragment extends Fragment {
    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public RecyclerView mRecycleView;
    public TextView mNodata;
    public MedicationAdapter medicationAdapter;
    public Button mSendRefil;
    /**
     * Shared by the load task, which fills it; the refill button, which reads the checked flags;
     * and the send task, which clears them. It stays null until a load task is built, for example
     * when the device was offline at view creation.
     */
    public ArrayList<Medication> medications;

    public ActiveMediationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ActiveMediationFragment.
     */
    public static ActiveMediationFragment newInstance(String param1, String param2) {
        ActiveMediationFragment fragment = new ActiveMediationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_active_mediation, container, false);

        mNodata = view.findViewById(R.id.mNodata);
        mRecycleView = view.findViewById(R.id.recycle);
        mSendRefil = view.findViewById(R.id.mSendRefil);


        // A status of -1 counts as no connection. Then no load runs and medications stays null, so
        // the refill button shows the "no active medication" message.
        if (NetworkUtils.getConnectivityStatus(getActivity()) == -1) {
            Toast.makeText(getActivity(), getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new getPatietMedications().execute();
        }


        mSendRefil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers the case where no load task was ever started.
                if (medications != null && medications.size() != 0) {


                    String MedicationIDs = "";
                    for (int i = 0; i < medications.size(); i++) {

                        if (medications.get(i).getChecked()) {
                            // Builds a list with a trailing comma: checked IDs 12 and 40 give
                            // "12,40,", and the step below trims it to "12,40".
                            MedicationIDs = MedicationIDs + "" + medications.get(i).getMedication_ID() + ",";
                        }

                    }

                    if (MedicationIDs.endsWith(",")) {
                        MedicationIDs = MedicationIDs.substring(0, MedicationIDs.length() - 1);

                    }

                    // An empty string means no row was checked.
                    if (MedicationIDs.length() != 0) {

                        SendDetails(MedicationIDs);
                    } else {
                        Toast.makeText(getActivity(), "" + getActivity().getString(R.string.Pleaseselectmedicationtorefill), Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(getActivity(), "" + getActivity().getString(R.string.Thereisnoactivemedicationtorefill), Toast.LENGTH_SHORT).show();

                }

            }
        });

        return view;
    }


    public void setDate() {
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void SendDetails(String MedicationIDs) {


        // Connectivity is checked again at send time, since it can change after the list was
        // loaded.
        if (NetworkUtils.getConnectivityStatus(getActivity()) == -1) {
            Toast.makeText(getActivity(), getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new SendRefillMedicationDetail(MedicationIDs).execute();
        }

    }


    public class SendRefillMedicationDetail extends AsyncTask<Void, Void, Void> {
        public String MedicationIDs;
        public String RequestDate;

        public String Username;
        public String Mypass;
        public String PatientID;
        public SoapPrimitive soapPrimitive;

        CustomProgressBar mProgressDialog;

        /**
         * Credentials, patient ID and the request timestamp (pattern yyyy-MM-dd'T'HH:mm:ss) are
         * read here on the calling thread, so doInBackground needs no activity.
         */
        public SendRefillMedicationDetail(String MedicationIDs) {

            this.MedicationIDs = MedicationIDs;
            Username = SharedPreferenceUtils.getInstance().getLoginUser(getActivity());
            Mypass = SharedPreferenceUtils.getInstance().getPassword(getActivity());
            PatientID = SharedPreferenceUtils.getInstance().getPatID(getActivity());
            RequestDate = DateFormate.GetCurrentDate("yyyy-MM-dd'T'HH:mm:ss");

            mProgressDialog = new CustomProgressBar(getActivity(), "");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before the detach check so the dialog closes even when the fragment has
            // left its activity.
            mProgressDialog.dismiss();
            // The user may have left the screen while the request ran; with the fragment detached
            // there is no activity to tell or list to update.
            if (getActivity() == null) {
                return;
            }
            // Success only when the reply text equals "true" in any letter case; a null reply,
            // left by a failed call, counts as failure.
            if (soapPrimitive != null && soapPrimitive.toString().toLowerCase().equals("true")) {

                Toast.makeText(getActivity(), "" + getActivity().getString(R.string.Requesttorefillmedicationsendsuccessfully), Toast.LENGTH_SHORT).show();

                // Clears every checked flag, so pressing refill again without a new selection
                // gives the "select medication" message.
                for (int i = 0; i < medications.size(); i++) {
                    Medication medication = medications.get(i);
                    medication.setChecked(false);
                    medications.set(i, medication);
                }

                // A new adapter over the same list redraws the rows with their boxes unchecked.
                medicationAdapter = new MedicationAdapter(medications, getActivity(), true);
                mRecycleView.setAdapter(medicationAdapter);
                medicationAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(getActivity(), "" + getActivity().getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE ht = new HttpTransportSE("https://api.clinicportal.example/PCWinApplication.asmx?op=SendRefillMedicationDetail", Constant.ConnectTimeout);
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildSendRefillMedicationDetail(Username, Mypass, PatientID, MedicationIDs, RequestDate);


            try {
                ht.call(SOAPActions.SendRefillMedicationDetail, envelope);

                soapPrimitive = (SoapPrimitive) envelope.getResponse();

            } catch (IOException | XmlPullParserException e) {

                e.printStackTrace();
            }

            return null;

        }
    }


    public class getPatietMedications extends AsyncTask<Void, Void, Void> {
        public String Password;
        CustomProgressBar mProgressDialog;
        /**
         * Stays null when the request failed, and onPostExecute tests for that.
         */
        SoapObject soapObject;
        public String UserName;


        public getPatietMedications() {
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(getActivity());
            Password = SharedPreferenceUtils.getInstance().getPassword(getActivity());
            mProgressDialog = new CustomProgressBar(getActivity(), "");

            // Each load replaces the fragment's list, so rows from an earlier load do not carry
            // over.
            medications = new ArrayList<>();
            medications.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (soapObject != null) {
                    // The reply is expected as diffgram > NewDataSet > one child per row. An empty
                    // diffgram adds no rows, which later brings up the no-data text.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");


                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject newDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        for (int i = 0; i < newDataSet.getPropertyCount(); i++) {
                            SoapObject row = (SoapObject) newDataSet.getProperty(i);
                            // Each field uses the pattern on this line: a missing property becomes
                            // "", and the text anyType{} that ksoap2 prints for an empty element
                            // is removed.
                            String Medication_ID = row.hasProperty("Medication_ID") ? row.getProperty("Medication_ID").toString().replace("anyType{}", "") : "";


                            String FirstDataBankMedID = row.hasProperty("FirstDataBankMedID") ? row.getProperty("FirstDataBankMedID").toString().replace("anyType{}", "") : "";
                            String MedicationName = row.hasProperty("MedicationName") ? row.getProperty("MedicationName").toString().replace("anyType{}", "") : "";


                            String BrandName = row.hasProperty("BrandName") ? row.getProperty("BrandName").toString().replace("anyType{}", "") : "";
                            String GenericName = row.hasProperty("GenericName") ? row.getProperty("GenericName").toString().replace("anyType{}", "") : "";
                            String Form = row.hasProperty("Form") ? row.getProperty("Form").toString().replace("anyType{}", "") : "";
                            String Doseasfree = row.hasProperty("Doseasfree") ? row.getProperty("Doseasfree").toString().replace("anyType{}", "") : "";
                            String Dose = row.hasProperty("Dose") ? row.getProperty("Dose").toString().replace("anyType{}", "") : "";
                            String DoseTiming = row.hasProperty("DoseTiming") ? row.getProperty("DoseTiming").toString().replace("anyType{}", "") : "";
                            String Strength = row.hasProperty("Strength") ? row.getProperty("Strength").toString().replace("anyType{}", "") : "";
                            String Quantity = row.hasProperty("Quantity") ? row.getProperty("Quantity").toString().replace("anyType{}", "") : "";


                            String Route = row.hasProperty("Route") ? row.getProperty("Route").toString().replace("anyType{}", "") : "";
                            String Refill = row.hasProperty("Refill") ? row.getProperty("Refill").toString().replace("anyType{}", "") : "";
                            String StartDate = row.hasProperty("StartDate") ? row.getProperty("StartDate").toString().replace("anyType{}", "") : "";
                            String Deleted = row.hasProperty("Deleted") ? row.getProperty("Deleted").toString().replace("anyType{}", "") : "";
                            String PrescribedBy = row.hasProperty("PrescribedBy") ? row.getProperty("PrescribedBy").toString().replace("anyType{}", "") : "";

                            // This value is read from the property named "PharmaNotes".
                            String PharmacyNotes = row.hasProperty("PharmaNotes") ? row.getProperty("PharmaNotes").toString().replace("anyType{}", "") : "";

                            // The last argument starts every medication unchecked.
                            medications.add(new Medication(Medication_ID, FirstDataBankMedID, MedicationName, BrandName, GenericName, Form, Doseasfree, Dose, DoseTiming, Strength, Quantity, Route, Refill, StartDate, Deleted, PrescribedBy, PharmacyNotes, false));


                        }//for loop closed


                    }


                } else {
                    // The request failed (printed in doInBackground): say so, as the list stays empty.
                    Toast.makeText(getActivity(), getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any failure while walking the reply, such as a failed cast, is printed; rows
                // added before it stay in the list.
                e.printStackTrace();
            }//catch closed

            // Runs even after a failed load, so an empty list still switches to the no-data text.
            try {


                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                mRecycleView.setLayoutManager(linearLayoutManager);


                if (medications.size() == 0) {
                    mRecycleView.setVisibility(View.GONE);
                    mNodata.setVisibility(View.VISIBLE);

                } else {
                    mRecycleView.setVisibility(View.VISIBLE);
                    mNodata.setVisibility(View.GONE);
                }

                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(),
                        DividerItemDecoration.VERTICAL);

                mRecycleView.addItemDecoration(dividerItemDecoration);

                medicationAdapter = new MedicationAdapter(medications, getActivity(), true);
                mRecycleView.setAdapter(medicationAdapter);
                medicationAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both blocks above catch Exception, so the progress dialog is dismissed even when
            // parsing or view setup fails.
            mProgressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the credentials read in the constructor.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietMedications(UserName, Password);
            HttpTransportSE ht = new HttpTransportSE("https://api.clinicportal.example/PCPortal.asmx?op=getPatietMedications", Constant.ConnectTimeout);

            try {
                ht.call(SOAPActions.getPatietMedications, envelope);
                // Left null if the call throws, which onPostExecute treats as failure.
                soapObject = (SoapObject) envelope.getResponse();


            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
