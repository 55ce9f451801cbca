/* One reply of the server replacement. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
	private static final Gson GSON = new Gson();

	public final int status;
	public final String type;
	public final byte[] body;

	public Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** A 200 reply with the object as JSON (a JsonElement, a Map or a bean). */
	public static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON object from key, value pairs. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
