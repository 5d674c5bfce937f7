/*
 * Lists messages, showing each message's subject, receiver and the date part of its created date.
 * The row at selected_position gets the selected colour. A tap moves that highlight and opens
 * ShowMessageActivity with the whole Message as an extra. setPosition moves the highlight without
 * opening anything.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.activity.ShowMessageActivity;
import com.allanor.patientlib.model.Message;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    public ArrayList<Message> mListFile;
    Context context;
    /**
     * Far beyond any row index, so no row starts highlighted.
     */
    int selected_position = 999999999;
    Boolean IsPortrait;

    public MessageAdapter(ArrayList<Message> mListFile, Context context, Boolean IsPortrait) {
        this.mListFile = mListFile;
        this.context = context;
        this.IsPortrait = IsPortrait;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messagelist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.mSubject.setText("" + mListFile.get(position).getSubject());
        holder.mReceiver.setText("" + mListFile.get(position).getReceiver());

        // Keep only the date part before the "t" separator
        String CreatedDate = "";
        String datetemp = mListFile.get(position).getCreatedDate();
        StringTokenizer holdTZ;
        // Lowercasing makes an upper-case T split the value, so yyyy-mm-ddThh:mm:ss yields
        // yyyy-mm-dd. Nothing catches failures here: a null created date throws
        // NullPointerException, and an empty one or one made only of t characters throws
        // NoSuchElementException from nextToken.
        holdTZ = new StringTokenizer(datetemp.toLowerCase(), "t");
        CreatedDate = holdTZ.nextToken();

        holder.mCreatedDate.setText("" + CreatedDate);

        if (selected_position == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.unselected));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the old highlight before the tapped row is painted as selected.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);

                Intent intent = new Intent(context, ShowMessageActivity.class);
                // The Message object itself is the extra, so Message must be Serializable or
                // Parcelable for this putExtra overload to compile; ShowMessageActivity gets it
                // under the key MessageData.
                intent.putExtra("MessageData",mListFile.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListFile.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mSubject, mReceiver, mCreatedDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            mSubject = itemView.findViewById(R.id.mSubject);
            mReceiver = itemView.findViewById(R.id.mReceiver);
            mCreatedDate = itemView.findViewById(R.id.mCreatedDate);
        }
    }

    /**
     * Moves the highlight from the old row to position without starting ShowMessageActivity.
     */
    public void setPosition(int position) {
        notifyItemChanged(selected_position);
        selected_position = position;
        notifyItemChanged(position);
    }
}
