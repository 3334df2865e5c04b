/*
 * Shows the details of one house listing. onCreate reads the listing id and target type from the
 * intent extras, binds and sizes the views, and then requests the details. Callback parses the
 * reply into infData, and setView fills the text fields and the picture pager from it. Target type
 * "3" shows the price as a monthly rent with a payment mode; other types show the total in units
 * of 10000 with a price per square meter. Public handlers that take a View close the screen, open
 * the dialer for the broker and send a favorite request.
 */
package com.renvelor.brc.ui.realty;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.adapter.HouseListInfo;
import com.renvelor.brc.adapter.ImagePagerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.bean.HouseDetailInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.AutoScrollViewPager;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HouseDetailInfoActivity extends BaseActivity
{

	private TextView tvdemandTitle;
	private TextView tvPrice;
	private TextView tvUnitPrice;
	
	private TextView tvPriceTxt;
	
	private TextView tvBarginDate;
	private TextView tvHouseType;  //居室
	private TextView tvDecorate;  //装修
	private TextView tvOrientation; //朝向
	private TextView tvBuildYears; //建造年代
	private TextView tvDescribe; //出售说明
	
	private TextView tvFloor; //楼层
	private TextView tvCondition;  //住房状况
	private TextView tvHouseSummary;  //房屋概况
	
	private TextView tvManager;  //经纪人
	private TextView tvManagerPhone; //经纪人电话

	private TextView tvUsage; // 用途
	private TextView tvElectric; // 用电
	private TextView tvFurniture; // 家私
	private TextView tvPropertyRight; //产权
	
	private LayoutInflater inflater;
	
	//图片集
	private AutoScrollViewPager adsViewPager;
	private ImageView defaulet_pic_iv; //默认图 
	
	private Bundle bundle; //Activity参数
	private String id; //信息ID
	private String targetType;
	private ArrayList<Ad> flashes;   //房源图片集合实体类
	
	
	HouseDetailInfo infData;  //房源详细信息实体
	
	
	int type; //信息类型
/**
 * Only a 200 reply is used. setView runs only when parsing yields a non-null object, and until
 * then infData stays null and the call button does nothing.
 */
private AjaxCallback<JSONObject> Callback = new SimpleCallback() {
		@Override
		public void doExtra(JSONObject object) {
			
			hideLoading();
			if (200 == status.getCode()) {
				
				JSONObject data = object.optJSONObject("data");
				infData = HouseDetailInfo.parse(data); 
				
				//设置视图
				if (infData != null)
					setView();
				
			}
		}
	};
	

	/**
	 * Returns true for null, "0" and "0.0"; any other text, including "" or "0.00", returns false,
	 * so callers still guard both the parse and the division.
	 */
	private boolean checkIsNullOrZero(String str){
		if(str != null && !str.equals("0") && !str.equals("0.0"))
			return false;
		else
			return true;
	}
	/**
	 * Turns the listing's picture URLs into Ad entries with their index as id. The pager replaces
	 * the default image only when at least one entry exists.
	 */
	private void creatAdItem(HouseListInfo item) {
		
		String [] picArr = infData.getPictureSet(); //获取图片集
		
		if(picArr!=null && picArr.length>0){
			
			if(flashes == null){
				flashes = new ArrayList<Ad>();
			} else {
				flashes.clear();
			}

			for (int j = 0; j < picArr.length; j++) { //添加图片集合
				Ad ad = new Ad();
				ad.setId(Integer.toString(j));
				ad.setTitle("qu");
				ad.setPicUrl(picArr[j]);
				flashes.add(ad);
			}
		}
		
		if (flashes != null && flashes.size() > 0) { //从网络获取图片信息
			
			defaulet_pic_iv.setVisibility(View.GONE);//类似于隐藏，只不过传递隐藏这个参数的视图不占有屏幕空间
			adsViewPager.setVisibility(View.VISIBLE);
			adsViewPager.setAdapter(new ImagePagerAdapter(HouseDetailInfoActivity.this, flashes));
		}
	}
	
	/**
	 * 初始化参数
	 */
	private void initParams() {
		inflater = LayoutInflater.from(this);
		bundle = getIntent().getExtras();
		// Both values are read as Serializable Strings: "0" is the listing id used by the
		// requests, and "1" is the target type. The screen must be started with extras.
		id = (String) bundle.getSerializable("0");
		targetType =  (String) bundle.getSerializable("1");
	}
	
	private void initView() {
		
		tvPriceTxt = (TextView) findViewById(R.id.tv_price_txt);
		// Types other than "3" get the sale label here; type "3" gets the rent label at the end of
		// this method.
		if(!"3".equals(targetType)) {
			tvPriceTxt.setText("房价：");
		}
		
		tvdemandTitle = (TextView)findViewById(R.id.tv_demandTitle);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvUnitPrice = (TextView) findViewById(R.id.tv_unit_price);
		
		tvBarginDate = (TextView)findViewById(R.id.tv_bargin_date);
		
		tvHouseType  = (TextView)findViewById(R.id.tv_housetype);
		tvDecorate   = (TextView)findViewById(R.id.tv_decorate);
		tvOrientation= (TextView)findViewById(R.id.tv_orientation);
		tvBuildYears = (TextView)findViewById(R.id.tv_build_years);
		tvDescribe   = (TextView)findViewById(R.id.tv_describe);
		
		tvFloor      = (TextView)findViewById(R.id.tv_floor);
		tvCondition  = (TextView)findViewById(R.id.tv_condition);  //面积
		tvHouseSummary=(TextView)findViewById(R.id.tv_houseSummary); //房屋概况
		
		tvManager      = (TextView)findViewById(R.id.tv_manager); 
		tvManagerPhone = (TextView)findViewById(R.id.tv_manager_phone);
		
		adsViewPager = (AutoScrollViewPager) findViewById(R.id.ads_viewpager); //图片集
		
		defaulet_pic_iv = (ImageView) findViewById(R.id.defaulet_pic_iv); //默认图片
		// 设置默认大图ImageView的显示尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The default image and the pager both get a 16:9 height from the screen width; for
		// example, a width of 1080 gives 1080 * 9 / 16 = 607 with integer division.
		int screenWidth = dm.widthPixels;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 9 / 16);

        ViewGroup.LayoutParams lay = defaulet_pic_iv.getLayoutParams();  
        lay.height = (int)(screenWidth*9/16); //此处设置相应的高或宽  
        defaulet_pic_iv.setLayoutParams(lay);   
        

		// 滚动栏设置
		adsViewPager.setInterval(6000); //设置图片切换时间间隔
		adsViewPager.startAutoScroll(); //自动滚动
		adsViewPager.setScrollDurationFactor(5.0);
		adsViewPager.setCycle(true); //这个允许循环进行
		adsViewPager.setLayoutParams(lp);
		// On first creation flashes is still null here, so creatAdItem fills the pager once the
		// details arrive.
		if (flashes != null && flashes.size() > 0) { 
			
			adsViewPager.setVisibility(View.VISIBLE);
			adsViewPager.setAdapter(new ImagePagerAdapter(HouseDetailInfoActivity.this, flashes));
		}
		
		
		if("3".equals(targetType)) { //出租
			tvPriceTxt.setText("租金：");
		}
		
	}
	
	private void setView() {
		
			// 取图片资源数据
			creatAdItem(null); //实际上是从实体类中获取数据的
			String aPrice = infData.getPrice();
			
					
			tvPrice.setText(aPrice);
			
			
			//价格详细布局
			String price= infData.getPrice();  //获取总价格	
			String Meter = infData.getMeter(); //面积
			// An empty price hides the unit price and leaves the raw price that was set above.
			if (StringUtils.isEmpty(price)) {
				tvUnitPrice.setVisibility(View.GONE);
			} else if(!"3".equals(targetType)) {
				try {
					// The unit price is the total divided by the area, truncated to an integer:
					// price "1500000" and area "100" give 15000, shown as "(" + yen + "15000/m" +
					// two_power + ")".
					if(!checkIsNullOrZero(price) && !checkIsNullOrZero(Meter) && Double.parseDouble(Meter) != 0){	
						String unitPrice = String.valueOf((int)(Double.parseDouble(price) / Double.parseDouble(Meter))); // 单价
						tvUnitPrice.setText("("+getResources().getString(R.string.yen)+unitPrice + "/m" + getResources().getString(R.string.two_power) + ")");
						tvUnitPrice.setVisibility(View.VISIBLE);
					}else{
						tvUnitPrice.setText("");
						tvUnitPrice.setVisibility(View.GONE);
					}
				
					// The price is shown in units of 10000: "1500000" becomes "150.0万".
					tvPrice.setText(getResources().getString(R.string.yen) + Double.toString(Double.parseDouble(price)/10000) + "万");
				} catch (NumberFormatException e) {
					// A price that is not a number stays as given, with no unit price.
					tvUnitPrice.setVisibility(View.GONE);
				}
			} else { //对出租的做特定处理
				// For a rent of "3000" the text is the yen string followed by "3000元/月". The span
				// from the first "/" to the end draws "/月" at half size.
				String str = getResources().getString(R.string.yen) + price + "元/月";
				
				SpannableStringBuilder builder = new SpannableStringBuilder();
				builder.append(str);
				int start = str.indexOf("/");
				int end = str.length();
				RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.5f);
				builder.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				tvPrice.setText(builder);
				
				String paymentModeString = infData.getPaymentModeStr();
				// For rentals this field shows the payment mode in parentheses instead of a unit
				// price.
				tvUnitPrice.setText("(" + paymentModeString + ")");
				tvUnitPrice.setVisibility(View.VISIBLE);
			}
		
			tvdemandTitle.setText(infData.getHouseTitle());
			
			tvBarginDate.setText(infData.getCreateDate());
			
			tvHouseType.setText(infData.gethouseUnits());
			
			tvDecorate.setText(infData.getDecorate());
			tvOrientation.setText(infData.gethouseOrientation());
			tvBuildYears.setText(infData.getprojectYear());
			
			tvDescribe.setText(infData.gethouseSummary());
			
			tvFloor.setText(infData.getFloor());
			tvCondition.setText(Meter + "/m" + getResources().getString(R.string.two_power));
			tvHouseSummary.setText(infData.gethouseSummary());
			
			
			tvManager.setText(infData.getBrokerageName());
			tvManagerPhone.setText(infData.getBrokeragePhone());
			
		}
	
	
	
	
	/**
     * 返回
     *
     * @param v
     */
	public void onBackClick(View v) {
	        finish();
	}
	
	public void onCallClick(View v) { //拨打电话
		if (infData == null) {
			return;
		}
		String mobileNum = infData.getBrokeragePhone();

		// Only a null number is skipped; the dialer then opens with the number filled in.
		if (mobileNum != null) {
			Uri uri = Uri.parse("tel:" + mobileNum);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_house_trade_record_detail);
		
		initParams();
		initView();
		
		queryHouseDetailInfo();
	}

	
	private void queryHouseDetailInfo() { //后台获取房源的详细信息
		ApiClient.getInstance().queryHouseDetailInfo(HouseDetailInfoActivity.this, id, Callback);
	}
	
	private void houseCollect(String id, String actionType){
		// Uses a plain AjaxCallback, so a non-200 status shows nothing. With a 200 reply, an "r"
		// of "0" means success, and any other value shows the server's "m" text.
		ApiClient.getInstance().houseCollect(HouseDetailInfoActivity.this, id, actionType, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (200 == status.getCode()) {
					String r = object.optString("r");
					
					if ("0".equals(r)) {
						toast("收藏成功");
					} else { // 收藏失败
						toast(object.optString("m"));
					}
				}
			}
		});
	}
	
	public void onClickFavorite(View v){
		// Sends the listing id read in initParams, with action type "1".
		houseCollect(id, "1");		
	}
		
}
