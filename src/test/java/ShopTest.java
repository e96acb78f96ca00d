/*
 * Plays the NPC services on one logged-in seeded account in method-name order, because gold, bag,
 * warehouse and player-shop contents carry from each test to the next. Each dialogue is opened
 * directly through Hero.showScreen(7) with the NPC id set on the game screen. Keys go through the
 * display's event thread once the panel is idle, and results are read from ShopScreen's private
 * fields by reflection. Gold runs from 200 000 deposited to 0, then 10 000 withdrawn, then minus
 * 40 for a purchase and plus 6 for a sale.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 24-35: NPC shops, warehouse, bank, doctor, blacksmith, collector, player shops, jobs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static GameScreen game;

	@BeforeClass
	public static void start() throws Exception {
		game = logIn("demo");
	}

	/** Logs in with a seeded account (it holds 200 000 gold) and waits for the map. */
	static GameScreen logIn(String user) throws Exception {
		Play.start();
		Play.until("the start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen());
		Play.key(Play.FIRE);
		Play.until("the form", () -> Play.current() instanceof Form);
		Play.fill(user, "1234");
		Play.choose(0, 1);
		Play.command("确定");
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
		return Play.screen();
	}

	/** Opens the NPC's dialogue the way GameScreen's FIRE handler does next to it. */
	static ShopScreen open(int npc) throws Exception {
		// Waits for the idle map so the previous dialogue has closed, then returns the ShopScreen
		// that Hero holds for this NPC, without walking to it.
		Play.until("the map", () -> game.screenMode == 1 && game.nextAction == 0);
		game.currentShopId = npc;
		Play.hero.showScreen(7);
		return Play.hero.shopScreen;
	}

	static Object get(ShopScreen s, String name) throws Exception {
		return Play.field(s, name);
	}

	/**
	 * Presses each key once the panel on screen is open (keys are ignored while it slides open),
	 * on the display's event thread as the phone does, so a key never lands in the middle of a paint.
	 */
	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			boolean[] done = { false };
			// Each poll queues a task; the check can run before that task does, so several tasks
			// may be queued for one key, and done[0] stops all but the first from pressing it. A
			// key lands only when the panel has opened (animated) and no request is pending
			// (nextAction 0).
			Play.until("the panel open", () -> {
				Display.getDisplay(Play.hero).callSerially(() -> {
					if (!done[0] && game.animated && game.nextAction == 0) {
						game.keyPressed(code);
						game.keyReleased(code);
						done[0] = true;
					}
					// Paints on every poll, whether or not the key was pressed, so the opening
					// animation keeps advancing and animated can become true.
					draw();
				});
				return done[0];
			});
		}
	}

	static void draw() {
		// Paints only while the game screen is on display, not while a form or alert is current.
		if (Play.current() == game) {
			game.repaint();
			game.serviceRepaints();
		}
	}

	/** Presses the keys, then waits until the request they queued is answered. */
	static void press(int... codes) throws Exception {
		keys(codes);
		// nextAction returns to 0 once the request queued by the last key has been answered.
		Play.until("the reply", () -> game.nextAction == 0);
	}

	static int bagCount(String[][] rows, int id) {
		// Matches column 0 as the item id and reads column 4 as the count; a null list or a
		// missing id gives 0, and only the first matching row counts.
		for (String[] r : rows == null ? new String[0][] : rows)
			if (r[0].equals(String.valueOf(id)))
				return Integer.parseInt(r[4]);
		return 0;
	}

	@Test
	public void a_bankTakesGoldAndShowsSavings() throws Exception {
		ShopScreen s = open(21);
		keys(Play.FIRE, Play.FIRE);
		// The amount is in units of 10 000: 20 deposits 200 000, the whole seeded purse, and 1 in
		// the later withdrawal takes out 10 000.
		Play.fill("20");
		Play.command("确定");
		Play.until("the reply", () -> game.nextAction == 0 && "Deposited 200000 gold".equals(Play.field(s, "message")));
		assertEquals(0, game.gold);
		press(Play.FIRE, Play.DOWN, Play.DOWN, Play.FIRE);
		assertEquals("Your savings: 200000 gold", get(s, "message"));
		keys(Play.FIRE, Play.RSK);
	}

	@Test
	public void b_shopRefusesShortGoldAndEmptyTrades() throws Exception {
		ShopScreen s = open(1);
		press(Play.FIRE);
		// With all the gold banked, the purchase is refused for short gold; confirming with
		// nothing chosen is refused next.
		keys(Play.FIRE, Play.RIGHT, Play.FIRE);
		assertEquals("你身上的金币数额不够！", get(s, "membershipText"));
		keys(Play.FIRE, Play.FIRE, Play.FIRE, Play.FIRE);
		assertEquals("你没有购买任何物品！", get(s, "membershipText"));
		keys(Play.FIRE, Play.RSK);
	}

	@Test
	public void c_bankRefusesAnEmptyOrNegativeAmountAndPaysOut() throws Exception {
		ShopScreen s = open(21);
		keys(Play.FIRE, Play.DOWN, Play.FIRE);
		Play.fill("");
		Play.command("确定");
		// The message is read at once, with no wait for a reply.
		assertEquals("金币数额不能为空！", get(s, "message"));
		keys(Play.FIRE, Play.DOWN, Play.FIRE);
		Play.fill("-1");
		Play.command("确定");
		assertEquals("不能存取负数金币！", get(s, "message"));
		keys(Play.FIRE, Play.DOWN, Play.FIRE);
		Play.fill("1");
		Play.command("确定");
		Play.until("the reply", () -> game.nextAction == 0 && "Withdrew 10000 gold".equals(Play.field(s, "message")));
		assertEquals(10000, game.gold);
		keys(Play.FIRE, Play.RSK);
	}

	@Test
	public void d_buyAtTheDrugShop() throws Exception {
		ShopScreen s = open(1);
		press(Play.FIRE);
		assertEquals(1, get(s, "shopSubMode"));
		keys(Play.FIRE, Play.RIGHT, Play.RIGHT, Play.FIRE);
		assertEquals(5, get(s, "shopSubMode"));
		press(Play.FIRE);
		assertEquals("交易成功！", get(s, "membershipText"));
		// 40 gold buys the medicine, bringing the held count of item 1001 to 7.
		assertEquals(10000 - 40, game.gold);
		assertEquals(7, bagCount((String[][]) get(s, "bagGoods"), 1001));
	}

	@Test
	public void e_sellAtTheDrugShop() throws Exception {
		// Continues in the drug shop dialogue that d_ left open, so it must run right after d_.
		ShopScreen s = Play.hero.shopScreen;
		keys(Play.FIRE, Play.DOWN, Play.FIRE, Play.RIGHT, Play.RIGHT, Play.RIGHT, Play.FIRE);
		press(Play.FIRE);
		assertEquals("交易成功！", get(s, "membershipText"));
		// Selling 3 of item 1001, 7 down to 4, brings back 6 gold: 10 000 - 40 + 6.
		assertEquals(10000 - 40 + 6, game.gold);
		assertEquals(4, bagCount((String[][]) get(s, "bagGoods"), 1001));
		keys(Play.FIRE, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void f_warehouseStoresAndReturnsGoods() throws Exception {
		ShopScreen s = open(20);
		keys(Play.FIRE);
		press(Play.FIRE);
		keys(Play.FIRE, Play.RIGHT, Play.RIGHT, Play.FIRE);
		press(Play.FIRE);
		assertEquals("存取成功！", get(s, "message"));
		// Storing 2 of the 4 leaves 2 in the bag and 2 in the warehouse; taking 1 back below makes
		// it 3 and 1.
		assertEquals(2, bagCount((String[][]) get(s, "bagItems"), 1001));
		assertEquals(2, bagCount((String[][]) get(s, "goodsList"), 1001));
		keys(Play.FIRE, Play.DOWN, Play.FIRE, Play.RIGHT, Play.FIRE);
		press(Play.FIRE);
		assertEquals("存取成功！", get(s, "message"));
		assertEquals(3, bagCount((String[][]) get(s, "bagItems"), 1001));
		assertEquals(1, bagCount((String[][]) get(s, "goodsList"), 1001));
		keys(Play.FIRE, Play.RSK, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void g_takeAJobAndTravel() throws Exception {
		ShopScreen s = open(35);
		press(Play.FIRE);
		assertEquals("我现在就把你送到the Stone Fields work site！", get(s, "message"));
		keys(Play.FIRE);
		// The job moves the hero to map 2 at tile 1098; h_ quits this same job.
		Play.until("the job's map", () -> game.screenMode == 1 && game.nextAction == 0 && game.mapX == 2);
		assertEquals(1098, game.tileIndex);
	}

	@Test
	public void h_quitTheJobForPay() throws Exception {
		int gold = game.gold;
		ShopScreen s = open(39);
		press(Play.FIRE);
		// Quitting pays 50 gold and returns the hero to map 1 at tile 1109; the second quit below
		// is refused because no job is left.
		assertEquals("恭喜，你获得了50金币作为酬劳，我现在就把你送回Maple Town！", get(s, "message"));
		assertEquals(gold + 50, game.gold);
		keys(Play.FIRE);
		Play.until("the town", () -> game.screenMode == 1 && game.nextAction == 0 && game.mapX == 1);
		assertEquals(1109, game.tileIndex);
		s = open(39);
		press(Play.FIRE);
		assertEquals("You have no job to quit", get(s, "message"));
		keys(Play.FIRE);
	}

	@Test
	public void i_openAndStockAShop() throws Exception {
		int gold = game.gold;
		ShopScreen s = open(28);
		press(Play.FIRE);
		assertEquals("当前城市的税率是：5％，租金是：1000 是否要开店呢？", get(s, "message"));
		keys(Play.FIRE);
		Play.fill("Ann");
		Play.command("确定");
		// The shop costs the quoted 1000 rent; the form takes the shop name Ann, which j_ looks
		// for in the player-shop list.
		Play.until("the reply", () -> game.nextAction == 0 && game.gold == gold - 1000);
		keys(Play.FIRE);
		press(Play.FIRE);
		keys(Play.FIRE, Play.RIGHT, Play.RIGHT, Play.FIRE, Play.FIRE);
		Play.fill("30");
		Play.command("确定");
		press(Play.FIRE, Play.DOWN, Play.FIRE);
		String[][] shelf = (String[][]) get(s, "goodsList");
		// 2 of the 3 medicines go on the shelf at the price of 30 that was typed in, and 1 stays
		// in the bag; the steps below move one back, leaving 1 and 2.
		assertEquals(2, bagCount(shelf, 1001));
		assertEquals("30", shelf[0][2]);
		assertEquals(1, bagCount((String[][]) get(s, "bagItems"), 1001));
		press(Play.DOWN, Play.FIRE, Play.RIGHT, Play.FIRE, Play.FIRE);
		assertEquals(1, bagCount((String[][]) get(s, "goodsList"), 1001));
		assertEquals(2, bagCount((String[][]) get(s, "bagItems"), 1001));
		keys(Play.RSK, Play.RSK, Play.RSK);
	}

	@Test
	public void j_buyFromAPlayerShop() throws Exception {
		int gold = game.gold;
		assertTrue(Play.send(game.userId, "UserBusiness_up", "ok|04|0|0|4005$1$50|4").startsWith("ok")); // a special item beside the medicine
		ShopScreen s = open(29);
		press(Play.FIRE);
		assertEquals("Ann", ((String[][]) get(s, "factionList"))[0][1]);
		keys(Play.FIRE);
		press(Play.FIRE);
		assertEquals(1, ((String[][]) get(s, "goodsList")).length); // the 药品 list holds the medicine only
		keys(Play.FIRE, Play.RIGHT, Play.FIRE);
		press(Play.FIRE);
		// Buying the single medicine on the shelf costs its price of 30 and leaves the shelf list
		// null.
		assertEquals(gold - 30, game.gold);
		assertEquals(3, bagCount((String[][]) get(s, "bagItems"), 1001));
		assertEquals(null, get(s, "goodsList"));
		keys(Play.RSK, Play.RSK, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void ja_aBagOfTenKindsStillTakesMoreOfAHeldItem() throws Exception {
		assertTrue(Play.send(game.userId, "UserBusiness_up", "ok|04|0|0|1001$2$30|1").startsWith("ok"));
		ShopScreen s = open(29);
		press(Play.FIRE);
		keys(Play.FIRE);
		press(Play.FIRE);
		keys(Play.FIRE);
		java.lang.reflect.Field kinds = ShopScreen.class.getDeclaredField("kindCount");
		kinds.setAccessible(true);
		kinds.setInt(s, 10); // the bag already holds ten kinds, the medicine among them
		keys(Play.RIGHT);
		// With ten kinds the move still adds one to the held medicine; at eleven kinds it is
		// refused with the bag-full message and state 41.
		assertEquals(1, ((int[][]) get(s, "bagCounts"))[0][1]);
		kinds.setInt(s, 11);
		keys(Play.RIGHT);
		assertEquals("玩家物品种类的数量达到10种,请及时清理！", get(s, "message"));
		assertEquals(41, get(s, "state"));
		keys(Play.FIRE, Play.RSK, Play.RSK, Play.RSK, Play.RSK);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void k_closeTheShop() throws Exception {
		ShopScreen s = open(41);
		keys(Play.FIRE);
		press(Play.FIRE);
		// Closing puts the shelf goods back in the bag; the second try finds no shop.
		assertEquals("Shop closed, goods back in your bag", get(s, "message"));
		keys(Play.FIRE);
		s = open(41);
		keys(Play.FIRE);
		press(Play.FIRE);
		assertEquals("You have no shop", get(s, "message"));
		keys(Play.FIRE);
	}

	@Test
	public void l_doctorHeals() throws Exception {
		open(5); // the swordsman's master gives the hero a vocation
		keys(Play.FIRE);
		press(Play.FIRE);
		keys(Play.FIRE);
		// HP is lowered after the vocation so the doctor has something to heal; full HP is the sum
		// of index 6 of the base stats and both bonus arrays.
		game.hp = 1; // wounded
		ShopScreen s = open(16);
		keys(Play.FIRE, Play.FIRE);
		assertEquals("你的身体已无大碍！", get(s, "message"));
		assertEquals(game.baseStats[6] + game.bonusStats[6] + game.bonusStats2[6], game.hp);
		assertTrue(game.hp > 1);
		keys(Play.FIRE);
		assertEquals(1, game.screenMode);
	}

	@Test
	public void m_blacksmithMakesAWeapon() throws Exception {
		ShopScreen s = open(4); // a second material besides the logs the job paid
		press(Play.FIRE);
		keys(Play.FIRE, Play.DOWN, Play.RIGHT, Play.FIRE);
		press(Play.FIRE);
		keys(Play.FIRE, Play.RSK);
		s = open(40);
		keys(Play.FIRE);
		press(Play.FIRE);
		assertEquals("Iron blade", ((String[][]) get(s, "factionList"))[0][2]);
		press(Play.FIRE);
		keys(Play.FIRE, Play.DOWN, Play.FIRE, Play.LSK);
		press(Play.FIRE);
		assertEquals("You made a Iron blade", get(s, "message"));
		keys(Play.RSK, Play.RSK, Play.RSK);
		s = open(1);
		press(Play.FIRE);
		// The bag is read through the drug shop's bagGoods list: after smithing it holds one of
		// 2011 and one of 4001, and none of 4002.
		String[][] bag = (String[][]) get(s, "bagGoods");
		assertEquals(1, bagCount(bag, 2011));
		assertEquals(1, bagCount(bag, 4001));
		assertEquals(0, bagCount(bag, 4002));
		keys(Play.RSK);
	}

	@Test
	public void n_collectorTakesOnlyFromGuildMembers() throws Exception {
		ShopScreen s = open(42);
		keys(Play.FIRE, Play.FIRE);
		// The hero is in no guild, so the collector refuses and FIRE returns to the map.
		assertEquals("你还没有加入帮派呢！以后再说吧！", get(s, "message"));
		keys(Play.FIRE);
		assertEquals(1, game.screenMode);
	}
}
