/*
 * Checks the main menu as a user meets it. Each test first calls Phone.start, which returns the
 * shared MIDlet to its main list. The test then presses a command of the shown screen by its label
 * and asserts which screen comes next. The splash check passes whichever test runs first, because
 * Phone records the first screen only once per test JVM.
 */
package co.com.peldato.chronoTimerMobile;

import static co.com.peldato.chronoTimerMobile.Phone.press;
import static co.com.peldato.chronoTimerMobile.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.SplashCanvas;

public class ChronoTimerMobileTest {
    private List mainList;

    @Before
    public void start() throws Exception {
        Phone.start();
        // Fetched after start, because the Back and No tests use assertSame to require this very
        // List object to be shown again.
        mainList = ChronoTimerMobile.getMainList(Phone.midlet);
    }

    @Test
    public void startShowsTheSplashThenTheMainList() {
        assertTrue(Phone.firstScreen instanceof SplashCanvas);
        assertEquals("Chronograph/Timer", mainList.getTitle());
        assertEquals(2, mainList.size());
        assertEquals("Chronograph", mainList.getString(0));
        assertEquals("Timer", mainList.getString(1));
    }

    @Test
    public void helpShowsTheHelpFormAndBackReturns() throws Exception {
        press("1  Help...");
        assertEquals("HELP", ((Form) shown()).getTitle());
        press("Back");
        assertSame(mainList, shown());
    }

    @Test
    public void aboutShowsTheAboutAlert() throws Exception {
        press("2  About...");
        Alert about = (Alert) shown();
        assertEquals("About...", about.getTitle());
        // Only the version marker is required in the alert's text, not the whole text.
        assertTrue(about.getString().contains("Ver1.1.0"));
    }

    /**
     * Only No is tested here; Yes ends the MIDlet that every test in this JVM shares, so ExitTest
     * covers it alone.
     */
    @Test
    public void exitAsksAndNoReturnsToTheMainList() throws Exception {
        press("Exit");
        assertEquals("Do you want to close the application?", ((Alert) shown()).getString());
        press("No");
        assertSame(mainList, shown());
    }
}
