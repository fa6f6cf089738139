package brasaria.android.pay;

import static org.junit.Assert.*;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import brasaria.Brasaria_Test_Base;
import brasaria.example.Brasaria_Example_Activity;
import brasaria.stubs.Brasaria_StandIn_Server;

public class Brasaria_SinglePlayerTest extends Brasaria_Test_Base {

	/** 以单机游戏启动示例游戏，返回隐式登录的用户号。 */
	String startSinglePlayer() throws Exception {
		Brasaria_Example_Activity.EVENTS.clear();
		// The gameType extra "2" selects the single-player start.
		Robolectric.buildActivity(Brasaria_Example_Activity.class, new Intent().putExtra("gameType", "2")).setup();
		String login = waitEvent("Brasaria_LoginSuccess");
		// The event text has a prefix before its JSON, so parsing starts at the first '{'.
		return new JSONObject(login.substring(login.indexOf('{'))).getString("userId");
	}

	/** 单机游戏初始化后隐式游客登录、发角色信息；启动时补发替身记着的未发货订单。 */
	@Test
	public void implicitLogonAndUndeliveredOrders() throws Exception {
		String first = startSinglePlayer();
		waitFor("角色信息", () -> {
			for (Brasaria_StandIn_Server.Request r : server.received("/ucenter/core")) {
				if (r.json.contains("userRoleInfo") && r.json.contains("\"roleId\":\"" + first + "\"")) {
					return true;
				}
			}
			return false;
		});
		// 首次启动时设备号与隐式登录各取一个随机设备号，此后的启动才固定为同一游客
		String tourist = startSinglePlayer();
		// A paid order held for the tourist before the third launch must arrive as
		// Brasaria_PayInventorySuccess with its order id and prop p7.
		String orderId = server.addOrder(tourist, "p7");
		server.setPaid(orderId);
		assertEquals(tourist, startSinglePlayer());
		assertEquals("Brasaria_PayInventorySuccess " + orderId + " p7", waitEvent("Brasaria_PayInventorySuccess"));
	}
}
