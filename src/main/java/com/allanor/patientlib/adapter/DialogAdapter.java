/*
 * Backs a single-choice list of statuses. Each row shows a status string and a check box, and
 * selected_position records the checked row, with -1 meaning none. getView builds a new row per
 * call and sets its box from that index before attaching a listener. The listener stores the new
 * choice and redraws the list, so at most one box is checked.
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
import com.allanor.patientlib.model.Status;

import java.util.ArrayList;

public class DialogAdapter extends BaseAdapter {

    public Resources res;
    ArrayList<Status> data;
    /**
     * Index of the checked row, or -1 when nothing is chosen; in this class only the row listener
     * changes it.
     */
    Integer selected_position = -1;
    Context context;
    /**
     * An instance field here, so each adapter keeps its own inflater.
     */
    private LayoutInflater inflater = null;

    public DialogAdapter(Context context, ArrayList<Status> statuses,
                                    Resources resLocal) {
        this.context = context;
        this.data = statuses;

        // Resources
        this.res = resLocal;

        // Layout inflater
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // A fresh row is inflated on every call
        View vi = inflater.inflate(R.layout.appointmentdialog_list, null);
        ViewHolder holder = new ViewHolder();

        holder.txtName = vi.findViewById(R.id.textView12);
        holder.checkBox = vi.findViewById(R.id.checkBox);

        holder.txtName.setText(data.get(position).getStatus());
        // This runs before the listener is attached, so binding a checked row does not trigger
        // notifyDataSetChanged from inside getView.
        holder.checkBox.setChecked(position == selected_position);
        holder.checkBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Checking row 1 stores 1 and the redraw clears the old check; unchecking
                        // the current row stores -1, leaving every box unchecked.
                        if (isChecked) selected_position = position;
                        else selected_position = -1;
                        notifyDataSetChanged();
                    }

                });

        return vi;

    }

    private static class ViewHolder {

        TextView txtName;
        CheckBox checkBox;

    }

}
