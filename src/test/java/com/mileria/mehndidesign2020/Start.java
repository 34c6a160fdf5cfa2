package com.mileria.mehndidesign2020;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, not a test: opens ViewPagerActivity with the intent the host sends (type and
 * id2 from -Dtype and -Did2) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Without -Dtype or -Did2, it opens the first "hand" design.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra("type", System.getProperty("type", "hand"))
                .putExtra("id2", System.getProperty("id2", "Image#0"));
        // setup() runs the activity through resume, so the title and the pager are filled before
        // printing.
        ViewPagerActivity activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        System.out.println("Title: " + activity.textView.getText() + "\nPage on screen: "
                + activity.viewPager.getCurrentItem() + " of " + activity.myPager.getCount());
    }
}
