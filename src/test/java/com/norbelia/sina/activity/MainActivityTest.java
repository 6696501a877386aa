package com.norbelia.sina.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.frame.HelperFragment;
import com.norbelia.sina.frame.MoneyFragment;
import com.norbelia.sina.frame.MyFragment;
import com.norbelia.sina.frame.PakageFragment;
import com.norbelia.sina.frame.TaskFragment;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.norbelia.sina.frame.TaskFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void start() throws Exception {
        BackendServer.start();
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.main_pager);
    }

    // the pages leave the static EventBus with the activity
    @After
    public void stop() {
        controller.destroy();
    }

    @Test
    public void startShowsFivePagesCategoriesAndFirstArticlePage() throws Exception {
        Class<?>[] pages = {PakageFragment.class, TaskFragment.class, MyFragment.class, MoneyFragment.class, HelperFragment.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], pager.getAdapter().instantiateItem(pager, i).getClass());
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.list_tab);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.content_list);
        until(() -> tabs.getTabCount() > 0 && list.getAdapter().getItemCount() > 0);

        assertEquals(4, tabs.getTabCount());
        assertEquals("热门推荐", tabs.getTabAt(0).getText());
        assertEquals("社会", tabs.getTabAt(1).getText());
        assertEquals(10, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("城市夜跑路线开放", ((TextView) list.getChildAt(0).findViewById(R.id.content_list_title)).getText().toString());
        assertEquals("社区食堂新菜上线", ((TextView) list.getChildAt(1).findViewById(R.id.content_list_title)).getText().toString());
    }

    @Test
    public void tabBroadcastShowsThatPageAndLoadsTheGivenUrlOnce() {
        String url = "http://app.example/index.php/Money/record";
        activity.sendBroadcast(new Intent("com.norbelia.mychangetab").putExtra("position", "3").putExtra("url", url));
        shadowOf(getMainLooper()).idle();

        assertEquals(3, pager.getCurrentItem());
        assertEquals(url + "/uid/1001", shadowOf((WebView) activity.findViewById(R.id.wv_money)).getLastLoadedUrl());
        assertEquals(AppState.ENCASH_URL, AppState.encashUrl);
    }
}
