/* The server replacement's live-class paths: the slide (PPT) message list of a webinar, its docurl. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class LiveApi {
	private final StubServer server;

	LiveApi(StubServer server) {
		this.server = server;
		server.route("/webinar/messages", this::messages);
	}

	/** The webinar's slide changes, oldest first, with the host of its slide images. */
	private Reply messages(Request req) {
		JsonObject w = server.find("webinars", "id", req.param("id"));
		if (w == null) {
			return Reply.status(404, "no such webinar: " + req.param("id"));
		}
		List<JsonElement> list = new ArrayList<>();
		w.getAsJsonArray("messages").forEach(list::add);
		list.sort(Comparator.comparingLong(m -> m.getAsJsonObject().get("created_at").getAsLong()));
		JsonArray sorted = new JsonArray();
		list.forEach(sorted::add);
		return Reply.json(Reply.obj("host", w.get("host"), "list", sorted));
	}
}
