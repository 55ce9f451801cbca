/*
 * The server replacement's course paths: search, a lesson's info, chapters and evaluations, joining
 * a free lesson, buying a paid one from the balance, saving an evaluation, and the chapter files
 * (video, page, PDF, images) kept in stubs/files. State: categories, lessons, chapters, studies (a
 * user's plays and progress of a chapter), lessonJoins (who joined or bought what) and evaluations.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class LessonApi {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private final StubServer server;

	LessonApi(StubServer server) throws IOException {
		this.server = server;
		server.route("/app/lesson/searchCoursePage", this::search);
		server.route("/app/lesson/LessonInfo", this::info);
		server.route("/app/lesson/lessonHour", this::chapters);
		server.route("/app/lesson/evalutionList", this::evaluations);
		server.route("/app/lesson/joinStudy", req -> join(req, req.param("leId"), false));
		server.route("/app/lesson/buyLesson", req -> join(req, req.param("id"), true));
		server.route("/app/lesson/appSaveEvalution", this::evaluate);
		for (File f : new File("stubs/files").listFiles()) {
			byte[] body = Files.readAllBytes(f.toPath());
			String type = Files.probeContentType(f.toPath());
			server.route("/files/" + f.getName(), req -> Reply.bytes(type == null ? "application/octet-stream" : type, body));
		}
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	JsonObject lesson(String id) {
		return server.find("lessons", "ID", id);
	}

	boolean joined(JsonObject user, String leId) {
		if (user == null) {
			return false;
		}
		for (JsonElement e : server.list("lessonJoins")) {
			JsonObject j = e.getAsJsonObject();
			if (str(j, "leId").equals(leId) && str(j, "userid").equals(str(user, "userid"))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the lesson sits in that category or below it (any of the three levels). */
	boolean inCategory(JsonObject lesson, String knowledgeId) {
		for (JsonObject c = server.find("categories", "id", str(lesson, "knowledgeId")); c != null;
				c = server.find("categories", "id", str(c, "parentId"))) {
			if (str(c, "id").equals(knowledgeId)) {
				return true;
			}
		}
		return false;
	}

	/** The lesson's figures computed from the joins and evaluations: STUDYNUM, COURSE_REVIEW, goodpoint. */
	JsonObject lessonRow(JsonObject lesson) {
		String id = str(lesson, "ID");
		int joins = 0;
		for (JsonElement e : server.list("lessonJoins")) {
			joins += str(e.getAsJsonObject(), "leId").equals(id) ? 1 : 0;
		}
		int count = 0, sum = 0, good = 0;
		for (JsonElement e : server.list("evaluations")) {
			JsonObject ev = e.getAsJsonObject();
			if (str(ev, "leId").equals(id)) {
				int score = ev.get("score").getAsInt();
				count++;
				sum += score;
				good += score >= 4 ? 1 : 0;
			}
		}
		JsonObject teacher = server.find("users", "userid", str(lesson, "teacher"));
		return Reply.obj("ID", id, "LE_NAME", lesson.get("LE_NAME"), "LESSONIMG", lesson.get("LESSONIMG"),
				"LESSONCOST", lesson.get("LESSONCOST"), "KJ_TYPE", lesson.get("KJ_TYPE"), "STUDYNUM", joins,
				"COURSE_REVIEW", count == 0 ? 0 : Math.round(10.0 * sum / count) / 10.0,
				"goodpoint", count == 0 ? 0 : 100 * good / count, "NAME", teacher == null ? "" : str(teacher, "NAME"),
				"PHOTO", teacher == null ? "" : str(teacher, "photo"), "CREATETIME", lesson.get("CREATETIME"));
	}

	/** One page (params page from 1, rows) of the rows, as {success, list, totalRow, totalPage, data:{the same}}. */
	static Reply page(JsonArray rows, Request req) {
		int size = Math.max(1, req.intParam("rows", 15));
		int from = Math.max(0, (req.intParam("page", 1) - 1) * size);
		JsonArray list = new JsonArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			list.add(rows.get(i));
		}
		String total = String.valueOf(rows.size());
		String pages = String.valueOf((rows.size() + size - 1) / size);
		JsonObject page = Reply.obj("list", list, "totalRow", total, "totalPage", pages);
		JsonObject reply = page.deepCopy();
		reply.addProperty("success", 0);
		reply.addProperty("msg", "");
		reply.add("data", page);
		return Reply.json(reply);
	}

	/** The session user, or null; a token that is neither empty nor "0" (logged out) and unknown is expired. */
	private boolean expired(Request req) {
		String token = req.param("token");
		return server.user(req) == null && !token.isEmpty() && !token.equals("0");
	}

	private static Reply expiredReply() {
		return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录", "data",
				Reply.obj("success", false, "msg", "登录已失效，请重新登录")));
	}

	/** Public lessons (and the session teacher's own) whose name holds searchValue, in knowledgeId when given. */
	private Reply search(Request req) {
		JsonObject user = server.user(req);
		String value = req.param("searchValue").trim().toLowerCase();
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("lessons")) {
			JsonObject l = e.getAsJsonObject();
			boolean visible = l.get("isPublicLesson").getAsInt() == 1
					|| user != null && str(l, "teacher").equals(str(user, "userid"));
			if (visible && str(l, "LE_NAME").toLowerCase().contains(value)
					&& (req.param("knowledgeId").isEmpty() || inCategory(l, req.param("knowledgeId")))) {
				rows.add(lessonRow(l));
			}
		}
		return page(rows, req);
	}

	private Reply info(Request req) {
		if (expired(req)) {
			return expiredReply();
		}
		JsonObject l = lesson(req.param("leId"));
		if (l == null) {
			return Reply.json(Reply.obj("success", 1, "msg", "课程不存在"));
		}
		JsonObject data = lessonRow(l);
		data.add("MAINLEARNEX", l.get("MAINLEARNEX"));
		data.add("REMARK", l.get("REMARK"));
		data.addProperty("isJoinStudy", joined(server.user(req), str(l, "ID")) ? 1 : 0);
		data.addProperty("shareUrl", "https://www.lesson-platform.example/lesson.html?id=" + str(l, "ID"));
		return Reply.json(Reply.obj("success", 0, "msg", "", "data", data));
	}

	/** A chapter as the lists read it; a live one gets its state (1 coming, 2 on air, 3 replay) from now. */
	JsonObject chapterRow(JsonObject c, JsonObject user) {
		JsonObject row = c.deepCopy();
		row.remove("start");
		row.remove("end");
		int plays = 0, progress = 0;
		for (JsonElement e : server.list("studies")) {
			JsonObject s = e.getAsJsonObject();
			if (user != null && str(s, "chapterId").equals(str(c, "ID")) && str(s, "userid").equals(str(user, "userid"))) {
				plays = s.get("plays").getAsInt();
				progress = s.get("progress").getAsInt();
			}
		}
		row.addProperty("state", plays > 6 ? 1 : 0);
		row.addProperty("STUDYPLAN", String.valueOf(progress));
		row.addProperty("starttime", "");
		row.addProperty("endtime", "");
		if (c.has("start")) {
			LocalDateTime start = LocalDateTime.parse(str(c, "start"), TIME);
			LocalDateTime end = LocalDateTime.parse(str(c, "end"), TIME);
			LocalDateTime now = LocalDateTime.now();
			row.addProperty("starttime", start.format(DateTimeFormatter.ofPattern("MM月dd日 HH:mm")));
			row.addProperty("endtime", end.format(DateTimeFormatter.ofPattern("MM月dd日 HH:mm")));
			row.addProperty("liveState", now.isBefore(start) ? 1 : now.isBefore(end) ? 2 : 3);
		}
		return row;
	}

	/** The lesson's chapters: {success, data:[...]} with hideHead=1, else the bare list. */
	private Reply chapters(Request req) {
		if (expired(req)) {
			return expiredReply();
		}
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("chapters")) {
			if (str(e.getAsJsonObject(), "LE_ID").equals(req.param("leId"))) {
				rows.add(chapterRow(e.getAsJsonObject(), server.user(req)));
			}
		}
		return Reply.json(req.param("hideHead").equals("1") ? Reply.obj("success", 0, "msg", "", "data", rows) : rows);
	}

	private Reply evaluations(Request req) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : server.list("evaluations")) {
			JsonObject ev = e.getAsJsonObject();
			if (str(ev, "leId").equals(req.param("leId"))) {
				JsonObject u = server.find("users", "userid", str(ev, "userid"));
				rows.add(Reply.obj("NAME", u == null ? "" : str(u, "NAME"), "PHOTO", u == null ? "" : str(u, "photo"),
						"EVALUATION_SCORE", ev.get("score"), "EVALUATION_CONTENT", ev.get("content"),
						"EVALUATION_DATE", ev.get("date")));
			}
		}
		JsonObject reply = Reply.obj("success", 0, "msg", "", "data",
				Reply.obj("list", rows, "totalRow", String.valueOf(rows.size())));
		return Reply.json(reply);
	}

	/** Joins a free lesson, or buys a paid one: the cost comes off the balance, refused past it. */
	private Reply join(Request req, String leId, boolean buy) {
		JsonObject user = server.user(req);
		if (user == null) {
			return expiredReply();
		}
		JsonObject l = lesson(leId);
		if (l == null) {
			return AccountApi.result(false, "课程不存在");
		}
		if (joined(user, leId)) {
			return AccountApi.result(false, "您已加入该课程");
		}
		double cost = l.get("LESSONCOST").getAsDouble();
		if (cost > 0 && !buy) {
			return AccountApi.result(false, "该课程为付费课程，请购买后学习");
		}
		double money = user.get("money").getAsDouble();
		if (cost > money) {
			return AccountApi.result(false, "余额不足，请先充值");
		}
		user.addProperty("money", money - cost);
		server.list("lessonJoins").add(Reply.obj("userid", str(user, "userid"), "leId", leId, "time",
				LocalDateTime.now().format(TIME), "cost", cost));
		return AccountApi.result(true, cost > 0 ? "购买成功" : "加入成功");
	}

	/** Saves a joined user's evaluation of a lesson: a score of 1 to 5 and a text. */
	private Reply evaluate(Request req) {
		JsonObject user = server.user(req);
		if (user == null) {
			return expiredReply();
		}
		if (!joined(user, req.param("leId"))) {
			return AccountApi.result(false, "请先参加该课程");
		}
		int score = req.intParam("score", 0);
		if (score < 1 || score > 5) {
			return AccountApi.result(false, "请先评分");
		}
		if (req.param("content").trim().isEmpty()) {
			return AccountApi.result(false, "请填写评价内容");
		}
		server.list("evaluations").add(Reply.obj("leId", req.param("leId"), "userid", str(user, "userid"), "score", score,
				"content", req.param("content").trim(), "date",
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
		return AccountApi.result(true, "评价成功");
	}
}
