/*
 * Shared by the native-library stand-ins of this folder (plain stand-ins for Windows-only native
 * libraries the server loads): each checks a secret against a Java system property of its own,
 * named prefix + user name.
 */
#include <jni.h>
#include <stdio.h>

/* True when the system property prefix + user holds exactly the given secret. */
static int secretMatches(JNIEnv *env, const char *prefix, jstring user, jstring secret)
{
    if (user == NULL || secret == NULL) {
        return 0;
    }
    const char *name = (*env)->GetStringUTFChars(env, user, NULL);
    char key[512];
    snprintf(key, sizeof key, "%s%s", prefix, name);
    (*env)->ReleaseStringUTFChars(env, user, name);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jobject expected = (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, key));
    if (expected == NULL) {
        return 0;
    }
    jmethodID equals = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "equals",
                                           "(Ljava/lang/Object;)Z");
    return (*env)->CallBooleanMethod(env, expected, equals, secret);
}
