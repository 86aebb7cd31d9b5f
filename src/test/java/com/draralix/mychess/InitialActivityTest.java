/*
 * Checks that each of the three start buttons opens GamePlayScreen with its own isServer and isIos
 * flags and passes on the typed address.
 */
package com.draralix.mychess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitialActivityTest {

    @Test
    public void eachButtonOpensTheGameWithItsRole() {
        InitialActivity start = Robolectric.setupActivity(InitialActivity.class);
        ((EditText) start.findViewById(R.id.et_server_address)).setText("127.0.0.1");
        // The buttons are found as siblings of the address field, which the test takes to be the
        // first child of the parent.
        ViewGroup buttons = (ViewGroup) start.findViewById(R.id.et_server_address).getParent();
        String[][] expected = {{"Host", "true", "false"}, {"Join", "false", "false"},
                {"Host for iOS", "false", "true"}};
        for (int i = 0; i < expected.length; i++) {
            // i + 1 skips the address field.
            View button = buttons.getChildAt(i + 1);
            assertEquals(expected[i][0], ((Button) button).getText().toString());
            button.performClick();
            // Taking the intent off the queue leaves the next iteration the next started activity.
            Intent intent = shadowOf(start).getNextStartedActivity();
            assertEquals(GamePlayScreen.class.getName(), intent.getComponent().getClassName());
            // The defaults differ from the expected value in some rows, so a missing extra fails
            // there.
            assertEquals(Boolean.parseBoolean(expected[i][1]), intent.getBooleanExtra("isServer", true));
            assertEquals(Boolean.parseBoolean(expected[i][2]), intent.getBooleanExtra("isIos", false));
            assertEquals("127.0.0.1", intent.getStringExtra("serverAddress"));
        }
    }
}
