/*
 * Shows parties as list rows with a picture, start date, enrolment count, title and a sign-up
 * button. Tapping the button starts an EnrollPartyTask whose direction follows the party's current
 * button status; on success the party object is updated in place and notifyDataSetChanged redraws
 * the list from it. The holder and type fields are shared by every row and are overwritten on each
 * bind or click, so they only hold meaning during that call.
 */
package com.belsalin.community.activity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.belsalin.community.model.Party;
import com.belsalin.community.model.PartyTheme;
import com.belsalin.community.task.EnrollPartyTask;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.vallevel.life.R;

import java.util.List;

public class LinliActiveAdapter extends BaseAdapter {

    private final List<Party> partyList;
    private final Context context;
    private final SparseArray<PartyTheme> tagList;
    /**
     * Reassigned on every getView call; the click listeners capture the party, not this field.
     */
    private LinliActiveViewHolder viewholder;
    private final LayoutInflater inflater;
    /**
     * Written by each click and copied to a final local before the task starts, so a later click
     * cannot change the direction of an earlier request.
     */
    private int type = 1;

    public LinliActiveAdapter(Context context, List<Party> partyList,
                              SparseArray<PartyTheme> tagList) {
        this.partyList = partyList;
        this.context = context;
        this.tagList = tagList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return partyList != null ? partyList.size() : 0;
    }

    @Override
    public Object getItem(int positon) {
        // Both getItem and getItemId simply echo the position, so callers read party data from the
        // list, not from these methods.
        return positon;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Party party;
        // The holder is built once per inflated row and stored as its tag, so recycled rows skip
        // the view lookups.
        if (convertView == null) {
            viewholder = new LinliActiveViewHolder();
            convertView = (View) inflater.inflate(R.layout.item_lili_active,
                    null);
            viewholder.active_img = (ImageView) convertView
                    .findViewById(R.id.active_img);
            viewholder.active_time = (TextView) convertView
                    .findViewById(R.id.active_time);
            viewholder.active_sign_num = (TextView) convertView
                    .findViewById(R.id.sign_num);
            viewholder.active_title = (TextView) convertView
                    .findViewById(R.id.active_title);
            viewholder.active_sign = (TextView) convertView
                    .findViewById(R.id.active_sign);
            convertView.setTag(viewholder);
        } else {
            viewholder = (LinliActiveViewHolder) convertView.getTag();
        }
        party = partyList.get(position);

        // Only the first URL from the party's pictures is loaded, with a drawable shown in its
        // place.
        PhotoLoadUtil.loadImageView(Utils.getFirstUrl(party.getPictures()),
                viewholder.active_img, R.drawable.active_testing, 0);
        viewholder.active_img.setScaleType(ScaleType.FIT_XY);
        viewholder.active_time.setText(DateUtil.formatDate(party.getBegintime(),
                "yyyy/MM/dd"));
        viewholder.active_sign_num.setText(party.getEnrollnum() +
                "人报名");
        viewholder.active_title.setText(party.getTitle());
        int status = party.getButtonStatus();
        String msg = party.getButtonMsg();
        // Status 0 shows the message on a button that cannot be tapped and is not selected; 1 and
        // 2 both show it as tappable and selected.
        if (status == 0) {
            viewholder.active_sign.setText(msg);
            viewholder.active_sign.setClickable(false);
            viewholder.active_sign.setSelected(false);
        } else if (status == 1) {
            viewholder.active_sign.setText(msg);
            viewholder.active_sign.setClickable(true);
            viewholder.active_sign.setSelected(true);
        } else if (status == 2) {
            viewholder.active_sign.setText(msg);
            viewholder.active_sign.setClickable(true);
            viewholder.active_sign.setSelected(true);
        }
        // No listener is attached for status 0.
        if (status != 0) {
            viewholder.active_sign.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The status is read at click time, not bind time: 1 sends an enrol request
                    // (type 1) and 2 sends a cancel (type 0).
                    if (1 == party.getButtonStatus()) {
                        type = 1;
                    } else if (2 == party.getButtonStatus()) {
                        type = 0;
                    }
                    final int enrollType = type;
                    new EnrollPartyTask(party.getId(), context, enrollType, new EnrollPartyTask.DoneListener() {
                        @Override
                        public void success(int opera, int status, String msg) {
                            // For example, enrolling a party with 5 sign-ups sets it as enrolled
                            // and shows 6; cancelling marks it 2 and shows 4.
                            if (enrollType == 1) {
                                party.setIsenroll(1);
                                party.setEnrollnum(party.getEnrollnum() + 1);
                            } else {
                                party.setIsenroll(2);
                                party.setEnrollnum(party.getEnrollnum() - 1);
                            }
                            // The status and message returned by the task replace the button
                            // state, so the next redraw shows the server's button.
                            party.setButtonStatus(status);
                            party.setButtonMsg(msg);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void fail() {
                        }
                    }).execute();
                }
            });
        }

        return convertView;
    }

    class LinliActiveViewHolder {
        ImageView active_img;
        TextView active_time;
        TextView active_title;
        TextView active_sign_num;
        TextView active_sign;

    }

}
