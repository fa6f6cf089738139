/*
 * libdumpcrash 的替身：真正的库在加载时安装本地信号处理器，把崩溃写成 brasaria_crash/<id>.dmp 和 <id>.tmp。
 * JVM 宿主自己使用这些信号，不能在此安装，所以这里只在加载时返回 JNI 版本。
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
