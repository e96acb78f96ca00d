import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a full-screen canvas for the in-game menu. Each paint lazily loads its images, draws the
 * tab icons and blinking cursor, and then draws the page picked by listRows and inputMode. Anchor
 * 20 is TOP|LEFT throughout.
 */
final class GameScreen extends FullCanvas implements CommandListener, Runnable {
    boolean busy = false;
    boolean visible = true;
    Image menuImage;
    Image backgroundImage;
    Image frameImage2;
    Image badgeImage;
    Image arrowImage2;
    Image choiceSign2;
    Image smallMenuImage;
    String[][] dataTable;
    Hero hero;
    Font font;
    int[] baseStats;
    int[] bonusStats;
    int[] bonusStats2;
    String[][] equippedItems;
    String[][] skillList;
    String nickname;
    int userId;
    int level;
    int expCurrent;
    int expMax;
    int defense;
    int attribType = 1;
    int attackBonus;
    int hp;
    int currentMp;
    int gold;
    int guildRank = 1;
    String guildName;
    String guildTitle;
    String[][] friendList;
    String[][] acceptedTasks;
    int listRows;
    int inputMode;
    boolean showBottomBar = true;
    int cursorToggle;
    String[] switchOptions = { "开启", "关闭" };
    String[] inventoryMenuItems = { "身上物品", "身上装备" };
    String[] guildMenuItems = { "申请组队", "加入队伍", "退出组队",
            "队伍状态", "解散队伍" };
    String[] mailMenuItems = { "踢除队员", "发送信息", "加为好友" };
    String[] friendMenuItems = { "发送秘信", "点对点聊天", "删除好友" };
    String[][] guildMembers = (String[][]) null;
    String[][] announcers = (String[][]) null;
    boolean confirmPending;
    String teamId;
    boolean autoMode;
    String[][] chatLog;
    int actionCount = 0;
    int screenMode = 100;
    int nextAction = 0;
    public Image bottomBarImage = null;
    public Image exp2Image = null;
    String[][] chatLines = new String[8][1];
    private int dialogState = 0;
    int categoryIndex;

    private void paintMenu(Graphics graphics) {
        try {
            if (menuImage == null) {
                menuImage = Image.createImage("/image/menu.png");
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/image/menuback.png");
            }
            if (frameImage2 == null) {
                frameImage2 = Image.createImage("/image/meunsign.png");
            }
            // These four images load together. If any one is null, all four are reloaded.
            if (arrowImage2 == null || choiceSign2 == null
                    || bottomBarImage == null || smallMenuImage == null) {
                bottomBarImage = Image.createImage("/image/Menu6.png");
                arrowImage2 = Image.createImage("/image/choicesign1.png");
                choiceSign2 = Image.createImage("/image/choicesign2.png");
                smallMenuImage = Image.createImage("/image/smallmenu.png");
            }
            if (hero.gameScreen == null) {
                hero.gameScreen = new ScreenRenderer(hero);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The full 176x208 screen is cleared with the background before any clipped piece is
        // drawn.
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.setClip(35, 13, 9, 5);
        graphics.drawImage(frameImage2, 35, 13, 20);
        graphics.setClip(35, 168, 9, 5);
        // The clip starts 5 pixels below the draw point, so only the image's lower 5-pixel band
        // shows here. The top marker shows the upper band.
        graphics.drawImage(frameImage2, 35, 163, 20);

        graphics.setClip(20, 24, 42, 42);
        // menuImage is a strip of 42-pixel-wide icons. Shifting it left by 42*listRows puts icon
        // listRows in the 42x42 clip at x 20. For example, listRows 2 draws at x -64. The two
        // slots below show the next two icons.
        graphics.drawImage(menuImage, 20 - 42 * listRows, 24, 20);
        // This draw uses the same clip, with the image 42 pixels higher, so the top slot also
        // shows the image's second 42-pixel band of that column over the first.
        graphics.drawImage(menuImage, 20 - 42 * listRows, -18, 20);
        graphics.setClip(20, 70, 42, 42);
        // Icon listRows+1 appears in the middle slot. Near the end of the strip this may fall past
        // the image's width.
        graphics.drawImage(menuImage, 20 - 42 * (listRows + 1), 70, 20);
        graphics.setClip(20, 117, 42, 42);
        graphics.drawImage(menuImage, 20 - 42 * (listRows + 2), 117, 20);
        if (showBottomBar == true) {
            graphics.setClip(8, 174, 160, 33);
            graphics.drawImage(bottomBarImage, 8, 174, 20);
        }
        // inputMode 1 moves the blinking arrow 3 pixels right. The alternate sign stays at x 63 in
        // both modes.
        if (inputMode == 0) {
            if (cursorToggle == 0) {
                graphics.setClip(63, 41, 13, 5);
                graphics.drawImage(arrowImage2, 63, 41, 20);
            } else {
                graphics.setClip(63, 41, 16, 5);
                graphics.drawImage(choiceSign2, 63, 41, 20);
            }
        }
        if (inputMode == 1) {
            if (cursorToggle == 0) {
                graphics.setClip(66, 41, 13, 5);
                graphics.drawImage(arrowImage2, 66, 41, 20);
            } else {
                graphics.setClip(63, 41, 16, 5);
                graphics.drawImage(choiceSign2, 63, 41, 20);
            }
        }
        // The flag flips on every paint, so the cursor swaps between the two sign images each
        // frame.
        if (cursorToggle == 0) {
            cursorToggle = 1;
        } else if (cursorToggle == 1) {
            cursorToggle = 0;
        }

        // listRows picks the tab, 0 to 6. Any other value draws only the shared frame.
        switch (listRows) {
        case 0:// 角色
            String vocation = "";
            // An attribType outside 0 to 3 leaves the vocation empty.
            switch (attribType) {
            case 0:
                vocation = "无职业";
                break;
            case 1:
                vocation = "侠客";
                break;
            case 2:
                vocation = "术士";
                break;
            case 3:
                vocation = "法师";
                break;
            }
            String healthState = "";
            // attackBonus is read as a status code from 0 to 2. Other values show an empty status.
            if (attackBonus == 0) {
                healthState = "健康";
            } else if (attackBonus == 1) {
                healthState = "疾病";
            } else if (attackBonus == 2) {
                healthState = "诅咒";
            }
            String guildText = null;
            String missionText = null;
            // A guildRank of 0 means no guild and -1 means an application is pending. Only a
            // positive rank shows the guild name and title.
            if (guildRank == 0) {
                guildText = "无帮派";
            } else if (guildRank == -1) {
                guildText = "申请中";
            } else {
                guildText = guildName;
            }
            if (guildRank <= 0) {
                missionText = "无职务";
            } else {
                missionText = guildTitle;
            }
            // The stat arrays use a fixed index order: 0 strength, 1 intelligence, 2 stamina, 3
            // agility, 4 attack, 5 max MP, 6 max HP, 7 defense. Each shown total is the base plus
            // both bonus arrays, so all three need at least 8 entries. For example, baseStats[6]
            // 100 and bonus values 20 and 5 give "HP：hp/125". The reputation line shows the
            // defense field.
            String[] infoLines = {
                    new StringBuffer().append("用户ID：").append(userId)
                            .toString(),
                    new StringBuffer().append("等级：").append(level).toString(),
                    new StringBuffer().append("金币：").append(gold).toString(),
                    "经验值：",
                    new StringBuffer().append(expCurrent).append("/")
                            .append(expMax).toString(),
                    new StringBuffer().append("HP：").append(hp).append("/")
                            .append(
                                    baseStats[6] + bonusStats[6]
                                            + bonusStats2[6]).toString(),
                    new StringBuffer().append("MP：").append(currentMp).append(
                            "/").append(
                            baseStats[5] + bonusStats[5] + bonusStats2[5])
                            .toString(),
                    new StringBuffer().append("声望：").append(defense).toString(),
                    new StringBuffer().append("状态：").append(healthState)
                            .toString(),
                    new StringBuffer().append("体力：").append(
                            baseStats[2] + bonusStats[2] + bonusStats2[2])
                            .toString(),
                    new StringBuffer().append("力量：").append(
                            baseStats[0] + bonusStats[0] + bonusStats2[0])
                            .toString(),
                    new StringBuffer().append("敏捷：").append(
                            baseStats[3] + bonusStats[3] + bonusStats2[3])
                            .toString(),
                    new StringBuffer().append("智力：").append(
                            baseStats[1] + bonusStats[1] + bonusStats2[1])
                            .toString(),
                    new StringBuffer().append("攻击力：").append(
                            baseStats[4] + bonusStats[4] + bonusStats2[4])
                            .toString(),
                    new StringBuffer().append("防御力：").append(
                            baseStats[7] + bonusStats2[7] + bonusStats[7])
                            .toString(), "帮派：", guildText,
                    new StringBuffer().append("职务：").append(missionText)
                            .toString() };
            graphics.setClip(24, 185, 130, 12);
            graphics.setColor(0, 0, 0);
            graphics.drawString(new StringBuffer().append(nickname).append(
                    " (").append(vocation).append(")").toString(), 24, 185, 20);
            graphics.setColor(249, 165, 0);
            graphics.setClip(83, 25, 88, 135);
            hero.gameScreen.drawScrollTextList(83, 25, infoLines, graphics, categoryIndex + 2);
            break;
        case 1:// 技能
            graphics.setClip(24, 185, 130, 12);
            graphics.setColor(0, 0, 0);
            graphics.drawString("技能列表(方向右键进入)", 24, 185, 20);
            graphics.setColor(249, 165, 0);
            graphics.setClip(83, 25, 88, 135);
            if (skillList != null) {
                hero.gameScreen.drawRowsWithColors(83, 25, skillList,
                        graphics, categoryIndex + 2, 2, 0);
            }
            // actionCount must index a row of skillList, and column 6 holds the text for the
            // panel.
            if (confirmPending && skillList != null) {
                drawSlidePanel(1, skillList[actionCount][6], graphics);
            }
            break;
        case 2:// 背包
            // screenMode 2 overrides every inputMode on the inventory tab.
            if (screenMode == 2) {
                graphics.setClip(83, 25, 88, 135);
                graphics.setColor(249, 165, 0);
                graphics.drawString("身上的物品", 83, 25, 20);
            } else {
                if (inputMode == 3) {
                    graphics.setClip(83, 25, 88, 135);
                    graphics.setColor(249, 165, 0);
                    graphics.drawString("已装备", 83, 25, 20);
                    graphics.setColor(249, 165, 0);
                    graphics.setClip(83, 42, 88, 138);
                    hero.gameScreen.drawRowsWithColors(83, 42, equippedItems,
                            graphics, categoryIndex + 2, 1, 9);
                    graphics.setClip(0, 175, 176, 33);
                    graphics.drawImage(badgeImage, 0, 175, 20);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("卸下", 11, 186, 20);
                    // This needs actionCount within equippedItems. Column 2 is shown in the panel.
                    if (confirmPending) {
                        drawSlidePanel(1, equippedItems[actionCount][2],
                                graphics);
                    }

                } else if (inputMode == 1) {
                    graphics.setClip(24, 185, 130, 12);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("物品管理", 24, 185, 20);

                    graphics.setClip(83, 25, 88, 135);
                    hero.gameScreen.drawSelectableList(83, 25,
                            inventoryMenuItems, graphics, categoryIndex + 2);

                } else {
                    graphics.setClip(24, 185, 130, 12);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("物品管理(方向右键进入)", 24, 185, 20);
                }
            }
            break;
        case 3:// 任务
            if (inputMode == 0) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("任务列表(方向右键进入)", 24, 185, 20);
            }
            if (inputMode == 1) {
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);
                if (acceptedTasks != null) {
                    // After the list clip is set, the clip is set again to the bottom bar, so the
                    // title lands there.
                    graphics.setClip(24, 185, 130, 12);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("已接受的任务", 24, 185, 20);
                    hero.gameScreen.drawWrappedDetail("", acceptedTasks, graphics,
                            font, 2);
                }
            }
            if (inputMode == 2) {

                // Unlike inputMode 1, this reads acceptedTasks[actionCount][3] without a null
                // check. The task list must already be loaded.
                drawSlidePanel(2, acceptedTasks[actionCount][3], graphics);
            }
            break;
        case 4:// 队伍
            graphics.setClip(24, 185, 130, 12);
            graphics.setColor(0, 0, 0);
            if (inputMode == 1) {
                graphics.setClip(24, 185, 130, 12);
                graphics.drawString("组队管理", 24, 185, 20);
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);

                hero.gameScreen.drawSelectableList(83, 25, guildMenuItems,
                        graphics, categoryIndex + 2);
            } else if (inputMode == 2 || inputMode == 3 || inputMode == 4) {
                graphics.setColor(249, 165, 0);
                graphics.setClip(80, 25, 88, 135);
                graphics.drawString(new StringBuffer().append("队伍ID：").append(
                        teamId).toString(), 80, 25, 20);
                if (autoMode == true) {
                    graphics.setColor(249, 165, 0);
                    graphics.setClip(83, 44, 88, 116);
                    // While autoMode is on, a new renderer is built on every paint of the team
                    // view.
                    hero.gameScreen = new ScreenRenderer(hero);
                    hero.gameScreen.drawTeamMembers(83, 44, chatLog, graphics,
                            categoryIndex);
                }
            } else {
                graphics.setClip(24, 185, 130, 12);
                graphics.drawString("组队管理(方向右键进入)", 24, 185, 20);
            }
            // inputMode 4 first draws the team view above, then overlays the small member-action
            // menu on it.
            if (inputMode == 4) {
                graphics.setClip(81, 47, 76, 74);
                graphics.drawImage(smallMenuImage, 81, 47, 20);
                hero.gameScreen.drawSelectableList(94, 61, mailMenuItems,
                        graphics, categoryIndex + 2);
            }
            break;
        case 5:// 聊天
            if (inputMode == 2) {
                graphics.setClip(24, 186, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("我的好友", 24, 186, 20);

                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);

                hero.gameScreen.drawRowsWithColors(83, 25, friendList, graphics,
                        categoryIndex + 2, 1, 0);
            } else if (inputMode == 6) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("操作", 24, 185, 20);
                graphics.setColor(249, 165, 0);
                graphics.setClip(78, 25, 98, 135);

                if (friendMenuItems != null) {
                    hero.gameScreen.drawSelectableList(78, 25,
                            friendMenuItems, graphics, categoryIndex + 2);
                }
            } else if (inputMode == 3) {
                if (guildMembers != null) {
                    hero.gameScreen.drawWrappedDetail("发送方：", guildMembers,
                            graphics, font, 2);
                }

            } else if (inputMode == 4) {
                if (announcers != null) {
                    hero.gameScreen.drawWrappedDetail("发表者：", announcers,
                            graphics, font, 2);
                }
            } else if (inputMode == 5) {
                if (dataTable != null) {
                    hero.gameScreen.drawWrappedDetail("发表者：", dataTable,
                            graphics, font, 2);
                }
            } else if (inputMode == 8) {
                graphics.setClip(19, 185, 138, 12);
                graphics.setColor(250, 0, 0);
                graphics.drawString("*=*=*=*=*=*=*=*=*=*=*=*", 19, 185, 20);
                if (chatLines != null) {
                    graphics.setColor(0, 0, 0);
                    hero.gameScreen.drawWrappedDetail("", chatLines, graphics,
                            font, 0);
                    // nextAction is set again on every paint while dialogState stays 1.
                    if (dialogState == 1) {
                        nextAction = 4444;
                    }
                }
            } else {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("消息管理(方向右键进入)", 24, 185, 20);

                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);

                hero.gameScreen.drawSelectableList(83, 25, chatMenuItems,
                        graphics, categoryIndex + 2);
            }
            break;
        case 6:// 系统
            if (inputMode == 1) {
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);
                hero.gameScreen.drawSelectableList(83, 25, helpMenuItems,
                        graphics, categoryIndex + 2);
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("系统信息", 24, 185, 20);
            } else if (inputMode == 2) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("帮助信息", 24, 185, 20);

                drawSlidePanel(2, welcomeText, graphics);
            } else if (inputMode == 3) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("公聊滚动消息开关", 24, 185, 20);
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);
                hero.gameScreen.drawSelectableList(83, 25, switchOptions,
                        graphics, categoryIndex + 2);
            } else if (inputMode == 4) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("人名显示开关", 24, 185, 20);
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);
                hero.gameScreen.drawSelectableList(83, 25, switchOptions,
                        graphics, categoryIndex + 2);
            } else {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("系统(方向右键进入)", 24, 185, 20);
            }
            break;
        }

    }

    /**
     * A max of zero or less is treated as 100 so the division cannot fail. The percent is
     * truncated to an integer first. For example, value 37, max 120 and width 50 give 30% and a
     * 15-pixel line. A value above max draws past width.
     */
    private static void drawProgressLine(int x, int y, int width, int value,
            int max, Graphics graphics) {
        if (max <= 0)
            max = 100;
        int progress = value * 100 / max;
        int width2 = width * progress / 100;
        graphics.drawLine(x, y, x + width2, y);

    }

    /**
     * There is no guard for max here, so max 0 throws ArithmeticException. exp2Image is always
     * drawn from x 0, and only its left x+width2 pixels show. For example, x 20, width 100, value
     * 50 and max 200 give 25%, so the clip is 45 wide.
     */
    private void drawClippedProgress(int x, int width, int value, int max,
            Graphics graphics) {
        int progress = value * 100 / max;
        int width2 = width * progress / 100;
        graphics.setClip(0, 198, x + width2, 176);
        graphics.drawImage(exp2Image, 0, 198, 20);

    }
    
    /**
     * Each row needs at least three columns. A row becomes column 1, then column 0 in parentheses,
     * a colon, column 2 and six spaces. For example, {"7","A","hi"} gives "A(7):hi      ". An
     * empty array returns "".
     */
    private static String formatRows(String[][] rows) {
        String result = "";
        for (int i = 0; i < rows.length; i++) {
            String temp1 = new StringBuffer().append(result).append(rows[i][1])
                    .toString();
            String temp2 = new StringBuffer().append(temp1).append("(").append(
                    rows[i][0]).append("):").toString();
            result = new StringBuffer().append(temp2).append(rows[i][2])
                    .append("      ").toString();
        }
        return result;
    }

}
