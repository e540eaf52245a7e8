/*
 * Finds the activity the manifest marks as the launcher by querying the package manager with a
 * MAIN/LAUNCHER intent limited to this package, then builds it through the full
 * create-start-resume cycle. If that activity starts another one, the test builds that second
 * activity too, so the picture shows where the user actually lands. The window's decor view is
 * drawn into a bitmap, which is saved as a PNG.
 */
package com.obbemex.videolocker10;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import testutil.TestStorage;

/**
 * Starts the app in its host: the manifest's LAUNCHER activity under Robolectric, as Android
 * would, and writes a picture of its screen to target/run-app.png. Run with
 * mvn -q test -Dtest=RunApp (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void start() throws Exception {
        // Storage is mounted before any activity is built, so code that touches files while
        // starting up finds its root in place.
        TestStorage.mount();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query sees only activities declared in the manifest, and the flags value 0 adds no
        // extra filtering.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The first match is used: if several activities are found, the rest are ignored, and an
        // empty list makes get(0) throw.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // This advances the main looper by one second and runs tasks posted with delays up to that
        // time, so an activity start posted by startup code is recorded before the check below.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Activity shown = activity;
        // Only one hop is followed: if the second activity starts yet another, that start is not
        // built.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        View root = shown.getWindow().getDecorView();
        // createBitmap throws when the width or height is zero, so the window must already have
        // been laid out by setup() and the idling above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/run-app.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + cls.getName() + ", showing " + shown.getClass().getName()
                + "; screen in target/run-app.png");
    }
}
