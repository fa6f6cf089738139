/*
 * Writes the commands to the stdin of a single sh or su process, one per line, followed by exit,
 * then drains the merged stdout and stderr and waits for the process to end.
 */
package brasaria.android.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 在 sh（root 时为 su）中依次执行命令，并等待结束。
 */
public class Brasaria_ShellUtils {

	public static void execCommand(List<String> commands, boolean root) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(root ? "su" : "sh").redirectErrorStream(true).start();
		OutputStream os = process.getOutputStream();
		for (String command : commands) {
			os.write((command + "\n").getBytes());
		}
		// Without the final exit and close, the shell would keep reading stdin and waitFor would
		// never return.
		os.write("exit\n".getBytes());
		os.close();
		InputStream is = process.getInputStream();
		byte[] buf = new byte[1024];
		while (is.read(buf) != -1) {
			// 丢弃输出，以免进程因管道写满而阻塞
		}
		is.close();
		process.waitFor();
	}
}
