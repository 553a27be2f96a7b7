package com.ebay.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start, as its host starts it: Robolectric creates the Application that the
 * manifest names, then this launches the activity of the manifest's launcher intent and follows
 * the activities it starts ({@link User#start()}), prints the activity that shows with its view
 * tree, and saves a picture of the screen.
 * Run by tools/start (not one of the tests: its name doesn't match Surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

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
        Activity shown = User.start().activity();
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
