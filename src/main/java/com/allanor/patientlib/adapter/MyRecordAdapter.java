/*
 * Lists records by their material text in a RecyclerView and highlights the row at
 * selected_position. A tap only moves that highlight: it notifies the old row so it is repainted
 * unselected, then notifies the tapped row. No screen is opened and no callback is made.
 * setPosition does the same move from outside the list.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.MyRecord;

import java.util.ArrayList;

public class MyRecordAdapter extends RecyclerView.Adapter<MyRecordAdapter.MyViewHolder> {

    public ArrayList<MyRecord> mListFile;
    Context context;
    /**
     * Far beyond any row index, so no row is highlighted until a tap or setPosition.
     */
    int selected_position = 999999999;

    public MyRecordAdapter(ArrayList<MyRecord> mListFile, Context context, Boolean IsPortrait) {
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

        // A null material shows as the text "null" because of the empty-string prefix.
        holder.mTxtFileName.setText("" + mListFile.get(position).getMaterial());

        // Every bind sets one of the two colours, so a recycled row never keeps the highlight of
        // the item it showed before.
        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the highlight changes; nothing is launched or reported to the host.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);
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
     * Notifies the old row, then the new one, so exactly those two rows are rebound with updated
     * colours.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(position);
    }

}
