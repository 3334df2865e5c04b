/*
 * Lists one shop's goods in a pull-to-refresh list, one page at a time. onCreate reads the Shop
 * via getVo("0"), builds a News copy for comment, collect and share, and hands a GoodsAdapter over
 * the shared goodsList to initListView. Pages come from ApiClient.queryListContent with the shop
 * id, and pageNo holds the page last requested. Replies go through goodsCallBack, which replaces
 * the rows for page 1 and appends rows for later pages. Pull-to-refresh resets pageNo to 1;
 * reaching the last row asks for the next page unless the footer already says there is no more
 * data.
 */
package com.renvelor.brc.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Goods;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Shop;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.renvelor.brc.widget.UMengShare;
import com.vallevel.life.R;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *商家团购列表
 */
public class ShopGoodsActivity extends BaseActivity{
	private RelativeLayout comment; 
	private RelativeLayout collect;
	private TextView title;
	private TextView emptyMsg; 
	private View returnBtn;
	private PullToRefreshListView listview;
	private GoodsAdapter goodsAdapter; 
	private ArrayList<Goods> goodsList; 
	private Shop shop;
	private News news ;
 	/**
 	 * The page last requested; goodsCallBack and pageCallBack compare replies against it, so it
 	 * must be updated before the matching request is sent.
 	 */
 	private int pageNo = 1;
	/**
	 * Set true once a later page comes back empty, which makes loadDataList skip further page
	 * requests; pull-to-refresh or a non-empty later page sets it back to false.
	 */
	private boolean isMoreData = false;
	// 首先在您的Activity中添加如下成员变量
	UMSocialService mController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_activity); 
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMengShare.initShare(mController);
		news = new News();
		initViews();
		shop = (Shop)getVo("0");
		title.setText(shop.getName());

		news.setId(""+shop.getId());
		news.setUrl(shop.getUrl());
		news.setPic(shop.getLogourl());
		news.setClassName("Seller");
		news.setTitle(shop.getName());
		news.setText(shop.getDes()); 
		
		showLoading();
		// The adapter keeps this same list object, so clearing or adding to it here changes what
		// the list shows once notifyDataSetChanged is called.
		if(goodsList==null){
			goodsList = new ArrayList<Goods>();
		}
		goodsAdapter = new GoodsAdapter(this, goodsList);
		initListView(goodsAdapter, listview, emptyMsg );
		
		// Logs the analytics event "merchant" each time this screen is created.
		MobclickAgent.onEvent(this, "merchant");
	}
 
	/**
	 * @method;重写baseActivity的LoadData()方法 
	 * @param state:http请求不同状态 
	 */
	@Override
	public void LoadData(int state) { 
		loadDataList(state);
	}  

	/**http请求回调 **/
	private SimpleCallback goodsCallBack = new SimpleCallback() { 
		@Override
		public void doExtra(JSONObject data) {
			// Every list reply, later pages included, passes news to UMengShare.showShare again.
			UMengShare.showShare(mController, news, ShopGoodsActivity.this);
			
			JSONArray modellist = data.optJSONObject("data").optJSONArray("list");
			// On page 1 the rows are replaced only when the reply has items; an empty first page
			// leaves any earlier rows in place.
			if(pageNo==1){
				if(modellist != null && modellist.length() != 0) {
					goodsList.clear(); 
					for(int i = 0; i < modellist.length(); i++) {
						goodsList.add(Goods.parse(modellist.optJSONObject(i)));
					}  
					goodsAdapter.notifyDataSetChanged();
				}
			}else{
				// An empty later page writes the have_no_more_data text into the footer;
				// onLastItemVisible compares against that exact text to stop paging.
				if(modellist == null || modellist.length() == 0) {
					tv_foot_more.setText(getString(R.string.have_no_more_data));
					get_more_layout.setVisibility(View.VISIBLE);
					isMoreData = true;
				} else {
					for(int i = 0; i < modellist.length(); i++) {
						goodsAdapter.addItem(Goods.parse(modellist.optJSONObject(i)));
					}  
					goodsAdapter.notifyDataSetChanged();
					get_more_layout.setVisibility(View.GONE);
					isMoreData = false;
				}
			}
			
			// Loading indicators and the refresh spinner are cleared on every reply that reaches
			// this callback, whatever the page.
			hideLoading();
			loadMore.setVisibility(View.GONE);
			listview.onRefreshComplete();
		}
	};
	
	
	
	public void loadDataList(int state){
		// State 0 starts over at page 1; any other value asks for the next page, e.g. pageNo 2
		// becomes 3, unless isMoreData has stopped paging.
		if (state == 0)
			pageNo = 1;
		else {
			if(isMoreData)
				return;
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			pageNo++;
		}

		queryList(pageNo);
	}
	
    private void queryList(int ps) { 
		// Fetches page ps for this shop. goodsCallBack merges the result according to pageNo;
		// a reply for a page that is no longer the current pageNo is dropped.
		ApiClient.getInstance().queryListContent(this, 4,shop.getId(),ps, pageCallBack(ps));
    }

    /**
     * Example: page 3 is requested, then a pull-to-refresh sets pageNo to 1; when the page-3 reply
     * arrives, 3 != 1, so it never reaches goodsCallBack.
     */
    private AjaxCallback<JSONObject> pageCallBack(final int page) {
		return new SimpleCallback() {
			@Override
			public void doExtra(JSONObject data) {
				if(page == pageNo) goodsCallBack.doExtra(data);
			}
		};
    }
    
	/**初始化请求商品的列表**/
	private void initViews() { 
		// Runs before shop is assigned in onCreate; the listeners set here read shop only when a
		// click, refresh or scroll happens.
		title=(TextView)findViewById(R.id.grouponTitle);
		emptyMsg=(TextView)findViewById(R.id.tv_fill_emptymsg);
		returnBtn=findViewById(R.id.return_btn);
		listview = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		
		comment=(RelativeLayout)findViewById(R.id.news_detail_comment);
		collect=(RelativeLayout)findViewById(R.id.news_detail_collect);
    	//评论
	    comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skip(CommentActivity.class, news);
			}
		});
	    
	    //收藏
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				ApiClient.getInstance().collect(activity, news.getId(), news.getClassName(), new SimpleCallback() {
					@Override
					public void doExtra(JSONObject data) {
						hideLoading();
						String m = data.optString("m");
						int r = data.optInt("r",1);
						if(r==0){
							activity.toast(getString(R.string.str_shoucangchenggong));
						}else{
							toast(m);
						}
					}
				});
			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//list点击跳转到详情
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int pos, long resIndex) {
				try{
					// The item is read back through the list's own adapter at pos; any exception
					// while building the intent is only printed.
					Goods goods = (Goods) adapterView.getAdapter().getItem(pos);
					if(goods != null){
						Intent intent = new Intent(ShopGoodsActivity.this,BuyActivity.class);
						intent.putExtra("title", goods.getName());
						intent.putExtra("url",goods.getUrl());
						intent.putExtra("id", ""+goods.getId());
						// Id and prices are passed as strings; the phone number comes from the
						// shop rather than from the goods.
						intent.putExtra("price_one", ""+goods.getPrice());
						intent.putExtra("price_two", ""+goods.getOprice());
						intent.putExtra("bizCode", "Goods");
						intent.putExtra("mobile", shop.getMobile());
						intent.putExtra("pic", goods.getLogourl());
						startActivity(intent);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
  
		// 给listview设置下拉刷新监听
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the current date and time, abbreviated, as the last-updated label.
				String label = DateUtils.formatDateTime(ShopGoodsActivity.this,System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 显示最后更新的时间 
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resets the paging state and the footer text so that onLastItemVisible will page
				// again, then sends page 1 straight to goodsCallBack without the page check.
				pageNo = 1;
				isMoreData = false;
				tv_foot_more.setText(getString(R.string.str_jiazaizhong));
				get_more_layout.setVisibility(View.GONE);
				ApiClient.getInstance().queryListContent(ShopGoodsActivity.this, 4,shop.getId(),pageNo, goodsCallBack);
			}
		}); 
		
		//listview 上下滑动
        listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
        		// Paging stops once the footer holds the have_no_more_data text; the request is
        		// tagged with the new pageNo so that a reply for an outdated page is dropped.
        		if(!getString(R.string.have_no_more_data).equals(tv_foot_more.getText())){
        	        get_more_layout.setVisibility(View.VISIBLE);
        	        loadMore.setVisibility(View.VISIBLE);
        	        tv_foot_more.setText(getString(R.string.str_jiazaizhong));
        			pageNo++;
        			ApiClient.getInstance().queryListContent(ShopGoodsActivity.this,  4,shop.getId(),pageNo, pageCallBack(pageNo));
        		}
            }
        });  
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus); 
		// Looked up on each focus change; the listener is set only when focus is gained and the
		// view exists, and any exception from opening the share panel is swallowed.
		RelativeLayout shareImg=(RelativeLayout)findViewById(R.id.news_detail_share);
		if(hasFocus && shareImg != null) {
			shareImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						mController.openShare(activity, false);	
					}catch(Exception e){
						
					}
				}
			});
		}
	}
	
	/**listview adapter**/
	class GoodsAdapter extends BaseAdapter {
		private Context context;
 		/**
 		 * Holds the activity's goodsList object itself, not a copy.
 		 */
 		private ArrayList<Goods> goodsList;

		public GoodsAdapter(Context context,
				ArrayList<Goods> goodsList) {
			this.context = context;
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Goods getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position doubles as its item id.
			return position;
		}  

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// Each row is inflated once and its child views are cached in a ViewHolder stored as
			// the row's tag; recycled rows reuse that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.groupon_item, arg2, false);
				viewHolder.goodsImg =   (ImageView) convertView.findViewById(R.id.groupon_item_image);
				viewHolder.goodsTitle = (TextView) convertView.findViewById(R.id.groupon_title);
				viewHolder.goodsPrice = (TextView) convertView.findViewById(R.id.groupon_price);
				viewHolder.goodsOldPrice = (TextView) convertView.findViewById(R.id.groupon_old_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag(); 
			}
			
			// The logo is loaded through AQuery with default_pic as the fallback image.
			if(!StringUtils.isEmpty(getItem(position).getLogourl())){
				// a recycled row may have had its image hidden
				viewHolder.goodsImg.setVisibility(View.VISIBLE);
				((AQuery)AppContext.aq.id(viewHolder.goodsImg)).image(getItem(position).getLogourl(), true, true, 0, R.drawable.default_pic); 
			}else{
				//如果没图，则隐藏右侧图片
				viewHolder.goodsImg.setVisibility(View.GONE);
			}
			viewHolder.goodsTitle.setText(getItem(position).getName());  
			// Each price is shown after its label, the current price first and the original price
			// below it.
			viewHolder.goodsPrice.setText(getString(R.string.str_tuangouxianjia) +getItem(position).getPrice()); 
			viewHolder.goodsOldPrice.setText(getString(R.string.str_tuangouyuanjia) +getItem(position).getOprice());  
			return convertView;
		}

		class ViewHolder { 
			ImageView goodsImg;  //商品图片
			TextView  goodsTitle;//商品title
			TextView  goodsPrice;//现价
			TextView  goodsOldPrice;//原价
		}

		/**
		 * Appends to the shared list without notifying; the caller calls notifyDataSetChanged once
		 * after the whole batch.
		 */
		public void addItem(Goods goods) {
			this.goodsList.add(goods);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
