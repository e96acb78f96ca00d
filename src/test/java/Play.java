import java.awt.Graphics2D;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: starts the server stand-in on a free loopback port and Hero in MicroEmulator
 * headless (each test class runs in its own JVM), then plays through the game's own key and
 * command handlers.
 */
final class Play {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

	static Hero hero;

	static synchronized Hero start() throws Exception {
		if (hero != null)
			return hero;
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server.StandInServer.main(new String[] { String.valueOf(port) });
		System.setProperty("hero.server", "127.0.0.1:" + port);
		System.setProperty("hero.gateway", "127.0.0.1:" + port);
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Hero" });
		hero = until("Hero started", () -> Hero.instance != null && Hero.instance.startScreen != null);
		hero = Hero.instance;
		return hero;
	}

	/** Registers the account on the start screen, logs in with it and waits for the map. */
	static GameScreen enterWorld(String user) throws Exception {
		start();
		for (int form : new int[] { 2, 0 }) {
			until("the start screen", () -> screen().screenMode == 100 && current() == screen() && screen().nextAction == 0);
			while ((Integer) field(screen(), "cropIndex") != form)
				key(DOWN);
			key(FIRE);
			fill(user, "1234", "20", "123");
			choose(form == 2 ? 1 : 0, 1);
			command(form == 2 ? "注册" : "确定");
		}
		until("the map", () -> screen().screenMode == 1 && screen().nextAction == 0);
		return screen();
	}

	/** Another phone's request to the server stand-in: the 7 fields as ServerLink posts them; the reply text. */
	static String send(Object uid, String action, String payload) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://" + System.getProperty("hero.server") + "/tSixServer/ioCent").openConnection();
		c.setDoOutput(true);
		try (java.io.DataOutputStream o = new java.io.DataOutputStream(c.getOutputStream())) {
			for (String p : new String[] { "" + uid, "1", payload, "hero2", action, "T" + uid, "S" + uid })
				o.writeUTF(p);
		}
		try (java.io.DataInputStream in = new java.io.DataInputStream(c.getInputStream())) {
			return in.readUTF();
		}
	}

	static GameScreen screen() {
		return hero.startScreen;
	}

	/** A Graphics on a screen-sized image that appends each string it draws, then the separator, to text. */
	static Graphics textRecorder(StringBuilder text, String separator) {
		J2SEMutableImage image = new J2SEMutableImage(176, 208);
		Graphics2D awt = (Graphics2D) image.getImage().getGraphics();
		awt.setClip(0, 0, 176, 208);
		return new J2SEDisplayGraphics(awt, image) {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append(separator);
			}
		};
	}

	interface Check {
		boolean ok() throws Exception;
	}

	/** Waits up to 60 s for the check; fails the test with the message when it never holds. */
	static Hero until(String what, Check check) throws Exception {
		for (int i = 0; i < 1200; i++) {
			try {
				if (check.ok())
					return Hero.instance;
			} catch (NullPointerException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for: " + what);
	}

	/** Reads a field of the game's own, private ones too. */
	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Presses a key on the phone's event thread, where keys and paints come one after the other. */
	static void key(int code) throws Exception {
		GameScreen s = screen();
		boolean[] done = { false };
		Display.getDisplay(hero).callSerially(() -> {
			s.keyPressed(code);
			s.keyReleased(code);
			done[0] = true;
		});
		until("the key handled", () -> done[0]);
		Thread.sleep(60);
	}

	static void keys(int... codes) throws Exception {
		for (int code : codes)
			key(code);
	}

	static Displayable current() {
		return Display.getDisplay(hero).getCurrent();
	}

	/** Fills the text fields of the current form or text box, in order. */
	static void fill(String... values) throws Exception {
		until("a form", () -> current() instanceof Form || current() instanceof TextBox);
		Displayable d = current();
		if (d instanceof TextBox) {
			((TextBox) d).setString(values[0]);
			return;
		}
		Form f = (Form) d;
		int v = 0;
		for (int i = 0; i < f.size() && v < values.length; i++) {
			Item item = f.get(i);
			if (item instanceof TextField)
				((TextField) item).setString(values[v++]);
		}
	}

	/** Selects option index in the n-th choice group of the current form. */
	static void choose(int group, int index) throws Exception {
		until("a form", () -> current() instanceof Form);
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (f.get(i) instanceof ChoiceGroup && group-- == 0) {
				((ChoiceGroup) f.get(i)).setSelectedIndex(index, true);
				return;
			}
		}
	}

	/** Presses the command with this label on the current screen. */
	static void command(String label) throws Exception {
		Displayable d = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object o : (Vector<?>) commands.invoke(d)) {
			Command c = (Command) o;
			if (c.getLabel().equals(label)) {
				((CommandListener) listener.invoke(d)).commandAction(c, d);
				Thread.sleep(60);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}
}
