/*
 * Lets the user switch between three bill types (gas, electric, water), each shown as a
 * HydropowerCoalRechargeFragment page in a ViewPager. initView binds the views and links the
 * RadioGroup and the pager in both directions. Checking a radio button moves the pager, and
 * selecting a page checks the matching button and turns its text white. initData builds the three
 * fragments in list order, tags each with its index as chargeType, and attaches the adapter.
 * initView must run before initData, because initData sets the adapter on the pager that initView
 * finds.
 */
package com.renvelor.brc.ui.management;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * 水电煤缴费类型页面
 */
public class HydropowerCoalRechargeActivity extends BaseActivity {

    private View return_btn;
    private View record;
    private RadioGroup charge_rg;
    private RadioButton electric_cost;
    private RadioButton gas_cost;
    private RadioButton water_cost;
    /**
     * The pager showing the three fragment pages; its page index is the position in list.
     */
    private ViewPager context;

    private HydropowerCoalRechargeFragment gasFragment;
    private HydropowerCoalRechargeFragment electricFragment;
    private HydropowerCoalRechargeFragment waterFragment;
    private HydropowerPagerAdapter adapter;
    /**
     * The order here defines the page index: 0 gas, 1 electric, 2 water. It must match the two
     * switch statements and the chargeType values.
     */
    private ArrayList<HydropowerCoalRechargeFragment> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hydropower_coal_recharge);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        // These lookups depend on setContentView having run first in onCreate.
        return_btn = findViewById(R.id.return_btn);
        record = findViewById(R.id.record);
        charge_rg = (RadioGroup) findViewById(R.id.charge_rg);
        gas_cost = (RadioButton) findViewById(R.id.gas_cost);
        electric_cost = (RadioButton) findViewById(R.id.electric_cost);
        water_cost = (RadioButton) findViewById(R.id.water_cost);
        context = (ViewPager) findViewById(R.id.context);

        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        charge_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the reset happens here. The white highlight is applied in onPageSelected,
                // which setCurrentItem triggers when it moves to a different page.
                resetColor();
                // i is the id of the newly checked button, so each case maps an id to its page
                // index.
                switch (i){
                    case R.id.gas_cost:
                        context.setCurrentItem(0);
                        break;
                    case R.id.electric_cost:
                        context.setCurrentItem(1);;
                        break;
                    case R.id.water_cost:
                        context.setCurrentItem(2);;
                        break;
                    default:
                        break;
                }
            }
        });

        context.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                resetColor();
                switch (i){
                    case 0:
                        // check() fires onCheckedChanged, which resets the colors and asks for the
                        // page already shown. The pager does not reselect an unchanged page, so the
                        // two listeners stop there, and the highlight is set after it.
                        charge_rg.check(R.id.gas_cost);
                        gas_cost.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    case 1:
                        charge_rg.check(R.id.electric_cost);
                        electric_cost.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    case 2:
                        charge_rg.check(R.id.water_cost);
                        water_cost.setTextColor(Color.parseColor("#ffffff"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 重置RadioButton字体颜色
     */
    private void resetColor(){
        // All three buttons return to the unselected color before one of them is highlighted
        // again.
        gas_cost.setTextColor(Color.parseColor("#2bb2c1"));
        electric_cost.setTextColor(Color.parseColor("#2bb2c1"));
        water_cost.setTextColor(Color.parseColor("#2bb2c1"));
    }

    /**
     * 初始化fragment
     */
    private void initData() {
        // Each fragment gets its page index as "chargeType" in its arguments, and the fragment
        // reads it in its own initData.
        gasFragment = new HydropowerCoalRechargeFragment();
        Bundle gasBundle = new Bundle();
        gasBundle.putInt("chargeType", 0);
        gasFragment.setArguments(gasBundle);
        electricFragment = new HydropowerCoalRechargeFragment();
        Bundle electricBundle = new Bundle();
        electricBundle.putInt("chargeType", 1);
        electricFragment.setArguments(electricBundle);
        waterFragment = new HydropowerCoalRechargeFragment();
        Bundle waterBundle = new Bundle();
        waterBundle.putInt("chargeType", 2);
        waterFragment.setArguments(waterBundle);
        list.add(gasFragment);
        list.add(electricFragment);
        list.add(waterFragment);
        // The adapter is attached only after list is filled, so getCount already returns 3 when
        // the pager first asks.
        adapter = new HydropowerPagerAdapter(getSupportFragmentManager());
        context.setAdapter(adapter);
    }

    /**
     * 适配器
     */
    class HydropowerPagerAdapter extends FragmentPagerAdapter{
        public HydropowerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initData rather than new ones. FragmentPagerAdapter
            // calls getItem only for positions its FragmentManager does not already hold.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
