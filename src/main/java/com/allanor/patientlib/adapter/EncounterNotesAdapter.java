/*
 * Lists encounter notes, showing each note's file name and the date part of its add date. The row
 * at selected_position is painted with the selected colour. A tap moves that highlight, then opens
 * EducationDetailActivity with the note's text as the description. The signed text is sent when it
 * has content, and the unsigned text otherwise. setPosition moves the highlight without opening
 * anything.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.EducationDetailActivity;
import com.allanor.patientlib.model.EncounterNotes;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EncounterNotesAdapter extends RecyclerView.Adapter<EncounterNotesAdapter.MyViewHolder> {

    public ArrayList<EncounterNotes> mListFile;
    Context context;
    /**
     * Far beyond any row index, so no row is highlighted until a tap or setPosition.
     */
    int selected_position = 999999999;

    public EncounterNotesAdapter(ArrayList<EncounterNotes> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.encounterlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.mTxtFileName.setText("" + mListFile.get(position).getFileName());
        String CreatedDate = "";

        // Keep only the date part before the "t" separator
        try {
            StringTokenizer tokens;
            // Lowercasing lets an upper-case T act as the separator: a value shaped like
            // yyyy-mm-ddThh:mm:ss becomes yyyy-mm-ddthh:mm:ss, whose first token is yyyy-mm-dd.
            // Any other t in the text also splits it.
            tokens = new StringTokenizer(mListFile.get(position).getAddDate().toLowerCase(), "t");
            CreatedDate = tokens.nextToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.mTxtDate.setText("" + CreatedDate);

        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the highlight on the previously selected row before painting the tapped
                // one.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);

                String noteText = mListFile.get(position).getSignNoteText();
                // When the signed text is empty, the unsigned text is sent instead.
                if (noteText.length() == 0) {
                    noteText = mListFile.get(position).getUnSignNoteText();
                }

                Bundle bundle = new Bundle();
                bundle.putString("Description", noteText);
                // Title and Date are sent as empty strings, so the detail screen gets only the
                // note text.
                bundle.putString("Title", "");
                bundle.putString("Date", "");

                Intent intent = new Intent(context, EducationDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mListFile.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtFileName, mTxtDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTxtFileName = itemView.findViewById(R.id.txt_filename);
            mTxtDate = itemView.findViewById(R.id.txt_date);
        }
    }

    /**
     * Moves the highlight to position without opening the detail screen.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(position);
    }
}
