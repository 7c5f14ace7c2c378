/*
 * Walks the app from the launcher through the terms screen to the board screen, building each next
 * activity from the intent the previous one started, since Robolectric does not start it by
 * itself. show waits until the screen has content, draws its window into a PNG and prints the
 * texts it shows. Without -Dvollago.api the StandIn server runs in-process. With it, only the API
 * base is set, and no proxy for vollago.test hosts is installed.
 */
package com.norravik.vollago.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norravik.vollago.R;
import com.norravik.vollago.StandIn;
import com.norravik.vollago.page.board.Ui;
import com.norravik.vollago.store.LocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as a user does, from the launcher, against the stand-in server
 * (in-process, or the one at -Dvollago.api), and shows its screens: each one's texts on stdout
 * and a screenshot in the build directory. Run it with -Dtest=FirstScreenRun (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreenRun {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        String api = System.getProperty("vollago.api");
        if (api == null) {
            StandIn.start(context);
        } else {
            LocalCache.setAPI(context, api);
        }

        // setup() takes the launcher through create, start and resume. The wait below holds until
        // the launcher finishes after starting its next screen.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Ui.waitUntil("the launcher to open a screen", launcher::isFinishing);
        Activity terms = show(shadowOf(launcher).getNextStartedActivity(), "first-screen");

        // accepting the terms opens the board screen
        shadowOf(terms).clickMenuItem(R.id.complete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil("the board screen", terms::isFinishing);
        show(shadowOf(terms).getNextStartedActivity(), "board-screen");
    }

    private Activity show(Intent intent, String name) throws Exception {
        // The screen class is read from the intent's component, so show works for whichever
        // activity was started.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // More than three texts on screen is taken to mean the list has filled in. settle then
        // lets pending layout and work finish before drawing.
        Ui.waitUntil("the screen's list", () -> Ui.texts(root).size() > 3);
        Ui.settle(activity);

        // Writes to the directory given by -Dvollago.out, or to target relative to the working
        // directory. mkdirs creates the directory when it is missing.
        File file = new File(System.getProperty("vollago.out", "target"), name + ".png");
        file.getParentFile().mkdirs();
        // The bitmap is sized to the laid-out decor view. The NATIVE graphics mode on the class is
        // what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : Ui.texts(root)) {
            System.out.println("   " + text);
        }
        return activity;
    }
}
