/*
 * Dims a window behind a popup by lowering the window's alpha, then restores full opacity when the
 * popup is dismissed.
 */
package com.belrador.weekendhotel.utils;

import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class UIHelper {

	/**
	 * 利用背景变暗来突显Popupwindow的方法，这样就避免使用PopupWindow的背景来达到变暗的效果了
	 */
	public static void SetWindowAlpha(PopupWindow menu, final Window win,
			float alpha) {
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.alpha = alpha;
		win.setAttributes(lp);
		// Replaces any dismiss listener the popup already had. If a listener is set later it
		// replaces this one, and the window stays dimmed after dismissal.
		menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

				WindowManager.LayoutParams lp = win.getAttributes();
				lp.alpha = 1f;
				win.setAttributes(lp);
			}
		});
	}
}
