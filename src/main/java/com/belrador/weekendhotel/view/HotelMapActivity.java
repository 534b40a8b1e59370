/*
 * Shows one hotel as a titled marker on a map centred on it. The position comes from two String
 * extras parsed as doubles. The map view's lifecycle calls are forwarded from this activity's own,
 * so that the map can be created, paused, resumed, saved and released along with the activity.
 */
package com.belrador.weekendhotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.utils.MyUtils;

/**
 * One hotel on the map: the "latitude" and "longitude" extras (Strings), with "name" as title.
 */
public class HotelMapActivity extends Activity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_map);
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.hotel_map_title_tv)).setText(name);
		findViewById(R.id.hotel_map_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		mapView = (MapView) findViewById(R.id.index_map);
		// The map view must get onCreate with the saved state before getMap is used below.
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		// A missing extra makes parseDouble throw NullPointerException, and a non-number throws
		// NumberFormatException, so the activity fails to start.
		LatLng position = new LatLng(Double.parseDouble(getIntent().getStringExtra("latitude")),
				Double.parseDouble(getIntent().getStringExtra("longitude")));
		aMap.addMarker(new MarkerOptions().position(position).title(name));
		// Zoom 15, with no tilt and no rotation, aimed at the marker.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 15f, 0f, 0f)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it always goes through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		finish();
		MyUtils.animExit(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
