/*
 * Stand-in for libebook.so, the native Utopia engine, which is not part of this code.
 * It implements only the natives of com.eldelia.UtopiaGL.JNILib that the Java code calls:
 * it reports each call through android.util.Log, keeps the state the Java side reads back,
 * and renders nothing. It reads two system properties:
 *   utopia.orientations  the UT_ORIENTATION_ bits it reports (UT_ORIENTATION_LANDSCAPE_ANY when unset)
 *   utopia.flurryKey     when set, utopiaInitAnalytics starts the analytics session with it
 */
#include <jni.h>
#include <fcntl.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_eldelia_UtopiaGL_JNILib_##name

enum { UT_EVENT_KEY = 1, UT_KEY_BACK_BUTTON = 8, UT_ORIENTATION_LANDSCAPE_ANY = 12 };

static jclass logClass, systemClass;
static jmethodID logInfo, getProperty;

static char filesDir[1024], locale[64];
static jobject activity;
static volatile int shouldExit;
static int initialised, width, height;
static long frames;

static void report(JNIEnv *env, const char *fmt, ...)
{
	char msg[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(msg, sizeof msg, fmt, args);
	va_end(args);
	jstring tag = (*env)->NewStringUTF(env, "utopia");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, logClass, logInfo, tag, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, text);
}

/* Copies a Java string into buf; null gives "". */
static const char *copyString(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = 0;
	if (s) {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

/* System.getProperty(name) into buf; returns 0 when unset. */
static int property(JNIEnv *env, const char *name, char *buf, size_t size)
{
	jstring key = (*env)->NewStringUTF(env, name);
	jstring value = (*env)->CallStaticObjectMethod(env, systemClass, getProperty, key);
	copyString(env, value, buf, size);
	(*env)->DeleteLocalRef(env, key);
	return value != NULL;
}

static void callFlurry(JNIEnv *env, const char *name, const char *sig, jstring arg)
{
	jclass flurry = (*env)->FindClass(env, "com/eldelia/UtopiaGL/utFlurryInterface");
	(*env)->CallStaticVoidMethod(env, flurry, (*env)->GetStaticMethodID(env, flurry, name, sig), arg);
	(*env)->DeleteLocalRef(env, flurry);
}

/* Opens the pack inside the file at path and reports its length and first bytes. */
static void openPack(JNIEnv *env, const char *name, const char *path, jlong offset, jlong length)
{
	char head[17] = { 0 };
	int fd = open(path, O_RDONLY);
	ssize_t got = fd < 0 ? -1 : pread(fd, head, length < 16 ? length : 16, offset);
	if (fd >= 0)
		close(fd);
	if (got < 0) {
		report(env, "%s: cannot read %s at offset %lld", name, path, (long long) offset);
		return;
	}
	for (ssize_t i = 0; i < got; i++)
		if (head[i] < 32 || head[i] > 126)
			head[i] = '.';
	report(env, "%s: %lld bytes at offset %lld, starting \"%s\"", name, (long long) length, (long long) offset, head);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
	logInfo = (*env)->GetStaticMethodID(env, logClass, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	systemClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/System"));
	getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return JNI_VERSION_1_6;
}

JNIEXPORT void FN(utopiaPreInitFileSystemParameters)(JNIEnv *env, jclass cls, jstring dir, jstring resPath,
		jlong resOffset, jlong resLength, jstring uresPath, jlong uresOffset, jlong uresLength)
{
	char res[1024], ures[1024];
	copyString(env, dir, filesDir, sizeof filesDir);
	copyString(env, resPath, res, sizeof res);
	copyString(env, uresPath, ures, sizeof ures);
	report(env, "utopiaPreInitFileSystemParameters(%s, %s, %lld, %lld, %s, %lld, %lld)", filesDir,
			res, (long long) resOffset, (long long) resLength, ures, (long long) uresOffset, (long long) uresLength);
	openPack(env, "res0", res, resOffset, resLength);
	openPack(env, "ures0", ures, uresOffset, uresLength);
}

JNIEXPORT void FN(utopiaPreInitSetActivity)(JNIEnv *env, jclass cls, jobject newActivity)
{
	if (activity)
		(*env)->DeleteGlobalRef(env, activity);
	activity = (*env)->NewGlobalRef(env, newActivity);
	report(env, "utopiaPreInitSetActivity(%s)", activity ? "activity" : "null");
}

JNIEXPORT void FN(utopiaPreInitSetLocale)(JNIEnv *env, jclass cls, jstring newLocale)
{
	report(env, "utopiaPreInitSetLocale(%s)", copyString(env, newLocale, locale, sizeof locale));
}

JNIEXPORT void FN(utopiaSetShouldExitApp)(JNIEnv *env, jclass cls, jboolean exit)
{
	shouldExit = exit;
	report(env, "utopiaSetShouldExitApp(%d)", exit);
}

JNIEXPORT jboolean FN(utopiaShouldExitApp)(JNIEnv *env, jclass cls)
{
	report(env, "utopiaShouldExitApp() = %d", shouldExit);
	return shouldExit;
}

JNIEXPORT jstring FN(utopiaGetString)(JNIEnv *env, jclass cls, jint id)
{
	const char *text;
	switch (id) {
	case 91024: text = "You need an internet connection for this."; break; /* U_STR_NO_INTERNET_ALERT_MESSAGE */
	case 91030: text = "Do you want to leave the book?"; break;            /* U_STR_EXIT */
	case 91031: text = "Yes"; break;                                       /* U_STR_YES */
	case 91032: text = "No"; break;                                        /* U_STR_NO */
	case 91033: text = "OK"; break;                                        /* U_STR_OK */
	default: text = "";
	}
	report(env, "utopiaGetString(%d) = %s", id, text);
	return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jint FN(utopiaGetSupportedOrientations)(JNIEnv *env, jclass cls)
{
	char value[32];
	int orientations = property(env, "utopia.orientations", value, sizeof value)
			? atoi(value) : UT_ORIENTATION_LANDSCAPE_ANY;
	report(env, "utopiaGetSupportedOrientations() = %d", orientations);
	return orientations;
}

JNIEXPORT void FN(utopiaInit)(JNIEnv *env, jclass cls)
{
	initialised = 1;
	report(env, "utopiaInit()");
}

JNIEXPORT void FN(utopiaInitGLAndApp)(JNIEnv *env, jclass cls, jint w, jint h)
{
	width = w;
	height = h;
	report(env, "utopiaInitGLAndApp(%d, %d)", w, h);
}

JNIEXPORT void FN(utopiaResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
	width = w;
	height = h;
	report(env, "utopiaResize(%d, %d)", w, h);
}

JNIEXPORT void FN(utopiaUpdateAndRender)(JNIEnv *env, jclass cls, jboolean isSilent)
{
	frames++;
	report(env, "utopiaUpdateAndRender(%d): frame %ld at %dx%d, initialised %d", isSilent, frames, width, height, initialised);
}

JNIEXPORT void FN(utopiaDone)(JNIEnv *env, jclass cls)
{
	initialised = width = height = 0;
	frames = 0;
	report(env, "utopiaDone()");
}

JNIEXPORT void FN(utopiaDeleteActivityGlobalRef)(JNIEnv *env, jclass cls)
{
	if (activity)
		(*env)->DeleteGlobalRef(env, activity);
	activity = NULL;
	report(env, "utopiaDeleteActivityGlobalRef()");
}

JNIEXPORT jboolean FN(utopiaInitAnalytics)(JNIEnv *env, jclass cls)
{
	char key[256];
	int hasKey = property(env, "utopia.flurryKey", key, sizeof key);
	report(env, "utopiaInitAnalytics() = %d", hasKey);
	if (hasKey) {
		jstring jkey = (*env)->NewStringUTF(env, key);
		callFlurry(env, "initFlurry", "(Ljava/lang/String;)V", jkey);
		(*env)->DeleteLocalRef(env, jkey);
	}
	return hasKey;
}

JNIEXPORT void FN(utopiaFreeAnalytics)(JNIEnv *env, jclass cls)
{
	report(env, "utopiaFreeAnalytics()");
	callFlurry(env, "freeFlurry", "()V", NULL);
}

JNIEXPORT void FN(utopiaAddEvent)(JNIEnv *env, jclass cls, jint type, jlong time, jint n1, jint n2, jint n3,
		jfloat f1, jfloat f2, jfloat f3, jfloat f4)
{
	report(env, "utopiaAddEvent(%d, %lld, %d, %d, %d, %g, %g, %g, %g)", type, (long long) time, n1, n2, n3, f1, f2, f3, f4);
	/* The engine answers the back key by asking to leave. */
	if (type == UT_EVENT_KEY && n1 == UT_KEY_BACK_BUTTON)
		shouldExit = 1;
}
