/*
 * Serves, under /update/ over HTTP, each file lying directly in the given folder with status 200;
 * any other path gets a 404 with an empty body.
 */
package ch.talterio.update.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in des Update-Servers (kein Teil des Programms): liefert die Dateien des Ordners stubs/update
 * (Beschreibung fisc2013-update.properties und Paket) unter http://localhost:18081/update/ aus.
 * Aufruf: java -cp target/classes ch.talterio.update.stub.UpdateServer [Ordner] [Port]
 */
public class UpdateServer {

	public static HttpServer start(File dir, int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/update/", exchange -> {
			File file = new File(dir, exchange.getRequestURI().getPath().substring("/update/".length()));
			boolean found = file.isFile() && file.getParentFile().equals(dir);
			byte[] data = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? data.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "stubs/update").getAbsoluteFile();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
		start(dir, port);
		System.out.println("Update-Server (Stand-in) auf http://localhost:" + port + "/update/ für " + dir);
	}
}
