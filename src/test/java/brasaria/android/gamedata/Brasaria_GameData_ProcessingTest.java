/*
 * Round-trips an int, a negative int, a long and a float through Brasaria_GameData_Processing's
 * encrypt and decrypt methods, and checks that the encrypted int text does not contain its plain
 * digits.
 */
package brasaria.android.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_GameData_ProcessingTest {

	@Test
	public void roundTripsIntLongAndFloat() throws Exception {
		// 本地库由 Brasaria_Entry 的静态块加载，和程序里一样先初始化它
		Class.forName("brasaria.android.pay.Brasaria_Entry");
		String i = Brasaria_GameData_Processing.EncryptGameData(123456);
		assertFalse(i.contains("123456"));
		assertEquals(123456, Brasaria_GameData_Processing.DecryptGameData_toint(i));
		assertEquals(-42, Brasaria_GameData_Processing.DecryptGameData_toint(Brasaria_GameData_Processing.EncryptGameData(-42)));
		assertEquals(9876543L, Brasaria_GameData_Processing.DecryptGameData_tolong(Brasaria_GameData_Processing.EncryptGameData(9876543L)));
		// A delta of 0 demands an exact float, which works because 3.25 is exactly representable
		// in binary.
		assertEquals(3.25f, Brasaria_GameData_Processing.DecryptGameData(Brasaria_GameData_Processing.EncryptGameData(3.25f)), 0f);
	}
}
