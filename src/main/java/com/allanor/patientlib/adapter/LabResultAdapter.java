/*
 * Lists lab results by their long common name and highlights the row at selected_position. Instead
 * of opening a screen, a tap moves the highlight and then passes the tapped index to the hosting
 * context through ClickedIndex. The constructor therefore needs a context that implements that
 * interface. setPosition moves the highlight without reporting anything to the host.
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
import com.allanor.patientlib.model.LabResult;

import java.util.ArrayList;

public class LabResultAdapter extends RecyclerView.Adapter<LabResultAdapter.MyViewHolder> {

    public ArrayList<LabResult> mListFile;
    Context context;
    /**
     * Far beyond any row index, so no row starts highlighted.
     */
    int selected_position = 999999999;
    /**
     * The same object as context; the cast in the constructor throws ClassCastException when the
     * context does not implement ClickedIndex.
     */
    private ClickedIndex mClickedIndex;

    public LabResultAdapter(ArrayList<LabResult> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
        mClickedIndex = (ClickedIndex) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.educationlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The name is read from the LabResult at this row; a null name shows as the text "null".
        holder.mTxtFileName.setText("" + mListFile.get(position).getLONG_COMMON_NAME());

        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Old row first so its highlight is cleared, then the tapped row so it is painted.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);
                // The host is told only after the highlight has moved, using the position captured
                // when this row was bound.
                mClickedIndex.clickedIndex(position);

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
     * Moves the highlight without calling clickedIndex, so the host is not notified of this
     * change.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(position);
    }
}
