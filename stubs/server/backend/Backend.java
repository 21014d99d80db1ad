/*
 * Stand-in for the app's backend (see README): answers r.do?mdata, price.do?community and sys.do?xqdz
 * from a data file (stubs/server/data.tsv unless another path is given) on 127.0.0.1:80.
 * Run alone: java stubs/server/backend/Backend.java [data file]
 */
package backend;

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
import java.util.Map;

public class Backend {
	final List<String[]> communities = new ArrayList<String[]>();
	final List<String[]> records = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/server/data.tsv");
		System.out.println("backend stand-in listening on 127.0.0.1:80");
	}

	public static HttpServer start(String dataFile) throws IOException {
		final Backend backend = new Backend();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("c")) backend.communities.add(f);
			if (f[0].equals("r")) backend.records.add(f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", backend::handle);
		server.start();
		return server;
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		StringBuilder json = new StringBuilder();
		int status = 200;
		try {
			switch (exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery()) {
			case "/r.do?mdata":
				for (String[] r : records) {
					if (inBox(form, r[7], r[6])) add(json, "hzbh", r[1], "sfyf", r[2], "jzwz", r[3], "hzjg", r[4], "yhxb", r[5], "jzwd", r[6], "jzjd", r[7]);
				}
				break;
			case "/price.do?community":
				int rooms = Integer.parseInt(form.get("fjgs"));
				for (String[] c : communities) {
					if (inBox(form, c[5], c[4])) add(json, "xqbh", c[1], "xqmc", c[2], "fwdz", c[3], "wzwd", c[4], "wzjd", c[5], "zfjj", c[6 + rooms]);
				}
				break;
			case "/sys.do?xqdz":
				String key = form.get("key");
				for (String[] c : communities) {
					if (c[2].contains(key) || c[3].contains(key)) add(json, "xqmc", c[2], "fwdz", c[3], "wzwd", c[4], "wzjd", c[5]);
				}
				break;
			default:
				status = 404;
			}
		} catch (RuntimeException e) {
			status = 400;
		}
		byte[] body = ("[" + json + "]").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** alng, alat, blng, blat: the right, top, left and bottom edges. */
	static boolean inBox(Map<String, String> form, String lng, String lat) {
		double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
		return Double.parseDouble(form.get("blng")) <= x && x <= Double.parseDouble(form.get("alng"))
				&& Double.parseDouble(form.get("blat")) <= y && y <= Double.parseDouble(form.get("alat"));
	}

	static void add(StringBuilder json, String... fields) {
		json.append(json.length() > 0 ? ",{" : "{");
		for (int i = 0; i < fields.length; i += 2) {
			json.append(i > 0 ? "," : "").append('"').append(fields[i]).append("\":\"")
					.append(fields[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		json.append('}');
	}
}
