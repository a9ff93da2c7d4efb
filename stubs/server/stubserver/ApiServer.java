// Stand-in for the app's HTTP API server: answers the calls ServerAsyncTask posts from the data in stubs/server/data and serves the images in stubs/server/img.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * System properties: stubserver.dir (folder holding data/ and img/, default stubs/server, relative to the
 * working directory) and stubserver.salt (signature salt, default the app's own).
 */
public class ApiServer {
	private static final String API_PATH = "/sjzfv3/zf_apiforard.php";
	private static final String NO = "{\"r\":\"0\"}";
	private static final int PAGE_SIZE = 20;
	private static final double RADIUS_KM = 5;
	private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-]+\\.png");
	private static final Pattern LEADING_NUMBER = Pattern.compile("^(\\d+)");

	private final List<Map<String, String>> listings;
	private final Map<String, Map<String, String>> communities = new HashMap<>();
	private final Path imgDir;
	private final String salt;

	private ApiServer(Path dir, String salt) throws IOException {
		listings = readTable(dir.resolve("data/listings.tsv"));
		for (Map<String, String> c : readTable(dir.resolve("data/communities.tsv"))) {
			communities.put(c.get("i"), c);
		}
		imgDir = dir.resolve("img");
		this.salt = salt;
	}

	/** Starts a server on 127.0.0.1 (port 0: any free port) and returns its API URL. */
	public static String start(int port) throws IOException {
		ApiServer api = new ApiServer(Paths.get(System.getProperty("stubserver.dir", "stubs/server")),
				System.getProperty("stubserver.salt", "YOUR_API_SALT"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", api::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-api");
			t.setDaemon(true);
			return t;
		}));
		// The server's dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + API_PATH;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("Stub API listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
		new CountDownLatch(1).await();
	}

	private static List<Map<String, String>> readTable(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t");
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				Path file = imgDir.resolve(name);
				if (IMAGE_NAME.matcher(name).matches() && Files.isRegularFile(file)) {
					send(ex, 200, "image/png", Files.readAllBytes(file));
				} else {
					send(ex, 404, "text/plain", new byte[0]);
				}
				return;
			}
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + ex.getLocalAddress().getPort();
			}
			String reply;
			try {
				reply = answer(form, "http://" + host + "/img/");
			} catch (RuntimeException e) {
				reply = NO;
			}
			send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(Map<String, String> f, String img) {
		if (!signed(f)) {
			return NO;
		}
		String method = f.getOrDefault("method", "");
		switch (method) {
		case "getRentalList":
		case "getRentalListSearch": {
			double lat = Double.parseDouble(f.get("lat1"));
			double lng = Double.parseDouble(f.get("lng1"));
			List<Map<String, String>> hits = new ArrayList<>();
			for (Map<String, String> l : listings) {
				if (distance(l, lat, lng) <= RADIUS_KM && (method.equals("getRentalList") || matches(l, f))) {
					hits.add(l);
				}
			}
			return page(hits, lat, lng, f, img);
		}
		case "getRentalMap":
		case "getRentalMapSearch": {
			double lat1 = Double.parseDouble(f.get("lat1"));
			double lng1 = Double.parseDouble(f.get("lng1"));
			double lat2 = Double.parseDouble(f.get("lat2"));
			double lng2 = Double.parseDouble(f.get("lng2"));
			List<Map<String, String>> hits = new ArrayList<>();
			for (Map<String, String> l : listings) {
				double lat = Double.parseDouble(l.get("lat"));
				double lng = Double.parseDouble(l.get("lng"));
				if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
						&& lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)
						&& (method.equals("getRentalMap") || matches(l, f))) {
					hits.add(l);
				}
			}
			return page(hits, (lat1 + lat2) / 2, (lng1 + lng2) / 2, f, img);
		}
		case "getRental":
			for (Map<String, String> l : listings) {
				if (l.get("i").equals(f.get("id"))) {
					return "{\"r\":\"1\",\"d\":" + json(rental(l, img, true)) + "}";
				}
			}
			return NO;
		case "getCommunity": {
			Map<String, String> c = communities.get(f.get("id"));
			if (c == null) {
				return NO;
			}
			Map<String, Object> o = header(c);
			for (String key : new String[] {"n", "y", "a", "pr", "des", "t", "cp"}) {
				o.put(key, c.get(key));
			}
			o.put("p", urls(img, c.get("p")));
			return "{\"r\":\"1\",\"d\":" + json(o) + "}";
		}
		default:
			return NO;
		}
	}

	private boolean signed(Map<String, String> f) {
		String plain = f.getOrDefault("device", "") + f.getOrDefault("lat", "") + f.getOrDefault("lng", "")
				+ f.getOrDefault("v", "") + f.getOrDefault("ts", "") + salt;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(digest).substring(0, 10).equals(f.get("k"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** type: 1-3 rooms exactly, 4 four or more; geren: 1 personal (b 2), 2 broker (b 1); price1..price2. */
	private static boolean matches(Map<String, String> l, Map<String, String> f) {
		int type = number(f.get("type"), 0);
		int geren = number(f.get("geren"), 0);
		Matcher m = LEADING_NUMBER.matcher(l.get("l"));
		int rooms = m.find() ? Integer.parseInt(m.group(1)) : 0;
		if (type > 0 && (type < 4 ? rooms != type : rooms < 4)) {
			return false;
		}
		int b = Integer.parseInt(l.get("b"));
		if (geren == 1 && b != 2 || geren == 2 && b != 1) {
			return false;
		}
		int p = Integer.parseInt(l.get("p"));
		return p >= number(f.get("price1"), 0) && p <= number(f.get("price2"), Integer.MAX_VALUE);
	}

	private static int number(String s, int blank) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return blank;
		}
	}

	private String page(List<Map<String, String>> hits, double lat, double lng, Map<String, String> f, String img) {
		hits.sort(Comparator.comparingDouble(l -> distance(l, lat, lng)));
		int from = number(f.get("pageindex"), 0) * PAGE_SIZE;
		List<Object> d = new ArrayList<>();
		for (int i = Math.max(from, 0); i < Math.min(hits.size(), from + PAGE_SIZE); i++) {
			d.add(rental(hits.get(i), img, false));
		}
		return "{\"r\":\"1\",\"d\":" + json(d) + "}";
	}

	private Map<String, Object> rental(Map<String, String> l, String img, boolean detail) {
		Map<String, String> c = communities.get(l.get("c"));
		Map<String, Object> o = header(l);
		o.put("b", Integer.valueOf(l.get("b")));
		o.put("p", Integer.valueOf(l.get("p")));
		o.put("t", l.get("t"));
		o.put("l", l.get("l"));
		o.put("p2", img + l.get("p2"));
		o.put("cn", c.get("n"));
		if (detail) {
			o.put("c", Integer.valueOf(l.get("c")));
			o.put("s", Integer.valueOf(l.get("s")));
			for (String key : new String[] {"f", "de", "ty", "dec", "ut", "un", "co", "fa", "pay", "cp"}) {
				o.put(key, l.get(key));
			}
			o.put("p1", urls(img, l.get("p1")));
			o.put("up", img + l.get("up"));
			o.put("ca", c.get("a"));
		}
		return o;
	}

	/** i, ts (now minus the stored age), lat, lng. */
	private static Map<String, Object> header(Map<String, String> row) {
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("i", Integer.valueOf(row.get("i")));
		o.put("ts", (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(row.get("age_s")));
		o.put("lat", Double.valueOf(row.get("lat")));
		o.put("lng", Double.valueOf(row.get("lng")));
		return o;
	}

	private static String urls(String img, String names) {
		StringJoiner j = new StringJoiner("|");
		for (String name : names.split("\\|")) {
			if (!name.isEmpty()) {
				j.add(img + name);
			}
		}
		return j.toString();
	}

	private static double distance(Map<String, String> l, double lat, double lng) {
		double la1 = Math.toRadians(Double.parseDouble(l.get("lat")));
		double la2 = Math.toRadians(lat);
		double dLng = Math.toRadians(Double.parseDouble(l.get("lng")) - lng);
		double h = Math.pow(Math.sin((la1 - la2) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378.137 * Math.asin(Math.sqrt(h));
	}

	private static String json(Object v) {
		if (v instanceof Map<?, ?> map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : map.entrySet()) {
				j.add(json(e.getKey()) + ":" + json(e.getValue()));
			}
			return j.toString();
		}
		if (v instanceof List<?> list) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object item : list) {
				j.add(json(item));
			}
			return j.toString();
		}
		if (v instanceof Number) {
			return v.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char ch : String.valueOf(v).toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch));
			} else {
				b.append(ch);
			}
		}
		return b.append('"').toString();
	}
}
