/*
 * Draws an analog and digital chronograph on a Canvas and runs it on a worker thread. The
 * constructor sizes a square dial from the screen once. Key presses then start, stop, record a
 * lap, reset, or ask the midlet to list laps. While running is true, run() recomputes
 * elapsedMillis from startMillis in a tight loop and requests repaints. paint() turns
 * elapsedMillis into two hand angles and a text time. Laps go into a fixed ten-slot array, which
 * resetTimer rewinds by zeroing lapCount.
 */
package unnamed;

import co.com.peldato.chronoTimerMobile.ChronoTimerMobile;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChronographCanvas extends Canvas implements Runnable {
    private int canvasWidth;
    private int canvasHeight;
    private int dialWidth;
    private int dialHeight;
    private int centerX;
    private int centerY;
    private int tickLengthSmall;
    private int tickLengthMedium;
    private int tickLengthLarge;
    /**
     * Both header dimensions come from the canvas height divided by 4, not from the width.
     */
    private int headerWidth;
    private int headerHeight;
    private boolean lapVisible;
    /**
     * Volatile, so the worker loop sees a stop written by the key-handling thread and exits after
     * its current pass.
     */
    private volatile boolean running;
    /**
     * Index of the next free slot in laps, from 0 up to laps.length.
     */
    private int lapCount;
    /**
     * Pixel width of a full time string in the bold medium font; it sets the width of the box
     * drawn behind the lap time.
     */
    private int timeTextWidth;
    public Image chronoImage;
    public Image helpImage;
    public int textMargin = 4;
    private Thread timerThread;
    private ChronoTimerMobile midlet;
    private long startMillis;
    private long lapMillis;
    private long elapsedMillis;
    private long nowMillis;

    /**
     * Holds at most ten lap times; storeLap stores nothing once lapCount reaches the array length.
     */
    public long[] laps = new long[10];


    public ChronographCanvas(final ChronoTimerMobile midlet) {
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.headerWidth = this.getHeight() / 4;
        this.headerHeight = this.getHeight() / 4;
        Font descriptionFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.timeTextWidth = descriptionFont.stringWidth("00:00:00:000");
        this.midlet = midlet;
        // Example for a 240x320 screen: headers are 80, so the available height is 230 and the
        // available width is 150. The square dial takes the smaller value, 150.
        final int availableHeight = this.canvasHeight - this.headerHeight - 10;
        final int availableWidth = this.canvasWidth - this.headerWidth - 10;

        if (availableWidth > availableHeight) {
            this.dialHeight = availableHeight;
            this.dialWidth = availableHeight;
        } else {
            this.dialWidth = availableWidth;
            this.dialHeight = availableWidth;
        }

        this.centerX = this.canvasWidth / 2;

        // Equivalent to width != height, so only a non-square screen shrinks the dial; the 240x320
        // example ends at 130.
        if (this.canvasWidth > this.canvasHeight || this.canvasHeight > this.canvasWidth) {
            this.dialHeight -= 20;
            this.dialWidth -= 20;
        }

        // For a height of 320 this gives a centre y of 156; the 240 width gives a centre x of 120.
        this.centerY = (this.canvasHeight - 8) / 2;
        // Each tick length is floored at a minimum so tiny dials still show ticks; a 130 dial
        // gives 6, 8 and 13.
        this.tickLengthSmall = this.dialWidth / 20;

        if (this.tickLengthSmall < 1) {
            this.tickLengthSmall = 1;
        }

        this.tickLengthMedium = this.dialWidth / 15;

        if (this.tickLengthMedium < 2) {
            this.tickLengthMedium = 2;
        }

        this.tickLengthLarge = this.dialWidth / 10;

        if (this.tickLengthLarge < 3) {
            this.tickLengthLarge = 3;
        }

        // If either image fails to load, only a stack trace is printed and the field stays null.
        try {
            this.chronoImage = Image.createImage("/cronometro2.png");
            this.helpImage = Image.createImage("/ayuda.png");
        } catch (final IOException e) {
            e.printStackTrace();
        }

    }

    public final void run() {
        // Has no sleep, so repaint requests are issued as fast as the loop spins; each pass
        // overwrites elapsedMillis.
        while (this.running) {
            this.nowMillis = System.currentTimeMillis();
            this.elapsedMillis = this.nowMillis - this.startMillis;
            this.repaint();
        }

    }

    /**
     * Keys 1 to 4 act; other keys are ignored.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
        case KEY_NUM1:
            this.toggleTimer();
            break;
        case KEY_NUM2:
            this.storeLap();
            break;
        case KEY_NUM3:
            this.resetTimer();
            break;
        case KEY_NUM4:
            this.showLaps();
        }

    }

    public final void toggleTimer() {
        if (this.running) {
            this.running = false;
            // Stopping leaves elapsedMillis at whatever the worker last wrote, so the frozen time
            // stays on screen.
            this.nowMillis = System.currentTimeMillis();
            this.timerThread = null;
        } else {
            // Starting resets startMillis to now, so the elapsed time counts from zero again
            // rather than resuming after a stop.
            this.startMillis = System.currentTimeMillis();
            this.running = true;
            this.timerThread = new Thread(this);
            this.timerThread.start();
        }

    }

    public final void storeLap() {
        this.lapVisible = true;
        // The alert is shown on every press, including after all ten slots are full.
        Alert alert = new Alert("Alerta", "A new lap has been stored", this.helpImage, AlertType.INFO);
        alert.setTimeout(1000);
        Display.getDisplay(ChronoTimerMobile.instancia).setCurrent(alert);
        // Example: the eleventh press still shows the alert but records nothing and does not
        // repaint.
        if (this.lapCount < this.laps.length) {
            this.lapMillis = this.elapsedMillis;
            this.laps[this.lapCount] = this.lapMillis;
            ++this.lapCount;
            this.repaint();
        }

    }

    /**
     * Clears elapsed time and the lap count whether or not the chronograph is running, after a
     * running worker's last pass. Old laps stay in the array but are overwritten from slot 0.
     */
    public final void resetTimer() {
        if (this.running) {
            this.running = false;
            try {
                // Waiting for the worker keeps it from writing elapsedMillis again after the
                // zeroing below.
                this.timerThread.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            this.timerThread = null;
        }

        this.elapsedMillis = 0L;
        this.lapMillis = 0L;
        this.lapVisible = false;
        this.lapCount = 0;
        this.repaint();
        // Blocks until the pending paint has run, so the cleared display is up before the method
        // returns.
        this.serviceRepaints();
    }

    private void showLaps() {
        this.midlet.llenarYMostrarLaps();
    }

    public final void paint(final Graphics g) {
        // Later draws paint over earlier ones, so the lap box and the labels must come after the
        // dial.
        this.drawBackground(g);
        this.drawDial(g);
        if (this.lapVisible) {
            this.drawHeaderBox(g);
            this.drawLapTime(g);
        }

        this.drawLabels(g);
    }

    private void drawBackground(final Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    }

    private void drawDial(final Graphics g) {
        g.setColor(0, 0, 0);
        // Leaves the last column and row white from drawBackground, with black everywhere else.
        g.fillRect(0, 0, this.canvasWidth - 1, this.canvasHeight - 1);
        g.setColor(153, 153, 153);
        // A grey disc 5 px larger on each side sits behind the white face and shows as a ring.
        g.fillArc(this.getDialLeft() - 5, this.getDialTop() - 5, this.dialWidth + 10, this.dialHeight + 10, 0, 360);
        g.setColor(255, 255, 255);
        g.fillArc(this.getDialLeft(), this.getDialTop(), this.dialWidth, this.dialHeight, 0, 360);
        g.setColor(0, 0, 0);

        // angles are in 1024 units per full turn
        int scaleIndex;
        // Twelve ticks at angles scaleIndex*1024/12 (integer division gives 0, 85, 170, 256 …).
        // Each tick is a line from the dial radius inward by tickLengthMedium at the same angle.
        for (scaleIndex = 0; scaleIndex < 12; ++scaleIndex) {
            g.drawLine(this.centerX + TrigTable.scaledCos( this.dialWidth / 2, scaleIndex * 1024 / 12 ),
            this.centerY + TrigTable.scaledSin( this.dialHeight / 2, scaleIndex * 1024 / 12 ),
            this.centerX + TrigTable.scaledCos( this.dialWidth / 2 - this.tickLengthMedium, scaleIndex * 1024 / 12 ),
            this.centerY + TrigTable.scaledSin( this.dialHeight / 2 - this.tickLengthMedium, scaleIndex * 1024 / 12 ));
        }

        g.setColor(255, 0, 0);

        // Four red ticks at 0, 256, 512 and 768 are drawn over the black ones, each
        // tickLengthLarge long.
        for (scaleIndex = 0; scaleIndex < 4; ++scaleIndex) {
            g.drawLine(this.centerX + TrigTable.scaledCos( this.dialWidth / 2, scaleIndex * 1024 / 4 ),
            this.centerY + TrigTable.scaledSin( this.dialHeight / 2, scaleIndex * 1024 / 4 ),
            this.centerX + TrigTable.scaledCos( this.dialWidth / 2 - this.tickLengthLarge, scaleIndex * 1024 / 4 ),
            this.centerY + TrigTable.scaledSin( this.dialHeight / 2 - this.tickLengthLarge, scaleIndex * 1024 / 4 ));
        }

        // Advances 1000 angle units per hour of elapsed time: 3600000 ms gives 1000, just short of
        // the 1024-unit full turn.
        long hours = this.elapsedMillis * 1000L / 3600000L;
        // Negating reverses the direction of travel, -512 shifts it by half a turn, and & 1023
        // wraps negatives into 0..1023. For example, 0 units gives 512 and 256 units gives 256.
        final int hourHandAngle = (int)(-hours - 512L) & 1023;
        g.setColor(0, 0, 0);
        g.drawLine(this.centerX, this.centerY, this.centerX + TrigTable.scaledSin( this.dialWidth / 2, hourHandAngle ),
        this.centerY + TrigTable.scaledCos( this.dialHeight / 2, hourHandAngle ));
        // Dividing by 58594 makes 60000 ms equal 1023 units, so the red hand turns about once a
        // minute.
        long seconds = this.elapsedMillis * 1000L / 58594L;
        final int secondHandAngle = (int)(-seconds - 512L) & 1023;
        g.setColor(255, 0, 0);
        g.drawLine(this.centerX, this.centerY, this.centerX + TrigTable.scaledSin( this.dialWidth / 2, secondHandAngle ),
        this.centerY + TrigTable.scaledCos( this.dialHeight / 2, secondHandAngle ));
    }

    private void drawLapTime(final Graphics g) {
        final String timeText = formatMillis(this.lapMillis);
        g.setColor(0, 0, 0);
        // Shares its origin with drawHeaderBox, so the lap text lands inside the white box;
        // 240x320 gives (7, 40).
        g.drawString(timeText, (this.canvasWidth + 35) / 35, (this.canvasHeight + 3) / 8, Graphics.TOP | Graphics.LEFT);
    }

    private void drawHeaderBox(final Graphics g) {
        g.setColor(255, 255, 255);
        final int boxLeft = (this.canvasWidth + 35) / 35;
        final int boxTop = (this.canvasHeight + 3) / 8;
        // The box is timeTextWidth wide and headerWidth (height/4) tall, giving the black lap text
        // a white background over the black fill.
        g.fillRect(boxLeft, boxTop, this.timeTextWidth, this.headerWidth);
    }

    private void drawLabels(final Graphics g) {
        final String timeText = formatMillis(this.elapsedMillis);
        final String headerText = "CHRONOGRAPH";
        final int timeTextX = this.canvasWidth / 2;
        // The running time is drawn in white with its baseline 12 px above the bottom edge, on the
        // black fill from drawDial.
        final int timeTextY = this.canvasHeight - (8 + this.textMargin);
        g.setColor(255, 255, 255);

        g.drawString(timeText, timeTextX, timeTextY, Graphics.HCENTER | Graphics.BASELINE);
        // With the RIGHT anchor the image ends at this x; a 240-wide screen gives 120 - 60 - 4 =
        // 56.
        final int imageX = this.canvasWidth / 2 - this.canvasWidth / 4 - this.textMargin;
        final int imageY = 7;
        g.setColor(153, 153, 153);
        g.drawImage(this.chronoImage, imageX, imageY, Graphics.RIGHT | Graphics.TOP);
        final Font headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
        g.setFont(headerFont);
        g.drawString(headerText, this.canvasWidth / 2 + this.textMargin, 15,
        Graphics.HCENTER | Graphics.BASELINE);
    }

    /**
     * The dial's bounding-box corner is found by offsetting the centre by the dial radius at fixed
     * angles; both fillArc calls in drawDial use it.
     */
    private int getDialTop() {
        return this.centerY + TrigTable.scaledCos( this.dialHeight / 2, 512 );
    }

    private int getDialLeft() {
        return this.centerX + TrigTable.scaledSin( this.dialWidth / 2, 769);
    }

    /**
     * Splits the value into hours, minutes, seconds and millis by repeated subtraction. For
     * example, 3723004 gives 01:02:03.004. Hours do not wrap, so 100 hours shows as 100.
     */
    public static String formatMillis(long millis) {
        long hours = millis / 3600000L;
        millis -= hours * 3600L * 1000L;
        long minutes = millis / 60000L;
        millis -= minutes * 60L * 1000L;
        long seconds = millis / 1000L;
        millis -= seconds * 1000L;
        String hoursStr = hours < 10L ? "0" + hours : String.valueOf(hours);
        String minutesStr = minutes < 10L ? "0" + minutes : String.valueOf(minutes);
        String secondsStr = seconds < 10L ? "0" + seconds : String.valueOf(seconds);
        // Millis are padded to three digits, so 4 becomes 004 and 45 becomes 045.
        String millisStr = millis < 10L ? "00" + millis : (millis < 100L ? "0" + millis : String.valueOf(millis));
        return hoursStr + ":" + minutesStr + ":" + secondsStr + "." + millisStr;
    }
}
