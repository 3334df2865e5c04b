/*
 * A single bill-payment form page whose bill type comes from the "chargeType" argument: 0 gas, 1
 * electric, 2 water, as HydropowerCoalRechargeActivity assigns them. BaseFragment uses
 * getContentView for the layout, initContentView binds the form's views, and initData reads the
 * argument. onAttach stores the host activity as the fragment's Context.
 */
package com.renvelor.brc.ui.management;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.vallevel.life.R;

public class HydropowerCoalRechargeFragment extends BaseFragment {
    /**
     * Stays 0 until initData reads the argument.
     */
    private int chargeType = 0;
    private LinearLayout area_layout;
    private TextView area;
    private LinearLayout unit_layout;
    private TextView unit;
    private LinearLayout account_number_layout;
    private EditText account_number;
    private LinearLayout query_bill_layout;
    private Button query_bill;
    private TextView query_result;
    private LinearLayout money_layout;
    private EditText money;
    private Button payment;

    private Context context;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is kept as a Context for use by this fragment.
        this.context= activity;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_hydropower_coal_recharge;
    }

    @Override
    public void initContentView(View view) {
        area_layout = (LinearLayout) view.findViewById(R.id.area_layout);
        area = (TextView) view.findViewById(R.id.area);
        unit_layout = (LinearLayout) view.findViewById(R.id.unit_layout);
        unit = (TextView) view.findViewById(R.id.unit);
        account_number_layout = (LinearLayout) view.findViewById(R.id.account_number_layout);
        account_number = (EditText) view.findViewById(R.id.account_number);
        query_bill_layout = (LinearLayout) view.findViewById(R.id.query_bill_layout);
        query_bill = (Button) view.findViewById(R.id.query_bill);
        query_result = (TextView) view.findViewById(R.id.query_result);
        money_layout = (LinearLayout) view.findViewById(R.id.money_layout);
        money = (EditText) view.findViewById(R.id.money);
        payment = (Button) view.findViewById(R.id.payment);
    }

    @Override
    public void initData() {
        super.initData();
        // getArguments returns null for a fragment created without arguments, so this line expects
        // the Bundle the activity sets. A Bundle without the key gives 0.
        chargeType = getArguments().getInt("chargeType");

    }
}
