/*
 * Feeds a document ExpandableListView from a list of header strings and a map from each header to
 * its documents. Group positions index the header list, and the header text is the key into the
 * map for children. Each child row shows a document's title, file name and added date. A tap
 * reports the group and child indexes to the hosting context, which looks the document up itself.
 */
package com.allanor.patientlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.allanor.patientlib.R;
import com.allanor.patientlib.interfacecommunicator.ExpantableClickedIndex;
import com.allanor.patientlib.model.Documents;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list adapter for the document screen: one group per header, each document a child
 * row. A tap on a child reports its group and child position to the host through
 * ExpantableClickedIndex, instead of opening a screen.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    /**
     * Child rows keyed by header text.
     */
    private HashMap<String, List<Documents>> listDataChild;
    private ExpantableClickedIndex mClickedIndex;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<Documents>> listChildData) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        // The context passed in must implement ExpantableClickedIndex.
        mClickedIndex = (ExpantableClickedIndex) context;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header without an entry in listDataChild would give a null list here, so every header
        // needs a map entry.
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not keep items
        // by id across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is, so only its header text is reset.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        Documents document = (Documents) getChild(groupPosition, childPosition);
        TextView txt_filetitle = convertView.findViewById(R.id.txt_filetitle);
        TextView txt_filename = convertView.findViewById(R.id.txt_filename);
        TextView txt_adddate = convertView.findViewById(R.id.txt_adddate);
        txt_filetitle.setText(document.getFileTitle());
        txt_filename.setText(document.getFileName());
        txt_adddate.setText(document.getAddDate());
        // A new listener is set on every bind. A recycled row therefore reports the positions it
        // now shows, not the ones it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host receives only indexes and must map them back through the same header
                // list and map to find the document.
                mClickedIndex.clickedIndex(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
