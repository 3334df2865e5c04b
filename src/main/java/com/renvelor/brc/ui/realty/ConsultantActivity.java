/*
 * Shows counselors as an expandable list loaded one page at a time. onCreate requests page 1, and
 * the scroll listener requests the next page whenever scrolling stops at the last row. Both
 * requests share dataCallBack, which uses pageNo to decide between replacing the list and
 * appending to it. isLoading keeps one request out at a time, and isLoadMore stops further
 * requests once a later page comes back empty. Each counselor is a group row with dial and message
 * buttons, and its name/value details are its child rows.
 */
package com.renvelor.brc.ui.realty;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Counselor;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultantActivity extends ListViewRefreshActivity {

    private ExpandableListView consulListView;
    private ArrayList<Counselor> counselorList;
    private View returnBtn;

    private counselorAdapter adapter;
    private final int CONTENT_TYPE = 15;
    private int id;
    /**
     * Starts at 1 and is only increased by the scroll listener; doExtra reads it to decide between
     * replacing and appending.
     */
    private int pageNo = 1;

    /**
     * Set once a later page returns no items and never cleared, so the scroll listener stops
     * asking for pages for the rest of this screen's life.
     */
    private boolean isLoadMore = false;
    /** A page request is out; the scroll listener waits for its reply */
    private boolean isLoading = false;
    private AjaxCallback<JSONObject> dataCallBack = new SimpleCallback() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            // Cleared before delegating, so the flag drops on every reply, including replies whose
            // data is empty or whose handling returns early.
            isLoading = false;
            super.callback(url, object, status);
        }

        @Override
        public void doExtra(JSONObject object) {
            JSONObject data = object.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            // A first page with no items returns at once and leaves any existing list, adapter and
            // footer unchanged.
            if (pageNo == 1) {
                if (list == null || list.length() == 0) {
                    return;
                }
                // The list is cleared rather than replaced because the adapter holds a reference
                // to this same ArrayList; a new list would leave the adapter showing the old
                // items.
                if (counselorList == null) {
                    counselorList = new ArrayList<>();
                } else {
                    counselorList.clear();
                }
                for (int i = 0; i < list.length(); i++) {
                    counselorList.add(Counselor.parse(list.optJSONObject(i)));
                }
                if (adapter == null) {
                    adapter = new counselorAdapter(ConsultantActivity.this, counselorList);
                    consulListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty later page marks the end: the footer layout stays visible, and pageNo
                // keeps the number of the empty page.
                if (list == null || list.length() == 0) {
                    get_more_layout.setVisibility(View.VISIBLE);
                    isLoadMore = true;
                    return;
                } else {
                    // Reached when page 1 was empty, so no adapter exists yet; the appended items
                    // then make up the whole list.
                    if (adapter == null) {
                        counselorList = new ArrayList<>();
                        adapter = new counselorAdapter(ConsultantActivity.this, counselorList);
                        consulListView.setAdapter(adapter);
                    }
                    for (int i = 0; i < list.length(); i++) {
                        // addItem appends to the adapter's list, which is counselorList, so the
                        // notify below is what makes the new rows appear.
                        adapter.addItem(Counselor.parse(list.optJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();
                    get_more_layout.setVisibility(View.GONE);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultant_activity);
        initViews();
        // The passed value must be a decimal integer string; it is kept in id and reused for every
        // later page request.
        id = Integer.parseInt((String) getVo("0"));
        // Set before the first request, so a scroll stop that arrives before the reply cannot send
        // a page 2 request alongside it.
        isLoading = true;
        ApiClient.getInstance().queryListContent(this, CONTENT_TYPE, id, pageNo, dataCallBack);
    }

    private void initViews() {
        consulListView = (ExpandableListView) findViewById(R.id.consul_listview);
        // tv_foot_more, lv_footer and get_more_layout are inherited fields. The footer is added
        // here, before any setAdapter call, because older Android versions accept footers only
        // before the adapter is set.
        tv_foot_more.setVisibility(View.GONE);
        consulListView.addFooterView(lv_footer);
        returnBtn = findViewById(R.id.return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        consulListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // count includes the footer and any expanded child rows, so the test below passes
                // when the footer is the last visible item; for example, 10 collapsed groups plus
                // the footer give count 11 and last 10.
                int last = view.getLastVisiblePosition();
                int count = view.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Checked only when scrolling comes to rest. Each such stop at the bottom
                    // with no request out advances pageNo by one and sends a request.
                    if (last == (count - 1) && !isLoadMore && !isLoading) {
                        get_more_layout.setVisibility(View.VISIBLE);
                        pageNo++;
                        isLoading = true;
                        ApiClient.getInstance()
                                .queryListContent(ConsultantActivity.this, CONTENT_TYPE, id, pageNo, dataCallBack);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Turns each Counselor into a group row and each entry of its getArrayString() list into a
     * child row; it reads from and appends to the list it was given.
     */
    class counselorAdapter extends BaseExpandableListAdapter {

        private Context context;
        private ArrayList<Counselor> arrayList = null;

        public counselorAdapter(Context context, ArrayList<Counselor> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public Object getChild(int arg0, int arg1) {

            if (arrayList == null) {
                return null;
            }
            // The child is the map that holds one detail's itemName and itemValue.
            return arrayList.get(arg0).getArrayString().get(arg1);
        }

        @Override
        public long getChildId(int arg0, int arg1) {
            return arg1;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean arg2, View convertView,
                                 ViewGroup arg4) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.consultant_item_child, arg4, false);
                holder.childName = (TextView) convertView.findViewById(R.id.counselor_detail_name);
                holder.childValue = (TextView) convertView.findViewById(R.id.counselor_detail_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ArrayList<Map<String, String>> maps = arrayList.get(groupPosition).getArrayString();
            holder.childName.setText(maps.get(childPosition).get("itemName"));
            holder.childValue.setText(maps.get(childPosition).get("itemValue"));
            return convertView;
        }

        @Override
        public int getChildrenCount(int arg0) {
            return arrayList == null ? 0 : arrayList.get(arg0).getArrayString().size();
        }

        @Override
        public Counselor getGroup(int arg0) {

            return arrayList == null ? null : arrayList.get(arg0);
        }

        @Override
        public int getGroupCount() {
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public long getGroupId(int arg0) {
            return arg0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean arg1, View convertView, ViewGroup arg3) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.consultant_item, arg3, false);
                holder.headImg = (ImageView) convertView.findViewById(R.id.headimg);
                holder.name = (TextView) convertView.findViewById(R.id.counselor_name);
                holder.phone = (TextView) convertView.findViewById(R.id.counselor_phone);
                holder.callPhone = (ImageButton) convertView.findViewById(R.id.callphone_btn);
                // The buttons are made non-focusable so they do not take focus from the row; the
                // group row itself then stays clickable for expanding, while the buttons still
                // receive their own clicks.
                holder.callPhone.setFocusable(false);
                holder.callPhone.setClickable(true);
                holder.textMsg = (ImageButton) convertView.findViewById(R.id.textmsg_btn);
                holder.textMsg.setFocusable(false);
                holder.callPhone.setClickable(true);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With no photo URL the image is cleared, so a recycled row does not keep the previous
            // counselor's picture.
            if (!StringUtils.isEmpty(getGroup(groupPosition).getPhoto())) {
                AppContext.aq.id(holder.headImg).image(getGroup(groupPosition).getPhoto(), true, true);
            } else {
                AppContext.aq.id(holder.headImg).clear();
            }

            // Captured on each bind, and the listeners are set again on every call, so a recycled
            // row always dials or messages the counselor it now shows.
            final String phoneNo = getGroup(groupPosition).getMobileNo();
            holder.name.setText(getGroup(groupPosition).getName());
            holder.phone.setText(phoneNo);

            holder.callPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Uri uri = Uri.parse("tel:" + phoneNo);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
            });

            holder.textMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with an smsto URI opens a messaging app addressed to this
                    // number, with an empty body.
                    Uri uri = Uri.parse("smsto:" + phoneNo);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }

        /**
         * Shared by both kinds of row: group rows fill the first five fields and child rows fill
         * only childName and childValue, and each view keeps its holder in its tag.
         */
        class ViewHolder {
            ImageView headImg;
            TextView name;
            TextView phone;
            ImageButton callPhone;
            ImageButton textMsg;
            TextView childName;
            TextView childValue;
        }

        /**
         * Appends to the shared list without notifying; callers must call notifyDataSetChanged
         * afterwards, as doExtra does.
         */
        public void addItem(Counselor e) {
            arrayList.add(e);
        }
    }
}
