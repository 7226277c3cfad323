/*
 * Plain stand-in for the SecurID agent library behind net.rim.shared.service.securid.SecurID. A
 * check succeeds (ACM_OK) when the passcode equals the system property standin.securid.<user>;
 * every other check, and any next tokencode or new PIN, is refused (ACM_ACCESS_DENIED). Its
 * callers (the SecurID servlet and SecurID's main) pass the user first, then the passcode.
 */
#include "standin.h"

#define ACM_OK 0
#define ACM_ACCESS_DENIED 1

JNIEXPORT jboolean JNICALL Java_net_rim_shared_service_securid_SecurID_initialize(JNIEnv *env, jclass type)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_securid_SecurID_SD_1Init(JNIEnv *env, jobject self)
{
    return ACM_OK;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_securid_SecurID_SD_1Check(JNIEnv *env, jobject self,
                                                                             jstring user, jstring passcode)
{
    return secretMatches(env, "standin.securid.", user, passcode) ? ACM_OK : ACM_ACCESS_DENIED;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_securid_SecurID_SD_1Next(JNIEnv *env, jobject self, jstring code)
{
    return ACM_ACCESS_DENIED;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_securid_SecurID_SD_1Pin(JNIEnv *env, jobject self, jstring pin)
{
    return ACM_ACCESS_DENIED;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_securid_SecurID_SD_1Close(JNIEnv *env, jobject self)
{
    return ACM_OK;
}
