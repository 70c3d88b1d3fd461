/*
 * Starts the server from StandInServer.start(), can store consent ahead of time, opens
 * TPDTabActivity under Robolectric and then follows each hand-off from a finishing activity to the
 * one it started. The last activity reached is measured, drawn into a bitmap and walked for its
 * visible texts. The image and the texts are written under the target folder, and the texts are
 * also printed. The server is stopped only if every step before it succeeds.
 */
package com.daltedex.smartdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;

import standin.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: runs the launcher under Robolectric, follows the screens it opens,
 * and writes a screenshot (target/start-screen.png) and the visible texts (target/start-screen.txt)
 * of the screen it lands on. -Dstart.consented=true starts as a user who has already agreed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Boolean.getBoolean reads a system property and is true only for the text "true". Storing
        // need_show_landing_page as false lets the launcher go past the consent screen, as
        // laterStartSkipsConsent in LandingPageActivityTest checks.
        if (Boolean.getBoolean("start.consented")) {
            PrefEssentialUtil.setKey("need_show_landing_page", false);
        }
        Activity activity = Robolectric.buildActivity(TPDTabActivity.class).setup().get();
        Intent next;
        // getNextStartedActivity takes each intent off the queue. The class the intent names is
        // built with that intent, so a first start runs TPDTabActivity, which finishes, and then
        // LandingPageActivity. The loop stops at an activity that stays open, or at one that
        // finished without starting another.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // Moves the main looper's clock on 3 seconds and runs the tasks due in that time, so
        // delayed work from setup shows up in the capture.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // EXACTLY specs force the decor view to 1080x1920 whatever its window reports, so the
        // bitmap and the layout have the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target");
        // The result of mkdirs is ignored. It is false when the folder already exists, and if the
        // folder cannot be made, the stream below throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start-screen.png"))) {
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first line names the activity reached, for example "Screen:
        // com.daltedex.smartdialer.v6.TPDTabActivity".
        StringBuilder texts = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        collectTexts(root, texts);
        try (PrintWriter out = new PrintWriter(new File(dir, "start-screen.txt"), "UTF-8")) {
            out.print(texts);
        }
        System.out.print(texts);
        server.stop();
    }

    /**
     * Walks the tree depth-first in child order and writes each non-empty TextView text on its own
     * line, which includes subclasses such as Button. A view that is INVISIBLE or GONE is skipped
     * together with all of its children, so hidden texts never appear.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
