/*
 * The server replacement's course browsing paths: the category tree (doFindLessonCategory), the
 * course lists by category, cost, kind, order and teacher (FindAllOpenLessons) and the courses of a
 * tag (getAtLessonList). Computed from the state's categories (three levels through parentId), tags
 * and lessons; rows and pages as LessonApi gives them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class CategoryApi {
	private final StubServer server;
	/** The lesson rows and category test of the course paths. */
	private final LessonApi lessons;

	CategoryApi(StubServer server) {
		this.server = server;
		this.lessons = server.lessons;
		server.route("/app/lesson/doFindLessonCategory", this::categories);
		server.route("/app/lesson/FindAllOpenLessons", req -> LessonApi.page(lessons(req, null), req));
		server.route("/app/lesson/getAtLessonList", req -> LessonApi.page(lessons(req, req.param("aid")), req));
		server.route("/app/lesson/getAtList", req -> Reply.json(server.list("tags")));
	}

	/**
	 * The sub-categories of knowledgeId, or the top categories without it: always an array of
	 * {id, knowledgeName, imgpath, threeLevelClassification: [the same for its sub-categories]}.
	 */
	private Reply categories(Request req) {
		return Reply.json(children(req.param("knowledgeId")));
	}

	private JsonArray children(String parentId) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (LessonApi.str(c, "parentId").equals(parentId)) {
				rows.add(Reply.obj("id", c.get("id"), "knowledgeName", c.get("knowledgeName"), "imgpath", c.get("imgpath"),
						"threeLevelClassification", children(LessonApi.str(c, "id"))));
			}
		}
		return rows;
	}

	/**
	 * The lessons the session may see (public ones and a teacher's own) that pass the request's
	 * filters: knowledgeId (that category or below), teacher, isPublic, status, isyg, lessonCost (0
	 * free, 1 paid), kjType (0 or none: any kind), and the tag when one is given; ordered by type (1
	 * most studied first, 0 newest first). Each row also carries its study count as "count".
	 */
	private JsonArray lessons(Request req, String tag) {
		JsonObject user = server.user(req);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : server.list("lessons")) {
			JsonObject l = e.getAsJsonObject();
			boolean visible = l.get("isPublicLesson").getAsInt() == 1
					|| user != null && LessonApi.str(l, "teacher").equals(LessonApi.str(user, "userid"));
			if (visible && matches(req, "teacher", LessonApi.str(l, "teacher"))
					&& matches(req, "isPublic", LessonApi.str(l, "isPublicLesson"))
					&& matches(req, "status", LessonApi.str(l, "status")) && matches(req, "isyg", LessonApi.str(l, "isyg"))
					&& (req.param("kjType").isEmpty() || req.param("kjType").equals("0")
							|| matches(req, "kjType", LessonApi.str(l, "KJ_TYPE")))
					&& (req.param("lessonCost").isEmpty()
							|| req.param("lessonCost").equals("0") == (l.get("LESSONCOST").getAsDouble() == 0))
					&& (req.param("knowledgeId").isEmpty() || lessons.inCategory(l, req.param("knowledgeId")))
					&& (tag == null || l.getAsJsonArray("tags").contains(new JsonPrimitive(tag)))) {
				JsonObject row = lessons.lessonRow(l);
				row.add("count", row.get("STUDYNUM"));
				found.add(row);
			}
		}
		if (req.param("type").equals("1")) {
			found.sort(Comparator.comparing((JsonObject r) -> r.get("STUDYNUM").getAsInt()).reversed());
		} else if (req.param("type").equals("0")) {
			found.sort(Comparator.comparing((JsonObject r) -> LessonApi.str(r, "CREATETIME")).reversed());
		}
		JsonArray rows = new JsonArray();
		found.forEach(rows::add);
		return rows;
	}

	/** Whether the request leaves the filter out or asks for the lesson's value. */
	private static boolean matches(Request req, String param, String value) {
		return req.param(param).isEmpty() || req.param(param).equals(value);
	}
}
