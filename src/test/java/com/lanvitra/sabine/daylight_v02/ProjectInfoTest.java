/*
 * Opens the info screen from the start screen and checks its text, that the website line carries a
 * tappable link, and that its back button starts the start screen again.
 */
package com.lanvitra.sabine.daylight_v02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectInfoTest {

    @Test
    public void showsInfoAndTappableWebsiteAndBackOpensMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.buttonInfo).performClick();
        ProjectInfo info = Flows.next(main, ProjectInfo.class);

        TextView text = (TextView) info.findViewById(R.id.txtviewInfo1);
        assertEquals(info.getString(R.string.info_text), text.getText().toString());
        TextView link = (TextView) info.findViewById(R.id.txtviewInfo2);
        // LinkMovementMethod is what makes the URLSpan react to taps; without it the link would
        // show but do nothing.
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        Spanned website = (Spanned) link.getText();
        URLSpan[] urls = website.getSpans(0, website.length(), URLSpan.class);
        assertEquals("https://optic-team.example/", urls[0].getURL());

        // Back is checked as a newly started MainActivity intent, not as the info screen
        // finishing.
        info.findViewById(R.id.buttonBACK).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
