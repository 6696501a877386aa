package com.norbelia.sina.frame;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norbelia.sina.R;
import com.norbelia.sina.activity.HomeBgActivity;
import com.norbelia.sina.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PakageFragmentTest {

    @Test
    public void loadsCategoriesAndFirstArticlePageFromServer() throws Exception {
        BackendServer.start();
        PrefHelper.putString(RuntimeEnvironment.getApplication(), "uid", "1001");
        HomeBgActivity activity = Robolectric.buildActivity(HomeBgActivity.class).setup().get();
        PakageFragment fragment = new PakageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.list_tab);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.content_list);
        for (int i = 0; i < 200 && (tabs.getTabCount() == 0 || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }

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
}
