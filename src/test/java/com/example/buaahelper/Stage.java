package com.example.buaahelper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

/** What the launcher and the tests share: the stand-ins, the main looper, the texts on screen. */
public final class Stage {
    private Stage() {
    }

    public static void standIns() {
        try {
            StandIns.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds (true) or the time is up (false). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The deadline uses the wall clock. idle() runs only work already due and does not move
        // the looper's clock, while background threads need real time to post their results.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The looper runs before the condition is checked, so a result posted during the last
            // sleep is seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so one last idle still counts once the time is up.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper's due work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper with its clock moved on by millis. */
    public static void idleFor(long millis) {
        // Unlike idle(), this also runs delayed posts that fall within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger drag on the view from y = from to y = to, in ten moves. */
    public static void drag(View view, float from, float to) {
        // All events share one down time. Moves are 50 ms apart and the up comes at 600 ms, with x
        // fixed at 100. From 0 to 500, the moves reach y = 50, 100, ..., 500.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE, 100,
                    from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, 100, to, 0));
    }

    /** Runs the action, then idles until a toast shows; its text, or null. */
    public static String toastAfter(Runnable action) {
        // Reset first, so a toast from earlier work is not taken as this action's answer. Null
        // comes back when none shows within 20 s.
        ShadowToast.reset();
        action.run();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the action gives while no connection gets through (the SOCKS port is closed). */
    public static <T> T unreachable(Supplier<T> action) {
        String port = System.getProperty("socksProxyPort");
        // Port 1 sends connections through a closed SOCKS port; the earlier value is put back in
        // finally, even when the action throws.
        System.setProperty("socksProxyPort", "1");
        try {
            return action.get();
        } finally {
            System.setProperty("socksProxyPort", port);
        }
    }

    /** The texts of the shown text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        // Texts come depth-first, and empty texts are skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
