/*
 * Builds every screen, command, alert and image once in the constructor, then routes all user
 * commands through one commandAction that picks a branch by which Displayable fired and then by
 * which Command. The two canvases hold the chronograph and timer logic, while this class switches
 * screens, writes the typed duration into timerCanvas.durationMillis and lists the entries of
 * chronographCanvas.laps. The stop-at-zero and sound/vibrate options are read through static
 * methods backed by static ChoiceGroups. startApp shows a splash screen only on the first start,
 * passing it mainList.
 */
package co.com.peldato.chronoTimerMobile;

import co.com.peldato.constants.Constants;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ChronographCanvas;
import unnamed.SplashCanvas;
import unnamed.StopwatchCanvas;

/**
 * @description Clase Midlet principal.
 * 
 */
public class ChronoTimerMobile extends MIDlet implements CommandListener, ItemStateListener, Runnable {

	public Constants constantes;
	/**
	 * Set in the constructor, so it holds the most recently created MIDlet and can be read without
	 * a reference.
	 */
	public static ChronoTimerMobile instancia;
	private List mainList;
	/**
	 * Replaced by crearLaps each time laps are shown or cleared, so commandAction's check only
	 * matches the latest list.
	 */
	public List verLaps;
	private Command aboutCommand;
	private Command helpCommand;
	private Command exitCommand;
	private Command startStopCommand;
	private Command lapCommand;
	private Command resetCommand;
	private Command clearLapsCommand;
	private Command setTimerCommand;
	private Command viewLapsCommand;
	private Command okCommand;
	private Command cancelCommand;
	private Command backCommand;
	private Command yesCommand;
	private Command noCommand;
	private Form timerForm;
	private Form helpForm;
	private TextField hourField;
	private TextField minutesField;
	private TextField secondsField;
	private Alert aboutAlert;
	private Alert emptyTimerAlert;
	private Alert shortTimerAlert;
	private Alert exitConfirmAlert;
	private StringItem chronographHelpItem;
	private StringItem timerHelpItem;
	/**
	 * Assigned in initComponents, so the static readers seleccionChoice and
	 * seleccionChoiceSound_Vibrate need an instance to exist first.
	 */
	private static ChoiceGroup stopAtZeroChoice;
	private static ChoiceGroup soundVibrateChoice;
	public Thread hilo;
	private ChronographCanvas chronographCanvas;
	private StopwatchCanvas timerCanvas;
	private Image chronographIcon;
	private Image timerIcon;
	private Image logoImage;
	private Image helpImage;
	private Image warningImage;
	/**
	 * Toggled on each stopAtZeroChoice event rather than read from the box; it starts false, like
	 * the unticked box.
	 */
	public static boolean pararEnCero;
	/**
	 * startApp runs again after a resume from pause, and this flag keeps the splash from showing a
	 * second time.
	 */
	private boolean started;

	/**
	 * Constructor de clase
	 */
	public ChronoTimerMobile() {
		// instancia is already set while initComponents builds the canvases.
		ChronoTimerMobile.instancia = this;
		initComponents();
	}

	/**
	 * Acciones de botones.
	 */
	public void commandAction(Command c, Displayable d) {
		// Branches by screen first, because startStop, reset and back are shared Command objects
		// whose meaning depends on the screen.
		if (d == mainList) {
			if (c == List.SELECT_COMMAND) {
				// Indexes follow the entry order "Chronograph", "Timer" in mainList; any other
				// index does nothing.
				switch (mainList.getSelectedIndex()) {
				case 0:
					getDisplay().setCurrent(chronographCanvas);
					break;
				case 1:
					getDisplay().setCurrent(timerCanvas);
					break;
				}
			} else if (c == helpCommand) {
				getDisplay().setCurrent(helpForm);
			} else if (c == exitCommand) {
				getDisplay().setCurrent(exitConfirmAlert);
			} else if (c == aboutCommand) {
				// The two-argument form returns to mainList once the alert is dismissed.
				getDisplay().setCurrent(aboutAlert, mainList);
			}
		} else if (d == timerForm) {
			if (c == okCommand) {
				guardarMostarTiempoTomado();

			} else if (c == cancelCommand) {
				getDisplay().setCurrent(timerCanvas);

			}
		} else if (d == timerCanvas) {
			if (c == setTimerCommand) {
				desplegarSetTimer();
			} else if (c == startStopCommand) {
				timerCanvas.toggleTimer();
			} else if (c == resetCommand) {
				timerCanvas.reset();
			} else if (c == backCommand) {
				getDisplay().setCurrent(mainList);
			}
		} else if (d == verLaps) {
			if (c == backCommand) {
				getDisplay().setCurrent(chronographCanvas);
			} else if (c == clearLapsCommand) {
				borrarListLaps();
			}
		} else if (d == helpForm) {
			if (c == backCommand) {
				getDisplay().setCurrent(mainList);
			}
		} else if (d == chronographCanvas) {
			if (c == lapCommand) {
				chronographCanvas.storeLap();
			} else if (c == startStopCommand) {
				chronographCanvas.toggleTimer();
			} else if (c == resetCommand) {
				chronographCanvas.resetTimer();
			} else if (c == viewLapsCommand) {
				llenarYMostrarLaps();
			} else if (c == backCommand) {
				getDisplay().setCurrent(mainList);
			}
		}
	}

	/**
	 * Muestra el Alert de tiempo vacio.
	 * 
	 */
	public void mostrarAlerta() {
		// With one argument, the Display returns to the screen that was current before the alert.
		getDisplay().setCurrent(emptyTimerAlert);
	}

	/**
	 * Muestra el Alert para tiempo minimo (5 segundos).
	 * 
	 */
	public void mostrarAlertaTimer() {
		// Returns to timerForm so the values can be corrected.
		getDisplay().setCurrent(shortTimerAlert, timerForm);
	}

	/**
	 * Mostrar form.
	 * 
	 */
	public void desplegarSetTimer() {
		getDisplay().setCurrent(timerForm);
	}

	/**
	 * Guardar y mostar tiempo escrito por teclado.
	 * 
	 */
	public void guardarMostarTiempoTomado() {
		// An empty field counts as 0. For example, hours 1, minutes 30 and empty seconds give
		// 3600000 + 1800000 + 0 = 5400000 ms.
		long horasTimer = 0, minTimer = 0, segTimer = 0;
		// convertir los string a long en milisegundos
		if (hourField.getString().length() > 0) {
			horasTimer = Long.parseLong(hourField.getString());
		}
		horasTimer = horasTimer * 3600000; // string-->long-->manipulable
		if (minutesField.getString().length() > 0) { // hour-minuntes-seconds
			minTimer = Long.parseLong(minutesField.getString());
		}
		minTimer = minTimer * 60000;
		if (secondsField.getString().length() > 0) {
			segTimer = Long.parseLong(secondsField.getString());
		}
		segTimer = segTimer * 1000;

		// The limit is in milliseconds, so only 0–4 seconds with zero hours and minutes trips it.
		// The earlier duration stays, and the alert then returns to timerForm.
		if (horasTimer == 0 && minTimer == 0 && segTimer < 5000) {
			mostrarAlertaTimer();
		} else {
			// guardar el tiempo ingresado en el timer
			this.timerCanvas.durationMillis = horasTimer + minTimer + segTimer;
			getDisplay().setCurrent(timerCanvas);
		}
	}

	/**
	 * Returns the duration last accepted by guardarMostarTiempoTomado, or the canvas's own value
	 * if none was accepted.
	 */
	public long getMilisegundosUsuario() {
		return this.timerCanvas.durationMillis;
	}

	/**
	 * Metodo que escucha el ChoiceGroup si esta o no marcado
	 * 
	 */
	public void itemStateChanged(Item item) {
		// Only stopAtZeroChoice flips the flag; changes to the text fields or soundVibrateChoice
		// are ignored here.
		if (item == stopAtZeroChoice) {
			ChronoTimerMobile.pararEnCero = !pararEnCero;
		}
	}

	/**
	 * llenar y mostrar los laps
	 */
	public void llenarYMostrarLaps() {
		// Uses the canvas's own array, not a copy.
		long[] vectorLap = chronographCanvas.laps;
		crearLaps();
		for (byte i = 0; i < vectorLap.length; i++) {
			// The shown number is the array position plus one, so laps {1500, 0, 3200} are listed
			// as "1. …" and "3. …".
			if (vectorLap[i] > 0) { // vectorLap original siempre tiene muchos
									// ceros, aqui se evitan
				verLaps.append((i + 1) + ". " + ChronographCanvas.formatMillis(vectorLap[i]), null);
			}
		}
		getDisplay().setCurrent(verLaps);
	}

	/**
	 * Metodo para borrar la lista de los laps.
	 */
	public void borrarListLaps() {
		// Zeroes the canvas's array in place, so chronographCanvas also sees the laps cleared, and
		// then shows the new empty list.
		long[] vectorLap = chronographCanvas.laps;
		crearLaps();
		for (byte i = 0; i < vectorLap.length; i++) {
			vectorLap[i] = 0;
		}
		getDisplay().setCurrent(verLaps);
	}

	/**
	 * Metodo para instanciar verLaps con la informacion necesaria.
	 */
	public void crearLaps() {
		// A new list each time keeps entries from earlier views from piling up.
		verLaps = new List("Laps", Choice.IMPLICIT);
		verLaps.addCommand(this.backCommand);
		verLaps.addCommand(clearLapsCommand);
		verLaps.setCommandListener(this);
	}

	private void initComponents() {
		// The leading digits in the labels match the key numbers given in the help text.
		backCommand = new Command("Back", Command.BACK, 1);
		resetCommand = new Command("3  Reset", Command.ITEM, 1);
		clearLapsCommand = new Command("Clear laps", Command.ITEM, 1);
		setTimerCommand = new Command("2  Set timer...", Command.ITEM, 1);
		lapCommand = new Command("2  Lap", Command.ITEM, 1);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		aboutCommand = new Command("2  About...", Command.ITEM, 1);
		okCommand = new Command("Ok", Command.OK, 1);
		startStopCommand = new Command("1  Start/Stop", Command.ITEM, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		helpCommand = new Command("1  Help...", Command.ITEM, 1);
		viewLapsCommand = new Command("4  ViewLap...", Command.ITEM, 1);
		// Only exitConfirmAlert's own listener handles yes and no.
		yesCommand = new Command("Yes", Command.EXIT, 1);
		noCommand = new Command("No", Command.CANCEL, 1);

		// Cargar imagenes de PNG
		try {
			// On failure the trace is printed and the icons stay null, which List accepts as no
			// image. If the first load fails, the second is not attempted.
			this.chronographIcon = Image.createImage("/cronometro2.png");
			this.timerIcon = Image.createImage("/cronometro3.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// main list
		mainList = new List("Chronograph/Timer", Choice.IMPLICIT, new String[] { "Chronograph", "Timer" },
				new Image[] { chronographIcon, timerIcon });
		mainList.addCommand(helpCommand);
		mainList.addCommand(aboutCommand);
		mainList.addCommand(exitCommand);
		mainList.setCommandListener(this);
		mainList.setSelectedFlags(new boolean[] { false, false });
		
		// about alert 
		// Cargar imagenes de PNG
		try {
			// As above, one failed load skips the images after it and leaves them null.
			logoImage = Image.createImage("/logo.png"); 
			helpImage = Image.createImage("/ayuda.png");
			warningImage = Image.createImage("/advertencia.png"); 
						
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Concatenation prints "null" for any property the platform does not define.
		String microEditionProfiles = System.getProperty("microedition.profiles");
		String microEditionPlatform = System.getProperty("microedition.platform");
		aboutAlert = new Alert("About...", "ChronoTimer" + "\n" + "  Sample Corp " 
				+ "\n" + "  www.vendor.example" + "\n" + "  www.company.example " + "\n" + "   Ver"
				+ "1.1.0" + "\n" + microEditionPlatform + "-" + microEditionProfiles, logoImage, null);
		// FOREVER keeps the alert up until the user dismisses it.
		aboutAlert.setTimeout(Alert.FOREVER);

		// alert for empty timer
		emptyTimerAlert = new Alert("Alert", "You must write values in the Set Timer", warningImage,
				AlertType.INFO);
		emptyTimerAlert.setTimeout(3000); // se muestra 3 segundos.

		// alert for short timer
		shortTimerAlert = new Alert("Alert", "you can´t set timer for less than 5 seconds", warningImage, 
				AlertType.WARNING);
		// Shown for 2000 ms.
		shortTimerAlert.setTimeout(2000);

		// exit confirmation alert
		exitConfirmAlert = new Alert("Alert", "Do you want to close the application?", warningImage, AlertType.CONFIRMATION);
		exitConfirmAlert.addCommand(yesCommand);
		exitConfirmAlert.addCommand(noCommand);
		// Yes runs destroyApp, then notifyDestroyed. No returns to mainList. Any other command is
		// ignored.
		exitConfirmAlert.setCommandListener(new CommandListener() {
			public final void commandAction(Command c, Displayable d) {
				if (c == yesCommand) {
					destroyApp(true);
					notifyDestroyed();
				}
				if (c == noCommand)
				getDisplay().setCurrent(mainList);
			}

		});

		// ChoiceGroup stopAtZeroChoice

		ChronoTimerMobile.stopAtZeroChoice = new ChoiceGroup(
				"\nDo you want to stop timer in 00:00:00? \n ", Choice.MULTIPLE,
				new String[] { "Yes." }, new Image[] { null });

		// Index 0 is Vibrate and index 1 is Sound. With Sound preselected,
		// seleccionChoiceSound_Vibrate returns 2 by default.
		ChronoTimerMobile.soundVibrateChoice = new ChoiceGroup(
				"\n Do you want the device to ring or vibrate when timer reaches 00:00:00 \n", 
				Choice.MULTIPLE);

		ChronoTimerMobile.soundVibrateChoice.append("Vibrate", null);
		ChronoTimerMobile.soundVibrateChoice.append("Sound", null);
		ChronoTimerMobile.soundVibrateChoice.setSelectedIndex(1, true);

		// timerForm form
		hourField = new TextField("Hour:       ", "", 2, TextField.NUMERIC);
		minutesField = new TextField("Minutes:  ", "", 2, TextField.NUMERIC);
		secondsField = new TextField("Seconds:", "", 2, TextField.NUMERIC);

		// The items are shown in array order: the three fields, then the two choice groups.
		timerForm = new Form(null,
				new Item[] { hourField, minutesField, secondsField, stopAtZeroChoice, soundVibrateChoice });
		timerForm.addCommand(okCommand);
		timerForm.addCommand(cancelCommand);
		timerForm.setCommandListener(this);
		// Without this listener, itemStateChanged would never see stopAtZeroChoice and pararEnCero
		// would not change.
		timerForm.setItemStateListener(this);

		// chronographCanvas canvas
		chronographCanvas = new ChronographCanvas(this); 
		chronographCanvas.addCommand(startStopCommand);
		chronographCanvas.addCommand(lapCommand);
		chronographCanvas.addCommand(resetCommand);
		chronographCanvas.addCommand(backCommand);
		chronographCanvas.addCommand(viewLapsCommand);
		chronographCanvas.setCommandListener(this);

		// timerCanvas canvas
		timerCanvas = new StopwatchCanvas(this);
		// The timer canvas has no lap or viewLaps command, so those reach only the chronograph
		// branch.
		timerCanvas.addCommand(startStopCommand);
		timerCanvas.addCommand(setTimerCommand);
		timerCanvas.addCommand(resetCommand);
		timerCanvas.addCommand(backCommand);
		timerCanvas.setCommandListener(this);

		chronographHelpItem = new StringItem("CHRONOGRAPH", "\nIt shows the elapsed time. The Keys associated to each action are: \n1-->Start/stop \n2-->Lap\n3-->Reset\n4-->ViewLap\n");

		timerHelpItem = new StringItem("\nTIMER", 
				" \nIt counts the time programmed by the user. The Keys associated to each action are: \n1-->Start/Stop \n2-->SetTimer\n3-->Reset ");

		// The help image is appended first, then the chronograph text, then the timer text.
		helpForm = new Form("HELP");
		helpForm.append(helpImage);
		helpForm.append(chronographHelpItem);
		helpForm.append(timerHelpItem);
		helpForm.addCommand(backCommand);
		helpForm.setCommandListener(this);

	}

	/**
	 * metodo para salir del Midlet.
	 * 
	 */
	public void exitMIDlet() {
		// Clears the display before ending. destroyApp does nothing here, so notifyDestroyed ends
		// the MIDlet.
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Cargar imagen splash en memoria
	 * 
	 */
	private static Image loadInputImage() {
		// Returns null if the image cannot be loaded, and that null is passed on to SplashCanvas.
		Image img = null;
		try {
			img = Image.createImage("/entrada.png");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return img;
	}

	/**
	 * Metodo que inicia el sistema.
	 * 
	 */
	public void startApp() {
		// Set only after showSplash returns, so a failure there leaves the splash to be tried
		// again on the next start.
		if (!started) {
			Image splash = loadInputImage();
			SplashCanvas splashCanvas = new SplashCanvas(this, getDisplay(), mainList, splash);
			splashCanvas.showSplash();
			started = true;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public Display getDisplay() {
		// Display.getDisplay gives the same Display for this MIDlet on every call.
		return Display.getDisplay(this);
	}

	public void run() {
	}

	/**
	 * Metodo que devuelve el valor de la opcion seleccionada.
	 * 
	 * @return true if selected false if no
	 */
	public static boolean seleccionChoice() {
		boolean dato;
		// Reads the box directly and does not depend on pararEnCero.
		if (ChronoTimerMobile.stopAtZeroChoice.isSelected(0)) {
			dato = true;
		} else {
			dato = false;
		}
		return dato;
	}

	/**
	 * Metodo que devuelve el valor de la opcion seleccionada
	 * 
	 * @return 1= vibrate, 2= sound, seleccionado ambos=3, ninguno=0
	 */
	public static int seleccionChoiceSound_Vibrate() {
		int dato;
		// Both selected is tested first; otherwise the single-index checks below would return 1
		// for vibrate plus sound.
		if (ChronoTimerMobile.soundVibrateChoice.isSelected(0)
				&& ChronoTimerMobile.soundVibrateChoice.isSelected(1)) {
			dato = 3;
		} else if (ChronoTimerMobile.soundVibrateChoice.isSelected(0)) {
			dato = 1; // vibrate
		} else if (ChronoTimerMobile.soundVibrateChoice.isSelected(1)) {
			dato = 2; // sound
		} else {
			dato = 0;
		}
		return dato;
	}

	/**
	 * Metodo para revisar que el timer no este vacio
	 * 
	 */
	public void revisarTimer() {
		// The threshold is 5 milliseconds, so only a duration of 0–4 ms shows emptyTimerAlert.
		// guardarMostarTiempoTomado never accepts such a value, since it needs at least 5000.
		if (this.timerCanvas.durationMillis < 5) { // tiempo vacio
			mostrarAlerta();

		}
	}


	/**
	 * Static access to the private mainList of the given instance.
	 */
	public static List getMainList(ChronoTimerMobile chronoTimerMobile) {
		return chronoTimerMobile.mainList;
	}
}
