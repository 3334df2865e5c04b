/*
 * Shows the comments of one News item in a pull-to-refresh expandable list, where groups are
 * top-level comments and children are their replies, and lets the user post a comment or a reply
 * through a popup. onCreate takes the News from getVo("0") and requests page 1. Pull-to-refresh
 * reloads page 1 and reaching the last item requests the next page; both responses go through
 * dataCallBack. Tapping a collapsed group or a child opens a dialog that sets flag (and curComment
 * or child) and shows the popup. The popup's submit button routes through flag to commitComment,
 * whose callback adds the new comment to the adapter without reloading. flag, curComment, child,
 * pageNum and isMoreData are shared across these listeners and callbacks.
 */
package com.renvelor.brc.ui.category;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.adapter.CommentsExpanAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Comment;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.CommentPopupWindow;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends ListViewRefreshActivity{
    /**
     * Read once in onCreate and used for every list, child and submit request; its id is parsed as
     * a number, so a non-numeric id throws.
     */
    private News news;
    /**
     * Built in onCreate with itemsOnClick, so its submit and cancel buttons land in itemsOnClick.
     */
    private CommentPopupWindow popupWindow;
    /**
     * Taken from the popup in onCreate; itemsOnClick, the dialog handlers and both submit
     * callbacks read or reset it.
     */
    private EditText input;
    private RatingBar ratingBar;
    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.reply_btn)
    private Button replyBtn;
    private ArrayList<Comment> commentList;
    @ViewInject(R.id.comment_list)
    private PullToRefreshExpandableListView listView;
    private ExpandableListView commentListView;
    @ViewInject(R.id.comment_tips)
    private TextView tips;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    CommentsExpanAdapter expanAdapter;
    /**
     * Sent unchanged as the content type of both the page query and the child-reply query.
     */
    private static final int CONTENT_TYPE = 9;
    /**
     * True means a later page came back empty; further calls to loadCommentList(1) then return at
     * once until a type 0 reload clears it.
     */
    private boolean isMoreData = false;
    /**
     * 1-based page of the last request; dataCallBack reads it to choose between replacing and
     * appending.
     */
    private int pageNum = 1;
    private String userName;
    /**
     * Chooses the commitComment branch and how the parent id is built; the dialog handlers set it,
     * and cancel or a successful submit resets it to 0.
     */
    private int flag = 0;//0：对自己  1：回复父节点  2：回复子节点
    /**
     * Group of the comment being answered: set by a group tap, and replaced by the tapped child's
     * group when a child reply is chosen.
     */
    Comment curComment = null;
    Comment child = null;
    /**
     * Handles the popup's submit and cancel buttons. Submit does nothing beyond the toast when the
     * text is empty, and for flag 1 or 2 it also does nothing if the comment to answer is null.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_news_detail_submit:
                    String content = input.getText().toString();
                    if (StringUtils.isEmpty(content)) {
                        toast(getString(R.string.str_shuruliuyan));
                    } else {
                        switch (flag){
                            case 0:
                                commitComment(news, content, null);
                                break;
                            case 1://父
                                if(curComment != null){
                                    commitComment(news, content, curComment);
                                }
                                break;
                            case 2://子节点
                                if(child != null){
                                    commitComment(news, content, child);
                                }
                                break;
                        }
                    }
                    break;
                // Cancel clears the text and hint and returns to top-level mode, so the next
                // submit posts a new comment instead of a reply.
                case R.id.btn_cancel:
                    popupWindow.dismiss();
                    input.setText(null);
                    input.setHint(getString(R.string.str_shuruliuyan));
                    flag = 0;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_comment);
        ViewUtils.inject(this);
        initViews();
        news = (News) getVo("0");
        userName = new SpUtil(activity).getStringValue("loginName");
        // The request is sent before commentList and the adapter exist; dataCallBack later clears
        // and fills this same list object.
        loadCommentList(0);
        if (commentList == null) {
            commentList = new ArrayList<Comment>();
        }
        expanAdapter = new CommentsExpanAdapter(this, commentList);
        commentListView.setAdapter(expanAdapter);
        popupWindow = new CommentPopupWindow(activity, itemsOnClick, news);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // input and ratingBar exist only after the popup is built, so itemsOnClick and
        // commitComment depend on this step having run.
        input = popupWindow.getContentEdit();
        ratingBar = popupWindow.getRatingBar();
    }
    private void initViews(){
        // Registers refresh, paging and tap listeners; the footer view is added before any adapter
        // is set on the list.
        commentListView = listView.getRefreshableView();
        commentListView.addFooterView(lv_footer);
        commentListView.setGroupIndicator(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(CommentActivity.this,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-to-refresh first stamps the label with the current date and time, then
                // reloads from page 1, discarding the no-more-pages state.
                loadCommentList(0);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadCommentList(1);
            }
        });

        // Returns true for a collapsed group so the tap shows the dialog instead of expanding; an
        // expanded group returns false and the list collapses it as usual.
        commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){//父节点
            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, final int groupPosition, long l) {
                if (!listView.isGroupExpanded(groupPosition)) {
                    curComment = (Comment) expanAdapter.getGroup(groupPosition);
                    if (curComment != null) {
                        String items[] = null ;
                        // hasChildren holds a reply count as text: empty or "0" offers only the
                        // reply option, any other value also offers viewing replies.
                        if(StringUtils.isEmpty(curComment.getHasChildren())||"0".equals(curComment.getHasChildren())){//无回复
                            items = new String[]{ getString(R.string.text_huifu) + curComment.getUser()};
                        }else{
                            items = new String[]{getString(R.string.text_huifu) + curComment.getUser(), getString(R.string.str_chakanzipinglun)};
                        }

                        new AlertDialog.Builder(CommentActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0://回复
                                                input.setHint(getString(R.string.text_huifu) + curComment.getUser());
                                                flag = 1;
                                                if (popupWindow != null) {
                                                    popupWindow.showAtLocation((View) findViewById(R.id.layout_comment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                                }
                                                break;
                                            // Child replies already loaded expand at once;
                                            // otherwise they are fetched and the group is expanded
                                            // when they arrive.
                                            case 1:// 查看子回复
                                                List<Comment> childs = curComment.getChildList();
                                                if (childs == null || childs.size() == 0) {
                                                    queryChildComent(curComment, news, groupPosition);
                                                }else{
                                                    commentListView.expandGroup(groupPosition);
                                                }
                                        }
                                    }
                                }).show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Child taps remember the child; curComment is moved to the child's group only if reply is
        // chosen, so the submit callback updates the right group. false is returned either way.
        commentListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                child = (Comment)expanAdapter.getChild(groupPosition, childPosition);
                final Comment childGroup = (Comment) expanAdapter.getGroup(groupPosition);
                if(child != null) {
                    String items[] = new String[]{getString(R.string.text_huifu) + child.getUser()};

                    new AlertDialog.Builder(CommentActivity.this).setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0://回复
                                            input.setHint(getString(R.string.text_huifu) + child.getUser());
                                            curComment = childGroup;
                                            flag = 2;
                                            if (popupWindow != null) {
                                                popupWindow.showAtLocation((View) findViewById(R.id.layout_comment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                            }
                                            break;
                                    }
                                }
                            }).show();

                }
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the popup with whatever flag currently holds; it is 0 after a cancel or a
        // successful submit.
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null){
                    popupWindow.showAtLocation((View) findViewById(R.id.layout_comment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });

    }

    /**
     * type 0 resets to page 1; any other type loads the next page unless the last page came back
     * empty. Example: after pages 1 and 2, type 1 shows the loading footer and requests page 3.
     */
    public void loadCommentList(int type) {
        if (type == 0) {
            pageNum = 1;
            isMoreData = false;
        } else if (isMoreData) {
            return;
        } else {
            get_more_layout.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.VISIBLE);
            tv_foot_more.setText(getString(R.string.str_jiazaizhong));
            pageNum = pageNum + 1;
        }
        ApiClient.getInstance().queryCommentList(activity, CONTENT_TYPE, Long.parseLong(news.getId()), pageNum, news.getClassName(), dataCallBack);
    }

    /**
     * Handles every page response. Missing "data" undoes the page increment (3 back to 2) so the
     * next scroll retries the same page.
     */
    private AjaxCallback<JSONObject> dataCallBack = new SimpleCallback() {
        @Override
        public void doExtra(JSONObject json) {
            listView.onRefreshComplete();
            loadMore.setVisibility(View.GONE);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                if (pageNum > 1) {
                    pageNum = pageNum - 1;
                }
                get_more_layout.setVisibility(View.GONE);
                toast(getString(R.string.network_error));
                return;
            }
            JSONArray array = data.optJSONArray("list");
            // Page 1 replaces the list only if it has items; an empty first page leaves the
            // current items in place.
            if (pageNum == 1) {
                if (array != null && array.length() != 0) {
                    commentList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        commentList.add(Comment.parse(array.optJSONObject(i)));
                    }
                    if (expanAdapter == null) {
                        expanAdapter = new CommentsExpanAdapter(CommentActivity.this, commentList);
                        commentListView.setAdapter(expanAdapter);
                    } else {
                        expanAdapter.notifyDataSetChanged();
                    }

                }
            } else {
                // An empty later page shows the footer message and sets isMoreData, which stops
                // further paging until a refresh.
                if (array == null || array.length() == 0) {
                    tv_foot_more.setText(getString(R.string.str_wugengduoliuyan));
                    get_more_layout.setVisibility(View.VISIBLE);
                    isMoreData = true;
                } else {
                    for (int i = 0; i < array.length(); i++) {
                        expanAdapter.addCommentItem(Comment.parse(array.optJSONObject(i)));
                    }
                    expanAdapter.notifyDataSetChanged();
                    get_more_layout.setVisibility(View.GONE);
                    isMoreData = false;
                }
            }
            // Set after each response so the tips view shows in place of an empty list.
            listView.setEmptyView(tips);
        }
    };
    /**
     * Sent with a top-level comment and copied onto the locally added comment; commitComment
     * recomputes it for each top-level submit.
     */
    String isJudgement = "0";
    /**
     * Fetches only page 1 of replies and appends them to the group's own child list. The group is
     * expanded only if at least one reply came back.
     */
    private void queryChildComent(final Comment comment,News news,final int position){
        showLoading();
        ApiClient.getInstance().queryChildCommentList(activity, CONTENT_TYPE, Integer.parseInt(news.getId()),
                comment.getId(), 1, news.getClassName(), new SimpleCallback() {
                    @Override
                    public void doExtra(JSONObject json) {
                        hideLoading();
                        JSONObject data = json.optJSONObject("data");
                        JSONArray list = data == null ? null : data.optJSONArray("list");
                        if(list != null && list.length() >= 1){
                            JSONObject temp = null;
                            for (int i=0;i<list.length();i++) {
                                temp = list.optJSONObject(i);
                                if (temp != null) {
                                    comment.getChildList().add(Comment.parse(temp));
                                }
                            }
                            commentListView.expandGroup(position);
                        }
                    }
                });
    }
    /**
     * Star count is the whole part of the rating: 3.5 becomes "3.5", splits on the dot to "3"; 0.0
     * gives "0".
     */
    private void commitComment(final News news, final String content, final Comment comment) {
        String rating = ratingBar.getRating() + "";
        String starts[] = rating.split("\\.");
        final String start = starts[0];
        // A null comment means a top-level post; otherwise the reply path builds parent and
        // contact ids from flag.
        if(comment == null) {
            isJudgement = "0";
            // Only for class names Goods or GroupBuying with at least one star is the post marked
            // "1"; everything else stays "0".
            if ("Goods".equals(news.getClassName()) || "GroupBuying".equals(news.getClassName())) {
                int temp = Integer.parseInt(start);
                if (temp >= 1) {
                    isJudgement = "1";
                }
            }
            showLoading();
            ApiClient.getInstance().submitComment(CommentActivity.this, Integer.parseInt(news.getId()),
                    null, null, news.getClassName(), content, isJudgement, start, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    hideLoading();
                    // Success needs HTTP 200 and "r" of 0; "r" of 1 shows the server's "m" message
                    // and clears the stars. Any other "r" does nothing.
                    if (200 == status.getCode()) {
                        if (object.optInt("r") == 0) {
                            input.setText("");
                            input.setHint(getString(R.string.str_shuruliuyan));
                            flag = 0;
                            toast(getString(R.string.str_liuyanchenggong));
                            popupWindow.dismiss();
                            // The new comment is built locally from the entered text and current
                            // time and put first in the list instead of reloading the page.
                            Comment ob = new Comment();
                            ob.setComment(content);
                            ob.setTime(Utils.formatTime(System.currentTimeMillis()));
                            ob.setStar(start);
                            ob.setUser(userName);
                            ob.setIsJudgement(isJudgement);
                            expanAdapter.addCommentItemToFirst(ob);
                            expanAdapter.notifyDataSetChanged();
                        } else if (object.optInt("r") == 1) {
                            toast(object.optString("m"));
                            ratingBar.setRating(0);
                        }
                    } else {
                        toast(getString(R.string.network_error));
                    }
                }
            });
        }else{
            String parentId = "";
            String contactId = null;
            // flag 1 answers a group, so its own id is the parent; flag 2 answers a child, so the
            // child's parent id is used plus its contact id. Any other flag sends an empty parent
            // id.
            if(flag == 1) {
                parentId = String.valueOf(comment.getId());
            }else if(flag == 2){
                parentId = String.valueOf(comment.getParentId());
                contactId = comment.getContactId();//子节点
            }
            // The reply carries the answered comment's isJudgement value, not the one computed for
            // top-level posts.
            ApiClient.getInstance().submitComment(this, Integer.parseInt(news.getId()), parentId, contactId, news.getClassName(),
                    content, comment.getIsJudgement(), start, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    hideLoading();
                    if(200 == status.getCode()){
                        if(object.optInt("r") == 0){
                            input.setText("");
                            input.setHint(getString(R.string.str_shuruliuyan));
                            flag = 0;
                            toast(getString(R.string.str_liuyanchenggong));
                            popupWindow.dismiss();

                            Comment ob = new Comment();
                            ob.setUser(userName);
                            ob.setTime(Utils.formatTime(System.currentTimeMillis()));
                            ob.setReplyUser(comment.getUser());
                            ob.setComment(content);
                            ob.setStar(start);
                            // The count and inserted reply go to curComment, the group of the
                            // comment being answered.
                            List<Comment> childs = curComment.getChildList();
                            // Inserting into an empty child list is skipped: those replies were
                            // never loaded, and a later view fetches them from the server, new
                            // reply included.
                            if(childs != null && childs.size() != 0) {//如果子节点为空 不添加
                                curComment.getChildList().add(0,ob);
                            }
                            // The reply count goes up by one, with empty read as 0: "" becomes
                            // "1", "2" becomes "3". A group at "0" then also offers the view
                            // option.
                            int num = (StringUtils.isEmpty(curComment.getHasChildren()) ? 0 : Integer.parseInt(curComment.getHasChildren())) + 1;
                            curComment.setHasChildren(String.valueOf(num));
                            expanAdapter.notifyDataSetChanged();

                            input.setText("");
                            input.setHint(getString(R.string.str_shuruliuyan));
                            flag = 0;
                        }else if(object.optInt("r") == 1){
                            toast(object.optString("m"));
                        }
                    }else{
                        toast(getString(R.string.network_error));
                    }
                }
            });
        }
    }


}
