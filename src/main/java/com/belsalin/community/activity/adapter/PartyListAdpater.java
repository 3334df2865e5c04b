/*
 * Binds Party records to reusable rows showing the first picture, a status badge, the title, a
 * date range and the enrollment count. The badge comes from the party's status code and, for
 * status 1, from comparing its enroll-end and end times, in seconds, with the current time.
 */
package com.belsalin.community.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.model.Party;
import com.belsalin.community.model.PartyTheme;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.vallevel.life.R;

import java.util.List;

public class PartyListAdpater extends BaseAdapter {
    private final List<Party> partyList;
    private final Context context;
    private final LayoutInflater inflater;
    private final SparseArray<PartyTheme> tagList;

    public PartyListAdpater(Context context, List<Party> partyList, SparseArray<PartyTheme> tagList) {
        this.partyList = partyList;
        this.context = context;
        this.tagList = tagList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return null != partyList ? partyList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No item lookup is provided here and every id is zero, so callers read partyList
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_list_party, null);
        }

        // The tag holds the row's position and is overwritten each time the view is reused.
        convertView.setTag(position);
        Party party = partyList.get(position);
        ImageView ivPicture = (ImageView) convertView.findViewById(R.id.item_party_iv_head_pic);
        PhotoLoadUtil.loadImageView(Utils.getFirstUrl(party.getPictures()), ivPicture, R.drawable.active_testing);

        TextView tvStatus = (TextView) convertView.findViewById(R.id.item_party_tv_status);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.item_party_tv_title);
        TextView tvTime = (TextView) convertView.findViewById(R.id.item_party_tv_time);
        TextView tvEnrollNum = (TextView) convertView.findViewById(R.id.item_party_tv_enroll_num);

        // Status 0 shows the auditing label, and any value other than 0 or 1 shows audit_fail,
        // both on red.
        switch (party.getStatus()) {
            case 0:
                tvStatus.setText(R.string.auditing);
                tvStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
                break;
            case 1:
                // Times are seconds since the epoch. Open enrollment is checked first; otherwise a
                // past end time means ended, and anything else means going. Example: an
                // enrollendtime an hour ago and an endtime tomorrow give party_going on light
                // blue.
                if (party.getEnrollendtime() > System.currentTimeMillis() / 1000) {
                    tvStatus.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                    tvStatus.setText(R.string.enrolling);
                } else if (party.getEndtime() < System.currentTimeMillis() / 1000) {
                    tvStatus.setText(R.string.end);
                    tvStatus.setBackgroundColor(context.getResources().getColor(R.color.orange));
                } else {
                    tvStatus.setText(R.string.party_going);
                    tvStatus.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                }
                break;
            default:
                tvStatus.setText(R.string.audit_fail);
                tvStatus.setBackgroundColor(context.getResources().getColor(R.color.red));
                break;
        }

        tvTitle.setText(party.getTitle());
        // Both dates are formatted from second values as year/month/day and joined with 至. The
        // count is wrapped in a fixed Chinese label.
        tvTime.setText(DateUtil.formatDate(party.getBegintime(), "yyyy/MM/dd") + "至" + DateUtil.formatDate(party
                .getEndtime(), "yyyy/MM/dd"));
        tvEnrollNum.setText("已报名：" + party.getEnrollnum() + "人");

        return convertView;
    }
}
