/*
 * Plain stand-in for the Windows logon library (SecuUtil32) behind
 * net.rim.shared.service.secutil.WindowsLogon. A logon succeeds when the password equals the
 * system property standin.logon.<user> (the domain is not checked); every other logon is refused
 * with the Windows logon-failure code. Impersonating and reverting do nothing here: the server's
 * process reaches the files itself.
 */
#include "standin.h"

#define LOGON_FAILURE 1326

static jint nextHandle = 1;

JNIEXPORT jint JNICALL Java_net_rim_shared_service_secutil_WindowsLogon_nativeWindowsLogon(
    JNIEnv *env, jobject self, jstring domain, jstring user, jstring password, jint type, jint provider)
{
    if (!secretMatches(env, "standin.logon.", user, password)) {
        return LOGON_FAILURE;
    }
    jfieldID handle = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "_loginHandle", "I");
    (*env)->SetIntField(env, self, handle, nextHandle++);
    return 0;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_secutil_WindowsLogon_nativeImpersonateLoggedOnUser(
    JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_net_rim_shared_service_secutil_WindowsLogon_nativeRevertToSelf(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT void JNICALL Java_net_rim_shared_service_secutil_WindowsLogon_nativeCloseHandle(JNIEnv *env, jobject self)
{
}
