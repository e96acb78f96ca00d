/*
 * Drives the account flow from the start screen in method-name order, because each test builds on
 * the one before. It registers an account, refuses a wrong password, logs in and survives a pause,
 * then ends the game from the system menu. Each form is reached through the start screen's picker,
 * where cropIndex decides which form FIRE opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-5: connection mode, register, log in, enter the world, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
	}

	/**
	 * Moves the start screen's selection down until cropIndex equals the index, then opens that
	 * form; in these tests 2 gives the registration form and 0 the login form.
	 */
	static void openForm(int downs) throws Exception {
		Play.until("start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen());
		while ((Integer) Play.field(Play.screen(), "cropIndex") != downs)
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
	}

	@Test
	public void a0_keyNineLeavesTheStartScreenAlone() throws Exception {
		Play.until("start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen() && Play.screen().nextAction == 0);
		// 57 is the MIDP code of the 9 key; the screen must stay in mode 100.
		Play.key(57);
		assertEquals(100, Play.screen().screenMode);
	}

	@Test
	public void a_registerMakesAnAccount() throws Exception {
		openForm(2);
		// An empty first field must be refused with an alert before the form comes back for a
		// second try.
		Play.fill("", "1234", "20", "123");
		Play.command("注册");
		Play.until("the alert", () -> Play.current() instanceof Alert);
		assertEquals("请填写完整资料", ((Alert) Play.current()).getString());
		Play.until("the form again", () -> Play.current() instanceof Form);
		Play.fill("tom", "1234", "20", "123");
		Play.choose(1, 1);
		Play.command("注册");
		Play.until("back on the start screen", () -> Play.screen().screenMode == 100 && Play.screen().nextAction == 0);
		assertEquals(1, Play.screen().selectedMode);
	}

	@Test
	public void b_wrongPasswordIsRefused() throws Exception {
		// Kept because the refusal ends on this screen object, in mode 9999 with an error message,
		// and a fresh start screen then replaces it; later tests therefore read Play.screen()
		// again.
		GameScreen before = Play.screen();
		openForm(0);
		Play.fill("tom", "9999");
		Play.choose(0, 0); // the proxy connection: the gateway setting points at the stand-in too
		Play.command("确定");
		Play.until("the refusal", () -> before.screenMode == 9999);
		assertTrue(((String) Play.field(before, "errorMessage")).length() > 0);
		Play.until("a new start screen", () -> Play.screen() != before);
	}

	@Test
	public void c_loginEntersTheWorld() throws Exception {
		openForm(0);
		Play.fill("tom", "1234");
		Play.choose(0, 1);
		Play.command("确定");
		Play.until("the map", () -> Play.screen().screenMode == 1);
		assertEquals("tom", Play.screen().nickname);
		assertTrue(Play.screen().userId > 0);
		assertTrue(Play.hero.gameMap.mapImage != null);
		GameScreen s = Play.screen();
		Play.hero.pauseApp(); // a call comes in; then the phone resumes the game where it was
		Play.hero.startApp();
		assertTrue(Play.screen() == s && s.screenMode == 1);
	}

	@Test
	public void d_exitFromTheSystemMenu() throws Exception {
		GameScreen s = Play.screen();
		Play.key(Play.LSK);
		Play.until("the menu", () -> s.screenMode == 11);
		while ((Integer) Play.field(s, "menuTab") != 6)
			Play.key(Play.DOWN);
		Play.key(Play.RIGHT);
		while (s.selectedRow != 6)
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		assertEquals(103, s.screenMode);
		// Must run last: once the MIDlet ends, Hero.instance is null and nothing more can be
		// played in this JVM.
		Play.until("the MIDlet ended", () -> Hero.instance == null);
	}
}
