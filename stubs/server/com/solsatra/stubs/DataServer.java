// Stand-in for the game's data server: serves a folder's files (files.txt and the data it lists)
// over HTTP GET on localhost. Run: java stubs/server/com/solsatra/stubs/DataServer.java 8090 stubs/data
package com.solsatra.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DataServer
{
	public static HttpServer start(int port, File folder) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		String root = folder.getCanonicalPath() + File.separator;
		server.createContext("/", exchange ->
		{
			File f = new File(folder, exchange.getRequestURI().getPath());
			if (!f.isFile() || !f.getCanonicalPath().startsWith(root))
				exchange.sendResponseHeaders(404, -1);
			else
			{
				exchange.sendResponseHeaders(200, f.length());
				try (OutputStream out = exchange.getResponseBody())
				{
					Files.copy(f.toPath(), out);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " on http://localhost:" + args[0] + "/");
	}
}
