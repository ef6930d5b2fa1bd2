// Natives of com.solbenex.gaze.saveframes.SaveAsVideo: an MPEG-1 video file fed with RGBA frames.
#include <jni.h>

#include <cmath>
#include <iostream>
#include <string>

#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/videoio.hpp>

namespace {

struct Video {
    cv::VideoWriter writer;
    cv::Size size;
    int repeat = 1;     // times each frame is written
};

// MPEG-1 knows only these frame rates. OpenCV's FFmpeg writer refuses other rates below 20 fps
// (e.g. 10) and moves higher ones to the nearest (23 becomes 23.976). So fput is written as the
// rate / repeat that comes closest, each frame written repeat times: 10 fps becomes 30 fps with
// every frame written 3 times, which keeps the video's duration.
void chooseRate(int fput, double &rate, int &repeat) {
    static const double rates[] = {24000 / 1001.0, 24, 25, 30000 / 1001.0, 30,
                                   50, 60000 / 1001.0, 60};
    double best = -1;
    for (int k = 1; k <= 60; k++) {
        for (double r : rates) {
            double error = std::abs(r / k - fput);
            if (best < 0 || error < best) {
                best = error;
                rate = r;
                repeat = k;
            }
        }
    }
}

} // namespace

extern "C" {

/**
 * Opens fileName for fput frames per second (see chooseRate) of width x height colour frames.
 * Returns 0, as the Java side does when there is no storage, if the file cannot be opened
 * (reported on stderr).
 */
JNIEXPORT jlong JNICALL
Java_com_solbenex_gaze_saveframes_SaveAsVideo_nativeCreateObject(
        JNIEnv *env, jclass, jstring fileName, jint fput, jint width, jint height) {
    const char *name = env->GetStringUTFChars(fileName, nullptr);
    if (name == nullptr)
        return 0;
    std::string file(name);
    env->ReleaseStringUTFChars(fileName, name);

    Video *v = new Video();
    v->size = cv::Size(width, height);
    double rate = fput;
    chooseRate(fput, rate, v->repeat);
    try {
        v->writer.open(file, cv::VideoWriter::fourcc('P', 'I', 'M', '1'), rate, v->size, true);
    } catch (const cv::Exception &e) {
        std::cerr << "saveasvideo: " << e.what() << std::endl;
    }
    if (!v->writer.isOpened()) {
        std::cerr << "saveasvideo: cannot open " << file << std::endl;
        delete v;
        return 0;
    }
    return reinterpret_cast<jlong>(v);
}

/**
 * Appends the RGBA frame as BGR (repeat times), resized to the writer's size when it differs.
 * Does nothing for object 0.
 */
JNIEXPORT void JNICALL
Java_com_solbenex_gaze_saveframes_SaveAsVideo_nativeSaveFrame(
        JNIEnv *, jclass, jlong objAddr, jlong matAddr) {
    Video *v = reinterpret_cast<Video *>(objAddr);
    if (v == nullptr)
        return;
    try {
        cv::Mat bgr;
        cv::cvtColor(*reinterpret_cast<cv::Mat *>(matAddr), bgr, cv::COLOR_RGBA2BGR);
        if (bgr.size() != v->size)
            cv::resize(bgr, bgr, v->size);
        for (int i = 0; i < v->repeat; i++)
            v->writer.write(bgr);
    } catch (const cv::Exception &e) {
        std::cerr << "saveasvideo: " << e.what() << std::endl;
    }
}

/**
 * Closes the file and frees the object.
 */
JNIEXPORT void JNICALL
Java_com_solbenex_gaze_saveframes_SaveAsVideo_nativeDestroyObject(JNIEnv *, jclass, jlong objAddr) {
    Video *v = reinterpret_cast<Video *>(objAddr);
    if (v == nullptr)
        return;
    v->writer.release();
    delete v;
}

} // extern "C"
