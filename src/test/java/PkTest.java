import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 38-44: the PK arena (host, challenge, duel, kill or spare, leave), the city war and the
 * guild match. The hero is the seeded "demo" (id 20001); its opponent "demo2" (id 20002) plays
 * from a second phone, sending the same requests over the wire.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PkTest {
	static final int ME = 20001, FOE = 20002;
	static GameScreen s;

	/** Both players take a vocation and found a guild; then the hero logs in on the phone. */
	@BeforeClass
	public static void logIn() throws Exception {
		Play.start();
		Play.send(ME, "getVocation", "ok|01|1");
		Play.send(ME, "StudySkill", "ok|01|101");
		Play.send(ME, "GetEnemyData", "ok|03|" + ME + "|Red|reds");
		Play.send(FOE, "getVocation", "ok|01|2");
		Play.send(FOE, "GetEnemyData", "ok|03|" + FOE + "|Blue|blues");
		Play.until("the start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen());
		Play.key(Play.FIRE);
		Play.until("the login form", () -> Play.current() instanceof Form);
		Play.fill("demo", "1234");
		Play.choose(0, 1);
		Play.command("确定");
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
		s = Play.screen();
	}

	static void waitFor(String what, int seconds, Play.Check check) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			try {
				if (check.ok())
					return;
			} catch (NullPointerException e) {
				// not there yet
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for: " + what);
	}

	static Object shop(String name) throws Exception {
		return Play.field(Play.hero.shopScreen, name);
	}

	/** Stands the hero just below the NPC, as after walking up to it, and presses FIRE. */
	static void fireAt(int npc) throws Exception {
		waitFor("no message on screen", 10, () -> !(Boolean) Play.field(s, "errorState") && s.screenMode == 1);
		GameMap m = Play.hero.gameMap;
		for (int i = 0; i < m.monsterIds.length; i++)
			if (m.monsterIds[i] == npc)
				m.travelTo(s.mapX, s.mapY, (m.monsterEntries[i][1] + 1) * 32 + m.monsterEntries[i][0]);
		Play.key(Play.FIRE);
	}

	static void talkTo(int npc) throws Exception {
		fireAt(npc);
		Play.until("the NPC dialogue", () -> s.screenMode == 2 && Play.hero.shopScreen != null);
	}

	/** Presses the key once the panel on screen has opened (each key press paints a step of it). */
	static void press(int key) throws Exception {
		for (int i = 0; i < 20 && !s.animated; i++)
			Play.key(48);
		Play.key(key);
	}

	/** NPC 100, 摆擂台, the first room, yes. */
	static void host() throws Exception {
		talkTo(100);
		press(Play.FIRE);
		Play.until("the room list", () -> (Integer) shop("screen") == 1);
		press(Play.FIRE);
		assertEquals("是否要摆出擂台？", shop("confirmText"));
		press(Play.FIRE);
		Play.until("waiting for a challenger", () -> s.nextAction == 324 && s.pendingAmount > 0);
	}

	/** The hero strikes (or sends a combination of its one skill); the opponent answers with its own move. */
	static void fight(int foeFight, boolean combo) throws Exception {
		waitFor("the duel, its message gone", 30, () -> s.screenMode == 31 && s.nextAction == 317 && !(Boolean) Play.field(s, "errorState"));
		if (combo) {
			Play.keys(Play.RIGHT, Play.FIRE);
			waitFor("the skill list", 10, () -> s.fightDone && s.skillList != null && s.nextAction == 317);
			Play.key(Play.FIRE);
			assertEquals("101", s.messageTable[0][0]);
			Play.key(Play.LSK);
		} else
			Play.keys(Play.LEFT, Play.FIRE);
		waitFor("the move sent", 10, () -> Play.hero.battle.pkMode && s.nextAction == 317);
		Play.send(FOE, "sendJN", "ok|04|1|" + foeFight + "|30|20$10");
		waitFor("the duel's outcome", 30, () -> s.isSpecial);
	}

	@Test
	public void a_hostAnArena() throws Exception {
		host();
		assertTrue(Play.send(FOE, "getPKlist", "ok|01|11").contains("demo"));
		int fight = s.pendingAmount;
		Play.send(FOE, "getPK", "ok|04|" + fight + "|demo2|1|2");
		waitFor("the duel", 20, () -> s.screenMode == 31);
		assertEquals("demo2", s.pkOpponent[1]);
	}

	@Test
	public void a0_aFullSecondRoomRefusesAHost() throws Exception {
		for (int i = 0; i < 20; i++)
			Play.send(NpcTalk.other("pk" + i, true), "sendPK", "ok|04|x|1|2|12");
		talkTo(100);
		press(Play.FIRE);
		Play.until("the room list", () -> (Integer) shop("screen") == 1);
		press(Play.DOWN);
		press(Play.FIRE);
		press(Play.FIRE);
		assertEquals("房间人数已满", shop("message"));
		assertEquals(4, shop("screen"));
		press(Play.FIRE);
		press(Play.RSK);
		waitFor("back on the map", 10, () -> s.screenMode == 1 && s.nextAction == 0);
	}

	@Test
	public void b_winTheDuelAndSpare() throws Exception {
		fight(s.pendingAmount, false);
		press(Play.RSK);
		waitFor("back on the map", 10, () -> s.screenMode == 1 && s.nextAction == 0);
		assertEquals(0, s.pendingAmount);
		assertTrue(Play.send(FOE, "ClientcheckKill", "ok|02|0|1").startsWith("ok§04§ok§1§"));
	}

	/** Stands the hero beside the map's exit (column 26 on the first map, 4 on the second) and steps onto it. */
	static void stepOntoExit() throws Exception {
		waitFor("no message on screen", 10, () -> !(Boolean) Play.field(s, "errorState") && s.screenMode == 1);
		Play.hero.gameMap.travelTo(s.mapX, s.mapY, 39 * 32 + (s.mapX == 1 ? 25 : 3));
		Play.key(Play.RIGHT);
	}

	/** Through the exit to the other map. */
	static void travel() throws Exception {
		int from = s.mapX;
		stepOntoExit();
		Play.until("the exit question", () -> s.screenMode == 16);
		press(Play.FIRE);
		waitFor("the other map", 20, () -> s.mapX != from && s.screenMode == 1 && s.nextAction == 0);
	}

	@Test
	public void c_leaveThePkArea() throws Exception {
		host();
		stepOntoExit();
		Play.until("the question", () -> s.screenMode == 18);
		assertEquals("你是否要离开PK?", Play.hero.gameMap.dialogText);
		press(Play.FIRE);
		waitFor("back on the map", 10, () -> s.screenMode == 1 && s.nextAction == 0 && s.pendingAmount == 0);
		assertTrue(Play.send(FOE, "getPKlist", "ok|01|11").startsWith("no"));
	}

	@Test
	public void g_challengeTheChampionAndKill() throws Exception {
		if (s.mapX != 1)
			travel();
		String hosted = Play.send(FOE, "sendPK", "ok|04|demo2|1|2|11");
		int fight = Integer.parseInt(hosted.split("§")[2]);
		talkTo(100);
		press(Play.DOWN);
		press(Play.FIRE);
		Play.until("the room list", () -> (Integer) shop("screen") == 1);
		press(Play.FIRE);
		Play.until("the champions", () -> (Integer) shop("screen") == 3);
		assertEquals("demo2", ((String[][]) shop("pkList"))[0][1]);
		press(Play.FIRE);
		assertEquals("是否要挑战擂主？", shop("confirmText"));
		press(Play.FIRE);
		waitFor("the duel", 40, () -> s.screenMode == 31);
		fight(fight, true);
		press(Play.FIRE);
		waitFor("hosting again", 20, () -> s.nextAction == 324);
		assertTrue(Play.send(FOE, "ClientcheckKill", "ok|02|0|1").contains("You were slain"));
		stepOntoExit();
		assertEquals("杀了人还想离开？接受挑战吧。", Play.field(s, "errorMessage"));
		assertEquals(1, s.screenMode);
	}

	@Test
	public void d_besiegeACity() throws Exception {
		Play.send(FOE, "cityPK", "ok§05§1§43");
		Play.send(FOE, "cityPK", "ok§06§3§43");
		assertTrue(Play.send(FOE, "getCPK", "ok|04|1|Blue|43|0").startsWith("ok§01§2")); // the empty city falls to Blue
		travel();
		talkTo(90);
		press(Play.FIRE);
		waitFor("the server's answer", 10, () -> "Red will besiege Maple Town".equals(shop("message")));
		press(Play.RSK);
		waitFor("back on the map", 10, () -> s.screenMode == 1);
		assertTrue(Play.send(ME, "cityPK", "ok§02§4§0").endsWith("|1|5")); // one besieging guild
	}

	@Test
	public void e_joinTheCityWarAndFight() throws Exception {
		Play.send(FOE, "cityPK", "ok§06§3§43");
		int cityFight = Integer.parseInt(Play.send(FOE, "CapplyPK", "ok|04|Blue|43|0|1").split("§")[2]);
		talkTo(90);
		press(Play.DOWN);
		press(Play.FIRE);
		waitFor("waiting for the war", 10, () -> s.nextAction == 340 && s.screenMode == 1);
		assertEquals("你已经进入城战，请耐心等待城战开始。", Play.field(s, "errorMessage"));
		waitFor("the city duel", 40, () -> s.screenMode == 34 && s.nextAction == 343);
		waitFor("its message gone", 10, () -> !(Boolean) Play.field(s, "errorState"));
		Play.keys(Play.LEFT, Play.FIRE);
		waitFor("the move sent", 10, () -> Play.hero.battle.pkMode && s.nextAction == 343);
		Play.send(FOE, "CPKsendJN", "ok|04|1|" + cityFight + "|1|20$10");
		waitFor("the war's outcome", 30, () -> s.screenMode == 1 && s.nextAction == 0);
		assertEquals("贵帮派在本次城战中攻陷了城池", Play.field(s, "errorMessage"));
		assertTrue(Play.send(FOE, "cityPK", "ok§05§1§43").startsWith("ok")); // Blue, now outside, may besiege Red's city
	}

	@Test
	public void f_guildMatchAndItsMiniGame() throws Exception {
		travel();
		talkTo(31);
		press(Play.FIRE);
		Play.until("the match menu", () -> (Integer) shop("phase") == 1);
		press(Play.FIRE);
		press(Play.FIRE);
		Play.until("the opponent form", () -> Play.current() instanceof Form);
		Play.fill("43"); // Blue's ID
		Play.command("确定");
		Play.until("the opponent guild", () -> (Integer) shop("phase") == 4 && Play.current() == s);
		assertEquals("Blue", shop("gheadNickname"));
		press(Play.FIRE);
		press(Play.FIRE);
		Play.until("the server's answer", () -> "Match against Blue arranged".equals(shop("errorMessage")));
		press(Play.RSK);
		Play.until("back on the map", () -> s.screenMode == 1);
		assertTrue(Play.send(FOE, "samllGame", "ok|02|1|43").endsWith("Match 1 against Red")); // Blue reads the challenge
		talkTo(31);
		press(Play.FIRE);
		for (int i = 0; i < 30 && s.nextAction != 1000; i++)
			Play.key(48); // the notice "the match is about to start" stays up for a few moments
		waitFor("the mini-game", 20, () -> s.screenMode == 778);
		Play.keys(Play.FIRE, Play.FIRE, Play.FIRE);
		s.idleTicks = 790; // skip most of the 40 s of play
		waitFor("the points counted", 10, () -> s.nextAction == 1001);
		assertEquals("Your score of 3 was counted", Play.field(s, "errorMessage"));
		s.pointCounter = 45; // and most of the wait for the result
		waitFor("the result", 20, () -> s.nextAction == 0);
		assertEquals("Your guild won 3 to 0", Play.field(s, "errorMessage"));
	}

	@Test
	public void h_refusals() throws Exception {
		// a host waiting for a challenger cannot open a second arena
		fireAt(101);
		assertEquals("你在等候PK中,请耐心等待", Play.field(s, "errorMessage"));
		assertEquals(1, s.screenMode);
		// the guild match wants an opponent, and one that exists
		talkTo(31);
		press(Play.FIRE);
		Play.until("the match menu", () -> (Integer) shop("phase") == 1);
		press(Play.FIRE);
		press(Play.FIRE);
		Play.until("the opponent form", () -> Play.current() instanceof Form);
		Play.command("确定");
		Play.until("the refusal", () -> (Integer) shop("phase") == 7);
		assertEquals("对手帮派ID不能为空！", shop("errorMessage"));
		press(Play.RSK);
		Play.until("the opponent form again", () -> Play.current() instanceof Form);
		Play.fill("99");
		Play.command("确定");
		Play.until("the server's refusal", () -> "No such guild".equals(shop("errorMessage")) && (Integer) shop("phase") == 7);
	}
}
