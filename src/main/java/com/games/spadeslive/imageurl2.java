/*
 * Fetches and decodes a bitmap on a new thread as soon as the object is constructed, then passes
 * it to the ImageView through post so that setImageBitmap runs on the UI thread. Any network or
 * stream failure leaves the view unchanged.
 */
package com.games.spadeslive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Carga la imagen de la URL en un thread aparte y la muestra en el ImageView.
 */
public class imageurl2 {
	public imageurl2(final String url, final ImageView img) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					img.post(new Runnable() {
						public void run() {
							img.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}
}
