/*
 * Hosts the five tab pages in one ViewPager and lets other screens switch tabs by broadcast. The
 * tab receiver moves the pager, stores a resolved address in the AppState field for that position,
 * and posts a ShareEventTwo carrying the position on the app's EventBus. A time-tick receiver is
 * kept alongside it. Both receivers are registered in onCreate and unregistered in onDestroy, so
 * they live exactly as long as the activity. A data URI in the launching intent is handed to
 * SchemaDispatcher once the pages are set up.
 */
package com.norbelia.sina.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.norbelia.sina.R;
import com.norbelia.sina.adapter.CommonViewPagerAdapter;
import com.norbelia.sina.base.BaseActivity;
import com.norbelia.sina.base.SchemaDispatcher;
import com.norbelia.sina.event.EventBus;
import com.norbelia.sina.event.Events;
import com.norbelia.sina.frame.HelperFragment;
import com.norbelia.sina.frame.MoneyFragment;
import com.norbelia.sina.frame.MyFragment;
import com.norbelia.sina.frame.PakageFragment;
import com.norbelia.sina.frame.TaskFragment;
import com.norbelia.sina.receiver.SharePushReceiver;
import com.norbelia.sina.util.AppState;

import java.util.Arrays;
import java.util.List;

// 启动页: 五个页面 (文章, 任务, 我的, 提现, 抽奖) 放在一个 ViewPager 里
public class MainActivity extends BaseActivity {

    private ViewPager pager;
    /**
     * Listens for ACTION_TIME_TICK, which the system sends once a minute and delivers only to
     * receivers registered at runtime, as this one is.
     */
    private final SharePushReceiver pushReceiver = new SharePushReceiver();

    // 页面发来的切换: position 为页面下标, 非空的 url 成为该页面的地址并重新加载
    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must put position as a String, because getStringExtra returns null for an
            // int extra; for example "3" becomes 3 and selects the fourth page.
            int position = Integer.parseInt(intent.getStringExtra("position"));
            pager.setCurrentItem(position);
            String url = intent.getStringExtra("url");
            // An empty url only switches the page: no AppState address changes and no event is
            // posted.
            if (!TextUtils.isEmpty(url)) {
                url = AppState.resolveUrl(url);
                // Position 0 has no stored address, so for it only the event is posted.
                if (position == 1) {
                    AppState.taskPageUrl = url;
                } else if (position == 2) {
                    AppState.myPageUrl = url;
                } else if (position == 3) {
                    AppState.encashUrl = url;
                } else if (position == 4) {
                    AppState.lotteryUrl = url;
                }
                // The event is posted after the AppState field is written, so a subscriber that
                // reads the field sees the new address.
                Events.ShareEventTwo event = new Events.ShareEventTwo();
                event.setPosition(position);
                EventBus.getDefault().post(event);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.main_pager);
        List<Fragment> fragments = Arrays.<Fragment>asList(new PakageFragment(), new TaskFragment(),
                new MyFragment(), new MoneyFragment(), new HelperFragment());
        pager.setAdapter(new CommonViewPagerAdapter(getSupportFragmentManager(), fragments, null));
        // 页面在 onActivityCreated 里注册 EventBus, 只在 onDestroy 注销: 五个页面一直保留, 视图不重建
        pager.setOffscreenPageLimit(fragments.size() - 1);
        // Registered only after pager and its adapter are set, because onReceive uses pager
        // straight away.
        registerReceiver(tabReceiver, new IntentFilter("com.norbelia.mychangetab"));
        registerReceiver(pushReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Only a start that carries a data URI is dispatched; a plain launcher start skips
        // SchemaDispatcher.
        if (getIntent().getData() != null) {
            new SchemaDispatcher(this).dispatch(getIntent().getData());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is removed here; unregistering one that was never
        // registered would throw.
        unregisterReceiver(tabReceiver);
        unregisterReceiver(pushReceiver);
    }
}
