/*
 * Backs a sectioned list in which header rows (type 0) and entry rows (type 1) share one flat
 * list, and converts between section indexes and list positions for an index bar. The caller
 * builds and passes in the flat list, the section titles and a map from section index to the list
 * position of that section's header row; the adapter keeps references to all three. getView
 * inflates one of two row layouts by type and reuses recycled rows through holders stored as view
 * tags. getPositionForSection and getSectionForPosition both work through the same map, one in
 * each direction.
 */
package com.renvelor.brc.ui.boundhouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renvelor.brc.ui.boundhouse.bean.SlideBarListViewBean;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SlideBarSelectAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private ArrayList<SlideBarListViewBean> items;
    /**
     * Returned as-is by getSections; the title at index i must belong to key i in sectionMap.
     */
    private String[] mSections;
    /**
     * Section index to the list position of its header row, e.g. {0:0, 1:3} when section 0 holds
     * two entries after its header.
     */
    private HashMap<Integer, Integer> sectionMap;

    public SlideBarSelectAdapter(Context context, ArrayList<SlideBarListViewBean> items, String[] sections, HashMap<Integer, Integer> sectionMap) {
        this.context = context;
        this.items = items;
        this.mSections = sections;
        this.sectionMap = sectionMap;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SlideBarListViewBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One layout for type 0 headers and one for type 1 entries; every item's getType must
        // return 0 or 1, because ListView only accepts view types below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder1 holder1 = null;
        viewHolder2 holder2 = null;
        // ListView only hands back a convertView of the same view type, so the tag already holds
        // the holder class that matches this type.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.slidebar_type1_item_layout, null);
                    holder1 = new viewHolder1();
                    holder1.head = ((TextView) convertView.findViewById(R.id.head));
                    convertView.setTag(holder1);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.slidebar_text_item_layout, null);
                    holder2 = new viewHolder2();
                    holder2.text = ((TextView) convertView.findViewById(R.id.text));
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    holder1 = (viewHolder1) convertView.getTag();
                    break;
                case 1:
                    holder2 = (viewHolder2) convertView.getTag();
                    break;
            }
        }
        // Only the holder for this type was set above, so each branch touches just its own holder.
        switch (type) {
            case 0:
                holder1.head.setText(getItem(position).getName());
                holder1.head.setClickable(false);
                break;
            case 1:
                holder2.text.setText(getItem(position).getName());
                break;
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Direct lookup of the header position; sectionIndex must be a key in sectionMap.
        return sectionMap.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section whose header row is the nearest one at or above the position.
        int section = 0;
        // Trace with map {0:0, 1:3, 2:7} and position 5: start 3 is the largest start not above 5,
        // so section 1 is returned. HashMap order does not matter because the largest qualifying
        // start wins. With no start at or before the position, the result stays 0.
        int bestStart = -1;
        for (Map.Entry<Integer, Integer> entry : sectionMap.entrySet()) {
            int start = entry.getValue();
            if (start <= position && start > bestStart) {
                bestStart = start;
                section = entry.getKey();
            }
        }
        return section;
    }

    static class viewHolder1 {
        TextView head;
    }

    static class viewHolder2 {
        TextView text;
    }

}
