package com.mellerix.android;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchReachesHomeWithTheShopsCategories() {
        SplashActivity splash = launch(SplashActivity.class, null);
        View firstTime = splash.findViewById(R.id.layout_first_time);
        waitUntil(() -> firstTime.getVisibility() == View.VISIBLE);

        splash.findViewById(R.id.txt_skip).performClick();
        HomeActivity home = follow(splash, HomeActivity.class);
        View strip = home.findViewById(R.id.recycler_view_category_head);
        waitUntil(() -> texts(strip).containsAll(Arrays.asList("Men", "Women", "Electronics")));
    }
}
