package com.evratec.guanhubao.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evratec.guanhubao.utils.Apis;

import java.util.ArrayList;
import java.util.Map;

/**
 * Groups and their children for DragNDropListView: the map's keys, in its order, are the groups,
 * each value holds that group's child names. layouts[0] is the row layout and ids[0] its text
 * view; a second pair, when given, is used for the children.
 */
public class DragNDropAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private int[] layouts;
    private int[] ids;
    /**
     * Group positions follow this map's iteration order, so that order must stay stable for
     * positions to keep meaning the same group.
     */
    private Map<String, ArrayList<String>> groups;

    public DragNDropAdapter(Context context, int[] layouts, int[] ids, Map<String, ArrayList<String>> groups) {
        this.inflater = LayoutInflater.from(context);
        this.layouts = layouts;
        this.ids = ids;
        this.groups = groups;
    }

    /** Moves the child at from {group, child} to the end of group to[0]. */
    public void onDrop(int[] from, int[] to) {
        // The child is taken out before it is added, so from[1] indexes the list as it stood.
        // to[1] is never read; the child always goes last.
        String child = getChildren(from[0]).remove(from[1]);
        getChildren(to[0]).add(child);
        notifyDataSetChanged();
    }

    private ArrayList<String> getChildren(int groupPosition) {
        return groups.get(getGroup(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // Copies the key set on every call, so each lookup walks all the groups.
        return new ArrayList<String>(groups.keySet()).get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when a child moves; hasStableIds therefore returns
        // false.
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
        // Every call inflates a new row; convertView is not used.
        View view = inflater.inflate(layouts[0], parent, false);
        TextView text = (TextView) view.findViewById(ids[0]);
        // A group named G with 3 children reads "G (3)".
        text.setText(getGroup(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
        // Room for the list's expand indicator.
        text.setPadding((int) Apis.dpToPX(inflater.getContext(), 36), text.getPaddingTop(), 0, text.getPaddingBottom());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // kind 1 uses the second layout and id pair for children, when one is given.
        int kind = layouts.length > 1 ? 1 : 0;
        View view = inflater.inflate(layouts[kind], parent, false);
        TextView text = (TextView) view.findViewById(ids[kind]);
        text.setText(getChild(groupPosition, childPosition));
        if (kind == 0) {
            // One layout for both: children are set in from their group.
            int dp = (int) Apis.dpToPX(inflater.getContext(), 1);
            // Children get a 48dp left indent and 12dp top and bottom padding. dp is one dp in
            // pixels; at 3 pixels per dp the indent is 144px.
            text.setPadding(48 * dp, 12 * dp, 0, 12 * dp);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
