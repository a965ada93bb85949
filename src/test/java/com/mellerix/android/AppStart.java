/*
 * Drives the app from its launcher screen to the home screen against the local ShopBackend,
 * printing each screen's visible texts and saving a PNG of it. start launches SplashActivity and
 * presses skip if the first-visit layout appears. It then follows the activity the splash started
 * and waits until the home category strip has text and the promotion pager has pages. show is the
 * shared capture step: it runs the main looper once, lists the decor view's texts, then draws that
 * view into a bitmap written under target/screens.
 */
package com.mellerix.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): the launcher activity runs in its host against the backend stand-in
 * until the home screen shows its categories and promotions. Each screen reached is printed and
 * saved as a PNG under target/screens. Run with: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        show(splash, "1-splash");
        View firstTime = splash.findViewById(R.id.layout_first_time);
        // Either exit ends the wait: the first-visit layout shows, or the splash finishes and
        // moves on by itself. The check below tells which one happened.
        waitUntil(() -> firstTime.getVisibility() == View.VISIBLE || splash.isFinishing());
        if (firstTime.getVisibility() == View.VISIBLE) {
            show(splash, "2-first-visit");
            splash.findViewById(R.id.txt_skip).performClick();
        }

        HomeActivity home = follow(splash, HomeActivity.class);
        View strip = home.findViewById(R.id.recycler_view_category_head);
        ViewPager promotions = home.findViewById(R.id.viewpager_promotion);
        // The adapter is checked for null before getCount because the pager has no adapter until
        // the promotions arrive.
        waitUntil(() -> texts(strip).size() > 0 && promotions.getAdapter() != null
                && promotions.getAdapter().getCount() > 0);
        // Gives background work a further real second before show runs the looper and captures.
        Thread.sleep(1000);
        show(home, "3-home");
    }

    private static void show(Activity activity, String name) throws Exception {
        // A condition that is already true makes waitUntil run exactly one idle pass, so posted
        // work is flushed before texts are read and the view is drawn.
        waitUntil(() -> true);
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        for (String text : texts(screen)) {
            System.out.println("   " + text);
        }
        // The size comes from the laid-out decor view, and Bitmap.createBitmap rejects a zero
        // width or height, so the screen must have been laid out first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }
}
