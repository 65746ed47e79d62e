package audio.converter.video.cutter.mp3.cutter.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import audio.converter.video.cutter.mp3.cutter.R;

import mp3.converter.video.converter.natives.VideoToMp3;

/**
 * Cuts one video with ffmpeg on a worker thread. Extras: inputFileName, outputFileName, start and
 * duration (whole seconds), type ("trim") and messenger; when ffmpeg ends it replies through the
 * messenger with a Message whose data has "text".
 */
public class VideoTrimmingService extends IntentService {

    public VideoTrimmingService() {
        super("VideoTrimmingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or any type other than "trim", does nothing.
        if (intent == null || !"trim".equals(intent.getStringExtra("type"))) {
            return;
        }
        String input = intent.getStringExtra("inputFileName");
        String output = intent.getStringExtra("outputFileName");
        int start = intent.getIntExtra("start", 0);
        int duration = intent.getIntExtra("duration", 0);
        // -ss placed before -i seeks the input; both numbers are whole seconds. Example: start 12,
        // duration 30 keeps 12 s to 42 s.
        String[] command = { "ffmpeg", "-ss", "" + start, "-i", input, "-t", "" + duration, output };
        // This call blocks the service's worker thread until ffmpeg ends; 0 means success.
        int result = new VideoToMp3().myCommand_(command, command.length);

        Messenger messenger = intent.getParcelableExtra("messenger");
        // Without a messenger the result is not reported to anyone.
        if (messenger != null) {
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.putString("text", getString(result == 0 ? R.string.trim_done : R.string.try_again));
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
