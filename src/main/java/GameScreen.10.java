import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends FullCanvas implements CommandListener, Runnable {
    boolean ready = false;
    int mode;
    String[] messageLines = null;
    boolean loadingTasks = true;
    String text = "";
    boolean visible;
    int offset;
    Image bgImage;
    Image barImage;
    Image alertIcon;
    Image menuImage;
    Image backgroundImage;
    Image buttonImage;
    Image arrowImage;
    Image frameImage;
    Image frameImage2;
    Image badgeImage;
    Image coinImage;
    Image altIcon1;
    Image altIcon2;
    Image altIcon3;
    int cursor;
    int gameResult;
    int frame;
    Hero hero;
    String sessionId;
    String guildName;
    int userId;
    int guildId;
    int applyMode = 1;
    int posX;
    int posY;
    int gameLevel = 1;
    String[][] taskList;
    /**
     * "0" for these three ids means no city fight is active; resetPk restores these values.
     */
    String cityId = "0";
    String pkId = "0";
    String pkSide = "0";
    /**
     * One row of five stats; loadCityInfo fills only the first four.
     */
    int[][] pkStats = new int[1][5];
    String[] pkInfo = {"0", "0", "0", "0"};
    int[] formation = {0, 0, 0};
    int choice = 0;
    int screenId = 100;
    int subState = 0;
    public Image panelEdge = null;
    public Image panelBack = null;
    public Image choiceOffImage = null;
    public Image choiceOnImage = null;
    boolean waitingReply = false;
    private boolean connected = true;
    /**
     * Grows from 0 to 78 in steps of 13 while a popup opens; opened is true once it reaches 78.
     */
    public int openWidth = 0;
    public boolean opened = true;
    public String pendingText = null;
    public boolean pending = false;
    /**
     * 1 while a server request started by this class is in progress, 0 otherwise.
     */
    public int requesting = 0;
    public String serverUrl = null;

    final void drawPopupLines(int position, int startIndex, String[] lines, Graphics g) {
        int clipY = 0;
        int panelY = 0;
        int textY = 0;
        switch (position) {
            case 1:
                clipY = 138;
                panelY = 133;
                textY = 148;
                break;
            case 2:
                clipY = 72;
                panelY = 66;
                textY = 82;
                break;
            default:
                break;
        }
        // the panel widens step by step until it is fully open
        if (openWidth < 78) {
            // The flag stays false until the same call that brings the width to 78, so that frame
            // is already drawn with the full-height clip.
            opened = false;
            openWidth += 13;
            // Each call adds 13, so the panel is fully open after six frames (13, 26 … 78); at 78
            // the clip starts at x 0 and is 175 wide.
            g.setClip(78 - openWidth, clipY, 19 + 2 * openWidth, 65);
        }
        if (openWidth >= 78) {
            g.setClip(78 - openWidth, panelY, 19 + 2 * openWidth, 75);
            opened = true;
        }
        g.drawImage(panelBack, 8, panelY, 20);
        g.drawImage(panelEdge, 78 - openWidth, panelY, 20);
        g.drawImage(panelEdge, 89 + openWidth, panelY, 20);
        g.setColor(0, 0, 0);
        // The width was raised before this point, so the text clip is never narrower than 14
        // pixels (2*13-12).
        g.setClip(78 - openWidth + 19, textY, 2 * openWidth - 12, 47);
        hero.textPainter.drawLines(startIndex, textY, lines, g, hero.gameScreen.lineHeight + 5, 2);
        // Asks for another frame so the opening animation keeps advancing without input.
        repaint();
    }

    final void drawChoice(int position, Graphics g) {
        int y = 0;
        switch (position) {
            case 1:
                y = 148;
                break;
            case 2:
                y = 82;
                break;
            default:
                break;
        }
        // The choice is clamped to 0 or 1 so that an out-of-range value still picks one of the two
        // images.
        if (choice < 0) {
            choice = 0;
        } else if (choice > 1) {
            choice = 1;
        }
        g.setClip(131, y, 23, 41);
        Image image;
        if (choice == 0) {
            image = choiceOffImage;
        } else {
            if (choice != 1) {
                return;
            }
            image = choiceOnImage;
        }
        g.drawImage(image, 131, y, 20);
    }

    final void drawPopupText(int position, String message, Graphics g) {
        int clipY = 0;
        int panelY = 0;
        int textY = 0;
        switch (position) {
            case 1:
                clipY = 138;
                panelY = 133;
                textY = 148;
                break;
            case 2:
                clipY = 72;
                panelY = 66;
                textY = 82;
                break;
            default:
                break;
        }
        if (openWidth < 78) {
            openWidth += 13;
            g.setClip(78 - openWidth, clipY, 19 + 2 * openWidth, 65);
            opened = false;
        }
        if (openWidth >= 78) {
            g.setClip(78 - openWidth, panelY, 19 + 2 * openWidth, 75);
            opened = true;
        }
        g.drawImage(panelBack, 8, panelY, 20);
        g.drawImage(panelEdge, 78 - openWidth, panelY, 20);
        g.drawImage(panelEdge, 89 + openWidth, panelY, 20);
        g.setColor(0, 0, 0);
        g.setClip(78 - openWidth + 19, textY, 2 * openWidth - 12, 47);
        hero.textPainter.drawWrapped(textY, hero.textPainter.wrap(message, 19, 119), g);
        g.setClip(78 - openWidth + 19, textY, 2 * openWidth - 12, 47);
        // Same clamp as drawChoice; the choice icon is drawn at the text's y position.
        if (choice < 0) {
            choice = 0;
        } else if (choice > 1) {
            choice = 1;
        }
        if (choice == 0) {
            g.drawImage(choiceOffImage, 131, textY, 20);
        } else if (choice == 1) {
            g.drawImage(choiceOnImage, 131, textY, 20);
        }
        repaint();
    }

    final void downloadApp() {
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1", "ok|01|99",
                "hero2", "getTaskList", serverUrl, hero.gameScreen.sessionId)) != null) {
            if (result.startsWith("ok")) {
                // Reply fields are split on '§'. A first field of "0" means the second field is a
                // message; otherwise it is a table of four columns.
                String[] parts = ServerLink.splitString(result, '\u00a7');
                if (parts[0].equals("0")) {
                    showMessage(parts[1]);
                } else {
                    taskList = hero.serverLink.splitStringTable(parts[1], 4, '|', '*');
                    // Only a successful table load clears the loading flag; every reply, including
                    // errors, resets subState to 0.
                    loadingTasks = false;
                }
            } else {
                showMessage(ServerLink.splitString(result, '\u00a7')[0]);
                subState = 0;
            }

            subState = 0;
        } else {
            showMessage("\u7f51\u7edc\u4f20\u8f93\u51fa\u9519");
            subState = 0;
        }
    }

    private String getDownloadDescription() {
        String result = null;

        try {
            // The flag is cleared both after the request and in the catch block, so it never stays
            // at 1 after this method.
            requesting = 1;
            result = hero.serverLink.postRequest("ioCent", "" + userId, "1", "ok", "hero2", "systemMessage", serverUrl, "no");
            requesting = 0;
        } catch (Exception e) {
            requesting = 0;
        }

        // Drops the first six characters of the reply. A null reply, including one caused by an
        // exception, yields the fixed fallback text.
        return result != null ? result.substring(6, result.length()) : "\u4e0b\u8f7d\u516c\u544a\u4fe1\u606f\u5931\u8d25\u3002";
    }

    public final String requestExit() {
        // Sends the current position as "ok|02|x|y" and returns the raw reply, which is null when
        // the request fails.
        String result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1",
                new StringBuffer().append("ok|02|").append(posX).append("|").append(posY).toString(), "hero2",
                "exitApp2", serverUrl, sessionId);
        return result;
    }

    public final String parseLoginResult(String response) {
        String message = null;
        if (response != null) {
            // Replies of six characters or fewer are treated as malformed; longer ones carry their
            // code after the first six characters.
            if (response.length() > 6) {
                String code;
                if ((code = response.substring(6, response.length())).equals("NoVi")) {
                    message = "\u8be5\u5e10\u53f7\u5df1\u7ecf\u88ab\u767b\u9646\uff01\u8bf7\u4e0e\u6211\u4eec\u8054\u7cfb\uff0c\u53ca\u65f6\u627e\u56de\u8d26\u53f7\uff01";
                } else if (code.equals("NoPoint")) {
                    message = "\u8be5\u5e10\u53f7\u5269\u4f59\u7684\u70b9\u6570\u4e0d\u8db3\uff01\u4e0d\u80fd\u6b63\u5e38\u8fdb\u884c\u6e38\u620f\uff01\u8bf7\u53ca\u65f6\u5145\u503c\uff01";
                } else {
                    message = response.substring(6, response.length());
                }
            } else {
                message = "\u8fd4\u56de\u6570\u636e\u4e0d\u6b63\u786e\uff01\u8bf7\u9000\u51fa\u540e\u91cd\u65b0\u767b\u9646\uff01";
            }
        }

        // A null response reaches here with a null message; the pause and screen change below
        // happen in every case.
        showMessage(message);
        pauseBeforeExit();
        return message;
    }

    private void pauseBeforeExit() {
        if (hero.gameScreen.connected) {
            hero.gameScreen.connected = false;
        }

        try {
            // Blocks the calling thread for three seconds. An interrupt only cuts the wait short;
            // the screen still changes.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }

        hero.showScreen(0);
    }

    private void clearPendingState() {
        pendingText = null;
        pending = false;
        waitingReply = false;
        // Restores the connected flag that pauseBeforeExit clears.
        connected = true;
        hero.battleLoader.reset();
    }

    public final void drawMenu(Graphics g) {
        g.drawImage(hero.gameScreen.backgroundImage, 0, 0, 20);
        try {
            // The menu images are loaded once and kept; a load failure is printed and drawing
            // continues.
            if (hero.gameScreen.menuItemImage == null) {
                hero.gameScreen.menuItemImage = Image.createImage("/image/Menu2.png");
            }

            if (hero.gameScreen.menuBarImage == null) {
                hero.gameScreen.menuBarImage = Image.createImage("/image/Menu4.png");
            }

            if (hero.gameScreen.menuFootImage == null) {
                hero.gameScreen.menuFootImage = Image.createImage("/image/Menu6.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        g.drawImage(hero.gameScreen.menuBarImage, 11, 11, 20);
        g.drawImage(hero.gameScreen.menuItemImage, 9, 37, 20);
        int y = 60;

        // Five bars at y = 60, 82, 104, 126 and 148; the footer at 173 follows the last one.
        for (int i = 0; i < 5; ++i) {
            g.drawImage(hero.gameScreen.menuBarImage, 11, y, 20);
            y += 22;
        }

        g.drawImage(hero.gameScreen.menuFootImage, 9, 173, 20);
    }

    final void requestCPK() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok\u00a703\u00a72\u00a7").append(hero.gameScreen.pkTeam).append("\u00a7")
                .append(hero.gameScreen.pkCity).toString(), "hero2", "cityPK", serverUrl, hero.gameScreen.sessionId)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                showMessage(parts[0]);
                subState = 0;
            } else {
                showMessage(ServerLink.splitString(result, '\u00a7')[0]);
                subState = 0;
            }
        }

        requesting = 0;
    }

    final void loadCityInfo() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok\u00a702\u00a74\u00a7").append(cityId).toString(), "hero2", "cityPK",
                serverUrl, hero.gameScreen.sessionId)) != null && result.startsWith("ok")) {
            String[] parts = ServerLink.splitString(result, '\u00a7');
            showMessage(parts[0]);
            String[] values = ServerLink.splitString(parts[1], '|');
            // Only the first four of the five stat slots are filled from the reply; slot 4 keeps
            // its previous value.
            pkStats[0][0] = Integer.parseInt(values[0]);
            pkStats[0][1] = Integer.parseInt(values[1]);
            pkStats[0][2] = Integer.parseInt(values[2]);
            pkStats[0][3] = Integer.parseInt(values[3]);
            // A side other than "1" or "2" leaves subState as it was.
            if (pkSide.equals("1")) {
                subState = 347;
            } else if (pkSide.equals("2")) {
                subState = 0;
                showPkWait();
            }
        }
        requesting = 0;
    }

    final void applyCityPk() {
        requesting = 1;
        String result;
        String[] parts;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|04|").append(guildName).append("|").append(guildId).append("|")
                .append(applyMode).append("|").append(cityId).toString(), "hero2", "CapplyPK", serverUrl,
                hero.gameScreen.sessionId)) != null && result.startsWith("ok")
                && Integer.parseInt((parts = ServerLink.splitString(result, '\u00a7'))[0]) > 0) {
            // A positive first field is taken as the new pk id; any other reply leaves pkId and
            // subState unchanged.
            pkId = parts[0];
            subState = 342;
        }
        requesting = 0;
    }

    final void checkPkStart() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|01|").append(pkId).toString(), "hero2", "isCPKstart", serverUrl,
                hero.gameScreen.sessionId)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                switch (Integer.parseInt(parts[0])) {
                    case 1:
                        pkInfo[0] = parts[1];
                        pkInfo[1] = parts[2];
                        pkInfo[2] = parts[3];
                        pkInfo[3] = parts[4];
                        // The battle is created before its roster is assigned, because the roster
                        // is written onto hero.battle.
                        hero.battle = new Battle(hero);
                        hero.gameScreen.prepareBattle();
                        hero.battle.roster = hero.battleLoader.buildRoster(formation);
                        subState = 0;
                        screenId = 34;
                        subState = 343;
                        break;
                    case 2:
                        resetPk();
                        showMessage("\u606d\u559c\u8d35\u5e2e\u6d3e\u5728\u57ce\u6218\u4e2d\u6210\u529f\u62b5\u5fa1\u5916\u654c\u653b\u57ce\uff01");
                        break;
                    default:
                        break;
                }
            } else {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                resetPk();
                showMessage(parts[0]);
            }
        }
        requesting = 0;
    }

    final void checkPkResult() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|03|").append(pkId).append("|").append(posX).append("|").append(cityId)
                .toString(), "hero2", "ClientcheckCPK", serverUrl, hero.gameScreen.sessionId)) != null
                && result.startsWith("ok")) {
            String[] parts = ServerLink.splitString(result, '\u00a7');
            switch (Integer.parseInt(parts[1])) {
                case 1:
                case 2:
                    posX = Integer.parseInt(parts[2]);
                    posY = Integer.parseInt(parts[3]);
                    showMessage(parts[4]);
                    // Resetting the width to 0 makes the next popup play its opening animation
                    // from the start.
                    openWidth = 0;
                    break;
                default:
                    break;
            }
            // Field 5 is read only when field 1 is not "0".
            if (!parts[1].equals("0")) {
                switch (Integer.parseInt(parts[5])) {
                    case 0:
                        // Result 0 means the fight goes on; the side chosen earlier decides
                        // between state 342 and the wait state.
                        switch (Integer.parseInt(pkSide)) {
                            case 1:
                                subState = 342;
                                break;
                            case 2:
                                subState = 0;
                                showPkWait();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        if (pkSide.equals("1")) {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                        } else {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u672a\u80fd\u653b\u9677\u57ce\u6c60");
                        }
                        // Results 1 and 2 end the city fight; the message depends only on pkSide.
                        resetPk();
                        break;
                    case 2:
                        if (pkSide.equals("1")) {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u672a\u80fd\u5b88\u4f4f\u57ce\u6c60");
                        } else {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u653b\u9677\u4e86\u57ce\u6c60");
                        }
                        resetPk();
                        break;
                    default:
                        break;
                }
            }
        }
        requesting = 0;
    }

    /**
     * Returns every city-PK field to its initial value and sends the player back to screen 1.
     */
    private void resetPk() {
        cityId = "0";
        pkId = "0";
        pkSide = "0";
        pkStats = new int[1][5];
        // Fresh arrays replace the old ones, so any earlier reference to pkStats or pkInfo keeps
        // its old values.
        pkInfo = new String[]{"0", "0", "0", "0"};
        subState = 0;
        refreshMenu();
        screenId = 1;
    }

    private void showPkWait() {
        // State 341 is the wait state used by the city-PK flow.
        subState = 341;
    }

    final void fetchPk() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|04|").append(cityId).append("|").append(guildName).append("|")
                .append(guildId).append("|").append(applyMode).toString(), "hero2", "getCPK", serverUrl,
                hero.gameScreen.sessionId)) != null && result.startsWith("ok")) {
            String[] parts = ServerLink.splitString(result, '\u00a7');
            // 1 and 2 end the fight with a fixed message, 3 waits, and 4 starts the battle with
            // the ids and info from fields 1 to 5.
            switch (Integer.parseInt(parts[0])) {
                case 1:
                    resetPk();
                    showMessage("\u9632\u5b88\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                    break;
                case 2:
                    resetPk();
                    showMessage("\u653b\u57ce\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u6218\u80dc\u9632\u5b88\u65b9\u83b7\u5f97\u4e86\u57ce\u6c60");
                    break;
                case 3:
                    subState = 0;
                    showPkWait();
                    break;
                case 4:
                    pkId = parts[1];
                    pkInfo[0] = parts[2];
                    pkInfo[1] = parts[3];
                    pkInfo[2] = parts[4];
                    pkInfo[3] = parts[5];
                    hero.battle = new Battle(hero);
                    hero.gameScreen.prepareBattle();
                    hero.battle.roster = hero.battleLoader.buildRoster(formation);
                    hero.gameScreen.screenId = 34;
                    subState = 343;
                    // Cleared so the new battle screen does not stay waiting on an earlier reply.
                    hero.gameScreen.waitingReply = false;
                    break;
                default:
                    break;
            }
        }
        requesting = 0;
    }

    final void sendSkills(String[][] skills) {
        ServerLink link;
        String action;
        String user;
        String flag;
        StringBuffer buffer;
        String separator;
        if (hero.battle.side == 1) {
            link = hero.serverLink;
            action = "ioCent";
            user = String.valueOf(hero.gameScreen.userId);
            flag = "0";
            // Side 1 sends the pk id and posY, and uses "$" before the stat appended below; other
            // sides send "|" instead.
            buffer = new StringBuffer().append("ok|04|1|").append(pkId).append("|").append(hero.gameScreen.posY).append("|")
                    .append(String.valueOf(hero.gameScreen.baseStats[4] + hero.gameScreen.bonusStats[4]
                            + hero.gameScreen.itemStats[4]));
            separator = "$";
        } else {
            String names = skills[0][0];
            // Names are joined with '+', stopping at the first empty name; rows "A", "B", "" give
            // "A+B". Row 0 is always used, even when empty.
            for (int i = 1; i < skills.length && !skills[i][0].equals(""); i++) {
                names = new StringBuffer().append(names).append("+").append(skills[i][0]).toString();
            }
            link = hero.serverLink;
            action = "ioCent";
            user = String.valueOf(hero.gameScreen.userId);
            flag = "0";
            buffer = new StringBuffer().append("ok|05|0|").append(hero.gameScreen.playerName).append("|")
                    .append(String.valueOf(hero.gameScreen.baseStats[5] + hero.gameScreen.bonusStats[5]
                            + hero.gameScreen.itemStats[5])).append("|").append(names);
            separator = "|";
        }
        // Each stat sent is base + bonus + item at the same index, for example 10 + 3 + 2 = 15.
        String result = link.postRequest(action, user, flag,
                buffer.append(separator).append(String.valueOf(hero.gameScreen.baseStats[7]
                        + hero.gameScreen.bonusStats[7] + hero.gameScreen.itemStats[7])).toString(), "hero2",
                "CPKsendJN", serverUrl, hero.gameScreen.sessionId);
        if (result != null && result.startsWith("ok")) {
            // Only an "ok" reply moves to state 343; otherwise subState is left unchanged.
            hero.gameScreen.subState = 343;
        }
    }

    final void reportPkWin() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|03|").append(posX).append("|").append(posY).append("|").append(cityId)
                .toString(), "hero2", "cityPkwin", serverUrl, hero.gameScreen.sessionId)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                // 0 returns to the menu in the wait state; 1 and 2 end the fight. A reply that
                // does not start with "ok" also resets, showing its first field.
                switch (Integer.parseInt(parts[0])) {
                    case 0:
                        refreshMenu();
                        screenId = 1;
                        subState = 0;
                        showPkWait();
                        return;
                    case 1:
                        resetPk();
                        showMessage("\u9632\u5b88\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                        return;
                    case 2:
                        resetPk();
                        showMessage("\u653b\u57ce\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u6218\u80dc\u9632\u5b88\u65b9\u83b7\u5f97\u4e86\u57ce\u6c60");
                        return;
                    default:
                        return;
                }
            }
            String[] parts = ServerLink.splitString(result, '\u00a7');
            resetPk();
            showMessage(parts[0]);
        }
    }

    final void reportPkLoss() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|02|").append(cityId).append("|").append(posY).toString(), "hero2",
                "cityPkzlost", serverUrl, hero.gameScreen.sessionId)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                switch (Integer.parseInt(parts[0])) {
                    case 0:
                        refreshMenu();
                        screenId = 1;
                        subState = 0;
                        showPkWait();
                        return;
                    case 1:
                        resetPk();
                        showMessage("\u9632\u5b88\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                        return;
                    case 2:
                        resetPk();
                        showMessage("\u653b\u57ce\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u6218\u80dc\u9632\u5b88\u65b9\u83b7\u5f97\u4e86\u57ce\u6c60");
                        return;
                    default:
                        return;
                }
            }
            String[] parts = ServerLink.splitString(result, '\u00a7');
            resetPk();
            showMessage(parts[0]);
        }
    }

    final void startSmallGame() {
        requesting = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.gameScreen.userId), "1",
                new StringBuffer().append("ok|02|2|").append(gameLevel).toString(), "hero2", "samllGame", serverUrl,
                hero.gameScreen.sessionId)) != null) {
            if (result.startsWith("ok")) {
                // The first '|' field of the reply is the result; only 1 starts the mini game.
                gameResult = Integer.parseInt(ServerLink.splitString(result, '|')[0]);
                if (gameResult == 1) {
                    startMiniGame();
                    // An existing battle is reused; a new one is created only when none exists,
                    // and the roster is rebuilt either way.
                    if (hero.battle == null) {
                        hero.battle = new Battle(hero);
                    }
                    hero.battle.roster = hero.battleLoader.buildRoster(formation);
                    subState = 0;
                }
            }
            requesting = 0;
        }
    }
}
