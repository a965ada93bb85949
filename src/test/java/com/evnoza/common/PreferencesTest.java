/*
 * Checks the cache stamp kept in default shared preferences under cache_interval. The first check,
 * with no stamp, fails and writes one; later checks pass while the stamp is fresh.
 */
package com.evnoza.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evnoza.common.util.ApplicationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheIsValidForTwoHoursAfterItIsStamped() {
        assertFalse("nothing cached yet", ApplicationUtil.isValidCacheInterval(context));
        assertTrue(ApplicationUtil.isValidCacheInterval(context));

        // 3 × 60 × 60 × 1000 = 10,800,000 ms, an hour past the two-hour window, so the next check
        // fails and stamps anew.
        long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000L;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("cache_interval", threeHoursAgo).commit();
        assertFalse(ApplicationUtil.isValidCacheInterval(context));
        assertTrue("the stale cache was stamped anew", ApplicationUtil.isValidCacheInterval(context));
    }
}
