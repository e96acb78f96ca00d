import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends FullCanvas implements CommandListener, Runnable {

    boolean flag = false;
    int counter;
    Image bgImage;
    Image barImage;
    Image overlayImage;
    Image backImage;
    int[] baseStats;
    int[] bonusStats;
    int[] bonusStats2;
    int expMax;
    int hp;
    int currentMp;

    int screenMode=100;
    int nextAction=0;//要执行的方法
    public Image bottomImage = null;
    public int networkBusy = 0;
    public String sessionKey2 = null;
    int userId;
    String goodsId;
    Hero hero;
    int[][] collisionGrid;

    /**
     * Moves enemyIndex forward to the first entry whose first value is positive, starting from its
     * current value. It stops after at most collisionGrid.length steps.
     */
    final void advanceStage() {//进入下一个怪物
        for (int i = 0; i < collisionGrid.length; i++) {
            if (collisionGrid[hero.menuScreen.enemyIndex][0] > 0) {
                return;
            }
            hero.menuScreen.enemyIndex++;
        }
    }

    final void pickRandomUnit() {
        // Tries up to 50 random picks for a member whose name and HP are not "no" and whose HP is
        // positive. After 50 misses, skillIndex keeps the last pick even though it failed the
        // test.
        for (int i = 0; i < 50; i++) {
            hero.menuScreen.skillIndex = randomRange(0, hero.startScreen.chatLog.length);
            if (!chatLog[hero.menuScreen.skillIndex][0].equals("no") && !chatLog[hero.menuScreen.skillIndex][3].equals("no") && Integer.parseInt(chatLog[hero.menuScreen.skillIndex][3]) > 0) {
                return;
            }
        }
    }

    // 若无存活成员，则恢复首位成员的HP
    private void reviveLeader() {
        int deadCount;
        for (deadCount = 0; deadCount < chatLog.length; deadCount++) {
            if (!chatLog[deadCount][0].equals("no") && Integer.parseInt(chatLog[deadCount][3]) > 0) {
                return;
            }
            // Reached only when no earlier row was alive, so the leader is restored only after the
            // whole party is checked.
            if (deadCount == chatLog.length - 1) {
                for (int k = 0; k < 3; k++) {
                    // Only a negative HP is raised to 1; an HP of exactly 0 is left as it is.
                    if (!chatLog[0][0].equals("no") && Integer.parseInt(chatLog[0][3]) < 0) {
                        chatLog[0][3] = "1";
                    }
                }
                hp = Integer.parseInt(chatLog[0][3]);
            }
        }
    }

    /**
     * Marks the stage finished only when every entry's first value is zero or less. With an empty
     * grid the loop never runs, so the stage is not marked finished. advanceStage is then called
     * instead.
     */
    final void checkStageClear() {
        for (int i = 0; i < collisionGrid.length; i++) {
            if (collisionGrid[i][0] > 0) {
                break;
            } else if (i == collisionGrid.length - 1) {
                hero.menuScreen.finished = true;
                nextAction=327;
                hp = Integer.parseInt(chatLog[0][3]);
            }
        }
        // The finished flag is only ever set here, never cleared. If it was already true, the
        // index is not advanced.
        if (!hero.menuScreen.finished) {
            advanceStage();
        }
    }

    /**
     * Picks the first of the three slots whose code is 0 and starts row selection for it. When
     * none is 0, it switches to fleeing and recomputes the codes from the party.
     */
    final void selectFreeSlot() {
        for (int i = 0; i < 3; i++) {
            if (hero.menuScreen.attackCount[i] == 0) {
                hero.menuScreen.rowIndex = i;
                hero.menuScreen.menuOpen = false;
                hero.menuScreen.targeting = false;
                hero.menuScreen.rowSelecting = true;
                return;
            } else if (i == 2) {
                hero.menuScreen.fleeing = true;
                hero.menuScreen.targeting = true;
                updateSlotStates();
            }
        }
    }

    /**
     * Slot codes: 2 for an empty slot ("no"), 1 for a member with HP of 0 or less, 0 for a living
     * member.
     */
    private void updateSlotStates() {
        for (int i = 0; i < 3; i++) {
            if (chatLog[i][0].equals("no")) {
                hero.menuScreen.attackCount[i] = 2;
            } else if (Integer.parseInt(chatLog[i][3]) <= 0) {
                hero.menuScreen.attackCount[i] = 1;
            } else {
                hero.menuScreen.attackCount[i] = 0;
            }
        }
    }

    int cursor;
    String message="";
    int expCurrent;
    /**
     * Party rows: [0] is "no" for an empty slot, [3] is current HP and [4] is max HP, both kept as
     * decimal strings.
     */
    String[][] chatLog;

    /**
     * 使用道具
     */
    final void useItem(final int index, final String itemId) {
        try {
            // Every path resets nextAction to 0, so the pending action runs only once whatever the
            // server answers. networkBusy is cleared only when an exception is thrown.
            String res = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", "ok|03|9|1|ok@01@" + itemId, "hero2", "goods_pro", sessionKey2, sessionKey);
            if (res != null) {
                if (res.startsWith("ok")) {
                    applyItemEffects(index);
                    showMessage(ServerLink.splitString(res, '|')[2]);
                    nextAction=0;
                    return;
                }
                showMessage(ServerLink.splitString(res, '|')[0]);
                nextAction=0;
                return;
            }
            showMessage("网络出错");
            nextAction=0;
            return;
        } catch (Exception e) {
            networkBusy = 0;
            showMessage("使用物品出错，请重新尝试。");
        }
        nextAction=0;
    }

    /**
     * Sends the same request with the stored goodsId. The reply and any error are ignored, and no
     * effects are applied locally.
     */
    final void reportItemUse() {
        try {
            hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", "ok|03|9|1|ok@01@" + this.goodsId, "hero2", "goods_pro", sessionKey2, sessionKey);
        } catch (Exception e) {
        }
        nextAction=0;
    }

    final void applyItemEffects(int i) {
        // Both strings take their count from field 6, so amounts and stat tags line up by
        // position. For [6]="30:10" and [9]="hp:mp" they are "ok:2:30:10" and "ok:2:hp:mp".
        String hpStr = "ok:" + (ServerLink.countChar(altItems[i][6], ':') + 1) + ":" + altItems[i][6];
        String mpStr = "ok:" + (ServerLink.countChar(altItems[i][6], ':') + 1) + ":" + altItems[i][9];
        String[] sphp = ServerLink.splitString(hpStr, ':');
        String[] spmp = ServerLink.splitString(mpStr, ':');
        // The loop runs over the amount list, so the tag list must be at least as long.
        for (int j = 0; j < sphp.length; j++) {
            if (spmp[j].equals("hp")) {
                // Modes 32 and 992 change the player's own hp and currentMp. Mode 33 changes the
                // selected party row instead.
                if (screenMode == 32 || screenMode==992) {
                    this.hp += Integer.parseInt(sphp[j]);
                } else if (screenMode==33) {
                    chatLog[hero.menuScreen.rowIndex][3] = String.valueOf(Integer.parseInt(chatLog[hero.menuScreen.rowIndex][3]) + Integer.parseInt(sphp[j]));
                }
            } else if (spmp[j].equals("mp")) {
                if (screenMode == 32 || screenMode==992) {
                    currentMp += Integer.parseInt(sphp[j]);
                } else if (screenMode==33 && hero.menuScreen.rowIndex == 0) {
                    currentMp += Integer.parseInt(sphp[j]);
                }
            }
        }
        if (screenMode == 32 || screenMode==992) {
            // Caps are the sum of the three stat arrays, index 6 for HP and index 5 for MP. For
            // example, 100+20+5 gives a cap of 125.
            if (hp > baseStats[6] + bonusStats[6] + bonusStats2[6]) {
                hp = baseStats[6] + bonusStats[6] + bonusStats2[6];
            }
            if (currentMp > baseStats[5] + bonusStats[5] + bonusStats2[5]) {
                currentMp = baseStats[5] + bonusStats[5] + bonusStats2[5];
            }
        } else if (screenMode==33) {
            // In mode 33, row 0 is capped by the stat sums, while other rows are capped by their
            // own max HP in field 4.
            if (hero.menuScreen.rowIndex == 0) {
                if (Integer.parseInt(chatLog[0][3]) > baseStats[6] + bonusStats[6] + bonusStats2[6]) {
                    chatLog[0][3] = String.valueOf(baseStats[6] + bonusStats[6] + bonusStats2[6]);
                }
                if (currentMp > baseStats[5] + bonusStats[5] + bonusStats2[5]) {
                    currentMp = baseStats[5] + bonusStats[5] + bonusStats2[5];
                }
            } else if (Integer.parseInt(chatLog[hero.menuScreen.rowIndex][3]) > Integer.parseInt(chatLog[hero.menuScreen.rowIndex][4])) {
                chatLog[hero.menuScreen.rowIndex][3] = String.valueOf(Integer.parseInt(chatLog[hero.menuScreen.rowIndex][4]));
            }
        }
        showMessage("HP增加[" + sphp[0] + "]MP增加[" + sphp[1] + "]");
    }

    String[] menuItems = null;
    
    String[][] altItems;
    String sessionKey;
    final void paintStatusBars(Graphics g, int i) {

        try {
            // Images are loaded once and then reused. If loading fails, the error is only printed
            // and the field stays null.
            if (this.bgImage == null) {
                this.bgImage = Image.createImage("/image/t.png");
            }
            if (this.barImage == null) {
                this.barImage = Image.createImage("/image/t1.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        g.setClip(11 + 4, 0 + 1, 69, 19);
        g.drawImage(this.bgImage, 11 + 4, 0 + 1, 20);
        g.setClip(33, 1, 45, 6);//背条

        g.setColor(255, 138, 119);
        // Each bar is six one-pixel rows in different shades. The clip limits each
        // drawProgressLine call to its own row, which gives the gradient.
        g.setClip(33, 1, 45, 1);
        drawProgressLine(33, 1, 45,
                hp,
                baseStats[6] + bonusStats[6] + bonusStats2[6],

                g);
        g.setColor(255, 149, 130);
        g.setClip(33, 2, 45, 1);
        drawProgressLine(33, 2, 45,
                hp,
                baseStats[6] + bonusStats[6] + bonusStats2[6],
                g);
        g.setColor(255, 104, 77);
        g.setClip(33, 3, 45, 1);
        drawProgressLine(33, 3, 45,
                hp,
                baseStats[6] + bonusStats[6] + bonusStats2[6],
                g);
        g.setColor(255, 68, 37);
        g.setClip(33, 4, 45, 1);
        drawProgressLine(33, 4, 45,
                hp,
                baseStats[6] + bonusStats[6] + bonusStats2[6],
                g);
        g.setColor(255, 58, 24);
        g.setClip(33, 5, 45, 1);
        drawProgressLine(33, 5, 45,
                hp,
                baseStats[6] + bonusStats[6] + bonusStats2[6],
                g);
        g.setColor(239, 34, 0);
        g.setClip(33, 6, 45, 1);
        drawProgressLine(33, 6, 45,
                hp,
                baseStats[6] + bonusStats[6] + bonusStats2[6],
                g);

        g.setClip(33, 8, 45, 6);//蓝条
        g.setColor(147, 187, 255);
        g.setClip(33, 8, 45, 1);
        drawProgressLine(33, 8, 45,
                currentMp,
                baseStats[5] + bonusStats[5] + bonusStats2[5],
                g);
        g.setColor(164, 197, 255);
        g.setClip(33, 9, 45, 1);
        drawProgressLine(33, 9, 45,
                currentMp,
                baseStats[5] + bonusStats[5] + bonusStats2[5],
                g);
        g.setColor(90, 151, 255);
        g.setClip(33, 10, 45, 1);
        drawProgressLine(33, 10, 45,
                currentMp,
                baseStats[5] + bonusStats[5] + bonusStats2[5],
                g);
        g.setColor(34, 115, 255);
        g.setClip(33, 11, 45, 1);
        drawProgressLine(33, 11, 45,
                currentMp,
                baseStats[5] + bonusStats[5] + bonusStats2[5],
                g);
        g.setColor(13, 103, 255);
        g.setClip(33, 12, 45, 1);
        drawProgressLine(33, 12, 45,
                currentMp,
                baseStats[5] + bonusStats[5] + bonusStats2[5],
                g);
        g.setColor(0, 85, 226);
        g.setClip(33, 13, 45, 1);
        drawProgressLine(33, 13, 45,
                currentMp,
                baseStats[5] + bonusStats[5] + bonusStats2[5],
                g);

        g.setClip(1, 175, 175, 21 - 19);
        g.setClip(0, 198, 176, 10);
        g.drawImage(this.bottomImage, 0, 198, 20);
        drawClippedProgress(1, 175, expCurrent, this.expMax, g);

        // Extra party bars are drawn only when i is 1. They use each row's fields 3 and 4 as
        // current and max HP.
        if (i == 1) {
            if (chatLog.length > 2) {
                if (!hero.startScreen.chatLog[1][0].equals("no")) {
                    g.setClip(11 + 6, 0 + 19, 77 - 10, 31 - 19);
                    g.drawImage(this.barImage, 11 + 6, 0 + 19, 20);
                    g.setClip(33, 19, 45, 6);//第二个主角
                    g.setColor(255, 138, 119);
                    g.setClip(33, 19, 45, 1);
                    drawProgressLine(33, 19, 45,
                            Integer.parseInt(chatLog[1][3]),
                            Integer.parseInt(chatLog[1][4])
                            ,
                            g);
                    g.setColor(255, 149, 130);
                    g.setClip(33, 20, 45, 1);
                    drawProgressLine(33, 20, 45,
                            Integer.parseInt(chatLog[1][3]),
                            Integer.parseInt(chatLog[1][4]),
                            g);
                    g.setColor(255, 104, 77);
                    g.setClip(33, 21, 45, 1);
                    drawProgressLine(33, 21, 45,
                            Integer.parseInt(chatLog[1][3]),
                            Integer.parseInt(chatLog[1][4]),
                            g);
                    g.setColor(255, 68, 37);
                    g.setClip(33, 22, 45, 1);
                    drawProgressLine(33, 22, 45,
                            Integer.parseInt(chatLog[1][3]),
                            Integer.parseInt(chatLog[1][4]),
                            g);
                    g.setColor(255, 58, 24);
                    g.setClip(33, 23, 45, 1);
                    drawProgressLine(33, 23, 45,
                            Integer.parseInt(chatLog[1][3]),
                            Integer.parseInt(chatLog[1][4]),
                            g);
                    g.setColor(239, 34, 0);
                    g.setClip(33, 24, 45, 1);
                    drawProgressLine(33, 24, 45,
                            Integer.parseInt(chatLog[1][3]),
                            Integer.parseInt(chatLog[1][4]),
                            g);

                }
            }
            // The third member's bar is drawn only when the party array has exactly three rows.
            if (chatLog.length == 3) {
                if (!hero.startScreen.chatLog[2][0].equals("no")) {
                    g.setClip(11 + 6, 0 + 26, 78 - 11, 38 - 26);
                    g.drawImage(this.barImage, 11 + 6, 0 + 26, 20);
                    g.setClip(11 + 6, 0 + 26, 78 - 11, 33 - 27);   //第三个主角
                    g.setColor(255, 138, 119);
                    g.setClip(34, 26, 45, 1);
                    drawProgressLine(34, 26, 45,
                            Integer.parseInt(chatLog[2][3]),
                            Integer.parseInt(chatLog[2][4])
                            ,
                            g);
                    g.setColor(255, 149, 130);
                    g.setClip(34, 27, 45, 1);
                    drawProgressLine(34, 27, 45,
                            Integer.parseInt(chatLog[2][3]),
                            Integer.parseInt(chatLog[2][4]),
                            g);
                    g.setColor(255, 104, 77);
                    g.setClip(34, 28, 45, 1);
                    drawProgressLine(34, 28, 45,
                            Integer.parseInt(chatLog[2][3]),
                            Integer.parseInt(chatLog[2][4]),
                            g);
                    g.setColor(255, 68, 37);
                    g.setClip(34, 29, 45, 1);
                    drawProgressLine(34, 29, 45,
                            Integer.parseInt(chatLog[2][3]),
                            Integer.parseInt(chatLog[2][4]),
                            g);
                    g.setColor(255, 58, 24);
                    g.setClip(34, 30, 45, 1);
                    drawProgressLine(34, 30, 45,
                            Integer.parseInt(chatLog[2][3]),
                            Integer.parseInt(chatLog[2][4]),
                            g);
                    g.setColor(239, 34, 0);
                    g.setClip(32, 31, 45, 1);
                    drawProgressLine(34, 31, 45,
                            Integer.parseInt(chatLog[2][3]),
                            Integer.parseInt(chatLog[2][4]),
                            g);
                }
            }
        }
    }
}
