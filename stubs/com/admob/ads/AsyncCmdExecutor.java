/*
 * Stand-in for the ffmpeg command library's asynchronous runner (part of the app's native ffmpeg
 * bindings, which cannot be had). execute() runs one cmd with the machine's ffmpeg on a worker
 * thread; when ffmpeg ends it calls CmdService.FFCMD_Finished, then the listener.
 */
package com.admob.ads;

public class AsyncCmdExecutor {
    private final cmd command;
    private final cmdProcessListener listener;

    public AsyncCmdExecutor(cmd command, cmdProcessListener listener) {
        this.command = command;
        this.listener = listener;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int exitCode = command.owner.run(command);
                CmdService.FFCMD_Finished(exitCode == 0 ? command.outputPath : String.valueOf(exitCode));
                if (listener != null) {
                    if (exitCode == 0) {
                        listener.onSuccess(command.outputPath);
                    } else {
                        listener.onFailure(exitCode);
                    }
                }
            }
        }, "ffmpeg-cmd").start();
    }
}
