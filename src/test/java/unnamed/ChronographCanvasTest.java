/*
 * Drives the chronograph canvas through its number keys: 1 starts and stops, 2 stores a lap, 3
 * resets and 4 lists the laps. Each test opens the canvas from the main list's first entry, resets
 * it and empties the laps array, since the MIDlet lives on from test to test in one JVM. Timing
 * tests sleep between keys and accept wide ranges. Private values are read through Phone.field.
 */
package unnamed;

import static co.com.peldato.chronoTimerMobile.Phone.press;
import static co.com.peldato.chronoTimerMobile.Phone.select;
import static co.com.peldato.chronoTimerMobile.Phone.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import co.com.peldato.chronoTimerMobile.ChronoTimerMobile;
import co.com.peldato.chronoTimerMobile.Phone;

public class ChronographCanvasTest {
    private ChronographCanvas chronograph;

    /** Opens the chronograph from the main list, reset and with no laps. */
    @Before
    public void openChronograph() throws Exception {
        Phone.start();
        select(0);
        chronograph = (ChronographCanvas) shown();
        // Key 3 resets the time; the laps array is then zeroed directly so that laps left by
        // earlier tests cannot show up.
        chronograph.keyPressed(Canvas.KEY_NUM3);
        Arrays.fill(chronograph.laps, 0L);
    }

    @Test
    public void startStopCountsUpAndLapStoresTheElapsedTime() throws Exception {
        chronograph.keyPressed(Canvas.KEY_NUM1);
        // 600 ms of running; the lap is later accepted anywhere from 300 to 1600 ms so that a slow
        // emulator still passes.
        Thread.sleep(600);
        chronograph.keyPressed(Canvas.KEY_NUM1);
        chronograph.keyPressed(Canvas.KEY_NUM2);
        assertEquals("A new lap has been stored", ((Alert) shown()).getString());
        assertTrue(chronograph.laps[0] > 300L && chronograph.laps[0] < 1600L);
        // The lap time shows in its white box, over the dial.
        int width = (Integer) Phone.field(chronograph, "timeTextWidth");
        int height = chronograph.getHeight() / 4;
        int[] box = new int[width * height];
        Image screen = Image.createImage(chronograph.getWidth(), chronograph.getHeight());
        chronograph.paint(screen.getGraphics());
        // The box is read where the canvas lays it out, at x = (width + 35) / 35 and y = (height +
        // 3) / 8, a quarter of the height tall. For a 240 by 320 canvas that is x 7, y 40 and 80
        // rows.
        screen.getRGB(box, 0, width, (chronograph.getWidth() + 35) / 35, (chronograph.getHeight() + 3) / 8, width, height);
        // The first pixel of the box's last row must be white, with alpha masked off, and at least
        // one pixel black: the box is painted and text is drawn into it.
        assertEquals(0xFFFFFF, box[box.length - width] & 0xFFFFFF);
        assertTrue(Arrays.stream(box).anyMatch(pixel -> (pixel & 0xFFFFFF) == 0));
    }

    @Test
    public void resetZeroesTheTimeAndTheLapCount() throws Exception {
        chronograph.keyPressed(Canvas.KEY_NUM1);
        Thread.sleep(100);
        chronograph.keyPressed(Canvas.KEY_NUM1);
        // The worker ends its last pass, as it does between a person's key presses.
        Thread.sleep(50);
        // Lap, reset, lap: this passes only if reset puts both the time and the lap index back to
        // zero, so the second lap lands in slot 0 with 0 ms.
        chronograph.keyPressed(Canvas.KEY_NUM2);
        chronograph.keyPressed(Canvas.KEY_NUM3);
        chronograph.keyPressed(Canvas.KEY_NUM2);
        assertEquals(0L, chronograph.laps[0]);
        // Reset while running: the worker's last pass must not write its time back.
        for (int i = 0; i < 200; i++) {
            chronograph.keyPressed(Canvas.KEY_NUM1);
            Thread.sleep(2);
            chronograph.keyPressed(Canvas.KEY_NUM3);
            Thread.sleep(1);
            // Read 1 ms after the reset, from the private field.
            assertEquals(0L, Phone.field(chronograph, "elapsedMillis"));
        }
    }

    @Test
    public void viewLapsListsThemClearEmptiesThemAndBackReturns() throws Exception {
        // The slot is written directly, so the list shows a known 1200 ms, formatted as
        // 00:00:01.200.
        chronograph.laps[0] = 1200L;
        chronograph.keyPressed(Canvas.KEY_NUM4);
        List laps = (List) shown();
        assertEquals("Laps", laps.getTitle());
        assertEquals(1, laps.size());
        assertEquals("1. 00:00:01.200", laps.getString(0));
        press("Clear laps");
        assertEquals(0, ((List) shown()).size());
        assertEquals(0L, chronograph.laps[0]);
        // The first Back leaves the laps list for the chronograph, and the second leaves the
        // chronograph for the main list.
        press("Back");
        assertSame(chronograph, shown());
        press("Back");
        assertSame(ChronoTimerMobile.getMainList(Phone.midlet), shown());
    }

    @Test
    public void formatMillisGivesHoursMinutesSecondsAndMilliseconds() {
        // 3723004 ms is 1 h (3600000) + 2 min (120000) + 3 s (3000) + 4 ms; each field is two
        // digits and the milliseconds three.
        assertEquals("01:02:03.004", ChronographCanvas.formatMillis(3723004L));
    }

    @Test
    public void theEleventhLapStoresNothing() throws Exception {
        chronograph.keyPressed(Canvas.KEY_NUM1);
        // Ten laps 2 ms apart fill slots 0 to 9; the last slot is later asserted non-zero, so the
        // array is full.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(2);
            chronograph.keyPressed(Canvas.KEY_NUM2);
        }
        long[] tenLaps = chronograph.laps.clone();
        Thread.sleep(20);
        // 20 ms later an eleventh lap would differ from every stored one, so an unchanged array
        // shows that it was stored nowhere.
        chronograph.keyPressed(Canvas.KEY_NUM2);
        chronograph.keyPressed(Canvas.KEY_NUM1);
        assertTrue(tenLaps[9] > 0L);
        assertArrayEquals(tenLaps, chronograph.laps);
    }

    @Test
    public void zeroSlotsAreLeftOutOfTheLapsList() throws Exception {
        // Slot 1 stays zero and must not appear in the list.
        chronograph.laps[0] = 1200L;
        chronograph.laps[2] = 3000L;
        Phone.midlet.llenarYMostrarLaps();
        List laps = (List) shown();
        assertEquals(2, laps.size());
        // The label keeps the slot's own number, 3, not its position in the list.
        assertEquals("3. 00:00:03.000", laps.getString(1));
    }

    /** A hand at 512 points up and at 256 to 3 o'clock; the dial's top and left edges follow. */
    @Test
    public void dialAnglesFollowTheCanvasConvention() {
        assertEquals(0, TrigTable.scaledSin(65, 512));
        // scaledCos adds a quarter turn (256 units), so cos at 512 is the sine at 768, -SINES[256]
        // = -65536; times 65 and rounded, that is -65.
        assertEquals(-65, TrigTable.scaledCos(65, 512));
        assertEquals(65, TrigTable.scaledSin(65, 256));
        assertEquals(0, TrigTable.scaledCos(65, 256));
        // 769 falls in the last quarter: -SINES[255], about -65535, times 65 plus 32768, shifted
        // right by 16, floors to -65.
        assertEquals(-65, TrigTable.scaledSin(65, 769));
        // 128 units is 45 degrees: SINES[128] is 46341, and (100 * 46341 + 32768) >> 16 gives 71.
        assertEquals(71, TrigTable.scaledSin(100, 128));
    }
}
