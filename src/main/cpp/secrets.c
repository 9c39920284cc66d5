/*
 * The native library "secrets" that NetworkJobs loads. Its values are not kept in the source:
 * each getter returns what the process is given at run time, one environment variable a value
 * (SECRETS_C1..SECRETS_C4, SECRETS_E1, SECRETS_E2, SECRETS_API_KEY, SECRETS_PEER_KEY,
 * SECRETS_TURN_PWD1, SECRETS_TURN_PWD2), and 0 or "" when it is not set.
 */
#include <jni.h>
#include <stdlib.h>

static jint intValue(const char *name) {
    const char *v = getenv(name);
    return v ? (jint) atoi(v) : 0;
}

static jstring stringValue(JNIEnv *env, const char *name) {
    const char *v = getenv(name);
    return (*env)->NewStringUTF(env, v ? v : "");
}

#define INT_GETTER(fn, var) \
    JNIEXPORT jint JNICALL Java_com_teltetro_skyhighenglish_helpers_NetworkJobs_##fn(JNIEnv *env, jobject self) { return intValue(var); }
#define STRING_GETTER(fn, var) \
    JNIEXPORT jstring JNICALL Java_com_teltetro_skyhighenglish_helpers_NetworkJobs_##fn(JNIEnv *env, jobject self) { return stringValue(env, var); }

INT_GETTER(getC1, "SECRETS_C1")
INT_GETTER(getC2, "SECRETS_C2")
INT_GETTER(getC3, "SECRETS_C3")
INT_GETTER(getC4, "SECRETS_C4")
STRING_GETTER(getE1, "SECRETS_E1")
STRING_GETTER(getE2, "SECRETS_E2")
STRING_GETTER(getApiKey, "SECRETS_API_KEY")
STRING_GETTER(getPeerKey, "SECRETS_PEER_KEY")
STRING_GETTER(getTurnPwd1, "SECRETS_TURN_PWD1")
STRING_GETTER(getTurnPwd2, "SECRETS_TURN_PWD2")
