/*
 * Stand-in for the ffmpeg command library of the app's native ffmpeg bindings, which cannot be
 * had. createCommand() builds one ffmpeg command line (cmd); AsyncCmdExecutor runs it with the
 * machine's ffmpeg. While it runs, getProcessedTime() gives the seconds of output written so far,
 * read from ffmpeg's -progress report, and stopffmpeg() ends it.
 */
package com.admob.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfCmd {
    private volatile Process process;
    private volatile boolean stopRequested;
    private volatile long processedMicros;

    public Builder createCommand() {
        return new Builder();
    }

    /** Seconds of output written by the running command; 0 before its first progress report. */
    public int getProcessedTime() {
        return (int) (processedMicros / 1000000L);
    }

    /** Ends the running command, if any; it then finishes with a non-zero exit code. */
    public void stopffmpeg() {
        stopRequested = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    /**
     * Runs the command to its end on the calling thread and returns ffmpeg's exit code (-1 when it
     * cannot be started).
     */
    int run(cmd command) {
        processedMicros = 0;
        stopRequested = false;
        try {
            Process started = new ProcessBuilder(command.arguments).redirectErrorStream(true).start();
            process = started;
            if (stopRequested) {
                started.destroy();
            }
            started.getOutputStream().close();
            readProgress(started);
            return started.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            process = null;
        }
    }

    private void readProgress(Process started) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // -progress writes key=value lines; out_time_us (out_time_ms in older ffmpeg, also
                // in microseconds) is the output time reached.
                if (line.startsWith("out_time_us=") || line.startsWith("out_time_ms=")) {
                    try {
                        processedMicros = Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
                    } catch (NumberFormatException e) {
                        // "N/A" before the first frame
                    }
                }
            }
        } catch (IOException e) {
            // the stream closes when stopffmpeg ends ffmpeg
        }
    }

    /** Collects the parts of one ffmpeg command line. */
    public class Builder {
        private final List<String> inputs = new ArrayList<String>();
        private final List<String> extra = new ArrayList<String>();
        private boolean overwrite;
        private String output;

        public Builder inputPaths(String[] paths) {
            inputs.addAll(Arrays.asList(paths));
            return this;
        }

        /** Replaces an existing output file (ffmpeg -y). */
        public Builder overwrite() {
            overwrite = true;
            return this;
        }

        /** Options placed between the inputs and the output, separated by spaces. */
        public Builder extraCommand(String options) {
            for (String part : options.trim().split("\\s+")) {
                if (!part.isEmpty()) {
                    extra.add(part);
                }
            }
            return this;
        }

        public Builder outputPath(String path) {
            output = path;
            return this;
        }

        public cmd build() {
            List<String> args = new ArrayList<String>();
            args.add("ffmpeg");
            if (overwrite) {
                args.add("-y");
            }
            for (String input : inputs) {
                args.add("-i");
                args.add(input);
            }
            args.addAll(extra);
            args.add("-progress");
            args.add("pipe:1");
            args.add("-nostats");
            args.add(output);
            return new cmd(FfCmd.this, args, output);
        }
    }
}
