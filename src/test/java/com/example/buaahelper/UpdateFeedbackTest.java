/*
 * Robolectric tests for the update prompt baseActivity can raise on start, and for the feedback
 * form. updateDialog builds a new activity each time it is called and waits briefly for a dialog.
 * It then resets the dialog shadow, so a second call can return null, meaning no new prompt,
 * rather than the old dialog. The update tests cover the download and installer intent,
 * cancelling, ignoring a version and comparing version codes. The feedback test checks each send
 * result by its toast and the state of the form.
 */
package com.example.buaahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UpdateFeedbackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by updateDialog or by the feedback test, whichever built the most recent activity.
     */
    private baseActivity activity;

    @Before
    public void start() {
        Stage.standIns();
    }

    // the update dialog of a new start, or null when none comes
    private AlertDialog updateDialog() {
        activity = Robolectric.buildActivity(baseActivity.class).setup().get();
        // Waits at most 2 s; when no dialog comes, getLatestAlertDialog stays null and
        // updateDialog returns null.
        Stage.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    @Test
    public void updateDownloadsTheNewReleaseAndStartsTheInstaller() throws Exception {
        AlertDialog dialog = updateDialog();
        assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
        // The positive button starts the download, and the toast that follows names the saved
        // path.
        String toast = Stage.toastAfter(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        File apk = new File(Environment.getExternalStorageDirectory(), "buaaHelperAPK/buaaHelper-1.1.apk");
        assertEquals("文件下载完成, 目录: " + apk.getPath(), toast);
        // The downloaded file must match the file under stubs/data byte for byte, read here as
        // text.
        assertEquals(Files.readString(new File("stubs/data/buaaHelper-1.1.apk").toPath()), Files.readString(apk.toPath()));
        // The installer is a VIEW intent typed as an Android package whose data path is the saved
        // file.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    @Test
    public void aCanceledDownloadStartsNoInstaller() {
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // only the click's own task runs, so the cancel is queued before any answer of the download
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // peek does not remove the intent. No activity may start within 3 s of the cancel.
        assertFalse(Stage.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 3000));
    }

    @Test
    public void anIgnoredVersionIsNotOfferedAgain() {
        AlertDialog dialog = updateDialog();
        // The negative button ignores this version, so the next start must offer nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(null, updateDialog());
    }

    @Test
    public void updateIsOfferedOnlyWhenNewerThanTheAppAndTheIgnoredVersion() {
        // A stored versionNowCode of 1 still lets the offer through.
        app.getSharedPreferences("versionInfo", 0).edit().putInt("versionNowCode", 1).commit();
        assertTrue(updateDialog() != null);
        // Raising the installed package's versionCode to 2 makes the next start offer nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertEquals(null, updateDialog());
    }

    /**
     * Fills both fields, presses send, and returns the toast text.
     */
    private String send(String feedback, String contact) {
        ((EditText) activity.findViewById(R.id.editText_feedback)).setText(feedback);
        ((EditText) activity.findViewById(R.id.editText_contact)).setText(contact);
        return Stage.toastAfter(() -> activity.findViewById(R.id.button1).performClick());
    }

    @Test
    public void feedbackIsSentAndTheFormCleared() {
        activity = Robolectric.buildActivity(baseActivity.class).setup().get();
        activity.findViewById(R.id.id_linearlayout_mine).performClick();
        Stage.idle();
        activity.findViewById(R.id.id_feedback).performClick();
        Stage.idle();
        // The count before sending locates the new entry: the sent feedback must be at index
        // stored, with the text in its first slot.
        int stored = StandIns.FEEDBACK.size();
        assertEquals("发送成功", send("地图打不开", "zy@example.com"));
        assertEquals("地图打不开", StandIns.FEEDBACK.get(stored)[0]);
        assertEquals("", ((EditText) activity.findViewById(R.id.editText_feedback)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.editText_contact)).getText().toString());

        assertEquals("发送失败", send("", "zy@example.com"));
        assertEquals("zy@example.com", ((EditText) activity.findViewById(R.id.editText_contact)).getText().toString());
        assertEquals("网络未连接", Stage.unreachable(() -> send("地图打不开", "zy@example.com")));
        assertFalse(((EditText) activity.findViewById(R.id.editText_feedback)).getText().toString().isEmpty());

        // the answer comes after the user has gone back
        int sent = StandIns.FEEDBACK.size();
        // Sends and goes back at once, so the answer arrives after the form is gone.
        activity.findViewById(R.id.button1).performClick();
        activity.onBackPressed();
        assertTrue(Stage.idleUntil(() -> StandIns.FEEDBACK.size() > sent, 20000));
        // The condition is never true, so this just runs the looper for about a second to deliver
        // the late answer; the test fails if that throws.
        Stage.idleUntil(() -> false, 1000);
    }
}
