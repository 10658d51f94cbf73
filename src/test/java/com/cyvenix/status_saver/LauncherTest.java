/*
 * Checks the launcher under Robolectric: each button starts its screen, and that screen shows the
 * button's label as its title. It also checks the help screen's title and text.
 */
package com.cyvenix.status_saver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvenix.status_saver.activities.HelpActivity;
import com.cyvenix.status_saver.activities.MainActivity;
import com.cyvenix.status_saver.activities.RecentStatusActivity;
import com.cyvenix.status_saver.activities.SavedStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void eachButtonOpensItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays pair by index: the button at position i should open the screen at
        // position i.
        int[] buttons = {R.id.recent_status_button, R.id.saved_status_button, R.id.how_to_button};
        Class<?>[] screens = {RecentStatusActivity.class, SavedStatusActivity.class, HelpActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = main.findViewById(buttons[i]);
            button.performClick();
            // Robolectric records the start instead of running it, so the test takes the intent
            // and builds that screen itself.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            // The opened screen's title must read exactly as the button that opened it.
            assertEquals(button.getText(), title(screen));
        }
    }

    @Test
    public void howToShowsItsTitleAndText() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.how_to), title(help));
        assertEquals(help.getString(R.string.how_to_text), ((TextView) help.findViewById(R.id.help_text)).getText().toString());
    }

    /**
     * Every screen shown here has a title_text view in its toolbar.
     */
    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.title_text)).getText().toString();
    }
}
