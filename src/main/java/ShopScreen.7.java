import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

final class ShopScreen implements CommandListener {
    Hero hero;
    private int state = 0;
    private int pendingAction = 0;
    private Form form = null;
    private String amountInput = null;
    private String title = null;
    private int subState = 0;
    private int visibleRows = 0;
    private String[] options = null;
    private int bankMode = 0;
    private String message = null;
    private String[] menuItems = null;
    private int mode = 1;
    private int[][] pointTable = (int[][]) null;
    private int[][] bagCounts = (int[][]) null;
    private int[][] counts2 = (int[][]) null;
    private int kindCount = 0;
    private String label = null;
    private String[] bufferList = null;
    private String[][] goodsList = (String[][]) null;
    private String[][] bagItems = (String[][]) null;
    private String shopName = null;
    String[] labels = null;

    private void paintNotice(Graphics graphics) {
        switch (state) {
            case 0:
            case 10: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawSlidePanel(1, message, graphics);
                break;
            }
            case 1: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawTextPanel(1, "小喇叭为你服务?", graphics);
                break;
            }
        }
    }

    // Key codes: -7 right soft key, -5/53 fire or '5', -2 down, -1 up.
    private void handleKeyInput2(int key) {
        switch (key) {
            case -7: {
                switch (state) {
                    case 0:
                    case 10: {
                        returnToMenu3();
                        break;
                    }
                }
                break;
            }

            case -5:
            case 53: {
                switch (state) {
                    case 0: {
                        // Only rankPoints equal to 1 opens the announcement editor. Any other
                        // value shows the refusal in state 10, and the next select or right soft
                        // key leaves the screen.
                        if (hero.startScreen.rankPoints == 1) {
                            state = 1;
                            subState = 1;
                        } else {
                            state = 10;
                            message = "只有帮主才有访问权限！";
                        }
                        // This resets the row selection so the editor menu starts on its first
                        // entry.
                        hero.startScreen.frameCount = 0;
                        hero.startScreen.actionCount = 0;
                        break;
                    }
                    case 1: {
                        switch (subState) {
                            case 1: {
                                // actionCount is the selected row. Up and down change it with no
                                // bounds here, so only the values 0 and 1 do anything.
                                if (hero.startScreen.actionCount == 0) {
                                    int[] ids = {1};
                                    String[] titles = {"设置城市公告"};
                                    int[] heights = {40};
                                    int[] flags = {0};
                                    String[] values = {""};
                                    form = hero.updateForm.buildForm(ids, "城市公告：", titles, values, heights,
                                            flags, "确定", "返回");
                                    form.setCommandListener(this);
                                    Display.getDisplay(hero).setCurrent(form);
                                    // This marks that the open form belongs to the announcement
                                    // editor. The form's commands arrive through this class's
                                    // CommandListener.
                                    bankMode = 1;
                                    break;
                                } else if (hero.startScreen.actionCount == 1) {
                                    state = 0;
                                }
                            }
                        }
                        // This is a return rather than a break, so the outer key switch ends here.
                        return;
                    }
                    case 10: {
                        returnToMenu3();
                        break;
                    }
                }
                break;
            }
            case -4: {
                break;
            }
            case -2: {
                if (state == 1) {
                    hero.startScreen.actionCount++;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow++;
                    }
                }
                break;
            }
            case -1: {
                if (state == 1) {
                    hero.startScreen.actionCount--;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow--;
                    }
                }
                break;
            }
        }
    }

    private void returnToMenu3() {
        // State 110 is outside every case this class handles, so keys and painting do nothing
        // until the state is set again.
        state = 110;
        hero.startScreen.screenMode = 1;
        message = null;
        menuItems = null;
        hero.startScreen.actionCount = 0;
        hero.startScreen.comboCount = 0;
        options = null;
        hero.showScreen(8);
    }

    private void submitCityAnnouncement() {
        try {
            if (pendingAction == 1) {
                System.out.println("ok --0000");
                // The body is pipe-separated; with playerId 12, deathCount 3, guildRank 2 and the
                // text "hi" it reads "ok|04|12|3|2|hi". amountInput is sent as is, so a '|' inside
                // it adds a field.
                String response = hero.serverLink.postRequest("ioCent",
                        String.valueOf(hero.startScreen.userId), "1",
                        (new StringBuffer()).append("ok|04|")
                                .append(hero.startScreen.playerId).append("|")
                                .append(hero.startScreen.deathCount).append("|")
                                .append(hero.startScreen.guildRank).append("|")
                                .append(amountInput).toString(),
                        "hero2", "setCityPronunciamento",
                        hero.startScreen.sessionKey2,
                        hero.startScreen.sessionKey);

                System.out.println((new StringBuffer()).append("rs ::")
                        .append(response).toString());

                if (response != null) {
                    if (response.startsWith("ok")) {
                        System.out.println("ok ---0011");
                        // This drops the first six characters of the reply. A reply that starts
                        // with "ok" but is shorter than six characters throws here, and the empty
                        // catch then skips the reset of pendingAction, so the request stays
                        // queued.
                        message = response.substring(6, response.length());
                        state = 10;
                    } else if (response.startsWith("no")) {
                        System.out.println("ok ---0012");
                        message = response.substring(6, response.length());
                        state = 10;
                    }
                } else {
                    message = "网络传输出错！";
                    state = 10;
                }
                // This clears the queued request only after a reply was handled. Replies that
                // start with neither "ok" nor "no" still clear it, but they leave state and
                // message unchanged.
                pendingAction = 0;
            }
        } catch (Exception exception) {
        }
    }

    private void fetchCityAnnouncement() {
        try {
            if (pendingAction == 1) {
                System.out.println("ok --0000");
                // This is the same format as the submit request but with code 02 and only two
                // fields after it, for example "ok|02|12|3".
                String response = hero.serverLink.postRequest("ioCent",
                        String.valueOf(hero.startScreen.userId), "1",
                        (new StringBuffer()).append("ok|02|")
                                .append(hero.startScreen.playerId).append("|")
                                .append(hero.startScreen.deathCount).toString(),
                        "hero2", "getCityPronunciamento",
                        hero.startScreen.sessionKey2,
                        hero.startScreen.sessionKey);

                System.out.println((new StringBuffer()).append("rs ::")
                        .append(response).toString());

                if (response != null) {
                    if (response.startsWith("ok")) {
                        System.out.println("ok ---0011");
                        // Both outcomes move to state 1, so a "no" reply is shown in the same
                        // place as a success.
                        message = response.substring(6, response.length());
                        state = 1;
                    } else if (response.startsWith("no")) {
                        System.out.println("ok ---0012");
                        message = response.substring(6, response.length());
                        state = 1;
                    }
                } else {
                    message = "网络传输出错！";
                    state = 1;
                }
                pendingAction = 0;
            }
        } catch (Exception exception) {
        }
    }

    private void paintCityView(Graphics graphics) {
        switch (state) {
            case 0:
            case 11: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawSlidePanel(1, message, graphics);
                break;
            }
            case 1: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawMessagePanel(1, 50, menuItems, graphics);
                break;
            }
            case 2: {
                hero.gameScreen.drawCityInfo(bufferList, graphics);
                break;
            }
        }
    }

    private void handleSelectKey(int key) {
        switch (key) {
            case -7: {
                switch (state) {
                    case 0:
                    case 1:
                    case 2: {
                        returnToHome();
                        break;
                    }
                    // This goes back to the city menu rather than leaving the screen. Row
                    // selection is reset so the single entry is selected.
                    case 11: {
                        hero.startScreen.actionCount = 0;
                        hero.startScreen.comboCount = 0;
                        state = 1;
                        menuItems = new String[]{"查看城市信息"};
                        break;
                    }
                }
                break;
            }
            case -5:
            case 53: {
                switch (state) {
                    case 0: {
                        state = 1;
                        menuItems = new String[]{"查看城市信息"};
                        break;
                    }
                    case 11: {
                        hero.startScreen.actionCount = 0;
                        hero.startScreen.comboCount = 0;
                        state = 1;
                        menuItems = new String[]{"查看城市信息"};
                        break;
                    }
                    case 1: {
                        // Queue the city info request for the network step
                        if (hero.startScreen.actionCount == 0) {
                            pendingAction = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case -2: {
                if (state == 1) {
                    hero.startScreen.actionCount++;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow++;
                    }
                }
                break;
            }
            case -1: {
                if (state == 1) {
                    hero.startScreen.actionCount--;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow--;
                    }
                }
                break;
            }
        }
    }

    private void returnToHome() {
        // This also clears cursorRow, unlike returnToMenu3, so the next screen starts at the top
        // row.
        state = 110;
        hero.startScreen.screenMode = 1;
        hero.startScreen.actionCount = 0;
        hero.startScreen.comboCount = 0;
        hero.startScreen.cursorRow = 0;
        options = null;
        hero.showScreen(8);
    }

    private void fetchCityInfo() {
        switch (pendingAction) {
            case 1: {
                String response = hero.serverLink.postRequest(
                        "ioCent",
                        String.valueOf(hero.startScreen.userId),
                        "1",
                        (new StringBuffer()).append("ok|03|")
                                .append(hero.startScreen.playerId).append("|")
                                .append(hero.startScreen.deathCount).append("|")
                                .append(hero.startScreen.guildRank).toString(),
                        "hero2",
                        "getCityInfo",
                        hero.startScreen.sessionKey2,
                        hero.startScreen.sessionKey);

                System.out.println((new StringBuffer()).append("rs = ")
                        .append(response).toString());

                if (response != null) {
                    if (response.startsWith("ok")) {
                        // The reply is split on the section sign. The view changes to state 2 only
                        // when the split returns a list, otherwise state stays at 1.
                        bufferList = ServerLink.splitString(response, '\u00A7');
                        if (bufferList != null) {
                            state = 2;
                        }
                    } else if (response.startsWith("no")) {
                        // This drops the first six characters of the reply, as in the announcement
                        // calls. State 11 shows the message, and either key from there rebuilds
                        // the one-item menu.
                        message = response.substring(6, response.length());
                        state = 11;
                    }
                } else {
                    message = "访问网络出错！";
                    state = 11;
                }
            }
        }
        // This sits outside the switch, so the queue is cleared even when pendingAction held a
        // value other than 1. There is no try here, so an exception from the request leaves it
        // set.
        pendingAction = 0;
    }

    private void paintShopView(Graphics graphics) {
        switch (state) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 32:
            case 42: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawSlidePanel(1, message, graphics);
                break;
            }
            case 1: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawMessagePanel(1, 75, menuItems, graphics);
                break;
            }
            case 2: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawMessagePanel(1, 65, menuItems, graphics);
                break;
            }
            case 3: {
                hero.startScreen.drawMenu(graphics);
                graphics.setColor(0, 0, 0);
                // This resets the clip to the full 176 by 208 area before the rows are drawn.
                graphics.setClip(0, 0, 176, 208);

                // States 3 and 4 share one column layout. State 3 lists bagItems with counts2
                // under "sell", and state 4 lists goodsList with bagCounts under "retrieve".
                hero.gameScreen.drawBuyRows(
                        (new StringBuffer()).append("店名：").append(shopName).toString(),
                        18, 16, "物品", "卖出", "持有", "价格",
                        125, 153, 18, 61, 90, 130,
                        bagItems, counts2, graphics,
                        hero.startScreen.categoryIndex + 7, visibleRows);
                break;
            }
            case 4: {
                hero.startScreen.drawMenu(graphics);
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, 176, 208);

                hero.gameScreen.drawBuyRows(
                        (new StringBuffer()).append("店名：").append(shopName).toString(),
                        18, 16, "物品", "取回", "持有", "价格",
                        125, 153, 18, 61, 90, 130,
                        goodsList, bagCounts, graphics,
                        hero.startScreen.categoryIndex + 7, visibleRows);
                break;
            }
            case 5: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawMessagePanel(2, 65, options, graphics);
                break;
            }
            // These states show the message without the overlay that the other message states draw
            // first.
            case 31:
            case 41: {
                hero.startScreen.drawSlidePanel(1, message, graphics);
                break;
            }
        }
    }
}
