import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

final class ShopScreen implements CommandListener {
    Hero hero;
    private int cursor;
    private int state = 0;
    private int pendingAction = 0;
    private String title = null;
    private String message = null;
    private String[] menuItems = null;
    private int[][] bagCounts = null;
    private String[][] pkList = null;
    private String[][] roomList = null;
    private int screen = 0;
    private int challengeLevel;
    private String itemName = null;
    private String confirmText = null;
    String[] labels = null;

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
                int trans = 0;
                if ((trans = findRowIndex(b, Integer.parseInt(a[i][0]))) == -1) {
                    result[i][0] = 0;
                } else {
                    result[i][0] = Integer.parseInt(b[trans][0]);
                    result[i][1] = Integer.parseInt(b[trans][4]);
                    result[i][2] = trans;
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
        int[][] lev = new int[a.length][3];
        if (b == null)
            for (int i = 0; i < a.length; i++) {
                lev[i][0] = Integer.parseInt(a[i][0]);
                lev[i][1] = 0;
                lev[i][2] = 0;
            }
        else {
            int i = 0;
            while (i < a.length) {
                int index = findRowIndex(b, Integer.parseInt(a[i][0]));
                if (index == -1) {
                    lev[i][0] = Integer.parseInt(a[i][0]);
                    lev[i][1] = 0;
                    lev[i][2] = 0;
                } else {
                    lev[i][0] = Integer.parseInt(a[i][0]);
                    lev[i][1] = 0;
                    lev[i][2] = Integer.parseInt(b[index][4]);
                }
                i++;
            }
        }

        return lev;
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
                hero.ui.drawBackground(graphics);
                hero.ui.drawMenu(1, 65, menuItems, graphics);
                break;

            case 1:
                hero.ui.drawFrame(graphics);
                // Widens the clip back to the full 176x208 area so the table is not cut off by
                // whatever clip was set before.
                graphics.setClip(0, 0, 176, 208);
                hero.listView.drawTable("PK\u623f\u95f4\u5217\u8868", 18, 16, "\u623f\u95f4", "  \u573a\u6b21", 18, 61, roomList, 31, graphics,
                        hero.ui.fontHeight + 7, 4, 1);
                break;

            case 2:
                hero.ui.drawPrompt(2, confirmText, graphics);
                break;

            case 3:
                hero.ui.drawFrame(graphics);
                graphics.setClip(0, 0, 176, 208);
                // Same layout as the room list, with pkList as the rows.
                hero.listView.drawTable("PK\u73a9\u5bb6\u5217\u8868", 18, 16, "\u73a9\u5bb6\u540d\u79f0", "\u804c\u4e1a", 18, 61, pkList, 31,
                        graphics, hero.ui.fontHeight + 7, 4, 1);
                break;

            case 4:
                hero.ui.drawBackground(graphics);
                hero.ui.drawMessage(1, message, graphics);
                break;
        }
    }
}
