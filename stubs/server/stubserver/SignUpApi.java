/*
 * The server replacement's sign-up paths: sign-up and password reset with a code sent to a phone
 * or mail, and QQ / WeChat sign-in (the user of that openid, added on first sign-in).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

final class SignUpApi {
	private final StubServer server;

	SignUpApi(StubServer server) {
		this.server = server;
		server.route("/app/user/regUserFromPhone", req -> {
			JsonObject r = signUpOrReset(req, "SAFEPHONE", req.param("phone"));
			return AccountApi.result(r.get("success").getAsBoolean(), r.get("msg").getAsString());
		});
		// Sign-up reads data.success, the reset screen the top-level success as a boolean: both are answered.
		server.route("/app/user/regUserFromMail", req -> {
			JsonObject r = signUpOrReset(req, "SAFEEMAIL", req.param("mail"));
			return Reply.json(Reply.obj("success", r.get("success"), "msg", r.get("msg"), "data", r));
		});
		// The app URL-encodes the QQ nickname itself before sending it.
		server.route("/app/user/qqLogin", req -> thirdLogin("qqOpenid", req.param("openid"),
				URLDecoder.decode(req.param("nickname"), StandardCharsets.UTF_8), ""));
		server.route("/app/user/wxLogin", req -> thirdLogin("wxOpenid", req.param("openid"), req.param("nickname"),
				req.param("photo")));
	}

	/**
	 * type 0 adds a user with that phone or mail, type 1 sets a new password for the user bound to it;
	 * both need the code last sent to it. Answers {success, msg}.
	 */
	private JsonObject signUpOrReset(Request req, String field, String target) {
		String password = req.param("password");
		boolean reset = req.param("type").equals("1");
		JsonObject user = reset ? server.find("users", field, target) : server.account(target);
		if (target.isEmpty() || password.isEmpty()) {
			return result(false, "请填写完整信息");
		}
		if (reset ? user == null : user != null) {
			return result(false, reset ? "该账号未注册" : "该账号已注册");
		}
		if (!server.checkCode(target, req.param("yzm"))) {
			return result(false, "验证码错误");
		}
		if (!reset) {
			user = newUser(target, req.param("role").equals("3") ? 1 : 0);
			user.addProperty(field, target);
			user.addProperty("PARENTPHONE", req.param("parentPhone"));
		}
		user.addProperty("password", password);
		return result(true, reset ? "设置新密码成功" : "注册成功");
	}

	private static JsonObject result(boolean success, String msg) {
		return Reply.obj("success", success, "msg", msg);
	}

	/** The user of that openid, added with the nickname and photo on first sign-in, and a token for it. */
	private Reply thirdLogin(String field, String openid, String nickname, String photo) {
		if (openid.isEmpty()) {
			return AccountApi.result(false, "授权失败");
		}
		JsonObject user = server.find("users", field, openid);
		if (user == null) {
			user = newUser(field + "_" + openid, 0);
			user.addProperty(field, openid);
			user.addProperty("NAME", nickname);
			user.addProperty("photo", photo);
		}
		return Reply.json(Reply.obj("success", 0, "msg", "登录成功", "data", Reply.obj("success", true, "msg", "登录成功",
				"token", server.login(user), "userid", user.get("userid"), "isTeacher", user.get("isTeacher"))));
	}

	private JsonObject newUser(String username, int isTeacher) {
		int id = 0;
		for (JsonElement e : server.list("users")) {
			id = Math.max(id, e.getAsJsonObject().get("userid").getAsInt());
		}
		JsonObject u = Reply.obj("userid", String.valueOf(id + 1), "username", username, "password", "", "NAME", username,
				"isTeacher", isTeacher, "money", 0.0, "SAFEPHONE", "", "SAFEEMAIL", "", "PARENTPHONE", "", "sex", "0", "photo", "");
		server.list("users").add(u);
		return u;
	}
}
