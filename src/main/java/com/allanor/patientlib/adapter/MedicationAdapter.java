/*
 * Lists medications by brand name, each row with a check box backed by the medication's checked
 * flag. Tapping the box flips that flag in the model and rebinds the rows so the box is redrawn
 * from it. Tapping elsewhere on the row moves the selected_position highlight and opens
 * MedicationDetailsActivity with the Medication passed in a nested Bundle. setPosition moves the
 * highlight alone.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.MedicationDetailsActivity;
import com.allanor.patientlib.model.Medication;

import java.util.ArrayList;

public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.MyViewHolder> {

    public ArrayList<Medication> mListFile;
    Context context;
    /**
     * Far beyond any row index, so no row is highlighted at first.
     */
    int selected_position = 999999999;

    public MedicationAdapter(ArrayList<Medication> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.medicationlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.mTxtFileName.setText("" + mListFile.get(position).getBrandName());

        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));
        }

        // The box is always reset from the model on bind, so a recycled row never keeps the box
        // state of the item it showed before.
        if (mListFile.get(position).getChecked()) {
            holder.mChecked.setChecked(true);
        } else {
            holder.mChecked.setChecked(false);
        }

        holder.mChecked.setTag(position);
        // A click has already toggled the box on screen; this flips the Medication's checked flag
        // to match, then rebinds so the box is redrawn from the model.
        holder.mChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    Medication medication = mListFile.get(position);

                    if (mListFile.get(position).getChecked())
                        medication.setChecked(false);
                    else medication.setChecked(true);

                    // medication is the object already held at this index, so set stores the same
                    // reference again; the flipped flag is what the rebind shows.
                    mListFile.set(position, medication);
                    notifyDataSetChanged();
                    notifyItemChanged(position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);

                Bundle bundle = new Bundle();
                // Medication is put as a Serializable inside a nested Bundle, so the receiver must
                // read the extra named bundle and then the Medications key inside it.
                bundle.putSerializable("Medications", mListFile.get(position));
                Intent mIntent = new Intent(context, MedicationDetailsActivity.class);
                mIntent.putExtra("bundle", bundle);
                context.startActivity(mIntent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mListFile.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTxtFileName;
        CheckBox mChecked;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTxtFileName = itemView.findViewById(R.id.txt_filename);
            mChecked = itemView.findViewById(R.id.mChecked);
        }
    }

    /**
     * Moves the highlight without opening the detail screen.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(position);
    }
}
