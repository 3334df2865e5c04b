/*
 * Shows a group's member list as swipeable rows whose swipe actions let the current user remove a
 * member or set/cancel manager status. onCreate reads the Group passed through AppContext, makes
 * the user OWNER if their uid matches the group owner, then runs GetGroupMemberTask, which may
 * raise the role to MANAGER once the list arrives. getView uses that role to decide per row
 * whether it can slide and which manage label it shows. Button clicks start an OperationTask and
 * record the row in operaIndex, which onPostExecute later reads to patch memberList and redraw.
 */
package com.belsalin.community.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.model.Group;
import com.belsalin.community.model.GroupMember;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.ListViewCompat;
import com.belsalin.community.view.SlideView;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMagangerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, SlideView.OnSlideListener {

    private TextView tvEmpty;

    private ListViewCompat mListView;

    private SlideAdapter mSlideAdapter;

    /**
     * Row position of the most recently started OperationTask; onPostExecute reads it to know
     * which memberList entry to remove or update.
     */
    private int operaIndex;

    /**
     * Starts as MEMBER and is only ever promoted to OWNER in onCreate or MANAGER after loading, or
     * demoted to MEMBER when a manager cancels their own role.
     */
    private GROUP_ROLE groupRole = GROUP_ROLE.MEMBER;

    private List<GroupMember> memberList = new ArrayList<>();

    private Group group;

    /**
     * The single row currently swiped open, so onSlide can close it when another row starts
     * sliding.
     */
    private SlideView mLastSlideViewWithStatusOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_manager);
        super.onCreate(savedInstanceState);
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.member_manager);
        // The Group is looked up in AppContext under the key "Group" (the class's simple name), so
        // the caller must have stored it there before starting this screen.
        group = (Group) AppContext.getInstance().getIntentObject(Group.class.getSimpleName());
        if (BrcApplication.userInfo.getUid().equals(group.getGroupowner())) {
            groupRole = GROUP_ROLE.OWNER;
        }
        initView();
        new GetGroupMemberTask().execute();
    }

    /**
     * @param slideView 当前滑动的组件
     * @param status    滑动的状态
     */
    public void onSlide(View slideView, int status) {

        // 如果有已经打开的Item，而且不是当前Item时就在滑动前把它关闭
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != slideView) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 记录当前处于打开状态的Item
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) slideView;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slide_delete_group_member) {
            // getPositionForView maps the clicked button back to its list row, since one listener
            // (this activity) is shared by the buttons of every row.
            int pos = mListView.getPositionForView(v);
            if (pos != ListViewCompat.INVALID_POSITION) {
                // Params are member id, current user's uid and the type as text, e.g. DELETE
                // becomes "1"; OperationTask compares against the same String.valueOf form.
                new OperationTask().execute(memberList.get(pos).getId(), BrcApplication.userInfo.getUid(), OPERA_TYPE
                        .DELETE
                                + "");
                operaIndex = pos;
            }
        } else if (v.getId() == R.id.slide_set_group_manager) {
            int pos = mListView.getPositionForView(v);
            if (pos != ListViewCompat.INVALID_POSITION) {
                // Roles are compared with enum ordinals, so server role 2 means MANAGER and 1
                // means MEMBER; any other value makes this click do nothing but still sets
                // operaIndex.
                if (memberList.get(pos).getRole() == GROUP_ROLE.MANAGER.ordinal()) {
                    new OperationTask().execute(memberList.get(pos).getId(), BrcApplication.userInfo.getUid(),
                            OPERA_TYPE.CANCEL + "");
                } else if (memberList.get(pos).getRole() == GROUP_ROLE.MEMBER.ordinal()) {
                    new OperationTask().execute(memberList.get(pos).getId(), BrcApplication.userInfo.getUid(),
                            OPERA_TYPE.SET + "");
                }
                operaIndex = pos;
            }
        }
    }

    @Override
    protected void initView() {
        mListView = (ListViewCompat) findViewById(R.id.rtpull_listview);
        mSlideAdapter = new SlideAdapter();
        mListView.setAdapter(mSlideAdapter);
        mListView.setOnItemClickListener(this);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps have no action; the row's work is done through the swipe buttons.
        System.out.println("");
    }

    /**
     * Each row is a SlideView wrapping the inflated item layout, with this activity as both its
     * slide listener and its button click listener.
     */
    private class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SlideAdapter() {
            super();
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows arrive as the SlideView built earlier, so the ViewHolder is read back
            // from its tag instead of being rebuilt.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder = null;
            if (slideView == null) {
                View itemView = mInflater.inflate(R.layout.item_list_group, null);
                slideView = new SlideView(GroupMagangerActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(GroupMagangerActivity.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            GroupMember groupMember = (GroupMember) memberList.get(position);
            // Every branch sets the slidable flag explicitly because a recycled row may carry the
            // previous row's state.
            switch (groupRole) {
                case OWNER:
                    // For the owner, their own row cannot slide; each other row shows the manage
                    // option labelled by that member's current role.
                    if (BrcApplication.userInfo.getUid().equals(groupMember.getUid())) {
                        slideView.setSilder(false);
                    } else {
                        slideView.setSilder(true);
                        slideView.setGroupManageOperaVisible(View.VISIBLE);
                        if (groupMember.getRole() == GROUP_ROLE.MANAGER.ordinal()) {
                            slideView.setGroupManageOperaText(R.string.cancel_user_be_manager);
                        } else if (groupMember.getRole() == GROUP_ROLE.MEMBER.ordinal()) {
                            slideView.setGroupManageOperaText(R.string.set_user_be_manager);
                        }
                    }
                    break;
                // A manager can slide rows but only sees the manage option on their own row,
                // labelled to cancel their own manager role; the owner's row is then locked again.
                case MANAGER:
                    slideView.setSilder(true);
                    if (BrcApplication.userInfo.getUid().equals(groupMember.getUid())) {
                        slideView.setGroupManageOperaVisible(View.VISIBLE);
                        slideView.setGroupManageOperaText(R.string.cancel_user_be_manager);
                    } else {
                        slideView.setGroupManageOperaVisible(View.GONE);
                    }
                    if (group.getGroupowner().equals(groupMember.getUid())) {
                        slideView.setSilder(false);
                    }
                    break;
                case MEMBER:
                    // Plain members cannot slide, and shrink closes any row left open from a
                    // recycled view.
                    slideView.setSilder(false);
                    slideView.shrink();
                    break;
            }
            // Stores the row view on the model object.
            groupMember.slideView = slideView;
            holder.icon.setImageResource(R.drawable.default_avatar);
            holder.title.setText(groupMember.getUname());
            holder.msg.setText(groupMember.getTelephone());
            holder.deleteHolder.setOnClickListener(GroupMagangerActivity.this);
            holder.setHolder.setOnClickListener(GroupMagangerActivity.this);
            return slideView;
        }
    }

    /**
     * Caches the row's child views, including both swipe buttons, looked up once per new
     * SlideView.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView msg;
        public TextView deleteHolder;
        public TextView setHolder;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.item_group_iv_head_pic);
            title = (TextView) view.findViewById(R.id.item_group_tv_name);
            msg = (TextView) view.findViewById(R.id.item_group_tv_describe);
            deleteHolder = (TextView) view.findViewById(R.id.slide_delete_group_member);
            setHolder = (TextView) view.findViewById(R.id.slide_set_group_manager);
        }
    }

    /**
     * Sends one manage request and, on success, applies the same change locally to
     * memberList[operaIndex] so the list updates without reloading.
     */
    private class OperationTask extends AsyncTask<String, String, Boolean> {

        private String type;

        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Keeps the type so onPostExecute, which runs on the UI thread after this method,
            // knows which local change to apply.
            type = params[2];
            Boolean result = false;
            HashMap<String, Object> uploadParam = Utils.emptyHashMap();
            uploadParam.put("id", params[0]);
            uploadParam.put("uid", params[1]);
            uploadParam.put("type", type);
            String response = HttpConnaction.doPost("http://community.example/api/teambyoperation", uploadParam);
            if (!TextUtils.isEmpty(response)) {
                // A status of 100 from the response JSON is treated as success; an empty response
                // or any other status gives false.
                if (ResponsePraseUtil.getStatusFromJson(response) == 100) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            cancelDialog();
            if (result) {
                showToast(R.string.success);
                if (type.equals(String.valueOf(OPERA_TYPE.DELETE))) {
                    memberList.remove(operaIndex);
                } else if (type.equals(String.valueOf(OPERA_TYPE.SET))) {
                    memberList.get(operaIndex).setRole(GROUP_ROLE.MANAGER.ordinal());
                } else if (type.equals(String.valueOf(OPERA_TYPE.CANCEL))) {
                    memberList.get(operaIndex).setRole(GROUP_ROLE.MEMBER.ordinal());
                    // When a manager cancels their own role they fall back to MEMBER, and the
                    // redraw then makes every row non-slidable.
                    if (groupRole != GROUP_ROLE.OWNER && BrcApplication.userInfo.getUid().equals(memberList.get
                            (operaIndex).getUid())) {
                        groupRole = GROUP_ROLE.MEMBER;
                    }
                }
                mSlideAdapter.notifyDataSetChanged();
            } else {
                showToast(R.string.failure);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Order matters: ordinals 0, 1 and 2 are compared with GroupMember role values.
     */
    private enum GROUP_ROLE {
        OWNER, MEMBER, MANAGER
    }

    /**
     * Request codes sent as the "type" field and matched back as strings after the call.
     */
    private interface OPERA_TYPE {
        int DELETE = 1;
        int SET = 2;
        int CANCEL = 3;
    }

    /**
     * Loads the member list into groupTemp in the background, then copies it into memberList on
     * the UI thread so the adapter never sees a half-filled list.
     */
    private class GetGroupMemberTask extends AsyncTask<Integer, Integer, Boolean> {
        private List<GroupMember> groupTemp = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Integer... params) {
            HashMap<String, Object> uploadParam = Utils.emptyHashMap();
            uploadParam.put("groupid", group.getId());
            String response = HttpConnaction.doPost("http://community.example/api/teamuserlist", uploadParam);
            Boolean result = false;
            if (!TextUtils.isEmpty(response)) {
                if (ResponsePraseUtil.getStatusFromJson(response) == 100) {
                    result = true;
                    String jsonArray = ResponsePraseUtil.getDataFromJson(response);
                    groupTemp.clear();
                    groupTemp.addAll(JSON.parseArray(jsonArray, GroupMember.class));
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
            tvEmpty.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            cancelDialog();
            // A failed request or an empty list shows the empty text and leaves memberList as it
            // was.
            if (result && !groupTemp.isEmpty()) {
                memberList.clear();
                memberList.addAll(groupTemp);
                // A non-owner becomes MANAGER if their own uid appears in the list with the
                // manager role; the first match ends the scan.
                if (groupRole != GROUP_ROLE.OWNER) {
                    for (GroupMember member : memberList) {
                        if (member.getRole() == GROUP_ROLE.MANAGER.ordinal() && BrcApplication.userInfo.getUid()
                                .equals(member.getUid())) {
                            groupRole = GROUP_ROLE.MANAGER;
                            break;
                        }
                    }
                }
                mSlideAdapter.notifyDataSetChanged();
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }
}
