/*
 * Shows the paged payment records of one house as an expandable list, where each group is a
 * payment and its children are that payment's fee lines. onCreate wires the list listeners and
 * requests the first page; queryDeats fetches a page, refilling the shared paymentRowList on page
 * 1 and appending through the adapter on later pages. Expanding a group whose detail rows are
 * empty first calls queryPaiedDetail, which fills that row's details and then expands it. The
 * expand listener collapses the other groups so only one stays open, and isLoading and isLoadMore
 * gate scroll-triggered loading.
 */
package com.renvelor.brc.ui.management;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.PaymentDetailRow;
import com.renvelor.brc.bean.PaymentRow;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**   
 * 类名: PaiedRecordActivity   
 * 包名：com.renvelor.brc.ui.management
 * 功能：缴费记录主界面
 */
public class PaiedRecordActivity extends ListViewRefreshActivity {
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.detail_title)
	private TextView title;
	@ViewInject(R.id.paied_list)
	ExpandableListView paiedListView;
	@ViewInject(R.id.tv_fill_emptymsg)
	private TextView emptyMsg;
	@ViewInject(R.id.project_name)
	private TextView project_name;
	PaiedsExpandableAdapter paiedsAdapter;   
	private String resource, houseName;
	/**
	 * Taken from getVo("0") and sent as the resource id of both the list and the detail requests.
	 */
	private String value = "";
	/**
	 * Passed with lastEndTime as the time range of every list request; the code here keeps both
	 * empty.
	 */
	private String lastStartTime = "";
	private String lastEndTime = "";
	ArrayList<PaymentRow> paymentRowList = null;
	/**
	 * Page last requested: reset to 1 for a fresh load, raised before a load-more, and lowered
	 * again when a later page fails, so after a failure it points back at the last page loaded.
	 */
	private int pageNum = 1;
	private int total;
	/**
	 * Set once a later page comes back with no rows; it then blocks any further automatic loading.
	 */
	private boolean isLoadMore = false;
	/**
	 * Set before a load-more request and cleared when any list response arrives, so a scroll
	 * cannot start a second request while one is pending.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paied_record_activity);
		ViewUtils.inject(this);
		MobclickAgent.onEvent(PaiedRecordActivity.this, "paied");
		// Both extras are converted with toString(), so the launching code must supply non-null
		// values at "0" and "1".
		value =getVo("0").toString();
		houseName =getVo("1").toString();//房号
		project_name.setText(houseName);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The footer comes from the base class and shows the "loading" and "no more data" text.
		paiedListView.addFooterView(lv_footer);
		// 去掉左侧箭头
		paiedListView.setGroupIndicator(null);
		paiedListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean isExpanded = parent.isGroupExpanded(groupPosition);
				// For a collapsed group, returning true consumes the click, so the list does not
				// expand the group itself. Expansion happens at once when details are cached, or
				// only after the detail request succeeds.
				if (!isExpanded) {
					PaymentRow paymentRow = (PaymentRow) paiedsAdapter
							.getGroup(groupPosition);
					if (paymentRow != null) {
						if (paymentRow.getDetailRows() == null
								|| paymentRow.getDetailRows().size() == 0) {
							// 加载数据
							queryPaiedDetail(value, paymentRow.getPaymentId(),
									groupPosition, paymentRow);

						} else {
							// 直接展开
							paiedListView.expandGroup(groupPosition);
						}
					}
					return true;
				} else {
					// Returning false for an expanded group lets the list collapse it in the
					// default way.
					return false;
				}
			}
		});
		paiedListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				((PaymentRow) paiedsAdapter.getGroup(groupPosition)).setState(true);
				// 设置显示每时间段下的项目collapse
				for (int i = 0; i < paiedsAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						paiedListView.collapseGroup(i);
					}
				}
				// Redraws the groups so every arrow matches its state flag.
				paiedsAdapter.notifyDataSetChanged();
			}
		});
		paiedListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				((PaymentRow) paiedsAdapter.getGroup(groupPosition)).setState(false);
				paiedsAdapter.notifyDataSetChanged();
			}
		});
		paiedListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override

			public void onScrollStateChanged(AbsListView paramAbsListView,
					int paramInt) {
				// Fires when scrolling stops with the last position visible, which with the footer
				// added is the footer row, and only if no request is pending and the end has not
				// been reached.
				if (paramInt == SCROLL_STATE_IDLE
						&& paramAbsListView.getLastVisiblePosition() == paramAbsListView.getCount() - 1 && !isLoadMore && !isLoading) {
					// 自动加载 网路请求

					get_more_layout.setVisibility(View.VISIBLE);
					tv_foot_more.setText(getString(R.string.str_jiazaizhong));
					isLoading = true;
					// Type 1 asks for the next page.
					queryDeats(value, lastStartTime, lastEndTime, 1);
				}
			}

			@Override
			public void onScroll(AbsListView paramAbsListView,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
		queryDeats(value,lastStartTime, lastEndTime, 0);
	}

	private void queryDeats(String value,String startTime, String endTime, int type){
		// Example: after pages 1 and 2, pageNum is 2; a load-more makes it 3, and a failed
		// response sets it back to 2, so the next scroll asks for page 3 again.
		if(type==0){
			pageNum =1;
		}else{
			pageNum ++;
		}
		ApiClient.getInstance().paymentListNew(PaiedRecordActivity.this, value, startTime, endTime, pageNum, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// Cleared on every response, including failures, so a failed request does not
				// block the next scroll load.
				isLoading = false;
				if (200 == status.getCode()) {
					total = object.optInt("Total", 0);
					// The rows are only used when field r is the string "0".
					if("0".equals(object.opt("r"))){
						JSONArray rows = object.optJSONArray("Rows");
						if(pageNum==1){
							
							// The same list instance is kept and cleared in place, because the
							// adapter holds this reference; the adapter is created only once, on
							// the first non-empty first page.
							if(paymentRowList==null){
								paymentRowList = new ArrayList<PaymentRow>();
							}else{
								paymentRowList.clear();
							}
							if(rows != null && rows.length() != 0){
								for (int j = 0; j < rows.length(); j++) {
									PaymentRow paymentRow = PaymentRow.parse(rows.optJSONObject(j));
									
									paymentRowList.add(paymentRow);
								}
								if(paiedsAdapter==null){
									paiedsAdapter = new PaiedsExpandableAdapter(PaiedRecordActivity.this, paymentRowList);
									paiedListView.setAdapter(paiedsAdapter);
								}else{
									paiedsAdapter.notifyDataSetChanged();
								}
								
							}
							
						}else{
							// Later pages are appended through addItem, which adds to the same
							// shared list. An empty page switches the footer to "no more data" and
							// sets isLoadMore.
							if(rows != null && rows.length() != 0){
								{
									for (int j = 0; j < rows.length(); j++) {
										PaymentRow paymentRow = PaymentRow.parse(rows.optJSONObject(j));
										
										paiedsAdapter.addItem(paymentRow);
									}
									paiedsAdapter.notifyDataSetChanged();
									get_more_layout.setVisibility(View.GONE);
									isLoadMore = false;
								}
							}else{
								get_more_layout.setVisibility(View.VISIBLE);
								tv_foot_more.setText(getString(R.string.have_no_more_data));
								isLoadMore = true;
								
							}
						}
					
					}
				}else if(pageNum>1){
					// pageNum is read when the response arrives, so only a failed later page is
					// rolled back.
					pageNum--;
				}
				// Set after every response, so emptyMsg can appear only once a reply has come in,
				// not during the first load.
				paiedListView.setEmptyView(emptyMsg);
			}
		});
	}
	
	/**
	 * Refills the given row's detail list in place and then expands the group at position, which
	 * runs onGroupExpand. With no rows it shows a toast, the group stays collapsed and the next
	 * click requests again.
	 */
	private void queryPaiedDetail(String resId, String payId, final int position,final PaymentRow paymentRow){
		ApiClient.getInstance().paymentDetailListNew(PaiedRecordActivity.this, resId, payId , new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status){
				if (200 == status.getCode()) {
					if ("0".equals(object.optString("r"))) {
						JSONArray rows = object.optJSONArray("Rows");
						if(rows != null && rows.length() != 0){
							// Cleared before filling so that fetching again does not duplicate the
							// lines.
							paymentRow.getDetailRows().clear();
							for (int j = 0; j < rows.length(); j++) {
								PaymentDetailRow paymentDetailRow = PaymentDetailRow.parse(rows.optJSONObject(j));
								paymentRow.getDetailRows().add(paymentDetailRow);
							}
							paiedListView.expandGroup(position);
						}else{
							toast(getString(R.string.have_no_data));
						}
						
					}
				}
				
			}
		});
	}
	/**
	 * Groups are entries of the shared payment list; children are each entry's detail rows. Ids
	 * are plain positions and hasStableIds is false.
	 */
	class PaiedsExpandableAdapter extends BaseExpandableListAdapter {
		private ArrayList<PaymentRow> payList;
		private Context context;

		public PaiedsExpandableAdapter(Context context, ArrayList<PaymentRow> payList) {
			this.context = context;
			this.payList = payList;
		}

		public Object getChild(int groupPosition, int childPosition) {
			// A null detail list means the group has no child, matching getChildrenCount.
			return payList.get(groupPosition).getDetailRows() == null ? null : payList
					.get(groupPosition).getDetailRows().get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Recycled child views are reused, but their text views are looked up again on each
			// call.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_paied_record_child, null);
			}
			PaymentDetailRow paymentDetailRow = (PaymentDetailRow) getChild(groupPosition, childPosition);
			if (paymentDetailRow != null) {
				TextView type = (TextView) convertView.findViewById(R.id.tv_accountName);
				TextView time = (TextView) convertView.findViewById(R.id.tv_accrualDate);
				TextView receivable = (TextView) convertView.findViewById(R.id.tv_receivable);
				TextView penalty = (TextView) convertView.findViewById(R.id.tv_penalty);
				TextView paidupFee = (TextView) convertView.findViewById(R.id.tv_paidupFee);

				type.setText(paymentDetailRow.getAccountName());
				time.setText(paymentDetailRow.getTimeZone());
				// Amounts are shown as returned, prefixed with the yuan sign.
				receivable.setText("￥" + paymentDetailRow.getReceivable());
				penalty.setText("￥" + paymentDetailRow.getPenalty());
				paidupFee.setText("￥" + paymentDetailRow.getPaidupFee());
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return payList.get(groupPosition).getDetailRows() == null ? 0 : payList
					.get(groupPosition).getDetailRows().size();
		}

		public Object getGroup(int groupPosition) {
			return payList == null ? null : payList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return payList == null ? 0 : payList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup group) {
			ViewHolder viewHolder;
			// The ViewHolder stored in the tag keeps the lookups out of later recycled calls.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_paied_record_parent, null);
				viewHolder.money = (TextView) convertView
						.findViewById(R.id.paied_money);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.paied_time);
				viewHolder.paied_arrow = (ImageView)convertView.findViewById(R.id.paied_arrow);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PaymentRow paymentRow = (PaymentRow) getGroup(groupPosition);
			if (paymentRow != null) {
				viewHolder.money.setText("￥"+paymentRow.getTotalFee());

				// The arrow follows the row's state flag, set by the expand and collapse
				// listeners, and not the isExpanded argument.
				if(paymentRow.getState()){
					viewHolder.paied_arrow.setBackgroundResource(R.drawable.ic_ls_click);
				}else{
					viewHolder.paied_arrow.setBackgroundResource(R.drawable.ic_ls_normal);
				}

				viewHolder.time.setText(paymentRow.getOperateDate());
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int paramInt1, int paramInt2) {
			return false;
		}

		/**
		 * Appends to the shared list without notifying; the caller calls notifyDataSetChanged
		 * after the batch.
		 */
		public void addItem(PaymentRow paymentRow) {
			payList.add(paymentRow);
		}

		/**
		 * Only money, time and paied_arrow are filled by getGroupView.
		 */
		class ViewHolder {
			TextView moneyType;
			TextView money;
			TextView receiptType;
			TextView paiedId;
			TextView time;
			ImageView paied_arrow;
		}

	}
}
