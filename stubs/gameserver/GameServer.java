package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server that both bundled SDKs talk to, on loopback. /query answers
 * TalraRel's strategy query with the strategy that strategies.properties keeps for the game id, or
 * "0"; /pay records pay reports with their type; /chat checks the sign the way NetUtil.buildSign
 * makes it, with the app key that appkeys.properties keeps for the app id, keeps each device's
 * messages and returns that device's conversation.
 */
public class GameServer {

	public static final String DATA_FILE = "stubs/gameserver/strategies.properties";
	public static final String KEYS_FILE = "stubs/gameserver/appkeys.properties";

	private final HttpServer server;
	private final Properties strategies = new Properties();
	public final Properties appKeys = new Properties();
	public final List<Map<String, String>> queries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> pays = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, JSONArray> conversations = new HashMap<String, JSONArray>();

	/**
	 * Starts on the given loopback port, 0 for any free one.
	 */
	public GameServer(int port) throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream(DATA_FILE), "UTF-8");
		strategies.load(in);
		in.close();
		in = new InputStreamReader(new FileInputStream(KEYS_FILE), "UTF-8");
		appKeys.load(in);
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/query", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = readForm(exchange);
				queries.add(form);
				reply(exchange, 200, strategies.getProperty(String.valueOf(form.get("gameId")), "0"));
			}
		});
		server.createContext("/pay", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				pays.add(readForm(exchange));
				reply(exchange, 200, "1");
			}
		});
		server.createContext("/chat", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					reply(exchange, 200, chat(readForm(exchange)));
				} catch (Exception e) {
					reply(exchange, 400, String.valueOf(e.getMessage()));
				}
			}
		});
		server.start();
	}

	/**
	 * The address that the setting gc.server takes.
	 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String chat(Map<String, String> form) throws Exception {
		String data = form.get("data");
		if ("1".equals(form.get("encode"))) {
			data = new String(Base64.getMimeDecoder().decode(data), "UTF-8");
		}
		JSONObject message = new JSONObject(data);
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Iterator<String> keys = message.keys(); keys.hasNext();) {
			String key = keys.next();
			sorted.put(key, message.getString(key));
		}
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			signed.append(signed.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
		}
		signed.append(appKeys.getProperty(message.optString("appId"), ""));
		if (!md5(signed.toString()).equals(form.get("sign"))) {
			throw new IllegalArgumentException("bad sign");
		}
		synchronized (conversations) {
			JSONArray conversation = conversations.get(message.getString("imei"));
			if (conversation == null) {
				conversation = new JSONArray();
				conversations.put(message.getString("imei"), conversation);
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getLong("time")));
			conversation.put(new JSONObject().put("from", "device").put("time", time)
					.put("content", message.getString("content")));
			return conversation.toString();
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
