/*
 * Holds the range's start and stop as two ints with plain accessors; nothing ties one value to the
 * other.
 */
package black.video.reverse.seekbar;

/**
 * The range picked in CutVideo, in milliseconds.
 */
public class VideoPlayerState {

    private int start;
    private int stop;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
