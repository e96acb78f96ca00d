import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen canvas that receives all form commands and runs the background tick loop. Work is
 * requested by setting nextAction, and screenMode picks what each tick does.
 */
final class GameScreen extends FullCanvas implements CommandListener, Runnable {
	boolean busy = false;
	int selectedMode = 0;                 // Selected connection type
	int cursor;
	String[] menuItems = null;
	String message = "";                  // Scrolling message text
	int alpha = 128;                      // Scroll position of message
	boolean canExit = true;
	boolean busy2;
	boolean confirmed = false;
	int itemIndex;
	int lastY;
	int count;
	boolean dirty;
	boolean moveX = true;
	boolean animating = true;
	boolean dirty2 = false;
	int pendingAmount = 0;

	// ===================== Common image resources =====================
	Image bgImage, backgroundImage, coverImage, imageIcon;
	Image arrowHorizImage, arrowVertImage;
	int animFrame;
	String hpText;                        // Scrolling chat text
	String[][] dataTable;                 // Parsed chat table
	private TextField fieldGiftId = null;


	// ===================== Items / trade related =====================
	private int itemCount;
	private TextField amountField = null;
	private Command cmdConfirm = null;
	private Command cancelCommand = null;
	private String giftId = null;         // Receiver ID (as string at first)
	private String amount = null;

	// ===================== Engine refs =====================
	Hero hero;

	int[] baseStats;
	int[] bonusStats;
	int[] bonusStats2;
	String nickname;                  // Player nickname
	int userId;                       // Player ID
	int level;                        // Player level
	int hp;                           // Player hp
	int gold;
	int frameStep = 4;
	boolean isTrading = false;
	boolean locked = false;
	int animPhase = 0;                // 0..134 cycling
	String itemMode;
	int dialogPos;
	int idleTicks;
	int screenWidth2 = 176;           // Scroll position of hpText

	// ===================== UI/Input flows =====================
	int listRows;
	int inputMode;
	String inputText;                // Last input
	TextBox chatBox;
	Command okCommand;             // OK
	Command backCommand;           // Back/Exit
	Form form;
	TextField fieldFriendId;          // Friend ID input
	String pendingName;
	boolean errorState;
	int[][] collisionGrid;
	String[][] chatLog;

	int actionCount = 0;
	int screenMode = 100;
	int nextAction = 0;
	private Form dialogForm = null;

	// ===================== register form =====================
	private TextField fieldUser = null;
	private TextField fieldPass = null;
	private TextField accountField = null;
	private TextField fieldPhone = null;
	private Command cmdRegister = null;
	private Command cmdReturn = null;
	private String accountName;
	private String accountPassword;
	private String phoneNumber;
	private String nickName;
	private String contactInfo;

	// ===================== Login form =====================
	private TextField loginUserField = null;
	private TextField loginPassField = null;
	private ChoiceGroup choiceGender = null;
	private ChoiceGroup classChoice = null;
	private ChoiceGroup choiceConnect = null;
	private Command loginCommand = null;
	private Command backCommand2 = null;
	private String hintText = "";
	private String loginPass = "";
	private String loginFlag = "";
	private String buttonText = "";

	Alert alert = null;

	Form infoForm = null;

	String mapLabel = null;
	int messageCount = 0;
	String[] messageQueue = new String[10];
	String[][] chatLines = new String[8][1];

	private int dialogState = 0;
	boolean endFlag = false;

	public int networkBusy = 0;

	/**
	 * Handles every form, text box and command here; which branch runs depends on the command
	 * object and on screenMode, listRows, inputMode and actionCount.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Register
		if (c == cmdRegister) {
			phoneNumber = "" + choiceGender.getSelectedIndex();

			// phoneNumber comes from a selected index, so it is never empty here.
			if (!fieldUser.getString().equals("") && !fieldPass.getString().equals("") && !phoneNumber.equals("") && !accountField.getString().equals("") && !fieldPhone.getString().equals("")) {
				if (fieldUser.getString().indexOf("|") > -1 || fieldUser.getString().indexOf("§") > -1 ||
						fieldUser.getString().indexOf("&") > -1) {
					showAlert("3G提示", "注册名内含有非法字符“§,|,&”", 2000);
				} else {
					selectedMode = choiceConnect.getSelectedIndex();
					accountName = fieldUser.getString();
					accountPassword = fieldPass.getString();
					nickName = accountField.getString();
					contactInfo = fieldPhone.getLabel();

					// The field and form references are dropped so the form can be collected; the
					// values were copied into fields first.
					nextAction = 102;

					fieldUser = null;
					fieldPass = null;
					accountField = null;
					fieldPhone = null;
					dialogForm = null;
					Display.getDisplay(hero).setCurrent(this);
				}
			} else {
				showAlert("3G提示", "请填写完整资料", 2000);
			}
		}

		// Gift form
		if (c == cmdConfirm) {
			System.out.println("c ==EnterZSWP");
			giftId = "";
			amount = "";
			giftId = fieldGiftId.getString();
			amount = amountField.getString();
			System.out.println("nininiformstr" + giftId);
			System.out.println("nininiformstr1" + amount);
			// itemMode must be numeric before the empty-input check, or parseInt throws.
			System.out.println("dsadsadwdaddwdd" + Integer.parseInt(itemMode));
			if (!giftId.equals("") && !amount.equals("")) {
				// giftId and amount must be numeric from here on; parseInt throws otherwise.
				if (Integer.parseInt(giftId) == userId) {
					showMessage("不能赠送给自己");

					System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqq");
					screenMode = 991;
					actionCount = 0;

				} else if (Integer.parseInt(amount) > itemCount && !itemMode.equals("5")) {
					showMessage("赠送数量超过你所持有量");
					screenMode = 991;
					actionCount = 0;

				} else if (Integer.parseInt(amount) > gold && itemMode.equals("5")) {
					showMessage("赠送数量超过你所持有的金币数量");
					screenMode = 991;
					actionCount = 0;
				} else {
					giftId = sanitizeField(giftId);
					amount = sanitizeField(amount);
					canExit = true;
					nextAction = 444;
				}
			} else {
				showMessage("输入用户名或数量不能为空");

				System.out.println("jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
				screenMode = 991;
				actionCount = 0;

			}

			// The start screen is shown whether the gift was accepted or refused. Refusals leave
			// screenMode at 991 with actionCount reset.
			Display.getDisplay(hero).setCurrent(hero.startScreen);
		}
		if (c == cancelCommand) {
			System.out.println("000000000000000000000");
			screenMode = 991;
			actionCount = 0;
			Display.getDisplay(hero).setCurrent(this);

		}

		if (c == cmdReturn) {
			screenMode = 100;
			fieldUser = null;
			fieldPass = null;
			accountField = null;
			fieldPhone = null;
			dialogForm = null;
			Display.getDisplay(hero).setCurrent(this);
		}
		if (c == loginCommand) {
			if (!loginUserField.getString().equals("") && !loginPassField.getString().equals("")) {
				// A "logging in" page is shown while the fields are read and saved.
				infoForm = new Form("");
				mapLabel = "登录中，请等待……";
				infoForm.append(mapLabel);

				infoForm.setCommandListener(this);
				Display.getDisplay(hero).setCurrent(infoForm);
				// '|' separates rows in server tables (see the splitTable call below), so it is
				// swapped out of the name.
				hintText = (loginUserField.getString()).replace('|', '?');
				loginPass = loginPassField.getString();
				loginFlag = "1";
				selectedMode = choiceConnect.getSelectedIndex();
				// The class choice is sent 1-based.
				buttonText = String.valueOf(classChoice.getSelectedIndex() + 1);
				// Must run before clearLoginForm, which drops the fields being read.
				saveAccount();
				nextAction = 100;
				clearLoginForm();
				System.gc();
				Display.getDisplay(hero).setCurrent(this);

			} else {
				showAlert("3G提示", "用户名或密码没用填写.", 2000);
			}
		}
		if (c == backCommand2) {
			screenMode = 100;
			clearLoginForm();
			Display.getDisplay(hero).setCurrent(this);
		}

		if (listRows == 4 && inputMode == 1) {
			// OK is taken only on the second step, when actionCount is 1.
			if (c == okCommand && actionCount == 1) {
				// The canvas is made current before any alert, so a dismissed alert returns to the
				// canvas.
				Display.getDisplay(hero).setCurrent(this);
				inputText = chatBox.getString();
				if (inputText.equals("")) {
					showAlert("系统提示", "队伍ID不能为空", 2000);
				} else {
					chatBox = null;
					nextAction = 36;
				}
			}
			if (c == backCommand) {
				if (chatBox != null) {
					chatBox = null;
				} else if (form != null) {
					fieldFriendId = null;
					form = null;
				}
				okCommand = null;
				backCommand = null;
				Display.getDisplay(hero).setCurrent(this);
			}
		} else if ((screenMode == 11 && (listRows == 5 || listRows == 6 || listRows == 4)) || screenMode == 88 || screenMode == 1 || screenMode == 444) {
			if (c == okCommand) {
				if (chatBox != null) {
					// && binds tighter than ||: inputMode 2 or 3 always passes. Mode 6 needs
					// actionCount 0 and screenMode not 445. Mode 4 needs listRows 4 and
					// actionCount 1. Screen 88 always passes.
					if (inputMode == 2 || inputMode == 3 || inputMode == 6 && actionCount == 0 && screenMode != 445 || listRows == 4 && inputMode == 4 && actionCount == 1 || screenMode == 88) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 46;
						}
					} else if (actionCount == 0 && screenMode != 444) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());

						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 42;
							hpText = null;
							screenWidth2 = 178;
							// Builds a row in the same '|' and '*' format the server tables use,
							// so formatRows can show the sender's own line. screenWidth2 = 178
							// restarts the scroll at the right edge.
							String str = "ok|01|ok*03*" + nickname + "*" + userId + "*" + inputText;
							dataTable = hero.serverLink.splitTable(str, 3, '|', '*');
							hpText = formatRows(dataTable);
							isTrading = false;
						}
					} else if (inputMode == 6 && actionCount == 1 || screenMode == 444) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = chatBox.getString();
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							// First use: all 8 lines are set to " ", so later reads find no null.
							if (chatLines[0][0] == null) {
								for (int j = 0; j < 8; j++) {
									chatLines[j][0] = " ";
								}
							}
							// Shifts rows 1–6 down to 2–7. Row 7 is dropped, row 0 is left as is,
							// and the new line goes in row 1.
							for (int i = chatLines.length - 2; i > 0; i--) {
								chatLines[i + 1][0] = chatLines[i][0];
							}
							chatLines[1][0] = userId + " : " + inputText;
							messageCount++;
							// The index is incremented before storing, so slot 0 is never written
							// by this path.
							messageQueue[messageCount] = inputText;
							if (messageQueue[1] == null) {
								for (int i = 2; i < messageCount; i++) {
									messageQueue[i - 1] = messageQueue[i];
								}
							}
							nextAction = 49;
							dialogState = 0;
							screenMode = 444;
							chatBox = null;
							actionCount = 1;
						}
					} else if (actionCount == 4) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 44;
						}
					} else if (listRows == 6 && actionCount == 3 && inputMode == 1) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 380;
						}
					}
				} else if (form != null) {
					Display.getDisplay(hero).setCurrent(this);
					pendingName = fieldFriendId.getString();
					if (pendingName.equals("")) {
						showAlert("系统提示", "ID不能为空", 2000);
					} else {
						nextAction = 47;
					}
				}
			}
			if (c == backCommand) {
				if (chatBox != null) {
					chatBox = null;
				} else if (form != null) {
					fieldFriendId = null;
					form = null;
				}
				okCommand = null;
				backCommand = null;
				Display.getDisplay(hero).setCurrent(this);
			}
		}
	}

	/**
	 * Tick loop. Any exception is printed and ends the loop, so the thread stops for good.
	 */
	public final void run() {
		for (; ; )
			try {
				// Busy animation while a pending action is being processed
				while (nextAction != 0 && nextAction != 324 && nextAction != 317 && nextAction != 316 && nextAction != 318 && nextAction != 1 && nextAction != 337 && nextAction != 320 && nextAction != 103 && nextAction != 340 && nextAction != 341 && nextAction != 342 && nextAction != 343 && nextAction != 347 && nextAction != 1000 && nextAction != 1001 && !errorState) {
					animPhase += 10;
					if (animPhase > 134) {
						animPhase = 0;
					}
					Thread.sleep(500L);
					repaint();
				}
				if (moveX) {
					// Keeps dialogPos bounded on screens that only ever increment it.
					if (dialogPos > 10000) {
						dialogPos = 0;
					}
					if (errorState) {
						// Error hold: ticks of 1 s until dialogPos passes 3, so errorState clears
						// on the fourth tick, about 4 s.
						dialogPos++;
						if (dialogPos > 3) {
							errorState = false;
							dialogPos = 0;
						}
						Thread.sleep(1000L);
					} else {
						switch (screenMode) {
							default:
								break;

							case 1:
								dialogPos++;
								if (locked) {
									hero.resources.step(frameStep);
								}
								if (message != null && !message.equals("")) {
									alpha -= 5;
									// Because alpha is on both sides, this resets once alpha <
									// -(100 + 13·len)/2. For a 10-character message the bound is
									// -115: 128 - 5·49 = -117, so the message clears after 49
									// ticks of 150 ms, about 7.4 s.
									if (alpha < -(100 + alpha + message.length() * 13)) {
										alpha = 128;
										message = "";
									}
								}
								if (hpText != null && !hpText.equals("")) {
									screenWidth2 -= 5;
									// Same rule with 300: the text clears once screenWidth2 <
									// -(300 + 13·len)/2. The restart value is 128, not the 176 or
									// 178 used elsewhere.
									if (screenWidth2 < -(300 + screenWidth2 + hpText.length() * 13)) {
										screenWidth2 = 128;
										hpText = null;
									}
								}
								Thread.sleep(150L);
								repaint();
								break;

							case 11:
								dialogPos++;
								Thread.sleep(100L);
								repaint();
								break;

							case 32:
							case 35:
								dialogPos++;
								if (screenMode == 33 && hero.menuScreen.targetGhostY && !hero.menuScreen.savedLabelX && !hero.menuScreen.ghostMoveDirs && dialogPos == 1) {
									for (int i = 0; i < 50; i++) {
										hero.menuScreen.ghostY = randomRange(0, hero.startScreen.chatLog.length);
										if (!chatLog[hero.menuScreen.ghostY][0].equals("no") && !chatLog[hero.menuScreen.ghostY][3].equals("no") && Integer.parseInt(chatLog[hero.menuScreen.ghostY][3]) > 0) {
											break;
										}
									}

								}
								if (hero.menuScreen.savedLabels) {
									// dialogPos was already incremented at the top of this case,
									// so it rises by 2 per tick. From 0, "> 6" is reached on the
									// fourth tick.
									dialogPos++;
									if (dialogPos > 6) {
										hero.menuScreen.walkingFlag = false;
										hero.menuScreen.walkingGhostFlag = false;
										dialogPos = 0;
										hero.menuScreen.curY++;
										// Skips at most one following row whose first column is
										// negative.
										if (hero.menuScreen.curY < collisionGrid.length - 1 && collisionGrid[hero.menuScreen.curY][0] < 0) {
											hero.menuScreen.curY++;
										}
										if (hero.menuScreen.curY > collisionGrid.length - 1) {
											hero.menuScreen.savedLabels = false;
											hero.menuScreen.curY = 0;
											hero.menuScreen.targetGhostY = true;
											hero.menuScreen.moveDirs = false;
											for (int i = 0; i < hero.startScreen.collisionGrid.length; i++) {
												hero.startScreen.collisionGrid[i][0] -= hero.menuScreen.direction;
											}

											// Reaches the last index only if every row's first
											// column is <= 0. That ends the fight: 320 for mode
											// 32, 346 otherwise, and the start screen goes back to
											// mode 1.
											for (int i = 0; i < collisionGrid.length && collisionGrid[i][0] <= 0; i++) {
												if (i == collisionGrid.length - 1) {
													hero.menuScreen.ghostMoveDirs = true;
													nextAction = screenMode != 32 ? 346 : 320;
													hero.startScreen.screenMode = 1;
													errorState = false;
													GameScreen.this.loadImages();
												}
											}

										} else if (hero.menuScreen.curY <= collisionGrid.length - 2 && hero.startScreen.collisionGrid[hero.menuScreen.curY + 1][0] <= 0) {
											hero.menuScreen.moveDirs = false;
										}
									}
								} else if (hero.menuScreen.targetX) {
									hero.menuScreen.moveDirs = true;
									dialogPos++;
									// Also 2 per tick here: from 0, "> 12" takes 7 ticks, about
									// 700 ms.
									if (dialogPos > 12) {
										hero.menuScreen.walkingFlag = false;
										hero.menuScreen.targetX = false;
										if (screenMode == 32 || screenMode == 35) {
											hero.menuScreen.targetGhostY = true;
											hero.startScreen.collisionGrid[hero.menuScreen.curY][0] -= hero.menuScreen.direction;
										}
										hero.menuScreen.moveDirs = false;
										dialogPos = 0;

										for (int i = 0; i < collisionGrid.length && collisionGrid[i][0] <= 0; i++) {
											if (i == collisionGrid.length - 1) {
												hero.menuScreen.ghostMoveDirs = true;
												nextAction = screenMode != 32 ? 346 : 320;
												hero.startScreen.screenMode = 1;
												errorState = false;
												GameScreen.this.loadImages();
											}
										}

										if (!hero.menuScreen.ghostMoveDirs) {
											for (int i = 0; i < collisionGrid.length; i++) {
												if (hero.startScreen.collisionGrid[i][0] > 0) {
													hero.menuScreen.curY = i;
													break;
												}
											}

											for (int i = 0; i < collisionGrid.length && collisionGrid[hero.menuScreen.shownY][0] <= 0; i++) {
												hero.menuScreen.shownY++;
											}

										}
									}
								} else if (hero.menuScreen.targetGhostY && !hero.menuScreen.savedLabelX && !hero.menuScreen.ghostMoveDirs) {
									dialogPos++;
									// With the double increment, dialogPos == 2 is the first tick
									// of this phase, so the damage is worked out once, before the
									// hit lands at "> 12".
									if ((screenMode == 32 || screenMode == 35) && dialogPos == 2 && collisionGrid[hero.menuScreen.shownY][0] > 0) {
										hero.menuScreen.moveDirs = true;
										// defence = sum of the three stat[7] values / 10. Example:
										// grid[0][1] = 50 and a stat sum of 100 give 50 - 10 = 40.
										// Level 12 against grid[0][3] = 10 gives (10 - 2)/10, so
										// the damage is 32. A level below grid[0][3] raises the
										// factor above 10/10. A negative base gives exactly 1.
										int dmg = (collisionGrid[0][1] - (baseStats[7] + bonusStats[7] + bonusStats2[7]) / 10 < 0 ? 1 : (collisionGrid[0][1] - (baseStats[7] + bonusStats[7] + bonusStats2[7]) / 10) * (10 - (level - collisionGrid[0][3])) / 10);

										hero.menuScreen.direction = dmg;
										// Every hit does at least 1, even when the level gap
										// reaches 10 or more and the formula gives 0 or less.
										if (hero.menuScreen.direction <= 0) {
											hero.menuScreen.direction = 1;
										}
									}
									if (dialogPos > 12) {
										hp -= hero.menuScreen.direction;
										dialogPos = 0;
										if (hero.menuScreen.shownY < collisionGrid.length) {
											hero.menuScreen.savedLabelX = true;
											hero.menuScreen.shownY++;
											hero.menuScreen.moveDirs = false;
											dialogPos = 0;
											hero.menuScreen.ghostY = 9;
										}
										if (hero.menuScreen.shownY >= collisionGrid.length) {
											hero.menuScreen.roundActive = false;
											hero.menuScreen.targetGhostY = false;
											hero.menuScreen.shownY = 0;
											hero.menuScreen.moveDirs = false;
											hero.menuScreen.savedLabelX = false;
											hero.menuScreen.ghostY = 9;
											// hp is lifted to 1 before leaving, so the loss is
											// reported with a positive value: 321 for mode 32, 345
											// otherwise.
											if (hp < 0 && (screenMode == 32 || screenMode == 35)) {
												if (hp < 0) {
													hp = 1;
												}
												nextAction = screenMode != 32 ? 345 : 321;
												screenMode = 1;
											}
										}

									}
								} else if (hero.menuScreen.savedLabelX) {
									dialogPos++;
									if (dialogPos > 4) {
										dialogPos = 0;
										hero.menuScreen.savedLabelX = false;
										if (hp < 0 && screenMode == 32 || screenMode == 35) {
											nextAction = screenMode != 32 ? 345 : 321;
											screenMode = 1;
										} else if (screenMode == 33) {
											for (int i = 0; i < chatLog.length && (chatLog[i][0].equals("no") || Integer.parseInt(chatLog[i][3]) <= 0); i++) {
												if (i == chatLog.length - 1) {
													for (int m = 0; m < 3; m++) {
														if (!chatLog[0][0].equals("no")) {
															if (Integer.parseInt(chatLog[0][3]) < 0) {
																chatLog[0][3] = "1";
															}
														}
													}

													// Reached only when every row is "no" or has a value
													// of 0 or less in column 3. hp then takes the leader
													// row's value.
													hp = Integer.parseInt(chatLog[0][3]);
													nextAction = 328;
												}
											}

										}
									}
									hero.menuScreen.ghostY = 9;
								}
								Thread.sleep(100L);
								repaint();
								break;

							case 33:
								dialogPos++;
								if (hero.menuScreen.targetX && dialogPos > 4) {
									hero.menuScreen.walkingFlag = false;
									hero.menuScreen.walkingGhostFlag = false;
									collisionGrid[hero.menuScreen.curY][0] -= hero.menuScreen.direction;
									selectFreeSlot();
									hero.menuScreen.moveDirs = false;
									dialogPos = 0;
									checkStageClear();
									hero.menuScreen.targetX = false;
								}
								if (hero.menuScreen.targetGhostY && !hero.menuScreen.savedLabelX && !hero.menuScreen.ghostMoveDirs) {
									// The increment at the top of this case means 0 is seen only
									// after dialogPos was set to -1 below. That tick picks the
									// attacker and its damage.
									if (dialogPos == 0) {
										pickRandomUnit();
										hero.menuScreen.moveDirs = true;
										// Same formula as for modes 32/35, but the defence comes
										// from column 6 and the level from column 8 of the chosen
										// chatLog row.
										int dmg = (collisionGrid[0][1] - Integer.parseInt(chatLog[hero.menuScreen.ghostY][6]) / 10 < 0 ? 1 : (collisionGrid[0][1] - Integer.parseInt(chatLog[hero.menuScreen.ghostY][6]) / 10) * (10 - (Integer.parseInt(chatLog[hero.menuScreen.ghostY][8]) - collisionGrid[0][3])) / 10);

										hero.menuScreen.direction = dmg;
										if (hero.menuScreen.direction <= 0) {
											hero.menuScreen.direction = 1;
										}
									}
									if (dialogPos > 4) {
										// Column 3 holds a number as a string; it must parse, or
										// the exception ends the loop.
										chatLog[hero.menuScreen.ghostY][3] = String.valueOf(Integer.parseInt(chatLog[hero.menuScreen.ghostY][3]) - hero.menuScreen.direction);
										if (hero.menuScreen.ghostY == 0) {
											// Row 0 is mirrored into hp.
											hp = Integer.parseInt(chatLog[hero.menuScreen.ghostY][3]);
										}
										dialogPos = 0;
										if (hero.menuScreen.shownY < collisionGrid.length) {
											hero.menuScreen.savedLabelX = true;
											hero.menuScreen.shownY++;
											hero.menuScreen.moveDirs = false;
										}
										if (hero.menuScreen.shownY >= collisionGrid.length) {
											hero.menuScreen.roundActive = false;
											hero.menuScreen.targetGhostY = false;
											hero.menuScreen.shownY = 0;
											hero.menuScreen.moveDirs = false;
											hero.menuScreen.savedLabelX = false;
											reviveLeader();
											hero.menuScreen.shownX = false;
											hero.menuScreen.playerTurn = true;
											updateSlotStates();
											for (int i = 0; i < 3; i++) {
												if (!hero.startScreen.chatLog[i][0].equals("no") && Integer.parseInt(hero.startScreen.chatLog[i][3]) > 0 && (hero.menuScreen.slotStates[i] != 1 || hero.menuScreen.slotStates[i] != 2)) {
													hero.menuScreen.ghostX = i;
													break;
												}
											}

										}
									}
								}
								if (hero.menuScreen.savedLabelX && dialogPos > 2) {
									// -1 so that the next tick's increment lands on 0 and starts
									// the next attack.
									dialogPos = -1;
									hero.menuScreen.savedLabelX = false;
									hero.menuScreen.moveDirs = true;
									reviveLeader();
								}
								Thread.sleep(100L);
								repaint();
								break;

							case 88:
							case 99:
							case 881:
							case 991:
							case 992:
								Thread.sleep(100L);
								repaint();
								break;

							case 778:
								Thread.sleep(50L);
								// endFlag is cleared on every tick while in this mode.
								hero.startScreen.endFlag = false;
								idleTicks++;
								// 800 ticks of 50 ms is about 40 s. The reward is submitted only
								// if networkBusy is 0 on exactly that tick.
								if (networkBusy == 0 && idleTicks == 800) {

									screenMode = 1;

									submitTaskReward();

									idleTicks = 0;

								}

								repaint();
								break;

							case 31:
							case 34:
								dialogPos++;
								// These modes only count time at 500 ms and do not repaint.
								Thread.sleep(500L);
								break;
						}
					}
				} else {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
	}

	/**
	 * Alert shown over the current screen. When it times out, the display returns to whatever was
	 * current before it.
	 */
	private void showAlert(String title, String text, int timeout) {
		alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(timeout);
		Display.getDisplay(hero).setCurrent(alert);
	}
}
