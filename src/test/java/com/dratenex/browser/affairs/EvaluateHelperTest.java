package com.dratenex.browser.affairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dratenex.browser.R;
import com.dratenex.browser.StartApp;
import com.dratenex.browser.primary.AcyMain;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The rate-the-app prompt of AcyMain's EvaluateHelper. Its java.util.Timer runs on real
 * time and first waits 30 minutes in the foreground; the test shortens the remaining foreground
 * time to 50 ms by setting the helper's own {@code delay} field while AcyMain is paused, and the
 * helper's onResume schedules it.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateHelperTest {

    @Test
    public void promptLaterThenRate() throws Exception {
        ActivityController<AcyMain> controller = StartApp.start();
        AcyMain acy = controller.get();
        EvaluateHelper helper = (EvaluateHelper) field(AcyMain.class, "evaluateHelper").get(acy);
        // The first wait is 30 minutes, which is 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, field(EvaluateHelper.class, "delay").getLong(helper));

        Fragment first = shortenAndAwait(controller, helper, null);
        assertEquals(acy.getString(R.string.str_evaluate_button),
                ((TextView) first.getView().findViewById(R.id.evaluate_ok)).getText().toString());

        // "later": asked again after an hour in the foreground
        first.getView().findViewById(R.id.evaluate_cancel).performClick();
        // After "later" the wait becomes 60 minutes, which is 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, field(EvaluateHelper.class, "delay").getLong(helper));
        Fragment second = shortenAndAwait(controller, helper, first);

        // OK goes to the store; back after 2.1 s (real time, which the helper measures) counts
        // as rated, and no prompt comes again
        second.getView().findViewById(R.id.evaluate_ok).performClick();
        Intent market = shadowOf(acy.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + acy.getPackageName(), market.getDataString());
        controller.pause();
        // This is a real sleep, because the helper measures time away with the real clock, not
        // Robolectric's.
        Thread.sleep(2100);
        controller.resume();
        assertTrue(Settings.GetEvaluateStatus());
        controller.pause();
        // With the delay cut to 50 ms, any prompt would show well inside the 300 ms wait below.
        field(EvaluateHelper.class, "delay").setLong(helper, 50);
        controller.resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(acy.getSupportFragmentManager().findFragmentByTag("evaluate"));
    }

    /** Leaves 50 ms of foreground time before the prompt and waits for a new prompt to show. */
    private static Fragment shortenAndAwait(ActivityController<AcyMain> controller, EvaluateHelper helper,
                                            Fragment previous) throws Exception {
        // The delay is changed only while paused, so the onResume that follows schedules the timer
        // with 50 ms.
        controller.pause();
        field(EvaluateHelper.class, "delay").setLong(helper, 50);
        controller.resume();
        // The loop polls for up to 250 × 20 ms = 5 s; idle runs what the timer thread posted to
        // the main thread.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = controller.get().getSupportFragmentManager().findFragmentByTag("evaluate");
            // The earlier prompt may still sit under the same tag, and a fragment without a view
            // is not yet shown.
            if (f != null && f != previous && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no prompt");
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
