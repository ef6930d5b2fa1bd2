// Natives of com.solbenex.gaze.saveframes.SaveAsImage: writes one RGBA frame as an image file.
#include <jni.h>

#include <fstream>
#include <iostream>
#include <string>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/imgproc.hpp>

extern "C" {

/**
 * type is ImageType's index: 1 encodes PNG, anything else JPG, whatever the path's extension.
 * A failure is reported on stderr and the frame skipped, so the saving thread goes on.
 */
JNIEXPORT void JNICALL
Java_com_solbenex_gaze_saveframes_SaveAsImage_nativeSaveAsImage(
        JNIEnv *env, jclass, jlong matAddr, jstring filePath, jint type) {
    const char *path = env->GetStringUTFChars(filePath, nullptr);
    if (path == nullptr)
        return;
    std::string file(path);
    env->ReleaseStringUTFChars(filePath, path);

    std::string error;
    try {
        cv::Mat bgr;
        cv::cvtColor(*reinterpret_cast<cv::Mat *>(matAddr), bgr, cv::COLOR_RGBA2BGR);
        std::vector<uchar> data;
        cv::imencode(type == 1 ? ".png" : ".jpg", bgr, data);
        std::ofstream out(file, std::ios::binary);
        out.write(reinterpret_cast<const char *>(data.data()), data.size());
        if (!out)
            error = "Cannot write " + file;
    } catch (const cv::Exception &e) {
        error = e.what();
    }
    if (!error.empty())
        std::cerr << "saveasimage: " << error << std::endl;
}

} // extern "C"
