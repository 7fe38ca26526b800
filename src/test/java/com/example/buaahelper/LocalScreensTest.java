/*
 * Robolectric tests that drive baseActivity and the screens it opens: the back-key path through
 * the fragments of the mine tab, the campus rows that start activities, the school bus timetable
 * and which departures it highlights at a chosen local time, profile edits kept in the activity's
 * preferences, and the about-us page. Each test gets a fresh activity from start, after
 * Stage.standIns. The tap and back helpers run the main looper after every action, so fragment
 * changes are in place before shown() is checked. Tests that move the clock change the JVM default
 * time zone and put it back in a finally block.
 */
package com.example.buaahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.buaahelper.Activity.appealActivity;
import com.example.buaahelper.Activity.campusMapActivity;
import com.example.buaahelper.Activity.gradeActivity;
import com.example.buaahelper.Activity.informActivity;
import com.example.buaahelper.Activity.myInformationActivity;
import com.example.buaahelper.Activity.schoolBusActivity;
import com.example.buaahelper.Fragment.aboutUsFragment;
import com.example.buaahelper.Fragment.feedbackFragment;
import com.example.buaahelper.Fragment.holidayFragment;
import com.example.buaahelper.Fragment.mapFragment;
import com.example.buaahelper.Fragment.mineFragment;
import com.example.buaahelper.Fragment.modifyFragment;
import com.example.buaahelper.Fragment.userFragment;
import com.example.buaahelper.Fragment.workdayFragment;
import com.example.buaahelper.Tools.tabButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {
    /**
     * Rebuilt for every test in start, so no fragment stack or view state carries over between
     * tests.
     */
    private baseActivity activity;

    @Before
    public void start() {
        // Runs before the activity is built, so setup (onCreate through onResume) already sees
        // whatever it sets up.
        Stage.standIns();
        activity = Robolectric.buildActivity(baseActivity.class).setup().get();
    }

    /**
     * The fragment now in the id_content container, or null if none has been added.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.id_content);
    }

    /**
     * The click's fragment change runs through the main looper, so the idle step is needed;
     * without it shown() can still return the previous fragment.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        Stage.idle();
    }

    /**
     * Idles for the same reason as tap: the back press pops the fragment stack through the looper.
     */
    private void back() {
        activity.onBackPressed();
        Stage.idle();
    }

    /**
     * Every profile row includes the same child layout, so the right-hand text is looked up inside
     * the given row and not from the activity root, where the first id_text_right would win.
     */
    private String rowValue(int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.id_text_right)).getText().toString();
    }

    /**
     * Mode 0 is the activity's private preferences file; the tests read and write the profile keys
     * NAME, COLLEGE and AUTOGRAPH here.
     */
    private SharedPreferences profile() {
        return activity.getPreferences(0);
    }

    /**
     * Goes three levels deep (mine, profile, edit) and expects each back press to pop exactly one
     * level. Feedback and about-us each return to mine after one back. Only a back press on mine
     * itself finishes the activity.
     */
    @Test
    public void backKeyGoesEditThenProfileThenMineThenLeaves() {
        tap(R.id.id_linearlayout_mine);
        tap(R.id.id_row_me);
        tap(R.id.id_name);
        assertTrue(shown() instanceof modifyFragment);
        back();
        assertTrue(shown() instanceof userFragment);
        back();
        assertTrue(shown() instanceof mineFragment);
        tap(R.id.id_feedback);
        assertTrue(shown() instanceof feedbackFragment);
        back();
        assertTrue(shown() instanceof mineFragment);
        tap(R.id.id_aboutus);
        assertTrue(shown() instanceof aboutUsFragment);
        back();
        assertTrue(shown() instanceof mineFragment);
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the inner id_row of each campus row. getNextStartedActivity removes the intent it
     * returns, so each pass sees only the activity its own click started.
     */
    @Test
    public void campusRowsOpenTheirScreensAndTheMapShows() {
        tap(R.id.id_linearlayout_campus);
        // Parallel to screens: rows[i] must start screens[i].
        int[] rows = {R.id.id_row_appeal, R.id.id_row_inform, R.id.id_row_grade, R.id.id_row_map, R.id.id_row_schoolbus};
        Class<?>[] screens = {appealActivity.class, informActivity.class, gradeActivity.class, campusMapActivity.class,
            schoolBusActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).findViewById(R.id.id_row).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The map screen is built on its own, because a started intent is only recorded and never
        // launched. Its fragment's root view must be an ImageView that already holds a drawable.
        Activity map = Robolectric.buildActivity(campusMapActivity.class).setup().get();
        Fragment shown = map.getFragmentManager().findFragmentById(R.id.id_contentofmap);
        assertTrue(shown instanceof mapFragment);
        assertNotNull(((ImageView) shown.getView()).getDrawable());
    }

    /**
     * Sets local time to 06:30 and then checks which tab opens. The day of the week is read
     * through the same shifted default zone, so it agrees with the activity's view of the day even
     * when the shift crosses midnight in GMT.
     */
    @Test
    public void schoolBusOpensOnTodaysKindOfDayAndHighlightsTheNextBuses() {
        TimeZone zone = TimeZone.getDefault();
        clock(6, 30);
        try {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            boolean workday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
            Activity bus = Robolectric.buildActivity(schoolBusActivity.class).setup().get();
            tabButton workdayTab = bus.findViewById(R.id.id_button_leftHalf);
            tabButton holidayTab = bus.findViewById(R.id.id_button_rightHalf);
            assertEquals(workday ? "工作日" : "假日", (workday ? workdayTab : holidayTab).getText().toString());
            assertEquals(Color.WHITE, (workday ? workdayTab : holidayTab).getCurrentTextColor());
            Fragment shown = bus.getFragmentManager().findFragmentById(R.id.id_content);
            assertTrue(workday ? shown instanceof workdayFragment : shown instanceof holidayFragment);

            // Clicking each tab in turn shows its list. At 06:30 the workday list highlights three
            // departures and the holiday list two, in view order.
            workdayTab.performClick();
            Stage.idle();
            assertEquals(List.of("07:10", "07:15", "08:30"), highlighted(bus));
            holidayTab.performClick();
            Stage.idle();
            assertEquals(Color.WHITE, holidayTab.getCurrentTextColor());
            assertEquals(List.of("08:30", "09:30"), highlighted(bus));
        } finally {
            // Restores the zone even when an assertion fails, so later tests run on the real local
            // time.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Each row gives a clock time followed by the workday departures expected in highlight, in the
     * order they appear on screen. At 16:35, for example, 19:30 is listed before 16:40.
     */
    @Test
    public void workdayHighlightsTheNextBusOnceOneHasLeft() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The last row expects 17:40 twice: highlighted collects every text equal to 17:40,
            // and every such text resolves to the same id_17_40 view, so both matches count.
            String[][] next = {{"07:20", "09:10", "08:30"}, {"08:45", "09:10", "10:20"}, {"13:30", "14:30", "15:40"},
                {"16:35", "19:30", "16:40"}, {"16:45", "19:30", "17:40", "17:40"}};
            for (String[] at : next) {
                // Splits "HH:MM" at fixed positions; "07:20" gives hour 7 and minute 20.
                clock(Integer.parseInt(at[0].substring(0, 2)), Integer.parseInt(at[0].substring(3)));
                Activity bus = Robolectric.buildActivity(schoolBusActivity.class).setup().get();
                bus.findViewById(R.id.id_button_leftHalf).performClick();
                Stage.idle();
                // The clock time is the assertion message, so a failure names the row that broke.
                assertEquals(at[0], List.of(at).subList(1, at.length), highlighted(bus));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // makes the local time hour:minute
    private static void clock(int hour, int minute) {
        // Finds how far ahead of GMT the target time is, in minutes, and wraps the result into
        // 0–1439. Example: GMT 22:00 with target 06:30 gives (390 − 1320 + 1440) % 1440 = 510,
        // which becomes the zone GMT+08:30.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int minutes = ((hour * 60 + minute) - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", minutes / 60, minutes % 60)));
    }

    /**
     * Walks every shown text under id_content in view order and turns "07:10" into the resource
     * name id_07_10. Texts with no such id (getIdentifier returns 0), such as headings, are
     * skipped. A time counts only when its view has exactly the highlight colour the test expects.
     */
    private static List<String> highlighted(Activity bus) {
        List<String> times = new ArrayList<>();
        for (String time : Stage.texts(bus.findViewById(R.id.id_content))) {
            int id = bus.getResources().getIdentifier("id_" + time.replace(':', '_'), "id", bus.getPackageName());
            if (id != 0 && ((TextView) bus.findViewById(id)).getCurrentTextColor() == Color.argb(255, 71, 154, 199)) {
                times.add(time);
            }
        }
        return times;
    }

    /**
     * Starts from empty preferences: mine shows the unfilled placeholder for the name and after
     * the signature prefix, and each of the six profile rows shows it too. Four rows are then
     * edited by typing and saving with id_text_right, and each save must return to the profile.
     */
    @Test
    public void profileEditsShowOnTheProfileAndOnMine() {
        tap(R.id.id_linearlayout_mine);
        assertEquals("未填写", ((TextView) activity.findViewById(R.id.id_text_name)).getText().toString());
        assertEquals("个性签名：未填写", ((TextView) activity.findViewById(R.id.id_text_autograph)).getText().toString());
        tap(R.id.id_row_me);
        int[] rows = {R.id.id_name, R.id.id_gender, R.id.id_autograph, R.id.id_timeofenrollment, R.id.id_graduate,
            R.id.id_college};
        for (int row : rows) {
            assertEquals("未填写", rowValue(row));
        }

        int[] edited = {R.id.id_name, R.id.id_autograph, R.id.id_timeofenrollment, R.id.id_college};
        String[] values = {"欧阳娜娜娜娜娜娜娜娜娜", "每天进步一点点", "2014", "计算机学院"};
        for (int i = 0; i < edited.length; i++) {
            tap(edited[i]);
            ((EditText) activity.findViewById(R.id.id_editText_modify)).setText(values[i]);
            tap(R.id.id_text_right);
            assertTrue(shown() instanceof userFragment);
        }
        assertEquals("欧阳娜娜娜娜娜娜娜娜...", rowValue(R.id.id_name));
        assertEquals("每天进步一点点", rowValue(R.id.id_autograph));
        assertEquals("2014", rowValue(R.id.id_timeofenrollment));
        assertEquals("计算机学院", rowValue(R.id.id_college));

        tap(R.id.id_gender);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Stage.idle();
        assertEquals("女", rowValue(R.id.id_gender));
        tap(R.id.id_graduate);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Stage.idle();
        assertEquals("是", rowValue(R.id.id_graduate));

        // The back button leads to mine, which must show the edited name and signature, so mine
        // reads the stored values again each time it is shown.
        tap(R.id.id_image_backButton);
        assertTrue(shown() instanceof mineFragment);
        assertEquals("欧阳娜娜娜娜娜娜娜娜...", ((TextView) activity.findViewById(R.id.id_text_name)).getText().toString());
        assertEquals("个性签名：每天进步一点点", ((TextView) activity.findViewById(R.id.id_text_autograph)).getText().toString());
    }

    /**
     * Writes NAME, plus COLLEGE as an empty string, before the profile is opened. An empty college
     * must show the placeholder row but an empty edit box. Saving the college must leave NAME
     * alone.
     */
    @Test
    public void anEditSavesOnlyItsOwnFieldAndBackSavesNothing() {
        // commit writes at once, so the values are stored before the profile screen reads them.
        profile().edit().putString("NAME", "张阳").putString("COLLEGE", "").commit();
        tap(R.id.id_linearlayout_mine);
        tap(R.id.id_row_me);
        assertEquals("未填写", rowValue(R.id.id_college));
        tap(R.id.id_college);
        assertEquals("", ((EditText) activity.findViewById(R.id.id_editText_modify)).getText().toString());
        ((EditText) activity.findViewById(R.id.id_editText_modify)).setText("仪器学院");
        tap(R.id.id_text_right);
        assertEquals("张阳", profile().getString("NAME", null));
        assertEquals("仪器学院", profile().getString("COLLEGE", null));
        // Exactly two keys means the save stored no other fields, not even placeholders for the
        // rows never edited.
        assertEquals(2, profile().getAll().size());

        tap(R.id.id_name);
        assertEquals("张阳", ((EditText) activity.findViewById(R.id.id_editText_modify)).getText().toString());
        ((EditText) activity.findViewById(R.id.id_editText_modify)).setText("李娜");
        // Leaving the edit screen with the back button must discard the typed name; the row still
        // shows the stored one.
        tap(R.id.id_image_backButton);
        assertTrue(shown() instanceof userFragment);
        assertEquals("张阳", rowValue(R.id.id_name));
    }

    @Test
    public void mineCutsALongSignatureLineAtFifteenCharacters() {
        // An empty NAME shows the placeholder, the same as a missing one. The signature line,
        // prefix plus eleven characters, is 16 characters long and is cut to its first 15 followed
        // by "...".
        profile().edit().putString("NAME", "").putString("AUTOGRAPH", "一二三四五六七八九十甲").commit();
        tap(R.id.id_linearlayout_mine);
        assertEquals("未填写", ((TextView) activity.findViewById(R.id.id_text_name)).getText().toString());
        assertEquals("个性签名：一二三四五六七八九十...", ((TextView) activity.findViewById(R.id.id_text_autograph)).getText().toString());
    }

    @Test
    public void aboutUsListsTheTeamAndMyInformationOpens() {
        tap(R.id.id_linearlayout_mine);
        tap(R.id.id_aboutus);
        // The page's first text must be its heading, and it must contain the team lines checked
        // below.
        List<String> texts = Stage.texts(activity.findViewById(R.id.id_content));
        assertEquals("关于我们", texts.get(0));
        assertTrue(texts.contains("李明博士 计算机学院 产品负责人"));
        assertTrue(texts.contains("杨帆 新媒体艺术与设计学院 UI设计师"));
        tap(R.id.id_image_backButton);
        assertTrue(shown() instanceof mineFragment);

        // Built on its own; its whole decor view shows only its title text.
        Activity mine = Robolectric.buildActivity(myInformationActivity.class).setup().get();
        assertEquals(List.of("我的信息"), Stage.texts(mine.getWindow().getDecorView()));
    }
}
