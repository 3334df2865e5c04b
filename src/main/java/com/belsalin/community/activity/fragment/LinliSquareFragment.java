/*
 * Shows a paged, pull-to-refresh list of photo posts fetched from the server, 30 per page, with a
 * footer that loads the next page when clicked. Each load runs in a GetPhotoListTask that copies
 * pageNum, posts the request in the background and fills in poster details from a second user-info
 * lookup. Back on the UI thread it either replaces the list (page 0) or appends to it. pageNum,
 * listSize and easyPhotoList are shared by the fragment and every task, and listSize holds the
 * list length after the last successful load so the next append can count what it added.
 */
package com.belsalin.community.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.EasyPhotoListAdpater;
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
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广场
 */
public class LinliSquareFragment extends BaseFragment {
    /**
     * 列表
     */
    private RTPullListView listView;
    /**
     * list适配器
     */
    private EasyPhotoListAdpater adapter;
    /**
     * 列表项
     */
    private List<EasyPhoto> easyPhotoList = new ArrayList<EasyPhoto>();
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
    /**
     * 空数据视图
     */
    private View tvEmpty;
    /**
     * 标签数组
     */
    private SparseArray<PhotoTag> photoTagArray;

    /**
     * The tag array is read before any view exists because initContentView hands it to the
     * adapter; if it is still empty, a later successful load reads preferences again.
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
    public int getContentView() {
        return R.layout.fragment_square;
    }

    /**
     * Pull-to-refresh restarts at page 0, and a footer click advances pageNum before starting a
     * task, because each task copies pageNum when it is constructed.
     */
    @Override
    public void initContentView(View rootview) {
        listView = (RTPullListView) rootview.findViewById(R.id.fragment_main_listview);
        // The list is recreated before the adapter is built, so the adapter and the tasks share
        // this one instance.
        easyPhotoList = new ArrayList<EasyPhoto>();
        adapter = new EasyPhotoListAdpater(getActivity(), photoTagArray, easyPhotoList);
        tvEmpty = rootview.findViewById(R.id.tv_empty);
        // 初始化加载更多视图
        View listViewFooter = LayoutInflater.from(getContext()).inflate(R.layout.list_footview, null);
        footerView = (RelativeLayout) listViewFooter.findViewById(R.id.list_footview);
        moreProgressBar = (ProgressBar) listViewFooter.findViewById(R.id.footer_progress);
        // 隐藏加载更多视图
        footerView.setVisibility(View.GONE);
        // 添加加载更多视图
        listView.addFooterView(footerView);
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
                pageNum++;
                new GetPhotoListTask().execute();
            }
        });

        listView.clickToRefresh();

        new GetPhotoListTask().execute();

    }

    /**
     * The global flag is cleared before reloading, so only one page-0 reload follows each time it
     * is set.
     */
    @Override
    public void onResume() {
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
     * The page number is fixed when the task is created, so later changes to pageNum do not alter
     * what this task requests or how its result is merged.
     */
    private class GetPhotoListTask extends AsyncTask<String, Integer, Boolean> {
        private List<EasyPhoto> photoListTemp = new ArrayList<EasyPhoto>();
        private final int page = pageNum;

        @Override
        protected Boolean doInBackground(String... params) {
            // The fixed page size of 30 sent here is the same number onPostExecute uses to decide
            // whether another page may exist.
            HashMap<String, Object> uploadParam = Utils.emptyHashMap();
            uploadParam.put("uid", BrcApplication.userInfo.getUid());
            uploadParam.put("pagenum", page);
            uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
            uploadParam.put("pagesize", 30);
            String responseStr = HttpConnaction.doPost("https://act.community-app.example/api/matearticlebylist", uploadParam);
            if (!TextUtils.isEmpty(responseStr)) {
                int status = ResponsePraseUtil.getStatusFromJson(responseStr);
                // A null or empty response, or any status other than 100, makes the task return
                // false; an empty data array still counts as success, so page 0 can show the empty
                // view.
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
                        // Builds a comma-separated list of distinct uids, with commas on both
                        // sides to avoid partial matches: with ids "15,7," the test searches
                        // ",15,7," for ",5," and finds nothing, so 5 is appended. The trailing
                        // comma is removed below.
                        if (("," + ids).indexOf("," + p.getUid() + ",") < 0) {
                            ids.append(p.getUid()).append(',');
                        }
                    }
                    if (ids.length() > 0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    // One lookup fetches all posters, and each post is matched by comparing
                    // IClientID to its uid; posts with no match keep the server's values.
                    List<BrcUserInfo> infos = BrcUserInfoUtils.getBrcUserInfos(ids.toString());
                    for (EasyPhoto p : photoListTemp) {
                        mBrcUserInfo = null;
                        if (infos != null && !infos.isEmpty()) {
                            for (BrcUserInfo u : infos) {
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
            tvEmpty.setVisibility(View.GONE);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            tvEmpty.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (result) {
                // Page 0 replaces the list, and the footer appears only when a full 30 items came
                // back, since a shorter page means there is nothing more to load.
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

                    // Tells the adapter whether the whole list was replaced (true) or a page was
                    // appended (false).
                    adapter.setReload(true);
                } else {
                    // An appended page is judged against listSize. With 60 shown, 30 new gives 90
                    // and keeps the footer, and 12 new gives 72 and hides it. 0 new leaves 60,
                    // which shows a toast, hides the footer and steps pageNum back so the next
                    // click asks for the same page again.
                    easyPhotoList.addAll(photoListTemp);
                    // 此处是为了处理，如果加载更多的时候没有增加一项数据，就回退，并且提示加载失败。
                    if (listSize == easyPhotoList.size()) {
                        Toast.makeText(getContext(), R.string.load_failure, Toast.LENGTH_LONG).show();
                        footerView.setVisibility(View.GONE);
                        pageNum--;
                    } else if (easyPhotoList.size() - listSize < 30) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.VISIBLE);
                    }
                    adapter.setReload(false);
                }
                // listSize is updated only on success, so a failed append leaves the earlier
                // length for the next comparison.
                listSize = easyPhotoList.size();
                // 如果标签数据组为空，就从本地获取
                if (photoTagArray.size() < 1) {
                    // The array read in onCreate was empty, so preferences are read again and the
                    // new array is passed to the adapter.
                    photoTagArray = new PhotoTagPreference(getActivity()).getPhotoTag();
                    adapter.setTagArray(photoTagArray);
                }
                adapter.notifyDataSetChanged();
            } else {
                // 加载失败，清空数据
                if (page == 0) {
                    // A failed page 0 clears any items already shown and shows the empty view.
                    tvEmpty.setVisibility(View.VISIBLE);
                    easyPhotoList.clear();
                    adapter.notifyDataSetChanged();
                } else if (pageNum == page) {
                    // pageNum is stepped back only if it still equals this task's page, so a
                    // refresh that reset pageNum to 0 while this task ran is not undone.
                    pageNum--;
                }
                // A failed later page keeps the items already shown, steps pageNum back and shows the toast.
                Toast.makeText(getContext(), R.string.load_failure, Toast.LENGTH_LONG).show();

            }
            super.onPostExecute(result);
        }
    }
}
