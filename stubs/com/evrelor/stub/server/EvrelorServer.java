/*
 * Stand-in for the Evrelor backend server: a small in-memory replacement of it, serving the app's
 * REST API on a loopback port with the JDK's HTTP server, for runs and tests (the real server
 * can't be had here). Start it with start(port) or run main(port) alone.
 */
package com.evrelor.stub.server;

import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvrelorServer {

	/** Answers a request with an HTTP error status. */
	public static class Fail extends RuntimeException {
		public final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer mHttp;
	private final State mState = new State();

	private EvrelorServer(HttpServer http) {
		mHttp = http;
	}

	/** Starts a server on 127.0.0.1 at this port (0 = any free port). */
	public static EvrelorServer start(int port) {
		try {
			EvrelorServer server = new EvrelorServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
			V2Api.register(server);
			V1Api.register(server);
			server.mHttp.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		EvrelorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Evrelor stand-in server on " + server.getUrl());
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public State getState() {
		return mState;
	}

	public void stop() {
		mHttp.stop(0);
	}

	/** Serves the paths under this one with the handler, one request at a time against the state. */
	public void context(String path, HttpHandler handler) {
		mHttp.createContext(path, ex -> {
			try {
				synchronized (mState) {
					handler.handle(ex);
				}
			} catch (Fail f) {
				send(ex, f.code, "text/plain", f.getMessage());
			} catch (JsonParseException | IllegalArgumentException e) {
				send(ex, 400, "text/plain", String.valueOf(e));
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e));
			} finally {
				ex.close();
			}
		});
	}

	/** The query parameters of the request, decoded; a repeated name keeps every value. */
	public static Map<String, List<String>> query(HttpExchange ex) {
		Map<String, List<String>> params = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.computeIfAbsent(decode(pair.substring(0, eq)), k -> new ArrayList<>()).add(decode(pair.substring(eq + 1)));
				}
			}
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	public static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void send(HttpExchange ex, int code, String contentType, String text) throws IOException {
		send(ex, code, contentType + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange ex, int code, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}
}
