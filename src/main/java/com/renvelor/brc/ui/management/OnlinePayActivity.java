/*
 * Shows a grid of module buttons from the HomeInfo list passed in as extra "0" and opens a debts
 * screen for the chosen one. The adapter starts empty and is filled only when that list has items.
 * In that case the back button and grid taps are wired too. Module "7" opens DebtsActivity, module
 * "8" opens DebtsParamActivity, and other modules do nothing.
 */
package com.renvelor.brc.ui.management;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvelor.brc.adapter.GridViewButtonAdapter;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.Utils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class OnlinePayActivity extends BaseActivity {

    @ViewInject(R.id.return_btn)
    private View back;
    @ViewInject(R.id.home_gridview)
    private GridView gridView;
    private GridViewButtonAdapter adapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.management_activity);
        ViewUtils.inject(this);
        adapter=new GridViewButtonAdapter(activity,new ArrayList<HomeInfo>(),R.layout.homepage_button_item,0);
        gridView.setAdapter(adapter);
        ArrayList<HomeInfo> lists= (ArrayList<HomeInfo>) getVo("0");
        // With a null or empty list the grid stays empty and neither click listener is attached.
        if(!Utils.isEmpty(lists)){
            adapter.addItems(lists);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked item is read from the adapter by position; its module string
                    // alone picks the target screen.
                    HomeInfo info=(HomeInfo) adapter.getItem(position);
                    if("7".equals(info.getModule())){
                        skip(DebtsActivity.class);
                    }
                    if("8".equals(info.getModule())){
                        skip(DebtsParamActivity.class);
                    }
                }
            });
        }
    }

}
