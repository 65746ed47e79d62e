/*
 * Stand-in for the ffmpeg command library's command object (part of the native ffmpeg bindings,
 * which cannot be had): one complete ffmpeg command line, built by FfCmd.createCommand().
 */
package com.admob.ads;

import java.util.ArrayList;
import java.util.List;

public class cmd {
    final FfCmd owner;
    final List<String> arguments;
    final String outputPath;

    cmd(FfCmd owner, List<String> arguments, String outputPath) {
        this.owner = owner;
        this.arguments = new ArrayList<String>(arguments);
        this.outputPath = outputPath;
    }
}
