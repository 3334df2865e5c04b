package com.renvelor.brc.ui.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.community.activity.LinliActivityActivity;
import com.belsalin.community.activity.LinliSquareActivity;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.ui.category.LotteryRecordActivity;
import com.renvelor.brc.ui.realty.HouseFavoriteActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.RoundImageView;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的模块
 *
 */
public class MeFragment extends BaseFragment {
    @ViewInject(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipe_refresh_layout;
    @ViewInject(R.id.menu_user_pic)
    private RoundImageView headCircleImg;
    @ViewInject(R.id.menu_name)
    private TextView menu_name;
    @ViewInject(R.id.menu_address)
    private TextView menu_address;
    @ViewInject(R.id.my_house_approve)
    private TextView my_house_approve;
    @ViewInject(R.id.menu_setting)
    private View menu_setting;
    @ViewInject(R.id.my_shopping_mall)
    private LinearLayout my_shopping_mall;//我的商城
    @ViewInject(R.id.my_info)
    private LinearLayout my_info; // 消息
    @ViewInject(R.id.my_note)
    private LinearLayout my_note;
    @ViewInject(R.id.my_activity)
    private LinearLayout my_activity;  // 活动
    @ViewInject(R.id.my_lottery)
    private LinearLayout my_lottery;  //我的抽奖

    @ViewInject(R.id.my_house_manage)
    private LinearLayout my_house_manage;
    @ViewInject(R.id.house_line)
    private View house_line;
    @ViewInject(R.id.my_house_sale)
    private LinearLayout my_house_sale;
    @ViewInject(R.id.my_suggestion_line)
    private View my_suggestion_line;
    @ViewInject(R.id.my_suggestion)
    private LinearLayout my_suggestion;
    @ViewInject(R.id.my_about)
    private LinearLayout my_about;
    //红点
    @ViewInject(R.id.red_dot)
    private ImageView red_dot;


    private MainTabActivity context;
    private SpUtil sp;
    private String userId;
    private String userType;
    private boolean isLoadInfoSuccess = false;//是否加载用户信息成功
    private boolean isFz = false;//是否为房主
    private String contactID;
    private boolean isFirstLoad = true;
    private int loadDataTimes = 0;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver RedDotReceiver;
    public static String sAddress;

    @ViewInject(R.id.user_info_ll)
    private View user_info_ll;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainTabActivity){
            context = (MainTabActivity)activity;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_me;
    }

    @Override
    public void initContentView(View view) {
        ViewUtils.inject(this, view);
        setListenner();
        sp = new SpUtil(context);
        userId = sp.getStringValue("userId");
        userType = sp.getStringValue("userType");
        contactID = sp.getStringValue("contactId");
        //检测是否有缓存消息
        if (sp.getDFBoolValue("mseeageReddot")){
            red_dot.setVisibility(View.VISIBLE);
        }else {
            red_dot.setVisibility(View.GONE);
        }
        swipe_refresh_layout.setEnabled(true);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppUtils.isLogin(context)) {
                    ApiClient.getInstance().getUserInfo(context, contactID,userInfoCallback);
                } else {
                    swipe_refresh_layout.setRefreshing(false);
                }
            }
        });

        //接收发送过来的红点消息
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvelor.brc.updatemepage.action");
        RedDotReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.renvelor.brc.updatemepage.action")){
                    String extra = intent.getStringExtra("extra");
                    if (extra == null){
                        return;
                    }
                    if ("clear".equals(extra)){
                        red_dot.setVisibility(View.GONE);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        JSONObject reddot = jsonObject.getJSONObject("reddot");
                        if (!"0".equals(reddot.getString("csds")) && !"".equals(reddot.getString("csds"))) {
                            red_dot.setVisibility(View.VISIBLE);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        };
        context.registerReceiver(RedDotReceiver,filter);
    }

    @Override
    public void initData() {
        super.initData();
        loadData(userId,userType);
        if (!contactID.equals("")){//首先判断 contactid是否为空，不为空才调用获取用户信息接口
            getUerInfo(contactID);
        }
    }

    private void getUerInfo(String ID){
        swipe_refresh_layout.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_layout.setRefreshing(true);
            }
        });
        ApiClient.getInstance().getUserInfo(context, ID,userInfoCallback);
    }

    private void loadData(String userId,String userType) {

        if (StringUtils.isEmpty(userType))
            return;

        if (StringUtils.isEmpty(userId)) {
            queryInfo();
        }

        String loginName = sp.getStringValue("nichen");

        if("3".equals(userType)){
            menu_name.setText(loginName);
        } else if ("4".equals(userType)) {
            menu_name.setText(loginName);
        }else{
            menu_name.setText(loginName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    private void refreshData(){
        if (AppUtils.isLogin(context)) {
            if (isFirstLoad){
                menu_name.setText("");
            }
            if (!isLoadInfoSuccess && loadDataTimes < 2) {
                initData();
                loadDataTimes++;
                isFirstLoad = false;
            }
            menu_address.setText(sp.getStringValue("projectName") + sp.getStringValue("resourceName"));
        } else {
            menu_name.setText("立即登录");
            menu_address.setText("生活家，让生活更美好~");
        }
        if("1".equals(sp.getStringValue("tenancyId", AppConfig.APP_TYPE))){
            house_line.setVisibility(View.VISIBLE);
            my_house_sale.setVisibility(View.VISIBLE);
            my_suggestion.setVisibility(View.VISIBLE);
            my_suggestion_line.setVisibility(View.VISIBLE);
        }else{
            house_line.setVisibility(View.GONE);
            my_house_sale.setVisibility(View.GONE);
            my_suggestion.setVisibility(View.GONE);
            my_suggestion_line.setVisibility(View.GONE);
        }

        if("3".equals(sp.getStringValue("userType"))){
            my_house_approve.setText("已认证");
        }else{
            my_house_approve.setText("未认证");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
            context.unregisterReceiver(RedDotReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void queryInfo() {
        ApiClient.getInstance().queryInfo(context, new OkHttpJsonCallback() {
            @Override
            public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
                if (response1.code() == 200) {
                    if (response != null) {
                        if ("0".equals(response.optString("r"))) {
                            JSONObject json2 = response.optJSONObject("mo");
                            Model model = Model.parse(json2);
                            List<DataItem> dataItemList = model.getDataItemList();

                            sp.setValue("userId", dataItemList.get(0).getContent());

                        }
                    }
                }
            }

            @Override
            public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {

            }
        });
    }


    private void setListenner() {
        //设置
        menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    context.skip(SettingActivity.class);
                }
            }
        });
        user_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.checkLogin(context);
            }
        });


        headCircleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    SpUtil sp = new SpUtil(context);
                    String contactId = sp.getStringValue("contactId");
                    Intent intent = new Intent(context, MemberSettingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("0", contactId);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,0);
                }
            }
        });
        //我的商城
        my_shopping_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.checkLogin(context)) {
                    Intent intent = new Intent(context, MyShopMallWebView.class);
                    intent.putExtra("url", "http://mall.shop.example/m/my-mall.html");
                    startActivity(intent);
                }
            }
        });
        //消息
        my_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.checkLogin(context)) {
                    if (sp.getDFBoolValue("mseeageReddot")){
                        ApiClient.getInstance().cancelUnreadEvent(context,"csds",UnreadEventCallBack);
                    }
                    Intent intent = new Intent(context, MyShopMallInfoWebView.class);
                    intent.putExtra("url", "http://mall.shop.example/m/my-message.html");
                    startActivity(intent);
                }
            }
        });
        //邻里笔记
        my_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    context.skip(LinliSquareActivity.class);
                }
            }
        });
        //活动
        my_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    context.skip(LinliActivityActivity.class);
                }
            }
        });
        //抽奖
        my_lottery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)){
                    context.skip(LotteryRecordActivity.class);
                }
            }
        });
        //房屋管理
        my_house_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    Intent intent = new Intent(context, HouseActivity.class);
                    intent.putExtra("isFz",isFz);
                    startActivity(intent);
                }
            }
        });
        //房屋交易
        my_house_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    context.skip(HouseFavoriteActivity.class);
                }
            }
        });
        my_suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.checkLogin(context)) {
                    MobclickAgent.onEvent(context, "settings_feedback");
                    context.skip(FeedbackListActivity.class);
                }
            }
        });
        my_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.skip(AboutActivity.class);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            initData();
        }
    }

    OkHttpJsonCallback userInfoCallback = new OkHttpJsonCallback() {

        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {

            if (swipe_refresh_layout.isRefreshing()) {
                swipe_refresh_layout.setRefreshing(false);
            }
            int code = response1.code();
            try {
                if (code == 200) {
                    if (response != null) {
                        boolean success = response.optBoolean("success");
                        if (success) {
                            JSONObject object = new JSONObject(response.getString("Item"));
                            String sHeadImg = object.getString("sHeadImg");
                            String sNickName = object.getString("sNickName");
                            sAddress = object.getString("sAddress");
                            String sProjectName = object.getString("sProjectName");
                            String sResourceName = object.getString("sResourceName");
                            String sRelation = object.getString("sRelation");
                            if (sRelation.equals("fz")) {
                                isFz = true;
                            } else {
                                isFz = false;
                            }
                            if (!(sHeadImg == null || sHeadImg.equals(""))) {
                                PhotoLoadUtil.loadImageView(sHeadImg, headCircleImg, R.drawable.my_head);
                            }
                            sp.setValue("nichen",sNickName);
                            menu_name.setText(sNickName);
                            isLoadInfoSuccess = true;
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
            if (swipe_refresh_layout.isRefreshing()) {
                swipe_refresh_layout.setRefreshing(false);
            }
            Toast.makeText(context, "获取用户信息失败", Toast.LENGTH_LONG).show();
        }
    };

    private OkHttpJsonCallback UnreadEventCallBack = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response response1) {
            String r = response.optString("r");
            if ("0".equals(r)) {
                JSONObject data = response.optJSONObject("data");
                sp.setValue("mseeageReddot",false);
                Intent it = new Intent();
                it.putExtra("extra","clear");
                it.setAction("com.renvelor.brc.updatemepage.action");
                context.sendBroadcast(it);
            }
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {

        }
    };

}
