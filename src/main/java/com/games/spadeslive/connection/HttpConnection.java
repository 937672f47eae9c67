/*
 * Runs one GET per call on a new thread and reports the result through the caller's Handler, so
 * handleMessage runs on that Handler's looper. The static block installs a process-wide
 * CookieManager that accepts all cookies before the first connection. Every request from every
 * instance therefore shares one cookie store. get may be called more than once, and each call
 * reports on its own.
 */
package com.games.spadeslive.connection;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Pide una URL en un thread aparte y avisa al handler: what=2 con el cuerpo como String en obj,
 * o what=1 si la peticion falla. Todas las peticiones comparten las cookies (la sesion del juego).
 */
public class HttpConnection {
	static {
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	private Handler handler;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void get(final String url) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Connect and read timeouts are 15 s each. A timeout, an error status thrown
					// from getInputStream or any other exception becomes what 1 with no obj.
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					InputStream in = con.getInputStream();
					ByteArrayOutputStream salida = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) salida.write(buffer, 0, n);
					in.close();
					// The whole body is buffered and then decoded as UTF-8 in one step, so a
					// multibyte character split across two 4096-byte reads stays intact.
					handler.sendMessage(Message.obtain(handler, 2, salida.toString("UTF-8")));
				} catch (Exception e) {
					handler.sendMessage(Message.obtain(handler, 1));
				}
			}
		};
		thread.start();
	}
}
