/*
 * Shows a loading screen until a FinishEvent arrives on the app's EventBus, then hides the
 * indicator and closes. The subscription starts in onCreate and ends in onDestroy with the same
 * event class. onClick handles no view ids, and onResume and onPause report to Umeng analytics.
 */
package com.norbelia.sina.activity;

import android.os.Bundle;
import android.view.View;

import com.norbelia.sina.R;
import com.norbelia.sina.base.BaseActivity;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.umeng.analytics.MobclickAgent;

public class HomeBgActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HomeBgActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bg);

        EventBus.getDefault().register(this, Events.FinishEvent.class);
        showLoading(true);
    }


    /**
     * Runs for the FinishEvent type registered in onCreate; it hides the indicator shown there
     * before closing.
     */
    public void onEvent(Events.FinishEvent e) {
        hideLoading();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same event class that was registered, so the bus stops delivering to the
        // destroyed activity.
        EventBus.getDefault().unregister(this, Events.FinishEvent.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
