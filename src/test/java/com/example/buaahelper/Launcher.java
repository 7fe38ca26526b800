/*
 * One Robolectric test with native graphics, so that drawing produces real pixels. It sets up
 * baseActivity after Stage.standIns(), starts the service the activity asked for, and waits for
 * the gateway check and a dialog. It then also prints the title and message of any dialog that is
 * showing, and the latest toast.
 */
package com.example.buaahelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.example.buaahelper.Service.NotificationService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app from its launcher activity with the stand-ins up, prints the texts on
 * screen and writes target/screen.png. Run only when named: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Stage.standIns();
        baseActivity activity = Robolectric.buildActivity(baseActivity.class).setup().get();
        // Robolectric only records a started service, so it is created here by hand and given one
        // start command with flags 0 and start id 1.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        }
        Button button = activity.findViewById(R.id.btn_login_gateway);
        // The wait is capped at 5000 and its result ignored, so the dump shows whatever is on
        // screen by then.
        Stage.idleUntil(() -> !"检测中".contentEquals(button.getText())
                && ShadowAlertDialog.getLatestAlertDialog() != null, 5000);

        System.out.println("== screen ==");
        for (String text : Stage.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            System.out.println(shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast ==");
            System.out.println(ShadowToast.getTextOfLatestToast());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, and drawing the view into it renders the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compression throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== written: target/screen.png ==");
    }
}
