import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Handles the OK and Cancel commands of the hero's update form for the current stage and bank
 * mode. It also runs the request that matches the current stage.
 */
final class ShopScreen implements CommandListener {
    Hero hero;
    private int stage;
    private int state = 0;
    private int pendingAction = 0;
    private Form form = null;
    private String amountInput = null;
    private String title = null;
    private int subState = 0;
    private int pageIndex = 0;
    private int visibleRows = 0;
    private int bankMode = 0;
    private String message = null;
    private String[] menuItems = null;
    private int selectedIndex = 0;
    private int mode = 1;
    private int phase = 0;
    private int[][] bagCounts = (int[][]) null;
    private int[][] counts2 = (int[][]) null;
    private String label = null;
    private String[] bufferList = null;
    private String[][] bagItems = (String[][]) null;
    private String[][] itemTable = (String[][]) null;
    private int rewardCount = 0;
    private int buyCount = 0;
    private int lastIndex = 0;
    private int listIndex = 0;
    private int goodsId = 0;
    private String[][] rows = (String[][]) null;
    private int screen = 0;
    private int choice = 0;
    private int challengeLevel;
    private String buffer = "";
    private String idText;
    private String errorText;
    private int pendingCount;
    String[] labels = null;

    public final void commandAction(Command command, Displayable displayable) {
        // OK reads the form fields for the current (stage, bankMode) pair. On empty or rejected
        // input it sets a message and a return state. On valid input it sets pendingAction
        // instead, and then shows the start screen again.
        if (command == this.hero.updateForm.okCommand) {
            if (this.stage == 31) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                this.idText = this.amountInput;
                // Stage 31 reports errors through errorText and phase, not through message and
                // state like the other stages.
                if (this.idText.equals("")) {
                    this.errorText = "对手帮派ID不能为空！";
                    this.phase = 7;
                    this.pendingCount = 0;
                } else {
                    // Text is passed through GameScreen.sanitizeField before it is queued, so the
                    // request is built from the cleaned value.
                    this.idText = GameScreen.sanitizeField(this.idText);
                    this.pendingAction = 1;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            // lstobj is this same object; the branches below work on the fields of this screen.
            ShopScreen lstobj = this;
            if (lstobj.stage == 12 && lstobj.bankMode == 42) {
                lstobj.amountInput = "";
                lstobj.title = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                lstobj.title = lstobj.hero.updateForm.inputFields[1].getString();
                if (lstobj.amountInput.equals("") || lstobj.title.equals("")) {
                    lstobj.message = "玩家ID和姓名不能为空！";
                    lstobj.state = 41;
                } else {
                    if (Integer.parseInt(lstobj.amountInput) == lstobj.hero.startScreen.userId) {
                        lstobj.message = "不能对帮主进行任命！";
                        lstobj.state = 41;
                    }
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    lstobj.title = GameScreen.sanitizeField(lstobj.title);
                    lstobj.pendingAction = 41;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            } else if (lstobj.stage == 12 && lstobj.bankMode == 3) {
                lstobj.amountInput = "";
                lstobj.title = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                lstobj.title = lstobj.hero.updateForm.inputFields[1].getString();
                if (lstobj.amountInput.equals("") || lstobj.title.equals("")) {
                    lstobj.message = "玩家ID和姓名不能为空！";
                    lstobj.state = 31;
                } else {
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    lstobj.title = GameScreen.sanitizeField(lstobj.title);
                    lstobj.pendingAction = 3;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            } else if (lstobj.stage == 21 && lstobj.bankMode == 1) {
                lstobj.amountInput = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                if (lstobj.amountInput.equals("")) {
                    lstobj.message = "金币数额不能为空！";
                    lstobj.state = 11;
                } else if (lstobj.hero.startScreen.gold < 10000 * Integer.parseInt(lstobj.amountInput)) {
                    lstobj.message = "存储的金币数额过多！";
                    lstobj.state = 11;
                } else if (Integer.parseInt(lstobj.amountInput) < 0) {
                    lstobj.message = "不能存取负数金币！";
                    lstobj.state = 11;
                } else {
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    lstobj.pendingAction = 1;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            } else if (lstobj.stage == 21 && lstobj.bankMode == 2) {
                lstobj.amountInput = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                if (lstobj.amountInput.equals("")) {
                    lstobj.message = "金币数额不能为空！";
                    lstobj.state = 11;
                } else if (10000 * Integer.parseInt(lstobj.amountInput) + lstobj.hero.startScreen.gold > 5000000) {
                    lstobj.message = "取出的金币数额过多！";
                    lstobj.state = 11;
                } else {
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    lstobj.pendingAction = 2;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            } else if (lstobj.stage == 24 && lstobj.bankMode == 1) {
                lstobj.amountInput = "";
                lstobj.title = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                lstobj.title = lstobj.hero.updateForm.inputFields[1].getString();
                if (lstobj.amountInput.equals("") || lstobj.title.equals("")) {
                    lstobj.message = "租金数额，税率不能为空！";
                    lstobj.state = 10;
                } else {
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    lstobj.title = GameScreen.sanitizeField(lstobj.title);
                    lstobj.pendingAction = 1;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            } else if (lstobj.stage == 25 && lstobj.bankMode == 1) {
                lstobj.amountInput = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                if (lstobj.amountInput.equals("")) {
                    lstobj.message = "输入信息不能为空！";
                    lstobj.state = 10;
                } else {
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    lstobj.pendingAction = 1;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            } else if (lstobj.stage == 28 && lstobj.bankMode == 11) {
                lstobj.amountInput = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                if (lstobj.amountInput.equals("")) {
                    // An empty shop name only sets the message. State is left unchanged and
                    // nothing is queued.
                    lstobj.message = "输入店名请不要为空！";
                } else {
                    lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                    System.out.println(new StringBuffer().append("formstr : ").append(lstobj.amountInput).toString());
                    lstobj.pendingAction = 11;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            }
            // This is a separate if, not part of the else-if chain above. Stage 28 with bank mode
            // 3 or 4 matches none of those branches, so only this block runs for it.
            if (lstobj.stage == 28 && (lstobj.bankMode == 3 || lstobj.bankMode == 4)) {
                lstobj.amountInput = "";
                lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                if (lstobj.amountInput.equals("")) {
                    lstobj.message = "物品价格请不要为空！";
                    if (lstobj.bankMode == 3) {
                        lstobj.state = 32;
                    } else if (lstobj.bankMode == 4) {
                        lstobj.state = 42;
                    }
                } else if (lstobj.bankMode == 3) {
                    // The entered price goes into column 3 of the selected row. Bank mode 3 writes
                    // counts2 and returns to state 3, and bank mode 4 writes bagCounts and returns
                    // to state 4. No request is queued, so the price is only held locally here.
                    lstobj.counts2[lstobj.selectedIndex][3] = Integer.parseInt(lstobj.amountInput);
                    lstobj.state = 3;
                } else if (lstobj.bankMode == 4) {
                    lstobj.bagCounts[lstobj.selectedIndex][3] = Integer.parseInt(lstobj.amountInput);
                    lstobj.state = 4;
                }
                Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
            }
            switch (lstobj.stage) {
                case 11:
                    switch (lstobj.bankMode) {
                        case 4:
                        case 33:
                            lstobj.amountInput = lstobj.hero.updateForm.inputFields[0].getString();
                            lstobj.title = lstobj.hero.updateForm.inputFields[1].getString();
                            break;
                        default:
                            break;
                    }
                    // The error is raised only when both fields are empty; if either one has text,
                    // the request goes ahead.
                    if (lstobj.amountInput.equals("") && lstobj.title.equals("")) {
                        if (lstobj.stage == 11 && lstobj.bankMode == 4) {
                            lstobj.message = "帮派名和帮派简介不能为空！";
                            lstobj.state = 7;
                        } else if (lstobj.stage == 11 && lstobj.bankMode == 33) {
                            lstobj.message = "继承人ID姓名不能为空！继承人必须在线！";
                            lstobj.state = 7;
                        }
                    } else if (lstobj.stage == 11 && lstobj.bankMode == 4) {
                        // Unlike the mode 33 branch, this path queues the two fields without
                        // running sanitizeField on them.
                        lstobj.pendingAction = 4;
                    } else if (lstobj.stage == 11 && lstobj.bankMode == 33) {
                        lstobj.amountInput = GameScreen.sanitizeField(lstobj.amountInput);
                        lstobj.title = GameScreen.sanitizeField(lstobj.title);
                        lstobj.pendingAction = 21;
                    }
                    Display.getDisplay(lstobj.hero).setCurrent(lstobj.hero.startScreen);
                    break;
            }
        }
        // Cancel queues nothing. It only picks the state to return to for the current (stage,
        // bankMode) pair and shows the start screen again.
        if (command == this.hero.updateForm.cancelCommand) {
            if (this.stage == 31) {
                this.phase = 2;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            ShopScreen lstobj2 = this;
            if (lstobj2.stage == 12 && lstobj2.bankMode == 42) {
                lstobj2.state = 4;
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            } else if (lstobj2.stage == 12 && lstobj2.bankMode == 3) {
                lstobj2.state = 1;
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            } else if (lstobj2.stage == 21 && lstobj2.bankMode == 1) {
                lstobj2.state = 1;
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            } else if (lstobj2.stage == 21 && lstobj2.bankMode == 2) {
                lstobj2.state = 1;
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            } else if (lstobj2.stage == 24 && lstobj2.bankMode == 1) {
                lstobj2.state = 0;
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            } else if (lstobj2.stage == 28 && lstobj2.bankMode == 11) {
                lstobj2.state = 11;
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            } else if (lstobj2.stage == 28 && (lstobj2.bankMode == 3 || lstobj2.bankMode == 4)) {
                if (lstobj2.bankMode == 3) {
                    lstobj2.state = 3;
                } else if (lstobj2.bankMode == 4) {
                    lstobj2.state = 4;
                }
                Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
            }
            switch (lstobj2.stage) {
                case 11:
                    switch (lstobj2.bankMode) {
                        case 4:
                        case 33:
                            lstobj2.state = 1;
                            Display.getDisplay(lstobj2.hero).setCurrent(lstobj2.hero.startScreen);
                            break;
                        default:
                            break;
                    }
            }
        }
        // Any action queued by the OK branches makes the start screen's next action 2, which leads
        // to processState handling it.
        if (this.pendingAction != 0) {
            this.hero.startScreen.nextAction = 2;
        }
    }

    /**
     * Sends or finishes the request for the current stage. Stages that share a handler are
     * grouped, and unlisted stages do nothing.
     */
    public final void processState() {
        try {
            switch (this.stage) {
                case 1:
                case 2:
                case 3:
                case 4:
                    submitTrade();
                    break;
                case 5:
                case 6:
                case 7:
                    commitPending();
                    break;
                case 8:
                case 9:
                case 10:
                    processSkillRequest();
                    break;
                case 11:
                    sendRequest();
                    break;
                case 12:
                    processAction();
                    break;
                case 15:
                    processTaskReply();
                    break;
                case 18:
                    handleTaskRequest();
                    break;
                case 19:
                    runPendingTask();
                    break;
                case 20:
                    submitStoreRequest();
                    break;
                case 21:
                    processBankRequest();
                    break;
                case 22:
                case 23:
                // Stage 150 shares the hint handler with stages 22 and 23.
                case 150:
                    processHintRequest();
                    break;
                case 24:
                    submitTaxRate();
                    break;
                case 25:
                    submitCityAnnouncement();
                    break;
                case 26:
                    fetchCityAnnouncement();
                    break;
                case 27:
                    fetchCityInfo();
                    break;
                case 28:
                    syncWithServer();
                    break;
                case 29:
                    runRequest();
                    break;
                case 31:
                    handleNetReply();
                    break;
                case 35:
                case 36:
                case 37:
                case 38:
                    requestApply();
                    break;
                case 39:
                    requestLogout();
                    break;
                case 40:
                    requestGoodsTrade();
                    break;
                case 41:
                    netLogout();
                    break;
                case 42:
                    processNetworkReply();
                    break;
                case 90:
                case 91:
                    runPendingAction();
                    break;
                case 100:
                case 101:
                case 102:
                    // Stages 100 to 102 act only when the pending action is 1 or 2; any other
                    // value does nothing here.
                    switch (this.pendingAction) {
                        case 1:
                            applyFormOne();
                            break;
                        case 2:
                            applyFormTwo();
                            break;
                    }
                    break;
            }
            // When no action is left pending, the start screen's next action and its counters are
            // cleared. Next action 340 is kept, so it survives this reset.
            if (this.pendingAction == 0 && this.hero.startScreen.nextAction != 340) {
                this.hero.startScreen.nextAction = 0;
                this.hero.startScreen.actionCount = 0;
                this.hero.startScreen.comboCount = 0;
            }
        } catch (Exception e) {
            this.hero.startScreen.screenMode = 1;
            this.hero.startScreen.nextAction = 0;
            this.hero.showScreen(8);
        }
    }
}
