/*
 * Shows one repair request's details, its step icons and its comment thread, and lets the user
 * comment, confirm or reject completion, or pay. onCreate reads a News and a NewRepair passed in
 * by the base class, fills the static views, then starts the first comment page load. Comment
 * pages go through loadCommentList and then dataCallBack, and both share lastPage, isMoreData and
 * requestSeq. The pay popup sets paymentMethod before commitData, which reads it again in its
 * server callback. Confirm and reject both end in affirmRepairsFinish, which closes the screen
 * with RESULT_OK on success.
 */
package com.renvelor.brc.ui.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.adapter.RepairsCommentsExpanAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.CommentInfo;
import com.renvelor.brc.bean.NewRepair;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.renvelor.brc.ui.management.CftWebpayActivity;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.FastBitmapDrawable;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewRepairCommentActivity extends ListViewRefreshActivity {

	@ViewInject(R.id.return_btn)
	private View back;
	private static final int CONTENT_TYPE = 9;
	private ArrayList<CommentInfo> commentList;
	@ViewInject(R.id.comment_list)
	private PullToRefreshExpandableListView listView;
	private ExpandableListView commentListView;
	RepairsCommentsExpanAdapter expanAdapter;
	@ViewInject(R.id.layout_news)
	private LinearLayout layout_news;
	@ViewInject(R.id.layout_submit)
	private LinearLayout layout_submit;
	@ViewInject(R.id.layout_news_detail_input)
	private EditText input;
	@ViewInject(R.id.send)
	private TextView submit;
	/**
	 * True once a page after the first comes back empty; while true, loadCommentList(1) returns
	 * early. Only a type 0 load clears it.
	 */
	private boolean isMoreData = false;
	/**
	 * Page of the last response accepted. loadCommentList sets it before dataCallBack runs, so
	 * dataCallBack can tell a first page (replace) from a later one (append).
	 */
	private int lastPage = 1;
	/**
	 * Incremented for every comment request. A response is dropped unless its own number is still
	 * the latest.
	 */
	private int requestSeq = 0;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.item_name)
	private TextView itemName;
	@ViewInject(R.id.item_content)
	private TextView itemContent;
	@ViewInject(R.id.comment_tips)
	private TextView tips;
	@ViewInject(R.id.complaint_area)
	private View complaint_area;
	@ViewInject(R.id.layout_images)
	private LinearLayout imagesLayout;
	@ViewInject(R.id.image)
	private TextView image;
	@ViewInject(R.id.tutou_title)
	private TextView title;
	@ViewInject(R.id.project)
	private TextView project;
	@ViewInject(R.id.total_money)
	private TextView total_money;
	private News news;
	@ViewInject(R.id.status_start)
	private TextView status_start;
	@ViewInject(R.id.status_receive)
	private TextView status_receive;
	@ViewInject(R.id.status_handle)
	private TextView status_handle;
	@ViewInject(R.id.status_finish)
	private TextView status_finish;
	@ViewInject(R.id.status_appraise)
	private TextView status_appraise;
	NewRepair repair;
	private String userName;
	String star;
	CommentInfo curComment = null;
	@ViewInject(R.id.pay)
	private Button pay;
	@ViewInject(R.id.pay_layout)
	private RelativeLayout pay_layout;
	@ViewInject(R.id.button_submit)
	private Button button_submit;
	@ViewInject(R.id.rating_container)
	private LinearLayout rating_container;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	/**
	 * Read by commitData's callback after the request returns, so it must be set before commitData
	 * is called.
	 */
	private int paymentMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_layout_repair_comment);
		ViewUtils.inject(this);
		title.setText(getString(R.string.str_baoxiuxiangqing));
		// The News id keys the comment list, comment posting and the confirm/reject call; the
		// NewRepair supplies the details, pictures, pay total and status.
		news = (News) getVo("0");
		repair = (NewRepair) getVo("1");
		if (repair != null) {
			itemName.setText(R.string.str_baoxiuxiangmu);
			itemContent.setText(R.string.str_baoxiuneirong);
			content.setText(repair.getContent());
			project.setText(repair.getProject());
			total_money.setText(repair.getPayTotal());
		}
		// Name shown on comments posted from this screen, since those are added locally instead of
		// being reloaded.
		userName = new SpUtil(activity).getStringValue("loginName");

		commentListView = listView.getRefreshableView();
		commentListView.setGroupIndicator(null);
		// lv_footer and the load-more views used in loadCommentList and dataCallBack come from the
		// base class.
		commentListView.addFooterView(lv_footer);
		initListener();

		// Asynchronous; the adapter below is built on the same commentList object that
		// dataCallBack later clears and fills.
		loadCommentList(0);
		getAnnexList(repair);

		if (commentList == null) {
			commentList = new ArrayList<CommentInfo>();
		}
		expanAdapter = new RepairsCommentsExpanAdapter(this, commentList);
		commentListView.setAdapter(expanAdapter);
		updateUI(repair);

	}

	/**
	 * Chooses which bottom bar shows from finishStatus: "0" shows the comment input, "1" the
	 * submit bar (or the input when dstatus is "12"), "2" the pay bar only if isFee is "1", and
	 * "3" a submit bar whose button can't be clicked. Any other value leaves the bars as they
	 * were.
	 */
	public void setLayoutVisibility(NewRepair item) {

		String finishStatus = item.getFinishStatus();
		String isFee = item.getIsFee();
		if (finishStatus.equals("0")) {
			layout_news.setVisibility(View.VISIBLE);
			layout_submit.setVisibility(View.GONE);
			pay_layout.setVisibility(View.GONE);
		} else if (finishStatus.equals("1")) {
			if (!"12".equals(item.getDstatus())) {
				layout_submit.setVisibility(View.VISIBLE);
				layout_news.setVisibility(View.GONE);
			} else {
				layout_submit.setVisibility(View.GONE);
				layout_news.setVisibility(View.VISIBLE);
			}
			pay_layout.setVisibility(View.GONE);
		} else if (finishStatus.equals("2")) {
			layout_news.setVisibility(View.GONE);
			layout_submit.setVisibility(View.GONE);
			if ("1".equals(isFee)) {
				pay_layout.setVisibility(View.VISIBLE);
			} else {
				pay_layout.setVisibility(View.GONE);
			}
		} else if (finishStatus.equals("3")) {
			button_submit.setText("报修已完成");
			button_submit.setClickable(false);
			button_submit.setSelected(false);
			layout_news.setVisibility(View.GONE);
			layout_submit.setVisibility(View.VISIBLE);
			pay_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each status value from "1" to "5" switches one more step icon to its _2 drawable. For
	 * example, "3" gives _2 images to start, receive and handle while finish keeps ic_wc.
	 * status_appraise changes only at "5", and any other value leaves all the backgrounds as the
	 * layout set them.
	 */
	public void updateUI(NewRepair item) {
		setLayoutVisibility(item);
		String status = item.getStatus();
		if (status.equals("1")) {
			Resources resources = getResources();
			// 图片状态
			Bitmap drawableIc_sq_2 = BitmapFactory.decodeResource(resources, R.drawable.ic_sq_2);
			Bitmap drawableIc_jd = BitmapFactory.decodeResource(resources, R.drawable.ic_jd);
			Bitmap drawableIc_wx = BitmapFactory.decodeResource(resources, R.drawable.ic_wx);
			Bitmap drawableIc_wc = BitmapFactory.decodeResource(resources, R.drawable.ic_wc);
			status_start.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_sq_2));
			status_receive.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_jd));
			status_handle.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wx));
			status_finish.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wc));
		} else if (status.equals("2")) {
			Resources resources = getResources();
			Bitmap drawableIc_sq_2 = BitmapFactory.decodeResource(resources, R.drawable.ic_sq_2);
			Bitmap drawableIc_jd = BitmapFactory.decodeResource(resources, R.drawable.ic_jd_2);
			Bitmap drawableIc_wx = BitmapFactory.decodeResource(resources, R.drawable.ic_wx);
			Bitmap drawableIc_wc = BitmapFactory.decodeResource(resources, R.drawable.ic_wc);
			status_start.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_sq_2));
			status_receive.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_jd));
			status_handle.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wx));
			status_finish.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wc));
		} else if (status.equals("3")) {
			Resources resources = getResources();
			Bitmap drawableIc_sq_2 = BitmapFactory.decodeResource(resources, R.drawable.ic_sq_2);
			Bitmap drawableIc_jd = BitmapFactory.decodeResource(resources, R.drawable.ic_jd_2);
			Bitmap drawableIc_wx = BitmapFactory.decodeResource(resources, R.drawable.ic_wx_2);
			Bitmap drawableIc_wc = BitmapFactory.decodeResource(resources, R.drawable.ic_wc);
			status_start.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_sq_2));
			status_receive.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_jd));
			status_handle.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wx));
			status_finish.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wc));
		} else if (status.equals("4")) {
			Resources resources = getResources();
			Bitmap drawableIc_sq_2 = BitmapFactory.decodeResource(resources, R.drawable.ic_sq_2);
			Bitmap drawableIc_jd = BitmapFactory.decodeResource(resources, R.drawable.ic_jd_2);
			Bitmap drawableIc_wx = BitmapFactory.decodeResource(resources, R.drawable.ic_wx_2);
			Bitmap drawableIc_wc = BitmapFactory.decodeResource(resources, R.drawable.ic_wc_2);
			status_start.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_sq_2));
			status_receive.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_jd));
			status_handle.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wx));
			status_finish.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wc));
		} else if (status.equals("5")) {
			Resources resources = getResources();
			Bitmap drawableIc_sq_2 = BitmapFactory.decodeResource(resources, R.drawable.ic_sq_2);
			Bitmap drawableIc_jd = BitmapFactory.decodeResource(resources, R.drawable.ic_jd_2);
			Bitmap drawableIc_wx = BitmapFactory.decodeResource(resources, R.drawable.ic_wx_2);
			Bitmap drawableIc_wc = BitmapFactory.decodeResource(resources, R.drawable.ic_wc_2);
			Bitmap drawableIc_pj = BitmapFactory.decodeResource(resources, R.drawable.ic_pj_2);
			status_start.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_sq_2));
			status_receive.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_jd));
			status_handle.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wx));
			status_finish.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_wc));
			status_appraise.setBackgroundDrawable(new FastBitmapDrawable(drawableIc_pj));
		}
	}

	private void getAnnexList(NewRepair comlaint) {
		// Thumbnails are 48 dp square. At density 2.0 that is 96 by 96 pixels.
		float density = getResources().getDisplayMetrics().density;
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) (48 * density), (int) (48 * density));

		String[] urls = comlaint.getPicUrls();
		// A repair with no picture URLs adds nothing to imagesLayout.
		if (urls != null) {
			for (int i = 0; i < urls.length; i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.image_view, null);
				final ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
				imagesLayout.addView(imageView, lp);
				PhotoLoadUtil.loadImageView(urls[i], imageView);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Any exception is ignored, such as a failed cast while the image view
							// holds no BitmapDrawable yet, so the tap does nothing.
							ImageUtils.getBigPhoto(NewRepairCommentActivity.this, ((BitmapDrawable) (imageView.getDrawable())).getBitmap());
						} catch (Exception e) {
						}
					}
				});

			}
		}

	}

	private void initListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form, then
				// reloads from page 1.
				String label = DateUtils.formatDateTime(NewRepairCommentActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadCommentList(0);
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the list end asks for the next page. loadCommentList ignores this once
				// isMoreData is set.
				loadCommentList(1);
			}

		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input.getText().toString();
				// Blank input only shows a prompt. Nothing is sent when news is null.
				if (StringUtils.isEmpty(content)) {
					toast(getString(R.string.str_shuruliuyan));
					return;
				}
				if (news != null) {
					commitComment(news, content);
				}
			}
		});
		complaint_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip(NewRepairsTrackRecordActivity.class, repair);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty pay total blocks the popup. Otherwise the popup rises from the bottom
				// of the screen.
				if (repair.getPayTotal().equals("")) {
					toast("维修金额为空");
				} else {
					createAreaPopupWindow(NewRepairCommentActivity.this).showAtLocation(v, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
				}

			}
		});

		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAffirmAlert(NewRepairCommentActivity.this);
			}
		});

	}

	/**
	 * validate is "1" for confirm, from showAffirmAlert, and "0" for reject, from showRejectAlert
	 * along with the typed reason. On r == 0 it reports success, sets RESULT_OK and closes the
	 * screen. On r == 1 it shows the server's "m" text. Any other r only hides the loading view.
	 */
	public void affirmRepairsFinish(final String validate, String validateContent) {
		ApiClient.getInstance().affirmRepairsFinish(activity, news.getId(), validate, validateContent, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				hideLoading();
				submit.setClickable(true);
				if (200 == status.getCode()) {
					if (object.optInt("r") == 0) {
						if (validate.equals("1")) {
							toast("确认成功");
						} else {
							toast("拒绝成功");
						}
						setResult(RESULT_OK);
						finish();
					} else if (object.optInt("r") == 1) {
						toast(object.optString("m"));
					}
				} else {
					toast(getString(R.string.network_error));
				}
			}
		});
	}

	/**
	 * type 0 always asks for page 1 and clears isMoreData. Any other type asks for lastPage + 1
	 * and shows the loading footer, unless an empty page has already been seen.
	 */
	public void loadCommentList(int type) {
		final int page;
		if (type == 0) {
			page = 1;
			isMoreData = false;
		} else {
			if (isMoreData) {
				return;
			}

			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			page = lastPage + 1;
		}
		// Guards against stale replies. If a refresh (seq 1) is followed by a page load (seq 2),
		// the reply for seq 1 returns early because requestSeq is now 2, and lastPage is not
		// touched.
		final int seq = ++requestSeq;
		ApiClient.getInstance().queryRepairsCommentList(activity, news.getId(), String.valueOf(page), new SimpleCallback() {
			@Override
			public void doExtra(JSONObject object) {
				if (seq != requestSeq) {
					return;
				}
				// Must run before dataCallBack, which decides between replacing and appending by
				// checking lastPage against 1.
				lastPage = page;
				dataCallBack.doExtra(object);
			}
		});
	}

	private void commitComment(News news, final String content) {
		activity.showLoading();
		// Disabled until the reply arrives so a second tap cannot post the same text twice.
		submit.setClickable(false);
		ApiClient.getInstance().commitMessage(this, news.getId(), content, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				hideLoading();
				submit.setClickable(true);
				if (200 == status.getCode()) {
					if (object.optInt("r") == 0) {
						input.setText("");
						input.setHint(getString(R.string.str_shuruliuyan));
						toast(getString(R.string.str_liuyanchenggong));
						// The new comment is built locally from the sent text, the current time
						// and the stored login name, then put at the top, so the list is not
						// fetched again.
						CommentInfo ob = new CommentInfo();
						ob.setContent(content);
						ob.setCreateDate(Utils.formatTime(System.currentTimeMillis()));
						ob.setUserName(userName);
						expanAdapter.addCommentItemToFirst(ob);
						expanAdapter.notifyDataSetChanged();
					} else if (object.optInt("r") == 1) {
						toast(object.optString("m"));
					}
				} else {
					toast(getString(R.string.network_error));
				}
			}
		});
	}

	private SimpleCallback dataCallBack = new SimpleCallback() {
		@Override
		public void doExtra(JSONObject object) {
			listView.onRefreshComplete();
			loadMore.setVisibility(View.GONE);
			JSONArray list = object.optJSONArray("Rows");
			// On a first page, a non-empty result replaces commentList in place. An empty first
			// page leaves the comments already shown.
			if (lastPage == 1) {
				if (list != null && list.length() != 0) {
					commentList.clear();
					for (int i = 0; i < list.length(); i++) {
						commentList.add(CommentInfo.parse(list.optJSONObject(i)));
					}
					if (expanAdapter == null) {
						expanAdapter = new RepairsCommentsExpanAdapter(NewRepairCommentActivity.this, commentList);
						commentListView.setAdapter(expanAdapter);
					} else {
						expanAdapter.notifyDataSetChanged();
					}
				}
			} else {
				if (list != null && list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						expanAdapter.addCommentItem(CommentInfo.parse(list.optJSONObject(i)));
					}
					expanAdapter.notifyDataSetChanged();
					get_more_layout.setVisibility(View.GONE);
					isMoreData = false;
				} else {
					tv_foot_more.setText(getString(R.string.str_wugengduoliuyan));
					get_more_layout.setVisibility(View.VISIBLE);
					isMoreData = true;
				}
			}
			// Set after every reply, so tips shows whenever the adapter holds no comments.
			listView.setEmptyView(tips);
		}
	};

	private PopupWindow createAreaPopupWindow(Context context) {
		final LayoutInflater merchantFilterInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = merchantFilterInflater.inflate(R.layout.weixiu_pay_popup_window, null);
		WindowManager wManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Built focusable and then widened to the full screen width, wrap-content high, with a
		// bottom animation.
		final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setContentView(popupView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		// Colour 0 is fully transparent, so the popup gets a background drawable that draws
		// nothing.
		ColorDrawable dw = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(dw);
		// 消失的时候
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
		// Copies the amount already shown on screen, which onCreate took from
		// repair.getPayTotal().
		tv_money.setText(total_money.getText().toString());
		ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);
		LinearLayout yinlian_pay = (LinearLayout) popupView.findViewById(R.id.yinlian_pay);
		LinearLayout zhifubao_pay = (LinearLayout) popupView.findViewById(R.id.zhifubao_pay);
		image_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消失
				mPopupWindow.dismiss();
			}
		});

		yinlian_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 消失
				mPopupWindow.dismiss();
				toast("接口后续开放，请等待...");
			}
		});

		zhifubao_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before commitData because its callback reads the field to pick how to parse
				// "p".
				paymentMethod = 3;
				commitData();
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}

	private void commitData() {
		// The amount sent is the text of total_money, not a value parsed from repair.
		String money = total_money.getText().toString();
		String problemId = repair.getId();
		ApiClient.getInstance().createRepairsPayInfo(activity, paymentMethod, problemId, money, new SimpleCallback() {
			@Override
			public void doExtra(JSONObject object) {
				if (200 == status.getCode()) {
					if (object.optInt("r", 1) == 0) {
						// A success reply with no "p" ends quietly, with no message.
						if (object.opt("p") == null) {
							return;
						}
						String data = null;
						JSONObject data2 = null;
						// Method 3 expects "p" as a JSON object. Other methods expect it as a
						// string.
						if (paymentMethod != 3) {
							data = (String) object.opt("p");
						} else {
							data2 = object.optJSONObject("p");
						}
						if (paymentMethod == 1) {
							if (!"".equals(data)) {
								int payResult = UPPayAssistEx.startPay(activity, null, null, data, "00");
								// -1: the UnionPay plugin is missing
								if (payResult == -1) {
									UPPayAssistEx.installUPPayPlugin(activity);
								}
							} else {
								Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
							}

						} else if (paymentMethod == 2) {
							if (data != null) {
								Intent intent = new Intent(activity, CftWebpayActivity.class);
								intent.putExtra("token_id", data);
								startActivityForResult(intent, 0);
							}
						} else if (paymentMethod == 3) {
							if (data2 != null) {
								String partner = data2.optString("partner");
								String seller = data2.optString("seller_id");
								String orderId = data2.optString("out_trade_no");
								String subject = data2.optString("subject");
								String body = data2.optString("body");
								String price = data2.optString("total_fee");
								String notify_url = data2.optString("notify_url");
								String sign = data2.optString("sign");
								String sign_type = data2.optString("sign_type");
								String service = data2.optString("service");
								String it_b_pay = data2.optString("it_b_pay");
								String input_charset = data2.optString("_input_charset");
								String payment_type = data2.optString("payment_type");
								String show_url = data2.optString("show_url");
								// Any of the four checked fields failing the comparison shows the
								// payment-failed message instead of starting the payment.
								if (partner.equals(JSONObject.NULL) || seller.equals(JSONObject.NULL) || orderId.equals(JSONObject.NULL)
										|| sign.equals(JSONObject.NULL)) {
									NewRepairCommentActivity.this.toast(NewRepairCommentActivity.this.getString(R.string.str_zhifushibai));
								} else {
									// Every field read from "p" is passed on to PayFeature.pay in
									// this order.
									PayFeature pay = new PayFeature(activity);
									pay.pay(partner, seller, orderId, subject, body, price, notify_url, sign, sign_type, service, it_b_pay, input_charset, payment_type, show_url);
								}
							}

						}
					}
				} else {
					// A non-200 code shows the code followed by the status message.
					toast(status.getCode() + status.getMessage());
				}
			}
		});
	}

	public void showRejectAlert() {
		final EditText input = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入拒绝理由").setIcon(android.R.drawable.ic_dialog_info).setView(input).setNegativeButton(R.string.dialog_cancel, null);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The reason is sent as typed, even when empty.
				String reason = input.getText().toString();
				affirmRepairsFinish("0", reason);
			}
		});
		builder.show();
	}

	public void showAffirmAlert(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View AlertView = inflater.inflate(R.layout.new_repairs_affirm, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(AlertView);
		final AlertDialog dialog = builder.create();
		// Zero spacing removes the dialog's padding around the custom layout.
		dialog.setView(AlertView, 0, 0, 0, 0);
		dialog.show();
		AlertView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btn_complete = (Button) AlertView.findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Completion is confirmed with an empty content string. Rejecting opens a second
				// dialog for a reason.
				affirmRepairsFinish("1", "");
				dialog.dismiss();
			}
		});
		Button btn_reject = (Button) AlertView.findViewById(R.id.btn_reject);
		btn_reject.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showRejectAlert();
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly. Other keys return false without calling the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

}
