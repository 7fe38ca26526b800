/*
 * Robolectric tests for baseActivity's first screen and its four bottom tabs. start runs
 * Stage.standIns and builds a fresh activity for each test. One test checks that setup shows the
 * gateway fragment with all tab labels and starts NotificationService. The other clicks each tab,
 * runs the main looper, and checks which fragment fills id_content.
 */
package com.example.buaahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.example.buaahelper.Fragment.campusFragment;
import com.example.buaahelper.Fragment.gatewayAuthenticationFragment;
import com.example.buaahelper.Fragment.mineFragment;
import com.example.buaahelper.Fragment.syllabusFragment;
import com.example.buaahelper.Service.NotificationService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private baseActivity activity;

    @Before
    public void start() {
        Stage.standIns();
        activity = Robolectric.buildActivity(baseActivity.class).setup().get();
    }

    /**
     * The fragment now in the id_content container, or null if none has been added.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.id_content);
    }

    @Test
    public void startsOnTheGatewayWithFourTabsAndTheNotificationService() {
        // Collects text from the whole window, reached through the gateway tab's root view.
        // containsAll ignores order and any other text on screen.
        List<String> texts = Stage.texts(activity.findViewById(R.id.id_linearlayout_gateway).getRootView());
        assertTrue(texts.containsAll(List.of("网关认证", "课程表", "校园", "我")));
        assertTrue(shown() instanceof gatewayAuthenticationFragment);
        // Returns the intent the activity passed to startService during setup.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() {
        // Each click is followed by an idle so the fragment change runs before shown() is checked.
        activity.findViewById(R.id.id_linearlayout_syllabus).performClick();
        Stage.idle();
        assertTrue(shown() instanceof syllabusFragment);
        activity.findViewById(R.id.id_linearlayout_campus).performClick();
        Stage.idle();
        assertTrue(shown() instanceof campusFragment);
        activity.findViewById(R.id.id_linearlayout_mine).performClick();
        Stage.idle();
        assertTrue(shown() instanceof mineFragment);
        activity.findViewById(R.id.id_linearlayout_gateway).performClick();
        Stage.idle();
        // After coming back from the other tabs, the gateway fragment's login button must be in
        // the view tree again.
        assertNotNull(activity.findViewById(R.id.btn_login_gateway));
        assertTrue(shown() instanceof gatewayAuthenticationFragment);
    }
}
