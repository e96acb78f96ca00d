import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6-12: walk, change map, guide, players on the map, talk to an NPC, hints, return to spawn. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
	static GameScreen game;
	static GameMap map;

	@BeforeClass
	public static void start() throws Exception {
		game = Play.enterWorld("roam");
		map = Play.hero.gameMap;
	}

	/** The texts the screen draws on its next paint, once any message has gone. */
	static String seen() throws Exception {
		Play.until("the message gone", () -> !(Boolean) Play.field(game, "errorState"));
		StringBuilder text = new StringBuilder();
		game.paint(Play.textRecorder(text, ""));
		return text.toString();
	}

	/** Presses the arrow n times, waiting each time until the step has been walked. */
	static void walk(int key, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Play.key(key);
			Play.until("the step", () -> !game.locked);
		}
	}

	/** Presses the keys, each once the screen takes keys again (not while a panel opens or a request runs). */
	static void press(int... codes) throws Exception {
		for (int code : codes) {
			Play.until("the screen ready", () -> game.animated && game.nextAction == 0);
			Play.key(code);
		}
	}

	/** Walks diagonally to the tile (x + y must keep the hero's parity). */
	static void goTo(int x, int y) throws Exception {
		for (int i = 0; i < 80 && (map.cursorTileX != x || map.cursorTileY != y); i++) {
			boolean right = x > map.cursorTileX || x == map.cursorTileX && x < 16;
			boolean down = y > map.cursorTileY || y == map.cursorTileY && y < 32;
			walk(right ? (down ? Play.RIGHT : Play.UP) : (down ? Play.DOWN : Play.LEFT), 1);
		}
		assertEquals(x + "," + y, map.cursorTileX + "," + map.cursorTileY);
	}

	/** Waits up to 40 s (the position sync runs every 31 idle passes). */
	static void sync(String what, Play.Check check) throws Exception {
		for (int i = 0; i < 2 && !check.ok(); i++)
			try {
				Play.until(what, check);
			} catch (AssertionError e) {
				if (i == 1)
					throw e;
			}
	}

	@Test
	public void a_walkStepsTileByTileStopsAtTheEdgeAndIsSent() throws Exception {
		assertEquals("21,34", map.cursorTileX + "," + map.cursorTileY);
		Play.key(55);
		assertEquals("正在下载其他用户数据中...", Play.field(game, "errorMessage"));
		walk(Play.UP, 1);
		for (int i = 0; i < 11; i++) { // the key held down: the canvas repeats it
			game.keyRepeated(Play.UP);
			Play.until("the step", () -> !game.locked);
		}
		game.keyReleased(Play.UP);
		assertEquals("30,25", map.cursorTileX + "," + map.cursorTileY);
		assertEquals(30 * 16, map.pixelX);
		sync("the position seen by another player", () -> Play.send(20001, "action", "ok|09|20001|demo|0|1109|1|1|0|0|-1").contains("\u00a7" + (25 * 32 + 30) + "\u00a7roam"));
	}

	@Test
	public void b_guidePointsAtTheChosenNpcOrExitAndShowsTheMap() throws Exception {
		goTo(22, 31); // no NPC in reach, so FIRE on a guide entry talks to no one
		Play.key(57);
		assertEquals(2000, game.screenMode);
		assertTrue(seen().contains("指引至目标NPC"));
		Play.keys(Play.FIRE, Play.FIRE); // 指引至目标NPC, 显示指引: the NPCs of the map
		assertTrue(seen().contains("卖药"));
		for (int i = 0; i < 18; i++) // the 19th NPC, 22 (介绍) at column 19, row 19
			Play.key(Play.DOWN);
		assertTrue(seen().contains("介绍"));
		Play.key(Play.FIRE);
		assertEquals(1, game.screenMode);
		walk(Play.LEFT, 1);
		assertEquals(1, game.arrowDir); // up and to the left
		Play.keys(57, Play.FIRE, Play.DOWN, Play.FIRE); // 关闭显示
		assertEquals("关闭导航至NPC成功", Play.field(game, "errorMessage"));
		assertFalse(game.guideOn);
		Play.keys(Play.RSK, Play.DOWN, Play.FIRE, Play.FIRE); // 指引至目标出口, 显示指引
		assertTrue(seen().contains("Stone Fields"));
		Play.key(Play.FIRE);
		assertTrue(game.guideOn);
		walk(Play.RIGHT, 1);
		assertEquals(5, game.arrowDir); // down and to the right, to column 26, row 40
		Play.keys(57, Play.DOWN, Play.FIRE, Play.DOWN, Play.FIRE); // 关闭显示
		assertEquals("关闭导航至出口成功", Play.field(game, "errorMessage"));
		Play.keys(Play.RSK, Play.DOWN, Play.FIRE); // 地图定位
		assertTrue(seen().contains("提示"));
		Play.keys(Play.RSK, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void c_fireBesideAnNpcOpensItsDialogueAndRightSoftKeyLeaves() throws Exception {
		goTo(16, 41); // beside NPC 150 at column 15, row 40
		Play.key(Play.FIRE);
		assertEquals(2, game.screenMode);
		assertEquals(150, game.currentShopId);
		Play.until("the greeting", () -> seen().contains("游戏提示"));
		Play.key(Play.RSK);
		assertEquals(1, game.screenMode);
		assertEquals(null, Play.hero.shopScreen);
	}

	@Test
	public void d_hintNpcsAnswerWithTheServersText() throws Exception {
		for (int[] npc : new int[][] { { 150, 16, 41 }, { 22, 20, 21 }, { 23, 22, 21 } }) {
			goTo(npc[1], npc[2]);
			press(Play.FIRE, Play.FIRE, Play.FIRE); // talk, the 是/否 choice, 是
			Play.until("the answer", () -> seen().contains("Shops trade"));
			press(Play.FIRE);
			assertEquals(npc[0] + " closed", 1, game.screenMode);
		}
	}

	@Test
	public void e_noToAHintAsksNothing() throws Exception {
		press(Play.FIRE, Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE); // talk to NPC 23, 否
		assertEquals(0, game.nextAction);
		assertTrue(seen().contains("使用说明"));
		press(Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void f_playersOnTheMapAndTheirDetails() throws Exception {
		Play.send(20002, "action", "ok|09|20002|demo2|1|" + (20 * 32 + 10) + "|1|1|0|0|-1");
		sync("demo2 on the map", () -> Arrays.deepToString(game.friendIds).contains("demo2"));
		assertTrue(seen().contains("demo2")); // drawn on the map with her name
		Play.key(55);
		assertEquals(88, game.screenMode);
		assertTrue(seen().contains("demo2"));
		Play.key(Play.LSK);
		String menu = seen();
		assertTrue(menu, menu.contains("发送秘信") && menu.contains("加为好友"));
		Play.key(Play.RSK);
		while (!game.friendIds[game.selectedRow][1].equals("demo2"))
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.until("the details", () -> game.screenMode == 882);
		String details = seen();
		assertTrue(details, details.contains("ID：20002") && details.contains("等级：1") && details.contains("性别：女"));
		Play.keys(Play.RSK, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void fa_playersWhoLeaveAreNoLongerDrawn() throws Exception {
		for (String p : new String[] { "20001|demo|0", "20002|demo2|1" }) // both walk off to Stone Fields
			Play.send(p.substring(0, 5), "action", "ok|09|" + p + "|1109|2|1|0|0|-1");
		sync("no one on the map", () -> game.friendIds == null);
		assertEquals(null, Play.hero.heroView.shownX);
		assertEquals(null, Play.hero.heroView.shownFemaleX);
		assertFalse(seen().contains("demo"));
	}

	@Test
	public void g_anExitAsksThenLoadsTheNextMap() throws Exception {
		goTo(26, 39);
		walk(Play.RIGHT, 1);
		assertEquals(16, game.screenMode);
		Play.until("the exit question", () -> seen().contains("是否要过到Stone Fields?")); // the panel opens over a few frames
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE); // 否 (the choice stays on the two answers)
		assertEquals(1, game.screenMode);
		walk(Play.RIGHT, 1);
		Play.key(Play.FIRE);
		Play.until("the next map", () -> game.screenMode == 1 && game.nextAction == 0);
		assertEquals(2, game.mapX);
		assertEquals("Maple Town", map.exitTable[0][3]);
	}

	@Test
	public void h_returnToSpawnFromTheSystemMenu() throws Exception {
		Play.keys(Play.LSK, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT); // 系统
		Play.keys(Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.FIRE); // 返回出生地
		Play.until("map 1109", () -> game.screenMode == 1 && game.nextAction == 0 && game.mapX == 1);
		assertEquals("21,34", map.cursorTileX + "," + map.cursorTileY);
		assertEquals("Stone Fields", map.exitTable[0][3]);
	}
}
