/*
 * The server replacement's paths of the SDK's log servers (com.braroto.cmf, through DomainHelper):
 * geo lookup, log task query (with its poll interval rit), help-number sessions, log and crash
 * uploads (each stores the file it receives); and /support/open, a plain stand-in for the local
 * player engine (CDE), another program, which CmfHelper.getCdePort() points at this server.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class CmfApi {
	private final StubServer server;

	CmfApi(StubServer server) {
		this.server = server;
		server.route("/geo", req -> Reply.json(server.data.getAsJsonObject("cmfGeo")));
		server.route("/log/task", this::logTask);
		server.route("/log/connection", this::connection);
		server.route("/support/open", req -> {
			server.list("cdeSupport").add(fields(req));
			return Reply.json(Reply.obj("errorcode", 0));
		});
		server.route("/log/upload", req -> upload(req, "logUploads",
				server.find("logSessions", "sessionId", req.param("sessionid")) != null));
		server.route("/crash/upload", req -> upload(req, "crashUploads", !req.param("act").isEmpty()));
	}

	/** The app's log task, if the server holds one for its appid; rit 0 (stop polling) when not. */
	private Reply logTask(Request req) {
		JsonObject task = server.find("logTasks", "appid", req.param("appid"));
		if (task == null) {
			return Reply.json(Reply.obj("errorcode", 1, "rit", 0));
		}
		return Reply.json(Reply.obj("errorcode", 0, "rit", task.get("rit"), "data", Reply.obj("taskid",
				task.get("taskid"), "frequency", task.get("frequency"), "duration", task.get("duration"))));
	}

	/** A session with a new help number (sessionId) per request. */
	private Reply connection(Request req) {
		JsonObject body = JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
		if (!body.has("action") || !body.get("action").getAsString().equals("createSessionRequest")) {
			return Reply.json(Reply.obj("errorcode", 1, "msg", "unknown action"));
		}
		String sessionId = String.valueOf(100001 + server.list("logSessions").size());
		body.addProperty("sessionId", sessionId);
		server.list("logSessions").add(body);
		return Reply.json(Reply.obj("errorcode", 0, "sessionId", sessionId));
	}

	/** Stores the request's fields and its file (name, base64 content) in the named list. */
	private Reply upload(Request req, String list, boolean accepted) {
		if (!accepted || !req.files.containsKey("file")) {
			return Reply.status(400, "rejected upload");
		}
		JsonObject stored = fields(req);
		stored.addProperty("name", req.fileNames.get("file"));
		stored.addProperty("file", Base64.getEncoder().encodeToString(req.files.get("file")));
		server.list(list).add(stored);
		return Reply.json(Reply.obj("errorcode", 0));
	}

	private static JsonObject fields(Request req) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> e : req.params.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		return o;
	}
}
