/*
 * Shows each PhotoTag in a SparseArray as a reusable text row whose left compound drawable is
 * filled with the tag's hex color.
 */
package com.belsalin.community.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsalin.community.model.PhotoTag;
import com.vallevel.life.R;

public class PhotoTagListAdpater extends BaseAdapter {
    private final SparseArray<PhotoTag> tagArray;
    private final Context context;
    private final LayoutInflater inflater;

    public PhotoTagListAdpater(Context context, SparseArray<PhotoTag> tagList) {
        this.tagArray = tagList;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return null != tagArray ? tagArray.size() : 0;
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
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_photo_tag, null);
        }

        convertView.setTag(position);
        // valueAt takes an index, not a key, so rows follow the array's ascending key order.
        PhotoTag tag = tagArray.valueAt(position);

        TextView tagView = (TextView) convertView.findViewById(R.id.item_tv_photo_tag);
        tagView.setText(tag.getTypename());

        // The layout must give the TextView a left compound drawable that is a GradientDrawable,
        // or this cast fails.
        GradientDrawable myGrad = (GradientDrawable) tagView.getCompoundDrawables()[0];
        // The string is parsed as hex and the alpha is forced opaque; for example, "3F8EFC"
        // becomes 0xFF3F8EFC. A string that carries its own high alpha byte is larger than an int
        // and makes Integer.valueOf throw.
        int color = Integer.valueOf(tag.getColor(), 16) | 0xFF000000;
        myGrad.setColor(color);
        return convertView;
    }
}
