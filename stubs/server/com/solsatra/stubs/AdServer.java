// Stand-in for the game maker's ad server. It answers GLAds' requests from a folder:
// banner.html and fullscreen.html (or banner-LOCATION.html, fullscreen-LOCATION.html),
// banner-offline.json and fullscreen-offline.json ({"timeout": N, "assets": [ids]}),
// offline/banner-ID.html and offline/fullscreen-ID.html, and check_apps.json. A missing file
// answers "". Run: java stubs/server/com/solsatra/stubs/AdServer.java PORT stubs/ads
package com.solsatra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer implements HttpHandler
{
	/** Each request received, as its query, a space and its decoded data. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private final Path folder;

	public AdServer(String folder)
	{
		this.folder = Path.of(folder);
	}

	public static HttpServer start(int port, String folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new AdServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Ad server on http://localhost:" + server.getAddress().getPort() + "/ from " + args[1]);
	}

	private static Map<String, String> params(String text)
	{
		Map<String, String> map = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private String read(String name) throws IOException
	{
		Path file = folder.resolve(name);
		return Files.isRegularFile(file) ? Files.readString(file) : "";
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> q = params(query);
		String data = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("data", "");
		requests.add("?" + query + " " + new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8));
		System.out.println("AdServer: ?" + query);
		String ad = q.get("ad");
		String answer;
		if (ad == null)
		{
			answer = "check_apps".equals(q.get("event")) ? read("check_apps.json") : "ok";
		}
		else if (q.containsKey("asset"))
		{
			answer = read("offline/" + ad + "-" + q.get("asset") + ".html");
		}
		else if (q.containsKey("offline"))
		{
			answer = read(ad + "-offline.json");
		}
		else
		{
			answer = read(ad + "-" + q.get("location") + ".html");
			if (answer.isEmpty())
			{
				answer = read(ad + ".html");
			}
			if (q.containsKey("check"))
			{
				answer = answer.isEmpty() ? "0" : "1";
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
