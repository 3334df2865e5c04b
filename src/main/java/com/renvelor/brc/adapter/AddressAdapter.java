/*
 * Shows a list of Address records as one-line text rows. Each row joins province, city, region and
 * street into a single string with no separator between them. Before joining, any part equal to
 * "null" is turned into an empty string, and that blank is written back into the Address itself,
 * so displaying a row changes the list's objects. Row views are reused through a ViewHolder kept
 * in each row's tag.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvelor.brc.bean.Address;
import com.vallevel.life.R;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
	
	private List<Address> address_list;
	private Context context;
	
	public AddressAdapter(List<Address> address_list, Context context){
		this.address_list = address_list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return address_list.size();
	}

	@Override
	public Object getItem(int position) {
		return address_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The ViewHolder is created only when a new row is inflated. A recycled row brings its holder
	 * back through getTag, so the findViewById lookup runs once per row view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
			holder.tv_other_address = (TextView) convertView.findViewById(R.id.tv_other_address);
			convertView.setTag(holder);
		} else {   
			holder = (ViewHolder) convertView.getTag();
		}
		
		// the server sends the literal text "null" for missing parts
		if(address_list.get(position).sProvince.equals("null")){
			address_list.get(position).sProvince = "";
		}
		if(address_list.get(position).sCity.equals("null")){
			address_list.get(position).sCity = "";
		}
		if(address_list.get(position).sRegion.equals("null")){
			address_list.get(position).sRegion = "";
		}
		if(address_list.get(position).sAddress.equals("null")){
			address_list.get(position).sAddress = "";
		}
		// Each part must be non-null, since equals is called on it above. Example: "GD", "null",
		// "Tianhe", "Road 1" becomes "GDTianheRoad 1".
		holder.tv_other_address.setText(address_list.get(position).sProvince+address_list.get(position).sCity+address_list.get(position).sRegion+address_list.get(position).sAddress);
		
		return convertView;
	}

	class ViewHolder {
		private TextView tv_other_address;
	}

}
