/*
 * Collects a written opinion about one of the user's projects and submits it. On start it fetches
 * the user's project list and preselects the first project. The project button then opens a
 * drop-down PopupWindow, and picking an entry stores the chosen project id. Submitting checks that
 * text and a project are present, uploads them through ApiClient, and on success returns RESULT_OK
 * and closes. Pending tagged requests are cancelled when the activity is destroyed.
 */
package com.renvelor.brc.ui.me;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it and it keeps its contents after the activity closes. It
     * is emptied only when a later project fetch succeeds.
     */
    private static ArrayList<Project> userProjects = new ArrayList<>();

    @ViewInject(R.id.return_btn)
    private View return_btn;

    @ViewInject(R.id.choice)
    private Button choice;

    @ViewInject(R.id.et)
    private EditText et;

    @ViewInject(R.id.prestore_btn)
    private Button prestore_btn;

    /**
     * Static as well, so a project chosen in an earlier instance stays set until a new fetch or
     * selection replaces it.
     */
    private static String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_feedback);
        ViewUtils.inject(activity);
        initData();
    }

    private void initData() {
        return_btn.setOnClickListener(this);
        prestore_btn.setOnClickListener(this);
        showLoading();
        ApiClient.getInstance().getFeedBackProject(this, feedbackCallBack);
    }


    /**
     * A field initialiser, so the callback exists before onCreate hands it to ApiClient.
     */
    private OkHttpJsonCallback feedbackCallBack = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            hideLoading();
            if (response.code() == 200 && object != null) {
                // Success is "r" equal to "0", compared as a string, so a numeric 0 in the JSON
                // also matches through optString.
                if ("0".equals(object.optString("r"))) {
                    userProjects.clear();
                    JSONArray projects = object.optJSONArray("ma");
                    // A missing "ma" array runs zero iterations. An element that fails to parse is
                    // skipped and the rest are still added.
                    for (int i = 0; projects != null && i < projects.length(); i++) {
                        try {
                            Project project = Project.parse((JSONObject) projects.get(i));
                            userProjects.add(project);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // With no projects, the button keeps its layout text, gets no click listener,
                    // and projectId keeps any earlier value.
                    if (userProjects.size() > 0) {
                        choice.setText(userProjects.get(0).getProjectName());
                        projectId = userProjects.get(0).getProjectId();
                        // The popup is built once per successful fetch, and the click listener is
                        // replaced, so the drop-down reflects only the latest list.
                        final PopupWindow mPopupWindow = createPopupWindow(choice, ExpressFeedbackActivity.this, userProjects);
                        choice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.showAsDropDown(choice);
                            }
                        });
                    }
                }
            }


        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            hideLoading();
            Toast.makeText(ExpressFeedbackActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
        }

    } ;

    /**
     * The transparent ColorDrawable, together with outside-touchable, lets a tap outside close the
     * popup, and the focusable constructor argument gives it focus while it is open.
     */
    private static PopupWindow createPopupWindow(final Button parent, Context context, final ArrayList<Project> models) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window, null);
        final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable colorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        final ListView list = (ListView) popupView.findViewById(R.id.popwindow_lv);
        final DictItemAdapter adapter = new DictItemAdapter(context, models);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The label comes from the adapter's item and the id from the static list at the
                // same index. These match because the list passed in as models is userProjects
                // itself.
                parent.setText(adapter.getItem(i).getProjectName());
                projectId = userProjects.get(i).getProjectId();
                mPopupWindow.dismiss();
            }
        });

        return mPopupWindow;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                finish();
                break;

            case R.id.prestore_btn:
                updateFeedback();
                break;

            default:
                break;
        }

    }

    private void updateFeedback() {
        // Only an exactly empty text is rejected, so whitespace-only feedback is still sent.
        if ("".equals(et.getText().toString())) {
            Toast.makeText(this, "请填写意见！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both checks are needed: the button text can be non-empty while projectId is empty, for
        // example when the project fetch returned no projects.
        if ("".equals(choice.getText().toString()) || StringUtils.isEmpty(projectId)) {
            Toast.makeText(this, "请选择项目！", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        ApiClient.getInstance().uploadFeedBackProject(this, projectId, et.getText().toString(), UploadfeedbackCallBack);


    }

    private OkHttpJsonCallback UploadfeedbackCallBack = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
            hideLoading();
            // Prints the raw reply to standard output before the status check, including a null
            // body.
            System.out.println("意见反馈：" + object);

            // A non-200 code or a null body just hides the indicator, with no toast.
            if (response.code() == 200 && object != null) {
                if ("0".equals(object.optString("r"))) {
                    Toast.makeText(ExpressFeedbackActivity.this, "反馈成功，谢谢！", Toast.LENGTH_SHORT).show();
                    // RESULT_OK is what FeedbackListActivity waits for to reload its first page.
                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    Toast.makeText(ExpressFeedbackActivity.this, "反馈失败，请重新再试！", Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            hideLoading();
            Toast.makeText(ExpressFeedbackActivity.this, "反馈失败，请重新再试！", Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels OkHttpUtils requests tagged with this activity, so a late reply does not reach a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
