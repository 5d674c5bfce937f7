/*
 * Loads refill requests from a SOAP web service and shows them as a list, or shows a no-data view
 * when there are none. setUserVisibleHint checks connectivity and starts the inner
 * GetRefillMedicationDetail task. The task's constructor reads the saved login and patient ID and
 * clears the shared refillMedications list. doInBackground stores the raw response in a field, and
 * onPostExecute parses it into that list and binds a new adapter. The task writes into views found
 * in onCreateView, so a load starts only once those views exist.
 */
package com.allanor.patientlib.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.adapter.RefillMedicationAdapter;
import com.allanor.patientlib.model.RefillMedication;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link RefillMedicationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RefillMedicationFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the two strings travel in
     * the fragment's arguments rather than through a constructor.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned in onCreateView. Each finished load makes exactly one of this list and mNodata
     * visible.
     */
    public RecyclerView mRecycleView;
    public TextView mNodata;

    public RefillMedicationAdapter refillMedicationAdapter;
    /**
     * The one list that every load reuses: each task's constructor empties it, onPostExecute
     * appends the parsed rows, and the same list object is handed to each new adapter.
     */
    public ArrayList<RefillMedication>refillMedications=new ArrayList<>();
    private String mParam1;
    private String mParam2;

    /**
     * Checked for null in onButtonPressed and cleared in onDetach, so nothing is forwarded to a
     * host that has gone.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Set when the pager marks the fragment visible before it is attached and has its views; the
     * load then runs from onViewCreated.
     */
    private boolean loadWhenViewCreated;

    public RefillMedicationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RefillMedicationFragment.
     */
    public static RefillMedicationFragment newInstance(String param1, String param2) {
        RefillMedicationFragment fragment = new RefillMedicationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_refill_medication, container, false);
        // These lookups must succeed before any load finishes, because onPostExecute uses both
        // views without null checks.
        mNodata=view.findViewById(R.id.mNodata);
        mRecycleView=view.findViewById(R.id.recycle);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    /**
     * The list is reloaded every time the fragment becomes visible to the user. With no
     * connection, only a toast is shown and the current list is left as it is. Before the
     * fragment has its views the load waits for onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Traced: visible with no view yet sets the flag and loads nothing; visible with a view
        // clears the flag and loads now; hidden clears the flag, cancelling any deferred load.
        loadWhenViewCreated = isVisibleToUser && getView() == null;
        if(isVisibleToUser && !loadWhenViewCreated){
            // A status of -1 is the only value treated here as no connection; any other value lets
            // the request go ahead.
            if (NetworkUtils.getConnectivityStatus(getActivity()) == -1) {
                Toast.makeText(getActivity(), getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();

            } else {
                // A fresh task is created per visit because an AsyncTask can run only once; its
                // constructor runs here on the calling thread.
                new RefillMedicationFragment.GetRefillMedicationDetail().execute();
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadWhenViewCreated) {
            // Re-entering with true now finds getView() non-null, so the flag is cleared and the
            // load runs through the normal path.
            setUserVisibleHint(true);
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
    /**
     * Inner, non-static class, so it reaches the fragment's activity, views and shared list
     * directly.
     */
    public class GetRefillMedicationDetail extends AsyncTask<Void, Void, Void> {
        /**
         * Captured once in the constructor, so later changes to the saved login do not affect a
         * request already started.
         */
        public String UserName, Password, PatientID;
        CustomProgressBar mProgressDialog;

        public GetRefillMedicationDetail() {
            // Orientation stays locked until onPostExecute unlocks it, so the activity is not
            // recreated while the dialog is showing.
            Constant.lockScreenOrientation(getActivity());
            UserName = SharedPreferenceUtils.getInstance().getLoginUser(getActivity());
            Password = SharedPreferenceUtils.getInstance().getPassword(getActivity());
            PatientID = SharedPreferenceUtils.getInstance().getPatID(getActivity());
            mProgressDialog = new CustomProgressBar(getActivity(), "");
            // Emptying the list before the request means a reload replaces the previous rows
            // instead of appending duplicates.
            refillMedications.clear();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();

        }

        /**
         * Written by doInBackground and read by onPostExecute; it is null when the call threw.
         */
        SoapObject soapObject;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A null response means the call failed in doInBackground. The list then stays
                // empty, the no-data view is shown and a toast says the request failed.
                if (soapObject != null) {
                    // The response is read as a dataset diffgram. An empty diffgram means no rows,
                    // and the list stays empty.
                    SoapObject diffgram = (SoapObject) soapObject.getProperty("diffgram");
                    if (diffgram.getPropertyCount() > 0) {
                        SoapObject soapObjectNewDataSet = (SoapObject) diffgram.getProperty("NewDataSet");
                        // Each child of NewDataSet is one row and becomes one RefillMedication, in
                        // server order.
                        for (int i = 0; i < soapObjectNewDataSet.getPropertyCount(); i++) {
                            SoapObject soapObjectResult = (SoapObject) soapObjectNewDataSet.getProperty(i);

                            String Medication_ID = "";
                            if (soapObjectResult.hasProperty("Medication_ID")) {
                                Medication_ID = soapObjectResult.getProperty("Medication_ID").toString().replace("anyType{}", "");
                            }
                            // Each field falls back to "" when the element is missing, and the
                            // text "anyType{}" is removed so an empty element also gives "". The
                            // keys must match the server's names exactly, including
                            // "Instrustions". For example, a row with no Status element gets an
                            // empty status.
                            RefillMedication refillMedication = new RefillMedication(
                                    soapObjectResult.hasProperty("ReqID") ? soapObjectResult.getPropertyAsString("ReqID").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("BrandName") ? soapObjectResult.getPropertyAsString("BrandName").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("RequestedDate") ? soapObjectResult.getPropertyAsString("RequestedDate").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("Instrustions") ? soapObjectResult.getPropertyAsString("Instrustions").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("StatusUpdatedDate") ? soapObjectResult.getPropertyAsString("StatusUpdatedDate").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("Status") ? soapObjectResult.getPropertyAsString("Status").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("StatusUpdatedBy") ? soapObjectResult.getPropertyAsString("StatusUpdatedBy").replace("anyType{}", "") : "",
                                    soapObjectResult.hasProperty("VisDel") ? soapObjectResult.getPropertyAsString("VisDel").replace("anyType{}", "") : ""

                            );
                            refillMedications.add(refillMedication);
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Somethingwentwrong), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // This second block runs even after a parse failure, so the screen always reflects
                // whatever the list holds.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                mRecycleView.setLayoutManager(linearLayoutManager);
                // An empty list, including after a failed request, hides the list and shows
                // mNodata instead.
                if (refillMedications.size() == 0) {
                    mRecycleView.setVisibility(View.GONE);
                    mNodata.setVisibility(View.VISIBLE);

                } else {
                    mRecycleView.setVisibility(View.VISIBLE);
                    mNodata.setVisibility(View.GONE);
                }
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecycleView.getContext(), DividerItemDecoration.VERTICAL);
                // The tab reloads on every visit; one divider is enough.
                if (mRecycleView.getItemDecorationCount() == 0) {
                    mRecycleView.addItemDecoration(dividerItemDecoration);
                }

                // A new adapter is built on every load around the same list object.
                refillMedicationAdapter=new RefillMedicationAdapter(refillMedications,getActivity(),true);
                mRecycleView.setAdapter(refillMedicationAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after both guarded blocks whether or not they failed, so the dialog is
            // dismissed and orientation unlocked (unless the user has left the screen meanwhile).
            mProgressDialog.dismiss();
            if (getActivity() != null) {
                Constant.unlockScreenOrientation(getActivity());
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A fixed endpoint with the connection timeout from Constant. The call blocks this
            // background thread.
            HttpTransportSE ht = new HttpTransportSE("https://api.clinic-portal.example/PCWinApplication.asmx?op=GetRefillMedicationDetail", Constant.ConnectTimeout);
            // The envelope carries the credentials and patient ID captured in the constructor.
            SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildGetRefillMedicationDetail(UserName, Password, PatientID);
            try {
                ht.call(SOAPActions.GetRefillMedicationDetail, envelope);
                soapObject = (SoapObject) envelope.getResponse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            // The result travels in the soapObject field, not in the return value.
            return null;
        }
    }
}
