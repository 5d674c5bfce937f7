/*
 * Shows physicians of an office by user name in a dialog list, one checkbox per row, with at most
 * one row checked at a time. Every getView call inflates a fresh row, checks it only if its
 * position matches selected_position, and installs a listener. That listener stores the new choice
 * and calls notifyDataSetChanged, so all visible rows are rebuilt and any previously checked box
 * is cleared.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.PhysicianByOffice;

import java.util.ArrayList;

public class PhysicianByOfficeDialogAdapter extends BaseAdapter {

    Context context;
    ArrayList<PhysicianByOffice> data;
    private LayoutInflater inflater = null;
    public Resources res;
    /**
     * Position of the checked physician, or -1 for none; unchecking the checked row returns it to
     * -1.
     */
    Integer selected_position = -1;


    public PhysicianByOfficeDialogAdapter(Context context, ArrayList<PhysicianByOffice> physicians, Resources resLocal) {
        this.context = context;
        data = physicians;
        res = resLocal;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;

        rowView = inflater.inflate(R.layout.appointmentdialog_list, null);
        ViewHolder holder = new ViewHolder();
        holder.txtName = rowView.findViewById(R.id.textView12);
        holder.checkBox = rowView.findViewById(R.id.checkBox);
        holder.txtName.setText(data.get(position).getUserName());
        // Setting the state before the listener exists keeps the bind itself from triggering
        // onCheckedChanged.
        holder.checkBox.setChecked(position == selected_position);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Example: rows 0 to 3, row 1 checked; checking row 3 stores 3, and the redraw
                    // shows only row 3 checked.
                    selected_position = position;

                } else {
                    selected_position = -1;
                }
                notifyDataSetChanged();
            }
        });
        return rowView;
    }


    private static class ViewHolder {
        public TextView txtName;
        CheckBox checkBox;

    }
}
