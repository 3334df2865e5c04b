/*
 * Shows the houses found for a phone number and binds the ones the user checks. initData reads the
 * company, phone, payType and a JSON house list from the launching intent. It parses that list
 * into one of two bean types chosen by payType and pre-checks the first house. Tapping a row flips
 * that house's isCheck flag. The confirm button turns the checked houses into a JSON array and
 * posts it. A successful bind finishes with RESULT_OK, which the launching screen uses to close
 * itself.
 */
package com.renvelor.brc.ui.boundhouse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.bean.ShopHouseListObj;
import com.renvelor.brc.bean.TWShopHouseListObj;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundPayHouseCheckActivity extends BaseActivity {

    private ListView house_lv;
    private Button ok_btn;
    private TextView phone_no;
    private View return_back;

    /**
     * Company id, name, phone and payType all come from the intent in initData and are used
     * unchanged in the bind request.
     */
    private String propertyId;
    private String property;
    private String phone;
    private String payType;

    /**
     * Created in initData after houseList is filled.
     */
    private PayHouseCheckAdapter adapter;

    /**
     * Holds ShopHouseListObj items when payType is "1", and TWShopHouseListObj items otherwise;
     * every cast in this class relies on that.
     */
    private ArrayList<Object> houseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bound_pay_house_check_layout);
        initView();
        // initData writes to phone_no and house_lv, so it must run after initView.
        initData();
    }

    private void initView(){
        return_back = findViewById(R.id.return_back);
        phone_no = (TextView) findViewById(R.id.phone_no);
        house_lv = (ListView) findViewById(R.id.house_lv);
        ok_btn = (Button) findViewById(R.id.ok_btn);

        return_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        house_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast must match the bean type chosen in initData; each tap toggles isCheck
                // on that one house.
                if("1".equals(payType)){
                    if(((ShopHouseListObj) houseList.get(position)).isCheck){
                        ((ShopHouseListObj) houseList.get(position)).isCheck = false;
                    }else{
                        ((ShopHouseListObj) houseList.get(position)).isCheck = true;
                    }
                }else{
                    if(((TWShopHouseListObj) houseList.get(position)).isCheck){
                        ((TWShopHouseListObj) houseList.get(position)).isCheck = false;
                    }else{
                        ((TWShopHouseListObj) houseList.get(position)).isCheck = true;
                    }
                }
                // Redraws the rows so the checkboxes match the toggled flags.
                adapter.notifyDataSetChanged();
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts only checked houses, in list order, using the makeJSONObject of the
                // matching bean type.
                JSONArray ja = new JSONArray();
                if("1".equals(payType)){
                    for(Object house : houseList){
                        ShopHouseListObj h = (ShopHouseListObj) house;
                        if(h.isCheck){
                            ja.put(ShopHouseListObj.makeJSONObject(h));
                        }
                    }
                }else{
                    for(Object house : houseList){
                        TWShopHouseListObj h = (TWShopHouseListObj) house;
                        if(h.isCheck){
                            ja.put(TWShopHouseListObj.makeJSONObject(h));
                        }
                    }
                }
                // At least one house must be checked; otherwise nothing is sent.
                if(ja.length() > 0){
                    bindHouse(ja);
                }else{
                    toast("请选择缴费房屋!");
                }
            }
        });
    }

    /**
     * Posts the checked houses to the bind service for the current payType, together with the user
     * id, app type and company.
     */
    private void bindHouse(JSONArray house){
        try {
            SpUtil sp = new SpUtil(BoundPayHouseCheckActivity.this);
            JSONObject input = new JSONObject();
            if("1".equals(payType)){
                input.putOpt("service", "cn.vallevel.payservice-x~api~P_BindHouse");
            }else{
                input.putOpt("service", "cn.vallevel.payservice-tw~api~P_BindHouse");
            }
            JSONObject args = new JSONObject();
            args.putOpt("uid", sp.getStringValue("contactId"));
            args.putOpt("manageType", AppConfig.APP_TYPE);
            args.putOpt("tenantryId", propertyId);
            args.putOpt("tenantryName", property);
            args.putOpt("bindHouseList", house);

            input.putOpt("args", args);

            showLoading();
            String url = null;
            if("1".equals(payType)){
                url = "https://pay.example/api/v8";
            }else{
                url = "https://pay.example/apitw/v8";
            }
            OkHttpUtils.post(url)
                    .tag(this)
                    .postJson(input.toString())
                    .execute(new OkHttpJsonCallback() {
                        @Override
                        public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
                            hideLoading();
                            // On success, RESULT_OK reaches BoundPayHouseActivity under
                            // HOUSE_LIST_REQUESTCODE and closes it too.
                            if ("200".equals(object.optString("resultCode"))) {
                                setResult(RESULT_OK);
                                activity.finish();
                            } else {
                                Toast.makeText(activity, object.optString("resultMessage"), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
                            hideLoading();
                            // On failure the screen stays open so the user can retry.
                            toast("绑定房屋失败！请检查网络！");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initData(){
        // The keys match the extras set by BoundPayHouseActivity before it starts this screen.
        propertyId = getIntent().getStringExtra("propertyId");
        property = getIntent().getStringExtra("property");
        phone = getIntent().getStringExtra("Phone");
        payType = getIntent().getStringExtra("payType");
        // Keeps the first three digits and everything from index 7 on; for example, 13812345678 is
        // shown as 138****5678.
        phone_no.setText(phone.substring(0,3) + "****" + phone.substring(7));
        // Clears any earlier list before the parsed houses are added.
        houseList.clear();
        if("1".equals(payType)){
            // fastjson maps each element of the JSON string to the bean; the first house is then
            // checked by default.
            houseList.addAll(JSON.parseArray(getIntent().getStringExtra("houseList"), ShopHouseListObj.class));
            ((ShopHouseListObj)houseList.get(0)).isCheck = true;
        }else{
            houseList.addAll(JSON.parseArray(getIntent().getStringExtra("houseList"),TWShopHouseListObj.class));
            ((TWShopHouseListObj)houseList.get(0)).isCheck = true;
        }
        adapter = new PayHouseCheckAdapter();
        house_lv.setAdapter(adapter);
    }

    /**
     * Caches one row's views in the row tag so recycled rows skip findViewById.
     */
    public static class ViewHolder{
        public TextView project_tv;
        public TextView room_no_tv;
        public CheckBox select;
    }

    public class PayHouseCheckAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return houseList.size();
        }

        @Override
        public Object getItem(int position) {
            return houseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A holder is made only when a row is inflated; recycled rows reuse the holder in their
         * tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.bound_pay_house_check_item_layout, null);
                holder.project_tv = (TextView) convertView.findViewById(R.id.project_tv);
                holder.room_no_tv = (TextView) convertView.findViewById(R.id.room_no_tv);
                holder.select = (CheckBox) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Shop rows show area with project and build, floor and house name; the other type
            // shows CommName and RoomSign.
            if("1".equals(payType)){
                ShopHouseListObj house = (ShopHouseListObj) getItem(position);
                holder.project_tv.setText(house.area + " " + house.project);
                holder.room_no_tv.setText(house.build + " " + house.floor + " " + house.houseName);
                // Both states are set because a recycled row still carries the previous house's
                // checkbox state.
                if(house.isCheck){
                    holder.select.setChecked(true);
                }else{
                    holder.select.setChecked(false);
                }
            }else{
                TWShopHouseListObj house = (TWShopHouseListObj) getItem(position);
                holder.project_tv.setText(house.CommName);
                holder.room_no_tv.setText(house.RoomSign);
                if(house.isCheck){
                    holder.select.setChecked(true);
                }else{
                    holder.select.setChecked(false);
                }
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a bind request still running so its callback does not finish a destroyed
        // activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
