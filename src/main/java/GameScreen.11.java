import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameScreen extends FullCanvas implements CommandListener, Runnable {
    boolean busy = false;
    int cursor;
    String[] menuItems = null;
    boolean visible = true;
    String message = "";
    boolean canExit = true;
    boolean busy2;
    boolean moveX = true;
    boolean animating = true;
    Image backgroundImage;
    Image smallMenuImage;
    Image arrowImage2;
    Image choiceSign2;
    Image coverImage;
    Image imageIcon;
    Image imgFrame;
    Image imgFrame2;
    Image arrowHorizImage;
    Image arrowVertImage;
    Image coinImage;
    Image altIcon1;
    Image altIcon2;
    Image altIcon3;
    int cityLevel;
    int battleScore;
    int columnCount;
    int pendingReward;
    int pendingTask;
    String[][] exitRoutes = null;
    String[] menuLabels = null;
    int menuLevel = 0;
    int pageEnd = 0;
    boolean menuOpen = true;
    boolean inBattle = false;
    boolean inShop = false;
    int battleRound = 0;
    int signY = 0;
    int arrowDir = 0;
    int animFrame2;
    private String giftId = null;
    private String amount = null;
    Hero hero;
    int guildRank = 1;
    int animFrame;
    int idleTicks;
    String inputText;
    int[] formation = {0, 0, 0};
    int screenMode = 100;
    int nextAction = 0;
    private String accountName;
    private String accountPassword;
    private String phoneNumber;
    private String nickName;
    private String contactInfo;
    private String hintText = "";
    private String loginPass = "";
    private String loginFlag = "";
    private String buttonText = "";
    String serverImageName = "serverImage";
    private Image bgImageCache = null;
    private Image buttonUp = null;
    public Image bottomBarImage = null;
    private String pendingKey = null;
    private boolean firstLaunch = true;
    public int networkBusy = 0;
    public String sessionKey2 = null;

    private void submitCityReward() {
        this.networkBusy = 1;
        String str = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", new StringBuffer().append("ok|03|3|").append(this.guildRank).append("|").append(this.pendingReward).toString(), "hero2", "samllGame", this.sessionKey2, this.hero.startScreen.sessionKey);
        showMessage(str);
        if (str != null) {
            if (str.startsWith("ok")) {
                showMessage(ServerLink.splitString(str, '|')[0]);
                this.nextAction = 1001;
                this.hero.startScreen.endFlag = true;
                this.pendingReward = 0;
            } else if (str.startsWith("no")) {
                showMessage(ServerLink.splitString(str, '|')[0]);
                this.nextAction = 1001;
                this.hero.startScreen.endFlag = true;
            }

            this.hero.menuScreen.cityActive = false;
            this.screenMode = 1;
            this.hero.menuScreen.cardStage = 0;
            this.pendingTask = 0;
            this.networkBusy = 0;
            this.idleTicks = 0;
            this.hero.menuScreen.cardTimer2 = 0;
            this.hero.menuScreen.cardTimer = 0;
            this.hero.menuScreen.cardCount = 25;
        }

    }

    final void submitMatchResult() {
        this.networkBusy = 1;
        String str;
        if ((str = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", new StringBuffer().append("ok|03|7|").append(this.guildRank).append("|").append(this.cityLevel).toString(), "hero2", "samllGame", this.sessionKey2, this.hero.startScreen.sessionKey)) == null) {
            showMessage("返回比赛结果出错");
        }

        if (str != null && (str.startsWith("ok") || str.startsWith("no"))) {
            showMessage(ServerLink.splitString(str, '|')[0]);
            this.nextAction = 0;
        }

        this.networkBusy = 0;
    }

    private void downloadImages() {
        showMessage("图片下载中请稍等");
        ServerLink.getRecordCount(this.serverImageName);

        // Clear any previously downloaded images
        try {
            RecordStore store;
            (store = RecordStore.openRecordStore(this.serverImageName, true)).closeRecordStore();
            RecordStore.deleteRecordStore(this.serverImageName);
        } catch (RecordStoreException ex) {
        }

        ServerLink.getRecordCount(this.serverImageName);
        String response;
        if ((response = this.hero.serverLink.postRequestWithRecords("iodtImage", String.valueOf(this.hero.startScreen.userId), "1", new StringBuffer().append("ok|01|").append(this.guildRank).toString(), "hero2", "getGameImage", this.sessionKey2, this.hero.startScreen.sessionKey, "getGameImage")) == null) {
            showMessage("下载图片出错");
        }

        if (response != null) {
            if (response.startsWith("ok")) {
                this.columnCount = Integer.parseInt(ServerLink.splitString(response, '|')[0]);
                this.nextAction = 0;
            }

            Image[] images;
            if (ServerLink.getRecordCount(this.serverImageName) != 0) {
                if (this.columnCount == 0) {
                    images = new Image[5];

                    for (int i = 1; i < 5; ++i) {
                        byte[] data = ServerLink.getRecord2(i, "getGameImage");
                        images[i] = Image.createImage(data, 0, data.length);
                    }

                    this.imageIcon = images[1];
                    this.imgFrame = images[2];
                    this.imgFrame2 = images[3];
                    this.coverImage = images[4];
                }

                if (this.columnCount == 1) {
                    images = new Image[4];

                    for (int i = 1; i < 4; ++i) {
                        byte[] data = ServerLink.getRecord2(i, "getGameImage");
                        images[i] = Image.createImage(data, 0, data.length);
                    }

                    this.altIcon1 = images[1];
                    this.altIcon2 = images[2];
                    this.altIcon3 = images[3];
                }
            }

        }

        if (this.coverImage != null && this.imageIcon != null && this.imgFrame != null && this.imgFrame2 != null || this.altIcon1 != null && this.altIcon2 != null && this.altIcon3 != null) {
            this.screenMode = 778;
            if (this.hero.menuScreen == null) {
                this.hero.menuScreen = new Battle(this.hero);
            }

            this.hero.menuScreen.teamRoster = this.hero.resources.getScreenRect(this.formation);
        }

    }

    final void reportAppError(String errorText) {
        this.networkBusy = 1;
        this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "0", new StringBuffer().append("ok|01|").append(errorText).toString(), "hero2", "apperError", this.sessionKey2, this.hero.startScreen.sessionKey);
        this.nextAction = 0;
        this.inputText = null;
        this.networkBusy = 0;
        showMessage("感谢您对六道的支持");
    }

    final String[] fetchUserEnemies(int enemyType) {
        this.networkBusy = 1;
        String[] enemies = null;
        String response;
        if ((response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", new StringBuffer().append("ok|01|").append(enemyType).toString(), "hero2", "getUserEnemyData", this.sessionKey2, this.hero.startScreen.sessionKey)) != null && response.startsWith("ok")) {
            enemies = ServerLink.splitString(response, '§');
        }

        this.networkBusy = 0;
        return enemies;
    }

    final void saveUserData() {
        this.networkBusy = 1;
        String response;
        if ((response = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok", "hero2", "saveUser", this.sessionKey2, this.hero.startScreen.sessionKey)) != null && response.startsWith("ok")) {
            this.nextAction = 0;
            this.screenMode = 1;
            showMessage("保存数据成功。");
        }

        this.networkBusy = 0;
    }

    final void registerAccount() {
        String response;
        if ((response = this.hero.serverLink.postRequest("ioCent", "10009", "1", new StringBuffer().append("ok|05|").append(this.accountName).append("|").append(this.accountPassword).append("|").append(this.nickName).append("|").append(this.phoneNumber).append("|").append(this.contactInfo).toString(), "hero2", "registData", "12", "123456")) != null) {
            String[] parts = ServerLink.splitString(response, '|');
            this.screenMode = 100;
            Display.getDisplay(this.hero).setCurrent(this);
            showMessage(parts[0]);
            this.nextAction = 0;
        }

    }

    private void paintGuideMenu(Graphics g) {
        try {
            if (this.backgroundImage == null || this.bottomBarImage == null) {
                this.bottomBarImage = Image.createImage("/image/Menu6.png");
                this.backgroundImage = Image.createImage("/image/menuback.png");
            }

            if (this.hero.gameScreen == null) {
                this.hero.gameScreen = new ScreenRenderer(this.hero);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        g.setClip(0, 0, 176, 220);
        g.drawImage(this.backgroundImage, 0, 0, 20);
        if (this.menuOpen) {
            g.setClip(8, 40, 160, 33);
            g.drawImage(this.bottomBarImage, 8, 40, 20);
            g.setColor(0, 0, 0);
            g.drawString("指引至目标NPC", 45, 50, 20);
            g.setClip(8, 93, 160, 33);
            g.drawImage(this.bottomBarImage, 8, 93, 20);
            g.setColor(0, 0, 0);
            g.drawString("指引至目标出口", 42, 105, 20);
            g.setClip(8, 146, 160, 33);
            g.drawImage(this.bottomBarImage, 8, 146, 20);
            g.setColor(0, 0, 0);
            g.drawString("地图定位", 56, 156, 20);
        }

        switch (this.menuLevel) {
            case 0:
                if (this.inBattle) {
                    g.setClip(8, 60, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 60, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("显示指引", 62, 70, 20);
                    g.setClip(8, 127, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 127, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("关闭显示", 62, 137, 20);
                    switch (this.pageEnd) {
                        case 0:
                            g.setClip(8, 59, 160, 33);
                            g.drawImage(this.bottomBarImage, 8, 59, 20);
                            g.setColor(249, 165, 0);
                            g.drawString("显示指引", 62, 69, 20);
                            return;
                        case 1:
                            g.setClip(8, 126, 160, 33);
                            g.drawImage(this.bottomBarImage, 8, 126, 20);
                            g.setColor(249, 165, 0);
                            g.drawString("关闭显示", 62, 136, 20);
                            return;
                        default:
                            return;
                    }
                }

                if (this.inShop) {
                    g.setClip(0, 0, 176, 220);
                    g.drawImage(this.backgroundImage, 0, 0, 20);
                    this.hero.gameScreen.drawSelectableRows(0, 68, 20, this.menuLabels, this.exitRoutes, g, 16, this.animFrame2);
                    return;
                }

                g.setClip(8, 39, 160, 33);
                g.drawImage(this.bottomBarImage, 8, 39, 20);
                g.setColor(249, 165, 0);
                g.drawString("指引至目标NPC", 45, 49, 20);
                break;
            case 1:
                if (this.inBattle) {
                    g.setClip(8, 60, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 60, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("显示指引", 62, 70, 20);
                    g.setClip(8, 127, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 127, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("关闭显示", 62, 137, 20);
                    switch (this.pageEnd) {
                        case 0:
                            g.setClip(8, 59, 160, 33);
                            g.drawImage(this.bottomBarImage, 8, 59, 20);
                            g.setColor(249, 165, 0);
                            g.drawString("显示指引", 62, 69, 20);
                            return;
                        case 1:
                            g.setClip(8, 126, 160, 33);
                            g.drawImage(this.bottomBarImage, 8, 126, 20);
                            g.setColor(249, 165, 0);
                            g.drawString("关闭显示", 62, 136, 20);
                            return;
                        default:
                            return;
                    }
                }

                if (this.inShop) {
                    if (this.hero.resources.exitTable != null) {
                        this.exitRoutes = this.hero.resources.collectExits(this.hero.resources.exitTable.length);
                        g.setClip(0, 0, 176, 220);
                        g.drawImage(this.backgroundImage, 0, 0, 20);
                        this.hero.gameScreen.drawSelectableRows(1, 52, 20, this.menuLabels, this.exitRoutes, g, 16, this.animFrame2);
                        return;
                    }

                    showMessage("当前地图没有出口");
                    return;
                }

                g.setClip(8, 92, 160, 33);
                g.drawImage(this.bottomBarImage, 8, 92, 20);
                g.setColor(249, 165, 0);
                g.drawString("指引至目标出口", 42, 104, 20);
                break;
            case 2:
                if (this.inBattle) {
                    // Map overview: player position and labelled markers
                    String label = null;
                    g.setClip(8, 14, 160, 192);
                    g.setColor(0, 0, 0);
                    g.fillRect(8, 8, 160, 192);
                    g.setGrayScale(250);
                    g.drawArc(7 + this.hero.resources.cursorTileX * 5, 3 + this.hero.resources.cursorTileY * 3, 5, 5, 0, 360);

                    for (int i = 0; i < this.hero.resources.monsterEntries.length; ++i) {
                        g.setGrayScale(100);
                        g.drawArc(8 + this.hero.resources.monsterEntries[i][0] * 5, 8 + this.hero.resources.monsterEntries[i][1] * 3, 5, 5, 0, 360);
                        if (this.hero.resources.monsterIds[i] < 42) {
                            label = this.categoryNames[this.hero.resources.monsterIds[i]];
                        } else if (this.hero.resources.monsterIds[i] == 60) {
                            label = "";
                        } else if (this.hero.resources.monsterIds[i] == 100 || this.hero.resources.monsterIds[i] == 101 || this.hero.resources.monsterIds[i] == 102) {
                            label = "PK";
                        } else if (this.hero.resources.monsterIds[i] == 150) {
                            label = "提示";
                        }

                        g.setColor(128, 128, 128);
                        g.drawString(label, 8 + this.hero.resources.monsterEntries[i][0] * 5 - 14, 14 + this.hero.resources.monsterEntries[i][1] * 3 - 16, 20);
                    }

                    return;
                }

                g.setClip(8, 145, 160, 33);
                g.drawImage(this.bottomBarImage, 8, 145, 20);
                g.setColor(249, 165, 0);
                g.drawString("地图定位", 56, 155, 20);
        }

    }

    // Draws the guide arrow around (x, y) for directions 1-8, or the target sign for 9
    final void paintDirectionArrow(int x, int y, Graphics g) {
        try {
            if (this.arrowHorizImage == null || this.arrowVertImage == null || this.coinImage == null) {
                this.arrowHorizImage = Image.createImage("/image/direct.png");
                this.arrowVertImage = Image.createImage("/image/direct1.png");
                this.coinImage = Image.createImage("/image/sign.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        switch (this.arrowDir) {
            case 1:
                g.setClip(x - 26, y - 20, 12, 6);
                g.drawImage(this.arrowHorizImage, x - 26, y - 20, 20);
                return;
            case 2:
                g.setClip(x - 7, y - 22, 15, 7);
                g.drawImage(this.arrowVertImage, x - 7, y - 22, 20);
                return;
            case 3:
                g.setClip(x + 18, y - 20, 12, 6);
                g.drawImage(this.arrowHorizImage, x + 18 - 24, y - 20, 20);
                return;
            case 4:
                g.setClip(x + 20, y - 4, 7, 15);
                g.drawImage(this.arrowVertImage, x + 20 - 37, y - 4, 20);
                return;
            case 5:
                g.setClip(x + 18, y + 20, 12, 6);
                g.drawImage(this.arrowHorizImage, x + 18 - 36, y + 20, 20);
                return;
            case 6:
                g.setClip(x - 7, y + 22, 15, 7);
                g.drawImage(this.arrowVertImage, x - 7 - 15, y + 22, 20);
                return;
            case 7:
                g.setClip(x - 26, y + 20, 12, 6);
                g.drawImage(this.arrowHorizImage, x - 26 - 12, y + 20, 20);
                return;
            case 8:
                g.setClip(x - 29, y - 4, 7, 15);
                g.drawImage(this.arrowVertImage, x - 29 - 30, y - 4, 20);
                return;
            case 9:
                g.setClip(this.battleRound - 9, this.signY - 34, 17, 18);
                g.drawImage(this.coinImage, this.battleRound - 9, this.signY - 34, 20);
            default:
        }
    }

    // Replaces the characters used as separators in server messages
    public static String sanitizeField(String text) {
        if (text != null && !text.equals("")) {
            text = text.replace('|', '?');
            text = text.replace('§', '?');
            text = text.replace('&', '?');
        }

        return text;
    }

    static String getTitleText(GameScreen screen) {
        return screen.loginPass;
    }

    static String getHintText(GameScreen screen) {
        return screen.hintText;
    }

    static String setHintText(GameScreen screen, String value) {
        return screen.hintText = value;
    }

    static String setTitleText(GameScreen screen, String value) {
        return screen.loginPass = value;
    }

    static String setMessageText(GameScreen screen, String value) {
        return screen.loginFlag = value;
    }

    static String setButtonText(GameScreen screen, String value) {
        return screen.buttonText = value;
    }

    static Image setBgImageCache(GameScreen screen, Image value) {
        return screen.bgImageCache = value;
    }

    static Image setIconImageCache(GameScreen screen, Image value) {
        return screen.buttonUp = value;
    }

    static boolean isMusicEnabled(GameScreen screen) {
        return screen.firstLaunch;
    }

    static String getStatus(GameScreen screen) {
        return screen.fetchSystemMessage();
    }

    static String setPendingKey(GameScreen screen, String value) {
        return screen.pendingKey = value;
    }

    static boolean setMusicEnabled(GameScreen screen, boolean value) {
        return screen.firstLaunch = value;
    }

    static String getSessionId(GameScreen screen) {
        return screen.amount;
    }

    static String getSessionToken(GameScreen screen) {
        return screen.giftId;
    }

    static String setSessionId(GameScreen screen, String value) {
        return screen.amount = value;
    }

    static String setSessionToken(GameScreen screen, String value) {
        return screen.giftId = value;
    }
}
