/*
 * Tests the client's team tab with one player, lead, logged in on screen and two others, mate1 and
 * mate2, who only send requests through Play.send. The tests run in name order and share the
 * server's state: a_ creates the team that b_ and c_ use, d_ to f_ have lead join mate1's teams,
 * and g_ collects the refusals. team() reaches a menu row from any screen by waiting until the
 * client is idle and backing out before it navigates. said() waits for the reply message that the
 * action produces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 45-50: create, join, leave, status, disband and kick (menu tab 队伍). The other players are plain requests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {
	/**
	 * The client's one GameScreen; its fields are read after each action.
	 */
	static GameScreen g;
	/**
	 * Ids of the two request-driven players, used as the sender in Play.send.
	 */
	static String mate1, mate2;

	/** Registers a player with a vocation (the NPC that gives one is another job) and returns its id. */
	static String player(String name) throws Exception {
		Play.send(0, "registData", "ok|04|" + name + "|1234|20|0");
		// The login reply is split on § and its field 22 is taken as the player's id.
		String id = Play.send(0, "login", "ok|06|" + name + "|63|1234|v|1|no").split("\u00a7")[22];
		Play.send(id, "getVocation", "ok|01|1");
		return id;
	}

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		// The leader's id is not kept, since lead acts only through the screen.
		player("lead");
		mate1 = player("mate1");
		mate2 = player("mate2");
		// Waits until mode 100 is the screen being shown. Then FIRE, the name and password, a
		// choice and the 确定 command log lead in.
		Play.until("start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen());
		Play.key(Play.FIRE);
		Play.fill("lead", "1234");
		Play.choose(0, 1);
		Play.command("确定");
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
		g = Play.screen();
	}

	/** Opens the team tab at menu row item and presses FIRE, once no message or request is pending. */
	static void team(int item) throws Exception {
		// Waits until no message is shown and no request runs, so the keys below are not lost.
		Play.until("idle", () -> !g.errorState && g.nextAction == 0);
		// LSK opens the menu only from the map; on any other screen a menu is already open.
		if (g.screenMode == 1)
			Play.key(Play.LSK);
		// RSK backs out of every level deeper than 2, then LEFT leaves an open tab for the tab
		// column.
		while (g.inputMode > 2)
			Play.key(Play.RSK);
		if (g.inputMode != 0)
			Play.key(Play.LEFT);
		// Six UPs reach the top tab wherever the cursor was, four DOWNs then reach the team tab
		// and RIGHT enters it. team(3), for example, then presses DOWN three times and FIRE.
		Play.keys(Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.UP, Play.DOWN, Play.DOWN, Play.DOWN, Play.DOWN, Play.RIGHT);
		for (int i = 0; i < item; i++)
			Play.key(Play.DOWN);
		Play.key(Play.FIRE);
	}

	static String said() throws Exception {
		// Waits until no request is running and a message is shown; that message is the reply.
		Play.until("a reply", () -> g.nextAction == 0 && g.errorState);
		return g.errorMessage;
	}

	@Test
	public void a_createTeamMakesThePlayerLeader() throws Exception {
		team(0);
		assertTrue(said().startsWith("Team "));
		assertEquals("A", g.partyRole);
		assertTrue(g.inTeam);
		// mate1 joins the new team by request and takes its second slot.
		assertTrue(Play.send(mate1, "addTeam", "ok|01|" + g.teamId).contains("You joined team " + g.teamId));
	}

	@Test
	public void b_statusListsTheMembersTheLeaderMessagesAndKicks() throws Exception {
		// The client learns of mate1 only from its poll, so the test waits for row 1, column 2 to
		// hold his name.
		Play.until("the poll brings mate1", () -> "mate1".equals(g.teamMembers[1][2]));
		team(3);
		assertEquals(2, g.inputMode);
		// Selecting mate1's row opens the member actions, inputMode 4, and the second of them
		// opens a message box.
		Play.keys(Play.DOWN, Play.FIRE);
		assertEquals(4, g.inputMode);
		Play.keys(Play.DOWN, Play.FIRE);
		Play.fill("hi mate");
		Play.command("发送");
		assertEquals("发送成功", said());
		// mate1 reads the message with a plain request; the reply carries the sender and the text.
		assertTrue(Play.send(mate1, "getMessage", "ok|01|2").contains("|lead|hi mate"));
		team(3);
		// The first member action, once confirmed, removes mate1 from the team.
		Play.keys(Play.DOWN, Play.FIRE, Play.FIRE);
		assertEquals("Member removed", said());
		assertTrue(Play.send(mate1, "checkTeam", "ok|02|" + g.teamId + "|B").contains("You are no longer in the team"));
	}

	@Test
	public void c_disbandPutsTheMembersOut() throws Exception {
		String team = g.teamId;
		// mate2 joins, so the disband has a member to put out.
		Play.send(mate2, "addTeam", "ok|01|" + team);
		team(4);
		assertEquals("Team disbanded", said());
		assertEquals(1, g.screenMode);
		assertFalse(g.inTeam);
		assertTrue(Play.send(mate2, "checkTeam", "ok|02|" + team + "|B").contains("The team was disbanded"));
	}

	@Test
	public void d_joinTeamByItsId() throws Exception {
		// mate1 creates this team and so leads it; field 2 of the reply is the team id.
		String team = Play.send(mate1, "zudui", "ok|01|0").split("\u00a7")[2];
		team(1);
		Play.fill(team);
		Play.command("加入");
		assertEquals("You joined team " + team, said());
		assertEquals(team, g.teamId);
		assertEquals("B", g.partyRole);
		team(3);
		// mate1, the leader, is listed first.
		assertEquals("mate1", g.teamMembers[0][2]);
		assertTrue(Play.send(mate1, "checkTeam", "ok|02|" + team + "|A").contains("#lead#"));
	}

	@Test
	public void e_leaveTeam() throws Exception {
		String team = g.teamId;
		team(2);
		assertEquals("退出队伍成功", said());
		assertFalse(g.inTeam);
		// After lead leaves, the leader's status no longer lists him.
		assertFalse(Play.send(mate1, "checkTeam", "ok|02|" + team + "|A").contains("#lead#"));
	}

	@Test
	public void f_kickedMemberLearnsItFromThePoll() throws Exception {
		String team = Play.send(mate1, "zudui", "ok|01|0").split("\u00a7")[2];
		team(1);
		Play.fill(team);
		Play.command("加入");
		said();
		// mate1, as leader, removes slot B, which lead took on joining; lead's client learns of it
		// only through its poll.
		Play.send(mate1, "TirenTeam", "ok|02|" + team + "|B");
		Play.until("the poll", () -> !g.inTeam);
		assertEquals("You are no longer in the team", g.errorMessage);
	}

	@Test
	public void g_refusals() throws Exception {
		team(3);
		assertEquals("你还没有组队！请选择申请组队。", said());
		team(1);
		Play.fill("");
		Play.command("加入");
		// An empty id is refused on the client with an Alert, before any request is sent.
		assertEquals("队伍ID不能为空", ((Alert) Play.current()).getString());
		Play.until("the map", () -> Play.current() == g);
		team(1);
		Play.fill("999");
		Play.command("加入");
		assertEquals("No such team", said());
		team(0);
		// A team is created here so that leaving it as leader can be tried; disbanding it
		// afterwards frees lead to join mate2's team.
		said();
		team(2);
		assertEquals("队长不能退组，只能解散队伍", said());
		team(4);
		said();
		String team = Play.send(mate2, "zudui", "ok|01|0").split("\u00a7")[2];
		team(1);
		Play.fill(team);
		Play.command("加入");
		said();
		// As a member of mate2's team, lead may not disband it.
		team(4);
		assertEquals("你不是队长，不能解散队伍", said());
	}
}
