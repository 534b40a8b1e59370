/*
 * Lists tourist attractions and lets the user switch between a list and a map of markers for the
 * same set. getDistence sorts every stored attraction into 0–100, 100–200 and 200–300 distance
 * bands from the saved device position, and getAttractions builds the list for one chosen
 * district; LoadListData copies one of these into currentEntity. currentEntity is what the list
 * adapter, the markers, the theme filter and the sort menu all read and replace. The text of the
 * select label decides which band's theme list the filter menu and OnItemListener use, so the
 * label must always match the loaded set. needRefresh tells onCameraChangeFinish whether a camera
 * move came from the code or from the user panning the map.
 */
package com.belrador.weekendhotel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.LatLngBounds.Builder;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.mobclick.android.MobclickAgent;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.adapter.HotelFilterAdapter;
import com.belrador.weekendhotel.adapter.IndexAdapter;
import com.belrador.weekendhotel.db.AttractionDao;
import com.belrador.weekendhotel.entity.AttractionEntity;
import com.belrador.weekendhotel.entity.CityEntity;
import com.belrador.weekendhotel.entity.FeaturedEntity;
import com.belrador.weekendhotel.utils.Configs;
import com.belrador.weekendhotel.utils.D;
import com.belrador.weekendhotel.utils.LoadingDialog;
import com.belrador.weekendhotel.utils.MyDialog;
import com.belrador.weekendhotel.utils.MyDialogListener;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

@SuppressLint("InlinedApi")
public class IndexActivity extends Activity implements OnMarkerClickListener,
		OnClickListener, OnCameraChangeListener, AMapLocationListener, OnMapLoadedListener {

	/**
	 * Ascending scale steps used by initMapPosition to turn a bounding-box distance into a zoom
	 * level; the zoom comes from the array index, so adding or removing entries changes every zoom
	 * it picks.
	 */
	public static final int[] SCALE = {1,20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000,
			50000, 100000, 200000, 500000, 1000000, 2000000, 5000000 };					
	
	private ListView listView;
	private IndexAdapter adapter;
	private ImageView map;
	private MapView mapView;
	private LinearLayout cityBlock;
	private LinearLayout filter;
	private LinearLayout sort;
	private TextView select;
	private TextView num;
	private ImageView index_sort_iv;
	
	private AMap aMap;
	
	/**
	 * When false, the next onCameraChangeFinish skips reloading attractions for the visible region
	 * and then sets this back to true, so only a move made by the user replaces the list.
	 */
	private boolean needRefresh = true;
	/**
	 * True while the list is shown; list-mode updates go to the adapter, map-mode updates go to
	 * markers and camera.
	 */
	private boolean showListView = true;

	/**
	 * Time of the last Back press, checked by onKeyDown for the double-press exit.
	 */
	private long oldTime;
	/**
	 * Markers now on the map; each marker's title is an attraction ID, which addMarker and
	 * onMarkerClick rely on.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	/**
	 * Every stored attraction, sorted by distence after getDistence runs.
	 */
	private ArrayList<AttractionEntity> entitys = new ArrayList<AttractionEntity>();
	/**
	 * Attractions of the chosen district, or of the visible map region; the filter menu starts
	 * from this list when no distance band is selected.
	 */
	private ArrayList<AttractionEntity> cityEntitys = new ArrayList<AttractionEntity>();
	/**
	 * Theme list and its name index for cityEntitys; addThemes keeps the two in step.
	 */
	private ArrayList<FeaturedEntity> fcity = new ArrayList<FeaturedEntity>();
	private ArrayList<String> scity = new ArrayList<String>();

	/**
	 * Band lists filled together by getDistence; each fN is the theme list for its entityN, and sN
	 * holds the names already added.
	 */
	private ArrayList<AttractionEntity> entity100 = new ArrayList<AttractionEntity>();
	private ArrayList<FeaturedEntity> f100 = new ArrayList<FeaturedEntity>();
	private ArrayList<String> s100 = new ArrayList<String>();
	private ArrayList<AttractionEntity> entity200 = new ArrayList<AttractionEntity>();
	private ArrayList<FeaturedEntity> f200 = new ArrayList<FeaturedEntity>();
	private ArrayList<String> s200 = new ArrayList<String>();
	private ArrayList<AttractionEntity> entity300 = new ArrayList<AttractionEntity>();
	private ArrayList<FeaturedEntity> f300 = new ArrayList<FeaturedEntity>();
	private ArrayList<String> s300 = new ArrayList<String>();

	private ArrayList<AttractionEntity> currentEntity = new ArrayList<AttractionEntity>();// 列表中展示的东西，是排序了的
	
	private LocationManagerProxy mAMapLocManager = null;				//当自己去连高德的sdk时，用到的对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index);
		// Utils.screenWidth is shared across screens, so it is measured only while it is still 0.
		if (Utils.screenWidth==0) {
			Utils.screenWidth=this.getWindowManager().getDefaultDisplay().getWidth();	
		}
		//初始化页面元素
		findView();
		//先初始化mapView
		mapView = (MapView) findViewById(R.id.index_index_map);
		// The MapView gets the saved state before initMap asks it for its map.
		mapView.onCreate(savedInstanceState);
		initMap();
		//获取景点数据
		getDistence();
		//处理get数据
		Intent intent = getIntent();
		// A caller that already has a list sends it with "type" true, along with a title and a
		// theme list; the theme list is stored under the band whose label matches the title, and
		// any other title is treated as a district.
		if (intent.getBooleanExtra("type", false)) {
			currentEntity = intent.getParcelableArrayListExtra("data");
			Collections.sort(currentEntity, comparator);
			select.setText(intent.getStringExtra("title"));
			adapter.setEntity(currentEntity);
			adapter.notifyDataSetChanged();
			if (select.getText().equals("附近100公里")) {
				f100 = intent.getParcelableArrayListExtra("featured");
			}else if (select.getText().equals("附近200公里")) {
				f200 = intent.getParcelableArrayListExtra("featured");
			}else if (select.getText().equals("附近300公里")) {
				f300 = intent.getParcelableArrayListExtra("featured");
			}else {
				fcity = intent.getParcelableArrayListExtra("featured");
				cityEntitys.clear();
				cityEntitys.addAll(currentEntity);
			}
		} else {
			// With no list passed in, the saved choice is reloaded; type 1 means a distance band,
			// which needs a location fix before distances mean anything.
			CityEntity city = GetDefaultOrLastSelectedItem();
			
			if (city.type==1) {
				LocationAndLoadListData();		//定位到当前位置并显示附近景点
			}else {
				LoadListData(city);				//根据上一次选择的城市或者系统城市显示城市景点
			}
		}
	}

	private LoadingDialog dialog;
	/**
	 * Shows a blocking dialog and asks the map SDK for network location updates;
	 * onLocationChanged(AMapLocation) then loads the list. If no provider exists, only a toast is
	 * shown and the list stays as it is.
	 */
	private void LocationAndLoadListData() {
		dialog=LoadingDialog.createDialog(this);
		dialog.setCancelable(false);
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		Utils.hasLocationServer  = mAMapLocManager.getAllProviders().size() > 0;
		if (Utils.hasLocationServer) {
			dialog.show();
			dialog.setMessage("定位中...");
			// Arguments follow the SDK's requestLocationUpdates(provider, minTime, minDistance,
			// listener) order; this activity is the listener.
			mAMapLocManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 200, 10, this);
		}else {
			Toast.makeText(this, "请打开定位服务或重新选择城市", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		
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
	@Override
	public void onLocationChanged(AMapLocation location){
		// A fix is ignored while the map is shown, and updates keep coming until one arrives in
		// list mode.
		if (location!=null&&showListView) {
			dialog.dismiss();
			Utils.latitude = location.getLatitude();
			Utils.longtitude = location.getLongitude();
			Utils.city =location.getCity();
			
			// The city and coordinates are saved so that later starts can compute distances before
			// a new fix arrives.
			SharedPreferences pre = getSharedPreferences(Configs.LOCATION, MODE_PRIVATE);
			pre.edit().putString(Configs.LOCATION_CITY, Utils.city)
			.putString(Configs.LOCATION_LATITUDE, Utils.latitude+"").putString(Configs.LOCATION_LONGTITUDE, Utils.longtitude+"")
			.commit();
			// Setting isUpdate lets getDistence and getAttractions compute distances from the new
			// position.
			Utils.isUpdate = true;
			D.d("所在城市："+Utils.city);
			CityEntity city = GetDefaultOrLastSelectedItem();
			// Reloads whichever selection was saved, now that a position exists.
			LoadListData(city);
			
			// Only one fix is wanted, so updates stop and the manager is released.
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
	}
	/**
	 * Looks up the views, attaches the list adapter and click listeners, and sets up the list's
	 * entry animation.
	 */
	private void findView() {

		listView = (ListView) findViewById(R.id.index_list);
		adapter = new IndexAdapter(this, entitys,this,listView);
		listView.setAdapter(adapter);
		// Each row fades in over 500 ms and slides down from one row-height above over 100 ms; the
		// 0.5 delay staggers rows by half the animation length.
		AnimationSet set = new AnimationSet(true);
		// 透明度动画
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		// 位移动画
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		listView.setLayoutAnimation(controller);

		map = (ImageView) findViewById(R.id.index_map);
		map.setOnClickListener(this);

		select = (TextView) findViewById(R.id.index_distence);
		cityBlock = (LinearLayout)findViewById(R.id.cityblock);
		cityBlock.setOnClickListener(this);
		num = (TextView) findViewById(R.id.index_num);
		filter = (LinearLayout) findViewById(R.id.index_filter);
		filter.setOnClickListener(this);

		sort = (LinearLayout) findViewById(R.id.index_sort);
		sort.setOnClickListener(this);
		
		index_sort_iv = (ImageView) findViewById(R.id.index_sort_iv);
	}

	/**
	 * Returns the 0–100 band, refilling all three bands if this one is empty; an empty band stays
	 * empty when Utils.isUpdate is false, because getDistence then does nothing.
	 */
	private ArrayList<AttractionEntity> GetEntity100() {
		if (entity100.size() == 0) {
			getDistence();
		}
		return entity100;
	}

	private ArrayList<AttractionEntity> GetEntity200() {
		if (entity200.size() == 0) {
			getDistence();
		}
		return entity200;
	}

	private ArrayList<AttractionEntity> GetEntity300() {
		if (entity300.size() == 0) {
			getDistence();
		}
		return entity300;
	}
	/**
	 * Reloads every attraction and splits it into bands by the distance from Utils' saved
	 * position. A distance of 100 goes to the first band and 150 to the second; anything over 300
	 * gets a distence but joins no band. Nothing happens until a position has been saved, that is
	 * while Utils.isUpdate is false.
	 */
	private void getDistence() {
		if (Utils.isUpdate) {
			AttractionDao dao = new AttractionDao(this);
			entitys = dao.getAllAttraction();
			dao.close();
			
			// The bands and their theme lists are cleared together, so the theme IDs restart at
			// "0" and stay equal to row positions.
			entity100.clear();
			f100.clear();
			s100.clear();
			
			entity200.clear();
			f200.clear();
			s200.clear();
			
			entity300.clear();
			f300.clear();
			s300.clear();
			for (AttractionEntity entity : entitys) {
				int distence = MyUtils.getDistence(entity.Glon, entity.Glat,
						Utils.longtitude, Utils.latitude);
				entity.distence = distence;
				
				// Themes is a comma-separated string; each piece becomes a filter option for the
				// band the attraction falls in.
				String[] themes = entity.Themes.split(",");
				if (distence <= 100) {
					addThemes(themes, f100, s100);
					entity100.add(entity);
				}else if(distence <= 200){
					addThemes(themes, f200, s200);
					entity200.add(entity);
				}else if(distence <= 300){
					addThemes(themes, f300, s300);
					entity300.add(entity);
				}
			}
			Collections.sort(entitys,comparator);
			Collections.sort(entity100,comparator);
			Collections.sort(entity200,comparator);
			Collections.sort(entity300,comparator);
		}
	}

	/**
	 * Adds the themes that names does not hold yet to featureds. Each theme's ID is its index in
	 * its own list ("0", "1", ...). OnItemListener relies on this when it reads the ID back by row
	 * position.
	 */
	private void addThemes(String[] themes, ArrayList<FeaturedEntity> featureds, ArrayList<String> names) {
		// Example: themes "a,b" and then "b,c" give IDs a=0, b=1, c=2, because b is found in names
		// and skipped the second time.
		for (String string : themes) {
			if (!names.contains(string)) {
				FeaturedEntity f = new FeaturedEntity();
				f.ID = featureds.size() + "";
				f.Name = string;
				featureds.add(f);
				names.add(string);
			}
		}
	}

	/**
	 * Sorts nearest first by distence; comparator2 below is the same order reversed.
	 */
	Comparator<AttractionEntity> comparator = new Comparator<AttractionEntity>() {
		@Override
		public int compare(AttractionEntity c1, AttractionEntity c2) {
			// Compares explicitly instead of subtracting, so each result is -1, 0 or 1.
			return c1.distence > c2.distence ? 1 : (c1.distence < c2.distence ? -1 : 0);
		}
	};
	Comparator<AttractionEntity> comparator2 = new Comparator<AttractionEntity>() {
		@Override
		public int compare(AttractionEntity c1, AttractionEntity c2) {
			return c1.distence < c2.distence ? 1 : (c1.distence > c2.distence ? -1 : 0);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// oldTime starts at 0, so the first press always shows the toast; a second press
			// within 2000 ms finishes and exits the process.
			if ((currentTime - oldTime) < 2000) {
				finish();
				System.exit(0);
			} else {
				Toast.makeText(IndexActivity.this, "再按一次退出", Toast.LENGTH_LONG)
						.show();
				oldTime = currentTime;
			}
		}
		// Back is reported as handled; other keys go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * thisSort is the choice being made in the open sort menu; currentSort is the one applied, "0"
	 * for nearest first and "1" for farthest first.
	 */
	private String thisSort = "0";
	private String currentSort = "0";
	/**
	 * Set by LoadListData so that the next filter menu builds a new adapter for the new theme
	 * list.
	 */
	private boolean reLoad = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// The check uses the result code, not the request code; the city picker is expected to
		// return 2013 with a CityEntity in the "city" extra.
		if (resultCode==2013) {
			
		CityEntity city = (CityEntity) data.getSerializableExtra("city");
		// Saved first, so that a later location fix or a restart reloads this choice.
		SaveLastSelectedItem(city);	
		LoadListData(city);
		}
	}
	/**
	 * Makes the given selection the current set, resets the sort to nearest first, and clears any
	 * checked themes. A type 1 city stands for a distance band named by its pinyin "100", "200" or
	 * "300"; any other type loads that district. The new set then goes to the list or, in map
	 * mode, to the camera and markers, and the count label is updated.
	 */
	private void LoadListData(CityEntity city) {
		reLoad = true;
		currentSort="0";
		if (city.type==1) {
			if (city.pinyin.equals("100")) {
				MobclickAgent.onEvent(this, "SetDistanceFilter", 100);
				currentEntity.clear();
				currentEntity.addAll(GetEntity100());
			}else if (city.pinyin.equals("200")) {
				MobclickAgent.onEvent(this, "SetDistanceFilter", 200);
				currentEntity.clear();
				currentEntity.addAll(GetEntity200());
			}else if (city.pinyin.equals("300")) {
				MobclickAgent.onEvent(this, "SetDistanceFilter", 300);
				currentEntity.clear();
				currentEntity.addAll(GetEntity300());
			}
			// The band lists are already sorted, but sorting again keeps currentEntity nearest
			// first whatever it held before.
			Collections.sort(currentEntity, comparator);
			if (showListView) {
				adapter.setEntity(currentEntity);
				adapter.notifyDataSetChanged();
			}else {
				needRefresh = false;		// 这个是在moveCamera之前设置的，moveCamera中连带着移动之后的回调，都不执行
				initMapPosition();
				addMarker();
			}
			select.setText(city.Name);
			if (filterAdapter!=null) {
				filterAdapter.checkList.clear();
			}
		}else {
			MobclickAgent.onEvent(this, "SetCityFilter",city.Name);
			select.setText(city.Name);
			// Also rebuilds fcity/scity, which the filter menu uses for a district.
			getAttractions(city);// 查询此城市下的景点

			currentEntity.clear();
			currentEntity.addAll(cityEntitys);
			if (showListView) {
				adapter.setEntity(currentEntity);
				adapter.notifyDataSetChanged();
			}else {
				needRefresh = false;		// 这个是在moveCamera之前设置的，moveCamera中连带着移动之后的回调，都不执行	
				initMapPosition();
				addMarker();
			}
				
			if (filterAdapter!=null) {
				filterAdapter.checkList.clear();
			}
		}
		num.setText("全部" + currentEntity.size() + "个");
	}

	/**
	 * Builds cityEntitys from the attractions whose DistrictID equals the city's ID, sorted by
	 * centerDistence, the distance from the city's own coordinates. distence, from the device, is
	 * refreshed only when a position exists.
	 */
	private void getAttractions(CityEntity city) {
		cityEntitys.clear();
		fcity.clear();
		scity.clear();
		AttractionDao attDao = new AttractionDao(this);
		ArrayList<AttractionEntity> attractionEntity = attDao.getAllAttraction();
		attDao.close();
		for (AttractionEntity entity : attractionEntity) {
			if (entity.DistrictID.equals(city.ID)) {
				int distence = MyUtils.getDistence(entity.Glon, entity.Glat,
						city.lon, city.lat);
				if (Utils.isUpdate) {
					entity.distence = MyUtils.getDistence(entity.Glon,
							entity.Glat, Utils.longtitude, Utils.latitude);
				}
				entity.centerDistence = distence;
				cityEntitys.add(entity);
				// 此城市景点的主题，供筛选
				addThemes(entity.Themes.split(","), fcity, scity);
			}
		}

		Comparator<AttractionEntity> com1 = new Comparator<AttractionEntity>() {
			@Override
			public int compare(AttractionEntity c1, AttractionEntity c2) {

				return c1.centerDistence > c2.centerDistence ? 1 : (c1.centerDistence < c2.centerDistence ? -1 : 0);
			}
		};
		Collections.sort(cityEntitys, com1);
	}
	
	/**
	 * Opens the theme filter at the bottom of the screen. Each time it opens, currentEntity is
	 * reset to the unfiltered set for the current label, so OK filters from the full set rather
	 * than narrowing an earlier result.
	 */
	private void showFilterMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.hotellist_main_menu_filter, null);
		final PopupWindow menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ImageView close =(ImageView) view.findViewById(R.id.hotellist_main_menu_close);
		ListView lv = (ListView) view.findViewById(R.id.hotellist_main_menu_lv);
		lv.setOnItemClickListener(new OnItemListener());
		
		// The adapter is rebuilt only after a reload or on first use, so checked themes survive
		// closing and reopening the menu for the same selection.
		if (reLoad||filterAdapter==null) {
			reLoad=false;
			
			if (select.getText().equals("附近100公里")) {
				filterAdapter = new HotelFilterAdapter(this, f100);
				currentEntity.clear();
				currentEntity.addAll(GetEntity100());
			}else if (select.getText().equals("附近200公里")) {
				filterAdapter = new HotelFilterAdapter(this, f200);
				currentEntity.clear();
				currentEntity.addAll(GetEntity200());
			}else if (select.getText().equals("附近300公里")) {
				filterAdapter = new HotelFilterAdapter(this, f300);
				currentEntity.clear();
				currentEntity.addAll(GetEntity300());
			}else {
				filterAdapter = new HotelFilterAdapter(this, fcity);
				currentEntity.clear();
				currentEntity.addAll(cityEntitys);
			}
		}
		
		if (select.getText().equals("附近100公里")) {
			currentEntity.clear();
			currentEntity.addAll(GetEntity100());
		}else if (select.getText().equals("附近200公里")) {
			currentEntity.clear();
			currentEntity.addAll(GetEntity200());
		}else if (select.getText().equals("附近300公里")) {
			currentEntity.clear();
			currentEntity.addAll(GetEntity300());
		}else {		
			currentEntity.clear();
			currentEntity.addAll(cityEntitys);
		}
		
		lv.setAdapter(filterAdapter);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});
		Button sure =(Button) view.findViewById(R.id.hotellist_main_menu_sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, currentEntity keeps the unfiltered set filled in when the
				// menu opened.
				int size = filterAdapter.checkList.size();				
				if (size > 0) {
					StringBuffer sb = new StringBuffer();
					ArrayList<AttractionEntity> temEntity = new ArrayList<AttractionEntity>();
					// An attraction is kept if its Themes string contains any checked theme name
					// as a substring, so checking two themes gives their union; contains() stops
					// an attraction from being added twice.
					for (FeaturedEntity e : filterAdapter.entitys) {
						String id = e.ID;
						if (filterAdapter.checkList.contains(id)) {
							sb.append(e.Name);
							for (AttractionEntity entity : currentEntity) {
								if (entity.Themes.contains(e.Name)) {
									if (!temEntity.contains(entity)) {
										temEntity.add(entity);
									}
								}
							}
						}
					}
					currentEntity = temEntity;
					// The filtered list is a new object, so it is sorted again in the order the
					// sort menu last applied.
					Collections.sort(currentEntity, currentSort.equals("0")? comparator:comparator2);
				}
				if (showListView) {
					adapter.setEntity(currentEntity);					
					adapter.notifyDataSetChanged();
				}else {
					needRefresh = false;		// 这个是在moveCamera之前设置的，moveCamera中连带着移动之后的回调，都不执行					
					initMapPosition();
					addMarker();
				}
				num.setText("全部" + currentEntity.size() + "个");
				menu.dismiss();
			}
		});

		menu.setFocusable(true);
		menu.setAnimationStyle(R.style.menu_show);
		menu.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		// 设置外部可点击
		menu.setOutsideTouchable(true);
		menu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menu.update();
	}
	
	/**
	 * Offers nearest-first and farthest-first; the third row and its divider are hidden. A tap
	 * only moves the check mark via thisSort, and the choice is applied only when OK is pressed.
	 */
	private void showSortMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.hotellist_main_menu_sort, null);
		final PopupWindow menu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ImageView close = (ImageView) view.findViewById(R.id.hotellist_main_menu_sort_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
			}
		});		
		final ImageView firstCheck = (ImageView) view.findViewById(R.id.hotellist_main_menu_sort_first);
		final ImageView secondCheck = (ImageView) view.findViewById(R.id.hotellist_main_menu_sort_second);
		final ImageView thirdCheck = (ImageView) view.findViewById(R.id.hotellist_main_menu_sort_third);
		TextView first = (TextView) view.findViewById(R.id.hotellist_main_first_tv);
		first.setText("从近到远");
		TextView second = (TextView) view.findViewById(R.id.hotellist_main_second_tv);
		second.setText("从远到近");
		
		thisSort = currentSort;
		if (thisSort.equals("0")) {
			firstCheck.setVisibility(View.VISIBLE);
		}else if(thisSort.equals("1")){
			secondCheck.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout firstL = (RelativeLayout) view.findViewById(R.id.hotellist_main_menu_sort_first_rl);
		firstL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				thisSort = "0";
				firstCheck.setVisibility(View.VISIBLE);
				secondCheck.setVisibility(View.INVISIBLE);
				thirdCheck.setVisibility(View.INVISIBLE);				
			}
		});		
		RelativeLayout secondL = (RelativeLayout) view.findViewById(R.id.hotellist_main_menu_sort_second_rl);
		secondL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				thisSort = "1";
				firstCheck.setVisibility(View.INVISIBLE);
				secondCheck.setVisibility(View.VISIBLE);
				thirdCheck.setVisibility(View.INVISIBLE);					
			}
		});
		RelativeLayout thirdL = (RelativeLayout) view.findViewById(R.id.hotellist_main_menu_sort_third_rl);
		thirdL.setVisibility(View.GONE);
		view.findViewById(R.id.hotellist_main_menu_line3).setVisibility(View.GONE);
		Button sure = (Button) view.findViewById(R.id.hotellist_main_menu_sure);
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.dismiss();
				// Sorts currentEntity in place, then asks the list adapter to redraw.
				currentSort = thisSort;
				if (currentSort.equals("0")) {
					Collections.sort(currentEntity,comparator);
				}else if(currentSort.equals("1")){
					Collections.sort(currentEntity,comparator2);
				}
				adapter.notifyDataSetChanged();
			}
		});
		menu.setFocusable(true);
		menu.setAnimationStyle(R.style.menu_show);
		menu.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		// 设置外部可点击
		menu.setOutsideTouchable(true);
		menu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		menu.update();
	}
	
	@Override
	public void onClick(View v) {
		// Toggling views: entering the map disables sorting and frames the current set unless the
		// map is already showing its own region, and returning to the list shows whatever set the
		// map left in currentEntity.
		if (v == map) {
			if (showListView) {
				MobclickAgent.onEvent(this, "ToAttractionMap");
				flipit(listView, mapView);
				showListView = false;

				map.setImageResource(R.drawable.navibar_list);
				index_sort_iv.setImageResource(R.drawable.toolbar_sort_select);
				sort.setEnabled(false);

				if (!select.getText().equals("当前地图")) {
					initMapPosition();
				}
				// Set after initMapPosition so the camera-finish callback of that animation does
				// not swap in the visible-region list.
				needRefresh = false;
			} else {
				MobclickAgent.onEvent(this, "ToAttractionList");
				flipit(mapView, listView);
				showListView = true;
				
				map.setImageResource(R.drawable.navibar_map);
				index_sort_iv.setImageResource(R.drawable.toolbar_sort_selector);
				sort.setEnabled(true);
				
				adapter.setEntity(currentEntity);
				adapter.notifyDataSetChanged();
			}
			
		} else if (v == cityBlock) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			// The result comes back through onActivityResult.
			startActivityForResult(intent, 2013);
			MyUtils.animEnter(this);
		} else if (v == filter) {
			showFilterMenu();
		} else if (v == sort) {
			showSortMenu();
		}
	}
	/**
	 * Plays the "back" animation on the outgoing view; only when it ends are the visibilities
	 * swapped and the "font" animation started on the incoming view, so the two views never show
	 * together.
	 */
	private void flipit(final View gone, final View visiable) {
		Animation aniback = AnimationUtils.loadAnimation(this, R.anim.back);
		aniback.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				gone.setVisibility(View.GONE);
				visiable.setVisibility(View.VISIBLE);
				Animation anifront = AnimationUtils.loadAnimation(IndexActivity.this,R.anim.font);
				visiable.startAnimation(anifront);
			} 
		});
		gone.startAnimation(aniback);
	}
	
	private void initMap() {
		// Listeners are registered only once; later calls do nothing.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnCameraChangeListener(this);
			// Centres on the first current attraction at zoom 4; needRefresh is cleared so this
			// move does not load the visible region.
			if (currentEntity.size()>0) {
				needRefresh =false;
				AttractionEntity entity = currentEntity.get(0);
				LatLng position = new LatLng(entity.Glat, entity.Glon);
				aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, 4f, 0f, 0f)));
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// After a move by the user, the list becomes every attraction inside the visible
		// rectangle, with distences from the device. Min/max of both corners are taken, so the
		// corner order does not matter.
		if (needRefresh) {
			VisibleRegion visibleRegion = aMap.getProjection()
					.getVisibleRegion();
			LatLngBounds latLngBounds = visibleRegion.latLngBounds;
			double Nlat = latLngBounds.northeast.latitude;
			double Nlon = latLngBounds.northeast.longitude;
			double Slat = latLngBounds.southwest.latitude;
			double Slon = latLngBounds.southwest.longitude;
			double minLat = Math.min(Nlat, Slat);
			double maxLat = Math.max(Nlat, Slat);
			double minLon = Math.min(Nlon, Slon);
			double maxLon = Math.max(Nlon, Slon);
			AttractionDao dao = new AttractionDao(this);
			ArrayList<AttractionEntity> entitys = dao.getAllAttraction();
			dao.close();

			currentEntity.clear();
			fcity.clear();
			scity.clear();
			for (AttractionEntity entity : entitys) {
				if (minLat <= entity.Glat && entity.Glat <= maxLat
						&& minLon <= entity.Glon && entity.Glon <= maxLon) {
					// distence is measured from the device position, unlike centerDistence for a
					// district.
					entity.distence = getAttDistence(entity.Glon, entity.Glat);
					currentEntity.add(entity);
					addThemes(entity.Themes.split(","), fcity, scity);
				}
			}
			// the theme filter starts from this region's list, as from a city's
			cityEntitys.clear();
			cityEntitys.addAll(currentEntity);
			select.setText("当前地图");
			num.setText("全部" + currentEntity.size() + "个");
			addMarker();
		}
		// Reset after every callback, so one false value skips exactly one camera change.
		needRefresh = true;
	}

	private int getAttDistence(double Glon, double Glat) {
		int distence = MyUtils.getDistence(Glon, Glat, Utils.longtitude,
				Utils.latitude);
		return distence;
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Brings the markers in line with currentEntity, matching by attraction ID. First removes
	 * markers whose ID is no longer in the set, then adds markers for attractions that have none,
	 * so markers that are still in the set are not rebuilt.
	 */
	private void addMarker() {
		// 删除无效的Marker
		Iterator<Marker> iterator = markers.iterator();
		for (; iterator.hasNext();) {
			Marker marker = iterator.next();
			boolean isHas = false;
			for (int i = 0, size = currentEntity.size(); i < size; i++) {
				AttractionEntity entity = currentEntity.get(i);
				if (entity.ID.equals(marker.getTitle())) {
					isHas = true;
				}
			}
			if (!isHas) {
				iterator.remove();
				marker.remove();
				markers.remove(marker);
			}
		}
		
		int size = currentEntity.size();
		for (int i = 0; i < size; i++) {
			AttractionEntity entity = currentEntity.get(i);
			boolean isHas = false;
			
				for (Marker marker : markers) {
					if (marker.getTitle().equals(entity.ID)) {
						isHas = true;
					}
				}
			if (!isHas) {
				// The icon is a bitmap of the inflated marker layout showing the short name and
				// district, and the title stores the ID for onMarkerClick.
				LatLng position = new LatLng(entity.Glat, entity.Glon);
						Marker marker = aMap.addMarker(new MarkerOptions()
								.position(position).title(entity.ID).icon(
										BitmapDescriptorFactory
												.fromBitmap(getViewBitmap(getView(entity))))
								.perspective(true).draggable(true));
						markers.add(marker);
			}
		}
	}
	
	/**
	 * Fits the camera to all current markers with 10 pixels of padding; nothing happens when there
	 * are no markers.
	 */
	public void MoveCamera(){
		if (markers.size()>0) {
				Builder bounds = new LatLngBounds.Builder();
		        for(int i = 0;i < markers.size();i++){
		        	bounds.include(markers.get(i).getPosition());
		        }
		        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), 10);
		        aMap.moveCamera(cu);
		}
	}

	// 全部marker的时候
	private void initMapPosition() {
		// Centres on the mean coordinate of the set and picks a zoom from the distance between its
		// corners. For example, if that distance comes back as 30, it is scaled to 30000; scanning
		// SCALE from the top, the first step below it is 25000 at index 11, so the zoom is 19 − 11
		// + 2 = 10. A single attraction, or a distance of 0, keeps zoom 8.
		if (currentEntity.size()>0) {
			//计算平均经纬度
			double totalLat=0,totalLon=0;
			double maxLon=0,minLon=100000,maxLat=0,minLat=100000;
			int zoom = 8;
			for (int i = 0; i < currentEntity.size(); i++) {
				
				AttractionEntity entity = currentEntity.get(i);
				LatLng position = new LatLng(entity.Glat, entity.Glon);
				
				totalLat +=position.latitude;
				totalLon += position.longitude;
				
				if (maxLat<position.latitude) {
					maxLat = position.latitude;
				}
				if (minLat>position.latitude) {
					minLat = position.latitude;
				}
				if (maxLon<position.longitude) {
					maxLon = position.longitude;
				}
				if (minLon>position.longitude) {
					minLon = position.longitude;
				}
				
			}
			LatLng position = new LatLng(totalLat/currentEntity.size(), totalLon/currentEntity.size());
			if (currentEntity.size()!=1) {
				int distance= MyUtils.getDistence(maxLon, maxLat, minLon, minLat)*1000;
				for(int i=SCALE.length-1;i>=0;i--){
					int d=SCALE[i];
					if (d<distance) {
						zoom=SCALE.length-i+2;
						break;
					}
				}
			}else {
				zoom =8;
			}
			changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, zoom, 0f, 0f)), null);
		}
		// Runs even when the set is empty, which then removes every marker.
		addMarker();
	}
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates over 1000 ms; callers pass null when they need no completion callback.
		aMap.animateCamera(update, 1000, callback);
	}

	/**
	 * Stores the choice read back by GetDefaultOrLastSelectedItem; lat and lon are kept as floats,
	 * so they come back with float precision.
	 */
	private void SaveLastSelectedItem(CityEntity city) {
		Editor sharedata = getSharedPreferences("LastCityData", MODE_PRIVATE).edit();
		sharedata.putString("ID", city.ID);
		sharedata.putFloat("lat", (float) city.lat);
		sharedata.putFloat("lon", (float) city.lon);
		sharedata.putString("Name", city.Name);
		sharedata.putString("pinyin", city.pinyin);
		sharedata.putInt("type", city.type);
		sharedata.commit();
	}

	/**
	 * Rebuilds the saved choice, falling back to a district of type 0 when nothing has been saved,
	 * so a first start loads a city list without waiting for a location fix.
	 */
	private CityEntity GetDefaultOrLastSelectedItem() {
		CityEntity city = new CityEntity();
		SharedPreferences sharedata = getSharedPreferences(
				"LastCityData", MODE_PRIVATE);
		city.ID = sharedata.getString("ID", "2");
		// the default city's centre, so its attractions sort from there
		city.lat = sharedata.getFloat("lat", 31.2304f);
		city.lon =  sharedata.getFloat("lon", 121.4737f);
		city.Name =  sharedata.getString("Name", "上海");
		city.pinyin = sharedata.getString("pinyin", "shanghai");
		city.type =  sharedata.getInt("type", 0);
		return city;
	}

	/**
	 * Toggles a theme's ID in the adapter's checkList and shows or hides its check mark. The ID
	 * comes from the theme list that matches the label at the row's position, which works because
	 * addThemes makes each ID equal to its index.
	 */
	class OnItemListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			ImageView check = (ImageView) view
					.findViewById(R.id.hotellist_main_menu_item_check);
			String id;
			if (select.getText().equals("附近100公里")) {
				id = f100.get(position).ID;
			}else if (select.getText().equals("附近200公里")) {
				id = f200.get(position).ID;
			}else if (select.getText().equals("附近300公里")) {
				id = f300.get(position).ID;
			}else {
				id = fcity.get(position).ID;
			}
			
			if (filterAdapter.checkList.contains(id)) {
				filterAdapter.checkList.remove(id);
				check.setVisibility(View.INVISIBLE);
			} else {
				filterAdapter.checkList.add(id);
				check.setVisibility(View.VISIBLE);
			}
			filterAdapter.notifyDataSetChanged();
		}
	}

	private HotelFilterAdapter filterAdapter;
	/**
	 * Inflates the marker layout for one attraction; getViewBitmap turns it into the marker icon.
	 */
	private View getView(AttractionEntity entity) {
		View view = getLayoutInflater().inflate(R.layout.index_map_marker, null);
		TextView title = (TextView) view.findViewById(R.id.index_map_marker_title_tv);
		title.setText(entity.ShortName);
		TextView city = (TextView) view.findViewById(R.id.index_map_marker_city_tv);
		city.setText(entity.DistrictName);
		return view;
	}

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size; it is laid out at that size
	 * so the drawing cache has something to render.
	 */
	public static Bitmap getViewBitmap(View view) {
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(measureSpec, measureSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

		// Loads the attraction by the ID kept in the marker title and reads the first match's
		// HotelCount.
		AttractionDao dao = new AttractionDao(this);
		ArrayList<AttractionEntity> list = dao.getAttractionsById(marker
				.getTitle());
		AttractionEntity entity = list.get(0);
		dao.close();
		// HotelCount is a string, so only the exact text "0" counts as having no hotels; otherwise
		// the hotel list opens for this attraction ID.
		if (entity.HotelCount.equals("0")) {
			MyDialog.createDialog(this)
			.setTitle("提示")
			.setMessage("此景区还没有酒店!")
			.setSureListener(new MyDialogListener() {
				@Override
				public void OnSureListener() {
					super.OnSureListener();
				}
			}).show();
		} else {
			Intent intent = new Intent(this, HotelListActivity.class);
			intent.putExtra("id", marker.getTitle());
			startActivity(intent);
			MyUtils.animEnter(this);
		}

		// Returning false leaves the map's default marker handling in place.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to be told about each lifecycle step, here and in onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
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
		// Stops location updates if a request was ever started, so no fix arrives after the
		// activity is gone.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
