package com.midelor.hitbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A web server on this machine's port 80 for the hosts that the app names: the test JVM resolves
 * them here through src/test/resources/hosts. A URL answers 200 with what a test serves, else 404.
 */
final class Hosts {

	private static final Map<String, byte[]> pages = new ConcurrentHashMap<>();
	private static HttpServer server;

	/** Starts the server once; forgets what earlier tests served. */
	static synchronized void reset() throws IOException {
		pages.clear();
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", exchange -> {
			byte[] body = pages.get("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	static void serve(String url, byte[] body) {
		pages.put(url, body);
	}

	static void serve(String url, String body) {
		serve(url, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Lets the main looper run until the app's work on other threads makes done true. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
