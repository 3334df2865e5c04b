/*
 * Shows a paged, pull-to-refresh list of the user's complaint, repair and praise records, and
 * opens a process or evaluation screen for a tapped record. Three kinds of load share loadList and
 * one callback: the first load and reLoading use the full-page loading view, a pull resets page to
 * 1, and the footer's load-more advances page. The flags isPullRefresh and isUpRefresh tell the
 * callback which indicator to close and how to report failure, and it clears both when done. The
 * callback replaces the list for page 1 and appends for later pages, then refreshes
 * ComplaintsAndPraiseAdapter.
 */
package com.renvelor.brc.ui.category.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.bean.ComplaintsPraiseBean;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.ui.category.ComplaintsAndPraiseActivity;
import com.renvelor.brc.ui.category.ComplaintsPraiseEvaluateActivity;
import com.renvelor.brc.ui.category.ComplaintsPraiseProcessActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonFooterView;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsAndPraiseFragment extends BaseFragment {

	private PullToRefreshListView complaint_list;

	private CommonFooterView footerView;

	/**
	 * Set only when the host is ComplaintsAndPraiseActivity; the click handlers, refresh, footer
	 * and callback all reach the host through it.
	 */
	private ComplaintsAndPraiseActivity activity;

	/**
	 * At most one of these is set per request; both false means the first load or a reLoading,
	 * which uses the full-page loading and error views.
	 */
	private boolean isPullRefresh;
	private boolean isUpRefresh;

	private boolean firstLoadSuccess;

	/**
	 * Cleared only when a successful page-1 response arrives, so a failed pull keeps the rows
	 * already shown.
	 */
	private ArrayList<ComplaintsPraiseBean> list = new ArrayList<>();
	private ComplaintsAndPraiseAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ComplaintsAndPraiseActivity) {
			this.activity = (ComplaintsAndPraiseActivity) activity;
		}
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_complaints_and_praise;
	}

	@Override
	public void initContentView(View viewContent) {
		complaint_list = (PullToRefreshListView) viewContent
				.findViewById(R.id.complaint_list);
		complaint_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions from the pull-to-refresh list count one header row ahead of
						// the data, so the list index is position minus one.
						// The header and the footer row hold no order.
						if (position < 1 || position > list.size()) return;
						ComplaintsPraiseBean item = list.get(position-1);
						// Status "1" opens the process screen from the fragment; every other
						// status opens the evaluate screen through the host with request code 2,
						// so that result goes to the activity's onActivityResult, not this
						// fragment's.
						if("1".equals(item.status)) {
							Intent intent = new Intent(activity,ComplaintsPraiseProcessActivity.class);
							intent.putExtra("item",item);
							startActivity(intent);
						} else {
							Intent intent = new Intent(activity,ComplaintsPraiseEvaluateActivity.class);
							intent.putExtra("item",item);
							activity.startActivityForResult(intent,2);
						}
					}
				});

		complaint_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Index one past the last visible row, compared with the total row count, which
			// includes the header and footer rows. Example: first 15 and visible 6 give 21; with a
			// total of 21, stopping there reveals the footer.
			private int mLastVisibleItemCount;
			private int mTotalItemCount;

			// 滚动状态改变时调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动且已到列表底部时显示底部加载视图
				if (mLastVisibleItemCount == mTotalItemCount
						&& scrollState == SCROLL_STATE_IDLE) {
					footerView.setVisibility(View.VISIBLE);
				}
			}

			// 滚动时一直回调，直到停止滚动时才停止回调
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				mLastVisibleItemCount = firstVisibleItem + visibleItemCount;
				mTotalItemCount = totalItemCount;
			}
		});
		complaint_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offline, the spinner must still be stopped or it stays shown. Online,
						// the footer is reset from any no-more-data or error state and hidden
						// until the user scrolls to the bottom again.
						if (AppUtils.networkFilter(activity)) {
							page = 1;
							isPullRefresh = true;
							footerView.loadingComplete();
							footerView.setVisibility(View.GONE);
							loadList();
						} else {
							complaint_list.onRefreshComplete();
						}
					}
				});
		// The listeners above read footerView only when they fire, so creating it after
		// registering them works; it is added to the inner ListView so it follows the last row.
		footerView = new CommonFooterView(activity);
		complaint_list.getRefreshableView().addFooterView(footerView);
		footerView.setOnLoadMoreListener(new CommonFooterView.LoadMoreListener() {
			@Override
			public void loading() {
				if (AppUtils.networkFilter(activity)) {
					// Advanced before the request; the callback decrements it on failure so a
					// retry asks for the same page.
					page++;
					isUpRefresh = true;
					loadList();
				}
			}
		});
	}

	/**
	 * Defaults apply when the arguments lack a key; serviceType is sent as listType.
	 */
	private int status = 1;
	private int serviceType = 1;
	private int page = 1;
	@Override
	public void initData() {
		super.initData();
		// getArguments must be non-null here, so the fragment has to be created with a Bundle.
		Bundle arguments = getArguments();
		status = arguments.getInt("status",1);
		serviceType = arguments.getInt("serviceType",1);
		showLoadingPage();
		loadList();
	}

	/**
	 * Retries from the error page with the current page value, which a failed first load leaves at
	 * 1.
	 */
	@Override
	public void reLoading() {
		super.reLoading();
		showLoadingPage();
		loadList();
	}

	private void loadList() {
		try {
			SpUtil sp = new SpUtil(activity);
			JSONObject input = new JSONObject();
			JSONObject Param = new JSONObject();
			// params is attached before it is filled; org.json keeps the object itself, so the
			// fields put next still appear in input.toString(). Every value is sent as a string,
			// and pageSize must match the 20 used to detect the last page.
			input.put("params", Param);
			Param.putOpt("contactId",sp.getStringValue("contactId"));
			Param.putOpt("listType",""+serviceType);
			Param.putOpt("pageSize","20");
			Param.putOpt("page",""+page);
			input.put("token", sp.getStringValue("token"));
			OkHttpUtils.post("https://api.example/api/requirement/app/query/requirements")
					.tag(this)
					.postJson(input.toString())
					.execute(listCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private OkHttpJsonCallback listCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonError(boolean isFromCache, Call call,
								Response response, Exception e) {
			if (isPullRefresh) {
				complaint_list.onRefreshComplete();
				activity.toast("加载失败！请检查网络在重试！");
				isPullRefresh = false;
			} else {
				// Rolling page back keeps the next load-more on the page that failed, and
				// loadingError lets the user retry from the footer.
				if (isUpRefresh) {
					footerView.loadingError();
					page--;
				} else {
					showCodeErrorPage();
				}
			}
			isUpRefresh = false;
			isPullRefresh = false;
		}

		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject data_out,
								   Request request, Response response) {
			try {
				// The indicator for the current mode is closed before any JSON is read, so the
				// catch below needs no second close.
				if (isPullRefresh) {
					complaint_list.onRefreshComplete();
				} else if(isUpRefresh) {
					footerView.loadingComplete();
				} else {
					hideLoadingPage();
				}
				if("1".equals(data_out.getString("status"))) {
					JSONArray result = data_out.getJSONObject("data").getJSONArray("result");
					// page is 1 for the first load and for every pull, so those replace the data;
					// later pages append.
					if(page == 1) {
						list.clear();
					}
					if(result.length() > 0) {
						for(int i=0;i<result.length();i++) {
							list.add(ComplaintsPraiseBean.parse(result.getJSONObject(i)));
						}
						// A short page means the server has no more. Example: 13 rows on page 2
						// give 33 rows and noMoreData; exactly 20 keeps load-more active, and an
						// empty page 3 then reaches noMoreData below.
						if(result.length() < 20) {
							footerView.noMoreData();
						}
						if(page == 1) {
							// Created on the first non-empty page-1 response and reused
							// afterwards.
							if(adapter == null) {
								adapter = new ComplaintsAndPraiseAdapter();
								complaint_list.setAdapter(adapter);
							}else {
								adapter.notifyDataSetChanged();
							}
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// An empty page after load-more only ends paging, with page not rolled
						// back; an empty first load or pull shows the blank page.
						if(isUpRefresh) {
							footerView.noMoreData();
						} else {
							showBlankPagePage();
						}
					}
				} else {
					// Server-reported failure: its message is shown, and a pull needs nothing more
					// since its spinner is already stopped.
					activity.toast(data_out.getString("message"));
					if(!isPullRefresh) {
						if(isUpRefresh) {
							footerView.loadingError();
							page--;
						} else {
							showCodeErrorPage();
						}
					}
				}
				isUpRefresh = false;
				isPullRefresh = false;
			} catch (JSONException e) {
				e.printStackTrace();
				if (isPullRefresh) {
					activity.toast("加载失败！请检查网络在重试！");
				} else {
					if (isUpRefresh) {
						footerView.loadingError();
						page--;
					} else {
						showCodeErrorPage();
					}
				}
				isUpRefresh = false;
				isPullRefresh = false;
			}
		}
	};

	/**
	 * Kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder{
        public ImageView current_state;
        public ImageView iv_type;
        public TextView task_type;
        public TextView task_no;
        public TextView context;
        public LinearLayout reply_ll;
        public TextView reply_context;
        public Button service_evaluation;
        public TextView already_evaluated;
    }
	class ComplaintsAndPraiseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ComplaintsPraiseBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the list position; rows carry no stable id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated with a null parent, so the inflater applies no layout params from the row's
			// XML root.
			if(convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_complaints_praise,null);
				holder.current_state = (ImageView) convertView.findViewById(R.id.current_state);
				holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.task_type = (TextView) convertView.findViewById(R.id.task_type);
				holder.task_no = (TextView) convertView.findViewById(R.id.task_no);
				holder.context = (TextView) convertView.findViewById(R.id.context);
				holder.reply_ll = (LinearLayout) convertView.findViewById(R.id.reply_ll);
				holder.reply_context = (TextView) convertView.findViewById(R.id.reply_context);
				holder.service_evaluation = (Button) convertView.findViewById(R.id.service_evaluation);
				holder.already_evaluated = (TextView) convertView.findViewById(R.id.already_evaluated);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			final ComplaintsPraiseBean item = getItem(position);
			// dataType 1, 2 and 3 select the complaint, repair and praise icon and label, and an
			// empty lastComment is replaced by a fixed acknowledgement text. Other values set
			// nothing, so a recycled row keeps its previous icon and texts.
			if("1".equals(item.dataType)) {
				holder.iv_type.setImageResource(R.drawable.byts_ico_ts);
				holder.task_type.setText("投诉");
				holder.reply_context.setText("".equals(item.lastComment)?"您的反馈我们已经收到，会尽快为您处理，感谢您的支持！":item.lastComment);
			} else if("2".equals(item.dataType)) {
				holder.iv_type.setImageResource(R.drawable.byts_ico_bx);
				holder.task_type.setText("报修");
				holder.reply_context.setText("".equals(item.lastComment)?"您的反馈我们已经收到，会尽快为您处理，感谢您的支持！":item.lastComment);
			} else if("3".equals(item.dataType)) {
				holder.iv_type.setImageResource(R.drawable.byts_ico_by);
				holder.task_type.setText("表扬");
				holder.reply_context.setText("".equals(item.lastComment)?"您的信息已经接收，感谢对我们工作的支持。":item.lastComment);
			}
			// Status 1 shows only the state tag, 2 adds the evaluation button, and 3 the
			// already-evaluated label.
			if("1".equals(item.status)) {
				holder.current_state.setImageResource(R.drawable.byts_tag_a);
				holder.service_evaluation.setVisibility(View.GONE);
				holder.already_evaluated.setVisibility(View.GONE);
			} else if("2".equals(item.status)) {
				holder.current_state.setImageResource(R.drawable.byts_tag_b);
				holder.service_evaluation.setVisibility(View.VISIBLE);
				holder.already_evaluated.setVisibility(View.GONE);
			} else if("3".equals(item.status)) {
				holder.current_state.setImageResource(R.drawable.byts_tag_c);
				holder.service_evaluation.setVisibility(View.GONE);
				holder.already_evaluated.setVisibility(View.VISIBLE);
			}
			holder.task_no.setText("（"+item.requirementId+"）");
			holder.context.setText(item.content);
			// Replaced on every bind so a recycled button acts on the item now shown; it starts
			// the evaluate screen without a request code, unlike the row click.
			holder.service_evaluation.setOnClickListener(new View.OnClickListener() {// 服务评价
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ComplaintsPraiseEvaluateActivity.class);
					intent.putExtra("item",item);
					activity.startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
