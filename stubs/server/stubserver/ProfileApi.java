/*
 * The server replacement's profile paths (settings screens): sex, name, password, parent phone,
 * bound phone and mail (with the codes AccountApi sent), head photo upload, the user's QR code image
 * and logout. Each change is kept on the user object, so the next /app/user/info shows it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class ProfileApi {
	/** Digits 0-9 drawn on a 3 by 5 grid, one row of three bits at a time. */
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };
	private static final int CELL = 8;

	private final StubServer server;
	/** The uploaded head photos by URL path and query. */
	private final Map<String, byte[]> photos = new HashMap<>();

	ProfileApi(StubServer server) {
		this.server = server;
		server.route("/app/account/updateUserSex", this::updateSex);
		server.route("/app/account/updateUsername", this::updateName);
		server.route("/app/user/updatePassword", this::updatePassword);
		server.route("/app/account/bindParentPhone", this::bindParentPhone);
		server.route("/app/account/bindPhone", req -> bind(req, "phone", "SAFEPHONE"));
		server.route("/app/account/bindEmail", req -> bind(req, "mail", "SAFEEMAIL"));
		server.route("/app/account/uploadUserImg", this::uploadPhoto);
		server.route("/app/account/userPhoto", this::photo);
		server.route("/app/account/appGetMyQRcode", this::qrCode);
		server.route("/app/user/logout", this::logout);
	}

	/** The session's user when the token is valid and the userid is that user's, else null. */
	private JsonObject session(Request req) {
		JsonObject u = server.user(req);
		return u != null && u.get("userid").getAsString().equals(req.param("userid")) ? u : null;
	}

	private static Reply expired() {
		return AccountApi.result(false, "登录已失效，请重新登录");
	}

	private Reply updateSex(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return expired();
		}
		String sex = req.param("sex");
		if (!sex.equals("0") && !sex.equals("1")) {
			return AccountApi.result(false, "性别不正确");
		}
		u.addProperty("sex", sex);
		return AccountApi.result(true, "修改成功");
	}

	private Reply updateName(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return expired();
		}
		String name = req.param("name").trim();
		if (name.isEmpty()) {
			return AccountApi.result(false, "姓名不能为空");
		}
		u.addProperty("NAME", name);
		return AccountApi.result(true, "修改成功");
	}

	private Reply updatePassword(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return expired();
		}
		if (!u.get("password").getAsString().equals(req.param("password"))) {
			return AccountApi.result(false, "原密码错误");
		}
		if (req.param("newPassword").isEmpty()) {
			return AccountApi.result(false, "新密码不能为空");
		}
		u.addProperty("password", req.param("newPassword"));
		return AccountApi.result(true, "修改成功");
	}

	/** Its screen reads the top-level success as text: "true", or "101" for an expired session. */
	private Reply bindParentPhone(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		}
		String phone = req.param("parentPhone").trim();
		if (!phone.matches("1\\d{10}")) {
			return Reply.json(Reply.obj("success", false, "msg", "请输入正确的手机号"));
		}
		u.addProperty("PARENTPHONE", phone);
		return Reply.json(Reply.obj("success", true, "msg", "保存成功"));
	}

	/** Binds the phone or mail given in param to the user when yzm is the code last sent to it. */
	private Reply bind(Request req, String param, String field) {
		JsonObject u = session(req);
		if (u == null) {
			return expired();
		}
		String target = req.param(param);
		if (!server.checkCode(target, req.param("yzm"))) {
			return AccountApi.result(false, "验证码错误");
		}
		JsonObject owner = server.find("users", field, target);
		if (owner != null && owner != u) {
			return AccountApi.result(false, "已被其他账号绑定");
		}
		u.addProperty(field, target);
		return AccountApi.result(true, "绑定成功");
	}

	/** Keeps the uploaded file; the URL it is served at becomes the user's photo. */
	private Reply uploadPhoto(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return expired();
		}
		byte[] file = req.files.get("file");
		if (file == null || file.length == 0) {
			return AccountApi.result(false, "请选择图片");
		}
		String key = "userid=" + u.get("userid").getAsString() + "&v=" + (photos.size() + 1);
		photos.put(key, file);
		u.addProperty("photo", server.url() + "/app/account/userPhoto?" + key);
		return AccountApi.result(true, "上传成功");
	}

	private Reply photo(Request req) {
		byte[] image = photos.get("userid=" + req.param("userid") + "&v=" + req.param("v"));
		return image == null ? Reply.status(404, "no such photo") : Reply.bytes("image/jpeg", image);
	}

	/** A PNG that shows the user's id in large digits, black on white. */
	private Reply qrCode(Request req) throws IOException {
		JsonObject u = session(req);
		if (u == null) {
			return expired();
		}
		String id = u.get("userid").getAsString().replaceAll("\\D", "");
		int width = (id.length() * 4 + 3) * CELL;
		BufferedImage image = new BufferedImage(width, 9 * CELL, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, 0xFFFFFF);
			}
		}
		for (int i = 0; i < id.length(); i++) {
			int[] rows = DIGITS[id.charAt(i) - '0'];
			for (int row = 0; row < 5; row++) {
				for (int col = 0; col < 3; col++) {
					if ((rows[row] >> (2 - col) & 1) == 1) {
						fill(image, (2 + i * 4 + col) * CELL, (2 + row) * CELL);
					}
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return Reply.bytes("image/png", out.toByteArray());
	}

	private static void fill(BufferedImage image, int left, int top) {
		for (int x = left; x < left + CELL; x++) {
			for (int y = top; y < top + CELL; y++) {
				image.setRGB(x, y, 0x000000);
			}
		}
	}

	private Reply logout(Request req) {
		if (session(req) == null) {
			return Reply.json(Reply.obj("success", 101, "msg", "登录已失效，请重新登录"));
		}
		server.logout(req.param("token"));
		return AccountApi.result(true, "已退出登录");
	}
}
