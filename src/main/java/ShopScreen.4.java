import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * This handles guild management requests and task screens. The state field selects what is drawn
 * and how keys act, and pendingAction holds a single queued server request.
 */
final class ShopScreen implements CommandListener {

    Hero hero;

    private int state = 0;
    private int pendingAction = 0;              // 待执行的网络操作编号，0=无
    private Form form = null;

    private String amountInput = null;

    private String title = null;

    private int subState = 0;

    private int pageIndex = 0;

    private boolean hasMorePages = false;

    private int visibleRows = 0;

    private String options[] = null;

    private String message = null;

    private String[] menuItems = null;

    private int selectedIndex = 0;

    private int mode = 1;

    private String label = null;

    private String[] bufferList = null;

    private String[][] itemTable = null;

    private int rewardCount = 0;

    private String buffer = "";

    private String[][] messageRows = null;

    private String[] spareArrZ = null;

    private int messageCount = 0;

    private String[] counts = null;

    private String[] extraInfo = null;

    private String[][] businessNames = null;

    private String[][] businessDetails = null;

    String[] labels = null;

    // 重置所有状态并切换到界面8
    private void resetState3() {
        // The fields are cleared before showScreen(8), so this screen starts from its menu
        // defaults when it is next shown.
        hero.startScreen.screenMode = 1;
        this.message = null;
        this.options = null;
        this.menuItems = null;
        // 110 is the same exit state that closeScreen uses.
        this.state = 110;
        hero.startScreen.actionCount = 0;
        this.selectedIndex = 0;
        this.pendingAction = 0;
        hero.showScreen(8);
    }

    // 按 pendingAction 执行帮派相关的网络请求
    private void processAction() {
        String rs;
        String[] tem;
        switch (pendingAction) {

            case 2:  // 请求申请加入帮派的玩家列表（分页）
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|02|" + hero.startScreen.guildRank + "|" + pageIndex, "hero2", "FactionUserList",
                        hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("pangpaiwanjia  rs:::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        tem = ServerLink.splitString(rs, '§');
                        if (tem.length != 1) {
                            // The first '§' field is the more-pages flag, and any non-zero value
                            // means another page exists.
                            this.hasMorePages = Integer.parseInt(tem[0]) != 0;
                            this.itemTable = new String[tem.length - 1][4];
                            int j = 0;
                            for (int i = 1; i < tem.length; j++) {
                                // Each row gets the same "ok*<count>*" prefix used for the
                                // business lists below, with 04 matching the four columns
                                // allocated for itemTable.
                                this.itemTable[j] = ServerLink.splitString("ok*04*" + tem[i], '*');
                                i++;
                            }
                            // The row count is itemTable.length - 1, capped at 3. For example, 6
                            // rows gives 3, 2 rows gives 1 and 1 row gives 0.
                            this.visibleRows = this.itemTable.length - 1 > 3 ? 3 : this.itemTable.length - 1;
                            this.state = 2;
                        } else {
                            this.message = "目前没有申请加入帮派的玩家！";
                            this.state = 11;
                        }
                    } else if (rs.startsWith("no")) {
                        // Six leading characters of a "no" reply are dropped before display, so
                        // such replies must be at least six characters long. Replies starting with
                        // neither "ok" nor "no" leave message and state unchanged.
                        this.message = rs.substring(6, rs.length());
                        this.state = 11;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 11;
                }
                // This is cleared on every path, so each request number triggers exactly one
                // request.
                this.pendingAction = 0;
                break;

            case 3:  // 将成员踢出帮派
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|02|" + hero.startScreen.guildRank + "|" + this.amountInput, "hero2", "FactionAdminExit",
                        hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("bangpaitiren   rs :" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 31;
                    } else if (rs.startsWith("no")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 31;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 31;
                }
                this.pendingAction = 0;
                break;

            case 4:  // 获取帮派职务管理列表
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|01|" + hero.startScreen.guildRank, "hero2", "FactionBusinessList",
                        hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("bangpaizhiwuguanli   rs :" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        tem = ServerLink.splitString(rs, '§');
                        // The reply is expected to have at least four '§' fields: counts, names,
                        // details and extra info.
                        this.counts = ServerLink.splitString(tem[0], '|');
                        this.extraInfo = ServerLink.splitString(tem[3], '|');

                        String[] tem2 = ServerLink.splitString(tem[1], '|');
                        String[] tem3 = ServerLink.splitString(tem[2], '|');
                        this.businessNames = new String[tem2.length][];
                        this.businessDetails = new String[tem2.length][];
                        for (int i = 0; i < tem2.length; i++) {
                            // Each counts[i] is the entry count for group i and must parse as an
                            // integer, or NumberFormatException is thrown. A count of 0 leaves
                            // businessNames[i] as an empty array and businessDetails[i] as null,
                            // so readers must check the length first.
                            this.businessNames[i] = new String[Integer.parseInt(this.counts[i])];
                            if (this.businessNames[i].length != 0) {
                                this.businessNames[i] = ServerLink.splitString("ok*" + this.counts[i] + "*" + tem2[i], '*');
                                this.businessDetails[i] = ServerLink.splitString("ok*" + this.counts[i] + "*" + tem3[i], '*');
                            }
                        }
                        this.state = 4;
                    } else if (rs.startsWith("no")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 11;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 11;
                }
                this.pendingAction = 0;
                break;

            case 6:
                // State 44 is set only when the enemy list was returned, so otherwise the state
                // stays unchanged.
                this.bufferList = hero.startScreen.fetchUserEnemies(this.rewardCount);
                if (this.bufferList != null) {
                    this.state = 44;
                }
                this.pendingAction = 0;
                break;

            case 21:  // 同意申请，加入帮派
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|03|" + this.itemTable[this.selectedIndex + hero.startScreen.comboCount][0] + "|"
                                + hero.startScreen.guildRank + "|" + this.itemTable[this.selectedIndex + hero.startScreen.comboCount][1],
                        "hero2", "FactionAddUser", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs:::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 23;
                        // The row is addressed as selectedIndex offset by comboCount, the same
                        // index the request used. A successful accept marks the name with a
                        // leading "+" and a trailing "(+)".
                        this.itemTable[this.selectedIndex + hero.startScreen.comboCount][0] =
                                "+" + this.itemTable[this.selectedIndex + hero.startScreen.comboCount][0];
                        this.itemTable[this.selectedIndex + hero.startScreen.comboCount][1] =
                                this.itemTable[this.selectedIndex + hero.startScreen.comboCount][1] + "(+)";
                    } else if (rs.startsWith("no")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 23;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 23;
                }
                this.pendingAction = 0;
                break;

            case 22:  // 拒绝申请
                // The body is the same as for accepting an application. Only the service name
                // FactionNoAddUser differs.
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|03|" + this.itemTable[this.selectedIndex + hero.startScreen.comboCount][0] + "|"
                                + hero.startScreen.guildRank + "|" + this.itemTable[this.selectedIndex + hero.startScreen.comboCount][1],
                        "hero2", "FactionNoAddUser", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs:::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 23;
                        // A successful rejection marks the row with a leading "-" and a trailing
                        // "(-)".
                        this.itemTable[this.selectedIndex + hero.startScreen.comboCount][0] =
                                "-" + this.itemTable[this.selectedIndex + hero.startScreen.comboCount][0];
                        System.out.println("ju jue ru bang");
                        this.itemTable[this.selectedIndex + hero.startScreen.comboCount][1] =
                                this.itemTable[this.selectedIndex + hero.startScreen.comboCount][1] + "(-)";
                    } else if (rs.startsWith("no")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 23;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 23;
                }
                this.pendingAction = 0;
                break;

            case 41:  // 修改帮派信息，所选项对应类型 2~6
                // selectedIndex 0 to 4 maps to type 2 to 6, so index 3 sends 5. Any other index
                // sends 0.
                int pType = 0;
                if (this.selectedIndex == 0) {
                    pType = 2;
                }
                if (this.selectedIndex == 1) {
                    pType = 3;
                }
                if (this.selectedIndex == 2) {
                    pType = 4;
                }
                if (this.selectedIndex == 3) {
                    pType = 5;
                }
                if (this.selectedIndex == 4) {
                    pType = 6;
                }
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|04|" + this.amountInput + "|" + hero.startScreen.guildRank + "|" + pType + "|" + this.title,
                        "hero2", "FactionEdit", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs :::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 11;
                    } else if (rs.startsWith("no")) {
                        this.message = rs.substring(6, rs.length());
                        // Only success returns to state 11. A refusal or a network failure stays
                        // in state 41 so the edit can be retried.
                        this.state = 41;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 41;
                }
                this.pendingAction = 0;
                break;

            case 42:  // 解除帮派职务
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|02|" + hero.startScreen.guildRank + "|" + this.businessNames[this.selectedIndex][this.mode],
                        "hero2", "FactionUnchainBusiness", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs :::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 11;
                    } else if (rs.startsWith("no")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 41;
                    }
                } else {
                    this.message = "网络传输出错！";
                    this.state = 41;
                }
                this.pendingAction = 0;
                break;
        }
    }

    private void paintContent(Graphics g) {
        switch (this.state) {
            case 0:  // 任务菜单
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawMessagePanel(1, 65, this.menuItems, g);
                return;

            // States 1, 2, 3, 4 and 7 draw the overlay and then fall through into the slide panel.
            // State 6 draws the panel without the overlay.
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
                hero.startScreen.drawOverlay(g);
            case 6:
                hero.startScreen.drawSlidePanel(1, this.buffer, g);
                break;

            case 5:  // 已承接任务列表
                // Nothing is drawn in state 5 until the task list has been loaded.
                if (this.messageRows != null) {
                    hero.startScreen.drawMenu(g);
                    // The clip is reset to the full 176x208 area before the two-column rows are
                    // drawn.
                    g.setClip(0, 0, 176, 208);
                    hero.gameScreen.drawTwoColumnRowsFlag("已经接手的任务:", 18, 16,
                            "请选择", "", 18, 61, this.messageRows, 31, g,
                            hero.startScreen.categoryIndex + 7, 4, true);
                    return;
                }
        }
    }

    // 任务界面按键处理
    private void handleKeyPress2(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                hero.startScreen.frameCount = 0;
                hero.startScreen.cursorRow = 0;

                // 任务菜单：第0项获取任务信息，第1项获取已接任务列表
                if (this.state == 0) {
                    // Menu item 0 requests task info, and item 1 requests the accepted-task list.
                    if (hero.startScreen.actionCount == 0) {
                        this.pendingAction = 4;
                        hero.startScreen.cursorRow = 0;
                    }
                    if (hero.startScreen.actionCount == 1) {
                        // This text is overwritten by the list request's own result text.
                        this.buffer = "确定是否完成任务的流程！";
                        this.pendingAction = 2;
                        return;
                    }
                    return;
                }

                // 任务信息界面：接受任务
                if (this.state == 1) {
                    if (this.spareArrZ != null) {
                        this.pendingAction = 1;
                    }
                    return;
                }

                if (this.state == 3 || this.state == 4 || this.state == 7) {
                    hero.startScreen.screenMode = 1;
                    hero.showScreen(8);
                    return;
                }

                // 已承接任务列表：检查所选任务
                if (this.state == 5) {
                    this.pendingAction = 3;
                    return;
                }

                if (this.state == 6) {  // 返回任务列表
                    this.state = 5;
                    return;
                }

                return;

            case 56:
                this.hero.startScreen.cursorRow = 0;
                this.hero.startScreen.frameCount = 0;
                if (this.state == 5) {
                    // Key 56 shows column 0 of the selected task row in the scrolling panel.
                    this.buffer = this.messageRows[this.hero.startScreen.actionCount][0];
                    this.state = 6;
                }
                return;

            case -1:
                if (this.state == 0) {  // 菜单：上移
                    if (this.hero.startScreen.actionCount > 0) {
                        this.hero.startScreen.actionCount--;
                    }
                    return;
                }
                if (this.state == 5) {  // 任务列表：上移
                    if (this.hero.startScreen.actionCount > 0) {
                        this.hero.startScreen.actionCount--;
                    }
                    return;
                }
                if (this.state == 1 || this.state == 6) {  // 消息：滚动上移
                    this.hero.startScreen.cursorRow--;
                }
                return;

            case -2:
                if (this.state == 0) {  // 菜单：下移
                    // The task menu has two entries, so actionCount stays in the range 0 to 1.
                    if (this.hero.startScreen.actionCount < 1) {
                        this.hero.startScreen.actionCount++;
                    }
                    return;
                }
                if (this.state == 5) {  // 任务列表：下移
                    // The list cursor stops at the last row, messageCount - 1.
                    if (this.hero.startScreen.actionCount < this.messageCount - 1) {
                        this.hero.startScreen.actionCount++;
                    }
                    return;
                }
                if (this.state == 1 || this.state == 6) {  // 消息：滚动下移
                    this.hero.startScreen.cursorRow++;
                }
                return;

            case -7:  // 右软键返回
                // States 3 and 6 ignore the right soft key. State 6 returns through the select key
                // instead.
                if (this.state == 0 || this.state == 5 || this.state == 1
                        || this.state == 4 || this.state == 7) {
                    this.hero.startScreen.screenMode = 1;
                    hero.showScreen(8);
                }
                return;
        }
    }

    // 按 pendingAction 执行任务相关的网络请求
    private void handleTaskRequest() {
        String rs;
        String[] tem;
        String[] tem2;
        switch (this.pendingAction) {
            case 1: // 接受任务
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|08|0|" + this.spareArrZ[0] + "|" + this.spareArrZ[1] + "|" + this.spareArrZ[2] + "|"
                                + this.spareArrZ[3] + "|" + this.spareArrZ[4] + "|" + this.spareArrZ[5] + "|" + this.spareArrZ[6],
                        "hero2", "getTask", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                tem = ServerLink.splitString(rs, '§');
                if (tem != null) {
                    this.buffer = tem[0] + "(按5确定)";
                    this.state = 3;
                    this.pendingAction = 0;
                    // The task-info fields are replaced by the fields of this reply.
                    this.spareArrZ = tem;
                }
                this.pendingAction = 0;
                return;

            case 2: // 获取已承接任务列表
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|01|0", "hero2", "getTaskList",
                        hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("ok 000003");
                System.out.println("rss:" + rs);
                System.out.println("ok 0004");
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        tem = ServerLink.splitString(rs, '§');
                        if (tem != null) {
                            // A first field of "0" means no tasks and "1" means a list follows.
                            // Any other value leaves state unchanged.
                            if (tem[0].equals("0")) {
                                System.out.println("ok 0005");
                                this.buffer = "对不起，你没有接受任务.(按5确定)";
                                this.state = 4;
                            } else if (tem[0].equals("1")) {
                                System.out.println("ok 0005");
                                // Tasks are separated by '|' and their fields by '*'. Each row
                                // stores fields 3, 2 and 1 in that order, so column 2 is what
                                // checkCommonTask later sends.
                                tem2 = ServerLink.splitString(tem[1], '|');
                                System.out.println(" tem2[1]:" + tem[1]);
                                if (tem2 != null) {
                                    System.out.println("ok 001");
                                    this.messageRows = new String[tem2.length][3];
                                    System.out.println("msglist:" + this.messageRows);
                                    this.messageCount = tem2.length;
                                    for (int i = 0; i < tem2.length; i++) {
                                        String[] tem3 = ServerLink.splitString(tem2[i], '*');
                                        this.messageRows[i][0] = tem3[3];
                                        this.messageRows[i][1] = tem3[2];
                                        this.messageRows[i][2] = tem3[1];
                                    }
                                }
                                hero.startScreen.actionCount = 0;
                                this.state = 5;
                            }
                        }
                    } else if (rs.startsWith("no")) {
                        this.buffer = rs.substring(6, rs.length());
                        this.state = 4;
                    }
                } else {
                    this.buffer = "网路连接出错！";
                    this.state = 4;
                }
                this.pendingAction = 0;
                return;

            case 3: // 检查所选任务，完成时发放奖励
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|01|" + this.messageRows[this.hero.startScreen.actionCount][2], "hero2",
                        "checkCommonTask", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                // This is the fallback text kept when the reply is null or has fewer than three
                // '§' fields. The screen still moves to state 7 either way.
                this.buffer = "信息错误!";
                if (rs != null) {
                    System.out.println("rs:::" + rs);
                    tem = ServerLink.splitString(rs, '§');
                    if (tem != null && tem.length > 2) {
                        // A first field of "0" or "1" only shows the server text. Any other value
                        // also applies the reward fields in tem[3].
                        if (tem[0].equals("0") || tem[0].equals("1")) {
                            this.buffer = tem[2] + "(按5确定)";
                        } else {
                            this.buffer = tem[2] + "(按5确定)";
                            if (tem[3] != null) {
                                tem2 = ServerLink.splitString(tem[3], '|');
                                // The reward field is split on '|' as gold, experience, defense, a
                                // flag, level and max experience. For example, "500|20|3|0|12"
                                // adds 500 gold, 20 experience and 3 defense, sets level to 12,
                                // and leaves inSiege and expMax untouched because the flag is not
                                // "1".
                                hero.startScreen.gold += Integer.parseInt(tem2[0]);
                                hero.startScreen.expCurrent += Integer.parseInt(tem2[1]);
                                hero.startScreen.defense += Integer.parseInt(tem2[2]);
                                if (tem2[3].equals("1")) {
                                    hero.startScreen.inSiege = true;
                                    hero.startScreen.expMax = Integer.parseInt(tem2[5]);
                                }
                                hero.startScreen.level = Integer.parseInt(tem2[4]);
                            }
                        }
                    }
                }
                // The cursor and nextAction are reset whatever the reply was, and the result
                // screen is always shown.
                hero.startScreen.actionCount = 0;
                this.state = 7;  // 显示结果
                hero.startScreen.nextAction = 0;
                this.pendingAction = 0;
                return;

            case 4: // 获取任务信息
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|02|0|" + hero.startScreen.level, "hero2",
                        "getTaskInfo", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs ::::" + rs);
                tem = ServerLink.splitString(rs, '§');
                System.out.println("tem2.length :" + tem.length);
                if (tem != null) {
                    // A reply with fewer than two '§' fields is treated as a plain message and
                    // shown as it is.
                    if (tem.length < 2) {
                        this.buffer = tem[0];
                        this.state = 4;
                        this.pendingAction = 0;
                        return;
                    }
                    this.state = 1;  // 显示任务信息询问界面
                    this.pendingAction = 0;
                    this.spareArrZ = tem;
                    System.out.println("tem.length:" + this.spareArrZ.length);
                    // Field 4 of the task-info reply is the text shown before the player accepts.
                    this.buffer = this.spareArrZ[4] + "(按5接受任务，右键退出)";
                } else {
                    return;
                }
                this.state = 1;
                this.pendingAction = 0;
        }
    }

    private void paintMenu2(Graphics g) {
        switch (this.state) {
            case 0:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, this.message, g);
                return;

            case 1:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, this.message, g);
                return;

            case 2:  // 是/否选择
                hero.startScreen.drawToggle(1, g);
                return;
        }
    }

    private void handleKeyMenu(int keyCode) {
        switch (keyCode) {
            case 53:
            case -5:
                if (this.state == 0) {  // 显示是/否选择
                    this.options = new String[]{"是", "否"};
                    this.state = 2;
                    this.hero.startScreen.actionCount = 0;
                    return;
                }
                if (this.state == 1) {
                    closeScreen();
                    return;
                }
                if (this.state == 2) {  // 确认选择结果
                    // In the yes/no prompt, 0 ("是") queues request 1 and 1 ("否") returns to state
                    // 0. Other actionCount values do nothing here.
                    switch (this.hero.startScreen.actionCount) {
                        case 0:
                            this.pendingAction = 1;
                            return;

                        case 1:
                            this.state = 0;
                            return;
                    }
                }
                return;

            case -7:
                // closeScreen sets state to 110, so the state 2 check below cannot also fire on
                // the same key press.
                if (this.state == 1 || this.state == 0) {
                    closeScreen();
                }
                if (this.state == 2) {
                    this.state = 0;
                }
                return;

            case -2:
                if (this.state == 1 || this.state == 0) {
                    this.hero.startScreen.cursorRow++;
                    return;
                }
                if (this.state == 2) {
                    this.hero.startScreen.actionCount++;
                }
                return;

            case -1:
                if (this.state == 1 || this.state == 0) {
                    this.hero.startScreen.cursorRow--;
                    return;
                }
                if (this.state == 2) {
                    this.hero.startScreen.actionCount--;
                }
                return;

            default:
                return;
        }
    }

    /**
     * This leaves the screen by setting state 110, resetting the shared cursor and message, and
     * showing screen 8.
     */
    private void closeScreen() {
        this.state = 110;
        this.hero.startScreen.screenMode = 1;
        this.hero.startScreen.cursorRow = 0;
        this.message = null;
        this.hero.showScreen(8);
    }
}
