/*
 * Drives the client's bag screens by simulated key presses and checks the results on the
 * GameScreen and against the server's replies. The setup registers two accounts, edits the second
 * account's server record by reflection (vocation field set to 1, five gear ids put in its bag)
 * and logs it in. Navigation helpers build on one another: categories reaches the category screen,
 * view and show open a category's list, and act picks an item and one of its actions. JUnit runs
 * the tests in name order and they share state, so counts carry over: the herb pill id 1001 goes
 * 5, 4, 1, and the weapon 2001 equipped in d is unequipped in e.
 */
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 18-23: browse the bag, use, equip, unequip, drop, give an item or gold. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest {
	/**
	 * The one screen all tests drive, set once the login has reached the map.
	 */
	static GameScreen game;
	/**
	 * The receiver's player id, read from its server record and typed as the gift target in g and
	 * h.
	 */
	static int friendId;

	/**
	 * Registers a receiver for gifts, then registers "bagmn", makes him a Swordsman holding a
	 * few weapons and armours on the stand-in (the vocation and shop jobs are others' tests), and
	 * logs him in.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		// Form index 2 registers. The receiver is registered first so that its record exists
		// before the gifts.
		onStartScreen("bagpl", 2);
		onStartScreen("bagmn", 2);
		Play.until("registered", () -> Play.screen().nextAction == 0);
		// The record is edited after registering and before logging in, so the login already
		// carries the vocation and the extra gear.
		Object acct = account("bagmn");
		friendId = (Integer) Play.field(account("bagpl"), "id");
		java.lang.reflect.Field voc = acct.getClass().getDeclaredField("voc");
		voc.setAccessible(true);
		voc.setInt(acct, 1);
		@SuppressWarnings("unchecked")
		Map<Integer, Integer> bag = (Map<Integer, Integer>) Play.field(acct, "bag");
		for (int id : new int[] { 2001, 2002, 2011, 3001, 3002 })
			bag.put(id, 1);
		// Form index 0 logs in with the same fields.
		onStartScreen("bagmn", 0);
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
		game = Play.screen();
	}

	/**
	 * Waits for an idle, animated start screen, then moves the cursor with DOWN until cropIndex
	 * equals form (form 2 from row 0 takes two DOWNs), and fills and submits that form.
	 */
	static void onStartScreen(String user, int form) throws Exception {
		Play.until("the start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen()
				&& Play.screen().nextAction == 0 && Play.screen().animated);
		while ((Integer) Play.field(Play.screen(), "cropIndex") != form)
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
		Play.until("the form", () -> Play.current() instanceof javax.microedition.lcdui.Form);
		Play.fill(user, "1234", "20", "123");
		Play.choose(form == 2 ? 1 : 0, 1);
		Play.command(form == 2 ? "注册" : "确定");
	}

	static Object account(String user) throws Exception {
		// Invoked with a null receiver, so find is a static lookup by user name on the server
		// class.
		java.lang.reflect.Method find = Class.forName("server.StandInServer").getDeclaredMethod("find", String.class);
		find.setAccessible(true);
		return find.invoke(null, user);
	}

	/** Goes to the bag's category screen (menu tab 背包 → 身上物品), from the map or a bag screen. */
	static void categories() throws Exception {
		// From the map (mode 1) the menu path opens the bag tab. Up to three RSKs then back out of
		// sub-rows, FIRE enters, and up to three more RSKs leave any list or action menu.
		Play.until("idle", () -> game.nextAction == 0);
		if (game.screenMode == 1) {
			Play.keys(Play.LSK, Play.DOWN, Play.DOWN, Play.RIGHT);
		}
		for (int i = 0; i < 3 && game.screenMode == 11 && game.inputMode != 1; i++)
			Play.key(Play.RSK);
		if (game.screenMode == 11)
			fire();
		for (int i = 0; i < 3 && game.screenMode != 99; i++)
			Play.key(Play.RSK);
		assertEquals(99, game.screenMode);
		// Row 0 is required because view counts its DOWN presses from the top row.
		assertEquals(0, game.selectedRow);
	}

	/** Picks category 0..4 (药品, 武器, 防具, 特殊物品, 金币) and presses LSK 查看. */
	static void view(int category) throws Exception {
		categories();
		for (int i = 0; i < category; i++)
			Play.key(Play.DOWN);
		Play.key(Play.LSK);
	}

	/** Views the category and waits for its list. */
	static String[][] show(int category) throws Exception {
		view(category);
		Play.until("the list", () -> game.screenMode == 991 && game.nextAction == 0);
		// The drug category fills altItems and the others fill bagItems. Each row holds the id at
		// 0, the count at 1 and the name at 2.
		return category == 0 ? game.altItems : game.bagItems;
	}

	/** In the open list: picks the item with this id, LSK 功能, then the action row, FIRE. */
	static void act(String id, int action) throws Exception {
		// Closes an action menu (992) that an earlier act left open.
		while (game.screenMode == 992)
			Play.key(Play.RSK);
		assertEquals(991, game.screenMode);
		String[][] rows = game.itemMode.equals("1") ? game.altItems : game.bagItems;
		// The id must be in the list, because the loop only ends on a match.
		while (!rows[game.selectedRow][0].equals(id))
			Play.key(Play.DOWN);
		Play.key(Play.LSK);
		assertEquals(992, game.screenMode);
		// The action rows used are 0 for use or equip, 1 for drop and 2 for give.
		for (int i = 0; i < action; i++)
			Play.key(Play.DOWN);
		fire();
	}

	/** FIRE, once the message shown has gone (FIRE does nothing while one shows). */
	static void fire() throws Exception {
		Play.until("the message gone", () -> !game.errorState);
		Play.key(Play.FIRE);
	}

	static void says(String text) throws Exception {
		// errorMessage is read by reflection, and the wait also needs the reply to be handled
		// (nextAction 0).
		Play.until("the message " + text, () -> text.equals(Play.field(game, "errorMessage")) && game.nextAction == 0);
	}

	/**
	 * Returns the count column of the matching row, or null when the item has left the list.
	 */
	static String count(String[][] rows, String id) {
		for (String[] r : rows)
			if (r[0].equals(id))
				return r[1];
		return null;
	}

	@Test
	public void a_browseTheBag() throws Exception {
		String[][] drugs = show(0);
		assertEquals("Herb pill", drugs[0][2]);
		assertEquals("5", drugs[0][1]);
		String[][] gold = show(4);
		assertEquals("金币", gold[0][2]);
		assertEquals(String.valueOf(game.gold), gold[0][1]);
	}

	@Test
	public void b_useAnItem() throws Exception {
		show(0);
		act("1001", 0);
		says("HP增加[40]MP增加[0]");
		assertEquals(991, game.screenMode);
		// One pill used: the count goes from 5 to 4, and the screen stays on the list.
		assertEquals("4", count(show(0), "1001"));
	}

	@Test
	public void c_equipChecksVocationLevelAndSlot() throws Exception {
		show(1);
		// The order matters: armour 3001 equips first, so 3002 then meets a filled armour slot
		// (equippedItems row 0).
		act("2011", 0);
		says("你的等级未达到武器要求的最低等级");
		act("2002", 0);
		says("该武器与你目前职业不匹配");
		show(2);
		act("3002", 0);
		says("该防具与你目前职业不匹配");
		act("3001", 0);
		says("装备成功");
		show(2);
		act("3002", 0);
		says("请先卸载防具后再装备");
		assertEquals("3001", game.equippedItems[0][0]);
	}

	@Test
	public void d_equip() throws Exception {
		show(1);
		act("2001", 0);
		says("装备成功");
		assertEquals(99, game.screenMode);
		// Row 1 of equippedItems is the weapon slot. The equipped weapon leaves the list, so count
		// gives null.
		assertEquals("2001", game.equippedItems[1][0]);
		assertEquals(8, game.bonusStats2[4]);
		assertEquals(null, count(show(1), "2001"));
	}

	@Test
	public void e_unequip() throws Exception {
		categories();
		Play.key(Play.RSK);
		Play.key(Play.DOWN);
		fire();
		Play.keys(Play.DOWN, Play.LSK);
		says("卸载成功");
		// The empty slot reads "0", and the weapon's bonus drops back from 8 to 0.
		assertEquals("0", game.equippedItems[1][0]);
		assertEquals(0, game.bonusStats2[4]);
		assertEquals("1", count(show(1), "2001"));
	}

	@Test
	public void f_drop() throws Exception {
		show(3);
		act("4005", 1);
		says("You dropped one Guild token");
		view(3);
		// The only special item was dropped, so the category now refuses to open and stays on 99.
		says("Nothing of that kind");
		assertEquals(99, game.screenMode);
	}

	@Test
	public void g_giveGoldAndAnItem() throws Exception {
		int gold = game.gold;
		show(4);
		act("0", 0);
		// The gold form takes the target, the gold held and the amount: gold becomes gold - 100.
		Play.fill(String.valueOf(friendId), String.valueOf(gold), "100");
		Play.command("确定");
		says("Sent 100 gold to bagpl");
		assertEquals(gold - 100, game.gold);
		show(0);
		act("1001", 2);
		// Giving 3 of the 4 pills held leaves 1.
		Play.fill(String.valueOf(friendId), "4", "3");
		Play.command("确定");
		says("Gave 3 Herb pill to bagpl");
		assertEquals("1", count(show(0), "1001"));
	}

	@Test
	public void h_giftRefusals() throws Exception {
		// Each row fills the gift form with target, held and amount: an empty amount, the player's
		// own id, 2 asked of 1 held, and an unknown id. Every refusal leaves the count at 1.
		String[][] none = { { String.valueOf(friendId), "", "" }, { String.valueOf(game.userId), "1", "1" },
				{ String.valueOf(friendId), "1", "2" }, { "99999", "1", "1" } };
		String[] refusals = { "输入用户名或数量不能为空", "不能赠送给自己", "赠送数量超过你所持有量", "No such player" };
		for (int i = 0; i < refusals.length; i++) {
			show(0);
			act("1001", 2);
			Play.fill(none[i]);
			Play.command("确定");
			says(refusals[i]);
			assertEquals(991, game.screenMode);
		}
		assertEquals("1", count(show(0), "1001"));
	}
}
