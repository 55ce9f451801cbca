/*
 * The server replacement's path of the cloud player SDK's log upload server (UploadLogFileRequest):
 * /sdk/tl_error/ takes the log file as the request body with its details in the query, and keeps
 * both (file as base64) in sdkLogUploads.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

final class SdkLogApi {

	SdkLogApi(StubServer server) {
		server.route("/sdk/tl_error/", req -> {
			if (!req.method.equals("POST") || req.body.length == 0) {
				return Reply.status(400, "no log file");
			}
			JsonObject stored = new JsonObject();
			for (Map.Entry<String, String> e : req.params.entrySet()) {
				stored.addProperty(e.getKey(), e.getValue());
			}
			stored.addProperty("file", Base64.getEncoder().encodeToString(req.body));
			server.list("sdkLogUploads").add(stored);
			return Reply.json(Reply.obj("errorcode", 0, "size", req.body.length));
		});
	}
}
