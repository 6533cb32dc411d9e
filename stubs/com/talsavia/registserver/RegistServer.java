// Stand-in for the game's registration server (regist.php): a small working replacement on 127.0.0.1
// that keeps each device's registration. Point UnityGCMManager.registServerUrl at url().
package com.talsavia.registserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegistServer {

	private final HttpServer server;
	private final Map<String, String> records = new ConcurrentHashMap<String, String>();

	public RegistServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/GCM/regist.php/", this::regist);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/GCM/regist.php/";
	}

	/** The record kept for a registration id, or null. */
	public String record(String registrationId) {
		return records.get(registrationId);
	}

	public void stop() {
		server.stop(0);
	}

	/** GET ?registration_id=…&app_id=…&client_id=…&google_project_id=…: keeps the record, a repeat replaces it. */
	private void regist(HttpExchange exchange) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String regId = query.get("registration_id");
		String appId = query.get("app_id");
		int status = 200;
		String body;
		if (regId == null || regId.isEmpty() || appId == null || appId.isEmpty()) {
			status = 400;
			body = "registration_id and app_id are required";
		} else {
			body = query.toString();
			records.put(regId, body);
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
