/*
 * Shows a paged, pull-to-refresh list of photo posts requested for the current user, 30 per page,
 * with a footer that loads the next page when clicked. onCreateView builds the views and starts
 * the first load. Each GetPhotoListTask copies pageNum, fetches a page in the background and fills
 * in poster details from a user-info lookup. On the UI thread it replaces (page 0) or extends the
 * shared easyPhotoList. listSize holds the length after the last successful load, and pageNum is
 * stepped back when a later page fails or adds nothing.
 */
package com.belsalin.community.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseFragment;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.EasyPhotocollectListAdpater;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.model.EasyPhoto;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PhotoTagPreference;
import com.belsalin.community.task.GetPhotoTagTask;
import com.belsalin.community.utils.BrcUserInfoUtils;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LinlicollectedFragment extends BaseFragment {
    /**
     * 列表
     */
    private RTPullListView listView;
    /**
     * list适配器
     */
    private EasyPhotocollectListAdpater adapter;
    /**
     * 列表项
     */
    private List<EasyPhoto> easyPhotoList = new ArrayList<>();
    /**
     * 底部加载更多
     */
    private RelativeLayout footerView;
    /**
     * 进度
     */
    private ProgressBar moreProgressBar;
    /**
     * 轻麦列表项传输标识
     */
    public static final String KEY_INTENT_EASY_PHOTO = "easy_photo";
    /**
     * 用于记录数据加载前的长度
     */
    private int listSize = 0;
    /**
     * 访问页数
     */
    private int pageNum = 0;

    private TextView tvEmpty;
    /**
     * 标签数组
     */
    private SparseArray<PhotoTag> photoTagArray;

    /**
     * The tag array read here is the one onCreateView passes to the adapter; this fragment does
     * not read it again after loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取轻麦标签数据组
        photoTagArray = new PhotoTagPreference(getActivity()).getPhotoTag();
        // 开始获取轻麦标签
        new GetPhotoTagTask(getActivity()).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_square, container, false);
        listView = (RTPullListView) rootview.findViewById(R.id.fragment_main_listview);
        easyPhotoList = new ArrayList<>();
        tvEmpty = (TextView) rootview.findViewById(R.id.tv_empty);
        // 初始化加载更多视图
        View listViewFooter = inflater.inflate(R.layout.list_footview, null);
        footerView = (RelativeLayout) listViewFooter.findViewById(R.id.list_footview);
        moreProgressBar = (ProgressBar) listViewFooter.findViewById(R.id.footer_progress);
        // 隐藏加载更多视图
        footerView.setVisibility(View.GONE);
        // 添加加载更多视图
        listView.addFooterView(footerView);
        adapter = new EasyPhotocollectListAdpater(getActivity(), easyPhotoList, photoTagArray, R.layout.view_easy_photo);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageNum = 0;
                new GetPhotoListTask().execute();
            }
        });

        /**
         * 点击加载更多
         */
        listViewFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The footer progress bar shown here is hidden again in onPostExecute on both
                // success and failure.
                moreProgressBar.setVisibility(View.VISIBLE);
                pageNum++;
                new GetPhotoListTask().execute();
            }
        });
        new GetPhotoListTask().execute();
        return rootview;
    }

    @Override
    public void onResume() {
        // This reads and clears the same global flag that LinliSquareFragment uses, so whichever
        // of the two resumes first after it is set is the one that reloads page 0.
        if (Constants.LinliSquareFragment_REFRESH) {
            Constants.LinliSquareFragment_REFRESH = false;
            // 刷新数据
            pageNum = 0;
            new GetPhotoListTask().execute();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The page is copied from pageNum at construction, so a later click or refresh does not change
     * what this task requests or how its result is merged.
     */
    private class GetPhotoListTask extends AsyncTask<String, Integer, Boolean> {
        private List<EasyPhoto> photoListTemp = new ArrayList<>();
        private final int page = pageNum;

        @Override
        protected Boolean doInBackground(String... params) {
            HashMap<String, Object> uploadParam = Utils.emptyHashMap();
            uploadParam.put("uid", BrcApplication.userInfo.getUid());
            uploadParam.put("pagenum", page);
            uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
            // The page size of 30 must match the threshold in onPostExecute that decides whether
            // the footer stays visible.
            uploadParam.put("pagesize", 30);
            String responseStr = HttpConnaction.doPost("https://act.community-app.example/api/getmycollectpost", uploadParam);
            if (!TextUtils.isEmpty(responseStr)) {
                int status = ResponsePraseUtil.getStatusFromJson(responseStr);
                // A null or empty response, or a status other than 100, returns false; an empty
                // data array still returns true, so page 0 can show the empty view.
                if (status == 100) {
                    String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
                    photoListTemp.clear();
                    photoListTemp.addAll(JSON.parseArray(dataStr, EasyPhoto.class));
                    if (photoListTemp.isEmpty()) {
                        return true;
                    }
                    BrcUserInfo mBrcUserInfo;
                    StringBuilder ids = new StringBuilder();
                    for (EasyPhoto p : photoListTemp) {
                        // Commas on both sides stop partial matches: with ids "12,3," the search
                        // for ",2," in ",12,3," fails, so 2 is added even though 12 contains the
                        // digit.
                        if (("," + ids).indexOf("," + p.getUid() + ",") < 0) {
                            ids.append(p.getUid()).append(',');
                        }
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    List<BrcUserInfo> infos = BrcUserInfoUtils.getBrcUserInfos(ids.toString());
                    for (EasyPhoto p : photoListTemp) {
                        mBrcUserInfo = null;
                        if (infos != null && !infos.isEmpty()) {
                            for (BrcUserInfo u : infos) {
                                // Each post takes the first user whose IClientID equals its uid;
                                // unmatched posts keep the values from the response.
                                if (u.getIClientID().equals(p.getUid())) {
                                    mBrcUserInfo = u;
                                    break;
                                }
                            }
                        }
                        if (mBrcUserInfo != null) {
                            p.setSId(mBrcUserInfo.getID());
                            p.setSName(mBrcUserInfo.getSName());
                            p.setHeadPic(mBrcUserInfo.getSHeadImg());
                            if (!TextUtils.isEmpty(mBrcUserInfo.getSNickName())) {
                                p.setUname(mBrcUserInfo.getSNickName());
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog here is paired with cancelDialog at the start of onPostExecute; both come
            // from the base class.
            showDialog();
            tvEmpty.setVisibility(View.GONE);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            cancelDialog();
            tvEmpty.setVisibility(View.GONE);
            listView.onRefreshComplete();
            moreProgressBar.setVisibility(View.GONE);
            if (result) {
                // Page 0 replaces the list, and the footer is shown only when a full page of 30
                // arrived.
                if (page == 0) {
                    easyPhotoList.clear();
                    easyPhotoList.addAll(photoListTemp);
                    if (easyPhotoList.size() < 30) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    if (easyPhotoList.size() == 0) {
                        tvEmpty.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With 30 shown, 30 more gives 60 and keeps the footer, and 5 more gives 35
                    // and hides it. 0 more leaves 30, which shows a toast, hides the footer and
                    // steps pageNum back so the next click asks for the same page.
                    easyPhotoList.addAll(photoListTemp);
                    // 此处是为了处理，如果加载更多的时候没有增加一项数据，就回退，并且提示加载失败。
                    if (listSize == easyPhotoList.size()) {
                        showToast(R.string.load_failure);
                        footerView.setVisibility(View.GONE);
                        pageNum--;
                    } else if (easyPhotoList.size() - listSize < 30) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
                // listSize is updated only on success, so the next append is compared with the
                // last good length.
                listSize = easyPhotoList.size();
                adapter.notifyDataSetChanged();
            } else {
                // 加载失败，清空数据
                if (page == 0) {
                    // A failed page 0 empties the list and shows the empty view.
                    tvEmpty.setVisibility(View.VISIBLE);
                    easyPhotoList.clear();
                    adapter.notifyDataSetChanged();
                } else if (pageNum == page) {
                    // pageNum is stepped back only if no refresh or click has changed it since
                    // this task was created.
                    pageNum--;
                }
                showToast(R.string.load_failure);

            }
            super.onPostExecute(result);
        }
    }
}
