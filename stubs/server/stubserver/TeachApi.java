/*
 * The server replacement's path for a teacher's new course: /app/lesson/appSaveLesson adds a lesson
 * of the session user (its teacher) to the state's lessons, so that it shows in the teacher's list
 * (FindAllOpenLessons with teacher); a course with no name or a price that is not a number is
 * refused with a message. Answers {success: boolean, msg}, as the create screen reads it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

final class TeachApi {
	private final StubServer server;

	TeachApi(StubServer server) {
		this.server = server;
		server.route("/app/lesson/appSaveLesson", this::save);
	}

	private static Reply result(boolean success, String msg) {
		return Reply.json(Reply.obj("success", success, "msg", msg));
	}

	/**
	 * Params name, common (introduction), date, knowId (category), cost (empty: free),
	 * isPublicLesson (1 public, 3 private; default 1), kjType (default 0), token.
	 */
	private Reply save(Request req) {
		JsonObject user = server.user(req);
		if (user == null) {
			return result(false, "请先登录");
		}
		String name = req.param("name").trim();
		if (name.isEmpty()) {
			return result(false, "请输入课程名称");
		}
		double cost;
		try {
			cost = req.param("cost").trim().isEmpty() ? 0 : Double.parseDouble(req.param("cost").trim());
		} catch (NumberFormatException e) {
			return result(false, "请输入正确的价格");
		}
		JsonArray lessons = server.list("lessons");
		int id = 0;
		for (JsonElement e : lessons) {
			try {
				id = Math.max(id, Integer.parseInt(LessonApi.str(e.getAsJsonObject(), "ID")));
			} catch (NumberFormatException ignored) {
				// an id that is not a number takes no part in the numbering
			}
		}
		lessons.add(Reply.obj("ID", String.valueOf(id + 1), "LE_NAME", name, "LESSONIMG", "", "LESSONCOST", cost,
				"KJ_TYPE", req.intParam("kjType", 0), "knowledgeId", req.param("knowId"), "teacher", LessonApi.str(user, "userid"),
				"isPublicLesson", req.intParam("isPublicLesson", 1), "status", 1, "isyg", 0,
				"CREATETIME", LocalDateTime.now().format(LessonApi.TIME), "date", req.param("date"), "tags", new JsonArray(),
				"MAINLEARNEX", req.param("common"), "REMARK", req.param("common")));
		return result(true, "创建成功");
	}
}
