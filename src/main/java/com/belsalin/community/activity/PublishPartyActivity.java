/*
 * Builds and submits a form for publishing a party: title, content, phone, theme, three times, an
 * optional enrollment cap, an optional fee and up to three photos. onCreate wires the commit
 * button and loads cached themes, then initView fills in defaults and creates the first empty
 * photo slot. An empty slot's click opens a camera or gallery chooser, and onActivityResult tags
 * the slot with a file path; a filled slot's click offers a delete popup. On commit the fields are
 * validated, the tagged paths gathered, and PublishPartyTask posts everything in one multipart
 * request off the UI thread, sharing currChoosePic, picLen, themeId and the three time fields with
 * the rest of the screen.
 */
package com.belsalin.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.PartyThemeListAdpater;
import com.belsalin.community.model.PartyTheme;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PartyThemePreference;
import com.belsalin.community.task.GetPartyThemeTask;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.SysPhotoUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.ChoosePhotoDialog;
import com.belsalin.community.view.DatePickerDialog;
import com.belsalin.community.view.ListDialog;
import com.vallevel.life.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishPartyActivity extends BaseActivity {
    private EditText etTitle, etContent, etPhone, etMoney, etLimit;
    private TextView tvTheme, tvStartTime, tvEndTime, tvEnrollEndTime;
    private ImageView ivEnrollNumLimit, ivIsMoney;

    private LinearLayout llImageViewContainer;

    private View popupView;
    private PopupWindow popupWindow;
    private ImageView currChoosePic;

    /**
     * A value of -1 means no theme has been chosen yet, and it is sent as the eid field as is.
     */
    private int themeId = -1;
    /**
     * Epoch milliseconds, divided by 1000 into seconds both for display through
     * DateUtil.formatDate and for the request.
     */
    private long startTime, endTime, enrollEndTime;
    final private int default_inter_start_end = 14; //默认结束时间在开始时间后两周
    final private int default_inter_start_enroll = 7; //默认报名截止时间在开始时间后一周

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and theme are set before super.onCreate, and the inherited title bar fields
        // tvTitle, tvBack and tvControl are used only after super returns.
        setContentView(R.layout.activity_publish_party);
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.publish_party);
        tvBack.setVisibility(View.VISIBLE);
        tvControl.setVisibility(View.VISIBLE);
        tvControl.setText(R.string.commit);
        tvControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each child of the container is a photo slot; only slots with a non-empty
                // file-path tag are sent, so the trailing empty slot, whose tag is null, is
                // skipped.
                List<String> photoPathStrs = new ArrayList<String>();
                for (int i = 0; i < llImageViewContainer.getChildCount(); i++) {
                    View view = llImageViewContainer.getChildAt(i);
                    final String uri = (String) view.getTag();
                    if (!TextUtils.isEmpty(uri))
                        photoPathStrs.add(uri);
                }
                final String titleStr = etTitle.getEditableText().toString();
                final String contentStr = etContent.getEditableText().toString();
                String phoneStr = etPhone.getEditableText().toString();
                // Title and content are required; phone is not checked for emptiness, and
                // TextUtils.isDigitsOnly returns true for an empty string, so an empty phone
                // passes the later check.
                if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(contentStr)) {
                    showToast(R.string.please_edit_something);
                    return;
                }
                String moneyStr, isMoneyStr;
                if (ivIsMoney.isSelected()) {
                    // 需要花钱
                    moneyStr = etMoney.getEditableText().toString();
                    // isDigitsOnly refuses signs and decimal points, so "12.5" or "-3" is rejected
                    // and only whole non-negative amounts go through.
                    if (TextUtils.isEmpty(moneyStr) || !TextUtils.isDigitsOnly(moneyStr)) {
                        showToast(R.string.please_input_number);
                        return;
                    }
                    // isonlinemoney is sent as "1" when there is a fee and "2" when there is none,
                    // and money becomes "0" when the party is free.
                    isMoneyStr = String.valueOf(1);
                } else {
                    // 不需要花钱
                    moneyStr = String.valueOf(0);
                    isMoneyStr = String.valueOf(2);
                }
                String limitStr;
                // With the cap switch off, upperlimit is sent as "0".
                if (ivEnrollNumLimit.isSelected()) {
                    // 需要设置最大报名人数
                    limitStr = etLimit.getEditableText().toString();
                    if (TextUtils.isEmpty(limitStr) || !TextUtils.isDigitsOnly(limitStr)) {
                        showToast(R.string.please_input_number);
                        return;
                    }
                } else {
                    // 不需要设置报名最大人数
                    limitStr = String.valueOf(0);
                }

                if (!TextUtils.isDigitsOnly(phoneStr)) {
                    showToast(R.string.please_input_number);
                } else if (BrcApplication.isLoginBrcServer()) {
                    showToast(R.string.not_login_brc_server);
                } else {
                    // Argument order is title, content, phone, limit, fee flag, money, photo list,
                    // matching indices 0 to 6 read in doInBackground; changing one side needs the
                    // other changed too.
                    new PublishPartyTask().execute(titleStr, contentStr, phoneStr, limitStr, isMoneyStr, moneyStr,
                            photoPathStrs);
                }
            }
        });
        // Themes come from the preference cache; if none are stored a GetPartyThemeTask is
        // started, and initView, run right after, can only preselect a theme when the cache was
        // already filled.
        tags = new PartyThemePreference(this).getPartTheme();
        if (tags == null || tags.size() == 0) {
            new GetPartyThemeTask(this).execute();
        }
        initView();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        etTitle = (EditText) findViewById(R.id.publish_party_et_title);
        etContent = (EditText) findViewById(R.id.publish_party_et_content);
        etPhone = (EditText) findViewById(R.id.publish_party_et_phone);
        etMoney = (EditText) findViewById(R.id.publish_party_et_money);
        etLimit = (EditText) findViewById(R.id.publish_party_et_uplimmit);
        // The phone field is prefilled from BrcApplication.userInfo, which is read directly and so
        // must be set before this screen opens.
        etPhone.setText(BrcApplication.userInfo.getTelephone());
        tvTheme = (TextView) findViewById(R.id.publish_party_tv_theme);
        // The SparseArray's first entry, the one with the lowest key, becomes the default theme
        // and its key the themeId.
        if (tags != null && tags.size() != 0) {
            tvTheme.setText(tags.valueAt(0).getTypename());
            themeId = tags.keyAt(0);
        }
        tvStartTime = (TextView) findViewById(R.id.publish_party_tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.publish_party_tv_end_time);
        tvEnrollEndTime = (TextView) findViewById(R.id.publish_party_tv_enroll_end_time);
        ivEnrollNumLimit = (ImageView) findViewById(R.id.publish_party_iv_uplimmit_switch);
        ivIsMoney = (ImageView) findViewById(R.id.publish_party_iv_money_switch);

        startTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Calendar is lenient by default, so going past the month's end rolls over: on the 25th of
        // a 30-day month, 25 + 14 = 39 becomes the 9th of the next month at the same time of day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + default_inter_start_end);
        endTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + default_inter_start_enroll);
        enrollEndTime = calendar.getTimeInMillis();
        // formatDate takes seconds, so milliseconds are divided by 1000 first; for example 90,500
        // ms becomes 90 s and the sub-second part is dropped.
        tvStartTime.setText(DateUtil.formatDate(startTime / 1000, "yyyy-MM-dd HH:mm"));
        tvEndTime.setText(DateUtil.formatDate(endTime / 1000, "yyyy-MM-dd HH:mm"));
        tvEnrollEndTime.setText(DateUtil.formatDate(enrollEndTime / 1000, "yyyy-MM-dd HH:mm"));

        llImageViewContainer = (LinearLayout) findViewById(R.id.publish_party_ll_imageview_container);
        // The container starts with one empty slot, leaving picLen at 1.
        addNewPictureView();
        // The popup view is inflated once and reused for every delete popup; its cancel and delete
        // buttons share one listener that acts on currChoosePic.
        popupView = getLayoutInflater().inflate(R.layout.pop_delete, null);
        ImageCancelListener listener = new ImageCancelListener();
        popupView.findViewById(R.id.cancel).setOnClickListener(listener);
        popupView.findViewById(R.id.delete).setOnClickListener(listener);
    }

    /**
     * picMaxLen caps the slot count; picLen counts slots in the container, including the trailing
     * empty one.
     */
    private final int picMaxLen = 3;
    private int picLen = 0;

    /**
     * Appends an empty slot sized from dimens, showing the add-picture image and carrying no tag;
     * the null tag is what marks it empty for the click listener and for commit. The new slot also
     * becomes currChoosePic.
     */
    private void addNewPictureView() {
        ImageViewClickListener listener = new ImageViewClickListener();
        ImageView pictureView = new ImageView(this);
        pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.publish_easy_photo_iv_picture_szie),
                (int) getResources().getDimension(R.dimen.publish_easy_photo_iv_picture_szie));
        layoutParam.setMargins(0, 0,
                (int) getResources().getDimension(R.dimen.publish_easy_photo_iv_picture_margin), 0);
        pictureView.setLayoutParams(layoutParam);
        pictureView.setImageResource(R.drawable.bg_add_pic);
        pictureView.setOnClickListener(listener);
        llImageViewContainer.addView(pictureView);
        picLen++;
        currChoosePic = pictureView;
    }

    private ChoosePhotoDialog photoDialog = null;
    /**
     * Set when the camera is chosen; onActivityResult reads it for request code 4097, taking the
     * photo from this file rather than from the result intent.
     */
    private File tempFile = null;

    private void showChoosePhotoDialog() {
        ChoosePhotoDialog.Builder builder = new ChoosePhotoDialog.Builder(this);
        builder.setTakePhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempFile = SysPhotoUtils.selectPicFromCamera(PublishPartyActivity.this);
            }
        });
        builder.setExistPhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysPhotoUtils.selectPicFromLocal(PublishPartyActivity.this);
            }
        });
        photoDialog = builder.create();
        photoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser dialog is dismissed whenever any result comes back.
        if (photoDialog != null) photoDialog.cancel();
        Uri uri = null;
        switch (requestCode) {
            case 4097: // photo taken with the camera
                if (tempFile != null && tempFile.exists()) {
                    uri = Uri.fromFile(tempFile);
                }
                break;
            case 4098: // photo picked from local storage
                if (data != null) {
                    uri = data.getData();
                }
                break;
        }
        if (uri != null) {
            if (photoDialog != null) photoDialog.cancel();
            // The tag holds the resolved file path, which marks the slot filled and is what commit
            // sends, while the image itself is loaded from the URI for display.
            currChoosePic.setTag(SysPhotoUtils.getFilePathFromUri(this, uri));
            PhotoLoadUtil.loadImageView(uri, currChoosePic);
            // Trace: the first photo adds a slot and takes picLen from 1 to 2, the second from 2
            // to 3, and the third fills the last slot; with picLen equal to 3 no slot is added,
            // leaving three photos.
            if (picLen != picMaxLen)
                addNewPictureView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ImageViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A null tag means an empty slot, so the chooser opens; otherwise the delete popup is
            // anchored at the slot. currChoosePic is set after either, which works because the
            // chosen photo or popup click arrives later.
            if (v.getTag() == null) {
                showChoosePhotoDialog();
            } else {
                popupWindow = Utils.showPopup(popupView, null, v, Gravity.BOTTOM);
            }
            currChoosePic = (ImageView) v;
        }
    }

    private class ImageCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete:
                    // full is computed before removal: if the last slot holds a photo, all slots
                    // are filled. With three photos, deleting one takes picLen from 3 to 2 and
                    // adds an empty slot, back to 3; with two photos plus the empty slot, full is
                    // false, picLen drops to 2 and the next pick adds a slot.
                    boolean full = llImageViewContainer.getChildAt(llImageViewContainer.getChildCount() - 1).getTag() != null;
                    llImageViewContainer.removeView(currChoosePic);
                    currChoosePic = null;
                    picLen--;
                    if (full)
                        addNewPictureView();
                // The delete case has no break and falls through, so the popup is also dismissed
                // after a deletion.
                case R.id.cancel:
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Flips the selected state, which is what commit reads, and shows or hides the matching input;
     * a hidden input keeps its text but is ignored while its switch is off.
     */
    public void OnSwitchClick(View v) {
        v.setSelected(!v.isSelected());
        switch (v.getId()) {
            case R.id.publish_party_iv_uplimmit_switch:
                if (v.isSelected()) {
                    etLimit.setVisibility(View.VISIBLE);
                } else {
                    etLimit.setVisibility(View.GONE);
                }
                break;
            case R.id.publish_party_iv_money_switch:
                if (v.isSelected()) {
                    etMoney.setVisibility(View.VISIBLE);
                } else {
                    etMoney.setVisibility(View.GONE);
                }
                break;
        }
    }

    SparseArray<PartyTheme> tags;

    public void OnItemClick(View v) {

        switch (v.getId()) {
            case R.id.publish_party_tv_theme:
                // Themes are reread from the preferences on each tap, so themes saved by an
                // earlier GetPartyThemeTask appear without reopening the screen.
                tags = new PartyThemePreference(this).getPartTheme();
                if (tags == null || tags.size() == 0) {
                    new GetPartyThemeTask(this).execute();
                    showToast("\u6b63\u5728\u83b7\u53d6\u4e3b\u9898");
                } else {
                    ListDialog.Builder builder = new ListDialog.Builder(this, new PartyThemeListAdpater(this, tags));
                    builder.onItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The list position is used directly as an index into tags, so the
                            // adapter's rows have to follow the SparseArray's index order.
                            PartyTheme theme = tags.valueAt(position);
                            tvTheme.setText(theme.getTypename());
                            themeId = theme.getId();
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.publish_party_tv_start_time:
                // Each picker opens at its own field's current value and writes only that field
                // and its label; the three times are not compared with each other here.
                DatePickerDialog.Builder startBuidler = new DatePickerDialog.Builder(this).timeInMills(startTime)
                        .setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(long millstime) {
                                startTime = millstime;
                                tvStartTime.setText(DateUtil.formatDate(startTime / 1000, "yyyy-MM-dd HH:mm"));
                            }
                        });
                startBuidler.create().show();
                break;
            case R.id.publish_party_tv_end_time:
                DatePickerDialog.Builder endTImeBuidler = new DatePickerDialog.Builder(this).timeInMills(endTime)
                        .setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(long millstime) {
                                endTime = millstime;
                                tvEndTime.setText(DateUtil.formatDate(endTime / 1000, "yyyy-MM-dd HH:mm"));
                            }
                        });
                endTImeBuidler.create().show();
                break;
            case R.id.publish_party_tv_enroll_end_time:
                DatePickerDialog.Builder enrollTimeBuidler = new DatePickerDialog.Builder(this).timeInMills(enrollEndTime)
                        .setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(long millstime) {
                                enrollEndTime = millstime;
                                tvEnrollEndTime.setText(DateUtil.formatDate(enrollEndTime / 1000, "yyyy-MM-dd HH:mm"));
                            }
                        });
                enrollTimeBuidler.create().show();
                break;
        }
    }

    private class PublishPartyTask extends AsyncTask<Object, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            // Runs on a background thread; the map combines the user identity from
            // BrcApplication.userInfo with the form values, and times are sent in seconds.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("uid", String.valueOf(BrcApplication.userInfo.getUid()));
            paramMap.put("region", String.valueOf(BrcApplication.userInfo.getRegion()));
            paramMap.put("project", String.valueOf(BrcApplication.userInfo.getProject()));
            paramMap.put("projectname", BrcApplication.userInfo.getProjectname());
            paramMap.put("uname", BrcApplication.userInfo.getUname());
            paramMap.put("telephone", (String) params[2]);
            paramMap.put("eid", String.valueOf(themeId));
            paramMap.put("title", (String) params[0]);
            paramMap.put("content", (String) params[1]);
            // uptime is the submission moment in seconds.
            paramMap.put("uptime", String.valueOf(System.currentTimeMillis() / 1000));
            paramMap.put("begintime", String.valueOf(startTime / 1000));
            paramMap.put("endtime", String.valueOf(endTime / 1000));
            paramMap.put("enrollendtime", String.valueOf(enrollEndTime / 1000));
            paramMap.put("upperlimit", (String) params[3]);
            paramMap.put("isonlinemoney", (String) params[4]);
            paramMap.put("money", (String) params[5]);
            @SuppressWarnings("unchecked")
            List<String> photoPath = (List<String>) params[6];
            // Photo paths and form fields go out together in one multipart POST.
            String responseStr = HttpConnaction.doPostMultiFile("http://act.community.example/api/activitybyaddarticle",
                    photoPath, paramMap);
            // Success requires a non-empty response whose status from ResponsePraseUtil equals
            // 100; an empty response or any other status counts as failure.
            return !TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100 ? true
                    : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog shown in onPreExecute is closed before the result toast; success
            // neither closes the screen nor clears the form.
            cancelDialog();
            if (result)
                showToast(R.string.success);
            else
                showToast(R.string.failure);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            showDialog();
            super.onPreExecute();
        }
    }
}
