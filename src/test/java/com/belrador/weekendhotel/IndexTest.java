/*
 * Robolectric tests for the index screen, which lists attractions for a chosen city or a nearby
 * distance band, and for the screens around it. Helpers read the index list's AttractionEntity
 * items, click adapter rows without layout, take the latest popup window, and simulate a network
 * location fix at one fixed point. Other helpers open the city picker and hand its result back to
 * the index. Flows that depend on location need fix() only after the waiting dialog has appeared.
 * returnChoice must follow a pick that has set the picker's result. Other tests cover the theme
 * filter, the distance sort, the map mode with its markers, and leaving the app with a double back
 * press.
 */
package com.belrador.weekendhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrador.weekendhotel.entity.AttractionEntity;
import com.belrador.weekendhotel.utils.MyUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.belrador.weekendhotel.view.CitySelectActivity;
import com.belrador.weekendhotel.view.HotelListActivity;
import com.belrador.weekendhotel.view.IndexActivity;
import com.belrador.weekendhotel.view.letterview.LetterListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class IndexTest extends AppHarness {

	static List<String> names(IndexActivity index) {
		// The names come from the adapter's items rather than from views, so rows scrolled off
		// screen are included too.
		ListAdapter adapter = ((ListView) index.findViewById(R.id.index_list)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((AttractionEntity) adapter.getItem(i)).Name);
		}
		return out;
	}

	@Test
	public void theDefaultCityListsShanghaiNearestToItsCentreFirst() {
		final IndexActivity index = openIndex();
		assertEquals("上海", text(index, R.id.index_distence));
		assertEquals("全部5个", text(index, R.id.index_num));
		assertEquals("[外滩, 豫园, 上海迪士尼乐园, 佘山国家森林公园, 朱家角古镇]", names(index).toString());
		// getChildAt(0) is the row actually laid out on screen, unlike a getView copy, so its
		// picture loading and click handlers are the ones the user would hit.
		final View row = ((ListView) index.findViewById(R.id.index_list)).getChildAt(0);
		assertEquals("[外滩, 23, 经济型, 5, 舒适型]", texts(row).toString());
		waitFor("the row's picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) row.findViewById(R.id.index_item_image)).getDrawable() != null;
			}
		});
		// Tapping change and then advancing the main looper clock by a second lets any delayed
		// work posted by the click run before the row's two faces are checked.
		row.findViewById(R.id.index_item_change).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, row.findViewById(R.id.index_item_selected).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.index_item_normal).getVisibility());
		row.findViewById(R.id.index_item_selected).performClick();
		// The selected face of the first row opens the hotel list for attraction "2001", the
		// attraction the hotel list tests also use.
		Intent hotels = shadowOf(index).getNextStartedActivity();
		assertEquals(HotelListActivity.class.getName(), hotels.getComponent().getClassName());
		assertEquals("2001", hotels.getStringExtra("id"));
	}

	static void clickItem(AdapterView<?> list, int position) {
		// performItemClick fires the list's item listener directly, with a freshly made row view
		// and the position used as both position and id, so no layout or touch is needed.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int indexOf(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// Failing with the missing text named gives a clearer failure than returning -1 and
		// clicking a wrong row.
		throw new AssertionError(text + " is not listed");
	}

	static View popup() {
		// The popup is taken from the application's shadow, and asserting it is showing keeps a
		// popup that is already closed from being used by mistake.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	static LocationManager locations() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A fix from the network provider, at Shanghai's centre. */
	static void fix() {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		// The fix is stamped with the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(locations()).simulateLocation(here);
		// Idling the main looper runs the location callbacks posted there before the caller checks
		// dialogs or results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CitySelectActivity openCitySelect(IndexActivity index) {
		index.findViewById(R.id.cityblock).performClick();
		// The intent is only peeked, not taken, because returnChoice later takes it with
		// getNextStartedActivity to pair it with the picker's result.
		Intent pick = shadowOf(index).peekNextStartedActivityForResult().intent;
		assertEquals(CitySelectActivity.class.getName(), pick.getComponent().getClassName());
		return launch(CitySelectActivity.class, pick);
	}

	static void returnChoice(IndexActivity index, CitySelectActivity select) {
		// The picker must have finished with result code 2013, and that same code is passed back
		// to the index.
		assertEquals(2013, shadowOf(select).getResultCode());
		shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivity(), 2013, shadowOf(select).getResultIntent());
	}

	@Test
	public void aChosenCityIsShownAndKeptAcrossARestart() {
		IndexActivity index = openIndex();
		CitySelectActivity select = openCitySelect(index);
		LetterListView letters = (LetterListView) select.findViewById(R.id.city_select_letterview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < letters.getAdapter().getCount(); i++) {
			rows.add(texts(letters.getAdapter().getView(i, null, letters)).toString());
		}
		// The picker lists three nearby bands, then cities with their index letters. The last city
		// carries no letter of its own, being grouped under the row before it.
		assertEquals("[[100, 附近100公里], [200, 附近200公里], [300, 附近300公里], [B, 北京], [H, 杭州], [N, 南京], [S, 上海], [苏州]]", rows.toString());
		clickItem(letters, indexOf(letters, "苏州"));
		returnChoice(index, select);
		assertEquals("苏州", text(index, R.id.index_distence));
		assertEquals("[拙政园, 周庄古镇]", names(index).toString());
		// A fresh IndexActivity launched with no extras still shows the picked city and its two
		// attractions, so the choice outlives the activity.
		IndexActivity again = launch(IndexActivity.class, new Intent());
		assertEquals("苏州", text(again, R.id.index_distence));
		assertEquals("全部2个", text(again, R.id.index_num));
		// No database cursor may be left open after the city switch and relaunch.
		assertEquals("[]", openCursors().toString());
	}

	@Test
	public void distancesHoldOnTheEquatorAndSouthOfIt() {
		// Each pair of points is one degree apart: along the zero line, in the negative range, and
		// across zero. All three must give 112, so negative coordinates and a change of sign do
		// not alter the distance.
		assertEquals(112, MyUtils.getDistence(10, 0, 11, 0));
		assertEquals(112, MyUtils.getDistence(151.2, -33.9, 151.2, -34.9));
		assertEquals(112, MyUtils.getDistence(20, 0.5, 20, -0.5));
	}

	@Test
	public void aNearbyBandWaitsForAFixThenListsWhatLiesInIt() {
		IndexActivity index = openIndex();
		index.findViewById(R.id.cityblock).performClick();
		// The picker is built through an ActivityController, not launch, so the test can pause and
		// resume it while the fix is pending.
		ActivityController<CitySelectActivity> picking = Robolectric.buildActivity(CitySelectActivity.class,
				shadowOf(index).peekNextStartedActivityForResult().intent).setup();
		CitySelectActivity select = picking.get();
		LetterListView letters = (LetterListView) select.findViewById(R.id.city_select_letterview);
		clickItem(letters, indexOf(letters, "附近200公里"));
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals("定位中...", text(waiting, R.id.myprogressdialog_tv));
		// No result is set until a fix arrives.
		assertNull(shadowOf(select).getResultIntent());
		// the screen is left and come back to before the fix
		picking.pause().resume();
		// The fix must still close the waiting dialog after the pause and resume, so the location
		// wait survives the screen being left.
		fix();
		assertFalse(waiting.isShowing());
		returnChoice(index, select);
		assertEquals("附近200公里", text(index, R.id.index_distence));
		assertEquals("[西湖, 灵隐寺]", names(index).toString());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the first row shows its distance from the fix, and each hotel type's
		// count.
		assertEquals("[西湖, 距您168公里, 2, 舒适型, 1, 豪华型]", texts(((ListView) index.findViewById(R.id.index_list)).getChildAt(0)).toString());
		// The fix's latitude is stored as a string in the "location" preferences.
		assertEquals("31.2304", RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).getString("latitude", ""));
	}

	@Test
	public void withoutALocationProviderANearbyBandOnlyToasts() {
		// With every provider removed, no fix can ever come, so picking a band must only toast.
		for (String provider : locations().getAllProviders()) {
			shadowOf(locations()).removeProvider(provider);
		}
		IndexActivity index = openIndex();
		CitySelectActivity select = openCitySelect(index);
		LetterListView letters = (LetterListView) select.findViewById(R.id.city_select_letterview);
		clickItem(letters, indexOf(letters, "附近100公里"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先打开定位服务", ShadowToast.getTextOfLatestToast());
		// Passes whether no dialog was ever shown or a dialog was shown and has closed.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(select).getResultIntent());
	}

	/** Starts on a saved nearby choice, which takes a fix first. */
	static IndexActivity openNearby(String km) {
		syncThroughSplash();
		// This seeds the saved choice that the index reads at start: the band's name, its
		// kilometres under "pinyin", and type 1. commit writes it synchronously before the launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("LastCityData", 0).edit()
				.putString("Name", "附近" + km + "公里").putString("pinyin", km).putInt("type", 1).commit();
		IndexActivity index = launch(IndexActivity.class, new Intent());
		// Until the fix, the waiting dialog is up and the list is empty.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(names(index).isEmpty());
		fix();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return index;
	}

	@Test
	public void aSavedNearbyChoiceTakesAFixAtStart() {
		IndexActivity index = openNearby("100");
		assertEquals("附近100公里", text(index, R.id.index_distence));
		// The 100 km band around the fix also takes in attractions of another city, listed nearest
		// first.
		assertEquals("[外滩, 豫园, 上海迪士尼乐园, 佘山国家森林公园, 朱家角古镇, 周庄古镇, 拙政园]", names(index).toString());
	}

	@Test
	public void theThemeFilterShowsTheUnionOfTheCheckedThemes() {
		IndexActivity index = openIndex();
		index.findViewById(R.id.index_filter).performClick();
		ListView themes = (ListView) popup().findViewById(R.id.hotellist_main_menu_lv);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < themes.getAdapter().getCount(); i++) {
			// get(0) keeps only the first text of each row, which is the theme's name.
			listed.add(texts(themes.getAdapter().getView(i, null, themes)).get(0));
		}
		assertEquals("[城市, 夜景, 园林, 古建, 亲子, 乐园, 古镇, 水乡, 山水]", listed.toString());
		// Checking two themes shows the attractions that have either one of them.
		clickItem(themes, indexOf(themes, "园林"));
		clickItem(themes, indexOf(themes, "亲子"));
		popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		assertEquals("[豫园, 上海迪士尼乐园, 佘山国家森林公园]", names(index).toString());
		assertEquals("全部3个", text(index, R.id.index_num));

		index.findViewById(R.id.index_filter).performClick();
		themes = (ListView) popup().findViewById(R.id.hotellist_main_menu_lv);
		// Clicking the same two themes again unchecks them, and with none checked all five
		// attractions return.
		clickItem(themes, indexOf(themes, "园林"));
		clickItem(themes, indexOf(themes, "亲子"));
		popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		assertEquals(5, names(index).size());
		assertEquals("全部5个", text(index, R.id.index_num));
	}

	static List<Integer> distances(IndexActivity index) {
		ListAdapter adapter = ((ListView) index.findViewById(R.id.index_list)).getAdapter();
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((AttractionEntity) adapter.getItem(i)).distence);
		}
		return out;
	}

	@Test
	public void sortingFarthestFirstReversesTheListAndNearestFirstRestoresIt() {
		IndexActivity index = openNearby("100");
		List<Integer> nearest = distances(index);
		// Distances ascend. The two 2s are a tie, so reversal is compared on distances rather than
		// on names.
		assertEquals("[2, 2, 20, 31, 43, 61, 82]", nearest.toString());
		index.findViewById(R.id.index_sort).performClick();
		// In the index's sort popup the third option is hidden.
		assertEquals(View.GONE, popup().findViewById(R.id.hotellist_main_menu_sort_third_rl).getVisibility());
		popup().findViewById(R.id.hotellist_main_menu_sort_second_rl).performClick();
		popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		// Farthest first must equal the nearest-first list reversed.
		List<Integer> farthest = new ArrayList<Integer>(nearest);
		java.util.Collections.reverse(farthest);
		assertEquals(farthest, distances(index));
		index.findViewById(R.id.index_sort).performClick();
		// Reopening the popup shows the farthest-first option as checked.
		assertEquals(View.VISIBLE, popup().findViewById(R.id.hotellist_main_menu_sort_second).getVisibility());
		popup().findViewById(R.id.hotellist_main_menu_sort_first_rl).performClick();
		popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		assertEquals(nearest, distances(index));
	}

	static void tapCentre(View view) {
		// Down and up share one timestamp, so the pair counts as a tap and not a long press. Both
		// are aimed at the view's centre.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	static void look(MapView map, double lat, double lon) {
		// The camera is moved to the point at zoom 15 with no tilt or bearing. Idling then lets
		// the map's camera listener update the title and the list.
		map.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 15f, 0f, 0f)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theMapListsWhatItShowsAndItsMarkersOpenHotels() throws Exception {
		IndexActivity index = openIndex();
		index.findViewById(R.id.index_map).performClick();
		// Two seconds of looper time let the switch to the map view finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MapView map = (MapView) index.findViewById(R.id.index_index_map);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.index_list).getVisibility());
		// markers is a private field of IndexActivity read by reflection, so renaming it breaks
		// this test. It holds one entry per attraction listed.
		java.lang.reflect.Field markers = IndexActivity.class.getDeclaredField("markers");
		markers.setAccessible(true);
		assertEquals(5, ((List<?>) markers.get(index)).size());
		assertEquals("上海", text(index, R.id.index_distence));

		// Centring on a point near one attraction switches the title to the current map and
		// narrows the count to what is visible.
		look(map, 31.2400, 121.4900);
		assertEquals("当前地图", text(index, R.id.index_distence));
		assertEquals("全部1个", text(index, R.id.index_num));
		// The tap at the centre lands on the marker shown there and opens hotels for "2001".
		tapCentre(map);
		Intent hotels = shadowOf(index).getNextStartedActivity();
		assertEquals(HotelListActivity.class.getName(), hotels.getComponent().getClassName());
		assertEquals("2001", hotels.getStringExtra("id"));

		// At this point the attraction shown has no hotels, so the tap starts no activity and a
		// message dialog appears instead.
		look(map, 31.0960, 121.1900);
		tapCentre(map);
		assertNull(shadowOf(index).getNextStartedActivity());
		assertEquals("此景区还没有酒店!", text(ShadowDialog.getLatestDialog(), R.id.mydialog_message));
		// the themes filter what the map shows, not the city chosen before
		index.findViewById(R.id.index_filter).performClick();
		ListView themes = (ListView) popup().findViewById(R.id.hotellist_main_menu_lv);
		clickItem(themes, indexOf(themes, "亲子"));
		popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		assertEquals("全部1个", text(index, R.id.index_num));

		// Switching back to the list shows the attraction left by the theme filter on the map, not
		// the list of the city chosen before.
		index.findViewById(R.id.index_map).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, index.findViewById(R.id.index_list).getVisibility());
		assertEquals("[佘山国家森林公园]", names(index).toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		IndexActivity index = openIndex();
		// Only key-down events are sent. The first one toasts and keeps the activity alive.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		index.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(index.isFinishing());
		// The installed SecurityManager allows every permission but records the exit status and
		// throws, so the app's System.exit does not end the test JVM. The previous manager is
		// restored in finally.
		SecurityManager before = System.getSecurityManager();
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			index.dispatchKeyEvent(back);
		} catch (SecurityException expected) {
			// the app ends its process here
		} finally {
			System.setSecurityManager(before);
		}
		// The activity must be finishing, and the recorded exit status must be 0.
		assertTrue(index.isFinishing());
		assertEquals(0, exit[0]);
	}
}
