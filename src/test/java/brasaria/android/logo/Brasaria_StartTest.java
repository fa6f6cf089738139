package brasaria.android.logo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import brasaria.Brasaria_Test_Base;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.example.Brasaria_Example_Activity;

public class Brasaria_StartTest extends Brasaria_Test_Base {

	/** 任务 1：logo 屏依次显示 SDK logo、游戏 logo，然后启动 brasaria_class_name 指定的游戏。 */
	@Test
	public void launcherShowsLogosThenStartsTheGame() {
		ActivityController<Brasaria_LogoScreen_Activity> logo = Robolectric.buildActivity(Brasaria_LogoScreen_Activity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		Brasaria_LogoScreen_Activity act = logo.get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(act).getNextStartedActivity();
		System.out.println("started=" + started);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		started = shadowOf(act).getNextStartedActivity();
		assertEquals(Brasaria_Example_Activity.class.getName(), started.getComponent().getClassName());
	}

	/** 任务 2：初始化经替身服务器成功。 */
	@Test
	public void initReachesTheServer() {
		startGame();
		System.out.println(Brasaria_Example_Activity.EVENTS);
		assertNotNull(Brasaria_Entry_Model.getInstance().netInitData);
	}
}
