/*
 * Plays "demo" through the guild NPCs (11 guild hall, 12 leader's office, 15 guild tasks) and the
 * city NPCs (24 to 27), while other players act by raw requests through ask. JUnit runs the tests
 * in name order, which gives a story: demo2 founds Oak, demo applies, withdraws, is refused, is
 * admitted by mail and leaves; demo then founds Pine, four more guilds fill a second list page,
 * and gbob and gcat apply to Pine. demo approves and ranks gbob, removes him, takes a task, sets
 * the city's tax and finally leaves Pine to gbob. The name order puts bc_a before bc_f and e2_
 * before e_, because '2' sorts before '_'. Client fields such as level, gold and guildRank are set
 * directly where the server's answer is not what is under test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 61-71: guilds (NPC 11, 12, 15) and the city (NPC 24-27). The client plays "demo"; the other
 * players ("demo2", "gbob", "gcat") speak to the stand-in through their own ServerLink.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest extends NpcTalk {
	/**
	 * Player ids of demo2 and gbob, used as the sender of their requests.
	 */
	static String demo2, bob;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		demo2 = other("demo2", false);
		bob = other("gbob", true);
		// The client logs in last, after the other players exist.
		logIn("demo");
	}

	/** NPC 11, 申请入帮: the first page of the guild list. */
	static String[][] guildList() throws Exception {
		// Row 0 of NPC 11 asks for the guild list. The wait ends once the NPC holds the list and
		// the reply is handled.
		talkTo(11);
		press(FIRE, FIRE);
		Play.until("the guild list", () -> npc("factionList") != null && Play.screen().nextAction == 0);
		// Each row holds the guild id at 0 and its name at 1.
		return (String[][]) npc("factionList");
	}

	@Test
	public void a_anEmptyGuildListShowsTheServersWord() throws Exception {
		talkTo(11);
		press(FIRE, FIRE);
		shows("message", "There is no guild yet");
		// This test runs first, before any guild exists, so the server's words show and the NPC
		// stays in screenState 7.
		assertEquals(7, npc("screenState"));
		leave(FIRE);
	}

	@Test
	public void a_withoutAGuildTheNpcsRefuse() throws Exception {
		talkTo(11);
		// Row 1 of NPC 11 (leaving a guild) needs a guild.
		press(FIRE, DOWN, FIRE);
		shows("message", "你目前没有加入任何帮派！");
		leave(FIRE);
		talkTo(12);
		press(FIRE, FIRE);
		shows("message", "对不起，目前只有帮主才有访问权限！");
		leave(FIRE);
		talkTo(15);
		press(FIRE, FIRE);
		shows("message", "对不起，你并不是帮主，只能由帮主接受任务.");
		leave();
	}

	@Test
	public void b_joinAGuildAndCancel() throws Exception {
		// The same request founds a guild in every suite: a flag, the name and the description.
		assertTrue(ask(demo2, "GetEnemyData", "ok|03|1|Oak|Old trees").startsWith("ok"));
		assertEquals("Oak", guildList()[0][1]);
		press(FIRE, FIRE);
		shows("message", "你已经成功提出申请，请等待帮主审核！");
		// -1 marks a pending application on the client.
		assertEquals(-1, Play.screen().guildRank);
		assertTrue(ask(demo2, "FactionUserList", "ok|02|1|0").contains("*demo*"));
		// Three FIREs reach the application (screenState 6), where one more withdraws it.
		press(FIRE, FIRE, FIRE);
		assertEquals(6, npc("screenState"));
		press(FIRE);
		shows("message", "Application withdrawn");
		assertEquals(0, Play.screen().guildRank);
		assertTrue(!ask(demo2, "FactionUserList", "ok|02|1|0").contains("*demo*"));
		leave(FIRE);
	}

	@Test
	public void ba_aRefusedApplicationIsNotCalledSent() throws Exception {
		guildList();
		// Oak disappears after the client has listed it, so the application meets a missing guild
		// and guildRank stays 0 rather than -1.
		assertTrue(ask(demo2, "FactionExit", "ok|02|0|0").startsWith("ok")); // Oak's only member leaves, so Oak is gone
		press(FIRE, FIRE);
		shows("message", "No such guild");
		assertEquals(0, Play.screen().guildRank);
		leave(FIRE);
		// Oak is founded again for the following tests.
		assertTrue(ask(demo2, "GetEnemyData", "ok|03|1|Oak|Old trees").startsWith("ok"));
	}

	@Test
	public void bb_admittedByTheLeadersMail() throws Exception {
		String oak = guildList()[0][0];
		press(FIRE, FIRE);
		shows("message", "你已经成功提出申请，请等待帮主审核！");
		leave(FIRE);
		// The leader admits demo by id. The client learns of this only through the mail, and
		// reading it sets guildRank to Oak's id.
		assertEquals("ok|01|demo joined Oak", ask(demo2, "FactionAddUser", "ok|02|" + Play.screen().userId + "|1"));
		Play.until("the mail icon", () -> Play.screen().alertState == 1);
		Play.key(35);
		Play.until("the mail read", () -> Play.screen().nextAction == 0 && Play.screen().inputMode == 3);
		assertEquals(oak, "" + Play.screen().guildRank);
		// Backs out of the mail lists, then to the map.
		while (Play.screen().inputMode > 2)
			Play.key(RSK);
		Play.keys(Play.LEFT, RSK);
		talkTo(11);
		press(FIRE, DOWN, FIRE, FIRE);
		shows("message", "You left Oak");
		assertEquals(0, Play.screen().guildRank);
		leave(FIRE);
	}

	@Test
	public void bc_foundingAGuildWantsItsPrice() throws Exception {
		// Level 35 passes the level check, so the gold check is the one that answers. 50000 is
		// below the 100000 a guild costs in cc.
		int level = Play.screen().level, gold = Play.screen().gold;
		Play.screen().level = 35;
		Play.screen().gold = 50000;
		talkTo(11);
		press(FIRE, DOWN, DOWN, FIRE);
		shows("message", "金币数额不够！");
		leave(FIRE);
		// Restored, so that c meets the level refusal first.
		Play.screen().level = level;
		Play.screen().gold = gold;
	}

	@Test
	public void c_foundAGuild() throws Exception {
		talkTo(11);
		press(FIRE, DOWN, DOWN, FIRE);
		shows("message", "玩家等级不够！");
		// Set only on the client, which makes the check at the NPC pass.
		Play.screen().level = 35; // the stand-in's fresh characters are level 1
		press(FIRE, DOWN, DOWN, FIRE);
		form();
		Play.fill("", "");
		Play.command("确定");
		shows("message", "帮派名和帮派简介不能为空！");
		press(FIRE, DOWN, DOWN, FIRE);
		form();
		Play.fill("Pine", "Evergreen");
		Play.command("确定");
		shows("message", "建立帮派已成功！");
		// The founder gets rankPoints 1, and the guild is visible to another player.
		assertEquals(1, Play.screen().rankPoints);
		assertEquals("Pine", Play.screen().guildName);
		assertTrue(ask(bob, "FactionList", "ok|02|1|0").contains("*Pine*"));
		leave(FIRE);
	}

	@Test
	public void cc_theGuildListPages() throws Exception {
		for (String name : new String[] { "ga", "gb", "gc", "gd" }) {
			String id = other(name, true);
			// Each founder gets the guild's price written straight into its server record.
			Object acct = BagTest.account(name);
			java.lang.reflect.Field gold = acct.getClass().getDeclaredField("gold");
			gold.setAccessible(true);
			gold.setInt(acct, 100000); // the price of a guild
			assertTrue(ask(id, "GetEnemyData", "ok|03|1|G" + name + "|new").startsWith("ok"));
		}
		// Pine, Oak and the four new guilds make six, so the first page holds five and the next
		// page holds only Ggd.
		assertEquals(5, guildList().length);
		press(RIGHT, FIRE);
		Play.until("the next page", () -> ((String[][]) npc("factionList")).length == 1 && Play.screen().nextAction == 0);
		assertEquals("Ggd", ((String[][]) npc("factionList"))[0][1]);
		press(Play.LEFT, FIRE);
		Play.until("the first page", () -> ((String[][]) npc("factionList")).length == 5 && Play.screen().nextAction == 0);
		leave(RSK);
	}

	@Test
	public void d_approveAnApplicant() throws Exception {
		String cat = other("gcat", true);
		// guildRank holds Pine's id after founding. An application answers exactly "ok".
		assertEquals("ok", ask(bob, "FactionNPC", "ok|03|" + Play.screen().guildRank + "|gbob|1"));
		assertEquals("ok", ask(cat, "FactionNPC", "ok|03|" + Play.screen().guildRank + "|gcat|1"));
		talkTo(12);
		press(FIRE, FIRE);
		Play.until("the applicants", () -> npc("itemTable") != null && Play.screen().nextAction == 0);
		// Row 0 is gbob. Approving marks him "(+)". The next keys reach gcat, whose refusal marks
		// "(-)".
		press(FIRE, FIRE);
		shows("message", "gbob joined Pine");
		assertEquals("gbob(+)", ((String[][]) npc("itemTable"))[0][1]);
		press(FIRE, DOWN, FIRE, DOWN, FIRE);
		shows("message", "gcat declined");
		assertEquals("gcat(-)", ((String[][]) npc("itemTable"))[1][1]);
		// Only a member gets an "ok" list: gbob is in, gcat is not.
		assertTrue(ask(bob, "FactionBusinessList", "ok|01|0").startsWith("ok"));
		assertTrue(ask(cat, "FactionBusinessList", "ok|01|0").startsWith("no"));
		leave(RSK);
	}

	/** From NPC 12's menu to the rank table (state 4). */
	private static void ranks() throws Exception {
		// Row 2 of NPC 12 opens the rank table, state 4.
		press(FIRE, DOWN, DOWN, FIRE);
		Play.until("the ranks", () -> Integer.valueOf(4).equals(npc("state")));
	}

	@Test
	public void e_promoteAndDemote() throws Exception {
		talkTo(12);
		ranks();
		press(FIRE, FIRE);
		form();
		Play.fill("" + Play.screen().userId, "demo");
		Play.command("确定");
		// Naming the leader's own id is refused on the client. The next keys pick the rank again
		// and name gbob.
		shows("message", "不能对帮主进行任命！");
		press(FIRE, FIRE, FIRE);
		form();
		Play.fill(bob, "gbob");
		Play.command("确定");
		shows("message", "gbob is now Vice-leader");
		assertTrue(ask(bob, "FactionBusinessList", "ok|01|0").contains("gbob"));
		ranks();
		// The second row of the rank table holds the vice-leader post, which is emptied again.
		press(FIRE, DOWN, FIRE, FIRE, FIRE);
		shows("message", "gbob is a plain member again");
		assertTrue(!ask(bob, "FactionBusinessList", "ok|01|0").contains("gbob"));
		leave(FIRE);
	}

	@Test
	public void f_kickAMember() throws Exception {
		talkTo(12);
		// Row 1 of NPC 12 removes a member. gbob then gets "no" to the member-only list.
		press(FIRE, DOWN, FIRE);
		form();
		Play.fill(bob, "gbob");
		Play.command("确定");
		shows("message", "gbob was removed");
		assertTrue(ask(bob, "FactionBusinessList", "ok|01|0").startsWith("no"));
		leave(FIRE);
	}

	@Test
	public void bc_aMemberMayThinkAgainAboutLeaving() throws Exception {
		// Runs between bb and bc_f. These values exist only on the client, and guildRank is reset
		// so that founding starts guildless.
		Play.screen().guildRank = 42; // a plain member, as the client sees him; no request is sent
		Play.screen().rankPoints = 7;
		talkTo(11);
		// The last DOWN, FIRE declines to leave, back on screenState 1.
		press(FIRE, DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, npc("screenState"));
		Play.screen().guildRank = 0;
		leave();
	}

	@Test
	public void e2_backFromARankGoesToTheRanks() throws Exception {
		talkTo(12);
		ranks();
		// RSK from a rank returns to the table (state 4), not to the NPC's menu.
		press(FIRE, RSK);
		assertEquals(4, npc("state"));
		press(FIRE, DOWN, FIRE);
		// Runs before e_, so the second post is still empty.
		shows("message", "目前该职位上没有任命玩家！");
		press(RSK);
		assertEquals(4, npc("state"));
		leave(RSK);
	}

	@Test
	public void g_guildTask() throws Exception {
		talkTo(15);
		press(FIRE, FIRE);
		// The task is offered, then accepted with FIRE.
		shows("message", "Guild duty: Defeat 4 monsters for your guild (reward 150 gold)(按5确定)");
		press(FIRE);
		shows("message", "Task accepted: Guild duty(按5确定)");
		press(FIRE);
		Play.until("back on the map", () -> Play.screen().screenMode == 1);
		talkTo(15);
		press(FIRE, DOWN, FIRE);
		Play.until("the task list", () -> npc("tasks") != null && Play.screen().nextAction == 0);
		assertEquals("Guild duty", ((String[][]) npc("tasks"))[0][0]);
		press(FIRE);
		// The accepted task shows its progress, 0 of the 4 monsters.
		shows("taskMessage", "Not finished yet: 0/4(按返回键确定)");
		leave();
		assertTrue(ask("" + Play.screen().userId, "getTaskList", "ok|01|2").contains("Guild duty"));
	}

	@Test
	public void h_cityTaxAnnouncementAndInfo() throws Exception {
		talkTo(24);
		press(FIRE, FIRE);
		form();
		Play.command("确定");
		// The form is confirmed empty, so both fields are missing.
		shows("message", "租金数额，税率不能为空！");
		leave();
		talkTo(24);
		press(FIRE, FIRE);
		form();
		Play.fill("2000", "8");
		Play.command("确定");
		shows("message", "Tax set to 8%, rent 2000");
		leave();
		talkTo(25);
		press(FIRE, FIRE);
		form();
		Play.fill("Market on Sunday");
		Play.command("确定");
		shows("message", "Announcement posted");
		leave();
		talkTo(26);
		press(FIRE, FIRE);
		shows("message", "Market on Sunday");
		leave();
		talkTo(27);
		press(FIRE, FIRE);
		Play.until("the city panel", () -> Integer.valueOf(2).equals(npc("state")));
		String[] city = (String[]) npc("bufferList");
		// The city panel holds the tax at 3 and the rent at 9, as set through NPC 24.
		assertEquals("8", city[3]);
		assertEquals("2000", city[9]);
		leave();
	}

	@Test
	public void i_leaderLeavesNamingASuccessor() throws Exception {
		int guild = Play.screen().guildRank;
		// gbob applies again after being removed in f, and demo admits him by request, so there is
		// a member to name.
		ask(bob, "FactionNPC", "ok|03|" + guild + "|gbob|1");
		ask("" + Play.screen().userId, "FactionAddUser", "ok|03|" + bob + "|" + guild + "|gbob");
		talkTo(11);
		press(FIRE, DOWN, FIRE, FIRE);
		form();
		Play.command("确定");
		// An empty successor form is refused.
		shows("message", "继承人ID姓名不能为空！继承人必须在线！");
		press(FIRE, DOWN, FIRE, FIRE);
		form();
		Play.fill(bob, "gbob");
		Play.command("确定");
		shows("message", "You left Pine");
		assertEquals(0, Play.screen().guildRank);
		// Pine still answers gbob's member-list request after demo has left it.
		assertTrue(ask(bob, "FactionUserList", "ok|02|1|0").startsWith("ok"));
		leave(FIRE);
	}
}
