// Stand-in for the app's backend: one decoded request (area, path, query/form/multipart fields, uploaded files).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Req {
	record Part(String name, String filename, byte[] data) {}

	final String area;
	final String path;
	final String auth;
	final Map<String, String> params = new HashMap<>();
	private final Map<String, List<String>> repeated = new HashMap<>();
	final List<Part> files = new ArrayList<>();

	Req(HttpExchange ex) throws IOException {
		String p = ex.getRequestURI().getPath();
		int s = p.indexOf('/', 1);
		area = (s < 0 ? p.substring(1) : p.substring(1, s)).toLowerCase();
		path = s < 0 ? "" : p.substring(s);
		auth = ex.getRequestHeaders().getFirst("Authorization");
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data"))
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
		else if (type.startsWith("application/x-www-form-urlencoded"))
			form(new String(body, ISO_8859_1));
	}

	String get(String name) {
		return params.get(name);
	}

	/** Every value sent under this name, in order (a repeated form or query field). */
	List<String> all(String name) {
		return repeated.getOrDefault(name, List.of());
	}

	String get(String name, String def) {
		return params.getOrDefault(name, def);
	}

	int num(String name, int def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	/** Raw query text or form body: UTF-8 bytes seen as Latin-1 chars, percent-encoded or not. */
	private void form(String raw) {
		if (raw == null || raw.isEmpty())
			return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			params.putIfAbsent(decode(k), decode(v));
			repeated.computeIfAbsent(decode(k), x -> new ArrayList<>()).add(decode(v));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(new String(s.getBytes(ISO_8859_1), UTF_8), UTF_8);
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(ISO_8859_1);
		int i = indexOf(body, delim, 0);
		while (i >= 0) {
			int start = i + delim.length;
			int headEnd = indexOf(body, gap, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
			if (next < 0)
				break;
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + gap.length, next - 2);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename != null)
				files.add(new Part(name, filename, data));
			else if (name != null)
				params.put(name, new String(data, UTF_8));
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
