/*
 * Shows the page named by the "url" extra in a WebView built in code, with the "title" extra above
 * it. The WebView is added to the page layout and fills it. The back button and the Back key both
 * end the activity through back().
 */
package com.belrador.weekendhotel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.utils.MyUtils;

/**
 * A web page inside the app: the "url" extra, under the "title" extra.
 */
public class HotelBookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotel_book);
		TextView title = (TextView) findViewById(R.id.hotel_book_tv);
		title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.hotel_book_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// links open in this page, not in a browser
		web.setWebViewClient(new WebViewClient());
		LinearLayout page = (LinearLayout) findViewById(R.id.hotel_book_ll);
		page.addView(web, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the Back key, so only back() handles it. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// finish() comes first, then MyUtils.animExit on this activity, the same order the map
		// page uses.
		finish();
		MyUtils.animExit(this);
	}
}
