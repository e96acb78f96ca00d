import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A key-driven state machine. Key handling sets state and may queue pendingAction, syncWithServer
 * performs the queued request and moves state according to the reply, and paintPage draws the
 * current state.
 */
final class ShopScreen implements CommandListener {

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

    Hero hero;
    private int cursor;
    private int state = 0;
    private int pendingAction = ACTION_NONE;
    private String amountInput = null;
    private String title = null;
    private int pageIndex = 0;
    private boolean hasMorePages = false;
    private int visibleRows = 0;
    private String[] options = null;
    private String message = null;
    private String[] menuItems = null;
    private int selectedIndex = 0;
    private int mode = 1;
    /**
     * Each row holds [0] the item id sent when buying, [1] the units in the cart, and [2] the
     * units counted against the 99 limit.
     */
    private int[][] bagCounts = (int[][]) null;
    private int[][] counts2 = (int[][]) null;
    private int kindCount = 0;
    private String label = null;
    private int totalCost = 0;
    private String[] bufferList = null;
    private String[][] goodsList = (String[][]) null;
    private String[][] bagItems = (String[][]) null;
    private String[][] factionList = (String[][]) null;
    private String shopName = null;
    private int pageOffset = 0;
    private int shopOwnerId = 0;
    private int counter;
    String[] labels = null;

    private void syncWithServer() {
        String rs;
        switch (pendingAction) {
            case 1:
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId, "hero2", "VerdictUserBusines", hero.startScreen.sessionKey, hero.startScreen.serverUrl);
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
                System.out.println("rs ----> up ioCent  ok|04|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + label + "|" + pageOffset);
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + label + "|" + pageOffset, "hero2", "UserBusiness_up", hero.startScreen.sessionKey, hero.startScreen.serverUrl);
                System.out.println("rs ::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        // The reply holds two sections split on '§': section 0 holds bag rows and
                        // section 1 holds goods rows, each split into rows on '#' and into fields
                        // on '|'. A reply without '§' has no parts[1], and indexing it throws.
                        String[] parts = ServerLink.splitString(rs, '§');
                        if (parts[0].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[0], '#');
                            bagItems = (String[][]) null;
                            // Each row is replaced by the array that splitString returns, so row
                            // widths follow the reply and not the 5 or 4 given here.
                            bagItems = new String[rowStrs.length][5];
                            for (int row = 0; row < rowStrs.length; row++) {
                                bagItems[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            bagItems = (String[][]) null;
                        }
                        if (parts[1].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[1], '#');
                            goodsList = (String[][]) null;
                            goodsList = new String[rowStrs.length][4];
                            for (int row = 0; row < rowStrs.length; row++) {
                                goodsList[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            goodsList = (String[][]) null;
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
                System.out.println("rs down ----> ioCent  ok|04|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + label + "|" + pageOffset);
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + label + "|" + pageOffset, "hero2", "UserBusiness_down", hero.startScreen.sessionKey, hero.startScreen.serverUrl);
                System.out.println("rs ::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] parts = ServerLink.splitString(rs, '§');
                        if (parts[0].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[0], '#');
                            bagItems = (String[][]) null;
                            bagItems = new String[rowStrs.length][5];
                            for (int row = 0; row < rowStrs.length; row++) {
                                bagItems[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            bagItems = (String[][]) null;
                        }
                        if (parts[1].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[1], '#');
                            goodsList = (String[][]) null;
                            goodsList = new String[rowStrs.length][4];
                            for (int row = 0; row < rowStrs.length; row++) {
                                goodsList[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            goodsList = (String[][]) null;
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
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|03|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + amountInput, "hero2", "SetShopName", hero.startScreen.sessionKey, hero.startScreen.serverUrl);
                System.out.println("rs :" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        // The scroll and key timers are reset so the new message starts from the
                        // top.
                        hero.startScreen.textScroll = 0;
                        hero.startScreen.keyTick = 0;
                        // Rent is deducted locally only after an "ok" reply to SetShopName. A "no"
                        // reply or a network failure leaves gold unchanged.
                        hero.startScreen.gold -= counter;
                        message = "你小店的名称是【" + amountInput + "】，请选择物品的类型 ！";
                        shopName = amountInput;
                        state = 13;
                    } else if (rs.startsWith("no")) {
                        message = rs.substring(6, rs.length());
                        state = 10;
                    }
                } else {
                    message = "网络连接出错！";
                    state = 10;
                }
                break;
            case ACTION_LIST_GOODS:
                System.out.println("ok|03|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + selectedIndex);
                // The goods type is sent 1-based. Menu rows 0 to 3 go out as 1 to 4.
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|03|" + hero.startScreen.roleId + "|" + hero.startScreen.cityId + "|" + (selectedIndex + 1), "hero2", "UserBusiness_GoodsType", hero.startScreen.sessionKey, hero.startScreen.serverUrl);
                System.out.println("rs :::" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] parts = ServerLink.splitString(rs, '§');
                        if (parts[0].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[0], '#');
                            bagItems = (String[][]) null;
                            bagItems = new String[rowStrs.length][5];
                            for (int row = 0; row < rowStrs.length; row++) {
                                bagItems[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            bagItems = (String[][]) null;
                        }
                        if (parts[1].startsWith("ok")) {
                            String[] rowStrs = ServerLink.splitString(parts[1], '#');
                            goodsList = (String[][]) null;
                            goodsList = new String[rowStrs.length][4];
                            for (int row = 0; row < rowStrs.length; row++) {
                                goodsList[row] = ServerLink.splitString(rowStrs[row], '|');
                            }
                        } else {
                            goodsList = (String[][]) null;
                        }
                        menuItems = new String[]{"物品上架", "物品下架"};
                        state = STATE_GOODS_TYPE_MENU;
                    } else if (rs.startsWith("no")) {
                        message = rs.substring(6, rs.length());
                        state = 10;
                    }
                } else {
                    message = "网络连接出错！";
                    state = 10;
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
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMessage(1, message, g);
                break;

            //商店列表
            case STATE_SHOP_LIST:
                hero.startScreen.drawPanel(g);
                // The clip is set to the full 176×220 area before the table is drawn.
                g.setClip(0, 0, 176, 220);
                hero.gameScreen.drawShopList("商店列表", 18, 15, "商店名称", "店主ID", 18, 60, factionList, 31, g, hero.startScreen.frameCount + 4, visibleRows);
                break;

            //购买物品类型
            case STATE_GOODS_TYPE_MENU:
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMenu(1, 75, menuItems, g);
                break;

            case STATE_GOODS_LIST:
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMenu(1, 65, menuItems, g);
                break;

            case STATE_BUY:
                hero.startScreen.drawPanel(g);
                g.setColor(0, 0, 0);
                g.setClip(0, 0, 176, 220);
                hero.gameScreen.drawGoodsTable("店名：" + shopName, 18, 16, "物品", "购买数", "总数", "价格", 125, 152, 18, 60, 90, 131, goodsList, bagCounts, g, hero.startScreen.frameCount + 7, visibleRows);

                break;

            case 5:
                hero.startScreen.drawDialog(2, "是否完成交易?", g);
                break;

            case 11:
            case 31:
            case 41:
                hero.startScreen.drawMessage(1, message, g);
                break;
        }
    }

    private void handleKey2(int keyCode) {

        switch (keyCode) {

            //确定按钮
            case 53:
            case -5:
                switch (state) {
                    case 0:
                        // Confirm on the opening page queues action 1, which syncWithServer runs
                        // on its next call.
                        pendingAction = ACTION_LIST_SHOPS;
                        hero.startScreen.textScroll = 0;
                        hero.startScreen.keyTick = 0;
                        break;
                    case 1:
                        // The selected row is cursorRow plus listTop. Column 5 holds the owner id
                        // and column 1 the shop name, so each shop row needs at least six fields.
                        shopOwnerId = Integer.parseInt(factionList[hero.startScreen.cursorRow + hero.startScreen.listTop][5]);
                        shopName = factionList[hero.startScreen.cursorRow + hero.startScreen.listTop][1];
                        // cursorRow and listTop are shared by every list on startScreen. They are
                        // zeroed on each screen change so the next list does not open at a stale
                        // row.
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listTop = 0;
                        hero.startScreen.keyTick = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        state = STATE_GOODS_TYPE_MENU;
                        break;

                    case 2:
                        selectedIndex = hero.startScreen.cursorRow + hero.startScreen.listTop;
                        // pageOffset holds the same 1-based goods type that the up and down
                        // requests send.
                        pageOffset = selectedIndex + 1;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listTop = 0;
                        pendingAction = 2;
                        break;
                    case 3:
                        // A null goodsList means this shop has nothing of the chosen type. The
                        // info page's confirm and back keys both lead back to the type menu.
                        if (goodsList != null) {
                            hero.startScreen.cursorRow = 0;
                            hero.startScreen.listTop = 0;
                            totalCost = 0;
                            state = 4;
                            // The cart is rebuilt every time the goods list is opened. totalCost
                            // is reset with it, so the price total always matches the fresh
                            // counts.
                            bagCounts = (int[][]) null;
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
                            hero.startScreen.keyTick = 0;
                            state = 12;
                            hero.startScreen.textScroll = 0;
                        }
                        break;
                    case 4:
                        selectedIndex = hero.startScreen.cursorRow + hero.startScreen.listTop;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listTop = 0;
                        hero.startScreen.keyTick = 0;
                        options = new String[]{"是", "否"};
                        state = 5;
                        break;
                    case STATE_CONFIRM_BUY:
                        // Row 0 is "是" and row 1 is "否", matching the order of options.
                        if (hero.startScreen.cursorRow == 0) {
                            hero.startScreen.waiting = true;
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
                        } else if (hero.startScreen.cursorRow == 1) {
                            state = 4;
                            hero.startScreen.cursorRow = 0;
                        }
                        break;
                    case 10:
                        reset();
                        break;
                    case STATE_CREATE_SHOP_CONFIRM:
                        hero.startScreen.keyTick = 0;
                        state = STATE_SHOP_LIST;
                        break;
                    case STATE_INFO:
                    case 31:
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listTop = 0;
                        hero.startScreen.keyTick = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        state = STATE_GOODS_TYPE_MENU;
                        break;
                    case 41:
                        hero.startScreen.textScroll = 0;
                        hero.startScreen.keyTick = 0;
                        state = 4;
                        break;
                }
                break;

            //返回按钮
            case -7:
                switch (state) {
                    case STATE_IDLE:
                    case STATE_SHOP_LIST:
                    case 10:
                        hero.startScreen.keyTick = 0;
                        reset();
                        break;
                    case STATE_GOODS_TYPE_MENU:
                        hero.startScreen.keyTick = 0;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listTop = 0;
                        state = STATE_SHOP_LIST;
                        break;
                    // Both tables are cleared here so the type menu fetches fresh data instead of
                    // showing a previous type's rows.
                    case STATE_GOODS_LIST:
                    case STATE_INFO:
                    case 31:
                        hero.startScreen.keyTick = 0;
                        bagItems = (String[][]) null;
                        goodsList = (String[][]) null;
                        hero.startScreen.cursorRow = 0;
                        hero.startScreen.listTop = 0;
                        menuItems = new String[]{"药品", "武器", "装备", "宝物"};
                        state = 2;
                        break;
                    case 4:
                        hero.startScreen.keyTick = 0;
                        hero.startScreen.listTop = 0;
                        hero.startScreen.cursorRow = 0;
                        menuItems = new String[]{"购买物品"};
                        state = STATE_GOODS_LIST;
                        break;
                    case 5:
                        hero.startScreen.keyTick = 0;
                        hero.startScreen.cursorRow = 0;
                        state = 4;
                        break;
                    case STATE_CREATE_SHOP_CONFIRM:
                        hero.startScreen.keyTick = 0;
                        state = STATE_SHOP_LIST;
                        break;
                    case 41:
                        hero.startScreen.keyTick = 0;
                        hero.startScreen.textScroll = 0;
                        state = 4;
                        break;
                }
                break;

            //下键
            case -2:
                switch (state) {
                    case STATE_IDLE:
                    case 41:
                        hero.startScreen.textScroll++;
                        break;
                    case STATE_SHOP_LIST:
                    case STATE_GOODS_TYPE_MENU:
                    case STATE_GOODS_LIST:
                    case 4:
                    case 5:
                        hero.startScreen.cursorRow++;
                        break;
                }
                break;

            //上键
            case -1:
                switch (state) {
                    case STATE_IDLE:
                    case 41:
                        hero.startScreen.textScroll--;
                        break;
                    case STATE_SHOP_LIST:
                    case STATE_GOODS_TYPE_MENU:
                    case STATE_GOODS_LIST:
                    case 4:
                    case 5:
                        hero.startScreen.cursorRow--;
                        break;
                }
                break;

            //数字键8：查看物品说明
            case 56:
                if (state == 4) {
                    hero.startScreen.textScroll = 0;
                    hero.startScreen.keyTick = 0;
                    // The item description is goods column 3 of the highlighted row. State 41
                    // shows it with text scrolling on the up and down keys, and returns to the buy
                    // table on confirm or back.
                    message = goodsList[hero.startScreen.listTop + hero.startScreen.cursorRow][3];
                    state = 41;
                }
                break;

            //左方向键
            case -3:
                switch (state) {
                    case STATE_SHOP_LIST:
                        hero.startScreen.keyTick = 0;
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
                    case 4:
                        //从购物车中减少
                        if (bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] > 0) {
                            bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] = bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] - 1;
                            bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] = bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] - 1;
                            totalCost -= Integer.parseInt(goodsList[hero.startScreen.listTop + hero.startScreen.cursorRow][2]);
                            if (bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] == 0 && bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] == 0)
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
                        hero.startScreen.keyTick = 0;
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
                    case 4:
                        //添加购物车
                        if (totalCost + Integer.parseInt(goodsList[hero.startScreen.listTop + hero.startScreen.cursorRow][2]) <= hero.startScreen.gold) {
                            if (bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] < 99) {
                                if (bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] < Integer.parseInt(goodsList[hero.startScreen.listTop + hero.startScreen.cursorRow][4])) {
                                    // kindCount goes up only when a row moves from empty (cart and
                                    // held both 0) to non-empty. This mirrors the decrement on the
                                    // left key, so kindCount keeps counting non-empty rows.
                                    if (kindCount < 10) {
                                        if (bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] == 0 && bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] == 0)
                                            kindCount++;
                                        totalCost += Integer.parseInt(goodsList[hero.startScreen.listTop + hero.startScreen.cursorRow][2]);
                                        bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] = bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] + 1;
                                        bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] = bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] + 1;
                                    } else if ((kindCount == 10) && (counts2[hero.startScreen.listTop + hero.startScreen.cursorRow][2] != 0)) {
                                        totalCost += Integer.parseInt(goodsList[hero.startScreen.listTop + hero.startScreen.cursorRow][2]);
                                        bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] = bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][1] + 1;
                                        bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] = bagCounts[hero.startScreen.listTop + hero.startScreen.cursorRow][2] + 1;
                                    } else if (kindCount > 10) {
                                        hero.startScreen.keyTick = 0;
                                        message = "玩家物品种类的数量达到10种,请及时清理！";
                                        state = 21;
                                    }
                                }
                            } else {
                                hero.startScreen.keyTick = 0;
                                message = "玩家该物品的数量达到99个！";
                                state = 41;
                            }
                        } else {
                            hero.startScreen.keyTick = 0;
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
        state = 110;
        message = null;
        menuItems = null;
        bagItems = (String[][]) null;
        goodsList = (String[][]) null;
        options = null;
        factionList = (String[][]) null;
        hero.startScreen.menuIndex = MODE_A;
        hero.showScreen(8);
    }

}
