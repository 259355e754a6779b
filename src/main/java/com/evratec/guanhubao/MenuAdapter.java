/*
 * Feeds a list of label-and-icon maps to an adapter view, one tab1_menu_item view per map in list
 * order. The adapter holds the list by reference, so changes to it appear after a data-set-changed
 * notice.
 */
package com.evratec.guanhubao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home grid's items: each map holds the label under "title" and the icon's drawable id under
 * "img".
 */
public class MenuAdapter extends BaseAdapter {

    ArrayList<HashMap<String, Object>> list;
    Context context;

    public MenuAdapter(ArrayList<HashMap<String, Object>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, and only its title and icon are bound again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.tab1_menu_item, null);
        }
        HashMap<String, Object> item = list.get(position);
        ((TextView) convertView.findViewById(R.id.menu_title)).setText((String) item.get("title"));
        ((ImageView) convertView.findViewById(R.id.menu_icon)).setImageResource((Integer) item.get("img"));
        return convertView;
    }
}
