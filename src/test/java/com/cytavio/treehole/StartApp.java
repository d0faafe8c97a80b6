/*
 * Launches the home screen the way the launcher would and lets the main looper run past the feed's
 * delayed load and the test server's answer. It then prints every visible, non-empty text in the
 * window and the title of the selected bottom tab. Last, it lays the window's root view out at
 * 1080×1920, draws it into a bitmap and writes that as a PNG under target. Robolectric's native
 * graphics mode makes the canvas draw real pixels into the bitmap.
 */
package com.cytavio.treehole;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app's launcher activity, prints what the home screen
 * shows and writes target/home.png. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity home = StartTest.launch();
        // launch has already called TestServer.get, so this returns the running server. The
        // printed URL is the one the app's Retrofit clients were pointed at.
        System.out.println("Started " + home.getClass().getName() + " against the server stand-in at "
                + TestServer.get().baseUrl());
        // The feed loads 3.2 s after the start; then its answer arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The idle above runs only looper time. settle also waits a second of real time, so a call
        // that failed and changed nothing has answered before the texts are read.
        TestServer.settle();
        View root = home.getWindow().getDecorView();
        // Reads the window depth-first from the decor view, so texts print in view-tree order.
        printTexts(root);
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        // The selected position also indexes DataGenerator.mTabTitle, so one index gives both the
        // tab number and its title string resource.
        System.out.println("Selected tab: " + tabs.getSelectedTabPosition() + " ("
                + home.getString(com.cytavio.treehole.adapter.DataGenerator.mTabTitle[tabs.getSelectedTabPosition()]) + ")");
        // Measure and layout with EXACTLY specs give every view a size before drawing; the bitmap
        // below is created at the same 1080×1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the JVM's working directory, and the absolute form is
        // printed so the file can be found. FileOutputStream throws if the target folder does not
        // exist.
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree, so texts inside hidden
     * pages or tabs are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
