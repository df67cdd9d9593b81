/*
 * Stand-in for the app's native serial-port library "csio" (libcsio.so), which opens the factory
 * console's UART for com.draralor.jni.SerialPortIOJni. The real library can't be had; this one
 * does what its caller can tell: it opens the path it is given for reading and writing, sets a
 * terminal to raw mode at the asked baud rate, and hands the descriptor back as a
 * java.io.FileDescriptor (NULL when the path can't be opened or the rate is not a UART rate).
 * A path that is a Unix socket (where a stand-in device listens in place of the UART) is connected to.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/un.h>
#include <termios.h>
#include <unistd.h>

static speed_t baud_of(jint rate) {
    switch (rate) {
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return 0;
    }
}

static int open_socket(const char *path) {
    struct sockaddr_un addr;
    int fd;
    if (strlen(path) >= sizeof(addr.sun_path)) {
        return -1;
    }
    fd = socket(AF_UNIX, SOCK_STREAM, 0);
    if (fd < 0) {
        return -1;
    }
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    strcpy(addr.sun_path, path);
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

JNIEXPORT jobject JNICALL
Java_com_draralor_jni_SerialPortIOJni_open(JNIEnv *env, jclass cls, jstring path, jint baudrate, jint flags) {
    speed_t speed = baud_of(baudrate);
    const char *p;
    struct stat st;
    int fd;
    jclass fdClass;
    jmethodID ctor;
    jfieldID fdField;
    jobject result;

    if (path == NULL || speed == 0) {
        return NULL;
    }
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) {
        return NULL;
    }
    if (stat(p, &st) == 0 && S_ISSOCK(st.st_mode)) {
        fd = open_socket(p);
    } else {
        fd = open(p, O_RDWR | O_NOCTTY | flags);
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (fd < 0) {
        return NULL;
    }
    if (isatty(fd)) {
        struct termios cfg;
        if (tcgetattr(fd, &cfg) != 0) {
            close(fd);
            return NULL;
        }
        cfmakeraw(&cfg);
        cfsetispeed(&cfg, speed);
        cfsetospeed(&cfg, speed);
        if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
            close(fd);
            return NULL;
        }
    }

    fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    if (fdClass == NULL) {
        close(fd);
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, fdClass, "<init>", "()V");
    fdField = (*env)->GetFieldID(env, fdClass, "fd", "I");
    if (ctor == NULL || fdField == NULL) {
        close(fd);
        return NULL;
    }
    result = (*env)->NewObject(env, fdClass, ctor);
    if (result == NULL) {
        close(fd);
        return NULL;
    }
    (*env)->SetIntField(env, result, fdField, fd);
    return result;
}
