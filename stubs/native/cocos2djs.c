/*
 * Stand-in for the Cocos2d-x engine's native library (libcocos2djs.so). The two natives that
 * com.pridetra.CommonActivity declares write their argument to android.util.Log, tagged with the
 * method's name, where the real library hands it to the game's script.
 */
#include <jni.h>

static void logArgument(JNIEnv *env, const char *name, jstring argument) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, name), argument);
}

JNIEXPORT void JNICALL Java_com_pridetra_CommonActivity_submitUserHead(JNIEnv *env, jclass cls, jstring url) {
    logArgument(env, "submitUserHead", url);
}

JNIEXPORT void JNICALL Java_com_pridetra_CommonActivity_uploadUserHeadImage(JNIEnv *env, jclass cls, jstring filepath) {
    logArgument(env, "uploadUserHeadImage", filepath);
}
