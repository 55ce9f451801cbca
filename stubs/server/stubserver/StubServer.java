/*
 * The server replacement: the app's backend (/app/...) and the SDK's servers can't be had, so this
 * one small HTTP server (the JDK's com.sun.net.httpserver) answers every path the code calls. Its
 * state lives in memory, loaded at start from stubs/data.json; every reply is computed from that
 * state and the request. Each *Api class registers the paths of one area.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class StubServer {
	public interface Route {
		Reply handle(Request req) throws Exception;
	}

	/** The whole state, as loaded from stubs/data.json and changed by the requests since. */
	public final JsonObject data;
	private final Map<String, Route> routes = new HashMap<>();
	/** The course paths, whose rows the other course areas reuse. */
	final LessonApi lessons;
	private final Map<String, String> tokens = new HashMap<>();
	/** The last verification code sent to each phone number or mail address. */
	public final Map<String, String> codes = new HashMap<>();
	private HttpServer http;

	public StubServer() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8))
				.getAsJsonObject();
		new AccountApi(this);
		new SignUpApi(this);
		new CmfApi(this);
		new MediaApi(this);
		new ProfileApi(this);
		new CashApi(this);
		new LiveApi(this);
		new SdkLogApi(this);
		new AdApi(this);
		lessons = new LessonApi(this);
		new MessageApi(this);
		new ExamApi(this);
		new CategoryApi(this);
		new MyCourseApi(this);
		new TeachApi(this);
	}

	/** Starts a server on a free port of this machine. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	public JsonArray list(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first object of the named list whose field has that value, or null. */
	public JsonObject find(String list, String field, String value) {
		for (JsonElement e : list(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The user whose user name, bound phone or bound mail is the account given, or null. */
	public JsonObject account(String account) {
		for (String field : new String[] { "username", "SAFEPHONE", "SAFEEMAIL" }) {
			JsonObject u = find("users", field, account);
			if (u != null && !account.isEmpty()) {
				return u;
			}
		}
		return null;
	}

	/** A new session token for the user. */
	public synchronized String login(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.get("userid").getAsString());
		return token;
	}

	public synchronized void logout(String token) {
		tokens.remove(token);
	}

	/** Whether code is the one last sent to that phone number or mail address; a code serves once. */
	public synchronized boolean checkCode(String target, String code) {
		return !code.isEmpty() && codes.remove(target, code);
	}

	/** The user whose session the request's token is, or null. */
	public JsonObject user(Request req) {
		return userOf(req.param("token"));
	}

	public synchronized JsonObject userOf(String token) {
		String id = tokens.get(token);
		return id == null ? null : find("users", "userid", id);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Request req = new Request(ex);
			Route route = routes.get(req.path);
			synchronized (this) {
				reply = route == null ? Reply.status(404, "no such path: " + req.path) : route.handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}
}
