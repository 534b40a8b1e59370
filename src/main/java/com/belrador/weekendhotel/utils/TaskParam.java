/*
 * Holds the one URL that an image task loads.
 */
package com.belrador.weekendhotel.utils;

/**
 * What an image task loads.
 */
public class TaskParam {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
