// Stand-in for the transit agency's real-time HTTP API (http://api.translink.ca/rttiapi/v1/),
// which these machines can't reach. It computes every answer from the request, the clock and its
// own small data set, transit-data.txt beside this file (read from the working directory).
// Start: java stubs/api/TransitApiServer.java PORT [HH:MM]   (HH:MM fixes the clock's time of day)
// The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class TransitApiServer {
	static final double RADIUS_METRES = 800;
	static final int DEPARTURES = 3;

	static final Map<String, String[]> routes = new LinkedHashMap<>(), stops = new LinkedHashMap<>();
	static final List<String[]> buses = new ArrayList<>();
	static LocalTime fixedTime;

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/api/transit-data.txt"))) {
			String[] f = line.split(" ", line.startsWith("route") ? 5 : 6);
			if (f[0].equals("route")) routes.put(f[1], f);
			else if (f[0].equals("stop")) stops.put(f[1], f);
			else if (f[0].equals("bus")) buses.add(f);
		}
		if (args.length > 1) fixedTime = LocalTime.parse(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/rttiapi/v1/", TransitApiServer::handle);
		server.start();
		System.out.println("Transit API stand-in on port " + args[0]);
	}

	static void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/rttiapi/v1/".length()).split("/");
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String body;
		int status = 200;
		try {
			// Any non-empty apikey is accepted here, whereas the real service rejects keys it has
			// not issued.
			if (query.getOrDefault("apikey", "").isEmpty()) throw new ApiError(403, "1002", "Missing API key.");
			body = answer(path, query);
		} catch (ApiError e) {
			status = e.status;
			body = "{\"Code\":\"" + e.code + "\",\"Message\":" + quote(e.getMessage()) + "}";
		} catch (RuntimeException e) {
			status = 400;
			body = "{\"Code\":\"1001\",\"Message\":" + quote("Invalid request: " + e) + "}";
		}
		// The body is always JSON whatever the request's Accept header, while the real API answers
		// in XML unless JSON is asked for.
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static String answer(String[] path, Map<String, String> query) {
		if (path[0].equals("stops") && path.length == 1) {
			double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("long"));
			List<String[]> near = new ArrayList<>(stops.values());
			near.removeIf(s -> distance(s, lat, lon) > RADIUS_METRES);
			near.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
			if (near.isEmpty()) throw new ApiError(404, "1012", "No stops found near " + lat + ", " + lon);
			StringJoiner json = new StringJoiner(",", "[", "]");
			for (String[] stop : near) json.add(stop(stop, (int) Math.round(distance(stop, lat, lon))));
			return json.toString();
		}
		if (path[0].equals("stops")) {
			String[] stop = stops.get(path[1]);
			if (stop == null) throw new ApiError(404, "1011", "Stop " + path[1] + " not found.");
			return path.length == 2 ? stop(stop, 0) : estimates(stop);
		}
		if (path[0].equals("buses")) {
			String wanted = path.length == 1 ? query.get("routeNo") : path[1];
			StringJoiner json = new StringJoiner(",", "[", "]");
			for (String[] bus : buses) {
				if (wanted.equals(bus[path.length == 1 ? 2 : 1])) json.add(bus(bus));
			}
			if (json.length() == 2) throw new ApiError(404, path.length == 1 ? "4001" : "4002", "No buses found for " + wanted);
			return path.length == 1 ? json.toString() : json.toString().substring(1, json.length() - 1);
		}
		throw new ApiError(404, "1000", "Unknown call " + String.join("/", path));
	}

	static String stop(String[] s, int distance) {
		// City and WheelchairAccess are the same fixed values for every stop here, whereas the
		// real API reports each stop's own.
		return "{\"StopNo\":" + s[1] + ",\"Name\":" + quote(s[5]) + ",\"City\":\"VANCOUVER\",\"Latitude\":" + s[2]
				+ ",\"Longitude\":" + s[3] + ",\"WheelchairAccess\":1,\"distance\":" + distance
				+ ",\"Routes\":" + quote(s[4].equals("-") ? "" : s[4].replace(",", ", ")) + "}";
	}

	/** Each route at the stop: its next departures from its timetable, from two minutes back on. */
	static String estimates(String[] stop) {
		if (stop[4].equals("-")) throw new ApiError(404, "3005", "No stop estimates found.");
		LocalTime time = fixedTime != null ? fixedTime : LocalTime.now(ZoneId.of("America/Vancouver"));
		int now = time.getHour() * 60 + time.getMinute();
		StringJoiner json = new StringJoiner(",", "[", "]");
		for (String routeNo : stop[4].split(",")) {
			String[] route = routes.get(routeNo);
			int headway = Integer.parseInt(route[2]), first = Integer.parseInt(route[3]);
			int departure = Math.max(first, first + Math.floorDiv(now - 2 - first + headway - 1, headway) * headway);
			StringJoiner schedules = new StringJoiner(",", "[", "]");
			for (int i = 0; i < DEPARTURES; i++, departure += headway) {
				// ScheduleStatus is always a single blank here, while the real service can vary it
				// from trip to trip.
				schedules.add("{\"Destination\":" + quote(route[4]) + ",\"ExpectedLeaveTime\":\""
						+ LocalTime.of(departure / 60 % 24, departure % 60) + "\",\"ExpectedCountdown\":" + (departure - now) + ",\"ScheduleStatus\":\" \"}");
			}
			json.add("{\"RouteNo\":\"" + routeNo + "\",\"RouteName\":" + quote(route[4]) + ",\"Schedules\":" + schedules + "}");
		}
		return json.toString();
	}

	static String bus(String[] b) {
		return "{\"VehicleNo\":\"" + b[1] + "\",\"RouteNo\":\"" + b[2] + "\",\"Direction\":\"" + b[3]
				+ "\",\"Latitude\":" + b[4] + ",\"Longitude\":" + b[5] + "}";
	}

	static double distance(String[] stop, double lat, double lon) {
		double dLat = Math.toRadians(Double.parseDouble(stop[2]) - lat);
		double dLon = Math.toRadians(Double.parseDouble(stop[3]) - lon) * Math.cos(Math.toRadians(lat));
		return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static class ApiError extends RuntimeException {
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}
}
