/*
 * Robolectric tests for the appeal and news list screens. Each test opens an activity, waits for
 * its first page, then checks row texts, paging through the PullToRefreshListView and the detail
 * activities that row clicks start. Rows are read by asking the adapter for a fresh view and
 * collecting its texts with Stage.texts.
 */
package com.example.buaahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.buaahelper.Activity.appealActivity;
import com.example.buaahelper.Activity.informActivity;
import com.example.buaahelper.Activity.observeAppealActivity;
import com.example.buaahelper.Activity.observeInformActivity;
import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.pullrefresh.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampusListsTest {
    private Activity activity;
    private PullToRefreshListView pullList;
    private ListView list;

    @Before
    public void start() {
        Stage.standIns();
        new userInformation().initialize(RuntimeEnvironment.getApplication());
    }

    private void open(Class<? extends Activity> type) {
        activity = Robolectric.buildActivity(type).setup().get();
        shown();
    }

    // the list now shown, once its first load has answered
    private void shown() {
        Stage.idleFor(600);
        pullList = activity.findViewById(R.id.id_pullListView);
        list = pullList.getRefreshableView();
        // Waits, within the 20000 limit, for rows to arrive and for the header refresh to end, and
        // fails if either never happens.
        assertTrue(Stage.idleUntil(() -> list.getCount() > 0 && !pullList.isPullRefreshing(), 20000));
    }

    private List<String> row(int position) {
        return Stage.texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void allAppealsLoadByPagesAndOpenTheirDetails() {
        open(appealActivity.class);
        assertEquals(10, list.getCount());
        assertEquals(List.of("@教务处", "张阳   ", "2015-11-20"), row(0));

        // Scrolls to the last row so the list reports it is at the bottom, then drags from 300 to
        // 20 to pull the footer and load a next page of two rows.
        list.setSelection(list.getCount() - 1);
        Stage.idle();
        Stage.drag(pullList, 300, 20);
        assertTrue(Stage.idleUntil(() -> list.getCount() == 12, 20000));

        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The intent captured from the click is replayed into the detail activity to check what
        // that activity shows.
        Activity appeal = Robolectric.buildActivity(observeAppealActivity.class, details).setup().get();
        assertEquals(List.of("Back", "王磊", "2015-11-19"), Stage.texts(appeal.getWindow().getDecorView()));
    }

    @Test
    public void refreshingAddsNoRowTwice() {
        open(appealActivity.class);
        Stage.drag(pullList, 20, 400);
        assertTrue(pullList.isPullRefreshing());
        assertTrue(Stage.idleUntil(() -> !pullList.isPullRefreshing(), 20000));
        // A refresh must replace the first page rather than append to it, so the count stays at
        // one page.
        assertEquals(10, list.getCount());
    }

    @Test
    public void myAppealsListTheStoredStudents() {
        userInformation.setUserIdAndKeyOfJiaoWu("14061001", "sso12345", "1");
        open(appealActivity.class);
        // The right-half button switches to the signed-in user's own appeals, which load as a new
        // first page.
        activity.findViewById(R.id.id_button_rightHalf).performClick();
        shown();
        assertEquals(2, list.getCount());
        assertEquals(List.of("@图书馆", "张阳   ", "2015-11-18"), row(1));
    }

    @Test
    public void newsLoadWithPicturesThenTheNextPageAtTheEnd() {
        open(informActivity.class);
        assertEquals(5, list.getCount());
        ImageView picture = list.getChildAt(0).findViewById(R.id.id_image_news1);
        // Pictures load asynchronously, so the test waits until the image view holds a decoded
        // bitmap.
        assertTrue(Stage.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null, 20000));

        // At most four drags, each followed by idling, until the fifth row is visible and the
        // scroll at the end loads two more rows.
        for (int i = 0; i < 4 && list.getLastVisiblePosition() < 4; i++) {
            Stage.drag(pullList, 400, 0);
            Stage.idleFor(3000);
        }
        assertTrue(Stage.idleUntil(() -> list.getCount() == 7, 20000));
        assertEquals("2015-11-05", row(5).get(0));

        // Clicking the id_news_row2 part of the first row must start the story screen with that
        // item's link under the fragment key.
        list.getAdapter().getView(0, null, list).findViewById(R.id.id_news_row2).performClick();
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(observeInformActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("http://news.example.edu/2", story.getStringExtra("com.example.Fragment.newsListFragment"));
    }
}
