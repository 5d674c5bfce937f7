/*
 * Lists refill medication requests and lets a row be deleted on the server. Each bound row shows
 * the request's fields; tapping the comment opens its instructions in a dialog, and tapping the
 * delete icon asks for confirmation. Confirming checks connectivity and runs
 * RemoveRefillMedicationRequest, an AsyncTask that sends the stored login, the request id and the
 * current timestamp as a SOAP call on a background thread. Back on the UI thread, a true reply
 * removes the item from mListFile and refreshes the list, while anything else shows an error
 * toast.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.RefillMedication;
import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.CustomProgressBar;
import com.allanor.patientlib.utils.DateFormate;
import com.allanor.patientlib.utils.NetworkUtils;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class RefillMedicationAdapter extends RecyclerView.Adapter<RefillMedicationAdapter.MyViewHolder> {

    Context context;

    public ArrayList<RefillMedication> mListFile;
    /**
     * Last position given to setPosition, which refreshes the row at the old value and then the
     * row at the new one.
     */
    int selected_position = 999999999;

    public RefillMedicationAdapter(ArrayList<RefillMedication> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.refillmedicationlist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.mBrandName.setText("" + mListFile.get(position).getBrandName());
        holder.mRequestDate.setText("" + mListFile.get(position).getRequestedDate());
        holder.mStaus.setText("" + mListFile.get(position).getStatus());
        holder.mRequestAttendedDate.setText("" + mListFile.get(position).getStatusUpdatedDate());
        holder.mRequestAttended.setText("" + mListFile.get(position).getStatusUpdatedBy());
        holder.mComment.setText("" + mListFile.get(position).getInstrustions());

        // getVisDel must not be null. Only "1" shows the delete icon; any other value hides it,
        // which also resets a recycled row that showed it.
        if (mListFile.get(position).getVisDel().equals("1"))
        {
            holder.mDelete.setVisibility(View.VISIBLE);
        }else {
            holder.mDelete.setVisibility(View.GONE);
        }
        holder.mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty instructions open the dialog, so tapping an empty comment does
                // nothing.
                if (mListFile.get(position).getInstrustions().length() !=0)
                {
                    OpenDialog(mListFile.get(position).getInstrustions());
                }
            }
        });
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item object travels with its ReqID so that the later removal matches by
                // object, not by this position captured at bind time.
                DeleteDialog(mListFile.get(position).getReqID(),mListFile.get(position));
            }
        });
    }
    @Override
    public int getItemCount() {
        return mListFile.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mBrandName;
        TextView mRequestDate;
        TextView mStaus;
        TextView mRequestAttended;
        TextView mRequestAttendedDate;
        TextView mComment;
        ImageView mDelete;

        public MyViewHolder(View view) {
            super(view);
            mBrandName = view.findViewById(R.id.mBrandName);
            mRequestDate = view.findViewById(R.id.mRequestDate);
            mStaus = view.findViewById(R.id.mStaus);
            mRequestAttended = view.findViewById(R.id.mRequestAttended);
            mRequestAttendedDate = view.findViewById(R.id.mRequestAttendedDate);
            mComment = view.findViewById(R.id.mComment);
            mDelete = view.findViewById(R.id.mDelete);
        }
    }

    public void setPosition(int pos) {
        notifyItemChanged(selected_position);
        selected_position = pos;
        notifyItemChanged(pos);
    }
    public void OpenDialog(String Comment)
    {
        // Shows the instructions under a fixed Comment title with a single ok button that only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Comment");
        builder.setMessage(Comment);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    public void DeleteDialog(String ReqID,RefillMedication refillMedication)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.Areyousureyouwanttoremovethisrequest));
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // RemoveRequest runs only after the user confirms; the cancel button just closes
                // the dialog.
                RemoveRequest(ReqID,refillMedication);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void RemoveRequest(String ReqID,RefillMedication refillMedication)
    {
        // A connectivity status of -1 shows the pleaseTurnOnInternet message and sends nothing;
        // any other status starts the background removal.
        if (NetworkUtils.getConnectivityStatus(context) == -1) {
            Toast.makeText(context, context.getString(R.string.pleaseTurnOnInternet), Toast.LENGTH_LONG).show();
        } else {
            new RemoveRefillMedicationRequest(ReqID,refillMedication).execute();
        }
    }

    public class RemoveRefillMedicationRequest extends AsyncTask<Void, Void, Void> {

        public SoapPrimitive soapPrimitive;
        public  String DeletedDate;
        public String Username, Mypass,ReqID;
        CustomProgressBar mProgressDialog;
        public RefillMedication mRefillMedication;

        public RemoveRefillMedicationRequest(String ReqID,RefillMedication refillMedication) {
            this.ReqID = ReqID;
            // Credentials and the deletion timestamp, formatted with a literal T between date and
            // time, are read here on the caller's thread when the task is built, before
            // doInBackground runs.
            Username = SharedPreferenceUtils.getInstance().getLoginUser(context);
            Mypass = SharedPreferenceUtils.getInstance().getPassword(context);
            DeletedDate = DateFormate.GetCurrentDate("yyyy-MM-dd'T'HH:mm:ss");
            mProgressDialog = new CustomProgressBar(context, "");
            mRefillMedication = refillMedication;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown on the UI thread here and dismissed in onPostExecute
            // whatever the outcome.
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
               // soapPrimitive stays null when the call threw in doInBackground, so a network or
               // parse failure reaches the Somethingwentwrong toast; lowercasing accepts "true" in
               // any case. On success, remove drops the first element equal to the held item, and
               // notifyDataSetChanged rebinds every row so click listeners capture current
               // positions.
               if (soapPrimitive != null && soapPrimitive.toString().toLowerCase().equals("true"))
               {
                   mListFile.remove(mRefillMedication);
                   notifyDataSetChanged();
               }else {
                   Toast.makeText(context,context.getString(R.string.Somethingwentwrong),Toast.LENGTH_SHORT).show();
               }

        }
        /**
         * Runs off the UI thread and only stores the reply; all UI work waits for onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://api.service.example/PCWinApplication.asmx?op=RemoveRefillMedicationRequest", Constant.ConnectTimeout);
            // With debug on, ksoap2 keeps the raw response in responseDump, which is logged after
            // the call.
            androidHttpTransport.debug = true;
            SoapSerializationEnvelope soapEnvelope = SOAPRequest.getInstance().RemoveRefillMedicationRequest(Username, Mypass, ReqID,DeletedDate);

            try {
                androidHttpTransport.call(SOAPActions.RemoveRefillMedicationRequest, soapEnvelope);
                Log.i("System out", "RemoveRefillMedicationRequest :" + androidHttpTransport.responseDump);
                soapPrimitive = (SoapPrimitive) soapEnvelope.getResponse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
