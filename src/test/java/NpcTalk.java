/** Helpers for the NPC dialogues: walking up to an NPC, pressing keys, other players' requests. */
abstract class NpcTalk {
	static final int FIRE = Play.FIRE, UP = Play.UP, DOWN = Play.DOWN, RIGHT = Play.RIGHT, RSK = Play.RSK, LSK = Play.LSK;

	/** Logs the client in on the start screen with an existing account and waits for the map. */
	static void logIn(String user) throws Exception {
		Play.until("the start screen", () -> Play.screen().screenMode == 100 && Play.current() == Play.screen());
		while ((Integer) Play.field(Play.screen(), "cropIndex") != 0)
			Play.key(DOWN);
		Play.key(FIRE);
		form();
		Play.fill(user, "1234");
		Play.choose(0, 1);
		Play.command("确定");
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0);
	}

	/** Another player: logs in (registering first when asked) over its own link; returns its id. */
	static String other(String name, boolean register) {
		ServerLink link = new ServerLink(Play.hero);
		if (register)
			link.postRequest("ioCent", "10009", "1", "ok|05|" + name + "|1234|" + name + "|1|1", "hero2", "registData", "12", "123456");
		String r = link.postRequest("ioCent", "10008", "1", "ok|06|" + name + "|63|1234|v|1|x", "hero2", "login", "12", "no");
		return ServerLink.splitString(r, '\u00a7')[20];
	}

	static String ask(String id, String action, String payload) {
		return new ServerLink(Play.hero).postRequest("ioCent", id, "1", payload, "hero2", action, "T" + id, "S" + id);
	}

	/** Stands the player by the NPC and presses FIRE, as a player would walk up to it. */
	static ShopScreen talkTo(int npc) throws Exception {
		Play.until("the map", () -> Play.screen().screenMode == 1 && Play.screen().nextAction == 0 && !Play.screen().errorState);
		GameMap map = Play.hero.gameMap;
		for (int i = 0; i < map.monsterIds.length; i++)
			if (map.monsterIds[i] == npc) {
				map.cursorTileX = map.monsterEntries[i][0];
				map.cursorTileY = map.monsterEntries[i][1];
			}
		if ((Boolean) Play.field(Play.screen(), "firstLaunch"))
			Play.key(FIRE);
		Play.key(FIRE);
		Play.until("the NPC", () -> Play.screen().screenMode == 2 && Play.hero.shopScreen != null);
		return Play.hero.shopScreen;
	}

	static Object npc(String name) throws Exception {
		return Play.field(Play.hero.shopScreen, name);
	}

	static void form() throws Exception {
		Play.until("the form", () -> Play.current() instanceof javax.microedition.lcdui.Form);
	}

	/** Waits until the dialogue shows this text. */
	static void shows(String field, String text) throws Exception {
		Play.until(text, () -> text.equals(npc(field)) && Play.screen().nextAction == 0);
	}

	/** Closes the dialogue: FIRE back to its menu from a message, then RSK. */
	static void leave(int... keys) throws Exception {
		press(keys);
		press(RSK);
		Play.until("back on the map", () -> Play.screen().screenMode == 1);
	}

	/** Presses keys as a player does: each once the dialogue is idle and its panel has opened. */
	static void press(int... codes) throws Exception {
		for (int code : codes) {
			// the panel opens over a few paints (keys are ignored meanwhile); a repaint keeps them
			// coming after a form closes
			for (int idle = 0, i = 0; idle < 2; idle = Play.screen().animated && Play.screen().nextAction == 0 && !Play.screen().errorState ? idle + 1 : 0) {
				if (i++ == 200)
					throw new AssertionError("the screen stays busy: nextAction " + Play.screen().nextAction);
				Play.screen().repaint();
				Thread.sleep(100);
			}
			Play.key(code);
		}
	}
}
