/*
 * The server replacement's paths for a teacher's cash withdrawals and the VIP membership pause:
 * a withdrawal is kept under "withdrawals" and lowers the user's money (never below zero), the log
 * pages those rows, newest first, by the page and rows asked; a pause is kept under "vipPauses"
 * with its dates when they make a span.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

final class CashApi {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The screen writes dates as year-month-day without leading zeros. */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

	private final StubServer server;

	CashApi(StubServer server) {
		this.server = server;
		server.route("/app/account/tx", this::withdraw);
		server.route("/app/account/txLog", this::log);
		server.route("/app/lesson/pauseMyVip", this::pause);
	}

	private JsonObject session(Request req) {
		JsonObject u = server.user(req);
		return u != null && u.get("userid").getAsString().equals(req.param("userid")) ? u : null;
	}

	/** Its screen reads the top-level success as a boolean. */
	private Reply withdraw(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return txResult(false, "登录已失效，请重新登录");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.param("coin").trim());
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0) {
			return txResult(false, "请输入正确的提现金额");
		}
		if (req.param("aliCode").trim().isEmpty() || req.param("aliName").trim().isEmpty()) {
			return txResult(false, "请输入支付宝账号和姓名");
		}
		BigDecimal money = u.get("money").getAsBigDecimal();
		if (amount.compareTo(money) > 0) {
			return txResult(false, "余额不足，可提现" + money.stripTrailingZeros().toPlainString());
		}
		u.addProperty("money", money.subtract(amount).doubleValue());
		server.list("withdrawals").add(Reply.obj("userid", u.get("userid").getAsString(), "createtime",
				LocalDateTime.now().format(TIME), "applymoney", amount.stripTrailingZeros().toPlainString(), "status", "0",
				"aliCode", req.param("aliCode").trim(), "aliName", req.param("aliName").trim()));
		return txResult(true, "提现申请已提交");
	}

	private static Reply txResult(boolean success, String msg) {
		return Reply.json(Reply.obj("success", success, "msg", msg));
	}

	private Reply log(Request req) {
		JsonObject u = session(req);
		JsonArray mine = new JsonArray();
		if (u != null) {
			JsonArray all = server.list("withdrawals");
			for (int i = all.size() - 1; i >= 0; i--) {
				JsonElement row = all.get(i);
				if (row.getAsJsonObject().get("userid").getAsString().equals(u.get("userid").getAsString())) {
					mine.add(row);
				}
			}
		}
		int rows = Math.max(1, req.intParam("rows", 15));
		int from = (Math.max(1, req.intParam("page", 1)) - 1) * rows;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(from + rows, mine.size()); i++) {
			page.add(mine.get(i));
		}
		return Reply.json(Reply.obj("success", u == null ? 101 : 0, "msg", u == null ? "登录已失效，请重新登录" : "", "list", page,
				"totalRow", String.valueOf(mine.size())));
	}

	private Reply pause(Request req) {
		JsonObject u = session(req);
		if (u == null) {
			return AccountApi.result(false, "登录已失效，请重新登录");
		}
		LocalDate start;
		LocalDate end;
		try {
			start = LocalDate.parse(req.param("vippausestarttime").trim(), DAY);
			end = LocalDate.parse(req.param("vippauseendtime").trim(), DAY);
		} catch (DateTimeParseException e) {
			return AccountApi.result(false, "请选择暂停的开始和结束日期");
		}
		if (end.isBefore(start)) {
			return AccountApi.result(false, "结束日期不能早于开始日期");
		}
		server.list("vipPauses").add(Reply.obj("userid", u.get("userid").getAsString(), "start", start.toString(), "end",
				end.toString()));
		return AccountApi.result(true, "会员暂停申请成功");
	}
}
