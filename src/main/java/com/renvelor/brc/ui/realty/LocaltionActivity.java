/*
 * Shows a map of the device's current position and plans a driving, walking or transit route from
 * there to a project location whose title, latitude and longitude are read through getVo under
 * keys "0", "1" and "2". LocationClient fixes are written into locData, which the location overlay
 * also displays. The first fix clears isFirstLocate and starts a driving search; until then the
 * route buttons start no search. The MKSearch listener draws the first plan returned, stores its
 * step texts in stepArray and records the mode in type, and the details button passes both to
 * LinesDetailActivity.
 */
package com.renvelor.brc.ui.realty;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * @ClassName: LocaltionActivity
 * @Description: 项目地址的地图定位页面
 * 
 */
public class LocaltionActivity extends BaseActivity{

	MapView mMapView = null;

	private MapController mMapController = null;

	FrameLayout mMapViewContainer = null;
	/**
	 * Registered with mLocClient in onCreate; it receives every location fix.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	public NotifyLister mNotifyer = null;
	MKSearch mSearch = null;
	EditText indexText = null;
	MyLocationOverlay myLocationOverlay = null;
	// 定位数据
	LocationData locData = null;
	private View back;
	private TextView realtyTitle;
	private Button drive,walk,bus,locLineBtn; 

	/**
	 * Stays true until the first non-null fix, because locData has no coordinates before then and
	 * a route search would start from an empty position.
	 */
	private boolean isFirstLocate = true;
	
	// 路线方案返回的String集合
	private ArrayList<String> stepArray = new ArrayList<String>();
	/**
	 * Decimal-degree strings, parsed with Double.parseDouble each time a route is requested.
	 */
	private String rLat,rLgt;
	// 此参数为了标记路线方案的开车，公交或者步行  0:驾找 1:步行 2:公交
	private int type = 0;
	// 该项目或者城市的城市名
	private String city;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initViews, since every findViewById there depends on it.
		setContentView(R.layout.activity_local);

		// 初始化数据
		initViews();
		
		rLat = (String) getVo("1");
		rLgt = (String) getVo("2");
		String title = (String) getVo("0");
		realtyTitle.setText(title);
		
		// 地图初始化
		mMapController = mMapView.getController();
		mSearch = new MKSearch();
		// Results arrive asynchronously in this listener; each success branch replaces all map
		// overlays with the new route, so only the latest route is shown.
		mSearch.init(AppContext.getInstance().getBM(),
				new MKSearchListener() {
					@Override
					public void onGetPoiDetailSearchResult(int type, int error) {
					}

					@Override
					public void onGetPoiResult(MKPoiResult res, int arg1,
							int error) {
					}

					@Override
					public void onGetTransitRouteResult(
							MKTransitRouteResult res, int error) {
						// 公交路线出现的事件
						if(error == 0 && res != null){
							// Only the first transit plan is drawn and listed.
							MKTransitRoutePlan routePlan = res.getPlan(0);
							TransitOverlay overlay = new TransitOverlay(activity,mMapView);
							overlay.setData(routePlan);
							mMapView.getOverlays().clear();
							mMapView.getOverlays().add(overlay);
							mMapView.invalidate();
							mMapView.refresh();
							mMapView.getController().animateTo(res.getStart().pt);
							ArrayList<String> stepStr = new ArrayList<String>();
							try{
								// Walking segments and transit lines alternate, so their tips are
								// interleaved: with routeNum 3 and lineNum 2 the list is route0,
								// line0, route1, line1, route2. The condition skips line tips once
								// i passes the last line.
								int routeNum = routePlan.getNumRoute();
								int lineNum = routePlan.getNumLines();
								for (int i = 0; i < routeNum; i++) {
									stepStr.add(routePlan.getRoute(i).getTip());
									if (i <= lineNum - 1) {
										stepStr.add(routePlan.getLine(i).getTip());
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
							// type is set only on success, so after a failed search the details
							// button still shows the last successful mode.
							type = 2;
							addTempArrays(stepStr);
							hideLoading();
						}else{
							toast(getString(R.string.str_weizhaodaojieguo));
							hideLoading();
						}
					}

					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult res, int error) {
						// 步行路线出现的事件
						if(error == 0 && res != null){
							// Like driving, only the first route of the first plan is used.
							MKRoute mkRoute = res.getPlan(0).getRoute(0);
							RouteOverlay routeOverlay=new RouteOverlay(LocaltionActivity.this, mMapView);  
					        routeOverlay.setData(mkRoute);  
							mMapView.getOverlays().clear();
							mMapView.getOverlays().add(routeOverlay);
							mMapView.refresh();
					        mMapView.getController().animateTo(res.getStart().pt);
					        int steps = mkRoute.getNumSteps();
							ArrayList<String> stepStr = new ArrayList<String>();
							for (int i=0;i<steps;i++) {
								stepStr.add(mkRoute.getStep(i).getContent());
							}
							type = 1;
							addTempArrays(stepStr);
							hideLoading();
						}else{
							toast(getString(R.string.str_weizhaodaojieguo));
							hideLoading();
						}
					}

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
						// A reverse-geocode result also overwrites the city used by transit
						// searches.
						city = res.addressComponents.city;
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {
					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult res,
							int arg1) {
					}

					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult res, int error) {
						// 驾车路线出现的事件，类似情况
						if(error == 0 && res != null){
							// The first route of the first plan is drawn; its step contents become
							// the detail list.
							MKRoute mkRoute = res.getPlan(0).getRoute(0);
							RouteOverlay routeOverlay= new RouteOverlay(LocaltionActivity.this, mMapView);  
							routeOverlay.setData(mkRoute);  
							mMapView.getOverlays().clear();
				            mMapView.getOverlays().add(routeOverlay);
				            mMapView.refresh();
				            mMapView.getController().animateTo(res.getStart().pt);
				            int steps = mkRoute.getNumSteps();
							ArrayList<String> stepStr = new ArrayList<String>();
							for (int i=0;i<steps;i++) {
								stepStr.add(mkRoute.getStep(i).getContent());
							}
							type = 0;
							addTempArrays(stepStr);
							hideLoading();
						}else{
							toast(getString(R.string.str_weizhaodaojieguo));
							hideLoading();
						}
					}
				});
		// 初始化定位
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(AppUtils.getLocationOption());
		// Starts delivering fixes to myListener; the first one triggers the automatic driving
		// search.
		mLocClient.start();

		// Zoom level 13 is the initial view; route results then move the map to the route's start.
		mMapView.getController().setZoom(13);
		mMapView.getController().enableClick(true);
		myLocationOverlay = new MyLocationOverlay(mMapView);
		locData = new LocationData();
		// The overlay holds the same LocationData instance that the listener updates in place, so
		// each fix only needs setData and a refresh.
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		mMapView.refresh();
	}
	
	/**
	 * @Param ArrayList
	 * @return void
	 * @Description 根据方案返回List
	 */
	private void addTempArrays(ArrayList<String> stepStr){
		// stepArray is never null, so this replaces the previous mode's steps with the new ones.
		if (stepArray != null && stepArray.size() != 0) {
			stepArray.clear();
		}
		stepArray.addAll(stepStr);
	}

	/**
	 * @return void
	 * @Description 初始化数据
	 */
	private void initViews() {
		
		realtyTitle = (TextView) findViewById(R.id.realty_title);
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		
		back = findViewById(R.id.return_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		locLineBtn = (Button) findViewById(R.id.locLineBtn);
		locLineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any successful route search the list is empty and only a toast is shown.
				if (stepArray != null && stepArray.size() != 0) {
					skip(LinesDetailActivity.class, type ,stepArray);
				}else{
					toast(getString(R.string.str_wuxiangqingfangan));
				}
			}
		});
		
		drive = (Button) findViewById(R.id.drive);
		drive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button colour changes even if driveClick returns early because no fix has
				// arrived yet.
				driveClick(0);
				changeColor(0);
			}
		});
		walk = (Button) findViewById(R.id.walk);
		walk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				driveClick(1);
				changeColor(1);
			}
		});
		bus = (Button) findViewById(R.id.bus);
		bus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				driveClick(2);
				changeColor(2);
			}
		});
	}

	/**
	 * @param type
	 * @return void
	 * @Description 导航方式选项
	 *            0驾车 1 步行 2 公交
	 */
	private void driveClick(int type) {
		// Without a first fix, locData holds no position, so no search is started and no loading
		// indicator is shown.
		if (isFirstLocate) {
			return;
		}
		showLoading();
		// GeoPoint takes integer microdegrees: a latitude of 39.915 becomes 39915000. The cast
		// truncates any fraction beyond six decimal places.
		OverlayItem item1 = new OverlayItem(new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)), "","");
		// Double.parseDouble throws on a null or non-numeric rLat or rLgt.
		OverlayItem item2 = new OverlayItem(new GeoPoint((int) (Double.parseDouble(rLat) * 1E6), 
				(int) (Double.parseDouble(rLgt) * 1E6)), "", "");
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = item1.getPoint();
		MKPlanNode endNode = new MKPlanNode();
		endNode.pt = item2.getPoint();
		if (type == 0) {
			// Driving and walking searches pass null city names and rely on the coordinates alone.
			mSearch.drivingSearch(null, stNode, null, endNode);
		} else if (type == 1) {
			mSearch.walkingSearch(null, stNode, null, endNode);
		} else if (type == 2) {
			// Transit needs the city name, taken from the latest location fix or address result.
			mSearch.transitSearch(city, stNode, endNode);
		}
	}

	/**
	 * Receives each fix from mLocClient, updates the shared locData and recentres the map on it.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so isFirstLocate stays true until a real position arrives.
			if (location == null)
				return;

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			// Keeps city current for transit searches.
			city = location.getCity();
			if (mMapView != null) {
				mMapView.refresh();
				mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),(int) (locData.longitude * 1e6)));
				// Only the first fix starts a route search automatically. Later fixes just move
				// the map and the marker.
				if (isFirstLocate) {
					isFirstLocate = false;
					driveClick(0);
					changeColor(0);
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Empty distance-notification callback; nothing in this class assigns mNotifyer.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity, and resumed after it in onResume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// Restarts the shared map manager obtained from AppContext each time this screen returns
		// to the foreground.
		AppContext.getInstance().getBM().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
		// Location updates are stopped before the map is destroyed, so the listener makes no
		// further map calls.
		mMapView.destroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwards saved state to the map view, matching onRestoreInstanceState below.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * @param type
	 * @return void
	 * @Description 修改颜色
	 */
	private void changeColor(int type){
		// 修改选中后颜色
		if (type == 0) {
			bus.setTextColor(getResources().getColor(R.color.item_content_color));
			walk.setTextColor(getResources().getColor(R.color.item_content_color));
			drive.setTextColor(getResources().getColor(R.color.item_title_color));
		}else if (type == 1) {
			bus.setTextColor(getResources().getColor(R.color.item_content_color));
			drive.setTextColor(getResources().getColor(R.color.item_content_color));
			walk.setTextColor(getResources().getColor(R.color.item_title_color));
		}else if (type == 2) {
			drive.setTextColor(getResources().getColor(R.color.item_content_color));
			walk.setTextColor(getResources().getColor(R.color.item_content_color));
			bus.setTextColor(getResources().getColor(R.color.item_title_color));
		}
	}
}
