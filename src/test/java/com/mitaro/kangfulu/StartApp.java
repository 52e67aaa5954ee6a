/*
 * Starts at the loading screen, taps experience and builds whichever activity that tap starts. It
 * then pumps the main looper for about two seconds so the tabs' first responses arrive, and dumps
 * the text and a PNG of each screen in turn.
 */
package com.mitaro.kangfulu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitaro.kangfulu.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start command (no test): runs the launcher under Robolectric against the
 * stand-in server, prints the texts on the screen and saves a screenshot, then does the same after "experience".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(loading, "loading");
        loading.findViewById(R.id.experience_tv).performClick();
        // The next activity's class is resolved from the started intent's name, so the run follows
        // the button whatever screen it leads to.
        Class<?> next = Class.forName(shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        Activity main = Robolectric.buildActivity(next.asSubclass(Activity.class)).setup().get();
        // Responses come back on other threads, so 50 real sleeps of 40 ms, each followed by
        // idling the main looper, give them about two seconds to reach the views.
        for (int i = 0; i < 50; i++) { // let the tabs' first requests come back
            Thread.sleep(40);
            idle();
        }
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the screenshots land under the working directory the test runs
        // from.
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so hidden tabs add
        // nothing to the dump.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
