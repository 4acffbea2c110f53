/*
 * Part of the device stand-in (the host's side, not the app's): what a device learns of a media
 * file by opening it, read with the machine's ffprobe. A file ffprobe can't read has no streams
 * and a length of 0.
 */
package device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class MediaProbe {

    public int durationMs;
    public int width;
    public int height;

    public static MediaProbe of(String path) {
        MediaProbe probe = new MediaProbe();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=nw=1", path)
                    .redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (line.startsWith("duration=") && !value.equals("N/A")) {
                        probe.durationMs = (int) Math.round(Double.parseDouble(value) * 1000);
                    } else if (line.startsWith("width=")) {
                        probe.width = Integer.parseInt(value);
                    } else if (line.startsWith("height=")) {
                        probe.height = Integer.parseInt(value);
                    }
                }
            }
            process.waitFor();
        } catch (IOException e) {
            throw new IllegalStateException("ffprobe could not be run", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return probe;
    }
}
