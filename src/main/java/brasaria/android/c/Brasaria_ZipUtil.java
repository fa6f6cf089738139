/*
 * Writes a new zip archive, replacing any existing file, with one entry per given regular file.
 * compress is the single-file case with no prefix.
 */
package brasaria.android.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩。不存在的源文件跳过（如没有生成的 logcat 文件）。
 */
public class Brasaria_ZipUtil {

	// 把 files 压进 zip，条目名为 prefix + 文件名
	public static void ZipFiles(File zip, String prefix, File... files) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			byte[] buf = new byte[4096];
			for (File f : files) {
				// Directories and missing paths are skipped silently, so the archive can end up
				// with no entries.
				if (!f.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				FileInputStream in = new FileInputStream(f);
				try {
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			// Closing in finally still finishes the archive when copying a file fails partway.
			out.close();
		}
	}

	// 把单个文件压成 zip
	public static void compress(File src, File zip) throws IOException {
		ZipFiles(zip, "", src);
	}
}
