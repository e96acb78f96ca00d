import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 36 and 37: the monster fight met while walking, and the team leader's fight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
	static GameScreen game;

	@BeforeClass
	public static void start() throws Exception {
		game = Play.enterWorld("fgt1");
		Play.key(Play.FIRE); // closes the notice shown on the first map
		game.attribType = 1; // a vocation, as the vocation masters give one
	}

	/** Walks back and forth on the map until an encounter opens a fight screen. */
	private static void walkIntoFight(int mode) throws Exception {
		int[] dirs = { Play.RIGHT, Play.DOWN, Play.LEFT, Play.UP };
		for (int i = 0; i < 200 && (game.screenMode == 1 || game.screenMode == 16); i++) {
			if (game.screenMode == 16)
				Play.keys(Play.DOWN, Play.DOWN, Play.FIRE); // an exit: 否, stay on this map
			Play.until("the last step taken", () -> !game.locked || game.screenMode != 1);
			Play.key(dirs[(i / 3) % 4]);
		}
		assertEquals("an encounter", mode, game.screenMode);
	}

	/** Waits until the fight waits for the player's next move, or has ended. */
	private static boolean playersTurn(int mode) throws Exception {
		Battle b = game.hero.battle;
		Play.until("the player's turn", () -> game.nextAction == 0 && (game.screenMode != mode || !b.rowAttacking && !b.fleeing && !b.ended));
		return game.screenMode == mode;
	}

	/** Presses FIRE on each of the player's turns until the fight leaves its screen. */
	private static void fightOn(int mode) throws Exception {
		for (int i = 0; i < 100 && playersTurn(mode); i++)
			Play.key(Play.FIRE);
		Play.until("the map", () -> game.screenMode != mode && game.nextAction == 0);
	}

	private static String shown() throws Exception {
		return (String) Play.field(game, "errorMessage");
	}

	private static int[] spot() {
		return new int[] { game.hero.gameMap.cursorTileX, game.hero.gameMap.cursorTileY };
	}

	@Test
	public void a_monsterFightLostSendsHomeToSpawn() throws Exception {
		int[] home = spot();
		Play.key(Play.DOWN); // off the walking loop's start, so it never passes home
		walkIntoFight(32);
		assertFalse(java.util.Arrays.equals(home, spot()));
		game.hp = 1;
		fightOn(32);
		assertEquals("你在战斗中失败,被传送回城！", shown());
		Play.until("back at the spawn point", () -> java.util.Arrays.equals(home, spot()) && game.tileIndex == 1109);
	}

	@Test
	public void b_itemHealsEnemiesStrikeBackThenFlee() throws Exception {
		walkIntoFight(32);
		for (int[] enemy : game.enemyStats)
			enemy[1] = 0; // weak enemies hit for 1
		game.hp = 10;
		Play.keys(Play.RIGHT, Play.RIGHT, Play.FIRE); // item
		Play.until("the item list drawn", () -> game.goodsLoaded && game.selectedRow == 0);
		assertEquals("5", game.altItems[0][1]);
		Play.key(Play.LSK); // 使用: a Herb pill, +40 HP
		playersTurn(32);
		assertEquals("4", game.altItems[0][1]);
		assertEquals(50 - game.enemyStats.length, game.hp);
		for (int i = 0; i < 40 && playersTurn(32); i++)
			Play.keys(Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE); // flee
		assertEquals(1, game.screenMode);
		assertFalse("a solo player has no team to leave", game.errorState);
	}

	@Test
	public void c_monsterFightWonWithASkillPaysAndLevelsUp() throws Exception {
		for (String[] r : new String[][] { { "getVocation", "1" }, { "StudySkill", "101" } }) // 侠客, Slash
			Play.send(game.userId, r[0], "ok|01|" + r[1]); // not through the game's link, which may be busy
		Play.until("no message", () -> !game.errorState);
		walkIntoFight(32);
		for (int[] enemy : game.enemyStats) {
			enemy[0] = 1;
			enemy[4] = 20; // a monster worth a level
		}
		game.hp = 100;
		int gold = game.gold, level = game.level;
		Play.keys(Play.RIGHT, Play.FIRE); // skill
		Play.until("the skill list drawn", () -> game.fightDone && game.nextAction == 0 && game.selectedRow == 0);
		game.currentMp = 5;
		Play.key(Play.LSK); // 出招: Slash costs 10
		assertEquals("MP不足不能使用该技能", shown());
		game.currentMp = 60;
		Play.until("the message gone", () -> !game.errorState);
		Play.keys(Play.LSK, Play.FIRE); // 出招, on the first enemy
		assertEquals(50, game.currentMp);
		fightOn(32);
		assertTrue(game.message, game.message.contains("获得110经验，"));
		assertTrue(game.gold > gold);
		assertEquals(level + 1, game.level);
		assertEquals("the attribute sheet", 13, game.screenMode);
		assertEquals("the new free points", 4, game.freePoints);
		Play.key(Play.RSK);
	}

	/** Makes a team on the team tab, and demo2 joins it. */
	private static void team() throws Exception {
		Play.until("the map", () -> game.screenMode == 1 && !game.errorState);
		Play.keys(Play.LSK, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT, Play.FIRE); // 队伍 → 申请组队
		Play.until("the team", () -> game.partyRole.equals("A") && game.nextAction == 0);
		Play.send("20002", "addTeam", "ok|03|" + game.teamId + "|B|100$120");
		Play.until("the member", () -> !game.teamMembers[1][0].equals("no"));
		Play.keys(Play.LEFT, Play.RSK); // back to the map
	}

	@Test
	public void d_teamFightWonPaysTheTeam() throws Exception {
		team();
		walkIntoFight(33);
		for (int[] enemy : game.enemyStats)
			enemy[0] = 1;
		fightOn(33);
		assertEquals(1, game.screenMode);
		assertTrue(game.message, game.message.contains("Victory: +"));
	}

	@Test
	public void e0_teamFelledToExactlyZeroRevivesTheLeader() throws Exception {
		walkIntoFight(33);
		for (int[] enemy : game.enemyStats) {
			enemy[0] = 10000;
			enemy[1] = 0; // every hit takes 1 HP
		}
		game.teamMembers[0][3] = "1";
		game.teamMembers[1][3] = String.valueOf(game.enemyStats.length - 1); // the last hit leaves both on 0
		fightOn(33);
		assertEquals("the leader is left standing", 1, game.hp);
		team(); // the lost fight disbanded the team
	}

	@Test
	public void e_teamItemThenTeamLostDisbands() throws Exception {
		walkIntoFight(33);
		for (int[] enemy : game.enemyStats) {
			enemy[0] = 10000;
			enemy[1] = 500; // every hit fells a member
		}
		Play.keys(Play.FIRE, Play.RIGHT, Play.RIGHT, Play.FIRE); // the leader's turn: item
		Play.until("the item list drawn", () -> game.goodsLoaded && game.selectedRow == 0);
		Play.keys(Play.LSK, Play.FIRE); // 使用, on the leader
		Play.until("the server's answer", () -> "You used Herb pill".equals(shown()));
		fightOn(33);
		assertEquals("Team disbanded", shown());
		assertEquals("", game.partyRole);
		assertEquals("the leader is left standing", 1, game.hp);
	}
}
