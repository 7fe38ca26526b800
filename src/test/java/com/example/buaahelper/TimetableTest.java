/*
 * Robolectric tests for the timetable path: the syllabus tab's ScheduleView and the class details
 * screen, combineClass merging, the jiaoWu login in its undergraduate and graduate forms, and the
 * grades screen. Timetables are stored as JSON strings built by classJson through
 * userInformation's static setters, and the screens read them back from there. Saves are judged by
 * the toast they raise, and Stage.unreachable reruns a save with no connection getting through.
 * main is set by syllabus and used afterwards by details and the pause/resume refresh.
 */
package com.example.buaahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.buaahelper.Activity.classDetailsActivity;
import com.example.buaahelper.Activity.gradeActivity;
import com.example.buaahelper.Activity.jiaoWuLoginActivity;
import com.example.buaahelper.Fragment.ScheduleView;
import com.example.buaahelper.Information.userInformation;
import com.example.buaahelper.Tools.generalClass;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by syllabus(); details() and the pause/resume step use this same activity, so syllabus()
     * must run first.
     */
    private ActivityController<baseActivity> main;

    @Before
    public void start() {
        Stage.standIns();
        // Re-initialises userInformation with the test application before each test, because the
        // tests read and write its data through static calls.
        new userInformation().initialize(app);
    }

    /**
     * The idle after the tab click lets the syllabus fragment attach, so findViewById can find the
     * ScheduleView.
     */
    private ScheduleView syllabus() {
        main = Robolectric.buildActivity(baseActivity.class).setup();
        main.get().findViewById(R.id.id_linearlayout_syllabus).performClick();
        Stage.idle();
        return main.get().findViewById(R.id.scheduleView);
    }

    /**
     * The right-hand tab switches the login screen to the graduate form, which has the code image.
     */
    private jiaoWuLoginActivity login(boolean graduate) {
        jiaoWuLoginActivity login = Robolectric.buildActivity(jiaoWuLoginActivity.class).setup().get();
        if (graduate) {
            login.findViewById(R.id.id_button_rightHalf).performClick();
            Stage.idle();
        }
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks save and waits up to 20 s for a toast; returns its text, or null if none shows in
     * that time.
     */
    private static String save(Activity activity) {
        return Stage.toastAfter(() -> activity.findViewById(R.id.id_button_save).performClick());
    }

    /**
     * Each class block is a TextView whose first line is the class name. Matching name plus "\n"
     * keeps one name from matching a longer one that starts with it. Returns null when no block
     * matches.
     */
    private static View block(ScheduleView schedule, String name) {
        for (int i = 0; i < schedule.getChildCount(); i++) {
            if (((TextView) schedule.getChildAt(i)).getText().toString().startsWith(name + "\n")) {
                return schedule.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Each row is "name|classroom|day|jie|se|teacher". The pipe is escaped because split takes a
     * regex. The six parts fill the six %s in order, and time is always 1-16周. Example:
     * "A|R1|1|3|2|T1" gives name A, classroom R1, day 1, jie 3, se 2, teacher T1.
     */
    private static String classJson(String... rows) {
        StringBuilder data = new StringBuilder();
        for (String row : rows) {
            String[] f = row.split("\\|");
            // The (Object[]) cast spreads the split parts as the format arguments instead of
            // passing the array as one argument.
            data.append(data.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\",\"classroom\":\"%s\",\"day\":\"%s\",\"jie\":\"%s\",\"se\":\"%s\",\"time\":\"1-16周\",\"teacher\":\"%s\"}",
                    (Object[]) f));
        }
        return "{\"state\":\"success\",\"message\":\"\",\"data\":[" + data + "]}";
    }

    /**
     * The block click only records an intent, so the details activity is built from that intent
     * here.
     */
    private Activity details(ScheduleView schedule, String name) {
        block(schedule, name).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(classDetailsActivity.class, intent).setup().get();
    }

    /**
     * Two rows of the same class on day 3, jie 1 with se 2 and jie 3 with se 2, must show as one
     * block. The row with day 0 and jie -1 must get no block at all.
     */
    @Test
    public void syllabusShowsStoredClassesAndTheirDetails() {
        String teachers = "王芳 李明 赵敏 孙强 周杰";
        userInformation.setTempOfClass(classJson("编译原理|主M101|3|1|2|" + teachers,
                "编译原理|主M101|3|3|2|" + teachers, "科研课堂|无|0|-1|0|郑华"));
        ScheduleView schedule = syllabus();
        assertNotNull(block(schedule, "编译原理"));
        assertEquals(null, block(schedule, "科研课堂"));

        // The two touching rows merge into periods 1–4 (from 1, four periods), so se acts as a
        // count. Five teachers are shown as the first three followed by 等.
        assertEquals(List.of("编译原理", "上课地点", "主M101", "教师", "王芳 李明 赵敏 等", "上课时间", "周三 1-4节"),
                Stage.texts(details(schedule, "编译原理").getWindow().getDecorView()));

        // The title bar's left text opens the jiaoWu login screen.
        main.get().findViewById(R.id.id_titlebar).findViewById(R.id.id_text_left).performClick();
        assertEquals(jiaoWuLoginActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The three T1/R1 rows (jie 3, 1 and 5, each se 2) touch, so they merge into one entry
     * starting at jie 1 with se 6, even though jie 3 is listed first. The jie 7 row touches them
     * but has another teacher, and the jie 9 row has another classroom, so both stay separate:
     * three entries in all.
     */
    @Test
    public void combineClassMergesOnlyTouchingPeriodsOfTheSameClass() {
        generalClass.classOfReturn classes = new Gson().fromJson(classJson(
                "A|R1|1|3|2|T1", "A|R1|1|1|2|T1", "A|R1|1|5|2|T1", "A|R1|1|7|2|T2", "A|R2|1|9|2|T1"),
                generalClass.classOfReturn.class);
        List<generalClass.data_vector> merged = new generalClass().combineClass(classes.data);
        assertEquals(3, merged.size());
        assertEquals("1", merged.get(0).jie);
        assertEquals("6", merged.get(0).se);
        assertEquals("T2", merged.get(1).teacher);
        assertEquals("R2", merged.get(2).classroom);
    }

    @Test
    public void teacherTextKeepsShortListsWhole() {
        userInformation.setTempOfClass(classJson("体育|体育馆|7|8|2|杨帆 何平"));
        ScheduleView schedule = syllabus();
        List<String> texts = Stage.texts(details(schedule, "体育").getWindow().getDecorView());
        // Two teachers are listed whole. Day 7 shows as 周日, and jie 8 with se 2 shows as periods
        // 8–9.
        assertTrue(texts.containsAll(List.of("杨帆 何平", "周日 8-9节")));
    }

    /**
     * Works through the undergraduate save results in order: empty account, wrong password (which
     * also clears the key box), no connection, then success, which finishes the screen.
     * pause().resume() on the main activity makes the syllabus show the newly stored classes. The
     * stored timetable and grades are then checked directly.
     */
    @Test
    public void undergraduateLoginStoresTheTimetableAndGrades() {
        ScheduleView schedule = syllabus();
        jiaoWuLoginActivity login = login(false);
        type(login, R.id.id_edittext_account, "");
        assertEquals("请输入账号和密码", save(login));
        type(login, R.id.id_edittext_account, "14061001");
        type(login, R.id.id_edittext_key, "wrong");
        assertEquals("连接统一认证错误（请检查用户名和密码）", save(login));
        assertEquals("", ((EditText) login.findViewById(R.id.id_edittext_key)).getText().toString());

        type(login, R.id.id_edittext_key, "sso12345");
        assertEquals("获取课表失败，请检查网络", Stage.unreachable(() -> save(login)));
        type(login, R.id.id_edittext_key, "sso12345");
        assertEquals("获取课表成功", save(login));
        assertTrue(login.isFinishing());
        main.pause().resume();
        assertNotNull(block(schedule, "数据结构"));
        assertEquals("1", userInformation.getTempOfClass()[0].jie);
        assertEquals("92", userInformation.getGrade()[0].score);

        // the answer comes after the login screen is gone
        ActivityController<jiaoWuLoginActivity> gone = Robolectric.buildActivity(jiaoWuLoginActivity.class).setup();
        // This screen is destroyed right after its save click, while the login request may still
        // be running.
        gone.get().findViewById(R.id.id_button_save).performClick();
        gone.pause().stop().destroy();
        // Waits up to 20 s until no thread whose class is named ThreadOfLogin_Bachelor is left.
        // The idle that follows runs whatever that thread posted to the destroyed screen, and the
        // test fails if that throws.
        assertTrue(Stage.idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("ThreadOfLogin_Bachelor")), 20000));
        Stage.idle();
    }

    @Test
    public void storedAccountAndTermRefillBothLoginForms() {
        // Stores account, key and term "0", which both the undergraduate and the graduate form
        // must show on opening.
        userInformation.setUserIdAndKeyOfJiaoWu("14061001", "sso12345", "0");
        for (boolean graduate : new boolean[] {false, true}) {
            jiaoWuLoginActivity login = login(graduate);
            assertEquals("14061001", ((EditText) login.findViewById(R.id.id_edittext_account)).getText().toString());
            assertEquals("sso12345", ((EditText) login.findViewById(R.id.id_edittext_key)).getText().toString());
            assertEquals(0, ((NumberPicker) login.findViewById(R.id.id_numberpicker_term)).getValue());
        }
    }

    /**
     * Waits for the first code image, then checks the prompts for missing account and missing
     * code, then a failed save with no connection.
     */
    @Test
    public void graduateLoginWithTheDrawnCodeStoresTheTerm() {
        jiaoWuLoginActivity login = login(true);
        ImageView code = login.findViewById(R.id.id_imageview_securitycode);
        assertTrue(Stage.idleUntil(() -> code.getDrawable() != null, 20000));
        assertEquals("请输入账号和密码", save(login));
        type(login, R.id.id_edittext_account, "SY1506101");
        type(login, R.id.id_edittext_key, "gs123456");
        assertEquals("请输入验证码", save(login));
        type(login, R.id.id_edittext_securitycode, StandIns.lastCaptcha());
        assertEquals("获取课表失败，请检查网络", Stage.unreachable(() -> save(login)));

        Drawable first = code.getDrawable();
        // Picks a code certain to differ from the real one: "0001" when the real code is "0000",
        // and "0000" otherwise.
        type(login, R.id.id_edittext_securitycode, StandIns.lastCaptcha().equals("0000") ? "0001" : "0000");
        assertEquals("验证码输入错误", save(login));
        // A wrong code must load a new image, told apart by drawable identity. A wrong password
        // loads yet another image and clears the key box. StandIns.lastCaptcha is read again each
        // time so it matches the newest image.
        assertTrue(Stage.idleUntil(() -> code.getDrawable() != first, 20000));
        Drawable second = code.getDrawable();
        type(login, R.id.id_edittext_securitycode, StandIns.lastCaptcha());
        type(login, R.id.id_edittext_key, "wrong");
        assertEquals("没有该用户或者密码错误", save(login));
        assertEquals("", ((EditText) login.findViewById(R.id.id_edittext_key)).getText().toString());
        assertTrue(Stage.idleUntil(() -> code.getDrawable() != second, 20000));
        type(login, R.id.id_edittext_securitycode, StandIns.lastCaptcha());
        type(login, R.id.id_edittext_key, "gs123456");
        // Success must finish the screen and store the classes, the account and the grades.
        assertEquals("课表获取成功~", save(login));
        assertTrue(login.isFinishing());
        assertEquals("矩阵理论", userInformation.getTempOfClass()[0].name);
        assertEquals("SY1506101", userInformation.getUserIdAndKeyOfJiaoWu()[0]);
        assertEquals("自然辩证法", userInformation.getGrade()[0].name);
    }

    @Test
    public void graduateLoginBeforeAnyCodeImageAsksForTheCode() {
        // The screen is opened and left to idle with no connection getting through, so the code
        // image never loads. Any code typed afterwards must then be rejected.
        jiaoWuLoginActivity login = Stage.unreachable(() -> {
            jiaoWuLoginActivity screen = login(true);
            ImageView code = screen.findViewById(R.id.id_imageview_securitycode);
            Stage.idleUntil(() -> code.getDrawable() != null, 20000);
            return screen;
        });
        type(login, R.id.id_edittext_account, "SY1506101");
        type(login, R.id.id_edittext_key, "gs123456");
        type(login, R.id.id_edittext_securitycode, "1234");
        assertEquals("验证码输入错误", save(login));
    }

    @Test
    public void graduateWithoutClassesInTheTermIsTold() {
        jiaoWuLoginActivity login = login(true);
        ImageView code = login.findViewById(R.id.id_imageview_securitycode);
        assertTrue(Stage.idleUntil(() -> code.getDrawable() != null, 20000));
        type(login, R.id.id_edittext_account, "SY1506102");
        type(login, R.id.id_edittext_key, "gs654321");
        type(login, R.id.id_edittext_securitycode, StandIns.lastCaptcha());
        // An account with no classes in the term gets its own message, and no timetable is stored.
        assertEquals("亲，你的课表为空哦~", save(login));
        assertEquals(null, userInformation.getTempOfClass());
    }

    @Test
    public void gradesListTheStoredGradesOrTheBlankView() {
        // With no grades stored the blank view shows. Once grades are stored, a new grades screen
        // hides it.
        Activity grades = Robolectric.buildActivity(gradeActivity.class).setup().get();
        assertEquals(View.VISIBLE, grades.findViewById(R.id.id_relativelayout_blank).getVisibility());
        userInformation.setTempOfGrade("{\"state\":\"success\",\"data\":[{\"name\":\"高等数学\",\"score\":\"92\"}]}");
        grades = Robolectric.buildActivity(gradeActivity.class).setup().get();
        assertFalse(grades.findViewById(R.id.id_relativelayout_blank).getVisibility() == View.VISIBLE);
        ListView list = grades.findViewById(R.id.id_listview_grade);
        // getView with a null convertView builds a new row for position 0, whose texts must be the
        // name and then the score.
        assertEquals(List.of("高等数学", "92"), Stage.texts(list.getAdapter().getView(0, null, list)));
    }
}
