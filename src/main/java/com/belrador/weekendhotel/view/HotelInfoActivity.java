/*
 * Shows a hotel's description, star rating and facilities, read from the launching Intent's "desc"
 * and "star" extras and from Utils.facilities. The description is rendered from HTML. Facilities
 * are grouped into rows inside the facilities container, which is hidden when there are none.
 * Back, from the button or the key, finishes with the exit animation.
 */
package com.belrador.weekendhotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.entity.FacilitiesEntity;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;

import java.util.ArrayList;

public class HotelInfoActivity extends Activity {

	private TextView desc;
	private TextView star;
	private LinearLayout back;
	private LinearLayout facilities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_info);
		
		findView();
		setFUI();
	}
	
	private void findView(){
		desc = (TextView)findViewById(R.id.hotel_info_desc);
		// The "desc" extra is parsed as HTML, so tags in it become formatting.
		desc.setText(Html.fromHtml(getIntent().getStringExtra("desc")));
		star = (TextView)findViewById(R.id.hotel_info_star);
		// The star extra is prefixed to a fixed suffix; a missing extra shows as "null".
		star.setText(getIntent().getStringExtra("star")+"星级酒店");
		back = (LinearLayout)findViewById(R.id.hotel_info_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		facilities =(LinearLayout)findViewById(R.id.hotel_info_facilities);
	}
	
	// lays out the facilities three per row; leftovers go in a last row
	private void setFUI(){
		ArrayList<LinearLayout> featuredItem = new ArrayList<LinearLayout>();
		// Utils.facilities must be set before this activity starts; an empty list hides the
		// section.
		int featureCount = Utils.facilities.size();
		LinearLayout itemLayout;
		LinearLayout.LayoutParams itemParam;
		FacilitiesEntity fa;
		if(featureCount == 0){
			facilities.setVisibility(View.GONE);
		} else {
			// Example with 8 facilities: count is 2, so indices 0–2 and 3–5 fill two horizontal
			// rows, and mount below is 2.
			int count = featureCount / 3;
			for (int j = 0; j < count; j++) {
				itemLayout = new LinearLayout(this);
				itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				itemLayout.setPadding(4, 2, 4, 2);
				itemLayout.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.setLayoutParams(itemParam);
				featuredItem.add(itemLayout);
				for(int i =0;i<3;i++){
					// j*3+i walks the indices row by row, three per row.
					fa = Utils.facilities.get(j*3+i);
					// Each cell inflates hotel_info_item and sets only its name text.
					View view = LayoutInflater.from(this).inflate(R.layout.hotel_info_item, null);
					TextView tv = (TextView)view.findViewById(R.id.hotel_info_facilite_name);
					tv.setText(fa.FacilityName);
					itemLayout.addView(view);
				}
				facilities.addView(itemLayout);
			}
			int mount = featureCount % 3;
			if (mount != 0) {
				// A single leftover gets its own vertical row.
				if(mount == 1){
					itemLayout = new LinearLayout(this);
					itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					itemLayout.setPadding(4, 2, 4, 2);
					itemLayout.setOrientation(LinearLayout.VERTICAL);
					itemLayout.setLayoutParams(itemParam);
					featuredItem.add(itemLayout);
					// With one leftover it is the last element, featureCount-1.
					fa = Utils.facilities.get(featureCount-1);
					View view = LayoutInflater.from(this).inflate(R.layout.hotel_info_item, null);
					TextView tv = (TextView)view.findViewById(R.id.hotel_info_facilite_name);
					tv.setText(fa.FacilityName);
					itemLayout.addView(view);
					facilities.addView(itemLayout);
				} else {
					itemLayout = new LinearLayout(this);
					itemParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					itemLayout.setPadding(4, 2, 4, 2);
					itemLayout.setOrientation(LinearLayout.HORIZONTAL);
					itemLayout.setLayoutParams(itemParam);
					featuredItem.add(itemLayout);
					for(int i =1;i<=mount;i++){
						// Leftovers are the last mount items: for 8 facilities, i = 1 and 2 give
						// indices 6 and 7.
						fa = Utils.facilities.get(featureCount-mount+i-1);
						View view = LayoutInflater.from(this).inflate(R.layout.hotel_info_item, null);
						TextView tv = (TextView)view.findViewById(R.id.hotel_info_facilite_name);
						tv.setText(fa.FacilityName);
						itemLayout.addView(view);
					}
					facilities.addView(itemLayout);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves through back() so the exit animation plays.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(){
		finish();
		MyUtils.animExit(this);
	}
}
