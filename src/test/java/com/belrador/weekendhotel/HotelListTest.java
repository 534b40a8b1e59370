/*
 * Robolectric tests for the hotel list screen, which is opened for one attraction and shows a page
 * per hotel type. openHotels syncs through the splash and then launches HotelListActivity with the
 * attraction as its "id" extra. list() finds a page's ListView by its type tag inside the view
 * pager and waits until it holds an exact number of hotels. hotels() reaches through the
 * HeaderViewListAdapter to the HotelAdapter's entity list, and lastSearch() reads the parameters
 * of the newest search request in the shared service's log. The tests drive tabs, the sort and
 * filter popups and paging, then check the rendered rows and what the app asked the service for.
 */
package com.belrador.weekendhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrador.weekendhotel.adapter.HotelAdapter;
import com.belrador.weekendhotel.entity.HotelListResultEntity;
import com.belrador.weekendhotel.utils.Utils;
import com.belrador.weekendhotel.view.HotelDetailActivity;
import com.belrador.weekendhotel.view.HotelListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

public class HotelListTest extends AppHarness {

	static HotelListActivity openHotels(String attraction) {
		// Every test in this class starts here, so the splash step always runs before the list
		// screen is launched.
		syncThroughSplash();
		return launch(HotelListActivity.class, new Intent().putExtra("id", attraction));
	}

	/** The list of one hotel type, once it holds the given number of hotels. */
	static ListView list(final HotelListActivity activity, final String type, final int count) {
		// A one-element array lets the anonymous Callable hand the ListView it found back to the
		// method, because locals captured by an inner class must be final.
		final ListView[] list = new ListView[1];
		waitFor(count + " hotels of type " + type, new Callable<Boolean>() {
			public Boolean call() {
				// The lookup is repeated on every call because the page for a type may not exist
				// yet while loading. The pager's pages are told apart by their type string, so tag
				// "1" picks the first type's list.
				list[0] = (ListView) activity.findViewById(R.id.hotellist_main_viewpager).findViewWithTag(type);
				// The null checks keep the condition false instead of throwing while the page or
				// its adapter is missing. The count must match exactly, so list(activity, "1", 23)
				// later waits for the second page to be appended.
				return list[0] != null && list[0].getAdapter() != null && hotels(list[0]).size() == count;
			}
		});
		return list[0];
	}

	static List<HotelListResultEntity> hotels(ListView list) {
		// The casts rely on the ListView having wrapped its adapter in a HeaderViewListAdapter
		// because a footer was present when the adapter was set. The wrapper stays after the
		// footer is removed, so this still works once paging ends.
		return ((HotelAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).entitys;
	}

	@Test
	public void anAttractionsHotelsArePagedByTypeWithTheirDetails() {
		final HotelListActivity activity = openHotels("2001");
		assertEquals("外滩", text(activity, R.id.hotellist_main_name));
		// The first page holds 20 hotels while the total line counts 23, which is why a footer is
		// expected two lines later.
		ListView list = list(activity, "1", 20);
		assertEquals("23家经济型酒店", text(activity, R.id.hotellist_main_total));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hotellist_main_bar).getVisibility());
		assertEquals("经济型", text(activity, R.id.hotellist_actionbar_title1));
		assertEquals("舒适型", text(activity, R.id.hotellist_actionbar_title2));
		// This attraction has only two hotel types, so the third tab is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.hotellist_main_actionbar3).getVisibility());
		assertEquals(1, list.getFooterViewsCount());

		// getView with a null convertView inflates a fresh row that does not depend on the
		// on-screen rows. It is kept for the detail click at the end.
		View first = list.getAdapter().getView(0, null, list);
		// Non-breaking spaces in the row's texts are turned into plain spaces so the expected
		// string can be written with ordinary spaces.
		assertEquals("[ 第1名\n 5.0分/1条评论, 莫泰酒店(外滩5号店), 距离景区2公里, 停车场  江景房  健身房  , ¥, 265, 起]", texts(first).toString().replace('\u00a0', ' '));
		// Every row showing the no-price text must belong to a hotel whose MinPrice is "0".
		// Requiring at least one such row makes sure the data really exercises that case.
		int unpriced = 0;
		for (int i = 0; i < hotels(list).size(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains("暂无价格")) {
				unpriced++;
				assertEquals("0", hotels(list).get(i).MinPrice);
			}
		}
		assertTrue(unpriced > 0);

		// a row bound again for a hotel whose picture is still on its way shows no picture
		final View shown = list.getChildAt(0);
		// The row must first hold a loaded picture. Otherwise the null checked after the rebind
		// would prove nothing about clearing a previous hotel's image.
		waitFor("the first row's picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) shown.findViewById(R.id.hotellist_listview_item_image)).getDrawable() != null;
			}
		});
		// Hotel 1 is given a picture URL that has not been loaded before, with its own Id in the
		// query, so no copy of it can be shown when the row is rebound right after.
		hotels(list).get(1).Picture = service.base() + "/images/p2.png?hotel=" + hotels(list).get(1).Id;
		list.getAdapter().getView(1, shown, list);
		assertNull(((ImageView) shown.findViewById(R.id.hotellist_listview_item_image)).getDrawable());

		// The request count is taken before paging so the check that follows can prove that
		// reaching the end twice sent exactly one more search.
		int searches = requestsTo("/api/hotel/search");
		stopTwiceAtEnd(list);
		list(activity, "1", 23);
		assertEquals(searches + 1, requestsTo("/api/hotel/search"));
		// With all 23 hotels loaded the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("[]", openCursors().toString());

		// The row inflated earlier is still wired to its hotel. Clicking it starts the detail
		// screen with hotel 0's Id as the "id" extra.
		first.findViewById(R.id.hotellist_listview_ll).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(hotels(list).get(0).Id, detail.getStringExtra("id"));
	}

	/** The parameters of the last hotel search, as "name=value" strings. */
	static List<String> lastSearch() {
		// The log is scanned from the newest entry backwards, so the search found is the latest
		// one sent.
		List<String> requests = service.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).startsWith("/api/hotel/search")) {
				// Splitting on "?" and "&" leaves the path as the first element and the parameters
				// still URL-encoded, which is why later checks look for "Featured=1%2C3".
				return java.util.Arrays.asList(requests.get(i).split("[?&]"));
			}
		}
		// When no search was sent, an empty list makes the contains checks in waitFor conditions
		// simply stay false.
		return java.util.Collections.emptyList();
	}

	@Test
	public void anEmptySearchSaysSoAndAFailingOneToasts() {
		HotelListActivity activity = openHotels("2005");
		// Attraction "2005" yields no hotels. The wait is for its page tagged "0" to hold zero
		// entries.
		list(activity, "0", 0);
		assertEquals("没有数据！", text(ShadowDialog.getLatestDialog(), R.id.mydialog_message));
		assertEquals(View.GONE, activity.findViewById(R.id.hotellist_main_bar).getVisibility());

		// HOTEL_URL is a mutable static shared by every test in the JVM. It is pointed at a
		// different path so the search fails, then always restored in finally so later tests get
		// the real search.
		String url = Utils.HOTEL_URL;
		Utils.HOTEL_URL = service.base() + "/api/hotel/missing?";
		try {
			launch(HotelListActivity.class, new Intent().putExtra("id", "2001"));
			waitFor("the toast", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			// startsWith is used because the toast adds more text after the failure message.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获得酒店失败！"));
		} finally {
			Utils.HOTEL_URL = url;
		}
	}

	@Test
	public void aTabOrAPageLoadsItsTypeAndResetsSortAndFilter() {
		HotelListActivity activity = openHotels("2001");
		list(activity, "1", 20);
		// The third sort option is chosen and confirmed. The wait ends once a search with sort=1
		// has gone out and the loading dialog has closed.
		activity.findViewById(R.id.hotellist_main_sort).performClick();
		IndexTest.popup().findViewById(R.id.hotellist_main_menu_sort_third_rl).performClick();
		IndexTest.popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		waitFor("the price sort", new Callable<Boolean>() {
			public Boolean call() {
				return lastSearch().contains("sort=1") && !ShadowDialog.getLatestDialog().isShowing();
			}
		});

		// Switching to the second tab loads type 2 with sort, order and features all reset to 0,
		// even though a price sort was active before.
		activity.findViewById(R.id.hotellist_main_actionbar2).performClick();
		list(activity, "2", 5);
		assertEquals("5家舒适型酒店", text(activity, R.id.hotellist_main_total));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hotellist_actionbar_select2).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.hotellist_actionbar_select1).getVisibility());
		assertTrue(lastSearch().containsAll(java.util.Arrays.asList("type=2", "sort=0", "order=0", "Featured=0")));

		((android.support.v4.view.ViewPager) activity.findViewById(R.id.hotellist_main_viewpager)).setCurrentItem(0);
		list(activity, "1", 20);
		assertEquals("23家经济型酒店", text(activity, R.id.hotellist_main_total));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hotellist_actionbar_select1).getVisibility());
	}

	@Test
	public void featuresNarrowTheHotelsAndTheSortOrdersThem() {
		HotelListActivity activity = openHotels("2001");
		list(activity, "1", 20);
		activity.findViewById(R.id.hotellist_main_filter).performClick();
		ListView features = (ListView) IndexTest.popup().findViewById(R.id.hotellist_main_menu_lv);
		// Both features are checked in the popup list. The search then carries their ids joined by
		// a comma, URL-encoded as %2C.
		IndexTest.clickItem(features, IndexTest.indexOf(features, "免费WiFi"));
		IndexTest.clickItem(features, IndexTest.indexOf(features, "含早餐"));
		IndexTest.popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		waitFor("the filtered hotels", new Callable<Boolean>() {
			public Boolean call() {
				return lastSearch().contains("Featured=1%2C3") && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// The list is looked up again because the filtered search may have replaced the page's
		// list view.
		ListView list = (ListView) activity.findViewById(R.id.hotellist_main_viewpager).findViewWithTag("1");
		int n = hotels(list).size();
		// Fewer than the unfiltered 20 hotels, but not none, shows that the features really
		// narrowed the results.
		assertTrue(n > 0 && n < 20);
		// Each hotel needs only one of the two features, so the filter is checked as a union, not
		// an intersection.
		for (HotelListResultEntity hotel : hotels(list)) {
			String names = "";
			for (com.belrador.weekendhotel.entity.FeaturedEntity f : hotel.FeaturedList) {
				names += f.Name;
			}
			assertTrue(names, names.contains("免费WiFi") || names.contains("含早餐"));
		}
		assertEquals("\"免费WiFi、含早餐\"(" + n + "家)", text(activity, R.id.hotellist_main_total));

		// The second sort option sends sort=1 with order=0.
		activity.findViewById(R.id.hotellist_main_sort).performClick();
		IndexTest.popup().findViewById(R.id.hotellist_main_menu_sort_second_rl).performClick();
		IndexTest.popup().findViewById(R.id.hotellist_main_menu_sure).performClick();
		waitFor("the price sort", new Callable<Boolean>() {
			public Boolean call() {
				return lastSearch().containsAll(java.util.Arrays.asList("sort=1", "order=0")) && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		list = (ListView) activity.findViewById(R.id.hotellist_main_viewpager).findViewWithTag("1");
		// Priced hotels must rise in price, and after a 0 (no price) only zeros may follow,
		// because last becomes MAX_VALUE. For example, 265, 300, 0, 0 passes, but 265, 0, 300
		// fails since 300 < MAX_VALUE.
		int last = 0;
		for (HotelListResultEntity hotel : hotels(list)) {
			int price = Integer.parseInt(hotel.MinPrice);
			assertTrue(price == 0 || price >= last);
			last = price == 0 ? Integer.MAX_VALUE : price;
		}
		// Reopening the sort popup must show the second option as the checked one.
		activity.findViewById(R.id.hotellist_main_sort).performClick();
		assertEquals(View.VISIBLE, IndexTest.popup().findViewById(R.id.hotellist_main_menu_sort_second).getVisibility());
		assertEquals(View.INVISIBLE, IndexTest.popup().findViewById(R.id.hotellist_main_menu_sort_first).getVisibility());
	}
}
