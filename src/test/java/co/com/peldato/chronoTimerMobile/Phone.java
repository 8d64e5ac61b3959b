package co.com.peldato.chronoTimerMobile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

/**
 * Runs the real MIDlet in MicroEmulator's Headless, once per test JVM, and drives it as a user
 * does: the shown screen's own commands through its own listener, and keys on the canvases.
 */
public final class Phone {
    public static ChronoTimerMobile midlet;
    /** The screen the MIDlet showed first. */
    public static Displayable firstScreen;

    /** Starts the MIDlet on the first call, then shows the main list. */
    public static void start() throws Exception {
        if (midlet == null) {
            // MicroEmulator's event queue can throw in a canvas's repaint while it hands a paint on,
            // which ends the worker that called it; painting at most 25 times a second makes that
            // rare.
            EventDispatcher.maxFps = 25;
            Headless.main(new String[] { "--appclassloader", "system", ChronoTimerMobile.class.getName() });
            midlet = ChronoTimerMobile.instancia;
            firstScreen = shown();
            for (int i = 0; i < 200 && !(shown() instanceof List); i++) {
                Thread.sleep(50);
            }
        }
        Display.getDisplay(midlet).setCurrent(ChronoTimerMobile.getMainList(midlet));
    }

    /** The shown screen, once the phone has done all that it was asked so far. */
    public static Displayable shown() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses the shown screen's command with this label. */
    public static void press(String label) throws Exception {
        Displayable screen = shown();
        for (Object command : (Vector<?>) call(screen, "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Selects an entry of the shown implicit list. */
    public static void select(int index) throws Exception {
        List list = (List) shown();
        list.setSelectedIndex(index, true);
        ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
    }

    /** Reads a private field of the program. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Object call(Displayable screen, String name) throws Exception {
        Method method = Displayable.class.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(screen);
    }
}
