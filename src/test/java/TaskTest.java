/*
 * Drives the game client through its task and system menus with key presses, against a game
 * started once for the whole class, with one swordsman player created by request and then logged
 * in on screen. The tests run in name order and build on each other: the common task accepted in
 * a_ is viewed in b_ and fought for and handed in at c_, and the team created in d_ stays for the
 * tests after it. Between steps the tests wait on fields of Play.screen(), mostly screenMode and
 * nextAction, so keys are only pressed once the client is idle. tab and toMap open a menu tab from
 * the map and back out to it again. ba_ alone presses no keys and checks list scrolling by drawing
 * rows into a text-recording Graphics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 72-79: common and team tasks (NPC 18, 19), the 任务 tab and the 系统 tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskTest extends NpcTalk {
	/**
	 * The id returned by other for the "tasker" account; ask sends requests under it, so events
	 * such as fight wins are reported for the same player the screen is logged in as.
	 */
	static String me;

	@BeforeClass
	public static void start() throws Exception {
		Play.start();
		me = other("tasker", true);
		ask(me, "getVocation", "ok|01|1"); // a swordsman, so he may lead a team
		logIn("tasker");
	}

	/** Opens the menu on the map (LSK) at this tab: 3 任务, 4 队伍, 6 系统. */
	static void tab(int row) throws Exception {
		// Waits for the map with no request still running, because the menu opens from the map and
		// LSK is pressed only once.
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
		press(LSK);
		// The cursor starts on the first tab, so row DOWN presses select the tab; tab(3), for
		// example, presses LSK, DOWN three times, then RIGHT.
		for (int i = 0; i < row; i++)
			press(DOWN);
		press(RIGHT);
	}

	static void toMap() throws Exception {
		// Takes at most five backing-out presses: LEFT while inputMode is 1, RSK otherwise. The
		// bound stops a stuck screen from looping forever, and the assert below then fails.
		for (int i = 0; i < 5 && Play.screen().screenMode != 1; i++)
			press(Play.screen().inputMode == 1 ? Play.LEFT : RSK);
		assertEquals(1, Play.screen().screenMode);
	}

	@Test
	public void a_acceptACommonTask() throws Exception {
		talkTo(18);
		// The first FIRE opens the offer, the second accepts it and the third dismisses the
		// confirmation.
		press(FIRE);
		shows("buffer", "Field pests: Defeat 3 monsters in the fields (reward 100 gold)(按5接受任务，右键退出)");
		press(FIRE);
		shows("buffer", "Task accepted: Field pests(按5确定)");
		press(FIRE);
		Play.until("back on the map", () -> Play.screen().screenMode == 1);
	}

	@Test
	public void b_viewAcceptedTasks() throws Exception {
		tab(3);
		// acceptedTasks stays null until the task list reply has arrived, and nextAction 0 means
		// no request is still running.
		Play.until("the tasks", () -> Play.screen().acceptedTasks != null && Play.screen().nextAction == 0);
		// Column 3 of a task row holds its title.
		assertEquals("Field pests", Play.screen().acceptedTasks[0][3]);
		press(FIRE);
		// FIRE on a task row moves the screen to inputMode 2, which toMap then backs out of.
		assertEquals(2, Play.screen().inputMode);
		toMap();
	}

	@Test
	public void ba_taskListsScrollToTheirLastRowAndShortListsStayPut() throws Exception {
		GameScreen s = Play.screen();
		// Calls the renderer directly with a Graphics that records each drawn string, followed by
		// a comma, into text.
		ScreenRenderer lists = new ScreenRenderer(Play.hero);
		StringBuilder text = new StringBuilder();
		Graphics g = Play.textRecorder(text, ",");
		String[][] rows = new String[7][3];
		// Only column 1, the name the list draws, is filled; the other columns stay null.
		for (int i = 0; i < 7; i++)
			rows[i][1] = "task" + i;
		s.selectedRow = 0;
		// Starts at the top of an unscrolled list, so any scrolling comes only from the loop.
		s.listOffset = 0;
		for (int i = 0; i < 8; i++) { // DOWN eight times through seven tasks, five rows shown
			// selectedRow rises to 7 over the first seven passes and stays at 7 on the eighth, as
			// a DOWN pressed on the last row would.
			s.selectedRow += i < 7 ? 1 : 0;
			// Cleared on each pass, so the assertion only sees the last frame drawn.
			text.setLength(0);
			lists.drawTwoColumnRowsFlag("", 0, 0, "", "", 0, 0, rows, 0, g, 10, 4, false);
		}
		// Only five of the seven rows are shown, so the window must have scrolled until task6 is
		// the last row drawn.
		assertTrue(text.toString(), text.toString().endsWith("task6,"));
		s.selectedRow = 2; // DOWN past a two-row window on a one-line list
		lists.drawScrollingList(0, 0, new String[] { "one" }, g, 10, 2);
		// A list shorter than its window must not scroll, even when selectedRow points past its
		// end.
		assertEquals(0, s.listOffset);
		// The GameScreen is shared with the later tests, so the row is put back.
		s.selectedRow = 0;
	}

	@Test
	public void c_completeACommonTask() throws Exception {
		talkTo(18);
		// DOWN, FIRE picks the second entry of the NPC's dialogue, which lists the accepted tasks
		// to hand in.
		press(DOWN, FIRE);
		Play.until("the task list", () -> npc("messageRows") != null && Play.screen().nextAction == 0);
		press(FIRE);
		// Before any fight is won, the count is 0 of the 3 kills needed.
		shows("buffer", "Not finished yet: 0/3(按5确定)");
		press(FIRE);
		for (int i = 0; i < 3; i++)
			ask(me, "getDwin", "ok|01|1"); // three fights won
		// Gold is read before handing in, so the reward can be checked as a difference of exactly
		// 100.
		int gold = Play.screen().gold;
		talkTo(18);
		press(DOWN, FIRE);
		Play.until("the task list", () -> npc("messageRows") != null && Play.screen().nextAction == 0);
		press(FIRE);
		shows("buffer", "Task done: +100 gold, +60 exp(按5确定)");
		assertEquals(gold + 100, Play.screen().gold);
		press(FIRE);
		// A completed task leaves the list, so the request for common tasks reports none.
		assertTrue(ask(me, "getTaskList", "ok|01|0").contains("No task accepted"));
	}

	@Test
	public void d_teamTasksAreForTeamLeaders() throws Exception {
		talkTo(19);
		press(FIRE);
		// Without a team, NPC 19 refuses the team task.
		shows("buffer", "你不是队长，不可以接任务.(按5确定)");
		press(FIRE);
		tab(4);
		// The first row of the team tab creates a team, which makes this player its leader, role
		// A.
		press(FIRE);
		Play.until("a team", () -> "A".equals(Play.screen().partyRole) && Play.screen().nextAction == 0);
		toMap();
		talkTo(19);
		press(FIRE);
		// As leader he is now offered the team task; accepting it and then checking shows 0 of the
		// 5 kills.
		shows("buffer", "Team drill: Defeat 5 monsters (reward 200 gold)");
		press(FIRE);
		shows("buffer", "Task accepted: Team drill(按5确定)");
		press(FIRE);
		talkTo(19);
		press(DOWN, FIRE);
		Play.until("the task list", () -> npc("messageRows") != null && Play.screen().nextAction == 0);
		press(FIRE);
		shows("buffer", "Not finished yet: 0/5(按5确定)");
		press(FIRE);
	}

	@Test
	public void e_helpAndSwitches() throws Exception {
		tab(6);
		press(FIRE);
		// The help text opens as inputMode 2.
		assertEquals(2, Play.screen().inputMode);
		assertTrue(Play.screen().welcomeText.contains("\u201c0\u201d"));
		// RSK leaves the help, then DOWN, FIRE opens the second row's switches, and their second
		// entry turns the labels off.
		press(RSK, DOWN, FIRE, DOWN, FIRE);
		assertEquals("关闭成功", Play.field(Play.screen(), "errorMessage"));
		assertFalse(Play.hero.heroView.showLabels);
		// UP, FIRE picks the entry above, which turns the labels back on.
		press(UP, FIRE);
		assertTrue(Play.hero.heroView.showLabels);
		// The third row's second entry sets messageType to 1.
		press(RSK, DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, Play.screen().messageType);
		toMap();
	}

	@Test
	public void f_reportAnError() throws Exception {
		tab(6);
		// The fourth row opens a text box for the report.
		press(DOWN, DOWN, DOWN, FIRE);
		Play.until("the text box", () -> Play.current() instanceof TextBox);
		Play.command("发送");
		// An empty report is refused with an Alert. After it, the menu comes back with the same
		// row selected, so FIRE reopens the box.
		Play.until("the refusal", () -> Play.current() instanceof Alert && "发送内容不能为空".equals(((Alert) Play.current()).getString()));
		Play.until("the menu again", () -> Play.current() == Play.screen());
		press(FIRE);
		Play.until("the text box", () -> Play.current() instanceof TextBox);
		Play.fill("the map froze");
		Play.command("发送");
		Play.until("the thanks", () -> "感谢您对六道的支持".equals(Play.field(Play.screen(), "errorMessage")));
		toMap();
	}

	@Test
	public void g_saveData() throws Exception {
		tab(6);
		// The sixth row saves the data, and the screen then returns to the map.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
		Play.until("saved", () -> "保存数据成功。".equals(Play.field(Play.screen(), "errorMessage")));
		assertEquals(1, Play.screen().screenMode);
	}
}
