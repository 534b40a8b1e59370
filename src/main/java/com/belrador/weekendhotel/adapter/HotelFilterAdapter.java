/*
 * Lists featured filter options by name and shows a check mark beside those whose ID is in the
 * public checkList, which callers edit to change the selection. Rows are recycled through a Holder
 * kept as the view's tag.
 */
package com.belrador.weekendhotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.entity.FeaturedEntity;

import java.util.ArrayList;

public class HotelFilterAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public ArrayList<FeaturedEntity> entitys;
	/**
	 * Overwritten on each getView call with the entry being bound; it carries nothing between
	 * calls.
	 */
	private FeaturedEntity entity;

	/**
	 * IDs of checked options; contains compares with equals, so IDs match by string value.
	 */
	public ArrayList<String> checkList = new ArrayList<String>();

	public HotelFilterAdapter(Context c, ArrayList<FeaturedEntity> entitys) {
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entitys = entitys;
	}

	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.hotellist_main_menu_item,
					null);
			holder.name = (TextView) convertView
					.findViewById(R.id.hotellist_main_menu_item_name);
			holder.check = (ImageView) convertView
					.findViewById(R.id.hotellist_main_menu_item_check);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		entity = entitys.get(position);

		holder.name.setText(entity.Name);

		// INVISIBLE rather than GONE keeps the check mark's space, so names stay aligned whether
		// or not they are checked.
		if (checkList.contains(entity.ID)) {
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	static class Holder {
		TextView name;
		ImageView check;

	}
}
