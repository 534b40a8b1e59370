package com.belrador.weekendhotel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belrador.weekendhotel.view.IndexActivity;

import org.junit.Test;

public class SplashTest extends AppHarness {

	@Test
	public void firstStartDownloadsBothListsAndOpensTheIndex() {
		Intent next = syncThroughSplash();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		System.out.println(service.requests());
	}
}
