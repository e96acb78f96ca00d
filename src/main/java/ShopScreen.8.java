import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

// Part of the ShopScreen class, a shop screen that handles putting items on and
// taking items off the player's shop shelf, and their menus. This part holds the
// key handler and the reset helper.
final class ShopScreen implements CommandListener {

    Hero hero;
    private int count;
    /**
     * Screen state that drives every key: 0 main menu, 1 item category list, 2 put-on/take-off
     * menu, 3 bag list for shelving, 4 shop list for removal, 5 option popup. 31, 41 and 15 show
     * menutool; select on 31 or 41 returns to 3 or 4, and select on 15, 32 or 42 returns to 2.
     */
    private int npcState = 0;
    private int npc_action = 0;
    private Form fm = null;
    private String inputText = null;
    private int selectedMenu = 0;
    private int mpMax = 0;
    private String[] options = null;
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
    private String label = null;
    private int goodsItem = 0;
    private String[][] goodsArray = null;
    private String[][] bagArray = null;
    private int itemType = 0;
    String[] labels = null;


    /**
     * Handles one key code. The selected row is always pageOffset + cursorOffset. 53 and 56 are
     * the character codes of '5' and '8' (Canvas.KEY_NUM5 and KEY_NUM8 in MIDP).
     */
    private void handleCommand(int c) {
        switch (c) {
            //SINGLE CLICK
            case -5:
            // Select: -5 and 53 take the same path.
            case 53:
                switch (npcState) {
                    case 0:
                        // main menu
                        npc_action = 1;
                        hero.startScreen.actionFlag = 0;
                        hero.startScreen.cursor = 0;
                        break;
                    case 2:
                        // manage the shop
                        if ((hero.startScreen.pageOffset + hero.startScreen.cursorOffset) == 0) {
                            // A null bag means there is no item of the chosen type. Message state
                            // 15 is shown, and select or back on it returns to 2.
                            if (bagArray != null) {
                                npcState = 3;
                                hero.startScreen.cursorOffset = hero.startScreen.pageOffset = 0;

                                // Counters are rebuilt on every entry, so counts from an earlier
                                // visit are not carried over.
                                buyItem = null;
                                buyItem = matchRows(1, bagArray, goodsArray);
                                // kind starts at the shop's current row count, because shelving
                                // fills the shop's 5-kind limit.
                                kind = goodsArray != null ? goodsArray.length : 0;
                                // mpMax = min(3, rows - 1). For example, 6 bag rows give 3, 2 rows
                                // give 1, and an empty array would give -1.
                                if (bagArray.length - 1 > 3) {
                                    mpMax = 3;
                                } else {
                                    mpMax = bagArray.length - 1;
                                }
                            } else {
                                menutool = "背包没有任何该类型的物品！";
                                npcState = 15;
                                hero.startScreen.cursor = 0;
                            }
                        } else if ((hero.startScreen.pageOffset + hero.startScreen.cursorOffset) == 1) {
                            if (goodsArray != null) {
                                hero.startScreen.cursorOffset = hero.startScreen.pageOffset = 0;
                                npcState = 4;

                                saleItem = null;
                                saleItem = matchRows(2, goodsArray, bagArray);
                                // For removal, kind starts at the bag's row count, measured
                                // against the bag's 10-kind limit.
                                kind = bagArray != null ? bagArray.length : 0;
                                if (goodsArray.length - 1 > 3) {
                                    mpMax = 3;
                                } else {
                                    mpMax = goodsArray.length - 1;
                                }
                            } else {
                                menutool = "小店没有任何该类型的物品！";
                                npcState = 15;
                                hero.startScreen.cursor = 0;
                            }
                        }
                        break;
                    case 1:
                        // item category menu
                        optionItem = hero.startScreen.cursorOffset + hero.startScreen.pageOffset;
                        // Category rows 0..3 map to itemType 1..4. For example, the third entry
                        // (装备) gives 3.
                        itemType = optionItem + 1;
                        hero.startScreen.cursorOffset = hero.startScreen.pageOffset = 0;
                        hero.startScreen.actionFlag = 0;
                        npc_action = 12;
                        break;
                    case 3:
                        // item sale menu
                        optionItem = hero.startScreen.cursorOffset + hero.startScreen.pageOffset;
                        npcState = 5;
                        options = new String[]{"设定价格", "完成交易"};
                        hero.startScreen.cursorOffset = hero.startScreen.pageOffset = 0;
                        hero.startScreen.actionFlag = 0;
                        // selectedMenu tells state 5 which popup is showing: 3 for shelving, 4 for
                        // removal.
                        selectedMenu = 3;
                        break;
                    case 4:
                        // item removal menu
                        optionItem = hero.startScreen.cursorOffset + hero.startScreen.pageOffset;
                        npcState = 5;
                        options = new String[]{"完成操作", "  返回  "};
                        hero.startScreen.cursorOffset = hero.startScreen.pageOffset = 0;
                        hero.startScreen.actionFlag = 0;
                        selectedMenu = 4;
                        break;
                    case 5:
                        if (selectedMenu == 3) {
                            if (hero.startScreen.cursorOffset == 0) {
                                int[] ele_type = {1};
                                // Price form: one text field of 2 to 10 characters.
                                String[] warn = {"请给该物品设定出售价格(10)"};
                                int[] maxStr = {10};
                                int[] minStr = {2};
                                String[] text = {""};

                                fm = hero.updateForm.buildForm(ele_type, "物品价格", warn, text, maxStr, minStr, "确定", "返回");
                                // fm_action tells commandAction which form is showing: 3 for the
                                // price, 11 for the shop name.
                                fm_action = 3;

                                // The listener is attached before the form is shown, so the form's
                                // commands reach this class.
                                fm.setCommandListener(this);
                                Display.getDisplay(hero).setCurrent(fm);
                            } else if (hero.startScreen.cursorOffset == 1) {
                                hero.startScreen.needsRedraw = true;
                                String upStr = "";
                                // Entries are "col0$col1$col3" joined with commas, and only rows
                                // with a nonzero count are included. For example, rows {7,2,2,30}
                                // and {9,1,1,15} give "7$2$30,9$1$15".
                                for (int i = 0; i < buyItem.length; i++) {
                                    if (buyItem[i][1] != 0) {
                                        upStr = !upStr.equals("") ? upStr + "," + buyItem[i][0] + "$" + buyItem[i][1] + "$" + buyItem[i][3] : upStr + buyItem[i][0] + "$" + buyItem[i][1] + "$" + buyItem[i][3];
                                    }
                                }
                                // If nothing was chosen, message state 31 keeps the player in the
                                // list and npc_action is not set.
                                if (upStr.equals("")) {
                                    menutool = "你没有操作任何物品！";
                                    npcState = 31;
                                } else {
                                    label = upStr;
                                    npc_action = 3;
                                }
                                System.out.println("upStr up ::::: " + label);
                            }
                        } else if (selectedMenu == 4) {
                            if (hero.startScreen.cursorOffset == 0) {
                                hero.startScreen.needsRedraw = true;
                                String upStr = "";
                                // Removal entries carry only "col0$col1". For example, rows
                                // {7,2,...} and {9,1,...} give "7$2,9$1".
                                for (int i = 0; i < saleItem.length; i++) {
                                    if (saleItem[i][1] != 0) {
                                        upStr = !upStr.equals("") ? upStr + "," + saleItem[i][0] + "$" + saleItem[i][1] : upStr + saleItem[i][0] + "$" + saleItem[i][1];
                                    }
                                }
                                if (upStr.equals("")) {
                                    menutool = "你没有操作任何物品！";
                                    npcState = 41;
                                } else {
                                    label = upStr;
                                    npc_action = 4;
                                }
                                System.out.println("upStr down::" + label);
                            } else if (hero.startScreen.cursorOffset == 1) {
                                npcState = 4;
                            }
                        }
                        // selectedMenu and cursorOffset are cleared whichever option ran, so
                        // states 3 and 4 must set selectedMenu again before the next popup.
                        selectedMenu = 0;
                        hero.startScreen.cursorOffset = 0;
                        break;
                    case 15:
                    case 42:
                    case 32:
                        hero.startScreen.actionFlag = 0;
                        hero.startScreen.pageOffset = 0;
                        hero.startScreen.cursorOffset = 0;
                        npcState = 2;
                        subMenu = new String[]{"物品上架", "物品下架"};
                        break;
                    case 31:
                        hero.startScreen.actionFlag = 0;
                        npcState = 3;
                        hero.startScreen.cursor = 0;
                        break;
                    case 41:
                        hero.startScreen.actionFlag = 0;
                        npcState = 4;
                        hero.startScreen.cursor = 0;
                        break;
                    case 11:
                        int[] ele_type = {1};
                        // Shop-name form: up to 5 characters, and it may be empty.
                        String[] warn = {"请给你的小店起个名字吧(5)"};
                        int[] maxStr = {5};
                        int[] minStr = {0};
                        String[] text = {""};

                        fm = hero.updateForm.buildForm(ele_type, "小店名称", warn, text, maxStr, minStr, "确定", "返回");
                        fm_action = 11;
                        fm.setCommandListener(this);
                        Display.getDisplay(hero).setCurrent(fm);
                        break;
                    case 10:
                        resetState();
                        break;
                    case 12:
                    case 13:
                        npcState = 1;
                        hero.startScreen.actionFlag = 0;
                        hero.startScreen.pageOffset = 0;
                        hero.startScreen.cursorOffset = 0;
                        subMenu = new String[]{"药品", "武器", "装备", "宝物"};
                        break;
                }
                break;
            // Back key.
            case -7:
                switch (npcState) {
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
                        hero.startScreen.actionFlag = 0;
                        npcState = 1;
                        subMenu = new String[]{"药品", "武器", "装备", "宝物"};
                        break;
                    case 15:
                    case 3:
                    case 4:
                        hero.startScreen.actionFlag = 0;
                        hero.startScreen.pageOffset = 0;
                        hero.startScreen.cursorOffset = 0;
                        subMenu = new String[]{"物品上架", "物品下架"};
                        npcState = 2;
                        break;
                    case 42:
                    case 32:
                        hero.startScreen.actionFlag = 0;
                        npcState = 2;
                        subMenu = new String[]{"物品上架", "物品下架"};
                        break;
                    case 41:
                        hero.startScreen.actionFlag = 0;
                        npcState = 4;
                        hero.startScreen.cursor = 0;
                        break;
                    case 31:
                        hero.startScreen.actionFlag = 0;
                        npcState = 3;
                        hero.startScreen.cursor = 0;
                        break;
                    // Back from the popup returns to the list that opened it. selectedMenu is not
                    // cleared here.
                    case 5:
                        if (selectedMenu == 3) {
                            hero.startScreen.actionFlag = 0;
                            npcState = 3;
                        } else if (selectedMenu == 4) {
                            hero.startScreen.actionFlag = 0;
                            npcState = 4;
                        }
                        break;
                }
                break;
            // -2 and -1 only step the cursor, and neither is bounded in this method. States 0, 31,
            // 41, 11 and 12 use cursor; the list states use cursorOffset.
            case -2:
                switch (npcState) {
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
                        hero.startScreen.cursorOffset++;
                        break;
                }
                break;
            case -1:
                switch (npcState) {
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
                        hero.startScreen.cursorOffset--;
                        break;
                }
                break;
            case 56:
                // show the selected item's description
                hero.startScreen.cursor = 0;
                hero.startScreen.actionFlag = 0;
                switch (npcState) {
                    case 4:
                        npcState = 41;
                        // Column 3 of a list row holds the text shown. State 41 or 31 then returns
                        // to the same list on select or back.
                        menutool = goodsArray[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][3];
                        break;
                    case 3:
                        npcState = 31;
                        menutool = bagArray[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][3];
                        break;
                }
                break;
            //INSERT QUANTITY
            case -4:
                // increase the quantity of the selected item
                if (npcState == 3) {
                    // Column 2 is capped at 99 per row; at the cap a message state is shown
                    // instead.
                    if (buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] < 99) {
                        System.out.println(buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1]);
                        System.out.println(bagArray[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][4]);
                        // Column 4 of a bag row is the owned count as a decimal string, and
                        // parseInt throws NumberFormatException on anything else. The chosen count
                        // may not exceed it.
                        if (buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] < Integer.parseInt(bagArray[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][4])) {
                            // Below 5 kinds any row may grow, and a row leaving 0/0 adds a kind.
                            // At exactly 5, only rows already counted may grow. Above 5, a message
                            // is shown.
                            if (kind < 5) {
                                if (buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] == 0 && buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] == 0) {
                                    ++kind;
                                }
                                ++buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1];
                                ++buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2];
                            } else if (kind == 5 && buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] != 0) {
                                ++buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1];
                                ++buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2];
                            } else if (kind > 5) {
                                menutool = "小店物品种类的数量达到5种,请及时清理！";
                                npcState = 31;
                            }
                        }
                    } else {
                        System.out.println("ok ---- 00004");
                        menutool = "小店该物品的数量达到99个！";
                        npcState = 31;
                    }
                } else if (npcState == 4) {
                    System.out.println("buy_nums[hero.game.mm_I + hero.game.optionItem][2] = " + saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2]);
                    if (saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] < 99) {
                        if (saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] < Integer.parseInt(goodsArray[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][4])) {
                            // The same rules apply to removal, against the bag's limit of 10
                            // kinds.
                            if (kind < 10) {
                                if (saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] == 0 && saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] == 0) {
                                    ++kind;
                                }
                                ++saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1];
                                ++saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2];
                            } else if (kind == 10 && saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] != 0) {
                                ++saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1];
                                ++saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2];
                            } else if (kind > 10) {
                                menutool = "背包物品种类的数量达到10种,请及时清理！";
                                npcState = 41;
                            }
                        }
                    } else {
                        menutool = "背包该物品的数量达到99个！";
                        npcState = 41;
                    }
                }
                break;
            //DECREASE QTY
            case -3:
                if (npcState == 3) {
                    // Counts never go below 0. Columns 1 and 2 fall together, so a row back at 0/0
                    // frees its kind.
                    if (buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] > 0) {
                        --buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1];
                        --buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2];
                        if (buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] == 0 && buyItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] == 0) {
                            --kind;
                        }
                    }
                } else if (npcState == 4) {
                    // Only column 1 falls here, so the kind is freed only once column 2 is also 0.
                    if (saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] > 0) {
                        --saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1];
                        if (saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][1] == 0 && saleItem[hero.startScreen.pageOffset + hero.startScreen.cursorOffset][2] == 0) {
                            --kind;
                        }
                    }
                }
                break;
        }
        System.out.println("npc_state :" + npcState);
    }

    /**
     * Leaves the shop. It clears the menus and lists so the next visit rebuilds them, then
     * switches to screen 8 with nextScreen set to 1.
     */
    private void resetState() {
        npc_action = 0;
        // 110 matches no case in handleCommand, so select, back and cursor keys do nothing until
        // the state is set again.
        npcState = 110;
        menutool = null;
        subMenu = null;
        bagArray = null;
        goodsArray = null;
        options = null;
        hero.startScreen.nextScreen = 1;
        hero.showScreen(8);
    }
}
