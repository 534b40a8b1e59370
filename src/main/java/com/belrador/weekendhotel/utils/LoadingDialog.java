/*
 * Shows a centred, cancelable loading dialog built from a fixed layout and style, and starts its
 * image's frame animation once the window gains focus. createDialog stores each new instance in a
 * static field. onWindowFocusChanged and setMessage act on that stored dialog, not on this, so
 * they reach whichever dialog was created last. setMessage returns the stored dialog, so it can be
 * chained after createDialog.
 */
package com.belrador.weekendhotel.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrador.weekendhotel.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {  
	    super(context, theme);  
	} 
	
	public LoadingDialog(Context context) {
		super(context); 
	}
	
	private static LoadingDialog dialog = null;
	public static LoadingDialog createDialog(Context context){
		dialog = new LoadingDialog(context, R.style.myprogressdialog); 
		dialog.setContentView(R.layout.loadingdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER; 
		dialog.setCancelable(true);
		return dialog;
	}

	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		if (dialog == null)
			return;
		
		ImageView imageView = (ImageView) dialog.findViewById(R.id.myprogressdialog_img);   
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();   
		animationDrawable.start();  
	}
	
	public LoadingDialog setMessage(String msg){
		TextView message = (TextView) dialog.findViewById(R.id.myprogressdialog_tv);
		message.setText(msg);
		return dialog;
	}
}
