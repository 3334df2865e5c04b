/*
 * Shows a modal list of houses and hands the one the user taps back to the opening activity. The
 * constructor builds and shows the dialog at once, so callers only need to construct it. The inner
 * adapter renders the same list that the click handler indexes into. The choice reaches the caller
 * only through refreshAddress on the InputHandbagActivity taken from the context, after which the
 * dialog closes itself.
 */
package com.renvelor.brc.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.ui.management.InputHandbagActivity;
import com.vallevel.life.R;

import java.util.List;

public class InputHandbagHouseChouseDialog implements AdapterView.OnItemClickListener {

	private Activity context;
	private AlertDialog dialog;
	private List<PropertyHouseList> ehecdHouses;
	private PropertyHouseList selectHouse;
	/**
	 * Set only when the given context is an InputHandbagActivity; onItemClick calls it to deliver
	 * the selection.
	 */
	private InputHandbagActivity activity;

	public InputHandbagHouseChouseDialog(Activity context,
			List<PropertyHouseList> ehecdHouses) {
		this.context = context;
		if (context instanceof InputHandbagActivity) {
			this.activity = (InputHandbagActivity) context;
		}
		this.ehecdHouses = ehecdHouses;
		dialog = new AlertDialog.Builder(context).create();
		// Touches outside the dialog do not close it, but the back key still can because the
		// dialog stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		// The layout is set on the window after show(), so it replaces the content AlertDialog
		// installs when first shown.
		window.setContentView(R.layout.input_handbag_house_popup_layout);
		ImageView close_popup = (ImageView) window
				.findViewById(R.id.close_popup);
		ListView choose_house_lv = (ListView) window
				.findViewById(R.id.choose_house_lv);
		close_popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		HouseAdapter adapter = new HouseAdapter(context, ehecdHouses);
		choose_house_lv.setAdapter(adapter);
		choose_house_lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into ehecdHouses because the adapter shows that list in the
		// same order.
		this.selectHouse = ehecdHouses.get(position);
		activity.refreshAddress(selectHouse);
		dialog.dismiss();
	}

	private class HouseAdapter extends BaseAdapter {

		private List<PropertyHouseList> ehecdHouses;
		private LayoutInflater inflater;

		public HouseAdapter(Context context,
				List<PropertyHouseList> ehecdHouses) {
			this.ehecdHouses = ehecdHouses;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return ehecdHouses.size();
		}

		@Override
		public Object getItem(int position) {
			return ehecdHouses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.input_handbag_house_popup_lv, null);
				holder = new ViewHolder();
				holder.close_house_name = (TextView) convertView
						.findViewById(R.id.close_house_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Row text joins project and resource name with no separator, so "A" and "101" display
			// as "A101".
			holder.close_house_name.setText(ehecdHouses.get(position).projectName + ehecdHouses.get(position).resourceName);
			return convertView;
		}

	}

	public static class ViewHolder {
		TextView close_house_name;
	}
	
}
