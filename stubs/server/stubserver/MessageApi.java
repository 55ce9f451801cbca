/*
 * The server replacement's paths for a user's messages and notices: "messages" (id, userid, content
 * in HTML, createtime) and "notices" (id, userid, name, beginTime, and its content in HTML or a url)
 * in the data file, ids unique over both lists. The message list pages a session user's own
 * messages, newest first; the notice list answers the notices of the userId it is given (that screen
 * sends no token); a delete removes the message or notice of that id (with a session, only its own).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MessageApi {
	private final StubServer server;

	MessageApi(StubServer server) {
		this.server = server;
		server.route("/app/account/myMessageList", this::messages);
		server.route("/app/NMDLApp/message.do", this::notices);
		server.route("/app/account/delMessage", this::delete);
	}

	private static Reply expired() {
		return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
	}

	/** The rows of the named list that belong to the user, newest (last added) first. */
	private JsonArray rowsOf(String list, String userid) {
		JsonArray rows = new JsonArray();
		JsonArray all = server.list(list);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (LessonApi.str(all.get(i).getAsJsonObject(), "userid").equals(userid)) {
				rows.add(all.get(i));
			}
		}
		return rows;
	}

	private Reply messages(Request req) {
		JsonObject u = server.user(req);
		if (u == null || !LessonApi.str(u, "userid").equals(req.param("userid"))) {
			return expired();
		}
		return LessonApi.page(rowsOf("messages", req.param("userid")), req);
	}

	/** method=getMessageList: the user's notices, at most pageSize of them, as {success, list}. */
	private Reply notices(Request req) {
		if (!req.param("method").equals("getMessageList")) {
			return Reply.status(404, "no such method: " + req.param("method"));
		}
		JsonArray rows = rowsOf("notices", req.param("userId"));
		int size = req.intParam("pageSize", 10);
		while (rows.size() > Math.max(0, size)) {
			rows.remove(rows.size() - 1);
		}
		return Reply.json(Reply.obj("success", 0, "msg", "", "list", rows));
	}

	private Reply delete(Request req) {
		JsonObject u = server.user(req);
		String token = req.param("token");
		if (u == null && !token.isEmpty() && !token.equals("0")) {
			return expired();
		}
		for (String list : new String[] { "messages", "notices" }) {
			JsonArray all = server.list(list);
			for (JsonElement e : all) {
				JsonObject row = e.getAsJsonObject();
				if (LessonApi.str(row, "id").equals(req.param("id"))
						&& (u == null || LessonApi.str(row, "userid").equals(LessonApi.str(u, "userid")))) {
					all.remove(e);
					return AccountApi.result(true, "删除成功");
				}
			}
		}
		return AccountApi.result(false, "消息不存在");
	}
}
