/*
 * Plays the seeded demo2 on the client while demo and pal act only through raw requests sent with
 * Play.send, which also serve to read what the server stored. The setup logs the three names in by
 * request to learn their ids, registers pal and founds a guild for demo2, then logs the client in
 * as demo2. back and chat walk the menu to the chat tab, said waits for the server's message and
 * poll waits twice for what the background poll brings. The tests run in name order and share the
 * friend list: d to g use demo, i adds pal and j deletes it again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 51-60: public chat, friends, private messages, mail, point-to-point chat and guild messages
 * (menu tab 聊天). The game plays the seeded demo2, who founds a guild first; demo and pal are plain requests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
	/**
	 * The client screen shared by all tests.
	 */
	static GameScreen g;
	/**
	 * Player ids as strings, taken from the login replies.
	 */
	static String me, demo, pal;

	static String id(String name) throws Exception {
		// Logs the name in with a raw request and keeps the 23rd field of the reply split on the
		// section sign, which holds the player id.
		return Play.send(0, "login", "ok|06|" + name + "|63|1234|v|1|no").split("\u00a7")[22];
	}

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		me = id("demo2");
		demo = id("demo");
		// pal does not exist beforehand, so it is registered before its id is asked for.
		Play.send(0, "registData", "ok|04|pal|1234|20|0");
		pal = id("pal");
		// Sent as demo2, so the guild is demo2's. h needs it.
		Play.send(me, "GetEnemyData", "ok|03|0|Chatters|talk");   // founding a guild is another job
		Play.until("start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen());
		Play.key(Play.FIRE);
		// Name and password in the login form; choose(0, 1) is the same choice the other suites
		// make for a login.
		Play.fill("demo2", "1234");
		Play.choose(0, 1);
		Play.command("确定");
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
		g = Play.screen();
	}

	static void idle() throws Exception {
		// Besides plain idle (0), 4444 is accepted: the chat screen rests there after a send in g.
		Play.until("idle", () -> !g.errorState && (g.nextAction == 0 || g.nextAction == 4444));
	}

	/** Goes back to the menu's top level, and to the map when map is set. */
	static void back(boolean map) throws Exception {
		// Undoes the states the tests leave: the chat screen (444) with RSK, the map by opening
		// the menu, sub-lists (inputMode above 2) with RSK, and a tab with LEFT. With map set, one
		// more RSK closes the menu.
		idle();
		if (g.screenMode == 444)
			Play.key(Play.RSK);
		if (g.screenMode == 1)
			Play.key(Play.LSK);
		while (g.inputMode > 2)
			Play.key(Play.RSK);
		if (g.inputMode != 0)
			Play.key(Play.LEFT);
		if (map)
			Play.key(Play.RSK);
	}

	/** Opens the chat tab at menu row item and presses FIRE. */
	static void chat(int item) throws Exception {
		back(false);
		// The fixed UP/DOWN run lands on the chat tab and RIGHT enters it. item then counts rows
		// from its top: 1 friend list, 2 add friend, 4 send to guild, 5 guild list, 6 public chat.
		Play.keys(Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT);
		for (int i = 0; i < item; i++)
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
	}

	static String said() throws Exception {
		// A reply is a message raised over the screen (errorState) once the request is handled.
		Play.until("a reply", () -> g.nextAction == 0 && g.errorState);
		return g.errorMessage;
	}

	/** Waits for what the background poll brings (it runs about every 19 s). */
	static void poll(String what, Play.Check check) throws Exception {
		// A timed-out first wait is retried once, so a check that misses one poll round gets the
		// next.
		try {
			Play.until(what, check);
		} catch (AssertionError e) {
			Play.until(what, check);
		}
	}

	static void send(String text) throws Exception {
		Play.fill(text);
		Play.command("发送");
	}

	/** Opens the friend list and FIREs on the friend with this name. */
	static void friend(String name) throws Exception {
		chat(1);
		Play.until("the friend list", () -> g.nextAction == 0 && g.inputMode == 2);
		// Column 1 is the friend's name. The loop stops only on a match, so the friend must be
		// listed.
		while (!g.friendList[g.selectedRow][1].equals(name))
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
	}

	@Test
	public void a_refusals() throws Exception {
		// Key code 35 is '#', which opens the mail. With no mail the server's refusal shows.
		Play.key(35);
		assertEquals("没有您的私人信件", said());
		idle();
		// Key code 48 is '0', the public chat form. An empty text is refused by an Alert before
		// any request is sent.
		Play.key(48);
		send("");
		assertEquals("发送内容不能为空", ((Alert) Play.current()).getString());
		Play.until("the game", () -> Play.current() == g);
		chat(2);
		Play.fill("");
		Play.command("添加");
		assertEquals("ID不能为空", ((Alert) Play.current()).getString());
		Play.until("the game", () -> Play.current() == g);
		chat(2);
		Play.fill("99999");
		Play.command("添加");
		assertEquals("No such player", said());
	}

	@Test
	public void b_sendPublicChat() throws Exception {
		back(true);
		Play.key(48);
		send("hello all");
		assertEquals("发送公聊信息成功", said());
		// demo's public message list holds name*id*text entries.
		assertTrue(Play.send(demo, "getMessage", "ok|02|0|0").contains("demo2*" + me + "*hello all"));
	}

	@Test
	public void c_readPublicChat() throws Exception {
		Play.send(demo, "sendMsg", "ok|03|0|0|hi there");
		poll("the marquee", () -> g.chatTickerText.contains("hi there"));
		chat(6);
		assertEquals(5, g.inputMode);
		// The newest public message is the last row, with its text in column 2.
		assertEquals("hi there", g.dataTable[g.dataTable.length - 1][2]);
	}

	@Test
	public void d_friendList() throws Exception {
		friend("demo");
		assertEquals(6, g.inputMode);
		assertEquals(demo, g.friendName);
	}

	@Test
	public void e_privateMessage() throws Exception {
		friend("demo");
		Play.key(Play.FIRE);
		send("psst");
		assertEquals("发送成功", said());
		// Private messages are kept as id|name|text, with demo2 as the sender.
		assertTrue(Play.send(demo, "getMessage", "ok|01|2").contains(me + "|demo2|psst"));
	}

	@Test
	public void f_readMailAndReply() throws Exception {
		Play.send(demo, "sendMsg", "ok|03|2|" + me + "|letter");
		back(true);
		poll("the mail icon", () -> g.alertState == 1);
		Play.key(35);
		Play.until("the mail list", () -> g.nextAction == 0 && g.inputMode == 3);
		// A mail row holds the sender id, name and text. FIRE on it opens the reply form.
		assertEquals(Arrays.asList(demo, "demo", "letter"), Arrays.asList(g.privateMessages[0]));
		Play.key(Play.FIRE);
		send("re");
		assertEquals("发送成功", said());
		assertTrue(Play.send(demo, "getMessage", "ok|01|2").contains(me + "|demo2|re"));
	}

	@Test
	public void f2_goldMailAddsTheGold() throws Exception {
		int gold = g.gold;
		// A 100 gold present for demo2. The gold is checked once the mail list has been read.
		Play.send(demo, "getPresent", "ok|04|5|0|100|" + me);
		back(true);
		poll("the mail icon", () -> g.alertState == 1);
		Play.key(35);
		Play.until("the mail list", () -> g.nextAction == 0 && g.inputMode == 3);
		assertEquals(gold + 100, g.gold);
	}

	@Test
	public void g_pointToPointChat() throws Exception {
		friend("demo");
		// The second friend action opens point-to-point chat (screen 444).
		Play.keys(Play.DOWN, Play.FIRE);
		send("yo");
		Play.until("sent", () -> g.nextAction == 4444);
		assertEquals(444, g.screenMode);
		assertTrue(Play.send(demo, "getMessage", "ok|01|2").contains("|demo2|yo"));
		Play.send(demo, "sendMsg", "ok|03|2|" + me + "|back");
		Play.until("the other side's line", () -> "demo : back".equals(g.chatLines[1][0]));
		Play.key(Play.FIRE);
		send("again");
		// The client shows its own line at once, before the send finishes, and the test only then
		// waits for 4444.
		assertEquals(me + " : again", g.chatLines[1][0]);
		Play.until("sent", () -> g.nextAction == 4444);
		assertTrue(Play.send(demo, "getMessage", "ok|01|2").contains("|demo2|again"));
	}

	@Test
	public void h_guildMessages() throws Exception {
		chat(4);
		send("guild hi");
		assertEquals("发送帮会信息成功", said());
		chat(5);
		Play.until("the guild list", () -> g.nextAction == 0 && g.inputMode == 4);
		// The guild list's newest row is last, with the text in column 2.
		assertEquals("guild hi", g.guildMessages[g.guildMessages.length - 1][2]);
	}

	@Test
	public void i_addFriend() throws Exception {
		chat(2);
		// A friend is added by id, and then found in the list by name.
		Play.fill(pal);
		Play.command("添加");
		assertEquals("pal is now a friend", said());
		friend("pal");
		assertEquals(pal, g.friendName);
	}

	@Test
	public void j_deleteFriend() throws Exception {
		friend("pal");
		// The third friend action deletes.
		Play.keys(Play.DOWN, Play.DOWN, Play.FIRE);
		assertEquals("删除好友成功", said());
		chat(1);
		Play.until("the friend list", () -> g.nextAction == 0 && g.inputMode == 2);
		assertFalse(Arrays.deepToString(g.friendList).contains("pal"));
	}
}
