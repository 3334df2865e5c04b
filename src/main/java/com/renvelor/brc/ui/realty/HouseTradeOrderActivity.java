/*
 * Shows a request form with name, mobile and message fields plus one extra spinner section, chosen
 * by the integer "source" extra, and sends the entries through ApiClient.submitHouseSource.
 * onCreate runs initParams, then initView, then setListeners. The order matters: initParams reads
 * source and fills the spinner lists that initView binds, and setListeners attaches to the
 * spinners that initView found. The spinner listeners write the user's choices into fields that
 * onClickSubmit reads, and loginCallback reports the server's answer by toast.
 */
package com.renvelor.brc.ui.realty;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseTradeOrderActivity extends BaseActivity {

    private LayoutInflater inflater;
    private EditText etName, etMobile;
    private Spinner spHouseType, spFangYuanType, spPriceRangeType, spPayType;
    private RelativeLayout tvPay;
    /**
     * Value of source for the rental-listing form; initView also handles 2, 3 and 4, written as
     * literals.
     */
    private final int RENT_SOURCE = 1;
    private final int TRADE_SOURCE = 0;
    private LinearLayout layoutFangYuan, layoutPriceRange, layoutPay;
    private SimpleAdapter typeAdapter;
    private String houseType = "";
    private int houseTypeName = 0;
    /**
     * Stays 0 when the launching intent has no "source" key, because Bundle.getInt defaults to 0;
     * no initView branch matches 0, so no optional section is revealed.
     */
    private int source = 0;
    /**
     * Months per payment, 1, 3 or 12, taken from the spPayType position; the default 1 matches the
     * first pay entry.
     */
    private int payType = 1;
    /**
     * Equals the selected spFangYuanType position, 0 or 1.
     */
    private int fangYuanType = 0;
    /**
     * Holds the label text itself rather than an index; the default equals priceRange[0].
     */
    private String priceRangeType = "50W以下";
    private String[] priceRange = {"50W以下", "50W-80W", "80W-120W", "120W以上"};
    private String[] fangYuanTypeArray = {"本人房源", "推荐房源"};
    private TextView titleTV;
    private EditText leaveMessage;
    private Bundle bundle;

    /**
     * Each list entry is a map with the single key "type" holding a label, which is the key every
     * SimpleAdapter here binds to R.id.title. The lists are only appended to, so calling this
     * twice would show each entry twice.
     */
    private void initParams() {
        inflater = LayoutInflater.from(this);
        bundle = getIntent().getExtras();
        // The launching intent must carry extras, because bundle is dereferenced here without a
        // check.
        source = bundle.getInt("source");
        int rentSize = rentTypeNameArray.length;
        int tradeSize = tradeTypeNameArray.length;
        int paySize = payTypeNameArray.length;
        int priceRangeSize = priceRange.length;
        int fangYunTypeSize = fangYuanTypeArray.length;

        for (int i = 0; i < rentSize; i++) {
            String name = rentTypeNameArray[i];
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", name);
            rentTypeList.add(item);
        }

        for (int i = 0; i < tradeSize; i++) {
            String name = tradeTypeNameArray[i];
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", name);
            tradeTypeList.add(item);
        }

        for (int i = 0; i < paySize; i++) {
            String name = payTypeNameArray[i];
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", name);
            payTypeList.add(item);
        }

        for (int i = 0; i < priceRangeSize; i++) {
            String name = priceRange[i];
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", name);
            priceRangeList.add(item);
        }
        for (int i = 0; i < fangYunTypeSize; i++) {
            String name = fangYuanTypeArray[i];
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("type", name);
            fangYuanTypeList.add(item);
        }
    }

    /**
     * Server codes parallel to the name arrays below, indexed by the spHouseType position; index 0
     * lines up with the placeholder entry, which the listener skips.
     */
    private final String[] rentTypeArray = {"0", "3", "4"};
    private final String[] tradeTypeArray = {"0", "2", "1"};

    private final String[] rentTypeNameArray = {"请选择", "出租", "求租"};
    private final String[] tradeTypeNameArray = {"请选择", "卖房", "买房"};
    /**
     * Listed in the same order as the payType values 1, 3 and 12 that the spPayType listener
     * assigns by position.
     */
    private final String[] payTypeNameArray = {"按月支付", "按季支付", "按年支付"};


    /**
     * Field initialisers run before onCreate, so these lists already exist when initParams fills
     * them.
     */
    private List<Map<String, Object>> rentTypeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> tradeTypeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> payTypeList = new ArrayList<Map<String, Object>>();

    private List<Map<String, Object>> priceRangeList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> fangYuanTypeList = new ArrayList<Map<String, Object>>();

    private void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        spHouseType = (Spinner) findViewById(R.id.sp_house_type);
        tvPay = (RelativeLayout) findViewById(R.id.tv_pay);
        layoutFangYuan = (LinearLayout) findViewById(R.id.layout_fangyuan);
        layoutPriceRange = (LinearLayout) findViewById(R.id.layout_price_range);
        layoutPay = (LinearLayout) findViewById(R.id.layout_pay_type);
        spFangYuanType = (Spinner) findViewById(R.id.sp_fangyuan_type);
        spPriceRangeType = (Spinner) findViewById(R.id.sp_price_range);
        spPayType = (Spinner) findViewById(R.id.sp_pay_type);
        titleTV = (TextView) findViewById(R.id.tv_title);
        leaveMessage = (EditText) findViewById(R.id.leave_message);

        // Each source value sets the title and reveals one section bound to its list: 1 and 2 show
        // the fangYuan spinner, 3 the pay spinner, and 4 the price-range spinner; any other value
        // leaves the title and sections as the layout sets them.
        if (source == RENT_SOURCE) {
            titleTV.setText(R.string.house_agent_let);
            layoutFangYuan.setVisibility(View.VISIBLE);
            typeAdapter = new SimpleAdapter(this, fangYuanTypeList, R.layout.certificate_type_spinner,
                    new String[]{"type"},
                    new int[]{R.id.title});
            spFangYuanType.setAdapter(typeAdapter);
        } else if (source == 2) {
            titleTV.setText(R.string.house_agent_sell);
            layoutFangYuan.setVisibility(View.VISIBLE);
            typeAdapter = new SimpleAdapter(this, fangYuanTypeList, R.layout.certificate_type_spinner,
                    new String[]{"type"},
                    new int[]{R.id.title});
            spFangYuanType.setAdapter(typeAdapter);
        } else if (source == 3) {
            titleTV.setText(R.string.house_agent_wanted);
            layoutPay.setVisibility(View.VISIBLE);
            typeAdapter = new SimpleAdapter(this, payTypeList, R.layout.certificate_type_spinner,
                    new String[]{"type"},
                    new int[]{R.id.title});
            spPayType.setAdapter(typeAdapter);
        } else if (source == 4) {
            titleTV.setText(R.string.house_agent_buy);
            layoutPriceRange.setVisibility(View.VISIBLE);
            typeAdapter = new SimpleAdapter(this, priceRangeList, R.layout.certificate_type_spinner,
                    new String[]{"type"},
                    new int[]{R.id.title});
            spPriceRangeType.setAdapter(typeAdapter);
        }

    }

    private void setListeners() {
        spHouseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 leaves houseType and houseTypeName unchanged. For source 1, position
                // 1 gives houseType tradeTypeArray[1] = "2" and houseTypeName 2; for other
                // sources, position 2 gives rentTypeArray[2] = "4" and houseTypeName 3.
                if (position != 0) {
                    if (source == RENT_SOURCE) {
                        houseType = tradeTypeArray[position];
                        if (position == 1) {
                            houseTypeName = 2;
                        } else if (position == 2) {
                            houseTypeName = 4;
                        }
                    } else {
                        houseType = rentTypeArray[position];
                        if (position == 1) {
                            houseTypeName = 1;
                        } else if (position == 2) {
                            houseTypeName = 3;
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spPayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Maps position to months per payment: 0 to 1, 1 to 3, 2 to 12.
                if (position == 0) {
                    payType = 1;
                } else if (position == 1) {
                    payType = 3;
                } else if (position == 2) {
                    payType = 12;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spFangYuanType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list has two entries, so the stored value always equals the position.
                if (position == 0) {
                    fangYuanType = 0;
                } else if (position == 1) {
                    fangYuanType = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spPriceRangeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the same label as priceRange[position], so the request carries the text
                // and not an index.
                if (position == 0) {
                    priceRangeType = "50W以下";
                } else if (position == 1) {
                    priceRangeType = "50W-80W";
                } else if (position == 2) {
                    priceRangeType = "80W-120W";
                } else if (position == 3) {
                    priceRangeType = "120W以上";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Tapping a field's row moves focus into its EditText; any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_name:
                etName.requestFocus();
                break;
            case R.id.ll_mobile:
                etMobile.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the loading indicator that onClickSubmit showed. It reports success only for HTTP 200
     * with a JSON "r" of 0; a non-zero "r" or any other status shows the failure toast.
     */
    AjaxCallback<JSONObject> loginCallback = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object,
                             AjaxStatus status) {
            activity.hideLoading();
            if (200 == status.getCode()) {
                try {
                    int r = object.getInt("r");
                    if (r == 0) {
                        toast(getString(R.string.commit_sucess));

                    } else {
                        toast(getString(R.string.commit_failed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                toast(getString(R.string.commit_failed));
            }

        }
    };

    public void onClickHouseType(View view) {
        // performClick opens the spinner's dropdown, so the whole row behaves like the spinner.
        spHouseType.performClick();
    }

    public void onClickSubmit(View view) {
        String Name = etName.getText().toString();
        String Mobile = etMobile.getText().toString();
        // Name is checked before mobile, so only the first empty field gets a message and focus,
        // and no request is sent.
        if (StringUtils.isEmpty(Name)) {
            Toast.makeText(this, R.string.please_input_name, Toast.LENGTH_SHORT)
                    .show();
            etName.requestFocus();
        } else if (StringUtils.isEmpty(Mobile)) {
            Toast.makeText(this, R.string.please_edit_phone, Toast.LENGTH_SHORT)
                    .show();
            etMobile.requestFocus();
        } else {
            // All three selections are sent whichever section is visible, so hidden ones go with
            // their defaults: fangYuanType 0, the first price-range label and payType 1.
            activity.showLoading();
            ApiClient
                    .getInstance()
                    .submitHouseSource(HouseTradeOrderActivity.this, source,
                            Name, Mobile, leaveMessage.getText().toString(), fangYuanType, priceRangeType, payType, loginCallback);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_trade_order);
        // Must come before initView, which branches on source and binds the lists filled here.
        initParams();
        initView();
        setListeners();
    }
}
