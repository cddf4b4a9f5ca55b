/*
 * Stand-in for Google's Distance Matrix web service: a small HTTP server on loopback. It reads the
 * "lat,lng" origin and destination of a request, takes the great-circle distance between them as the
 * road distance (metres) and a duration from it at an assumed road speed, and answers in the
 * service's JSON. A point it cannot read gets the element status NOT_FOUND. Tests start it on a
 * free port and point Google.getDistanceMatrix at url() through the system property
 * "google.distanceMatrixUrl".
 */
package com.gmail.qkzoo1978.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DistanceMatrixServer {

	private static final String PATH = "/maps/api/distancematrix/json";
	private static final double ROAD_SPEED_KMH = 50;

	private final HttpServer server;

	public DistanceMatrixServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** The URL template Google.getDistanceMatrix formats: %1$s origin, %2$s destination. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?origins=%1$s&destinations=%2$s&sensor=true";
	}

	public void stop() {
		server.stop(0);
	}

	private static String answer(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		double[] from = point(params.get("origins")), to = point(params.get("destinations"));
		String element = "{\"status\":\"NOT_FOUND\"}";
		if (from != null && to != null) {
			long metres = Math.round(ShadowGeocoder.km(from[0], from[1], to[0], to[1]) * 1000);
			long seconds = Math.round(metres / (ROAD_SPEED_KMH / 3.6));
			element = String.format(Locale.US, "{\"distance\":{\"text\":\"%s\",\"value\":%d},\"duration\":{\"text\":\"%s\",\"value\":%d},\"status\":\"OK\"}",
					metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0), metres, duration(seconds), seconds);
		}
		return String.format("{\"destination_addresses\":[\"%s\"],\"origin_addresses\":[\"%s\"],\"rows\":[{\"elements\":[%s]}],\"status\":\"OK\"}",
				params.get("destinations"), params.get("origins"), element);
	}

	/** "lat,lng" as two numbers, or null. */
	private static double[] point(String text) {
		String[] parts = text == null ? new String[0] : text.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** As the service words it: "1 min", "12 mins", "1 hour 5 mins", "2 hours 1 min". */
	private static String duration(long seconds) {
		long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60;
		String mins = (minutes % 60) + ((minutes % 60) == 1 ? " min" : " mins");
		return hours == 0 ? mins : hours + (hours == 1 ? " hour " : " hours ") + mins;
	}
}
