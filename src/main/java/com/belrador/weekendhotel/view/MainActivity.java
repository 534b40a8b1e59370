/*
 * Splash screen that, when a network is present, checks a server for newer attraction and city
 * tables and refreshes the local database before moving on to the index screen. Two threads start
 * together: DataUpdate hands the version request to the main thread, and AutoEnter polls the
 * shared attractionOk and cityOk flags until both are set. The version answer decides which
 * downloads run, with the attraction download running first and leading on to the city download.
 * Each success replaces its table and records its version string in shared preferences. Every
 * failure path still sets the flags, so entry goes ahead with the stored data.
 */
package com.belrador.weekendhotel.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.db.AttractionDao;
import com.belrador.weekendhotel.db.CityDao;
import com.belrador.weekendhotel.entity.AttractionEntity;
import com.belrador.weekendhotel.entity.CityEntity;
import com.belrador.weekendhotel.utils.Configs;
import com.belrador.weekendhotel.utils.D;
import com.belrador.weekendhotel.utils.MyDialog;
import com.belrador.weekendhotel.utils.MyDialogListener;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private Double latitude, longtitude;
	private String city;
	private SharedPreferences sp;
	private String cityVersion;
	// 景点数据是否已就绪
	private boolean attractionOk = false;
	// 城市数据是否已就绪
	private boolean cityOk = false;
	// 是否加载了地理位置信息
	@SuppressWarnings("unused")
	private boolean locationOk = false;
	/**
	 * Set from the version answer; needUpdateCity is read again after the attraction download so
	 * the city download runs only once the attraction download is done.
	 */
	private boolean needUpdateAttraction = false;
	private boolean needUpdateCity = false;
	// 高德地图的位置管理器
	private LocationManagerProxy mAMapLocManager = null;
	// 加载时间
	private int defaultTime = 15000;
	// 加载后是否进入下一界面
	private boolean nextOk;
	// loopj reaches its response handlers only through weak references; held here, no answer is
	// lost when the collector runs before it arrives
	private ArrayList<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Kept in static fields of Utils so later screens can read the display size without a
		// window of their own.
		Utils.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		Utils.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// This file keeps the last applied version string for each table.
		sp = getSharedPreferences(Configs.UPDATE, MODE_PRIVATE);
		findView();
		init();
	}

	private void findView() {

	}

	@SuppressWarnings("static-access")
	private void init() {

		// 连接到网络
		if (MyUtils.isNetWork(this)) {
			// Both threads start at once: DataUpdate sets the ready flags as answers arrive, while
			// AutoEnter watches them and opens the next screen.
			DataUpdate dataUpdate = new DataUpdate();
			dataUpdate.start();
			AutoEnter autoEnter = new AutoEnter();
			autoEnter.start();
		} else { // 没有网络
			// Without a network no update or entry happens; confirming the dialog closes the
			// splash screen.
			MyDialog.createDialog(this).setTitle("联网提示")
					.setMessage("还未联网，请开启网络!")
					.setSureListener(new MyDialogListener() {
						@Override
						public void OnSureListener() {
							super.OnSureListener();
							MainActivity.this.finish();
						}
					}).show();
		}

	}

	private void nextPage() {
		// The index screen receives latitude, longitude (under the key "longt") and city as
		// extras; the splash screen then finishes so back does not return to it.
		Intent intent = new Intent(this, IndexActivity.class);
		intent.putExtra("latitude", latitude);
		intent.putExtra("longt", longtitude);
		intent.putExtra("city", city);
		startActivity(intent);
		this.finish();
	}

	/**
	 * Waits at least one second, then checks the flags every 500 ms. If both become true after 300
	 * ms, entry happens at the 1000 ms check; if the data arrives at 2200 ms, at the 2500 ms
	 * check. The loop ends only on entry or when the activity is finishing.
	 */
	class AutoEnter extends Thread {
		@Override
		public void run() {
			try {
				int minWaitingTime = 1000;
				Thread.sleep(minWaitingTime);
				// 等待景点和城市数据都就绪后进入下一界面，离开启动页则不再等待
				while (!isFinishing()) {
					if (attractionOk && cityOk) {
						nextPage();
						break;
					}
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The thread itself does no network work; it only posts update to the main thread.
	 */
	class DataUpdate extends Thread {
		@Override
		public void run() {
			// The JSON handler hands its answer to a Handler on the calling thread's looper, which
			// only the main thread has.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
		}

		// 从服务器获得最新景点数据和城市对照数据的各自版本信息
		private void update() {
			AsyncHttpClient client = new AsyncHttpClient();
			// Answers with the attraction and city version strings. Each string is both compared
			// with the saved one and used as the address of that table's download.
			AsyncHttpResponseHandler handler = new JsonHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					MyUtils.showToast(MainActivity.this, "更新失败，请求超时");
					// the tables already stored are used as they are
					attractionOk = true;
					cityOk = true;
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					String attractionVersion = response
							.optString("AttractionVersion");
					// 获取之前保存数据时的版本信息，如果一样则不更新，否则更新
					String oldAttUrl = sp
							.getString(Configs.UPDATE_Att_URL, "");
					String oldCityUrl = sp.getString(Configs.UPDATE_CITY_URL, "");
					cityVersion = response.optString("CityListVer");
					// A table is downloaded when its version differs from the one saved after its
					// last successful update.
					needUpdateAttraction = !oldAttUrl.equals(attractionVersion);
					needUpdateCity = !oldCityUrl.equals(cityVersion);
					// When attractions need updating, the city check waits for that download;
					// otherwise the city step is decided here.
					if (needUpdateAttraction) {
						updateAttraction(attractionVersion);
					} else { // 不需要更新景点数据
						attractionOk = true;
						if (needUpdateCity) {
							updateCity(cityVersion);
						} else {
							cityOk = true;
						}
					}
				}
			};
			handlers.add(handler);
			client.get(Utils.VERSION_URL, handler);
		}

		/**
		 * Fetches the whole attraction list as JSON, replaces every stored row and then records
		 * the version.
		 */
		private void updateAttraction(final String url) {
			AsyncHttpClient client = new AsyncHttpClient();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, String errorResponse) {
					super.onFailure(e, errorResponse);
					MyUtils.showToast(MainActivity.this, "更新景点出错！");
					// A failed attraction download also marks the cities ready, so the city update
					// is skipped for this launch.
					attractionOk = true;
					cityOk = true;
				}

				@Override
				public void onSuccess(int statusCode, String response) {
					super.onSuccess(statusCode, response);
					D.d(response);
					Gson gson = new Gson();
					java.lang.reflect.Type type = new TypeToken<ArrayList<AttractionEntity>>() {
					}.getType();
					ArrayList<AttractionEntity> entitys = gson.fromJson(
							response, type);
					D.d("更新：" + entitys.size() + "个景区");
					AttractionDao dao = new AttractionDao(MainActivity.this);
					// Old rows are removed first, so the table holds exactly the downloaded list.
					dao.deleteAll();
					dao.add(entitys);
					dao.close();
					// 保存版本信息
					sp.edit().putString(Configs.UPDATE_Att_URL, url).commit();
					attractionOk = true;
					if (needUpdateCity) {
						updateCity(cityVersion);
					} else {
						cityOk = true;
					}
				}
			};
			handlers.add(handler);
			client.get(url, handler);
		}

		/**
		 * Same replace-then-record steps as the attraction update, for the city table; it ends the
		 * update chain.
		 */
		private void updateCity(final String url) {
			AsyncHttpClient client = new AsyncHttpClient();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable e, String errorResponse) {
					super.onFailure(e, errorResponse);
					MyUtils.showToast(MainActivity.this, "更新城市出错!");
					cityOk = true;
				}

				@Override
				public void onSuccess(int statusCode, String response) {
					super.onSuccess(statusCode, response);
					D.d(response);
					Gson gson = new Gson();
					java.lang.reflect.Type type = new TypeToken<ArrayList<CityEntity>>() {
					}.getType();
					ArrayList<CityEntity> entitys = gson.fromJson(response,
							type);
					D.d("更新：" + entitys.size() + "个城市");
					CityDao dao = new CityDao(MainActivity.this);
					dao.deleteAll();
					dao.add(entitys);
					dao.close();
					// 保存版本信息
					sp.edit().putString(Configs.UPDATE_CITY_URL, url).commit();
					cityOk = true;
				}
			};
			handlers.add(handler);
			client.get(url, handler);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
