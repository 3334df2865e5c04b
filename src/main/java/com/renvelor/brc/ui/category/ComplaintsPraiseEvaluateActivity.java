/*
 * Shows one complaint or praise record passed in the launching intent, lets the user rate it with
 * three star bars plus a written suggestion, and lets them post follow-up messages. onCreate binds
 * the views, then initData fills the header from the intent bean and starts requests for stored
 * grades (only for status "3"), attached photos and the tracking list. Pull-to-refresh repeats the
 * grade and photo loads only while their success flags are false, and reloads tracking every time.
 * A successful message post starts that refresh. A successful grade submit finishes the activity
 * with RESULT_OK.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsPraiseEvaluateActivity extends BaseActivity {

    private View return_btn;
    private PullToRefreshScrollView main_scrollveiw;
    private TextView hit_message;
    private RatingBar service_speed;
    private RatingBar service_quality;
    private RatingBar service_attitude;
    private RelativeLayout suggest_rl;
    private EditText suggest;
    private TextView suggest_length;
    private Button submit_suggest;
    private TextView task_no;
    private TextView contacts;
    private TextView contact_number;
    private TextView address;
    private ImageView current_state_iv;
    private TextView finish_time;
    private TextView complaint_context;
    private ScrollViewGridView update_photo;
    private ListViewForScrollView progress_list;
    private EditText feedback;
    private Button submit_feedback;

    private UpdatePhotoAdapter photoAdapter;

    /**
     * Each flag is set false on a failed request and true once any response arrives. Refresh
     * checks them so that loads which already completed are not repeated.
     */
    private boolean isStarsSuccess;
    private boolean isPhotoSuccess;

    /**
     * Set in initData from the "item" extra. Every request and the refresh handler read
     * requirementId or status from it, so it must be set before any request or listener runs.
     */
    private ComplaintsPraiseBean currentInfo;

    /**
     * Filled by loadImg, read by UpdatePhotoAdapter, and handed whole to the picture viewer on a
     * grid click.
     */
    private ArrayList<String> photos = new ArrayList<String>();

    /**
     * The same list instance is given to ProcessAdapter, so loadTrackStatus clears and refills it
     * in place and then notifies the adapter rather than building a new one.
     */
    private ArrayList<WorkOrderTrackingBean> workOrderTracking = new ArrayList<>();
    private ProcessAdapter processAdapter;
    /**
     * Never changes from 1 here; it is sent to the tracking request as a string.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_praise_evaluate);

        // initView must run first because initData writes into the views it binds.
        initView();
        initData();
    }

    private void initView() {
        return_btn = findViewById(R.id.return_btn);
        main_scrollveiw = (PullToRefreshScrollView) findViewById(R.id.main_scrollveiw);
        hit_message = (TextView) findViewById(R.id.hit_message);

        service_speed = (RatingBar) findViewById(R.id.service_speed);
        service_quality = (RatingBar) findViewById(R.id.service_quality);
        service_attitude = (RatingBar) findViewById(R.id.service_attitude);

        suggest_rl = (RelativeLayout) findViewById(R.id.suggest_rl);
        suggest = (EditText) findViewById(R.id.suggest);
        suggest_length = (TextView) findViewById(R.id.suggest_length);
        submit_suggest = (Button) findViewById(R.id.submit_suggest);

        task_no = (TextView) findViewById(R.id.task_no);
        contacts = (TextView) findViewById(R.id.contacts);
        contact_number = (TextView) findViewById(R.id.contact_number);
        address = (TextView) findViewById(R.id.address);
        current_state_iv = (ImageView) findViewById(R.id.current_state_iv);
        finish_time = (TextView) findViewById(R.id.finish_time);
        complaint_context = (TextView) findViewById(R.id.complaint_context);

        update_photo = (ScrollViewGridView) findViewById(R.id.update_photo);
        progress_list = (ListViewForScrollView) findViewById(R.id.progress_list);

        feedback = (EditText) findViewById(R.id.feedback);
        submit_feedback = (Button) findViewById(R.id.submit_feedback);

        return_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the typed length against 500. For example, 12 characters display as
                // "12/500".
                suggest_length.setText(s.length() + "/500");
                if (s.length() == 0) {
                    suggest.setHint("提点什么建议吧，以便我们以后为您提供更好的服务");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submit_suggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRating returns a float, so a rating of 4.0 becomes "4.0" and splitting on the
                // dot leaves "4". A rating of 3.5 leaves "3", and any rating below 1 leaves "0",
                // which stops the submit with a toast. The bars are checked in order: speed, then
                // quality, then attitude.
                String star2 = ("" + service_speed.getRating()).split("\\.")[0];
                String star = ("" + service_quality.getRating()).split("\\.")[0];
                String star3 = ("" + service_attitude.getRating()).split("\\.")[0];
                String content = suggest.getText().toString();
                if (star2.equals("0")) {
                    toast("速度评分为空");
                } else if (star.equals("0")) {
                    toast("质量评分为空");
                } else if (star3.equals("0")) {
                    toast("态度评分为空");
                } else {
                    // The arguments are ordered quality, speed, attitude, which matches the star,
                    // sta2, star3 parameters of submitGrade.
                    submitGrade(content, star, star2, star3);
                }
            }
        });

        update_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(activity, PictureViewerActivity.class);
                intent.putExtra("images", photos);
                // The viewer receives the full photo list and a 1-based page number, so tapping
                // the first cell (position 0) opens page 1.
                intent.putExtra("page", position + 1);
                startActivity(intent);
            }
        });

        main_scrollveiw.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        main_scrollveiw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When the network check fails, the pull animation is ended here because no
                // callback will end it.
                if (!AppUtils.networkFilter(activity)) {
                    main_scrollveiw.onRefreshComplete();
                    return;
                }
                // Grades are reloaded only for status "3". For status "2" the bars stay editable,
                // and a reload would overwrite the user's unsent choices.
                if (!isStarsSuccess && "3".equals(currentInfo.status)) {
                    loadStart();
                }
                if (!isPhotoSuccess) {
                    loadImg();
                }
                loadTrackStatus();
            }
        });

        submit_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = feedback.getText().toString();
                // An empty message is rejected locally with a toast and is never sent.
                if (StringUtils.isEmpty(content)) {
                    toast(getString(R.string.str_shuruliuyan));
                } else {
                    commitComment(content);
                }
            }
        });
    }

    private void initData() {
        currentInfo = (ComplaintsPraiseBean) getIntent().getSerializableExtra("item");
        task_no.setText(currentInfo.requirementId);
        complaint_context.setText(currentInfo.content);
        contacts.setText("联系人：" + currentInfo.contactName);
        // A missing number, or one shorter than 11 characters, leaves the layout's text.
        if (currentInfo.mobileNo != null && currentInfo.mobileNo.length() >= 11) {
            // Keeps the first three and last four. For example, an 11-digit number abcdefghijk
            // shows as abc****hijk.
            contact_number.setText(currentInfo.mobileNo.substring(0, 3) + "****" + currentInfo.mobileNo.substring(7, 11));
        }
        address.setText("地址：" + currentInfo.resourceName);
        finish_time.setText("完成时间： " + currentInfo.finishTime);
        // Status "2" opens the rating form. Status "3" hides the form, clears the three bars and
        // locks them as read-only indicators, then asks loadStart to fill in the stored values.
        // Any other status matches neither branch, so the layout's default visibility and image
        // remain.
        if ("2".equals(currentInfo.status)) {
            suggest_rl.setVisibility(View.VISIBLE);
            submit_suggest.setVisibility(View.VISIBLE);
            current_state_iv.setImageResource(R.drawable.byts_tag_b);
            hit_message.setText("如果对我们服务满意，请给5分好评哦");
        } else if ("3".equals(currentInfo.status)) {
            suggest_rl.setVisibility(View.GONE);
            submit_suggest.setVisibility(View.GONE);
            service_speed.setRating(0);
            service_speed.setIsIndicator(true);
            service_attitude.setRating(0);
            service_attitude.setIsIndicator(true);
            service_quality.setRating(0);
            service_quality.setIsIndicator(true);
            current_state_iv.setImageResource(R.drawable.byts_tag_c);
            hit_message.setText("感谢您的反馈，我们将努力提供更好的服务");
            loadStart();
        }
        // Photos and tracking are requested for every status.
        loadImg();
        loadTrackStatus();
    }

    /**
     * 获取服务评分
     */
    private void loadStart() {
        // On status "1", each star field is parsed as an int, and an empty field shows as 5 stars.
        // For example, speedStar "3" gives 3 stars and "" gives 5. isStarsSuccess becomes true
        // even when the server returns another status, so refresh will not request the grades
        // again in that case.
        ApiClient.getInstance().getComplainGrade(this, currentInfo.requirementId, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
                toast("评价等级加载失败，请检查网络后重试！");
                isStarsSuccess = false;
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                if ("1".equals(response.optString("status"))) {
                    JSONObject obj = response.optJSONObject("data");
                    service_speed.setRating("".equals(obj.optString("speedStar")) ? 5 : Integer.parseInt(obj.optString("speedStar")));
                    service_quality.setRating("".equals(obj.optString("qualityStar")) ? 5 : Integer.parseInt(obj.optString("qualityStar")));
                    service_attitude.setRating("".equals(obj.optString("attitudeStar")) ? 5 : Integer.parseInt(obj.optString("attitudeStar")));
                } else {
                    toast(response.optString("message"));
                }
                isStarsSuccess = true;
            }
        });
    }

    /**
     * 提交评分
     */
    private void submitGrade(String content, String star, String sta2, String star3) {
        showLoading();
        // Besides the content and the three star strings, a fixed "3" is sent. On status 1 the
        // caller receives RESULT_OK and this screen closes. On status 0 the server message is
        // shown. Any other status only hides the loading indicator.
        ApiClient.getInstance().submitComplainGrade(this, currentInfo.requirementId, content, "3", star, sta2, star3, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
                hideLoading();
                toast(getString(R.string.network_error));
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                hideLoading();
                if (response.optInt("status") == 1) {
                    toast("评分完成");
                    setResult(RESULT_OK);
                    finish();
                } else if (response.optInt("status") == 0) {
                    toast(response.optString("message"));
                }

            }
        });
    }

    private void loadImg() {
        // A fixed "appComplaintService" is sent with the requirement id. The response's
        // data.result is read as an array of image strings.
        ApiClient.getInstance().loadComlaintPic(activity, currentInfo.requirementId, "appComplaintService", new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
                isPhotoSuccess = false;
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                JSONArray obj = response.optJSONObject("data").optJSONArray("result");
                if (obj != null) {
                    // The list is cleared before refilling so that a refresh does not duplicate
                    // earlier entries. An entry that is not a string is logged and skipped.
                    photos.clear();
                    for (int i = 0; i < obj.length(); i++) {
                        try {
                            String item = (String) obj.get(i);
                            photos.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A new adapter is attached only when at least one photo arrived. An empty
                    // result leaves the grid as it was, which still shows any photos from before,
                    // because the list shared with the adapter was cleared without a notify.
                    if (photos.size() > 0) {
                        update_photo.setVisibility(View.VISIBLE);
                        photoAdapter = new UpdatePhotoAdapter();
                        update_photo.setAdapter(photoAdapter);
                    }
                }
                // Set on any response, including one without a result array, so refresh will not
                // retry the photo load after that.
                isPhotoSuccess = true;
            }
        });
    }

    private void loadTrackStatus() {
        ApiClient.getInstance().queryCommentList1(activity, page + "", currentInfo.requirementId, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
                // Both callbacks end the pull animation first, so the refresh indicator stops
                // whether the request succeeds or fails.
                main_scrollveiw.onRefreshComplete();
                toast("刷新失败！请检查网络后重试！");
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                main_scrollveiw.onRefreshComplete();
                if("1".equals(response.optString("status"))){
                    // The shared list is emptied before parsing, so each successful load replaces
                    // the previous tracking rows instead of adding to them.
                    workOrderTracking.clear();
                    JSONArray array = response.optJSONObject("data").optJSONArray("result");
                    if(array.length() > 0){
                        for(int i = 0; i < array.length(); i++){
                            workOrderTracking.add(WorkOrderTrackingBean.parse(array.optJSONObject(i)));
                        }

                        // The adapter is created on the first non-empty load and only notified
                        // afterwards, because it already holds the same list instance.
                        if(processAdapter == null) {
                            processAdapter = new ProcessAdapter(workOrderTracking);
                            progress_list.setAdapter(processAdapter);
                        }else {
                            processAdapter.notifyDataSetChanged();
                        }
                    }else {
                        // With an empty result the list has already been cleared, so notifying an
                        // existing adapter removes the old rows before the toast appears.
                        if (processAdapter != null) {
                            processAdapter.notifyDataSetChanged();
                        }
                        toast("暂无进度跟踪！");
                    }
                }else {
                    toast(response.optString("message"));
                }
            }
        });
    }

    private void commitComment(String content) {
        showLoading();
        // Uses the same endpoint shape as a grade submit but passes a fixed "1" and null for the
        // three star values, so only the message text is sent.
        ApiClient.getInstance().submitComplainComment(activity, currentInfo.requirementId, content, "1", null, null, null, new OkHttpJsonCallback() {
            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
                hideLoading();
                Toast.makeText(activity, "网络错误，稍后重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                hideLoading();
                if (response.optInt("status") == 1) {
                    feedback.setText("");
                    feedback.setHint("留言反馈");
                    toast(getString(R.string.str_liuyanchenggong));
                    // setRefreshing(true) starts the pull-to-refresh listener, which reloads
                    // tracking so the new message appears in the progress list. The keyboard is
                    // then hidden.
                    main_scrollveiw.setRefreshing(true);
                    AppUtils.hideSoftInputMethod(activity, feedback);
                } else if (response.optInt("status") == 0) {
                    toast(response.optString("message"));
                }
            }
        });
    }

    /**
     * Read-only grid adapter over the activity's photos list. Each position doubles as the item
     * id.
     */
    private class UpdatePhotoAdapter extends BaseAdapter {
        @Override
        public String getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when
            // a new cell is inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_update_photo, null);
                holder = new ViewHolder();
                holder.img = (ImageView) view.findViewById(R.id.img);
                holder.img_close = (ImageView) view.findViewById(R.id.img_close);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The close icon in the shared cell layout is hidden, so photos cannot be removed
            // here. The drawable is shown as a placeholder while each image loads.
            holder.img_close.setVisibility(View.GONE);
            PhotoLoadUtil.loadImageView(getItem(position), holder.img, R.drawable.tsby_load_pic);

            return view;
        }
    }

    /**
     * Static, so holders keep no reference to the activity and cache only the two image views of
     * one cell.
     */
    private static class ViewHolder {
        public ImageView img;
        public ImageView img_close;
    }
}
