/*
 * Checks that launching Main shows a language dialog whose items are exactly the two
 * ArrayOpsiLanguage strings, in the same order.
 */
package com.lordedor.indojek;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTest {
    @Test
    public void firstRunAsksForTheLanguage() {
        // setup() runs create, start and resume, so the dialog shown during startup is already the
        // latest one.
        Robolectric.buildActivity(Main.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String[] languages = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.ArrayOpsiLanguage);
        assertEquals(2, languages.length);
        assertArrayEquals(languages, shadowOf(dialog).getItems());
    }
}
