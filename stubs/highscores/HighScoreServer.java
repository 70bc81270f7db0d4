/*
 * Stand-in for the game's online high-score server, which can't be had here. A small HTTP server on
 * this machine that keeps registered players and submitted scores in memory and answers the game's
 * GET requests from them, each answer being lines of plain text:
 *   /version                      major, minor, packed version (major << 16 | minor)
 *   /register?name=N&version=V    the player's number, or -1 for an empty name
 *   /top                          name and packed score of the first entry (nothing while empty)
 *   /scores?from=F&to=T           name/score pairs of ranks F to T, best first
 *   /submit?name=N&score=S        the rank the score took, or -1 for an empty name
 * Start: java stubs/highscores/HighScoreServer.java [PORT]   (8080 by default)
 */
package highscores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HighScoreServer {

	private final int version;
	private final Map<String, Integer> players = new LinkedHashMap<>();
	/** Submitted scores, best first; equal scores keep the order they came in. */
	private final List<Object[]> scores = new ArrayList<>();

	private HighScoreServer(int version) {
		this.version = version;
	}

	/** Starts a server on the port (0 for any free one) that gives the packed version. */
	public static HttpServer start(int port, int version) throws IOException {
		HighScoreServer table = new HighScoreServer(version);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", table::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 1 << 16);
		System.out.println("High-score stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String name = query.getOrDefault("name", "").trim();
		StringBuilder body = new StringBuilder();
		int status = 200;
		switch (exchange.getRequestURI().getPath()) {
			case "/version":
				body.append(version >> 16).append('\n').append(version & 0xFFFF).append('\n').append(version).append('\n');
				break;
			case "/register":
				if (!name.isEmpty()) players.putIfAbsent(name, players.size());
				body.append(name.isEmpty() ? -1 : players.get(name)).append('\n');
				break;
			case "/top":
				if (!scores.isEmpty()) body.append(scores.get(0)[0]).append('\n').append(scores.get(0)[1]).append('\n');
				break;
			case "/scores":
				int from = Math.max(1, Integer.parseInt(query.getOrDefault("from", "1")));
				int to = Math.min(scores.size(), Integer.parseInt(query.getOrDefault("to", "0")));
				for (int rank = from; rank <= to; rank++) {
					body.append(scores.get(rank - 1)[0]).append('\n').append(scores.get(rank - 1)[1]).append('\n');
				}
				break;
			case "/submit":
				int score = Integer.parseInt(query.getOrDefault("score", "0"));
				int rank = -1;
				if (!name.isEmpty()) {
					rank = 0;
					while (rank < scores.size() && (Integer) scores.get(rank)[1] >= score) rank++;
					scores.add(rank++, new Object[] { name, score });
				}
				body.append(rank).append('\n');
				break;
			default:
				status = 404;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
