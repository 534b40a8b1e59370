/*
 * Launches the app twice against the harness's service, each time going through the splash screen
 * into IndexActivity and waiting until the list's first row has its picture. It then saves a PNG
 * of the whole window under target/start. Each run prints the service requests made during that
 * splash start and the visible texts of the final screen.
 */
package com.belrador.weekendhotel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrador.weekendhotel.view.IndexActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: the host's part. The harness starts the hotel-service replacement and points the
 * app at it; this launches the app twice, as a user would, and shows the screen it ends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

	@Test
	public void start() throws Exception {
		for (int run = 1; run <= 2; run++) {
			// Requests seen before this run, so the sublist from here to the end holds only this
			// run's splash traffic.
			int before = service.requests().size();
			Intent next = syncThroughSplash();
			System.out.println("start " + run + ": the splash screen asked the service for "
					+ service.requests().subList(before, service.requests().size()));
			final IndexActivity index = launch(IndexActivity.class, next);
			// The picture arrives only after the service answers, so waitFor pumps the main looper
			// until the first row's image has a drawable.
			waitFor("the first picture", new Callable<Boolean>() {
				public Boolean call() {
					ListView list = (ListView) index.findViewById(R.id.index_list);
					return ((ImageView) list.getChildAt(0).findViewById(R.id.index_item_image)).getDrawable() != null;
				}
			});
			View root = index.getWindow().getDecorView();
			System.out.println("start " + run + ": IndexActivity shows " + texts(root));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// a still picture: the first drawing starts the rows' fade-in, which has no frames
			// here, so it is skipped
			root.draw(new Canvas(bitmap));
			ListView list = (ListView) index.findViewById(R.id.index_list);
			// Clearing each row's animation and drawing again leaves the rows in their final state
			// in the saved picture.
			for (int i = 0; i < list.getChildCount(); i++) {
				list.getChildAt(i).clearAnimation();
			}
			root.draw(new Canvas(bitmap));
			File png = new File("target/start/index" + run + ".png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("start " + run + ": a picture of the screen is in " + png.getAbsolutePath());
		}
	}
}
