/*
 * Shows a centred confirm dialog with zoom window animations, a title, a message and up to two
 * buttons. createDialog keeps each new instance in a static field, and the setters act on that
 * stored dialog and return it, so calls chain straight after createDialog. Each button's row is
 * made visible only when that button's listener is set.
 */
package com.belrador.weekendhotel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrador.weekendhotel.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyDialog(Context context) {
		super(context);
	}

	private static MyDialog dialog = null;

	public static MyDialog createDialog(Context context) {
		dialog = new MyDialog(context, R.style.mydialog);
		dialog.setContentView(R.layout.mydialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Back presses and outside touches do not close this dialog; the two button handlers below
		// call dismiss themselves.
		dialog.setCancelable(false);
		dialog.getWindow().setWindowAnimations(R.style.zoom);
		return dialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (dialog == null)
			return;
	}

	public MyDialog setTitle(String msg) {
		TextView message = (TextView) dialog.findViewById(R.id.mydialog_title);
		message.setText(msg);
		return dialog;
	}
	
	public MyDialog setMessage(String msg) {
		TextView message = (TextView) dialog.findViewById(R.id.mydialog_message);
		message.setText(msg);
		return dialog;
	}

	/**
	 * Reveals the confirm row and wires its button; calling this again replaces the earlier click
	 * listener.
	 */
	public MyDialog setSureListener(final MyDialogListener listener) {
		Button sure = (Button) dialog.findViewById(R.id.mydialog_sure);
		dialog.findViewById(R.id.mydialog_sure_ll).setVisibility(View.VISIBLE);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the callback can open another dialog
				// through createDialog while this one is already going away.
				dialog.dismiss();
				listener.OnSureListener();
			}
		});

		return dialog;
	}

	public MyDialog setCancleListener(final MyDialogListener listener) {
		Button cancle = (Button) dialog.findViewById(R.id.mydialog_cancle);
		dialog.findViewById(R.id.mydialog_cancle_ll).setVisibility(View.VISIBLE);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the confirm button: dismiss first, then notify.
				dialog.dismiss();
				listener.OnCancleListener();
			}
		});

		return dialog;
	}
}
