/*
 * Plain stand-in for the native message queue library (Jmsmq) behind
 * net.rim.utility.transport.msmq.Jmsmq, which reaches the Windows message queue service. Each
 * native method hands on to the static method of the same name in standin.msmq.MessageQueues,
 * with the Jmsmq object first; that class keeps the queues as folders on this machine.
 */
#include <jni.h>

static jclass queues(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/msmq/MessageQueues");
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *signature)
{
    return (*env)->GetStaticMethodID(env, c, name, signature);
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_net_rim_utility_transport_msmq_Jmsmq_##name

NATIVE(jboolean, nativeCreateReceiveQueue)(JNIEnv *env, jobject self, jstring label)
{
    jclass c = queues(env);
    return (*env)->CallStaticBooleanMethod(env, c, method(env, c, "createReceiveQueue", "(Ljava/lang/Object;Ljava/lang/String;)Z"), self, label);
}

NATIVE(jboolean, nativeCreateAdminQueue)(JNIEnv *env, jobject self, jstring label)
{
    jclass c = queues(env);
    return (*env)->CallStaticBooleanMethod(env, c, method(env, c, "createAdminQueue", "(Ljava/lang/Object;Ljava/lang/String;)Z"), self, label);
}

NATIVE(jint, nativeOpenSendQueue)(JNIEnv *env, jobject self, jstring host, jstring label, jboolean transactional)
{
    jclass c = queues(env);
    return (*env)->CallStaticIntMethod(env, c, method(env, c, "openSendQueue", "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;Z)I"), self, host, label, transactional);
}

NATIVE(void, nativeSend)(JNIEnv *env, jobject self, jstring label, jbyteArray body)
{
    jclass c = queues(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "send", "(Ljava/lang/Object;Ljava/lang/String;[B)V"), self, label, body);
}

NATIVE(void, nativeAsyncReceive)(JNIEnv *env, jobject self)
{
    jclass c = queues(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "asyncReceive", "(Ljava/lang/Object;)V"), self);
}

NATIVE(void, nativeCloseQueue)(JNIEnv *env, jobject self)
{
    jclass c = queues(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "closeQueue", "(Ljava/lang/Object;)V"), self);
}

NATIVE(jboolean, nativeDeleteReceiveQueue)(JNIEnv *env, jobject self)
{
    jclass c = queues(env);
    return (*env)->CallStaticBooleanMethod(env, c, method(env, c, "deleteReceiveQueue", "(Ljava/lang/Object;)Z"), self);
}

NATIVE(jboolean, nativeDeleteAdminQueue)(JNIEnv *env, jobject self)
{
    jclass c = queues(env);
    return (*env)->CallStaticBooleanMethod(env, c, method(env, c, "deleteAdminQueue", "(Ljava/lang/Object;)Z"), self);
}
