/*
 * Reads a content type and an id from getVo, asks ApiClient.queryContentDetail for that item, then
 * opens the matching detail screen and finishes. Album and 3D-photo types are queried as the
 * realty intro type, but the contentType field keeps the original value, so the destination is
 * still chosen by that value. dataCallback takes data.res from the reply and passes it to
 * notifySkip. notifySkip parses only the first element, using the bean class for the type, and
 * starts the screen with extras built from it.
 */
package com.renvelor.brc.receiver;

import android.content.Intent;
import android.os.Bundle;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Goods;
import com.renvelor.brc.bean.GrouponBean;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.RealtyDetail;
import com.renvelor.brc.bean.Shop;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.ImagesPagerActivity;
import com.renvelor.brc.ui.SnapshootActivity;
import com.renvelor.brc.ui.category.BuyActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.ui.category.ShopGoodsActivity;
import com.renvelor.brc.ui.realty.InfoActivity;
import com.renvelor.brc.ui.realty.PhotoActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiddleActivity extends BaseActivity {

    /**
     * Type codes passed to the detail query and matched by the switch in notifySkip, one branch
     * per code.
     */
    private static final int ALBUM_CT = 8;
    private static final int GOODS_CT = 4;
    private static final int GROUPON_CT = 3;
    private static final int NEWSPICS_CT = 5;
    private static final int PHOTO3D_CT = 6;
    private static final int REALTYINTRO_CT = 7;
    private static final int SHOP_CT = 2;
    private static final int NEWS_CT = 1;
    /**
     * Read by dataCallback to pick the destination, so it can hold PHOTO3D_CT or ALBUM_CT even
     * though no query is sent with those codes.
     */
    int contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_middle);
        // Unboxing cast: a missing value throws NullPointerException and a non-Integer throws
        // ClassCastException.
        contentType = (Integer) getVo("0");
        String idStr = (String) getVo("1");
        // With no id, no query is sent and finish is never called, so the activity stays on
        // activity_middle.
        if (!StringUtils.isEmpty(idStr)) {
            // A non-numeric id such as "12a" throws NumberFormatException.
            int id = Integer.parseInt(idStr);
            skipNewsDetail(contentType, id);
        }
    }

    /**
     * Changes only the parameter: type 8 with id 15 sends a query for type 7, id 15, while
     * notifySkip later switches on the field's 8 and opens SnapshootActivity.
     */
    private void skipNewsDetail(int contentType, int id) {
        // album and 3D photo details are served by the realty intro query
        if (ALBUM_CT == contentType || PHOTO3D_CT == contentType) contentType = REALTYINTRO_CT;
        ApiClient.getInstance().queryContentDetail(activity, contentType, id, dataCallback);
    }

    OkHttpJsonCallback dataCallback = new OkHttpJsonCallback() {
        @Override
        public void onJsonResponse(boolean isFromCache, JSONObject response, Request request, Response rawResponse) {
            JSONObject obj = response.optJSONObject("data");
            if (obj != null) {
                JSONArray arr = obj.optJSONArray("res");
                notifySkip(contentType, arr);
            }
            // Runs for every JSON reply, including one without data where nothing is opened, so
            // back navigation never returns to this screen after a reply.
            finish();
        }

        @Override
        public void onJsonError(boolean isFromCache, Call call, Response rawResponse, Exception e) {
        }
    };

    /**
     * Reads only element 0; a ct that matches no case opens nothing.
     */
    private void notifySkip(int ct, JSONArray array) {
        Intent data = null;
        switch (ct) {
            case NEWSPICS_CT:
                News nwsPic = News.parse(array.optJSONObject(0));
                data = new Intent(activity, ImagesPagerActivity.class);
                data.putExtra("curNews", nwsPic);
                // The NEWS_CT branch and XGNotificationReceiver send the same "Notify" extra with
                // curNews.
                data.putExtra("Notify", "Notify");
                startActivity(data);
                break;
            case SHOP_CT:
                Shop shop = Shop.parse(array.optJSONObject(0));
                skip(ShopGoodsActivity.class, shop);
                break;
            case NEWS_CT:
                News news = News.parse(array.optJSONObject(0));
                // 0 opens NewsDetailActivity, 1 opens ImagesPagerActivity, and any other number
                // opens nothing; a non-numeric or null newstype throws NumberFormatException.
                int nwsType = Integer.parseInt(news.getNewstype());
                data = null;
                if (0 == nwsType) {
                    data = new Intent(activity, NewsDetailActivity.class);
                } else if (1 == nwsType) {
                    data = new Intent(activity, ImagesPagerActivity.class);
                }
                if (data != null) {
                    data.putExtra("curNews", news);
                    data.putExtra("Notify", "Notify");
                    startActivity(data);
                }
                break;
            case REALTYINTRO_CT:
                RealtyDetail realtyIntro01 = RealtyDetail.parse(array.optJSONObject(0));
                skip(InfoActivity.class, realtyIntro01.getIntroduction(), getString(R.string.text_loupanjianjie));
                break;
            case ALBUM_CT:
                // Reached with ALBUM_CT even though the query ran as REALTYINTRO_CT, because the
                // field kept the original type.
                RealtyDetail realtyIntro03 = RealtyDetail.parse(array.optJSONObject(0));
                skip(SnapshootActivity.class, realtyIntro03.getAlbum_url(), getString(R.string.text_huxingtuji));
                break;
            case PHOTO3D_CT:
                RealtyDetail realtyIntro02 = RealtyDetail.parse(array.optJSONObject(0));
                skip(PhotoActivity.class, realtyIntro02.getOverallViewUrl());
                break;
            case GOODS_CT:
                Goods goods = Goods.parse(array.optJSONObject(0));
                if (goods != null) {
                    Intent buyIntent = new Intent(activity, BuyActivity.class);
                    buyIntent.putExtra("title", goods.getName());
                    buyIntent.putExtra("url", goods.getUrl());
                    // The id and prices are turned into strings with "" + value, so BuyActivity
                    // receives them as String extras.
                    buyIntent.putExtra("id", "" + goods.getId());
                    buyIntent.putExtra("price_one", "" + goods.getPrice());
                    buyIntent.putExtra("price_two", "" + goods.getOprice());
                    buyIntent.putExtra("bizCode", "Goods");
                    // Goods send an empty mobile and no pic, while the groupon branch passes the
                    // groupon's own logo and mobile.
                    buyIntent.putExtra("mobile", "");
                    startActivity(buyIntent);
                }
                break;

            case GROUPON_CT:
                GrouponBean groupon = GrouponBean.parse(array.optJSONObject(0));
                if (groupon != null) {
                    Intent buyIntentGroup = new Intent(activity, BuyActivity.class);
                    buyIntentGroup.putExtra("title", groupon.getName());
                    buyIntentGroup.putExtra("pic", groupon.getLogourl());
                    buyIntentGroup.putExtra("url", groupon.getUrl());
                    buyIntentGroup.putExtra("id", "" + groupon.getId());
                    buyIntentGroup.putExtra("price_one", "" + groupon.getPrice());
                    buyIntentGroup.putExtra("price_two", "" + groupon.getOprice());
                    buyIntentGroup.putExtra("mobile", groupon.getMobile());
                    // "GroupBuying" here and "Goods" above are the only bizCode values this
                    // activity sends.
                    buyIntentGroup.putExtra("bizCode", "GroupBuying");
                    startActivity(buyIntentGroup);
                }
                break;
        }
    }

}
