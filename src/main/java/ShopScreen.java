import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Runs the buy/sell dialogue with a shop NPC. shopSubMode picks the panel: 0 is the opening
 * prompt, 1 the buy/sell menu, 2 the buy list, 3 the sell list, 5 the yes/no confirm, and 11, 21,
 * 22, 31 and 32 are message panels.
 */
final class ShopScreen implements CommandListener {
    Hero hero;
    private int cursor;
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
    ShopScreen(Hero hero) {
        this.hero = hero;
        hero.updateForm = new UpdatePage();
        cursor = hero.startScreen.currentShopId;
        selectPrompt();
        shopSubMode = 0;
        actionPage = 0;
        hero.startScreen.listOffset = 0;
        hero.startScreen.selectedRow = 0;
        hero.startScreen.cursorRow = 0;
        hero.startScreen.frameCount = 0;
        hero.startScreen.canExit = true;
    }

    private void paintState(Graphics g) {
        switch (shopSubMode) {
            case 0: case 11: case 21: case 31:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, shopSubMode == 0 ? message : membershipText, g);
                break;
            case 1:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawPopupLines(1, 65, rightItems, g);
                break;
            case 2: {
                hero.startScreen.drawMenu(g);
                g.setColor(0, 0, 0);
                // Restores the full 176×208 clip before the goods rows are drawn.
                g.setClip(0, 0, 176, 208);
                hero.renderer.drawShopRowsWithMoney(1, itemName, 18, 16, "物品", "购买", "持有", "价格",
                        125, 153, 18, 61, 90, 130, shopGoods, buyCurrentSlot, goodsSlots, 31, g,
                        hero.startScreen.fontHeight + 7, pageSize);
                break;
            }
            case 3: {
                hero.startScreen.drawMenu(g);
                g.setColor(0, 0, 0);
                g.setClip(0, 0, 176, 208);
                hero.renderer.drawShopRowsWithMoney(2, itemName, 18, 16, "物品", "卖出", "持有", "价格",
                        125, 153, 18, 61, 90, 130, bagGoods, sellCurrentSlot, goodsSlots, 31, g,
                        hero.startScreen.fontHeight + 7, pageSize);
                break;
            }
            case 5:
                hero.startScreen.drawPopupText(2, "是否完成交易?", g);
                break;
            case 22: case 32:
                hero.startScreen.drawSlidePanel(1, membershipText, g);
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
                hero.startScreen.selectedRow = 0;
                break;
            case -5:
            // Key code 53 (Canvas.KEY_NUM5) acts the same as -5.
            case 53:
                switch (shopSubMode) {
                    case 0:
                        // Queues the shop load. The return skips the selectedRow reset at the end
                        // of this key branch, as do all the other returns.
                        upDownErr = 1;
                        rightItems = new String[]{"买物品", "卖物品"};
                        return;
                    case 1:
                        // In the buy/sell menu, selectedRow 0 is buy and 1 is sell.
                        if (hero.startScreen.selectedRow == 0) {
                            hero.startScreen.selectedRow = 0;
                            hero.startScreen.listOffset = 0;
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
                        } else if (hero.startScreen.selectedRow == 1) {
                            // A null bag means there is nothing to sell, so panel 31 explains this
                            // instead of opening the sell list.
                            if (bagGoods != null) {
                                shopSubMode = 3;
                                hero.startScreen.selectedRow = 0;
                                hero.startScreen.listOffset = 0;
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
                        if (totalMoney > hero.startScreen.gold) {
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
                        if (totalMoney + hero.startScreen.gold > 5000000) {
                            shopSubMode = 31;
                            membershipText = "身上的金币数额超出！";
                        } else {
                            rightMenuItems = new String[]{"是", "否"};
                            shopSubMode = 5;
                            actionPage = 3;
                        }
                        break;
                    case 5:
                        // selectedRow is the highlighted answer here: 0 is "是" (yes) and 1 is "否"
                        // (no), in the order of rightMenuItems.
                        switch (hero.startScreen.selectedRow) {
                            case 0:
                                if (actionPage == 2) {
                                    if (cursor == 1)
                                        hero.startScreen.canExit = true;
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
                                    if (cursor == 1)
                                        hero.startScreen.canExit = true;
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
                hero.startScreen.selectedRow = 0;
                break;
            case -4:
                switch (shopSubMode) {
                    case 2: {
                        // The selected row is listOffset plus selectedRow. It indexes the goods
                        // table and both slot tables directly, so all three must have the same row
                        // order.
                        int index = hero.startScreen.listOffset + hero.startScreen.selectedRow;
                        String upInfo = buildItemReply(bagCount, 99, goodsSlots[index][1], buyCurrentSlot[index][1], 10, "背包");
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
                        int index = hero.startScreen.listOffset + hero.startScreen.selectedRow;
                        String upInfo = buildCheckReply(goodsSlots[index][1], sellCurrentSlot[index][1]);
                        System.out.println("Shop Sell UpVInfo = " + upInfo);
                        if (upInfo != null) {
                            String[] rs = ServerLink.splitString(upInfo, '|');
                            if (rs.length == 1) {
                                shopSubMode = 32;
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
                        int index = hero.startScreen.listOffset + hero.startScreen.selectedRow;
                        String downInfo = buildDecreaseReply(buyCurrentSlot[index][1], goodsSlots[index][1]);
                        System.out.println("Shop Buy DownVInfo = " + downInfo);
                        if (downInfo != null && downInfo.startsWith("ok")) {
                            String[] rs = ServerLink.splitString(downInfo, '|');
                            int countStep = Integer.parseInt(rs[0]);
                            int kindStep = Integer.parseInt(rs[1]);
                            if (countStep == 1) {
                                buyCurrentSlot[index][1]--;
                                totalMoney -= Integer.parseInt(shopGoods[index][2]);
                                System.out.println("Shop Buy cost =" + totalMoney);
                            }
                            if (kindStep == 1) {
                                bagCount--;
                            }
                        }
                        break;
                    }
                    case 3: {
                        int index = hero.startScreen.listOffset + hero.startScreen.selectedRow;
                        String downInfo = buildDecreaseReply(sellCurrentSlot[index][1], goodsSlots[index][1]);
                        System.out.println("Shop Sell DownVInfo = " + downInfo);
                        if (downInfo != null && downInfo.startsWith("ok")) {
                            String[] rs = ServerLink.splitString(downInfo, '|');
                            int countStep = Integer.parseInt(rs[0]);
                            int kindStep = Integer.parseInt(rs[1]);
                            if (countStep == 1) {
                                sellCurrentSlot[index][1]--;
                                totalMoney -= Integer.parseInt(bagGoods[index][2]) / 10;
                                System.out.println("Shop Sell Cost =" + totalMoney);
                            }
                            if (kindStep == 1) {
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
                        // they move selectedRow.
                        hero.startScreen.cursorRow++;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        hero.startScreen.selectedRow++;
                        break;
                }
                break;
            case -1:
                switch (shopSubMode) {
                    case 0:
                    case 22:
                        hero.startScreen.cursorRow--;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                        hero.startScreen.selectedRow--;
                        break;
                }
                break;
            // Key code 56 (Canvas.KEY_NUM8) shows column 3 of the highlighted row as a panel.
            // Panels 22 and 32 lead back to the buy and sell lists.
            case 56:
                // These are cleared so the description panel starts from its first line.
                hero.startScreen.cursorRow = 0;
                hero.startScreen.frameCount = 0;
                switch (shopSubMode) {
                    case 2:
                        shopSubMode = 22;
                        membershipText = shopGoods[hero.startScreen.listOffset + hero.startScreen.selectedRow][3];
                        break;
                    case 3:
                        shopSubMode = 32;
                        membershipText = bagGoods[hero.startScreen.listOffset + hero.startScreen.selectedRow][3];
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
        hero.startScreen.screenMode = 1;
        factionList = null;
        bagGoods = null;
        shopGoods = null;
        buyCurrentSlot = null;
        sellCurrentSlot = null;
        bagCount = 0;
        totalMoney = 0;
        hero.showScreen(8);
    }

    /** Sends the pending shop request to the server and applies its reply. */
    private void submitTrade() {
        String rs;
        switch (upDownErr) {
            case 1:
                // The load body is "ok|04|<shop>|<mapX>|<mapY>|<tileIndex>".
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|" + cursor + "|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + hero.startScreen.tileIndex, "hero2", "shopNPC", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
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
                int tradeType = 0;
                if (upDownErr == 2)
                    tradeType = 1;
                else if (upDownErr == 3)
                    tradeType = 2;
                // The trade body is "ok|03|<type>|<total>|<goods>". Type is 1 for buy and 2 for
                // sell, and goods is the string built in the confirm step.
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|03|" + tradeType + "|" + (totalMoney) + "|" + extraInfo, "hero2", "goods_pro", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs ::::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] bagRows = ServerLink.splitString(rs, '#');
                        bagGoods = null;
                        bagGoods = new String[bagRows.length][5];
                        if (!bagRows[0].equals("no")) {
                            for (int m = 0; m < bagRows.length; m++) {
                                bagGoods[m] = ServerLink.splitString(bagRows[m], '|');
                            }
                        }
                        // Gold changes locally by totalMoney only after the server accepts. A
                        // purchase subtracts it and a sale adds it.
                        if (upDownErr == 2)
                            hero.startScreen.gold -= (totalMoney); else
                            hero.startScreen.gold += (totalMoney);
                        shopSubMode = 21;
                        membershipText = "交易成功！";
                    } else if (rs.equals("no")) {
                        bagGoods = null;
                        if (upDownErr == 2)
                            hero.startScreen.gold -= (totalMoney); else
                            hero.startScreen.gold += (totalMoney);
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
     * The same screenState numbers draw different panels here than in paintState. Here, 3 is a
     * message panel and 2 is the faction list.
     */
    private void paintList(Graphics g) {
        switch (screenState) {
            case 0: case 3: case 7: case 22: case 23: case 24: case 31: case 32:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, message, g);
                break;
            case 1:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawPopupLines(1, 65, menuItems, g);
                break;
            case 2:
                hero.startScreen.drawMenu(g);
                g.setClip(0, 0, 176, 208);
                hero.renderer.drawTwoColumnRows("帮派信息列表", 18, 16, "帮派名", "人数", 18, 61, factionList, 31, g, hero.startScreen.fontHeight + 7, 4);
                break;
            case 6:
                hero.startScreen.drawPopupText(2, confirmText, g);
                break;
            case 21:
                // Shows column 4 of the highlighted faction row.
                hero.startScreen.drawSlidePanel(1, factionList[hero.startScreen.listOffset + hero.startScreen.selectedRow][4], g);
                break;
        }
    }
   private int demoteRow;
   private int screenState = 0;
   private int netAction = 0;
   private Form form = null;
   private String inputName = null;
   private String inputDetail = null;
   private int confirmKind = 0;
   private int page = 0;
   private boolean hasNextPage = false;
   private String[] text = null;
   private int formId = 0;
   private String message = null;
   private String[] menuItems = null;
   private int selectedIndex = 0;
   private int option = 1;
   private String label = null;
   private String confirmText = null;
   String[] labels = null;

   /**
    * Handles one key code. 53 and 56 are the MIDP codes for the 5 and 8 number keys. The 5 key
    * acts the same as -5 here.
    */
   private void handleFactionKey(int key) {
      switch(key) {
      case -7:
         this.hero.startScreen.frameCount = 0;
         switch(this.screenState) {
         case 0:
         case 1:
            this.closeFaction();
            return;
         case 2:
            this.screenState = 1;
            this.hero.startScreen.selectedRow = 0;
            return;
         case 6:
            switch(this.confirmKind) {
            case 2:
               this.screenState = 2;
               this.confirmKind = 0;
               return;
            case 21:
            case 22:
               this.screenState = 2;
               return;
            case 23:
            case 32:
               this.screenState = 1;
               return;
            default:
               return;
            }
         case 21:
            this.hero.startScreen.cursorRow = 0;
            this.screenState = 2;
            return;
         default:
            return;
         }
      case -6:
         return;
      case -5:
      case 53:
         this.hero.startScreen.frameCount = 0;
         this.hero.startScreen.cursorRow = 0;
         int[] fieldTypes;
         String[] fieldTitles;
         int[] maxLengths;
         int[] constraints;
         String[] initialValues;
         switch(this.screenState) {
         case 0:
            this.screenState = 1;
            this.menuItems = new String[]{"申请入帮", "申请退帮", "建立帮派"};
            return;
         case 1:
            switch(this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow) {
            case 0:
               this.hero.startScreen.nextAction = 2;
               this.netAction = 1;
               this.screenState = 2;
               return;
            case 1:
               // factionId encodes membership. A value above 0 is a faction id, 0 means no
               // faction, and -1 means an application is waiting (set after a join request is
               // sent, cleared to 0 after leaving).
               if(this.hero.startScreen.guildRank <= 0) {
                  this.message = "你目前没有加入任何帮派！";
                  this.screenState = 31;
                  return;
               }

               if(this.hero.startScreen.guildRank > 0) {
                  // A leader must name a successor before leaving. confirmKind 32 leads to the
                  // successor form instead of a plain exit request.
                  if(this.hero.startScreen.rankPoints == 1) {
                     this.confirmKind = 32;
                     this.screenState = 6;
                     this.confirmText = "你是" + this.hero.startScreen.guildName + "的帮主，你是否需要退帮";
                     this.hero.startScreen.selectedRow = 0;
                     return;
                  }

                  this.confirmKind = 3;
                  this.screenState = 6;
                  this.confirmText = "是否需要退出" + this.hero.startScreen.guildName + "！";
                  this.hero.startScreen.selectedRow = 0;
                  return;
               }
               break;
            case 2:
               if(this.hero.startScreen.guildRank == -1) {
                  this.confirmKind = 23;
                  this.screenState = 6;
                  this.confirmText = "你已经申请过加入帮派，是否要取消上次的申请!";
                  this.hero.startScreen.selectedRow = 0;
                  return;
               }

               if(this.hero.startScreen.guildRank > 0) {
                  this.message = "你已经加入了帮派，不能建立其他的帮派！";
                  this.screenState = 24;
                  return;
               }

               // Checks run in order gold, level, prestige. Only the first one that fails is
               // reported, in message state 7.
               if(this.hero.startScreen.gold < 100000) {
                  this.screenState = 7;
                  this.message = "金币数额不够！";
                  return;
               }

               if(this.hero.startScreen.level < 35) {
                  this.screenState = 7;
                  this.message = "玩家等级不够！";
                  return;
               }

               if(this.hero.startScreen.defense < 5) {
                  this.screenState = 7;
                  this.message = "玩家威望不够！";
                  return;
               }

               // The earlier branches already handled -1 and values above 0. This guard still
               // keeps any other negative value from opening the form.
               if(this.hero.startScreen.guildRank == 0) {
                  fieldTypes = new int[]{1, 1};
                  fieldTitles = new String[]{"帮派名称（5）", "帮派简介（40）"};
                  maxLengths = new int[]{5, 40};
                  constraints = new int[]{0, 0};
                  initialValues = new String[]{"", ""};
                  this.form = this.hero.updateForm.buildForm(fieldTypes, "建立帮派", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                  this.form.setCommandListener(this);
                  Display.getDisplay(this.hero).setCurrent(this.form);
                  // bankMode records which form is on the display (4 = create faction, 33 =
                  // successor) so its commands can be told apart.
                  this.bankMode = 4;
               }
               break;
            default:
               break;
            }
            return;
         case 2:
            // Indexes the current page of factionList, whose rows are built in sendRequest. Column
            // 0 is the faction id and column 1 its name.
            int chosen = this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow;
            if(this.hero.startScreen.guildRank == -1) {
               this.screenState = 6;
               this.confirmKind = 23;
               this.hero.startScreen.selectedRow = 0;
               this.confirmText = "你已经申请过加入帮派，是否要取消上次的申请！";
            } else if(this.hero.startScreen.guildRank > 0) {
               this.screenState = 7;
               this.message = "你已经加入了帮派，不能加入其他的帮派！";
            } else if(Integer.parseInt(this.factionList[chosen][3]) <= Integer.parseInt(this.factionList[chosen][2])) {
               // column 3 holds the member limit, column 2 the current member count
               this.screenState = 7;
               this.message = "该帮派人数超出上限！";
            } else if(this.hero.startScreen.guildRank == 0) {
               this.confirmKind = 2;
               this.screenState = 6;
               this.confirmText = "是否要申请加入" + this.factionList[chosen][1] + "帮";
               // Keeps the chosen row so the join request (netAction 11) can still read its id
               // after pendingChoice is reset.
               this.selectedIndex = chosen;
            }

            // Resets the cursor so any confirm dialog opens on option 0, which confirms.
            this.hero.startScreen.selectedRow = 0;
            return;
         case 3:
         case 32:
            return;
         case 6:
            switch(this.confirmKind) {
            case 2:
            case 3:
            case 21:
            case 22:
            case 23:
            case 32:
               // Option 0 confirms and option 1 cancels. Any other value just closes the dialog.
               switch(this.hero.startScreen.selectedRow) {
               case 0:
                  if(this.confirmKind == 2) {
                     this.hero.startScreen.nextAction = 2;
                     this.netAction = 11;
                     this.screenState = 7;
                  } else if(this.confirmKind == 23) {
                     // loadingState 2 is set before queuing the request. sendRequest sets it back
                     // to 0 for request codes 1, 2 and 11.
                     this.hero.startScreen.nextAction = 2;
                     this.netAction = 2;
                     this.screenState = 7;
                  } else if(this.confirmKind == 3) {
                     this.hero.startScreen.nextAction = 2;
                     this.netAction = 2;
                     this.screenState = 7;
                  } else if(this.confirmKind == 32) {
                     fieldTypes = new int[]{1, 1};
                     fieldTitles = new String[]{"继承人ID（5）", "继承人姓名（5）"};
                     maxLengths = new int[]{5, 5};
                     constraints = new int[]{2, 0};
                     initialValues = new String[]{"", ""};
                     this.form = this.hero.updateForm.buildForm(fieldTypes, "选取继承人", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                     this.bankMode = 33;
                     this.form.setCommandListener(this);
                     Display.getDisplay(this.hero).setCurrent(this.form);
                  } else if(this.confirmKind == 21) {
                     // page changes before the list is fetched again, because the request sends
                     // page. The previous page is offered only when page > 0 and the next only
                     // when hasNextPage is set, so page never goes below 0 from here.
                     --this.page;
                     this.hero.startScreen.nextAction = 2;
                     this.netAction = 1;
                     this.screenState = 2;
                  } else if(this.confirmKind == 22) {
                     ++this.page;
                     this.hero.startScreen.nextAction = 2;
                     this.netAction = 1;
                     this.screenState = 2;
                  }
                  break;
               case 1:
                  if(this.confirmKind != 3 && this.confirmKind != 23 && this.confirmKind != 32) {
                     if(this.confirmKind == 2 || this.confirmKind == 21 || this.confirmKind == 22) {
                        this.screenState = 2;
                     }
                  } else {
                     this.screenState = 1;
                  }
                  break;
               default:
                  break;
               }

               // Every answer clears the confirm state, including an unknown cursor value.
               this.hero.startScreen.selectedRow = 0;
               this.confirmKind = 0;
               return;
            default:
               return;
            }
         // Falls through into state 7, so state 22 also returns to the menu after clearing
         // cursorRow.
         case 22:
            this.hero.startScreen.cursorRow = 0;
         case 7:
            this.screenState = 1;
            return;
         case 21:
            this.screenState = 2;
            return;
         case 24:
            this.screenState = 1;
            return;
         case 31:
            this.screenState = 1;
            return;
         default:
            return;
         }
      case -4:
         switch(this.screenState) {
         case 2:
            // Falls through to default, so the key does nothing when there is no next page.
            if(this.hasNextPage) {
               this.screenState = 6;
               this.confirmText = "是否切换到下一页?";
               this.confirmKind = 22;
               this.hero.startScreen.selectedRow = 0;
            }
         default:
            return;
         }
      case -3:
         switch(this.screenState) {
         case 2:
            if(this.page > 0) {
               this.screenState = 6;
               this.confirmKind = 21;
               this.confirmText = "是否切换到上一页?";
               this.hero.startScreen.selectedRow = 0;
            }
         default:
            return;
         }
      case -2:
         switch(this.screenState) {
         case 0:
            // The counters are moved without any range check in this method.
            ++this.hero.startScreen.cursorRow;
            return;
         case 1:
         case 2:
         case 6:
            ++this.hero.startScreen.selectedRow;
            return;
         case 21:
            ++this.hero.startScreen.cursorRow;
            return;
         default:
            return;
         }
      case -1:
         switch(this.screenState) {
         case 0:
            --this.hero.startScreen.cursorRow;
            return;
         case 1:
         case 2:
         case 6:
            --this.hero.startScreen.selectedRow;
            return;
         case 21:
            --this.hero.startScreen.cursorRow;
            return;
         default:
            return;
         }
      case 56:
         this.hero.startScreen.cursorRow = 0;
         this.hero.startScreen.frameCount = 0;
         switch(this.screenState) {
         case 2:
            this.screenState = 21;
            return;
         default:
            return;
         }
      default:
         return;
      }
   }

   private void closeFaction() {
      // State 110 together with showScreen(8) leaves this screen. Inputs, the list and formId are
      // cleared so the next visit starts fresh.
      this.screenState = 110;
      this.netAction = 0;
      this.hero.startScreen.screenMode = 1;
      this.inputName = null;
      this.inputDetail = null;
      this.text = null;
      this.factionList = null;
      this.formId = 0;
      this.hero.showScreen(8);
   }

   // Sends the pending faction request selected by netAction and keeps the server reply in message
   private void sendRequest() {
      String response;
      String[] parts;
      switch(this.netAction) {
      case 1:
         // The last payload field is the 0-based page number.
         response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.mapX), "1", "ok|02|1|" + this.page, "hero2", "FactionList", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
         System.out.println("rs netFactionNPC ::::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               // The reply is split on '§'. Field 0 is the next-page flag (nonzero means another
               // page exists) and each later field is one faction record.
               parts = ServerLink.splitString(response, '\u00a7');
               this.hasNextPage = Integer.parseInt(parts[0]) != 0;
               if(parts.length > 1) {
                  this.factionList = null;
                  // One row per record after the flag. For example, 4 parts give 3 factions. The
                  // rows made here are then replaced by the split results.
                  this.factionList = new String[parts.length - 1][5];

                  for(int i = 0; i < parts.length - 1; ++i) {
                     this.factionList[i] = ServerLink.splitString("ok*05*" + parts[i + 1], '*');
                  }
               } else {
                  this.message = "暂时没有帮派数据！";
                  this.screenState = 7;
               }
            } else if(response.startsWith("no")) {
               // Drops the first 6 characters of the reply. A reply shorter than 6 characters
               // makes substring throw.
               this.message = response.substring(6, response.length());
               this.screenState = 7;
            }
         } else {
            this.message = "网络连接出错！";
         }

         // Cleared whether the request succeeded, failed or got no reply.
         this.hero.startScreen.nextAction = 0;
         break;
      case 2:
         response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.mapX), "1", "ok|02|" + this.hero.startScreen.guildRank + "|0", "hero2", "FactionExit", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
         System.out.println("wanjiatuibang rs :::::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               // Back to "no faction", so the menu's leave and create checks see the change
               // without another request.
               this.hero.startScreen.guildRank = 0;
               this.message = response.substring(6, response.length());
            } else if(response.startsWith("no")) {
               this.message = response.substring(6, response.length());
            }
         } else {
            this.message = "网络连接出错！";
         }

         this.hero.startScreen.nextAction = 0;
         break;
      case 4:
         response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.mapX), "1", "ok|03|" + this.hero.startScreen.mapX + "|" + this.amountInput + "|" + this.title, "hero2", "GetEnemyData", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
         System.out.println("jianlibangpai rs ::::" + response);
         if(response != null) {
            parts = ServerLink.splitString(response, '\u00a7');
            // On success, field 0 of the reply holds the new faction id.
            if(response.substring(0, 2).equals("ok")) {
               this.message = "建立帮派已成功！";
               this.hero.startScreen.guildRank = Integer.parseInt(parts[0]);
               // Updates the local player copy to leader of the new faction, so later menu checks
               // see the membership without fetching it again.
               this.hero.startScreen.guildName = this.amountInput;
               this.hero.startScreen.guildTitle = "帮主";
               this.hero.startScreen.rankPoints = 1;
               this.hero.startScreen.gold -= 100000;
            } else {
               this.message = parts[0];
            }
         } else {
            this.message = "网络传输出错！";
         }

         // Request codes 4 and 21 pick the next screen here rather than in handleFactionKey, and
         // they leave loadingState as it was.
         this.screenState = 7;
         break;
      case 11:
         response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.mapX), "1", "ok|03|" + this.factionList[this.selectedIndex][0] + "|" + this.hero.startScreen.nickname + "|" + this.hero.startScreen.level, "hero2", "FactionNPC", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
         System.out.println("jiarubangpai  rs :::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               // -1 marks a pending application, which later makes the menu offer to cancel it
               // instead of joining again.
               this.hero.startScreen.guildRank = -1;
               this.message = "你已经成功提出申请，请等待帮主审核！";
            } else if(response.startsWith("no")) {
               this.message = response.substring(6, response.length());
            }
         } else {
            this.message = "网络连接出错！";
         }

         this.hero.startScreen.nextAction = 0;
         break;
      case 21:
         response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.mapX), "1", "ok|02|" + this.hero.startScreen.guildRank + "|" + this.title, "hero2", "FactionExit", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
         System.out.println("wanjiatuibang rs :::::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               this.hero.startScreen.guildRank = 0;
               this.message = response.substring(6, response.length());
            } else if(response.startsWith("no")) {
               this.message = response.substring(6, response.length());
            }
         } else {
            this.message = "网络连接出错！";
         }

         this.screenState = 7;
         break;
      default:
         // An unknown code returns before the reset below, so netAction stays set.
         return;
      }

      // Cleared after a handled request so it is sent only once per queueing.
      this.netAction = 0;
   }

   /**
    * States 0–3 and 5 draw the background and the current message. State 4 draws a panel. Every
    * other state draws nothing here.
    */
   private void paintVocation(Graphics graphics) {
      switch(this.state) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 5:
         this.hero.startScreen.drawOverlay(graphics);
         this.hero.startScreen.drawSlidePanel(1, this.message, graphics);
         return;
      case 4:
         this.hero.startScreen.drawChoice(1, graphics);
         break;
      default:
         break;
      }

   }
    private int state;
    private int pendingAction;
    private int pageIndex;
    private boolean hasMorePages;
    private int visibleRows;
    private String[] options;
    private int bankMode;
    private String[][] itemTable;
    private String itemName;
    private String[] counts;
    private String[] rankExtra;
    private String[][] businessNames;
    private String[][] businessDetails;
    private String[] rankNames;

    // cursor 5, 6 and 7 pick vocation 1, 2 and 3
    private void handleVocationKey(int keyCode)
    {
        switch(keyCode)
        {
        case -7:
            backToMain();
            break;

        case 53:
        case -5:
            switch(state)
            {
            // The first confirm opens the yes/no dialog for a vocation pick, with subState 0.
            case 0:
                state = 4;
                subState = 0;
                hero.startScreen.selectedRow = 0;
                options = (new String[] {
                    "\u662F", "\u5426"
                });
                break;

            case 1:
                backToMain();
                break;

            // From the quit offer, confirming opens the same yes/no dialog but with subState 2, so
            // a yes means quit.
            case 2:
                state = 4;
                options = (new String[] {
                    "\u662F", "\u5426"
                });
                subState = 2;
                break;

            case 3:
            case 5:
                backToMain();
                break;

            case 4:
                // selectedRow is the highlighted option. 0 is the first entry of options; 1 is the
                // second and returns to the main screen.
                switch(hero.startScreen.selectedRow)
                {
                case 0:
                    if(subState == 0)
                    {
                        // With a vocation already held, picking the same one offers to quit it and
                        // any other pick is refused. A cursor outside 5..7 leaves state at 4.
                        if(hero.startScreen.attribType != 0)
                        {
                            if(cursor == 5)
                            {
                                if(hero.startScreen.attribType == 1)
                                {
                                    state = 2;
                                    message = "\u4F60\u5DF2\u7ECF\u52A0\u5165\u4E86\u4FA0\u5BA2\u884C\u4F1A\uFF0C\u662F\u5426\u9700\u8981\u9000\u51FA\u4FA0\u5BA2\u884C\u4F1A\uFF1F";
                                } else
                                {
                                    state = 3;
                                    message = "\u4F60\u5DF2\u7ECF\u6709\u4E86\u5176\u4ED6\u7684\u804C\u4E1A\uFF0C\u4E0D\u80FD\u66F4\u6362\u804C\u4E1A\uFF01";
                                }
                            } else
                            if(cursor == 6)
                            {
                                if(hero.startScreen.attribType == 2)
                                {
                                    state = 2;
                                    message = "\u4F60\u5DF2\u7ECF\u52A0\u5165\u4E86\u672F\u58EB\u884C\u4F1A\uFF0C\u662F\u5426\u9700\u8981\u9000\u51FA\u672F\u58EB\u884C\u4F1A\uFF1F";
                                } else
                                {
                                    state = 3;
                                    message = "\u4F60\u5DF2\u7ECF\u6709\u4E86\u5176\u4ED6\u7684\u804C\u4E1A\uFF0C\u4E0D\u80FD\u66F4\u6362\u804C\u4E1A\uFF01";
                                }
                            } else
                            if(cursor == 7)
                            {
                                if(hero.startScreen.attribType == 3)
                                {
                                    state = 2;
                                    message = "\u4F60\u5DF2\u7ECF\u52A0\u5165\u4E86\u6CD5\u5E08\u884C\u4F1A\uFF0C\u662F\u5426\u9700\u8981\u9000\u51FA\u6CD5\u5E08\u884C\u4F1A\uFF1F";
                                } else
                                {
                                    state = 3;
                                    message = "\u4F60\u5DF2\u7ECF\u6709\u4E86\u5176\u4ED6\u7684\u804C\u4E1A\uFF0C\u4E0D\u80FD\u66F4\u6362\u804C\u4E1A\uFF01";
                                }
                            }
                        } else
                        {
                            // With no vocation the pick is stored at once and pendingAction marks
                            // it for the server. A cursor outside 5..7 still sets pendingAction,
                            // with attribType left at 0.
                            if(cursor == 5)
                            {
                                hero.startScreen.attribType = 1;
                                message = "\u4F60\u5DF2\u7ECF\u9009\u62E9\u4FA0\u5BA2\u804C\u4E1A\uFF01";
                            }
                            if(cursor == 6)
                            {
                                hero.startScreen.attribType = 2;
                                message = "\u4F60\u5DF2\u7ECF\u9009\u62E9\u672F\u58EB\u804C\u4E1A\uFF01";
                            }
                            if(cursor == 7)
                            {
                                hero.startScreen.attribType = 3;
                                message = "\u4F60\u5DF2\u7ECF\u9009\u62E9\u6CD5\u5E08\u804C\u4E1A\uFF01";
                            }
                            pendingAction = 1;
                            state = 1;
                        }
                    } else
                    if(subState == 2)
                    {
                        // The vocation is cleared locally before the request, so commitPending
                        // posts id 0.
                        hero.startScreen.attribType = 0;
                        pendingAction = 1;
                        state = 5;
                        message = "\u4F60\u5DF2\u7ECF\u9000\u51FA\u4E86\u5F53\u524D\u804C\u4E1A\uFF01";
                    }
                    break;

                case 1:
                    backToMain();
                    break;
                }
                // Cleared after every answer, so the quit meaning set from state 2 applies to
                // exactly one confirmation.
                subState = 0;
                break;
            }
            break;

        // In the dialog (state 4) down moves the option highlight; in the message states it moves
        // cursorRow. Neither is clamped here.
        case -2:
            if(state == 4)
                hero.startScreen.selectedRow++;
            else
            if(state == 0 || state == 1 || state == 2 || state == 3 || state == 5)
                hero.startScreen.cursorRow++;
            break;

        case -1:
            if(state == 4)
                hero.startScreen.selectedRow--;
            else
            if(state == 0 || state == 1 || state == 2 || state == 3 || state == 5)
                hero.startScreen.cursorRow--;
            break;

        default:
            break;
        }
    }

    /**
     * State 110 matches no case in this class's key or paint switches, so this screen stays inert
     * until state is set again.
     */
    private void backToMain()
    {
        pendingAction = 0;
        state = 110;
        options = null;
        menuItems = null;
        hero.startScreen.screenMode = 1;
        hero.showScreen(8);
    }

    /**
     * Only a vocation pick or a quit sets pendingAction to 1, so this posts once per confirmed
     * change and then clears the flag.
     */
    private void commitPending()
    {
        if(pendingAction != 0)
            requestVocation(hero.startScreen.attribType);
        pendingAction = 0;
    }

    private void requestVocation(int vocationId)
    {
        // Sends the vocation id after the fixed "ok|01|" prefix, so vocation 2 posts "ok|01|2".
        // After quitting, attribType is already 0, so the same call posts "ok|01|0".
        String result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", (new StringBuffer()).append("ok|01|").append(vocationId).toString(), "hero2", "getVocation", hero.startScreen.sessionKey2, hero.startScreen.hero.startScreen.sessionKey);
        System.out.println((new StringBuffer()).append("[[[ getJob ]]] RS >> ").append(result).toString());
        if(result != null)
        {
            // A refusal reply keeps its text from index 6 on; a reply starting with "no" but
            // shorter than 6 characters throws StringIndexOutOfBoundsException.
            if(result.startsWith("no"))
                message = result.substring(6, result.length());
            else
            if(result.startsWith("ok"))
            {
                // A success reply needs at least five '§' sections: three stat lists, the
                // equipment table and one number. Fewer sections throw
                // ArrayIndexOutOfBoundsException.
                String split[] = ServerLink.splitString(result, '§');
                String primaryStats[] = ServerLink.splitString(split[0], '|');
                hero.startScreen.bonusStats = null;
                // Each stat list fills a fresh 12-slot array. Missing trailing fields stay 0,
                // while more than 12 fields or a non-numeric field throws.
                hero.startScreen.bonusStats = new int[12];
                for(int i = 0; i < primaryStats.length; i++)
                    hero.startScreen.bonusStats[i] = Integer.parseInt(primaryStats[i]);

                String secondaryStats[] = ServerLink.splitString(split[1], '|');
                hero.startScreen.baseStats = null;
                hero.startScreen.baseStats = new int[12];
                for(int i = 0; i < secondaryStats.length; i++)
                    hero.startScreen.baseStats[i] = Integer.parseInt(secondaryStats[i]);

                String tertiaryStats[] = ServerLink.splitString(split[2], '|');
                hero.startScreen.bonusStats2 = null;
                hero.startScreen.bonusStats2 = new int[12];
                for(int i = 0; i < tertiaryStats.length; i++)
                    hero.startScreen.bonusStats2[i] = Integer.parseInt(tertiaryStats[i]);

                hero.startScreen.equippedItems = hero.serverLink.parseTable(split[3], 3, '|', '*');
                // Current hp is forced to the full value baseStats[6] + bonusStats[6] +
                // bonusStats2[6] whenever it differs, so a vocation change can raise or lower it;
                // 100 + 20 + 5 sets hp to 125.
                if(hero.startScreen.hp > hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6] || hero.startScreen.hp < hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6])
                    hero.startScreen.hp = hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6];
                // Mana gets the same treatment from slot 5 of the three arrays.
                if(hero.startScreen.currentMp > hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5] || hero.startScreen.currentMp < hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5])
                    hero.startScreen.currentMp = hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5];
                Integer.parseInt(split[4]);
            }
        } else
        {
            // Only a null reply reports a network error; a reply starting with neither "ok" nor
            // "no" leaves message unchanged.
            message = "访问网络出错！";
        }
    }

    private void paintMessage(Graphics g)
    {
        switch(state)
        {
        case 0:
        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            break;

        case 2:
            hero.startScreen.drawChoice(1, g);
            break;
        }
    }

    /**
     * Key handler for a single yes/no prompt: state 0 is idle, 2 is the prompt and 1 is the result
     * message.
     */
    private void handleCommandKey(int keyCode)
    {
        switch(keyCode)
        {
        case -1:
            if(state == 2)
                hero.startScreen.selectedRow--;
            else if(state == 0)
                hero.startScreen.cursorRow--;
            break;

        case -2:
            if(state == 2)
                hero.startScreen.selectedRow++;
            else if(state == 0)
                hero.startScreen.cursorRow++;
            break;

        case 53:
        case -5:
            // Every confirm press rewinds frameCount and cursorRow before the state check, even
            // when nothing else changes.
            hero.startScreen.frameCount = 0;
            hero.startScreen.cursorRow = 0;
            if(state == 0)
            {
                // Without a vocation the press does nothing and state stays 0.
                if(hero.startScreen.attribType != 0)
                {
                    state = 2;
                    options = (new String[] {
                        "\u662F", "\u5426"
                    });
                    hero.startScreen.selectedRow = 0;
                }
                break;
            }
            if(state == 1)
            {
                state = 0;
                hero.startScreen.screenMode = 1;
                hero.startScreen.selectedRow = 0;
                message = null;
                hero.showScreen(8);
                break;
            }
            if(state == 2)
                switch(hero.startScreen.selectedRow)
                {
                case 0:
                    if(hero.startScreen.attribType != 0)
                    {
                        state = 1;
                        message = "你的身体已无大碍！";
                        // Restores hp to the same full value the vocation reply sets: the sum of
                        // slot 6 of the three stat arrays.
                        hero.startScreen.hp = hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6];
                    } else
                    {
                        state = 1;
                        message = "你的身体现在一点问题都没有！";
                    }
                    break;

                case 1:
                    closeMenu();
                    break;
                }
            break;

        case -7:
            closeMenu();
            break;

        default:
            break;
        }
    }

    /**
     * Also clears selectedRow so the next prompt opens on its first option.
     */
    private void closeMenu()
    {
        state = 110;
        hero.startScreen.selectedRow = 0;
        hero.startScreen.screenMode = 1;
        hero.showScreen(8);
    }

    /**
     * States 3 and 21 paint nothing, and neither does a state with no case here, such as 99 while
     * a form holds the display.
     */
    private void paintMenu(Graphics g)
    {
        switch(state)
        {
        case 0:
        case 11:
        case 23:
        case 31:
        case 41:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            break;

        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawPopupLines(1, 55, menuItems, g);
            break;

        case 2:
            hero.startScreen.drawMenu(g);
            // Opens the clip to the fixed 176 x 208 area before the list is drawn.
            g.setClip(0, 0, 176, 208);
            hero.renderer.drawTwoColumnRowsOpt("\u7533\u8BF7\u5165\u5E2E\u73A9\u5BB6\u5217\u8868", 18, 16, "\u73A9\u5BB6\u540D\u79F0", "\u7B49\u7EA7", 18, 61, itemTable, 31, g, hero.startScreen.fontHeight + 7, visibleRows, 0);
            break;

        case 5:
            hero.startScreen.drawPopupText(2, confirmText, g);
            break;

        case 3:
        case 21:
            break;

        case 42:
            hero.startScreen.drawPopupLines(2, 65, options, g);
            break;

        case 22:
            hero.startScreen.drawPopupLines(2, 65, options, g);
            break;

        case 4:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            hero.renderer.drawThreeLineList("\u7BA1\u7406\u804C\u52A1", 18, 16, "\u804C\u52A1", "\u73B0\u6709  /", "\u6700\u5927", 18, 61, 90, 140, rankNames, counts, rankExtra, 31, g, hero.startScreen.fontHeight + 7, 4);
            break;

        case 43:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            // Shows the holders of the rank picked in state 4; selectedIndex must be a valid row
            // of both businessNames and businessDetails.
            hero.renderer.drawTwoLineList("\u804C\u4F4D\u64A4\u9500\uFF1A", 18, 16, "\u73A9\u5BB6\u540D\u79F0", "ID\u53F7", 17, 61, businessDetails[selectedIndex], businessNames[selectedIndex], 31, g, hero.startScreen.fontHeight + 7, visibleRows);
            break;
        }
    }

    /**
     * Key handler for a nested menu. State 1 is the three-entry menu, 2 a paged request list, 22
     * its accept/reject choice, 4 a five-row rank table, 42 its two actions, 43 the holders of one
     * rank and 5 a confirmation. States 11, 23, 31 and 41 are messages that go back one level on
     * confirm.
     */
    private void handleMenuKey(int keyCode)
    {
        switch(keyCode)
        {
        case -1:
            switch(state)
            {
            case 0:
                hero.startScreen.cursorRow--;
                break;

            case 1:
            case 2:
            case 4:
            case 5:
            case 22:
            case 42:
            case 43:
                hero.startScreen.selectedRow--;
                break;

            default:
                // Other states ignore up and down.
                return;
            }
            break;

        case -2:
            switch(state)
            {
            case 0:
                hero.startScreen.cursorRow++;
                break;

            case 1:
            case 2:
            case 4:
            case 5:
            case 22:
            case 42:
            case 43:
                hero.startScreen.selectedRow++;
                break;

            default:
                return;
            }
            break;

        case 53:
        case -5:
            hero.startScreen.frameCount = 0;
            hero.startScreen.cursorRow = 0;
            switch(state)
            {
            case 0:
                state = 1;
                menuItems = (new String[] {
                    "\u73A9\u5BB6\u5165\u5E2E", "\u5E2E\u4F1A\u8E22\u4EBA", "\u804C\u52A1\u5B89\u6392"
                });
                break;

            case 1:
                // The entry index is the highlighted row plus the scroll offset listOffset.
                switch(hero.startScreen.listOffset + hero.startScreen.selectedRow)
                {
                case 0:
                    // Every entry requires rankPoints == 1. Otherwise state 11 shows the refusal,
                    // and confirming from 11 returns to state 1.
                    if(hero.startScreen.rankPoints == 1)
                    {
                        hero.startScreen.nextAction = 2;
                        pendingAction = 2;
                        state = 2;
                    } else
                    {
                        message = "对不起，目前只有帮主才有访问权限！";
                        state = 11;
                    }
                    break;

                case 1:
                    if(hero.startScreen.rankPoints == 1)
                    {
                        int maxLength[] = {
                            5, 5
                        };
                        int inputMode[] = {
                            2, 0
                        };
                        String defaultText[] = {
                            "", ""
                        };
                        int fieldType[] = {
                            1, 1
                        };
                        String labels[] = {
                            "\u73A9\u5BB6ID\uFF085\uFF09", "\u73A9\u5BB6\u59D3\u540D\uFF085\uFF09"
                        };
                        form = hero.updateForm.buildForm(fieldType, "\u5E2E\u4F1A\u8E22\u4EBA:", labels, defaultText, maxLength, inputMode, "\u786E\u5B9A", "\u8FD4\u56DE");
                        // bankMode records which form is open: 3 here, 42 for the promotion form.
                        bankMode = 3;
                        form.setCommandListener(this);
                        Display.getDisplay(hero).setCurrent(form);
                    } else
                    {
                        message = "对不起，目前只有帮主才有访问权限！";
                        state = 11;
                    }
                    break;

                case 2:
                    // listOffset is cleared before the rights check, so the offset is gone even
                    // when access is refused.
                    hero.startScreen.listOffset = 0;
                    hero.startScreen.selectedRow = 0;
                    if(hero.startScreen.rankPoints == 1)
                    {
                        rankNames = (new String[] {
                            "\u526F\u5E2E\u4E3B:", "\u957F\u8001:", "\u62A4\u6CD5:", "\u5802\u4E3B:", "\u7CBE\u82F1"
                        });
                        // Requests the rank table through pendingAction 4 while state stays 1.
                        pendingAction = 4;
                    } else
                    {
                        message = "对不起，目前只有帮主才有访问权限！";
                        state = 11;
                    }
                    break;
                }
                hero.startScreen.selectedRow = 0;
                break;

            case 2:
                state = 22;
                options = (new String[] {
                    "\u6279\u51C6\u5165\u5E2E", "\u62D2\u7EDD\u5165\u5E2E"
                });
                // The chosen row is kept relative to the visible page; the table lookup in state
                // 22 adds listOffset back.
                selectedIndex = hero.startScreen.selectedRow;
                hero.startScreen.selectedRow = 0;
                break;

            case 22:
                switch(hero.startScreen.selectedRow)
                {
                case 0:
                case 1:
                    // A leading "+" or "-" marks a request already answered. The break leaves the
                    // switch before any request is queued.
                    if(itemTable[hero.startScreen.listOffset + selectedIndex][0].startsWith("+"))
                    {
                        message = "该玩家已经被批准加入帮派！";
                        state = 23;
                        break;
                    }
                    if(itemTable[hero.startScreen.listOffset + selectedIndex][0].startsWith("-"))
                    {
                        message = "该玩家已经被拒绝加入帮派！";
                        state = 23;
                        break;
                    }
                    hero.startScreen.nextAction = 2;
                    state = 23;
                    // Option 0 queues request 21 and option 1 queues request 22.
                    pendingAction = hero.startScreen.selectedRow != 0 ? 22 : 21;
                    break;

                case 2:
                    state = 2;
                    break;
                }
                hero.startScreen.selectedRow = 0;
                break;

            case 4:
                // Rows 0..4 map onto the five rankNames entries, and itemName below follows the
                // same order.
                selectedIndex = hero.startScreen.selectedRow;
                hero.startScreen.selectedRow = 0;
                options = (new String[] {
                    "\u5347\u804C", "\u964D\u804C"
                });
                state = 42;
                break;

            case 42:
                if(selectedIndex == 0)
                    itemName = "\u526F\u5E2E\u4E3B";
                else
                if(selectedIndex == 1)
                    itemName = "\u957F\u8001";
                else
                if(selectedIndex == 2)
                    itemName = "\u62A4\u6CD5";
                else
                if(selectedIndex == 3)
                    itemName = "\u5802\u4E3B";
                else
                if(selectedIndex == 4)
                    itemName = "\u7CBE\u82F1";
                switch(hero.startScreen.selectedRow)
                {
                case 0:
                    int maxLength[] = {
                        5, 5
                    };
                    int inputMode[] = {
                        2, 0
                    };
                    String defaultText[] = {
                        "", ""
                    };
                    int fieldType[] = {
                        1, 1
                    };
                    String labels[] = {
                        "\u73A9\u5BB6\uFF085\uFF09", "\u73A9\u5BB6\u59D3\u540D\uFF085\uFF09"
                    };
                    form = hero.updateForm.buildForm(fieldType, (new StringBuffer()).append("\u5347\u804C\uFF1A").append(itemName).toString(), labels, defaultText, maxLength, inputMode, "\u786E\u5B9A", "\u8FD4\u56DE");
                    // State 99 has no case in this class's switches, so the menu stays idle while
                    // the form holds the display.
                    state = 99;
                    bankMode = 42;
                    form.setCommandListener(this);
                    Display.getDisplay(hero).setCurrent(form);
                    break;

                case 1:
                    // counts[selectedIndex] must be numeric or parseInt throws. A zero count shows
                    // state 41, whose confirm returns to the rank table.
                    if(Integer.parseInt(counts[selectedIndex]) > 0)
                    {
                        hero.startScreen.selectedRow = 0;
                        state = 43;
                        // visibleRows becomes the number of holders of that rank, the row count
                        // the state 43 list draws.
                        visibleRows = businessNames[selectedIndex].length;
                        System.out.println((new StringBuffer()).append("pageNums :::").append(visibleRows).toString());
                    } else
                    {
                        message = "目前该职位上没有任命玩家！";
                        state = 41;
                    }
                    break;
                }
                break;

            case 43:
                demoteRow = 0;
                // demoteRow keeps the holder row chosen for demotion.
                demoteRow = hero.startScreen.selectedRow;
                hero.startScreen.selectedRow = 0;
                confirmText = "\u662F\u5426\u5C06\u8BE5\u73A9\u5BB6\u964D\u804C?";
                state = 5;
                subState = 43;
                break;

            case 44:
                state = 43;
                break;

            case 5:
                if(subState != 43)
                    break;
                // Yes queues request 42 while state stays 5; no returns to the holder list.
                if(hero.startScreen.selectedRow == 0)
                    pendingAction = 42;
                else
                if(hero.startScreen.selectedRow == 1)
                    state = 43;
                break;

            case 23:
            case 24:
                state = 2;
                break;

            case 41:
                state = 4;
                break;

            case 11:
            case 31:
                state = 1;
                break;
            }
            break;

        case -7:
            hero.startScreen.frameCount = 0;
            switch(state)
            {
            case 0:
            case 1:
                closeGuildAdmin();
                break;

            case 2:
            case 4:
            case 23:
            case 43:
                menuItems = (new String[] {
                    "\u73A9\u5BB6\u5165\u5E2E", "\u5E2E\u4F1A\u8E22\u4EBA", "\u804C\u52A1\u5B89\u6392"
                });
                state = 1;
                break;

            case 24:
                state = 2;
                break;

            case 41:
            case 42:
                state = 4;
                break;

            case 44:
                state = 43;
                break;

            case 5:
                if(subState == 43)
                    state = 43;
                break;
            }
            break;

        case -3:
            // Paging works only in the request list. pageIndex never drops below 0 and rises only
            // while hasMorePages is set, and each step queues reload request 2.
            if(state == 2 && pageIndex > 0)
            {
                pageIndex--;
                pendingAction = 2;
            }
            break;

        case -4:
            if(state == 2 && hasMorePages)
            {
                pageIndex++;
                pendingAction = 2;
            }
            break;

        case -6:
        default:
            break;
        }
    }

    private String amountInput = null;

    private String title = null;

    private String[] bufferList = null;

    private int rewardCount = 0;

    private String buffer = "";

    private String[] taskFields = null;

    private int messageCount = 0;

    // 重置所有状态并切换到界面8
    private void closeGuildAdmin() {
        // The fields are cleared before showScreen(8), so this screen starts from its menu
        // defaults when it is next shown.
        hero.startScreen.screenMode = 1;
        this.message = null;
        this.options = null;
        this.menuItems = null;
        // 110 is the same exit state that closeScreen uses.
        this.state = 110;
        hero.startScreen.selectedRow = 0;
        this.selectedIndex = 0;
        this.pendingAction = 0;
        hero.showScreen(8);
    }

    // 按 pendingAction 执行帮派相关的网络请求
    private void processAction() {
        String rs;
        String[] sections;
        switch (pendingAction) {

            case 2:  // 请求申请加入帮派的玩家列表（分页）
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|02|" + hero.startScreen.guildRank + "|" + pageIndex, "hero2", "FactionUserList",
                        hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("pangpaiwanjia  rs:::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        sections = ServerLink.splitString(rs, '§');
                        if (sections.length != 1) {
                            // The first '§' field is the more-pages flag, and any non-zero value
                            // means another page exists.
                            this.hasMorePages = Integer.parseInt(sections[0]) != 0;
                            this.itemTable = new String[sections.length - 1][4];
                            int j = 0;
                            for (int i = 1; i < sections.length; j++) {
                                // Each row gets the same "ok*<count>*" prefix used for the
                                // business lists below, with 04 matching the four columns
                                // allocated for itemTable.
                                this.itemTable[j] = ServerLink.splitString("ok*04*" + sections[i], '*');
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
                        sections = ServerLink.splitString(rs, '§');
                        // The reply is expected to have at least four '§' fields: counts, names,
                        // details and extra info.
                        this.counts = ServerLink.splitString(sections[0], '|');
                        this.rankExtra = ServerLink.splitString(sections[3], '|');

                        String[] nameGroups = ServerLink.splitString(sections[1], '|');
                        String[] detailGroups = ServerLink.splitString(sections[2], '|');
                        this.businessNames = new String[nameGroups.length][];
                        this.businessDetails = new String[nameGroups.length][];
                        for (int i = 0; i < nameGroups.length; i++) {
                            // Each counts[i] is the entry count for group i and must parse as an
                            // integer, or NumberFormatException is thrown. A count of 0 leaves
                            // businessNames[i] as an empty array and businessDetails[i] as null,
                            // so readers must check the length first.
                            this.businessNames[i] = new String[Integer.parseInt(this.counts[i])];
                            if (this.businessNames[i].length != 0) {
                                this.businessNames[i] = ServerLink.splitString("ok*" + this.counts[i] + "*" + nameGroups[i], '*');
                                this.businessDetails[i] = ServerLink.splitString("ok*" + this.counts[i] + "*" + detailGroups[i], '*');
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
                        "ok|03|" + this.itemTable[this.selectedIndex + hero.startScreen.listOffset][0] + "|"
                                + hero.startScreen.guildRank + "|" + this.itemTable[this.selectedIndex + hero.startScreen.listOffset][1],
                        "hero2", "FactionAddUser", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs:::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 23;
                        // The row is addressed as selectedIndex offset by listOffset, the same
                        // index the request used. A successful accept marks the name with a
                        // leading "+" and a trailing "(+)".
                        this.itemTable[this.selectedIndex + hero.startScreen.listOffset][0] =
                                "+" + this.itemTable[this.selectedIndex + hero.startScreen.listOffset][0];
                        this.itemTable[this.selectedIndex + hero.startScreen.listOffset][1] =
                                this.itemTable[this.selectedIndex + hero.startScreen.listOffset][1] + "(+)";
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
                        "ok|03|" + this.itemTable[this.selectedIndex + hero.startScreen.listOffset][0] + "|"
                                + hero.startScreen.guildRank + "|" + this.itemTable[this.selectedIndex + hero.startScreen.listOffset][1],
                        "hero2", "FactionNoAddUser", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs:::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        this.message = rs.substring(6, rs.length());
                        this.state = 23;
                        // A successful rejection marks the row with a leading "-" and a trailing
                        // "(-)".
                        this.itemTable[this.selectedIndex + hero.startScreen.listOffset][0] =
                                "-" + this.itemTable[this.selectedIndex + hero.startScreen.listOffset][0];
                        System.out.println("ju jue ru bang");
                        this.itemTable[this.selectedIndex + hero.startScreen.listOffset][1] =
                                this.itemTable[this.selectedIndex + hero.startScreen.listOffset][1] + "(-)";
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
                        "ok|02|" + hero.startScreen.guildRank + "|" + this.businessNames[this.selectedIndex][this.demoteRow],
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
                hero.startScreen.drawPopupLines(1, 65, this.menuItems, g);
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
                    hero.renderer.drawTwoColumnRowsFlag("已经接手的任务:", 18, 16,
                            "请选择", "", 18, 61, this.messageRows, 31, g,
                            hero.startScreen.fontHeight + 7, 4, true);
                    return;
                }
        }
    }

    // 任务界面按键处理
    private void handleCommonTaskKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                hero.startScreen.frameCount = 0;
                hero.startScreen.cursorRow = 0;

                // 任务菜单：第0项获取任务信息，第1项获取已接任务列表
                if (this.state == 0) {
                    // Menu item 0 requests task info, and item 1 requests the accepted-task list.
                    if (hero.startScreen.selectedRow == 0) {
                        this.pendingAction = 4;
                        hero.startScreen.cursorRow = 0;
                    }
                    if (hero.startScreen.selectedRow == 1) {
                        // This text is overwritten by the list request's own result text.
                        this.buffer = "确定是否完成任务的流程！";
                        this.pendingAction = 2;
                        return;
                    }
                    return;
                }

                // 任务信息界面：接受任务
                if (this.state == 1) {
                    if (this.taskFields != null) {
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
                    this.buffer = this.messageRows[this.hero.startScreen.selectedRow][0];
                    this.state = 6;
                }
                return;

            case -1:
                if (this.state == 0) {  // 菜单：上移
                    if (this.hero.startScreen.selectedRow > 0) {
                        this.hero.startScreen.selectedRow--;
                    }
                    return;
                }
                if (this.state == 5) {  // 任务列表：上移
                    if (this.hero.startScreen.selectedRow > 0) {
                        this.hero.startScreen.selectedRow--;
                    }
                    return;
                }
                if (this.state == 1 || this.state == 6) {  // 消息：滚动上移
                    this.hero.startScreen.cursorRow--;
                }
                return;

            case -2:
                if (this.state == 0) {  // 菜单：下移
                    // The task menu has two entries, so selectedRow stays in the range 0 to 1.
                    if (this.hero.startScreen.selectedRow < 1) {
                        this.hero.startScreen.selectedRow++;
                    }
                    return;
                }
                if (this.state == 5) {  // 任务列表：下移
                    // The list cursor stops at the last row, messageCount - 1.
                    if (this.hero.startScreen.selectedRow < this.messageCount - 1) {
                        this.hero.startScreen.selectedRow++;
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
        String[] sections;
        String[] entries;
        switch (this.pendingAction) {
            case 1: // 接受任务
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|08|0|" + this.taskFields[0] + "|" + this.taskFields[1] + "|" + this.taskFields[2] + "|"
                                + this.taskFields[3] + "|" + this.taskFields[4] + "|" + this.taskFields[5] + "|" + this.taskFields[6],
                        "hero2", "getTask", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                sections = ServerLink.splitString(rs, '§');
                if (sections != null) {
                    this.buffer = sections[0] + "(按5确定)";
                    this.state = 3;
                    this.pendingAction = 0;
                    // The task-info fields are replaced by the fields of this reply.
                    this.taskFields = sections;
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
                        sections = ServerLink.splitString(rs, '§');
                        if (sections != null) {
                            // A first field of "0" means no tasks and "1" means a list follows.
                            // Any other value leaves state unchanged.
                            if (sections[0].equals("0")) {
                                System.out.println("ok 0005");
                                this.buffer = "对不起，你没有接受任务.(按5确定)";
                                this.state = 4;
                            } else if (sections[0].equals("1")) {
                                System.out.println("ok 0005");
                                // Tasks are separated by '|' and their fields by '*'. Each row
                                // stores fields 3, 2 and 1 in that order, so column 2 is what
                                // checkCommonTask later sends.
                                entries = ServerLink.splitString(sections[1], '|');
                                System.out.println(" tem2[1]:" + sections[1]);
                                if (entries != null) {
                                    System.out.println("ok 001");
                                    this.messageRows = new String[entries.length][3];
                                    System.out.println("msglist:" + this.messageRows);
                                    this.messageCount = entries.length;
                                    for (int i = 0; i < entries.length; i++) {
                                        String[] fields = ServerLink.splitString(entries[i], '*');
                                        this.messageRows[i][0] = fields[3];
                                        this.messageRows[i][1] = fields[2];
                                        this.messageRows[i][2] = fields[1];
                                    }
                                }
                                hero.startScreen.selectedRow = 0;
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
                        "ok|01|" + this.messageRows[this.hero.startScreen.selectedRow][2], "hero2",
                        "checkCommonTask", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                // This is the fallback text kept when the reply is null or has fewer than three
                // '§' fields. The screen still moves to state 7 either way.
                this.buffer = "信息错误!";
                if (rs != null) {
                    System.out.println("rs:::" + rs);
                    sections = ServerLink.splitString(rs, '§');
                    if (sections != null && sections.length > 2) {
                        // A first field of "0" or "1" only shows the server text. Any other value
                        // also applies the reward fields in sections[3].
                        if (sections[0].equals("0") || sections[0].equals("1")) {
                            this.buffer = sections[2] + "(按5确定)";
                        } else {
                            this.buffer = sections[2] + "(按5确定)";
                            if (sections.length > 3) {
                                entries = ServerLink.splitString(sections[3], '|');
                                // The reward field is split on '|' as gold, experience, defense, a
                                // flag, level and max experience. For example, "500|20|3|0|12"
                                // adds 500 gold, 20 experience and 3 defense, sets level to 12,
                                // and leaves levelUpPending and expMax untouched because the flag is not
                                // "1".
                                hero.startScreen.gold += Integer.parseInt(entries[0]);
                                hero.startScreen.expCurrent += Integer.parseInt(entries[1]);
                                hero.startScreen.defense += Integer.parseInt(entries[2]);
                                if (entries[3].equals("1")) {
                                    hero.startScreen.levelUpPending = true;
                                    hero.startScreen.expMax = Integer.parseInt(entries[5]);
                                }
                                hero.startScreen.level = Integer.parseInt(entries[4]);
                            }
                        }
                    }
                }
                // The cursor and nextAction are reset whatever the reply was, and the result
                // screen is always shown.
                hero.startScreen.selectedRow = 0;
                this.state = 7;  // 显示结果
                hero.startScreen.nextAction = 0;
                this.pendingAction = 0;
                return;

            case 4: // 获取任务信息
                rs = this.hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                        "ok|02|0|" + hero.startScreen.level, "hero2",
                        "getTaskInfo", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs ::::" + rs);
                sections = ServerLink.splitString(rs, '§');
                System.out.println("tem2.length :" + (sections != null ? sections.length : 0));
                if (sections != null) {
                    // A reply with fewer than two '§' fields is treated as a plain message and
                    // shown as it is.
                    if (sections.length < 2) {
                        this.buffer = sections[0];
                        this.state = 4;
                        this.pendingAction = 0;
                        return;
                    }
                    this.state = 1;  // 显示任务信息询问界面
                    this.pendingAction = 0;
                    this.taskFields = sections;
                    System.out.println("tem.length:" + this.taskFields.length);
                    // Field 4 of the task-info reply is the text shown before the player accepts.
                    this.buffer = this.taskFields[4] + "(按5接受任务，右键退出)";
                } else {
                    this.buffer = "信息错误!";
                    this.state = 4;
                    this.pendingAction = 0;
                    return;
                }
                this.state = 1;
                this.pendingAction = 0;
        }
    }

    private void paintHint(Graphics g) {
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
                hero.startScreen.drawChoice(1, g);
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
                    this.hero.startScreen.selectedRow = 0;
                    return;
                }
                if (this.state == 1) {
                    closeScreen();
                    return;
                }
                if (this.state == 2) {  // 确认选择结果
                    // In the yes/no prompt, 0 ("是") queues request 1 and 1 ("否") returns to state
                    // 0. Other selectedRow values do nothing here.
                    switch (this.hero.startScreen.selectedRow) {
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
                    this.hero.startScreen.selectedRow++;
                }
                return;

            case -1:
                if (this.state == 1 || this.state == 0) {
                    this.hero.startScreen.cursorRow--;
                    return;
                }
                if (this.state == 2) {
                    this.hero.startScreen.selectedRow--;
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
  private String amountText = null;
  private int confirmType = 0;
  private int skillPage = 0;
  private String[] itemNames = null;
  private int formMode = 0;
  private int selectedSkill = 0;
  private int quantity = 1;
  private int withdrawValues[][] = null;
  private int storeValues[][] = null;

  private String withdrawItems[][]=null , storeItems[][]=null , skills[][]=null;
  private String storageName = null;
  private int itemIndex;
  private String prompt = null;
  String[] textLines = null;


   /**
    * A pendingAction of 0 means no request is pending. Case 1 is the only request here, and it
    * always ends in state 1 with pendingAction cleared, so the next call does nothing.
    */
   private void processHintRequest()
        {
            switch(pendingAction)
            {
            default:
                break;

            case 1:
                // The payload is "ok|03|mapX|mapY|tileIndex", for example "ok|03|12|40|3".
                String s = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|03|").append(hero.startScreen.mapX).append("|")
                    .append(hero.startScreen.mapY).append("|").append(hero.startScreen.tileIndex).toString()
                    , "hero2", "GameHintNPC", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println((new StringBuffer()).append("rs :::").append(s).toString());
                if(s != null)
                {
                    if(s.startsWith("ok"))
                    {
                        // Both "ok" and "no" replies carry a six-character header, so a reply of
                        // "ok|03|text" gives the message "text".
                        message = s.substring(6, s.length());
                        state = 1;
                    }
                    else if(s.startsWith("no"))
                    {
                        message = s.substring(6, s.length());
                        state = 1;
                    }
                } else
                {
                    message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
                    state = 1;
                }
                // This is set even when the reply starts with neither "ok" nor "no". In that case
                // the previous message is shown again.
                state = 1;
                pendingAction = 0;
                break;
            }
        }

/**
 * States 0 and 11 show the message text, and state 1 shows the three-entry menu.
 */
private void paintBank(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 11:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            return;

        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawPopupLines(1, 65, menuItems, g);
            break;
        }
    }

/**
 * Bank states are 0 for the greeting, 1 for the menu and 11 for a reply message. A key in the
 * first group leaves the bank from states 0 and 1, and returns from 11 to the menu.
 */
private void bankKeyPressed(int key)
    {
        switch(key)
        {
        default:
            break;

        case -7:
            if(state == 0 || state == 1)
                exitBank();
            if(state == 11)
                state = 1;
            break;

        case -5:
        case 53:
            hero.startScreen.cursorRow = 0;
            hero.startScreen.frameCount = 0;
            switch(state)
            {
            case 0:
                // The order of the entries must match the index checks below: 0 deposits, 1
                // withdraws, 2 queries the balance.
                menuItems = (new String[] {
                    "\u5b58\u50a8\u91d1\u5e01", "\u53d6\u51fa\u91d1\u5e01", "\u67e5\u770b\u5b58\u6b3e"
                });
                break;

            case 1:
                // deposit: ask for the amount in units of 10000
                if(hero.startScreen.selectedRow + hero.startScreen.listOffset == 0)
                {
                    bankMode = 1;
                    int[] formSpec = {1, 1};
                    String[] labels = {"\u9700\u8981\u5b58\u50a8\u7684\u91d1\u5e01\u6570\u989d\uff1a\uff08\u5355\u4f4d\uff1a\u4e07\uff09"};
                    int[] fieldSizes = {2};
                    int[] constraints = {2};
                    String[] initialValues = {""};
                    inputForm = hero.updateForm.buildForm(formSpec, "\u5b58\u50a8\u91d1\u5e01", labels, initialValues, fieldSizes, constraints, "\u786e\u5b9a", "\u8fd4\u56de");
                    inputForm.setCommandListener(this);
                    Display.getDisplay(hero).setCurrent(inputForm);
                    return;
                }
                // withdrawal: ask for the amount in units of 10000
                if(hero.startScreen.selectedRow + hero.startScreen.listOffset == 1)
                {
                    bankMode = 2;
                    int[] formSpec = {1, 1};
                    String[] labels = {"\u9700\u8981\u53d6\u51fa\u7684\u91d1\u5e01\u6570\u989d\uff1a\uff08\u5355\u4f4d\uff1a\u4e07\uff09"};
                    int[] fieldSizes = {2};
                    int[] constraints = {2};
                    String[] initialValues = {""};
                    inputForm = hero.updateForm.buildForm(formSpec, "\u53d6\u51fa\u91d1\u5e01", labels, initialValues, fieldSizes, constraints, "\u786e\u5b9a", "\u8fd4\u56de");
                    inputForm.setCommandListener(this);
                    Display.getDisplay(hero).setCurrent(inputForm);
                    return;
                }
                if(hero.startScreen.selectedRow + hero.startScreen.listOffset == 2)
                {
                    // This request has no input form. The balance query is sent on the next call
                    // to processBankRequest.
                    pendingAction = 3;
                    return;
                }
                return;

            case 11:
                hero.startScreen.cursorRow = 0;
                hero.startScreen.frameCount = 0;
                break;

            default:
                return;
            }
            // Both the greeting (state 0) and a reply message (state 11) lead back to the menu.
            state = 1;
            return;

        case -2:
            if(state == 1)
            {
                hero.startScreen.selectedRow++;
                return;
            }
            if(state == 0)
            {
                hero.startScreen.cursorRow++;
                return;
            }
            break;

        case -1:
            if(state == 1)
            {
                hero.startScreen.selectedRow--;
                return;
            }
            if(state == 0)
            {
                hero.startScreen.cursorRow--;
                return;
            }
            break;
        }
    }

/**
 * This clears the menu and message so the next visit starts from the greeting data again.
 */
private void exitBank()
    {
        state = 110;
        hero.startScreen.screenMode = 1;
        message = null;
        menuItems = null;
        hero.showScreen(8);
    }

/**
 * Cases 1 and 2 send the amount typed in the form (amountInput). Case 3 sends the user id.
 * frameCount and pendingAction are reset after every call, whatever pendingAction was.
 */
private void processBankRequest()
    {
            switch(pendingAction)
            {
            default:
                break;

            case 1:
                String saveReply = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|01|").append(amountInput).toString()
                    , "hero2", "saveMoney", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println((new StringBuffer()).append("rs::").append(saveReply).toString());
                if(saveReply != null)
                {
                    if(saveReply.startsWith("ok"))
                    {
                        // The reply layout is "ok|01|R|text". The digit at index 6 is the result
                        // and the message starts at index 8. A character other than a digit at
                        // index 6 makes parseInt throw.
                        int result = Integer.parseInt(saveReply.substring(6, 7));
                          if(result == 1)
                        {
                            message = saveReply.substring(8, saveReply.length());
                            state = 11;
                            // Only result 1 changes the local cash. An amount text of "5" takes
                            // 50000 off. Any other result just shows the message.
                            hero.startScreen.gold -= Integer.parseInt(amountInput)*10000;
                        }
                        else{
                              message=saveReply.substring(8, saveReply.length());
                              state=11;
                         }

                    }

                    // This is a plain if, not an else-if. A reply starting with "ok" cannot also
                    // start with "no", so at most one branch runs. A reply starting with neither
                    // leaves the message and state unchanged.
                    if(saveReply.startsWith("no"))
                    {
                        message = saveReply.substring(6, saveReply.length());
                        state = 11;
                    }
                } else
                {
                    message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
                    state = 11;
                }
                break;
            case 2:
                System.out.println("ok 000000001");
                String withdrawReply = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|01|").append(amountInput).toString()
                    , "hero2", "getBankMoney", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                  if(withdrawReply != null)
                {
                    if(withdrawReply.startsWith("ok"))
                    {
                        // For withdrawal the success code is 2, not 1.
                        int result = Integer.parseInt(withdrawReply.substring(6, 7));
                         if(result == 2)
                        {
                            message = withdrawReply.substring(8, withdrawReply.length());
                            state = 11;
                            // For example, an amount text of "3" adds 30000 to the local cash.
                            hero.startScreen.gold +=Integer.parseInt(amountInput)*10000;
                       }
                        else{
                             message = withdrawReply.substring(8, withdrawReply.length());
                             state = 11;
                           }
                        }
                    if(withdrawReply.startsWith("no"))
                    {
                        message = withdrawReply.substring(6, withdrawReply.length());
                        state = 11;
                    }
                } else
                {
                    message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
                    state = 11;
                }
                break;
        case 3:
            String balanceReply=hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                  "1", (new StringBuffer()).append("ok|01|").append(hero.startScreen.userId).toString()
                  ,"hero2", "getUserMoney", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
            System.out.println((new StringBuffer()).append("rs:").append(balanceReply).toString());
           if(balanceReply != null)
           {
            if(balanceReply.startsWith("ok"))
           {
              message = balanceReply.substring(6, balanceReply.length());
              state = 11;
            }
            else if(balanceReply.startsWith("no"))
            {
             message = balanceReply.substring(6, balanceReply.length());
             state = 11;
            }
        }else{
               message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
               state = 11;
                 }
               break;
            }
        hero.startScreen.frameCount = 0;
        pendingAction = 0;
    }
/**
 * Skill states are 0 and 10 for messages, 1 for the menu, 2 for the list, 3 for the confirm
 * prompt, 21 for a skill description and 22 for a study result.
 */
private void paintSkills(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 10:
        case 22:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            return;

        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawPopupLines(1, 65, menuItems, g);
            return;

        case 2:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            // The clip is reset to the full 176x208 area before the table is drawn.
            g.setClip(0, 0, 176, 208);
            hero.renderer.drawTwoColumnRowsOpt("\u5b66\u4e60\u6280\u80fd\u5217\u8868\uff1a",
                18, 16, "\u6280\u80fd\u540d\u79f0", "\u4f7f\u7528\u7b49\u7ea7", 18, 61,
                skills, 31, g, hero.startScreen.fontHeight + 7, visibleRows,0);
            return;

        case 3:
            hero.startScreen.drawPopupText(2, prompt, g);
            break;

        case 21:
            hero.startScreen.drawSlidePanel(1, message, g);
            return;
        }
    }

private void skillKeyPressed(int key)
    {
        switch (key)
        {
        default:
            break;
        case -7:
            hero.startScreen.frameCount = 0;
            switch(state)
            {

            default:
                break;
            case 0:
            case 1:
            case 10:
                exitSkills();
                break;

            case 2:
                menuItems = (new String[] {
                    "\u5b66\u4e60\u6280\u80fd"
                });
                state = 1;
                break;
             case 3:
                if(isLearnConfirm())
                {
                  state=2;
                }
                break;
            case 21:
            case 22:
                state = 2;
                break;
            }
            break;

        case -4:
            // Paging only changes skillPage. The new page is fetched by processSkillRequest, which
            // sends skillPage.
            if(state == 2 && hasNextPage)
            {
                skillPage++;
                netAction = 1;
                hero.startScreen.nextAction = 2;
            }
            break;

        case -3:
            if(state == 2 && skillPage > 0)
            {
                skillPage--;
                netAction = 1;
                hero.startScreen.nextAction = 2;
            }
            break;

        case -2:
            if(state == 2 ||state==3)
                hero.startScreen.selectedRow++;
            else
            if(state == 0 ||state==10 ||state==21 )
                hero.startScreen.cursorRow++;
            break;

        case -1:
            if(state == 2 || state==3)
                hero.startScreen.selectedRow--;
            else
            if(state == 0 ||state==10 ||state==21 )
                hero.startScreen.cursorRow--;
            break;

        case 56: // '8'
            // shows the description of the selected skill
                hero.startScreen.cursorRow = 0;
                hero.startScreen.frameCount = 0;

                if(state == 2)
                {
                   // The list row is pageStart + rowOffset, and column 3 of that row holds the
                   // text shown here.
                   message=skills[hero.startScreen.listOffset+hero.startScreen.selectedRow][3];
                   state=21;
               }
               break;

        case 53: // '5'
        case -5:
             hero.startScreen.frameCount = 0;
             hero.startScreen.cursorRow = 0;
             switch(state)
            {
            default:
                break;
            case 0:
                  // With vocation 0 the player is turned away before cursor is checked.
                  if( hero.startScreen.attribType==0){

                   message="\u8bf7\u5148\u9886\u53d6\u804c\u4e1a\uff01";
                   state=10;
                   break;
                 }

              // Each teacher accepts one vocation: cursor 8 needs vocation 1, 9 needs 2, and 10
              // needs 3. Any other cursor leaves the state at 0.
              if(cursor==8)
             {
              if(hero.startScreen.attribType==1)
              {
               menuItems=(new String[] {
                    "\u5b66\u4e60\u6280\u80fd"
                });
                state=1;
                }
              else
                {
                 message="\u4f60\u4e0d\u662f\u4fa0\u5ba2\uff0c\u8fd9\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff01";
                 state=10;
                }
                 }
                 if(cursor==9)
                {
                 if(hero.startScreen.attribType==2)
                 {
                  menuItems=(new String[] {
                     "\u5b66\u4e60\u6280\u80fd"
                   });
                 state=1;
                }
                else
                 {
                   message="\u4f60\u4e0d\u662f\u672f\u58eb\uff0c\u8fd9\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff01";
                   state=10;
                 }
               }


       if(cursor==10)
              { if(hero.startScreen.attribType==3)
            {
             menuItems=(new String[] {
                   "\u5b66\u4e60\u6280\u80fd"
            });
            state=1;
         }else{
             message="\u4f60\u4e0d\u662f\u6cd5\u5e08\uff0c\u8fd9\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff01";
             state=10;
         }

             }
                break;
            case 1:
                if(hero.startScreen.selectedRow == 0) {
                    netAction = 1;
                    hero.startScreen.nextAction = 2;
                }
                break;
            case 2:
             // The selection must be read before rowOffset is reset. The reset makes the prompt
             // start on its first choice: 0 confirms and 1 cancels.
             selectedSkill = hero.startScreen.selectedRow + hero.startScreen.listOffset;
             hero.startScreen.selectedRow = 0;
             prompt = "\u662f\u5426\u5b66\u4e60\u6b64\u9879\u6280\u80fd\uff01";
             state=3;
             // isLearnConfirm checks this value. Without it, the confirm keys in state 3 are ignored.
             confirmType=3;

               break;

            case 3:
                 if(isLearnConfirm()){
                   if(hero.startScreen.selectedRow == 0)// confirm learning
                 {
                  // Column 2 of the selected row is parsed as the required level. The hero needs
                  // at least that level to learn the skill.
                  if(hero.startScreen.level>=Integer.parseInt(skills[selectedSkill][2])){
                     netAction=2;
                     hero.startScreen.nextAction = 2;
                     hero.startScreen.skillList=null;
                 }
                   else {
                     message="\u4f60\u76ee\u524d\u7684\u7b49\u7ea7\u4e0d\u80fd\u5b66\u4e60\u8be5\u6280\u80fd\uff01";

                     state=22;
                     }
                }
                    else
                if(hero.startScreen.selectedRow == 1)// cancel
                     {
                      state = 2;
                   }

            }
             break;
            case 10:
                exitSkills();
                break;
            case 21:
            case 22:
                state = 2;
                break;
            }
            break;
        }
    }

private boolean isLearnConfirm()
    {
        return confirmType == 3;
    }

/**
 * This also resets rowOffset and pageStart, so the next list opens at the top.
 */
private void exitSkills()
    {
        state = 110;
        hero.startScreen.screenMode = 1;
        message = null;
        menuItems = null;
        itemNames = null;
        skills = null;
        hero.startScreen.selectedRow = 0;
        hero.startScreen.listOffset = 0;
        hero.showScreen(8);
    }

/**
 * Case 1 fetches the page skillPage for the hero's vocation. Case 2 asks to study the row at
 * selectedSkill.
 */
private void processSkillRequest()
    {
        switch(netAction)
        {
        default:
            break;
        case 1:
            String listReply = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|02|").append(skillPage).append("|").append(hero.startScreen.attribType).toString()
                    , "hero2" , "getSkillList", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
            System.out.println((new StringBuffer()).append("rs :::")
                     .append(listReply).toString());

           if(listReply != null)
           {
               if(listReply.startsWith("ok"))
               {
              String sections[] = null;
              sections = ServerLink.splitString(listReply, '\u00a7');
               // the first field tells whether another page follows
               hasNextPage = Integer.parseInt(sections[0]) != 0;
              // A reply holding only the page flag gives an empty table, and visibleRows then
              // becomes -1.
              skills = new String[sections.length - 1][5];
              for(int row = 1,j = 0; row < sections.length; row++,j++)
              {
                   // The header is put back in front of each row before it is split on '*'. Column
                   // 0 is later sent as the skill id, column 2 is read as the level and column 3
                   // as the description.
                   skills[j] = ServerLink.splitString((new StringBuffer()).append("ok*05*")
                        .append(sections[row]).toString(), '*');
                   System.out.println(skills[j]);
              }
               // visibleRows is the row count minus one, capped at 4. For example, 3 rows give 2,
               // and 7 rows give 4.
               visibleRows = skills.length - 1 <= 4 ? skills.length - 1 :4;
               state = 2;
            }
               else if(listReply.startsWith("no"))
              {
                // A list refusal skips eight characters here, while the other replies in this
                // class skip six.
                message = listReply.substring(8, listReply.length());
               state = 10;
               }
            }
           else
            {
              message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
              state = 10;
           }
          break;

        case 2:

          // This relies on skills still holding the page from which selectedSkill was picked.
          String studyReply = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                "1",(new StringBuffer()).append("ok|02|").append(skills[selectedSkill][0]).append("|")
                  .append(hero.startScreen.attribType).toString(),"hero2", "StudySkill",
                         hero.startScreen.sessionKey2,hero.startScreen.sessionKey);
            System.out.println((new StringBuffer()).append("rs:")
                      .append(studyReply).toString());
          if(studyReply !=null)
           {
            if(studyReply.startsWith("ok"))
           {
            hero.startScreen.skillList=null;

            message=studyReply.substring(6,studyReply.length());
            state=22;
           }
          else if(studyReply.startsWith("no"))
           {
            message=studyReply.substring(6,studyReply.length());
            state=22;
           }
          }

            else
           {
            message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
            // A failed study request goes to state 10, not 22. Any key in that state leaves the
            // teacher instead of returning to the list.
            state = 10;
           }
          break;
  }
            netAction = 0;
    }
/**
 * State 2 lists the items to store (bagItems and bagItemCounts) and state 3 lists the items to
 * withdraw. State 4 is a prompt, states 1 and 11 are menus, and the rest are messages.
 */
private void paintStorage(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 12:
        case 22:
        case 32:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            return;

        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawPopupLines(1, 72, labels, g);
            return;

        case 2:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            hero.renderer.drawInfoTable((new StringBuffer()).append("\u50a8\u5b58\uff1a").append(itemName).toString(), 18, 16, "\u7269\u54c1", "\u50a8\u5b58", "\u6301\u6709", "\u4ef7\u683c", 125, 153, 18, 61, 90, 130, bagItems, bagItemCounts, g, hero.startScreen.fontHeight + 7, visibleRows);
            return;

        case 3:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            hero.renderer.drawInfoTable((new StringBuffer()).append("\u53d6\u51fa\uff1a").append(itemName).toString(), 18, 16, "\u7269\u54c1", "\u53d6\u51fa", "\u6301\u6709", "\u4ef7\u683c", 125, 153, 18, 61, 90, 130, goodsList, bagCounts, g, hero.startScreen.fontHeight + 7, visibleRows);
            return;

        case 4:
            hero.startScreen.drawPopupText(2, confirmText, g);
            break;

        case 10:
        case 21:
        case 23:
        case 31:
        case 33:
            hero.startScreen.drawSlidePanel(1, message, g);
            return;

        case 11:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawPopupLines(1, 65, labels, g);
            return;
        }
    }
private int cityWarState = 0;
private int phase = 0;

private int[][] bagCounts = null;//[i][0] 物品id  [i][1] 数量

private int[][] bagItemCounts = null;

private int kindCount = 0;//toPost 



private String[][] goodsList = null;

private String[][] bagItems = null;
    
	private void handleKeyInput(int key) {
		switch (key) {
		case -5:
		case 53: //5
			switch (state) {
			case 0:
				labels = new String[] { "药品", "武器", "装备", "宝物" };
				state = 1;
				break;
			case 1:
				// Rows are addressed as listTop + cursorIndex, the absolute index in the full
				// list, not the on-screen position.
				switch(hero.startScreen.listOffset+hero.startScreen.selectedRow) {
				case 0:itemName="药品";break;
				case 1:itemName="武器";break;
				case 2:itemName="装备";break;
				case 3:itemName="宝物";break;
				}
				selectedIndex = hero.startScreen.selectedRow+hero.startScreen.listOffset;
				pendingAction = 1;
				labels = new String[]{"储存物品","取出物品"};
				state = 11;
				break;
			case 2:
				subState = 2;
				state = 4;
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset=0;
				confirmText="是否要存储物品？";
				break;
			case 3:
				subState = 3;
				state = 4;
				hero.startScreen.selectedRow = 0;
				confirmText="是否要取出物品？";
			
				break;
			case 4:
				switch (hero.startScreen.selectedRow) {
				case 0:{//确定
					int p = 0;
					if(subState ==2 ){ //寄存状态
						hero.startScreen.canExit = true;
						String buy_goods_String = "";
						for (int i=0;i<bagItemCounts.length;i++) {
							if (bagItemCounts[i][1] != 0) {
								String ts = "@" + bagItemCounts[i][0] + "@"
										+ bagItemCounts[i][1];
								p += 2;
								buy_goods_String += ts;
							}
						}//for

						System.out.println("buy goods_String :::" + buy_goods_String);
						// Nothing selected means no request is queued; pendingAction stays 1 and
						// the message screen 22 returns to state 11.
						if (p == 0) {
							message = "你没有储存任何物品！";
							state = 22;
						}else {
							// p counts two fields (id and count) per non-empty row and is sent as
							// at least two digits. Three changed rows give p = 6 and
							// "ok@06@id@n@id@n@id@n"; 100 or more goes out as three digits.
							if (p < 10)
								label= "ok@0" + p
										+ buy_goods_String;
							else
								label = "ok@" + p
										+ buy_goods_String;
							pendingAction = 2;
						}//else

						System.out.println("upStr ::" + label);
					}//if
					if (subState == 3) {
						hero.startScreen.canExit = true;
						String tStr = "";
						for (int i = 0; i < bagCounts.length; i++) {
							if (bagCounts[i][1] != 0) {
								String ts = "@" + bagCounts[i][0] + "@"
										+ bagCounts[i][1];
								p += 2;
								tStr += ts;
							}//if
						}//for
						if(p==0){
							message="你没有取出任何物品！";
							state=32;
						}else {
							// Same layout as the store branch: "ok@", the field count padded to
							// two digits, then "@id@count" for each row whose count is non-zero.
							if (p < 10)
								label= "ok@0" + p +tStr;
							else
								label= "ok@" + p +tStr;
							pendingAction = 3;
						}//if else
						System.out.println("upStr ::" + label);
						

					}//if
					break;
				}
				case 1:
					if (subState == 2) {
						state = 2;
					}
					if (subState == 3) {
						state = 3;
					}
					break;
				}
				break;
			case 11:
				switch(hero.startScreen.selectedRow) {
				case 0:
					if(bagItems!=null){
						hero.startScreen.listOffset = 0;
						hero.startScreen.selectedRow = 0;
						state = 2;
						bagItemCounts=null;
						// Each row in bagItemCounts holds [0] the item id and [1] the chosen count, with
						// [2] passed to the limit checks. Only rows with a non-zero [1] are sent.
						bagItemCounts = mergeRowTable(bagItems, goodsList);//合并两个數組
						if (goodsList != null)
							kindCount = goodsList.length;
						else
							kindCount = 0;
						// The visible window is capped at 3. Five rows give 3 and three rows give
						// 2, because one less than the array length is used.
						if (bagItems.length - 1 > 3) {
							visibleRows = 3;
						} else {
							visibleRows = bagItems.length - 1;
						}
						
					}else{
						message="背包没有任何该类型的物品！";
						state = 12;
					}
					return;
				case 1:
					if (goodsList != null) {
						hero.startScreen.listOffset = 0;
						hero.startScreen.selectedRow = 0;
						state = 3;
						bagCounts = null;
						// Same as the store path with the roles swapped: warehouse rows are
						// counted against the bag, and kindCount becomes the bag length.
						bagCounts = mergeRowTable(goodsList, bagItems);
						if (bagItems != null)
							kindCount = bagItems.length;
						else
							kindCount = 0;
						if (goodsList.length - 1 > 3) {
							visibleRows = 3;
						} else {
							visibleRows = goodsList.length - 1;
						}
					}else{
						message="仓库没有任何该类型的物品！";
						state = 12;
					}
					return;
				}
				break;
			case 12:
				labels = new String[]{"储存物品","取出物品"};
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset = 0;
				state = 11;
			     break;
			case 21: case 23:
				state = 2;
				break;
			case 22:
				state = 11;
				break;
			case 31: case 33:
				state = 3;
				break;
			case 32:
				state = 11;
				break;
			}//switch
			return;
		case -7:
			switch (state) {
			case 0: case 1:
				exitStore();
				return;
			case 2: case 3:
				labels = new String[]{"储存物品","取出物品"};
				hero.startScreen.listOffset = 0;
				hero.startScreen.selectedRow = 0;
				state = 11;
				return;
			case 4:
					// Going back from the confirm screen keeps the counts already chosen, so the
					// request can be confirmed again unchanged.
					if(subState==3){
						state = 3;
					}
					if(subState==2){
						state = 2;
					}
				
				return;
			case 11:
				labels = new String[]{"药品","武器","装备","宝物"};
				hero.startScreen.listOffset = 0;
				hero.startScreen.selectedRow = 0;
				state = 1;
				return;
			case 12:
				labels = new String[]{"储存物品","取出物品"};
				hero.startScreen.listOffset = 0;
				hero.startScreen.selectedRow = 0;
				state = 11;
				return;
			case 21:
				state = 2;
				return;
			case 31:
				state = 3;
				return;
			}//switch
			return;
			
		// List states move the cursor; text states 0, 21 and 31 scroll lines instead.
		case -1://up
			switch (state) {
			case 2: case 3: case 4: case 11: case 1:
				
				hero.startScreen.selectedRow--;
				break;
			case 0: case 21: case 31:
				hero.startScreen.cursorRow --;
				break;
			}//switch
			return;
		case -2://down
			switch (state) {
			case 2: case 3: case 4: case 11: case 1:
				hero.startScreen.selectedRow++;
				break;
			case 0: case 21: case 31:
				hero.startScreen.cursorRow ++;
				break;
			}//switch
			return;
		case -4://增加数量
			switch (state) {
			case 2: {
				int kindStep = 0;
				// The reply is either one message with no '|', shown in state 23, or
				// "countStep|kindStep". countStep == 1 adds one to the selected row's count, and
				// kindStep == 1 breaks out so kindCount is increased below.
				String VInfo = buildItemReply(kindCount,
						Integer.parseInt(bagItems[hero.startScreen.listOffset+hero.startScreen.selectedRow][4]),
						bagItemCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][2], 
						bagItemCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1],
						30,
						"仓库");
				System.out.println("VInfo = " + VInfo);
				String replyFields[];
				if (VInfo != null) {
					
					replyFields = ServerLink.splitString(VInfo, '|');
					if(replyFields.length == 1){
						state = 23;
						message = replyFields[0];
						return;
					}

					int countStep = Integer.parseInt(replyFields[0]);
					kindStep = Integer.parseInt(replyFields[1]);

					if (countStep == 1){
						bagItemCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1]++;
					}
					if (kindStep == 1){
						break;
					}
				}
				return;
			}//case 2
			case 3: {
				int kindStep = 0;
				String VInfo = buildItemReply(kindCount,
						Integer.parseInt(goodsList[hero.startScreen.listOffset+hero.startScreen.selectedRow][4]),
						bagCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][2], 
						bagCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1],
						10,
						"背包");
				System.out.println("VInfo = " + VInfo);
				String replyFields[];
				if (VInfo != null) {
					
					replyFields = ServerLink.splitString(VInfo, '|');
					if(replyFields.length == 1){
						state = 33;
						message = replyFields[0];
						return;
					}
                      
					int countStep = Integer.parseInt(replyFields[0]);
					kindStep = Integer.parseInt(replyFields[1]);

					if (countStep == 1){
						bagCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1]++;
					}
					if (kindStep == 1){
						break;
					}
				}
				return;
			}//case 3
			default:
				return;
			}//switch	
			// Reached only through the kindStep == 1 break; every other path in this case returns
			// first.
			kindCount++;
			return;
		case -3://减少数量
				switch (state) {
				case 2: {
				String VInfo = buildDecreaseReply(bagItemCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1],
						bagItemCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][2]);
				System.out.println("Store Chun VInfo = " + VInfo);
				if (VInfo != null && VInfo.startsWith("ok")) {
					
					String replyFields[] = ServerLink.splitString(VInfo, '|');
                      int countStep = Integer.parseInt(replyFields[0]);
					int kindStep = Integer.parseInt(replyFields[1]);
					if (countStep == 1){
						bagItemCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1]--;
					}if (kindStep == 1){
						break;
					}
				}//if
				return;
				}
				case 3: {
				String VInfo = buildDecreaseReply(bagCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1],
						bagCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][2]);
				System.out.println("Store Qu VInfo = " + VInfo);
				if (VInfo != null && VInfo.startsWith("ok")) {
					
					String replyFields[] = ServerLink.splitString(VInfo, '|');
                      int countStep = Integer.parseInt(replyFields[0]);
					int kindStep = Integer.parseInt(replyFields[1]);
					if (countStep == 1){
						bagCounts[hero.startScreen.listOffset+hero.startScreen.selectedRow][1]--;
					}if (kindStep == 1){
						break;
					}
				}//if
				return;
				}
				default:
					return;
				}//switch
				// Reached only through the kindStep == 1 break from state 2 or 3.
				kindCount--;
				return;
				
			
		//查看物品描述
		case 56: //8
			// Scrolling is reset so a new description always starts from its top line.
			hero.startScreen.cursorRow = 0;
			hero.startScreen.frameCount = 0;
			switch (state) {
			case 2: 
				message = bagItems[hero.startScreen.listOffset+hero.startScreen.selectedRow][3];
				state = 21;
				break;
			case 3: 
				message = goodsList[hero.startScreen.listOffset+hero.startScreen.selectedRow][3];
				state = 31;
				break;
			}
			return;
		}
	}


	/**
	 * 退出仓库并清空数据
	 */
	private void exitStore() {
		// State 110 and returnState 1 are set before switching screens, and the cached lists are
		// dropped so the next visit fetches them again.
		state = 110;
		hero.startScreen.screenMode = 1;
		message = null;
		labels = null;
		bagCounts = null;
		bagItems = null;
		goodsList = null;
		hero.startScreen.selectedRow = 0;
		hero.startScreen.listOffset = 0;
		options=null;
		hero.showScreen(8);
	}


	/**
	 * 提交存取请求并处理服务器返回
	 */
	private void submitStoreRequest() {
		switch (pendingAction) {
		case 1: {

			// Type 11 asks for both lists of the chosen category, with selectedIndex 0 to 3
			// following the order of the labels.
			String strToPost = "ok|03|11|0|ok@01@" + selectedIndex;
			String response = hero.serverLink
					.postRequest(
							"ioCent",
							String.valueOf(hero.startScreen.userId),
							"1",
							strToPost,
							"hero2",
							"goods_pro",
							hero.startScreen.sessionKey2,
							hero.startScreen.sessionKey);
			System.out.println("rs:"+response);
			if (response != null) {
				if (response.startsWith("ok")) {
					
					// The reply has two '§' parts, bag then warehouse. Each part is '#'-separated
					// rows of '|'-separated fields, and a part that does not start with "ok"
					// clears its list to null.
					String[] sections = ServerLink.splitString(response,
							'§');
					if (sections[0].startsWith("ok")) {
						String[] bagTemp = ServerLink.splitString(sections[0], '#');
						bagItems=null;
						bagItems = new String[bagTemp.length][5];
						for (int i = 0; i < bagTemp.length; i++) {
							// Each row is replaced by the split result, so its width comes from
							// the data and not from the 5 used at allocation. Field [3] is the
							// description and [4] is read as an int.
							bagItems[i] = ServerLink.splitString(bagTemp[i], '|');
						}//for
					}else{
						bagItems=null;
					}
					if(sections[1].startsWith("ok")) {
						String[] goodsTemp = ServerLink.splitString(sections[1], '#');
						goodsList=null;
						goodsList = new String[goodsTemp.length][4];
						for (int i = 0; i < goodsTemp.length; i++) {
							goodsList[i] = ServerLink.splitString(goodsTemp[i], '|');
						}
					}else{
						goodsList=null;
						
					}
				}
				if (response.startsWith("no")) {
					state = 12;
					// "no" replies carry their text after the first six characters, so a reply
					// shorter than six throws here.
					message = response.substring(6, response.length());

					break;
				}

			} else {
				// 显示layer1
				message = "网络连接出错！";
				state = 12;
				break;
			}

			break;
			}
		case 2:
		case 3: {
			
			int type = 0;
			if (pendingAction == 2) {
				type= 3;
			} else if (pendingAction == 3) {
				type = 4;
			}
			// Type 3 stores and type 4 retrieves, followed by the packed label built when
			// confirming.
			String strToPost = "ok|03|" + type + "|0|"+ label;
			String response = hero.serverLink
					.postRequest(
							"ioCent",
							String.valueOf(hero.startScreen.userId),
							"1",
							strToPost,
							"hero2",
							"goods_pro",
							hero.startScreen.sessionKey2,
							hero.startScreen.sessionKey);
			System.out.println("rs ::::"+response);
			if (response != null) {
				
				if (response.startsWith("ok")) {
					
					String sections[] = ServerLink.splitString(response, '§');
					if(sections[0].startsWith("ok")) {
						String[] bagTemp = ServerLink.splitString(sections[0], '#');
						bagItems=null;
						bagItems = new String[bagTemp.length][5];
						for (int i = 0; i < bagTemp.length; i++) {
							bagItems[i] = ServerLink.splitString(bagTemp[i], '|');
						}
					}else{
						bagItems=null;
						
					}
					if(sections[1].startsWith("ok")) {
						String[] goodsTemp = ServerLink.splitString(sections[1], '#');
						goodsList=null;
						System.out.println("temp1.length::"+goodsTemp.length);
						goodsList = new String[goodsTemp.length][4];
						for (int i = 0; i < goodsTemp.length; i++) {
							goodsList[i] = ServerLink.splitString(goodsTemp[i], '|');
						}
					}else{
						goodsList=null;
						
					}
					
					// Both lists are rebuilt from the reply before the success message, so the
					// counts shown afterwards match the server.
					message = "存取成功！";
					if(pendingAction == 2){//info用
						state = 22;
					}
					if(pendingAction == 3){
						state = 32;
					}
				}
				if (response.startsWith("no")) {
					message = response.substring(6, response.length());
					if(pendingAction == 2){
						state = 22;
					}
					if(pendingAction == 3){
						state = 32;
					}
				}

			} else {
				// 显示layer1
				message = "网络连接出错！";
				if(pendingAction == 2){
					state = 22;
				}
				if(pendingAction == 3){
					state = 32;
				}
			}

			break;
		}
		}
		// Cleared after every request so the same post is not sent again on the next call.
		pendingAction = 0;
	}



	/**
	 * 描画税率设置画面
	 * 
	 * @param g
	 *            Graphics对象
	 */
	private void paintTaxRate(Graphics g) {
		switch (state) {
		// States 0 and 10 both show the current message; the Back and Select keys in state 10
		// leave the screen.
		case 0: case 10:
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawSlidePanel(1, message, g);
			return;
		case 1:
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawPopupText(1, "是否要重新设置?", g);
			return;
		}

	}

	private void handleTaxRateKey(int key) {
		switch (key) {
		case -1:
			if (state == 1) {
				hero.startScreen.selectedRow--;
				return;
			}
			if (state == 0) {
				hero.startScreen.cursorRow--;
				return;
			}
			return;
		case -2:
			if (state == 1) {
				hero.startScreen.selectedRow++;
				return;
			}
			if (state == 0) {
				hero.startScreen.cursorRow++;
				return;
			}
			return;
		case -7:
			
			switch (state) {
			case 0: case 10:
				exitMenu();
				return;
			}
			return;
		case -5:
		case 53:
			switch (state) {
			case 0:
				// Only gangPosition 1 may open the settings; everyone else gets the refusal
				// message in state 10.
				if(hero.startScreen.rankPoints == 1) {
					state = 1;
					options = new String[] { "是", "否" };
					subState = 1;
					hero.startScreen.frameCount = 0;
				} else {
					state = 10;


					message = "只有帮主才有访问权限！";
					return;
				}
				return;
			case 1:
				switch (subState) {
				case 1: {
					if (hero.startScreen.selectedRow == 0) {//第一项
						int[] fieldTypes = new int[] { 1, 1 };
						String[] fieldTitles = new String[]{"设置租金(玩家第一次开店收取的费用)（5）","设置物品税率(玩家每卖出一件物品收取的费用)（2）"};  // 提示 tip
						int[] maxLengths = new int[]{5,2};
						int[] constraints = new int[] { 2, 2 };
						String[] initialValues = { "", "" };
						form = hero.updateForm.buildForm(fieldTypes, "调整税率", fieldTitles, initialValues, maxLengths,constraints,
								"确定", "返回");
						form.setCommandListener(this);
						Display.getDisplay(hero).setCurrent(form);
						bankMode = 1;
						hero.startScreen.frameCount = 0;

						return;
					} else if (hero.startScreen.selectedRow == 1) {//第二项
						// Choosing the second option just returns to the message screen without
						// posting.
						state = 0;

					}
				
					hero.startScreen.frameCount = 0;
					return;
				}
				}
				break;
			case 10:{
				exitMenu();
				return;

			}
			}

			
			break;
	}
	}


	private void exitMenu() {
		state = 110;
		hero.startScreen.screenMode = 1;
		message = null;
		labels = null;
		hero.startScreen.selectedRow = 0;
		hero.startScreen.listOffset = 0;
		options = null;
		hero.showScreen(8);
		
	}


	private void submitTaxRate() {
		if (pendingAction == 1) {
			String updatedStoreInfo = null;
			try {

				// The fields are joined with '|' in the fixed order gang id, gang name, player
				// name, title, amount.
				updatedStoreInfo = "ok|05|" + hero.startScreen.guildRank + "|" + hero.startScreen.guildName + "|"
						+ hero.startScreen.nickname + "|" + title + "|" + amountInput;
				String rs = hero.serverLink.postRequest("ioCent",
						String.valueOf(hero.startScreen.userId), "1",
						updatedStoreInfo, "hero2", "setCess", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
				System.out.println("rs :"+rs);
				if (rs != null) {
					
					if (rs.startsWith("ok")) {
						
						state = 10;
						// A reply of either "ok" or "no" shows the text after its first six
						// characters.
						message = rs.substring(6, rs.length());
					}

					else if (rs.startsWith("no")) {
						state = 10;
						message = rs.substring(6, rs.length());
					}
				} else {
					// 显示layer1
					message = "网络连接出错！";
					state = 10;
				}
			
			} catch (Exception ex) {
			}
			// Reset even when the post threw, since the catch drops the exception.
			pendingAction = 0;
			return;
		}
	
	}
    private int[][] pointTable = null;
    private String shopName = null;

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
                hero.startScreen.drawPopupText(1, "小喇叭为你服务?", graphics);
                break;
            }
        }
    }

    // Key codes: -7 right soft key, -5/53 fire or '5', -2 down, -1 up.
    private void handleAnnouncementKey(int key) {
        switch (key) {
            case -7: {
                switch (state) {
                    case 0:
                    case 10: {
                        closeAnnouncement();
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
                        hero.startScreen.selectedRow = 0;
                        break;
                    }
                    case 1: {
                        switch (subState) {
                            case 1: {
                                // selectedRow is the selected row. Up and down change it with no
                                // bounds here, so only the values 0 and 1 do anything.
                                if (hero.startScreen.selectedRow == 0) {
                                    int[] fieldTypes = {1};
                                    String[] fieldTitles = {"设置城市公告"};
                                    int[] maxLengths = {40};
                                    int[] constraints = {0};
                                    String[] initialValues = {""};
                                    form = hero.updateForm.buildForm(fieldTypes, "城市公告：", fieldTitles, initialValues, maxLengths,
                                            constraints, "确定", "返回");
                                    form.setCommandListener(this);
                                    Display.getDisplay(hero).setCurrent(form);
                                    // This marks that the open form belongs to the announcement
                                    // editor. The form's commands arrive through this class's
                                    // CommandListener.
                                    bankMode = 1;
                                    break;
                                } else if (hero.startScreen.selectedRow == 1) {
                                    state = 0;
                                }
                            }
                        }
                        // This is a return rather than a break, so the outer key switch ends here.
                        return;
                    }
                    case 10: {
                        closeAnnouncement();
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
                    hero.startScreen.selectedRow++;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow++;
                    }
                }
                break;
            }
            case -1: {
                if (state == 1) {
                    hero.startScreen.selectedRow--;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow--;
                    }
                }
                break;
            }
        }
    }

    private void closeAnnouncement() {
        // State 110 is outside every case this class handles, so keys and painting do nothing
        // until the state is set again.
        state = 110;
        hero.startScreen.screenMode = 1;
        message = null;
        menuItems = null;
        hero.startScreen.selectedRow = 0;
        hero.startScreen.listOffset = 0;
        options = null;
        hero.showScreen(8);
    }

    private void submitCityAnnouncement() {
        try {
            if (pendingAction == 1) {
                System.out.println("ok --0000");
                // The body is pipe-separated; with mapX 12, mapY 3, guildRank 2 and the
                // text "hi" it reads "ok|04|12|3|2|hi". amountInput is sent as is, so a '|' inside
                // it adds a field.
                String response = hero.serverLink.postRequest("ioCent",
                        String.valueOf(hero.startScreen.userId), "1",
                        (new StringBuffer()).append("ok|04|")
                                .append(hero.startScreen.mapX).append("|")
                                .append(hero.startScreen.mapY).append("|")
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
                                .append(hero.startScreen.mapX).append("|")
                                .append(hero.startScreen.mapY).toString(),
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
                hero.startScreen.drawPopupLines(1, 50, menuItems, graphics);
                break;
            }
            case 2: {
                hero.renderer.drawCityInfo(bufferList, graphics);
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
                        hero.startScreen.selectedRow = 0;
                        hero.startScreen.listOffset = 0;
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
                        hero.startScreen.selectedRow = 0;
                        hero.startScreen.listOffset = 0;
                        state = 1;
                        menuItems = new String[]{"查看城市信息"};
                        break;
                    }
                    case 1: {
                        // Queue the city info request for the network step
                        if (hero.startScreen.selectedRow == 0) {
                            pendingAction = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case -2: {
                if (state == 1) {
                    hero.startScreen.selectedRow++;
                } else {
                    if (state == 0) {
                        hero.startScreen.cursorRow++;
                    }
                }
                break;
            }
            case -1: {
                if (state == 1) {
                    hero.startScreen.selectedRow--;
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
        // This also clears cursorRow, unlike closeAnnouncement, so the next screen starts at the top
        // row.
        state = 110;
        hero.startScreen.screenMode = 1;
        hero.startScreen.selectedRow = 0;
        hero.startScreen.listOffset = 0;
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
                                .append(hero.startScreen.mapX).append("|")
                                .append(hero.startScreen.mapY).append("|")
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
                hero.startScreen.drawPopupLines(1, 75, menuItems, graphics);
                break;
            }
            case 2: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawPopupLines(1, 65, menuItems, graphics);
                break;
            }
            case 3: {
                hero.startScreen.drawMenu(graphics);
                graphics.setColor(0, 0, 0);
                // This resets the clip to the full 176 by 208 area before the rows are drawn.
                graphics.setClip(0, 0, 176, 208);

                // States 3 and 4 share one column layout. State 3 lists bagItems with bagItemCounts
                // under "sell", and state 4 lists goodsList with bagCounts under "retrieve".
                hero.renderer.drawBuyRows(
                        (new StringBuffer()).append("店名：").append(shopName).toString(),
                        18, 16, "物品", "卖出", "持有", "价格",
                        125, 153, 18, 61, 90, 130,
                        bagItems, bagItemCounts, graphics,
                        hero.startScreen.fontHeight + 7, visibleRows);
                break;
            }
            case 4: {
                hero.startScreen.drawMenu(graphics);
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, 176, 208);

                hero.renderer.drawBuyRows(
                        (new StringBuffer()).append("店名：").append(shopName).toString(),
                        18, 16, "物品", "取回", "持有", "价格",
                        125, 153, 18, 61, 90, 130,
                        goodsList, bagCounts, graphics,
                        hero.startScreen.fontHeight + 7, visibleRows);
                break;
            }
            case 5: {
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawPopupLines(2, 65, options, graphics);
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
    private int count;
    /**
     * Screen state that drives every key: 0 main menu, 1 item category list, 2 put-on/take-off
     * menu, 3 bag list for shelving, 4 shop list for removal, 5 option popup. 31, 41 and 15 show
     * menutool; select on 31 or 41 returns to 3 or 4, and select on 15, 32 or 42 returns to 2.
     */
    private int npcState = 0;
    private int npc_action = 0;
    private Form fm = null;
    private int selectedMenu = 0;
    private int mpMax = 0;
    private int fm_action = 0;
    private String menutool = null;
    private String[] subMenu = null;
    private int optionItem = 0;
    private int pageNo = 1;
    /**
     * One counter row per shop-list row, rebuilt when state 4 is entered; column 1 is the count
     * chosen for removal.
     */
    private int[][] saleItem = null;
    /**
     * One counter row per bag row, rebuilt when state 3 is entered; columns 1 and 2 count the
     * items chosen, and column 3 becomes the third field of each upload entry.
     */
    private int[][] buyItem = null;
    /**
     * Distinct item kinds the destination would hold. The shop is held to 5 and the bag to 10.
     */
    private int kind = 0;
    private int goodsItem = 0;
    private String[][] goodsArray = null;
    private String[][] bagArray = null;
    private int itemType = 0;


    /**
     * Handles one key code. The selected row is always listOffset + selectedRow. 53 and 56 are
     * the character codes of '5' and '8' (Canvas.KEY_NUM5 and KEY_NUM8 in MIDP).
     */
    private void handleShopOwnerKey(int c) {
        switch (c) {
            //SINGLE CLICK
            case -5:
            // Select: -5 and 53 take the same path.
            case 53:
                switch (state) {
                    case 0:
                        // main menu
                        pendingAction = 1;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.cursor = 0;
                        break;
                    case 2:
                        // manage the shop
                        if ((hero.startScreen.listOffset + hero.startScreen.selectedRow) == 0) {
                            // A null bag means there is no item of the chosen type. Message state
                            // 15 is shown, and select or back on it returns to 2.
                            if (bagItems != null) {
                                state = 3;
                                hero.startScreen.selectedRow = hero.startScreen.listOffset = 0;

                                // Counters are rebuilt on every entry, so counts from an earlier
                                // visit are not carried over.
                                bagItemCounts = null;
                                bagItemCounts = buildMergedTable(1, bagItems, goodsList);
                                // kind starts at the shop's current row count, because shelving
                                // fills the shop's 5-kind limit.
                                kind = goodsList != null ? goodsList.length : 0;
                                // visibleRows = min(3, rows - 1). For example, 6 bag rows give 3, 2 rows
                                // give 1, and an empty array would give -1.
                                if (bagItems.length - 1 > 3) {
                                    visibleRows = 3;
                                } else {
                                    visibleRows = bagItems.length - 1;
                                }
                            } else {
                                message = "背包没有任何该类型的物品！";
                                state = 15;
                                hero.startScreen.cursor = 0;
                            }
                        } else if ((hero.startScreen.listOffset + hero.startScreen.selectedRow) == 1) {
                            if (goodsList != null) {
                                hero.startScreen.selectedRow = hero.startScreen.listOffset = 0;
                                state = 4;

                                bagCounts = null;
                                bagCounts = buildMergedTable(2, goodsList, bagItems);
                                // For removal, kind starts at the bag's row count, measured
                                // against the bag's 10-kind limit.
                                kind = bagItems != null ? bagItems.length : 0;
                                if (goodsList.length - 1 > 3) {
                                    visibleRows = 3;
                                } else {
                                    visibleRows = goodsList.length - 1;
                                }
                            } else {
                                message = "小店没有任何该类型的物品！";
                                state = 15;
                                hero.startScreen.cursor = 0;
                            }
                        }
                        break;
                    case 1:
                        // item category menu
                        selectedIndex = hero.startScreen.selectedRow + hero.startScreen.listOffset;
                        // Category rows 0..3 map to pageOffset 1..4. For example, the third entry
                        // (装备) gives 3.
                        pageOffset = selectedIndex + 1;
                        hero.startScreen.selectedRow = hero.startScreen.listOffset = 0;
                        hero.startScreen.cursorRow = 0;
                        pendingAction = ACTION_LIST_GOODS;
                        break;
                    case 3:
                        // item sale menu
                        selectedIndex = hero.startScreen.selectedRow + hero.startScreen.listOffset;
                        state = 5;
                        options = new String[]{"设定价格", "完成交易"};
                        hero.startScreen.selectedRow = hero.startScreen.listOffset = 0;
                        hero.startScreen.cursorRow = 0;
                        // selectedMenu tells state 5 which popup is showing: 3 for shelving, 4 for
                        // removal.
                        selectedMenu = 3;
                        break;
                    case 4:
                        // item removal menu
                        selectedIndex = hero.startScreen.selectedRow + hero.startScreen.listOffset;
                        state = 5;
                        options = new String[]{"完成操作", "  返回  "};
                        hero.startScreen.selectedRow = hero.startScreen.listOffset = 0;
                        hero.startScreen.cursorRow = 0;
                        selectedMenu = 4;
                        break;
                    case 5:
                        if (selectedMenu == 3) {
                            if (hero.startScreen.selectedRow == 0) {
                                int[] fieldTypes = {1};
                                // Price form: one numeric text field (constraint 2) of up to 10 characters.
                                String[] fieldTitles = {"请给该物品设定出售价格(10)"};
                                int[] maxLengths = {10};
                                int[] constraints = {2};
                                String[] initialValues = {""};

                                fm = hero.updateForm.buildForm(fieldTypes, "物品价格", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                                // bankMode tells commandAction which form is showing: 3 for the
                                // price, 11 for the shop name.
                                bankMode = 3;

                                // The listener is attached before the form is shown, so the form's
                                // commands reach this class.
                                fm.setCommandListener(this);
                                Display.getDisplay(hero).setCurrent(fm);
                            } else if (hero.startScreen.selectedRow == 1) {
                                hero.startScreen.canExit = true;
                                String upStr = "";
                                // Entries are "col0$col1$col3" joined with commas, and only rows
                                // with a nonzero count are included. For example, rows {7,2,2,30}
                                // and {9,1,1,15} give "7$2$30,9$1$15".
                                for (int i = 0; i < bagItemCounts.length; i++) {
                                    if (bagItemCounts[i][1] != 0) {
                                        upStr = !upStr.equals("") ? upStr + "," + bagItemCounts[i][0] + "$" + bagItemCounts[i][1] + "$" + bagItemCounts[i][3] : upStr + bagItemCounts[i][0] + "$" + bagItemCounts[i][1] + "$" + bagItemCounts[i][3];
                                    }
                                }
                                // If nothing was chosen, message state 31 keeps the player in the
                                // list and pendingAction is not set.
                                if (upStr.equals("")) {
                                    message = "你没有操作任何物品！";
                                    state = 31;
                                } else {
                                    label = upStr;
                                    pendingAction = 3;
                                }
                                System.out.println("upStr up ::::: " + label);
                            }
                        } else if (selectedMenu == 4) {
                            if (hero.startScreen.selectedRow == 0) {
                                hero.startScreen.canExit = true;
                                String upStr = "";
                                // Removal entries carry only "col0$col1". For example, rows
                                // {7,2,...} and {9,1,...} give "7$2,9$1".
                                for (int i = 0; i < bagCounts.length; i++) {
                                    if (bagCounts[i][1] != 0) {
                                        upStr = !upStr.equals("") ? upStr + "," + bagCounts[i][0] + "$" + bagCounts[i][1] : upStr + bagCounts[i][0] + "$" + bagCounts[i][1];
                                    }
                                }
                                if (upStr.equals("")) {
                                    message = "你没有操作任何物品！";
                                    state = 41;
                                } else {
                                    label = upStr;
                                    pendingAction = 4;
                                }
                                System.out.println("upStr down::" + label);
                            } else if (hero.startScreen.selectedRow == 1) {
                                state = 4;
                            }
                        }
                        // selectedMenu and cursorOffset are cleared whichever option ran, so
                        // states 3 and 4 must set selectedMenu again before the next popup.
                        selectedMenu = 0;
                        hero.startScreen.selectedRow = 0;
                        break;
                    case 15:
                    case 42:
                    case 32:
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.selectedRow = 0;
                        state = 2;
                        menuItems = new String[]{"物品上架", "物品下架"};
                        break;
                    case 31:
                        hero.startScreen.cursorRow = 0;
                        state = 3;
                        hero.startScreen.cursor = 0;
                        break;
                    case 41:
                        hero.startScreen.cursorRow = 0;
                        state = 4;
                        hero.startScreen.cursor = 0;
                        break;
                    case 11:
                        int[] fieldTypes = {1};
                        // Shop-name form: one text field (constraint 0) of up to 5 characters.
                        String[] fieldTitles = {"请给你的小店起个名字吧(5)"};
                        int[] maxLengths = {5};
                        int[] constraints = {0};
                        String[] initialValues = {""};

                        fm = hero.updateForm.buildForm(fieldTypes, "小店名称", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                        bankMode = 11;
                        fm.setCommandListener(this);
                        Display.getDisplay(hero).setCurrent(fm);
                        break;
                    case 10:
                        resetState();
                        break;
                    case 12:
                    case 13:
                        state = 1;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.selectedRow = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        break;
                }
                break;
            // Back key.
            case -7:
                switch (state) {
                    case 0:
                    case 1:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        resetState();
                        break;
                    // Unlike the other returns, this one leaves the offsets as they were.
                    case 2:
                        hero.startScreen.cursorRow = 0;
                        state = 1;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        break;
                    case 15:
                    case 3:
                    case 4:
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.selectedRow = 0;
                        menuItems = new String[]{"物品上架", "物品下架"};
                        state = 2;
                        break;
                    case 42:
                    case 32:
                        hero.startScreen.cursorRow = 0;
                        state = 2;
                        menuItems = new String[]{"物品上架", "物品下架"};
                        break;
                    case 41:
                        hero.startScreen.cursorRow = 0;
                        state = 4;
                        hero.startScreen.cursor = 0;
                        break;
                    case 31:
                        hero.startScreen.cursorRow = 0;
                        state = 3;
                        hero.startScreen.cursor = 0;
                        break;
                    // Back from the popup returns to the list that opened it. selectedMenu is not
                    // cleared here.
                    case 5:
                        if (selectedMenu == 3) {
                            hero.startScreen.cursorRow = 0;
                            state = 3;
                        } else if (selectedMenu == 4) {
                            hero.startScreen.cursorRow = 0;
                            state = 4;
                        }
                        break;
                }
                break;
            // -2 and -1 only step the cursor, and neither is bounded in this method. States 0, 31,
            // 41, 11 and 12 use cursor; the list states use cursorOffset.
            case -2:
                switch (state) {
                    case 0:
                    case 31:
                    case 41:
                    case 11:
                    case 12:
                        hero.startScreen.cursor++;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        hero.startScreen.selectedRow++;
                        break;
                }
                break;
            case -1:
                switch (state) {
                    case 0:
                    case 31:
                    case 41:
                    case 11:
                    case 12:
                        hero.startScreen.cursor--;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        hero.startScreen.selectedRow--;
                        break;
                }
                break;
            case 56:
                // show the selected item's description
                hero.startScreen.cursor = 0;
                hero.startScreen.cursorRow = 0;
                switch (state) {
                    case 4:
                        state = 41;
                        // Column 3 of a list row holds the text shown. State 41 or 31 then returns
                        // to the same list on select or back.
                        message = goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][3];
                        break;
                    case 3:
                        state = 31;
                        message = bagItems[hero.startScreen.listOffset + hero.startScreen.selectedRow][3];
                        break;
                }
                break;
            //INSERT QUANTITY
            case -4:
                // increase the quantity of the selected item
                if (state == 3) {
                    // Column 2 is capped at 99 per row; at the cap a message state is shown
                    // instead.
                    if (bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] < 99) {
                        System.out.println(bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1]);
                        System.out.println(bagItems[hero.startScreen.listOffset + hero.startScreen.selectedRow][4]);
                        // Column 4 of a bag row is the owned count as a decimal string, and
                        // parseInt throws NumberFormatException on anything else. The chosen count
                        // may not exceed it.
                        if (bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] < Integer.parseInt(bagItems[hero.startScreen.listOffset + hero.startScreen.selectedRow][4])) {
                            // Below 5 kinds any row may grow, and a row leaving 0/0 adds a kind.
                            // At exactly 5, only rows already counted may grow. Above 5, a message
                            // is shown.
                            if (kind < 5) {
                                if (bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] == 0 && bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] == 0) {
                                    ++kind;
                                }
                                ++bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1];
                                ++bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2];
                            } else if (kind == 5 && bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] != 0) {
                                ++bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1];
                                ++bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2];
                            } else if (kind > 5) {
                                message = "小店物品种类的数量达到5种,请及时清理！";
                                state = 31;
                            }
                        }
                    } else {
                        System.out.println("ok ---- 00004");
                        message = "小店该物品的数量达到99个！";
                        state = 31;
                    }
                } else if (state == 4) {
                    System.out.println("buy_nums[hero.game.mm_I + hero.game.selectedIndex][2] = " + bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2]);
                    if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] < 99) {
                        if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] < Integer.parseInt(goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][4])) {
                            // The same rules apply to removal, against the bag's limit of 10
                            // kinds.
                            if (kind < 10) {
                                if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] == 0 && bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] == 0) {
                                    ++kind;
                                }
                                ++bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1];
                                ++bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2];
                            } else if (kind == 10 && bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] != 0) {
                                ++bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1];
                                ++bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2];
                            } else if (kind > 10) {
                                message = "背包物品种类的数量达到10种,请及时清理！";
                                state = 41;
                            }
                        }
                    } else {
                        message = "背包该物品的数量达到99个！";
                        state = 41;
                    }
                }
                break;
            //DECREASE QTY
            case -3:
                if (state == 3) {
                    // Counts never go below 0. Columns 1 and 2 fall together, so a row back at 0/0
                    // frees its kind.
                    if (bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] > 0) {
                        --bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1];
                        --bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2];
                        if (bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] == 0 && bagItemCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] == 0) {
                            --kind;
                        }
                    }
                } else if (state == 4) {
                    // Only column 1 falls here, so the kind is freed only once column 2 is also 0.
                    if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] > 0) {
                        --bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1];
                        if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] == 0 && bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] == 0) {
                            --kind;
                        }
                    }
                }
                break;
        }
        System.out.println("npc_state :" + state);
    }

    /**
     * Leaves the shop. It clears the menus and lists so the next visit rebuilds them, then
     * switches to screen 8 with nextScreen set to 1.
     */
    private void resetState() {
        pendingAction = 0;
        // 110 matches no case in handleCommand, so select, back and cursor keys do nothing until
        // the state is set again.
        state = 110;
        message = null;
        menuItems = null;
        bagItems = null;
        goodsList = null;
        options = null;
        hero.startScreen.screenMode = 1;
        hero.showScreen(8);
    }

    private static final int ACTION_NONE = 0;
    private static final int ACTION_LIST_SHOPS = 1;
    private static final int ACTION_CREATE_SHOP = 11;
    private static final int ACTION_LIST_GOODS = 12;

    /**
     * Some states are used only as bare numbers in the handlers, such as 31 and 41 for message
     * pages and 110 when leaving the shop.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SHOP_LIST = 1;
    private static final int STATE_GOODS_TYPE_MENU = 2;
    private static final int STATE_GOODS_LIST = 3;
    private static final int STATE_BUY = 4;
    private static final int STATE_CONFIRM_BUY = 5;
    private static final int STATE_ERROR = 10;
    private static final int STATE_CREATE_SHOP_CONFIRM = 11;
    private static final int STATE_INFO = 12;
    private static final int MODE_A = 1;
    private int totalCost = 0;
    private int pageOffset = 0;
    private int shopOwnerId = 0;
    private int counter;

    private void syncWithServer() {
        String rs;
        switch (pendingAction) {
            case 1:
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY, "hero2", "VerdictUserBusines", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs :::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] parts = ServerLink.splitString(rs, '|');
                        // A first field of 0 means no shop exists here yet. The rent in field 2 is
                        // kept in counter, and gold is only charged after the server accepts the
                        // shop name.
                        if (Integer.parseInt(parts[0]) == 0) {
                            state = STATE_CREATE_SHOP_CONFIRM;
                            message = "当前城市的税率是：" + parts[1] + "％，租金是：" + parts[2] + " 是否要开店呢？";
                            // The reply must carry at least three fields on this path. The other
                            // path needs five, because it reads field 4.
                            counter = Integer.parseInt(parts[2]);
                        } else {
                            state = STATE_INFO;
                            shopName = null;
                            shopName = parts[4];
                            System.out.println("shopName :" + shopName);
                            message = "当前城市的税率是：" + parts[1] + "％，租金是：" + parts[3] + " 你已经在这个城市开了小店，是否要修改你小店的物品？";
                        }
                    } else if (rs.startsWith("no")) {
                        // The text after the first six characters of a "no" reply is shown as the
                        // message. A "no" reply must therefore be at least six characters long. A
                        // reply that starts with neither "ok" nor "no" leaves state and message as
                        // they were.
                        message = rs.substring(6, rs.length());
                        state = STATE_ERROR;
                    }
                } else {
                    message = "网络连接出错！";
                    state = STATE_ERROR;
                }
                break;
            case 3:
                System.out.println("rs ----> up ioCent  ok|04|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + label + "|" + pageOffset);
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + label + "|" + pageOffset, "hero2", "UserBusiness_up", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs ::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        // The reply holds two sections split on '§': section 0 holds bag rows and
                        // section 1 holds goods rows, each split into rows on '#' and into fields
                        // on '|'. A reply without '§' has no parts[1], and indexing it throws.
                        String[] parts = ServerLink.splitString(rs, '§');
                        if (parts[0].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[0], '#');
                            bagItems = null;
                            // Each row is replaced by the array that splitString returns, so row
                            // widths follow the reply and not the 5 or 4 given here.
                            bagItems = new String[rowStrs.length][5];
                            for (int row = 0; row < rowStrs.length; row++) {
                                bagItems[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            bagItems = null;
                        }
                        if (parts[1].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[1], '#');
                            goodsList = null;
                            goodsList = new String[rowStrs.length][4];
                            for (int row = 0; row < rowStrs.length; row++) {
                                goodsList[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            goodsList = null;
                        }
                        menuItems = new String[]{"物品上架", "物品下架"};
                        state = STATE_GOODS_TYPE_MENU;
                    } else if (rs.startsWith("no")) {
                        message = rs.substring(6, rs.length());
                        state = 32;
                    }
                } else {
                    message = "网络连接出错！";
                    state = STATE_ERROR;
                }
                break;
            case 4:
                System.out.println("rs down ----> ioCent  ok|04|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + label + "|" + pageOffset);
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + label + "|" + pageOffset, "hero2", "UserBusiness_down", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs ::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] parts = ServerLink.splitString(rs, '§');
                        if (parts[0].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[0], '#');
                            bagItems = null;
                            bagItems = new String[rowStrs.length][5];
                            for (int row = 0; row < rowStrs.length; row++) {
                                bagItems[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            bagItems = null;
                        }
                        if (parts[1].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[1], '#');
                            goodsList = null;
                            goodsList = new String[rowStrs.length][4];
                            for (int row = 0; row < rowStrs.length; row++) {
                                goodsList[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            goodsList = null;
                        }
                        menuItems = new String[]{"物品上架", "物品下架"};
                        state = STATE_GOODS_TYPE_MENU;
                    } else if (rs.startsWith("no")) {
                        message = rs.substring(6, rs.length());
                        state = 42;
                    }
                } else {
                    message = "网络连接出错！";
                    state = STATE_ERROR;
                }
                break;
            case ACTION_CREATE_SHOP:
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|03|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + amountInput, "hero2", "SetShopName", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs :" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        // The scroll and key timers are reset so the new message starts from the
                        // top.
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.frameCount = 0;
                        // Rent is deducted locally only after an "ok" reply to SetShopName. A "no"
                        // reply or a network failure leaves gold unchanged.
                        hero.startScreen.gold -= counter;
                        message = "你小店的名称是【" + amountInput + "】，请选择物品的类型 ！";
                        shopName = amountInput;
                        state = 13;
                    } else if (rs.startsWith("no")) {
                        message = rs.substring(6, rs.length());
                        state = STATE_ERROR;
                    }
                } else {
                    message = "网络连接出错！";
                    state = STATE_ERROR;
                }
                break;
            case ACTION_LIST_GOODS:
                System.out.println("ok|03|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + selectedIndex);
                // The goods type is sent 1-based. Menu rows 0 to 3 go out as 1 to 4.
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|03|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY + "|" + (selectedIndex + 1), "hero2", "UserBusiness_GoodsType", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs :::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] parts = ServerLink.splitString(rs, '§');
                        if (parts[0].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[0], '#');
                            bagItems = null;
                            bagItems = new String[rowStrs.length][5];
                            for (int row = 0; row < rowStrs.length; row++) {
                                bagItems[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            bagItems = null;
                        }
                        if (parts[1].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[1], '#');
                            goodsList = null;
                            goodsList = new String[rowStrs.length][4];
                            for (int row = 0; row < rowStrs.length; row++) {
                                goodsList[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            goodsList = null;
                        }
                        menuItems = new String[]{"物品上架", "物品下架"};
                        state = STATE_GOODS_TYPE_MENU;
                    } else if (rs.startsWith("no")) {
                        message = rs.substring(6, rs.length());
                        state = STATE_ERROR;
                    }
                } else {
                    message = "网络连接出错！";
                    state = STATE_ERROR;
                }
                break;
            default:
                break;
        }
        // The pending action is cleared on every path, including default. Each queued request
        // therefore runs once, whatever the outcome.
        pendingAction = ACTION_NONE;
    }

    private void paintPage(Graphics g) {

        switch (state) {
            //提示页面
            case STATE_IDLE:
            case STATE_ERROR:
            case STATE_INFO:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, message, g);
                break;

            //商店列表
            case STATE_SHOP_LIST:
                hero.startScreen.drawMenu(g);
                // The clip is set to the full 176×220 area before the table is drawn.
                g.setClip(0, 0, 176, 220);
                hero.renderer.drawHintRows("商店列表", 18, 15, "商店名称", "店主ID", 18, 60, factionList, 31, g, hero.startScreen.fontHeight + 4, visibleRows);
                break;

            //购买物品类型
            case STATE_GOODS_TYPE_MENU:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawPopupLines(1, 75, menuItems, g);
                break;

            case STATE_GOODS_LIST:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawPopupLines(1, 65, menuItems, g);
                break;

            case STATE_BUY:
                hero.startScreen.drawMenu(g);
                g.setColor(0, 0, 0);
                g.setClip(0, 0, 176, 220);
                hero.renderer.drawStockRows("店名：" + shopName, 18, 16, "物品", "购买数", "总数", "价格", 125, 152, 18, 60, 90, 131, goodsList, bagCounts, g, hero.startScreen.fontHeight + 7, visibleRows);

                break;

            case STATE_CONFIRM_BUY:
                hero.startScreen.drawPopupText(2, "是否完成交易?", g);
                break;

            case STATE_CREATE_SHOP_CONFIRM:
            case 31:
            case 41:
                hero.startScreen.drawSlidePanel(1, message, g);
                break;
        }
    }

    private void handleShopBuyerKey(int keyCode) {

        switch (keyCode) {

            //确定按钮
            case 53:
            case -5:
                switch (state) {
                    case STATE_IDLE:
                        // Confirm on the opening page queues action 1, which syncWithServer runs
                        // on its next call.
                        pendingAction = ACTION_LIST_SHOPS;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.frameCount = 0;
                        break;
                    case STATE_SHOP_LIST:
                        // The selected row is selectedRow plus listOffset. Column 5 holds the owner id
                        // and column 1 the shop name, so each shop row needs at least six fields.
                        shopOwnerId = Integer.parseInt(factionList[hero.startScreen.selectedRow + hero.startScreen.listOffset][5]);
                        shopName = factionList[hero.startScreen.selectedRow + hero.startScreen.listOffset][1];
                        // cursorRow and listTop are shared by every list on startScreen. They are
                        // zeroed on each screen change so the next list does not open at a stale
                        // row.
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.frameCount = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        state = STATE_GOODS_TYPE_MENU;
                        break;

                    case STATE_GOODS_TYPE_MENU:
                        selectedIndex = hero.startScreen.selectedRow + hero.startScreen.listOffset;
                        // pageOffset holds the same 1-based goods type that the up and down
                        // requests send.
                        pageOffset = selectedIndex + 1;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        pendingAction = 2;
                        break;
                    case STATE_GOODS_LIST:
                        // A null goodsList means this shop has nothing of the chosen type. The
                        // info page's confirm and back keys both lead back to the type menu.
                        if (goodsList != null) {
                            hero.startScreen.cursorRow = 0;
                            hero.startScreen.listOffset = 0;
                            totalCost = 0;
                            state = STATE_BUY;
                            // The cart is rebuilt every time the goods list is opened. totalCost
                            // is reset with it, so the price total always matches the fresh
                            // counts.
                            bagCounts = null;
                            bagCounts = buildCombinedTable(goodsList, bagItems);
                            // kindCount starts from the number of bag rows, so the 10-kind limit
                            // includes what the player already holds.
                            kindCount = bagItems != null ? bagItems.length : 0;
                            // The row count is goodsList.length - 1, capped at 3. For example, 6
                            // rows give 3 visible rows, 3 rows give 2, and 1 row gives 0.
                            if (goodsList.length - 1 > 3) {
                                visibleRows = 3;
                            } else {
                                visibleRows = goodsList.length - 1;
                            }
                        } else {
                            message = "该小店没有任何该类型的物品！";
                            hero.startScreen.frameCount = 0;
                            state = STATE_INFO;
                            hero.startScreen.cursorRow = 0;
                        }
                        break;
                    case STATE_BUY:
                        selectedIndex = hero.startScreen.selectedRow + hero.startScreen.listOffset;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.frameCount = 0;
                        options = new String[]{"是", "否"};
                        state = STATE_CONFIRM_BUY;
                        break;
                    case STATE_CONFIRM_BUY:
                        // Row 0 is "是" and row 1 is "否", matching the order of options.
                        if (hero.startScreen.selectedRow == 0) {
                            hero.startScreen.canExit = true;
                            String goods = "";
                            // Builds the purchase list as "id$qty" pairs joined by ','. Only rows
                            // with a nonzero cart count are included. For example, rows {7,2},
                            // {9,0} and {12,1} give "7$2,12$1".
                            for (int i = 0; i < bagCounts.length; i++) {
                                if (bagCounts[i][1] != 0) {
                                    goods = !goods.equals("") ? goods + "," + bagCounts[i][0] + "$" + bagCounts[i][1] : "" + bagCounts[i][0] + "$" + bagCounts[i][1];
                                }
                            }
                            System.out.println("buy goods_String :::" + goods);
                            // An empty list sends no request. The player gets an info page
                            // instead.
                            if (goods.equals("")) {
                                message = "你没有购买任何物品！";
                                state = STATE_INFO;
                            } else {
                                // label carries the purchase list into the request that
                                // syncWithServer sends for pending action 3.
                                label = goods;
                                pendingAction = 3;
                            }
                            System.out.println("upStr ::" + label);
                        } else if (hero.startScreen.selectedRow == 1) {
                            state = STATE_BUY;
                            hero.startScreen.cursorRow = 0;
                        }
                        break;
                    case STATE_ERROR:
                        reset();
                        break;
                    case STATE_CREATE_SHOP_CONFIRM:
                        hero.startScreen.frameCount = 0;
                        state = STATE_SHOP_LIST;
                        break;
                    case STATE_INFO:
                    case 31:
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.frameCount = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        state = STATE_GOODS_TYPE_MENU;
                        break;
                    case 41:
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.frameCount = 0;
                        state = STATE_BUY;
                        break;
                }
                break;

            //返回按钮
            case -7:
                switch (state) {
                    case STATE_IDLE:
                    case STATE_SHOP_LIST:
                    case STATE_ERROR:
                        hero.startScreen.frameCount = 0;
                        reset();
                        break;
                    case STATE_GOODS_TYPE_MENU:
                        hero.startScreen.frameCount = 0;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        state = STATE_SHOP_LIST;
                        break;
                    // Both tables are cleared here so the type menu fetches fresh data instead of
                    // showing a previous type's rows.
                    case STATE_GOODS_LIST:
                    case STATE_INFO:
                    case 31:
                        hero.startScreen.frameCount = 0;
                        bagItems = null;
                        goodsList = null;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listOffset = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        state = STATE_GOODS_TYPE_MENU;
                        break;
                    case STATE_BUY:
                        hero.startScreen.frameCount = 0;
                        hero.startScreen.listOffset = 0;
                        hero.startScreen.cursorRow = 0;
                        menuItems = new String[]{"购买物品"};
                        state = STATE_GOODS_LIST;
                        break;
                    case STATE_CONFIRM_BUY:
                        hero.startScreen.frameCount = 0;
                        hero.startScreen.cursorRow = 0;
                        state = STATE_BUY;
                        break;
                    case STATE_CREATE_SHOP_CONFIRM:
                        hero.startScreen.frameCount = 0;
                        state = STATE_SHOP_LIST;
                        break;
                    case 41:
                        hero.startScreen.frameCount = 0;
                        hero.startScreen.cursorRow = 0;
                        state = STATE_BUY;
                        break;
                }
                break;

            //下键
            case -2:
                switch (state) {
                    case STATE_IDLE:
                    case 41:
                        hero.startScreen.cursorRow++;
                        break;
                    case STATE_SHOP_LIST:
                    case STATE_GOODS_TYPE_MENU:
                    case STATE_GOODS_LIST:
                    case STATE_BUY:
                    case STATE_CONFIRM_BUY:
                        hero.startScreen.selectedRow++;
                        break;
                }
                break;

            //上键
            case -1:
                switch (state) {
                    case STATE_IDLE:
                    case 41:
                        hero.startScreen.cursorRow--;
                        break;
                    case STATE_SHOP_LIST:
                    case STATE_GOODS_TYPE_MENU:
                    case STATE_GOODS_LIST:
                    case STATE_BUY:
                    case STATE_CONFIRM_BUY:
                        hero.startScreen.selectedRow--;
                        break;
                }
                break;

            //数字键8：查看物品说明
            case 56:
                if (state == 4) {
                    hero.startScreen.cursorRow = 0;
                    hero.startScreen.frameCount = 0;
                    // The item description is goods column 3 of the highlighted row. State 41
                    // shows it with text scrolling on the up and down keys, and returns to the buy
                    // table on confirm or back.
                    message = goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][3];
                    state = 41;
                }
                break;

            //左方向键
            case -3:
                switch (state) {
                    case STATE_SHOP_LIST:
                        hero.startScreen.frameCount = 0;
                        // On the first page, the left key does not fetch anything. It shows a
                        // notice using the create-shop confirm state, and confirm or back from
                        // there returns to the shop list.
                        if (pageIndex > 0) {
                            pageIndex--;
                            pendingAction = ACTION_LIST_SHOPS;
                        } else {
                            message = "没有上一页";
                            state = STATE_CREATE_SHOP_CONFIRM;
                        }
                        break;
                    case STATE_BUY:
                        //从购物车中减少
                        if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] > 0) {
                            bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] = bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] - 1;
                            bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] = bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] - 1;
                            totalCost -= Integer.parseInt(goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][2]);
                            if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] == 0 && bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] == 0)
                                kindCount--;
                        }
                        break;
                }
                break;

            //右方向键
            case -4:
                switch (state) {
                    //商店列表信息
                    case STATE_SHOP_LIST:
                        hero.startScreen.frameCount = 0;
                        // hasMorePages gates paging forward. pageIndex only changes together with
                        // a queued list fetch.
                        if (hasMorePages) {
                            pageIndex++;
                            pendingAction = ACTION_LIST_SHOPS;
                        } else {
                            message = "没有下一页";
                            state = STATE_CREATE_SHOP_CONFIRM;
                        }
                        break;
                    case STATE_BUY:
                        //添加购物车
                        if (totalCost + Integer.parseInt(goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][2]) <= hero.startScreen.gold) {
                            if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] < 99) {
                                if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] < Integer.parseInt(goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][4])) {
                                    // kindCount goes up only when a row moves from empty (cart and
                                    // held both 0) to non-empty. This mirrors the decrement on the
                                    // left key, so kindCount keeps counting non-empty rows.
                                    if (kindCount < 10) {
                                        if (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] == 0 && bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] == 0)
                                            kindCount++;
                                        totalCost += Integer.parseInt(goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][2]);
                                        bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] = bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] + 1;
                                        bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] = bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] + 1;
                                    } else if ((kindCount == 10) && (bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] != 0)) {
                                        totalCost += Integer.parseInt(goodsList[hero.startScreen.listOffset + hero.startScreen.selectedRow][2]);
                                        bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] = bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][1] + 1;
                                        bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] = bagCounts[hero.startScreen.listOffset + hero.startScreen.selectedRow][2] + 1;
                                    } else if (kindCount > 10) {
                                        hero.startScreen.frameCount = 0;
                                        message = "玩家物品种类的数量达到10种,请及时清理！";
                                        state = 41;
                                    }
                                }
                            } else {
                                hero.startScreen.frameCount = 0;
                                message = "玩家该物品的数量达到99个！";
                                state = 41;
                            }
                        } else {
                            hero.startScreen.frameCount = 0;
                            message = "玩家金币数目不足！";
                            state = 41;
                        }
                        break;
                }
                break;
        }

        // totalCost is logged after every key, whatever the state.
        System.out.println("cost :::" + totalCost);
    }

    /**
     * Clears every list and queued action before leaving the shop. The next visit then has to
     * refetch everything.
     */
    private void reset() {
        pendingAction = ACTION_NONE;
        state = INITMENU;
        message = null;
        menuItems = null;
        bagItems = null;
        goodsList = null;
        options = null;
        factionList = null;
        hero.startScreen.screenMode = MODE_A;
        hero.showScreen(8);
    }	
	private static final int INITMENU=110;
	private static final int ERROR_MSG=10;
	private int requestStep= 0;
	private int shopType= 0;
	private boolean hasMore= false;
	private int visibleCount= 0;
	private int cost=0;	
	private String[][] resultTable=null;
	private int buyCount =0;
	private int lastIndex= 0;
	private String goodsName=null;
	private void runRequest() {
		String key = "";		
		switch (pendingAction) {			
		case ACTION_LIST_SHOPS:
			key = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1","ok|03|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+pageIndex , "hero2", "UserBusiness_ShopList",hero.startScreen.sessionKey2,hero.startScreen.sessionKey);		
			System.out.println("rs shoplist :::"+key);
			if (key != null) {
				if (key.startsWith("ok")) {
					String[] sections = ServerLink.splitString(key, '§');						
					// Any value other than zero means more entries are available; a non-numeric
					// flag throws.
					hasMorePages=(Integer.parseInt(sections[0])==0)?false:true;
					// Section 0 is the more-pages flag, so only the remaining sections become
					// rows.
					factionList=new String[sections.length - 1][6];
					visibleRows=(factionList.length > 3 ? 3 : factionList.length-1);
					for (int i = 0, j = 1; i < sections.length - 1; i++, j++){
						// Each row gets the fixed prefix "ok*06*" before splitting on '*', so the
						// server's own fields start at index 2 of each row.
						factionList[i] = ServerLink.splitString("ok*06*"+ sections[j], '*');
					}
					state = STATE_SHOP_LIST;
				} else if (key.startsWith("no")) {
					// The error text is everything after the first six characters, so a "no" reply
					// needs at least six characters.
					message = key.substring(6, key.length());
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
			}
			break;
		case 2:
			System.out.println("goodlist ----- ok|"+"04"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+pageOffset+"|"+selectedIndex);
			key = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"04"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+pageOffset + "|" + shopOwnerId,"hero2", "UserBusiness_ShopGoodsList", hero.startScreen.sessionKey2,hero.startScreen.sessionKey);
			System.out.println("rs ::: " + key);
			if (key != null) {
				if (key.startsWith("ok")) {	
					String[] sections = ServerLink.splitString(key, '§');	
					// Section 0 holds bag rows and section 1 holds goods rows; rows are split on
					// '#' and fields on '|'. A section not starting with "ok" clears that list to
					// null.
					if(sections[0].startsWith("ok")){
						String[] nums = ServerLink.splitString(sections[0], '#');
						bagItems=null;
						bagItems=new String[nums.length][5];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							// Each row is replaced by the split result, so its width follows the
							// reply, not the allocated 5.
							bagItems[i] = itemInfo;
						 }
				   }else bagItems=null;				
					if(sections[1].startsWith("ok")){
						String[] nums = ServerLink.splitString(sections[1], '#');
						goodsList=null;
						goodsList=new String[nums.length][4];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							goodsList[i] = itemInfo;
						 }
					}else goodsList=null;	
					menuItems=new String[]{"购买物品"};
					state = STATE_GOODS_LIST;
				} else if (key.startsWith("no")) {
					message = key.substring(6, key.length());
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
			}
			break;			
		case 3:
			System.out.println("goods ----- ok|"+"06"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+pageOffset+"|"+totalCost+"|"+label+"|"+shopOwnerId);
			key = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"06"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+pageOffset + "|" + totalCost + "|"+label + "|"+ shopOwnerId,"hero2", "UserBusiness_user", hero.startScreen.sessionKey2,hero.startScreen.sessionKey);
			System.out.println("rs ::: " + key);
			if (key != null) {
				if (key.startsWith("ok")) {
					String[] sections = ServerLink.splitString(key, '§');
					if(sections[0].startsWith("ok")){
					    String[] nums = ServerLink.splitString(sections[0], '#');						
						bagItems=null;
						bagItems=new String[nums.length][5];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							bagItems[i] = itemInfo;
						 }
				   }else bagItems=null;				
					if(sections[1].startsWith("ok")){
						String[] nums = ServerLink.splitString(sections[1], '#');
						goodsList=null;
						goodsList=new String[nums.length][4];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							goodsList[i] = itemInfo;
						 }
					}else goodsList=null;		
					// Gold is deducted locally only after an "ok" reply, so a refused or failed
					// purchase leaves the shown balance unchanged.
					hero.startScreen.gold-=totalCost;
					menuItems=new String[]{"购买物品"};
					state = STATE_GOODS_LIST;
				} else if (key.startsWith("no")) {
					message = key.substring(6, key.length());
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
			}
			break;			
		}
		// The step is cleared whatever the outcome, so each request runs once per key press; a
		// reply that is neither "ok" nor "no" leaves the state as it was.
		pendingAction= ACTION_NONE;
	}	
	private void paintJobApply(Graphics g) {		
		switch (state) {	
		case 0:		
		case 1:		
		case ERROR_MSG:
			hero.startScreen.drawOverlay(g);			
			hero.startScreen.drawSlidePanel(1,message,g);
			break;
		}
	}
	private void handleJobApplyKey(int key) {	
		if(state!=1){
			switch (key) {		
			case -5:		
			case 53:
				switch(state){
				case 0:
					hero.startScreen.listOffset=0;
					requestStep=1;
					break;
				case ERROR_MSG:
					returnToMenu();
					break;
				}
				break;				
			case -7:
				switch(state){
				case 0:
				case ERROR_MSG:
					returnToMenu();
					break;
				}
				break;
			case -1:
				if(state==0)hero.startScreen.cursorRow--;
				break;
			case -2:
				if(state==0)hero.startScreen.cursorRow++;
				break;
			}			
		}else{
			// In state 1 only -1 and -2 scroll; every other key leaves the shop and travels.
			if (key==-1||key==-2) {
				if(key==-1)hero.startScreen.cursorRow--;
				else if(key==-2)hero.startScreen.cursorRow++;
				return;
			} 
			// move the player to the location sent by the server
			returnToMenu();
			// The server's tile and map coordinates are written after returnToMenu and before
			// the map is unloaded, so the scene loads at the location from the reply.
			hero.startScreen.nextTileIndex=lastIndex;
			hero.startScreen.nextMapX=listCount;
			hero.startScreen.nextMapY=listIndex;
			hero.startScreen.nextAction=101;	
			hero.gameMap.unloadMap();
			return;
		}
	}	
	/**
	 * Clearing the step, message and menus puts this screen back at INITMENU before screen 8 is
	 * shown.
	 */
	private void returnToMenu() {
		requestStep=0;
		state = INITMENU;
		message = null;			
		menuItems=null;
		options = null;
		hero.startScreen.screenMode = 1;
		hero.showScreen(8);
	}	
	private void requestApply() {		
		switch (requestStep) {
		case 1:
			// Cursor 35 to 38 sends 1 to 4; any other cursor sends 0.
			int index=0;
			switch (cursor) {
			case 35:
				index=1;
				break;
			case 36:
				index=2;
				break;
			case 37:
				index=3;
				break;
			case 38:
				index=4;
				break;		
			}								
			System.out.println("ok|"+"03"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+index);
			String rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"03"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+index , "hero2", "UserApplyJob", hero.startScreen.sessionKey2,hero.startScreen.sessionKey);
			System.out.println("rs :::"+rs);
			if (rs!= null) {
				if (rs.startsWith("ok")) {
					String[] sections = null;
					sections = ServerLink.splitString(rs, '§');
					// Sections 0 to 2 must be integers (tile, map x, map y) and section 3 is the place
					// name shown to the player.
					lastIndex=Integer.parseInt(sections[0]);
					listCount=Integer.parseInt(sections[1]);
					listIndex=Integer.parseInt(sections[2]);
					message = "我现在就把你送到"+
					sections[3]+"！";	
				 state = 1;
				} else if (rs.startsWith("no")) {
					message = rs.substring(6, rs.length());					
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";				
				state = ERROR_MSG;
			}
			break;
		}
		requestStep= 0;
	}
	private void paintJobQuit(Graphics g) {
		switch (state) {		
		case 0:
		case 1:
		case ERROR_MSG:
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawSlidePanel(1,message,g);
			break;
		}
	}
	private void handleJobQuitKey(int key) {	
		if(state!=1){
			switch (key) {		
			case -5:		
			case 53:
				switch(state){
				case 0:				
					requestStep=1;
					break;
				case ERROR_MSG:
					returnToMenuFromQuit();
					break;
				}
				break;				
			case -7:
				switch(state){
				case 0:
				case ERROR_MSG:
					returnToMenuFromQuit();
					break;
				}
				break;
			case -1:
				if(state==0)hero.startScreen.cursorRow--;
				break;
			case -2:
				if(state==0)hero.startScreen.cursorRow++;
				break;
			}			
		}else{
			if (key==-1||key==-2) {
				if(key==-1)hero.startScreen.cursorRow--;
				else if(key==-2)hero.startScreen.cursorRow++;
				return;
			} 
			// move the player to the location sent by the server
			returnToMenuFromQuit();
			hero.startScreen.nextTileIndex=lastIndex;
			hero.startScreen.nextMapX=listCount;
			hero.startScreen.nextMapY=listIndex;
			hero.startScreen.nextAction=101;	
			hero.gameMap.unloadMap();
			return;
		}
	}	
	private void returnToMenuFromQuit() {
		requestStep=0;
		state = INITMENU;
		message = null;			
		menuItems=null;
		options = null;
		hero.startScreen.screenMode = 1;
		hero.showScreen(8);
	}	
	private void requestLogout() {		
		switch (requestStep) {
		case 1:		
			String rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"03"+"|" + hero.startScreen.mapX + "|" + hero.startScreen.mapY+"|"+0 , "hero2", "UserlogoutJob", hero.startScreen.sessionKey2,hero.startScreen.sessionKey);		
			System.out.println("rs :::"+rs);
			if (rs!= null) {
				if (rs.startsWith("ok")) {
					String[] sections = null;
					sections = ServerLink.splitString(rs, '§');
					// Same reply layout as the apply request, plus the reward amount in section 4.
					lastIndex=Integer.parseInt(sections[0]);
					listCount=Integer.parseInt(sections[1]);
					listIndex=Integer.parseInt(sections[2]);
					message = "恭喜，你获得了"+sections[4]+"金币作为酬劳，我现在就把你送回"+
					sections[3]+"！";	
					// The reward is added after the message has been built; a non-numeric fifth
					// section throws with the message already set but gold unchanged.
					hero.startScreen.gold+=Integer.parseInt(sections[4]);
				 state = 1;
				} else if (rs.startsWith("no")) {
					message = rs.substring(6, rs.length());					
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";				
				state = ERROR_MSG;
			}
			break;
		}
		requestStep= 0;
	}
	private void paintSynthesis(Graphics g) {		
		switch (state) {		
		case 0:	
		case ERROR_MSG:		
		case 11:		
		case 33:
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawSlidePanel(1,message,g);
			break;
		case 1:
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawPopupLines(1, 65, menuItems, g);			
			break;
		case 2:			
			hero.startScreen.drawMenu(g);			
			// The clip is reset to the full 176x208 area before the list is drawn.
			g.setClip(0, 0,176, 208);
			hero.renderer.drawPagedHints("物品名称列表",18, 16, "物品", "成功率", 18, 61, factionList, 31,g,hero.startScreen.fontHeight+7,visibleRows);
			break;
		case 3:			
			hero.startScreen.drawMenu(g);			
			g.setClip(0, 0,176, 208);
			hero.renderer.drawOneColumnRows("合成："+goodsName,18, 16, "物品名称",25, 61, goodsList, 31,g,hero.startScreen.fontHeight+7,visibleRows);
			break;
		case 21:
		case 31:
		case 32:
			hero.startScreen.drawSlidePanel(1,message,g);
			break;
		}	
	}
	private int rowIndex = 0;
	private int itemStart = 0;
	private int goodsId = 0;

	//按键处理-----------start
	private void handleSynthesisKey(int keyCode) {
		switch (keyCode) {
		case -7: { // 右软键
			switch (state) {
			case 0:
			case 1:
			case ERROR_MSG: {
				exitToMenu();
				break;
			}
			case 32:
			case 31: {
				hero.startScreen.cursorRow = 0;
				state = 3;
				break;
			}
			case 2: {
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset = 0;
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				menuItems = (new String[] { "武器", "装备" });
				state = 1;
				break;
			}
			case 33:
			case 11:
			case 3: {
				// Shows at most three rows: 5 entries give 3, and 2 entries give 1.
				visibleRows = ((factionList.length - 1) > 3) ? 3
						: (factionList.length - 1);
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset = 0;
				// Leaving the goods list drops the bag and the goods list, so the next recipe
				// starts with an empty bag.
				bagItems = null;
				goodsList = null;
				state = 2;
				break;
			}
			case 21: {
				visibleRows = ((factionList.length - 1) > 3) ? 3
						: (factionList.length - 1);
				state = 2;
				break;
			}
			}
			break;
		}
		case -6: { // 左软键
			if (state == 3) {
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				if (bagItems != null) {
					int Nums = getUserGoodsNums(bagItems);
					System.out.println("Nums = " + Nums);
					int lastIndex = 2;
					label = null;
					if (Nums != 0) {
						// Filled slots are read in slot order and empty slots are skipped, so the
						// slot order is the order sent for synthesis. label becomes a comma-joined
						// list of ids, for example "12,7", and message numbers the names from 1.
						for (int j = 0; j < bagItems.length; ++j) {
							if (bagItems[j][0] != null) {
								if (label == null) {
									label = bagItems[j][0];
									message = ("1." + bagItems[j][1]);
								} else {
									label += "," + bagItems[j][0];
									message += lastIndex + ". " + bagItems[j][1]
											+ " ";
									++lastIndex;
								}
							}
						}
						message = "是否按照该顺序：" + message + "，进行" + goodsName
								+ "的物品合成，确定请按5！";
						System.out.println("upStr = " + label);
						state = 32;
					} else {
						message = "没有选中任何物品进行合成！";
						state = 31;
					}
				} else {
					message = "没有选中任何物品进行合成！";
					state = 31;
				}
			}
			break;
		}
		case -5:
		case 53: { // 确定键
			switch (state) {
			case 0: {
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				menuItems = (new String[] { "武器", "装备" });
				state = 1;
				break;
			}
			case 1: {
				if (hero.startScreen.selectedRow == 0) {
					// The first menu item gives 1 and the second gives 2. The requests below send
					// buyCount + 1, which is 2 or 3.
					buyCount = 1;
				} else if (hero.startScreen.selectedRow == 1) {
					buyCount = 2;
				}
				hero.startScreen.listOffset = 0;
				hero.startScreen.selectedRow = 0;
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				pendingAction = 1;
				break;
			}
			case 2: {
				// The absolute row is the cursor position plus the scroll offset.
				selectedIndex = (hero.startScreen.selectedRow + hero.startScreen.listOffset);
				goodsId = Integer.parseInt(factionList[selectedIndex][1]);
				goodsName = factionList[selectedIndex][2];
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset = 0;
				pendingAction = 2;
				break;
			}
			case 3: {
				selectedIndex = hero.startScreen.selectedRow + hero.startScreen.listOffset;
				System.out.println("npc_goods[" + selectedIndex + "][1] = "
						+ goodsList[selectedIndex][1]);
				int GoodsNo = Integer.parseInt(goodsList[selectedIndex][0]);
				String GoodsName = goodsList[selectedIndex][1];
				// The pick is built in the same "ok|code|..." form as server replies, so
				// addBagGoods can split it on '|'.
				String GoodsData = "ok|02|" + GoodsNo + "|" + GoodsName;
				System.out.println("GoodsData = " + GoodsData);
				int SerialNumber = 0;
				if (bagItems != null) {
					int Nums = 0;
					System.out.println("ok ----- 0001");
					Nums = getUserGoodsNums(bagItems);
					System.out.println("ok ----- 0002");
					System.out.println("Nums = " + Nums);
					// A list entry that starts with "(" is already in the bag, so picking it again
					// takes it out. substring(5) strips the five-character "(物品N)" prefix. This
					// works because N is one digit: the bag has five slots, so N is 1 to 5.
					if (goodsList[selectedIndex][1].startsWith("(")) {
						SerialNumber = getBagGoodsSerialNumbers(GoodsNo,
								bagItems);
						System.out.println("SerialNumber = " + SerialNumber);
						if (SerialNumber >= 0) {
							bagItems = deleteBagGoods(SerialNumber, bagItems);
							goodsList[selectedIndex][1] = goodsList[selectedIndex][1]
									.substring(5,
											goodsList[selectedIndex][1].length());
						}
					} else if (bagItems != null) {
						System.out.println("ok ------------- 33333333333");
						// The bag is created with five slots, so a sixth pick is refused here.
						if (Nums < 5) {
							System.out.println("ok ------------- 4444444444444444");
							// GoodsNo 0 asks for the first empty slot rather than a specific item.
							SerialNumber = getBagGoodsSerialNumbers(0, bagItems);
							System.out.println("SerialNumber = " + SerialNumber);
							if (SerialNumber >= 0) {
								bagItems = addBagGoods(GoodsData, SerialNumber,
										bagItems);
								// Marks the entry with its 1-based slot number, for example slot 2
								// becomes "(物品3)". The "(" check above relies on this prefix to
								// undo the pick.
								goodsList[selectedIndex][1] = "(物品"
										+ String.valueOf((SerialNumber + 1))
										+ ")" + goodsList[selectedIndex][1];
							}
						} else {
							System.out.println("ok ---- --------00001");
							message = "所选中的物品已经打到最高数量！";
							state = 31;
						}
					}
				} else {
					// First pick: create the five-slot bag and put the item in slot 0.
					bagItems = new String[5][2];
					System.out.println("ok ----------- 111111");
					bagItems = addBagGoods(GoodsData, 0, bagItems);
					goodsList[selectedIndex][1] = "(物品" + 1 + ")"
							+ goodsList[selectedIndex][1];
					System.out.println("user_goods [0][0] = "
							+ bagItems[0][0]);
					System.out.println("user_goods [0][1] = "
							+ bagItems[0][1]);
				}
				for (int k = 0; k < bagItems.length; ++k) {
					if (bagItems[k][0] == null) {
						System.out.println("user_goods [" + k
								+ "][0] = " + null);
					} else if (bagItems[k][0] != null) {
						System.out.println("user_goods [" + k
								+ "][0] = " + bagItems[k][0]);
					}
				}
				break;
			}
			case 11: {
				hero.startScreen.frameCount = 0;
				state = 1;
				break;
			}
			case 21: {
				hero.startScreen.frameCount = 0;
				state = 2;
				break;
			}
			case 31: {
				hero.startScreen.cursorRow = 0;
				state = 3;
				break;
			}
			case 32: {
				pendingAction = 3;
				break;
			}
			case 33: {
				visibleRows = ((factionList.length - 1) > 3) ? 3
						: (factionList.length - 1);
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset = 0;
				bagItems = null;
				goodsList = null;
				state = 2;
				break;
			}
			case ERROR_MSG: {
				exitToMenu();
				break;
			}
			}
			break;
		}
		case -1: { // 上
			switch (state) {
			case 0:
			case 31:
			case 32: {
				hero.startScreen.cursorRow -= 1;
				break;
			}
			case 1:
			case 2:
			case 3: {
				hero.startScreen.selectedRow -= 1;
				break;
			}
			}
			break;
		}
		case -2: { // 下
			switch (state) {
			case 0:
			case 31:
			case 32: {
				hero.startScreen.cursorRow += 1;
				break;
			}
			case 1:
			case 2:
			case 3: {
				hero.startScreen.selectedRow += 1;
				break;
			}
			}
			break;
		}
		case 56: { // 数字键8
			hero.startScreen.frameCount = 0;
			hero.startScreen.cursorRow = 0;
			System.out.println("goods Info----------");
			if (state == 3) {
				// Column 2 of a goods row is the text shown in the message state 31.
				message = goodsList[hero.startScreen.listOffset
						+ hero.startScreen.selectedRow][2];
				state = 31;
				break;
			}
			break;
		}
		case -3: { // 左：上一页
			switch (state) {
			case 2: {
				// Page 0 is the first page. Paging past either end shows a notice instead of
				// sending a request.
				if (pageIndex > 0) {
					pageIndex--;
					pendingAction = 1;
					break;
				}
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				message = "没有上一页！";
				state = 21;
				break;
			}
			}
			break;
		}
		case -4: { // 右：下一页
			switch (state) {
			case 2: {
				if (hasMorePages) {
					pageIndex++;
					pendingAction = 1;
					break;
				}
				hero.startScreen.cursorRow = 0;
				hero.startScreen.frameCount = 0;
				message = "没有下一页！";
				state = 21;
				break;
			}
			}
			break;
		}
		}
	}

	private void exitToMenu() {
		pendingAction = 0;
		// 110 matches no case in this screen's key or paint switches, so the screen goes idle
		// while screen 8 is shown.
		state = INITMENU;
		message = null;
		menuItems = null;
		options = null;
		hero.startScreen.screenMode = 1;
		hero.showScreen(8);
	}

	private void requestSynthesis() {
		switch (pendingAction) {
		case 1: {
			String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1", ("ok" + "|"
							+ "03" + "|" + "1" + "|" + buyCount + "|" + pageIndex),
							"hero2", "goodsHX", hero.startScreen.sessionKey2,
							hero.startScreen.sessionKey);
			System.out.println("rs ::: " + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					final String[] rs = ServerLink.splitString(
							ReturnString, '§');
					// The first '§'-separated field is 1 when the server has another page.
					hasMorePages = (Integer.parseInt(rs[0]) == 1);
					final String[] pageRows = ServerLink.splitString(rs[1],
							'|');
					if (pageRows != null) {
						factionList = new String[pageRows.length][4];
						for (int j = 0; j < pageRows.length; ++j) {
							factionList[j] = ServerLink.splitString("ok" + "*"
									+ "04" + "*" + pageRows[j], '*');
						}
						visibleRows = ((factionList.length - 1) > 3) ? 3
								: (factionList.length - 1);
					} else {
						message = "数据出错！";
						state = ERROR_MSG;
					}
					state = 2;
					break;
				}
				if (ReturnString.startsWith("no")) {
					// Drops the first six characters of the reply and shows the rest. A reply
					// shorter than six characters throws.
					message = ReturnString.substring(6,
							ReturnString.length());
					state = ERROR_MSG;
					break;
				}
				break;
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
				break;
			}
		}
		case 2: {
			String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1", ("ok" + "|"
							+ "03" + "|" + "2" + "|" + (buyCount + 1) + "|" + goodsId),
							"hero2", "goodsHX", hero.startScreen.sessionKey2,
							hero.startScreen.sessionKey);
			System.out.println("rs :::" + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					final String[] rs = ServerLink.splitString(
							ReturnString, '|');
					// The third '|' field carries its own ok or no. An ok field holds
					// '@'-separated goods, each with '*'-separated columns.
					if (rs[2].startsWith("ok")) {
						String[] goodsEntries = null;
						goodsEntries = ServerLink.splitString(rs[2], '@');
						for (int j = 0; j < goodsEntries.length; ++j) {
							System.out.println("temp1[i] :" + goodsEntries[j]);
						}
						goodsList = new String[goodsEntries.length][3];
						for (int j = 0; j < goodsEntries.length; ++j) {
							goodsList[j] = ServerLink.splitString(goodsEntries[j],
									'*');
						}
						visibleRows = ((goodsList.length - 1) > 3) ? 3
								: (goodsList.length - 1);
						state = 3;
						break;
					}
					if (rs[2].startsWith("no")) {
						message = "没有任何合成物品的材料！";
						state = 11;
						break;
					}
					break;
				} else {
					if (ReturnString.startsWith("no")) {
						message = ReturnString.substring(6,
								ReturnString.length());
						state = ERROR_MSG;
						break;
					}
					break;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
				break;
			}
		}
		case 3: {
			System.out.println(" --- >  ok|04|3|" + goodsId + "|" + label
					+ "|" + (buyCount + 1));
			String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1",
					("ok" + "|" + "04" + "|" + "3" + "|" + goodsId + "|" + label + "|"
							+ (buyCount + 1)), "hero2", "goodsHX",
					hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
			System.out.println("rs = " + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					message = ReturnString.substring(6,
							ReturnString.length());
					state = 33;
					break;
				}
				if (ReturnString.startsWith("no")) {
					message = ReturnString.substring(6,
							ReturnString.length());
					state = 33;
					break;
				}
				break;
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
				break;
			}
		}
		}
		// Cleared on every path, including unrecognised replies, so a failed request is not sent
		// again automatically.
		pendingAction = 0;
	}

	private static int getUserGoodsNums(final String[][] goodsList) {
		System.out.println("ok  ---- 1");
		int Nums = 0;
		System.out.println("ok  ---- 2");
		for (int i = 0; i < goodsList.length; ++i) {
			System.out.println("ok  ---- 3");
			if (goodsList[i][0] != null) {
				++Nums;
			}
			System.out.println("ok  ---- 4");
		}
		System.out.println("ok  ---- 5");
		return Nums;
	}

	// GoodsNo 为 0 时查找第一个空位，否则查找该物品所在位置
	private static int getBagGoodsSerialNumbers(final int GoodsNo,
			final String[][] user_goods) {
		// Returns -1 when the bag is null or no slot matches. Setting j to the length ends the
		// loop at the first match.
		int SerialNumbers = -1;
		if (user_goods != null) {
			if (GoodsNo != 0) {
				for (int j = 0; j < user_goods.length; ++j) {
					if (user_goods[j][0] != null
							&& user_goods[j][0].equals(String.valueOf(GoodsNo))) {
						j = (SerialNumbers = j);
						j = user_goods.length;
					}
				}
			} else {
				for (int j = 0; j < user_goods.length; ++j) {
					if (user_goods[j][0] == null) {
						j = (SerialNumbers = j);
						j = user_goods.length;
					}
				}
			}
		}
		return SerialNumbers;
	}

	private String[][] addBagGoods(final String GoodsData,
			final int SerialNumber, final String[][] user_goods) {
		if (GoodsData != null) {
			final String[] GoodsInfo = ServerLink.splitString(
					GoodsData, '|');
			// A slot number outside the bag is ignored, and the bag comes back unchanged.
			if (SerialNumber >= 0 && SerialNumber < user_goods.length) {
				user_goods[SerialNumber][0] = GoodsInfo[0];
				user_goods[SerialNumber][1] = GoodsInfo[1];
			}
		}
		return user_goods;
	}

	private static String[][] deleteBagGoods(final int SerialNumber,
			final String[][] user_goods) {
		// Clears both the id and the name so the slot counts as empty in getUserGoodsNums.
		if (SerialNumber >= 0 && SerialNumber < user_goods.length) {
			user_goods[SerialNumber][0] = null;
			user_goods[SerialNumber][1] = null;
		}
		return user_goods;
	}

	//按键处理-----------end

	private void paintPrompt(final Graphics g) {
		switch (state) {
		case 0:
		case 11: {
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawSlidePanel(1, message, g);
			break;
		}
		case 1: {
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawPopupText(2, "是否取消开店?", g);
			break;
		}
		}
	}

	private void handleNavKey(final int keyCode) {
		switch (keyCode) {
		case -7: {
			switch (state) {
			case 11:
			case 0: {
				resetToMenu();
				break;
			}
			case 1: {
				hero.startScreen.frameCount = 0;
				state = 0;
				break;
			}
			}
			break;
		}
		case -5:
		case 53: {
			switch (state) {
			case 0: {
				hero.startScreen.cursorRow = 0;
				options = (new String[] { "是", "否" });
				hero.startScreen.frameCount = 0;
				state = 1;
				break;
			}
			case 1: {
				// Cursor 0 is "是", which confirms the logout. Cursor 1 is "否", which returns to
				// the prompt.
				if (hero.startScreen.selectedRow == 0) {
					pendingAction = 1;
				} else if (hero.startScreen.selectedRow == 1) {
					state = 0;
				}
				hero.startScreen.selectedRow = 0;
				break;
			}
			case 11: {
				resetToMenu();
				break;
			}
			}
			break;
		}
		case -1: {
			if (state == 0) {
				hero.startScreen.cursorRow -= 1;
				break;
			}
			if (state == 1) {
				hero.startScreen.selectedRow -= 1;
				break;
			}
			break;
		}
		case -2: {
			if (state == 0) {
				hero.startScreen.cursorRow += 1;
				break;
			}
			if (state == 1) {
				hero.startScreen.selectedRow += 1;
				break;
			}
			break;
		}
		}
	}

	private void resetToMenu() {
		state = 110;
		hero.startScreen.screenMode = 1;
		hero.startScreen.selectedRow = 0;
		hero.startScreen.listOffset = 0;
		hero.startScreen.cursorRow = 0;
		options = null;
		hero.showScreen(8);
	}

	private void netLogout() {
		System.out.println("netUserShopLogout ---------------");
		switch (pendingAction) {
		case 1: {
			final String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1",
					("ok" + "|" + "02" + "|" + hero.startScreen.mapX
							+ "|" + hero.startScreen.mapY),
					"hero2", "UserBusiness_logout",
					hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
			System.out.println("rs = " + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					message = ReturnString.substring(6,
							ReturnString.length());
				} else if (ReturnString.startsWith("no")) {
					message = ReturnString.substring(6,
							ReturnString.length());
				} else {
					break;
				}
			} else {
				message = "网络连接出错！";
			}
			// Both ok and no replies, and a lost connection, end in state 11. Any other reply
			// leaves the state unchanged.
			state = 11;
			break;
		}
		}
		pendingAction = 0;
	}

	private void paintCollector(final Graphics g) {
		switch (state) {
		case 0:
		case 1:
		case 10:
		case 41: {
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawSlidePanel(1, message, g);
			break;
		}
		case 2: {
			hero.startScreen.drawOverlay(g);
			hero.startScreen.drawPopupLines(1, 65, menuItems, g);
			break;
		}
		case 31: {
			hero.startScreen.drawSlidePanel(2, message, g);
			break;
		}
		case 4: {
			hero.startScreen.drawPopupText(2, confirmText, g);
			break;
		}
		case 3: {
			hero.startScreen.drawMenu(g);
			g.setColor(0, 0, 0);
			// Limits drawing to the 176 by 220 screen area before the table is drawn.
			g.setClip(0, 0, 176, 220);
			hero.renderer.drawInfoTable("收集箱", 18, 13,
					"物品", "放入", "持有", "价格", 125, 150, 18, 58,
					90, 127, bagItems, depositCounts, g, (hero.startScreen.fontHeight + 4),
					visibleRows);
			break;
		}
		}
	}
    private int previousState = 0;
    private int pendingRequest = 0;
    private int dialogType = 0;
    private int inputValue = 0;
    private boolean busy = false;
    private int optionIndex = 0;
    private int selection = 0;
    private int pageCount = 1;
    private int scrollOffset = 0;
    private int[][] buyCounts = null;
    private int[][] sellCounts = null;
    private int[][] depositCounts = null;
    private int storedCount = 0;
    private String uploadString = null;
    private int totalPrice = 0;
    private String[][] storedItems = null;
    private int amount = 0;
    private int price = 0;
    private String hint = null;
    private String taskMessage = "";
    private String[][] tasks = null;
    private int taskCount = 0;
    String[] taskInfo = null;

    // Key handling for the guild collector: items from the bag are handed in and cannot be taken back.
    private void handleCollectorKey(int key) {
      switch(key) {
      case -7:
        switch(this.state) {
        case 0:
        case 1:
        case 2:
        case 10:
        case 41:
          this.closeCollector();
          break;
        case 3:
          // Leaving the item list resets the cursor to the first row before going back to the
          // menu.
          this.hero.startScreen.listOffset = 0;
          this.hero.startScreen.selectedRow = 0;
          this.menuItems = new String[]{"收集箱"};
          this.state = 2;
          break;
        case 4:
        case 31:
          this.state = 3;
          break;
        default:
          break;
        }
        break;
      case -5:
      case 53:
        // Each confirm key resets the text scroll, so the next message is shown from its first
        // row.
        this.hero.startScreen.cursorRow = 0;
        this.hero.startScreen.frameCount = 0;
        String goods;
        switch(this.state) {
        case 0:
          this.message = "我这里只是收集有价值的物品！你可以考虑好了，交给我就再也拿不回去了！";
          this.state = 1;
          break;
        case 1:
          // Only a player with a guild rank above 0 may fetch the bag; the request itself runs
          // later from pendingRequest.
          if(this.hero.startScreen.guildRank > 0) {
            this.pendingRequest = 1;
          } else {
            this.message = "你还没有加入帮派呢！以后再说吧！";
            this.state = 10;
          }
          break;
        case 2:
          // The bag is loaded only when the selection is on the first row, the single "收集箱" entry.
          if(this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow == 0) {
            if(this.bagItems != null) {
              this.hero.startScreen.selectedRow = 0;
              this.hero.startScreen.listOffset = 0;
              this.state = 3;
              this.depositCounts = null;
              // The counts are built fresh from the bag and the stored items each time the list is
              // opened, so earlier choices are dropped.
              this.depositCounts = this.mergeRowTable(this.bagItems, this.storedItems);
              // With no stored items the stored count is 0.
              this.storedCount = this.storedItems != null?this.storedItems.length:0;
              // At most 3 rows are visible; for example 5 bag rows give 3, and 3 bag rows give 2.
              if(this.bagItems.length - 1 > 3) {
                this.visibleRows = 3;
              } else {
                this.visibleRows = this.bagItems.length - 1;
              }
            } else {
              this.message = "背包没有任何价值的物品！";
              this.state = 10;
            }
          }
          break;
        case 3:
          this.dialogType = 2;
          this.state = 4;
          this.hero.startScreen.selectedRow = 0;
          this.hero.startScreen.listOffset = 0;
          this.confirmText = "是否要放入这些物品？";
          break;
        case 4:
          // In the confirm dialog, option 0 sends the items and option 1 goes back to the list;
          // other values do nothing.
          if(this.hero.startScreen.selectedRow == 0) {
            goods = "";
            int goodsCount = 0;

            // Each chosen item becomes "ok*02*id*count", entries joined by '#'.
            for(int index = 0; index < this.depositCounts.length; ++index) {
              // Only rows with a nonzero chosen count are sent; column 0 is the item id and column
              // 1 the count.
              if(this.depositCounts[index][1] != 0) {
                // The '#' separator goes only between entries, so the first entry has no leading
                // '#'.
                goods = goods.equals("")?goods + "ok*02*":goods + "#ok*02*";
                goods = goods + this.depositCounts[index][0] + "*" + this.depositCounts[index][1];
                ++goodsCount;
              }
            }

            System.out.println("buy goods_String :::" + goods);
            // With nothing chosen, no request is made and the message returns to the list on the
            // next key.
            if(goodsCount == 0) {
              this.message = "你没有放入任何物品！";
              this.state = 31;
            } else {
              // The count is padded to two digits, so three chosen items give
              // "ok#03#ok*02*12*5#ok*02*7*1#..." while twelve give "ok#12#..."; a hundred or more
              // would give three digits.
              this.uploadString = goodsCount < 10?"ok#0" + goodsCount + "#" + goods:"ok#" + goodsCount + "#" + goods;
              this.pendingRequest = 2;
            }

            System.out.println("upStr ::" + this.uploadString);
          } else if(this.hero.startScreen.selectedRow == 1) {
            this.state = 3;
          }
          break;
        case 10:
        case 41:
          this.closeCollector();
          break;
        case 31:
          this.state = 3;
          break;
        default:
          break;
        }
        break;
      case -4:
        if(this.state == 3) {
          // Rows of depositCounts run in step with bagItems, indexed by listOffset + selectedRow;
          // the chosen count rises only while it is below the count in field 4 of that bag row.
          if(this.depositCounts[this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow][1] < Integer.parseInt(this.bagItems[this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow][4])) {
            ++this.depositCounts[this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow][1];
          }
        }
        break;
      case -3:
        if(this.state == 3) {
          // The chosen count never drops below zero, so it stays between 0 and the bag count.
          if(this.depositCounts[this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow][1] > 0) {
            --this.depositCounts[this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow][1];
          }
        }
        break;
      case -2:
        switch(this.state) {
        case 0:
        case 1:
        case 41:
          this.hero.startScreen.cursorRow++;
          break;
        case 3:
        case 4:
          this.hero.startScreen.selectedRow++;
        }
        break;
      case -1:
        switch(this.state) {
        case 0:
        case 1:
        case 41:
          this.hero.startScreen.cursorRow--;
          break;
        case 3:
        case 4:
          this.hero.startScreen.selectedRow--;
        }
        break;
      case 56:
        this.hero.startScreen.frameCount = 0;
        this.hero.startScreen.cursorRow = 0;
        switch(this.state) {
        case 3:
          // Field 3 of the highlighted bag row is shown as its details; any confirm key then
          // returns to the list.
          this.message = this.bagItems[this.hero.startScreen.listOffset + this.hero.startScreen.selectedRow][3];
          this.state = 31;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }

    }

    private void closeCollector() {
      this.pendingRequest = 0;
      // State 110 marks the screen as closed, and all lists are dropped before switching to screen
      // 8 with cityMode 1.
      this.state = 110;
      this.message = null;
      this.menuItems = null;
      this.bagItems = null;
      this.storedItems = null;
      this.options = null;
      this.hero.startScreen.screenMode = 1;
      this.hero.showScreen(8);
    }

    private void runCollectorRequest() {
      switch(this.pendingRequest) {
      case 1: {
        String result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|03|11|0|ok@01@3", "hero2", "goods_pro", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
        System.out.println("rs:" + result);
        if(result != null) {
          if(result.startsWith("ok")) {
            String[] sections = ServerLink.splitString(result, '\u00a7');
            // If the first section does not start with "ok", the bag counts as empty and the next
            // confirm reports that.
            if(sections[0].startsWith("ok")) {
              String[] entries = ServerLink.splitString(sections[0], '#');
              this.bagItems = null;
              // Each row is replaced by the split result, so a row's length comes from the reply,
              // not from the preallocated 5.
              this.bagItems = new String[entries.length][5];

              for(int index = 0; index < entries.length; ++index) {
                this.bagItems[index] = ServerLink.splitString(entries[index], '|');
              }
            } else {
              this.bagItems = null;
            }

            // The menu is shown whether or not the bag held anything.
            this.menuItems = new String[]{"收集箱"};
            this.state = 2;
          } else if(result.startsWith("no")) {
            this.state = 10;
            // The message is the reply text after its first six characters.
            this.message = result.substring(6, result.length());
          }
        } else {
          this.message = "网络连接出错！";
          this.state = 10;
        }
        break;
      }
      case 2: {
        String result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|02|" + this.uploadString + "|" + this.hero.startScreen.guildRank, "hero2", "unloaGoods", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
        if(result != null) {
          if(result.startsWith("ok")) {
            this.message = result.substring(6, result.length());
            this.state = 41;
          } else if(result.startsWith("no")) {
            this.message = result.substring(6, result.length());
            this.state = 41;
          }
        } else {
          this.message = "网络连接出错！";
          this.state = 10;
        }
        break;
      }
      default:
        break;
      }

      // The request is cleared after every outcome, so each key starts at most one request.
      this.pendingRequest = 0;
    }

    private void paintGuildTask(Graphics g) {
      switch(this.state) {
      case 0:
      case 2:
      case 3:
      case 99:
        this.hero.startScreen.drawOverlay(g);
        this.hero.startScreen.drawSlidePanel(1, this.message, g);
        break;
      case 1:
        this.hero.startScreen.drawOverlay(g);
        this.hero.startScreen.drawPopupLines(1, 56, this.menuItems, g);
        break;
      case 4:
        if(this.tasks != null) {
          this.hero.startScreen.drawMenu(g);
          // The clip is reset to the whole 176×220 area before the table is drawn.
          g.setClip(0, 0, 176, 220);
          this.hero.renderer.drawTwoColumnRowsFlag("已经接手的任务:", 18, 13, "请选择", "", 18, 58, this.tasks, 18, g, this.hero.startScreen.fontHeight + 4, 4, true);
        }
        break;
      case 5:
      case 6:
        this.hero.startScreen.drawOverlay(g);
        this.hero.startScreen.drawSlidePanel(1, this.taskMessage, g);
        break;
      default:
        break;
      }
    }

    private void handleGuildTaskKey(int key) {
      switch(key) {
      case -7:
        this.closeTaskScreen();
        break;
      case -5:
      case 53:
        if(this.state == 0) {
          this.menuItems = new String[]{"接受任务", "完成任务"};
          this.state = 1;
        } else if(this.state == 1) {
          if(this.hero.startScreen.selectedRow == 0) {
            // Only the guild leader may accept a task.
            if(this.hero.startScreen.rankPoints == 1) {
              this.pendingRequest = 1;
            } else {
              this.message = "对不起，你并不是帮主，只能由帮主接受任务.";
              this.state = 99;
            }
          } else if(this.hero.startScreen.selectedRow == 1) {
            this.pendingRequest = 3;
          }
        } else if(this.state == 2) {
          this.pendingRequest = 2;
        } else if(this.state == 3) {
          this.closeTaskScreen();
        } else if(this.state == 4) {
          this.pendingRequest = 4;
        }
        break;
      case -2:
        // In states 1 and 4, up and down move the selection; in states 0 and 6 they scroll the
        // text; no bounds are checked here.
        if(this.state != 1 && this.state != 4) {
          if(this.state == 0 || this.state == 1 || this.state == 6) {
            this.hero.startScreen.cursorRow++;
          }
        } else {
          this.hero.startScreen.selectedRow++;
        }
        break;
      case -1:
        if(this.state != 1 && this.state != 4) {
          if(this.state == 0 || this.state == 1 || this.state == 6) {
            this.hero.startScreen.cursorRow--;
          }
        } else {
          this.hero.startScreen.selectedRow--;
        }
        break;
      case 56:
        if(this.state == 4) {
          // Column 0 of the selected task, field 3 of the server entry, is shown as its details.
          this.taskMessage = this.tasks[this.hero.startScreen.selectedRow][0];
          this.state = 5;
        } else if(this.state == 5) {
          this.state = 4;
        }
        break;
      default:
        break;
      }
    }

    private void runTaskRequest() {
      switch(this.pendingRequest) {
      case 1: {
        String result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|02|2|" + this.hero.startScreen.level, "hero2", "getTaskInfo", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
        System.out.println("rs:" + result);
        String[] sections;
        if((sections = ServerLink.splitString(result, '\u00a7')) == null) {
          this.message = "数据出错.";
          this.state = 99;
          break;
        }

        // A single section is a refusal text; otherwise all sections are kept for the accept
        // request, and section 4 is shown.
        if(sections.length == 1) {
          this.message = sections[0];
          this.state = 99;
        } else {
          this.state = 2;
          this.message = sections[4] + "(按5确定)";
          this.taskInfo = sections;
        }
        break;
      }
      case 2: {
        String[] sections;
        // Task fields 0 to 6 from the earlier reply are sent back joined by '|'.
        this.message = ((sections = ServerLink.splitString(this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|08|2|" + this.taskInfo[0] + "|" + this.taskInfo[1] + "|" + this.taskInfo[2] + "|" + this.taskInfo[3] + "|" + this.taskInfo[4] + "|" + this.taskInfo[5] + "|" + this.taskInfo[6], "hero2", "getTask", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey), '\u00a7')) == null?"数据出错.":sections[0] + "(按5确定)");
        this.state = 3;
        break;
      }
      case 3: {
        String result;
        if((result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|01|2", "hero2", "getTaskList", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey)) != null) {
          if(result.startsWith("ok")) {
            String[] sections = ServerLink.splitString(result, '\u00a7');
            System.out.println("rs:" + result);
            if(sections != null) {
              // "0" means no task was accepted, and "1" means section 1 holds the '|'-separated
              // list.
              if(sections[0].equals("0")) {
                this.message = "对不起，你没有接受任务.(按5确定)";
                this.state = 99;
              } else if(sections[0].equals("1")) {
                String[] entries;
                if((entries = ServerLink.splitString(sections[1], '|')) != null) {
                  this.tasks = new String[entries.length][4];
                  this.taskCount = entries.length;

                  // Server sends the fields of a task in reverse order.
                  for(int index = 0; index < entries.length; ++index) {
                    String[] fields = ServerLink.splitString(entries[index], '*');
                    this.tasks[index][0] = fields[3];
                    this.tasks[index][1] = fields[2];
                    this.tasks[index][2] = fields[1];
                    this.tasks[index][3] = fields[0];
                  }
                }

                // The selection starts on the first task.
                this.hero.startScreen.selectedRow = 0;
                this.state = 4;
              }
            }
          } else if(result.startsWith("no")) {
            this.message = result.substring(6, result.length());
            this.state = 99;
          }
        } else {
          this.message = "访问网络出错！";
          this.state = 99;
        }
        break;
      }
      case 4: {
        System.out.println("ondtaf:ok|02|" + this.hero.startScreen.guildRank + "|" + this.tasks[this.hero.startScreen.selectedRow][2]);
        String result;
        String[] sections;
        // The task is identified by column 2 of the selected row, which is field 1 of the server
        // entry.
        if((result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|02|" + this.hero.startScreen.guildRank + "|" + this.tasks[this.hero.startScreen.selectedRow][2], "hero2", "checkFaTask", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey)) != null
            && (sections = ServerLink.splitString(result, '\u00a7')) != null && sections.length > 2) {
          // Rewards are applied only when the first section is neither "0" nor "1"; section 2 is
          // shown in every case.
          if(!sections[0].equals("0") && !sections[0].equals("1")) {
            this.taskMessage = sections[2] + "(按返回键确定)";
            if(sections.length > 3) {
              // Rewards: gold|experience|defense|level-up flag|level|max experience
              String[] rewards = ServerLink.splitString(sections[3], '|');
              // Gold, experience and defense are added to, not replaced.
              this.hero.startScreen.gold += Integer.parseInt(rewards[0]);
              this.hero.startScreen.expCurrent += Integer.parseInt(rewards[1]);
              this.hero.startScreen.defense += Integer.parseInt(rewards[2]);
              // The level-up flag "1" also sets levelUpPending and replaces expMax; the level is always
              // taken from field 4.
              if(rewards[3].equals("1")) {
                this.hero.startScreen.levelUpPending = true;
                this.hero.startScreen.expMax = Integer.parseInt(rewards[5]);
              }
              this.hero.startScreen.level = Integer.parseInt(rewards[4]);
            }
          } else {
            this.taskMessage = sections[2] + "(按返回键确定)";
          }
        }

        this.hero.startScreen.selectedRow = 0;
        // State 6 is entered even when the reply was missing or too short.
        this.state = 6;
        break;
      }
      default:
        return;
      }
      this.pendingRequest = 0;
    }

    private void closeTaskScreen() {
      this.hero.startScreen.selectedRow = 0;
      this.hero.startScreen.screenMode = 1;
      this.message = null;
      this.hero.showScreen(8);
    }

  protected final void paint(Graphics g) {
    g.setFont(this.hero.startScreen.font);
    try {
      // Nothing is drawn while a request is pending.
      if (this.pendingRequest != 0) {
        return;
      }

      // Painting and key handling must use the same cursor groups, or a screen's keys and drawing
      // will disagree.
      switch (this.cursor) {
        case 1:
        case 2:
        case 3:
        case 4:
          this.paintState(g);
          break;
        case 5:
        case 6:
        case 7:
          this.paintVocation(g);
          break;
        case 8:
        case 9:
        case 10:
          this.paintSkills(g);
          break;
        case 11:
          this.paintList(g);
          break;
        case 12:
          this.paintMenu(g);
          break;
        case 15:
          this.paintGuildTask(g);
          break;
        case 16:
          this.paintMessage(g);
          break;
        case 18:
          this.paintContent(g);
          break;
        case 19:
          this.paintTaskMenu(g);
          break;
        case 20:
          this.paintStorage(g);
          break;
        case 21:
          this.paintBank(g);
          break;
        case 22:
        case 23:
        case 26:
        case 150:
          this.paintHint(g);
          break;
        case 24:
          this.paintTaxRate(g);
          break;
        case 25:
          this.paintNotice(g);
          break;
        case 27:
          this.paintCityView(g);
          break;
        case 28:
          this.paintShopView(g);
          break;
        case 29:
          this.paintPage(g);
          break;
        case 31:
          this.paintPhase(g);
          break;
        case 35:
        case 36:
        case 37:
        case 38:
          this.paintJobApply(g);
          break;
        case 39:
          this.paintJobQuit(g);
          break;
        case 40:
          this.paintSynthesis(g);
          break;
        case 41:
          this.paintPrompt(g);
          break;
        case 42:
          this.paintCollector(g);
          break;
        case 90:
        case 91:
          this.paintCityMenu(g);
          break;
        case 100:
        case 101:
        case 102:
          this.drawPkScreen(g);
      }
    } catch (Exception ex) {
      System.out.println("Error in NPC paint");
      ex.printStackTrace();
    }

  }

    public final void onKeyInput(int key) {
      // The state before this key is kept in previousState.
      this.previousState = this.state;
      // Keys are ignored while a request is pending or while animated is false.
      if(this.pendingRequest == 0 && this.hero.startScreen.animated) {
        switch(this.cursor) {
        case 1:
        case 2:
        case 3:
        case 4:
          this.handleCommand(key);
          break;
        case 5:
        case 6:
        case 7:
          this.handleVocationKey(key);
          break;
        case 8:
        case 9:
        case 10:
          this.skillKeyPressed(key);
          break;
        case 11:
          this.handleFactionKey(key);
          break;
        case 12:
          this.handleMenuKey(key);
          break;
        case 15:
          this.handleGuildTaskKey(key);
          break;
        case 16:
          this.handleCommandKey(key);
          break;
        case 18:
          this.handleCommonTaskKey(key);
          break;
        case 19:
          this.handleTaskKey(key);
          break;
        case 20:
          this.handleKeyInput(key);
          break;
        case 21:
          this.bankKeyPressed(key);
          break;
        case 22:
        case 23:
        case 26:
        case 150:
          this.handleKeyMenu(key);
          break;
        case 24:
          this.handleTaxRateKey(key);
          break;
        case 25:
          this.handleAnnouncementKey(key);
          break;
        case 27:
          this.handleSelectKey(key);
          break;
        case 28:
          this.handleShopOwnerKey(key);
          break;
        case 29:
          this.handleShopBuyerKey(key);
          break;
        case 31:
          this.handleKey(key);
          break;
        case 35:
        case 36:
        case 37:
        case 38:
          this.handleJobApplyKey(key);
          break;
        case 39:
          this.handleJobQuitKey(key);
          break;
        case 40:
          this.handleSynthesisKey(key);
          break;
        case 41:
          this.handleNavKey(key);
          break;
        case 42:
          this.handleCollectorKey(key);
          break;
        case 90:
        case 91:
          this.handleCityKey(key);
          break;
        case 100:
        case 101:
        case 102:
          this.handlePkKey(key);
        }
      }

      // A pending network request is run on the next cycle.
      if(this.pendingRequest != 0 || this.pendingAction != 0 || this.upDownErr != 0 || this.requestStep != 0 || this.act != 0) {
        this.hero.startScreen.nextAction = 2;
      }

      // This runs even when the key was ignored.
      this.onKeyChanged(this.state);
    }
    private String[][] rows = null;
    private int screen = 0;
    private int choice = 0;
    private int challengeLevel;
    private String errorText;

    public final void commandAction(Command command, Displayable displayable) {
        // OK reads the form fields for the current (cursor, bankMode) pair. On empty or rejected
        // input it sets a message and a return state. On valid input it sets pendingAction
        // instead, and then shows the start screen again.
        if (command == this.hero.updateForm.okCommand) {
            if (this.cursor == 31) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                this.rivalGuildInput = this.amountInput;
                // Stage 31 reports errors through errorMessage and phase, not through message and
                // state like the other stages.
                if (this.rivalGuildInput.equals("")) {
                    this.errorMessage = "对手帮派ID不能为空！";
                    this.phase = 7;
                    this.zx = 0;
                } else {
                    // Text is passed through GameScreen.sanitizeField before it is queued, so the
                    // request is built from the cleaned value.
                    this.rivalGuildInput = GameScreen.sanitizeField(this.rivalGuildInput);
                    this.act = 1;
                    // Phase 5 draws nothing and waits for the reply; staying in phase 3 would
                    // paint the form up again.
                    this.phase = 5;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            if (this.cursor == 12 && this.bankMode == 42) {
                this.amountInput = "";
                this.title = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                this.title = this.hero.updateForm.inputFields[1].getString();
                if (this.amountInput.equals("") || this.title.equals("")) {
                    this.message = "玩家ID和姓名不能为空！";
                    this.state = 41;
                } else {
                    if (Integer.parseInt(this.amountInput) == this.hero.startScreen.userId) {
                        this.message = "不能对帮主进行任命！";
                        this.state = 41;
                    } else {
                        this.amountInput = GameScreen.sanitizeField(this.amountInput);
                        this.title = GameScreen.sanitizeField(this.title);
                        this.pendingAction = 41;
                    }
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 12 && this.bankMode == 3) {
                this.amountInput = "";
                this.title = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                this.title = this.hero.updateForm.inputFields[1].getString();
                if (this.amountInput.equals("") || this.title.equals("")) {
                    this.message = "玩家ID和姓名不能为空！";
                    this.state = 31;
                } else {
                    this.amountInput = GameScreen.sanitizeField(this.amountInput);
                    this.title = GameScreen.sanitizeField(this.title);
                    this.pendingAction = 3;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 21 && this.bankMode == 1) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                if (this.amountInput.equals("")) {
                    this.message = "金币数额不能为空！";
                    this.state = 11;
                } else if (this.hero.startScreen.gold < 10000 * Integer.parseInt(this.amountInput)) {
                    this.message = "存储的金币数额过多！";
                    this.state = 11;
                } else if (Integer.parseInt(this.amountInput) < 0) {
                    this.message = "不能存取负数金币！";
                    this.state = 11;
                } else {
                    this.amountInput = GameScreen.sanitizeField(this.amountInput);
                    this.pendingAction = 1;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 21 && this.bankMode == 2) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                if (this.amountInput.equals("")) {
                    this.message = "金币数额不能为空！";
                    this.state = 11;
                } else if (10000 * Integer.parseInt(this.amountInput) + this.hero.startScreen.gold > 5000000) {
                    this.message = "取出的金币数额过多！";
                    this.state = 11;
                } else if (Integer.parseInt(this.amountInput) < 0) {
                    this.message = "不能存取负数金币！";
                    this.state = 11;
                } else {
                    this.amountInput = GameScreen.sanitizeField(this.amountInput);
                    this.pendingAction = 2;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 24 && this.bankMode == 1) {
                this.amountInput = "";
                this.title = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                this.title = this.hero.updateForm.inputFields[1].getString();
                if (this.amountInput.equals("") || this.title.equals("")) {
                    this.message = "租金数额，税率不能为空！";
                    this.state = 10;
                } else {
                    this.amountInput = GameScreen.sanitizeField(this.amountInput);
                    this.title = GameScreen.sanitizeField(this.title);
                    this.pendingAction = 1;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 25 && this.bankMode == 1) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                if (this.amountInput.equals("")) {
                    this.message = "输入信息不能为空！";
                    this.state = 10;
                } else {
                    this.amountInput = GameScreen.sanitizeField(this.amountInput);
                    this.pendingAction = 1;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 28 && this.bankMode == 11) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                if (this.amountInput.equals("")) {
                    // An empty shop name only sets the message. State is left unchanged and
                    // nothing is queued.
                    this.message = "输入店名请不要为空！";
                } else {
                    this.amountInput = GameScreen.sanitizeField(this.amountInput);
                    System.out.println(new StringBuffer().append("formstr : ").append(this.amountInput).toString());
                    this.pendingAction = ACTION_CREATE_SHOP;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            // This is a separate if, not part of the else-if chain above. Stage 28 with bank mode
            // 3 or 4 matches none of those branches, so only this block runs for it.
            if (this.cursor == 28 && (this.bankMode == 3 || this.bankMode == 4)) {
                this.amountInput = "";
                this.amountInput = this.hero.updateForm.inputFields[0].getString();
                if (this.amountInput.equals("")) {
                    this.message = "物品价格请不要为空！";
                    if (this.bankMode == 3) {
                        this.state = 32;
                    } else if (this.bankMode == 4) {
                        this.state = 42;
                    }
                } else if (this.bankMode == 3) {
                    // The entered price goes into column 3 of the selected row. Bank mode 3 writes
                    // bagItemCounts and returns to state 3, and bank mode 4 writes bagCounts and returns
                    // to state 4. No request is queued, so the price is only held locally here.
                    this.bagItemCounts[this.selectedIndex][3] = Integer.parseInt(this.amountInput);
                    this.state = 3;
                } else if (this.bankMode == 4) {
                    this.bagCounts[this.selectedIndex][3] = Integer.parseInt(this.amountInput);
                    this.state = 4;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            switch (this.cursor) {
                case 11:
                    switch (this.bankMode) {
                        case 4:
                        case 33:
                            this.amountInput = this.hero.updateForm.inputFields[0].getString();
                            this.title = this.hero.updateForm.inputFields[1].getString();
                            break;
                        default:
                            break;
                    }
                    // The error is raised only when both fields are empty; if either one has text,
                    // the request goes ahead.
                    if (this.amountInput.equals("") && this.title.equals("")) {
                        if (this.cursor == 11 && this.bankMode == 4) {
                            this.message = "帮派名和帮派简介不能为空！";
                            this.screenState = 7;
                        } else if (this.cursor == 11 && this.bankMode == 33) {
                            this.message = "继承人ID姓名不能为空！继承人必须在线！";
                            this.screenState = 7;
                        }
                    } else if (this.cursor == 11 && this.bankMode == 4) {
                        // Unlike the mode 33 branch, this path queues the two fields without
                        // running sanitizeField on them.
                        this.netAction = 4;
                        this.hero.startScreen.nextAction = 2;
                    } else if (this.cursor == 11 && this.bankMode == 33) {
                        this.amountInput = GameScreen.sanitizeField(this.amountInput);
                        this.title = GameScreen.sanitizeField(this.title);
                        this.netAction = 21;
                        this.hero.startScreen.nextAction = 2;
                    }
                    Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
                    break;
            }
        }
        // Cancel queues nothing. It only picks the state to return to for the current (cursor,
        // bankMode) pair and shows the start screen again.
        if (command == this.hero.updateForm.cancelCommand) {
            if (this.cursor == 31) {
                this.phase = 2;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            if (this.cursor == 12 && this.bankMode == 42) {
                this.state = 4;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 12 && this.bankMode == 3) {
                this.state = 1;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 21 && this.bankMode == 1) {
                this.state = 1;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 21 && this.bankMode == 2) {
                this.state = 1;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 24 && this.bankMode == 1) {
                this.state = 0;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 28 && this.bankMode == 11) {
                this.state = 11;
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            } else if (this.cursor == 28 && (this.bankMode == 3 || this.bankMode == 4)) {
                if (this.bankMode == 3) {
                    this.state = 3;
                } else if (this.bankMode == 4) {
                    this.state = 4;
                }
                Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
            }
            switch (this.cursor) {
                case 11:
                    switch (this.bankMode) {
                        case 4:
                        case 33:
                            this.screenState = 1;
                            Display.getDisplay(this.hero).setCurrent(this.hero.startScreen);
                            break;
                        default:
                            break;
                    }
            }
        }
        // Any action queued by the OK branches makes the start screen's next action 2, which leads
        // to processState handling it.
        if (this.pendingAction != 0 || this.act != 0) {
            this.hero.startScreen.nextAction = 2;
        }
    }

    /**
     * Sends or finishes the request for the current cursor. Stages that share a handler are
     * grouped, and unlisted stages do nothing.
     */
    public final void processState() {
        try {
            switch (this.cursor) {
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
                    runTaskRequest();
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
                    requestSynthesis();
                    break;
                case 41:
                    netLogout();
                    break;
                case 42:
                    runCollectorRequest();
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
                            fetchRoomList();
                            break;
                        case 2:
                            fetchPkList();
                            break;
                    }
                    break;
            }
            // When no action is left pending, the start screen's next action and its counters are
            // cleared. Next action 340 is kept, so it survives this reset.
            if (this.pendingAction == 0 && this.hero.startScreen.nextAction != 340) {
                this.hero.startScreen.nextAction = 0;
                this.hero.startScreen.selectedRow = 0;
                this.hero.startScreen.listOffset = 0;
            }
        } catch (Exception e) {
            this.hero.startScreen.screenMode = 1;
            this.hero.startScreen.nextAction = 0;
            this.hero.showScreen(8);
        }
    }
    private String[][] pkList = null;

    // Sets the NPC greeting (and shop category or menu) for the NPC selected by cursor.
    private void selectPrompt() {
        switch (cursor) {
            case 100:
            case 101:
            case 102:
                message = "\u6b66\u5b98\uff1a\u4f60\u6709\u591a\u5f3a\u5927\uff1f\u63095\u952e\u8fdb\u5165\uff01";
                // Maps cursors 100, 101 and 102 to challenge levels 1, 2 and 3.
                challengeLevel = cursor - 99;
                break;

            case 12:
                message = "\u5e2e\u6d3e\u7ba1\u7406\u5458\uff1a\u6211\u662f\u5e2e\u6d3e\u5927\u9662\u7684\u7ba1\u7406\u5458\uff0c\u63095\u952e\u8fdb\u5165\uff01";
                break;

            case 11:
                message = "\u5e2e\u6d3e\u767b\u8bb0\u5458\uff1a\u60f3\u5f00\u5e2e\u6d3e\u5c31\u8ddf\u6211\u8bf4\uff0c\u63095\u952e\u8fdb\u5165\uff01";
                break;

            case 22:
                message = "\u6e38\u620f\u4ecb\u7ecd\uff01";
                break;

            case 150:
                message = "\u6e38\u620f\u63d0\u793a\uff01\u63095\u8bbf\u95ee\u7f51\u7edc\uff01";
                break;

            case 23:
                message = "\u4f7f\u7528\u8bf4\u660e\uff01";
                break;

            case 1:
                message = "\u9ec4\u836f\u5e08\uff1a\u6765\u81ea\u5929\u5357\u5730\u5317\u4e0a\u597d\u7684\u836f\u6750\uff0c\u8bf7\u63095\u952e\u8fdb\u5165\uff01";
                // Shop category label; only the shop NPCs (cursors 1 to 4) set it, and other cases
                // keep the previous one.
                itemName = "\u836f\u54c1";
                break;

            case 19:
                menuItems = new String[]{"\u63a5\u53d7\u4efb\u52a1", "\u5b8c\u6210\u4efb\u52a1"};
                break;

            case 18:
                menuItems = new String[]{"\u63a5\u53d7\u4efb\u52a1", "\u5b8c\u6210\u4efb\u52a1"};
                break;

            case 2:
                message = "\u675c\u94c1\u5320\uff1a\u6b66\u5668\u662f\u6211\u8fd9\u91cc\u7684\u6700\u597d\uff0c\u8bf7\u63095\u952e\u8fdb\u5165\uff01";
                itemName = "\u6b66\u5668";
                break;

            case 42:
                message = "\u7269\u54c1\u6536\u96c6\uff01";
                break;

            case 15:
                message = "\u5e2e\u4e3b\u6bcf\u5929\u90fd\u6709\u5f88\u591a\u4e8b\u52a1\u8981\u5904\u7406\uff0c\u4e8e\u662f\u7ecf\u5e38\u4f1a\u628a\u4e00\u4e9b\u5e2e\u4f1a\u7684\u4efb\u52a1\u4ea4\u7ed9\u5e2e\u4f17\u4eec\u6765\u5904\u7406\uff0c\u5927\u5bb6\u4ece\u4e2d\u5f97\u5230\u4e0d\u5c11\u7684\u6536\u83b7\u54e6\uff01";
                break;

            case 3:
                message = "\u4f55\u5e08\u7236\uff1a\u575a\u56fa\u7684\u9632\u5177\u4f1a\u8ba9\u4f60\u7684\u751f\u547d\u6709\u4fdd\u969c\uff0c\u8bf7\u63095\u952e\u8fdb\u5165\uff01";
                itemName = "\u9632\u5177";
                break;

            case 16:
                message = "\u80e1\u5927\u592b\uff1a\u8eab\u4f53\u6709\u4ec0\u4e48\u4e0d\u9002\uff0c\u5c3d\u7ba1\u6765\u627e\u6211\uff0c\u63095\u952e\u8fdb\u5165\uff01";
                break;

            case 4:
                message = "\u5343\u5b9d\u5546\uff1a\u6211\u8fd9\u7684\u5b9d\u7269\u90fd\u662f\u4ece\u4e0a\u53e4\u6d41\u4f20\u4e0b\u6765\u7684\uff01";
                itemName = "\u5b9d\u7269";
                break;

            case 20:
                message = "\u5e93\u623f\u6742\u5f79\uff1a\u8eab\u4e0a\u5e26\u7740\u90a3\u4e48\u591a\u7269\u54c1\u4e0d\u65b9\u4fbf\u5427\uff0c\u8ba9\u6211\u6765\u5e2e\u4f60\u4fdd\u7ba1\uff01";
                break;

            case 21:
                message = "\u94b1\u5e84\u638c\u67dc\uff1a\u8eab\u4e0a\u5e26\u7740\u90a3\u4e48\u591a\u91d1\u5e01\u4e0d\u65b9\u4fbf\u5427\uff0c\u8ba9\u6211\u6765\u5e2e\u4f60\u4fdd\u7ba1\uff01";
                break;

            case 13:
                break;

            case 14:
                break;

            case 24:
                message = "\u7a0e\u52a1\u5458\uff1a\u9002\u5f53\u7684\u7a0e\u6536\u662f\u5e2e\u6d3e\u7e41\u8363\u7684\u4fdd\u969c\uff0c\u6309\uff15\u8fdb\u5165\u8bbe\u5b9a\uff01";
                break;

            case 25:
                message = "\u5c0f\u5587\u53ed\uff1a\u4f60\u662f\u57ce\u4e3b\u5417\uff1f\u57ce\u4e3b\u53ef\u4ee5\u5728\u6211\u8fd9\u91cc\u53d1\u5e03\u516c\u544a\uff01";
                break;

            case 26:
                message = "\u3010\u516c\u544a\u4fe1\u606f\u3011 \u8981\u67e5\u770b\u57ce\u5e02\u516c\u544a\u5417\uff1f\u6309\uff15\u8fdb\u5165\uff01";
                break;

            case 27:
                message = "\u3010\u57ce\u5e02\u4fe1\u606f\u3011 \u67e5\u770b\u5e2e\u6d3e\u57ce\u6c60\u4fe1\u606f\uff0c\u6309\uff15\u8fdb\u5165\uff01";
                break;

            case 31:
                message = "\u5e2e\u6d3e\u4e4b\u95f4\u7684\u62d4\u6cb3\uff0c\u5403\u5305\u5b50\u7b49\u5927\u8d5b\u6bcf\u5468\u516d\u665a8\uff1a30\u51c6\u65f6\u90fd\u7b49\u7740\u4f60\u3002\u8d76\u5feb\u6765\u53c2\u52a0\u5427\uff01";
                break;

            case 28:
                message = "\u5e02\u573a\u7ba1\u7406\u5458\uff1a\u662f\u4e0d\u662f\u60f3\u5f00\u4e00\u5bb6\u81ea\u5df1\u7684\u5c0f\u5e97\u5462\uff1f\u8bf7\u6309\uff15\u8fdb\u5165\uff01";
                break;

            case 29:
                message = "\u5e02\u573a\u5de1\u67e5\u5b98\uff1a\u6211\u8fd9\u91cc\u662f\u5176\u4ed6\u73a9\u5bb6\u5f00\u7684\u5c0f\u5e97\uff1f\u8bf7\u6309\uff15\u8fdb\u5165\uff01";
                break;

            case 35:
                message = "\u6a35\u592b\uff1a\u780d\u6728\u5934\u5176\u5b9e\u4e5f\u662f\u4e00\u4e2a\u8d5a\u94b1\u7684\u597d\u65b9\u6cd5.\u63095\u8fdb\u5165\uff01";
                break;

            case 36:
                message = "\u6e14\u5bb6\u5973\uff1a\u9493\u9c7c\u662f\u4e2a\u5f88\u597d\u7684\u4f11\u95f2\u65b9\u5f0f\uff0c\u540c\u65f6\u4e5f\u80fd\u5356\u94b1.\u63095\u8fdb\u5165\uff01";
                break;

            case 37:
                message = "\u91c7\u836f\u4eba\uff1a\u4f60\u8981\u662f\u80fd\u591f\u73cd\u8d35\u836f\u6750\u5c31\u80fd\u53d1\u5927\u8d22.\u63095\u8fdb\u5165\uff01";
                break;

            case 38:
                message = "\u77ff\u5de5\u5934\uff1a\u4f60\u4fe1\u4e0d\u4fe1\u6316\u77ff\u53ef\u4ee5\u953b\u70bc\u8eab\u4f53\uff1f\u63095\u8fdb\u5165\uff01";
                break;

            case 39:
                message = "\u4f55\u5e84\u4e3b\uff1a\u771f\u7684\u8981\u79bb\u5f00\u4e86\u5417\uff1f\u6211\u4f1a\u6309\u65f6\u95f4\u7ed9\u4f60\u916c\u52b3\u7684\uff0c\u63095\u786e\u5b9a\uff01";
                break;

            case 40:
                message = "\u73ed\u9c81\uff1a\u4e07\u7269\u90fd\u6709\u5b83\u7279\u522b\u7684\u5c5e\u6027\uff0c\u6309\u7167\u8fd9\u4e9b\u5c5e\u6027\u53ef\u4ee5\u5408\u6210\u975e\u5e38\u5f3a\u5927\u7684\u7269\u54c1\uff0c\u63095\u786e\u5b9a\uff01";
                break;

            case 41:
                message = "\u5e02\u573a\u7ba1\u7406\u5458\uff1a\u751f\u610f\u4e0d\u597d\u5427\uff0c\u4e0d\u60f3\u5f00\u5e97\u4e86\u5417\uff1f\u63095\u786e\u5b9a\uff01";
                break;

            case 5:
                message = "\u51b7\u98ce\u9b42\uff1a\u4f60\u613f\u610f\u62c5\u5f53\u4e00\u4f4d\u5321\u6276\u6b63\u4e49\u7684\u4fa0\u5ba2\u5417\uff1f\u786e\u5b9a\u8bf7\u63095\u952e\uff01";
                break;

            case 6:
                message = "\u9c9c\u901a\uff1a\u5feb\u6765\u52a0\u5165\u5230\u6211\u4eec\u672f\u58eb\u7684\u884c\u5217\u5427\u3002\u786e\u5b9a\u8bf7\u63095\u952e\uff01";
                break;

            case 7:
                message = "\u5fb7\u6587\u5927\u5e08\uff1a\u6211\u4eec\u9700\u8981\u4f60\u7684\u5e2e\u52a9\uff01\u6210\u4e3a\u4e00\u540d\u6cd5\u5e08\u8bf7\u63095\u952e\uff01";
                break;

            case 8:
                message = "\u5e9e\u6708\uff1a\u505a\u4e3a\u4e00\u540d\u4fa0\u5ba2\u9700\u8981\u4e00\u8eab\u597d\u7684\u672c\u9886\uff01";
                break;

            case 9:
                message = "\u725b\u94ed\u7814\uff1a\u672f\u58eb\u6700\u5f3a\u7684\u62db\u672f\uff0c\u4f60\u60f3\u5b66\u5417\uff1f\u54c8\u54c8\u54c8\u54c8\uff01";
                break;

            case 10:
                message = "\u535a\u9ad8\u5927\u5e08\uff1a\u6211\u5c06\u5e26\u9886\u4f60\u8fdb\u5165\u6cd5\u672f\u667a\u6167\u7684\u6bbf\u5802\uff01";
                break;
        }
    }

    // Returns the index of the first row whose id column equals id, or -1.
    private static int findRowIndex(String[][] a, int id) {
        int idx = -1;
        for (int i = 0; i < a.length; ++i)
            if (Integer.parseInt(a[i][0]) == id) {
                idx = i;
                break;
            }
        return idx;
    }

    /**
     * Pairs each row of a with the first row of b that has the same id. Each result row holds {id,
     * b's column 4, index in b}. A row with no match stays all zeros, so an id of 0 in b reads the
     * same as no match.
     */
    private int[][] matchRows(String[][] a, String[][] b) {
        int[][] result = new int[a.length][3];
        if (a == null || b == null) {
            for (int i = 0; i < a.length; i++) {
                result[i][0] = 0;
            }
        } else {
            int i = 0;
            while (i < a.length) {
                int row = 0;
                if ((row = findRowIndex(b, Integer.parseInt(a[i][0]))) == -1) {
                    result[i][0] = 0;
                } else {
                    result[i][0] = Integer.parseInt(b[row][0]);
                    result[i][1] = Integer.parseInt(b[row][4]);
                    result[i][2] = row;
                }
                i++;
            }
        }

        return result;
    }

    /**
     * Gives one {id from a, 0, b's column 4 or 0} row per row of a, keeping a's order. A null b or
     * an id missing from b leaves column 2 at 0.
     */
    private int[][] mergeRowTable(String[][] a, String[][] b) {
        int[][] table = new int[a.length][3];
        if (b == null)
            for (int i = 0; i < a.length; i++) {
                table[i][0] = Integer.parseInt(a[i][0]);
                table[i][1] = 0;
                table[i][2] = 0;
            }
        else {
            int i = 0;
            while (i < a.length) {
                int index = findRowIndex(b, Integer.parseInt(a[i][0]));
                if (index == -1) {
                    table[i][0] = Integer.parseInt(a[i][0]);
                    table[i][1] = 0;
                    table[i][2] = 0;
                } else {
                    table[i][0] = Integer.parseInt(a[i][0]);
                    table[i][1] = 0;
                    table[i][2] = Integer.parseInt(b[index][4]);
                }
                i++;
            }
        }

        return table;
    }

    /**
     * Reads ids from the first count rows of a, so count must not exceed a.length; column 1 is
     * always 0.
     */
    private static int[][] toIdTable(int count, String[][] a) {
        int[][] table = new int[count][2];
        for (int i = 0; i < count; i++) {
            table[i][0] = Integer.parseInt(a[i][0]);
            table[i][1] = 0;
        }

        return table;
    }

    /**
     * Only columns 0 and 1 are filled (id and a's column 4); columns 2 and 3 stay 0 from array
     * creation.
     */
    private static int[][] toIdValueTable(int count, String[][] a) {
        int[][] table = new int[count][4];

        for (int i = 0; i < count; i++) {
            table[i][0] = Integer.parseInt(a[i][0]);
            table[i][1] = Integer.parseInt(a[i][4]);
        }

        return table;
    }

    /**
     * Builds one {id, 0, b value, price} row per row of a, in a's order. The b value is b's column
     * 4 for the first b row with the same id, else 0. The price comes from a's column 2 unless a
     * match picks another source by mode.
     */
    private int[][] buildMergedTable(int mode, String[][] a, String[][] b) {
        int[][] table = new int[a.length][4];

        if (b == null)
            for (int i = 0; i < a.length; i++) {
                table[i][0] = Integer.parseInt(a[i][0]);
                table[i][1] = 0;
                table[i][2] = 0;
                table[i][3] = Integer.parseInt(a[i][2]);
            }
        else {

            for (int i = 0; i < a.length; i++) {
                int id = Integer.parseInt(a[i][0]);
                int row;
                if ((row = findRowIndex(b, id)) == -1) {
                    table[i][0] = Integer.parseInt(a[i][0]);
                    table[i][1] = 0;
                    table[i][2] = 0;
                    table[i][3] = Integer.parseInt(a[i][2]);
                } else {
                    table[i][0] = Integer.parseInt(a[i][0]);
                    table[i][1] = 0;
                    table[i][2] = Integer.parseInt(b[row][4]);
                    // Modes other than 1 and 2 leave column 3 at 0 for rows that matched in b,
                    // while unmatched rows still take a's column 2.
                    switch (mode) {
                        case 1:
                            table[i][3] = Integer.parseInt(b[row][2]);
                            break;

                        case 2:
                            // Searches a again for the id, so with duplicate ids in a the value
                            // comes from the first such row rather than row i.
                            row = findRowIndex(a, id);
                            table[i][3] = Integer.parseInt(a[row][2]);
                            break;
                    }
                }
            }
        }

        return table;
    }

    /**
     * Like buildMergedTable, but column 3 always comes from a's column 4, whether or not the id is
     * found in b.
     */
    private int[][] buildCombinedTable(String[][] a, String[][] b) {
        int[][] table = new int[a.length][4];

        if (b == null)
            for (int i = 0; i < a.length; i++) {
                table[i][0] = Integer.parseInt(a[i][0]);
                table[i][1] = 0;
                table[i][2] = 0;
                table[i][3] = Integer.parseInt(a[i][4]);
            }
        else {
            for (int i = 0; i < a.length; i++) {
                int id = Integer.parseInt(a[i][0]);
                int row = 0;
                if ((row = findRowIndex(b, id)) == -1) {
                    table[i][0] = Integer.parseInt(a[i][0]);
                    table[i][1] = 0;
                    table[i][2] = 0;
                } else {
                    table[i][0] = Integer.parseInt(a[i][0]);
                    table[i][1] = 0;
                    table[i][2] = Integer.parseInt(b[row][4]);
                }
                table[i][3] = Integer.parseInt(a[i][4]);
            }
        }

        return table;
    }

    // Draws the current page of the PK arena screens.
    private void drawPkScreen(Graphics graphics) {
        switch (screen) {
            case 0:
                // Keeps a menu that is already set, such as one left by selectPrompt, and fills
                // the two arena entries only when there is none.
                if (menuItems == null) {
                    menuItems = new String[]{"\u6446\u64c2\u53f0", "\u6311\u6218\u64c2\u4e3b"};
                }
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawPopupLines(1, 65, menuItems, graphics);
                break;

            case 1:
                hero.startScreen.drawMenu(graphics);
                // Widens the clip back to the full 176x208 area so the table is not cut off by
                // whatever clip was set before.
                graphics.setClip(0, 0, 176, 208);
                hero.renderer.drawTwoColumnRowsOpt("PK\u623f\u95f4\u5217\u8868", 18, 16, "\u623f\u95f4", "  \u573a\u6b21", 18, 61, roomRows, 31, graphics,
                        hero.startScreen.fontHeight + 7, 4, 1);
                break;

            case 2:
                hero.startScreen.drawPopupText(2, confirmText, graphics);
                break;

            case 3:
                hero.startScreen.drawMenu(graphics);
                graphics.setClip(0, 0, 176, 208);
                // Same layout as the room list, with pkList as the rows.
                hero.renderer.drawTwoColumnRowsOpt("PK\u73a9\u5bb6\u5217\u8868", 18, 16, "\u73a9\u5bb6\u540d\u79f0", "\u804c\u4e1a", 18, 61, pkList, 31,
                        graphics, hero.startScreen.fontHeight + 7, 4, 1);
                break;

            case 4:
                hero.startScreen.drawOverlay(graphics);
                hero.startScreen.drawSlidePanel(1, message, graphics);
                break;
        }
    }
    private String[][] roomRows = null;
    private int roomIndex;

    // Keys for the PK arena: 0 = choose host/challenge, 1 = room list, 2 = confirm, 3 = challenger list, 4 = notice
    private void handlePkKey(int key) {
		switch (key) {
			case -5:
			case 53:
				hero.startScreen.frameCount = 0;
				switch (this.screen) {
					case 0 :
						// Entry 0 hosts an arena (choice 0) and entry 1 challenges one (choice 1).
						// Both set pendingAction 1; choice decides what picking a room does later.
						switch (hero.startScreen.selectedRow) {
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
						// roomIndex keeps the chosen row for the headcount check on screen 2.
						this.roomIndex = hero.startScreen.selectedRow;
						if (this.choice != 0) {
							if (this.choice == 1) {
								hero.startScreen.mp = Integer
										.parseInt(this.roomRows[hero.startScreen.selectedRow][0]);
								this.pendingAction = 2;
								hero.startScreen.selectedRow = 0;
							}
						} else {
							hero.startScreen.mp = Integer
									.parseInt(this.roomRows[hero.startScreen.selectedRow][0]);
							System.out.println("PK ROMM ID: " + hero.startScreen.mp);
							this.confirmText = "\u662f\u5426\u8981\u6446\u51fa\u64c2\u53f0\uff1f";
							hero.startScreen.selectedRow = 0;
							this.screen = 2;
						}
						break;
					// Confirm screen: selectedRow 0 means yes. Any other value returns to the list
					// that belongs to the current choice.
					case 2 :
						if (this.choice == 0) {
							if (hero.startScreen.selectedRow == 0) {
								// Column 2 of the room row must be below 20. Otherwise the
								// room-full notice on screen 4 is shown instead.
								if (Integer
										.parseInt(this.roomRows[this.roomIndex][2]) < 20) {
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
								hero.startScreen.selectedRow = 0;
							}
						} else if (this.choice == 1) {
							if (hero.startScreen.selectedRow == 0) {
								if (Integer
										.parseInt(this.roomRows[this.roomIndex][2]) < 20) {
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
								hero.startScreen.selectedRow = 0;
							}
						}
						break;
					case 3 :
						// Column 3 of the selected challenger row must be numeric, or parseInt
						// throws.
						hero.startScreen.pendingAmount = Integer
								.parseInt(this.pkList[hero.startScreen.selectedRow][3]);
						this.confirmText = "\u662f\u5426\u8981\u6311\u6218\u64c2\u4e3b\uff1f";
						hero.startScreen.selectedRow = 0;
						this.screen = 2;
						break;
					case 4 :
						this.screen = 0;
						hero.startScreen.selectedRow = 0;
						break;
					default:
						break;
				}
				break;
			case -2:
				hero.startScreen.selectedRow++;
				break;
			case -1:
				hero.startScreen.selectedRow--;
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
				// The list is no opening panel: keys must not wait for one left half open.
				hero.startScreen.animated = true;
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
				hero.startScreen.animated = true;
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
				hero.startScreen.drawPopupLines(1, 65, this.menuItems, g);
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
					hero.renderer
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
									hero.startScreen.fontHeight + 7,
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
					this.messageRows = null;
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
					if (hero.startScreen.selectedRow == 0) {
						// The partyRole "A" check runs before the inTeam check. A player who
						// fails both gets the first message.
						if (hero.startScreen.partyRole == null
								|| !hero.startScreen.partyRole.equals("A")) {
							this.buffer = "你不是队长，不可以接任务.(按5确定)";
							this.state = 2;
							return;
						}

						if (!hero.startScreen.inTeam) {
							this.buffer = "你还未有组队.(按5确定)";
							this.state = 2;
							return;
						}

						this.pendingAction = 1;
						hero.startScreen.cursorRow = 0;
						return;
					}

					if (hero.startScreen.selectedRow == 1) {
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
					this.messageRows = null;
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
					// The state 0 menu has two entries, so selectedRow stays within 0..1.
					if (hero.startScreen.selectedRow < 1) {
						hero.startScreen.selectedRow++;
					}
					return;
				}

				if (this.state != 1 && this.state != 7) {
					if (this.state == 5) {
						// Keeps the selection within the messageCount rows of the list.
						if (hero.startScreen.selectedRow < this.messageCount - 1) {
							hero.startScreen.selectedRow++;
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
					if (hero.startScreen.selectedRow > 0) {
						hero.startScreen.selectedRow--;
					}
					return;
				}

				if (this.state != 1 && this.state != 7) {
					if (this.state == 5) {
						if (hero.startScreen.selectedRow > 0) {
							hero.startScreen.selectedRow--;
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
					this.buffer = this.messageRows[hero.startScreen.selectedRow][0];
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
				// With level 10, mapX 5 and mapY 0 this gives "ok|04|1|10|5|0".
				String taskParams = "ok|04|1|"	+ hero.startScreen.level + "|"
						+ hero.startScreen.mapX + "|"
						+ hero.startScreen.mapY;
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
								hero.startScreen.selectedRow = 0;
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
						+ this.messageRows[hero.startScreen.selectedRow][2];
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
						if (checkParts.length > 3) {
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
								hero.startScreen.levelUpPending = true;
								hero.startScreen.expMax = Integer
										.parseInt(rewards[5]);
							}

							hero.startScreen.level = Integer
									.parseInt(rewards[4]);
						}
					}
				}

				// Every outcome ends on notice state 4 with the selection reset.
				hero.startScreen.selectedRow = 0;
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
		switch (this.cityWarState) {
			case 0:
				if (this.menuItems == null) {
					this.menuItems = new String[2];
					this.menuItems[0] = "我帮派要攻城";
					this.menuItems[1] = "我要参与城战";
				}
				hero.startScreen.drawOverlay(g);
				hero.startScreen.drawPopupLines(1, 65, this.menuItems, g);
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
				switch (this.cityWarState) {
					case 0:
						if (hero.startScreen.selectedRow == 0) {
							// Only rankPoints equal to 1 may apply for a guild siege. Others get
							// notice 9.
							if (hero.startScreen.rankPoints != 1) {
								this.message = "你不是帮主，不能使用该选项";
								this.cityWarState = 9;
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
				// Leaving sets cityWarState to a value no case handles. Back from notice 9 returns to
				// the menu instead.
				switch (this.cityWarState) {
					case 0:
					case 10:
						this.cityWarState = 1001001;
						System.out.println("#################################00001");
						System.out.println("" + hero.startScreen.animated);
						System.out.println("#################################00002");
						hero.startScreen.animated = true;
						hero.startScreen.screenMode = 1;
						hero.showScreen(8);
						break;
					case 9:
						System.out.println("#################################00003");
						System.out.println("" + hero.startScreen.animated);
						System.out.println("#################################00004");
						this.cityWarState = 0;
						hero.startScreen.selectedRow = 0;

						hero.startScreen.animated = true;
				}
				return;
			case -6:
			default:
				return;
			case -2:
				switch (this.cityWarState) {
					case 0:
						hero.startScreen.selectedRow++;
						return;
					case 9:
						hero.startScreen.cursorRow++;
						return;
					default:
						return;
				}
			case -1:
				switch (this.cityWarState) {
					case 0:
						hero.startScreen.selectedRow--;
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
				+ hero.startScreen.guildName + "§" + hero.startScreen.mapX
				+ "§" + hero.startScreen.mapY;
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
				this.cityWarState = 10;
			} else {
				String[] errorParts = ServerLink.splitString(response, '§');
				this.message = errorParts[0];
				this.cityWarState = 10;
			}
		} else {
			this.message = "网络出错";
			this.cityWarState = 9;
		}
	}

	private void validateCityWar() {
		System.out.println("[[[validateCityWar rs ]]]>>> ok§06§3§"
				+ hero.startScreen.guildRank + "§"
				+ hero.startScreen.nickname + "§"
				+ hero.startScreen.sex + "§"
				+ hero.startScreen.attribType + "§ok|04|"
				+ hero.startScreen.nickname + "|" + hero.startScreen.sex
				+ "|" + hero.startScreen.attribType);
		String service = "ioCent";
		String userIdText = String.valueOf(hero.startScreen.userId);
		String version = "1";
		// The logged string above repeats these parameters, so keep the two in step when changing
		// either.
		String params = "ok§06§3§" + hero.startScreen.guildRank + "§"
				+ hero.startScreen.nickname + "§" + hero.startScreen.sex
				+ "§" + hero.startScreen.attribType + "§ok|04|"
				+ hero.startScreen.nickname + "|" + hero.startScreen.sex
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
					hero.startScreen.screenMode = 1;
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
					this.cityWarState = 10;
				}
			} else {
				// Errors use notice 9, so back returns to the city menu.
				String[] errorParts = ServerLink.splitString(response, '§');
				this.message = errorParts[0];
				this.cityWarState = 9;
			}
		}

	}
    private int lastKey = 0;
    private String titleStr = null;
    private String captionStr = null;
    private String[] labelsList = null;
    private int itemTitle = 1;
    private String itemTip = null;
    private int purchaseHint = 0;
    private String[] numberInputs = null;
    private int act = 0;
    private int step = 0;
    private String selStr = "";
    private String[][] npcremDataArray = null;
    private String rivalGuildInput;
    private String gheadNickname;
    private String memNumber;
    private int espTime;
    private String errorMessage;
    private int shouFlag;
    private int zx;

    
    private void paintPhase(Graphics g) {
        
        switch (phase) {
            //帮派比赛
            case 0:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, message, g);
                
                break;
            //帮派比赛
            case 1:
                //如果有帮派职位
                if (hero.startScreen.rankPoints == 1) {

                    switch (espTime) {
                        case 0:
                            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                            // The labels are cached until resetMenu clears them, so the array is
                            // not rebuilt on every paint.
                            if (labelsList == null) {
                                labelsList = new String[]{"申请帮派比赛", "查看挑战信息"};
                            }
                            hero.startScreen.drawOverlay(g);
                            hero.startScreen.drawPopupLines(1, 52, labelsList, g);
                            break;
                        
                        case 1:
                            System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
                            hero.startScreen.drawOverlay(g);
                            hero.startScreen.drawSlidePanel(1, "比赛即将开始，请不要远走！！", g);
                            // shouFlag counts repaints, so the wait notice stays up for 13 paints
                            // before the screen is left. Phase 7 uses the same counter and stops
                            // at 15, and only an exact match triggers either exit.
                            shouFlag++;
                            if (shouFlag == 13) {
                                System.out.println("ccccccccccccccccccccccccccccccccccccccccccccccccccccc");
                                resetMenu();
                                state = 60;
                                hero.startScreen.screenMode = 1;
                                hero.showScreen(8);
                                hero.startScreen.nextAction = 1000;
                            }
                            break;
                        // This runs on every paint while espTime is 2. It only queues request 3
                        // and clears the menu; the reply then moves the screen to phase 7.
                        case 2:
                            resetMenu();
                            hero.startScreen.nextAction = 2;
                            act = 3;
                            break;
                    }
                } else if (hero.startScreen.rankPoints != 1) {

                    switch (espTime) {


                        case 1:
                            hero.startScreen.drawOverlay(g);

                            hero.startScreen.drawSlidePanel(1, "比赛即将开始，请不要远走！！", g);
                            shouFlag++;
                            if (shouFlag == 13) {
                                resetMenu();
                                state = 60;
                                hero.startScreen.screenMode = 1;
                                hero.showScreen(8);
                                hero.startScreen.nextAction = 1000;
                            }
                            break;


                        case 2:
                            resetMenu();
                            hero.startScreen.nextAction = 2;
                            act = 3;
                            break;

                    }
                }
                break;
            
            case 2:
                if (labelsList == null) {
                    labelsList = new String[]{"拔河", "吃包子"};
                }
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawPopupLines(1, 70, labelsList, g);
                break;
            
            case 3:

                // Each paint of phase 3 builds a new form and makes it current, replacing the
                // canvas. Commands from that form come back to this listener.
                if (hero.updateForm == null) {
                    hero.updateForm = new UpdatePage();
                }
                int[] fieldTypes = {1};
                String[] fieldTitles = {"请输入对方帮派ID号或名称"};
                String[] initialValues = {""};
                int[] maxLengths = {8};
                int[] constraints = {2};
                form = hero.updateForm.buildForm(fieldTypes, "", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                form.setCommandListener(this);
                Display.getDisplay(hero).setCurrent(form);
                break;
            case 4:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, "帮派名称：" + gheadNickname, g);
                g.setColor(0, 0, 0);
                g.drawString("帮派现有人数：" + memNumber, 19, 175, 20);
                break;
            case 6:
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawPopupText(1, "确定和对方比赛？", g);
                break;
            case 7:
                System.out.print("32323213213213");
                hero.startScreen.drawOverlay(g);
                hero.startScreen.drawSlidePanel(1, errorMessage, g);
                // zx = 1 marks a message that ends the screen, both after 15 repaints and on the
                // back key. With zx = 0 the back key returns to the input form in phase 3 so
                // another opponent can be entered.
                if (zx == 1) {
                    shouFlag++;
                    if (shouFlag == 15) {

                        hero.startScreen.screenMode = 1;
                        hero.showScreen(8);
                        resetMenu();
                    }
                }
                break;
        }
    }
    
    private void handleKey(int key) {
        switch (key) {
            // Back-key handling is a separate switch; -7 matches nothing in the second switch
            // below, so it only navigates back and resets the menu.
            case -7:
                switch (phase) {
                    case 0:
                        hero.startScreen.screenMode = 1;
                        hero.showScreen(8);
                        state = 60;
                        break;
                    case 1:
                        if (espTime != 1) {
                            hero.startScreen.screenMode = 1;
                            hero.showScreen(8);
                            state = 60;
                        }
                        break;
                    case 2:
                        if (hero.startScreen.rankPoints == 1) {

                            phase = 1;
                            act = 0;
                        }
                        break;
                    case 3:
                    case 4:
                    case 6:
                        phase = 2;
                        break;
                    case 7:
                        if (zx == 0) {
                            phase = 3;
                        }
                        if (zx == 1) {

                            hero.startScreen.screenMode = 1;
                            hero.showScreen(8);
                            state = 60;
                        }
                        break;
                }
                resetMenu();
                break;
        }
        switch (key) {
            case -5:
            // 53 is the keypad 5 code (Canvas.KEY_NUM5), so it confirms exactly like -5.
            case 53:
                
                switch (phase) {
                  
                   case 0:

                        // A guildRank of 0 shows the refusal message and, with zx = 1, leaves the
                        // screen instead of sending request 4.
                        if (hero.startScreen.guildRank == 0) {
                            errorMessage = "你不是帮派成员不能参加帮派比赛！！";
                            phase = 7;
                            zx = 1;
                            

                        } else {
                            act = 4;
                            System.out.println("ok______________________________fire00000");
                        }
                        resetMenu();
                        return;
                  
                    case 1:
                        if (hero.startScreen.rankPoints == 1) {
                            if (hero.startScreen.selectedRow == 0) {

                                resetMenu();
                                
                                
                                System.out.println("BPGame_time:::::::::::ok00000" + espTime);

                              
                                // The apply entry opens the game choice only when espTime is 0.
                                // For other values the menu is cleared and the phase stays the
                                // same.
                                if (espTime == 0) {
                                    phase = 2;
                                    
                                } 
                                System.out.println(" ");
                            } else if (hero.startScreen.selectedRow == 1) {
                                System.out.println("BPGame_MenuState___FIRE:::::::::::ok00001");
                                resetMenu();
                                act = 3;
                            }
                        }

                        break;
                   
                    
                    
                    case 2:
                        if (hero.startScreen.rankPoints == 1) {
                            if (hero.startScreen.selectedRow == 0) {
                                phase = 3;
                                // The highlighted entry (0 or 1) is stored in columnCount and sent
                                // as the last field of request 2.
                                hero.startScreen.columnCount = 0;
                                System.out.println("BPGame_MenuState___FIRE:::::::::::ok00002");
                            } else if (hero.startScreen.selectedRow == 1) {

                                phase = 3;
                                hero.startScreen.columnCount = 1;
                                System.out.println("BPGame_MenuState___FIRE:::::::::::ok00003");
                            }
                        }
                        break;


                    case 4:
                        resetMenu();
                        phase = 6;
                        return;

                    case 5:
                        
                        resetMenu();
                        phase = 4;
                        return;

                    case 6:
                        // Entry 0 of the confirm sends the challenge (request 2); entry 1 returns
                        // to the opponent details.
                        if (hero.startScreen.selectedRow == 0) {
                            act = 2;

                        } else if (hero.startScreen.selectedRow == 1) {
                            phase = 4;
                            System.out.println("BPGame_MenuState___FIRE:::::::::::ok00007");
                        }
                        break;
                   
                }
                break;
            case -2:
                switch (phase) {
                  
                    case 0:
                        hero.startScreen.cursorRow = hero.startScreen.cursorRow + 1;
                        System.out.println("BPGame_MenuState___DOWN:::::::::::ok00000");
                        break;
                    case 1:
                        if (hero.startScreen.rankPoints == 1) {
                            hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
                            System.out.println("BPGame_MenuState___DOWN:::::::::::ok00001");

                        } else if (hero.startScreen.rankPoints != 1) {
                            hero.startScreen.cursorRow = hero.startScreen.cursorRow + 1;
                            System.out.println("BPGame_MenuState___DOWN:::::::::::ok00002");
                        }
                        break;
                   
                    case 2:

                        System.out.println("BPGame_MenuState___DOWN:::::::::::ok00003");
                        hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
                        break;
                    case 5:
                       
                        hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
                        break;
                    case 6:
                       

                        hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;

                        break;

                    case 7:
                        hero.startScreen.cursorRow = hero.startScreen.cursorRow + 1;
                        break;
                }

                break;
            case -1:
                switch (phase) {
                   
                    case 0:
                        System.out.println("BPGame_MenuState___UP:::::::::::ok00000");
                    // Phase 0 has no break and falls through, so it moves cursorRow up exactly as
                    // phase 7 does.
                    case 7:


                        hero.startScreen.cursorRow = hero.startScreen.cursorRow - 1;
                        break;
                    case 1:
                        if (hero.startScreen.rankPoints == 1) {
                            hero.startScreen.selectedRow = hero.startScreen.selectedRow - 1;
                            System.out.println("BPGame_MenuState___UP:::::::::::ok00001");

                        } else if (hero.startScreen.rankPoints != 1) {
                            hero.startScreen.cursorRow = hero.startScreen.cursorRow - 1;
                            System.out.println("BPGame_MenuState___UP:::::::::::ok00002");
                        }
                        break;
                  
                    case 2:
                        System.out.println("BPGame_MenuState___UP:::::::::::ok00003");
                        hero.startScreen.selectedRow = hero.startScreen.selectedRow - 1;
                        break;

                    case 5:

                        hero.startScreen.selectedRow = hero.startScreen.selectedRow - 1;
                        break;
                    case 6:
                        hero.startScreen.selectedRow = hero.startScreen.selectedRow - 1;
                        break;


                }

                break;
        }
    }
    
    private void handleNetReply() {
        String rs;
        switch (act) {
           
                
            case 1:
                // Request 1 looks up the opponent named in rivalGuildInput. Fields 0 and 1 of the split
                // reply become the name and the member count shown in phase 4. A null reply
                // changes nothing on screen, and act is cleared either way.
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|4|" + rivalGuildInput, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("netBPGameNPC:::rs :::1" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] fields = ServerLink.splitString(rs, '|');
                        gheadNickname = fields[0];
                        System.out.println("enemy_name:::rs :::1" + gheadNickname);
                        memNumber = fields[1];

                        phase = 4;
                    } else if (rs.startsWith("no")) {
                        String[] fields = ServerLink.splitString(rs, '|');
                        errorMessage = fields[0];
                        phase = 7;
                    }
                }
                // Clearing act stops the same request from being sent again on the next call.
                act = 0;
                break;
            case 2:
                
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|5|" + hero.startScreen.guildRank + "|" + rivalGuildInput + "|" + hero.startScreen.columnCount, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("BPGame__type:::rs :::" + hero.startScreen.columnCount);
                System.out.println("rs:" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] fields = ServerLink.splitString(rs, '|');
                        errorMessage = fields[0];
                        phase = 7;
                        zx = 1;
                        System.out.println("BUBUIBUIGBGYGYGYFTYFRDESEWSE");
                        // Field 0 of the reply is shown as the message. columnCount goes back to 0
                        // so the next game choice starts from the first entry.
                        hero.startScreen.columnCount = 0;
                    } else if (rs.startsWith("no")) {
                        String[] fields = ServerLink.splitString(rs, '|');
                        errorMessage = fields[0];
                        phase = 7;
                        // A refusal keeps zx at 0, so backing out of the message reopens the
                        // opponent input instead of leaving.
                        zx = 0;
                    }
                } else {
                    errorMessage = "网络传输出错！";
                    phase = 7;
                    zx = 1;
                }
                act = 0;
                break;
            case 3:
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|6|" + hero.startScreen.guildRank, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("netBPGameNPC:::rs :::3" + rs);
                // An "ok" or "no" reply shows its field 0 as a message that ends the screen.
                if (rs != null) {
                    if (rs.startsWith("ok") || rs.startsWith("no")) {
                        String[] fields = ServerLink.splitString(rs, '|');
                        errorMessage = fields[0];
                        phase = 7;
                        zx = 1;
                    }
                } else {
                    errorMessage = "网络传输出错！";
                    phase = 7;
                    zx = 1;
                }
                act = 0;
                break;
            case 4:
                System.out.println("netBPGameNPC44444444444444444444444444444444444444");
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|1|" + hero.startScreen.guildRank, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs::::004" + rs);
                
                System.out.println("rs:hero.game.user_bpzwid:::004" + hero.startScreen.rankPoints);
                System.out.println("rs:hero.game.user_bpId:::004" + hero.startScreen.guildRank);
                
                // an unknown reply or no reply leaves act at 4, so the request is sent again
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] fields = ServerLink.splitString(rs, '|');

                        hero.startScreen.cityLevel = Integer.parseInt(fields[1]);


                        // Field 2 becomes espTime, which drives phase 1. 0 shows the two-item
                        // menu, 1 shows the wait notice and then leaves, and 2 queues request 3
                        // from paintPhase. A value below 1 also shows field 3 as a message and
                        // leaves the screen through zx = 1.
                        espTime = Integer.parseInt(fields[2]);
                        System.out.println("rs:" + "BPGame_time:::004" + espTime);


                        System.out.println("rs:" + "hero.game.BPGame_side:::004" + hero.startScreen.cityLevel);
                        if (espTime < 1){ 
                            errorMessage = fields[3];
                            phase = 7;
                            System.out.println("dnsaidosandiosandsaidnsaindsaio");
                            zx = 1;
                        }
                        System.out.println("BPGame_timeBPGame_timeBPGame_timeBPGame_time" + espTime);
                        if (espTime==1) {
                            phase = 1;
                        } else if (espTime==2) {
                            phase = 1;
                        }
                        act = 0;

                    } else if (rs.startsWith("no")) {
                        // Holders of rankPoints 1 get the two-item menu with espTime forced to 0,
                        // so choosing apply opens the game choice.
                        if (hero.startScreen.rankPoints == 1) {

                            System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                        
                            phase = 1;
                            espTime = 0;
                            act = 0;
                            
                        } else if (hero.startScreen.rankPoints != 1) {
                            // When rankPoints is not 1, a "no" reply chains straight into request
                            // 3. act is not cleared, so the next handleNetReply call sends it.
                            act = 3;
                        }
                    }else if (rs.startsWith("nt")) {

                         if (hero.startScreen.rankPoints == 1) {
                            
                            
                            phase = 1;
                           
                            espTime = 0;
                         } else if (hero.startScreen.rankPoints != 1) {
                             String[] fields = ServerLink.splitString(rs, '|');
                             errorMessage = fields[0];
                             phase = 7;

                             zx = 1;
                         }
                         act = 0;
                    }
                } else {
                    errorMessage = "网络传输出错！";
                    phase = 7;
                    zx = 1;
                }
                break;
        }
    }
    
    /**
     * Clears the cached menu labels so the next paint builds the labels for the new phase, and
     * puts both selection counters back to the first entry.
     */
    private void resetMenu() {

        labelsList = null;
        hero.startScreen.cursorRow = 0;
        hero.startScreen.selectedRow = 0;
    }
    
    /**
     * A key that changed the state (from previousState) clears the cursor and the shared counters.
     */
    private void onKeyChanged(int currentState) {
        if (currentState != previousState) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset = 0;
            hero.startScreen.cursorRow = 0;
            hero.startScreen.frameCount = 0;
        }
    }
    
    /**
     * Builds the reply for adding an item. Example: heldCount 50 plus addCount 49 reaches 99 and
     * returns the cap message. heldCount 3, addCount 2 and limit 5 gives "ok|02|1|0", but limit 2
     * gives null. Whenever the 99 cap is not hit, an addCount at or above limit always returns
     * null.
     */
    private static String buildItemReply(int kindCount, int limit, int heldCount, int addCount, int maxKinds, String bagName){
        String s = null;
        // With the kind count at maxKinds and both counts 0, the result is the full-bag message
        // naming bagName and maxKinds, for example 20 kinds.
        if (kindCount == maxKinds) {
            if ((heldCount == 0) || (addCount == 0)) {
                if ((heldCount == 0) && (addCount == 0)) {
                    s = "ok|01|" + bagName +"里的物品种类达到了"+maxKinds+"种，请及时清理！";
                } else if ((heldCount != 0) && (addCount == 0)) {
                    if ((addCount + heldCount) >= 99) {
                        s = "ok|01|该物品的最大数量已达到99个！";
                    } else {
                        if (addCount < limit)  s = "ok|02|1|0";
                 
                    }
                } else if ((heldCount == 0) && (addCount != 0)) {
                    if ((addCount + heldCount) >= 99) {
                        s =  "ok|01|该物品的最大数量已达到99个！";
                    } else {
                     
                        if (addCount < limit)  s = "ok|02|1|0";
                     
                    }
                }
            } else if ((heldCount != 0) && (addCount != 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                    
                    if (addCount < limit)  s = "ok|02|1|0";
                }
            }
        } else if ((heldCount == 0) || (addCount == 0)) {
            // Both counts are 0, so the sum is 0 and only the limit check applies. This is the
            // only path that returns "ok|02|1|1".
            if ((heldCount == 0) && (addCount == 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                  
                    if (addCount < limit)  s = "ok|02|1|1";
                  
                }
            } else if ((heldCount != 0) && (addCount == 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                   
                    if (addCount < limit)  s =  "ok|02|1|0";
                   
                }
            } else if ((heldCount == 0) && (addCount != 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                  
                    if (addCount < limit)  s =  "ok|02|1|0";
                 
                }
            }
        } else if ((heldCount != 0) && (addCount != 0)) {
            if ((addCount + heldCount) >= 99) {
                s =  "ok|01|该物品的最大数量已达到99个！";
            } else {
               
                if (addCount < limit) s = "ok|02|1|0";
              
            }
        }
        return s;
    }
    
    /**
     * heldCount not 0: any chosenCount above 0 gives "ok|02|1|0". heldCount 0: chosenCount = 1 gives "ok|02|1|1" and chosenCount
     * = 2 or more gives "ok|02|1|0". A chosenCount of 0 or less always gives "no".
     */
    private static String buildDecreaseReply(int chosenCount,int  heldCount) {
        
        String rs = null;
        if (heldCount != 0) {
            if (chosenCount > 0) {
                rs = "ok|02|1|0";
            } else {
                rs = "no";
            }
        } else if (chosenCount > 0) {
            if ((chosenCount - 1) == 0) {
                rs = "ok|02|1|1";
            } else {
                rs = "ok|02|1|0";
            }
        } else {
            rs = "no";
        }
        
        return rs;
    }
    
    /**
     * Returns "ok|02|1|0" only when chosenCount < heldCount. For example, heldCount = 5 and chosenCount = 4 passes, but chosenCount = 5 returns
     * null.
     */
    private static String buildCheckReply(int heldCount,int chosenCount) {
        String ds = null;
        if (chosenCount < heldCount) {
            ds = "ok|02|1|0"; 
        }
        return ds;
    }
}
