/* Stand-in for the ring maker's native parser library libmegaparse.so, which
 * io.mega.megablelib.MegaParse loads: each native method it calls is handed to the static method of
 * the same name and signature in io.mega.megableparse.MegaParser (stubs/java), whose result it returns.
 * FindClass runs in a native method of MegaParse, so it uses MegaParse's class loader. */
#include <jni.h>
#include <stdarg.h>

#define BEANS "Lio/mega/megableparse/"

static jobject forward(JNIEnv *env, const char *name, const char *sig, ...) {
    jobject result = NULL;
    jclass parser = (*env)->FindClass(env, "io/mega/megableparse/MegaParser");
    if (parser == NULL) return NULL;
    jmethodID method = (*env)->GetStaticMethodID(env, parser, name, sig);
    if (method != NULL) {
        va_list args;
        va_start(args, sig);
        if (sig[1] == ')' && sig[2] == 'V') (*env)->CallStaticVoidMethodV(env, parser, method, args);
        else result = (*env)->CallStaticObjectMethodV(env, parser, method, args);
        va_end(args);
    }
    (*env)->DeleteLocalRef(env, parser);
    return result;
}

JNIEXPORT void JNICALL Java_io_mega_megablelib_MegaParse_initTempProc(JNIEnv *env, jclass c) {
    forward(env, "initTempProc", "()V");
}

JNIEXPORT jobject JNICALL Java_io_mega_megablelib_MegaParse_parseDataTemp(JNIEnv *env, jclass c, jint t, jint type) {
    return forward(env, "parseDataTemp", "(II)" BEANS "ParsedTemperatureBean;", t, type);
}

JNIEXPORT jobject JNICALL Java_io_mega_megablelib_MegaParse_parseSpoHr(JNIEnv *env, jclass c, jbyteArray data, jint type) {
    return forward(env, "parseSpoHr", "([BI)" BEANS "ParsedSpoPrBean;", data, type);
}

JNIEXPORT jobject JNICALL Java_io_mega_megablelib_MegaParse_parseBPressureData(JNIEnv *env, jclass c, jbyteArray data,
        jint start, jint end, jdouble p1, jdouble p2) {
    return forward(env, "parseBPressureData", "([BIIDD)" BEANS "ParsedBPBean;", data, start, end, p1, p2);
}

JNIEXPORT jobject JNICALL Java_io_mega_megablelib_MegaParse_parseHrRange(JNIEnv *env, jclass c, jbyteArray data,
        jint start, jint end, jint version) {
    return forward(env, "parseHrRange", "([BIII)" BEANS "ParsedPrBean;", data, start, end, version);
}

JNIEXPORT jobject JNICALL Java_io_mega_megablelib_MegaParse_parseHRV(JNIEnv *env, jclass c, jbyteArray data, jint type) {
    return forward(env, "parseHRV", "([BI)" BEANS "ParsedHRVBean;", data, type);
}
