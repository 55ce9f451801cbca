/* The server replacement's account paths: login and the user's own info. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountApi {
	private final StubServer server;

	AccountApi(StubServer server) {
		this.server = server;
		server.route("/app/user/login", this::login);
		server.route("/app/user/info", this::info);
		server.route("/app/user/sendPhoneMessag", req -> sendCode(req, req.param("phone"), "手机号"));
		server.route("/app/user/sendMailMassage", req -> sendCode(req, req.param("mail"), "邮箱"));
	}

	static Reply result(boolean success, String msg) {
		return Reply.json(Reply.obj("success", success ? 0 : 1, "msg", msg, "data", Reply.obj("success", success, "msg", msg)));
	}

	/**
	 * Sends a new code to the phone or mail: type 0 (sign-up or binding) wants one that no user has
	 * yet, type 1 (password reset) one that a user has.
	 */
	private Reply sendCode(Request req, String target, String what) {
		if (target.isEmpty()) {
			return result(false, "请输入" + what);
		}
		boolean taken = server.account(target) != null;
		if (req.param("type").equals("1") != taken) {
			return result(false, taken ? "该" + what + "已注册" : "该" + what + "未注册");
		}
		server.codes.put(target, String.format("%06d", new java.util.Random().nextInt(1000000)));
		return result(true, "验证码已发送");
	}

	private Reply login(Request req) {
		JsonObject u = server.account(req.param("username"));
		// A user added by QQ / WeChat sign-in has no password and can't log in with one.
		if (u == null || req.param("password").isEmpty() || !u.get("password").getAsString().equals(req.param("password"))) {
			return result(false, "用户名或密码错误");
		}
		String token = server.login(u);
		return Reply.json(Reply.obj("success", 0, "msg", "登录成功", "data", Reply.obj("success", true, "msg", "登录成功",
				"token", token, "userid", u.get("userid"), "isTeacher", u.get("isTeacher"))));
	}

	private Reply info(Request req) {
		JsonObject u = server.user(req);
		if (u == null || !u.get("userid").getAsString().equals(req.param("userid"))) {
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		}
		JsonObject info = new JsonObject();
		for (java.util.Map.Entry<String, JsonElement> e : u.entrySet()) {
			if (!e.getKey().equals("password")) {
				info.add(e.getKey(), e.getValue());
			}
		}
		return Reply.json(Reply.obj("success", 0, "msg", "", "data", info));
	}
}
