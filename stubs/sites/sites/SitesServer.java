/*
 * Stand-in for the two sites that the app searches, mp3skull.com and api.soundcloud.com, which
 * can't be reached here. One HTTP server on 127.0.0.1 port 80 answers for both (stubs/hosts maps
 * their names to it) from the tracks in stubs/catalog.tsv: artist, title, seconds and kbps.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SitesServer {

	private static final Pattern PAGE = Pattern.compile("/mp3/(.*)\\.html");
	private static final Pattern FILE = Pattern.compile("/files/(\\d+)\\.mp3|/tracks/(\\d+)/stream");

	/** Starts the server; the caller stops it. */
	public static HttpServer start() throws IOException {
		List<String[]> catalog = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get("stubs/catalog.tsv")))
			catalog.add(line.split("\t"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> answer(exchange, catalog));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, List<String[]> catalog) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		Matcher page = PAGE.matcher(path);
		Matcher file = FILE.matcher(path);
		if (page.matches()) {
			send(exchange, 200, "text/html", resultsPage(catalog, decode(page.group(1))));
		} else if (path.equals("/tracks.json")) {
			send(exchange, 200, "application/json", tracksJson(catalog, exchange.getRequestURI().getRawQuery()));
		} else if (file.matches()) {
			int n = Integer.parseInt(file.group(1) != null ? file.group(1) : file.group(2));
			if (n < 1 || n > catalog.size()) {
				send(exchange, 404, "text/plain", "Not found");
				return;
			}
			long length = bytes(catalog.get(n - 1));
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, length);
			try (OutputStream out = exchange.getResponseBody()) {
				byte[] chunk = new byte[8192];
				for (long sent = 0; sent < length; sent += chunk.length)
					out.write(chunk, 0, (int) Math.min(chunk.length, length - sent));
			}
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/** The mp3skull results page: per track its size, its "Artist - Title" and its file. */
	private static String resultsPage(List<String[]> catalog, String text) {
		StringBuilder html = new StringBuilder("<html><body>\n");
		for (int n : matching(catalog, text)) {
			String[] t = catalog.get(n - 1);
			int seconds = Integer.parseInt(t[2]);
			html.append(String.format(Locale.ROOT, "<div class=\"left\">%s kbps<br>%d:%02d<br>%.2f mb</div>\n",
					t[3], seconds / 60, seconds % 60, bytes(t) / 1048576.0));
			html.append("<div class=\"mp3_title\" style=\"font-size:15px;\">").append(t[0]).append(" - ")
					.append(t[1]).append(" mp3</div>\n");
			html.append("<a href=\"http://mp3skull.com/files/").append(n).append(".mp3\">Download</a>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	/** The SoundCloud answer: a JSON array of the matching tracks, from offset, at most limit. */
	private static String tracksJson(List<String[]> catalog, String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		List<Integer> found = matching(catalog, query.getOrDefault("q", ""));
		// Only q, offset and limit are read here, and any client_id is ignored, whereas the public
		// SoundCloud API refuses calls without a valid client_id.
		int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), found.size());
		int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
		StringBuilder json = new StringBuilder("[");
		for (int n : found.subList(offset, Math.min(found.size(), offset + limit))) {
			String[] t = catalog.get(n - 1);
			if (json.length() > 1)
				json.append(",");
			json.append("{\"title\":\"").append(jsonText(t[1])).append("\",\"duration\":")
					.append(Integer.parseInt(t[2]) * 1000).append(",\"user\":{\"username\":\"")
					.append(jsonText(t[0])).append("\"},\"stream_url\":\"http://api.soundcloud.com/tracks/")
					.append(n).append("/stream\"}");
		}
		return json.append("]").toString();
	}

	/** Numbers, from 1, of the tracks whose artist or title holds every word of the text. */
	private static List<Integer> matching(List<String[]> catalog, String text) {
		List<Integer> found = new ArrayList<Integer>();
		for (int n = 1; n <= catalog.size(); n++) {
			String track = (catalog.get(n - 1)[0] + " " + catalog.get(n - 1)[1]).toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : text.toLowerCase(Locale.ROOT).split("\\s+"))
				all &= track.contains(word);
			if (all)
				found.add(n);
		}
		return found;
	}

	/** A track's file holds as many bytes as its kbps and seconds make. */
	private static long bytes(String[] track) {
		return Long.parseLong(track[3]) * 1000 / 8 * Long.parseLong(track[2]);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String jsonText(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
