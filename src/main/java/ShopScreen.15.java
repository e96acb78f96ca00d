import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Handles the PK arena, task menu and city war sub-screens. Key handlers only set pendingAction;
 * the network request runs later in runPendingTask or runPendingAction, which clear it again.
 */
final class ShopScreen implements CommandListener {

	Hero hero;


    /**
     * Task menu state: 0 menu, 1 task details, 2 and 4 notices, 5 accepted-task list, 7 detail of
     * one accepted task.
     */
    private int state = 0;
    private int pendingAction = 0;
    private Form form = null;
    private String title = null;
    private String[] options = null;
    private String message = null;
    private String[] menuItems = null;
    private int mode = 1;
    /**
     * City war sub-screen: 0 menu, 9 notice where back returns to the menu, 10 server reply where
     * back leaves.
     */
    private int counter3 = 0;
    private int[][] pointTable = (int[][]) null;
    private int[][] counts2 = (int[][]) null;
    private int kindCount = 0;
    private String label = null;
    private String[][] pkList = (String[][]) null;
    private String[][] roomRows = (String[][]) null;
    private int screen = 0;
    private int choice = 0;
    private int challengeLevel;
    private String itemName = null;
    private int counter;
    private String buffer = "";
    private String[][] messageRows = (String[][]) null;
    private int messageCount = 0;
    private String confirmText = null;
    String[] labels = null;

    // Keys for the PK arena: 0 = choose host/challenge, 1 = room list, 2 = confirm, 3 = challenger list, 4 = notice
    private void handleKeyInput3(int key) {
		switch (key) {
			case -5:
			case 53:
				hero.startScreen.frameCount = 0;
				switch (this.screen) {
					case 0 :
						// Entry 0 hosts an arena (choice 0) and entry 1 challenges one (choice 1).
						// Both set pendingAction 1; choice decides what picking a room does later.
						switch (hero.startScreen.actionCount) {
							case 0:
								System.out.println(" wo yao bai lei tai !!");
								this.choice = 0;
								this.pendingAction = 1;
								break;
							case 1:
								this.choice = 1;
								this.pendingAction = 1;
								break;
							default:
								break;
						}
						break;
					case 1:
						// A challenger stores the room id in mp and sets pendingAction 2.
						// fetchPkList sends mp as the room id and then switches to screen 3.
						if (this.choice != 0) {
							if (this.choice == 1) {
								hero.startScreen.mp = Integer
										.parseInt(this.roomRows[hero.startScreen.actionCount][0]);
								this.pendingAction = 2;
								hero.startScreen.actionCount = 0;
							}
						} else {
							hero.startScreen.mp = Integer
									.parseInt(this.roomRows[hero.startScreen.actionCount][0]);
							System.out.println("PK ROMM ID: " + hero.startScreen.mp);
							this.confirmText = "\u662f\u5426\u8981\u6446\u51fa\u64c2\u53f0\uff1f";
							hero.startScreen.actionCount = 0;
							this.screen = 2;
						}
						break;
					// Confirm screen: actionCount 0 means yes. Any other value returns to the list
					// that belongs to the current choice.
					case 2 :
						if (this.choice == 0) {
							if (hero.startScreen.actionCount == 0) {
								// Column 2 of the room row must be below 20. Otherwise the
								// room-full notice on screen 4 is shown instead.
								if (Integer
										.parseInt(this.roomRows[hero.startScreen.actionCount][2]) < 20) {
									System.out.println("BLT ok");
									hero.startScreen.screenMode = 1;
									hero.startScreen.nextAction = 323;
									hero.showScreen(8);
								} else {
									this.message = "\u623f\u95f4\u4eba\u6570\u5df2\u6ee1";
									this.screen = 4;
								}
							} else {
								this.screen = 1;
								hero.startScreen.actionCount = 0;
							}
						} else if (this.choice == 1) {
							if (hero.startScreen.actionCount == 0) {
								if (Integer
										.parseInt(this.roomRows[hero.startScreen.actionCount][2]) < 20) {
									System.out.println("TZ OK");
									hero.startScreen.screenMode = 1;
									hero.startScreen.nextAction = 316;
									hero.showScreen(8);
								} else {
									this.message = "\u623f\u95f4\u4eba\u6570\u5df2\u6ee1";
									this.screen = 4;
								}
							} else {
								this.screen = 3;
								hero.startScreen.actionCount = 0;
							}
						}
						break;
					case 3 :
						// Column 3 of the selected challenger row must be numeric, or parseInt
						// throws.
						hero.startScreen.pendingAmount = Integer
								.parseInt(this.pkList[hero.startScreen.actionCount][3]);
						this.confirmText = "\u662f\u5426\u8981\u6311\u6218\u64c2\u4e3b\uff1f";
						hero.startScreen.actionCount = 0;
						this.screen = 2;
						break;
					case 4 :
						this.screen = 0;
						hero.startScreen.actionCount = 0;
						break;
					default:
						break;
				}
				break;
			case -2:
				hero.startScreen.actionCount++;
				break;
			case -1:
				hero.startScreen.actionCount--;
				break;
			case -6:
			default:
				break;
			case -7:
				// Back steps from challenger list to room list, then to the mode menu, then out of
				// the arena. Screens 2 and 4 ignore back.
				if (this.screen == 3) {
					this.screen = 1;
				} else if (this.screen == 1) {
					this.screen = 0;
				} else if (this.screen == 0) {
					this.pendingAction = 0;
					this.state = 110;
					this.message = null;
					this.menuItems = null;
					this.options = null;
					hero.startScreen.screenMode = 1;
					hero.showScreen(8);
				}
		}

	}

	private void fetchRoomList() {
		String service = "ioCent";
		String userIdText = String.valueOf(hero.startScreen.userId);
		String version = "1";
		// With challengeLevel 3 this sends "ok|01|3".
		String params = "ok|01|" + this.challengeLevel;
		String app = "hero2";
		String action = "PKRoomList";
		String sessionKey2 = hero.startScreen.sessionKey2;
		String sessionKey = hero.startScreen.sessionKey;
		String response = hero.serverLink.postRequest(service, userIdText, version, params, app,
				action, sessionKey2, sessionKey);
		System.out.println("PKRoomList  rs:::" + response);
		if (response != null) {
			boolean ok = response.startsWith("ok");
			if (!ok) {
				return;
			} else {
				// Rows have 3 columns. Column 0 is parsed as the room id and column 2 is checked
				// against 20.
				this.roomRows = hero.serverLink
						.parseTable(response, 3, '§', '*');
				this.screen = 1;
			}
		}
		this.pendingAction = 0;
	}

	private void fetchPkList() {
		String service = "ioCent";
		String userIdText = String.valueOf(hero.startScreen.userId);
		String version = "1";
		String params = "ok|01|" + hero.startScreen.mp;
		String app = "hero2";
		String action = "getPKlist";
		String sessionKey2 = hero.startScreen.sessionKey2;
		String sessionKey = hero.startScreen.sessionKey;
		String response = hero.serverLink.postRequest(service, userIdText, version, params, app,
				action, sessionKey2, sessionKey);
		if (response == null) {
			System.out.println("RS->NULL");
		} else {
			if (response.startsWith("ok")) {
				// Rows have 4 columns split on '|'. Column 3 is later parsed into pendingAmount.
				this.pkList = hero.serverLink
						.parseTable(response, 4, '§', '|');
				this.screen = 3;
			} else {
				ServerLink.splitString(response, '§');
			}
		}

		this.pendingAction = 0;
	}

	private void paintTaskMenu(Graphics g) {
		// State 0 falls through into case 6, so the menu panel is drawn on top of the overlay.
		// State 6 draws the panel without it.
		switch (this.state) {
			case 0:
				hero.startScreen.drawOverlay(g);
			case 6:
				hero.startScreen.drawMessagePanel(1, 65, this.menuItems, g);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
				hero.startScreen.drawOverlay(g);
				hero.startScreen
						.drawSlidePanel(1, this.buffer, g);
				return;
			case 5:
				if (this.messageRows != null) {
					// Resets the clip to the full 176x208 area before the list is drawn.
					g.setClip(0, 0, 176, 208);
					hero.startScreen.drawMenu(g);
					hero.gameScreen
							.drawTwoColumnRowsFlag(
									"已经接手的任务:",
									18,
									16,
									"请选择",
									"",
									18,
									61,
									this.messageRows,
									31,
									g,
									hero.startScreen.categoryIndex + 7,
									4, true);
				}
		}

	}

	private void handleTaskKey(int key) {
		switch (key) {
			case -7:
				// Back only leaves from states 0, 1, 4 and 6. In 2, 5 and 7 it does nothing.
				if (this.state == 0 || this.state == 1 || this.state == 4
						|| this.state == 6) {
					this.labels = null;
					this.messageRows = (String[][]) null;
					this.buffer = null;
					hero.startScreen.screenMode = 1;
					hero.showScreen(8);
				}
				return;
			case -6 :
				return;
			case -5 :
			case 53 :

				if (this.state == 0) {
					System.out.println("ok0000");
					if (hero.startScreen.actionCount == 0) {
						// The partyRole "A" check runs before the autoMode check. A player who
						// fails both gets the first message.
						if (hero.startScreen.partyRole == null
								|| !hero.startScreen.partyRole.equals("A")) {
							this.buffer = "你不是队长，不可以接任务.(按5确定)";
							this.state = 2;
							return;
						}

						if (!hero.startScreen.autoMode) {
							this.buffer = "你还未有组队.(按5确定)";
							this.state = 2;
							return;
						}

						this.pendingAction = 1;
						hero.startScreen.cursorRow = 0;
						return;
					}

					if (hero.startScreen.actionCount == 1) {
						this.pendingAction = 3;
					}
					return;
				}

				if (this.state == 1) {
					// labels is only set once getTaskInfo has returned fields.
					if (this.labels != null) {
						this.pendingAction = 2;
					}
					return;
				}

				if (this.state == 2 || this.state == 4 || this.state == 6) {
					this.labels = null;
					this.messageRows = (String[][]) null;
					this.buffer = null;
					hero.startScreen.screenMode = 1;
					hero.showScreen(8);
					return;
				}

				if (this.state == 5) {
					this.pendingAction = 4;
					return;
				}
				return;
			case -2:
				if (this.state == 0) {
					// The state 0 menu has two entries, so actionCount stays within 0..1.
					if (hero.startScreen.actionCount < 1) {
						hero.startScreen.actionCount++;
					}
					return;
				}

				if (this.state != 1 && this.state != 7) {
					if (this.state == 5) {
						// Keeps the selection within the messageCount rows of the list.
						if (hero.startScreen.actionCount < this.messageCount - 1) {
							hero.startScreen.actionCount++;
						}
					} else if (this.state == 4) {
						hero.startScreen.cursorRow++;
					}
					return;
				}

				hero.startScreen.cursorRow++;
				return;
			case -1:
				if (this.state == 0) {
					if (hero.startScreen.actionCount > 0) {
						hero.startScreen.actionCount--;
					}
					return;
				}

				if (this.state != 1 && this.state != 7) {
					if (this.state == 5) {
						if (hero.startScreen.actionCount > 0) {
							hero.startScreen.actionCount--;
						}
					} else if (this.state == 4) {
						hero.startScreen.cursorRow--;
					}
					return;
				}

				hero.startScreen.cursorRow--;
				return;
			// Key 56 toggles between the list (5) and the detail view (7), which shows column 0 of
			// the selected row. In state 1 it scrolls. Other states fall through to the plain
			// return.
			case 56:
				if (this.state == 5) {
					this.buffer = this.messageRows[hero.startScreen.actionCount][0];
					this.state = 7;
					return;
				}

				if (this.state == 1) {
					hero.startScreen.cursorRow++;
					return;
				}

				if (this.state == 7) {
					this.state = 5;
					return;
				}
			case -4 :
			case -3 :
			default:
				return;
		}
	}

	private void runPendingTask() {
		switch (this.pendingAction) {
			case 1:
				String taskService = "ioCent";
				String taskUser = String.valueOf(hero.startScreen.userId);
				String taskVersion = "1";
				// With level 10, playerId 5 and deathCount 0 this gives "ok|04|1|10|5|0".
				String taskParams = "ok|04|1|"	+ hero.startScreen.level + "|"
						+ hero.startScreen.playerId + "|"
						+ hero.startScreen.deathCount;
				String taskApp = "hero2";
				String taskAction = "getTaskInfo";
				String taskKey2 = hero.startScreen.sessionKey2;
				String taskKey = hero.startScreen.sessionKey;
				String infoResponse = hero.serverLink.postRequest(taskService, taskUser, taskVersion, taskParams,
						taskApp, taskAction, taskKey2, taskKey);
				System.out.println("rs:" + infoResponse);

				String[] parts;
				if ((parts = ServerLink.splitString(infoResponse, '§')) != null) {
					this.labels = parts;
					if (this.labels != null) {
						// A single field is a server message shown as a notice. Otherwise field 4
						// is shown, and fields 0 to 6 are sent back on accept, so the reply needs
						// at least seven fields.
						if (this.labels.length == 1) {
							this.state = 2;
							this.buffer = this.labels[0];
						} else {
							this.state = 1;
							this.buffer = this.labels[4];
						}
					}

					if (this.labels == null) {
						System.out.println("[[[ test---00002 ]]]");
						this.buffer = "数据下载出错.(按5确定)";
						this.state = 2;
						hero.startScreen.cursorRow = 0;
					}
				}

				this.pendingAction = 0;
				break;
			case 2:
				String reply;
				if ((parts = ServerLink.splitString(reply = hero.serverLink
						.postRequest("ioCent",
								String.valueOf(hero.startScreen.userId),
								"1",
								"ok|08|1|" + this.labels[0] + "|"
										+ this.labels[1] + "|"
										+ this.labels[2] + "|"
										+ this.labels[3] + "|"
										+ this.labels[4] + "|"
										+ this.labels[5] + "|"
										+ this.labels[6], "hero2", "getTask",
								hero.startScreen.sessionKey2,
								hero.startScreen.sessionKey), '§')) != null) {
					// Only the first field of the reply is shown.
					this.buffer = parts[0] + "(按5确定)";
				} else {
					this.buffer = "数据出错.";
				}

				this.state = 2;
				this.pendingAction = 0;
				break;
			case 3:
				if ((reply = hero.serverLink.postRequest("ioCent", String
						.valueOf(hero.startScreen.userId), "1", "ok|01|1",
						"hero2", "getTaskList", hero.startScreen.sessionKey2,
						hero.startScreen.sessionKey)) != null) {
					if (reply.startsWith("ok")) {
						parts = ServerLink.splitString(reply, '§');
						System.out.println("rs:" + reply);
						if (parts != null) {
							// Status "0" means no accepted tasks. "1" means parts[1] holds entries
							// split by '|', each split again on '*'.
							if (parts[0].equals("0")) {
								this.buffer = "对不起，你没有接受任务.(按5确定)";
								this.state = 4;
							} else if (parts[0].equals("1")) {
								String[] entries;
								if ((entries = ServerLink.splitString(
										parts[1], '|')) != null) {
									this.messageRows = new String[entries.length][3];
									this.messageCount = entries.length;

									for (int row = 0; row < entries.length; row++) {
										String[] fields = ServerLink
												.splitString(
														entries[row], '*');
										// Fields are stored in reverse order. Column 0 (field 3)
										// is shown on key 8, and column 2 (field 1) is sent to
										// checkZhuTask.
										this.messageRows[row][0] = fields[3];
										this.messageRows[row][1] = fields[2];
										this.messageRows[row][2] = fields[1];
									}
								}

								// The selection restarts at the first row of the new list.
								hero.startScreen.actionCount = 0;
								this.state = 5;
							}
						}
					} else if (reply.startsWith("no")) {
						// For "no" replies, everything after the first six characters is shown.
						this.buffer = reply.substring(6, reply.length());
						this.state = 4;
					}
				} else {
					this.buffer = "访问网络出错！";
					this.state = 4;
				}

				this.pendingAction = 0;
				break;
			case 4:
				String checkService = "ioCent";
				String checkUser = String.valueOf(hero.startScreen.userId);
				String checkVersion = "1";
				String checkParams = "ok|01|"
						+ this.messageRows[hero.startScreen.actionCount][2];
				String checkApp = "hero2";
				String checkAction = "checkZhuTask";
				String checkKey2 = hero.startScreen.sessionKey2;
				String checkKey = hero.startScreen.sessionKey;
				String checkResponse = hero.serverLink.postRequest(checkService, checkUser, checkVersion,
						checkParams, checkApp, checkAction, checkKey2, checkKey);
				// This default text stays unless the reply splits into more than two fields.
				this.buffer = "信息错误!";
				String[] checkParts;
				if ((checkResponse != null)
						&& ((checkParts = ServerLink.splitString(checkResponse, '§')) != null)
						&& (checkParts.length > 2)) {
					// Codes "0" and "1" only show the message. Any other code also applies the
					// rewards in field 3.
					if ((checkParts[0].equals("0")) || (checkParts[0].equals("1"))) {
						this.buffer = (checkParts[2] + "(按5确定)");
					} else {
						this.buffer = (checkParts[2] + "(按5确定)");
						if (checkParts[3] != null) {
							// Rewards: gold | exp | defense | siege flag | level | exp max
							String[] rewards = ServerLink
									.splitString(checkParts[3], '|');
							// Gold, exp and defense are added, but level is replaced. For example,
							// "100|50|2|0|12|0" adds 100 gold, 50 exp and 2 defense and sets level
							// 12. expMax only changes when the siege flag is "1".
							hero.startScreen.gold += Integer
									.parseInt(rewards[0]);
							hero.startScreen.expCurrent += Integer
									.parseInt(rewards[1]);
							hero.startScreen.defense += Integer
									.parseInt(rewards[2]);
							if (rewards[3].equals("1")) {
								hero.startScreen.inSiege = true;
								hero.startScreen.expMax = Integer
										.parseInt(rewards[5]);
							}

							hero.startScreen.level = Integer
									.parseInt(rewards[4]);
						}
					}
				}

				// Every outcome ends on notice state 4 with the selection reset.
				hero.startScreen.actionCount = 0;
				this.state = 4;
				this.pendingAction = 0;
				break;
			default:
				break;
		}

		// Clears pendingAction after every branch, including unknown values.
		this.pendingAction = 0;
	}

	private void paintCityMenu(Graphics g) {
		switch (this.counter3) {
			case 0:
				if (this.menuItems == null) {
					this.menuItems = new String[2];
					this.menuItems[0] = "我帮派要攻城";
					this.menuItems[1] = "我要参与城战";
				}
				hero.startScreen.drawOverlay(g);
				hero.startScreen.drawMessagePanel(1, 65, this.menuItems, g);
				return;
			case 10:
			case 9:
				hero.startScreen.drawOverlay(g);
				hero.startScreen.drawSlidePanel(1, this.message, g);
			default:
				return;
		}
	}

	private void handleCityKey(int key) {
		switch (key) {
			case -5:
			case 53:
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				switch (this.counter3) {
					case 0:
						if (hero.startScreen.actionCount == 0) {
							// Only rankPoints equal to 1 may apply for a guild siege. Others get
							// notice 9.
							if (hero.startScreen.rankPoints != 1) {
								this.message = "你不是帮主，不能使用该选项";
								this.counter3 = 9;
								return;
							}

							this.pendingAction = 1;
							return;
						}

						// Any entry other than the first joins a city war instead.
						this.pendingAction = 2;
						return;
					default:
						return;
				}
			case -7:
				// Leaving sets counter3 to a value no case handles. Back from notice 9 returns to
				// the menu instead.
				switch (this.counter3) {
					case 0:
					case 10:
						this.counter3 = 1001001;
						System.out.println("#################################00001");
						System.out.println("" + hero.startScreen.animated);
						System.out.println("#################################00002");
						hero.startScreen.animated = true;
						hero.showScreen(8);
						break;
					case 9:
						System.out.println("#################################00003");
						System.out.println("" + hero.startScreen.animated);
						System.out.println("#################################00004");
						this.counter3 = 0;
						hero.startScreen.actionCount = 0;

						hero.startScreen.animated = true;
				}
				return;
			case -6:
			default:
				return;
			case -2:
				switch (this.counter3) {
					case 0:
						hero.startScreen.actionCount++;
						return;
					case 9:
						hero.startScreen.cursorRow++;
						return;
					default:
						return;
				}
			case -1:
				switch (this.counter3) {
					case 0:
						hero.startScreen.actionCount--;
						return;
					case 9:
						hero.startScreen.cursorRow--;
						return;
					default:
						return;
				}
		}
	}

	private void runPendingAction() {
		switch (this.pendingAction) {
			case 1:
				this.applyCityWar();
				this.pendingAction = 0;
				break;
			case 2:
				this.validateCityWar();
				this.pendingAction = 0;
		}

	}

	private void applyCityWar() {
		String service = "ioCent";
		String userIdText = String.valueOf(hero.startScreen.userId);
		String version = "1";
		// This request separates its parameters with '§', not '|'.
		String params = "ok§05§1§" + hero.startScreen.guildRank + "§"
				+ hero.startScreen.guildName + "§" + hero.startScreen.playerId
				+ "§" + hero.startScreen.deathCount;
		String app = "hero2";
		String action = "cityPK";
		String sessionKey2 = hero.startScreen.sessionKey2;
		String sessionKey = hero.startScreen.sessionKey;
		String response = hero.serverLink.postRequest(service, userIdText, version, params, app,
				action, sessionKey2, sessionKey);
		System.out.println("[[[ applyCityWar rs ]]]>> " + response);
		if (response != null) {
			if (response.startsWith("ok")) {
				String[] okParts = ServerLink.splitString(response, '§');
				this.message = okParts[0];
				this.counter3 = 10;
			} else {
				String[] errorParts = ServerLink.splitString(response, '§');
				this.message = errorParts[0];
				this.counter3 = 10;
			}
		} else {
			this.message = "网络出错";
			this.counter3 = 9;
		}
	}

	private void validateCityWar() {
		System.out.println("[[[validateCityWar rs ]]]>>> ok§06§3§"
				+ hero.startScreen.guildRank + "§"
				+ hero.startScreen.nickname + "§"
				+ hero.startScreen.attackRank + "§"
				+ hero.startScreen.attribType + "§ok|04|"
				+ hero.startScreen.nickname + "|" + hero.startScreen.attackRank
				+ "|" + hero.startScreen.attribType);
		String service = "ioCent";
		String userIdText = String.valueOf(hero.startScreen.userId);
		String version = "1";
		// The logged string above repeats these parameters, so keep the two in step when changing
		// either.
		String params = "ok§06§3§" + hero.startScreen.guildRank + "§"
				+ hero.startScreen.nickname + "§" + hero.startScreen.attackRank
				+ "§" + hero.startScreen.attribType + "§ok|04|"
				+ hero.startScreen.nickname + "|" + hero.startScreen.attackRank
				+ "|" + hero.startScreen.attribType;
		String app = "hero2";
		String action = "cityPK";
		String sessionKey2 = hero.startScreen.sessionKey2;
		String sessionKey = hero.startScreen.sessionKey;
		String response = hero.serverLink.postRequest(service, userIdText, version, params, app,
				action, sessionKey2, sessionKey);
		System.out.println("[[[validateCityWar rs]]]>>> " + response);
		if (response != null) {
			if (response.startsWith("ok")) {
				String[] parts = ServerLink.splitString(response, '§');
				// Field 0 becomes battleRole and field 1 attackTeamId. Three fields means
				// registered and waiting. Four fields supplies cpkId from field 3. Any other
				// length leaves the screen as it is.
				hero.startScreen.battleRole = parts[0];
				System.out.println("####################################################");
				System.out.println("－－－CityWar_ZK－－－"
						+ hero.startScreen.battleRole);
				System.out.println("####################################################");
				hero.startScreen.attackTeamId = parts[1];
				if (parts.length == 3) {
					hero.showScreen(8);
					hero.startScreen.showMessage("你已经进入城战，请耐心等待城战开始。");
					hero.startScreen.nextAction = 340;
					hero.startScreen.dialogPos = 0;
					return;
				}

				if (parts.length != 4) {
					return;
				}

				String[] extra = ServerLink.splitString(parts[3], '§');
				if (response.startsWith("ok")) {
					hero.startScreen.cpkId = extra[0];
				} else {
					this.message = extra[1];
					this.counter3 = 10;
				}
			} else {
				// Errors use notice 9, so back returns to the city menu.
				String[] errorParts = ServerLink.splitString(response, '§');
				this.message = errorParts[0];
				this.counter3 = 9;
			}
		}

	}

}
