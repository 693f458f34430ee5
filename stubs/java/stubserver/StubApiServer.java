// Stand-in for the app's API server and content site, which can't be reached here. It answers, as
// an HTTP proxy on 127.0.0.1, the absolute URLs that the app's fixed hosts receive, from the data
// files under stubs/data: version check, quiz levels, parents' help, poems, character and word
// look-ups, and any other path as a file of the data folder (404 where there is none).
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubApiServer {
	private final HttpServer server;
	private final File data;
	/** The newest version of the app that the server offers; read from data/api/version.json. */
	public volatile int latestVersion;

	public StubApiServer(File data) throws IOException {
		this.data = data;
		latestVersion = api("version.json").getIntValue("versioncode");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** Starts the server on a free port and points the JVM's HTTP proxy settings at it. */
	public static StubApiServer startAndPoint() throws IOException {
		StubApiServer s = new StubApiServer(new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String what = q.getOrDefault("do", "");
		Object reply;
		if (path.endsWith("/app/sys/Default.ashx") && what.equals("checkversion")) {
			reply = checkVersion(q);
		} else if (path.equals("/djt/ksw/") && what.equals("getlist")) {
			reply = quizLevel(q);
		} else if (path.equals("/djt/jzb/") && what.startsWith("getlist")) {
			reply = help(what, q);
		} else if (path.equals("/djt/sgs/") && what.equals("getlist")) {
			reply = page(api("sgs.json").getJSONArray("list"), q);
		} else if (path.equals("/djt/csz/") && what.equals("getwordsW")) {
			reply = lookUp("csz.json", q.get("words"));
		} else if (path.equals("/djt/cdc/") && what.equals("getwordW")) {
			reply = lookUp("cdc.json", q.get("word"));
		} else {
			sendFile(ex, path);
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject checkVersion(Map<String, String> q) {
		JSONObject v = api("version.json");
		JSONObject r = code(latestVersion > Integer.parseInt(q.getOrDefault("sysversion", "0")));
		if ("1".equals(r.getString("code"))) {
			r.put("updatefile", v.getString("updatefile"));
			r.put("description", v.getString("description"));
		}
		return r;
	}

	/** The ten questions of level gkid in segment did of grade gid. */
	private JSONObject quizLevel(Map<String, String> q) {
		JSONArray list = api("ksw.json").getJSONArray(q.get("gid") + "-" + q.get("did") + "-" + q.get("gkid"));
		JSONObject r = code(list != null);
		if (list != null) {
			r.put("list", list);
		}
		return r;
	}

	private JSONObject help(String what, Map<String, String> q) {
		JSONObject jzb = api("jzb.json");
		if (what.equals("getlistTM")) {
			JSONObject r = code(true);
			r.put("list", jzb.getJSONArray("types"));
			return r;
		}
		String typeid = q.get("typeid");
		JSONArray articles = jzb.getJSONArray("articles");
		if (what.equals("getlistAS")) {
			return page(filter(articles, typeid, q.get("subtypeid")), q);
		}
		JSONArray groups = new JSONArray();
		for (Object o : jzb.getJSONArray("subtypes")) {
			JSONObject sub = (JSONObject) o;
			if (sub.getString("typeid").equals(typeid)) {
				JSONArray titles = filter(articles, typeid, sub.getString("subtypeid"));
				JSONObject g = new JSONObject(true);
				g.put("typeid", sub.getString("subtypeid"));
				g.put("typename", sub.getString("typename"));
				g.put("titlelist", titles.subList(0, Math.min(3, titles.size())));
				groups.add(g);
			}
		}
		JSONObject r = code(true);
		r.put("list", groups);
		return r;
	}

	private static JSONArray filter(JSONArray articles, String typeid, String subtypeid) {
		JSONArray out = new JSONArray();
		for (Object o : articles) {
			JSONObject a = (JSONObject) o;
			if (a.getString("typeid").equals(typeid) && a.getString("subtypeid").equals(subtypeid)) {
				JSONObject item = new JSONObject(true);
				item.put("id", a.get("id"));
				item.put("title", a.get("title"));
				item.put("url", a.get("url"));
				out.add(item);
			}
		}
		return out;
	}

	private static JSONObject page(JSONArray all, Map<String, String> q) {
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		int size = Integer.parseInt(q.getOrDefault("pagesize", "20"));
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		JSONObject r = code(true);
		r.put("list", all.subList(from, Math.min(all.size(), from + size)));
		r.put("recordcount", all.size());
		return r;
	}

	private JSONObject lookUp(String file, String word) {
		JSONObject entry = word == null ? null : api(file).getJSONObject(word);
		JSONObject r = code(entry != null);
		if (entry != null) {
			r.putAll(entry);
		}
		return r;
	}

	private static JSONObject code(boolean found) {
		JSONObject r = new JSONObject(true);
		r.put("code", found ? "1" : "0");
		return r;
	}

	private JSONObject api(String name) {
		try {
			return JSON.parseObject(new String(Files.readAllBytes(new File(data, "api/" + name).toPath()),
					StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void sendFile(HttpExchange ex, String path) throws IOException {
		File f = new File(data, path);
		if (!f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
