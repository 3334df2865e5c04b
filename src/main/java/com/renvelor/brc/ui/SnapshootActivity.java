/*
 * Shows a swipeable set of photos for a news item, together with its title and a dot indicator.
 * onCreate reads the feed URL and the title through getVo under keys "0" and "1", then requests
 * that URL as JSON through the shared AppContext.aq. picsCallBack parses data.list into Photo
 * objects, builds a WebViewPagerAdapter and binds both the pager and the indicator. pagerPosition,
 * restored from the saved bundle when one exists, picks the page shown once the data arrives.
 */
package com.renvelor.brc.ui;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.WebViewPagerAdapter;
import com.renvelor.brc.bean.Photo;
import com.vallevel.life.R;
import com.threelib.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapshootActivity extends BaseActivity {
    private ViewPager viewPager;
    private static final String STATE_POSITION = "STATE_POSITION";
    private int pagerPosition;
    private CirclePageIndicator mIndicator;

    private View returnBtn;
    private TextView newsTitle;
    private Button quesBtn;
    private WebViewPagerAdapter pagerAdapter;
    MediaScannerConnection msc;

    /**
     * Created on the first non-empty response and appended to on each later one; this code never
     * clears it.
     */
    private ArrayList<Photo> photoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spnapsot_images_pager);
        initViews();
        String url = (String) getVo("0");
        String title = (String) getVo("1");
        newsTitle.setText(title);
        // 请求图片数据
        AppContext.aq.ajax(url, JSONObject.class, picsCallBack);

        // 记住当前页
        if (savedInstanceState != null) {
            // Without saved state pagerPosition stays 0, so the first photo is shown.
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.newsImgPager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        returnBtn = findViewById(R.id.return_btn);
        quesBtn = (Button) findViewById(R.id.questionary_btn);
        newsTitle = (TextView) findViewById(R.id.news_title_name);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private AjaxCallback<JSONObject> picsCallBack = new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            // Any code other than HTTP 200 shows the network-error toast.
            if (200 == status.getCode()) {
                try {
                    // A missing data object makes optJSONObject return null, so the chained call
                    // throws. A missing list makes getJSONArray throw. Both cases land in the
                    // catch below and show the network-error toast.
                    JSONArray photolist = object.optJSONObject("data")
                            .getJSONArray("list");
                    // An empty list leaves the pager without an adapter and shows no message.
                    if (photolist != null && photolist.length() != 0) {
                        if (photoes == null) {
                            photoes = new ArrayList<Photo>();
                        }
                        for (int i = 0; i < photolist.length(); i++) {
                            photoes.add(Photo.parse(photolist
                                    .getJSONObject(i)));
                        }
                        pagerAdapter = new WebViewPagerAdapter(
                                SnapshootActivity.this, photoes);
                        viewPager.setAdapter(pagerAdapter);
                        // The indicator is bound only after the pager has its adapter and current
                        // item, and is then moved to the same page.
                        viewPager.setCurrentItem(pagerPosition);
                        mIndicator.setViewPager(viewPager);
                        mIndicator.setCurrentItem(pagerPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(getString(R.string.network_error));
                }
            } else {
                toast(getString(R.string.network_error));
            }
        }
    };

}
