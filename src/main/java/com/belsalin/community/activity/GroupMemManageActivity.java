/*
 * Lists a group's members with avatar and name, and lets the group owner remove any member other
 * than the owner through a button on each row. onCreate reads the Group passed through AppContext,
 * sets the OWNER role by comparing uids, and starts GetGroupMemberTask. That task fetches the
 * member list, then fills in each member's avatar and nickname with one batch profile lookup over
 * the distinct uids. A remove click runs an OperationTask bound to that row's position; on success
 * it kicks the member from the group's IM conversation, drops the row and lowers the group's
 * member count.
 */
package com.belsalin.community.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.model.Group;
import com.belsalin.community.model.GroupMember;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.BrcUserInfoUtils;
import com.belsalin.community.utils.Utils;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemManageActivity extends BaseActivity {

    private TextView tvEmpty;

    private ListView mListView;

    private MemberAdapter memberAdapter;

    /**
     * Only OWNER or MEMBER is ever assigned here; MANAGER is never set, so only the owner sees
     * remove buttons.
     */
    private GROUP_ROLE groupRole = GROUP_ROLE.MEMBER;

    private List<GroupMember> memberList = new ArrayList<>();

    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_mem_manager);
        super.onCreate(savedInstanceState);
        tvBack.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.member_manager);
        // The Group must have been stored in AppContext under the key "Group" before this screen
        // starts.
        group = (Group) AppContext.getInstance().getIntentObject(Group.class.getSimpleName());
        if (BrcApplication.userInfo.getUid().equals(group.getGroupowner())) {
            groupRole = GROUP_ROLE.OWNER;
        }
        initView();
        new GetGroupMemberTask().execute();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        memberAdapter = new MemberAdapter();
        mListView.setAdapter(memberAdapter);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
    }

    private class MemberAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        MemberAdapter() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GroupMember member = memberList.get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_group_member, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The row shows the member's groupname field as its label, and the avatar from mempic
            // filled in during loading.
            viewHolder.tvMemGroupName.setText(member.getGroupname());
            Utils.setUserAvatar(viewHolder.ivHeadPic, member.getMempic());
            // The remove button is shown only to the owner and never on the owner's own row; every
            // branch sets visibility because rows are recycled.
            if (groupRole == GROUP_ROLE.OWNER) {
                if (!group.getGroupowner().equals(member.getUid())) {
                    viewHolder.btnRemove.setVisibility(View.VISIBLE);
                    viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showToast("点击移除");
                            // The position is captured when the row is bound and given to the
                            // task; params are the current user's uid, the member id and the type
                            // as text, e.g. "1" for DELETE.
                            new OperationTask(position).execute(BrcApplication.userInfo.getUid(), member.getId() + "",
                                    OPERA_TYPE.DELETE + "");
                        }
                    });
                } else {
                    viewHolder.btnRemove.setVisibility(View.GONE);
                }
            } else {
                viewHolder.btnRemove.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView ivHeadPic;
        public TextView tvMemGroupName;
        public Button btnRemove;


        ViewHolder(View view) {
            ivHeadPic = (ImageView) view.findViewById(R.id.item_group_member_iv_head_pic);
            tvMemGroupName = (TextView) view.findViewById(R.id.item_group_member_tv_groupname);
            btnRemove = (Button) view.findViewById(R.id.item_group_member_btn_remove);
        }
    }

    private enum GROUP_ROLE {
        OWNER, MEMBER, MANAGER
    }

    private interface OPERA_TYPE {
        int DELETE = 1;
        int SET = 2;
        int CANCEL = 3;
    }

    /**
     * Each task keeps its own row index, given at construction, rather than sharing one field
     * across tasks.
     */
    private class OperationTask extends AsyncTask<String, String, Boolean> {

        private String type;

        private final int operaIndex;

        public OperationTask(int position) {
            super();
            this.operaIndex = position;
        }

        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The type is kept for onPostExecute, which decides the local change from it.
            type = params[2];
            Boolean result = false;
            HashMap<String, Object> uploadParam = Utils.emptyHashMap();
            uploadParam.put("uid", params[0]);
            uploadParam.put("id", params[1]);
            uploadParam.put("type", type);
            String response = HttpConnaction.doPost("http://community.example/api/teambyoperation", uploadParam);
            if (!TextUtils.isEmpty(response)) {
                // Status 100 in the response JSON means success; an empty response or any other
                // status is failure.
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
                    // The member's IM id is derived from their uid and name so the same person can
                    // be removed from the group's conversation.
                    String mid = Utils.getAvosUserId(memberList.get(operaIndex).getUid(), memberList.get(operaIndex)
                                    .getUname());
                    List<String> mem = new ArrayList<>();
                    mem.add(mid);
                    // The kick result only reaches this callback, which prints any error; the row
                    // is removed right away without waiting for it.
                    BrcApplication.imClient.getConversation(group.getAvosid()).kickMembers
                            (mem, new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    if (e != null) {
                                        System.out.println(e.getMessage());
                                    }
                                }
                            });
                    memberList.remove(operaIndex);
                    // Keeps the member count on the Group object in step with the removed row.
                    group.setMemnum(group.getMemnum() - 1);
                }
                memberAdapter.notifyDataSetChanged();
            } else {
                showToast(R.string.failure);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches members, then enriches them with profile data, all off the UI thread; results reach
     * memberList only in onPostExecute.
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
                    if (groupTemp.isEmpty()) {
                        // An empty list returns success with nothing to look up, and onPostExecute
                        // then shows the empty text.
                        return true;
                    }
                    StringBuilder uidBuilder = new StringBuilder();
                    for (GroupMember groupMember : groupTemp
                            ) {
                        // Wrapping both sides in commas keeps uids unique and stops partial
                        // matches: with builder "7,12," the search for ",12," in ",7,12," finds it
                        // and skips, while ",2," is not found.
                        if (("," + uidBuilder).indexOf("," + groupMember.getUid() + ",") < 0) {
                            uidBuilder.append(groupMember.getUid()).append(',');
                        }
                    }
                    // Drops the trailing comma; at least one uid was appended because the list is
                    // non-empty, so "7,12," becomes "7,12".
                    uidBuilder.deleteCharAt(uidBuilder.length() - 1);
                    String requestString = uidBuilder.toString();
                    List<BrcUserInfo> brcUserInfos = BrcUserInfoUtils.getBrcUserInfos(requestString);
                    for (GroupMember groupMember : groupTemp
                            ) {
                        // If the lookup returns nothing, members keep the name and picture sent by
                        // the member list request.
                        if (brcUserInfos != null && !brcUserInfos.isEmpty()) {
                            for (BrcUserInfo brcUserInfo : brcUserInfos
                                    ) {
                                // Profiles are matched by IClientID against the member uid; the
                                // first match sets avatar and nickname.
                                if (brcUserInfo.getIClientID().equals(groupMember.getUid())) {
                                    groupMember.setMempic(brcUserInfo.getSHeadImg());
                                    groupMember.setUname(brcUserInfo.getSNickName());
                                    break;
                                }
                            }
                        }
                    }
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
            // Failure or an empty list shows the empty text and keeps the previous memberList.
            if (result && !groupTemp.isEmpty()) {
                memberList.clear();
                memberList.addAll(groupTemp);
                memberAdapter.notifyDataSetChanged();
            } else {
                tvEmpty.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }
}
