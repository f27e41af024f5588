/*
 * Builds the converter and the HTTP client for the Retrofit adapters. The converter is a Gson
 * converter whose Date adapter uses epoch milliseconds. The client is a URL connection client that
 * applies the given timeouts to every connection it opens and replaces a missing POST body with an
 * empty JSON one.
 */
package com.evrelor.client.webservice.utils;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Date;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * Converter and HTTP client of the Retrofit adapters of EvrelorGae.
 */
public abstract class RetrofitUtils {

	/**
	 * JSON both ways (Gson field names); a Date is sent and read as epoch milliseconds.
	 */
	public static Converter getConverter() {
		// Registering an adapter for Date replaces Gson's default text date format, so a Date
		// whose getTime() is 1000 is written as the number 1000 and read back from it.
		return new GsonConverter(new GsonBuilder().registerTypeAdapter(Date.class, new DateMsAdapter()).create());
	}

	/**
	 * An HTTP client with both timeouts, which sends a POST without body as an empty body.
	 */
	public static Client getTimeoutedClient(Context context, final int connectTimeoutMs, final int readTimeoutMs) {
		return new UrlConnectionClient() {
			@Override
			protected HttpURLConnection openConnection(Request request) throws IOException {
				HttpURLConnection connection = super.openConnection(request);
				// Set on each new connection before use; for HttpURLConnection a value of 0 means
				// no timeout.
				connection.setConnectTimeout(connectTimeoutMs);
				connection.setReadTimeout(readTimeoutMs);
				return connection;
			}

			@Override
			public Response execute(Request request) throws IOException {
				// Only a bodiless POST is replaced, keeping method, URL and headers. Other
				// methods, and POSTs that already have a body, pass through unchanged.
				if (request.getBody() == null && "POST".equals(request.getMethod())) {
					request = new Request(request.getMethod(), request.getUrl(), request.getHeaders(),
							new TypedByteArray("application/json; charset=UTF-8", new byte[0]));
				}
				return super.execute(request);
			}
		};
	}

	private static class DateMsAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			// Gson's tree adapter writes null itself, so src is never null here.
			return new JsonPrimitive(src.getTime());
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// A numeric string also parses; non-numeric text throws a NumberFormatException.
			return new Date(json.getAsLong());
		}
	}
}
