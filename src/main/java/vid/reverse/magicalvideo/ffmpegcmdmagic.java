package vid.reverse.magicalvideo;

/**
 * Thin JNI wrapper; every call below runs in the native library, so signatures must match its
 * exported symbols exactly.
 */
public class ffmpegcmdmagic {

    // Native implementations of the methods below live in this library
    static {
        // Loaded once at class initialization; a missing library fails here, before any native
        // method runs.
        System.loadLibrary("majicalmovie");
    }
    public native int videotoimages(String inputVideo, String framePattern, String start, String duration);
    public native int imagestovideowithmusic(String framePattern, String audio, String audioStart, String outputFile);
    public native int imagestovideonomusic(String framePattern, String outputFile);

}
