/*
 * Stand-in for the web servers the app talks to (the dictionary pages, the suggestion source, the
 * version, report and word-pad servers), which can't be had here. It listens on this machine and
 * answers as an HTTP proxy: with http.proxyHost/http.proxyPort pointed at it, the URLs in the app
 * stay as they are. Every answer is made from the query and stubs/dictionary.txt.
 *
 * Alone: mvn -q compile exec:java -Dexec.mainClass=webstub.DictionaryServer
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the data file line by line, skipping blank lines and lines that start with #: a version
 * line sets the version code, a word line opens a new Entry keyed by its headword, and any other
 * key appends its value to that field of the entry opened last. After start, one handler serves
 * every path; it takes the host from the absolute request URI, or from the Host header without its
 * port, logs the full URL, and picks a reply by host and path. Queries with no entry get headwords
 * within two Levenshtein edits, and posted report forms are decoded as EUC-KR and kept. The
 * request and report lists are synchronized because the handler fills them on the server's thread,
 * while requests() and reports() hand callers copies of them.
 */
public class DictionaryServer {
	/** One headword: each field name holds its lines in order. */
	static class Entry {
		final String word;
		final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();

		Entry(String word) {
			this.word = word;
		}

		List<String> get(String field) {
			List<String> values = fields.get(field);
			return values == null ? Collections.<String>emptyList() : values;
		}

		/** Part i of each line of the field, "" where a line has fewer parts. */
		List<String> parts(String field, int i) {
			List<String> out = new ArrayList<String>();
			for (String line : get(field)) {
				String[] p = line.split(" \\| ");
				out.add(i < p.length ? p[i] : "");
			}
			return out;
		}
	}

	private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
	private int versionCode;
	private HttpServer server;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public DictionaryServer(String dataFile) throws IOException {
		Entry current = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			int space = line.indexOf(' ');
			String key = line.substring(0, space);
			String value = line.substring(space + 1).trim();
			if (key.equals("version")) {
				versionCode = Integer.parseInt(value);
			} else if (key.equals("word")) {
				current = new Entry(value);
				entries.put(value, current);
			} else {
				if (!current.fields.containsKey(key))
					current.fields.put(key, new ArrayList<String>());
				current.fields.get(key).add(value);
			}
		}
	}

	/** Starts listening on 127.0.0.1; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Every URL asked for so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Every report posted to the report server, its form decoded. */
	public List<Map<String, String>> reports() {
		return new ArrayList<Map<String, String>>(reports);
	}

	public static void main(String[] args) throws IOException {
		DictionaryServer s = new DictionaryServer(args.length > 1 ? args[1] : "stubs/dictionary.txt");
		int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("dictionary stand-in: proxy on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		String path = uri.getRawPath();
		Map<String, String> params = decode(uri.getRawQuery(), StandardCharsets.UTF_8);
		requests.add("http://" + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
		String query = params.get("query");
		Entry entry = query == null ? null : entries.get(query);

		if (host.equals("m.endic.naver.com") && path.equals("/search.nhn")) {
			page(ex, mobilePage(query, entry, params.get("searchOption")));
		} else if (host.equals("endic.naver.com") && path.equals("/search.nhn")) {
			page(ex, "Y".equals(params.get("isOnlyViewEE")) ? engEngPage(query, entry) : audioLinkPage(entry));
		} else if (host.equals("endic.naver.com") && path.startsWith("/audio/")) {
			String word = URLDecoder.decode(path.substring(7).replaceFirst("\\.mp3$", ""), StandardCharsets.UTF_8);
			if (entries.containsKey(word) && !entries.get(word).get("pron").isEmpty())
				send(ex, 200, "audio/mpeg", ("ID3 placeholder pronunciation of " + word).getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 404, "text/plain", new byte[0]);
		} else if (host.equals("krdic.naver.com") && path.equals("/search.nhn")) {
			page(ex, korKorPage(query, entry));
		} else if (host.equals("suggest.example") && path.equals("/ac")) {
			send(ex, 200, "application/json; charset=utf-8", suggestions(params.get("q")).getBytes(StandardCharsets.UTF_8));
		} else if (host.equals("versions.example") && path.equals("/cloud/getSmartDicVersionCode.php")) {
			send(ex, 200, "text/plain", String.valueOf(versionCode).getBytes(StandardCharsets.UTF_8));
		} else if (host.equals("dictionary-reports.example") && path.equals("/cloud/insert.php")) {
			Map<String, String> report = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
					Charset.forName("EUC-KR"));
			reports.add(report);
			System.out.println("report: " + report);
			send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else if (host.equals("wordpad.example") && path.equals("/list")) {
			StringBuilder sb = new StringBuilder("<h1>단어장</h1><ul>");
			for (String word : entries.keySet())
				sb.append("<li>").append(esc(word)).append("</li>");
			page(ex, sb.append("</ul>").toString());
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** m.endic.naver.com: definition, entryIdiom, mean, example and thesaurus pages. */
	private String mobilePage(String query, Entry e, String option) {
		StringBuilder sb = new StringBuilder();
		if (e == null)
			return spellingSuggestions(query);
		if (option == null && !e.get("mean").isEmpty()) {
			sb.append("<div id=\"ct\"><div class=\"dc1\"><span class=\"dht1\">").append(esc(e.word)).append("</span></div>");
			if (!e.get("pron").isEmpty())
				sb.append("<span class=\"fz11 tx3\">").append(esc(e.get("pron").get(0))).append("</span>").append(audioLink(e));
			sb.append("<ol class=\"li2 ol_tag\">");
			for (String mean : e.get("mean"))
				sb.append("<li><dl><dt>").append(esc(mean)).append("</dt></dl></li>");
			sb.append("</ol></div>");
		} else if ("entryIdiom".equals(option) || "mean".equals(option)) {
			boolean idioms = "entryIdiom".equals(option);
			sb.append("<ul class=\"nv1\"><li").append(idioms ? " class=\"on\"" : "").append(">단어·숙어</li><li")
					.append(idioms ? "" : " class=\"on\"").append(">뜻풀이</li></ul><ul class=\"li3\">");
			if (idioms) {
				sb.append(item("tx6", e.word, "tt1", String.join(", ", e.get("mean"))));
				for (int i = 0; i < e.get("idiom").size(); i++)
					sb.append(item("tx6", e.parts("idiom", 0).get(i), "tt1", e.parts("idiom", 1).get(i)));
			} else {
				for (String mean : e.get("mean"))
					sb.append(item("tx6", e.word, "tt1", mean));
			}
			sb.append("</ul>");
		} else if ("example".equals(option) && !e.get("example").isEmpty()) {
			sb.append("<ul class=\"li3\">");
			for (int i = 0; i < e.get("example").size(); i++)
				sb.append(item("te1", e.parts("example", 0).get(i), "tk1", e.parts("example", 1).get(i)));
			sb.append("</ul>");
		} else if ("thesaurus".equals(option)) {
			String[][] groups = { { "유의어", "synonym" }, { "반의어", "antonym" } };
			for (String[] group : groups) {
				if (e.get(group[1]).isEmpty())
					continue;
				sb.append("<h3 class=\"dht3\">").append(group[0]).append("</h3><ul class=\"li4\">");
				for (String word : e.get(group[1]))
					sb.append("<li>").append(esc(word)).append("</li>");
				sb.append("</ul>");
			}
		}
		return sb.toString();
	}

	/** endic.naver.com with isOnlyViewEE=Y: the English definitions. */
	private String engEngPage(String query, Entry e) {
		if (e == null || e.get("define").isEmpty()) {
			List<String> near = near(query);
			return near.isEmpty() ? "" : "<p>혹시 <a class=\"blue01\" href=\"#\">" + esc(near.get(0)) + "</a>?</p>";
		}
		StringBuilder sb = new StringBuilder("<div class=\"box_wrap1\"><h3 class=\"dic_tit6\">").append(esc(e.word)).append("</h3>").append(audioLink(e));
		for (String define : e.get("define"))
			sb.append("<p class=\"mean_on\">").append(esc(define)).append("</p>");
		sb.append("</div>");
		if (!e.get("idiom").isEmpty()) {
			sb.append("<div class=\"box_wrap20\"><h3 class=\"dic_tit6\">Idioms</h3>");
			for (String idiom : e.parts("idiom", 0))
				sb.append("<p class=\"mean_on\">").append(esc(idiom)).append("</p>");
			sb.append("</div>");
		}
		sb.append("<dl class=\"list_e4\">");
		List<String> examples = e.parts("example", 0);
		for (int i = 0; i < e.get("define").size(); i++) {
			sb.append("<dt><span class=\"fnt_e01\">").append(esc(e.get("define").get(i))).append("</span></dt><dd>");
			if (i < examples.size())
				sb.append("<span class=\"fnt_e07\">").append(esc(examples.get(i))).append("</span>");
			sb.append("</dd>");
		}
		return sb.append("</dl>").toString();
	}

	/** endic.naver.com without isOnlyViewEE: the page the pronunciation screen reads its MP3 link from. */
	private String audioLinkPage(Entry e) {
		return e == null ? "" : "<h2>" + esc(e.word) + "</h2>" + audioLink(e);
	}

	private String audioLink(Entry e) {
		if (e.get("pron").isEmpty())
			return "";
		return "<a class=\"play3\" href=\"#\" playlist=\"http://endic.naver.com/audio/" + esc(URLEncoder.encode(e.word, StandardCharsets.UTF_8)) + ".mp3\">듣기</a>";
	}

	/** krdic.naver.com: the sections 단어, 속담/관용구, 본문, 예문 and 맞춤법/표기법. */
	private String korKorPage(String query, Entry e) {
		if (e == null || e.get("define").isEmpty()) {
			List<String> near = near(query);
			return near.isEmpty() ? "" : "<div class=\"result\"><a href=\"#\">" + esc(near.get(0)) + "</a></div>";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(section("section", "head_word", "단어")).append("<li><div><a href=\"#\">").append(esc(e.word)).append("</a></div>");
		for (String define : e.get("define"))
			sb.append("<p>").append(esc(define)).append("</p>");
		sb.append("</li></ul></div>");
		if (!e.get("idiom").isEmpty()) {
			sb.append(section("section", "head_adage", "속담/관용구"));
			for (int i = 0; i < e.get("idiom").size(); i++)
				sb.append("<li><div><a href=\"#\">").append(esc(e.parts("idiom", 0).get(i))).append("</a></div><p>")
						.append(esc(e.parts("idiom", 1).get(i))).append("</p></li>");
			sb.append("</ul></div>");
		}
		sb.append(section("section4", "head_main", "본문")).append("<li><div><a href=\"#\">").append(esc(e.word)).append("</a></div><ul>");
		for (String define : e.get("define"))
			sb.append("<li>").append(esc(define)).append("</li>");
		sb.append("</ul></li></ul></div>");
		if (!e.get("example").isEmpty()) {
			sb.append(section("section", "head_ex", "예문"));
			for (String example : e.parts("example", 0))
				sb.append("<li><p>").append(esc(example)).append("</p></li>");
			sb.append("</ul></div>");
		}
		if (!e.get("spelling").isEmpty()) {
			sb.append("<dl class=\"lst_study lst_studysearch\">");
			for (int i = 0; i < e.get("spelling").size(); i++)
				sb.append("<dt><a href=\"#\">").append(esc(e.parts("spelling", 0).get(i))).append("</a><span>")
						.append(esc(e.parts("spelling", 1).get(i))).append("</span></dt><dd>")
						.append(esc(e.parts("spelling", 2).get(i))).append("</dd>");
			sb.append("</dl>");
		}
		return sb.toString();
	}

	private static String section(String className, String headClass, String title) {
		return "<div class=\"" + className + "\"><div class=\"head\"><h3 class=\"" + headClass + "\">" + title
				+ "</h3></div><ul class=\"lst3\">";
	}

	private static String item(String firstClass, String first, String secondClass, String second) {
		return "<li><span class=\"" + firstClass + "\">" + esc(first) + "</span><span class=\"" + secondClass + "\">" + esc(second)
				+ "</span></li>";
	}

	/** The no-result page of m.endic.naver.com: near headwords with their first meaning, or nothing. */
	private String spellingSuggestions(String query) {
		List<String> near = near(query);
		if (near.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder("<ul class=\"li4t\">");
		for (String word : near)
			sb.append("<li><a href=\"#\">").append(esc(word)).append("</a> <span class=\"fz12 tx7\">")
					.append(esc(String.join(", ", entries.get(word).get("mean")))).append("</span></li>");
		return sb.append("</ul>").toString();
	}

	/** Headwords at most two edits away from the query. */
	private List<String> near(String query) {
		List<String> out = new ArrayList<String>();
		if (query == null)
			return out;
		for (String word : entries.keySet())
			if (distance(query, word) <= 2)
				out.add(word);
		return out;
	}

	private static int distance(String a, String b) {
		int[] prev = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int[] cur = new int[b.length() + 1];
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++)
				cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
			prev = cur;
		}
		return prev[b.length()];
	}

	/** The suggestion source: {"items":[[["word"],...]]} with the headwords that begin with the text. */
	private String suggestions(String typed) {
		StringBuilder sb = new StringBuilder("{\"items\":[[");
		String sep = "";
		for (String word : entries.keySet()) {
			if (typed != null && word.startsWith(typed)) {
				sb.append(sep).append("[\"").append(word.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"]");
				sep = ",";
			}
		}
		return sb.append("]]}").toString();
	}

	private static Map<String, String> decode(String form, Charset charset) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty())
			return out;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			out.put(URLDecoder.decode(name, charset), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return out;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void page(HttpExchange ex, String body) throws IOException {
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"
				+ body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
