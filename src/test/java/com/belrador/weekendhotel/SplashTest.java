package com.belrador.weekendhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.belrador.weekendhotel.db.AttractionDao;
import com.belrador.weekendhotel.db.CityDao;
import com.belrador.weekendhotel.view.IndexActivity;
import com.belrador.weekendhotel.view.MainActivity;
import com.belrador.weekendhotel.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

public class SplashTest extends AppHarness {

	private List<String> requestsDuring(Runnable run) {
		int before = service.requests().size();
		run.run();
		return service.requests().subList(before, service.requests().size());
	}

	@Test
	public void firstStartStoresBothListsAndASecondStartDownloadsNothing() {
		final Intent[] next = new Intent[1];
		long start = System.currentTimeMillis();
		List<String> first = requestsDuring(new Runnable() {
			public void run() {
				next[0] = syncThroughSplash();
			}
		});
		assertTrue("the splash shows for a second at least", System.currentTimeMillis() - start >= 1000);
		assertEquals(IndexActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(3, first.size());
		String saved = RuntimeEnvironment.getApplication().getSharedPreferences("update", 0).getString("update_attraction_url", "");
		assertTrue(saved.endsWith(first.get(1)));
		AttractionDao attractions = new AttractionDao(RuntimeEnvironment.getApplication());
		assertEquals(12, attractions.getAllAttraction().size());
		attractions.close();
		CityDao cities = new CityDao(RuntimeEnvironment.getApplication());
		assertEquals("上海", cities.getCityById("2").Name);
		cities.close();

		List<String> second = requestsDuring(new Runnable() {
			public void run() {
				next[0] = syncThroughSplash();
			}
		});
		assertEquals(1, second.size());
		assertTrue(second.get(0).startsWith("/api/Version/"));
		assertEquals(IndexActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void onlyTheListWhoseVersionChangedIsDownloadedAgain() {
		syncThroughSplash();
		JsonObject city = new JsonObject();
		city.addProperty("ID", "30");
		city.addProperty("Name", "无锡");
		city.addProperty("pinyin", "wuxi");
		city.addProperty("lat", 31.49);
		city.addProperty("lon", 120.31);
		service.data().getAsJsonArray("cities").add(city);
		try {
			List<String> second = requestsDuring(new Runnable() {
				public void run() {
					syncThroughSplash();
				}
			});
			assertEquals(2, second.size());
			assertTrue(second.get(1).startsWith("/api/dest/GetCityList"));
			CityDao cities = new CityDao(RuntimeEnvironment.getApplication());
			assertEquals(6, cities.getCitys().size());
			cities.close();
		} finally {
			service.data().getAsJsonArray("cities").remove(city);
		}
	}

	@Test
	public void aFailingServiceToastsAndTheSplashGoesOn() throws Exception {
		String url = Utils.VERSION_URL;
		Utils.VERSION_URL = service.base() + "/api/Version/Missing";
		try {
			final Activity splash = launch(MainActivity.class, null);
			waitFor("the toast", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getLatestToast() != null;
				}
			});
			assertEquals("更新失败，请求超时", ShadowToast.getTextOfLatestToast());
			Intent next = nextStarted(splash);
			assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(splash.isFinishing());
			assertEquals("全部0个", text(launch(IndexActivity.class, next), R.id.index_num));
		} finally {
			Utils.VERSION_URL = url;
		}
	}

	@Test
	public void withoutANetworkTheDialogsSureButtonClosesTheSplash() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = launch(MainActivity.class, null);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("联网提示", text(dialog, R.id.mydialog_title));
		((Button) dialog.findViewById(R.id.mydialog_sure)).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(splash.isFinishing());
		assertTrue(service.requests().isEmpty() || !service.requests().get(service.requests().size() - 1).contains("Missing"));
	}
}
