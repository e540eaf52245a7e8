/*
 * Robolectric tests for the promotion rules and two promo views. A launch counter must fire only
 * once both its launch and day thresholds are met. A banner's seven-day window must be followed by
 * a cool-off. A welcome promo must stop for good once its end date passes. Stored dates are moved
 * into the past through SharedPreferences instead of waiting.
 */
package com.obbemex.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.obbemex.libraries.PromoBannerScheduler;
import com.obbemex.libraries.promo.utils.CountDownUtil;
import com.obbemex.libraries.promo.view.RectangleView;
import com.obbemex.library.inapp.WelcomePromoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testutil.TestStorage;

/** Launch and day thresholds, promotion windows and their cool-off, and the promo's views. */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStorage.mount();
    }

    /** Moves a stored date back, as if that much time had passed. */
    private void store(String file, String key, long value) {
        // commit writes synchronously, so the very next call already sees the moved date.
        app.getSharedPreferences(file, 0).edit().putLong(key, value).commit();
    }

    @Test
    public void launchCounterNeedsBothThresholdsUntilReset() {
        // The thresholds exercised below are 3 days and 5 launches; the one-element array lets the
        // lambda increment a counter.
        AppLaunchCounter counter = new AppLaunchCounter(app, "launches", 3, 5);
        final int[] calls = {0};
        counter.setCallback(() -> calls[0]++);
        for (int i = 0; i < 5; i++)
            counter.launch();
        assertEquals("5 launches, but on the first day", 0, calls[0]);

        long now = System.currentTimeMillis();
        // Three days minus one minute back, the sixth launch still misses the day threshold, so
        // there is no call.
        store("launches", AppLaunchCounter.PREFS_DATE_LAUNCHED, now - 3 * DAY + 60000);
        counter.launch();
        assertEquals("a minute short of 3 days", 0, calls[0]);
        // Exactly three days back meets it, so the seventh launch fires once.
        store("launches", AppLaunchCounter.PREFS_DATE_LAUNCHED, now - 3 * DAY);
        counter.launch();
        assertEquals(1, calls[0]);

        counter.reset();
        // After reset, the day threshold is met again but a single launch does not reach the
        // count, so the calls stay at 1.
        store("launches", AppLaunchCounter.PREFS_DATE_LAUNCHED, now - 3 * DAY);
        counter.launch();
        assertEquals("launch count starts again after reset", 1, calls[0]);
    }

    @Test
    public void bannerWindowThenCoolOff() {
        PromoBannerScheduler banner = new PromoBannerScheduler(app, "banner", 3);
        banner.launch();
        long start = banner.getPromoStartDate();
        assertTrue(banner.isPromoRunning());
        assertEquals(7 * DAY, banner.getPromoEndDate() - start);
        // One cancellation stays under the limit, and a second reaches it.
        banner.increaseCancelLimit();
        assertFalse(banner.isCancelLimitReached());
        banner.increaseCancelLimit();
        assertTrue(banner.isCancelLimitReached());
        banner.launch();
        assertEquals("a launch inside the window keeps it", start, banner.getPromoStartDate());

        long now = System.currentTimeMillis();
        // An end date one millisecond in the past makes the next launch close the window and
        // schedule the following one.
        store("banner", "com.obbemex.promo.end_date", now - 1);
        banner.launch();
        assertFalse("cool-off", banner.isPromoRunning());
        // The next window must start about three days from now (within a minute), last seven days
        // again and begin with the cancel count cleared.
        assertEquals(3 * DAY, banner.getPromoStartDate() - now, 60000);
        assertEquals(7 * DAY, banner.getPromoEndDate() - banner.getPromoStartDate());
        assertFalse(banner.isCancelLimitReached());
    }

    @Test
    public void welcomePromoRunsOnceThenStops() {
        WelcomePromoManager promo = new WelcomePromoManager(app);
        promo.launch();
        assertTrue(promo.isPromoEnabled());
        assertFalse(promo.isPromotionPeriodOver());
        assertEquals(7 * DAY, promo.getPromoEndDate() - promo.getPromoStartDate());

        store("com.obbemex.videolocker.promo", "com.obbemex.videolocker.promo.end_date",
                System.currentTimeMillis() - 1);
        promo.launch();
        // A launch after the end date marks the promo stopped, and any later launch must not
        // enable it again.
        assertTrue(promo.isPromoStop());
        promo.launch();
        assertFalse("a stopped promo does not start again", promo.isPromoEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rectangleTakesANewColourAfterLayout() {
        RectangleView rectangle = new RectangleView(app);
        // Layout gives the view its 100 by 20 size before the colour changes; native graphics mode
        // draws real pixels for the check.
        rectangle.layout(0, 0, 100, 20);
        rectangle.setColor(Color.RED);
        Bitmap shown = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        rectangle.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(50, 10));
    }

    @Test
    public void countDownSplitsTheRemainingTime() {
        final List<String> shown = new ArrayList<String>();
        CountDownUtil countDown = new CountDownUtil(DAY, 1000);
        countDown.setCallback((d, h, m, s) -> shown.add(d + ":" + h + ":" + m + ":" + s));
        // 3,723,000 ms is 1 h 2 min 3 s, so two days plus that must show 02:01:02:03, and
        // finishing must show all zeros.
        countDown.onTick(2 * DAY + 3723000);
        countDown.onFinish();
        assertEquals(Arrays.asList("02:01:02:03", "00:00:00:00"), shown);
    }
}
