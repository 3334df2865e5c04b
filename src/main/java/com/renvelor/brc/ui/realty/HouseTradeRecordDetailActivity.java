/*
 * Shows one RentAndSale record, passed as a Serializable under key "0": a picture carousel, a
 * price formatted by demand type, descriptive fields and a dial action for the broker's phone.
 * onCreate runs initParams, initView and setView in that order, because each reads houseItem or
 * view fields set by the step before. Demand type 2 is shown as a sale price in 万 with a
 * per-square-metre price. Any other type is shown as monthly rent with its payment mode.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.adapter.ImagePagerAdapter;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.bean.RentAndSale;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.widget.AutoScrollViewPager;
import com.vallevel.life.R;

import java.util.ArrayList;

public class HouseTradeRecordDetailActivity extends BaseActivity {

    private LayoutInflater inflater;
    private RentAndSale houseItem;
    private TextView tvPriceTxt, tvPrice, tvUnitPrice, tvdemandTitle, tvBarginDate, tvHouseType, tvDecorate, tvOrientation, tvBuildYears, tvDescribe,
            tvFloor, tvCondition, tvHouseSummary, tvManager, tvManagerPhone, tvUsage, tvElectric, tvPropertyRight, tvFurniture;
    private Bundle bundle;
    private ArrayList<Ad> flashes;
    private AutoScrollViewPager adsViewPager;
    int type;

    /**
     * True only for null, "0" or "0.0"; other zero spellings such as "0.00" count as non-zero
     * here.
     */
    private boolean checkIsNullOrZero(String data) {
        return data == null || data.equals("0") || data.equals("0.0") ? true : false;
    }

    /**
     * Fills flashes with one Ad per picture URL, using its index as the id. A null or empty
     * picture set leaves flashes as it was, which is null on the first call, so the pager gets no
     * adapter.
     */
    private void creatAdItem(RentAndSale item) {
        String[] picItem = item.getPictureSet();

        if (picItem != null && picItem.length > 0) {
            if (flashes == null) {
                flashes = new ArrayList<Ad>();
            } else {
                flashes.clear();
            }
            for (int i = 0; i < picItem.length; i++) {
                Ad flash = new Ad();
                flash.setId(Integer.toString(i));
                flash.setTitle("qu");
                flash.setPicUrl(picItem[i]);
                flashes.add(flash);
            }
        }
    }

    private void initParams() {
        inflater = LayoutInflater.from(this);
        bundle = getIntent().getExtras();
        houseItem = (RentAndSale) bundle.getSerializable("0");

    }

    private void initView() {
        tvPriceTxt = (TextView) findViewById(R.id.tv_price_txt);
        // The demand-type-2 label is set here and the type-1 label at the end of initView; other
        // types keep the layout's text.
        if (houseItem.getDemandType() == 2) {
            tvPriceTxt.setText("房价：");
        }
        tvdemandTitle = (TextView) findViewById(R.id.tv_demandTitle);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvUnitPrice = (TextView) findViewById(R.id.tv_unit_price);
        tvBarginDate = (TextView) findViewById(R.id.tv_bargin_date);
        tvHouseType = (TextView) findViewById(R.id.tv_housetype);
        tvDecorate = (TextView) findViewById(R.id.tv_decorate);
        tvOrientation = (TextView) findViewById(R.id.tv_orientation);
        tvBuildYears = (TextView) findViewById(R.id.tv_build_years);
        tvDescribe = (TextView) findViewById(R.id.tv_describe);
        tvFloor = (TextView) findViewById(R.id.tv_floor);
        tvCondition = (TextView) findViewById(R.id.tv_condition);
        tvHouseSummary = (TextView) findViewById(R.id.tv_houseSummary);
        tvManager = (TextView) findViewById(R.id.tv_manager);
        tvManagerPhone = (TextView) findViewById(R.id.tv_manager_phone);
        // 布局与房源详情共用，交易记录没有收藏
        findViewById(R.id.btn_favorite).setVisibility(View.GONE);

        adsViewPager = (AutoScrollViewPager) findViewById(R.id.ads_viewpager);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Gives a 16:9 pager. For example, width 1080 gives 9 * 1080 / 16 = 607, since integer
        // division drops the .5.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 9 * width / 16);
        adsViewPager.setInterval(6000);
        adsViewPager.startAutoScroll();
        adsViewPager.setScrollDurationFactor(5);
        adsViewPager.setCycle(true);
        adsViewPager.setLayoutParams(lp);
        creatAdItem(houseItem);
        // The pager is made visible and given an adapter only when there is at least one picture.
        if (flashes != null && flashes.size() > 0) {
            adsViewPager.setVisibility(View.VISIBLE);
            adsViewPager.setAdapter(new ImagePagerAdapter(this, flashes));
        }
        if (houseItem.getDemandType() == 1) {
            tvPriceTxt.setText("租金：");
        }
    }

    private void setView() {
        String UnitPrice;
        String price = houseItem.getPrice().toString(), usePrice, Meter = houseItem.getMeter().toString();
        tvPrice.setText(price.toString());
        String text;
        SpannableStringBuilder spanTxt;
        int paymentMode;
        if (houseItem.getDemandType() == 2) {
            // Both values must be non-zero before dividing. Example: price "1200000" and Meter
            // "100" give 12000 per square metre; the int cast drops any decimals.
            if (!checkIsNullOrZero(price) && !checkIsNullOrZero(Meter)) {
                usePrice = price;
                UnitPrice = String.valueOf((int) (Double.parseDouble(usePrice) / Double.parseDouble(Meter)));
                tvUnitPrice.setText("(" + getResources().getString(R.string.yen) + UnitPrice + "/m" + getResources().getString(R.string.two_power) + ")");
                tvUnitPrice.setVisibility(View.VISIBLE);
            } else {
                tvUnitPrice.setText("");
                tvUnitPrice.setVisibility(View.GONE);
            }


            // Overwrites the plain price set above; dividing by 10000 expresses it in 万, so
            // 1200000 shows as 120.0 followed by 万, after the yen string.
            tvPrice.setText(getResources().getString(R.string.yen) + Double.toString(houseItem.getPrice().doubleValue() / 10000.0) + "万");
        } else {
            // For price 3000 the text ends in "3000元/月". The span runs from the first "/" to the
            // end, so "/月" is drawn at half size.
            text = getResources().getString(R.string.yen) + price + "元/月";
            spanTxt = new SpannableStringBuilder();
            spanTxt.append(text);
            int start = text.indexOf("/");
            int end = text.length();
            spanTxt.setSpan(new RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvPrice.setText(spanTxt);
            paymentMode = houseItem.getpaymentMode();

            String paymentModeString;

            // Handles the same codes the order form sends as payType (1, 3, 12); any other code
            // falls back to the monthly label.
            if (paymentMode == 1) {
                paymentModeString = "月付";
            } else if (paymentMode == 3) {
                paymentModeString = "季付";
            } else if (paymentMode == 12) {
                paymentModeString = "年付";
            } else {
                paymentModeString = "月付";
            }
            tvUnitPrice.setText("(" + paymentModeString + ")");
            tvUnitPrice.setVisibility(View.VISIBLE);
        }
        tvdemandTitle.setText(houseItem.getHouseTitle());
        tvBarginDate.setText(houseItem.getCreateDate());
        tvHouseType.setText(houseItem.gethouseUnits());

        tvDecorate.setText(houseItem.getDecorate());
        tvOrientation.setText(houseItem.gethouseOrientation());
        tvBuildYears.setText(houseItem.getprojectYear());
        tvDescribe.setText(houseItem.gethouseDesc());
        tvFloor.setText(houseItem.getFloor());
        tvCondition.setText(Meter + "/m" + getResources().getString(R.string.two_power));
        tvHouseSummary.setText(houseItem.gethouseSummary());
        tvManager.setText(houseItem.getBrokerageName());
        tvManagerPhone.setText(houseItem.getBrokeragePhone());
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; a null
     * phone does nothing.
     */
    public void onCallClick(View view) {
        String mobileNum = houseItem.getBrokeragePhone();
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
        setView();
    }
}
