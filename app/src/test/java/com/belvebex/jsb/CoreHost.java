/*
 * Prepares the Robolectric host so that MainActivity can run. It registers a content provider
 * under the media store authority and builds the XMPP client service. It makes binding with the
 * login action return that service's binder, and gives each raw resource a one-second media
 * length. Call prepare before building the activity, so that these registrations exist when the
 * activity binds and plays. waitFor drives the main looper until a condition holds.
 */
package com.belvebex.jsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;

import com.belvebex.jsb.ui.MainActivity;
import com.belvebex.jsb.xmpp.XmppClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Host set-up for MainActivity (what Android does and Robolectric does not): binding MainActivity's
 * chat service hands over the service's real binder; the raw sounds get media info.
 */
public final class CoreHost {
    private CoreHost() {
    }

    /** The system's media scanner, which a camera intent with a file output asks (targetSdk < 30). */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the path in arg as a file Uri under EXTRA_STREAM; the other provider methods
            // return null or 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering under MediaStore.AUTHORITY routes content resolver calls for the media store
        // to MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        Intent bind = new Intent(app, XmppClientService.class).setAction(MainActivity.LOGIN_ACTION);
        // The service is created once, here, so every bind with this intent gets this instance's
        // binder.
        XmppClientService service = Robolectric.buildService(XmppClientService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, XmppClientService.class), service.onBind(bind));
        try {
            // R$raw is loaded by name so that this compiles in builds without raw resources; each
            // field's int value is the resource id used in the android.resource Uri.
            for (Field raw : Class.forName("com.belvebex.jsb.R$raw").getFields()) {
                String uri = "android.resource://" + app.getPackageName() + "/" + raw.getInt(null);
                // Both the string form and the context-plus-Uri form of the source are registered,
                // because ShadowMediaPlayer looks up the DataSource the player was given.
                // MediaInfo(1000, 0) means a 1000 ms duration with no preparation delay.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
            }
        } catch (ReflectiveOperationException e) {
            // no raw sounds in this build
        }
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms of wall-clock time and returns false if the condition still fails
        // after 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
