/*
 * Shows hotel reviews in a list that loads ten at a time as the user scrolls to the bottom. The
 * intent gives the hotel id, a feature filter, a rating type and a display type that chooses the
 * header text. getData asks the comments service for one page at the current item offset and
 * appends the parsed results to the list backing the adapter. A scroll listener requests the next
 * page when scrolling stops at the end, guarded by isLoading and isHas. A short page ends paging
 * and removes the loading footer.
 */
package com.belrador.weekendhotel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.adapter.ReviewScoreAdapter;
import com.belrador.weekendhotel.entity.ReviewEntity;
import com.belrador.weekendhotel.entity.ReviewResultEntity;
import com.belrador.weekendhotel.utils.D;
import com.belrador.weekendhotel.utils.MyDialog;
import com.belrador.weekendhotel.utils.MyDialogListener;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;

import java.util.ArrayList;

public class ReviewListActivity extends Activity{
	private String id;
	/**
	 * Chooses the header form on the first load: 0 shows the feature, 1 the rating type, any other
	 * value a general title.
	 */
	private int type;
	private TextView title, title2;
	private String featured;
	private ListView lv;
	private BaseAdapter adapter;
	private LinearLayout back;
	private String ratingtype = "0";
	
	private int startPage = 0;
	private int pageNum = 10;
	private LinearLayout listFooter;

	/**
	 * Becomes false once a page comes back shorter or longer than pageNum; no further page is
	 * asked for after that.
	 */
	private boolean isHas = true;
	// a page request is on its way
	private boolean isLoading = false;
	private ArrayList<ReviewResultEntity> entitys = new ArrayList<ReviewResultEntity>();
	// loopj reaches its response handlers only through weak references; held here, no answer is
	// lost when the collector runs before it arrives
	private ArrayList<AsyncHttpResponseHandler> handlers = new ArrayList<AsyncHttpResponseHandler>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.review_list);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		id = intent.getStringExtra("id");
		featured = intent.getStringExtra("featured");
		ratingtype = intent.getStringExtra("ratingtype");
		findView();
		getData(false);
	}

	private void findView() {
		lv = (ListView) findViewById(R.id.review_list_lv);
		// The adapter shows the entitys list itself, so appending to it and notifying is enough to
		// show new rows.
		adapter = new ReviewScoreAdapter(this, entitys);
		listFooterView();
		// The footer is added before setAdapter, which older platform versions require.
		lv.addFooterView(listFooter);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new ScrollListener());
		back = (LinearLayout) findViewById(R.id.review_list_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.review_list_title);
		title2 = (TextView) findViewById(R.id.review_list_title2);
	}

	private void getData(final boolean isPage) {
		// startPage is an item offset, not a page index. It advances by pageNum each time: 0, 10,
		// 20, and steps back when that page fails.
		isLoading = true;
		if(isPage){
			startPage += pageNum;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams param = new RequestParams();
		param.put("hotel", id);
		param.put("start", startPage+"");
		param.put("count", pageNum+"");
		param.put("featured", featured);
		param.put("ratingtype", ratingtype);
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						isLoading = false;
						// Undoes the advance so the next scroll asks for the same offset again: 10
						// moved to 20, the request failed, so it goes back to 10 and the next
						// scroll again asks for 20.
						if(isPage){
							startPage -= pageNum;
						}
						MyUtils.showToast(ReviewListActivity.this, "获得评论失败");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						isLoading = false;
						D.largeLog(content);
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<ReviewEntity>() {
						}.getType();
						ReviewEntity review = gson.fromJson(content, type);
						// The header comes from the first response only; later pages only add
						// rows.
						if(!isPage){
							if (ReviewListActivity.this.type == 0) {
								title.setText("\"" + review.Featured + "\"");
								title2.setText(review.TotalCount + "条提到该特色的点评");
							} else if (ReviewListActivity.this.type == 1) {
								title.setText(review.RatingType);
								title2.setText(review.TotalCount + "条");
							} else {
								title.setText("全部评论");
								title2.setText(review.TotalCount + "条");
							}
						}
						
						// Only an empty first page brings up the dialog, and confirming it leaves
						// the screen; an empty later page just ends paging.
						if (review.Result.size() <= 0 && startPage == 0) {
							MyDialog.createDialog(ReviewListActivity.this)
						   			.setTitle("提示") 
						   			.setMessage("没有此评论数据！")
						   			.setSureListener(new MyDialogListener(){
							        	public void OnSureListener(){
							        		super.OnSureListener();
							        		back();
							        	}
						   			}).show();
						}
						for (ReviewResultEntity entity : review.Result) {
							entitys.add(entity);
						}
						// With 25 reviews, pages at 0 and 10 bring 10 each and the page at 20
						// brings 5, which ends paging. With exactly 20, the page at 20 brings 0
						// and ends it.
						if(review.Result.size() != pageNum){
							isHas = false;
							lv.removeFooterView(listFooter);
						}
						adapter.notifyDataSetChanged();
					}
				};
		handlers.add(handler);
		client.get(Utils.HOTELCOMMENTS_URL, param, handler);
	}
	
	@SuppressLint("InlinedApi")
	private void listFooterView() {
		if (listFooter == null) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ProgressBar progressBar = new ProgressBar(this);
			progressBar.setPadding(0, 0, 15, 0);
			layout.addView(progressBar, mLayoutParams);
			TextView textView = new TextView(this);
			textView.setText("加载中...");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			layout.addView(textView, FFlayoutParams);
			layout.setGravity(Gravity.CENTER);

			listFooter = new LinearLayout(this);
			listFooter.addView(layout, mLayoutParams);
			listFooter.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * 滚动到底部时加载下一页的监听器
	 */
	private class ScrollListener implements OnScrollListener {
		/**
		 * Index just past the last visible item, footer included; compared with the adapter count
		 * when scrolling stops.
		 */
		private int lastPosition;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastPosition = firstVisibleItem + visibleItemCount; // 底部位置
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// adapter.getCount() excludes the footer, while lastPosition counts it. So this fires
			// when scrolling stops with the last row or the footer in view, only while more
			// pages may exist and no page is on its way.
			if (scrollState == SCROLL_STATE_IDLE
					&& lastPosition >= adapter.getCount() && isHas && !isLoading) {
				Log.e("test", "加载了...");
				getData(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Used by both the back key and the empty-result dialog; finishes and applies the exit
	 * animation.
	 */
	private void back(){
		finish();
		MyUtils.animExit(this);
	}
}
