package io.tm.kids.stream.network;

import android.os.Message;

import androidx.fragment.app.FragmentManager;

import io.tm.kids.stream.base.BaseActivity;

/**
 * Network calls answer the screen that asked through ApiListener.
 */
public class Api {

    public interface ApiListener {
        BaseActivity getApiActivity();

        FragmentManager getApiFragmentManager();

        void handleApiMessage(Message msg);
    }
}
