/*
 * Checks Brasaria_SetGameInfo after a page login. Type 1 must log role-register (id 6) without a
 * user-center request. Type 2 must log role-login (id 7) and send a userRoleInfo bind to
 * /ucenter/core, and both calls must store the role in the model's GameInfo.
 */
package brasaria.android.pay;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.android.info.GameInfo;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;

public class Brasaria_SetGameInfoTest extends Brasaria_Test_Base {

	/**
	 * Matches a log whose JSON starts with the given id and key, for example
	 * {"id":"6","key":"role-register".
	 */
	private boolean logged(String id, String key) {
		for (Brasaria_StandIn_Server.Request r : server.received("/statistics")) {
			if (r.json.contains("{\"id\":\"" + id + "\",\"key\":\"" + key + "\"")) {
				return true;
			}
		}
		return false;
	}

	/** 类型 1 发角色创建日志，类型 2 发角色登录日志并向用户中心绑定角色；两者都记下角色。 */
	@Test
	public void roleRegisterAndRoleLogin() throws Exception {
		server.addUser("lisi", "pw123456");
		Brasaria_Example_Activity game = startGame();
		loginByPage("lisi", "pw123456");
		// Taken once; the assertions read it after later calls, so the test expects the same
		// GameInfo instance to be updated.
		GameInfo role = Brasaria_Entry_Model.getInstance().mGameInfo;

		Brasaria_Entry.getInstance(game).Brasaria_SetGameInfo(1, "一服", "s1", "剑客", "r1", "1", "0");
		waitFor("role-register 日志", () -> logged("6", "role-register"));
		assertEquals("r1", role.getRoleId());
		// A type-1 call makes no user-center request.
		assertTrue(server.received("/ucenter/core").isEmpty());

		Brasaria_Entry.getInstance(game).Brasaria_SetGameInfo(2, "二服", "s2", "剑客", "r1", "5", "2");
		waitFor("role-login 日志", () -> logged("7", "role-login"));
		waitFor("角色绑定", () -> !server.received("/ucenter/core").isEmpty());
		Brasaria_StandIn_Server.Request bind = server.received("/ucenter/core").get(0);
		JSONObject sent = new JSONObject(bind.json);
		assertEquals("palm.platform.ucenter.userRoleInfo", sent.getString("service"));
		assertEquals("s2", sent.getString("serverId"));
		assertEquals("1", new JSONObject(bind.reply).getString("status"));
		// Server name, server id, level and VIP level from the type-2 call, in that order.
		assertEquals("二服 s2 5 2", role.getGameServerName() + " " + role.getGameServerId() + " " + role.getRoleLv() + " " + role.getRoleVipLv());
	}
}
