/*
 * Stand-in for the game's native library (libgame.so, built from the cocos2d-x game, not here).
 * It gives every native method of FanXian, Java2C and Java2C2: each call is written to
 * System.out as "game: name(arguments)", and the getters answer as a logged-in game would.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...) {
	char line[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(line, sizeof line, fmt, args);
	va_end(args);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
			"(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static void sayString(JNIEnv *env, const char *name, jstring value) {
	const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	say(env, "game: %s(%s)", name, text ? text : "null");
	if (text) (*env)->ReleaseStringUTFChars(env, value, text);
}

#define FANXIAN(name) Java_com_dravalix_fanxian_FanXian_##name
#define JAVA2C(name) Java_com_dravalix_fanxian_Java2C_##name
#define JAVA2C2(name) Java_com_dravalix_fanxian_Java2C2_##name

JNIEXPORT void JNICALL FANXIAN(exit)(JNIEnv *env, jclass c) { say(env, "game: exit()"); }
JNIEXPORT void JNICALL FANXIAN(startGame)(JNIEnv *env, jclass c, jstring login) { sayString(env, "startGame", login); }
JNIEXPORT void JNICALL FANXIAN(setUsedMemory)(JNIEnv *env, jclass c, jint v) { say(env, "game: setUsedMemory(%d)", v); }
JNIEXPORT void JNICALL FANXIAN(setFreeMemory)(JNIEnv *env, jclass c, jint v) { say(env, "game: setFreeMemory(%d)", v); }
JNIEXPORT void JNICALL FANXIAN(setPlatform)(JNIEnv *env, jclass c, jint v) { say(env, "game: setPlatform(%d)", v); }
JNIEXPORT void JNICALL FANXIAN(setFailTag)(JNIEnv *env, jclass c, jint v) { say(env, "game: setFailTag(%d)", v); }

/* FanXian pushes the copy progress in a loop without pause: only a new value is written. */
static jint lastPercent = -1;
JNIEXPORT void JNICALL FANXIAN(setPercent)(JNIEnv *env, jclass c, jint v) {
	if (v != lastPercent) {
		lastPercent = v;
		say(env, "game: setPercent(%d)", v);
	}
}

JNIEXPORT void JNICALL JAVA2C(upLoadDump)(JNIEnv *env, jclass c) { say(env, "game: upLoadDump()"); }
JNIEXPORT void JNICALL JAVA2C(InitCrashReport)(JNIEnv *env, jclass c) { say(env, "game: InitCrashReport()"); }
JNIEXPORT void JNICALL JAVA2C(uploadLog)(JNIEnv *env, jclass c) { say(env, "game: uploadLog()"); }
JNIEXPORT void JNICALL JAVA2C(wirteLog)(JNIEnv *env, jclass c) { say(env, "game: wirteLog()"); }
JNIEXPORT jint JNICALL JAVA2C(getIntegerForKey)(JNIEnv *env, jclass c, jstring key) { sayString(env, "getIntegerForKey", key); return 0; }
JNIEXPORT void JNICALL JAVA2C(setRepair)(JNIEnv *env, jclass c, jint v) { say(env, "game: setRepair(%d)", v); }
JNIEXPORT jlong JNICALL JAVA2C(getUserId)(JNIEnv *env, jclass c) { say(env, "game: getUserId()"); return 10001; }
JNIEXPORT jlong JNICALL JAVA2C(getActorId)(JNIEnv *env, jclass c) { say(env, "game: getActorId()"); return 20001; }
JNIEXPORT jstring JNICALL JAVA2C(getHeroName)(JNIEnv *env, jclass c) { say(env, "game: getHeroName()"); return (*env)->NewStringUTF(env, "英雄"); }
JNIEXPORT jstring JNICALL JAVA2C(getServerName)(JNIEnv *env, jclass c) { say(env, "game: getServerName()"); return (*env)->NewStringUTF(env, "一服"); }
JNIEXPORT jint JNICALL JAVA2C(getLSId)(JNIEnv *env, jclass c) { say(env, "game: getLSId()"); return 1; }
JNIEXPORT jint JNICALL JAVA2C(getGSId)(JNIEnv *env, jclass c) { say(env, "game: getGSId()"); return 2; }
JNIEXPORT jstring JNICALL JAVA2C(lowRam)(JNIEnv *env, jclass c) { say(env, "game: lowRam()"); return (*env)->NewStringUTF(env, "可用內存不足，可能無法流暢進行遊戲！"); }
JNIEXPORT jstring JNICALL JAVA2C(lowGreem)(JNIEnv *env, jclass c) { say(env, "game: lowGreem()"); return (*env)->NewStringUTF(env, "屏幕過小，可能無法流暢進行遊戲！"); }

JNIEXPORT void JNICALL JAVA2C2(updateBattery)(JNIEnv *env, jclass c, jint capacity, jint charging) { say(env, "game: updateBattery(%d,%d)", capacity, charging); }
JNIEXPORT void JNICALL JAVA2C2(pauseAllGameSound)(JNIEnv *env, jclass c) { say(env, "game: pauseAllGameSound()"); }
JNIEXPORT void JNICALL JAVA2C2(resumeAllGameSound)(JNIEnv *env, jclass c) { say(env, "game: resumeAllGameSound()"); }
