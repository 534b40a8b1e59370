/*
 * Robolectric tests for the review list opened from a hotel's detail screen, for the web page
 * screen, and for two image loaders. openReviews clicks a view on the detail screen and takes the
 * intent that click started. It launches ReviewListActivity with that intent and waits until the
 * subtitle shows text, which marks the reviews as loaded. featureTile searches the detail screen's
 * feature rows for the tile that shows a given name. The tests cover reviews by kind, paging by
 * ten with a failing and then a successful next page, an empty first page, the web page's title
 * and URL, and image downloads cached in memory and storage.
 */
package com.belrador.weekendhotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrador.weekendhotel.core.AsyncImageLoader;
import com.belrador.weekendhotel.entity.ReviewResultEntity;
import com.belrador.weekendhotel.utils.TaskImageLoad;
import com.belrador.weekendhotel.utils.TaskParam;
import com.belrador.weekendhotel.utils.Utils;
import com.belrador.weekendhotel.view.HotelBookActivity;
import com.belrador.weekendhotel.view.HotelDetailActivity;
import com.belrador.weekendhotel.view.ReviewListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

public class ReviewAndPageTest extends AppHarness {

	static ReviewListActivity openReviews(HotelDetailActivity detail, View from) {
		// Under Robolectric the click only records the started intent, so the review screen is
		// launched by hand from that intent.
		from.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReviewListActivity.class.getName(), intent.getComponent().getClassName());
		final ReviewListActivity reviews = launch(ReviewListActivity.class, intent);
		waitFor("the reviews", new Callable<Boolean>() {
			public Boolean call() {
				return text(reviews, R.id.review_list_title2).length() > 0;
			}
		});
		return reviews;
	}

	static View featureTile(HotelDetailActivity detail, String name) {
		ViewGroup featured = (ViewGroup) detail.findViewById(R.id.hotel_detail_featured);
		// Children from index 1 on are rows of tiles. Child 0 is skipped.
		for (int i = 1; i < featured.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) featured.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (texts(row.getChildAt(j)).contains(name)) {
					return row.getChildAt(j);
				}
			}
		}
		// A missing tile fails with its name rather than returning null.
		throw new AssertionError(name + " is not shown");
	}

	@Test
	public void reviewsOpenByKindAndPageByTen() {
		HotelDetailActivity detail = HotelDetailTest.openDetail("1001");
		final ReviewListActivity all = openReviews(detail, detail.findViewById(R.id.hotel_detail_review_more));
		assertEquals("全部评论", text(all, R.id.review_list_title));
		assertEquals("13条", text(all, R.id.review_list_title2));
		final ListView list = (ListView) all.findViewById(R.id.review_list_lv);
		// The first page holds 10 reviews out of 13, plus one footer.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		// The comments URL is swapped so that loading the next page fails with a toast. It is
		// restored in finally, because it is a static shared by the JVM.
		String url = Utils.HOTELCOMMENTS_URL;
		Utils.HOTELCOMMENTS_URL = service.base() + "/api/hotel/missing?";
		try {
			stopTwiceAtEnd(list);
			waitFor("the failure", new Callable<Boolean>() {
				public Boolean call() {
					return "获得评论失败".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			Utils.HOTELCOMMENTS_URL = url;
		}
		// The request count is taken after the failed attempt, so the count check below proves the
		// retry sent exactly one request.
		int asked = requestsTo("/api/hotel/GetComments");
		stopTwiceAtEnd(list);
		waitFor("the second page", new Callable<Boolean>() {
			public Boolean call() {
				// 13 means the last three reviews were appended. The footer is gone, as the next
				// checks confirm.
				return list.getAdapter().getCount() == 13;
			}
		});
		assertEquals(asked + 1, requestsTo("/api/hotel/GetComments"));
		assertEquals(0, list.getFooterViewsCount());

		// A feature tile opens only the reviews that mention that feature.
		ReviewListActivity breakfast = openReviews(detail, featureTile(detail, "含早餐"));
		assertEquals("\"含早餐\"", text(breakfast, R.id.review_list_title));
		assertEquals("2条提到该特色的点评", text(breakfast, R.id.review_list_title2));

		// The first and fifth rating rows open the best-rated and worst-rated reviews.
		ReviewListActivity veryGood = openReviews(detail, detail.findViewById(R.id.hotel_detail_one_ll));
		assertEquals("很好", text(veryGood, R.id.review_list_title));
		assertEquals("5条", text(veryGood, R.id.review_list_title2));
		ReviewListActivity veryBad = openReviews(detail, detail.findViewById(R.id.hotel_detail_five_ll));
		assertEquals("很差", text(veryBad, R.id.review_list_title));
		assertEquals("1条", text(veryBad, R.id.review_list_title2));

		ListView first = (ListView) all.findViewById(R.id.review_list_lv);
		// Row 2 is a review with a full score breakdown, so the row used for the rebind below
		// holds detail text.
		View row = first.getAdapter().getView(2, null, first);
		assertEquals("总分4  卫生4.0  服务3.5  设施4.0  位置3.5", text(row, R.id.review_item_score));
		// a score channel's review without details, bound into a row that showed details
		((ReviewResultEntity) first.getAdapter().getItem(0)).ScoreDetail = null;
		// Rebinding must replace the breakdown with the overall score alone, instead of leaving
		// the earlier review's details.
		first.getAdapter().getView(0, row, first);
		assertEquals("总分3", text(row, R.id.review_item_score));
		assertEquals("更多驴评点评", text(row, R.id.review_item_more));
		// The more link opens HotelBookActivity with the source's title and its review URL for
		// hotel 1001 on the test service.
		row.findViewById(R.id.review_item_more).performClick();
		Intent more = shadowOf(all).getNextStartedActivity();
		assertEquals(HotelBookActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("驴评点评", more.getStringExtra("title"));
		assertEquals(service.base() + "/ota/Lvping/reviews/1001", more.getStringExtra("url"));
	}

	@Test
	public void anEmptyFirstPageSaysSoAndGoesBack() {
		HotelDetailActivity detail = HotelDetailTest.openDetail("1002");
		// Hotel 1002 has no reviews mentioning free WiFi. The empty first page shows a dialog, and
		// confirming it finishes the review screen.
		ReviewListActivity wifi = openReviews(detail, featureTile(detail, "免费WiFi"));
		assertEquals("0条提到该特色的点评", text(wifi, R.id.review_list_title2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("没有此评论数据！", text(dialog, R.id.mydialog_message));
		dialog.findViewById(R.id.mydialog_sure).performClick();
		assertTrue(wifi.isFinishing());
	}

	@Test
	public void theWebPageShowsItsTitleAndUrlAndBackCloses() {
		String url = service.base() + "/ota/Ctrip/hotel/10011?checkin=2026-12-19&checkout=2026-12-20&nights=1";
		HotelBookActivity page = launch(HotelBookActivity.class, new Intent().putExtra("title", "携程预订").putExtra("url", url));
		assertEquals("携程预订", text(page, R.id.hotel_book_tv));
		// The WebView is taken as the first child of hotel_book_ll, and it must have loaded the
		// URL exactly as passed, query included.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.hotel_book_ll)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The back key is expected to finish the page.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void imagesAreDownloadedOnceThenServedFromMemoryAndStorage() {
		final String url = service.base() + "/images/p9.png";
		// The stored file's name is the storage base path, then the hex of the URL's hashCode,
		// then an underscore and the file name.
		final File stored = new File(AsyncImageLoader.getImageBasePath() + Integer.toHexString(url.hashCode()) + "_p9.png");
		int before = requestsTo("/images/p9.png");
		// Deleting the stored copy makes a download necessary, and the request count is taken
		// first so exactly one download can be proved.
		stored.delete();
		final Drawable[] loaded = new Drawable[1];
		// With nothing cached, loadDrawable returns null and delivers the drawable later through
		// the callback.
		assertEquals(null, new AsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				loaded[0] = imageDrawable;
			}
		}));
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0] != null;
			}
		});
		assertTrue(stored.length() > 0);
		// A new loader instance with no callback returns the drawable at once, and the unchanged
		// request count shows it came from memory or storage.
		assertNotNull(new AsyncImageLoader().loadDrawable(url, null));
		assertEquals(before + 1, requestsTo("/images/p9.png"));

		// The query makes this URL unused anywhere else, so its request count starts from zero.
		final String other = service.base() + "/images/p8.png?for=TaskImageLoad";
		final ImageView[] views = { new ImageView(RuntimeEnvironment.getApplication()), new ImageView(RuntimeEnvironment.getApplication()) };
		for (ImageView view : views) {
			view.setTag(other);
			TaskParam param = new TaskParam();
			param.setUrl(other);
			new TaskImageLoad(view, param).execute();
			// Each round waits on views[0]. In the second round that is already true, so the
			// second view is waited for separately afterwards.
			waitFor("the picture", new Callable<Boolean>() {
				public Boolean call() {
					return views[0].getDrawable() != null;
				}
			});
		}
		waitFor("the second picture", new Callable<Boolean>() {
			public Boolean call() {
				return views[1].getDrawable() != null;
			}
		});
		// Two tasks for the same URL must lead to only one request.
		assertEquals(1, requestsTo("/images/p8.png?for=TaskImageLoad"));
		assertFalse(views[0].getDrawable() == null);
	}
}
