/*
 * Drives the countdown timer canvas: key 1 starts and stops, key 2 opens the settings form and key
 * 3 resets. In that form, items 0 to 2 take hours, minutes and seconds, item 3 is the stop-at-zero
 * box and item 4 the sound and vibrate choice. Each test opens the timer from the main list's
 * second entry. The worker of the last start is kept so that the After step can stop the countdown
 * and wait for it to end.
 */
package unnamed;

import static co.com.peldato.chronoTimerMobile.Phone.field;
import static co.com.peldato.chronoTimerMobile.Phone.press;
import static co.com.peldato.chronoTimerMobile.Phone.select;
import static co.com.peldato.chronoTimerMobile.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import co.com.peldato.chronoTimerMobile.ChronoTimerMobile;
import co.com.peldato.chronoTimerMobile.Phone;

public class StopwatchCanvasTest {
    private StopwatchCanvas timer;
    /**
     * The worker of the last start; null in any test that never starts the timer, since JUnit
     * makes a new instance per test.
     */
    private Thread worker;

    /** Opens the timer from the main list. */
    @Before
    public void openTimer() throws Exception {
        Phone.start();
        select(1);
        timer = (StopwatchCanvas) shown();
    }

    /** Stops the timer and lets its worker end, so that no pass of it runs into the next test. */
    @After
    public void stopTimer() throws Exception {
        // Key 1 toggles, so it is pressed only while running; pressed while stopped, it would
        // start a countdown.
        if (timer.running) {
            timer.keyPressed(Canvas.KEY_NUM1);
        }
        if (worker != null) {
            // A bounded wait, so a worker that never ends cannot hang the suite.
            worker.join(3000);
        }
    }

    /** Starts the timer with key 1, and returns its worker thread. */
    private Thread startTimer() {
        timer.keyPressed(Canvas.KEY_NUM1);
        worker = timer.timerThread;
        return worker;
    }

    /** Shows the timer form, as key 2 does. */
    private Form showForm() throws Exception {
        timer.keyPressed(Canvas.KEY_NUM2);
        // shown() waits until the display has handled the switch to the form.
        return (Form) shown();
    }

    private void setTime(String hours, String minutes, String seconds) throws Exception {
        Form form = showForm();
        ((TextField) form.get(0)).setString(hours);
        ((TextField) form.get(1)).setString(minutes);
        ((TextField) form.get(2)).setString(seconds);
        // Ok commits the three fields; the tests show that an empty field counts as zero and that
        // under 5 s is refused.
        press("Ok");
    }

    private void setStopAtZero(boolean stop) throws Exception {
        ((ChoiceGroup) showForm().get(3)).setSelectedIndex(0, stop);
        // Goes back to the canvas through Cancel; the expiry tests then rely on the ticked box
        // having taken effect.
        press("Cancel");
    }

    /** The time the canvas draws. */
    private String drawnTime() throws Exception {
        // Painting refreshes timeText, which is then read from the private field; the image is
        // only an off-screen target.
        timer.paint(Image.createImage(timer.getWidth(), timer.getHeight()).getGraphics());
        return (String) field(timer, "timeText");
    }

    /** Starts the timer, lets it expire once within 300 ms, and returns its worker thread. */
    private Thread startShortTimer() {
        // Set directly, which skips the form's five-second minimum.
        timer.durationMillis = 300L;
        return startTimer();
    }

    @Test
    public void timerFromTheMainListAndBackReturns() throws Exception {
        press("Back");
        assertSame(ChronoTimerMobile.getMainList(Phone.midlet), shown());
    }

    @Test
    public void setTimerStoresTheSumOfTheFieldsAndCancelReturns() throws Exception {
        setTime("1", "2", "3");
        assertSame(timer, shown());
        // 1 h + 2 min + 3 s = 3600000 + 120000 + 3000 = 3723000 ms.
        assertEquals(3723000L, timer.durationMillis);
        showForm();
        press("Cancel");
        assertSame(timer, shown());
    }

    @Test
    public void startStopCountsDownFromTheSetTime() throws Exception {
        // Empty hours and minutes count as zero, which gives 10 s.
        setTime("", "", "10");
        startTimer();
        Thread.sleep(500);
        long remaining = (Long) field(timer, "remainingMillis");
        assertTrue(timer.running);
        // After 500 ms of a 10 s countdown; the wide window of 8000 to 10000 ms allows for a slow
        // emulator.
        assertTrue(remaining > 8000L && remaining < 10000L);
        timer.keyPressed(Canvas.KEY_NUM1);
        assertFalse(timer.running);
    }

    @Test
    public void expiryStopsAtZeroWhenTickedAndStartsANewCycleWhenNot() throws Exception {
        setStopAtZero(true);
        // With stop-at-zero ticked the worker ends on expiry, so the join returns inside 3 s, the
        // timer is stopped and the drawn time is zero.
        startShortTimer().join(3000);
        assertFalse(timer.running);
        assertEquals("00:00:00.000", drawnTime());

        setStopAtZero(false);
        startShortTimer();
        // Unticked, 800 ms is well past the 300 ms expiry, yet the timer still runs and its worker
        // lives, so a new cycle began.
        Thread.sleep(800);
        assertTrue(timer.running);
        assertTrue(worker.isAlive());
    }

    @Test
    public void resetStopsTheTimerAndShowsTheSetTime() throws Exception {
        setTime("", "", "10");
        startTimer();
        Thread.sleep(200);
        timer.keyPressed(Canvas.KEY_NUM3);
        // Waits for the worker to end before the display is checked, so that its last pass cannot
        // redraw over the reset.
        worker.join(3000);
        assertFalse(timer.running);
        assertEquals("00:00:10.000", drawnTime());
    }

    @Test
    public void aTimeUnderFiveSecondsIsRefusedAndTheEarlierTimeKept() throws Exception {
        setTime("", "", "10");
        setTime("", "", "4");
        // The alert text is matched exactly, including its ´ character.
        assertEquals("you can´t set timer for less than 5 seconds", ((Alert) shown()).getString());
        // Still the 10 s from the first setTime, so a refused time leaves the duration as it was.
        assertEquals(10000L, timer.durationMillis);
    }

    @Test
    public void anEmptyTimeShowsItsAlertAndStartsNothing() throws Exception {
        timer.durationMillis = 0L;
        timer.keyPressed(Canvas.KEY_NUM1);
        assertEquals("You must write values in the Set Timer", ((Alert) shown()).getString());
        assertFalse(timer.running);
    }

    @Test
    public void resetAfterAStopAtZeroExpiryShowsTheSetTimeAgain() throws Exception {
        setStopAtZero(true);
        startShortTimer().join(3000);
        timer.keyPressed(Canvas.KEY_NUM3);
        // After an expiry that showed zero, reset shows the 300 ms duration again.
        assertEquals("00:00:00.300", drawnTime());
    }

    @Test
    public void theStopAtZeroBoxIsListenedTo() throws Exception {
        ChoiceGroup stopAtZero = (ChoiceGroup) showForm().get(3);
        boolean before = ChronoTimerMobile.pararEnCero;
        stopAtZero.setSelectedIndex(0, !stopAtZero.isSelected(0));
        // A programmatic setSelectedIndex does not notify the item's state listener in MIDP, so
        // the test fires it itself; the listener must flip the MIDlet's static pararEnCero.
        stopAtZero.notifyStateChanged();
        assertEquals(!before, ChronoTimerMobile.pararEnCero);
    }

    @Test
    public void theSoundVibrateChoiceGivesZeroToThree() throws Exception {
        // The asserts below read the choice as a bit mask: the first option adds 1 and the second
        // adds 2, so both give 3.
        ChoiceGroup soundVibrate = (ChoiceGroup) showForm().get(4);
        soundVibrate.setSelectedFlags(new boolean[] { false, false });
        assertEquals(0, ChronoTimerMobile.seleccionChoiceSound_Vibrate());
        soundVibrate.setSelectedFlags(new boolean[] { true, false });
        assertEquals(1, ChronoTimerMobile.seleccionChoiceSound_Vibrate());
        soundVibrate.setSelectedFlags(new boolean[] { true, true });
        assertEquals(3, ChronoTimerMobile.seleccionChoiceSound_Vibrate());
        soundVibrate.setSelectedFlags(new boolean[] { false, true });
        assertEquals(2, ChronoTimerMobile.seleccionChoiceSound_Vibrate());
    }
}
