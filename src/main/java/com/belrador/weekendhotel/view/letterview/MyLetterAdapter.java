/*
 * Supplies the city list's rows, one per CityEntity, each showing the entity's Name. The item ids
 * are the positions.
 */
package com.belrador.weekendhotel.view.letterview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.entity.CityEntity;

import java.util.ArrayList;

/**
 * Rows of city names for the city list.
 */
public class MyLetterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CityEntity> entitys;

	public MyLetterAdapter(Context c, ArrayList<CityEntity> entitys) {
		inflater = LayoutInflater.from(c);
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
		// A recycled row is reused and only its text is reset. New rows are inflated without a
		// parent, so the layout root's own layout parameters are not applied from it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_select_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.city_select_item_name);
		name.setText(entitys.get(position).Name);
		return convertView;
	}
}
