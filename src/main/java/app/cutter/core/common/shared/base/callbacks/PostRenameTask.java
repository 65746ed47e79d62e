package app.cutter.core.common.shared.base.callbacks;

import android.app.Activity;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs after a rename: tells the lists on the event bus ("fileren") and closes the rename screen.
 */
public class PostRenameTask implements Runnable
{
    private final Activity activity;

    public PostRenameTask(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Posted before finish, so the subscribed lists learn of the rename while this screen
        // closes.
        EventBus.getDefault().post("fileren");
        activity.finish();
    }
}
