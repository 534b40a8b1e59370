/*
 * Static helpers: long toasts, a connectivity check, activity transition pairs, and a great-circle
 * distance in kilometres. getDistence turns both points into Cartesian coordinates on a sphere of
 * radius EARTH_RADIUS, takes the straight-line chord between them, and converts that chord back
 * into an arc length.
 */
package com.belrador.weekendhotel.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.belrador.weekendhotel.R;

public class MyUtils {

	public static void showToast(Context cont, String text) {
		Toast.makeText(cont, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only when an active network exists and reports itself available; a missing
	 * network gives false.
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * overridePendingTransition applies to the next transition, so call these helpers right after
	 * startActivity or finish. The scale pair swaps font and back between enter and exit.
	 */
	public static void animScaleEnter(Activity act) 
    { 
        act.overridePendingTransition(R.anim.font, R.anim.back); 
    } 

    public static void animScaleExit(Activity act) 
    { 
        act.overridePendingTransition(R.anim.back, R.anim.font); 
    } 
  	
    public static void animEnter(Activity act) 
    { 
    	act.overridePendingTransition(R.anim.in_to_left, R.anim.out_to_left);

    } 

    public static void animExit(Activity act) 
    { 
        act.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right); 
    } 
    
    public static void animUpEnter(Activity act) 
    { 
        act.overridePendingTransition(R.anim.in_buttomtotop,R.anim.out_toptobuttom); 
    } 
    
  //度->弧度
    private static double rad(double d)
    {
        return d * Math.PI / 180.0;
    }
    
    /**
     * Radius in metres; getDistence divides by 1000 to return kilometres.
     */
    private static final double EARTH_RADIUS = 6378137;
    
    /**
     * 两个经纬度坐标之间的球面距离（公里，向上取整）
     */
    public static int getDistence(double lon1,double lat1,double lon2,double lat2)
    {
        double beta = rad(lat1);
        double alfa = rad(lat2);
        double phi1 = rad(lon1);
        double phi2 = rad(lon2);
        
        if (beta<0){
        	beta =  Math.PI/2+Math.abs(beta);
        }
        // Latitude becomes a polar angle from the north pole: 30° north gives 60°, the equator
        // 90° and 30° south 120°.
        else {
        	beta =  Math.PI/2-Math.abs(beta);
        }
        // Moves negative longitudes into the range 0 to 2π. Sine and cosine give the same values
        // for the shifted angle, so positions stay the same.
        if (phi1<0)
        	phi1 = 2*Math.PI-Math.abs(phi1);
        if (alfa<0)
        	alfa= Math.PI/2+Math.abs(alfa);
        else
        	alfa =  Math.PI/2-Math.abs(alfa);
        if (phi2<0)
        	phi2 = 2*Math.PI-Math.abs(phi2);
        
		double x1h = EARTH_RADIUS * Math.cos(phi1) * Math.sin(beta);
		double y1h = EARTH_RADIUS * Math.sin(phi1) * Math.sin(beta);
		double z1h = EARTH_RADIUS * Math.cos(beta);
		double x2h = EARTH_RADIUS * Math.cos(phi2) * Math.sin(alfa);
		double y2h = EARTH_RADIUS * Math.sin(phi2) * Math.sin(alfa);
		double z2h = EARTH_RADIUS * Math.cos(alfa);
	    // zj is the chord between the two points. By the law of cosines for a triangle with two
	    // sides R, the central angle's cosine is (2R² − zj²) / (2R²).
	    double zj = Math.sqrt((x1h-x2h)*(x1h-x2h)+ (y1h-y2h) *(y1h-y2h)+ (z1h-z2h) *(z1h-z2h));
	    double cosr= (2 * EARTH_RADIUS *EARTH_RADIUS - zj * zj) / (2 * EARTH_RADIUS* EARTH_RADIUS);
    	// Identical points give zj 0, cosr 1 and a result of 0. Points one degree of latitude
    	// apart on a meridian give about 111.32 km, which rounds up to 112.
    	return (int) Math.ceil(Math.acos(cosr) * EARTH_RADIUS/1000);
    }

}
