/*
 * Binds a list of group types to list rows, each row showing the type's name and its description.
 * A null list counts as empty, and because getItem and getItemId return fixed values, callers must
 * read entries from the list itself.
 */
package com.belsalin.community.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsalin.community.model.GroupType;
import com.vallevel.life.R;

import java.util.List;

public class GroupTypeAdpater extends BaseAdapter {

    private final List<GroupType> groupTypes;
    private final Context context;
    private final LayoutInflater inflater;

    public GroupTypeAdpater(Context context, List<GroupType> groupTypes) {
        this.groupTypes = groupTypes;
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return groupTypes != null ? groupTypes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered, so each view is reused across
        // positions.
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_group_type, null);
        }
        // The tag is rewritten on every bind, so a recycled row always carries its current
        // position rather than the one it was built for.
        convertView.setTag(Integer.valueOf(position));
        GroupType type = groupTypes.get(position);
        TextView tagView = (TextView) convertView
                .findViewById(R.id.item_tv_group_type);
        TextView describeView = (TextView) convertView
                .findViewById(R.id.item_tv_group_describe);
        tagView.setText(type.getTypename());
        describeView.setText(type.getDescribe());
        return convertView;
    }

}
