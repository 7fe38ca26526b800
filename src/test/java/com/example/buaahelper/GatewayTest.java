/*
 * Robolectric tests for the campus gateway login, both in baseActivity and from
 * NotificationService's notification. Before each test Stage.standIns() runs and
 * StandIns.gatewayOnline is cleared. The tests then treat that field as the account the portal
 * reports online, with null meaning none. The login helper types the credentials, clicks the
 * button and returns the toast text, which is compared with the message the app shows for each
 * case.
 */
package com.example.buaahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.example.buaahelper.Fragment.gatewayAuthenticationFragment;
import com.example.buaahelper.Service.NotificationService;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private baseActivity activity;
    private Button button;

    @Before
    public void offline() {
        Stage.standIns();
        // Every test starts offline, so the first check offers login.
        StandIns.gatewayOnline = null;
    }

    private void start() {
        activity = Robolectric.buildActivity(baseActivity.class).setup().get();
        button = activity.findViewById(R.id.btn_login_gateway);
        // Waits, within the 20000 limit, for the button to leave its checking label, which means
        // the online check has answered.
        Stage.idleUntil(() -> !"检测中".contentEquals(button.getText()), 20000);
    }

    private String login(String user, String password) {
        ((EditText) activity.findViewById(R.id.txt_gateway_login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.txt_gateway_login_psd)).setText(password);
        return Stage.toastAfter(button::performClick);
    }

    private SharedPreferences account() {
        return app.getSharedPreferences("gateWayAccount", Context.MODE_PRIVATE);
    }

    @Test
    public void portalCheckOffersLoginOfflineAndLogoutOnline() {
        start();
        assertEquals("登陆", button.getText().toString());
        // A change to gatewayOnline only shows once a new activity runs its check again.
        StandIns.gatewayOnline = "zy1406101";
        start();
        assertEquals("注销", button.getText().toString());
    }

    @Test
    public void loginWithTheRightPasswordGoesOnline() {
        start();
        // The user name is accepted in upper case and goes online in lower case.
        assertEquals("登陆成功 !", login("ZY1406101", "gw123456"));
        assertEquals("注销", button.getText().toString());
        assertEquals("zy1406101", StandIns.gatewayOnline);
    }

    @Test
    public void loginErrorsShowTheirMessages() {
        start();
        assertEquals("请检查您的用户名和密码填写!", login("zy1406101", ""));
        assertEquals("用户名错误", login("nobody", "gw123456"));
        assertEquals("密码错误", login("zy1406101", "wrong"));
        assertEquals("账号流量超限", login("zy1406102", "gw654321"));
        StandIns.gatewayOnline = "zy1406102";
        // With another account online the login is refused and the button stays on login.
        assertEquals("登陆失败,ip已存在,请尝试2分钟后重新登陆", login("zy1406101", "gw123456"));
        assertEquals("登陆", button.getText().toString());
        // Stage.unreachable runs the login with the portal out of reach. The Wi-Fi case comes last
        // because Wi-Fi stays off for the rest of the test.
        assertEquals("登录失败，请检查无线网络", Stage.unreachable(() -> login("zy1406101", "gw123456")));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertEquals("登陆失败,请检查WIFI开关 !", login("zy1406101", "gw123456"));
    }

    @Test
    public void passwordIsSentAsTheMiddleOfItsMd5Digest() throws Exception {
        // %032x pads the digest to 32 hex digits so that leading zero bytes keep their places;
        // characters 8 to 23 are the middle 16 that both MD5_P2S classes must return.
        String hex = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("gw123456".getBytes("UTF-8"))));
        assertEquals(hex.substring(8, 24), new gatewayAuthenticationFragment().new MD5_P2S().MD5("gw123456"));
        assertEquals(hex.substring(8, 24), new NotificationService().new MD5_P2S().MD5("gw123456"));
    }

    @Test
    public void rememberMeKeepsTheAccountAndRefillsTheForm() {
        start();
        ((CheckBox) activity.findViewById(R.id.gateway_chk_remember)).setChecked(false);
        // A failed login with remember unchecked stores nothing, while the successful one with it
        // checked saves the password.
        login("zy1406101", "wrong");
        assertTrue(account().getAll().isEmpty());
        ((CheckBox) activity.findViewById(R.id.gateway_chk_remember)).setChecked(true);
        login("zy1406101", "gw123456");
        assertEquals("gw123456", account().getString("password", null));
        // A second activity refills the form from the saved account and starts with the account
        // form hidden.
        start();
        assertEquals("zy1406101", ((EditText) activity.findViewById(R.id.txt_gateway_login_username)).getText().toString());
        assertEquals("gw123456", ((EditText) activity.findViewById(R.id.txt_gateway_login_psd)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gateway_account_container).getVisibility());
    }

    @Test
    public void logoutGoesOffline() {
        start();
        login("zy1406101", "gw123456");
        assertTrue(Stage.toastAfter(button::performClick).contains("注销成功"));
        assertEquals("登陆", button.getText().toString());
        assertNull(StandIns.gatewayOnline);
    }

    @Test
    public void leftTitleTogglesTheAccountForm() {
        // A saved account makes the form start hidden, and each click on the left title flips it.
        account().edit().putString("username", "zy1406101").putString("password", "gw123456").commit();
        start();
        View form = activity.findViewById(R.id.gateway_account_container);
        assertEquals(View.INVISIBLE, form.getVisibility());
        activity.findViewById(R.id.id_text_left).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        activity.findViewById(R.id.id_text_left).performClick();
        assertEquals(View.INVISIBLE, form.getVisibility());
    }

    @Test
    public void notificationButtonsLogInAndOutWithTheStoredAccount() throws Exception {
        // Creating the service posts its notification; the row is laid out 320 dp wide to check
        // that both buttons get room.
        Robolectric.buildService(NotificationService.class).create();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(R.layout.gateway_auth_notification, notification.contentView.getLayoutId());
        View row = notification.contentView.apply(app, new FrameLayout(app));
        int width = (int) (320 * app.getResources().getDisplayMetrics().density);
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);
        row.layout(0, 0, width, row.getMeasuredHeight());
        Button login = row.findViewById(R.id.btn_login_notification);
        Button logout = row.findViewById(R.id.btn_logout_notification);
        assertTrue(login.getWidth() > 0 && logout.getRight() <= width);
        // Tapping the notification opens baseActivity.
        notification.contentIntent.send();
        assertEquals(baseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The notification buttons use the account saved in preferences, so it is written before
        // the first click.
        account().edit().putString("username", "zy1406101").putString("password", "gw123456").commit();
        assertEquals("登陆成功 !", Stage.toastAfter(login::performClick));
        assertEquals("zy1406101", StandIns.gatewayOnline);
        // A second login while already online is refused with the IP-in-use message.
        assertEquals("登陆失败,ip已存在", Stage.toastAfter(login::performClick));
        assertEquals("注销失败，请检查无线网络", Stage.unreachable(() -> Stage.toastAfter(logout::performClick)));
        assertTrue(Stage.toastAfter(logout::performClick).contains("注销成功"));
        assertNull(StandIns.gatewayOnline);

        // With no saved account, login reports empty fields and also opens baseActivity, and
        // logout reports the empty-account message.
        account().edit().clear().commit();
        assertEquals("请检查您的用户名和密码填写!", Stage.toastAfter(login::performClick));
        assertEquals(baseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("用户名和密码不可为空 !", Stage.toastAfter(logout::performClick));
    }
}
