/*
 * Part of the stand-in for the app's backend server (see StubServer.java): reading one request
 * (query string, url-encoded form body or multipart body with files) and building the JSON
 * envelopes the app reads: "c" (status), "d" (message or payload), "data", "list".
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

class Http {

	/** One request: its parameters (query and body together) and its uploaded files. */
	static class Req {
		String method;
		String path;
		final Map<String, String> params = new HashMap<String, String>();
		final List<byte[]> files = new ArrayList<byte[]>();

		/** The parameter, or "" when it is missing. */
		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		/** A parameter that the app URL-encodes itself before sending, decoded once more. */
		String enc(String name) {
			String v = get(name);
			try {
				return URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				return v;
			}
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int num(String name, int def) {
			try {
				return (int) Double.parseDouble(get(name));
			} catch (Exception e) {
				return def;
			}
		}

		double dbl(String name) {
			try {
				return Double.parseDouble(get(name));
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/** An answer given before the handler ends: an error, a 401 or any other envelope. */
	static class Answer extends RuntimeException {
		final JSONObject body;

		Answer(JSONObject body) {
			super(body.optString("d"), null, false, false);
			this.body = body;
		}
	}

	static Answer fail(String message) {
		return code("0", message);
	}

	static Answer expired() {
		return code("401", "登录超时");
	}

	static Answer code(String c, String message) {
		return new Answer(obj("c", c, "d", message));
	}

	static JSONObject ok(String message) {
		return obj("c", "1", "d", message);
	}

	static JSONObject data(Object data) {
		return obj("c", "1", "d", "成功", "data", data);
	}

	static JSONObject list(JSONArray list) {
		return obj("c", "1", "d", "成功", "list", list);
	}

	/** Old index.php envelope: the payload is in "d". */
	static JSONObject old(Object d) {
		return obj("c", "1", "d", d);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/**
	 * One page of a list: pageindex/pagepernum (new API) or pageNumber/pageSize (old API),
	 * 1-based, 20 rows when no size is given. A page past the end is empty.
	 */
	static JSONArray page(List<JSONObject> rows, Req r) {
		int index = r.has("pageindex") ? r.num("pageindex", 1) : r.num("pageNumber", 1);
		int size = r.has("pagepernum") ? r.num("pagepernum", 20) : r.num("pageSize", 20);
		if (index < 1) {
			index = 1;
		}
		if (size < 1) {
			size = 20;
		}
		JSONArray out = new JSONArray();
		for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	// ---- reading the exchange

	static Req read(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			type = "";
		}
		if (body.length == 0) {
			return r;
		}
		if (type.toLowerCase().startsWith("multipart/")) {
			parseMultipart(body, boundary(type), r);
		} else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded") || type.length() == 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		} else {
			// a bare file (for example image/jpeg) as the whole body
			r.files.add(body);
		}
		return r;
	}

	static void parseForm(String raw, Map<String, String> into) throws Exception {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static String boundary(String type) {
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	/** Text parts become parameters, parts with a file name become files (in body order). */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int contentStart = headEnd + 4;
			int contentEnd = next - 2; // CRLF before the next delimiter
			if (contentEnd < contentStart) {
				contentEnd = contentStart;
			}
			byte[] content = new byte[contentEnd - contentStart];
			System.arraycopy(body, contentStart, content, 0, content.length);
			String name = headerParam(head, "name");
			if (headerParam(head, "filename") != null) {
				if (content.length > 0) {
					r.files.add(content);
				}
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String headerParam(String head, String key) {
		String lower = head.toLowerCase();
		int i = lower.indexOf("; " + key + "=\"");
		if (i < 0) {
			i = lower.indexOf(";" + key + "=\"");
			if (i < 0) {
				return null;
			}
			i += 1;
		} else {
			i += 2;
		}
		int from = i + key.length() + 2;
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
