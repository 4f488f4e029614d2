// Stand-in for the promo server that ads.promo.AppListLoader asks, which can't be had here. It serves
// the apps listed in apps.txt (package@title@image@category@description, one a line) and the image
// files beside it, on 127.0.0.1 only.
// Start: java stubs/promo/PromoServer.java PORT [DIR], then run the app with -Dpromo.server=http://127.0.0.1:PORT
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class PromoServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/promo"));
		System.out.println("Promo server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on the port (0 takes a free one), serving the apps.txt and images in dir. */
	public static HttpServer start(int port, Path dir) throws IOException {
		final Path root = dir.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// The first cnt apps, items joined by ";" on one line, in the windows-1251 that the loader reads.
		server.createContext("/apps_new/get_native_list.php", exchange -> {
			List<String> apps = Files.readAllLines(root.resolve("apps.txt"), StandardCharsets.UTF_8);
			String count = param(exchange, "cnt");
			int n = count == null ? apps.size() : Math.min(Integer.parseInt(count), apps.size());
			send(exchange, 200, String.join(";", apps.subList(0, n)).getBytes("windows-1251"));
		});
		server.createContext("/apps_new/get_app_image.php", exchange -> {
			String name = param(exchange, "name");
			Path file = name == null ? root : root.resolve(name).normalize();
			if (file.startsWith(root) && Files.isRegularFile(file)) send(exchange, 200, Files.readAllBytes(file));
			else send(exchange, 404, new byte[0]);
		});
		server.start();
		return server;
	}

	private static String param(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) return null;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
