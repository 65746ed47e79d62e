/*
 * Stand-in for the metadata reader of the app's native ffmpeg bindings, which cannot be had.
 * setDataSource reads the file with the machine's ffprobe; extractMeta gives "duration" (in
 * milliseconds), "video_width", "video_height" and "rotate" (clockwise degrees) as text, or null
 * when the file has no such value.
 */
package com.admob.ads;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMeta {
    private final Map<String, String> meta = new HashMap<String, String>();

    public void setDataSource(String path) {
        meta.clear();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "format=duration:stream=width,height:stream_tags=rotate:stream_side_data=rotation",
                    "-of", "default=noprint_wrappers=1", path).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String rotation = null;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq);
                String value = line.substring(eq + 1).trim();
                if (key.equals("duration")) {
                    try {
                        meta.put("duration", String.valueOf(Math.round(Double.parseDouble(value) * 1000)));
                    } catch (NumberFormatException e) {
                        // "N/A": no duration
                    }
                } else if (key.equals("width")) {
                    meta.put("video_width", value);
                } else if (key.equals("height")) {
                    meta.put("video_height", value);
                } else if (key.equals("TAG:rotate")) {
                    meta.put("rotate", value);
                } else if (key.equals("rotation")) {
                    rotation = value;
                }
            }
            process.waitFor();
            // A display matrix turns counter-clockwise; rotate is the clockwise angle.
            if (!meta.containsKey("rotate") && rotation != null) {
                int degrees = (int) Math.round(-Double.parseDouble(rotation)) % 360;
                meta.put("rotate", String.valueOf(degrees < 0 ? degrees + 360 : degrees));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String extractMeta(String key) {
        return meta.get(key);
    }

    public void release() {
        meta.clear();
    }
}
