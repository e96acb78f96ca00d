import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas. The constructor starts a render thread on this object and a network
 * thread that, while running is true, handles the current netState once per pass and then sleeps
 * 500 ms.
 */
final class GameScreen extends FullCanvas
  implements CommandListener, Runnable
{
  boolean pingSent = false;
  int targetUserId;
  String[] userInfo = null;
  boolean menuOpen = false;
  boolean firstDraw = true;
  String inputText = "";
  boolean showTip = true;
  boolean keyHeld;
  boolean returnToSpawn = false;
  int actionType;
  int pkMode;
  int count;
  boolean dialogShown;
  boolean drawPlayer = true;
  boolean networkEnabled = true;
  boolean running = false;
  int fightId = 0;
  String[] tempNameArr = {"0", "0", "0", "1"};
  int fightResult;
  int pkTargetId;
  Image bgImage;
  Image iconImage;
  Image alertIcon;
  Image menuImage;
  Image backgroundImage;
  Image panelImage;
  Image arrowImage;
  Image frameImage;
  Image borderImage;
  Image badgeImage;
  Image arrowImage2;
  Image choiceSign2;
  Image smallMenuImage;
  Hero hero;
  Font font;
  Thread networkThread;
  Thread renderThread;
  int screenWidth = 0;
  int rows = 0;
  int[] baseStats;
  int[] equipStats;
  int[] bonusStats;
  String[][] itemTable;
  String[][] propertyTable;
  String sessionKey;
  String playerName;
  int serverId;
  int profession;
  int level;
  int experience;
  int honor;
  int freePoints;
  int rank = 1;
  int stamina;
  int currentHp;
  int currentMp;
  int mapId;
  int gold;
  int guildRank = 1;
  String guildName;
  String title;
  int vipLevel;
  int posX;
  int posY;
  int nextPosX = 0;
  int nextPosY = 0;
  int nextMapId = 0;
  int[] tileCounts = null;
  byte[][] mapData = (byte[][])null;
  String statusText = null;
  String selectedCode;
  String targetName;
  int pollCounter;
  int pingCounter;
  int pointCounter;
  String reportText;
  Form com;
  String tempName;
  int teamId;
  int[][] collisionGrid;
  boolean chatOpen;
  String[][] messageTable;
  int listType = 2;
  int menuIndex = 0;
  int screenState = 100;
  int netState = 0;
  String serverImageName = "serverImage";
  private Image bgImageCache = null;
  private Image buttonUp = null;
  private Image buttonDown = null;
  public Image bottomBarImage = null;
  public Image bottomImage = null;
  public Image exp2Image = null;
  public Image dialogBox0 = null;
  public Image bannerImage = null;
  public Image dialogBox2 = null;
  public Image dialogBox3 = null;
  int cols;
  boolean inMap = false;
  public int noticeOffset = 0;
  public int networkBusy = 0;
  public String userToken = null;
  public int retryCount = 0;
  public int errorCount = 0;

  GameScreen(Hero hero) {
    try {
      // One try covers every load. If one image fails, the fields after it stay null and
      // construction still continues.
      this.bgImage = Image.createImage("/image/t.png");
      this.alertIcon = Image.createImage("/image/msg.png");
      this.arrowImage = Image.createImage("/image/zdbz.png");
      this.frameImage = Image.createImage("/image/uplive.png");
      this.menuImage = Image.createImage("/image/menu.png");
      this.backgroundImage = Image.createImage("/image/menuback.png");
      this.bgImageCache = Image.createImage("/image/Logo.png");
      this.buttonUp = Image.createImage("/image/Logo1.png");
      this.buttonDown = Image.createImage("/image/zc.png");
      this.badgeImage = Image.createImage("/image/Menu5.png");
      this.bottomImage = Image.createImage("/image/exp.png");
      this.exp2Image = Image.createImage("/image/exp2.png");
      this.dialogBox0 = Image.createImage("/image/dialogbox0.png");
      this.bannerImage = Image.createImage("/image/dialogbox1.png");
      this.dialogBox2 = Image.createImage("/image/dialogbox2.png");
      this.dialogBox3 = Image.createImage("/image/dialogbox3.png");
      this.arrowImage2 = Image.createImage("/image/choicesign1.png");
      this.choiceSign2 = Image.createImage("/image/choicesign2.png");
      this.bottomBarImage = Image.createImage("/image/Menu6.png");
      this.smallMenuImage = Image.createImage("/image/smallmenu.png");
      Image.createImage("/image/updataImage.png");
    } catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }

    this.hero = hero;
    // MIDP constants: proportional face (32), plain style (0), small size (8).
    this.font = Font.getFont(32, 0, 8);
    // cols takes the font line height and rows the canvas height. gameMap.load receives rows as
    // the height.
    this.cols = this.font.getHeight();
    this.rows = getHeight();
    this.screenWidth = getWidth();
    hero.gameState = new HeroView(hero);
    hero.renderer = new ScreenRenderer(hero);

    this.mapId = 0;
    hero.gameMap = new GameMap(hero);

    this.renderThread = new Thread(this);
    this.renderThread.start();

    // Must be set before networkThread starts, or the loop exits on its first check. The render
    // thread is already started by this point.
    this.running = true;
    // Background network loop: dispatches on netState while running
    this.networkThread = new Thread()
    {
      public final void run()
      {
        try {
          while (running)
          {
            // With networkEnabled false no case runs, but each pass still sleeps 500 ms.
            if (networkEnabled) switch (netState)
              {
              case 2:
                hero.startScreen.update();
                break;
              case 5:
              case 12:
              case 14:
              case 32:
              case 39:
              case 310:
              case 311:
              case 312:
                break;
              // Cases like this leave netState unchanged, so they run again on every pass unless
              // the called method moves netState on.
              case 11:
                requestShopList();
                break;
              case 13:
                shopInfo(selectedCode);
                break;
              case 31:
                requestBag();
                break;
              case 33:
                loadRanking(rank, listType);
                break;

              case 34:
                // tempNameArr[0] is the first fight argument and starts as "0".
                hero.battle.Fight_S(tempNameArr[0], String.valueOf(fightId));
                refreshPlayer();
                break;
              case 35:
                if (networkBusy == 0) {
                  requestTasks();
                }
                break;
              case 36:
                requestMail();
                break;
              case 37:
                requestFriends();
                break;
              case 38:
                hero.battle.getPk();
                break;
              case 42:
                showUserMessage("0");
                break;
              case 43:
                addFriend("1");
                break;
              case 44:
                showUserMessage("1");
                break;
              case 45:
                addFriend("2");
                break;
              case 46:
                showUserMessage("2");
                break;
              case 47:
                ForUpdates(tempName);
                com = null;
                break;
              case 48:
                deleteFriend();
                break;
              case 49:
                System.out.println("ok ----3");
                showUserMessage("3");
                System.out.println("ok ----4");
                break;

              case 100:
                if (retryCount == 0)
                  statusText = "登陆中";
                try
                {
                  String platform;
                  String phoneModel;
                  if ((platform = System.getProperty("microedition.platform")) != null) {
                    try {
                      // 47 is '/'; the model is the platform string up to the first slash, so
                      // "ABC/1.0" gives "ABC". Without a slash indexOf returns -1, substring
                      // throws and the model becomes "no".
                      phoneModel = platform.substring(0, platform.indexOf(47));
                    }
                    catch (Exception localException)
                    {
                      phoneModel = "no";
                    }
                  } else {
                    phoneModel = "no";
                  }
                  String response;
                  if ((response = hero.serverLink.httpPostBulletin("ioCent",
                    "10008", "1", "ok|06|" + userName + "|63|" + password + "|v2.1.0|110011|" + phoneModel, "hero2", "login", "12", "no")) != null)
                  {
                    // substring(0, 2) throws on a response shorter than two characters. The catch
                    // below then treats it as a data error and ends the session.
                    if (response.substring(0, 2).startsWith("ok")) {
                      String[] arrayOfString = ServerLink.splitString(response, '§');
                      mapId = Integer.parseInt(arrayOfString[0]);
                      nextMapId = mapId;
                      profession = Integer.parseInt(arrayOfString[1]);
                      level = Integer.parseInt(arrayOfString[2]);
                      experience = Integer.parseInt(arrayOfString[3]);
                      gold = Integer.parseInt(arrayOfString[4]);
                      freePoints = Integer.parseInt(arrayOfString[5]);
                      rank = Integer.parseInt(arrayOfString[6]);
                      stamina = Integer.parseInt(arrayOfString[7]);
                      currentHp = Integer.parseInt(arrayOfString[8]);
                      currentMp = Integer.parseInt(arrayOfString[9]);
                      Integer.parseInt(arrayOfString[10]);
                      playerName = arrayOfString[11];
                      posX = Integer.parseInt(arrayOfString[12]);
                      nextPosX = posX;
                      posY = Integer.parseInt(arrayOfString[13]);
                      nextPosY = posY;
                      guildName = arrayOfString[14];
                      guildRank = Integer.parseInt(arrayOfString[15]);
                      title = arrayOfString[16];
                      sessionKey = arrayOfString[17];
                      honor = Integer.parseInt(arrayOfString[19]);
                      serverId = Integer.parseInt(arrayOfString[20]);
                      vipLevel = Integer.parseInt(arrayOfString[21]);
                      String[] baseParts = ServerLink.splitString(arrayOfString[22], '|');
                      // Each stat array has 12 slots. More than 12 parts throws and ends the
                      // session through the catch; fewer leave the remaining slots zero.
                      baseStats = new int[12];
                      for (int i1 = 0; i1 < baseParts.length; i1++) {
                        baseStats[i1] = Integer.parseInt(baseParts[i1]);
                      }
                      String[] equipParts = ServerLink.splitString(arrayOfString[23], '|');
                      equipStats = new int[12];
                      for (int i1 = 0; i1 < equipParts.length; i1++) {
                        equipStats[i1] = Integer.parseInt(equipParts[i1]);
                      }
                      String[] bonusParts = ServerLink.splitString(arrayOfString[24], '|');
                      bonusStats = new int[12];
                      for (int i1 = 0; i1 < bonusParts.length; i1++) {
                        bonusStats[i1] = Integer.parseInt(bonusParts[i1]);
                      }
                      itemTable = hero.serverLink.splitTable(arrayOfString[25], 3, '|', '*');
                      // The sum of slot 6 across the three stat arrays caps currentHp and slot 5
                      // caps currentMp; 100 + 20 + 5 caps HP at 125. This must follow the filling
                      // of all three arrays.
                      if (currentHp > baseStats[6] + equipStats[6] + bonusStats[6]) {
                        currentHp = baseStats[6] + equipStats[6] + bonusStats[6];
                      }
                      if (currentMp > baseStats[5] + equipStats[5] + bonusStats[5]) {
                        currentMp = baseStats[5] + equipStats[5] + bonusStats[5];
                      }
                      userToken = arrayOfString[27];
                      teamId = Integer.parseInt(arrayOfString[26]);
                      // Credentials are cleared only on success, so a retried login can still send
                      // them.
                      userName = null;
                      password = null;
                      registerName = null;
                      registerPassword = null;
                      hero.updateForm = null;
                      // Moves on to the map download using the position and map id just read.
                      netState = 101;
                      retryCount = 0;
                      bgImageCache = null;
                      buttonUp = null;
                      break;
                    }
                    // A response starting with neither prefix leaves netState at 100, so login is
                    // sent again on the next pass without counting toward retryCount.
                    if (response.startsWith("no"))
                    {
                      String[] arrayOfString = ServerLink.splitString(response, '§');
                      screenState = 9999;
                      showMessage(arrayOfString[0]);
                      sleep(3000L);
                      running = false;
                      hero.showScreen(0);
                    }
                    break;
                  }
                  // Only a null response counts as a retry: the first re-sends login, the second
                  // ends the session.
                  retryCount++;
                  if (retryCount <= 1) {
                    netState = 100;
                    statusText = "网络繁忙，正在重新登陆！";
                    break;
                  }
                  screenState = 9999;
                  showMessage("网络繁忙，请稍后登陆！");
                  sleep(3000L);
                  running = false;
                  hero.showScreen(0);
                  break;
                }
                catch (Exception localException1)
                {
                  screenState = 9999;
                  showMessage("数据出错，请联系我们的客服！");
                  sleep(3000L);
                  running = false;
                  hero.showScreen(0);
                  break;
                }

              case 101:
                try
                {
                  if (retryCount == 0)
                    statusText = "地图下载中";
                  String mapResponse;
                  if ((mapResponse = hero.serverLink.httpGetBulletinArray("iodtMap", String.valueOf(serverId), "1", "ok|02|" + nextPosX + "|" + nextPosY, "hero2", "mapData", userToken, sessionKey, serverImageName)) != null)
                  {
                    // With no stored records under serverImageName, decoding is skipped and only
                    // the position, map id and load below happen.
                    if (ServerLink.getRecordCount(serverImageName) != 0)
                    {
                      hero.gameMap.tileMap = hero.gameMap.loadTileMap(mapData[0]);
                      hero.gameMap.parseEntries(mapData[1]);
                      // Each slot is nulled once decoded so its bytes can be collected before the
                      // next image is built.
                      mapData[0] = null;
                      mapData[1] = null;
                      int i2 = 0;
                      int i3 = 2;
                      // The payload is read as: slot 0 is the tile map, slot 1 the entries, then
                      // tileCounts[0] ground images from slot 2, then tileCounts[1] item images.
                      // With counts 3 and 2, ground images use slots 2 to 4 and item images slots
                      // 5 and 6.
                      while (i2 < hero.screen.tileCounts[0]) {
                        hero.gameMap.groundImages[i2] = Image.createImage(mapData[i3],
                          0, mapData[i3].length);
                        mapData[i3] = null;
                        i2++;
                        i3++;
                      }
                      int i4 = 0;
                      int i5 = 2 + hero.screen.tileCounts[0];
                      while (i4 < hero.screen.tileCounts[1]) {
                        hero.gameMap.itemImages[i4] = Image.createImage(mapData[i5],
                          0, mapData[i5].length);
                        mapData[i5] = null;
                        i4++;
                        i5++;
                      }
                      mapData = ((byte[][])null);
                      System.gc();
                    }

                    posX = nextPosX;
                    posY = nextPosY;
                    mapId = nextMapId;
                    statusText = "地图加载中";
                    hero.gameMap.reset();
                    hero.gameMap.init();
                    hero.gameMap.load(mapId,
                      screenWidth, rows);
                    // When noticeText is null, showNotice is switched off so later loads skip the
                    // notice.
                    if (showNotice)
                    {
                      String notice;
                      if ((notice = noticeText) != null)
                      {
                        marqueeText = "公告信息：" + notice;
                        noticeOffset = 0;
                      }
                      else {
                        showNotice = false;
                      }
                    }
                    posX = nextPosX;
                    posY = nextPosY;
                    mapId = nextMapId;
                    statusText = null;
                    netState = 0;
                    screenState = 1;
                    // Starting above 20 makes the default branch send a ping on its first idle
                    // pass after loading, unless one is already pending.
                    pingCounter = 28;
                    hero.gameMap.scrollY = -16;
                    inMap = true;
                    retryCount = 0;
                    errorCount = 0;

                    hero.updateForm = new UpdateForm();
                    hero.renderer = new ScreenRenderer(hero);
                    System.gc();
                  } else {
                    // A null response is retried once; the second null ends the session.
                    retryCount++;
                    if (retryCount <= 1) {
                      hero.gameMap.release();
                      statusText = "网络繁忙，正在重新下载！";
                      netState = 101;
                    } else {
                      hero.gameMap.release();
                      showMessage("网络繁忙，请稍后尝试！");
                      running = false;
                      screenState = 9999;
                      sleep(3000L);
                      hero.showScreen(0);
                    }
                  }
                }
                catch (Exception localException2)
                {
                  // Decode failures escalate. The first retries the current position, the second
                  // sends the player to 1,1 on map 1109, and the third ends the session.
                  // errorCount is reset only by a successful load.
                  errorCount++;
                  if (errorCount <= 1) {
                    hero.gameMap.release();
                    nextPosX = posX;
                    nextPosY = posY;
                    nextMapId = mapId;
                    netState = 101;
                  } else if (errorCount <= 2) {
                    hero.gameMap.release();
                    nextPosX = 1;
                    nextPosY = 1;
                    nextMapId = 1109;
                    netState = 101;
                    statusText = "地图信息出错,被传送回出生地！";
                  } else {
                    hero.gameMap.release();
                    showMessage("地图信息错误，请联系我们的客服！");
                    running = false;
                    screenState = 9999;
                    sleep(3000L);
                    hero.showScreen(0);
                  }
                }

                // Runs after every pass of this state, success or failure, so each map attempt
                // takes about five seconds including the loop's own 500 ms.
                sleep(4500L);
                break;
              case 102:
                requestSave();
                sleep(1000L);
                break;
              case 103:
                requestLogout();
                sleep(1000L);
                Hero.shutdown();
                break;
              case 313:
                hero.battle.sendTeam(messageTable);
                break;
              case 314:
                hero.battle.pack(String.valueOf(fightId));
                fightId = 0;
                refreshPlayer();
                break;
              case 316:
                hero.battle = new Battle(hero);
                // Fires on the 21st pass. At 500 ms here plus 500 ms at the loop end, that is
                // about every 21 s.
                pollCounter++;
                if (pollCounter > 20) {
                  pollCounter = 0;
                  hero.battle.pollFight(fightId);
                }
                sleep(500L);
                break;
              case 317:
                // Counters reset above 6 fire every seventh pass, about every 7 s at one second
                // per pass.
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  hero.battle.findPK(fightId);
                }
                sleep(500L);
                break;
              case 318:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  hero.battle.findPK1(fightId);
                }
                sleep(500L);
                break;
              case 319:
                if (networkBusy == 0) {
                  usePillowItem(actionType, targetName);
                  if (screenState == 33) {
                    endFight();
                    hero.battle.inBattle = false;
                    pollCounter = 0;
                    clearTarget();
                    hero.battle.locked = false;
                    break;
                  }
                  if (screenState == 32) {
                    // Damage: enemy attack minus a tenth of the player's defence, scaled by level difference
                    int damage = hero.screen.collisionGrid[0][1] - (hero.screen.baseStats[7] + hero.screen.equipStats[7] + hero.screen.bonusStats[7]) / 10
                      < 0 ? 1
                      : (hero.screen.collisionGrid[0][1]
                      - (hero.screen.baseStats[7] + hero.screen.equipStats[7] + hero.screen.bonusStats[7]) / 10)
                      * (10 - (hero.screen.level - hero.screen.collisionGrid[0][3])) / 10;

                    hero.battle.damage = damage;
                    // Catches the zero or negative results of the formula, so every hit does at
                    // least 1.
                    if (hero.battle.damage <= 0) {
                      hero.battle.damage = 1;
                    }
                    hero.battle.inBattle = true;
                    hero.battle.attacking = true;
                    startAttack();
                  }
                  break;
                }
                // When busy, the action is dropped rather than retried, and the user is told.
                netState = 0;
                showMessage("网络正在使用中，请稍后尝试！");
                break;
              case 320:
                hero.screen.screenState = 1;
                hero.updateForm = null;
                hero.battle.finishFight(collisionGrid[0][4], fightResult);
                refreshPlayer();
                inMap = true;
                break;
              case 321:
                hero.battle.return_battle();
                refreshPlayer();
                inMap = true;
                // The default branch sees this and moves the player to 1,1 on map 1109 once, since
                // inMap is set as well.
                returnToSpawn = true;
                try
                {
                  hero.gameState.playerImage = Image.createImage("/image/player.png");
                  hero.gameState.altImage = Image.createImage("/image/009.png");
                  break;
                } catch (Exception localException3) {
                  break;
                }
              case 322:
                requestFightLog();
                break;
              case 323:
                hero.battle = new Battle(hero);
                hero.battle.startPk(pkTargetId, pkMode);
                break;
              case 324:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  hero.battle.getPKmessage();
                }
                sleep(500L);
                break;
              case 327:
                requestSkills();
                break;
              case 328:
                requestEquipment();
                break;
              case 329:
                requestStore();
                break;
              case 330:
                requestTrade();
                break;
              case 331:
                shopUse(targetName);
                break;
              case 333:
                buyItem(count);
                break;
              case 334:
                sellItem(count);
                break;
              case 335:
                sanlive();
                break;
              case 336:
                requestHeal();
                break;
              case 337:
                requestUpgrade();
                break;
              case 338:
                requestTeam();
                break;
              case 340:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    clientCheckCPK();
                  }
                }
                break;
              case 341:
                if (networkBusy == 0) {
                  bgetCPK();
                }
                break;
              case 342:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    clientCheckCPK_Start();
                  }
                }
                break;
              case 343:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    clientCheckCPK_Result();
                  }
                }
                break;
              case 344:
                if (networkBusy == 0) {
                  bgetCpksuilt(messageTable);
                }
                break;
              case 345:
                if (networkBusy == 0) {
                  bCpkLost();
                }
                break;
              case 346:
                if (networkBusy == 0) {
                  bCpkWin();
                }
                break;
              case 347:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    clientCheckCPK_Start1();
                  }
                }
                break;
              case 380:
                reportAppError(reportText);
                sleep(500L);
                break;
              case 381:
                if (networkBusy == 0) {
                  // Runs only when networkBusy is 0; otherwise netState stays 381 and the request
                  // is tried on the next pass.
                  userInfo = fichUserInfo(targetUserId);
                  userInfo[0] = ("ID：" + userInfo[0]);
                  userInfo[1] = userInfo[1];
                  // The sex flag must be read before slot 2 is overwritten with the level from
                  // slot 3. "0" maps to male, anything else to female. The result needs at least
                  // eight entries.
                  String sex = userInfo[2].equals("0") ? "男" : "女";
                  userInfo[2] = ("等级：" + userInfo[3]);
                  userInfo[3] = ("性别：" + sex);
                  userInfo[4] = ("力量：" + userInfo[4]);
                  userInfo[5] = ("敏捷：" + userInfo[5]);
                  userInfo[6] = ("体力：" + userInfo[6]);
                  userInfo[7] = ("智力：" + userInfo[7]);
                  screenState = 882;
                  netState = 0;
                }
                break;
              case 382:
                checkTeam();
                sleep(500L);
                break;
              case 444:
                System.out.println("(0)" +
                  Integer.parseInt(selectedCode));
                System.out.println("(1)" +
                  targetName);
                System.out.println("(2)" +
                  giftAmount);
                System.out.println("(3)" +
                  giftMessage);

                System.out.println("NetStste==444send");

                String giftResponse = hero.serverLink.httpPostBulletin("ioCent",
                  String.valueOf(hero.screen.serverId), "1", "ok|04|" +
                  Integer.parseInt(selectedCode) + "|" +
                  targetName + "|" +
                  giftAmount + "|" +
                  giftMessage, "hero2",
                  "getPresent", userToken, hero.screen.sessionKey);

                System.out.println("netBPGameNPC:::rs :::1" + giftResponse);
                if (giftResponse != null) {
                  if (giftResponse.startsWith("ok")) {
                    // Code 5 deducts giftAmount from gold locally and mirrors the new total into
                    // propertyTable[0][1].
                    if (Integer.parseInt(selectedCode) == 5)
                    {
                      gold = gold - Integer.parseInt(giftAmount);
                      propertyTable[0][1] = ("" + gold);
                    }
                    String[] parts = ServerLink.splitString(giftResponse, '§');
                    showMessage(parts[0]);
                    screenState = 99;
                    menuIndex = 0;
                  } else if (giftResponse.startsWith("no")) {
                    String[] parts = ServerLink.splitString(giftResponse, '§');
                    showMessage(parts[0]);
                    screenState = 991;
                    menuIndex = 0;
                  }
                } else {
                  showMessage("赠送失败,请稍后再试！！");
                }

                // netState goes to 0 whatever the outcome, so the gift is sent once. A response
                // with neither prefix shows nothing.
                netState = 0;
                giftAmount = null;
                giftMessage = null;
                break;
              case 1000:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  sMatchStart();
                }
                sleep(500L);
                break;
              // Equality test: fires when the counter reaches exactly 50, about every 50 s.
              case 1001:
                pointCounter++;
                if (pointCounter == 50) {
                  cc_SendPoint();
                  pointCounter = 0;
                }
                sleep(500L);
                break;
              // 50 ms here plus 500 ms per pass, firing at 10, gives about 5.5 s between calls.
              case 4444:
                pollCounter++;
                if (pollCounter >= 10) {
                  addFriend("3");
                  pollCounter = 0;
                }

                Thread.sleep(50L);
                break;
              default:
                if (inMap) {
                  if (returnToSpawn) {
                    hero.gameMap.travelTo(1, 1, 1109);
                    returnToSpawn = false;
                  }
                  if ((netState != 100) && (netState != 101) && (screenState != 100)) {
                    pingCounter++;
                    if ((chatOpen) && (pingCounter % 3 == 0)) {
                      pollChat();
                    }

                    // Each idle pass sleeps 100 ms here plus 500 ms at the loop end. The ping goes
                    // out at pass 21 (about 12.6 s). keyPressed(1) follows ten passes later (about
                    // 6 s), when the counter resets. Chat is polled every third pass, about every
                    // 1.8 s.
                    if ((pingCounter > 20) && (screenState != 13) && (!pingSent)) {
                      addFriend("0");
                      pingSent = true;
                    } else if ((pingCounter > 30) && (pingSent)) {
                      hero.gameState.keyPressed(1);
                      pingCounter = 0;
                      pingSent = false;
                    }
                  }
                }
                sleep(100L);
                break;
              }
            sleep(500L);
          }
          return;
        }
        catch (Exception localException4) {
          localException4.printStackTrace();
          return;
        }
      }
    };
    this.networkThread.start();
  }

}
