package com.belrador.weekendhotel;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
