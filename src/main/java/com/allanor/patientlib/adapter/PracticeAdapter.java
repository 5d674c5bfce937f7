/*
 * Shows practices in a RecyclerView, each row with the practice name and up to two uppercase
 * initials, and reports a tapped row's position to the hosting context. The constructor casts the
 * context to ClickedIndex, so that context must implement it or construction throws
 * ClassCastException. onBindViewHolder splits the name on whitespace, builds the initials from the
 * first and last tokens, and sets a click listener that passes the bound position to clickedIndex.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.interfacecommunicator.ClickedIndex;
import com.allanor.patientlib.model.Practice;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PracticeAdapter extends RecyclerView.Adapter<PracticeAdapter.MyViewHolder> {

    Context context;
    private ClickedIndex mClickedIndex;
    public ArrayList <Practice> mListFile ;

    public PracticeAdapter(ArrayList<Practice> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
        mClickedIndex= (ClickedIndex) context;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.practicelist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A blank or empty name yields no tokens, and so no initials; the row still gets its text
        // and click listener.
        try {
            String InputString = mListFile.get(position).getOffName();
            // StringTokenizer's default delimiters are space, tab, newline, carriage return and
            // form feed, so runs of whitespace never yield empty tokens.
            StringTokenizer st = new StringTokenizer(InputString);
            int Count = st.countTokens();
            String[] strings = new String[Count];
            int n = 0;
            while (st.hasMoreElements()) {
                strings[n] = st.nextToken(); // If use DELIMIT in Token,
                // DELIMIT will can't ouput.
                n++;
            }
            // initials from the first and last word of the name
            String FL = Count == 0 ? "" : strings[0].charAt(0) + "" + strings[Count - 1].charAt(0);
            // Example: "north hill clinic" gives three tokens and FL "nc", uppercased to "NC"; a
            // one-word name such as "Clinic" uses the same token twice and gives "CC".
            FL = FL.toUpperCase();
            holder.mTxtFileName.setText("" + InputString);
            holder.mFLname.setText(FL);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickedIndex.clickedIndex(position);
                }
            });
        }catch (Exception e)
        {
            // An exception here, such as a null name reaching the StringTokenizer constructor, is
            // printed, and the holder keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mListFile.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView mTxtFileName;
        TextView mTxtLastName;
        TextView mFLname;

        public MyViewHolder(View view) {
            super(view);
            mTxtFileName = view.findViewById(R.id.txt_filename);
            mTxtLastName = view.findViewById(R.id.txt_lastname);
            mFLname = view.findViewById(R.id.textView15);
        }
    }

}
