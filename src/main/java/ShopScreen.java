import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the buy/sell dialogue with a shop NPC. shopSubMode picks the panel: 0 is the opening
 * prompt, 1 the buy/sell menu, 2 the buy list, 3 the sell list, 5 the yes/no confirm, and 11, 21,
 * 22, 31 and 32 are message panels.
 */
final class ShopScreen implements CommandListener {
    Hero midlet;
    private int shopId;
    private int shopSubMode = 0;
    private int subState = 0;
    /* pending server request: 1 = load shop, 2 = commit purchase, 3 = commit sale */
    private int upDownErr = 0;
    private Form inputForm = null;
    private String inputText = null;
    private String inputTitle = null;
    /* which trade the confirm prompt belongs to: 2 = buy, 3 = sell */
    private int actionPage = 0;
    private int inputMode = 0;
    private boolean waiting = false;
    private int pageSize = 0;
    private String[] rightMenuItems = null;
    private int menuIndex = 0;
    private String membershipText = null;
    private String[] rightItems = null;
    private int listIndex = 0;
    private int pageNumber = 1;
    private int listTop = 0;
    private int listEnd = 0;
    /**
     * goodsSlots[i][1] is passed to the limit checks alongside the chosen count of the same row.
     */
    private int[][] goodsSlots = null;
    /**
     * Rows of {item id, chosen quantity}, built in shop-row order.
     */
    private int[][] buyCurrentSlot = null;
    /**
     * Rows of {item id, chosen quantity}, built in bag-row order.
     */
    private int[][] sellCurrentSlot = null;
    private int bagCount = 0;
    private String extraInfo = null;
    /**
     * The running value of the chosen goods: full price when buying, a tenth of the price when
     * selling.
     */
    private int totalMoney = 0;
    private String[] columnTitles = null;
    /**
     * In each shop row, column 2 is the price and column 3 the description.
     */
    private String[][] shopGoods = null;
    /**
     * Bag rows use the same columns as shop rows. Column 2 is the price, which a sale divides by
     * ten.
     */
    private String[][] bagGoods = null;
    private String[][] factionList = null;
    private String[][] memberList = null;
    private String[][] applyList = null;
    private int listCount = 0;
    private String factionName = null;
    private int memberCount = 0;
    private int factionLevel = 0;
    private int factionFunds = 0;
    private int selectedMember = 0;
    private int memberPage = 0;
    private int memberPageCount = 0;
    private String detailText = null;
    private String[][] resultRows = null;
    private String[][] replyRows = null;
    private int replyIndex = 0;
    private int replyCount = 0;
    private int replyState;
    private String selectedItemName = null;
    private int itemCount;
    private String inputBuffer = "";
    private String[][] messageRows = null;
    private String[] messageLines = null;
    private int messageIndex = 0;
    private String[] optionLabels = null;
    private String[] optionValues = null;
    private String[][] rankRows = null;
    private String[][] noticeRows = null;
    private String[] noticeLines = null;
    private String confirmBanner = null;
    private String titleText;
    private String ownerName;
    private String noticeText;
    private int rankIndex;
    private String replyText;
    private int replyCode;
    private int replyValue;
    String[] menuLabels = null;

    /**
     * Each shop visit starts a fresh ShopSession. The counters in startScreen are cleared so the
     * first panel opens with nothing highlighted.
     */
    ShopScreen(Hero midlet) {
        this.midlet = midlet;
        midlet.shopSession = new ShopSession();
        shopId = midlet.startScreen.currentShopId;
        initShop();
        shopSubMode = 0;
        actionPage = 0;
        midlet.startScreen.comboCount = 0;
        midlet.startScreen.actionCount = 0;
        midlet.startScreen.cursorRow = 0;
        midlet.startScreen.frameCount = 0;
        midlet.startScreen.shopActive = true;
    }

    private void paintState(Graphics g) {
        switch (shopSubMode) {
            case 0: case 11: case 21: case 31:
                midlet.startScreen.drawOverlay(g);
                midlet.startScreen.drawSlidePanel(1, membershipText, g);
                break;
            case 1:
                midlet.startScreen.drawOverlay(g);
                midlet.startScreen.drawMessagePanel(1, 65, rightItems, g);
                break;
            case 2: {
                midlet.startScreen.drawMenu(g);
                g.setColor(0, 0, 0);
                // Restores the full 176×208 clip before the goods rows are drawn.
                g.setClip(0, 0, 176, 208);
                midlet.gameScreen.drawShopRowsWithMoney(1, selectedItemName, 18, 16, "物品", "购买", "持有", "价格",
                        125, 153, 18, 61, 90, 130, shopGoods, buyCurrentSlot, goodsSlots, 31, g,
                        midlet.startScreen.categoryIndex + 7, pageSize);
                break;
            }
            case 3: {
                midlet.startScreen.drawMenu(g);
                g.setColor(0, 0, 0);
                g.setClip(0, 0, 176, 208);
                midlet.gameScreen.drawShopRowsWithMoney(2, selectedItemName, 18, 16, "物品", "卖出", "持有", "价格",
                        125, 153, 18, 61, 90, 130, bagGoods, sellCurrentSlot, goodsSlots, 31, g,
                        midlet.startScreen.categoryIndex + 7, pageSize);
                break;
            }
            case 5:
                midlet.startScreen.drawTextPanel(2, "是否完成交易?", g);
                break;
            case 22: case 32:
                midlet.startScreen.drawSlidePanel(1, membershipText, g);
                break;
        }
    }

    private void handleCommand(int keyCode) {
        switch (keyCode) {
            case -7:
                switch (shopSubMode) {
                    case 0:
                    case 1:
                        resetTrade();
                        break;
                    case 2:
                        totalMoney = 0;
                        shopSubMode = 1;
                        buyCurrentSlot = null;
                        goodsSlots = null;
                        // falls through: the sell counts are cleared as well
                    case 3:
                        totalMoney = 0;
                        shopSubMode = 1;
                        sellCurrentSlot = null;
                        goodsSlots = null;
                        break;
                    case 5:
                        if (actionPage == 2)
                            shopSubMode = 2;
                        if (actionPage == 3)
                            shopSubMode = 3;
                        break;
                    case 21:
                        shopSubMode = 1;
                        rightItems = new String[]{"买物品", "卖物品"};
                        break;
                    case 22:
                        shopSubMode = 2;
                        break;
                    case 32:
                        shopSubMode = 3;
                        break;
                }
                // Every back action clears the highlighted row, so the next list or menu opens at
                // its top.
                midlet.startScreen.actionCount = 0;
                break;
            case -5:
            // Key code 53 (Canvas.KEY_NUM5) acts the same as -5.
            case 53:
                switch (shopSubMode) {
                    case 0:
                        // Queues the shop load. The return skips the actionCount reset at the end
                        // of this key branch, as do all the other returns.
                        upDownErr = 1;
                        rightItems = new String[]{"买物品", "卖物品"};
                        return;
                    case 1:
                        // In the buy/sell menu, actionCount 0 is buy and 1 is sell.
                        if (midlet.startScreen.actionCount == 0) {
                            midlet.startScreen.actionCount = 0;
                            midlet.startScreen.comboCount = 0;
                            shopSubMode = 2;
                            totalMoney = 0;
                            goodsSlots = matchRows(shopGoods, bagGoods);
                            buyCurrentSlot = toIdTable(shopGoods.length, shopGoods);
                            // bagCount starts at the number of rows in the bag and is 0 when the
                            // bag is null. It is the figure tryIncrease checks against 99.
                            bagCount = bagGoods != null ? bagGoods.length : 0;
                            // pageSize is the smaller of 3 and the row count minus one. Six goods
                            // give 3, and three goods give 2.
                            if ((shopGoods.length - 1) > 3)
                                pageSize = 3;
                            else
                                pageSize = shopGoods.length - 1;
                        } else if (midlet.startScreen.actionCount == 1) {
                            // A null bag means there is nothing to sell, so panel 31 explains this
                            // instead of opening the sell list.
                            if (bagGoods != null) {
                                shopSubMode = 3;
                                midlet.startScreen.actionCount = 0;
                                midlet.startScreen.comboCount = 0;
                                totalMoney = 0;
                                goodsSlots = toIdValueTable(bagGoods.length, bagGoods);
                                sellCurrentSlot = toIdTable(bagGoods.length, bagGoods);
                                if ((bagGoods.length - 1) > 3)
                                    pageSize = 3;
                                else
                                    pageSize = bagGoods.length - 1;
                            } else {
                                shopSubMode = 31;
                                membershipText = "玩家身上没有任何物品！";
                            }
                        }
                        return;
                    case 2:
                        // A purchase costing more than the gold held is refused before the confirm
                        // prompt appears.
                        if (totalMoney > midlet.startScreen.gold) {
                            shopSubMode = 21;
                            membershipText = "你身上的金币数额不够！";
                        } else {
                            rightMenuItems = new String[]{"是", "否"};
                            shopSubMode = 5;
                            actionPage = 2;
                        }
                        break;
                    case 3:
                        // A sale is refused when it would push gold past 5,000,000. For example,
                        // 4,990,000 gold plus a 20,000 sale gives 5,010,000, which is refused.
                        if (totalMoney + midlet.startScreen.gold > 5000000) {
                            shopSubMode = 31;
                            membershipText = "身上的金币数额超出！";
                        } else {
                            rightMenuItems = new String[]{"是", "否"};
                            shopSubMode = 5;
                            actionPage = 3;
                        }
                        break;
                    case 5:
                        // actionCount is the highlighted answer here: 0 is "是" (yes) and 1 is "否"
                        // (no), in the order of rightMenuItems.
                        switch (midlet.startScreen.actionCount) {
                            case 0:
                                if (actionPage == 2) {
                                    if (shopId == 1)
                                        midlet.startScreen.canExit = true;
                                    String upstr = "";
                                    int num = 0;
                                    // Builds "@id@qty" for every row with a nonzero count, padding
                                    // quantities under 10 to two digits. num grows by two per
                                    // item. For rows {12,3} and {40,15} this gives "@12@03@40@15",
                                    // num 4 and extraInfo "ok@04@12@03@40@15".
                                    for (int i = 0; i < buyCurrentSlot.length; i++) {
                                        if (buyCurrentSlot[i][1] != 0) {
                                            upstr += (buyCurrentSlot[i][1] < 10) ? ("@" + buyCurrentSlot[i][0] + "@0" + buyCurrentSlot[i][1]) : ("@" + buyCurrentSlot[i][0] + "@" + buyCurrentSlot[i][1]);
                                            num += 2;
                                        }
                                    }
                                    System.out.println("buy goods_String :::" + upstr);
                                    // If no quantity was chosen, no request is queued and a
                                    // message is shown instead.
                                    if (num == 0) {
                                        membershipText = "你没有购买任何物品！";
                                        shopSubMode = 21;
                                    } else {
                                        extraInfo = (num < 10) ? ("ok@0" + num + upstr) : ("ok@" + num + upstr);
                                        // Queues the purchase, and submitTrade sends it. Only 2
                                        // makes the server call a buy.
                                        upDownErr = 2;
                                    }
                                    System.out.println("upStr ::" + extraInfo);
                                }
                                if (actionPage == 3) {
                                    if (shopId == 1)
                                        midlet.startScreen.canExit = true;
                                    String upstr = "";
                                    int num = 0;
                                    for (int i = 0; i < sellCurrentSlot.length; i++) {
                                        if (sellCurrentSlot[i][1] != 0) {
                                            upstr += (sellCurrentSlot[i][1] < 10) ? ("@" + sellCurrentSlot[i][0] + "@0" + sellCurrentSlot[i][1]) : ("@" + sellCurrentSlot[i][0] + "@" + sellCurrentSlot[i][1]);
                                            num += 2;
                                        }
                                    }
                                    if (num == 0) {
                                        membershipText = "你没有出售任何物品！";
                                        shopSubMode = 31;
                                    } else {
                                        extraInfo = (num < 10) ? ("ok@0" + num + upstr) : ("ok@" + num + upstr);
                                        upDownErr = 3;
                                    }
                                    System.out.println("upStr ::" + extraInfo);
                                }
                                break;
                            case 1:
                                shopSubMode = 1;
                                break;
                        }
                        break;
                    case 11:
                        resetTrade();
                        return;
                    case 21:
                        shopSubMode = 1;
                        rightItems = new String[]{"买物品", "卖物品"};
                        return;
                    case 22:
                        shopSubMode = 2;
                        return;
                    case 31:
                        shopSubMode = 1;
                        return;
                    case 32:
                        shopSubMode = 3;
                        return;
                    default:
                        return;
                }
                // Only the buy list, sell list and confirm panels reach this line and clear the
                // highlight.
                midlet.startScreen.actionCount = 0;
                break;
            case -4:
                switch (shopSubMode) {
                    case 2: {
                        // The selected row is comboCount plus actionCount. It indexes the goods
                        // table and both slot tables directly, so all three must have the same row
                        // order.
                        int index = midlet.startScreen.comboCount + midlet.startScreen.actionCount;
                        String upInfo = tryIncrease(bagCount, 99, goodsSlots[index][1], buyCurrentSlot[index][1], 10, "背包");
                        System.out.println("Shop Buy UPVInfo = " + upInfo);
                        if (upInfo != null) {
                            String[] rs = ServerLink.splitString(upInfo, '|');
                            // A reply with a single field is a refusal message, shown in panel 22.
                            // Otherwise field 0 set to 1 means add one unit.
                            if (rs.length == 1) {
                                shopSubMode = 22;
                                membershipText = rs[0];
                                return;
                            }
                            int i = Integer.parseInt(rs[0]);
                            int k = Integer.parseInt(rs[1]);
                            if (i == 1) {
                                buyCurrentSlot[index][1]++;
                                // Column 2 of a shop row is the unit price. totalMoney stays equal
                                // to the sum of price × chosen count, because the decrease path
                                // subtracts the same amount.
                                totalMoney += Integer.parseInt(shopGoods[index][2]);
                                System.out.println("Shop Buy Cost =" + totalMoney);
                            }
                            if (k == 1) {
                                /* the item takes a new bag slot */
                                bagCount++;
                            }
                        }
                        break;
                    }
                    case 3: {
                        int index = midlet.startScreen.comboCount + midlet.startScreen.actionCount;
                        String upInfo = trySellIncrease(goodsSlots[index][1], sellCurrentSlot[index][1]);
                        System.out.println("Shop Sell UpVInfo = " + upInfo);
                        if (upInfo != null) {
                            String[] rs = ServerLink.splitString(upInfo, '|');
                            if (rs.length == 1) {
                                shopSubMode = 22;
                                membershipText = rs[0];
                                return;
                            }
                            int i = Integer.parseInt(rs[0]);
                            int k = Integer.parseInt(rs[1]);
                            if (i == 1) {
                                sellCurrentSlot[index][1]++;
                                /* goods sell for a tenth of their price */
                                totalMoney += Integer.parseInt(bagGoods[index][2]) / 10;
                                System.out.println("Shop Sell Cost =" + totalMoney);
                            }
                            if (k == 1) {
                                bagCount++;
                            }
                        }
                        break;
                    }
                }
                break;
            case -3:
                switch (shopSubMode) {
                    case 2: {
                        int index = midlet.startScreen.comboCount + midlet.startScreen.actionCount;
                        String downInfo = tryDecrease(buyCurrentSlot[index][1], goodsSlots[index][1]);
                        System.out.println("Shop Buy DownVInfo = " + downInfo);
                        if (downInfo != null && downInfo.startsWith("ok")) {
                            String[] rs = ServerLink.splitString(downInfo, '|');
                            int i = Integer.parseInt(rs[0]);
                            int k = Integer.parseInt(rs[1]);
                            if (i == 1) {
                                buyCurrentSlot[index][1]--;
                                totalMoney -= Integer.parseInt(shopGoods[index][2]);
                                System.out.println("Shop Buy cost =" + totalMoney);
                            }
                            if (k == 1) {
                                bagCount--;
                            }
                        }
                        break;
                    }
                    case 3: {
                        int index = midlet.startScreen.comboCount + midlet.startScreen.actionCount;
                        String downInfo = tryDecrease(sellCurrentSlot[index][1], goodsSlots[index][1]);
                        System.out.println("Shop Sell DownVInfo = " + downInfo);
                        if (downInfo != null && downInfo.startsWith("ok")) {
                            String[] rs = ServerLink.splitString(downInfo, '|');
                            int i = Integer.parseInt(rs[0]);
                            int k = Integer.parseInt(rs[1]);
                            if (i == 1) {
                                sellCurrentSlot[index][1]--;
                                totalMoney -= Integer.parseInt(bagGoods[index][2]) / 10;
                                System.out.println("Shop Sell Cost =" + totalMoney);
                            }
                            if (k == 1) {
                                bagCount--;
                            }
                        }
                        break;
                    }
                }
                break;
            case -2:
                switch (shopSubMode) {
                    case 0:
                    case 22:
                        // In text panels the up/down keys move cursorRow, and in lists and menus
                        // they move actionCount.
                        midlet.startScreen.cursorRow++;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        midlet.startScreen.actionCount++;
                        break;
                }
                break;
            case -1:
                switch (shopSubMode) {
                    case 0:
                    case 22:
                        midlet.startScreen.cursorRow--;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        midlet.startScreen.actionCount--;
                        break;
                }
                break;
            // Key code 56 (Canvas.KEY_NUM8) shows column 3 of the highlighted row as a panel.
            // Panels 22 and 32 lead back to the buy and sell lists.
            case 56:
                // These are cleared so the description panel starts from its first line.
                midlet.startScreen.cursorRow = 0;
                midlet.startScreen.frameCount = 0;
                switch (shopSubMode) {
                    case 2:
                        shopSubMode = 22;
                        membershipText = shopGoods[midlet.startScreen.comboCount + midlet.startScreen.actionCount][3];
                        break;
                    case 3:
                        shopSubMode = 32;
                        membershipText = bagGoods[midlet.startScreen.comboCount + midlet.startScreen.actionCount][3];
                        break;
                }
                break;
        }
    }

    /** Clears the trade state and returns to the map screen. */
    private void resetTrade() {
        upDownErr = 0;
        // Neither painter nor the key handler has a case for 110, so the shop stops drawing and
        // reacting until it is rebuilt.
        shopSubMode = 110;
        membershipText = null;
        rightItems = null;
        rightMenuItems = null;
        midlet.startScreen.screenMode = 1;
        factionList = null;
        bagGoods = null;
        shopGoods = null;
        buyCurrentSlot = null;
        sellCurrentSlot = null;
        bagCount = 0;
        totalMoney = 0;
        midlet.showScreen(8);
    }

    /** Sends the pending shop request to the server and applies its reply. */
    private void submitTrade() {
        String rs;
        switch (upDownErr) {
            case 1:
                // The load body is "ok|04|<shop>|<player>|<deathCount>|<map>".
                rs = midlet.serverLink.postRequest("ioCent", String.valueOf(midlet.startScreen.userId), "1", "ok|04|" + shopId + "|" + midlet.startScreen.playerId + "|" + midlet.startScreen.deathCount + "|" + midlet.mapView.mapId, "hero2", "shopNPC", midlet.startScreen.musicEnabled, midlet.startScreen.userName);
                System.out.println("rs::::::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        shopSubMode = 1;
                        /* bag goods and shop goods are separated by '§' */
                        String[] items = ServerLink.splitString(rs, '\u00a7');
                        // Each half is used only when it starts with "ok". Otherwise that list
                        // becomes null, which later means nothing to sell.
                        if (items[0].startsWith("ok")) {
                            String[] bag = ServerLink.splitString(items[0], '#');
                            bagGoods = null;
                            // The preallocated rows are replaced by the split results, so row
                            // length follows what the server sent.
                            bagGoods = new String[bag.length][5];
                            for (int i = 0; i < bag.length; i++)
                                bagGoods[i] = ServerLink.splitString(bag[i], '|');
                        } else {
                            bagGoods = null;
                        }
                        if (items[1].startsWith("ok")) {
                            String[] store = ServerLink.splitString(items[1], '#');
                            shopGoods = null;
                            shopGoods = new String[store.length][4];
                            for (int i = 0; i < store.length; i++)
                                shopGoods[i] = ServerLink.splitString(store[i], '|');
                        } else {
                            shopGoods = null;
                        }
                    } else if (rs.startsWith("no")) {
                        shopSubMode = 11;
                        // The refusal text shown is whatever follows the reply's first six
                        // characters.
                        membershipText = rs.substring(6, rs.length());
                    }
                } else {
                    membershipText = "网络连接出错！";
                }
                // Clearing the request code makes each queued request go out only once.
                upDownErr = 0;
                break;
            case 2:
            case 3: {
                int i = 0;
                if (upDownErr == 2)
                    i = 1;
                else if (upDownErr == 3)
                    i = 2;
                // The trade body is "ok|03|<type>|<total>|<goods>". Type is 1 for buy and 2 for
                // sell, and goods is the string built in the confirm step.
                rs = midlet.serverLink.postRequest("ioCent", String.valueOf(midlet.startScreen.userId), "1", "ok|03|" + i + "|" + (totalMoney) + "|" + extraInfo, "hero2", "goods_pro", midlet.startScreen.musicEnabled, midlet.startScreen.userName);
                System.out.println("rs ::::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] tmp = ServerLink.splitString(rs, '#');
                        bagGoods = null;
                        bagGoods = new String[tmp.length][5];
                        if (!tmp[0].equals("no")) {
                            for (int m = 0; m < tmp.length; m++) {
                                bagGoods[m] = ServerLink.splitString(tmp[m], '|');
                            }
                        }
                        // Gold changes locally by totalMoney only after the server accepts. A
                        // purchase subtracts it and a sale adds it.
                        if (upDownErr == 2)
                            midlet.startScreen.gold -= (totalMoney); else
                            midlet.startScreen.gold += (totalMoney);
                        shopSubMode = 21;
                        membershipText = "交易成功！";
                    } else if (rs.equals("no")) {
                        bagGoods = null;
                        if (upDownErr == 2)
                            midlet.startScreen.gold -= (totalMoney); else
                            midlet.startScreen.gold += (totalMoney);
                        shopSubMode = 21;
                        membershipText = "交易成功！";
                    } else if (rs.startsWith("no")) {
                        membershipText = rs.substring(6, rs.length());
                        bagGoods = null;
                        shopSubMode = 21;
                    }
                } else {
                    membershipText = "网络连接出错！";
                }
                upDownErr = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The same shopSubMode numbers draw different panels here than in paintState. Here, 3 is a
     * message panel and 2 is the faction list.
     */
    private void paintList(Graphics g) {
        switch (shopSubMode) {
            case 0: case 3: case 7: case 22: case 23: case 24: case 31: case 32:
                midlet.startScreen.drawOverlay(g);
                midlet.startScreen.drawSlidePanel(1, membershipText, g);
                break;
            case 1:
                midlet.startScreen.drawOverlay(g);
                midlet.startScreen.drawMessagePanel(1, 65, rightItems, g);
                break;
            case 2:
                midlet.startScreen.drawMenu(g);
                g.setClip(0, 0, 176, 208);
                midlet.gameScreen.drawTwoColumnRows("帮派信息列表", 18, 16, "帮派名", "人数", 18, 61, factionList, 31, g, midlet.startScreen.categoryIndex + 7, 4);
                break;
            case 6:
                midlet.startScreen.drawTextPanel(2, confirmBanner, g);
                break;
            case 21:
                // Shows column 4 of the highlighted faction row.
                midlet.startScreen.drawSlidePanel(1, factionList[midlet.startScreen.comboCount + midlet.startScreen.actionCount][4], g);
                break;
        }
    }
}
