// Stand-in for the servers the app talks to: the Mirovel token server (sign-in service, /oauth/...) and the IAK gateway
// (/gateway/...), as one small HTTP server on the JDK's com.sun.net.httpserver, for runs and tests on this machine.
// Start it in-process with StandInServer.start(port) (0 picks a free port), or from the command line:
//   java -cp <classes>:<dependencies> standin.StandInServer [port]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
	static final Gson GSON = new Gson();

	private final HttpServer http;
	private final ExecutorService pool;
	private final TokenServer tokens;
	private final Gateway gateway;

	private StandInServer(HttpServer http, Data data) throws Exception {
		this.http = http;
		this.tokens = new TokenServer(data);
		this.gateway = new Gateway(data, tokens);
		this.pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the stand-in on the loopback address with the data of {@link Data#defaultFile()}; port 0 picks a free port. */
	public static StandInServer start(int port) throws Exception {
		return start(port, Data.defaultFile());
	}

	public static StandInServer start(int port, Path dataFile) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		return new StandInServer(http, Data.load(dataFile));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://localhost:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public TokenServer tokens() {
		return tokens;
	}

	public Gateway gateway() {
		return gateway;
	}

	/** Creates a push transaction for an enrolled user; answers the push extras ({"content": "{\"og_transaction_id\":..}"}). */
	public Map<String, String> push(String user, String message, String type, int maxAllowedAttempts) {
		synchronized (this) {
			return tokens.push(user, message, type, maxAllowedAttempts);
		}
	}

	/** The answers the app sent to push transactions, oldest first. */
	public List<Map<String, Object>> answers() {
		synchronized (this) {
			return tokens.answers();
		}
	}

	/** The invoices the gateway stored, oldest first. */
	public List<Gateway.Invoice> invoices() {
		synchronized (this) {
			return gateway.invoices();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call(exchange);
			synchronized (this) {
				if (call.path.startsWith("/gateway/")) {
					gateway.handle(call);
				} else {
					tokens.handle(call);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Call.send(exchange, 500, "application/json", GSON.toJson(obj("error", "server_error", "error_description", String.valueOf(e))));
		} finally {
			exchange.close();
		}
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Base64 as the app sends it (URL-safe or standard, with or without padding and line breaks). */
	static byte[] base64(String text) {
		return Base64.getUrlDecoder().decode(text.replaceAll("\\s", "").replace('+', '-').replace('/', '_'));
	}

	/** One request and its answer. */
	static final class Call {
		final HttpExchange exchange;
		final String method, path;
		final Map<String, String> query, form;
		final byte[] body;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			URI uri = exchange.getRequestURI();
			method = exchange.getRequestMethod();
			path = uri.getPath();
			query = parse(uri.getRawQuery());
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = header("Content-Type");
			form = type != null && type.startsWith("application/x-www-form-urlencoded")
					? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
		}

		private static Map<String, String> parse(String encoded) {
			Map<String, String> map = new LinkedHashMap<>();
			if (encoded != null && !encoded.isEmpty()) {
				for (String pair : encoded.split("&")) {
					int eq = pair.indexOf('=');
					String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			return map;
		}

		/** A form field, or else a query parameter. */
		String param(String name) {
			String value = form.get(name);
			return value != null ? value : query.get(name);
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** {client_id, client_secret} of a Basic Authorization header, or null. */
		String[] basic() {
			String header = header("Authorization");
			if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
				return null;
			}
			try {
				String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = pair.indexOf(':');
				return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		String bearer() {
			String header = header("Authorization");
			return header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
		}

		/** The JSON body as an object, or null when it is not one. */
		JsonObject json() {
			try {
				JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
				return element.isJsonObject() ? element.getAsJsonObject() : null;
			} catch (RuntimeException e) {
				return null;
			}
		}

		/** The address the client used to reach this server. */
		String base() {
			String host = header("Host");
			return host != null ? "http://" + host : "http://localhost:" + exchange.getLocalAddress().getPort();
		}

		void json(int status, Object value) throws IOException {
			send(exchange, status, "application/json; charset=UTF-8", GSON.toJson(value));
		}

		void jsonText(int status, String json) throws IOException {
			send(exchange, status, "application/json; charset=UTF-8", json);
		}

		void html(int status, String page) throws IOException {
			send(exchange, status, "text/html; charset=UTF-8", page);
		}

		void redirect(String location) throws IOException {
			exchange.getResponseHeaders().set("Location", location);
			exchange.sendResponseHeaders(302, -1);
		}

		static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				exchange.getResponseBody().write(bytes);
			}
		}
	}

	/** Port from the first argument, else from iak.server (system property or src/main/resources/iak-server.properties), else 8090. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : serverPort();
		StandInServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Stand-in token server and IAK gateway on " + server.url() + " (data " + Data.defaultFile().toAbsolutePath() + ")");
	}

	private static int serverPort() throws IOException {
		String server = System.getProperty("iak.server");
		Path file = Paths.get("src/main/resources/iak-server.properties");
		if (server == null) {
			Properties properties = new Properties();
			InputStream resource = StandInServer.class.getResourceAsStream("/iak-server.properties");
			if (resource != null) {
				try (InputStream in = resource) {
					properties.load(in);
				}
			} else if (Files.exists(file)) {
				try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
					properties.load(in);
				}
			}
			server = properties.getProperty("iak.server");
		}
		int port = server == null ? -1 : URI.create(server.trim()).getPort();
		return port > 0 ? port : 8090;
	}
}
