/*
 * Lists service contacts parsed from the "contactList" extra and lets the user dial any of them.
 * onCreate parses the JSON once into PhoneInfo objects, and the inner PhoneAdapter reads that list
 * directly. Each row shows name, project name and avatar, plus a call button that opens the
 * dialer.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客服联系人列表："contactList" 为 team/getTeam 的整个返回
 */
public class ListPhoneActivity extends BaseActivity {
	/**
	 * Filled only in onCreate; it stays empty if parsing fails, giving an empty list rather than a
	 * crash.
	 */
	private ArrayList<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_phone_activity);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Any failure, such as a missing extra, invalid JSON or no data array, is caught and
		// logged; rows parsed before the failure are kept.
		try {
			JSONArray array = new JSONObject(getIntent().getStringExtra("contactList")).optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				phoneList.add(new PhoneInfo(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.list)).setAdapter(new PhoneAdapter());
	}

	private class PhoneAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return phoneList.size();
		}

		@Override
		public PhoneInfo getItem(int position) {
			return phoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = makeView(R.layout.list_phone_item);
			}
			final PhoneInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(info.name);
			((TextView) convertView.findViewById(R.id.tv_address)).setText(info.projectName);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			// 与拨号对话框相同：短于10个字符的头像用默认图
			if (info.icon.length() > 10) {
				PhotoLoadUtil.loadImageView(info.icon, image, R.drawable.login_user_icon);
			} else {
				image.setImageResource(R.drawable.login_user_icon);
			}
			// A new listener per bind captures this row's info, so recycled views dial the right
			// number; ACTION_DIAL only opens the dialer with the number filled in.
			convertView.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + info.telephone)));
				}
			});
			return convertView;
		}
	}
}
