/*
 * Both callbacks do nothing by default, so callers override only the one they need.
 */
package com.belrador.weekendhotel.utils;

public class MyDialogListener {
	public void OnSureListener(){
	}
	
	public void OnCancleListener(){
	}
	
}
