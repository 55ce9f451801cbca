/*
 * The server replacement's paths for a user's own courses: the lessons the session user joined or
 * bought (lessonJoins, by kjType: 0 all, else that KJ_TYPE), the series the user joined
 * (seriesJoins of the series under "series", each with its lessons) and a series' lessons, and the
 * user's training plans ("plans"), each with the part of its lessons the user has done: a lesson is
 * done when the user's studies hold every one of its chapters at progress 100.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


final class MyCourseApi {
	private final StubServer server;
	private final LessonApi lessons;

	MyCourseApi(StubServer server) {
		this.server = server;
		this.lessons = server.lessons;
		server.route("/app/account/getMyLesson", this::myLessons);
		server.route("/app/account/mySeriesLessonList", this::mySeries);
		server.route("/app/account/mySeriesLessonInfo", this::seriesLessons);
		server.route("/app/lesson/getAppPlan", this::plans);
	}

	/** A token that is neither empty nor "0" (logged out) and belongs to no session. */
	private boolean expired(Request req) {
		String token = req.param("token");
		return server.user(req) == null && !token.isEmpty() && !token.equals("0");
	}

	private static Reply expiredReply() {
		return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
	}

	/** Whether the row (a join, a study, a plan) is the user's. */
	private static boolean mine(JsonElement row, JsonObject user) {
		return user != null && LessonApi.str(row.getAsJsonObject(), "userid").equals(LessonApi.str(user, "userid"));
	}

	/** The user's joined or bought lessons of that kjType, in the order joined, one page of them. */
	private Reply myLessons(Request req) {
		if (expired(req)) {
			return expiredReply();
		}
		JsonObject user = server.user(req);
		int kjType = req.intParam("kjType", 0);
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("lessonJoins")) {
			JsonObject l = lessons.lesson(LessonApi.str(e.getAsJsonObject(), "leId"));
			if (mine(e, user) && l != null
					&& (kjType == 0 || l.get("KJ_TYPE").getAsInt() == kjType)) {
				rows.add(lessons.lessonRow(l));
			}
		}
		return LessonApi.page(rows, req);
	}

	/** The series the user joined: name, image, cost, teacher name and how many joined it. */
	private Reply mySeries(Request req) {
		if (expired(req)) {
			return expiredReply();
		}
		JsonObject user = server.user(req);
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("series")) {
			JsonObject s = e.getAsJsonObject();
			String id = LessonApi.str(s, "ID");
			int joins = 0;
			boolean joined = false;
			for (JsonElement j : server.list("seriesJoins")) {
				boolean of = LessonApi.str(j.getAsJsonObject(), "seriesId").equals(id);
				joins += of ? 1 : 0;
				joined |= of && mine(j, user);
			}
			if (joined) {
				JsonObject teacher = server.find("users", "userid", LessonApi.str(s, "teacher"));
				rows.add(Reply.obj("ID", id, "LE_NAME", s.get("LE_NAME"), "LESSONIMG", s.get("LESSONIMG"), "LESSONCOST",
						s.get("LESSONCOST"), "studycount", joins, "tname", teacher == null ? "" : LessonApi.str(teacher, "NAME")));
			}
		}
		return LessonApi.page(rows, req);
	}

	/** The lessons of the series seriesid, one page of them. */
	private Reply seriesLessons(Request req) {
		if (expired(req)) {
			return expiredReply();
		}
		JsonArray rows = new JsonArray();
		JsonObject s = server.find("series", "ID", req.param("seriesid"));
		if (s != null) {
			for (JsonElement id : s.getAsJsonArray("lessons")) {
				JsonObject l = lessons.lesson(id.getAsString());
				if (l != null) {
					rows.add(lessons.lessonRow(l));
				}
			}
		}
		return LessonApi.page(rows, req);
	}

	/** Whether the user's studies hold every chapter of the lesson at progress 100. */
	private boolean done(JsonObject user, String leId) {
		int chapters = 0;
		for (JsonElement c : server.list("chapters")) {
			if (!LessonApi.str(c.getAsJsonObject(), "LE_ID").equals(leId)) {
				continue;
			}
			chapters++;
			boolean studied = false;
			for (JsonElement s : server.list("studies")) {
				studied |= mine(s, user) && LessonApi.str(s.getAsJsonObject(), "chapterId").equals(LessonApi.str(c.getAsJsonObject(), "ID"))
						&& s.getAsJsonObject().get("progress").getAsInt() >= 100;
			}
			if (!studied) {
				return false;
			}
		}
		return chapters > 0;
	}

	/** The user's plans: name, lesson count, year, month, status and count, the part done (0 to 1). */
	private Reply plans(Request req) {
		if (expired(req)) {
			return expiredReply();
		}
		JsonObject user = server.user(req);
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("plans")) {
			JsonObject p = e.getAsJsonObject();
			if (!mine(p, user)) {
				continue;
			}
			JsonArray planLessons = p.getAsJsonArray("lessons");
			int done = 0;
			for (JsonElement id : planLessons) {
				done += done(user, id.getAsString()) ? 1 : 0;
			}
			rows.add(Reply.obj("id", p.get("id"), "name", p.get("name"), "lessoncount", planLessons.size(), "trainyear",
					p.get("trainyear"), "trainmonth", p.get("trainmonth"), "status", p.get("status"), "count",
					planLessons.size() == 0 ? 0 : (double) done / planLessons.size()));
		}
		return LessonApi.page(rows, req);
	}
}
