/*
 * Shows a hotel's photos in a swipeable pager, fetched using the "id" extra passed as the hotelid
 * parameter. getData requests the photo list, parses its "HPList" array into entitys, and builds
 * one page view per photo, tagged with its URL. Paging updates the counter and title and loads the
 * selected photo plus the next two. AsyncImageLoader either returns a cached drawable at once or
 * calls back later, and then the page whose tag matches the URL gets the image.
 */
package com.belrador.weekendhotel.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.core.AsyncImageLoader;
import com.belrador.weekendhotel.core.AsyncImageLoader.ImageCallback;
import com.belrador.weekendhotel.entity.HotelPictureEntity;
import com.belrador.weekendhotel.utils.LoadingDialog;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelPictureActivity extends Activity {

	private LinearLayout back;
	private String id;
	private ViewPager vp;
	private TextView title;
	private TextView num;
	private LoadingDialog dialog;
	/**
	 * entitys, lists and total stay index-aligned: page i shows entitys.get(i).
	 */
	private ArrayList<HotelPictureEntity> entitys;
	private ArrayList<View> lists;
	private int total;
	private AsyncImageLoader asyncImageLoader;
	// loopj reaches its response handlers only through weak references; held here, no answer is
	// lost when the collector runs before it arrives
	private ArrayList<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_picture);
		id = getIntent().getStringExtra("id");
		asyncImageLoader = new AsyncImageLoader();
		findView();
		getData();

	}

	private void findView() {
		back = (LinearLayout) findViewById(R.id.hotel_detail_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}

			private void back() {
				finish();
				MyUtils.animExit(HotelPictureActivity.this);
			}
		});
		vp = (ViewPager) findViewById(R.id.hotel_picture_viewpager);
		title = (TextView) findViewById(R.id.hotel_picture_title);
		num = (TextView) findViewById(R.id.hotel_picture_num);
		dialog = LoadingDialog.createDialog(this);
	}

	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("hotelid", id);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						MyUtils.showToast(HotelPictureActivity.this, "获得图片失败！");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Gson gson = new Gson();
						try {
							JSONObject obj = new JSONObject(content);
							Type type = new TypeToken<ArrayList<HotelPictureEntity>>() {
							}.getType();
							entitys = gson.fromJson(
									obj.getString("HPList"), type);
							lists = new ArrayList<View>();
							total = entitys.size();
							for (int i = 0; i < total; i++) {
								View view = LayoutInflater.from(
										HotelPictureActivity.this).inflate(
										R.layout.picture, null);
								// The URL tag lets the image callback find this page later.
								view.setTag(entitys.get(i).URL);
								lists.add(view);
							}
							vp.setAdapter(new MyAdapter(lists));
							vp.setOnPageChangeListener(new MyPageLisitener());
							// The counter reads "1/N" when there are photos and "0/0" when the
							// list is empty.
							num.setText((total > 0 ? 1 : 0) + "/" + total);
							if (total > 0) {
								title.setText(entitys.get(0).Title);
								// Loads photos 0 to 2, or fewer when the list is shorter.
								LoadImage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							MyUtils.showToast(HotelPictureActivity.this, "获得图片失败！");
						}
					}
				};
		handlers.add(handler);
		client.get(Utils.HOTELIMAGE_URL, params, handler);
	}

	// loads the picture at current and up to two following ones
	private void LoadImage(int current) {
		// The upper bound is capped at total: with 5 photos and current 3, num is 5, so pages 3
		// and 4 load. The local num shadows the TextView field.
		int num = total > (current + 3) ? (current + 3) : total;
		for (int i = current; i < num; i++) {
				final ImageView iv = (ImageView) lists.get(i).findViewById(
						R.id.picture_iv);
				LoadOneImage(entitys.get(i).URL,  iv);
		}
	}

	private void LoadOneImage(String imgUrl,  final ImageView iv) {
		// A non-null return is shown right away; otherwise the callback shows the image once it is
		// loaded.
		Drawable cachedImage = asyncImageLoader.loadDrawable(imgUrl,new ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
											String imageUrl) {
						// The callback searches pages by URL tag rather than using the captured
						// iv; with duplicate URLs only the first matching page is filled.
						for (int i = 0; i < lists.size(); i++) {
							View view = lists.get(i);
							if (((String) view.getTag()).equals(imageUrl)) {
								
								ImageView iv = (ImageView) view.findViewById(R.id.picture_iv);
								if(iv != null)
									ShowPic(iv,imageDrawable);
								break;
							}
						}

					}
				});
		if (cachedImage != null) {
			ShowPic(iv, cachedImage);
		}
	}
	
	private void ShowPic(final ImageView iv,Drawable imageDrawable){
		// Resizes the image view to fill its page before setting the drawable.
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		iv.setImageDrawable(imageDrawable);
	}

	class MyPageLisitener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int current) {
			// Pages are zero-based and the counter one-based: page 2 shows "3/N".
			num.setText((current + 1) + "/" + total);
			title.setText(entitys.get(current).Title);
			final ImageView iv = (ImageView) lists.get(current).findViewById(R.id.picture_iv);
			iv.setTag(entitys.get(current).URL);
			// Each selection also requests the next two pages, so they may already be cached when
			// reached.
			LoadImage(current);
		}

	}

	/**
	 * Pages are the prebuilt views themselves, used as their own keys.
	 */
	class MyAdapter extends PagerAdapter {

		public ArrayList<View> enitys;

		public MyAdapter(ArrayList<View> enitys) {
			this.enitys = enitys;
		}

		/**
		 * Removes the page view the pager dropped; the view stays in lists for reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(enitys.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return enitys.size();
		}

		/**
		 * Adds the prebuilt view and returns it as the key, which isViewFromObject matches by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(enitys.get(position), 0);
			return enitys.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the same exit animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			MyUtils.animExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
