/*
 * Stand-in replacement of the app's remote HTTP JSON API (GlabAffairConfig.HOST + "API_*.html"),
 * for local runs and tests: the real server can't be had here. Written from the app's request
 * classes and parsers. It starts from stubs/stubserver/data.json (system property
 * "stubserver.data"), keeps its state in memory while it runs and computes every answer from that
 * state (StubData holds the endpoints). Dish pictures are served under upload/images/dish/, also
 * one byte range ("Range: bytes=begin-[end]", answered 206) as DownloadServiceAgent asks for.
 * Start: java stubserver.StubServer [port]   (default 8080, bound to 127.0.0.1)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	static final String PIC_PATH = "/upload/images/dish/";

	/**
	 * Values that the request class URLEncoder.encode()s itself, so the form entity (or the query
	 * string of a GET) encodes them a second time: these are decoded twice ("*" = every
	 * parameter). Everything else once.
	 */
	private static final Map<String, Set<String>> TWICE = new HashMap<String, Set<String>>();
	static {
		twice("API_AdminLogin.html", "LoginName");
		twice("API_AddDistributionOrder.html", "Name", "Address", "Remark");
		twice("API_GetCode.html", "*");
		twice("API_ChangeBalance.html", "*");
		twice("API_AddSpendingHistory.html", "*");
		twice("API_AddCallHistory.html", "BeginTime");
		twice("API_getProductCatList.html", "*");
		twice("API_getProductCat.html", "*");
		twice("API_getDistributionOrderDetail.html", "*");
		twice("API_getDistributionOrderList.html", "SessionKey", "DistributionDate");
	}

	private static void twice(String endpoint, String... names) {
		TWICE.put(endpoint, new HashSet<String>(Arrays.asList(names)));
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final File file;
	private volatile StubData data;

	private StubServer(int port, File file) throws IOException {
		this.file = file;
		this.data = new StubData(file);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = start(port);
		System.out.println("Stub server running at " + s.baseUrl());
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with fresh state from the data file. */
	public static StubServer start(int port) {
		File file = new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
		try {
			return new StubServer(port, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Drops all state built up since the start: the data file's starting state again. */
	public void reset() {
		try {
			data = new StubData(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		StubData data = this.data; // one state for the whole request, even across a reset
		try {
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith(PIC_PATH)) {
				byte[] pic;
				synchronized (data) {
					pic = data.picture(path.substring(PIC_PATH.length()));
				}
				String range = ex.getRequestHeaders().getFirst("Range");
				if (pic != null && range != null && range.matches("bytes=\\d+-\\d*")) {
					sendRange(ex, range.substring(6), pic);
					return;
				}
				send(ex, pic == null ? 404 : 200, "image/png", pic == null ? new byte[0] : pic);
				return;
			}
			String answer;
			if (type != null && type.startsWith("multipart/form-data")) {
				Map<String, String> fields = new LinkedHashMap<String, String>();
				Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
				parseMultipart(type, readAll(ex.getRequestBody()), fields, files);
				synchronized (data) {
					answer = data.upload(fields, files);
				}
			} else {
				String endpoint = path.substring(path.lastIndexOf('/') + 1);
				String raw = "POST".equals(ex.getRequestMethod())
						? new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1)
						: ex.getRequestURI().getRawQuery();
				Map<String, String> params = parseParams(raw, TWICE.get(endpoint));
				synchronized (data) {
					answer = data.call(endpoint, params);
				}
				if (answer == null) {
					send(ex, 404, "application/json; charset=utf-8",
							"{\"state\":1,\"message\":\"接口不存在\"}".getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8",
					"{\"state\":1,\"message\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** One byte range "begin-[end]" (end inclusive, at most the last byte) as 206, or 416 past the end. */
	private static void sendRange(HttpExchange ex, String range, byte[] pic) throws IOException {
		String[] be = range.split("-", -1);
		long begin = Long.parseLong(be[0]);
		long end = be[1].isEmpty() ? pic.length - 1 : Math.min(Long.parseLong(be[1]), pic.length - 1);
		if (begin >= pic.length || begin > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + pic.length);
			send(ex, 416, "image/png", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + begin + "-" + end + "/" + pic.length);
		send(ex, 206, "image/png", Arrays.copyOfRange(pic, (int) begin, (int) end + 1));
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			bao.write(buf, 0, n);
		}
		return bao.toByteArray();
	}

	/**
	 * "a=1&b&c=%E5%BC%A0" → {a=1, b=null, c=张}. A name without "=" is how the form entity sends a
	 * null value. Names in twice (or all, for "*") are decoded a second time.
	 */
	static Map<String, String> parseParams(String raw, Set<String> twice) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? null : decode(pair.substring(eq + 1));
			if (value != null && twice != null && (twice.contains("*") || twice.contains(name))) {
				value = decode(value);
			}
			params.put(name, value);
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Splits a multipart/form-data body: text parts into fields, parts with a filename into files. */
	static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.startsWith("boundary=")) {
				boundary = piece.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary line
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
			String name = headerValue(headers, "name");
			String filename = headerValue(headers, "filename");
			if (name != null) {
				if (filename != null) {
					files.put(name + "\n" + filename, content);
				} else {
					fields.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		String k = " " + key + "=\"";
		int i = headers.indexOf(k);
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + k.length();
		int e = headers.indexOf('"', s);
		return e < 0 ? null : headers.substring(s, e);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
