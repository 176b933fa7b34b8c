/*
 * Backs a list view of TagHelper rows, showing each item's name in an inflated row layout whose
 * TextView is cached in a holder attached to the row. The list passed in is kept by reference, so
 * changes to it change what getCount and getItem return.
 */
package com.ellavio.nemt_silver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavio.nemt_silver.R;

import java.util.ArrayList;
import java.util.List;

public class VehicalList_Adapter extends BaseAdapter {
    Context context;
    List<TagHelper> rowItems;
    private List<TagHelper> animalNamesList = null;
    int pos;

    public VehicalList_Adapter(Context context, int resourceId,
                               List<TagHelper> items) {
        this.context = context;
        this.rowItems = items;
        this.animalNamesList = new ArrayList<TagHelper>();
        this.animalNamesList.addAll(items);
    }

    /* private view holder class */
    private class ViewHolder {

        TextView vehicalName;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row already carries its holder as its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vehicallist_row_layout, null);
            holder = new ViewHolder();

            holder.vehicalName = (TextView) convertView
                    .findViewById(R.id.tv_vehicalName);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TagHelper row_pos = (TagHelper) getItem(position);

        holder.vehicalName.setText(row_pos.getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf compares with equals, which TagHelper does not override, so this returns the
        // first slot holding the same object; that matches position unless the object also appears
        // earlier in the list.
        return rowItems.indexOf(getItem(position));
    }
}
