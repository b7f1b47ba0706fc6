/*
 * Stand-in for the game's config server, which is not rebuilt here. Run from the project folder:
 *   java stubs/config-server/ConfigServer.java PORT
 * It listens on 127.0.0.1:PORT and answers POSTs on /app/app_copy_right_game_cfg with the JSON
 * config in config.json beside this file, read again on every request.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

	public static void main(String[] args) throws Exception {
		Path config = Paths.get("stubs", "config-server", "config.json");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/app/app_copy_right_game_cfg", exchange -> {
			byte[] body = exchange.getRequestMethod().equals("POST") ? Files.readAllBytes(config) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 405, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("config server on http://127.0.0.1:" + args[0] + "/app/app_copy_right_game_cfg");
	}
}
