/*
 * Launches MainActivity under Robolectric with a launcher intent, then prints the visible texts of
 * its window, the reminders its main list shows and the activity it started, if any. It then draws
 * the window into a PNG. The main looper is idled first so that work posted during startup has run
 * before anything is read.
 */
package com.privirix.margaritareminder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privirix.margaritareminder.Entities.Reminder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host here runs it (README: the start command), not a test:
 * launches MainActivity with the launcher intent, prints its screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.privirix.margaritareminder", MainActivity.class.getName());
        // setup() runs create, start and resume, and visible() attaches the decor view so it gets
        // laid out; createBitmap below throws if the width or height is still zero.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("Texts:");
        printTexts(root);
        ListView list = (ListView) activity.findViewById(R.id.lstMainAll);
        System.out.println("List rows: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast assumes every adapter item is a Reminder, so any other item type throws
            // ClassCastException.
            Reminder r = (Reminder) list.getAdapter().getItem(i);
            System.out.println("  " + r.Description + " " + r.DateTime.getTime());
        }
        // Returns the first intent the activity started and removes it from the queue, or null if
        // none was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent().getClassName()));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target directory is missing.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Walks the tree depth-first in child order and prints only non-empty texts; a view that is
     * not VISIBLE is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
