package com.norbelia.sina.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norbelia.sina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void articleScreenShowsTitleAndReward() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "http://app.example/index.php/Article/show/id/3")
                .putExtra("title", "今日要闻")
                .putExtra("price", "5")
                .putExtra("tab_index", "0");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        assertEquals("今日要闻", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("每好友阅读 +5", ((TextView) activity.findViewById(R.id.share_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_btn).getVisibility());
    }
}
