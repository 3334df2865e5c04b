/*
 * Shows one complaint, repair or praise work order passed in as the serialized "item" extra, lets
 * the user view its photos and progress, and lets them post a feedback message. onCreate runs
 * initView, which wires the listeners, then initData, which fills the header fields from the item
 * and starts loadImg and loadTrackStatus. Both loaders fill shared lists: photos backs the photo
 * grid and the picture viewer, and workOrderTracking backs the progress list. Pulling down re-runs
 * loadTrackStatus. After a feedback message is posted, the pull view is switched back into its
 * refreshing state.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.view.ListViewForScrollView;
import com.renvelor.brc.adapter.ProcessAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.ComplaintsPraiseBean;
import com.renvelor.brc.bean.WorkOrderTrackingBean;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.PictureViewerActivity;
import com.renvelor.brc.widget.ScrollViewGridView;
import com.vallevel.life.R;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshScrollView;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉，报修，表扬处理界面
 */
public class ComplaintsPraiseProcessActivity extends BaseActivity {

    private TextView hit_message, complaint_number, complaint_context, contacts, contact_number, address;
    private EditText feedback;
    private Button submit_feedback;
    private ListViewForScrollView progress_list;
    private ScrollViewGridView update_photo;
    private ProcessAdapter processAdapter;
    private UpdatePhotoAdapter photoAdapter;
    private ComplaintsPraiseBean currentInfo;
    private PullToRefreshScrollView main_scrollveiw;
    /**
     * Also chooses the status heading in initData; a value other than the three listed leaves the
     * layout's heading text in place.
     */
    private String dataType;//数据类别  1:投诉  2：报修  3：表扬
    private View return_btn;
    /**
     * Filled by loadImg and read by both UpdatePhotoAdapter and the picture viewer intent, so the
     * grid positions and the viewer pages index the same list.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Cleared and refilled in place on every tracking load, so the reference given to
     * ProcessAdapter on the first load stays the list being updated.
     */
    private ArrayList<WorkOrderTrackingBean> workOrderTracking = new ArrayList<>();
    /**
     * Sent as text on every tracking request. This file holds it at 1, so each refresh asks for
     * the first page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_process);
        initView();
        initData();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        return_btn = findViewById(R.id.return_btn);
        main_scrollveiw = (PullToRefreshScrollView) findViewById(R.id.main_scrollveiw);
        hit_message = (TextView) findViewById(R.id.hit_message);
        complaint_number = (TextView) findViewById(R.id.complaint_number);
        complaint_context = (TextView) findViewById(R.id.complaint_context);
        update_photo = (ScrollViewGridView) findViewById(R.id.update_photo);

        contacts = (TextView) findViewById(R.id.contacts);
        contact_number = (TextView) findViewById(R.id.contact_number);
        address = (TextView) findViewById(R.id.address);
        progress_list = (ListViewForScrollView) findViewById(R.id.progress_list);

        feedback = (EditText) findViewById(R.id.feedback);
        submit_feedback = (Button) findViewById(R.id.submit_feedback);

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        update_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, PictureViewerActivity.class);
                // The viewer gets the whole photo list and a one-based start page: tapping the
                // first cell (position 0) sends page 1.
                intent.putExtra("images", photos);
                intent.putExtra("page", position + 1);
                startActivity(intent);
            }
        });
        // Only a pull from the top triggers a refresh, and each refresh reloads the tracking list
        // but not the photos.
        main_scrollveiw.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        main_scrollveiw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (AppUtils.networkFilter(activity)) {
                    loadTrackStatus();
                } else {
                    // Without a network no request is sent, so the refresh state has to be ended
                    // here or the header would stay in its loading state.
                    main_scrollveiw.onRefreshComplete();
                }
            }
        });

        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = feedback.getText().toString();
                // An empty message is rejected locally with a prompt and never reaches the server.
                if (StringUtils.isEmpty(content)) {
                    toast(getString(R.string.str_shuruliuyan));
                } else {
                    commitComment(content);
                }

            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The activity depends on the "item" extra: every later field and both requests read
        // currentInfo.
        currentInfo = (ComplaintsPraiseBean) getIntent().getSerializableExtra("item");
        dataType = currentInfo.dataType;
        if ("1".equals(dataType)) {
            hit_message.setText("投诉处理中");
        } else if ("2".equals(dataType)) {
            hit_message.setText("报修处理中");
        } else if ("3".equals(dataType)) {
            hit_message.setText("表扬处理中");
        }
        complaint_number.setText("任务编号：" + currentInfo.requirementId);
        complaint_context.setText(currentInfo.content);
        contacts.setText("联系人：" + currentInfo.contactName);
        // A missing number, or one shorter than 11 characters, leaves the layout's text.
        if (currentInfo.mobileNo != null && currentInfo.mobileNo.length() >= 11) {
            String s = currentInfo.mobileNo;
            // Masks the middle digits. For example, "12345678901" becomes "123" + "****" + "8901".
            // Characters past the eleventh are dropped.
            contact_number.setText(s.substring(0, 3) + "****" + s.substring(7, 11));
        }
        address.setText("地址：" + currentInfo.resourceName);
        loadImg();
        loadTrackStatus();
    }

    /**
     * 加载图片
     */
    private void loadImg() {
        // The requirement id and the service name select which order's attachments the server
        // returns.
        ApiClient.getInstance().loadComlaintPic(activity, currentInfo.requirementId, "appComplaintService", new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                Toast.makeText(activity, "网络错误，稍后重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                JSONArray array = object.optJSONObject("data").optJSONArray("result");
                if (array != null) {
                    // Clearing the list first means a repeated load replaces the previous photos
                    // rather than appending to them.
                    photos.clear();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            String img = (String) array.get(i);
                            photos.add(img);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The grid is made visible only when at least one photo arrived. A fresh
                    // adapter is set each time so the grid re-reads the list.
                    if (photos.size() > 0) {
                        update_photo.setVisibility(View.VISIBLE);
                        photoAdapter = new UpdatePhotoAdapter();
                        update_photo.setAdapter(photoAdapter);
                    }
                }
            }
        });
    }

    /**
     * 加载跟踪状态
     */
    private void loadTrackStatus() {
        ApiClient.getInstance().queryCommentList1(activity, page + "", currentInfo.requirementId, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                // The refresh state ends on failure as well, so the pull header never stays stuck.
                main_scrollveiw.onRefreshComplete();
                toast("刷新失败！请检查网络后重试！");
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                main_scrollveiw.onRefreshComplete();
                // optString turns a numeric 1 into "1" too, so a status sent as either a number or
                // a string counts as success.
                if ("1".equals(object.optString("status"))) {
                    JSONArray array = object.optJSONObject("data").optJSONArray("result");
                    workOrderTracking.clear();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            WorkOrderTrackingBean bean = WorkOrderTrackingBean.parse(array.optJSONObject(i));
                            workOrderTracking.add(bean);
                        }
                        // The first non-empty result creates and attaches the adapter. Later
                        // results only notify it, because the list object it was given is the same
                        // one that was just refilled.
                        if (processAdapter == null) {
                            processAdapter = new ProcessAdapter(workOrderTracking);
                            progress_list.setAdapter(processAdapter);
                        } else {
                            processAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The list was already cleared, so notifying an existing adapter removes
                        // the stale rows before the empty-state toast appears.
                        if (processAdapter != null) {
                            processAdapter.notifyDataSetChanged();
                        }
                        toast("暂无进度跟踪！");
                    }
                } else {
                    // Any non-success status shows the server's own message instead of touching
                    // the list.
                    toast(object.optString("message"));
                }
            }
        });
    }

    /**
     * 提交评论
     */
    private void commitComment(String msg) {
        // The loading indicator is hidden first thing in both callbacks, so it ends whether the
        // request succeeds or fails.
        showLoading();
        ApiClient.getInstance().submitComplainComment(activity, currentInfo.requirementId, msg, "1", null, null, null, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                hideLoading();
                Toast.makeText(activity, "网络错误，稍后重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                hideLoading();
                // A reply counts only with HTTP 200 and a parsed body. Anything else shows the
                // generic network error.
                if (response.code() == HttpURLConnection.HTTP_OK && object != null) {
                    if (object.optInt("status") == 1) {
                        feedback.setText("");
                        feedback.setHint("留言反馈");
                        toast(getString(R.string.str_liuyanchenggong));
                        // Clears the input and puts the pull view back into its refreshing state
                        // after a successful post.
                        main_scrollveiw.setRefreshing(true);
                        AppUtils.hideSoftInputMethod(activity, feedback);
                    } else if (object.optInt("status") == 0) {
                        toast(object.optString("message"));
                    }
                } else {
                    toast(getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Read-only grid adapter over photos. Its count and items come straight from that list, so it
     * reflects whatever loadImg last stored.
     */
    private class UpdatePhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public String getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // New cells are inflated only when no recycled view is offered. Reused cells take
                // their holder from the tag set here.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_update_photo, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img_close = (ImageView) convertView.findViewById(R.id.img_close);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The same cell layout has a close icon; it is hidden on every bind because this
            // screen only displays photos.
            holder.img_close.setVisibility(View.GONE);
            // The placeholder drawable shows until the image at that position finishes loading.
            PhotoLoadUtil.loadImageView(getItem(position), holder.img, R.drawable.tsby_load_pic);
            return convertView;
        }
    }

    /**
     * Caches the two image views of a grid cell so rebinding a recycled cell skips findViewById.
     */
    private static class ViewHolder {
        public ImageView img, img_close;
    }
}
