import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 13-17: the character page, attribute points, own skills, vocation, learning skills. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterTest {
	static GameScreen game;

	@BeforeClass
	public static void start() throws Exception {
		game = Play.enterWorld("chara");
	}

	/** Runs on the phone's event thread, where keys and paints come one after the other. */
	static void serially(Runnable r) throws Exception {
		boolean[] done = { false };
		Display.getDisplay(Play.hero).callSerially(() -> {
			r.run();
			done[0] = true;
		});
		Play.until("the event thread", () -> done[0]);
	}

	/** Presses each key once the screen is open and idle, then waits for the reply it asked for. */
	static void key(int... codes) throws Exception {
		for (int code : codes) {
			Play.until("the screen ready", () -> game.nextAction == 0 && game.animated);
			serially(() -> {
				game.keyPressed(code);
				game.keyReleased(code);
			});
		}
		Play.until("the reply", () -> game.nextAction == 0);
	}

	/** The texts the screen draws now, one after the other. */
	static String shown() throws Exception {
		Play.until("no message over the screen", () -> !game.errorState);
		StringBuilder text = new StringBuilder();
		Graphics g = Play.textRecorder(text, "");
		serially(() -> game.paint(g));
		return text.toString();
	}

	static void assertShown(String text) throws Exception {
		String screen = shown();
		assertTrue(screen, screen.contains(text));
	}

	/** Stands the player on the NPC's tile and presses FIRE, as next to it on the map. */
	static ShopScreen talkTo(int npc) throws Exception {
		Play.until("the map", () -> game.screenMode == 1 && game.nextAction == 0 && !game.errorState);
		GameMap map = Play.hero.gameMap;
		for (int m = 0; m < map.monsterIds.length; m++)
			if (map.monsterIds[m] == npc) {
				map.cursorTileX = map.monsterEntries[m][0];
				map.cursorTileY = map.monsterEntries[m][1];
			}
		key(Play.FIRE);
		if (game.screenMode == 1) // the first FIRE after logging in only clears firstLaunch
			key(Play.FIRE);
		assertEquals(2, game.screenMode);
		return Play.hero.shopScreen;
	}

	static Object get(Object owner, String name) throws Exception {
		return Play.field(owner, name);
	}

	/** The menu's skill tab: RIGHT enters it, the second RIGHT asks for the list. */
	static void openOwnSkills() throws Exception {
		key(Play.LSK, Play.DOWN, Play.RIGHT, Play.RIGHT);
	}

	@Test
	public void a_characterPage() throws Exception {
		key(Play.LSK);
		assertEquals(11, game.screenMode);
		String page = shown();
		assertTrue(page, page.contains("chara (无职业)") && page.contains("等级：1") && page.contains("金币：1000"));
		assertTrue(page, page.contains("HP：" + game.hp + "/" + (game.baseStats[6] + game.bonusStats[6] + game.bonusStats2[6])));
		assertTrue(page, page.contains("力量：5") && page.contains("体力：5"));
		key(Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void b_attributePoints() throws Exception {
		// a won fight against a level-20 monster: the level-up opens the sheet with 4 points
		Play.hero.battle = new Battle(Play.hero);
		game.enemyStats = new int[][] { { 0, 0, 0, 0, 20 } };
		game.nextAction = 320;
		Play.until("the points sheet", () -> game.screenMode == 13 && game.nextAction == 0);
		assertShown("升级点：4");
		key('1', '1', '1', '1', '1', '2');
		assertShown("升级点：09555"); // no points left; 力量 9, 敏捷 5, 智力 5, 体力 5
		key(Play.LSK, '1', '4');
		assertShown("升级点：26556"); // LSK gave the points back: 2 left; 力量 6, 体力 6
		key(Play.RSK); // back to the map, the points kept
		game.inTeam = true; // in a team
		key('*');
		assertEquals("组队状态下不能加点", get(game, "errorMessage"));
		game.inTeam = false;
		game.attackTeamId = "7"; // in a city war
		key('*');
		assertEquals("城战状态下不能加点", get(game, "errorMessage"));
		assertEquals(1, game.screenMode);
		game.attackTeamId = "0";
		key('*', '1', '4');
		Play.until("the message gone", () -> !game.errorState); // FIRE waits for it
		key(Play.FIRE);
		assertEquals("升级成功", get(game, "errorMessage"));
		assertEquals(1, game.screenMode);
		assertEquals(6, game.baseStats[0]); // the server's new strength and stamina
		assertEquals(6, game.baseStats[2]);
		assertFalse(game.levelUpPending);
	}

	@Test
	public void c_chooseVocation() throws Exception {
		ShopScreen npc = talkTo(5);
		key(Play.FIRE, Play.FIRE); // 是
		assertShown("你已经选择侠客职业！");
		assertEquals(1, game.attribType);
		assertEquals(30, game.bonusStats[6]); // the vocation's HP bonus, from the server's reply
		key(Play.FIRE);
		assertEquals(1, game.screenMode);
		npc = talkTo(6);
		key(Play.FIRE, Play.FIRE);
		assertEquals("你已经有了其他的职业，不能更换职业！", get(npc, "message"));
		key(Play.FIRE);
		openOwnSkills();
		assertEquals("你还没有学习相关技能", get(game, "errorMessage"));
		key(Play.LEFT, Play.RSK);
	}

	@Test
	public void d_learnSkill() throws Exception {
		ShopScreen npc = talkTo(8);
		key(Play.FIRE, Play.FIRE); // 学习技能
		assertShown("Slash");
		key(Play.FIRE);
		assertShown("是否学习此项技能！");
		key(Play.FIRE);
		assertEquals("You learned Slash", get(npc, "message"));
		key(Play.RSK, Play.RSK, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void e_learningRefusals() throws Exception {
		ShopScreen npc = talkTo(8);
		key(Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE); // Slash again
		assertEquals("You already know Slash", get(npc, "message"));
		key(Play.RSK, Play.DOWN, Play.FIRE, Play.FIRE); // Whirlwind needs level 5
		assertEquals("你目前的等级不能学习该技能！", get(npc, "message"));
		key(Play.RSK, Play.RSK, Play.RSK);
		npc = talkTo(9);
		key(Play.FIRE);
		assertEquals("你不是术士，这不是你该来的地方！", get(npc, "message"));
		key(Play.FIRE);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void f_ownSkills() throws Exception {
		openOwnSkills();
		assertShown("Slash");
		key(Play.FIRE);
		assertShown("A quick cut");
		key(Play.RSK, Play.LEFT, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void g_quitVocation() throws Exception {
		ShopScreen npc = talkTo(5);
		key(Play.FIRE, Play.FIRE);
		assertEquals("你已经加入了侠客行会，是否需要退出侠客行会？", get(npc, "message"));
		key(Play.FIRE, Play.FIRE);
		assertEquals("你已经退出了当前职业！", get(npc, "message"));
		assertEquals(0, game.attribType);
		assertEquals(0, game.bonusStats[6]);
		key(Play.FIRE);
		openOwnSkills();
		assertEquals("无职业状态下不能查看技能", get(game, "errorMessage"));
	}
}
