/*
 * Shows one party taken from AppContext: its first picture if there is one, title, theme name
 * looked up by eid in the cached themes, begin and end times, enroll deadline, address, phone, fee
 * or free, text, and the enroll count and button. The button's text, enabled state and visibility
 * come from the party's buttonMsg and buttonStatus. A click runs EnrollPartyTask to enroll or
 * cancel, and on success the local party is updated and showEnroll redraws the count and button.
 */
package com.belsalin.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.BaseActivity;
import com.belsalin.community.model.Party;
import com.belsalin.community.model.PartyTheme;
import com.belsalin.community.preference.PartyThemePreference;
import com.belsalin.community.task.EnrollPartyTask;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

/**
 * 活动详情: 内容、时间、人数、费用, 底部按钮报名或取消报名(按钮状态和文字由服务器给出)
 */
public class PartyDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String KEY_INTENT = "party";
	private Party party;
	private Button btnEnroll;
	private TextView tvEnrollNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_party_detail_community);
		super.onCreate(savedInstanceState);
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.community_party_detail);
		party = (Party) AppContext.getInstance().getIntentObject(KEY_INTENT);
		initView();
	}

	@Override
	protected void initView() {
		ImageView ivPicture = (ImageView) findViewById(R.id.party_detail_iv_picture);
		String picture = Utils.getFirstUrl(party.getPictures());
		// Without a picture URL the image view is hidden rather than left blank.
		if (TextUtils.isEmpty(picture)) {
			ivPicture.setVisibility(View.GONE);
		} else {
			PhotoLoadUtil.loadImageView(picture, ivPicture);
		}
		((TextView) findViewById(R.id.party_detail_tv_title)).setText(party.getTitle());
		SparseArray<PartyTheme> themes = new PartyThemePreference(this).getPartTheme();
		// A missing theme cache or an unknown eid leaves the theme text empty.
		PartyTheme theme = themes == null ? null : themes.get(party.getEid());
		((TextView) findViewById(R.id.party_detail_tv_theme)).setText(theme == null ? "" : theme.getTypename());
		((TextView) findViewById(R.id.party_detail_tv_time)).setText(getString(R.string.community_party_time,
				DateUtil.formatDate(party.getBegintime(), DateUtil.TIME_FORMAT_MIN),
				DateUtil.formatDate(party.getEndtime(), DateUtil.TIME_FORMAT_MIN)));
		((TextView) findViewById(R.id.party_detail_tv_enroll_end)).setText(getString(
				R.string.community_party_enroll_end,
				DateUtil.formatDate(party.getEnrollendtime(), DateUtil.TIME_FORMAT_MIN)));
		((TextView) findViewById(R.id.party_detail_tv_address)).setText(party.getAddress());
		((TextView) findViewById(R.id.party_detail_tv_phone)).setText(getString(R.string.community_party_phone,
				party.getPhone()));
		((TextView) findViewById(R.id.party_detail_tv_money)).setText(party.getMoney() > 0
				? getString(R.string.community_party_money, String.valueOf(party.getMoney()))
				: getString(R.string.community_party_free));
		((TextView) findViewById(R.id.party_detail_tv_content)).setText(party.getContent());
		tvEnrollNum = (TextView) findViewById(R.id.party_detail_tv_enroll_num);
		btnEnroll = (Button) findViewById(R.id.party_detail_btn_enroll);
		btnEnroll.setOnClickListener(this);
		showEnroll();
	}

	private void showEnroll() {
		// An upper limit above 0 shows the count out of the limit, for example 3 of 20; otherwise
		// only the count is shown.
		tvEnrollNum.setText(party.getUpperlimit() > 0
				? getString(R.string.community_party_enroll_num_limit, party.getEnrollnum(), party.getUpperlimit())
				: getString(R.string.community_party_enroll_num, party.getEnrollnum()));
		btnEnroll.setText(party.getButtonMsg());
		// Only statuses 1 and 2 make the button clickable, and an empty message hides the button
		// entirely.
		btnEnroll.setEnabled(party.getButtonStatus() == 1 || party.getButtonStatus() == 2);
		btnEnroll.setVisibility(TextUtils.isEmpty(party.getButtonMsg()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Status 1 makes the click enroll; any other status cancels.
		final int type = party.getButtonStatus() == 1 ? EnrollPartyTask.ENROLL : EnrollPartyTask.CANCEL;
		new EnrollPartyTask(party.getId(), this, type, new EnrollPartyTask.DoneListener() {
			@Override
			public void success(int opera, int status, String msg) {
				// The count changes locally by one while the new status and message come from the
				// task; enrolling when the count is 3 shows 4.
				if (type == EnrollPartyTask.ENROLL) {
					party.setIsenroll(1);
					party.setEnrollnum(party.getEnrollnum() + 1);
				} else {
					party.setIsenroll(2);
					party.setEnrollnum(party.getEnrollnum() - 1);
				}
				party.setButtonStatus(status);
				party.setButtonMsg(msg);
				showEnroll();
			}

			@Override
			public void fail() {
			}
		}).execute();
	}
}
