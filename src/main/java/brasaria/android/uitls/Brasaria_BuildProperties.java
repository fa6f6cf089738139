/*
 * Reads /system/build.prop once, when the object is constructed, into a Properties table.
 * newInstance throws IOException if the file cannot be opened or read. getProperty answers from
 * this loaded copy and returns the default for absent keys.
 */
package brasaria.android.uitls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 系统编译属性（/system/build.prop）。
 */
public class Brasaria_BuildProperties {

	private final Properties mProperties = new Properties();

	private Brasaria_BuildProperties() throws IOException {
		FileInputStream in = new FileInputStream(new File("/system/build.prop"));
		try {
			mProperties.load(in);
		} finally {
			in.close();
		}
	}

	public static Brasaria_BuildProperties newInstance() throws IOException {
		return new Brasaria_BuildProperties();
	}

	public String getProperty(String key, String def) {
		return mProperties.getProperty(key, def);
	}
}
