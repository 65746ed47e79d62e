package app.core.base.common.shared.lib.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base that is registered on the event bus from onCreate to onDestroy, so a subclass's
 * {@code @Subscribe} methods get the app's events while the fragment lives (also while its screen
 * is covered by another one).
 */
public class BaseFragment extends Fragment
{
    /** The activity the fragment is attached to, or null while detached. */
    public FragmentActivity getLifecycleActivity()
    {
        return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // EventBus throws when a subscriber registers twice, hence the check. register also throws
        // for a class without any @Subscribe method.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy so no event reaches a fragment being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
