package com.belvebex.jsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.BackendServer;
import stubserver.XmppServer;

/**
 * The start: runs the stand-in servers on the settings' ports (API 8089, XMPP 5222), launches an
 * Activity (-Dactivity=class, default ui.MainActivity; -Did=... becomes the extra "id"), runs the main
 * looper for a moment, saves target/screen.png of its window and prints the visible texts.
 * Run: mvn -B -q -pl 001_com -am test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * The PNG needs native graphics, which the pom's start-native-graphics profile gives it on x86; on Linux
 * Arm, where they do not load, the start runs with legacy graphics and prints the texts only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(8089);
        XmppServer xmpp = XmppServer.start(MyApplication.xmppPort, backend);
        try {
            CoreHost.prepare();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    System.getProperty("activity", "com.belvebex.jsb.ui.MainActivity"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            if (System.getProperty("id") != null) {
                intent.putExtra("id", System.getProperty("id"));
            }
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            View window = activity.getWindow().getDecorView();
            hideTabIndicators(window);
            StringBuilder texts = new StringBuilder(type.getName() + " -> ");
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(screen));
                File png = new File("target/screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                texts.append(png.getAbsolutePath()).append('\n');
            } else {
                texts.append("no PNG (legacy graphics)\n");
            }
            texts(window, texts);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                texts.append("[dialog]\n");
                texts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.print(texts);
        } finally {
            xmpp.stop();
            backend.stop();
        }
    }

    /**
     * Robolectric's TabHost puts each tab's indicator on the TabHost itself; on Android it sits in the
     * TabWidget (hidden in activity_main). Hide them so the picture shows what a device shows.
     */
    private static void hideTabIndicators(View view) {
        if (view instanceof TabHost) {
            for (int i = 1; i < ((TabHost) view).getChildCount(); i++) {
                ((TabHost) view).getChildAt(i).setVisibility(View.GONE);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideTabIndicators(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');

        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
