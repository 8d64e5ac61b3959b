package co.com.peldato.chronoTimerMobile;

import static co.com.peldato.chronoTimerMobile.Phone.press;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Yes ends the MIDlet, so this runs in a test JVM of its own. */
public class ExitTest {

    @Test
    public void yesEndsTheMidlet() throws Exception {
        Phone.start();
        press("Exit");
        press("Yes");
        try {
            Display.getDisplay(Phone.midlet);
            fail("the MIDlet still has a display");
        } catch (RuntimeException ended) {
        }
    }
}
