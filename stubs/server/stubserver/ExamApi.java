/*
 * The server replacement's exam paths: the addresses of the "my exams" and "my practice" H5 pages,
 * the pages themselves (served here at the address given, each with a link to the H5 login page
 * /app/user/H5LoginJsp, which the app hands over to its own login), and a lesson's exam scores for
 * its teacher. State: "examScores" (leId, userid, score, examDate, goodpoint as the percentage of
 * right answers, lastStudyTime), tied to the lessons and users of the data file.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class ExamApi {
	static final String LOGIN_PAGE = "/app/user/H5LoginJsp";
	private final StubServer server;

	ExamApi(StubServer server) {
		this.server = server;
		server.route("/app/exam/getMyExamJspUrl", req -> pageUrl(req, "/app/exam/myExam"));
		server.route("/app/exam/getMyTextJspUrl", req -> pageUrl(req, "/app/exam/myPractice"));
		server.route("/app/exam/myExam", req -> page(req, true));
		server.route("/app/exam/myPractice", req -> page(req, false));
		server.route(LOGIN_PAGE, req -> html("登录", "<p>请在App中登录</p>"));
		server.route("/app/lesson/getAppLessonExamScore", this::scores);
	}

	/** The page's address on this server, with the session when there is one; an unknown session is expired. */
	private Reply pageUrl(Request req, String path) {
		JsonObject u = server.user(req);
		boolean anonymous = req.param("token").isEmpty() && req.param("userid").isEmpty();
		if (!anonymous && (u == null || !LessonApi.str(u, "userid").equals(req.param("userid")))) {
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		}
		String url = "http://" + req.header("Host") + path + (anonymous ? "" : "?token=" + req.param("token"));
		return Reply.json(Reply.obj("success", 0, "msg", "", "data", Reply.obj("url", url)));
	}

	/** My exams: the user's scores; my practice: the lessons the user joined. Anonymous: a request to log in. */
	private Reply page(Request req, boolean exams) {
		JsonObject u = server.user(req);
		StringBuilder body = new StringBuilder();
		if (u == null) {
			body.append("<p>请先登录</p>");
		} else {
			body.append("<p>").append(esc(LessonApi.str(u, "NAME"))).append("</p><ul>");
			for (JsonElement e : server.list(exams ? "examScores" : "lessonJoins")) {
				JsonObject row = e.getAsJsonObject();
				JsonObject lesson = server.find("lessons", "ID", LessonApi.str(row, "leId"));
				if (LessonApi.str(row, "userid").equals(LessonApi.str(u, "userid")) && lesson != null) {
					body.append("<li>").append(esc(LessonApi.str(lesson, "LE_NAME")));
					if (exams) {
						body.append(" ").append(LessonApi.str(row, "score")).append("分 ").append(LessonApi.str(row, "examDate"));
					}
					body.append("</li>");
				}
			}
			body.append("</ul>");
		}
		body.append("<a href=\"").append(LOGIN_PAGE).append("\">").append(u == null ? "登录" : "切换账号").append("</a>");
		return html(exams ? "我的考试" : "我的练习", body.toString());
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
		return Reply.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The scores of the lesson leId, a page of them, for the lesson's teacher; no rows for anyone else. */
	private Reply scores(Request req) {
		JsonObject u = server.user(req);
		JsonObject lesson = server.find("lessons", "ID", req.param("leId"));
		JsonArray rows = new JsonArray();
		if (u != null && lesson != null && LessonApi.str(lesson, "teacher").equals(LessonApi.str(u, "userid"))) {
			for (JsonElement e : server.list("examScores")) {
				JsonObject s = e.getAsJsonObject();
				JsonObject student = server.find("users", "userid", LessonApi.str(s, "userid"));
				if (LessonApi.str(s, "leId").equals(req.param("leId")) && student != null) {
					rows.add(Reply.obj("NAME", LessonApi.str(student, "NAME"), "PHOTO", LessonApi.str(student, "photo"),
							"SCORE", s.get("score"), "EXAM_DATE", s.get("examDate"), "goodpoint", s.get("goodpoint"),
							"LASTSTUDYTIME", s.get("lastStudyTime")));
				}
			}
		}
		return LessonApi.page(rows, req);
	}
}
