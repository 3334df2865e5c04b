/*
 * Builds a search form from the query conditions the server returns and hands the chosen values
 * back to the list screen. loadQueryCondition requests the conditions, parses the first entry of
 * "ma" into the shared model field and signals the handler with LOAD_UI. The handler then calls
 * loadUI, which turns each field into a table row and adds an OK button and one button per
 * supported operation. Tapping OK puts every field's content into the result Intent under its code
 * and closes the screen with result code 18.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.bean.Operation;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.widget.CommonWidget;
import com.vallevel.life.R;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 途投查询条件
 */
public class TuTouSearchActivity extends BaseActivity{
	
	/**
	 * Message code the request callback sends to the handler once model has been parsed.
	 */
	private static final int LOAD_UI = 121;
	
	private TextView searchTitle;
	private TableLayout tableChoose;
	private View returnBtn;
	
	/**
	 * Set by the request callback before LOAD_UI is sent, then read by the handler and by the OK
	 * button.
	 */
	private Model model;
	
	private String token;

	private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle paramBundle){
		super.onCreate(paramBundle);
		setContentView(R.layout.tutou_choose_activity);
		initViews();
		// The token is read before the request because loadQueryCondition sends it and
		// single-choice rows also receive it.
		token = getIntent().getStringExtra("token");
		loadQueryCondition(token);
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initViews(){
		searchTitle = (TextView) findViewById(R.id.tutou_search_title);
		tableChoose = (TableLayout) findViewById(R.id.table_choose);
		returnBtn = findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				finish();
			}
		});
	}
	
	/**
	 * 根据token获取模块号，查询途投模块的查询条件
	 * @param token    登陆用户认证
	 */
	private void loadQueryCondition(String token){
		ApiClient.getInstance().tutouQueryCondition(this, token, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, final JSONObject object, final AjaxStatus status){
				// Success needs HTTP 200 and "r" equal to 0. A missing "r" defaults to 1 and is
				// treated as an error whose "m" message is shown. A missing or empty "ma", or a
				// first entry that is not an object, leaves the form empty with no message.
				if(200 == status.getCode()){
					if(object.optInt("r", 1) == 0){
						JSONArray json_ma = object.optJSONArray("ma");
						if(json_ma != null){
							int len = json_ma.length();
							if(len > 0){
								JSONObject json = json_ma.optJSONObject(0);
								if(json != null){
									// Only the first entry of "ma" is used; any further entries
									// are ignored.
									model = Model.parse(json);
									mHandler.sendEmptyMessage(LOAD_UI);
								}
							}
						}
					}else{
						mHandler.post(new Runnable(){
	                        @Override
	                        public void run() {
	                            toast(object.optString("m"));
	                        }
	                    });
					}
				}else{
					mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            // 请求失败时可能没有返回内容
                            toast(object != null ? object.optString("m") : status.getMessage());
                        }
                    });
				}
			}
		});
	}
	
	/**
	 * Created with the activity, so its messages run on that thread; because model is assigned
	 * before sendEmptyMessage, loadUI always sees the parsed model.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_UI:
                loadUI(model);
                searchTitle.setText(model.getModelName());
                break;
            default:
            }
        }
    };
    
    /**
     * 加载UI
     * @param model  目标模块实体类
     */
	private void loadUI(final Model model){
		TableRow tableRow = null;
		// 绘制UI
		if (2 == model.getExecuteType()) {
			for (DataItem dataItem : model.getDataItemList()) {
				// Reset for every item so a field with no widget adds nothing, instead of adding
				// the previous row again, which would fail because that row already has a parent.
				tableRow = null;
				// 读内容、活动内容
				switch (dataItem.getType()) {
				case 0:
					tableRow = CommonWidget.dealWithReadText(this, dataItem);
					break;
				// 输入内容
				case 1:
					// 根据内容类型区别处理
					switch (dataItem.getContentType()) {
					// 多行文本框
					case 0:
						tableRow = CommonWidget.dealWithMultipleText(this, dataItem);
						break;
					// 单行文本框
					case 1:
						tableRow = CommonWidget.dealWithSingleText(this, dataItem);
						break;
					// 日期文件
					case 6:
						tableRow = CommonWidget.dealWithDate(this, dataItem);
						break;
					// 时间文件
					case 7:
						tableRow = CommonWidget.dealWithTime(this, dataItem);
						break;
					// 时间日期文本
					case 8:
						tableRow = CommonWidget.dealWithDatetime(this, dataItem);
						break;
					default:
					}
					break;
				case 2:
					// 根据内容类型区别处理
					switch (dataItem.getContentType()) {
					default:
					}
					break;
				// 选项内容
				case 5:
					// 根据内容类型区别处理
					switch (dataItem.getContentType()) {
					// 单选
					case 2:
						tableRow = CommonWidget.dealWithSingleChoice(this,
								dataItem, token);
						break;
					// 多选
					case 3:
						tableRow = CommonWidget.dealWithMultipleChoice(this, dataItem);
						break;
					}
					break;
				default:
				}
				// Type or content type pairs with no matching case leave tableRow null and add
				// nothing, for example type 1 with content type 2.
				if (tableRow != null) {
					tableChoose.addView(tableRow);
				}
			}
			
			// 确定按钮
			Button okBtn = new Button(TuTouSearchActivity.this);
			okBtn.setText(getString(R.string.dialog_ok));
			// The button is 50 dp high with 15 dp margins, converted to pixels for this device.
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DesityUtils.dip2px(this, 50));
			int margin = DesityUtils.dip2px(this, 15);
			params.setMargins(margin, margin, margin, margin);
			okBtn.setLayoutParams(params);
			okBtn.setTextColor(getResources().getColor(R.color.graywhite));
			okBtn.setBackgroundResource(R.drawable.login_button);
			okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					for (DataItem dataItem : model.getDataItemList()) {
						// Every item is sent, read-only ones included, with its content at click
						// time; a repeated code keeps the last item's value.
						intent.putExtra(dataItem.getCode(), dataItem.getContent());
					}
					// 18 matches TuTouActivity.SEARCH_ACTIVITY_FLAG, the result code that screen
					// reloads on.
					setResult(18, intent);
					finish();
				}
			});
			
			// Added after the loop so it sits below all field rows.
			tableChoose.addView(okBtn);
		}
		// 绘制操作集合
		if (model.getSupportOperation() != null) {
			for (final Operation op : model.getSupportOperation()) {

				Button operationBtn = new Button(TuTouSearchActivity.this);
				operationBtn.setText(op.getName());

				TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, DesityUtils.dip2px(this, 50));
				int margin = DesityUtils.dip2px(this, 15);
				params.setMargins(margin, margin, margin, margin);
				operationBtn.setLayoutParams(params);
				operationBtn.setTextColor(getResources().getColor(R.color.graywhite));
				operationBtn.setBackgroundResource(R.drawable.login_button);
				operationBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				operationBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					}
				});
				
				tableChoose.addView(operationBtn);
			}
		}
	}
}
