/*
 * Shows a logo and a footer line while a supplied load task runs, then switches the display to the
 * next screen. showSplash puts the canvas on screen and starts two threads: one runs the load
 * task, and the other runs run(). run() joins the first thread and then waits until at least four
 * seconds have passed since it started.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

    private Runnable loadTask;
    private Display display;
    private Displayable nextScreen;
    private Image logo;
    private Thread loaderThread;


    public SplashCanvas(final Runnable loadTask, final Display display, final Displayable nextScreen, final Image logo) {
        this.loadTask = loadTask;
        this.display = display;
        this.nextScreen = nextScreen;
        this.logo = logo;
    }

    public final void showSplash() {
        this.display.setCurrent(this);
        // loaderThread must be assigned before run()'s thread starts, because run() joins it.
        this.loaderThread = new Thread(this.loadTask);
        this.loaderThread.start();
        new Thread(this).start();
    }

    public final void paint(final Graphics g) {
        // Centres on the clip rectangle's size rather than on getWidth and getHeight.
        final int centerX = g.getClipWidth() / 2;
        final int centerY = g.getClipHeight() / 2;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.setColor(0, 0, 0);
        g.drawImage(this.logo, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
        g.drawString("www.chrono-vendor.example", centerX, this.getHeight() - 10, Graphics.HCENTER | Graphics.BASELINE);
    }

    public final void run() {

        final long startTime = System.currentTimeMillis();

        try {

            this.loaderThread.join();

            // keep the splash visible for at least 4 seconds
            final long elapsed = System.currentTimeMillis() - startTime;
            // Example: a 1500 ms load leads to a 2500 ms sleep, while a 5000 ms load skips the
            // sleep.
            if (elapsed < 4000L) {
                Thread.sleep(4000L - elapsed);
            }

            this.display.setCurrent(this.nextScreen);

        } catch (InterruptedException e) {

            // If the wait is interrupted, only a stack trace is printed and nextScreen is not set.
            e.printStackTrace();

        }

    }

}
