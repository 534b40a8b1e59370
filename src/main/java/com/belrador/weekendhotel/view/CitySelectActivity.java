/*
 * Lets the user pick a city from a letter-indexed list that also offers three "nearby" radius
 * entries, and returns the choice to the caller with result code 2013. init loads cities from
 * CityDao, appends the nearby entries, sorts everything by pinyin and, unless Utils.isUpdate is
 * already true, starts network location updates. Picking a nearby entry before a fix parks its
 * position in SelectedItemID and shows a dialog. onLocationChanged stores the fix in Utils and
 * SharedPreferences, then replays the pick.
 */
package com.belrador.weekendhotel.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.db.CityDao;
import com.belrador.weekendhotel.entity.CityEntity;
import com.belrador.weekendhotel.utils.Configs;
import com.belrador.weekendhotel.utils.D;
import com.belrador.weekendhotel.utils.LoadingDialog;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;
import com.belrador.weekendhotel.view.letterview.LetterListView;
import com.belrador.weekendhotel.view.letterview.MyLetterAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CitySelectActivity extends Activity implements OnClickListener,AMapLocationListener {

	private LinearLayout back;
	private LetterListView letterView;
	private LoadingDialog dialog;
	private ArrayList<CityEntity> entitys;
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Position of a nearby entry waiting for a fix; -1 means none is pending.
	 */
	private int SelectedItemID = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_select);
		findView();
		init();
		dialog = LoadingDialog.createDialog(this);
		dialog.setCancelable(false);
	}
	
	private void findView(){
		back = (LinearLayout)findViewById(R.id.hotel_detail_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		letterView = (LetterListView)findViewById(R.id.city_select_letterview);
	}

	private void back(){
		// Plain RESULT_OK with no data, unlike the 2013 result that carries a chosen city.
		setResult(Activity.RESULT_OK);
		finish();
		MyUtils.animExit(this);
	}
	
	private void init(){
		ArrayList<String> sortKeys = new ArrayList<String>();
		CityDao dao = new CityDao(this);
		entitys = dao.getCitys();
		dao.close();
		
		// type 1 marks a nearby entry; pinyin "100", "200" and "300" start with digits, which
		// compareTo orders before any letter, so these sort to the top.
		CityEntity entity100 = new CityEntity();
		entity100.Name = "附近100公里";
		entity100.pinyin = "100";
		entity100.type = 1;
		entitys.add(entity100);
		
		CityEntity entity200 = new CityEntity();
		entity200.Name = "附近200公里";
		entity200.pinyin = "200";
		entity200.type = 1;
		entitys.add(entity200);
		
		CityEntity entity300 = new CityEntity();
		entity300.Name = "附近300公里";
		entity300.pinyin = "300";
		entity300.type = 1;
		entitys.add(entity300);
		
		Comparator<CityEntity> comp = new Comparator<CityEntity>() {

			@Override
			public int compare(CityEntity c1, CityEntity c2) {
				  // Every entity from the DAO needs a non-null pinyin or the sort throws.
				  return  c1.pinyin.compareTo( c2.pinyin );  
			}
		
		};
		Collections.sort(entitys,comp);
		for(CityEntity city : entitys){
			// sortKeys stays index-aligned with the sorted entitys list that the adapter shows.
			sortKeys.add(city.getSortKey());
		}
		letterView.setLetter(R.id.city_select_item_title, R.id.city_select_item_title, sortKeys);
		MyLetterAdapter adapter = new MyLetterAdapter(this,entitys);
		letterView.setAdapter(adapter);
		letterView.setOnItemClickListener(new LetterListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	OnItemSelected(position);
            }
		});
		if(!Utils.isUpdate){
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			// With no providers, tapping a nearby entry only shows a toast.
			Utils.hasLocationServer = mAMapLocManager.getAllProviders().size() > 0;
			if(Utils.hasLocationServer){
				mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 200, 10, this);
			}
		}
	}
	
	public void OnItemSelected(int position){
		// "nearby" entries wait for a location fix before being returned
		if(!Utils.isUpdate && entitys.get(position).type == 1){
			if(!Utils.hasLocationServer){
				MyUtils.showToast(this, "请先打开定位服务");
			} else {
				dialog.show();
				dialog.setMessage("定位中...");
				SelectedItemID = position;
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("city", entitys.get(position));
			setResult(2013,intent);
			finish();
			MyUtils.animExit(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates are restarted only while a fix is still needed; onPause stopped them.
		if (mAMapLocManager != null && Utils.hasLocationServer && !Utils.isUpdate) {
			mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 200, 10, this);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops and releases the location proxy so no more fixes reach this finished activity.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Utils.latitude = location.getLatitude();
			Utils.longtitude = location.getLongitude();
			Utils.city = location.getCity();
			SharedPreferences pre = getSharedPreferences(Configs.LOCATION, MODE_PRIVATE);
			// Coordinates are saved as strings under the Configs keys, written synchronously by
			// commit.
			pre.edit().putString(Configs.LOCATION_CITY, Utils.city).putString(Configs.LOCATION_LATITUDE, Utils.latitude+"").putString(Configs.LOCATION_LONGTITUDE, Utils.longtitude+"").commit();
			// Set before the replay below so OnItemSelected returns the entry instead of waiting
			// again.
			Utils.isUpdate = true;
			D.d("所在城市："+Utils.city);
			// Only a pending nearby pick is replayed; other fixes just update Utils.
			if(SelectedItemID != -1){
				dialog.dismiss();
				OnItemSelected(SelectedItemID);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
