/*
 * Stand-in for the app's native-lib: MainActivity loads it and calls stringFromJNI() for the
 * app's native key. The key is not part of these sources, so this library holds none and
 * returns an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_calvolia_samrajya_dialoguestatus_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "");
}
