/* libbrasaria_sdk_a：brasaria_android_SdkJni 中 Java 代码实际调用的本地方法（DESIGN §3 的密钥与封包）。 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_brasaria_android_sdkjni_brasaria_1android_1SdkJni_##name

static const char *KKEY = "CHANGEME";
static const unsigned int GAMEDATA_MASK = 0x5A3C96E1u;
static char sign_md5[33];	/* RunSign 得到的签名 MD5 */
static char *appinfo;		/* AnalysisAppinfo 解出的游戏信息 */

/* 有异常则清除并返回 1 */
static int failed(JNIEnv *env) {
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	return 0;
}

/* 调用 DK_CreateSecret 的静态方法 name(a, b)，出错返回 NULL */
static jstring dk(JNIEnv *env, const char *name, jstring a, jstring b) {
	jclass c = (*env)->FindClass(env, "brasaria/tools/android/secret/DK_CreateSecret");
	if (c == NULL || failed(env)) {
		failed(env);
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, c, name, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	if (m == NULL || failed(env)) {
		failed(env);
		return NULL;
	}
	jstring r = (jstring) (*env)->CallStaticObjectMethod(env, c, m, a, b);
	return failed(env) ? NULL : r;
}

static jstring substr(JNIEnv *env, jstring s, jint from, jint to) {
	jclass c = (*env)->GetObjectClass(env, s);
	jmethodID m = (*env)->GetMethodID(env, c, "substring", "(II)Ljava/lang/String;");
	if (m == NULL || failed(env)) {
		failed(env);
		return NULL;
	}
	jstring r = (jstring) (*env)->CallObjectMethod(env, s, m, from, to);
	return failed(env) ? NULL : r;
}

/* s 的 UTF-8 字节（String.getBytes("UTF-8")），出错返回 NULL */
static jbyteArray utf8(JNIEnv *env, jstring s) {
	jstring cs = (*env)->NewStringUTF(env, "UTF-8");
	if (cs == NULL || failed(env)) {
		failed(env);
		return NULL;
	}
	jclass c = (*env)->GetObjectClass(env, s);
	jmethodID m = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
	if (m == NULL || failed(env)) {
		failed(env);
		return NULL;
	}
	jbyteArray r = (jbyteArray) (*env)->CallObjectMethod(env, s, m, cs);
	return failed(env) ? NULL : r;
}

/* data 的 MD5，小写十六进制写入 out[33]；成功返回 1 */
static int md5hex(JNIEnv *env, jbyteArray data, char *out) {
	jclass c = (*env)->FindClass(env, "java/security/MessageDigest");
	if (c == NULL || failed(env)) {
		failed(env);
		return 0;
	}
	jmethodID gi = (*env)->GetStaticMethodID(env, c, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
	jmethodID dg = gi == NULL ? NULL : (*env)->GetMethodID(env, c, "digest", "([B)[B");
	if (dg == NULL || failed(env)) {
		failed(env);
		return 0;
	}
	jstring alg = (*env)->NewStringUTF(env, "MD5");
	if (alg == NULL || failed(env)) {
		failed(env);
		return 0;
	}
	jobject md = (*env)->CallStaticObjectMethod(env, c, gi, alg);
	if (md == NULL || failed(env)) {
		failed(env);
		return 0;
	}
	jbyteArray d = (jbyteArray) (*env)->CallObjectMethod(env, md, dg, data);
	if (d == NULL || failed(env) || (*env)->GetArrayLength(env, d) != 16) {
		failed(env);
		return 0;
	}
	jbyte b[16];
	(*env)->GetByteArrayRegion(env, d, 0, 16, b);
	if (failed(env))
		return 0;
	for (int i = 0; i < 16; i++)
		sprintf(out + 2 * i, "%02x", (unsigned char) b[i]);
	return 1;
}

/* 应用第一个签名证书的 MD5，写入 out[33]；没有签名或出错时为空串 */
static void sign_of(JNIEnv *env, jobject ctx, char *out) {
	out[0] = 0;
	if (ctx == NULL)
		return;
	jclass cc = (*env)->GetObjectClass(env, ctx);
	jmethodID gpm = (*env)->GetMethodID(env, cc, "getPackageManager", "()Landroid/content/pm/PackageManager;");
	jmethodID gpn = gpm == NULL ? NULL : (*env)->GetMethodID(env, cc, "getPackageName", "()Ljava/lang/String;");
	if (gpn == NULL || failed(env)) {
		failed(env);
		return;
	}
	jobject pm = (*env)->CallObjectMethod(env, ctx, gpm);
	if (pm == NULL || failed(env)) {
		failed(env);
		return;
	}
	jobject name = (*env)->CallObjectMethod(env, ctx, gpn);
	if (name == NULL || failed(env)) {
		failed(env);
		return;
	}
	jmethodID gpi = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getPackageInfo",
			"(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;");
	if (gpi == NULL || failed(env)) {
		failed(env);
		return;
	}
	jobject pi = (*env)->CallObjectMethod(env, pm, gpi, name, (jint) 0x40 /* GET_SIGNATURES */);
	if (pi == NULL || failed(env)) {
		failed(env);
		return;
	}
	jfieldID fs = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, pi), "signatures", "[Landroid/content/pm/Signature;");
	if (fs == NULL || failed(env)) {
		failed(env);
		return;
	}
	jobjectArray sigs = (jobjectArray) (*env)->GetObjectField(env, pi, fs);
	if (sigs == NULL || (*env)->GetArrayLength(env, sigs) == 0)
		return;
	jobject sig = (*env)->GetObjectArrayElement(env, sigs, 0);
	if (sig == NULL || failed(env)) {
		failed(env);
		return;
	}
	jmethodID tba = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sig), "toByteArray", "()[B");
	if (tba == NULL || failed(env)) {
		failed(env);
		return;
	}
	jbyteArray der = (jbyteArray) (*env)->CallObjectMethod(env, sig, tba);
	if (der == NULL || failed(env) || !md5hex(env, der, out)) {
		failed(env);
		out[0] = 0;
	}
}

JNIEXPORT jstring JNICALL FN(getPublicKey)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, KKEY);
}

/* Encrypt(input, key) + Encrypt(key, kkey) */
JNIEXPORT jstring JNICALL FN(EncryptToDESFromKey)(JNIEnv *env, jclass cls, jstring input, jstring key) {
	jstring kk = (*env)->NewStringUTF(env, KKEY);
	if (kk == NULL || failed(env))
		return NULL;
	jstring body = dk(env, "EncryptByDESFromStringKey", input, key);
	jstring tail = body == NULL ? NULL : dk(env, "EncryptByDESFromStringKey", key, kk);
	if (tail == NULL)
		return NULL;
	jclass c = (*env)->GetObjectClass(env, body);
	jmethodID m = (*env)->GetMethodID(env, c, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
	if (m == NULL || failed(env)) {
		failed(env);
		return NULL;
	}
	jstring r = (jstring) (*env)->CallObjectMethod(env, body, m, tail);
	return failed(env) ? NULL : r;
}

/* 末 16 位是 Encrypt(K, kkey)，其余用 K 解密；格式不对返回 NULL */
JNIEXPORT jstring JNICALL FN(DecryptByDESFromKey)(JNIEnv *env, jclass cls, jstring input) {
	if (input == NULL)
		return NULL;
	jint len = (*env)->GetStringLength(env, input);
	if (len < 16)
		return NULL;
	jstring kk = (*env)->NewStringUTF(env, KKEY);
	if (kk == NULL || failed(env))
		return NULL;
	jstring tail = substr(env, input, len - 16, len);
	jstring key = tail == NULL ? NULL : dk(env, "DecryptByDESFromStringKey", tail, kk);
	jstring body = key == NULL ? NULL : substr(env, input, 0, len - 16);
	return body == NULL ? NULL : dk(env, "DecryptByDESFromStringKey", body, key);
}

/* md5(v1 + ... + v10 + kkey)，小写十六进制 */
JNIEXPORT jstring JNICALL FN(CreateToMD5ToScore)(JNIEnv *env, jclass cls, jstring v1, jstring v2, jstring v3,
		jstring v4, jstring v5, jstring v6, jstring v7, jstring v8, jstring v9, jstring v10) {
	jstring v[11] = { v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, (*env)->NewStringUTF(env, KKEY) };
	if (v[10] == NULL || failed(env))
		return NULL;
	jsize total = 0;
	for (int i = 0; i < 11; i++)
		if (v[i] != NULL)
			total += (*env)->GetStringLength(env, v[i]);
	jchar *buf = malloc((total + 1) * sizeof(jchar));
	if (buf == NULL)
		return NULL;
	jsize pos = 0;
	for (int i = 0; i < 11; i++) {
		if (v[i] == NULL)
			continue;
		jsize n = (*env)->GetStringLength(env, v[i]);
		(*env)->GetStringRegion(env, v[i], 0, n, buf + pos);
		pos += n;
	}
	jstring joined = (*env)->NewString(env, buf, total);
	free(buf);
	if (joined == NULL || failed(env))
		return NULL;
	jbyteArray bytes = utf8(env, joined);
	char hex[33];
	if (bytes == NULL || !md5hex(env, bytes, hex))
		return NULL;
	return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL FN(RunSign)(JNIEnv *env, jclass cls, jobject ctx) {
	sign_of(env, ctx, sign_md5);
	return (*env)->NewStringUTF(env, sign_md5);
}

JNIEXPORT jstring JNICALL FN(GetKeystore)(JNIEnv *env, jclass cls, jobject ctx) {
	char hex[33];
	sign_of(env, ctx, hex);
	return (*env)->NewStringUTF(env, hex);
}

/* float 的位与掩码异或，写成 8 位十六进制 */
JNIEXPORT jstring JNICALL FN(EncryptGameData)(JNIEnv *env, jclass cls, jfloat value) {
	unsigned int bits;
	char out[9];
	memcpy(&bits, &value, sizeof bits);
	sprintf(out, "%08X", bits ^ GAMEDATA_MASK);
	return (*env)->NewStringUTF(env, out);
}

/* EncryptGameData 的逆运算；格式不对返回 0 */
JNIEXPORT jfloat JNICALL FN(DecryptGameData)(JNIEnv *env, jclass cls, jstring value) {
	if (value == NULL || (*env)->GetStringLength(env, value) != 8)
		return 0;
	jchar s[8];
	unsigned int x = 0;
	(*env)->GetStringRegion(env, value, 0, 8, s);
	for (int i = 0; i < 8; i++) {
		int d = s[i] >= '0' && s[i] <= '9' ? s[i] - '0' : s[i] >= 'A' && s[i] <= 'F' ? s[i] - 'A' + 10 : -1;
		if (d < 0)
			return 0;
		x = x << 4 | d;
	}
	unsigned int bits = x ^ GAMEDATA_MASK;
	jfloat f;
	memcpy(&f, &bits, sizeof f);
	return f;
}

/* 用 kkey 解密初始化返回的 gameInfo，结果只留在库内 */
JNIEXPORT void JNICALL FN(AnalysisAppinfo)(JNIEnv *env, jclass cls, jstring content) {
	jstring kk = (*env)->NewStringUTF(env, KKEY);
	if (content == NULL || kk == NULL || failed(env))
		return;
	jstring plain = dk(env, "DecryptByDESFromStringKey", content, kk);
	if (plain == NULL)
		return;
	const char *s = (*env)->GetStringUTFChars(env, plain, NULL);
	if (s == NULL) {
		failed(env);
		return;
	}
	free(appinfo);
	appinfo = strdup(s);
	(*env)->ReleaseStringUTFChars(env, plain, s);
}
