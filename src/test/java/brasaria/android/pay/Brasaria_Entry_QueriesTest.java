package brasaria.android.pay;

import static org.junit.Assert.*;

import android.os.Bundle;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;

import brasaria.Brasaria_Test_Base;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_Entry_QueriesTest extends Brasaria_Test_Base {

	/** 查询与透传接口按 brasaria.cfg、opm_info、初始化与登录状态作答；没有渠道时透传给出默认值。 */
	@Test
	public void queriesAnswerFromConfigInitAndLogin() throws Exception {
		// Set before startGame so that the init answer carries it; Brasaria_ShowAdvertisement is
		// expected to be true below.
		server.initSwitches.put("advertismentSwitch", "1");
		Brasaria_Example_Activity g = startGame();
		Brasaria_Entry e = Brasaria_Entry.getInstance(g);
		Properties cfg = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/brasaria.cfg")) {
			cfg.load(in);
		}
		// Joining six values on each side compares them in one assert; a property missing from the
		// file would show up as "null" on the config side.
		assertEquals(cfg.getProperty("serviceId") + cfg.getProperty("channelId") + cfg.getProperty("channelName")
				+ cfg.getProperty("deviceGroupId") + cfg.getProperty("opid") + cfg.getProperty("localeId"),
				e.getServiceId() + e.getChannelId() + e.getChannelName() + e.getDeviceGroupId() + e.getOpId() + e.getLocaleId());
		assertTrue(e.getGameAbout(), e.getGameAbout().startsWith("Brasaria 示例游戏"));
		assertEquals("{\"UserCenter\":\"Disabled\",\"SwitchAccount\":\"Enabled\",\"Logout\":\"Enabled\"}",
				e.Brasaria_GetEnableInterface());
		assertTrue(e.Brasaria_ShowAdvertisement());
		assertTrue(e.Brasaria_EnableMusic());
		assertNull(e.Brasaria_Channel_Spreads("share"));
		assertNull(e.Brasaria_Channel_Spreads(new HashMap<String, Object>()));
		assertFalse(e.Brasaria_channelsDispatcher(g, new HashMap<String, Object>(), null));
		e.Brasaria_GoSnsShare(1, new Bundle());
		// The login type stays null until a page login, which turns it into "commonLogin".
		assertNull(e.getLoginType());
		server.addUser("alice01", "pw123456");
		loginByPage("alice01", "pw123456");
		assertEquals("commonLogin", e.getLoginType());
		// 生命周期接口各自向统计服务器报一条检查日志
		final int before = server.received("/statistics").size();
		e.Brasaria_onPause();
		e.Brasaria_onStop();
		e.Brasaria_onRestart();
		e.Brasaria_onStart();
		e.Brasaria_onResume();
		e.Brasaria_onDestroy();
		for (final String call : new String[] { "onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy" }) {
			// The log sits inside the request as an escaped JSON string, so the match looks for
			// backslash-quoted text, for example \"function\":\"Brasaria_onPause\".
			waitFor(call, () -> server.received("/statistics").stream().skip(before)
					.anyMatch(r -> r.json.contains("\\\"function\\\":\\\"Brasaria_" + call + "\\\"")));
		}
	}
}
