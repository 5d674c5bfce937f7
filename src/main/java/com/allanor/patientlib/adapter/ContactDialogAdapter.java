/*
 * Shows contacts in a dialog list, one row per contact, with the contact's name and a check box.
 * Each getView call inflates a fresh row from the appointment dialog layout. The box is set from
 * the contact's isSelected field, and no listener is attached, so a tap does not write back to the
 * model here.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.model.Contacts;

import java.util.ArrayList;

public class ContactDialogAdapter extends BaseAdapter {

    public Resources res;
    ArrayList<Contacts> data;
    Integer selected_position = -1;
    Context context;
    /**
     * Static, so each new adapter replaces the inflater shared by every instance of this class.
     */
    private static LayoutInflater inflater = null;

    public ContactDialogAdapter(Context context, ArrayList<Contacts> contacts,
                                 Resources resLocal) {
        this.context = context;
        this.data = contacts;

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
        // Returns the boxed position, not the Contacts object at it.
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
        ContactDialogAdapter.ViewHolder holder = new ContactDialogAdapter.ViewHolder();

        holder.txtName = vi.findViewById(R.id.textView12);
        holder.checkBox = vi.findViewById(R.id.checkBox);

        holder.txtName.setText(data.get(position).getName());
        Log.i("System out","TETET:"+data.get(position).getName());
        // The box mirrors isSelected only at bind time; to change what it shows, update the model
        // and call notifyDataSetChanged.
        holder.checkBox.setChecked(data.get(position).isSelected);


        return vi;

    }

    private static class ViewHolder {

        TextView txtName;
        CheckBox checkBox;

    }

}
