/*
 * Shows a paged, pull-to-refresh list of house listings of one kind (new, second-hand or rental,
 * chosen by the value passed in under "0") and lets the user narrow it with an area menu and a
 * price menu. onCreate fetches the area tree and the price bands into cityInfos and PriceInfos;
 * the header taps open a menu only once the matching list is non-empty, and each menu is rebuilt
 * from that list on every opening. Choosing a filter writes CurrOrgId/CurrOrgName or
 * CurrPriceRegion/CurrPriceName and then calls initHouseForArea, which swaps in a fresh realtyList
 * and adapter and reloads page 1. Paging runs initListView → LoadData → loadDataList → queryData,
 * which sends the house kind, both filters, the page number and a page size of 20; its callback
 * drops any response whose list has since been replaced. The nested CityInfo and PriceInfo types
 * parse the server JSON for the two menus.
 */
package com.renvelor.brc.ui.realty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.renvelor.brc.adapter.HouseListInfo;
import com.renvelor.brc.adapter.HouseListInfoAdapter;
import com.renvelor.brc.adapter.PopMenuAdapter;
import com.renvelor.brc.adapter.PopMenuSubAdapter;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.RentAndSale;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its state is held in instance fields, except CONTENT_TYPE, which is static and so shared by
 * every instance of this class in the process.
 */
public class HouseTypeActivity extends BaseActivity {

    @ViewInject(R.id.return_btn)
    private View back;

    @ViewInject(R.id.tv_fill_emptymsg)
    private TextView emptyMsg;

    @ViewInject(R.id.title)
    private TextView titleText;


    @ViewInject(R.id.area)
    private TextView areaView;
    @ViewInject(R.id.price)
    private TextView priceView;
    /**
     * Triangle beside the area label: it gets the selected drawable when the area menu opens and
     * the unselected one when that menu is dismissed. price_mark works the same way for the price
     * menu.
     */
    @ViewInject(R.id.area_mark)
    private ImageView area_mark;
    @ViewInject(R.id.area_layout)
    private RelativeLayout area_layout;
    @ViewInject(R.id.price_mark)
    private ImageView price_mark;
    @ViewInject(R.id.price_layout)
    private RelativeLayout price_layout;

    private String title[] = {"区域", "价格"};
    private String sTitle[] = {"区域"};
    private ArrayAdapter prcieAdapter;
    PopupWindow pricePopupWindow;
    PopupWindow areaPopupWindow;
    /**
     * Anchor that both menus drop down from through showAsDropDown.
     */
    @ViewInject(R.id.layout_bar)
    private LinearLayout layout_bar;
    /**
     * Labels for the price menu. The field is null until initData first runs, and initData
     * rebuilds it from PriceInfos each time the price menu opens.
     */
    private String price[];
    /**
     * hCity holds the top-level area names and hArea the sub-area names of the highlighted area;
     * init rebuilds both.
     */
    private String hCity[];
    private String hArea[];
    private String[][] cities;
    private String[][] filterItem;
    /**
     * pListView and pAdapter are shared by both menus: initData and init each overwrite them, so
     * they belong to whichever menu was opened last.
     */
    private ListView pListView;// 一级列表
    private ListView pSubListView;// 二级列表
    private PopMenuAdapter pAdapter;
    private PopMenuSubAdapter pSubAdapter;
    private PopMenuAdapter areaAdapter;


    /**
     * Static, so a value set by initViews, onRentClick or onSaleClick stays in place for later
     * instances of this activity in the same process.
     */
    private static int CONTENT_TYPE = 1;    //出售为1，出租为2

    @ViewInject(R.id.realty_list)
    private PullToRefreshListView listView;

    private String type;//1 新房 2 二手房 3 出租房
    /**
     * 1-based number of the last page requested. Every reload resets it to 1, and each
     * bottom-reached load adds one.
     */
    private int pageNum = 1;
    /**
     * Despite its name, true means a later page came back empty. While it is true, loadDataList
     * ignores bottom-reached events; a page 1 response, onRentClick or onSaleClick clears it.
     */
    private boolean isMoreData = false;
    /**
     * The rows the adapter shows. Its identity also marks a request generation: initHouseForArea
     * replaces it, and queryData drops responses captured against an older instance.
     */
    private ArrayList<HouseListInfo> realtyList;
    private HouseListInfoAdapter adapter;
    /**
     * Area filter sent with every listing request. It starts as the "N,N" value set in onCreate
     * and becomes a city or sub-area id chosen in the area menu. CurrOrgName is the label the area
     * header shows when that menu closes.
     */
    private String CurrOrgId;
    private String CurrOrgName = "不限地区";
    /**
     * Price filter sent with every listing request. It starts as "N,N" and becomes the value of
     * the chosen PriceInfo; CurrPriceName is its header label.
     */
    private String CurrPriceRegion;
    private String CurrPriceName = "不限价格";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_type);
        ViewUtils.inject(activity);
        // Both filters must hold their starting values before initViews runs, because initViews
        // ends up in queryData, which sends them with the first page request.
        CurrOrgId = "N,N";
        CurrPriceRegion = "N,N";
        // House kind: "1", "2" or "3" as listed at the type field. Any other value leaves the
        // title as laid out, and the value is still sent as-is with each listing request.
        type = (String) getVo("0");
        if ("1".equals(type)) {
            titleText.setText("新房");
        } else if ("2".equals(type)) {
            titleText.setText("二手房");
        } else if ("3".equals(type)) {
            titleText.setText("出租房");
        }

        initViews();  //初始化View

        //请求获取区域数据
        ApiClient.getInstance().queryHouseOrgList(HouseTypeActivity.this, OrgCallback);
        // Rentals (type "3") ask for price bands with "1" and every other kind with "2"; either
        // result lands in PriceInfos through PriceCallback. These requests run alongside the first
        // listing request, and each menu stays unavailable until its callback has filled its list.
        if ("3".equals(type)) {
            //请求获取租金数据
            ApiClient.getInstance().queryPriceList(HouseTypeActivity.this, "1", PriceCallback);

        } else {
            //请求获取价格数据
            ApiClient.getInstance().queryPriceList(HouseTypeActivity.this, "2", PriceCallback);
        }


    }

    /**
     * Wires the back button, both filter headers and the listing list, and ends by starting the
     * first page load through initListView.
     */
    private void initViews() {

        //标题栏相关控件添加事件处理
        back.setOnClickListener(new View.OnClickListener() {   //返回，关闭当前Activity
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        //区域Layout
        area_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped header is highlighted and the other reset even when the menu cannot
                // open.
                areaView.setTextColor(Color.parseColor("#2bb2c1"));
                priceView.setTextColor(getResources().getColor(R.color.text_normal_black));
                // cityInfos is filled only by OrgCallback. Until that response arrives with data,
                // the tap shows a network error instead of an empty menu. A new popup is built on
                // every tap, so it reflects the current cityInfos.
                if (cityInfos.size() > 0) {
                    areaPopupWindow = createAreaPopupWindow(HouseTypeActivity.this);
                    areaPopupWindow.showAsDropDown(layout_bar);
                    area_mark.setBackgroundResource(R.drawable.sanjiao_selected);
                    price_mark.setBackgroundResource(R.drawable.sanjiao_unselected);

                } else {
                    toast(getString(R.string.network_error_try_again));
                }

            }
        });


        //价格Layout
        price_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                priceView.setTextColor(Color.parseColor("#2bb2c1"));
                areaView.setTextColor(getResources().getColor(R.color.text_normal_black));
                // Same gate for the price menu: PriceInfos stays empty until PriceCallback has
                // parsed a non-empty band list.
                if (PriceInfos.size() > 0) {
                    pricePopupWindow = createPricePopupWindow(HouseTypeActivity.this);
                    pricePopupWindow.showAsDropDown(layout_bar);
                    price_mark.setBackgroundResource(R.drawable.sanjiao_selected);
                    area_mark.setBackgroundResource(R.drawable.sanjiao_unselected);
                } else {
                    toast(getString(R.string.network_error_try_again));
                }

            }
        });

        //初始化出租或者出售信息
        CONTENT_TYPE = 1;
        realtyList = null;
        realtyList = new ArrayList<HouseListInfo>();
        adapter = new HouseListInfoAdapter(realtyList, activity, R.layout.house_entrust_list_item);
        // initListView issues the first LoadData(0) itself. The showLoading that follows is hidden
        // by whichever of the listing, area or price callbacks returns first, since each of them
        // calls hideLoading.
        initListView(adapter, listView, emptyMsg);
        showLoading();
        //listview相关控件添加事件处理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // getItem goes through the list's own adapter, so header and footer rows are
                    // counted in position. Anything null or not a HouseListInfo is ignored rather
                    // than opening the detail screen.
                    HouseListInfo realty = (HouseListInfo) parent.getAdapter().getItem(position);
                    if (realty != null) {
                        // Opens the detail screen, passing the listing's id and target type.
                        skip(HouseDetailInfoActivity.class, realty.getId(), realty.getTargetType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


    private void initHouseForSale() {

        //初始化出租或者出售信息
        CONTENT_TYPE = 1;
        realtyList = null;
        realtyList = new ArrayList<HouseListInfo>();
        adapter = new HouseListInfoAdapter(realtyList, activity, R.layout.house_entrust_list_item);
        initListView(adapter, listView, emptyMsg);
        showLoading();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    RentAndSale item = (RentAndSale) parent.getAdapter().getItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        back.setOnClickListener(new View.OnClickListener() {   //返回，关闭当前Activity
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Reloads after a filter change. It creates a new realtyList, which makes in-flight responses
     * for the old list be ignored, and a new adapter. initListView then swaps the footer and
     * requests page 1 with the current CurrOrgId and CurrPriceRegion, so callers must set those
     * fields before calling it.
     */
    private void initHouseForArea() {


        realtyList = null;
        realtyList = new ArrayList<HouseListInfo>();
        adapter = new HouseListInfoAdapter(realtyList, activity, R.layout.house_entrust_list_item);
        initListView(adapter, listView, emptyMsg);
        showLoading();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    HouseListInfo realty = (HouseListInfo) parent.getAdapter().getItem(position);
                    if (realty != null) {
                        skip(HouseDetailInfoActivity.class, realty.getId(), realty.getTargetType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        back.setOnClickListener(new View.OnClickListener() {   //返回，关闭当前Activity
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Sets the sale/rent flag and clears isMoreData so the next bottom-reached event can load
     * again. It does not reload the list.
     */
    public void onRentClick(View view) {
        CONTENT_TYPE = 2;
        isMoreData = false;

    }


    /**
     * Counterpart of onRentClick for sale listings, with the same reset of isMoreData.
     */
    public void onSaleClick(View view) {
        CONTENT_TYPE = 1;
        isMoreData = false;

    }

    /**
     * 初始化 listview显示设置
     *
     * @param adapter      adapterView---pull----lv
     * @param listView
     * @param emptyMessage
     */
    protected void initListView(BaseAdapter adapter,
                                PullToRefreshListView listView, TextView emptyMessage) {
        // A null list means there is nothing to wire, and no load is started.
        if (listView == null) {
            return;
        }
        // initListView runs again on every filter change, so the previous footer is removed before
        // a new one is added; otherwise footers would pile up under the list. The footer views are
        // looked up again so that loadDataList and queryData update the visible footer. Each call
        // ends with a page 1 request, so calling this method is itself a reload.
        if (lv_footer != null) {
            listView.getRefreshableView().removeFooterView(lv_footer);
        }
        lv_footer = makeView(R.layout.listview_footer);
        listView.getRefreshableView().addFooterView(lv_footer);
        get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
        tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        tv_foot_more.setVisibility(View.GONE);
        loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);
        // Shown by the pull-to-refresh list whenever the adapter has no rows.
        listView.setEmptyView(emptyMessage);
        // set event listener
        // set onRefresh listener
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down stamps the refresh header with the current date and time, then
                // reloads page 1.
                String label = DateUtils.formatDateTime(activity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                LoadData(0);
            }
        });
        // set onBottom listener / onLastItemVisibleListener
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                // Reaching the last row asks for the next page; loadDataList turns this into a
                // no-op once isMoreData is set.
                LoadData(1);
            }
        });
        // set adapter
        listView.setAdapter(adapter);
        // first request load data
        LoadData(0);
    }

    /**
     * Overrides the base activity's loader hook. Here the int is a load mode (0 for the first
     * page, anything else for the next page), and it shadows the house-kind field type.
     */
    @Override
    public void LoadData(int type) {

        loadDataList(type);
    }

    public void loadDataList(int type) {

        // Trace: the first load requests page 1. The first bottom-reached event raises pageNum to
        // 2 and requests page 2. If page 2 comes back empty, isMoreData becomes true and later
        // bottom-reached events return here without a request. A pull-to-refresh resets pageNum to
        // 1.
        if (type == 0) {
            pageNum = 1;
        } else {
            if (isMoreData)
                return;
            // The footer spinner and loading text stay visible until queryData's callback hides or
            // replaces them.
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNum++;
        }

        queryData(pageNum);

    }

    private void queryData(final int pageNum) {

        // Snapshot of the list this request belongs to; the callback compares it with realtyList
        // when the response arrives.
        final ArrayList<HouseListInfo> requestList = realtyList;
        // Inside this method, type is the house-kind field, not a load mode. The page number goes
        // as a string with a fixed page size of "20".
        ApiClient.getInstance().queryHouseForSaleOrRentListContent(
                activity, type, CurrOrgId, CurrPriceRegion,
                String.valueOf(pageNum), "20", new SimpleCallback() {

                    @Override
                    public void doExtra(JSONObject object) {


                        // A response for a list that has since been replaced by a new filter
                        // is ignored.
                        if (requestList != realtyList) {
                            return;
                        }
                        // Every response for the current list ends the refresh animation and
                        // hides the spinners, whatever page it was for.
                        listView.onRefreshComplete();
                        loadMore.setVisibility(View.GONE);
                        hideLoading();
                        JSONArray list = object.optJSONArray("data");
                        // Page 1 replaces the rows whenever it has a data array, even an empty
                        // one; the isMoreData flag is cleared either way.
                        if (pageNum == 1) {
                            if (list != null) {
                                realtyList.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject json = list.optJSONObject(i);
                                    if (json != null) {
                                        realtyList.add(HouseListInfo.parse(json));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                            isMoreData = false;
                        } else {
                            // A later page with rows is appended and the footer hidden. A missing
                            // or empty array marks the end: the footer stays up with the
                            // no-more-data text, and isMoreData blocks further paging.
                            if (list != null && list.length() != 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject json = list.optJSONObject(i);
                                    if (json != null) {
                                        realtyList.add(HouseListInfo.parse(json));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                get_more_layout.setVisibility(View.GONE);
                                isMoreData = false;
                            } else {
                                tv_foot_more.setText(getString(R.string.have_no_more_data));
                                get_more_layout.setVisibility(View.VISIBLE);
                                isMoreData = true;
                            }
                        }
                    }
                });
    }

    /**
     * Builds a bottom-animated price sheet from price_popup_window, where OK and Cancel both only
     * dismiss it. Its list shows the price array, which only initData fills, so the array is null
     * before the price menu has first been opened.
     */
    public PopupWindow PricePopupWindow(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 最外部 window
        View mMenuView = mLayoutInflater.inflate(R.layout.price_popup_window, null);
        // window
        final PopupWindow mPopupWindow = new PopupWindow(mMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) mMenuView
                .findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mPopupWindow.dismiss();
            }
        });


        ListView list = (ListView) mMenuView.findViewById(R.id.list);
        // set style
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        prcieAdapter = new ArrayAdapter<String>(this,
                R.layout.price_item, price);
        list.setAdapter(prcieAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {


            }
        });

        // The width, height and focus set here replace the wrap-content sizes the popup was
        // constructed with.
        mPopupWindow.setContentView(mMenuView);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow
                .setAnimationStyle(R.style.AnimBottom);
        // ARGB color whose alpha byte is 0xB0 (176 of 255) over black, which dims whatever lies
        // behind the sheet.
        ColorDrawable dw = new ColorDrawable(0xB0000000); // 半透明

        mPopupWindow.setBackgroundDrawable(dw);
        return mPopupWindow;
    }


    /**
     * Same sheet shape as PricePopupWindow, from area_popup_window and without a list. It shares
     * its name with the areaPopupWindow field, which is a separate member.
     */
    public PopupWindow areaPopupWindow(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 最外部 window
        View mMenuView = mLayoutInflater.inflate(R.layout.area_popup_window, null);
        // window
        final PopupWindow mPopupWindow = new PopupWindow(mMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView tv_ok = (TextView) mMenuView.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) mMenuView
                .findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setContentView(mMenuView);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setFocusable(true);
        mPopupWindow
                .setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xB0000000); // 半透明

        mPopupWindow.setBackgroundDrawable(dw);
        return mPopupWindow;
    }

    /**
     * Receives the area tree from queryHouseOrgList. On a 200 status, each element of "data" is
     * parsed together with its nested "area" children and appended to cityInfos. Any other status,
     * or a missing or empty array, leaves cityInfos unchanged and the area menu closed.
     */
    private AjaxCallback<JSONObject> OrgCallback = new SimpleCallback() {

        @Override
        public void doExtra(JSONObject object) {
            hideLoading();

            if (200 == status.getCode()) {
                JSONArray list = object.optJSONArray("data");
                if (list != null && list.length() != 0) {
                    // This instance serves only as the receiver of parse, which builds and returns
                    // a new CityInfo.
                    CityInfo c;
                    for (int i = 0; i < list.length(); i++) {
                        c = new CityInfo();
                        cityInfos.add(c.parse(list.optJSONObject(i)));
                    }
                }

            }
        }
    };

    /**
     * Receives the price bands from queryPriceList. On a 200 status with a non-empty "data" array,
     * each element is parsed into a PriceInfo and appended to PriceInfos, which opens the price
     * menu.
     */
    private AjaxCallback<JSONObject> PriceCallback = new SimpleCallback() {

        @Override
        public void doExtra(JSONObject object) {
            hideLoading();

            if (200 == status.getCode()) {
                JSONArray list = object.optJSONArray("data");
                if (list != null && list.length() != 0) {
                    PriceInfo p;
                    for (int i = 0; i < list.length(); i++) {
                        p = new PriceInfo();
                        PriceInfos.add(p.parse(list.optJSONObject(i)));
                    }
                }

            }
        }
    };


    /**
     * Menu data shared between the callbacks that fill it and the popup builders that read it.
     * Both lists start empty, which is what the header taps check.
     */
    List<CityInfo> cityInfos = new ArrayList<CityInfo>();
    List<PriceInfo> PriceInfos = new ArrayList<PriceInfo>();


    /**
     * Builds the full-width price drop-down from popup_pricemenu and fills its list through
     * initData.
     */
    private PopupWindow createPricePopupWindow(Context context) {
        View popupView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_pricemenu, null);

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);


        PopupWindow mPopupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // A transparent background together with outside-touchable lets a tap outside close the
        // popup, and closing it runs the dismiss listener below.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        initData(context, popupView);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the menu closes, the triangle returns to unselected and the header shows
                // CurrPriceName, which stays at its default label until a band is chosen.
                price_mark.setBackgroundResource(R.drawable.sanjiao_unselected);
                priceView.setText(CurrPriceName);
            }
        });

        return mPopupWindow;
    }


    /**
     * Fills the price list from PriceInfos. When the list is empty nothing is set up, though the
     * header tap only reaches this method when it is non-empty.
     */
    private void initData(Context context, View popupView) {
        pListView = (ListView) popupView.findViewById(R.id.listView);

        int num = PriceInfos.size();
        if (num > 0) {
            price = new String[num];
            for (int i = 0; i < num; i++) {
                price[i] = PriceInfos.get(i).getShow();
            }
            pAdapter = new PopMenuAdapter(
                    context, R.layout.popmenu_list_item, price, null);
            pListView.setAdapter(pAdapter);
            pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The filter fields are written before initHouseForArea because its page 1
                    // request reads them. For example, tapping the second row sets CurrPriceRegion
                    // to PriceInfos.get(1).getValue(). pricePopupWindow is the field assigned just
                    // before show, so it refers to this popup.
                    CurrPriceRegion = PriceInfos.get(position).getValue();
                    CurrPriceName = PriceInfos.get(position).getShow();
                    pAdapter.setSelectedPosition(position);
                    initHouseForArea();
                    pricePopupWindow.dismiss();
                }
            });

            pAdapter.notifyDataSetInvalidated();
        }
    }


    /**
     * Builds the two-column area drop-down from popmenu at content size and fills it through init.
     * On dismiss, the header shows CurrOrgName.
     */
    private PopupWindow createAreaPopupWindow(Context context) {
        View popupView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popmenu, null);

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);


        PopupWindow mPopupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ColorDrawable colorDrawable = new ColorDrawable(0);
        mPopupWindow.setBackgroundDrawable(colorDrawable);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        init(context, popupView);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                area_mark.setBackgroundResource(R.drawable.sanjiao_unselected);
                areaView.setText(CurrOrgName);
            }
        });

        return mPopupWindow;
    }

    // 初始化地址选择菜单弹窗
    private void init(final Context context, View popupView) {
        // The cityInfos.get(0) below needs a non-empty list; the area header calls this method
        // only after checking that.
        pListView = (ListView) popupView.findViewById(R.id.listView);
        pSubListView = (ListView) popupView.findViewById(R.id.subListView);

        int num = cityInfos.size();
        if (num > 0) {
            hCity = new String[num];
            for (int i = 0; i < num; i++) {
                hCity[i] = cityInfos.get(i).getCityName();
            }
            pAdapter = new PopMenuAdapter(
                    context, R.layout.popmenu_list_item, hCity, null);
        }

        pListView.setAdapter(pAdapter);


        // Tapping a top-level area makes it the filter at once, both id and name, then shows its
        // sub-areas. CityInfo.parse always creates childrenList, so it is never null for parsed
        // entries.
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                pAdapter.setSelectedPosition(position);
                pAdapter.notifyDataSetInvalidated();
                CurrOrgId = cityInfos.get(position).getCityId();
                CurrOrgName = cityInfos.get(position).getCityName();
                final String cityName = CurrOrgName;
                final ArrayList<CityInfo> childrenList = cityInfos.get(position).getChildrenList();
                int areaNum = childrenList.size();
                // With sub-areas present, the listing is not reloaded yet and the popup stays open
                // for a sub-area choice. If it is dismissed without one, CurrOrgId already holds
                // the city id, and the next reload (pull-to-refresh or another filter) uses it.
                if (areaNum > 0) {
                    hArea = new String[areaNum];
                    for (int i = 0; i < areaNum; i++) {
                        hArea[i] = childrenList.get(i).getCityName();
                    }
                    areaAdapter = new PopMenuAdapter(
                            context, R.layout.popmenu_list_item, hArea, null);
                    pSubListView.setAdapter(areaAdapter);
                    pSubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            areaAdapter.setSelectedPosition(position);
                            CurrOrgId = childrenList.get(position).getCityId();
                            // The label joins the two names with nothing between them: city "X"
                            // with sub-area "Y" gives "XY".
                            CurrOrgName = cityName + childrenList.get(position).getCityName();
                            initHouseForArea();
                            areaPopupWindow.dismiss();
                            Toast.makeText(getApplicationContext(), childrenList.get(position).getCityName(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    // A city without sub-areas reloads at once with the city id and clears the
                    // right column; the popup stays open until the user closes it.
                    initHouseForArea();
                    pSubListView.setAdapter(null);
                }


            }
        });
        // Each opening highlights the first city and shows its sub-areas, but CurrOrgId and
        // CurrOrgName change only when the user taps a row.
        pAdapter.setSelectedPosition(0);
        pAdapter.notifyDataSetInvalidated();

        final ArrayList<CityInfo> childrenList = cityInfos.get(0).getChildrenList();
        int areaNum = childrenList.size();
        if (childrenList.size() > 0) {
            hArea = new String[areaNum];
            for (int i = 0; i < areaNum; i++) {
                hArea[i] = childrenList.get(i).getCityName();
            }
            areaAdapter = new PopMenuAdapter(
                    context, R.layout.popmenu_list_item, hArea, null);
            pSubListView.setAdapter(areaAdapter);
            pSubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    areaAdapter.setSelectedPosition(position);
                    CurrOrgId = childrenList.get(position).getCityId();
                    // The label uses the first city's name, matching the column pre-filled above.
                    CurrOrgName = cityInfos.get(0).getCityName() + childrenList.get(position).getCityName();
                    initHouseForArea();
                    areaPopupWindow.dismiss();
                    Toast.makeText(getApplicationContext(), childrenList.get(position).getCityName(), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }


    /**
     * One node of the area tree: an id, a display name and the sub-areas, built from server JSON
     * by parse.
     */
    public class CityInfo implements Serializable {

        private static final long serialVersionUID = 21145965550L;

        private String cityId;
        private String cityName;
        private String print;
        private String parent;
        private ArrayList<CityInfo> childrenList;

        /**
         * Returns null for a null object. Otherwise it builds a new node from "id" and "orgName",
         * which org.json's optString turns into empty strings when absent. Children are parsed
         * recursively from "area", so any depth is read, though the menu shows only two levels;
         * childrenList is always a list, empty when there are no children.
         */
        public CityInfo parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            CityInfo city = null;
            try {
                city = new CityInfo();
                city.setCityId(object.optString("id"));
                city.setCityName(object.optString("orgName"));
                JSONArray childrenListJson = object.optJSONArray("area");
                city.childrenList = new ArrayList<CityInfo>();
                if (childrenListJson != null && childrenListJson.length() != 0) {
                    CityInfo c;
                    for (int i = 0; i < childrenListJson.length(); i++) {
                        c = new CityInfo();
                        city.childrenList.add(c.parse(childrenListJson.optJSONObject(i)));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return city;
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String id) {
            this.cityId = id;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public ArrayList<CityInfo> getChildrenList() {
            return childrenList;
        }

    }

    /**
     * Shows each CityInfo's name in the R.id.city view of the row layout. That view is kept in a
     * ViewHolder tag, so recycled rows skip findViewById.
     */
    public class CityAdapter extends SimpleAdapter<CityInfo> {
        public CityAdapter(List<CityInfo> data, Activity activity, int layoutId) {
            super(data, activity, layoutId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = makeView();
                holder.cityName = (TextView) convertView.findViewById(R.id.city);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.cityName.setText(((CityInfo) getItem(position)).getCityName());

            return convertView;


        }

        private class ViewHolder {
            TextView cityName;

        }
    }

    /**
     * One price band: show is the label listed in the menu, and value is what gets sent as
     * CurrPriceRegion.
     */
    public class PriceInfo implements Serializable {

        private static final long serialVersionUID = 2114597865550L;

        private String show;
        private String value;

        /**
         * A null object gives null. A missing "show" or "value" key becomes an empty string.
         */
        public PriceInfo parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            PriceInfo city = null;
            try {
                city = new PriceInfo();
                city.setShow(object.optString("show"));
                city.setValue(object.optString("value"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return city;
        }

        public String getShow() {
            return show;
        }

        public void setShow(String show) {
            this.show = show;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }


    }

    /**
     * Same row pattern as CityAdapter, writing each band's label into the R.id.city view.
     */
    public class PriceAdapter extends SimpleAdapter<PriceInfo> {
        public PriceAdapter(List<PriceInfo> data, Activity activity, int layoutId) {
            super(data, activity, layoutId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = makeView();
                holder.show = (TextView) convertView.findViewById(R.id.city);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.show.setText(((PriceInfo) getItem(position)).getShow());

            return convertView;


        }

        private class ViewHolder {
            TextView show;

        }
    }


}
