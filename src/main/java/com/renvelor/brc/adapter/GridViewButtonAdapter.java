/*
 * Grid adapter for home-screen buttons that a drag gesture can reorder. Each cell shows an icon
 * loaded from the item's image path, a name and an update badge. During a drag the caller hides
 * the cell being dragged with setHideItem, then commits the move with reorderItems, which reorders
 * the shared data list and saves it under a key chosen by the type passed to the constructor.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GridViewButtonAdapter extends SimpleAdapter<HomeInfo> implements DragGridBaseAdapter {

	/**
	 * Position of the cell drawn invisible while it is dragged; -1 hides none.
	 */
	private int mHidePosition = -1;
	/**
	 * Picks the save key in reorderItems: 1, 2 or 3. Any other value reorders without saving.
	 */
	private int flag;

	public GridViewButtonAdapter(Activity activity, List<HomeInfo> data, int i, int type) {
		super(data, activity, i);
		this.flag = type;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup group) {
		// A new view is built on every call and convertView is ignored, so visibility set for the
		// hidden cell never leaks into other positions.
		View mView = makeView();
		try {
			ImageButton mButton = (ImageButton) mView.findViewById(R.id.home_btn);
			TextView mTextView = (TextView) mView.findViewById(R.id.home_tv);
			ImageView mView2 = (ImageView) mView.findViewById(R.id.new_info);

			// a non-numeric module aborts the binding of this item
			Integer.parseInt(getItem(i).getModule());

			boolean isDisplay = getItem(i).getDisplayUpdateStatus();
			if (isDisplay) {
				mView2.setVisibility(View.VISIBLE);
			} else {
				mView2.setVisibility(View.GONE);
			}

			String imageUrl = getItem(i).getImg();
			if (!StringUtils.isEmpty(imageUrl)) {
				// Relative image paths get a host prefix, and the host depends on the stored
				// tenancyId.
				if (!imageUrl.startsWith("http")) {
					SpUtil sp = new SpUtil(activity);
					if (imageUrl.startsWith("./")) {
						// replaceFirst takes a regex in which "." matches any character, but the
						// path starts with "./", so the dot is what gets removed: "./img/a.png"
						// becomes "/img/a.png".
						imageUrl = imageUrl.replaceFirst(".", "");
					}
					if ("1".equals(sp.getStringValue("tenancyId", AppConfig.APP_TYPE))) {
						imageUrl = "http://weblink-a.example" + imageUrl;
					} else {
						imageUrl = "http://weblink-b.example" + imageUrl;
					}
				}
				PhotoLoadUtil.loadImageView(imageUrl, mButton, new ColorDrawable(android.graphics.Color.TRANSPARENT),
						0);
			}
			mTextView.setText(getItem(i).getName());
		} catch (Exception e) {
			// A failure skips the rest of the binding, but the hide check below still runs.
			e.printStackTrace();
		}
		if (i == mHidePosition) {
			mView.setVisibility(View.INVISIBLE);
		}
		return mView;
	}

	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		HomeInfo temp = data.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(data, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(data, i, i - 1);
			}
		}
		data.set(newPosition, temp);

		switch (flag) {
		case 1:
			AppContext.getInstance().saveObject((Serializable) data, "HomeInfo.data");
			break;
		case 2:
			AppContext.getInstance().saveObject((Serializable) data, "LifeInfo.data");
			break;
		case 3:
			AppContext.getInstance().saveObject((Serializable) data, "StewardInfo.data");
			break;
		}

	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

}
