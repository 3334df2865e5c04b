/*
 * Lets a signed-in user file a complaint, repair request or praise, chosen by the integer
 * "serviceType" extra (1, 2 or 3, default 1). onCreate binds the views, then initData fills the
 * masked contact line, seeds the photo grid with a camera placeholder and runs the init method for
 * that status. Every status fetches the house list, and complaints also fetch the type list; the
 * loading page hides once each fetch it waits on has succeeded. Picker choices and camera or
 * gallery photos collect in fields. submitContent sends the text form first, then queues one
 * upload per photo under the returned bizId and finishes with RESULT_OK.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.SysPhotoUtils;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.EhecdHouse;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.UtilDialog;
import com.renvelor.brc.util.UtilJSONHelper;
import com.renvelor.brc.widget.ScrollViewGridView;
import com.renvelor.brc.widget.SelectItemBoxDialog;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UtilDialog's two callbacks, onClickPhone and onClicCamera, which start the gallery
 * (request code 1) or the camera (request code 0) for the dialog opened from the photo grid.
 */
public class ComplaintAndPraiseAddActivity extends BaseActivity implements UtilDialog.UtilDialogOnClickListener {

    private View return_btn;
    private TextView title;
    private TextView contacts;
    private TextView contact_number;
    private LinearLayout address_ll;// 地址布局
    private TextView address;// 地址
    private TextView hit;//提示
    private EditText suggest;// 意见内容
    private TextView suggest_length;// 意见长度
    private View service_type_line1;
    private LinearLayout service_type_ll;
    private View service_type_line2;
    private TextView service_type;// 服务类型
    private ScrollViewGridView update_photo;// 图片
    private Button submit;   //提交按钮

    private SpUtil sp;
    private int status = 1;  //1投诉，2报修，3表扬
    /**
     * Filled by getComplaintTypeInfo and listed in the type picker; it stays empty until that
     * reply arrives, so the picker has nothing to show before then.
     */
    private ArrayList<ComplaintTypeInfo> complaintType = new ArrayList<ComplaintTypeInfo>(); //投诉种类
    /**
     * Sent with every submission whatever the status. It stays "1" until the type list loads and
     * the matching or first entry replaces it, or the user picks one.
     */
    private String complaintTypeId = "1";
    /**
     * Filled by getProjectInfo and listed in the address picker, with each house shown as project
     * name and resource name.
     */
    ArrayList<EhecdHouse> projectInfo = new ArrayList<EhecdHouse>();//地址信息
    /**
     * Set from the first house when the list loads, or from the address picker; submitContent
     * refuses to send while it is empty.
     */
    private String projectId;  //项目Id
    /**
     * Taken from the first entry of data.result in the submit reply and passed to every photo
     * upload; if that array is empty it keeps its earlier value.
     */
    private String bizId = ""; //提交意见成功后返回的bizId

    private UtilDialog utilDialog;
    private UpdatePhotoAdapter updatePhotoAdapter;
    /**
     * Points at the fixed file the camera writes into; onActivityResult reads it back for request
     * code 0.
     */
    private File mCurrentPhotoFile;// 照相机拍照得到的图片
    /**
     * Every capture reuses temp_camera.jpg in this folder, so each new photo overwrites the
     * previous file. That is fine because the earlier bitmap has already been decoded into
     * cameraBitmaps.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * Backs the grid. Picked photos come first, newest at index 0, and a camera placeholder bitmap
     * is always the last element; the click handler, the adapter and the upload loop all rely on
     * that order.
     */
    private ArrayList<Bitmap> cameraBitmaps = new ArrayList<>();//相机图片


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_and_praise_add);

        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        return_btn = findViewById(R.id.return_btn);
        title = (TextView) findViewById(R.id.title);
        contacts = (TextView) findViewById(R.id.contacts);
        contact_number = (TextView) findViewById(R.id.contact_number);
        address_ll = (LinearLayout) findViewById(R.id.address_ll);
        address = (TextView) findViewById(R.id.address);
        hit = (TextView) findViewById(R.id.hit);
        suggest = (EditText) findViewById(R.id.suggest);
        suggest_length = (TextView) findViewById(R.id.suggest_length);
        service_type_line1 = findViewById(R.id.service_type_line1);
        service_type_ll = (LinearLayout) findViewById(R.id.service_type_ll);
        service_type_line2 = findViewById(R.id.service_type_line2);
        service_type = (TextView) findViewById(R.id.service_type);
        update_photo = (ScrollViewGridView) findViewById(R.id.update_photo);
        submit = (Button) findViewById(R.id.submit);

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        address_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog lists projectInfo as loaded so far. Choosing a house updates both the
                // shown address and projectId, and both are sent on submit.
                new SelectItemBoxDialog<EhecdHouse>(activity, projectInfo, new SelectItemBoxDialog.SelectItemInterface<EhecdHouse>() {
                    @Override
                    public void OnSelectItemClickListener(int position, EhecdHouse item) {
                        address.setText(item.projectName + " " + item.resourceName);
                        projectId = item.projectId;
                    }

                    @Override
                    public void setConvertView(TextView holder_tv, ImageView holder_iv, EhecdHouse item) {
                        holder_tv.setText(item.projectName + " " + item.resourceName);
                    }
                });
            }
        });
        //点击选择投诉类别
        service_type_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row is made visible only for complaints; the chosen type's code replaces
                // complaintTypeId.
                new SelectItemBoxDialog<ComplaintTypeInfo>(activity, complaintType, new SelectItemBoxDialog.SelectItemInterface<ComplaintTypeInfo>() {
                    @Override
                    public void OnSelectItemClickListener(int position, ComplaintTypeInfo item) {
                        service_type.setText(item.getText());
                        complaintTypeId = item.getCode();
                    }

                    @Override
                    public void setConvertView(TextView holder_tv, ImageView holder_iv, ComplaintTypeInfo item) {
                        holder_tv.setText(item.getText());
                    }
                });
            }
        });

        update_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last cell is the camera placeholder, so position + 1 == size means the
                // camera cell was tapped. Three photos plus the placeholder make size 4, which
                // blocks a fourth photo. With two photos the size is 3, so the source dialog still
                // opens.
                if (position + 1 == cameraBitmaps.size()) {
                    if (cameraBitmaps.size() >= 4) {
                        toast("最多只能添加三张图片！");
                    } else {
                        utilDialog.showDialog(activity);
                    }
                } else {
                    // Tapping any photo cell removes that photo at once. The placeholder stays at
                    // the end, so list indexes keep matching the adapter positions.
                    cameraBitmaps.remove(position);
                    updatePhotoAdapter.notifyDataSetChanged();
                }
            }
        });

        suggest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 500; e.g. 42 characters gives "42/500". This
                // watcher applies no cap.
                suggest_length.setText(s.length() + "/500");
                // When the field is emptied, the hint is set again to the text for the current
                // status, the same one the init methods set.
                if (s.length() == 0) {
                    switch (status) {
                        case 1:
                            suggest.setHint("您在这里留下的每一句话，都是引导我们去改善服务的动力");
                            break;
                        case 2:
                            suggest.setHint("请输入问题的描述，以便我们准确定位，尽快预约为您处理");
                            break;
                        case 3:
                            suggest.setHint("您一句简单的表扬，对我们都是莫大的鼓励，我们将越做越好，为您提供更好的服务");
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitContent();
            }
        });
    }

    private void initData() {
        // Created before any tap can reach the photo grid, whose handler calls showDialog on it.
        utilDialog = new UtilDialog(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A value other than 1, 2 or 3 matches no case below, so no init method runs and
            // nothing is fetched.
            status = intent.getIntExtra("serviceType", 1);
        }
        sp = new SpUtil(this);
        contacts.setText("联系人：" + sp.getStringValue("loginName"));
        String currentPhone = sp.getStringValue("loginPhone");
        // Masks the middle of the stored phone, keeping characters 0-2 and 7-10; e.g. 12345678901
        // becomes 123****8901. The stored value must have at least 11 characters or substring
        // throws.
        contact_number.setText(currentPhone.substring(0, 3) + "****" + currentPhone.substring(7, 11));

        updatePhotoAdapter = new UpdatePhotoAdapter();
        cameraBitmaps.clear();
        // Seeds the list with only the camera placeholder, so the grid starts with a single cell.
        cameraBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.byts_ico_camera));
        update_photo.setAdapter(updatePhotoAdapter);

        // Shown before the fetches start; the response callbacks hide it once the requests this
        // status needs have succeeded.
        showLoadingPage();

        switch (status) {
            case 1:
                initComplaint();  //投诉
                break;
            case 2:
                initRepair();    //报修
                break;
            case 3:
                initPraise();   //表扬
                break;
        }
    }

    private void initComplaint() {
        // Only the complaint form shows the service-type row and fetches the type list, so only
        // here does the loading page wait for two requests.
        service_type_line1.setVisibility(View.VISIBLE);
        service_type_ll.setVisibility(View.VISIBLE);
        service_type_line2.setVisibility(View.VISIBLE);
        title.setText("投诉工单填写");
        hit.setText("请填写投诉内容");
        suggest.setHint("您在这里留下的每一句话，都是引导我们去改善服务的动力");
        getComplaintTypeInfo();
        getProjectInfo();
    }

    /**
     * Repair and praise forms fetch only the house list, so the loading page waits on that reply
     * alone.
     */
    private void initRepair() {
        title.setText("报修工单填写");
        hit.setText("请填写报修内容");
        suggest.setHint("请输入问题的描述，以便我们准确定位，尽快预约为您处理");
        getProjectInfo();
    }

    private void initPraise() {
        title.setText("表扬工单填写");
        hit.setText("请填写表扬内容");
        suggest.setHint("您一句简单的表扬，对我们都是莫大的鼓励，我们将越做越好，为您提供更好的服务");
        getProjectInfo();
    }


    /*获取投诉种类*/
    private boolean typeRS = false;
    /**
     * Together with typeRS, marks a successful reply from each request. Whichever callback arrives
     * second sees the other flag set and hides the loading page, so the order of the two replies
     * does not matter.
     */
    private boolean projectRS = false;

    private void getComplaintTypeInfo() {
        try {
            // Reset so a reload waits for a fresh success instead of an earlier one.
            typeRS = false;
            JSONObject input = new JSONObject();
            JSONObject Param = new JSONObject();
            // The request body is {"params":{"type":"complaintType"},"token":<stored token>}.
            Param.putOpt("type", "complaintType");
            input.put("params", Param);
            input.put("token", sp.getStringValue("token"));
            // Tagged with this activity so that onDestroy can cancel it through cancelTag.
            OkHttpUtils
                    .post("https://api.example/api/type/app/query/list")
                    .tag(this)
                    .postJson(input.toString())
                    .execute(new OkHttpJsonCallback() {
                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            // A non-200 code or a null body skips both branches: no flag is set,
                            // no message is shown and the loading page stays up.
                            if (response.code() == 200 && object != null) {
                                if (1 == object.optInt("status")) {
                                    // The flag is set before parsing, so the loading page can hide
                                    // even when the list turns out empty or parsing fails.
                                    typeRS = true;
                                    if (projectRS) {
                                        hideLoadingPage();
                                    }
                                    try {
                                        JSONArray ma = object.optJSONArray("data");
                                        // An empty or missing data array returns early, leaving
                                        // complaintType and complaintTypeId as they were.
                                        if (ma == null || ma.length() == 0) {
                                            return;
                                        }
                                        complaintType.clear();
                                        for (int i = 0; i < ma.length(); i++) {
                                            JSONObject json = ma.optJSONObject(i);
                                            if (json != null) {
                                                ComplaintTypeInfo m = ComplaintTypeInfo.parse(json);
                                                if (m != null) {
                                                    complaintType.add(m);
                                                }
                                            }
                                        }
                                        if (complaintType.size() == 0) {
                                            return;
                                        }
                                        // When the base activity's getResourceId returns non-empty
                                        // text, the type whose text equals it is preselected.
                                        String resource = activity.getResourceId();
                                        if (!StringUtils.isEmpty(resource)) {
                                            // Each non-matching entry resets the selection to the
                                            // first type, and a match returns at once. The result
                                            // is the matching type if there is one, else the
                                            // first; e.g. with types A, B, C and resource B, A is
                                            // set at i = 0 and B at i = 1.
                                            for (int i = 0; i < complaintType.size(); i++) {
                                                if (resource.equals(complaintType.get(i).getText())) {
                                                    service_type.setText(complaintType.get(i).getText());
                                                    complaintTypeId = complaintType.get(i).getCode();
                                                    return;
                                                } else {
                                                    service_type.setText(complaintType.get(0).getText());
                                                    complaintTypeId = complaintType.get(0).getCode();
                                                }
                                            }
                                        } else {
                                            service_type.setText(complaintType.get(0).getText());
                                            complaintTypeId = complaintType.get(0).getCode();
                                        }

                                    } catch (Exception e) {
                                        // Any parse failure ends on the error page, from which
                                        // reLoading can repeat both fetches.
                                        e.printStackTrace();
                                        toast("获取类型失败！");
                                        showCodeErrorPage();
                                    }
                                } else {
                                    toast("获取类型失败！");
                                    showCodeErrorPage();
                                }
                            }
                        }

                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            // Transport failures reach here instead of onJsonResponse; the flag
                            // stays false, so the loading page is not hidden by this request.
                            Toast.makeText(activity, "获取类型失败!请检查网络在重试！", Toast.LENGTH_LONG).show();
                            showCodeErrorPage();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getProjectInfo() {
        // Reset so the loading page on a reload waits for this request again.
        projectRS = false;
        ApiClient.getInstance().getHouse(this, sp.getStringValue("contactId"), new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                // Success here means r == 0 in the body, unlike the type request, which needs HTTP
                // 200 and status == 1.
                if (object != null && object.optInt("r") == 0) {
                    projectRS = true;
                    // Complaint forms also wait for the type list; the other forms hide the
                    // loading page on this reply alone.
                    if (status == 1) {
                        if (typeRS) {
                            hideLoadingPage();
                        }
                    } else {
                        hideLoadingPage();
                    }
                    try {
                        JSONArray result = object.optJSONArray("data");
                        // If data is missing, result is null and the exception raised here lands
                        // in the catch below, which shows the error page.
                        int len = result.length();
                        projectInfo.clear();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = result.optJSONObject(i);
                            if (json != null) {
                                // Each element is turned back into a string and mapped onto
                                // EhecdHouse by UtilJSONHelper; null results are dropped.
                                EhecdHouse m = UtilJSONHelper.getSingleBean(json.toString(),EhecdHouse.class);
                                if (m != null) {
                                    projectInfo.add(m);
                                }
                            }
                        }
                        // The first house becomes the default address and projectId; with an empty
                        // list both keep their earlier values.
                        if (projectInfo != null && projectInfo.size() != 0) {
                            address.setText(projectInfo.get(0).projectName + " " + projectInfo.get(0).resourceName);
                            projectId = projectInfo.get(0).projectId;
                        }

                        projectRS = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                        toast("获取地址信息失败");
                        showCodeErrorPage();
                    }
                } else {
                    toast("获取地址信息失败");
                    showCodeErrorPage();
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                Toast.makeText(activity, "获取地址失败!请检查网络在重试！", Toast.LENGTH_LONG).show();
                showCodeErrorPage();
            }
        });
    }

    /*提交意见*/
    private void submitContent() {
        try {
            // Checks run in order, so a missing project is reported before empty text, and nothing
            // is sent until both pass.
            if (StringUtils.isEmpty(projectId)) {
                toast("项目信息为空");
            } else if (StringUtils.isEmpty(suggest.getText().toString())) {
                toast("意见内容为空");
            } else {
                // Each reply path in the callbacks below calls hideLoading, whether it succeeds or
                // fails.
                showLoading();
                // Sends the token, the text, projectId, complaintTypeId, the status as a string
                // and whatever the address TextView currently shows.
                ApiClient.getInstance().dataForUpdateUoin(activity,sp.getStringValue("token"),suggest.getText()
                                .toString(), projectId, complaintTypeId, status + "", address.getText().toString(),
                        new OkHttpJsonCallback() {
                            @Override
                            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                                hideLoading();
                                Toast.makeText(activity, "提交失败，请检查网络在重试！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                                if (response.code() == 200 && object != null) {
                                    String r = object.optString("status");
                                    // Success is the string "1" in status; anything else keeps the
                                    // activity open with the form intact, so the user can resend.
                                    if ("1".equals(r)) {
                                        // The bizId of the first result entry ties the photo
                                        // uploads below to this submission.
                                        JSONArray array = object.optJSONObject("data").optJSONArray("result");
                                        if (array.length() > 0) {
                                            try {
                                                JSONObject biz = (JSONObject) array.get(0);
                                                bizId = biz.optString("bizId");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // 最后一项是拍照按钮占位图，不上传
                                        if (cameraBitmaps != null && cameraBitmaps.size() > 1) {
                                            // Stops one short of the size; e.g. with two photos
                                            // the size is 3 and i runs over 0 and 1.
                                            for (int i = 0; i < cameraBitmaps.size() - 1; i++) {
                                                // A null encoding is skipped without any message.
                                                String photoBase64 = StringUtils.bitmapToBase64(cameraBitmaps.get(i));
                                                if (photoBase64 != null) {
                                                    // Uploads are not awaited. The activity finishes
                                                    // right after they are queued, and a failed
                                                    // upload is reported when its reply arrives.
                                                    ApiClient.getInstance().commitComplaintPic(activity,bizId, "6", photoBase64,new AjaxCallback<JSONObject>() {
                                                                        @Override
                                                                        public void callback(String url, JSONObject object, AjaxStatus status) {
                                                                            // Here status is the AjaxStatus parameter, which
                                                                            // hides the activity's status field. A non-200 code,
                                                                            // a null body or a status other than 1 counts as a
                                                                            // failed upload.
                                                                            if (200 != status.getCode() || object == null || object.optInt("status") != 1) {
                                                                                toast("图片上传失败");
                                                                            }
                                                                        }
                                                                    });
                                                }
                                            }
                                        }

                                        hideLoading();
                                        toast(getString(R.string.str_tijiaochenggong));
                                        // RESULT_OK tells the calling screen that the form was
                                        // accepted.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        hideLoading();
                                        toast(getString(R.string.str_tijiaoshibai));
                                    }
                                } else {
                                    hideLoading();
                                    toast(getString(R.string.str_tijiaoshibai));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reLoading() {
        super.reLoading();
        // Reruns the init method for the current status, which resets the flags and repeats the
        // fetches; typed text and picked photos are kept.
        switch (status) {
            case 1:
                initComplaint();
                break;
            case 2:
                initRepair();
                break;
            case 3:
                initPraise();
                break;
        }
    }

    /**
     * 工单种类
     */
    private static class ComplaintTypeInfo implements Serializable {
        private static final long serialVersionUID = 148148L;

        private String code;
        private String text;

        public String getCode() {
            return code;
        }

        public void setCode(String modelID) {
            this.code = modelID;
        }

        public String getText() {
            return text;
        }

        public void setText(String modelType) {
            this.text = modelType;
        }


        /**
         * Null input gives null. Missing keys come back from optString as empty strings, so a
         * non-null object always yields an entry.
         */
        public static ComplaintTypeInfo parse(JSONObject json) {
            ComplaintTypeInfo model;
            if (json == null) {
                model = null;
            } else {
                model = new ComplaintTypeInfo();
                model.setCode(json.optString("code"));
                model.setText(json.optString("text"));
            }
            return model;
        }
    }

    /*业主业务*/
    private static class ProjectInfo implements Serializable {
        private static final long serialVersionUID = 14814L;

        private String projectId;
        private String projectName;

        public String getProjectId() {
            return projectId;
        }

        public void setProjectId(String modelID) {
            this.projectId = modelID;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String modelType) {
            this.projectName = modelType;
        }


        /**
         * Works like ComplaintTypeInfo.parse, reading projectId and projectName; null input gives
         * null.
         */
        public static ProjectInfo parse(JSONObject json) {
            ProjectInfo model;
            if (json == null) {
                model = null;
            } else {
                model = new ProjectInfo();
                model.setProjectId(json.optString("projectId"));
                model.setProjectName(json.optString("projectName"));
            }
            return model;
        }
    }


    /**
     * 从相册选择图片
     */
    @Override
    public void onClickPhone() {
        // Before API 19 the generic content chooser is used, and from 19 on the gallery is opened
        // on external images. Both use request code 1, which onActivityResult treats as a gallery
        // pick.
        if (Build.VERSION.SDK_INT < 19) {
            Intent it_photo = new Intent(Intent.ACTION_GET_CONTENT);
            it_photo.addCategory(Intent.CATEGORY_OPENABLE);
            it_photo.setType("image/*");
            startActivityForResult(it_photo, 1);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClicCamera() {
        // mkdirs returns false without error when the folder already exists, so calling it on
        // every capture is fine.
        PHOTO_DIR.mkdirs();// 创建照片的存储目录
        mCurrentPhotoFile = new File(PHOTO_DIR, "temp_camera.jpg");// 给新照的照片文件命名
        Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning it
        // in the result Intent, so the result handler reads the file.
        it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        startActivityForResult(it_camera, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            Uri uri = null;
            // Camera results (code 0) are read from the file and gallery results (code 1) from the
            // returned Intent's data; a cancel or any other code returns with nothing added.
            if (requestCode == 0 && (resultCode == RESULT_OK)) {
                if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
                    uri = Uri.fromFile(mCurrentPhotoFile);
                }
            } else if (requestCode == 1 && (resultCode == RESULT_OK) && data != null) {
                uri = data.getData();
            } else {
                return;
            }
            if (uri != null) {
                Bitmap bitmap = SysPhotoUtils.getBitmapFromUri(this, uri);
                if (bitmap != null) {
                    // Inserting at index 0 keeps the camera placeholder last. ImageUtils
                    // compresses the image before it is kept; the three-photo limit is checked
                    // only when the dialog is opened.
                    cameraBitmaps.add(0, ImageUtils.compressImage(bitmap));
                    updatePhotoAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            // A decoding failure only shows a toast; the list and the grid stay unchanged.
            System.out.println(e.getMessage());
            toast("图片加载失败");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity, such as the complaint-type request.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /*上传照片*/
    private class UpdatePhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count includes the placeholder, so the grid shows one cell more than there are
            // photos.
            return cameraBitmaps.size();
        }

        @Override
        public Bitmap getItem(int position) {
            return cameraBitmaps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Views are inflated once and reused through the ViewHolder tag; each call rebinds
                // both images because a reused view may have shown another cell.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_update_photo, null);
                ViewHolder holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img_close = (ImageView) convertView.findViewById(R.id.img_close);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The last position is drawn as the camera drawable with no close mark, whatever
            // bitmap the list holds there.
            if (cameraBitmaps.size() == position + 1) {
                holder.img_close.setVisibility(View.GONE);
                holder.img.setImageResource(R.drawable.byts_ico_camera);
            } else {
                holder.img_close.setVisibility(View.VISIBLE);
                holder.img.setImageBitmap(getItem(position));
            }

            return convertView;
        }
    }

    /**
     * Caches the photo and close-mark views of one grid cell so getView does not look them up
     * again.
     */
    private static class ViewHolder {
        public ImageView img;
        public ImageView img_close;
    }


}
