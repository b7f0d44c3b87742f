// Stand-in for the app's API server (the real one can't be had): a plain JDK HTTP server on this
// machine that answers the POSTs of com.brarovia.love99.Utils.FreshRequest at <base URL><action>,
// form-urlencoded, or multipart/form-data when files are sent (stored in a temp folder and
// answered as "/uploads/<name>"). Api does the work on in-memory state seeded from
// stubs/apistub/seed.json.
// Base URL: the string api_base_url in src/main/res/values/api.xml (default
// http://localhost:8099/api/); -Dlove99.api.port=N overrides the port.
// Run alone (from the repo root): java -cp target/classes:<gson jar> apistub.ApiServer
// In the same JVM: ApiServer.start() (idempotent).
package apistub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
	private static ApiServer running;
	public final Api api;
	public final String baseUrl;
	private final HttpServer http;
	private final File uploads;

	public static synchronized ApiServer start() {
		if (running == null) {
			try {
				running = new ApiServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) running.http.stop(0);
		running = null;
	}

	/** The last SMS code made by get_password for this number (also printed on stdout). */
	public static String lastCode(String mobile) {
		Api api = start().api;
		synchronized (api) {
			return api.sentCodes.get(mobile);
		}
	}

	public static void main(String[] args) {
		System.out.println("[api stand-in] listening at " + start().baseUrl);
	}

	private ApiServer() throws IOException {
		URI base = URI.create(configuredUrl());
		String path = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
		http = HttpServer.create(new InetSocketAddress(base.getHost(), Integer.getInteger("love99.api.port", base.getPort())), 0);
		baseUrl = base.getScheme() + "://" + base.getHost() + ":" + http.getAddress().getPort() + path;
		uploads = Files.createTempDirectory("love99-uploads").toFile();
		api = new Api(seed(), uploads, baseUrl);
		http.createContext(path, ex -> {
			try {
				handle(ex, ex.getRequestURI().getPath().substring(path.length()));
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "api-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	private void handle(HttpExchange ex, String action) throws IOException {
		if (action.startsWith("files/") || action.startsWith("uploads/")) {
			File f = new File(uploads, new File(action).getName());
			byte[] b = action.equals("files/app.apk") ? ("love99 " + Api.version() + " package (stand-in)\n").getBytes(StandardCharsets.UTF_8)
					: action.startsWith("uploads/") && f.isFile() ? read(new FileInputStream(f)) : null;
			if (b == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			send(ex, action.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", b);
			return;
		}
		Map<String, String> params = new HashMap<>(), files = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), params);
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
		} else {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
		String json;
		synchronized (api) {
			json = api.json(api.call(action, params, files));
		}
		send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
	}

	private static void form(String s, Map<String, String> params) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Text parts go to params; file parts are saved under uploads and their path goes to files. */
	private void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, String> files) throws IOException {
		byte[] b = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		for (int at = indexOf(b, delim, 0); at >= 0 && b.length > at + delim.length + 1 && b[at + delim.length] != '-'; ) {
			int head = at + delim.length + 2, data = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
			int end = indexOf(b, delim, data);
			String headers = new String(b, head, data - 4 - head, StandardCharsets.UTF_8);
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			byte[] content = Arrays.copyOfRange(b, data, end);
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				int dot = filename.lastIndexOf('.');
				String saved = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? filename.substring(dot) : "");
				Files.write(new File(uploads, saved).toPath(), content);
				files.put(name, "/uploads/" + saved);
			}
			at = end;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = from; i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	/** api_base_url from the app's resources (runs happen at the repo root), else the default. */
	private static String configuredUrl() {
		try {
			Matcher m = Pattern.compile("name=\"api_base_url\"[^>]*>([^<]+)<")
					.matcher(new String(read(new FileInputStream("src/main/res/values/api.xml")), StandardCharsets.UTF_8));
			if (m.find()) return m.group(1).trim();
		} catch (IOException ignored) {
		}
		return "http://localhost:8099/api/";
	}

	private static Model.Seed seed() throws IOException {
		File f = new File("stubs/apistub/seed.json");
		InputStream in = f.isFile() ? new FileInputStream(f) : ApiServer.class.getResourceAsStream("seed.json");
		if (in == null) throw new FileNotFoundException("stubs/apistub/seed.json (run from the repo root)");
		return new Gson().fromJson(new String(read(in), StandardCharsets.UTF_8), Model.Seed.class);
	}
}
