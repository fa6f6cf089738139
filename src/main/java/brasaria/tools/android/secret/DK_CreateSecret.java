/*
 * Turns a string into uppercase hex ciphertext and back, both directions going through des, which
 * builds the 8-byte key. Because the cipher takes no padding, encryption pads with zero bytes
 * itself and decryption drops trailing zero bytes, so text that ends in NUL characters comes back
 * shorter. Any exception, including one from a null argument, makes the public methods return
 * null.
 */
package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密：DES/ECB/NoPadding，明文按 UTF-8 补零到 8 字节的倍数，密钥取前 8 个 UTF-8 字节（不足补零），
 * 密文为大写十六进制。
 */
public class DK_CreateSecret {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String EncryptByDESFromStringKey(String data, String key) {
		try {
			byte[] in = data.getBytes(StandardCharsets.UTF_8);
			// Rounds the length up to a multiple of 8: 13 bytes become 16, 16 stay 16, and an
			// empty string stays 0 bytes.
			byte[] out = des(Cipher.ENCRYPT_MODE, Arrays.copyOf(in, (in.length + 7) / 8 * 8), key);
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String DecryptByDESFromStringKey(String hex, String key) {
		try {
			// Each 8-byte block is 16 hex digits, so any other length is refused before parsing.
			if (hex.length() % 16 != 0) {
				return null;
			}
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				int hi = Character.digit(hex.charAt(2 * i), 16);
				int lo = Character.digit(hex.charAt(2 * i + 1), 16);
				if (hi < 0 || lo < 0) {
					return null;
				}
				in[i] = (byte) (hi << 4 | lo);
			}
			byte[] out = des(Cipher.DECRYPT_MODE, in, key);
			int len = out.length;
			// Removes the zero padding added during encryption, stopping at the first non-zero
			// byte from the end.
			while (len > 0 && out[len - 1] == 0) {
				len--;
			}
			return new String(out, 0, len, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] des(int mode, byte[] data, String key) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(k, "DES"));
		return cipher.doFinal(data);
	}
}
