import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Full-screen game canvas that turns key presses into changes of screenMode, nextAction and menu
 * cursors. It also listens to the commands of the forms and text boxes it opens.
 */
final class GameScreen extends FullCanvas implements CommandListener, Runnable {
	boolean initialized = false;
	int cursor;
	String[] textLines = null;
	boolean teamMenuOpen = false;
	boolean tasksDirty = true;
	String statusText = "";
	boolean canExit = true;
	int itemIndex;
	int count;
	boolean dirty;
	boolean showHud = true;
	boolean showMap = true;
	boolean visible = false;
	int pkState = 0;
	Image backgroundImage;
	Image frameImage;
	Image iconImage;
	Image arrowImage;
	Image cursorImage;
	Image panelImage;
	int tickCount;
	int columnCount;
	int pendingReward;
	int pendingTask;
	String[][] exitRoutes = (String[][]) null;
	String[] menuLabels = null;
	int menuLevel = 0;
	int pageEnd = 0;
	int pageIndex = 0;
	boolean menuOpen = true;
	boolean inBattle = false;
	boolean inShop = false;
	int battleRound = 0;
	int signY = 0;
	boolean canFlee = false;
	int animFrame2;
	private Form formMain = null;
	private TextField fieldGiftId = null;
	private TextField fieldGoldCount = null;
	private int itemCount;
	private TextField amountField = null;
	private Command cmdConfirm = null;
	private Command cancelCommand = null;
	private String giftId = null;
	private String amount = null;
	Hero hero;
	String[][] equippedItems;
	String[][] bagItems;
	String[][] altItems;
	String[][] skillList;
	int attackRank;
	int level;
	int attribType = 1;
	int gold;
	int guildRank = 1;
	String guildTitle;
	String[][] friendList;
	String[][] acceptedTasks;
	int alertState = 0;
	int frameStep = 4;
	boolean isTrading = false;
	boolean locked = false;
	int pendingAmount = 0;
	boolean inSiege;
	int liveCostA;
	int battleScore;
	int liveCostC;
	int liveCostD;
	int effectId = 0;
	String itemMode;
	String goodsId;
	int messageTimer;
	int autoTimer;
	int cursorRow;
	String errorMessage;
	int listRows;
	int inputMode;
	int cursorBlink;
	int messageType;
	String[][] guildMembers = (String[][]) null;
	String friendName;
	boolean confirmPending;
	TextBox chatBox;
	Command okCommand;
	Command backCommand;
	Form form;
	TextField fieldFriendId;
	String pendingName;
	boolean errorState;
	String attackTeamId = "0";
	int musicVolume;
	String partyRole = "";
	boolean autoMode;
	String[][] chatLog;
	boolean fightDone;
	boolean goodsLoaded;
	int actionCount = 0;
	int comboCount = 0;
	int screenMode = 100;
	int nextAction = 0;
	private Form dialogForm = null;
	private TextField fieldUser = null;
	private TextField fieldPass = null;
	private TextField accountField = null;
	private TextField fieldPhone = null;
	private Command cmdRegister = null;
	private Command cmdReturn = null;
	private Form formMenu = null;
	private ChoiceGroup choiceGender = null;
	private ChoiceGroup choiceConnect = null;
	private int cropIndex = 0;
	String[] actionLabels;
	String[][] friendIds = (String[][]) null;
	String[][] chatLines = new String[8][1];
	boolean endFlag = false;
	private boolean firstLaunch = true;
	public boolean animated = true;
	public boolean autoMoving = false;

	/**
	 * screenMode picks the handler for each key. A non-zero nextAction is a pending request that
	 * stops navigation keys until it goes back to an idle value.
	 */
	public final void keyPressed(int keyCode) {
			// Screen 31 with nextAction 317 turns animated back on, so the keys below are handled
			// again.
			if (this.screenMode == 31 && this.nextAction == 317) {
				this.animated = true;

			}

			if (this.screenMode == 2) {
				this.hero.loadScreen.onKeyPressed(keyCode);

			} else if (this.nextAction != 100 && this.nextAction != 101) {

				// While errorState is set, keys reach the handlers only when nextAction is one of
				// these listed values; with errorState clear, any nextAction other than 100 and
				// 101 lets keys through.
				if (this.nextAction == 0 || this.nextAction == 49 || this.nextAction == 4444 || this.nextAction == 324
						|| this.nextAction == 316 || this.nextAction == 317 || this.nextAction == 318
						|| this.nextAction == 320 || this.nextAction == 340 || this.nextAction == 341
						|| this.nextAction == 342 || this.nextAction == 343 || this.nextAction == 347
						|| this.nextAction == 1000 || this.nextAction == 1001 || !this.errorState) {

					// With animated off, no key is handled, but the screen is still repainted.
					if (this.animated) {
						String s;

						switch (keyCode) {
							case 35 :
								// '#' opens the private mail list (listRows 5) only on screen 1
								// with no pending confirm and alertState 1.
								if (this.confirmPending) {

								} else if (this.screenMode == 1) {

									if (this.alertState == 1) {
										this.listRows = 5;
										this.actionCount = 0;
										this.screenMode = 11;
										this.nextAction = 45;

									} else {
										showMessage("没有您的私人信件");
									}

								}
								break;
							case 42 :
								// The '*' key opens the points page only on screen 1 with inSiege
								// on, autoMode off and attackTeamId "0". The other two checks
								// refuse it with a message.
								if (this.inSiege && !this.autoMode && this.screenMode == 1
										&& this.attackTeamId.equals("0")) {
									this.hero.updateForm = new UpdatePage();
									this.screenMode = 13;
									this.autoTimer = 0;
								}
								if (this.inSiege && this.autoMode && this.screenMode == 1) {
									s = "组队状态下不能加点";
									showMessage(s);
								}

								if (this.inSiege && !this.attackTeamId.equals("0") && this.screenMode == 1) {
									s = "城战状态下不能加点";
									showMessage(s);
								}
								break;
							case 48 :
								if (this.screenMode == 1) {
									this.actionCount = 0;
									// Command type 4 is OK. The chat TextBox accepts up to 15
									// characters of any kind.
									this.okCommand = new Command("\u53d1\u9001", 4, 1);
									this.backCommand = new Command("\u8FD4\u56DE", 4, 1);
									this.chatBox = new TextBox("请输入公聊信息", "", 15, 0);
									this.chatBox.addCommand(this.okCommand);
									this.chatBox.addCommand(this.backCommand);
									this.chatBox.setCommandListener(this);
									Display.getDisplay(this.hero).setCurrent(this.chatBox);

								}

								break;
							case 49 :
								if (this.screenMode == 13 && this.effectId > 0) {
									this.liveCostA++;
									this.effectId--;

								}

								break;
							case 50 :
								if (this.screenMode == 13 && this.effectId > 0) {
									this.battleScore++;
									this.effectId--;

								}

								break;
							case 51 :
								if (this.screenMode == 13 && this.effectId > 0) {
									this.liveCostC++;
									this.effectId--;

								}

								break;
							case 52 :
								if (this.screenMode == 13 && this.effectId > 0) {
									this.liveCostD++;
									this.effectId--;

								}

								break;
							case 55 :
								if (this.screenMode == 1) {
									this.cursorRow = 0;

									// The user list opens only after friendIds has been filled.
									if (this.friendIds == null) {
										s = "正在下载其他用户数据中...";
										showMessage(s);
									} else {
										this.actionCount = 0;
										this.screenMode = 88;
									}

								}

								break;
							case 57 :
								if (this.screenMode == 1) {
									this.screenMode = 2000;

									if (this.hero.updateForm == null) {
										this.hero.updateForm = new UpdatePage();

									}

								}

								this.screenMode = 2000;
								break;
							default :
								break;
						}

						if (keyCode == -6) {
							switch (this.screenMode) {
								case 1 :
									if (!this.confirmPending && !this.autoMoving) {
										this.endFlag = false;

										this.listRows = 0;

										this.actionCount = 1;

										this.screenMode = 11;

									}

									break;
								case 11 :
									// Unequipping needs a non-empty slot.
									// equippedItems[actionCount][0] is "0" for an empty slot, and
									// actionCount must be a valid row index here.
									if (this.listRows == 2 && this.inputMode == 3
											&& !this.equippedItems[this.actionCount][0].equals("0")) {
										this.goodsId = String.valueOf(this.equippedItems[this.actionCount][0]);

										if (this.actionCount == 0) {
											this.count = 2;
										} else {
											this.count = 1;
										}

										this.nextAction = 334;

									}

									break;
								case 13 :
									// Screen 13 keeps effectId plus the four counters constant.
									// Keys 1 to 4 move one point from effectId into a counter only
									// while effectId > 0. The left soft key returns every point,
									// e.g. effectId 2 with counters 1,0,3,0 becomes 6 with all
									// counters 0.
									this.effectId = this.effectId + this.liveCostA + this.battleScore + this.liveCostC
											+ this.liveCostD;

									this.liveCostA = 0;
									this.battleScore = 0;
									this.liveCostC = 0;
									this.liveCostD = 0;

									break;
								case 31 :
								case 32 :
								case 33 :
								case 34 :
								case 35 :
									this.hero.menuScreen.handleAction(keyCode);

									break;
								case 88 :
									// The selected row is read through
									// hero.startScreen.actionCount, and that counter is reset to 0
									// once it has been read.
									this.pendingName = this.friendIds[this.hero.startScreen.actionCount][0];

									this.friendName = this.friendIds[this.hero.startScreen.actionCount][0];

									this.hero.startScreen.actionCount = 0;

									this.actionLabels = new String[] {"\u53D1\u9001\u79D8\u4FE1", "\u52A0\u4E3A\u597D\u53CB"};

									this.screenMode = 881;

									break;
								case 99 :
									switch (this.actionCount) {
										case 0 :
											if (this.canExit) {
												this.itemMode = "1";

												this.nextAction = 13;
											} else {
												this.itemMode = "1";

												this.screenMode = 991;
											}

											break;
										case 1 :
											this.itemMode = "2";

											this.nextAction = 13;

											break;
										case 2 :
											this.itemMode = "3";

											this.nextAction = 13;

											break;
										case 3 :
											this.itemMode = "4";

											this.nextAction = 13;

											break;
										case 4 :
											this.itemMode = "5";

											this.hero.startScreen.actionCount = 0;
											this.hero.updateForm = new UpdatePage();

											this.goodsLoaded = true;

											this.hero.startScreen.nextAction = 0;

											// the gold coins are shown as a single pseudo item
											this.bagItems = new String[][] {{"0",
													this.gold + "",
													"金币", "0", "0", "0", "0", "0",
													"用于买卖及建立帮派", "0", "0"}};

											this.screenMode = 991;

											break;
										default :
											break;
									}

									this.actionCount = 0;

									break;
								case 991 :
									if (!this.confirmPending) {
										// itemMode is "1" to "5", set by screen 99 from
										// actionCount 0 to 4. Mode 1 reads altItems and modes 2 to
										// 4 read bagItems. Mode 4 leaves itemIndex unchanged, and
										// mode 5 offers only the gift action.
										switch (Integer.parseInt(this.itemMode)) {
											case 1 :
												this.goodsId = String.valueOf(this.altItems[this.actionCount][0]);

												this.itemCount = Integer.parseInt(this.altItems[this.actionCount][1]);

												this.itemIndex = this.actionCount;

												this.actionLabels = new String[] {"使用", "丢弃", "赠送"};

												break;
											case 2 :
												this.goodsId = String.valueOf(this.bagItems[this.actionCount][0]);

												this.itemCount = Integer
														.parseInt(this.bagItems[this.actionCount][1]);

												this.itemIndex = this.actionCount;

												this.actionLabels = new String[] {"装备", "丢弃", "赠送"};

												break;
											case 3 :
												this.goodsId = String.valueOf(this.bagItems[this.actionCount][0]);

												this.itemCount = Integer
														.parseInt(this.bagItems[this.actionCount][1]);

												this.itemIndex = this.actionCount;

												this.actionLabels = new String[] {"装备", "丢弃", "赠送"};

												break;
											case 4 :
												this.goodsId = String.valueOf(this.bagItems[this.actionCount][0]);
												this.itemCount = Integer
														.parseInt(this.bagItems[this.actionCount][1]);
												this.actionLabels = new String[] {"", "丢弃", "赠送"};
												break;
											case 5 :
												this.actionLabels = new String[] {"赠送"};
												break;
											default :
												break;
										}
										this.screenMode = 992;

										this.actionCount = 0;

									}

									break;
								default :
									break;
							}

						}

						if (keyCode == -7) {
							switch (this.screenMode) {
								case 11 :
									if (this.inputMode == 2 && this.listRows == 6) {
										this.screenMode = 11;

										this.listRows = 6;

										this.inputMode = 1;

										this.actionCount = 0;

									}

									if ((this.inputMode == 3 || this.inputMode == 4) && this.listRows == 6) {
										this.screenMode = 11;

										this.listRows = 6;

										this.inputMode = 1;

										this.actionCount = 0;

									}

									if (this.listRows == 3 && this.inputMode == 2) {
										this.inputMode = 1;

										this.actionCount = 0;
									} else if (this.listRows == 2 && this.inputMode == 3) {
										if (!this.confirmPending) {
											this.listRows = 2;

											this.actionCount = 0;

											this.inputMode = 1;
										} else {
											this.confirmPending = false;
										}
									} else if (this.listRows == 5 && this.inputMode == 6) {
										this.inputMode = 2;

										this.actionCount = 0;
									} else if (this.listRows == 5
											&& (this.inputMode == 2 || this.inputMode == 3 || this.inputMode == 4
													|| this.inputMode == 5)) {
										this.inputMode = 1;

										this.actionCount = 0;
									}

									if (this.listRows == 4 && (this.inputMode == 3 || this.inputMode == 4)) {
										this.inputMode = 2;

										this.cursorBlink = 0;

										// Breaking here skips the final leave-or-clear check, so
										// this press only steps inputMode back from 3 or 4 to 2.
										break;
									}

									if (this.listRows == 4 && this.inputMode == 2) {
										this.inputMode = 1;

										this.actionCount = 0;

										break;
									}

									// The blocks above may already have reset inputMode to 1. This
									// check then sees a non-zero inputMode, so one press steps
									// back a single level instead of leaving screen 11. Only a
									// press made with inputMode already 0 and no pending confirm
									// returns to screen 1.
									if (this.confirmPending || this.inputMode != 0) {
										this.confirmPending = false;

										this.cursorRow = 0;
									} else {
										this.listRows = 0;

										this.actionCount = 0;

										this.inputMode = 0;

										this.cursorBlink = 0;

										this.fightDone = false;

										this.screenMode = 1;

										this.endFlag = true;
									}

									break;
								case 13 :
									this.effectId = this.effectId + this.liveCostA + this.battleScore + this.liveCostC
											+ this.liveCostD;
									this.liveCostA = 0;
									this.battleScore = 0;
									this.liveCostC = 0;
									this.liveCostD = 0;
									if (this.liveCostA != 0 && this.battleScore != 0 && this.liveCostC != 0
											&& this.liveCostD != 0) {
										this.nextAction = 322;
									}
									this.screenMode = 1;

									break;
								case 16 :

								case 18 :
									this.hero.resources.onKeyEvent(this.screenMode, keyCode);

									break;

								case 31 :

								case 32 :

								case 33 :

								case 34 :

								case 35 :
									this.hero.menuScreen.handleAction(keyCode);

									break;
								case 88 :
									this.screenMode = 1;
									this.isTrading = false;

									break;
								case 99 :
									this.actionCount = 0;

									this.screenMode = 11;

									break;
								case 881 :
									this.screenMode = 88;

									break;
								case 882 :
									this.screenMode = 88;

									this.actionCount = 0;

									break;
								case 991 :
									if (this.confirmPending) {
										this.confirmPending = false;
									} else {
										this.screenMode = 99;

										this.actionCount = 0;
									}

									break;
								case 992 :
									this.screenMode = 991;

									this.actionCount = 0;

									break;
								case 2000 :
									// The right soft key climbs one state: inShop to inBattle,
									// inBattle to menuOpen, and menuOpen back to screen 1.
									if (this.menuOpen) {
										this.screenMode = 1;

										this.menuLevel = 0;
									} else if (this.inBattle) {
										this.inBattle = false;

										this.menuOpen = true;

										this.pageEnd = 0;
									} else if (this.inShop) {
										this.actionCount = 0;

										this.comboCount = 0;

										this.inShop = false;

										this.inBattle = true;
									}

									break;
								case 444 :
									this.nextAction = 0;

									// The first chat line is cleared before returning to the mail
									// view (listRows 5, inputMode 6).
									this.chatLines[0][0] = null;

									this.screenMode = 11;

									this.listRows = 5;

									this.inputMode = 6;

									System.out.println("keyCode == -7");

									break;
								default :
									this.actionCount = 0;
							}
						}

						// The direction and FIRE handling runs only for this list of nextAction
						// values. It leaves out the errorState escape above, so any other pending
						// nextAction swallows navigation keys.
						if (this.nextAction == 0 || this.nextAction == 49 || this.nextAction == 4444
								|| this.nextAction == 324 || this.nextAction == 316 || this.nextAction == 317
								|| this.nextAction == 318 || this.nextAction == 320 || this.nextAction == 340
								|| this.nextAction == 341 || this.nextAction == 342 || this.nextAction == 343
								|| this.nextAction == 347 || this.nextAction == 1000 || this.nextAction == 1001) {
							switch (getGameAction(keyCode)) {
								case 1 :
									// UP
									switch (this.screenMode) {
										case 1 :
											if (this.firstLaunch) {
												this.cursorRow--;
											}

											if (this.firstLaunch || this.locked || this.autoMoving) {

											} else {
												// frameStep encodes the direction passed to
												// resources.handleKey: 1 up, 2 down, 3 left, 4
												// right. Steps are ignored while locked or
												// autoMoving.
												this.isTrading = true;

												this.frameStep = 1;

												this.hero.resources.handleKey(this.frameStep);

											}

											break;
										case 11 :
											// With inputMode 0, UP and DOWN move between rows 0
											// and 6 of the screen-11 menu and clamp at both ends.
											// Inside a row they move actionCount, cursorBlink or
											// cursorRow depending on the row and inputMode.
											if (this.inputMode == 0) {
												this.listRows--;

												if (this.listRows < 0) {
													this.listRows = 0;
												}
												
											} else if (this.confirmPending || this.listRows == 4 || this.listRows == 3) {

												if (this.inputMode == 2 && this.listRows == 4) {
													this.cursorBlink--;

												} else if ((this.inputMode == 1 && this.listRows == 4)
														|| (this.inputMode == 1 && this.listRows == 3)
														|| this.inputMode == 3 || this.inputMode == 4
														|| this.inputMode == 7 || this.inputMode == 8) {
													this.actionCount--;
												} else {
													this.cursorRow--;
												}

											} else {
												this.actionCount--;
											}

											if (this.listRows == 3 && this.inputMode == 2) {
												this.cursorRow--;
											}

											if (this.listRows == 6 && this.inputMode == 2) {
												this.cursorRow--;
											}

											if (this.listRows == 6 && this.inputMode == 3) {
												this.actionCount--;
											}

											break;
										case 16 :

										case 18 :
											this.hero.resources.onKeyEvent(this.screenMode, 1);

											break;

										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.menuScreen.handleAction(keyCode);

											break;
										case 88 :
										case 99 :
										case 881 :
										case 882 :
										case 991 :
										case 992 :
											// These list screens move actionCount without bounds;
											// it is used as a row index on FIRE and the soft keys.
											this.actionCount--;

											break;
										case 100 :
											// cropIndex cycles through 0, 1 and 2 in both
											// directions. On FIRE, 0 opens the login form, 1 shuts
											// down and 2 opens the registration form.
											this.cropIndex--;

											if (this.cropIndex < 0) {
												this.cropIndex = 2;
											}

											break;
										// On screen 444, UP stops at 1 and DOWN has no upper
										// bound.
										case 444 :
											this.actionCount--;

											if (this.actionCount < 1) {
												this.actionCount = 1;
											}

											break;
										case 777 :
											// On screen 777, UP stops at 0 and DOWN past 2 wraps
											// to 1. FIRE acts on 0 (disband, only for partyRole
											// "A") and 1 (open the team list).
											this.actionCount--;

											if (this.actionCount < 0) {
												this.actionCount = 0;
											}

											break;
										case 2000 :
											// Screen 2000 has three nested states: menuOpen
											// (menuLevel 0 to 2), inBattle (pageEnd 0 or 1) and
											// inShop (pageIndex within the list).
											if (this.menuOpen) {
												this.menuLevel--;

												if (this.menuLevel < 0) {
													this.menuLevel = 0;
												}

												break;
											} else if (this.inBattle && !this.inShop) {
												this.pageEnd--;

												if (this.pageEnd < 0) {
													this.pageEnd = 0;
												}

												break;
											}
											// In the list, actionCount moves with pageIndex, but
											// only pageIndex is clamped.
											if (this.pageEnd == 0 && this.inShop) {
												this.actionCount--;

												this.pageIndex--;

												if (this.pageIndex < 0) {
													this.pageIndex = 0;
												}

											}

											break;
										default :
											break;
									}

									break;
								case 2 :
									// LEFT
									switch (this.screenMode) {
										case 1 :
											if (this.locked || this.autoMoving) {

											} else {
												this.isTrading = true;

												this.frameStep = 3;

												this.hero.resources.handleKey(this.frameStep);

											}

											break;
										case 11 :
											if (this.inputMode == 1 || this.inputMode == 2) {
												this.actionCount = 0;

												this.cursorBlink = 0;

												this.confirmPending = false;

												this.actionCount = 0;

												this.inputMode = 0;

												// Stepping left out of inputMode 1 or 2 drops the
												// cached skillList, so the next RIGHT on that row
												// fetches it again.
												this.skillList = (String[][]) null;
											}

											if (this.inputMode == 1 && this.listRows == 6) {
												this.screenMode = 11;

												this.inputMode = 0;

												this.listRows = 6;

											}

											break;
										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.menuScreen.handleAction(keyCode);

											break;
										default :
											break;
									}

									break;
								case 5 :
									// RIGHT
									switch (this.screenMode) {
										case 1 :
											if (this.locked || this.autoMoving) {

											} else {
												this.isTrading = true;

												this.frameStep = 4;

												this.hero.resources.handleKey(this.frameStep);

											}

											break;
										case 11 :
											if (this.inputMode == 0) {
												this.inputMode = 1;

												this.actionCount = 0;

												this.cursorBlink = 0;

												if (this.listRows == 3) {
													// Accepted tasks are fetched through nextAction 338
													// only when none are loaded yet or tasksDirty is
													// set.
													if (this.acceptedTasks == null || this.tasksDirty) {
														this.nextAction = 338;

													}

												}

												break;
											}
											// Skills are fetched through nextAction 33 only when
											// none are cached and dirty is clear. A zero
											// attribType is refused with a message.
											if (this.listRows == 1 && this.skillList == null && !this.dirty) {
												if (this.attribType != 0) {
													this.nextAction = 33;
												} else {
													s = "无职业状态下不能查看技能";
													showMessage(s);
												}

												break;
											}
											break;
										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.menuScreen.handleAction(keyCode);

											break;
										default :
											break;
									}

									break;
								case 6 :
									// DOWN
									switch (this.screenMode) {
										case 1 :
											if (this.firstLaunch || this.locked || this.autoMoving) {

												if (this.firstLaunch) {
													this.cursorRow++;
												}

											} else {
												this.isTrading = true;

												this.frameStep = 2;

												this.hero.resources.handleKey(this.frameStep);

											}

											break;
										case 11 :
											if (this.inputMode == 0) {
												this.listRows++;

												if (this.listRows > 6) {
													this.listRows = 6;
												}

											} else if (this.confirmPending || this.listRows == 4 || this.listRows == 3) {
												if (this.inputMode == 2 && this.listRows == 4) {
													this.cursorBlink++;

												} else if ((this.inputMode == 1 && this.listRows == 4)
														|| (this.inputMode == 1 && this.listRows == 3)
														|| this.inputMode == 3 || this.inputMode == 4
														|| this.inputMode == 7 || this.inputMode == 8) {
													this.actionCount++;
												} else {
													this.cursorRow++;
												}

											} else {
												this.actionCount++;
											}

											if (this.listRows == 3 && this.inputMode == 2) {
												this.cursorRow++;
											}

											if (this.listRows == 6 && this.inputMode == 2) {
												this.cursorRow++;
											}

											if (this.listRows == 6 && this.inputMode == 3) {
												this.actionCount++;
											}

											break;
										case 16 :

										case 18 :
											this.hero.resources.onKeyEvent(this.screenMode, 2);

											break;

										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.menuScreen.handleAction(keyCode);

											break;
										case 88 :
										case 99 :
										case 881 :
										case 882 :
										case 991 :
										case 992 :
											this.actionCount++;

											break;
										case 100 :
											this.cropIndex++;

											if (this.cropIndex > 2) {
												this.cropIndex = 0;
											}

											break;
										case 444 :
											this.actionCount++;

											break;
										case 777 :
											this.actionCount++;

											if (this.actionCount > 2) {
												this.actionCount = 1;
											}

											break;
										case 2000 :
											if (this.menuOpen) {
												this.menuLevel++;

												if (this.menuLevel > 2) {
													this.menuLevel = 2;
												}

												break;
											} else if (this.inBattle && !this.inShop) {
												this.pageEnd++;

												if (this.pageEnd > 1) {
													this.pageEnd = 1;
												}

												break;
											}
											if (this.pageEnd == 0 && this.inShop) {
												this.actionCount++;

												this.pageIndex++;

												// pageIndex is capped at the last monsterEntries row
												// for menuLevel 0 and the last exitTable row for
												// menuLevel 1. Other levels have no cap.
												switch (this.menuLevel) {
													case 0 :
														if (this.pageIndex > this.hero.resources.monsterEntries.length
																- 1) {
															this.pageIndex = this.hero.resources.monsterEntries.length
																	- 1;
														}

														break;
													case 1 :
														if (this.pageIndex > this.hero.resources.exitTable.length
																- 1) {
															this.pageIndex = this.hero.resources.exitTable.length
																	- 1;
														}
														break;
													default :
														break;
												}

											}

											break;
										default :
											break;
									}

									break;
								case 8 :
									// FIRE
									if (this.screenMode == 2000) {

										switch (this.menuLevel) {
											case 0 :
												System.out.println("ok______0000000000000");

												if (this.menuOpen) {

													this.inBattle = true;

													this.menuOpen = false;
												} else if (this.pageEnd == 0 && this.inBattle) {

													// With no entries the state stays inBattle, so the
													// list state is entered only when the table is
													// non-null.
													if (this.hero.resources.monsterEntries == null) {

														showMessage("当前地图没有NPC");

													} else {
														// animFrame2 is the last index capped at 10. For
														// example, 4 entries give 3 and 15 entries give 10.
														this.animFrame2 = this.hero.resources.monsterEntries.length - 1 > 10
																? 10
																: this.hero.resources.monsterEntries.length - 1;

													}

													if (this.hero.resources.monsterEntries != null) {
														this.inShop = true;

														this.inBattle = false;
														System.out.println("\u4f60\u6765\u5230\u4e86\u4e09\u7ea7\u83dc\u5355");

														this.pageEnd = 0;

														this.menuLabels = new String[this.hero.resources.monsterEntries.length];

														for (int i = 0; i < this.hero.resources.monsterEntries.length; i++) {
															// Ids below 42 index categoryNames directly. 60, 100
															// to 102 and 150 get fixed labels, and any other id
															// leaves its menuLabels slot null.
															if (this.hero.resources.monsterIds[i] < 42) {
																this.menuLabels[i] = categoryNames[this.hero.resources.monsterIds[i]];
															} else if (this.hero.resources.monsterIds[i] == 60) {
																this.menuLabels[i] = "居民";
															} else if (this.hero.resources.monsterIds[i] == 100
																	|| this.hero.resources.monsterIds[i] == 101
																	|| this.hero.resources.monsterIds[i] == 102) {
																this.menuLabels[i] = "PK";
															} else if (this.hero.resources.monsterIds[i] == 150) {
																this.menuLabels[i] = "提示";
															}

														}

													}

												} else if (this.inBattle && this.pageEnd == 1) {
													System.out.println(
															"\u4f60\u73b0\u5728\u6309\u4e0b\u7684\u662fdsadsadsad"
																	+ this.pageIndex);

													if (this.canFlee) {
														this.canFlee = false;

														showMessage("关闭导航至NPC成功");
													} else {
														showMessage("你未开启导航系统");
													}

												} else {

													if (this.inShop) {
														this.inShop = false;

														// battleRound and signY come from the chosen entry
														// as column0 * 16 + 5 and column1 * 8 + 12. For
														// example, entry {3, 4} gives 53 and 44. canFlee is
														// then set, so the same menu can later switch it off
														// again.
														this.battleRound = this.hero.resources.monsterEntries[this.pageIndex][0]
																* 16
																+ 5;

														this.signY = this.hero.resources.monsterEntries[this.pageIndex][1]
																* 8
																+ 12;

														this.pageIndex = 0;

														this.actionCount = 0;

														this.comboCount = 0;

														this.menuLevel = 0;

														this.screenMode = 1;

														this.menuOpen = true;

														this.canFlee = true;
													}

												}

												break;
											case 1 :
												if (this.menuOpen) {

													this.inBattle = true;

													this.menuOpen = false;
												} else if (this.pageEnd == 0 && this.inBattle) {

													if (this.hero.resources.exitTable != null) {
														this.exitRoutes = this.hero.resources.collectExits(this.hero.resources.exitTable.length);

													}

													if (this.hero.resources.exitTable == null) {
														showMessage("当前地图没有出口");
													} else {
														this.animFrame2 = this.exitRoutes.length - 1 > 10
																? 10
																: this.exitRoutes.length - 1;

													}

													if (this.hero.resources.exitTable != null) {
														this.inShop = true;

														this.inBattle = false;

														this.pageEnd = 0;

													}

												} else if (this.inBattle && this.pageEnd == 1) {
													System.out.println(
															"\u4f60\u73b0\u5728\u6309\u4e0b\u7684\u662fdsadsadsad"
																	+ this.pageIndex);

													if (this.canFlee) {
														this.canFlee = false;

														showMessage("关闭导航至出口成功");
													} else {
														showMessage("你未开启导航系统");
													}

												} else {
													if (this.inShop) {
														this.inShop = false;

														// Unlike the entry list, exit rows are numeric
														// strings with no offset: column 2 * 16 and column 1
														// * 8. For example, "7" and "3" give 48 and 56. A
														// non-numeric cell throws NumberFormatException.
														this.battleRound = Integer
																.parseInt(this.exitRoutes[this.pageIndex][2]) * 16;

														this.signY = Integer.parseInt(this.exitRoutes[this.pageIndex][1])
																* 8;

														this.pageIndex = 0;

														this.actionCount = 0;

														this.comboCount = 0;

														this.menuLevel = 0;

														this.screenMode = 1;

														this.menuOpen = true;

														this.canFlee = true;
													}

												}

												break;
											case 2 :
												this.inBattle = true;

												this.menuOpen = false;

												break;
											default :
												break;
										}

									}

									// friendIds[actionCount][0] must be a numeric string. Nothing
									// here bounds actionCount on screen 88, so it must stay below
									// friendIds.length.
									if (this.screenMode == 88) {
										this.cursor = Integer.parseInt(this.friendIds[this.actionCount][0]);

										this.nextAction = 381;

										this.actionCount = 0;

									}

									if (this.screenMode == 778) {

										if (this.columnCount == 0) {
											this.hero.menuScreen.mode = 1;

											this.hero.menuScreen.refresh = true;

										}

										this.pendingReward++;

										this.pendingTask++;

										// Every 30 FIRE presses on screen 778 take one from
										// menuScreen.counter and restart pendingTask at 0.
										// pendingReward keeps counting.
										if (this.pendingTask == 30) {
											this.hero.menuScreen.counter--;

											this.pendingTask = 0;

										}

									}

									if (this.screenMode == 100) {
										Display display;

										Form form;

										switch (this.cropIndex) {
											case 0 :
												resetLogin();
												this.formMenu = buildLoginForm();
												this.formMenu.setCommandListener(this);
												display = Display.getDisplay(this.hero);
												form = this.formMenu;
												display.setCurrent(form);

												break;
											case 1 :
												Hero.shutdown();

												break;
											case 2 :
												this.dialogForm = null;
												this.dialogForm = new Form("注册");
												// The user name allows up to 5 characters, and the
												// password and age fields are NUMERIC with up to 10
												// and 2 digits. Both ChoiceGroups are EXCLUSIVE, so
												// exactly one item is selected.
												this.fieldUser = new TextField("请输入用户名", "", 5, 0);
												this.fieldPass = new TextField("请输入密码", "", 10, 2);
												this.choiceGender = new ChoiceGroup("性别", 1);
												this.choiceGender.insert(0, "男", null);
												this.choiceGender.insert(1, "女", null);
												this.accountField = new TextField("年龄", "", 2, 2);
												this.fieldPhone = new TextField("电话", "", 13, 2);
												this.choiceConnect = new ChoiceGroup("请选择连接方式", 1);
												this.choiceConnect.insert(0, "代理连接", null);
												this.choiceConnect.insert(1, "直接连接", null);
												this.cmdRegister = new Command("注册", 4, 1);
												// Command type 3 is CANCEL and type 2 is BACK.
												this.cmdReturn = new Command("返回", 3, 2);
												this.dialogForm.append(this.fieldUser);
												this.dialogForm.append(this.fieldPass);
												this.dialogForm.append(this.choiceGender);
												this.dialogForm.append(this.accountField);
												this.dialogForm.append(this.fieldPhone);
												this.dialogForm.append(this.choiceConnect);
												this.dialogForm.addCommand(this.cmdRegister);
												this.dialogForm.addCommand(this.cmdReturn);
												this.dialogForm.setCommandListener(this);
												display = Display.getDisplay(this.hero);
												form = this.dialogForm;
												display.setCurrent(form);
												break;
											default :
												break;
										}

									}

									if (this.screenMode == 777 && this.actionCount == 0) {
										if (this.partyRole.equals("A")) {
											this.nextAction = 329;
											this.inputMode = 0;
											this.teamMenuOpen = false;
										} else {
											s = "你不是队长，不能解散队伍";
											showMessage(s);
										}
									}

									if (this.screenMode == 777 && this.actionCount == 1) {
										this.screenMode = 11;
										this.inputMode = 1;
										this.actionCount = 3;
										this.listRows = 4;
									}

									// The screen-2000, 88, 778, 100 and 777 handlers above still
									// run while errorState is set. Only the screen switch below is
									// skipped.
									if (this.errorState) {

									} else {
										switch (this.screenMode) {
											case 1 :
												// While autoMoving, FIRE on screen 1 switches to
												// screen 100 and the start menu instead of looking
												// for a nearby id.
												if (this.autoMoving) {
													this.screenMode = 100;
													openStartMenu();
													break;
												}
												// The first FIRE on screen 1 only clears
												// firstLaunch. Until then UP and DOWN move cursorRow
												// instead of sending a step to resources.handleKey.
												if (this.firstLaunch) {
													this.firstLaunch = false;
													this.cursorRow = 0;
													break;
												}
												// pendingAmount is cleared first, so it stays 0 when
												// no accepted id is found at the cursor tile.
												int tx = this.hero.resources.cursorTileX, ty = this.hero.resources.cursorTileY;
												int m = this.hero.resources.findMonsterNear(tx, ty);
												this.pendingAmount = 0;

												// Accepted ids are 1 to 42, 100 to 120, 90 to 92 and
												// 150 to 159; anything else, including 0, does
												// nothing. Ids 90 and 91 are refused while
												// hero.startScreen.attackTeamId is not "0". Ids 100
												// to 120 also need autoMode off, pkState 0 and a
												// non-zero attribType, and only 100 to 102 open
												// screen 7 from that branch.
												if (m > 0 && m < 43 || m > 99 && m < 121 || m >= 90 && m <= 92
														|| m > 149 && m < 160) {
													this.pendingAmount = m;
													if (this.pendingAmount != 90 && this.pendingAmount != 91
															|| this.hero.startScreen.attackTeamId.equals("0")) {
														if (this.pendingAmount == 16 && this.pkState != 0) {
															showMessage("你还在PK中，等PK完毕后在来找我吧。");
														} else if (this.pendingAmount == 16 && this.attribType == 0) {
															showMessage("你是战士？术十？还是法师？");
														} else {
															if (this.pendingAmount > 99 && this.pendingAmount < 121) {
																if (this.hero.startScreen.autoMode) {
																	showMessage("组队状态下不能参与PK");
																	break;
																}
																if (this.pkState != 0) {
																	showMessage("你在等候PK中,请耐心等待");
																	break;
																}
																if (this.attribType != 0) {
																	switch (this.pendingAmount) {
																		case 100 :
																		case 101 :
																		case 102 :
																			this.hero.showScreen(7);

																			break;
																		default :
																			break;
																	}

																	break;
																}
																showMessage("只有战士、法师、术十才能参加PK！");

																break;
															}
															// Id 91 is handled through nextAction 35; every
															// other accepted id opens screen 7 directly.
															if (this.pendingAmount == 91) {
																this.nextAction = 35;
															} else {
																this.hero.showScreen(7);
															}
														}
													} else {
														showMessage("注意！你在城战状态中！");
													}
													this.hero.showScreen(7);

													this.cursorRow = 0;

													this.isTrading = false;

													this.hero.gameState.frameCounter = 0;

												}
												break;
											case 11 :
												if (this.listRows == 1 && this.inputMode == 1) {
													if (this.skillList != null) {
														this.confirmPending = true;
													}
													break;
												}

												if (this.listRows == 2) {
													if ((this.listRows == 2 && this.inputMode == 2)
															|| (this.listRows == 2 && this.inputMode == 3)) {
														this.confirmPending = true;
														break;
													}
													if (this.actionCount == 0 && this.inputMode == 1) {
														this.screenMode = 99;
														break;
													}
													if (this.actionCount == 1 && this.inputMode == 1) {
														this.inputMode = 3;
														this.actionCount = 0;
													}
													break;
												}

												if (this.listRows == 3) {
													if (this.acceptedTasks != null) {
														if (this.inputMode == 1) {
															this.inputMode = 2;
														}
													}
													break;
												}

												if (this.listRows == 4 && this.inputMode == 1) {
													if (!this.attackTeamId.equals("0")) {
														s = "城战中不能组队";
														showMessage(s);
													} else if (this.attribType == 0) {
														s = "无职业状态下不能组队";
														showMessage(s);
													} else {
														if (this.actionCount == 0 && this.attribType != 0 && !this.autoMode) {
															if (!this.autoMode) {
																this.nextAction = 31;
															} else {
																s = "你已组队！请查看队伍状态。";
																showMessage(s);
															}

															break;
														}
														if (this.actionCount == 1) {
															if (this.attribType != 0) {
																if (!this.autoMode) {
																	this.okCommand = new Command("\u52A0\u5165", 4, 1);

																	this.backCommand = new Command("返回", 4, 1);

																	// Constraint 3 is PHONENUMBER, which limits the team
																	// ID input to dial characters.
																	this.chatBox = new TextBox("请输入队伍ID", "", 15, 3);

																	this.chatBox.addCommand(this.okCommand);

																	this.chatBox.addCommand(this.backCommand);

																	this.chatBox.setCommandListener(this);

																	Display.getDisplay(this.hero)
																			.setCurrent(this.chatBox);
																} else {
																	s = "你已组队！请查看队伍状态。";
																	showMessage(s);
																}

															}

															break;
														}
														if (this.actionCount == 2) {
															if (this.autoMode && !this.partyRole.equals("A")) {
																this.nextAction = 37;
															} else if (this.autoMode && this.partyRole.equals("A")) {
																s = "队长不能退组，只能解散队伍";
																showMessage(s);
															} else {
																s = "你未组队！";
																showMessage(s);
															}

															break;
														}
														if (this.actionCount == 3) {
															if (this.autoMode) {
																this.inputMode = 2;
															} else {
																s = "你还没有组队！请选择申请组队。";
																showMessage(s);
															}

															break;
														}
														if (this.actionCount == 4) {
															if (this.autoMode) {

																if (this.partyRole.equals("A")) {
																	this.nextAction = 329;
																} else {
																	s = "你不是队长，不能解散队伍";
																	showMessage(s);
																}

															} else {
																s = "你还未有组队";
																showMessage(s);
															}

														}

													}

													break;
												}

												if (this.listRows == 4 && this.inputMode == 4) {
													switch (this.actionCount) {
														case 0 :
															this.nextAction = 330;

															for (int i = 0; i < this.chatLog[0].length; i++) {
																// Writing "no" into every column marks this chatLog
																// row as empty. The check at the inputMode 2 branch
																// skips rows marked this way.
																this.chatLog[this.cursorBlink][i] = "no";
															}

															break;
														case 1 :
															this.friendName = this.chatLog[this.cursorBlink][0];

															this.okCommand = new Command("\u53D1\u9001", 4, 1);

															this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

															this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F", "",
																	15, 0);

															this.chatBox.addCommand(this.okCommand);

															this.chatBox.addCommand(this.backCommand);

															this.chatBox.setCommandListener(this);

															Display.getDisplay(this.hero).setCurrent(this.chatBox);

															break;
														case 2 :
															this.pendingName = this.chatLog[this.cursorBlink][0];

															this.nextAction = 47;

															break;
														default :
															break;
													}

												} else if (this.listRows == 4 && this.inputMode == 2) {
													// Only a player whose partyRole is "A" gets the
													// member actions of inputMode 4; others just reset
													// the cursor.
													if (!this.chatLog[this.cursorBlink][0].equals("no")) {
														if (this.partyRole.equals("A")) {
															this.inputMode = 4;
														}

														this.actionCount = 0;

													}

												} else if (this.listRows == 5) {
													switch (this.inputMode) {
														case 1 :
															switch (this.actionCount) {
																case 0 :
																	this.okCommand = new Command("\u53D1\u9001", 4, 1);

																	this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

																	this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u516C\u804A\u4FE1\u606F",
																			"", 15, 0);

																	this.chatBox.addCommand(this.okCommand);

																	this.chatBox.addCommand(this.backCommand);

																	this.chatBox.setCommandListener(this);

																	Display.getDisplay(this.hero).setCurrent(this.chatBox);

																	break;
																case 1 :
																	this.nextAction = 11;

																	this.inputMode = 2;

																	this.actionCount = 0;

																	break;
																case 2 :
																	this.okCommand = new Command("\u6DFB\u52A0", 4, 1);

																	this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

																	this.fieldFriendId = new TextField("\u8BF7\u8F93\u5165\u597D\u53CBID",
																			"", 15, 2);

																	this.form = new Form("\u6DFB\u52A0\u597D\u53CB");

																	this.form.append(this.fieldFriendId);

																	this.form.addCommand(this.okCommand);

																	this.form.addCommand(this.backCommand);

																	this.form.setCommandListener(this);

																	Display.getDisplay(this.hero).setCurrent(this.form);

																	break;
																case 3 :
																	this.nextAction = 45;

																	break;
																case 4 :
																	// guildTitle must be non-null here. Refusals in this
																	// menu set errorState with messageTimer 0 instead of
																	// calling showMessage, so the gate at the top then
																	// blocks most keys.
																	if (this.guildTitle.equals("\u5E2E\u4E3B") || this.guildTitle.equals("\u526F\u5E2E\u4E3B")) {
																		this.okCommand = new Command("\u53D1\u9001", 4, 1);

																		this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

																		this.chatBox = new TextBox("\u8BF7\u8F93\u5E2E\u4F1A\u4FE1\u606F",
																				"", 15, 0);

																		this.chatBox.addCommand(this.okCommand);

																		this.chatBox.addCommand(this.backCommand);

																		this.chatBox.setCommandListener(this);

																		Display.getDisplay(this.hero).setCurrent(this.chatBox);
																	} else {
																		this.errorState = true;

																		this.messageTimer = 0;

																		this.errorMessage = "\u4f60\u4e0d\u662f\u5e2e\u4e3b\u6216\u526f\u5e2e\u4e3b";
																	}

																	break;
																case 5 :
																	if (this.guildRank != 0) {
																		this.nextAction = 43;
																	} else {
																		this.errorState = true;

																		this.messageTimer = 0;

																		this.errorMessage = "\u4f60\u672a\u52a0\u5165\u4efb\u4f55\u5e2e\u4f1a";
																	}

																	break;
																case 6 :
																	this.inputMode = 5;

																	this.actionCount = 0;

																	break;
																default :
																	break;
															}

															break;
														case 2 :
															this.inputMode = 6;

															this.friendName = this.friendList[this.actionCount][0];

															this.actionCount = 0;

															break;
														case 3 :
															this.friendName = this.guildMembers[this.actionCount][0];

															this.okCommand = new Command("\u53D1\u9001", 4, 1);

															this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

															this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F", "",
																	15, 0);

															this.chatBox.addCommand(this.okCommand);

															this.chatBox.addCommand(this.backCommand);

															this.chatBox.setCommandListener(this);

															Display.getDisplay(this.hero).setCurrent(this.chatBox);

															break;
														case 6 :
															switch (this.actionCount) {
																case 0 :
																case 1 :
																	this.okCommand = new Command("\u53D1\u9001", 4, 1);

																	this.backCommand = new Command("\u8FD4\u56DE", 2, 2);

																	this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F",
																			"", 15, 0);

																	this.chatBox.addCommand(this.okCommand);

																	this.chatBox.addCommand(this.backCommand);

																	this.chatBox.setCommandListener(this);

																	Display.getDisplay(this.hero).setCurrent(this.chatBox);

																	break;
																case 2 :
																	this.nextAction = 48;
																	break;
																default :
																	break;
															}

															break;
														default :
															break;
													}

												} else if (this.listRows == 6) {
													if (this.inputMode == 4) {
														if (this.actionCount == 0) {
															this.hero.gameState.settingEnabled = true;
															s = "开启成功";
															showMessage(s);
														} else if (this.actionCount == 1) {
															this.hero.gameState.settingEnabled = false;
															s = "关闭成功";
															showMessage(s);
														}

													} else if (this.inputMode == 3) {
														if (this.actionCount == 0) {
															this.messageType = 0;
															s = "开启成功";
															showMessage(s);
														} else if (this.actionCount == 1) {
															this.messageType = 1;
															s = "关闭成功";
															showMessage(s);
														}

													} else if (this.actionCount == 0 && this.inputMode == 1) {
														this.inputMode = 2;
													} else if (this.actionCount == 1 && this.inputMode == 1) {
														this.actionCount = 0;

														this.inputMode = 4;
													} else if (this.actionCount == 2 && this.inputMode == 1) {
														this.inputMode = 3;
													} else if ((this.actionCount == 3) && (this.inputMode == 1)) {
														this.okCommand = new Command("\u53D1\u9001", 4, 1);
														this.backCommand = new Command("\u8FD4\u56DE", 4, 1);
														this.chatBox = new TextBox("详细错误信息", "", 15, 0);
														this.chatBox.addCommand(this.okCommand);
														this.chatBox.addCommand(this.backCommand);
														this.chatBox.setCommandListener(this);
														Display.getDisplay(this.hero).setCurrent(this.chatBox);
													} else if (this.actionCount == 4 && this.inputMode == 1) {
														// Travel runs only when musicVolume is 0, autoMode
														// is off and pkState is 0. Otherwise the message
														// names whichever condition blocked it.
														if (this.musicVolume == 0 && !this.autoMode
																&& this.pkState == 0) {
															this.hero.resources.travelTo(1, 1, 1109);
															this.screenMode = 1;
														} else {
															if (this.autoMode) {
																s = "组队状态下不能离开当前地图!";
																showMessage(s);
															} else if (this.pkState != 0) {
																s = "你已经申请了PK不能离开当前地图!";
																showMessage(s);
															} else {
																s = "杀了人还想离开？接受挑战吧。";
																showMessage(s);
															}

														}

													} else if (this.actionCount == 5 && this.inputMode == 1) {
														this.nextAction = 382;
													} else if (this.actionCount == 6 && this.inputMode == 1) {
														this.screenMode = 103;
														this.nextAction = 103;
														this.messageTimer = 0;
													}
												}
												break;
											// FIRE keeps the points placed in the four counters.
											// It clears inSiege and queues nextAction 322 on the
											// way back to screen 1.
											case 13 :
												this.inSiege = false;
												this.screenMode = 1;
												this.nextAction = 322;
												break;
											case 16 :

											case 18 :
												this.hero.resources.onKeyEvent(this.screenMode, 5);
												break;
											case 31 :
											case 32 :
											case 33 :
											case 34 :
											case 35 :
												this.hero.menuScreen.handleAction(keyCode);
												break;
											case 444 :
												System.out.println("yuyuyuyuyuyuyuyuyuy");
												this.okCommand = new Command("\u53D1\u9001", 4, 1);
												this.backCommand = new Command("\u8FD4\u56DE", 2, 2);
												this.chatBox = new TextBox("请输入信息", "", 15, 0);
												this.chatBox.addCommand(this.okCommand);
												this.chatBox.addCommand(this.backCommand);
												this.chatBox.setCommandListener(this);
												Display.getDisplay(this.hero).setCurrent(this.chatBox);
												this.inputMode = 6;
												break;
											case 881 :

												if (this.actionCount == 0) {
													this.okCommand = new Command("\u53D1\u9001", 4, 1);

													this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

													// This private message box allows 30 characters,
													// twice the other chat boxes.
													this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F", "", 30,
															0);

													this.chatBox.addCommand(this.okCommand);

													this.chatBox.addCommand(this.backCommand);

													this.chatBox.setCommandListener(this);

													Display.getDisplay(this.hero).setCurrent(this.chatBox);

													this.screenMode = 88;

													break;
												}
												if (this.actionCount == 1) {
													this.nextAction = 47;
													this.screenMode = 88;
												}

												break;
											case 991 :
												this.confirmPending = true;

												break;
											case 992 :

												if (this.actionCount == 0) {
													switch (Integer.parseInt(this.itemMode)) {
														case 1 :
															if (this.attackTeamId.equals("0")) {
																// The count string is decremented only when it is at
																// least 1, and only while attackTeamId is "0". A
																// non-numeric count throws NumberFormatException.
																if (Integer.parseInt(this.altItems[this.itemIndex][1])
																		- 1 >= 0) {

																	this.altItems[this.itemIndex][1] = String.valueOf(
																			Integer.parseInt(this.altItems[this.itemIndex][1])
																					- 1);

																	applyItemEffects(this.itemIndex);

																	this.screenMode = 991;

																	this.actionCount = 0;

																	this.nextAction = 337;

																} else {
																	this.canExit = true;

																	s = "该物品数量已经为0";

																	showMessage(s);

																	this.screenMode = 991;
																}
															} else {
																s = "你正在城战,不能使用物品";

																showMessage(s);
															}

															this.actionCount = 0;

															break;
														case 2 :
															if (this.attribType == 0) {
																s = "无职业状态下不能装备武器";

																showMessage(s);

																break;
															}
															// slot 1 holds the weapon
															if (this.equippedItems[1][0].equals("0")) {
																if (this.bagItems[this.itemIndex][4]
																		.equals(String
																				.valueOf(this.attribType))) {
																	if (this.bagItems[this.itemIndex][10]
																			.equals(String
																					.valueOf(this.attackRank))
																			|| this.bagItems[this.itemIndex][10]
																					.equals("2")) {
																		if (Integer
																				.parseInt(this.bagItems[this.itemIndex][7]) <= this.level) {

																			this.count = 1;

																			this.nextAction = 333;

																		} else {

																			s = "你的等级未达到武器要求的最低等级";

																			showMessage(s);
																		}

																	} else {

																		s = "装备性别要求不符合你,不能装备";

																		showMessage(s);
																	}

																} else {

																	s = "该武器与你目前职业不匹配";

																	showMessage(s);
																}

															} else {

																s = "请先卸载武器后再装备";

																showMessage(s);
															}

															break;
														case 3 :
															if (this.attribType == 0) {

																s = "无职业状态下不能装备防具";

																showMessage(s);

																break;
															}
															// slot 0 holds the armour
															if (this.equippedItems[0][0].equals("0")) {
																if (this.bagItems[this.itemIndex][4]
																		.equals(String
																				.valueOf(this.attribType))) {
																	if (this.bagItems[this.itemIndex][10]
																			.equals(String
																					.valueOf(this.attackRank))
																			|| this.bagItems[this.itemIndex][10]
																					.equals("2")) {
																		if (Integer
																				.parseInt(this.bagItems[this.itemIndex][7]) <= this.level) {

																			this.count = 2;

																			this.nextAction = 333;

																		} else {

																			s = "你的等级未达到防具要求的最低等级";

																			showMessage(s);
																		}

																	} else {

																		s = "装备性别要求不符合你,不能装备";

																		showMessage(s);
																	}
																} else {

																	s = "该防具与你目前职业不匹配";

																	showMessage(s);
																}
															} else {

																s = "请先卸载武器后再装备";

																showMessage(s);
															}

															break;
														case 4 :
															this.nextAction = 335;

															break;
														case 5 :

															// The gift fields start empty, and the form and
															// commands are rebuilt on every open.
															this.giftId = "";

															this.amount = "";

															this.formMain = null;

															this.formMain = new Form("");

															this.cmdConfirm = new Command("\u786E\u5B9A", 4, 1);

															this.cancelCommand = new Command("\u8FD4\u56DE", 2, 2);

															// Constraint 2 is NUMERIC, so the user id and amount
															// fields accept digits only, each up to 10.
															this.fieldGiftId = new TextField("\u8BF7\u8F93\u5165\u8981\u8D60\u9001\u7684\u7528\u6237ID",
																	this.giftId, 10, 2);

															this.fieldGoldCount = new TextField("\u4F60\u62E5\u6709\u7684\u91D1\u5E01\u6570\u76EE",
																	this.gold + "", 10, 2);

															this.amountField = new TextField("\u8BF7\u8F93\u5165\u8D60\u9001\u6570\u91CF",
																	this.amount, 10, 2);

															this.formMain.append(this.fieldGiftId);

															this.formMain.append(this.fieldGoldCount);

															this.formMain.append(this.amountField);

															this.formMain.addCommand(this.cmdConfirm);

															this.formMain.addCommand(this.cancelCommand);

															this.formMain.setCommandListener(this);

															Display.getDisplay(this.hero).setCurrent(this.formMain);
															break;
														default :
															break;
													}

													this.actionCount = 0;

												} else if (this.actionCount == 1) {

													// Dropping from modes 1 to 3 queues nextAction 335.
													// Mode 4 already queues 335 on the first action, and
													// mode 5 has only one action.
													switch (Integer.parseInt(this.itemMode)) {
														case 1 :
															this.nextAction = 335;

															break;
														case 2 :
															this.nextAction = 335;
															break;
														case 3 :
															this.nextAction = 335;

															break;
														default :
															break;
													}

													this.screenMode = 99;

													this.actionCount = 0;

												} else {

													this.giftId = "";

													this.amount = "";

													this.formMain = null;

													this.formMain = new Form("");

													this.cmdConfirm = new Command("\u786E\u5B9A", 4, 1);

													this.cancelCommand = new Command("\u8FD4\u56DE", 2, 2);

													this.fieldGiftId = new TextField("\u8BF7\u8F93\u5165\u8981\u8D60\u9001\u7684\u7528\u6237ID",
															this.giftId, 10, 2);

													// This field's maxSize is 2, so itemCount must fit
													// in two digits. TextField rejects initial text
													// longer than maxSize.
													this.fieldGoldCount = new TextField("\u7269\u54C1\u6301\u6709\u6570\u91CF",
															this.itemCount + "", 2, 2);

													this.amountField = new TextField("\u8BF7\u8F93\u5165\u8D60\u9001\u6570\u91CF",
															this.amount, 10, 2);

													this.formMain.append(this.fieldGiftId);

													this.formMain.append(this.fieldGoldCount);

													this.formMain.append(this.amountField);

													this.formMain.addCommand(this.cmdConfirm);

													this.formMain.addCommand(this.cancelCommand);

													this.formMain.setCommandListener(this);

													Display.getDisplay(this.hero).setCurrent(this.formMain);
												}

												break;
											default :
												break;
										}

									}

									break;
								default :
									break;
							}

						}

					}

				}

			} else if (keyCode == -7) {

				// While nextAction is 100 or 101, only the right soft key does anything. It
				// unloads the map, hides this canvas and parks screenMode at 9999 before switching
				// to screen 0.
				this.hero.resources.unloadMap();

				this.visible = false;

				this.screenMode = 9999;

				this.hero.showScreen(0);

			}

			// Every key press repaints, including ones no handler used.
			repaint();

	}

}
