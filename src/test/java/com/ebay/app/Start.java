package com.ebay.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as its host starts it: Robolectric creates the Application that the
 * manifest names, then this launches the activity of the manifest's launcher intent, follows the
 * activities it starts while the main looper runs (the backend answers on other threads), and
 * prints the activity that shows with its view tree, and saves a picture of the screen.
 * Run by tools/start (not one of the tests: its name doesn't match Surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Launches the launcher activity and returns the activity that shows once the start settles. */
    public static Activity launch(long settleMillis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = start(intent);
        long end = System.currentTimeMillis() + settleMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(shown).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                shown = start(next);
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 3000 && !shown.isFinishing()) {
                break;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // on a device the window that shows gains focus once the activity resumes
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    public static void printTree(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity shown = launch(Long.getLong("start.settleMillis", 20000));
        View root = shown.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        printTree(root, "  ", tree);
        System.out.println("Showing: " + shown.getClass().getName());
        System.out.print(tree);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start/screen.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
