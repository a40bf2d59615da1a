package com.belvebex.jsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
 * looper for a moment, gives the window a device's status bar and finishes the pages of its WebViews,
 * saves target/screen.png of its window and prints the visible texts.
 * Run: mvn -B -q -pl app -am test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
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
            runFor(3000);
            View window = activity.getWindow().getDecorView();
            // Robolectric's window has no status bar: hand it the insets of a device's, so that a screen
            // drawing under a translucent status bar is laid out below it as on a device.
            int bar = activity.getResources().getDimensionPixelSize(
                    activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            window.dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, bar, 0, 0)).build());
            window.requestLayout();
            finishPages(window);
            runFor(1500);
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

    private static void runFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Robolectric's WebView loads no page: tell each WebView's client that its page has finished, as the
     * WebView of a device does once the page is shown.
     */
    private static void finishPages(View view) {
        if (view instanceof WebView) {
            WebViewClient client = shadowOf((WebView) view).getWebViewClient();
            if (client != null) {
                client.onPageFinished((WebView) view, ((WebView) view).getUrl());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPages(((ViewGroup) view).getChildAt(i));
            }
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
