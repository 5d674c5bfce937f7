/*
 * Holds the video call's chat messages in arrival order and draws each as a row whose alignment
 * and background show which side sent it. add only appends to the list; the list redraws new rows
 * after notifyDataSetChanged or a relayout.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.SignalMessage;

import java.util.ArrayList;

/**
 * Chat list of the video call. The other side's messages sit on the left on their own colour, one's
 * own on the right.
 */
public class SignalMessageAdapter extends BaseAdapter {

    Context context;
    ArrayList<SignalMessage> data = new ArrayList<>();

    public SignalMessageAdapter(Context context) {
        this.context = context;
    }

    public void add(SignalMessage message) {
        data.add(message);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null) {
            vi = LayoutInflater.from(context).inflate(R.layout.signalmessage_list, parent, false);
        }
        SignalMessage message = data.get(position);
        TextView txtMessage = vi.findViewById(R.id.txt_chat);
        txtMessage.setText(message.getMessageText());
        if (message.isRemote()) {
            ((LinearLayout) vi).setGravity(Gravity.START);
            txtMessage.setBackgroundResource(R.color.chat_remote);
        } else {
            ((LinearLayout) vi).setGravity(Gravity.END);
            txtMessage.setBackgroundResource(R.color.chat_own);
        }
        return vi;
    }
}
