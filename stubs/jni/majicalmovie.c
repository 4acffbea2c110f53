/*
 * Stand-in for the native library "majicalmovie" behind vid.reverse.magicalvideo.ffmpegcmdmagic,
 * which can't be had here. Each call hands its work to the machine's ffmpeg and returns ffmpeg's
 * exit status (-1 when ffmpeg could not be run).
 */
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

/* Frames are cut and encoded at this one rate, so a video made from them keeps the range's length. */
#define FPS "25"

/* Runs ffmpeg with argv, in which "$N" stands for the call's Nth string argument. */
static int ffmpeg(JNIEnv *env, const char **argv, jstring *in, int n) {
    const char *s[4];
    const char *args[32];
    int i, status = -1;
    pid_t pid;
    for (i = 0; i < n; i++)
        s[i] = (*env)->GetStringUTFChars(env, in[i], NULL);
    for (i = 0; argv[i]; i++)
        args[i] = argv[i][0] == '$' ? s[argv[i][1] - '0'] : argv[i];
    args[i] = NULL;
    if (posix_spawnp(&pid, "ffmpeg", NULL, NULL, (char *const *) args, environ) == 0
            && waitpid(pid, &status, 0) == pid)
        status = WIFEXITED(status) ? WEXITSTATUS(status) : -1;
    else
        status = -1;
    for (i = 0; i < n; i++)
        (*env)->ReleaseStringUTFChars(env, in[i], s[i]);
    return status;
}

/* (video, frame pattern, start seconds, duration seconds): the range's frames, numbered from 1. */
JNIEXPORT jint JNICALL Java_vid_reverse_magicalvideo_ffmpegcmdmagic_videotoimages(JNIEnv *env,
        jobject self, jstring video, jstring pattern, jstring start, jstring duration) {
    const char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-ss", "$2", "-t", "$3",
            "-i", "$0", "-vf", "fps=" FPS, "-q:v", "2", "$1", NULL};
    jstring in[] = {video, pattern, start, duration};
    return ffmpeg(env, argv, in, 4);
}

/* (frame pattern, audio, audio start seconds, output): the music is cut to the video's length. */
JNIEXPORT jint JNICALL Java_vid_reverse_magicalvideo_ffmpegcmdmagic_imagestovideowithmusic(
        JNIEnv *env, jobject self, jstring pattern, jstring audio, jstring audioStart, jstring output) {
    const char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-framerate", FPS, "-i", "$0",
            "-ss", "$2", "-i", "$1", "-map", "0:v", "-map", "1:a", "-c:v", "libx264",
            "-pix_fmt", "yuv420p", "-c:a", "aac", "-af", "apad", "-shortest", "$3", NULL};
    jstring in[] = {pattern, audio, audioStart, output};
    return ffmpeg(env, argv, in, 4);
}

/* (frame pattern, output): the video without sound. */
JNIEXPORT jint JNICALL Java_vid_reverse_magicalvideo_ffmpegcmdmagic_imagestovideonomusic(
        JNIEnv *env, jobject self, jstring pattern, jstring output) {
    const char *argv[] = {"ffmpeg", "-nostdin", "-v", "error", "-y", "-framerate", FPS, "-i", "$0",
            "-c:v", "libx264", "-pix_fmt", "yuv420p", "$1", NULL};
    jstring in[] = {pattern, output};
    return ffmpeg(env, argv, in, 2);
}
