/*
 * Exercises the hotel detail screen against the shared service: title, picture, booking rows and
 * expander, location, description, features, reviews and scores. It also covers the stay-date
 * popup that asks again for the bookings, and the info, map and picture pages the screen opens.
 * Each test opens a hotel by id and waits until its title is filled. Booking rows are read as
 * lists of their texts, hidden ones included when asked. Booking links are checked against the
 * stay read back from the date rows. One test edits the service's shared data and restores it
 * afterwards, so the other tests see it unchanged.
 */
package com.belrador.weekendhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.belrador.weekendhotel.view.HotelBookActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.belrador.weekendhotel.view.HotelDetailActivity;
import com.belrador.weekendhotel.view.HotelInfoActivity;
import com.belrador.weekendhotel.view.HotelMapActivity;
import com.belrador.weekendhotel.view.HotelPictureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class HotelDetailTest extends AppHarness {

	static HotelDetailActivity openDetail(String hotel) {
		// The title is filled only once the service has answered, so this wait marks the detail as
		// loaded.
		final HotelDetailActivity detail = launch(HotelDetailActivity.class, new Intent().putExtra("id", hotel));
		waitFor("the hotel", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.hotel_detail_title).length() > 0;
			}
		});
		return detail;
	}

	/** The booking rows, visible or not, as their texts. */
	static List<String> bookings(HotelDetailActivity detail, boolean visible) {
		// visible picks which rows to collect: true for those shown, false for the hidden ones.
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.hotel_detail_book_ll);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if ((row.getVisibility() == View.VISIBLE) == visible) {
				// texts skips hidden views, so a hidden row is shown just long enough to read and
				// then set back. Hidden rows come back as GONE.
				row.setVisibility(View.VISIBLE);
				out.add(texts(row).toString());
				row.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
		return out;
	}

	@Test
	public void theDetailShowsPictureBookingsFeaturesReviewsAndScores() {
		final HotelDetailActivity detail = openDetail("1001");
		assertEquals("如家酒店(外滩店)", text(detail, R.id.hotel_detail_title));
		assertEquals("共3张图片", text(detail, R.id.hotel_detail_image_num));
		// Two priced sources are shown, and two without a price wait behind the expander.
		assertEquals("[[携程, ¥, 197, 起], [艺龙, ¥, 222, 起]]", bookings(detail, true).toString());
		assertEquals("[[驴评, 未读到价格，去预订商看看, 预订], [同程, 该日期暂时无法预订, 预订]]", bookings(detail, false).toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hotel_detail_book_more).getVisibility());
		assertEquals("外滩周边第1号", text(detail, R.id.hotel_detail_location_info));
		assertEquals("如家旗下酒店，步行可达外滩。房间安静整洁，交通便利。", text(detail, R.id.hotel_detail_info_info));
		assertEquals("[特色服务, 免费WiFi, 停车场, 含早餐, 江景房, 健身房]", texts(detail.findViewById(R.id.hotel_detail_featured)).toString());
		ViewGroup reviews = (ViewGroup) detail.findViewById(R.id.hotel_detail_review);
		assertEquals(3, reviews.getChildCount());
		// The first review row carries the per-part scores and the link to more reviews of its
		// source.
		assertEquals("[驴评住店用户, 2026-11-11, 总分3  卫生3.0  服务2.5  设施3.0  位置2.5, Lily, 位置好，价格实惠，下次还来。, 更多驴评点评]",
				texts(reviews.getChildAt(0)).toString());
		assertEquals("[艺龙住店用户, 2026-10-10, 旅行者, 江景房视野开阔，夜景很美。]", texts(reviews.getChildAt(1)).toString());
		assertEquals("3.8", text(detail, R.id.hotel_detail_total_score));
		assertEquals("分  共13条点评", text(detail, R.id.hotel_detail_total_review_num));
		// The expected shares fit counts out of the 13 reviews: 5/13, 4/13 and 1/13 round to
		// 38.5%, 30.8% and 7.7%.
		assertEquals("38.5%", text(detail, R.id.hotel_detail_one_p));
		assertEquals("30.8%", text(detail, R.id.hotel_detail_two_p));
		assertEquals("7.7%", text(detail, R.id.hotel_detail_five_p));
		// The picture comes later than the texts, so it is waited for separately.
		waitFor("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) detail.findViewById(R.id.hotel_detail_image)).getDrawable() != null;
			}
		});

		// A hotel with no reviews hides its score block and review link and shows a zero count.
		HotelDetailActivity unrated = openDetail("1004");
		assertEquals(View.GONE, unrated.findViewById(R.id.hotel_detail_score_ll).getVisibility());
		assertEquals(View.GONE, unrated.findViewById(R.id.hotel_detail_total_score).getVisibility());
		assertEquals("共0条点评", text(unrated, R.id.hotel_detail_total_review_num));
		assertEquals(View.GONE, unrated.findViewById(R.id.hotel_detail_review_more).getVisibility());
	}

	/** The booking query for the stay that the date rows show. */
	static String stay(HotelDetailActivity detail) throws Exception {
		// substring(3) drops the three-character label before each date, leaving year-month-day
		// without padding, as yyyy-M-d parses.
		String in = text(detail, R.id.hotel_detail_date_start).substring(3);
		String out = text(detail, R.id.hotel_detail_date_end).substring(3);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
		// Rounding the millisecond gap to whole days absorbs a 23- or 25-hour day at a clock
		// change. A check-in on the 7th and check-out on the 9th give 172800000 ms, which is 2
		// nights.
		long nights = Math.round((format.parse(out).getTime() - format.parse(in).getTime()) / 86400000.0);
		return "checkin=" + in + "&checkout=" + out + "&nights=" + nights;
	}

	@Test
	public void aBookingRowOpensItsPageForTheStayAndTheExpanderFolds() throws Exception {
		HotelDetailActivity detail = openDetail("1001");
		// The first child of a booking row is its clickable part. The first source opens inside
		// the app and the second outside it.
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.hotel_detail_book_ll);
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next call sees only the
		// intent from the following click.
		Intent inner = shadowOf(detail).getNextStartedActivity();
		assertEquals(HotelBookActivity.class.getName(), inner.getComponent().getClassName());
		assertEquals("携程预订", inner.getStringExtra("title"));
		assertEquals(service.base() + "/ota/Ctrip/hotel/10011?" + stay(detail), inner.getStringExtra("url"));
		((ViewGroup) rows.getChildAt(1)).getChildAt(0).performClick();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(service.base() + "/ota/Elong/hotel/10012?" + stay(detail), browser.getDataString());

		// The expander toggles between two rows and all four, and swaps its label each time.
		detail.findViewById(R.id.hotel_detail_book_more).performClick();
		assertEquals(4, bookings(detail, true).size());
		assertEquals("折叠更多", text(detail, R.id.hotel_detail_book_more_tv));
		detail.findViewById(R.id.hotel_detail_book_more).performClick();
		assertEquals(2, bookings(detail, true).size());
		assertEquals("查看更多预定", text(detail, R.id.hotel_detail_book_more_tv));
	}

	@Test
	public void threePricedSourcesFoldTheThirdBehindTheExpander() throws Exception {
		// Three priced sources still show only two at first. The third appears after expanding and
		// opens in the app, like the first.
		HotelDetailActivity detail = openDetail("1006");
		assertEquals("[[携程, ¥, 192, 起], [艺龙, ¥, 217, 起]]", bookings(detail, true).toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.hotel_detail_book_more).getVisibility());
		detail.findViewById(R.id.hotel_detail_book_more).performClick();
		assertEquals("[[携程, ¥, 192, 起], [艺龙, ¥, 217, 起], [驴评, ¥, 230, 起]]", bookings(detail, true).toString());
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.hotel_detail_book_ll);
		((ViewGroup) rows.getChildAt(2)).getChildAt(0).performClick();
		Intent book = shadowOf(detail).getNextStartedActivity();
		assertEquals("驴评预订", book.getStringExtra("title"));
		assertEquals(service.base() + "/ota/Lvping/hotel/10063?" + stay(detail), book.getStringExtra("url"));
	}

	/** Picks this weekend or the next one in the date popup and waits for the bookings asked then. */
	static void stayOn(final HotelDetailActivity detail, int week, final Callable<Boolean> shown) {
		// Clicking the date row opens the calendar popup, where week picks the weekend and the
		// confirm button closes the popup.
		detail.findViewById(R.id.hotel_detail_date_ll).performClick();
		IndexTest.popup().findViewById(week).performClick();
		IndexTest.popup().findViewById(R.id.my_calendar_sure).performClick();
		waitFor("the bookings of the new stay", shown);
	}

	@Test
	public void laterStaysRebuildTheBookingRowsAndTheExpander() throws Exception {
		// The service's data is shared by all tests, so this test removes hotel 1006's third
		// source and flips Sync, then restores both in finally.
		JsonArray otas = null;
		for (JsonElement hotel : service.data().getAsJsonArray("hotels")) {
			if ("1006".equals(hotel.getAsJsonObject().get("Id").getAsString())) {
				otas = hotel.getAsJsonObject().getAsJsonArray("Otas");
			}
		}
		JsonElement third = otas.remove(2);
		try {
			final HotelDetailActivity detail = openDetail("1006");
			assertEquals("[[携程, ¥, 192, 起], [艺龙, ¥, 217, 起]]", bookings(detail, true).toString());
			// With only two priced sources nothing is folded, so the expander is hidden.
			assertEquals(View.GONE, detail.findViewById(R.id.hotel_detail_book_more).getVisibility());

			// With every source out of sync, the next weekend has no rows and a disabled expander
			// showing the no-booking text.
			for (JsonElement ota : otas) {
				ota.getAsJsonObject().addProperty("Sync", false);
			}
			stayOn(detail, R.id.my_calendar_next_week, new Callable<Boolean>() {
				public Boolean call() {
					return "该日期暂时无法预订".equals(text(detail, R.id.hotel_detail_book_more_tv));
				}
			});
			assertEquals(0, ((ViewGroup) detail.findViewById(R.id.hotel_detail_book_ll)).getChildCount());
			assertFalse(detail.findViewById(R.id.hotel_detail_book_more).isEnabled());

			for (JsonElement ota : otas) {
				ota.getAsJsonObject().addProperty("Sync", true);
			}
			// With the sources back in sync and the third restored, returning to this weekend
			// rebuilds three rows: two shown and one folded.
			otas.add(third);
			stayOn(detail, R.id.my_calendar_pre_week, new Callable<Boolean>() {
				public Boolean call() {
					return ((ViewGroup) detail.findViewById(R.id.hotel_detail_book_ll)).getChildCount() == 3;
				}
			});
			assertEquals("[[携程, ¥, 192, 起], [艺龙, ¥, 217, 起]]", bookings(detail, true).toString());
			View more = detail.findViewById(R.id.hotel_detail_book_more);
			assertEquals(View.VISIBLE, more.getVisibility());
			assertTrue(more.isEnabled());
			assertEquals("查看更多预定", text(detail, R.id.hotel_detail_book_more_tv));
			more.performClick();
			assertEquals(3, bookings(detail, true).size());
		} finally {
			for (JsonElement ota : otas) {
				ota.getAsJsonObject().addProperty("Sync", true);
			}
			// Re-adds the third source only if the test stopped before doing so itself.
			if (otas.size() == 2) {
				otas.add(third);
			}
		}
	}

	/**
	 * Finds a day's grid cell by comparing the item's year, 1-based month and day texts. Throws
	 * AssertionError when the month shown lacks that day.
	 */
	static int cell(GridView grid, Calendar day) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>) grid.getAdapter().getItem(i);
			if (item.get("year").equals("" + day.get(Calendar.YEAR)) && item.get("month").equals("" + (day.get(Calendar.MONTH) + 1))
					&& item.get("day").equals("" + day.get(Calendar.DAY_OF_MONTH))) {
				return i;
			}
		}
		throw new AssertionError("no cell for " + day.getTime());
	}

	static String date(Calendar day) {
		return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void chosenStayDatesRefreshTheBookingRows() throws Exception {
		final HotelDetailActivity detail = openDetail("1001");
		String thisSaturday = text(detail, R.id.hotel_detail_date_start);
		Calendar saturday = Calendar.getInstance();
		// SATURDAY is 7 and DAY_OF_WEEK runs from Sunday 1 to Saturday 7. On a Wednesday (4) this
		// adds 10 days, reaching the Saturday after this one; on a Saturday it adds 7.
		saturday.add(Calendar.DATE, Calendar.SATURDAY - saturday.get(Calendar.DAY_OF_WEEK) + 7);
		final String checkin = "checkin=" + date(saturday);
		stayOn(detail, R.id.my_calendar_next_week, new Callable<Boolean>() {
			public Boolean call() {
				// The newest service request carrying the new check-in shows that the bookings
				// were asked for again.
				return service.requests().get(service.requests().size() - 1).contains(checkin);
			}
		});
		assertEquals("入住：" + date(saturday), text(detail, R.id.hotel_detail_date_start));
		assertFalse(thisSaturday.equals(text(detail, R.id.hotel_detail_date_start)));

		detail.findViewById(R.id.hotel_detail_date_ll).performClick();
		GridView grid = (GridView) IndexTest.popup().findViewById(R.id.gridview);
		// the grid starts on the Sunday before the month's first day: a past day unless that is today
		@SuppressWarnings("unchecked")
		boolean past = "1".equals(((HashMap<String, String>) grid.getAdapter().getItem(0)).get("yestarday"));
		// Clicking the first cell shows a warning only when that day is already past.
		IndexTest.clickItem(grid, 0);
		assertEquals(past ? "不可选择过期时间" : null, ShadowToast.getTextOfLatestToast());
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DATE, 3);
		Calendar out = Calendar.getInstance();
		out.add(Calendar.DATE, 5);
		// Check-in three days ahead and check-out five days ahead make a two-night stay.
		IndexTest.clickItem(grid, cell(grid, in));
		IndexTest.clickItem(grid, cell(grid, out));
		IndexTest.popup().findViewById(R.id.my_calendar_sure).performClick();
		assertEquals("入住：" + date(in), text(detail, R.id.hotel_detail_date_start));
		assertEquals("离店：" + date(out), text(detail, R.id.hotel_detail_date_end));
		// Prices double for two nights: 197 and 222 per night become 394 and 444.
		waitFor("two nights' prices", new Callable<Boolean>() {
			public Boolean call() {
				return bookings(detail, true).toString().equals("[[携程, ¥, 394, 起], [艺龙, ¥, 444, 起]]");
			}
		});
		((ViewGroup) ((ViewGroup) detail.findViewById(R.id.hotel_detail_book_ll)).getChildAt(0)).getChildAt(0).performClick();
		// The booking link opened after the change carries the two-night stay.
		assertTrue(stay(detail).endsWith("&nights=2"));
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith(stay(detail)));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void thisWeekendKeepsTodaysCellSelectable() {
		HotelDetailActivity detail = openDetail("1001");
		detail.findViewById(R.id.hotel_detail_date_ll).performClick();
		// The previous-week button picks this weekend. Today's cell must stay selectable: flagged
		// as today and not as past.
		IndexTest.popup().findViewById(R.id.my_calendar_pre_week).performClick();
		GridView grid = (GridView) IndexTest.popup().findViewById(R.id.gridview);
		HashMap<String, String> today = (HashMap<String, String>) grid.getAdapter().getItem(cell(grid, Calendar.getInstance()));
		assertEquals("1", today.get("today"));
		assertEquals("0", today.get("yestarday"));
	}

	@Test
	public void theInfoPageShowsDescriptionStarAndFacilitiesThreeToARow() {
		HotelDetailActivity detail = openDetail("1001");
		detail.findViewById(R.id.hotel_detail_info_ll).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		HotelInfoActivity info = launch(HotelInfoActivity.class, intent);
		// The info page keeps the description's line break, which the detail screen's text shows
		// without.
		assertEquals("如家旗下酒店，步行可达外滩。\n房间安静整洁，交通便利。", text(info, R.id.hotel_info_desc));
		assertEquals("2星级酒店", text(info, R.id.hotel_info_star));
		ViewGroup rows = (ViewGroup) info.findViewById(R.id.hotel_info_facilities);
		// Seven facilities fill rows of three, so the last row holds one.
		assertEquals(3, rows.getChildCount());
		assertEquals("[行李寄存, 叫醒服务, 洗衣服务]", texts(rows.getChildAt(0)).toString());
		assertEquals("[会议室, 餐厅, 电梯]", texts(rows.getChildAt(1)).toString());
		assertEquals("[吹风机]", texts(rows.getChildAt(2)).toString());
	}

	@Test
	public void theMapPageShowsTheHotelWhereItIs() throws Exception {
		HotelDetailActivity detail = openDetail("1001");
		detail.findViewById(R.id.hotel_detail_location_ll).performClick();
		HotelMapActivity map = launch(HotelMapActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("如家酒店(外滩店)", text(map, R.id.hotel_map_title_tv));
		MapView view = (MapView) map.findViewById(R.id.index_map);
		// The markers are read through AMap's declared markers field by reflection.
		Field field = AMap.class.getDeclaredField("markers");
		field.setAccessible(true);
		List<?> markers = (List<?>) field.get(view.getMap());
		assertEquals(1, markers.size());
		Marker marker = (Marker) markers.get(0);
		assertEquals("如家酒店(外滩店)", marker.getTitle());
		assertEquals(31.252, marker.getPosition().latitude, 1e-9);
		assertEquals(121.492, marker.getPosition().longitude, 1e-9);
		// The visible region's centre must match the marker to within 0.001 degrees, showing that
		// the camera was moved onto it.
		LatLngBounds shown = view.getMap().getProjection().getVisibleRegion().latLngBounds;
		assertEquals(31.252, (shown.northeast.latitude + shown.southwest.latitude) / 2, 1e-3);
		assertEquals(121.492, (shown.northeast.longitude + shown.southwest.longitude) / 2, 1e-3);
	}

	@Test
	public void thePicturePagerCountsTitlesAndLoadsAhead() {
		HotelDetailActivity detail = openDetail("1002");
		detail.findViewById(R.id.hotel_detail_image).performClick();
		final HotelPictureActivity pictures = launch(HotelPictureActivity.class, shadowOf(detail).getNextStartedActivity());
		// 1/4 means the first of four photos, and it appears only after the photo list arrives.
		waitFor("the photos", new Callable<Boolean>() {
			public Boolean call() {
				return text(pictures, R.id.hotel_picture_num).equals("1/4");
			}
		});
		assertEquals("外观", text(pictures, R.id.hotel_picture_title));
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.hotel_picture_viewpager);
		// On the first page, pages 0 to 2 load and page 3 doesn't. Moving to page 1 then loads
		// page 3, so loading runs two pages ahead.
		waitFor("the first three pictures", new Callable<Boolean>() {
			public Boolean call() {
				return shown(pager, 0) && shown(pager, 1) && shown(pager, 2);
			}
		});
		assertFalse(shown(pager, 3));
		pager.setCurrentItem(1);
		assertEquals("2/4", text(pictures, R.id.hotel_picture_num));
		assertEquals("大堂", text(pictures, R.id.hotel_picture_title));
		waitFor("the fourth picture", new Callable<Boolean>() {
			public Boolean call() {
				return shown(pager, 3);
			}
		});
	}

	static boolean shown(ViewPager pager, int page) {
		PagerAdapter adapter = pager.getAdapter();
		try {
			// Reads the adapter's public enitys list of page views by reflection and checks
			// whether that page's image has a drawable.
			Field pages = adapter.getClass().getField("enitys");
			pages.setAccessible(true);
			View view = (View) ((List<?>) pages.get(adapter)).get(page);
			return ((ImageView) view.findViewById(R.id.picture_iv)).getDrawable() != null;
		} catch (Exception e) {
			// Any failure here, such as a missing field or a page index past the list, fails the
			// test as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
