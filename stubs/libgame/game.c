/* Stand-in for the native library libgame (the native game), which can't be had here. It holds
 * the native methods that game's Java side calls, each printing on one line, through Java's
 * System.out, what it was told. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
			"println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_sydero_game_game_setPercent(JNIEnv *env, jclass cls, jint step)
{
	char line[64];
	snprintf(line, sizeof line, "libgame: setPercent %d", (int) step);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_sydero_game_game_setFailTag(JNIEnv *env, jclass cls, jint tag)
{
	char line[64];
	snprintf(line, sizeof line, "libgame: setFailTag %d", (int) tag);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_sydero_game_game_firstFinish(JNIEnv *env, jclass cls)
{
	say(env, "libgame: firstFinish");
}
