/*
 * Lists education materials in a RecyclerView, one title per row. The row at selected_position
 * gets the selected colour, and every other row gets the unselected one. A tap moves that
 * highlight by notifying the old and new rows, then opens EducationDetailActivity with the
 * material's description, title and assigned date as Bundle extras. setPosition moves the
 * highlight the same way without opening anything.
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
import com.allanor.patientlib.model.EducationMaterial;

import java.util.ArrayList;

public class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.MyViewHolder> {

    public ArrayList<EducationMaterial> mListFile;
    Context context;
    /**
     * Starts far beyond any row index, so no row is highlighted until a tap or setPosition.
     */
    int selected_position = 999999999;

    public EducationAdapter(ArrayList<EducationMaterial> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.educationlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Concatenating with an empty string makes a null title appear as the text "null".
        holder.mTxtFileName.setText("" + mListFile.get(position).getTitle());

        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old row is notified first so its rebind clears the highlight, then the new
                // row is notified so it paints one; position is the value captured when this row
                // was bound.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);

                Bundle bundle = new Bundle();
                // The detail screen receives the material under the keys Description, Title and
                // Date; EncounterNotesAdapter sends the same three keys.
                bundle.putString("Description", mListFile.get(position).getDescription());
                bundle.putString("Title", mListFile.get(position).getTitle());
                bundle.putString("Date", mListFile.get(position).getAssignedDate());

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
        TextView mTxtFileName;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTxtFileName = itemView.findViewById(R.id.txt_filename);
        }
    }

    /**
     * Moves the highlight from the old row to position without starting any activity.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(position);
    }

}
