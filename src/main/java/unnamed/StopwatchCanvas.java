/*
 * Runs a countdown timer with an analog second hand and a digital readout on a Canvas. toggleTimer
 * reads the duration from the midlet, sets startTime and endTime, and starts a worker. run() loops
 * while running, recomputing remainingMillis (endTime minus now) and deltaMillis (now minus
 * startTime). It sounds or vibrates once the duration has passed, then stops or restarts the cycle
 * depending on ChronoTimerMobile.seleccionChoice(). paint() rebuilds the text and the hand
 * position on every call. Because endTime is startTime plus durationMillis, remainingMillis <= 0
 * and deltaMillis >= durationMillis become true together.
 */
package unnamed;

import co.com.peldato.chronoTimerMobile.ChronoTimerMobile;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class StopwatchCanvas extends Canvas implements Runnable {
    /**
     * Volatile, so the worker loop sees a stop written by the key-handling thread.
     */
    public volatile boolean running;
    /**
     * Captured from the midlet each time the timer starts; signalAlarm and formatTime compare
     * against it.
     */
    public long durationMillis;
    private long deltaMillis;
    public Image clockImage;
    private int canvasWidth;
    private int canvasHeight;
    public int dialWidth;
    public int dialHeight;
    private int centerX;
    private int centerY;
    private int tickLengthSmall;
    private int tickLengthMedium;
    private int tickLengthLarge;
    private int headerWidth;
    private int headerHeight;
    public Thread timerThread;
    public int textMargin = 4;
    private ChronoTimerMobile midlet;
    private long startTime;
    private long endTime;
    private long currentTime;
    private long remainingMillis;
    /**
     * Set in paint as the user's milliseconds minus deltaMillis, and drives the red hand.
     */
    private long adjustedMillis;
    /**
     * Rebuilt by formatTime on every paint, then drawn by drawLabels.
     */
    private String timeText;

     /**
      * Sizes the dial with the same arithmetic as the chronograph canvas: a 240x320 screen gives a
      * 130-pixel dial centred at (120, 156).
      */
     public StopwatchCanvas(final ChronoTimerMobile midlet) {
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.headerWidth = this.getHeight() / 4;
        this.headerHeight = this.getHeight() / 4;
        this.midlet = midlet;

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

        if (this.canvasWidth > this.canvasHeight || this.canvasHeight > this.canvasWidth) {
            this.dialHeight -= 20;
            this.dialWidth -= 20;
        }

        this.centerY = (this.canvasHeight - 8) / 2;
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

        // On failure clockImage stays null, yet drawLabels reads its height on every paint.
        try {
            this.clockImage = Image.createImage("/cronometro3.png");
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }


    public final void run() {
        // Has no sleep, so the pass repeats as fast as the thread runs.
        while (this.running) {
            this.currentTime = System.currentTimeMillis();
            this.remainingMillis = this.endTime - this.currentTime;
            this.deltaMillis = this.currentTime - this.startTime;
            // In stop mode toggleTimer clears running, but signalAlarm and checkExpired still run
            // once more in this pass before the loop ends.
            if (this.remainingMillis <= 0L && ChronoTimerMobile.seleccionChoice()) {
            	this.toggleTimer();
            }
            this.signalAlarm();
            this.checkExpired();
            this.repaint();
        }

    }

    private void signalAlarm() {
        // Holds on the same pass where remainingMillis reaches zero. In repeat mode checkExpired
        // then moves startTime, so the signal fires once per cycle.
        if (this.deltaMillis >= this.durationMillis) {
            // 2: sound, 1: vibration, 3: both
        	if (ChronoTimerMobile.seleccionChoiceSound_Vibrate() == 2 ) {	
                try {
            			Manager.playTone(60, 500, 80);
                } catch (Exception e) {
                    }  		
             }
            if (ChronoTimerMobile.seleccionChoiceSound_Vibrate() == 1 ) {
            	this.midlet.getDisplay().vibrate(2000);
            }
            if(ChronoTimerMobile.seleccionChoiceSound_Vibrate() == 3 ){
            	this.midlet.getDisplay().vibrate(2000);
                try {
        			// The combined mode plays a 3000 ms tone, longer than the 500 ms tone of
        			// sound-only mode.
        			Manager.playTone(60, 3000, 80);
                } catch (Exception e) {
                    }  
            }
        }
    }

    private void checkExpired() {
        if (this.remainingMillis <= 0L) {
            // Ending here pins remainingMillis at 0, so the final repaint of this pass shows zero.
            if (ChronoTimerMobile.seleccionChoice()) {

                // El cronómetro ha terminado definitivamente
                this.running = false;
                this.timerThread = null;
                this.remainingMillis = 0L;
                // Permanecer en 0 sin reiniciar
            } else {

                // Reinicia el cronómetro para un nuevo ciclo (repetir)
                this.startTime = System.currentTimeMillis();
                this.endTime = this.startTime + this.durationMillis;
            }
        }
    }

    /**
     * Keys 1 to 3 act; all other keys are ignored.
     */
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
        case KEY_NUM1:
            this.toggleTimer();
            break;
        case KEY_NUM2:
            this.showSetTimer();
            break;
        case KEY_NUM3:
            this.reset();
        }

    }

    /**
     * Starting always loads the full user duration, so start after stop begins a fresh countdown
     * rather than resuming. A zero duration only shows the midlet's alert.
     */
    public final void toggleTimer() {
        if (this.running) {
            this.running = false;
            this.timerThread = null;
        } else {
            this.durationMillis = this.midlet.getMilisegundosUsuario();
            if (this.durationMillis == 0L) {
                this.midlet.mostrarAlerta();
            } else {
                // Acts on remainingMillis left from the previous run; the start and end values it
                // may set are replaced by the next two lines.
                this.checkExpired();
                this.startTime = System.currentTimeMillis();
                this.endTime = this.startTime + this.durationMillis;

                this.running = true;
                this.timerThread = new Thread(this);
                this.timerThread.start();
            }
        }

    }

    private void showSetTimer() {
        this.midlet.desplegarSetTimer();
    }

    /**
     * Only a running timer is stopped. The elapsed time is cleared either way, so paint then shows
     * the full set duration.
     */
    public final void reset() {
        if (this.running) {
            this.running = false;
            this.timerThread = null;

        }
        // remainingMillis is not touched here; paint reloads it from the midlet while stopped.
        this.currentTime = 0L;
        this.deltaMillis = 0L;

        this.repaint();
    }

    public final void paint(final Graphics g) {
        this.drawBackground(g);
        // While stopped, the text shows the full user duration, or zeros through the override in
        // formatTime.
        if (!this.running) {
            this.remainingMillis = this.midlet.getMilisegundosUsuario();
        }

            // Computed whether or not the timer runs. Example: 90000 ms set with 30000 ms gone
            // gives 60000.
            this.adjustedMillis = this.midlet.getMilisegundosUsuario() - this.deltaMillis;
        this.formatTime();
        this.drawDial(g);
        this.drawLabels(g);
    }

    private void drawBackground(final Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
    }

    private void drawDial(final Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.canvasWidth - 1, this.canvasHeight - 1);
        g.setColor(0, 153, 255);
        g.fillArc(this.getDialLeft() - 5, this.getDialTop() - 5,this.dialWidth + 10, this.dialHeight + 10, 0, 360);
        g.setColor(255, 255, 255);
        g.fillArc(this.getDialLeft(), this.getDialTop(), this.dialWidth, this.dialHeight, 0, 360);
        g.setColor(0, 0, 0);

        // angles are in 1024 units per full turn
        int scaleIndex;
        for (scaleIndex = 0; scaleIndex < 12; ++scaleIndex) {
            g.drawLine(this.centerX + TrigTable.scaledCos( this.dialWidth / 2, scaleIndex * 1024 / 12 ),
            		this.centerY + TrigTable.scaledSin( this.dialHeight / 2, scaleIndex * 1024 / 12 ),
            		this.centerX + TrigTable.scaledCos( this.dialWidth / 2 - this.tickLengthMedium, scaleIndex * 1024 / 12 ),
            		this.centerY + TrigTable.scaledSin( this.dialHeight / 2 - this.tickLengthMedium, scaleIndex * 1024 / 12 ));
        }

        g.setColor(255, 0, 0);

        for (scaleIndex = 0; scaleIndex < 4; ++scaleIndex) {
            g.drawLine(this.centerX + TrigTable.scaledCos( this.dialWidth / 2, scaleIndex * 1024 / 4 ),
            this.centerY + TrigTable.scaledSin( this.dialHeight / 2, scaleIndex * 1024 / 4 ),
            this.centerX + TrigTable.scaledCos( this.dialWidth / 2 - this.tickLengthLarge, scaleIndex * 1024 / 4 ),
            this.centerY + TrigTable.scaledSin( this.dialHeight / 2 - this.tickLengthLarge, scaleIndex * 1024 / 4 ));
        }

        // Uses the same scale as the chronograph's second hand: 15000 ms gives 255 units, so the
        // angle is (-255 - 512) & 1023 = 257.
        long currentSeconds = this.adjustedMillis * 1000L / 58594L;
        final int angleSeconds = (int)(-currentSeconds - 512L) & 1023;
        g.setColor(255, 0, 0);
        g.drawLine(this.centerX, this.centerY, this.centerX + TrigTable.scaledSin( this.dialWidth / 2, angleSeconds ),
        this.centerY + TrigTable.scaledCos( this.dialHeight / 2, angleSeconds ));
    }

    private void drawLabels(final Graphics g) {
        String headerTitle = "TIMER";
        // Example: a 240-wide screen gives (240 - 21) / 2 = 109. The image ends there under the
        // RIGHT anchor, and the title starts 4 px to its right.
        int headerX = (this.canvasWidth - 2 - this.textMargin -15) / 2;
        // Reads the image height, so clockImage must have loaded; a 24-px image puts the top at 0.
        int headerY = 20 - (8 + this.clockImage.getHeight() / 2);
        g.setColor(255, 255, 255);
        g.drawString(this.timeText, this.canvasWidth / 2, this.canvasHeight - (8 + this.textMargin),Graphics.HCENTER | Graphics.BASELINE);
        g.setColor(0, 153, 255);
        g.drawImage(this.clockImage, headerX,headerY, Graphics.RIGHT | Graphics.TOP);
        final Font headerFont = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_ITALIC, Font.SIZE_LARGE);
        g.setFont(headerFont);
        g.drawString(headerTitle, headerX + this.textMargin, 15, Graphics.LEFT | Graphics.BASELINE);
    }

    private int getDialTop() {
        return this.centerY + TrigTable.scaledCos( this.dialHeight / 2, 512 );
    }

    private int getDialLeft() {
        return this.centerX + TrigTable.scaledSin( this.dialWidth / 2, 769);
    }

    private void formatTime() {
        long remainder = this.remainingMillis;
        long hours = remainder / 3600000L;
        remainder -= hours * 3600L * 1000L;
        long minutes = remainder / 60000L;
        remainder -= minutes * 60L * 1000L;
        long seconds = remainder / 1000L;
        remainder -= seconds * 1000L;
        String hourText = hours < 10L ? "0" + hours : String.valueOf(hours);
        String minuteText = minutes < 10L ? "0" + minutes : String.valueOf(minutes);
        String secondText = seconds < 10L ? "0" + seconds : String.valueOf(seconds);
        // Millis are padded to three digits, so 7 becomes 007.
        String millisText = remainder < 10L ? "00" + remainder : (remainder < 100L ? "0" + remainder : String.valueOf(remainder));
        // After a stop-mode finish, paint resets remainingMillis to the duration while deltaMillis
        // still exceeds it, so zeros are shown instead. reset clears deltaMillis, and the full
        // time returns.
        if (this.remainingMillis == this.durationMillis && this.deltaMillis >= this.durationMillis) {
            hourText = "00";
            minuteText = "00";
            secondText = "00";
            millisText = "000";
        }
        this.timeText = hourText + ":" + minuteText + ":" + secondText + "." + millisText;
    }


}
