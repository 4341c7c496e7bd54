/*
 * Stand-in for the SDK maker's native library gcsdkurl, whose addresses are hidden and not known
 * here. It serves TalraRelUrl's natives: the addresses are built on the setting gc.server (a Java
 * system property, by default this machine's stand-in server) and the parameter strings are built
 * from the arguments, each value percent-encoded.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring url(JNIEnv *env, const char *path) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, "gc.server"), (*env)->NewStringUTF(env, "http://127.0.0.1:8765"));
	const char *base = (*env)->GetStringUTFChars(env, value, NULL);
	char *text = malloc(strlen(base) + strlen(path) + 1);
	strcpy(text, base);
	strcat(text, path);
	(*env)->ReleaseStringUTFChars(env, value, base);
	jstring result = (*env)->NewStringUTF(env, text);
	free(text);
	return result;
}

/* Joins names[i]=values[i] with '&'; a null value gives an empty one. */
static jstring params(JNIEnv *env, const char **names, jstring *values, int count) {
	size_t size = 1;
	const char *chars[16];
	for (int i = 0; i < count; i++) {
		chars[i] = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : "";
		size += strlen(names[i]) + 2 + 3 * strlen(chars[i]);
	}
	char *text = malloc(size), *end = text;
	for (int i = 0; i < count; i++) {
		end += sprintf(end, "%s%s=", i ? "&" : "", names[i]);
		for (const unsigned char *c = (const unsigned char *) chars[i]; *c; c++) {
			if ((*c >= '0' && *c <= '9') || (*c >= 'A' && *c <= 'Z') || (*c >= 'a' && *c <= 'z')
					|| strchr("-_.~", *c))
				*end++ = *c;
			else
				end += sprintf(end, "%%%02X", *c);
		}
		if (values[i])
			(*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
	}
	*end = 0;
	jstring result = (*env)->NewStringUTF(env, text);
	free(text);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_talrarel_talrarel_core_TalraRelUrl_getUrl(JNIEnv *env, jclass cls) {
	return url(env, "/query");
}

JNIEXPORT jstring JNICALL Java_com_talrarel_talrarel_core_TalraRelUrl_getPayUrl(JNIEnv *env, jclass cls) {
	return url(env, "/pay");
}

JNIEXPORT jstring JNICALL Java_com_talrarel_talrarel_core_TalraRelUrl_getParam(JNIEnv *env, jclass cls,
		jstring gameId, jstring channelNum, jstring androidId, jstring simSerial, jstring imei,
		jstring model, jstring gameKey) {
	const char *names[] = {"gameId", "channelNum", "androidId", "simSerial", "imei", "model", "gameKey"};
	jstring values[] = {gameId, channelNum, androidId, simSerial, imei, model, gameKey};
	return params(env, names, values, 7);
}

JNIEXPORT jstring JNICALL Java_com_talrarel_talrarel_core_TalraRelUrl_getPayParam(JNIEnv *env, jclass cls,
		jstring gameId, jstring channelNum, jstring androidId, jstring simSerial, jstring imei,
		jstring model, jstring type, jstring posId, jstring sdkId, jstring price, jstring gameKey) {
	const char *names[] = {"gameId", "channelNum", "androidId", "simSerial", "imei", "model", "type",
			"posId", "sdkId", "price", "gameKey"};
	jstring values[] = {gameId, channelNum, androidId, simSerial, imei, model, type, posId, sdkId,
			price, gameKey};
	return params(env, names, values, 11);
}
