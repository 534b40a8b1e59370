/*
 * Renders date maps as calendar cells showing month and day, with colors and underline chosen by
 * three flag keys; the adapter only reads the caller's list by position.
 */
package com.belrador.weekendhotel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrador.weekendhotel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	/**
	 * Each map must hold month, day, select, yestarday and today; flags are compared to "1", and a
	 * missing flag key throws a NullPointerException in getView.
	 */
	private ArrayList<HashMap<String, String>> lists;

	public CalendarAdapter(Context c, ArrayList<HashMap<String, String>> lists) {
		this.lists = lists;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh cell is inflated on every call, so the colors and underline set below start from
		// layout defaults and never need resetting.
		convertView = inflater.inflate(R.layout.my_calendar_item, null);
		LinearLayout backgroud = (LinearLayout) convertView
				.findViewById(R.id.my_calendar_ll);
		TextView month = (TextView) convertView.findViewById(R.id.month);
		TextView day = (TextView) convertView.findViewById(R.id.day);

		HashMap<String, String> entity = lists.get(position);
		month.setText(entity.get("month") + "月");
		day.setText(entity.get("day"));

		if (entity.get("select").equals("1")) {
			backgroud.setBackgroundColor(Color.rgb(65, 154, 255));
			month.setTextColor(Color.WHITE);
			day.setTextColor(Color.WHITE);
		}

		// Checked after select, so a cell flagged both select and yestarday keeps the blue
		// background but ends with gray text.
		if (entity.get("yestarday").equals("1")) {
			month.setTextColor(Color.GRAY);
			day.setTextColor(Color.GRAY);
		}

		if (entity.get("today").equals("1")) {
			day.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		return convertView;
	}

}
