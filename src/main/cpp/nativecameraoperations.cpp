// Natives of com.solbenex.gaze.service.ocv.CameraViewListener: a list of image features applied
// in order to each RGBA camera frame.
#include <jni.h>

#include <string>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>

namespace {

// Parameters in force when a feature is added; each feature keeps its own copy.
struct Params {
    double threshold1 = 50.0, threshold2 = 150.0;
    int aptr = 3;
    double alpha = 1.0;
    int beta = 0;
    int width = 0, height = 0;
    int angle = 0;
};

struct Feature {
    std::string name;
    Params params;
};

struct Pipeline {
    Params current;
    std::vector<Feature> features;
};

Pipeline *pipeline(jlong thiz) {
    return reinterpret_cast<Pipeline *>(thiz);
}

// Turns an OpenCV error into a Java RuntimeException instead of ending the process.
void throwJava(JNIEnv *env, const char *msg) {
    jclass cls = env->FindClass("java/lang/RuntimeException");
    if (cls != nullptr)
        env->ThrowNew(cls, msg);
}

// Colour features work on an RGB copy; writing it back as RGBA sets alpha to 255.
void toRgb(const cv::Mat &frame, cv::Mat &rgb) {
    cv::cvtColor(frame, rgb, cv::COLOR_RGBA2RGB);
}

void fromRgb(const cv::Mat &rgb, cv::Mat &frame) {
    cv::cvtColor(rgb, frame, cv::COLOR_RGB2RGBA);
}

void apply(const Feature &f, cv::Mat &frame) {
    const Params &p = f.params;
    cv::Mat rgb, gray;

    if (f.name == "ContrastBrightness") {
        // saturate(alpha * x + beta) per colour channel.
        toRgb(frame, rgb);
        rgb.convertTo(rgb, -1, p.alpha, p.beta);
        fromRgb(rgb, frame);
    } else if (f.name == "EdgeDetection") {
        // White edges on black.
        cv::cvtColor(frame, gray, cv::COLOR_RGBA2GRAY);
        cv::Canny(gray, gray, p.threshold1, p.threshold2, p.aptr);
        cv::cvtColor(gray, frame, cv::COLOR_GRAY2RGBA);
    } else if (f.name == "Equalization") {
        // Equalises the luma (Y of YCrCb) only, so the hues are kept.
        std::vector<cv::Mat> ycrcb;
        toRgb(frame, rgb);
        cv::cvtColor(rgb, rgb, cv::COLOR_RGB2YCrCb);
        cv::split(rgb, ycrcb);
        cv::equalizeHist(ycrcb[0], ycrcb[0]);
        cv::merge(ycrcb, rgb);
        cv::cvtColor(rgb, rgb, cv::COLOR_YCrCb2RGB);
        fromRgb(rgb, frame);
    } else if (f.name == "Grayscale") {
        cv::cvtColor(frame, gray, cv::COLOR_RGBA2GRAY);
        cv::cvtColor(gray, frame, cv::COLOR_GRAY2RGBA);
    } else if (f.name == "Negative") {
        toRgb(frame, rgb);
        cv::bitwise_not(rgb, rgb);
        fromRgb(rgb, frame);
    } else if (f.name == "Sepia") {
        // Rows are R', G', B' from (R, G, B); each coefficient falls from row to row, so
        // R' >= G' >= B'.
        static const cv::Matx33f sepia(0.393f, 0.769f, 0.189f,
                                       0.349f, 0.686f, 0.168f,
                                       0.272f, 0.534f, 0.131f);
        toRgb(frame, rgb);
        cv::transform(rgb, rgb, sepia);
        fromRgb(rgb, frame);
    } else if (f.name == "Resize") {
        // A size not set (0) leaves the frame as it is.
        if (p.width > 0 && p.height > 0) {
            cv::Mat out;
            cv::resize(frame, out, cv::Size(p.width, p.height));
            frame = out;
        }
    } else if (f.name == "Rotate") {
        // Clockwise; angles other than 90, 180 and 270 (mod 360) leave the frame as it is.
        int angle = ((p.angle % 360) + 360) % 360;
        cv::Mat out;
        if (angle == 90)
            cv::rotate(frame, out, cv::ROTATE_90_CLOCKWISE);
        else if (angle == 180)
            cv::rotate(frame, out, cv::ROTATE_180);
        else if (angle == 270)
            cv::rotate(frame, out, cv::ROTATE_90_COUNTERCLOCKWISE);
        if (!out.empty())
            frame = out;
    }
}

} // namespace

extern "C" {

JNIEXPORT jlong JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeCreateObject(JNIEnv *, jclass) {
    return reinterpret_cast<jlong>(new Pipeline());
}

JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeDestroyObject(
        JNIEnv *, jclass, jlong thiz) {
    delete pipeline(thiz);
}

/**
 * Appends the feature with the parameters set so far.
 */
JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeAddfeatures(
        JNIEnv *env, jclass, jlong thiz, jstring feature) {
    const char *name = env->GetStringUTFChars(feature, nullptr);
    if (name == nullptr)
        return;
    Pipeline *p = pipeline(thiz);
    p->features.push_back(Feature{name, p->current});
    env->ReleaseStringUTFChars(feature, name);
}

JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeSetEdgetParams(
        JNIEnv *, jclass, jlong thiz, jdouble threshold1, jdouble threshold2, jint aptr) {
    Params &c = pipeline(thiz)->current;
    c.threshold1 = threshold1;
    c.threshold2 = threshold2;
    c.aptr = aptr;
}

JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeSetContrastBrightnessParms(
        JNIEnv *, jclass, jlong thiz, jdouble alpha, jint beta) {
    Params &c = pipeline(thiz)->current;
    c.alpha = alpha;
    c.beta = beta;
}

JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeSetResizeParams(
        JNIEnv *, jclass, jlong thiz, jint width, jint height) {
    Params &c = pipeline(thiz)->current;
    c.width = width;
    c.height = height;
}

JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeSetRotateParams(
        JNIEnv *, jclass, jlong thiz, jint angle) {
    pipeline(thiz)->current.angle = angle;
}

/**
 * Applies the features in the order they were added. The Java Mat's own cv::Mat gets the result,
 * so a new size (Resize, Rotate) is seen from Java. Object 0 (none created yet) leaves the frame.
 */
JNIEXPORT void JNICALL
Java_com_solbenex_gaze_service_ocv_CameraViewListener_nativeProcessFrame(
        JNIEnv *env, jclass, jlong thiz, jlong matAddrRgba) {
    Pipeline *p = pipeline(thiz);
    if (p == nullptr)
        return;
    cv::Mat &frame = *reinterpret_cast<cv::Mat *>(matAddrRgba);
    try {
        for (const Feature &f : p->features)
            apply(f, frame);
    } catch (const cv::Exception &e) {
        throwJava(env, e.what());
    }
}

} // extern "C"
