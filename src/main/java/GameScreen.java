/*
 * Runs the game's main full-screen canvas. It paints whichever screen screenMode names, turns key
 * presses and form commands into changes of that state, and hands every server exchange to a
 * background loop by writing a code into nextAction. Three threads share the fields. The display
 * thread calls paint, keyPressed and commandAction. renderThread runs run(), which animates the
 * current screen and repaints. commandHandler passes about every half second and dispatches on
 * nextAction to methods that post through hero.serverLink and then mostly set nextAction to 0 or
 * to a follow-up polling state. A session goes from the title screen (100) through the login form
 * to state 100 (login) and state 101 (map download), then to screen 1, the map, from which the
 * menu, battles, guide and chat screens are reached. Messages go through showMessage, which sets
 * errorState; paint then draws a panel over the screen, and run clears it after about four
 * seconds.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class GameScreen extends FullCanvas implements CommandListener, Runnable {
    boolean busy = false;
    int tickCount = 0;
    int cursor;
    String[] menuItems = null;
    /**
     * True while a team battle started by updateAutoFight is running. While it is set, checkTeam
     * leaves teamMembers alone so the battle's HP columns are not replaced, and settleWin and
     * settleLost set it back to false.
     */
    boolean chatOpen = false;
    boolean visible = true;
    String message = "";
    /**
     * Left edge of the screen-1 message ticker. run moves it 5 px left on every 150 ms tick and
     * puts it back at 128 when the message is cleared.
     */
    int messageTickerX = 128;
    /**
     * Decides what row 0 of the inventory screen (99) does. True reloads the carried items from
     * the server (state 13); false shows the cached altItems list (991) at once. The gift
     * confirmation and the empty-item refusal both set it to true.
     */
    boolean canExit = true;
    boolean busy2;
    boolean confirmed = false;
    int mapOffset;
    /**
     * Non-zero refuses the system tab's return-to-spawn row, with its own message when neither the
     * team nor the PK condition applies.
     */
    int killFlag;
    int enemyTemplateRow;
    boolean inTeam;
    boolean animating = true;
    /**
     * run does its per-screen work only while this is true; while it is false, the render loop
     * does no screen updates.
     */
    boolean moveX = true;
    boolean dirty2 = false;
    /**
     * Amount tied to the player's PK request. It is sent with the PK polls (316 to 318), with
     * state 314 and with exitPK, and any non-zero value counts as a pending PK. While it is
     * non-zero the map refuses NPC 16, the PK NPCs and return-to-spawn; state 314 and exitPK set
     * it back to 0.
     */
    int pendingAmount = 0;
    // the battle's status icon, loaded on first use from /image/ac.png
    Image hpIcon;
    // non-zero skips reloading the battle sprites
    int arriveFlag;
    // guild and city that network state 35 sends in its city-war request
    String pkTeam;
    String pkCity;
    // the player's action and its parameter, sent with the position
    int actionType;
    int actionParam;
    Image menuBarImage;
    Image menuItemImage;
    /**
     * The PK opponent as strings: id, name, sex ("0" male) and class 1..3.
     */
    String[] pkOpponent = {"0", "0", "0", "1"};
    /**
     * Line height of the small monospace font. List painters space rows fontHeight + 2 apart, and
     * the popups use + 5 or + 10.
     */
    int fontHeight;
    int guideLastIndex;
    Image bgImage;
    Image barImage;
    Image alertIcon;
    Image menuImage;
    Image backgroundImage;
    Image buttonImage;
    Image teamFlagImage;
    Image levelUpIcon;
    Image menuSignImage;
    Image badgeImage;
    Image choiceSign1;
    Image choiceSign2;
    Image smallMenuImage;
    Image manPlayImage;
    Image button1Image;
    Image button2Image;
    Image handImage;
    Image arrowHorizImage;
    Image arrowVertImage;
    Image targetSignImage;
    Image bunImage;
    Image bunBoxImage;
    Image bunBackImage;
    /**
     * Sent as the last field of the match-result request (state 1001).
     */
    int cityLevel;
    int animFrame;
    /**
     * Mini-game kind from field 0 of the image download reply. 0 loads the four card images and
     * paints cards on screen 778; 1 loads the three bun images and paints the grid.
     */
    int columnCount;
    /**
     * Number of FIRE presses on screen 778. submitCityReward sends it as the score and sets it
     * back to 0 when the server answers "ok".
     */
    int pendingReward;
    int pendingTask;
    /**
     * Public chat text scrolled along the bottom of screen 1 while messageType is 0. formatRows
     * builds it from dataTable, and run sets it to null once it has scrolled out.
     */
    String chatTickerText;
    /**
     * Public chat rows in the three-column shape formatRows reads: column 1 is printed first,
     * column 0 in brackets after it, then column 2. The chat tab's public message view (inputMode
     * 5) shows the same table.
     */
    String[][] dataTable;
    /**
     * Label table of 42 entries indexed by NPC id, so the guide list and the map overview use it
     * only for ids below 42. Some entries are empty or plain numbers.
     */
    String[] categoryNames = {"", "\u5356\u836f", "\u6b66\u5668", "\u9632\u5177", "\u5b9d\u7269", "\u4fa0\u5ba2", "\u672f\u58eb",
            "\u6cd5\u5e08", "(\u4fa0)\u6280", "(\u672f)\u6280", "(\u6cd5)\u6280", "\u5e2e\u6d3e", "\u5e2e\u7ba1", "13",
            "14", "\u5e2e(\u4efb)", "\u533b\u751f", "", "\u666e(\u4efb)", "\u7ec4(\u4efb)", "\u4ed3\u5e93",
            "\u94f6\u884c", "\u4ecb\u7ecd", "\u4f7f\u7528", "\u7a0e\u7387", "\u53d1\u516c\u544a", "\u770b\u516c\u544a",
            "\u57ce\u5e02\u4fe1\u606f", "\u5e02\u573a\u7ba1\u7406", "\u5e02\u573a\u5de1\u67e5", "", "\u6bd4\u8d5b", "",
            "", "", "\u6a35\u592b", "\u6e14\u592b", "\u91c7\u836f", "\u77ff\u5de5", "\u5e84\u4e3b", "\u94c1\u5320",
            "\u5e02\u573a\u7ba1\u7406"};
    /**
     * Exit rows from gameMap.collectExits for the guide. When an exit is chosen, column 2 times 16
     * becomes the target x and column 1 times 8 the target y.
     */
    String[][] exitRoutes = null;
    String[] menuLabels = null;
    /**
     * Guide screen (2000) state. menuLevel is the top row (0 NPCs, 1 exits, 2 map overview),
     * guideOption the show/close choice, and pageIndex the entry in the list. menuOpen,
     * guideOptionsOpen and guideListOpen name the nested view that is active, and the key handlers
     * move between them keeping one of them true at a time.
     */
    int menuLevel = 0;
    int guideOption = 0;
    int pageIndex = 0;
    boolean menuOpen = true;
    boolean endFlag = false;
    boolean guideOptionsOpen = false;
    /**
     * updateAutoFight starts a solo encounter only while this is 0.
     */
    int cooldown = 0;
    /**
     * Pixel position of the guide's target sign (paintDirectionArrow direction 9), set when an NPC
     * or an exit is chosen; guideOn says whether guiding is active.
     */
    int guideTargetX = 0;
    boolean guideOn = false;
    /**
     * Which arrow paintDirectionArrow draws. 1 to 8 place an arrow frame around the given point, 9
     * draws the target sign at guideTargetX and guideTargetY, and any other value draws nothing.
     */
    int arrowDir = 0;
    int guideTargetY;
    private Form inputForm = null;
    private TextField firstField = null;
    private TextField secondField = null;
    private int inputType;
    private TextField thirdField = null;
    private Command inputOkCommand = null;
    private Command inputBackCommand = null;
    private String firstInput = null;
    private String secondInput = null;
    Hero hero;
    Font font;
    Thread commandHandler;
    Thread gameThread;
    int lastAction = 0;
    int screenWidth = 0;
    /**
     * Twelve stats from login field 22. The effective value of a stat is baseStats[i] +
     * bonusStats[i] + bonusStats2[i]. Going by the points screen and the caps, index 0 is
     * strength, 1 wisdom, 2 physique, 3 agility, 4 attack, 5 max MP, 6 max HP and 7 defence.
     */
    int[] baseStats;
    /**
     * Second stat layer, from login field 23, with the same indices as baseStats.
     */
    int[] bonusStats;
    /**
     * Third stat layer, from login field 24. equipGoods and unequipGoods replace it with the stat
     * list the server sends back.
     */
    int[] bonusStats2;
    /**
     * Equipped items, three columns per row, from login field 25. Column 0 is the item id, "0" for
     * an empty slot, and column 2 is the text shown in the detail panel.
     */
    String[][] equippedItems;
    /**
     * Items of itemMode 2 to 5, eleven columns each: 0 id, 1 count, 4 required class, 7 required
     * level and 10 required sex ("2" means any). For gold the table is replaced by a single row
     * whose column 1 is the gold total.
     */
    String[][] bagItems;
    /**
     * Items of itemMode 1, in the same eleven-column layout. Column 6 holds the colon-separated
     * amounts and column 9 the matching "hp"/"mp" tags, which applyItemEffects reads.
     */
    String[][] altItems;
    /**
     * Skills from loadSkills, thirteen columns each, with column 6 shown in the detail panel. Null
     * means the list has to be fetched again, and LEFT out of the tab sets it to null.
     */
    String[][] skillList;
    /**
     * Login field 17. Most requests send it as their last key, next to sessionKey2 from field 27.
     */
    String sessionKey;
    String nickname;
    /**
     * Player id from login field 20. It is sent as the user field of each request and compared
     * with the gift target, so a gift to oneself is refused.
     */
    int userId;
    int sex;
    int level;
    int expCurrent;
    int expMax;
    int defense;
    /**
     * Class 0 to 3 from login field 6. 0 means no class, which refuses skills, teams, PK fights,
     * equipment and solo encounters. The value also chooses the class text on the character tab
     * and must match column 4 of an item before it can be equipped.
     */
    int attribType = 1;
    /**
     * Status code from login field 7, shown on the character tab. 0, 1 and 2 each have a text;
     * other values show an empty status.
     */
    int attackBonus;
    int hp;
    int currentMp;
    int tileIndex;
    int gold;
    /**
     * Guild standing from login field 15: 0 is no guild, -1 an application in progress, above 0 a
     * member. It is sent as the guild selector with guild chat, guild messages and the mini-game
     * requests.
     */
    int guildRank = 1;
    String guildName;
    String guildTitle;
    int rankPoints;
    int chatChannel = 0;
    String[][] friendList;
    /**
     * Help line scrolled along the bottom of the points screen (13).
     */
    String attributeHelpText = "\u52a0\u529b\u91cf\u8bf7\u63091\u952e\uff0c\u654f\u6377\u63092\u952e\uff0c\u667a\u529b\u63093\u952e\uff0c\u4f53\u529b\u63094\u952e";
    /**
     * Accepted tasks from loadAcceptedTasks, four columns per row, with column 3 as the detail
     * text. A null table or tasksDirty makes RIGHT on the task tab fetch them (state 338).
     */
    String[][] acceptedTasks;
    /**
     * 1 means private mail is waiting. Screen 1 then blinks the mail icon and '#' opens the mail
     * list; any other value makes '#' report that there is no mail.
     */
    int alertState = 0;
    int buyCount = 0;
    int frameStep = 4;
    /**
     * Start records of the downloaded image groups inside the serverImageName store, set by
     * parseGameData. Each group begins where the previous one ends, and animImageStart is the
     * first battle-sprite record that reloadImages reads.
     */
    int firstImage = 0;
    int secondImageStart = 0;
    int thirdImageStart = 0;
    int animImageStart = 0;
    /**
     * True while a movement key is held on screen 1. The key handlers set it and keyReleased
     * clears it, and paint hides the status bars and icons while it is true.
     */
    boolean isTrading = false;
    /**
     * While true, screen 1 ignores movement keys, and run instead moves the map one step in
     * frameStep's direction on every 150 ms tick.
     */
    boolean locked = false;
    int mapX;
    int itemIndex;
    int mapY = 0;
    /**
     * Map and tile to load on the next map download (state 101). They are copied into mapX, mapY
     * and tileIndex only once the download decodes, and set back to the current map or the spawn
     * point when decoding fails.
     */
    int nextMapX = 0;
    int nextMapY = 0;
    /**
     * Per-group image counts from parseGameData: [0] ground images, [1] item images, [2] to [5]
     * the record groups. A zero in [5] turns random encounters off.
     */
    int[] imageCounts = null;
    /**
     * Raw payloads of the map download: slot 0 the tile map, slot 1 the entries, then the images.
     * parseGameData sizes it, and state 101 frees it slot by slot as it decodes.
     */
    byte[][] mapChunks = null;
    int downloadProgress = 0;
    /**
     * When set, the waiting screen prints it followed by a hint line.
     */
    String downloadPath = null;
    /**
     * Width in pixels of the waiting screen's fill bar. run adds 10 every 500 ms while a blocking
     * action is pending and wraps to 0 after 130.
     */
    int animPhase = 0;
    /**
     * Set when points can be spent. Screen 1 then shows the level-up icon and '*' may open the
     * points screen; FIRE on that screen clears it.
     */
    boolean levelUpPending;
    /**
     * Points placed on the points screen (13) but not yet sent. upgradeAttributes sends all four
     * and sets them to 0 when the server accepts them.
     */
    int addedStrength;
    int addedAgility;
    int addedWisdom;
    int addedPhysique;
    int freePoints = 0;
    Random random = new Random();
    /**
     * Id of the item the current inventory or equipment action works on. The use, report, equip,
     * unequip and drop requests send it.
     */
    String goodsId;
    /**
     * Inventory category as a string, "1" to "5", chosen from rows 0 to 4 of screen 99. "1" lists
     * altItems, "2" to "4" list bagItems and "5" is gold. loadGoods and the gift request send it
     * to the server.
     */
    String itemMode;
    /**
     * Slot code for the equip and unequip requests, 1 or 2.
     */
    int count;
    /**
     * Tick counter shared by many animations. run advances it on most screens, the battle phases
     * compare and reset it, and showMessage sets it to 0 so a new message panel gets its full four
     * seconds.
     */
    int dialogPos;
    /**
     * updateAutoFight starts a solo encounter only while this is below 25. settleWin sets it to 19
     * and loadImages to 0.
     */
    int autoTimer;
    /**
     * 50 ms ticks spent on screen 778; at 800 the score is submitted.
     */
    int idleTicks;
    int chatTickerX = 176;
    int currentPage;
    /**
     * Text of the panel paint draws while errorState is set. showMessage writes it, and so do the
     * guild refusals in keyPressed.
     */
    String errorMessage;
    /**
     * Sub-state inside the current menu tab. 0 means the tab list has focus, 1 the tab's first
     * list, and higher values the tab's nested views, for example 2 to 4 on the team tab and 2 to
     * 6 and 8 on the chat tab.
     */
    int inputMode;
    /**
     * Flipped between 0 and 1 on every menu paint, so the tab pointer alternates between two
     * images.
     */
    int cursorToggle;
    int nextTileIndex;
    /**
     * On the team tab this is the selected member row. UP and DOWN move it in the member view, the
     * kick, message and add-friend actions read teamMembers[cursorBlink], and kickTeam maps 1 to
     * role B and 2 to role C.
     */
    int cursorBlink;
    int enemyCount;
    /**
     * Rows of the system tab. FIRE on rows 0 to 6 opens, in order, help, the name-label switch,
     * the ticker switch, the error-report box, return to spawn, save (382) and exit (103).
     */
    String[] helpMenuItems = {"\u5e2e\u52a9", "\u4eba\u540d\u663e\u793a\u5f00\u5173", "\u6eda\u52a8\u4fe1\u606f\u5f00\u5173",
            "\u9519\u8bef\u4e0a\u62a5", "\u8fd4\u56de\u51fa\u751f\u5730", "\u4fdd\u5b58\u6570\u636e",
            "\u9000\u51fa\u6e38\u620f"};
    /**
     * Two rows shared by both switches: row 0 turns the setting on and row 1 turns it off.
     */
    String[] switchOptions = {"\u5f00\u542f", "\u5173\u95ed"};
    /**
     * Help text shown on the system tab's help view.
     */
    String welcomeText = "\u6b22\u8fce\u8fdb\u5165\u516d\u9053\u82f1\u96c4\u4e8c\uff0c\u6e38\u620f\u5feb\u6377\u952e\u201c0\u201d\u83b7\u53d6\u516c\u804a\u4fe1\u606f\uff0c\u201c7\u201d\u67e5\u8be2\u5f53\u524d\u5730\u56fe\u7684\u73a9\u5bb6\uff0c\u201c*\u201d\u8fdb\u5165\u52a0\u5c5e\u6027\u70b9\u754c\u9762\uff08\u5f53\u51fa\u73b0\u5347\u7ea7\u63d0\u793a\uff09\uff0c\u201c#\u201d\u67e5\u770b\u5bc6\u4fe1";
    /**
     * 0 shows the public chat ticker on screen 1 and 1 hides it; the system tab's ticker switch
     * sets it.
     */
    int messageType;
    /**
     * Seven rows of the chat tab. FIRE maps row 0 to the public chat box, 1 to the friend list
     * (state 11), 2 to the add-friend form, 3 to private mail (45), 4 to the guild message box, 5
     * to guild messages (43) and 6 to the public message view.
     */
    String[] chatMenuItems = {"\u53d1\u9001\u516c\u804a\u4fe1\u606f", "\u597d\u53cb\u5217\u8868", "\u6dfb\u52a0\u597d\u53cb",
            "\u67e5\u770b\u5bc6\u4fe1", "\u53d1\u9001\u5e2e\u4f1a\u4fe1\u606f", "\u67e5\u770b\u5e2e\u4f1a\u4fe1\u606f",
            "\u67e5\u770b\u516c\u804a\u4fe1\u606f"};
    String[] inventoryMenuItems = {"\u8eab\u4e0a\u7269\u54c1", "\u8eab\u4e0a\u88c5\u5907"};
    /**
     * Five rows of the team tab: create (31), join by id, leave (37), team status and disband
     * (329).
     */
    String[] guildMenuItems = {"\u7533\u8bf7\u7ec4\u961f", "\u52a0\u5165\u961f\u4f0d", "\u9000\u51fa\u7ec4\u961f",
            "\u961f\u4f0d\u72b6\u6001", "\u89e3\u6563\u961f\u4f0d"};
    /**
     * The leader's actions on a chosen member (team tab, inputMode 4): kick (330), send a message,
     * and add as a friend (47).
     */
    String[] mailMenuItems = {"\u8e22\u9664\u961f\u5458", "\u53d1\u9001\u4fe1\u606f", "\u52a0\u4e3a\u597d\u53cb"};
    /**
     * Actions on a chosen friend (chat tab, inputMode 6). Rows 0 and 1 open a message box and row
     * 2 deletes the friend (48).
     */
    String[] friendMenuItems = {"\u53d1\u9001\u79d8\u4fe1", "\u70b9\u5bf9\u70b9\u804a\u5929", "\u5220\u9664\u597d\u53cb"};
    /**
     * Private messages from state 45. Column 0 of row messageRow is a code: 100, 101 and 102 carry
     * a guild rank, a goods refresh and a gold amount, each read from column 2.
     */
    String[][] privateMessages = null;
    String[][] guildMessages = null;
    String inputText;
    String friendName;
    /**
     * True while a detail panel or confirmation is open in a menu view. The right soft key clears
     * it first, before it goes back out of the view.
     */
    boolean confirmPending;
    /**
     * Text box shared by every chat, message, team-join and error-report input. commandAction
     * decides what its OK does from screenMode, menuTab, inputMode and selectedRow.
     */
    TextBox chatBox;
    /**
     * OK and back commands, built anew each time a box or form opens. commandAction compares the
     * incoming command with these references, so they must be the ones added to the displayable on
     * show.
     */
    Command okCommand;
    Command backCommand;
    Form form;
    TextField fieldFriendId;
    /**
     * Id sent by requestAddFriend (state 47). It is filled from the add-friend form, a team member
     * or the map player list.
     */
    String pendingName;
    /**
     * While true, paint shows errorMessage in place of the screen, the render loop does nothing
     * but count it down, and FIRE's per-screen actions are skipped. run clears it after four
     * one-second ticks.
     */
    boolean errorState;
    /**
     * City-war id; "0" means no city war. Any other value refuses item use, team creation, point
     * spending and NPCs 90 and 91, and is sent with the city-war requests. resetPk sets it back to
     * "0".
     */
    String attackTeamId = "0";
    /**
     * Id of the current city fight, taken from applyCityPk or fetchPk and sent with the start and
     * result polls.
     */
    String cpkId = "0";
    /**
     * City-war side, "1" or "2". loadCityInfo and checkPkResult choose the next polling state from
     * it: side 1 keeps applying and checking (347, 342), side 2 waits on fetchPk (341).
     */
    String battleRole = "0";
    /**
     * One row of five ints; loadCityInfo fills columns 0 to 3 from the city reply.
     */
    int[][] bagGrid = new int[1][5];
    /**
     * Four strings that describe the city fight, filled from the start reply before the fight
     * screen opens.
     */
    String[] cpkParams = {"0", "0", "0", "0"};
    /**
     * Battle sprites built by reloadImages from the downloaded records; loadImages drops them.
     */
    Image[] animFrames;
    int[] counters = {0, 0, 0};
    /**
     * Sent together with pkMode by the PK request (state 323).
     */
    int mp;
    int mp2;
    /**
     * Three rows of five ints from parseGameData; an encounter copies one row into every
     * enemyStats row.
     */
    int[][] monsterTemplates;
    /**
     * One row per enemy. Column 0 is HP, which damage lowers and at or below 0 means dead; 1 is
     * attack; 3 is the level used by the damage formula; 4 is sent with the PvE win.
     */
    int[][] enemyStats;
    String teamId;
    /**
     * "A" for the leader, "B" and "C" for the members on rows 1 and 2, and "" when not in a team.
     * Only the leader may kick or disband, and only an empty role gets solo encounters.
     */
    String partyRole = "";
    boolean isSpecial;
    /**
     * Team table with nine columns per row, parsed from replies with '*' and '#' separators. A row
     * whose column 0 is "no" is an empty place. Column 3 is HP (and may also be "no"), 4 max HP, 6
     * defence and 8 level, and the battle code reads three rows.
     */
    String[][] teamMembers;
    /**
     * Skill data that states 313 and 344 pass to the server.
     */
    String[][] messageTable;
    int messageCount = 0;
    boolean fightDone;
    boolean goodsLoaded;
    boolean endFlag2;
    /**
     * Passed by state 33 to loadSkills. 2 ends with nextAction 0; any other value continues to
     * state 317.
     */
    int attackType = 2;
    /**
     * Cursor row in whichever list the current screen shows. Many transitions reset it to 0, and
     * several handlers use it directly as an array index.
     */
    int selectedRow = 0;
    int listOffset = 0;
    /**
     * Which screen paint, the key handlers and run act on. Values used here: 100 title, 1 map, 2
     * shop, 11 menu, 13 points, 16 and 18 NPC dialogue, 31 to 35 battles, 88 map players, 99
     * inventory, 991 item list, 992 item actions, 103 saving, 444 one-to-one chat, 777 team
     * choice, 778 mini game, 881 and 882 player actions and details, 2000 guide and 9999 session
     * over.
     */
    int screenMode = 100;
    /**
     * Work code for commandHandler. The display thread writes it to ask for network work, and the
     * handler's methods set it to 0 or to the next polling state. paint, run and keyPressed each
     * keep their own list of codes that leave the screen usable; any other non-zero code shows the
     * waiting animation.
     */
    int nextAction = 0;
    private Form reportForm = null;
    private TextField reportNameField = null;
    private TextField reportTimeField = null;
    private TextField reportPlaceField = null;
    private TextField reportDetailField = null;
    private Command reportOkCommand = null;
    private Command reportBackCommand = null;
    private String reportName;
    private String reportTime;
    private String reportPlace;
    private String reportDetail;
    private String reportText;
    private Form registerForm = null;
    private TextField accountField = null;
    private TextField passwordField = null;
    private ChoiceGroup genderChoice = null;
    private ChoiceGroup professionChoice = null;
    private ChoiceGroup serverChoice = null;
    private Command registerOkCommand = null;
    private Command registerBackCommand = null;
    private int registerStep = 0;
    private String accountText = "";
    private String passwordText = "";
    private String genderText = "";
    private String professionText = "";
    /**
     * Name of the record store that receives the map download; parseGameData's record numbers and
     * reloadImages both refer to it.
     */
    String serverImageName = "serverImage";
    Alert alert = null;
    Form infoForm = null;
    private Image logoImage = null;
    private Image titleImage = null;
    private Image loadingImage = null;
    private Image loadingBarImage = null;
    private Image splashImage = null;
    private Image promptImage = null;
    public Image statusIcon = null;
    public Image teamIcon = null;
    public Image mailIcon = null;
    public Image friendIcon = null;
    public Image guildIcon = null;
    public Image shopIcon = null;
    public Image taskIcon = null;
    public Image mapIcon = null;
    public Image systemIcon = null;
    String mapLabel = null;
    int npcCount;
    String[] actionLabels;
    String[][] npcTable = null;
    int npcIndex = 0;
    /**
     * Outgoing one-to-one chat lines. Slot 0 is not used: commandAction stores the newest line at
     * messageCount, and sendChat("3") sends slot 1 and moves the rest up.
     */
    String[] messageQueue = new String[10];
    /**
     * Eight one-column rows of the one-to-one chat view. Row 0 is left alone, and rows 1 to 7 hold
     * the latest lines with the newest in row 1.
     */
    String[][] chatLines = new String[8][1];
    private int scrollOffset = 0;
    /**
     * Five category rows listed on the inventory screen (99); the row chosen there becomes
     * itemMode 1 to 5.
     */
    String[][] itemCategories = {{"[\u836f\u54c1]", ""}, {"[\u6b66\u5668]", ""}, {"[\u9632\u5177]", ""},
            {"[\u7279\u6b8a\u7269\u54c1]", ""}, {"[\u91d1\u5e01]", ""}};
    int categoryCursor;
    boolean scrolling = false;
    int scrollStep = 0;
    private String pendingCommand = null;
    private boolean firstRun = true;
    /**
     * How far the slide panels have opened, 0 to 78 in steps of 13. While it is below 78, animated
     * is false and keys are ignored.
     */
    public int frameCount = 0;
    public boolean animated = true;
    /**
     * Notice text. When it is set at map load it becomes pendingKey, and while autoMoving is on it
     * is drawn as a panel on screen 1.
     */
    public String pendingNotice = null;
    /**
     * While true, screen 1 draws pendingNotice, movement keys are ignored, and FIRE goes back to
     * the title and clears the pending state.
     */
    public boolean autoMoving = false;
    /**
     * 1 while a city-war, lookup or mini-game request is in flight. Several states act only when
     * it is 0 and otherwise try again on the next pass.
     */
    public int networkBusy = 0;
    public String sessionKey2 = null;
    /**
     * Failed attempts at the current login or map download. The first failure retries and the
     * second ends the session; each success resets it to 0.
     */
    public int loginRetries = 0;
    public int mapRetries = 0;
  boolean pingSent = false;
  int targetUserId;
  /**
   * Eight display lines for screen 882, built by state 381 from the player lookup.
   */
  String[] userInfo = null;
  boolean firstDraw = true;
  boolean showTip = true;
  boolean keyHeld;
  /**
   * Set after a lost PvE fight; the handler's idle branch then travels once to map 1,1, tile 1109.
   */
  boolean returnToSpawn = false;
  int pkMode;
  boolean dialogShown;
  boolean drawPlayer = true;
  /**
   * When false, the command loop keeps running and sleeping but skips every state.
   */
  boolean networkEnabled = true;
  /**
   * Keeps commandHandler looping; it is cleared when the session ends.
   */
  boolean running = false;
  /**
   * Sent with the PvE win (state 320).
   */
  int fightResult;
  Image iconImage;
  Image panelImage;
  Image borderImage;
  Thread renderThread;
  int screenHeight = 0;
  /**
   * Progress text during login and map download.
   */
  String statusText = null;
  /**
   * Shared counter that spaces out the polling states. Each pass adds 1, and the request goes out
   * once it passes that state's limit (6 or 20), after which the counter restarts at 0.
   */
  int pollCounter;
  int pingCounter;
  /**
   * Passes spent in state 1001; the match result goes out on the fiftieth.
   */
  int pointCounter;
  Form com;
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
  /**
   * True once a map has loaded; the idle branch pings and polls only after that.
   */
  boolean inMap = false;
  public int noticeOffset = 0;

  /**
   * Loads the shared images in order. An IOException stops the sequence, so every image after the
   * failing one stays null; some painters load missing images again when they find null. It then
   * builds the view, renderer and map for hero, starts renderThread on run() and starts
   * commandHandler last.
   */
  GameScreen(Hero hero) {
    try {
      this.bgImage = Image.createImage("/image/t.png");
      this.alertIcon = Image.createImage("/image/msg.png");
      this.teamFlagImage = Image.createImage("/image/zdbz.png");
      this.levelUpIcon = Image.createImage("/image/uplive.png");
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
      this.choiceSign1 = Image.createImage("/image/choicesign1.png");
      this.choiceSign2 = Image.createImage("/image/choicesign2.png");
      this.bottomBarImage = Image.createImage("/image/Menu6.png");
      this.smallMenuImage = Image.createImage("/image/smallmenu.png");
      Image.createImage("/image/updataImage.png");
    } catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }

    this.hero = hero;
    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // fontHeight takes the font line height and screenHeight the canvas height. gameMap.initView
    // receives screenHeight as the height.
    this.fontHeight = this.font.getHeight();
    this.screenHeight = getHeight();
    this.screenWidth = getWidth();
    // heroView and renderer must exist before the first paint; the map is created only after
    // tileIndex is reset.
    hero.heroView = new HeroView(hero);
    hero.renderer = new ScreenRenderer(hero);

    this.tileIndex = 0;
    hero.gameMap = new GameMap(hero);

    // renderThread starts before there is a session; run only animates and repaints, so it needs
    // no login data.
    this.renderThread = new Thread(this);
    this.renderThread.start();

    // Must be set before commandHandler starts, or the loop exits on its first check. The render
    // thread is already started by this point.
    this.running = true;
    // Background network loop: dispatches on nextAction while running
    this.commandHandler = new Thread()
    {
      public final void run()
      {
        try {
          while (running)
          {
            // networkEnabled gates the whole switch; while it is false, each pass only sleeps.
            if (networkEnabled) switch (nextAction)
              {
              // State 2 lets the shop run one step of its own on each pass.
              case 2:
                hero.shopScreen.processState();
                break;
              // These states have no network work of their own. The loop just waits until the key
              // handlers or a battle method move nextAction on.
              case 5:
              case 12:
              case 14:
              case 32:
              case 39:
              case 310:
              case 311:
              case 312:
                break;
              // Cases like this leave nextAction unchanged, so they run again on every pass unless
              // the called method moves nextAction on.
              case 11:
                loadFriends();
                break;
              // Loads the inventory list named by itemMode; loadGoods sets nextAction to 0 on
              // every path.
              case 13:
                loadGoods(itemMode);
                break;
              case 31:
                sendTeamState();
                break;
              case 33:
                loadSkills(attribType, attackType);
                break;

              case 34:
                // pkOpponent[0] is the first fight argument and starts as "0".
                hero.battle.killAdversary(pkOpponent[0], String.valueOf(pendingAmount));
                loadImages();
                break;
              case 35:
                // Runs only while no other request holds networkBusy; otherwise state 35 waits and
                // tries again on the next pass.
                if (networkBusy == 0) {
                  requestCityWar();
                }
                break;
              // Joining and leaving a team reset nextAction themselves.
              case 36:
                addTeam();
                break;
              case 37:
                exitTeam();
                break;
              case 38:
                hero.battle.ping();
                break;
              // States 42, 44 and 46 send public, guild and private text from inputText; 43 and 45
              // fetch guild and private messages.
              case 42:
                sendChat("0");
                break;
              case 43:
                processRequest("1");
                break;
              case 44:
                sendChat("1");
                break;
              case 45:
                processRequest("2");
                break;
              case 46:
                sendChat("2");
                break;
              // The add-friend request sends pendingName, and the add-friend form reference is
              // dropped.
              case 47:
                requestAddFriend(pendingName);
                com = null;
                break;
              case 48:
                deleteFriend();
                break;
              // State 49 sends one queued one-to-one line per pass until messageQueue[1] is empty.
              case 49:
                System.out.println("ok ----3");
                sendChat("3");
                System.out.println("ok ----4");
                break;

              case 100:
                // statusText is set only on the first attempt, so a retry keeps the busy text set
                // further down.
                if (loginRetries == 0)
                  statusText = "登陆中";
                try
                {
                  String platform;
                  String phoneModel;
                  // The phone model is the platform property up to its first '/'. For example
                  // "Model/1.0" sends "Model". With no '/', indexOf gives -1, substring throws,
                  // and "no" is sent.
                  if ((platform = System.getProperty("microedition.platform")) != null) {
                    try {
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
                  // Login payload: the account name and password, a fixed client string and the
                  // phone model. A null reply counts as a failed attempt below.
                  if ((response = hero.serverLink.postRequest("ioCent",
                    "10008", "1", "ok|06|" + hintText + "|63|" + loginPass + "|v2.1.0|110011|" + phoneModel, "hero2", "login", "12", "no")) != null)
                  {
                    // A reply shorter than two characters throws here and ends in the data-error
                    // branch below.
                    if (response.substring(0, 2).startsWith("ok")) {
                      // Reply fields are split on '§'. Fields 0 to 21 are single values (tile,
                      // sex, level, experience, gold and so on), 22 to 24 the three '|' stat
                      // lists, 25 the equipment table, 26 the team id and 27 the second session
                      // key. A parse failure in any field goes to the catch below and ends the
                      // session.
                      String[] arrayOfString = ServerLink.splitString(response, '§');
                      // The next* fields start from the login position, so the first map download
                      // (state 101) loads where the reply places the player.
                      tileIndex = Integer.parseInt(arrayOfString[0]);
                      nextTileIndex = tileIndex;
                      sex = Integer.parseInt(arrayOfString[1]);
                      level = Integer.parseInt(arrayOfString[2]);
                      expCurrent = Integer.parseInt(arrayOfString[3]);
                      gold = Integer.parseInt(arrayOfString[4]);
                      defense = Integer.parseInt(arrayOfString[5]);
                      attribType = Integer.parseInt(arrayOfString[6]);
                      attackBonus = Integer.parseInt(arrayOfString[7]);
                      hp = Integer.parseInt(arrayOfString[8]);
                      currentMp = Integer.parseInt(arrayOfString[9]);
                      Integer.parseInt(arrayOfString[10]);
                      nickname = arrayOfString[11];
                      mapX = Integer.parseInt(arrayOfString[12]);
                      nextMapX = mapX;
                      mapY = Integer.parseInt(arrayOfString[13]);
                      nextMapY = mapY;
                      guildName = arrayOfString[14];
                      guildRank = Integer.parseInt(arrayOfString[15]);
                      guildTitle = arrayOfString[16];
                      sessionKey = arrayOfString[17];
                      expMax = Integer.parseInt(arrayOfString[19]);
                      userId = Integer.parseInt(arrayOfString[20]);
                      rankPoints = Integer.parseInt(arrayOfString[21]);
                      String[] baseParts = ServerLink.splitString(arrayOfString[22], '|');
                      // Each stat array is always twelve long. A list with fewer parts leaves the
                      // rest at 0, and one with more parts throws and ends the login.
                      baseStats = new int[12];
                      for (int i1 = 0; i1 < baseParts.length; i1++) {
                        baseStats[i1] = Integer.parseInt(baseParts[i1]);
                      }
                      String[] equipParts = ServerLink.splitString(arrayOfString[23], '|');
                      bonusStats = new int[12];
                      for (int i1 = 0; i1 < equipParts.length; i1++) {
                        bonusStats[i1] = Integer.parseInt(equipParts[i1]);
                      }
                      String[] bonusParts = ServerLink.splitString(arrayOfString[24], '|');
                      bonusStats2 = new int[12];
                      for (int i1 = 0; i1 < bonusParts.length; i1++) {
                        bonusStats2[i1] = Integer.parseInt(bonusParts[i1]);
                      }
                      equippedItems = hero.serverLink.parseTable(arrayOfString[25], 3, '|', '*');
                      // The sum of slot 6 across the three stat arrays caps hp and slot 5
                      // caps currentMp; 100 + 20 + 5 caps HP at 125. This must follow the filling
                      // of all three arrays.
                      if (hp > baseStats[6] + bonusStats[6] + bonusStats2[6]) {
                        hp = baseStats[6] + bonusStats[6] + bonusStats2[6];
                      }
                      if (currentMp > baseStats[5] + bonusStats[5] + bonusStats2[5]) {
                        currentMp = baseStats[5] + bonusStats[5] + bonusStats2[5];
                      }
                      sessionKey2 = arrayOfString[27];
                      teamId = arrayOfString[26];
                      // The name and password copies are dropped once logged in; saveAccount
                      // stored them before the login was queued.
                      hintText = null;
                      loginPass = null;
                      accountName = null;
                      accountPassword = null;
                      hero.updateForm = null;
                      // The next pass downloads the map.
                      nextAction = 101;
                      loginRetries = 0;
                      // The title images are not needed after login.
                      bgImageCache = null;
                      buttonUp = null;
                      break;
                    }
                    // A response starting with neither prefix leaves nextAction at 100, so login is
                    // sent again on the next pass without counting toward loginRetries.
                    if (response.startsWith("no"))
                    {
                      // A "no" reply shows the server's text for 3 s, stops the loop and goes back
                      // to screen 0.
                      String[] arrayOfString = ServerLink.splitString(response, '§');
                      screenMode = 9999;
                      showMessage(arrayOfString[0]);
                      sleep(3000L);
                      running = false;
                      hero.showScreen(0);
                    }
                    break;
                  }
                  // A null reply is retried once. A second null in a row shows a busy message and
                  // ends the session.
                  loginRetries++;
                  if (loginRetries <= 1) {
                    nextAction = 100;
                    statusText = "网络繁忙，正在重新登陆！";
                    break;
                  }
                  screenMode = 9999;
                  showMessage("网络繁忙，请稍后登陆！");
                  sleep(3000L);
                  running = false;
                  hero.showScreen(0);
                  break;
                }
                catch (Exception localException1)
                {
                  // Any exception during login, including a bad field, ends the session with a
                  // data-error text.
                  screenMode = 9999;
                  showMessage("数据出错，请联系我们的客服！");
                  sleep(3000L);
                  running = false;
                  hero.showScreen(0);
                  break;
                }

              case 101:
                try
                {
                  if (loginRetries == 0)
                    statusText = "地图下载中";
                  String mapResponse;
                  // Requests the map at nextMapX, nextMapY and saves the payload into the
                  // serverImageName record store; a null reply counts as a failure below.
                  if ((mapResponse = hero.serverLink.postAndSaveRecords("iodtMap", String.valueOf(userId), "1", "ok|02|" + nextMapX + "|" + nextMapY, "hero2", "mapData", sessionKey2, sessionKey, serverImageName)) != null)
                  {
                    // Decoding happens only when records were saved, and the slots of mapChunks
                    // must already hold the payload at this point.
                    if (ServerLink.getRecordCount(serverImageName) != 0)
                    {
                      hero.gameMap.tileMap = hero.gameMap.loadTileMap(mapChunks[0]);
                      hero.gameMap.parseEntries(mapChunks[1]);
                      // Each chunk is released as soon as it is decoded, which keeps the memory
                      // peak low.
                      mapChunks[0] = null;
                      mapChunks[1] = null;
                      int i2 = 0;
                      int i3 = 2;
                      // The payload is read as: slot 0 is the tile map, slot 1 the entries, then
                      // imageCounts[0] ground images from slot 2, then imageCounts[1] item images.
                      // With counts 3 and 2, ground images use slots 2 to 4 and item images slots
                      // 5 and 6.
                      while (i2 < hero.startScreen.imageCounts[0]) {
                        hero.gameMap.groundImages[i2] = Image.createImage(mapChunks[i3],
                          0, mapChunks[i3].length);
                        mapChunks[i3] = null;
                        i2++;
                        i3++;
                      }
                      int i4 = 0;
                      int i5 = 2 + hero.startScreen.imageCounts[0];
                      while (i4 < hero.startScreen.imageCounts[1]) {
                        hero.gameMap.itemImages[i4] = Image.createImage(mapChunks[i5],
                          0, mapChunks[i5].length);
                        mapChunks[i5] = null;
                        i4++;
                        i5++;
                      }
                      mapChunks = null;
                      System.gc();
                    }

                    // The position becomes current only now that the map has decoded. If decoding
                    // had thrown, the catch below would still see the old mapX, mapY and tileIndex
                    // to retry with.
                    mapX = nextMapX;
                    mapY = nextMapY;
                    tileIndex = nextTileIndex;
                    statusText = "地图加载中";
                    // Map setup order: reset the map, create its buffer, refresh its layers, then
                    // place the view on tileIndex.
                    hero.gameMap.reset();
                    hero.gameMap.createBuffer();
                    hero.gameMap.refreshLayers();
                    hero.gameMap.initView(tileIndex,
                      screenWidth, screenHeight);
                    // When pendingNotice is null, firstLaunch is switched off so later loads skip the
                    // notice.
                    if (firstLaunch)
                    {
                      String notice;
                      if ((notice = pendingNotice) != null)
                      {
                        pendingKey = "公告信息：" + notice;
                        noticeOffset = 0;
                      }
                      else {
                        firstLaunch = false;
                      }
                    }
                    mapX = nextMapX;
                    mapY = nextMapY;
                    tileIndex = nextTileIndex;
                    statusText = null;
                    nextAction = 0;
                    // Screen 1 and the idle state. With pingCounter at 28, the next idle pass
                    // raises it to 29, which is above 20, so the ping goes out at once and the
                    // follow-up comes two passes later.
                    screenMode = 1;
                    pingCounter = 28;
                    // autoFightTicks counts up from -16, so updateAutoFight needs 24 more calls
                    // after a load before a solo encounter (above 7) can start.
                    hero.gameMap.autoFightTicks = -16;
                    inMap = true;
                    loginRetries = 0;
                    mapRetries = 0;

                    // A fresh update page and renderer for the new map.
                    hero.updateForm = new UpdatePage();
                    hero.renderer = new ScreenRenderer(hero);
                    System.gc();
                  } else {
                    // A null map reply is retried once. A second null unloads the map and ends the
                    // session after 3 s.
                    loginRetries++;
                    if (loginRetries <= 1) {
                      hero.gameMap.unloadMap();
                      statusText = "网络繁忙，正在重新下载！";
                      nextAction = 101;
                    } else {
                      hero.gameMap.unloadMap();
                      showMessage("网络繁忙，请稍后尝试！");
                      running = false;
                      screenMode = 9999;
                      sleep(3000L);
                      hero.showScreen(0);
                    }
                  }
                }
                catch (Exception localException2)
                {
                  // Decode failures escalate. The first retries the current position, the second
                  // sends the player to tile 1109 on map 1,1, and the third ends the session.
                  // mapRetries is reset only by a successful load.
                  mapRetries++;
                  if (mapRetries <= 1) {
                    hero.gameMap.unloadMap();
                    nextMapX = mapX;
                    nextMapY = mapY;
                    nextTileIndex = tileIndex;
                    nextAction = 101;
                  } else if (mapRetries <= 2) {
                    hero.gameMap.unloadMap();
                    nextMapX = 1;
                    nextMapY = 1;
                    nextTileIndex = 1109;
                    nextAction = 101;
                    statusText = "地图信息出错,被传送回出生地！";
                  } else {
                    hero.gameMap.unloadMap();
                    showMessage("地图信息错误，请联系我们的客服！");
                    running = false;
                    screenMode = 9999;
                    sleep(3000L);
                    hero.showScreen(0);
                  }
                }

                // Each pass of state 101 waits 4.5 s here plus the 500 ms at the loop end, so a
                // retry follows about 5 s later.
                sleep(4500L);
                break;
              case 102:
                // registerAccount clears nextAction only when the server answers; after a null
                // reply state 102 stays and registration is sent again on the next pass.
                registerAccount();
                sleep(1000L);
                break;
              // Exit: sends the player's position, waits 1 s, then shuts the program down.
              case 103:
                requestExit();
                sleep(1000L);
                Hero.shutdown();
                break;
              case 313:
                hero.battle.sendJN(messageTable);
                break;
              // The PK is cancelled, the amount cleared locally and the map images restored.
              case 314:
                hero.battle.noKillAdversary(String.valueOf(pendingAmount));
                pendingAmount = 0;
                loadImages();
                break;
              // State 316 polls about every 21 passes (pollCounter above 20). Each pass takes 1 s
              // (500 ms here plus 500 ms at the loop end), so that is roughly every 21 s, and each
              // poll gets a fresh Battle.
              case 316:
                pollCounter++;
                if (pollCounter > 20) {
                  pollCounter = 0;
                  hero.battle = new Battle(hero);
                  hero.battle.getPK(pendingAmount);
                }
                sleep(500L);
                break;
              // States 317, 318 and 324 poll every seventh pass, about every 7 s.
              case 317:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  hero.battle.clientCheckPK(pendingAmount);
                }
                sleep(500L);
                break;
              case 318:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  hero.battle.clientCheckKill(pendingAmount);
                }
                sleep(500L);
                break;
              case 319:
                // useItem always leaves nextAction at 0; what follows depends on the battle
                // screen.
                if (networkBusy == 0) {
                  useItem(itemIndex, goodsId);
                  // In the team battle (33) using an item spends the member's turn: the next free
                  // member is chosen and the stage is checked, as after an attack.
                  if (screenMode == 33) {
                    selectFreeSlot();
                    hero.battle.showDamage = false;
                    pollCounter = 0;
                    checkStageClear();
                    hero.battle.rowAttacking = false;
                    break;
                  }
                  // In the PvE battle (32) using an item gives the enemy its turn. The damage is
                  // worked out now, fleeing starts the enemy phase in run, and advanceStage picks
                  // the first living enemy.
                  if (screenMode == 32) {
                    // Damage: enemy attack minus a tenth of the player's defence, scaled by level difference
                    hero.battle.damage = hero.startScreen.enemyStats[0][1] - (hero.startScreen.baseStats[7] + hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7]) / 10
                      < 0 ? 1
                      : (hero.startScreen.enemyStats[0][1]
                      - (hero.startScreen.baseStats[7] + hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7]) / 10)
                      * (10 - (hero.startScreen.level - hero.startScreen.enemyStats[0][3])) / 10;
                    // A player 10 or more levels above the enemy makes the multiplier zero or
                    // negative. For example enemy attack 30 and defence sum 50 give 30 - 5 = 25;
                    // levels 12 and 10 give 25 * 8 / 10 = 20, while levels 20 and 10 give 0, which
                    // is raised here to 1.
                    if (hero.battle.damage <= 0) {
                      hero.battle.damage = 1;
                    }
                    hero.battle.showDamage = true;
                    hero.battle.fleeing = true;
                    advanceStage();
                  }
                  break;
                }
                // A request made while another holds networkBusy is dropped with a busy message,
                // not queued.
                nextAction = 0;
                showMessage("网络正在使用中，请稍后尝试！");
                break;
              // Win: back to the map, then the first enemy's column 4 and fightResult are
              // reported.
              case 320:
                hero.startScreen.screenMode = 1;
                hero.updateForm = null;
                hero.battle.getDwin(enemyStats[0][4], fightResult);
                loadImages();
                inMap = true;
                break;
              // Loss: the map images are restored, the idle branch is told to return to spawn, and
              // the player sprites are reloaded.
              case 321:
                hero.battle.getDlost();
                loadImages();
                inMap = true;
                returnToSpawn = true;
                try
                {
                  hero.heroView.maleImage = Image.createImage("/image/player.png");
                  hero.heroView.femaleImage = Image.createImage("/image/009.png");
                  break;
                } catch (Exception localException3) {
                  break;
                }
              case 322:
                upgradeAttributes();
                break;
              case 323:
                hero.battle = new Battle(hero);
                hero.battle.sendPK(mp, pkMode);
                break;
              case 324:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  hero.battle.isPKstart();
                }
                sleep(500L);
                break;
              case 327:
                settleWin();
                break;
              case 328:
                settleLost();
                break;
              case 329:
                unlayTeam();
                break;
              case 330:
                kickTeam();
                break;
              // Item use in the team battle for the member at battle.rowIndex.
              case 331:
                useGoods(goodsId);
                break;
              // Equip and unequip take the slot code from count.
              case 333:
                equipGoods(count);
                break;
              case 334:
                unequipGoods(count);
                break;
              case 335:
                sendGoodsInfo();
                break;
              case 336:
                exitPK();
                break;
              case 337:
                reportItemUse();
                break;
              case 338:
                loadAcceptedTasks();
                break;
              // City info is fetched every seventh pass, about 3.5 s, because these city states
              // add no sleep of their own, and only while no other request is in flight.
              case 340:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    loadCityInfo();
                  }
                }
                break;
              case 341:
                // fetchPk runs on every idle pass while waiting for the city fight. It moves to
                // 343 when the fight starts and back to the map on an end code.
                if (networkBusy == 0) {
                  fetchPk();
                }
                break;
              // 342 checks for the fight start and 343 for its result, each every seventh pass
              // (about 3.5 s) while networkBusy is 0.
              case 342:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    checkPkStart();
                  }
                }
                break;
              case 343:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    checkPkResult();
                  }
                }
                break;
              case 344:
                if (networkBusy == 0) {
                  sendSkills(messageTable);
                }
                break;
              case 345:
                if (networkBusy == 0) {
                  reportPkLoss();
                }
                break;
              case 346:
                if (networkBusy == 0) {
                  reportPkWin();
                }
                break;
              case 347:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  if (networkBusy == 0) {
                    applyCityPk();
                  }
                }
                break;
              // Error report: sends inputText, which commandAction has already cleaned of
              // separators.
              case 380:
                reportAppError(inputText);
                sleep(500L);
                break;
              case 381:
                if (networkBusy == 0) {
                  // Runs only when networkBusy is 0; otherwise nextAction stays 381 and the request
                  // is tried on the next pass.
                  userInfo = fetchUserEnemies(targetUserId);
                  // Reply fields 0 to 7 (id, name, sex code, level and four stats) become display
                  // lines. The sex code is read before field 2 is overwritten, and the level and
                  // sex lines swap places.
                  userInfo[0] = ("ID：" + userInfo[0]);
                  userInfo[1] = userInfo[1];
                  String sex = userInfo[2].equals("0") ? "男" : "女";
                  userInfo[2] = ("等级：" + userInfo[3]);
                  userInfo[3] = ("性别：" + sex);
                  userInfo[4] = ("力量：" + userInfo[4]);
                  userInfo[5] = ("敏捷：" + userInfo[5]);
                  userInfo[6] = ("体力：" + userInfo[6]);
                  userInfo[7] = ("智力：" + userInfo[7]);
                  screenMode = 882;
                  nextAction = 0;
                }
                break;
              // Save: nextAction stays 382 until the server answers "ok", so the request repeats
              // on each pass until then.
              case 382:
                saveUserData();
                sleep(500L);
                break;
              case 444:
                System.out.println("(0)" +
                  Integer.parseInt(itemMode));
                System.out.println("(1)" +
                  goodsId);
                System.out.println("(2)" +
                  amount);
                System.out.println("(3)" +
                  giftId);

                System.out.println("NetStste==444send");

                // Gift request: itemMode as a number, the item id, the amount and the receiving
                // user's id, all taken from the gift form.
                String giftResponse = hero.serverLink.postRequest("ioCent",
                  String.valueOf(hero.startScreen.userId), "1", "ok|04|" +
                  Integer.parseInt(itemMode) + "|" +
                  goodsId + "|" +
                  amount + "|" +
                  giftId, "hero2",
                  "getPresent", sessionKey2, hero.startScreen.sessionKey);

                System.out.println("netBPGameNPC:::rs :::1" + giftResponse);
                if (giftResponse != null) {
                  if (giftResponse.startsWith("ok")) {
                    // Code 5 deducts amount from gold locally and mirrors the new total into
                    // the gold row, bagItems[0][1].
                    if (Integer.parseInt(itemMode) == 5)
                    {
                      gold = gold - Integer.parseInt(amount);
                      bagItems[0][1] = ("" + gold);
                    }
                    String[] parts = ServerLink.splitString(giftResponse, '§');
                    showMessage(parts[0]);
                    // Success returns to the inventory categories (99); a "no" reply returns to
                    // the item list (991).
                    screenMode = 99;
                    selectedRow = 0;
                  } else if (giftResponse.startsWith("no")) {
                    String[] parts = ServerLink.splitString(giftResponse, '§');
                    showMessage(parts[0]);
                    screenMode = 991;
                    selectedRow = 0;
                  }
                } else {
                  showMessage("赠送失败,请稍后再试！！");
                }

                // nextAction goes to 0 whatever the outcome, so the gift is sent once. A response
                // with neither prefix shows nothing.
                nextAction = 0;
                amount = null;
                giftId = null;
                break;
              // The mini-game start is polled every seventh pass (about 7 s); startSmallGame
              // clears nextAction only when the game starts.
              case 1000:
                pollCounter++;
                if (pollCounter > 6) {
                  pollCounter = 0;
                  startSmallGame();
                }
                sleep(500L);
                break;
              // About 50 s after the mini game (50 passes of 1 s), the match result is sent.
              case 1001:
                pointCounter++;
                if (pointCounter == 50) {
                  submitMatchResult();
                  pointCounter = 0;
                }
                sleep(500L);
                break;
              // One-to-one chat polling. Every tenth pass, about 5.5 s with the 50 ms and 500 ms
              // sleeps, fetches the newest line, and processRequest("3") leaves nextAction at 4444
              // so polling goes on.
              case 4444:
                pollCounter++;
                if (pollCounter >= 10) {
                  processRequest("3");
                  pollCounter = 0;
                }

                Thread.sleep(50L);
                break;
              default:
                // Idle state: nothing is polled until a map has loaded.
                if (inMap) {
                  if (returnToSpawn) {
                    hero.gameMap.travelTo(1, 1, 1109);
                    returnToSpawn = false;
                  }
                  // Pings and team polls are skipped during login, during map load and on the
                  // title screen.
                  if ((nextAction != 100) && (nextAction != 101) && (screenMode != 100)) {
                    pingCounter++;
                    if ((inTeam) && (pingCounter % 3 == 0)) {
                      checkTeam();
                    }

                    // Each idle pass sleeps 100 ms here plus 500 ms at the loop end. The ping goes
                    // out at pass 21 (about 12.6 s). keyPressed(1) follows ten passes later (about
                    // 6 s), when the counter resets. While in a team, the team is polled every third
                    // pass, about every 1.8 s.
                    if ((pingCounter > 20) && (screenMode != 13) && (!pingSent)) {
                      processRequest("0");
                      pingSent = true;
                    } else if ((pingCounter > 30) && (pingSent)) {
                      hero.heroView.handleAction(1);
                      pingCounter = 0;
                      pingSent = false;
                    }
                  }
                }
                // Together with the sleep at the loop end, idle passes come about every 600 ms.
                sleep(100L);
                break;
              }
            sleep(500L);
          }
          return;
        }
        catch (Exception localException4) {
          // Any exception not caught inside a state ends the command loop; nothing here starts it
          // again.
          localException4.printStackTrace();
          return;
        }
      }
    };
    this.commandHandler.start();
  }
	boolean started = false;
	int counter;
	int menuTab;
	/**
	 * Selected title button: 0 login, 1 quit, 2 register. UP and DOWN wrap it within 0 to 2.
	 */
	private int cropIndex = 0;
	int helpScroll;
	/**
	 * Players on the current map for screen 88, with column 0 as the player id. While it is null,
	 * '7' only reports that the list is still loading.
	 */
	String[][] friendIds = null;
	/**
	 * Notice text shown as a panel on screen 1 while firstLaunch is true; map load builds it from
	 * pendingNotice.
	 */
	private String pendingKey = null;
	/**
	 * True until the first FIRE on screen 1. While it is set, UP and DOWN move cursorRow instead
	 * of the player, held keys do nothing, and the notice panel stays up.
	 */
	private boolean firstLaunch = true;

	/**
	 * Draws the map-player list. If drawing throws, the list is dropped, screen 1 comes back and a
	 * message asks the player to look again later.
	 */
	private void showMapInfo(Graphics g) {
		g.setClip(0, 0, 176, 208);
		try {
			hero.renderer.drawCityPanel("地图玩家信息", "菜单", "", "返回", friendIds, g, 2);
		} catch (Exception e) {
			friendIds = null;
			screenMode = 1;
			showMessage("正在更新数据,请稍后查看地图玩家信息.");
		}

	}

	/**
	 * Draws a popup list inside a 76 by 74 box at (100, 104). The first row is placed at (a, b +
	 * c), and rows are fontHeight + 2 apart.
	 */
	private void drawPagedList(int a, int b, int c, Graphics g, String[] text) {
		g.setClip(100, 104, 76, 74);
		g.drawImage(smallMenuImage, 100, 104, 20);
		hero.renderer.drawSelectableList(a, b + c, text, g, hero.startScreen.fontHeight + 2);
	}

	/**
	 * The same popup with rows fontHeight + 10 apart, used for the two player actions on screen
	 * 881.
	 */
	private void drawPagedListAlt(int a, int b, int c, Graphics g, String[] text) {
		g.setClip(100, 104, 76, 74);
		g.drawImage(smallMenuImage, 100, 104, 20);
		hero.renderer.drawSelectableList(a, b + c, text, g, hero.startScreen.fontHeight + 10);
	}

	private void drawInventory(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(249, 165, 0);
		hero.renderer.drawCityPanel("物品背包", "查看", "", "返回", itemCategories, g, 3);
	}

	/**
	 * Draws one frame in order of precedence: a pending blocking action shows the waiting screen,
	 * then a message panel (errorState) replaces everything else, and only otherwise is the screen
	 * named by screenMode drawn.
	 */
	protected final void paint(Graphics g) {
		g.setFont(font);
		try {
			// any pending action outside this list shows the loading animation instead of the screen
			if (this.nextAction != 0 && this.nextAction != 49 && this.nextAction != 4444 && this.nextAction != 324 && this.nextAction != 317 && this.nextAction != 316 && this.nextAction != 318 && this.nextAction != 1
					&& this.nextAction != 337 && this.nextAction != 320 && this.nextAction != 103 && this.nextAction != 340 && this.nextAction != 341 && this.nextAction != 342 && this.nextAction != 343 && this.nextAction != 347
					&& this.nextAction != 1000 && this.nextAction != 1001 && !errorState) {
				drawWaiting(this.animPhase, g);
				return;
			}
			if (errorState) {
				if (this.hero.renderer == null)
					this.hero.renderer = new ScreenRenderer(this.hero);
				drawSlidePanel(1, errorMessage, g);
				return;
			}
			switch (this.screenMode) {
			// Screens 0 and 12 draw nothing here.
			case 12:
			case 0:
				break;
			// The title buttons are cut from sprite strips of 23-pixel cells through 65 by 23
			// clips. Button 0 shows cell 1 of buttonUp (the image is drawn 23 px above the clip)
			// and cell 0 when selected. Button 1 shows cells 3 and 2 (drawn 69 and 46 px above),
			// and button 2 shows cells 1 and 0 of buttonDown.
			case 100:
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(this.bgImageCache, 0, 0, 20);
				g.setClip(12, 105, 65, 23);
				g.drawImage(this.buttonUp, 12, 82, 20);
				g.setClip(12, 130, 65, 23);
				g.drawImage(this.buttonUp, 12, 61, 20);
				g.setClip(12, 155, 65, 23);
				g.drawImage(this.buttonDown, 12, 132, 20);
				// highlight the selected button
				switch (cropIndex) {
					case 0: {
						g.setClip(12, 105, 65, 23);
						g.drawImage(this.buttonUp, 12, 105, 20);
						break;
					}
					case 1: {
						g.setClip(12, 130, 65, 23);
						g.drawImage(this.buttonUp, 12, 84, 20);
						break;
					}
					case 2: {
						g.setClip(12, 155, 65, 23);
						g.drawImage(this.buttonDown, 12, 155, 20);
						break;
					}
				}
				break;

			case 11:
				if (this.hero.renderer == null)
					this.hero.renderer = new ScreenRenderer(this.hero);
				paintMenu(g);
				break;

			// Map screen: the map first, then the message ticker, the notice panels and the chat
			// ticker on top. The status bars and icons are skipped while a movement key is held
			// (isTrading).
			case 1:
				this.hero.gameMap.drawMap(g);
				if ((this.message != null) && (!this.message.equals(""))) {
					if (this.hero.renderer == null)
						this.hero.renderer = new ScreenRenderer(this.hero);
					g.setClip(0, 142, 176, 33);
					g.drawImage(this.badgeImage, 0, 142, 20);
					ScreenRenderer.drawLabelBox(148, 14, this.message, this.messageTickerX, g, 13, 152);
				}
				if ((this.firstLaunch) && (this.pendingKey != null)) {
					this.hero.startScreen.drawSlidePanel(2, this.pendingKey, g);
				}
				if (this.autoMoving == true) {
					this.hero.startScreen.drawSlidePanel(2, this.pendingNotice, g);
				}
				if ((this.chatTickerText != null) && (!this.chatTickerText.equals("")) && (messageType == 0)) {
					if (this.hero.renderer == null)
						this.hero.renderer = new ScreenRenderer(this.hero);
					g.setClip(0, 175, 176, 33);
					g.drawImage(this.badgeImage, 0, 175, 20);
					ScreenRenderer.drawLabelBox(148, 14, this.chatTickerText, this.chatTickerX, g, 13, 185);
				}
				if (!this.isTrading) {
					paintStatusBars(g, 0);
					if (this.alertState == 1) {
						// dialogPos goes up every 150 ms on screen 1, so the icon shows on one
						// tick in four.
						g.setClip(131, 0, 15, 18);
						// blink the alert icon
						if (this.dialogPos % 4 == 0) {
							g.drawImage(this.alertIcon, 131, 0, 20);
						}
					}
					if (this.inTeam) {
						g.setClip(149, 1, 20, 17);
						g.drawImage(this.teamFlagImage, 149, 1, 20);
					}

					if (this.levelUpPending) {
						g.setClip(91, 3, 16, 16);
						if (this.levelUpIcon == null) {
							// The image is loaded once, on the first level-up paint. A load failure
							// falls to the outer catch and ends this frame.
							this.levelUpIcon = Image.createImage("/image/uplive.png");
						}
						g.drawImage(levelUpIcon, 91, 3, 20);
					}
				}
				break;

			case 2:
				this.hero.shopScreen.paint(g);
				break;

			// Points screen. The help line scrolls one pixel per paint: it starts at x 11 and,
			// when helpScroll reaches 200, wraps to -154, which puts the text's start 165 px to
			// the right. Each stat shows its summed value plus the points placed so far.
			case 13:
				g.setClip(0, 0, 176, 208);
				if (this.hero.updateForm == null) {
					this.hero.updateForm = new UpdatePage();
				}
				g.setClip(0, 175, 176, 33);
				g.drawImage(this.badgeImage, 0, 175, 20);
				g.setColor(0, 0, 0);
				// scroll the help text from right to left
				this.helpScroll++;
				if (this.helpScroll == 200) {
					this.helpScroll = -154;
				}
				g.setClip(11, 186, 154, 13);
				g.drawString(this.attributeHelpText, 11 - this.helpScroll, 186, 20);
				this.hero.updateForm.paintStats(baseStats[0] + bonusStats[0] + bonusStats2[0] + addedStrength,
						baseStats[3] + bonusStats[3] + bonusStats2[3] + addedAgility,
						baseStats[1] + bonusStats[1] + bonusStats2[1] + addedWisdom,
						baseStats[2] + bonusStats[2] + bonusStats2[2] + addedPhysique, freePoints, g);
				break;

			case 18:
			case 16:
				this.hero.gameMap.drawDialog(16, g);
				break;

			case 31:
			case 34:
				this.hero.battle.paintStatus(g);
				break;
			case 88:
				showMapInfo(g);
				g.setClip(0, 186, 176, 30);
				g.setColor(0, 0, 0);
				g.drawString("详细", 88, 186, 17);
				break;
			case 32:
			case 35:
				this.hero.battle.paintFull(g);
				break;
			case 33:
				this.hero.battle.paintBattle(g);
				break;
			case 99:
				drawInventory(g);
				break;
			case 103:
				this.hero.startScreen.drawSlidePanel(2, "保存数据中，请稍等..", g);
				break;
			// Mini-game screen: the map drawn at the battle rows, then the cards (columnCount 0)
			// or the grid (1).
			case 778:
				if (this.hero.battle == null) {
					this.hero.battle = new Battle(this.hero);
				}
				this.hero.gameMap.drawMapAt(this.hero.battle.rows, g);
				if (this.columnCount == 0) {
					this.hero.battle.paintCards(g);
				} else if (this.columnCount == 1) {
					this.hero.battle.paintGrid(g);
				}

				break;
			case 777:
				drawChoice(2, g);
				break;
			case 2000:
				paintGuideMenu(g);
				break;
			case 881:
				drawPagedListAlt(115, 110, 11, g, this.actionLabels);
				break;
			case 882:
				g.drawImage(backgroundImage, 0, 0, 20);
				g.setColor(249, 165, 0);
				g.setClip(0, 32, 176, 220);
				hero.renderer.drawSelectableList(50, 32, this.userInfo, g, fontHeight + 2);

				g.setClip(0, 173, 176, 33);
				g.drawImage(hero.startScreen.badgeImage, 0, 173, 20);
				g.setColor(0, 0, 0);
				g.drawString("返回", 137, 181, 20);
				break;
			// Screen 444 forces the chat tab's one-to-one view and paints it through paintMenu.
			case 444:
				this.menuTab = 5;
				this.inputMode = 8;
				paintMenu(g);
				break;
			case 992:
				drawPagedList(125, 118, 0, g, this.actionLabels);
				break;
			case 991:
				if (this.itemMode.equals("1")) {
					hero.renderer.drawCityPanel("物品列表", "功能", "详细信息", "返回", this.altItems, g, 4);
				} else {
					hero.renderer.drawCityPanel("物品列表", "功能", "详细信息", "返回", this.bagItems, g, 4);
				}
				break;
			// Painting screen 779 calls submitMatchResult, which posts the match result on the
			// painting thread.
			case 779:
				submitMatchResult();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// Any exception while drawing ends the current frame; the next repaint tries again.
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Releasing any key shows the status bars again.
	 */
	public final void keyReleased(int keyCode) {
		this.isTrading = false;
	}

	/**
	 * Held direction keys keep the player walking on screen 1. Negating the codes -1 to -4 gives
	 * frameStep 1 to 4, the same numbering keyPressed uses for up, down, left and right.
	 */
	public final void keyRepeated(int keyCode) {
		int keyCodeValue = keyCode;

		if (this.screenMode == 1) {
			this.isTrading = true;
			switch (keyCodeValue) {
			case -4:
			case -3:
			case -2:
			case -1:
				if ((!this.locked) && (!this.autoMoving) && (this.animated) && (!this.firstLaunch)) {
					this.frameStep = (-keyCodeValue);
					this.hero.gameMap.handleKey(this.frameStep);
				}
				break;
			default:
				break;
			}
		}
	}
	boolean initialized = false;
	String[] textLines = null;
	boolean teamMenuOpen = false;
	/**
	 * True forces a task reload when the task tab is entered; loadAcceptedTasks clears it after a
	 * good load.
	 */
	boolean tasksDirty = true;
	boolean dirty;
	boolean showHud = true;
	boolean showMap = true;
	Image cursorImage;
	boolean guideListOpen = false;
	private Form formMain = null;
	private TextField fieldGiftId = null;
	private TextField fieldGoldCount = null;
	/**
	 * Count of the chosen item (its column 1). It is shown in the gift form and used to refuse
	 * gifts larger than it.
	 */
	private int itemCount;
	private TextField amountField = null;
	private Command cmdConfirm = null;
	private Command cancelCommand = null;
	/**
	 * Gift form values; the gift request sends them and state 444 clears them.
	 */
	private String giftId = null;
	private String amount = null;
	int currentShopId = 0;
	int cursorRow;
	/**
	 * Registration form built from the title screen.
	 */
	private Form dialogForm = null;
	private TextField fieldUser = null;
	private TextField fieldPass = null;
	private TextField fieldPhone = null;
	private Command cmdRegister = null;
	private Command cmdReturn = null;
	/**
	 * Login form made by buildLoginForm.
	 */
	private Form formMenu = null;
	/**
	 * Both forms build choiceConnect anew, so commandAction reads the selection of whichever form
	 * opened last.
	 */
	private ChoiceGroup choiceGender = null;
	private ChoiceGroup choiceConnect = null;

	/**
	 * Handles one key. On screen 2 the shop takes every key. During login or map download only the
	 * right soft key does anything, aborting to screen 0. Otherwise number keys act first, then
	 * the two soft keys (-6 left, -7 right) for the current screen, then the game-action keys
	 * while the pending action leaves the screen usable. The method always ends by repainting.
	 */
	public final void keyPressed(int keyCode) {
			if (this.screenMode == 31 && this.nextAction == 317) {
				this.animated = true;

			}

			if (this.screenMode == 2) {
				this.hero.shopScreen.onKeyInput(keyCode);

			} else if (this.nextAction != 100 && this.nextAction != 101) {

				// Keys pass this gate whenever no message is showing; while a message is up, only
				// the listed non-blocking states let them through.
				if (this.nextAction == 0 || this.nextAction == 49 || this.nextAction == 4444 || this.nextAction == 324
						|| this.nextAction == 316 || this.nextAction == 317 || this.nextAction == 318
						|| this.nextAction == 320 || this.nextAction == 340 || this.nextAction == 341
						|| this.nextAction == 342 || this.nextAction == 343 || this.nextAction == 347
						|| this.nextAction == 1000 || this.nextAction == 1001 || !this.errorState) {

					// animated is false while a slide panel is still opening, so keys are ignored
					// until it is fully open.
					if (this.animated) {
						switch (keyCode) {
							case 35 :
								// '#' opens the private mail list (menuTab 5) only on screen 1
								// with no pending confirm and alertState 1.
								if (this.confirmPending) {

								} else if (this.screenMode == 1) {

									if (this.alertState == 1) {
										this.menuTab = 5;
										this.selectedRow = 0;
										this.screenMode = 11;
										this.nextAction = 45;

									} else {
										showMessage("没有您的私人信件");
									}

								}
								break;
							case 42 :
								// The '*' key opens the points page only on screen 1 with levelUpPending
								// on, inTeam off and attackTeamId "0". The other two checks
								// refuse it with a message.
								if (this.levelUpPending && !this.inTeam && this.screenMode == 1
										&& this.attackTeamId.equals("0")) {
									this.hero.updateForm = new UpdatePage();
									this.screenMode = 13;
									this.autoTimer = 0;
								}
								if (this.levelUpPending && this.inTeam && this.screenMode == 1) {
									showMessage("组队状态下不能加点");
								}

								if (this.levelUpPending && !this.attackTeamId.equals("0") && this.screenMode == 1) {
									showMessage("城战状态下不能加点");
								}
								break;
							// '0' on the map opens a 15-character text box for public chat;
							// commandAction handles its OK.
							case 48 :
								if (this.screenMode == 1) {
									this.selectedRow = 0;
									this.okCommand = new Command("\u53d1\u9001", 4, 1);
									this.backCommand = new Command("\u8FD4\u56DE", 4, 1);
									this.chatBox = new TextBox("请输入公聊信息", "", 15, 0);
									this.chatBox.addCommand(this.okCommand);
									this.chatBox.addCommand(this.backCommand);
									this.chatBox.setCommandListener(this);
									Display.getDisplay(this.hero).setCurrent(this.chatBox);

								}

								break;
							// Keys '1' to '4' stand for strength, agility, wisdom and physique, in
							// that order.
							case 49 :
								if (this.screenMode == 13 && this.freePoints > 0) {
									this.addedStrength++;
									this.freePoints--;

								}

								break;
							case 50 :
								if (this.screenMode == 13 && this.freePoints > 0) {
									this.addedAgility++;
									this.freePoints--;

								}

								break;
							case 51 :
								if (this.screenMode == 13 && this.freePoints > 0) {
									this.addedWisdom++;
									this.freePoints--;

								}

								break;
							case 52 :
								if (this.screenMode == 13 && this.freePoints > 0) {
									this.addedPhysique++;
									this.freePoints--;

								}

								break;
							// '7' opens the map-player list only once friendIds has arrived.
							case 55 :
								if (this.screenMode == 1) {
									this.cursorRow = 0;

									if (this.friendIds == null) {
										showMessage("正在下载其他用户数据中...");
									} else {
										this.selectedRow = 0;
										this.screenMode = 88;
									}

								}

								break;
							// '9' opens the guide screen and makes sure an update page exists.
							case 57 :
								if (this.screenMode == 1) {
									this.screenMode = 2000;

									if (this.hero.updateForm == null) {
										this.hero.updateForm = new UpdatePage();

									}

								}

								break;
							default :
								break;
						}

						// Left soft key (-6).
						if (keyCode == -6) {
							switch (this.screenMode) {
								// Opens the menu on the character tab, unless a confirmation is
								// pending or the player is moving automatically.
								case 1 :
									if (!this.confirmPending && !this.autoMoving) {
										this.endFlag = false;

										this.menuTab = 0;

										this.selectedRow = 1;

										this.screenMode = 11;

									}

									break;
								case 11 :
									// Unequipping needs a non-empty slot.
									// equippedItems[selectedRow][0] is "0" for an empty slot, and
									// selectedRow must be a valid row index here.
									if (this.menuTab == 2 && this.inputMode == 3
											&& !this.equippedItems[this.selectedRow][0].equals("0")) {
										// count tells the server the slot: 2 for row 0 and 1 for
										// the other row.
										this.goodsId = String.valueOf(this.equippedItems[this.selectedRow][0]);

										if (this.selectedRow == 0) {
											this.count = 2;
										} else {
											this.count = 1;
										}

										this.nextAction = 334;

									}

									break;
								case 13 :
									// Screen 13 keeps freePoints plus the four counters constant.
									// Keys 1 to 4 move one point from freePoints into a counter only
									// while freePoints > 0. The left soft key returns every point,
									// e.g. freePoints 2 with counters 1,0,3,0 becomes 6 with all
									// counters 0.
									this.freePoints = this.freePoints + this.addedStrength + this.addedAgility + this.addedWisdom
											+ this.addedPhysique;

									this.addedStrength = 0;
									this.addedAgility = 0;
									this.addedWisdom = 0;
									this.addedPhysique = 0;

									break;
								case 31 :
								case 32 :
								case 33 :
								case 34 :
								case 35 :
									this.hero.battle.handleKey(keyCode);

									break;
								// Screen 88: the chosen map player becomes both the add-friend
								// target and the message target, and the two-action popup (881)
								// opens.
								case 88 :
									// The selected row is read through
									// hero.startScreen.selectedRow, and that counter is reset to 0
									// once it has been read.
									this.pendingName = this.friendIds[this.hero.startScreen.selectedRow][0];

									this.friendName = this.friendIds[this.hero.startScreen.selectedRow][0];

									this.hero.startScreen.selectedRow = 0;

									this.actionLabels = new String[] {"\u53D1\u9001\u79D8\u4FE1", "\u52A0\u4E3A\u597D\u53CB"};

									this.screenMode = 881;

									break;
								// Inventory categories. Rows 0 to 3 fetch their list (state 13)
								// and go on to 991 when it arrives; row 0 instead reuses the
								// cached altItems when canExit is false. Row 4, gold, builds its
								// one-row table locally without a request.
								case 99 :
									switch (this.selectedRow) {
										case 0 :
											if (this.canExit) {
												this.itemMode = "1";

												this.nextAction = 13;
											} else {
												this.itemMode = "1";

												this.screenMode = 991;
											}

											break;
										case 1 :
											this.itemMode = "2";

											this.nextAction = 13;

											break;
										case 2 :
											this.itemMode = "3";

											this.nextAction = 13;

											break;
										case 3 :
											this.itemMode = "4";

											this.nextAction = 13;

											break;
										case 4 :
											this.itemMode = "5";

											this.hero.startScreen.selectedRow = 0;
											this.hero.updateForm = new UpdatePage();

											this.goodsLoaded = true;

											this.hero.startScreen.nextAction = 0;

											// the gold coins are shown as a single pseudo item
											this.bagItems = new String[][] {{"0",
													this.gold + "",
													"金币", "0", "0", "0", "0", "0",
													"用于买卖及建立帮派", "0", "0"}};

											this.screenMode = 991;

											break;
										default :
											break;
									}

									this.selectedRow = 0;

									break;
								case 991 :
									if (!this.confirmPending) {
										// itemMode is "1" to "5", set by screen 99 from
										// selectedRow 0 to 4. Mode 1 reads altItems and modes 2 to
										// 4 read bagItems. Mode 4 leaves itemIndex unchanged, and
										// mode 5 offers only the gift action.
										switch (Integer.parseInt(this.itemMode)) {
											case 1 :
												// goodsId, itemCount and itemIndex all come from the
												// row under the cursor before selectedRow is reset
												// for the popup.
												this.goodsId = String.valueOf(this.altItems[this.selectedRow][0]);

												this.itemCount = Integer.parseInt(this.altItems[this.selectedRow][1]);

												this.itemIndex = this.selectedRow;

												this.actionLabels = new String[] {"使用", "丢弃", "赠送"};

												break;
											case 2 :
												this.goodsId = String.valueOf(this.bagItems[this.selectedRow][0]);

												this.itemCount = Integer
														.parseInt(this.bagItems[this.selectedRow][1]);

												this.itemIndex = this.selectedRow;

												this.actionLabels = new String[] {"装备", "丢弃", "赠送"};

												break;
											case 3 :
												this.goodsId = String.valueOf(this.bagItems[this.selectedRow][0]);

												this.itemCount = Integer
														.parseInt(this.bagItems[this.selectedRow][1]);

												this.itemIndex = this.selectedRow;

												this.actionLabels = new String[] {"装备", "丢弃", "赠送"};

												break;
											case 4 :
												this.goodsId = String.valueOf(this.bagItems[this.selectedRow][0]);
												this.itemCount = Integer
														.parseInt(this.bagItems[this.selectedRow][1]);
												this.actionLabels = new String[] {"", "丢弃", "赠送"};
												break;
											case 5 :
												this.actionLabels = new String[] {"赠送"};
												break;
											default :
												break;
										}
										this.screenMode = 992;

										this.selectedRow = 0;

									}

									break;
								default :
									break;
							}

						}

						// Right soft key (-7): goes one step back on the current screen.
						if (keyCode == -7) {
							switch (this.screenMode) {
								case 11 :
									// The system tab's sub-views return to its row list.
									if (this.inputMode == 2 && this.menuTab == 6) {
										this.screenMode = 11;

										this.menuTab = 6;

										this.inputMode = 1;

										this.selectedRow = 0;

									}

									if ((this.inputMode == 3 || this.inputMode == 4) && this.menuTab == 6) {
										this.screenMode = 11;

										this.menuTab = 6;

										this.inputMode = 1;

										this.selectedRow = 0;

									}

									if (this.menuTab == 3 && this.inputMode == 2) {
										this.inputMode = 1;

										this.selectedRow = 0;
									} else if (this.menuTab == 2 && this.inputMode == 3) {
										if (!this.confirmPending) {
											this.menuTab = 2;

											this.selectedRow = 0;

											this.inputMode = 1;
										} else {
											this.confirmPending = false;
										}
									} else if (this.menuTab == 5 && this.inputMode == 6) {
										this.inputMode = 2;

										this.selectedRow = 0;
									} else if (this.menuTab == 5
											&& (this.inputMode == 2 || this.inputMode == 3 || this.inputMode == 4
													|| this.inputMode == 5)) {
										this.inputMode = 1;

										this.selectedRow = 0;
									}

									if (this.menuTab == 4 && (this.inputMode == 3 || this.inputMode == 4)) {
										this.inputMode = 2;

										this.cursorBlink = 0;

										break;
									}

									if (this.menuTab == 4 && this.inputMode == 2) {
										this.inputMode = 1;

										this.selectedRow = 0;

										break;
									}

									// Reached after the tab-specific steps above. If any panel or
									// sub-view was open, the key only clears confirmPending; only
									// when the tab list had focus (inputMode 0) does it leave the
									// menu for screen 1 with endFlag set.
									if (this.confirmPending || this.inputMode != 0) {
										this.confirmPending = false;

										this.cursorRow = 0;
									} else {
										this.menuTab = 0;

										this.selectedRow = 0;

										this.inputMode = 0;

										this.cursorBlink = 0;

										this.fightDone = false;

										this.screenMode = 1;

										this.endFlag = true;
									}

									break;
								// Leaving the points screen with the right soft key puts every
								// placed point back into freePoints; only FIRE keeps them.
								case 13 :
									this.freePoints = this.freePoints + this.addedStrength + this.addedAgility + this.addedWisdom
											+ this.addedPhysique;
									this.addedStrength = 0;
									this.addedAgility = 0;
									this.addedWisdom = 0;
									this.addedPhysique = 0;
									if (this.addedStrength != 0 && this.addedAgility != 0 && this.addedWisdom != 0
											&& this.addedPhysique != 0) {
										this.nextAction = 322;
									}
									this.screenMode = 1;

									break;
								// The NPC dialogue screens pass the key on to the map.
								case 16 :

								case 18 :
									this.hero.gameMap.onKeyEvent(this.screenMode, keyCode);

									break;

								case 31 :

								case 32 :

								case 33 :

								case 34 :

								case 35 :
									this.hero.battle.handleKey(keyCode);

									break;
								case 88 :
									this.screenMode = 1;
									this.isTrading = false;

									break;
								case 99 :
									this.selectedRow = 0;

									this.screenMode = 11;

									break;
								case 881 :
									this.screenMode = 88;

									break;
								case 882 :
									this.screenMode = 88;

									this.selectedRow = 0;

									break;
								case 991 :
									if (this.confirmPending) {
										this.confirmPending = false;
									} else {
										this.screenMode = 99;

										this.selectedRow = 0;
									}

									break;
								case 992 :
									this.screenMode = 991;

									this.selectedRow = 0;

									break;
								case 2000 :
									// The right soft key climbs one state: guideListOpen to guideOptionsOpen,
									// guideOptionsOpen to menuOpen, and menuOpen back to screen 1.
									if (this.menuOpen) {
										this.screenMode = 1;

										this.menuLevel = 0;
									} else if (this.guideOptionsOpen) {
										this.guideOptionsOpen = false;

										this.menuOpen = true;

										this.guideOption = 0;
									} else if (this.guideListOpen) {
										this.selectedRow = 0;

										this.listOffset = 0;

										this.guideListOpen = false;

										this.guideOptionsOpen = true;
									}

									break;
								case 444 :
									this.nextAction = 0;

									// The first chat line is cleared before returning to the mail
									// view (menuTab 5, inputMode 6).
									this.chatLines[0][0] = null;

									this.screenMode = 11;

									this.menuTab = 5;

									this.inputMode = 6;

									System.out.println("keyCode == -7");

									break;
								default :
									this.selectedRow = 0;
							}
						}

						// Game-action keys are handled only while nextAction is 0 or one of the
						// listed polling states.
						if (this.nextAction == 0 || this.nextAction == 49 || this.nextAction == 4444
								|| this.nextAction == 324 || this.nextAction == 316 || this.nextAction == 317
								|| this.nextAction == 318 || this.nextAction == 320 || this.nextAction == 340
								|| this.nextAction == 341 || this.nextAction == 342 || this.nextAction == 343
								|| this.nextAction == 347 || this.nextAction == 1000 || this.nextAction == 1001) {
							// getGameAction turns the key code into a Canvas game action: 1 UP, 2
							// LEFT, 5 RIGHT, 6 DOWN, 8 FIRE.
							switch (getGameAction(keyCode)) {
								case 1 :
									// UP
									switch (this.screenMode) {
										// On the map, UP moves cursorRow while the notice is up;
										// otherwise it walks one step unless movement is locked or
										// automatic.
										case 1 :
											if (this.firstLaunch) {
												this.cursorRow--;
											}

											if (this.firstLaunch || this.locked || this.autoMoving) {

											} else {
												// frameStep encodes the direction passed to
												// gameMap.handleKey: 1 up, 2 down, 3 left, 4
												// right. Steps are ignored while locked or
												// autoMoving.
												this.isTrading = true;

												this.frameStep = 1;

												this.hero.gameMap.handleKey(this.frameStep);

											}

											break;
										case 11 :
											// With inputMode 0, UP and DOWN move between rows 0
											// and 6 of the screen-11 menu and clamp at both ends.
											// Inside a row they move selectedRow, cursorBlink or
											// cursorRow depending on the row and inputMode.
											if (this.inputMode == 0) {
												this.menuTab--;

												if (this.menuTab < 0) {
													this.menuTab = 0;
												}
												
											} else if (this.confirmPending || this.menuTab == 4 || this.menuTab == 3) {

												// Views with their own cursor: the team member view
												// moves cursorBlink, the lists move selectedRow, and
												// the rest move cursorRow.
												if (this.inputMode == 2 && this.menuTab == 4) {
													this.cursorBlink--;

												} else if ((this.inputMode == 1 && this.menuTab == 4)
														|| (this.inputMode == 1 && this.menuTab == 3)
														|| this.inputMode == 3 || this.inputMode == 4
														|| this.inputMode == 7 || this.inputMode == 8) {
													this.selectedRow--;
												} else {
													this.cursorRow--;
												}

											} else {
												this.selectedRow--;
												// The equipment row stops at its top row, which the
												// soft keys read from equippedItems.
												if (this.menuTab == 2 && this.inputMode == 3 && this.selectedRow < 0) {
													this.selectedRow = 0;
												}
											}

											if (this.menuTab == 3 && this.inputMode == 2) {
												this.cursorRow--;
											}

											if (this.menuTab == 6 && this.inputMode == 2) {
												this.cursorRow--;
											}

											if (this.menuTab == 6 && this.inputMode == 3) {
												this.selectedRow--;
											}

											break;
										case 16 :

										case 18 :
											this.hero.gameMap.onKeyEvent(this.screenMode, 1);

											break;

										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.battle.handleKey(keyCode);

											break;
										case 88 :
										case 99 :
										case 881 :
										case 882 :
										case 991 :
										case 992 :
											// These list screens stop at row 0 (DOWN has no upper
											// bound); selectedRow is used as a row index on FIRE and
											// the soft keys.
											this.selectedRow--;

											if (this.selectedRow < 0) {
												this.selectedRow = 0;
											}

											break;
										// Title screen: UP wraps from the first button to the
										// last.
										case 100 :
											this.cropIndex--;

											if (this.cropIndex < 0) {
												this.cropIndex = 2;
											}

											break;
										// The one-to-one chat view stops at row 1, where the
										// newest chat line sits; DOWN has no upper bound here.
										case 444 :
											this.selectedRow--;

											if (this.selectedRow < 1) {
												this.selectedRow = 1;
											}

											break;
										// The choice popup (777) stops at 0 here, and drawChoice
										// clamps the value to 0 or 1 on every paint.
										case 777 :
											this.selectedRow--;

											if (this.selectedRow < 0) {
												this.selectedRow = 0;
											}

											break;
										case 2000 :
											// Screen 2000 has three nested states: menuOpen
											// (menuLevel 0 to 2), guideOptionsOpen (guideOption 0 or 1) and
											// guideListOpen (pageIndex within the list).
											if (this.menuOpen) {
												this.menuLevel--;

												if (this.menuLevel < 0) {
													this.menuLevel = 0;
												}

												break;
											} else if (this.guideOptionsOpen && !this.guideListOpen) {
												this.guideOption--;

												if (this.guideOption < 0) {
													this.guideOption = 0;
												}

												break;
											}
											// In the list, selectedRow moves with pageIndex, but
											// only pageIndex is clamped.
											if (this.guideOption == 0 && this.guideListOpen) {
												this.selectedRow--;

												this.pageIndex--;

												if (this.pageIndex < 0) {
													this.pageIndex = 0;
												}

											}

											break;
										default :
											break;
									}

									break;
								case 2 :
									// LEFT
									switch (this.screenMode) {
										case 1 :
											if (this.locked || this.autoMoving) {

											} else {
												this.isTrading = true;

												this.frameStep = 3;

												this.hero.gameMap.handleKey(this.frameStep);

											}

											break;
										// LEFT inside a tab goes back to the tab list and drops
										// skillList, so the skills are fetched again the next time
										// the tab is entered.
										case 11 :
											if (this.inputMode == 1 || this.inputMode == 2) {
												this.selectedRow = 0;

												this.cursorBlink = 0;

												this.confirmPending = false;

												this.selectedRow = 0;

												this.inputMode = 0;

												this.skillList = null;
											}

											if (this.inputMode == 1 && this.menuTab == 6) {
												this.screenMode = 11;

												this.inputMode = 0;

												this.menuTab = 6;

											}

											break;
										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.battle.handleKey(keyCode);

											break;
										default :
											break;
									}

									break;
								case 5 :
									// RIGHT
									switch (this.screenMode) {
										case 1 :
											if (this.locked || this.autoMoving) {

											} else {
												this.isTrading = true;

												this.frameStep = 4;

												this.hero.gameMap.handleKey(this.frameStep);

											}

											break;
										// RIGHT on the tab list enters the current tab. The task
										// tab loads its list (338) when it has none or tasksDirty
										// is set.
										case 11 :
											if (this.inputMode == 0) {
												this.inputMode = 1;

												this.selectedRow = 0;

												this.cursorBlink = 0;

												if (this.menuTab == 3) {
													if (this.acceptedTasks == null || this.tasksDirty) {
														this.nextAction = 338;

													}

												}

												break;
											}
											// A second RIGHT inside the skills tab requests the
											// skill list (33) when none is held and dirty is
											// false, unless the player has no class.
											if (this.menuTab == 1 && this.skillList == null && !this.dirty) {
												if (this.attribType != 0) {
													this.nextAction = 33;
												} else {
													showMessage("无职业状态下不能查看技能");
												}

												break;
											}
											break;
										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.battle.handleKey(keyCode);

											break;
										default :
											break;
									}

									break;
								case 6 :
									// DOWN
									switch (this.screenMode) {
										case 1 :
											if (this.firstLaunch || this.locked || this.autoMoving) {

												if (this.firstLaunch) {
													this.cursorRow++;
												}

											} else {
												this.isTrading = true;

												this.frameStep = 2;

												this.hero.gameMap.handleKey(this.frameStep);

											}

											break;
										case 11 :
											if (this.inputMode == 0) {
												// The tab list stops at the last tab, 6.
												this.menuTab++;

												if (this.menuTab > 6) {
													this.menuTab = 6;
												}

											} else if (this.confirmPending || this.menuTab == 4 || this.menuTab == 3) {
												if (this.inputMode == 2 && this.menuTab == 4) {
													this.cursorBlink++;

												} else if ((this.inputMode == 1 && this.menuTab == 4)
														|| (this.inputMode == 1 && this.menuTab == 3)
														|| this.inputMode == 3 || this.inputMode == 4
														|| this.inputMode == 7 || this.inputMode == 8) {
													this.selectedRow++;
												} else {
													this.cursorRow++;
												}

											} else {
												this.selectedRow++;
											}

											if (this.menuTab == 3 && this.inputMode == 2) {
												this.cursorRow++;
											}

											if (this.menuTab == 6 && this.inputMode == 2) {
												this.cursorRow++;
											}

											if (this.menuTab == 6 && this.inputMode == 3) {
												this.selectedRow++;
											}

											break;
										case 16 :

										case 18 :
											this.hero.gameMap.onKeyEvent(this.screenMode, 2);

											break;

										case 31 :

										case 32 :

										case 33 :

										case 34 :

										case 35 :
											this.hero.battle.handleKey(keyCode);

											break;
										case 88 :
										case 99 :
										case 881 :
										case 882 :
										case 991 :
										case 992 :
											this.selectedRow++;

											break;
										case 100 :
											this.cropIndex++;

											if (this.cropIndex > 2) {
												this.cropIndex = 0;
											}

											break;
										case 444 :
											this.selectedRow++;

											break;
										// DOWN past 2 goes back to 1; the painter clamps any value
										// above 1.
										case 777 :
											this.selectedRow++;

											if (this.selectedRow > 2) {
												this.selectedRow = 1;
											}

											break;
										case 2000 :
											if (this.menuOpen) {
												this.menuLevel++;

												if (this.menuLevel > 2) {
													this.menuLevel = 2;
												}

												break;
											} else if (this.guideOptionsOpen && !this.guideListOpen) {
												this.guideOption++;

												if (this.guideOption > 1) {
													this.guideOption = 1;
												}

												break;
											}
											if (this.guideOption == 0 && this.guideListOpen) {
												this.selectedRow++;

												this.pageIndex++;

												// The list cursor stops at the last entry of the
												// table for the current top row: NPC entries for row
												// 0 and exits for row 1.
												switch (this.menuLevel) {
													case 0 :
														if (this.pageIndex > this.hero.gameMap.monsterEntries.length
																- 1) {
															this.pageIndex = this.hero.gameMap.monsterEntries.length
																	- 1;
														}

														break;
													case 1 :
														if (this.pageIndex > this.hero.gameMap.exitTable.length
																- 1) {
															this.pageIndex = this.hero.gameMap.exitTable.length
																	- 1;
														}
														break;
													default :
														break;
												}

											}

											break;
										default :
											break;
									}

									break;
								case 8 :
									// FIRE
									if (this.screenMode == 2000) {

										// FIRE on the guide screen steps into the next nested view
										// for the chosen top row, or acts on the chosen entry.
										switch (this.menuLevel) {
											case 0 :
												System.out.println("ok______0000000000000");

												if (this.menuOpen) {

													this.guideOptionsOpen = true;

													this.menuOpen = false;
												} else if (this.guideOption == 0 && this.guideOptionsOpen) {

													// With no entries the state stays guideOptionsOpen, so the
													// list state is entered only when the table is
													// non-null.
													if (this.hero.gameMap.monsterEntries == null) {

														showMessage("当前地图没有NPC");

													} else {
														// guideLastIndex is the last index capped at 10. For
														// example, 4 entries give 3 and 15 entries give 10.
														this.guideLastIndex = this.hero.gameMap.monsterEntries.length - 1 > 10
																? 10
																: this.hero.gameMap.monsterEntries.length - 1;

													}

													if (this.hero.gameMap.monsterEntries != null) {
														this.guideListOpen = true;

														this.guideOptionsOpen = false;
														System.out.println("\u4f60\u6765\u5230\u4e86\u4e09\u7ea7\u83dc\u5355");

														this.guideOption = 0;

														this.menuLabels = new String[this.hero.gameMap.monsterEntries.length];

														// Labels come from categoryNames for ids below 42
														// and from fixed texts for 60, 100 to 102 and 150;
														// any other id leaves its label null.
														for (int i = 0; i < this.hero.gameMap.monsterEntries.length; i++) {
															if (this.hero.gameMap.monsterIds[i] < 42) {
																this.menuLabels[i] = categoryNames[this.hero.gameMap.monsterIds[i]];
															} else if (this.hero.gameMap.monsterIds[i] == 60) {
																this.menuLabels[i] = "居民";
															} else if (this.hero.gameMap.monsterIds[i] == 100
																	|| this.hero.gameMap.monsterIds[i] == 101
																	|| this.hero.gameMap.monsterIds[i] == 102) {
																this.menuLabels[i] = "PK";
															} else if (this.hero.gameMap.monsterIds[i] == 150) {
																this.menuLabels[i] = "提示";
															}

														}

													}

												} else if (this.guideOptionsOpen && this.guideOption == 1) {
													System.out.println(
															"\u4f60\u73b0\u5728\u6309\u4e0b\u7684\u662fdsadsadsad"
																	+ this.pageIndex);

													// The close option only turns guiding off when it is
													// on; otherwise it reports that guiding was not on.
													if (this.guideOn) {
														this.guideOn = false;

														showMessage("关闭导航至NPC成功");
													} else {
														showMessage("你未开启导航系统");
													}

												} else {

													if (this.guideListOpen) {
														this.guideListOpen = false;

														// guideTargetX and guideTargetY come from the chosen entry
														// as column0 * 16 + 5 and column1 * 8 + 12. For
														// example, entry {3, 4} gives 53 and 44. guideOn is
														// then set, so the same menu can later switch it off
														// again.
														this.guideTargetX = this.hero.gameMap.monsterEntries[this.pageIndex][0]
																* 16
																+ 5;

														this.guideTargetY = this.hero.gameMap.monsterEntries[this.pageIndex][1]
																* 8
																+ 12;

														this.pageIndex = 0;

														this.selectedRow = 0;

														this.listOffset = 0;

														this.menuLevel = 0;

														this.screenMode = 1;

														this.menuOpen = true;

														this.guideOn = true;
													}

												}

												break;
											case 1 :
												if (this.menuOpen) {

													this.guideOptionsOpen = true;

													this.menuOpen = false;
												} else if (this.guideOption == 0 && this.guideOptionsOpen) {

													// The exits are listed from a fresh collectExits
													// result each time the list opens.
													if (this.hero.gameMap.exitTable != null) {
														this.exitRoutes = this.hero.gameMap.collectExits(this.hero.gameMap.exitTable.length);

													}

													if (this.hero.gameMap.exitTable == null) {
														showMessage("当前地图没有出口");
													} else {
														this.guideLastIndex = this.exitRoutes.length - 1 > 10
																? 10
																: this.exitRoutes.length - 1;

													}

													if (this.hero.gameMap.exitTable != null) {
														this.guideListOpen = true;

														this.guideOptionsOpen = false;

														this.guideOption = 0;

													}

												} else if (this.guideOptionsOpen && this.guideOption == 1) {
													System.out.println(
															"\u4f60\u73b0\u5728\u6309\u4e0b\u7684\u662fdsadsadsad"
																	+ this.pageIndex);

													if (this.guideOn) {
														this.guideOn = false;

														showMessage("关闭导航至出口成功");
													} else {
														showMessage("你未开启导航系统");
													}

												} else {
													if (this.guideListOpen) {
														this.guideListOpen = false;

														// Exit targets use column 2 times 16 as x and column
														// 1 times 8 as y, with no extra offset. For example
														// column 1 "5" and column 2 "7" give x 112 and y 40.
														this.guideTargetX = Integer
																.parseInt(this.exitRoutes[this.pageIndex][2]) * 16;

														this.guideTargetY = Integer.parseInt(this.exitRoutes[this.pageIndex][1])
																* 8;

														this.pageIndex = 0;

														this.selectedRow = 0;

														this.listOffset = 0;

														this.menuLevel = 0;

														this.screenMode = 1;

														this.menuOpen = true;

														this.guideOn = true;
													}

												}

												break;
											// Row 2 opens the map overview, which paintGuideMenu
											// draws.
											case 2 :
												this.guideOptionsOpen = true;

												this.menuOpen = false;

												break;
											default :
												break;
										}

									}

									// friendIds[selectedRow][0] must be a numeric string. Nothing
									// here bounds selectedRow on screen 88, so it must stay below
									// friendIds.length.
									if (this.screenMode == 88) {
										this.targetUserId = Integer.parseInt(this.friendIds[this.selectedRow][0]);

										this.nextAction = 381;

										this.selectedRow = 0;

									}

									if (this.screenMode == 778) {

										if (this.columnCount == 0) {
											// In the card game every FIRE turns the card.
											this.hero.battle.cardState = 1;

											this.hero.battle.changeCard = true;

										}

										this.pendingReward++;

										this.pendingTask++;

										// Every 30 FIRE presses on screen 778 take one from
										// battle.bunCount and restart pendingTask at 0.
										// pendingReward keeps counting.
										if (this.pendingTask == 30) {
											this.hero.battle.bunCount--;

											this.pendingTask = 0;

										}

									}

									// Title screen: button 0 opens the login form filled from the
									// saved account, 1 quits, and 2 opens registration.
									if (this.screenMode == 100) {
										switch (this.cropIndex) {
											case 0 :
												loadSavedAccount();
												this.formMenu = buildLoginForm();
												this.formMenu.setCommandListener(this);
												Display.getDisplay(this.hero).setCurrent(this.formMenu);

												break;
											case 1 :
												Hero.shutdown();

												break;
											case 2 :
												this.dialogForm = null;
												this.dialogForm = new Form("注册");
												// Registration fields: a name of up to 5 characters,
												// a password of up to 10 digits, an age of up to 2
												// digits and a phone of up to 13 digits, plus gender
												// and connection choices. TextField constraint 2 is
												// NUMERIC and ChoiceGroup type 1 is EXCLUSIVE.
												this.fieldUser = new TextField("请输入用户名", "", 5, 0);
												this.fieldPass = new TextField("请输入密码", "", 10, 2);
												this.choiceGender = new ChoiceGroup("性别", 1);
												this.choiceGender.insert(0, "男", null);
												this.choiceGender.insert(1, "女", null);
												this.accountField = new TextField("年龄", "", 2, 2);
												this.fieldPhone = new TextField("电话", "", 13, 2);
												this.choiceConnect = new ChoiceGroup("请选择连接方式", 1);
												this.choiceConnect.insert(0, "代理连接", null);
												this.choiceConnect.insert(1, "直接连接", null);
												this.cmdRegister = new Command("注册", 4, 1);
												this.cmdReturn = new Command("返回", 3, 2);
												this.dialogForm.append(this.fieldUser);
												this.dialogForm.append(this.fieldPass);
												this.dialogForm.append(this.choiceGender);
												this.dialogForm.append(this.accountField);
												this.dialogForm.append(this.fieldPhone);
												this.dialogForm.append(this.choiceConnect);
												this.dialogForm.addCommand(this.cmdRegister);
												this.dialogForm.addCommand(this.cmdReturn);
												this.dialogForm.setCommandListener(this);
												Display.getDisplay(this.hero).setCurrent(this.dialogForm);
												break;
											default :
												break;
										}

									}

									// Team choice popup: row 0 disbands the team (leader only),
									// row 1 opens the team status view.
									if (this.screenMode == 777 && this.selectedRow == 0) {
										if (this.partyRole.equals("A")) {
											this.nextAction = 329;
											this.inputMode = 0;
											this.teamMenuOpen = false;
										} else {
											showMessage("你不是队长，不能解散队伍");
										}
									}

									if (this.screenMode == 777 && this.selectedRow == 1) {
										this.screenMode = 11;
										this.inputMode = 1;
										this.selectedRow = 3;
										this.menuTab = 4;
									}

									// FIRE's per-screen actions are skipped while a message is
									// showing.
									if (this.errorState) {

									} else {
										switch (this.screenMode) {
											case 1 :
												// FIRE while moving automatically returns to the
												// title screen and unloads the map.
												if (this.autoMoving) {
													this.screenMode = 100;
													clearPendingState();
													break;
												}
												// The first FIRE on screen 1 only clears
												// firstLaunch. Until then UP and DOWN move cursorRow
												// instead of sending a step to gameMap.handleKey.
												if (this.firstLaunch) {
													this.firstLaunch = false;
													this.cursorRow = 0;
													break;
												}
												// currentShopId is cleared first, so it stays 0 when
												// no accepted id is found at the cursor tile.
												int tx = this.hero.gameMap.cursorTileX, ty = this.hero.gameMap.cursorTileY;
												// The id of the NPC near the cursor tile decides
												// what FIRE does.
												int m = this.hero.gameMap.findMonsterNear(tx, ty);
												this.currentShopId = 0;

												// Accepted ids are 1 to 42, 100 to 120, 90 to 92 and
												// 150 to 159; anything else, including 0, does
												// nothing. Ids 90 and 91 are refused while
												// hero.startScreen.attackTeamId is not "0". Ids 100
												// to 120 also need inTeam off, pendingAmount 0 and a
												// non-zero attribType, and only 100 to 102 open
												// screen 7 from that branch.
												if (m > 0 && m < 43 || m > 99 && m < 121 || m >= 90 && m <= 92
														|| m > 149 && m < 160) {
													this.currentShopId = m;
													if (this.currentShopId != 90 && this.currentShopId != 91
															|| this.hero.startScreen.attackTeamId.equals("0")) {
														if (this.currentShopId == 16 && this.pendingAmount != 0) {
															showMessage("你还在PK中，等PK完毕后在来找我吧。");
														} else if (this.currentShopId == 16 && this.attribType == 0) {
															showMessage("你是战士？术十？还是法师？");
														} else {
															if (this.currentShopId > 99 && this.currentShopId < 121) {
																if (this.hero.startScreen.inTeam) {
																	showMessage("组队状态下不能参与PK");
																	break;
																}
																if (this.pendingAmount != 0) {
																	showMessage("你在等候PK中,请耐心等待");
																	break;
																}
																if (this.attribType != 0) {
																	switch (this.currentShopId) {
																		case 100 :
																		case 101 :
																		case 102 :
																			this.hero.showScreen(7);

																			break;
																		default :
																			break;
																	}

																	break;
																}
																showMessage("只有战士、法师、术十才能参加PK！");

																break;
															}
															// NPC 91 asks for a city war (state 35); every other
															// accepted id outside 100 to 120, including 90 and
															// 92, opens screen 7.
															if (this.currentShopId == 91) {
																this.nextAction = 35;
															} else {
																this.hero.showScreen(7);
															}
														}
													} else {
														showMessage("注意！你在城战状态中！");
													}

													this.cursorRow = 0;

													this.isTrading = false;

													this.hero.heroView.frameCount = 0;

												}
												break;
											case 11 :
												// Skills tab: FIRE opens the detail panel of the
												// skill under the cursor.
												if (this.menuTab == 1 && this.inputMode == 1) {
													if (this.skillList != null) {
														this.confirmPending = true;
													}
													break;
												}

												// Items tab. Inside a list FIRE opens the detail
												// panel; on the row list, row 0 goes to the
												// inventory screen and row 1 to the equipment view.
												if (this.menuTab == 2) {
													if ((this.menuTab == 2 && this.inputMode == 2)
															|| (this.menuTab == 2 && this.inputMode == 3)) {
														this.confirmPending = true;
														break;
													}
													if (this.selectedRow == 0 && this.inputMode == 1) {
														this.screenMode = 99;
														break;
													}
													if (this.selectedRow == 1 && this.inputMode == 1) {
														this.inputMode = 3;
														this.selectedRow = 0;
													}
													break;
												}

												// Task tab: FIRE opens the chosen task's detail once
												// the list has loaded.
												if (this.menuTab == 3) {
													if (this.acceptedTasks != null) {
														if (this.inputMode == 1) {
															this.inputMode = 2;
														}
													}
													break;
												}

												// Team tab rows: create, join, leave, status and
												// disband. Each is refused during a city war or
												// without a class.
												if (this.menuTab == 4 && this.inputMode == 1) {
													if (!this.attackTeamId.equals("0")) {
														showMessage("城战中不能组队");
													} else if (this.attribType == 0) {
														showMessage("无职业状态下不能组队");
													} else {
														if (this.selectedRow == 0 && this.attribType != 0 && !this.inTeam) {
															if (!this.inTeam) {
																this.nextAction = 31;
															} else {
																showMessage("你已组队！请查看队伍状态。");
															}

															break;
														}
														if (this.selectedRow == 1) {
															if (this.attribType != 0) {
																if (!this.inTeam) {
																	this.okCommand = new Command("\u52A0\u5165", 4, 1);

																	this.backCommand = new Command("返回", 4, 1);

																	this.chatBox = new TextBox("请输入队伍ID", "", 15, 3);

																	this.chatBox.addCommand(this.okCommand);

																	this.chatBox.addCommand(this.backCommand);

																	this.chatBox.setCommandListener(this);

																	Display.getDisplay(this.hero)
																			.setCurrent(this.chatBox);
																} else {
																	showMessage("你已组队！请查看队伍状态。");
																}

															}

															break;
														}
														if (this.selectedRow == 2) {
															if (this.inTeam && !this.partyRole.equals("A")) {
																this.nextAction = 37;
															} else if (this.inTeam && this.partyRole.equals("A")) {
																showMessage("队长不能退组，只能解散队伍");
															} else {
																showMessage("你未组队！");
															}

															break;
														}
														if (this.selectedRow == 3) {
															if (this.inTeam) {
																this.inputMode = 2;
															} else {
																showMessage("你还没有组队！请选择申请组队。");
															}

															break;
														}
														if (this.selectedRow == 4) {
															if (this.inTeam) {

																if (this.partyRole.equals("A")) {
																	this.nextAction = 329;
																} else {
																	showMessage("你不是队长，不能解散队伍");
																}

															} else {
																showMessage("你还未有组队");
															}

														}

													}

													break;
												}

												if (this.menuTab == 4 && this.inputMode == 4) {
													switch (this.selectedRow) {
														case 0 :
															// Kick: state 330 is queued and the member's row is
															// marked empty locally; kickTeam later sends the
															// role that cursorBlink selects.
															this.nextAction = 330;

															for (int i = 0; i < this.teamMembers[0].length; i++) {
																// Writing "no" into every column marks this teamMembers
																// row as empty. The check at the inputMode 2 branch
																// skips rows marked this way.
																this.teamMembers[this.cursorBlink][i] = "no";
															}

															break;
														case 1 :
															this.friendName = this.teamMembers[this.cursorBlink][0];

															this.okCommand = new Command("\u53D1\u9001", 4, 1);

															this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

															this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F", "",
																	15, 0);

															this.chatBox.addCommand(this.okCommand);

															this.chatBox.addCommand(this.backCommand);

															this.chatBox.setCommandListener(this);

															Display.getDisplay(this.hero).setCurrent(this.chatBox);

															break;
														case 2 :
															this.pendingName = this.teamMembers[this.cursorBlink][0];

															this.nextAction = 47;

															break;
														default :
															break;
													}

												} else if (this.menuTab == 4 && this.inputMode == 2) {
													// Member view: choosing a member opens the action
													// popup for the leader only, and other roles just
													// reset the cursor.
													if (!this.teamMembers[this.cursorBlink][0].equals("no")) {
														if (this.partyRole.equals("A")) {
															this.inputMode = 4;
														}

														this.selectedRow = 0;

													}

												} else if (this.menuTab == 5) {
													// Chat tab: inputMode 1 is the row list, 2 the
													// friend list, 3 the private messages and 6 the
													// friend actions.
													switch (this.inputMode) {
														case 1 :
															switch (this.selectedRow) {
																case 0 :
																	this.okCommand = new Command("\u53D1\u9001", 4, 1);

																	this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

																	this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u516C\u804A\u4FE1\u606F",
																			"", 15, 0);

																	this.chatBox.addCommand(this.okCommand);

																	this.chatBox.addCommand(this.backCommand);

																	this.chatBox.setCommandListener(this);

																	Display.getDisplay(this.hero).setCurrent(this.chatBox);

																	break;
																case 1 :
																	this.nextAction = 11;

																	this.inputMode = 2;

																	this.selectedRow = 0;

																	break;
																case 2 :
																	this.okCommand = new Command("\u6DFB\u52A0", 4, 1);

																	this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

																	this.fieldFriendId = new TextField("\u8BF7\u8F93\u5165\u597D\u53CBID",
																			"", 15, 2);

																	this.form = new Form("\u6DFB\u52A0\u597D\u53CB");

																	this.form.append(this.fieldFriendId);

																	this.form.addCommand(this.okCommand);

																	this.form.addCommand(this.backCommand);

																	this.form.setCommandListener(this);

																	Display.getDisplay(this.hero).setCurrent(this.form);

																	break;
																case 3 :
																	this.nextAction = 45;

																	break;
																case 4 :
																	// guildTitle must be non-null here. Refusals in this
																	// menu set errorState with dialogPos 0 instead of
																	// calling showMessage, so the gate at the top then
																	// blocks most keys.
																	if (this.guildTitle.equals("\u5E2E\u4E3B") || this.guildTitle.equals("\u526F\u5E2E\u4E3B")) {
																		this.okCommand = new Command("\u53D1\u9001", 4, 1);

																		this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

																		this.chatBox = new TextBox("\u8BF7\u8F93\u5E2E\u4F1A\u4FE1\u606F",
																				"", 15, 0);

																		this.chatBox.addCommand(this.okCommand);

																		this.chatBox.addCommand(this.backCommand);

																		this.chatBox.setCommandListener(this);

																		Display.getDisplay(this.hero).setCurrent(this.chatBox);
																	} else {
																		this.errorState = true;

																		this.dialogPos = 0;

																		this.errorMessage = "\u4f60\u4e0d\u662f\u5e2e\u4e3b\u6216\u526f\u5e2e\u4e3b";
																	}

																	break;
																case 5 :
																	// Guild messages are fetched for any guildRank other
																	// than 0.
																	if (this.guildRank != 0) {
																		this.nextAction = 43;
																	} else {
																		this.errorState = true;

																		this.dialogPos = 0;

																		this.errorMessage = "\u4f60\u672a\u52a0\u5165\u4efb\u4f55\u5e2e\u4f1a";
																	}

																	break;
																case 6 :
																	this.inputMode = 5;

																	this.selectedRow = 0;

																	break;
																default :
																	break;
															}

															break;
														case 2 :
															this.inputMode = 6;

															// The friend under the cursor becomes the target of
															// the friend actions.
															this.friendName = this.friendList[this.selectedRow][0];

															this.selectedRow = 0;

															break;
														case 3 :
															// A reply to a private message goes to that
															// message's column 0.
															this.friendName = this.privateMessages[this.selectedRow][0];

															this.okCommand = new Command("\u53D1\u9001", 4, 1);

															this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

															this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F", "",
																	15, 0);

															this.chatBox.addCommand(this.okCommand);

															this.chatBox.addCommand(this.backCommand);

															this.chatBox.setCommandListener(this);

															Display.getDisplay(this.hero).setCurrent(this.chatBox);

															break;
														case 6 :
															switch (this.selectedRow) {
																case 0 :
																case 1 :
																	this.okCommand = new Command("\u53D1\u9001", 4, 1);

																	this.backCommand = new Command("\u8FD4\u56DE", 2, 2);

																	this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F",
																			"", 15, 0);

																	this.chatBox.addCommand(this.okCommand);

																	this.chatBox.addCommand(this.backCommand);

																	this.chatBox.setCommandListener(this);

																	Display.getDisplay(this.hero).setCurrent(this.chatBox);

																	break;
																case 2 :
																	this.nextAction = 48;
																	break;
																default :
																	break;
															}

															break;
														default :
															break;
													}

												} else if (this.menuTab == 6) {
													// In both switch views, row 0 turns the setting on
													// and row 1 turns it off.
													if (this.inputMode == 4) {
														if (this.selectedRow == 0) {
															this.hero.heroView.showLabels = true;
															showMessage("开启成功");
														} else if (this.selectedRow == 1) {
															this.hero.heroView.showLabels = false;
															showMessage("关闭成功");
														}

													} else if (this.inputMode == 3) {
														if (this.selectedRow == 0) {
															this.messageType = 0;
															showMessage("开启成功");
														} else if (this.selectedRow == 1) {
															this.messageType = 1;
															showMessage("关闭成功");
														}

													} else if (this.selectedRow == 0 && this.inputMode == 1) {
														this.inputMode = 2;
													} else if (this.selectedRow == 1 && this.inputMode == 1) {
														this.selectedRow = 0;

														this.inputMode = 4;
													} else if (this.selectedRow == 2 && this.inputMode == 1) {
														this.inputMode = 3;
													} else if ((this.selectedRow == 3) && (this.inputMode == 1)) {
														this.okCommand = new Command("\u53D1\u9001", 4, 1);
														this.backCommand = new Command("\u8FD4\u56DE", 4, 1);
														this.chatBox = new TextBox("详细错误信息", "", 15, 0);
														this.chatBox.addCommand(this.okCommand);
														this.chatBox.addCommand(this.backCommand);
														this.chatBox.setCommandListener(this);
														Display.getDisplay(this.hero).setCurrent(this.chatBox);
													} else if (this.selectedRow == 4 && this.inputMode == 1) {
														// Travel runs only when killFlag is 0, inTeam
														// is off and pendingAmount is 0. Otherwise the message
														// names whichever condition blocked it.
														if (this.killFlag == 0 && !this.inTeam
																&& this.pendingAmount == 0) {
															this.hero.gameMap.travelTo(1, 1, 1109);
															this.screenMode = 1;
														} else {
															if (this.inTeam) {
																showMessage("组队状态下不能离开当前地图!");
															} else if (this.pendingAmount != 0) {
																showMessage("你已经申请了PK不能离开当前地图!");
															} else {
																showMessage("杀了人还想离开？接受挑战吧。");
															}

														}

													} else if (this.selectedRow == 5 && this.inputMode == 1) {
														this.nextAction = 382;
													} else if (this.selectedRow == 6 && this.inputMode == 1) {
														// Exit: screen 103 shows the saving panel while
														// state 103 reports the position and shuts down.
														this.screenMode = 103;
														this.nextAction = 103;
														this.dialogPos = 0;
													}
												}
												break;
											// FIRE keeps the points placed in the four counters.
											// It clears levelUpPending and queues nextAction 322 on the
											// way back to screen 1.
											case 13 :
												this.levelUpPending = false;
												this.screenMode = 1;
												this.nextAction = 322;
												break;
											case 16 :

											case 18 :
												this.hero.gameMap.onKeyEvent(this.screenMode, 5);
												break;
											case 31 :
											case 32 :
											case 33 :
											case 34 :
											case 35 :
												this.hero.battle.handleKey(keyCode);
												break;
											// One-to-one chat: FIRE opens a box for a new line and
											// sets inputMode 6.
											case 444 :
												System.out.println("yuyuyuyuyuyuyuyuyuy");
												this.okCommand = new Command("\u53D1\u9001", 4, 1);
												this.backCommand = new Command("\u8FD4\u56DE", 2, 2);
												this.chatBox = new TextBox("请输入信息", "", 15, 0);
												this.chatBox.addCommand(this.okCommand);
												this.chatBox.addCommand(this.backCommand);
												this.chatBox.setCommandListener(this);
												Display.getDisplay(this.hero).setCurrent(this.chatBox);
												this.inputMode = 6;
												break;
											// Map player actions: row 0 opens a 30-character
											// private message box, row 1 adds the player as a
											// friend.
											case 881 :

												if (this.selectedRow == 0) {
													this.okCommand = new Command("\u53D1\u9001", 4, 1);

													this.backCommand = new Command("\u8FD4\u56DE", 4, 1);

													this.chatBox = new TextBox("\u8BF7\u8F93\u5165\u4FE1\u606F", "", 30,
															0);

													this.chatBox.addCommand(this.okCommand);

													this.chatBox.addCommand(this.backCommand);

													this.chatBox.setCommandListener(this);

													Display.getDisplay(this.hero).setCurrent(this.chatBox);

													this.screenMode = 88;

													break;
												}
												if (this.selectedRow == 1) {
													this.nextAction = 47;
													this.screenMode = 88;
												}

												break;
											case 991 :
												this.confirmPending = true;

												break;
											case 992 :

												// Action popup row 0: use, equip or gift, depending
												// on itemMode.
												if (this.selectedRow == 0) {
													switch (Integer.parseInt(this.itemMode)) {
														case 1 :
															if (this.attackTeamId.equals("0")) {
																// Using a consumable lowers the local count and
																// applies its effects at once, then state 337
																// reports the use; a count already at 0 is refused.
																if (Integer.parseInt(this.altItems[this.itemIndex][1])
																		- 1 >= 0) {

																	this.altItems[this.itemIndex][1] = String.valueOf(
																			Integer.parseInt(this.altItems[this.itemIndex][1])
																					- 1);

																	applyItemEffects(this.itemIndex);

																	this.screenMode = 991;

																	this.selectedRow = 0;

																	this.nextAction = 337;

																} else {
																	this.canExit = true;

																	showMessage("该物品数量已经为0");

																	this.screenMode = 991;
																}
															} else {
																showMessage("你正在城战,不能使用物品");
															}

															this.selectedRow = 0;

															break;
														case 2 :
															if (this.attribType == 0) {
																showMessage("无职业状态下不能装备武器");

																break;
															}
															// slot 1 holds the weapon
															if (this.equippedItems[1][0].equals("0")) {
																// After the empty-slot check, column 4 must equal
																// the class, column 10 must equal the sex or be "2",
																// and column 7, the required level, must not exceed
																// level.
																if (this.bagItems[this.itemIndex][4]
																		.equals(String
																				.valueOf(this.attribType))) {
																	if (this.bagItems[this.itemIndex][10]
																			.equals(String
																					.valueOf(this.sex))
																			|| this.bagItems[this.itemIndex][10]
																					.equals("2")) {
																		if (Integer
																				.parseInt(this.bagItems[this.itemIndex][7]) <= this.level) {

																			this.count = 1;

																			this.nextAction = 333;

																		} else {

																			showMessage("你的等级未达到武器要求的最低等级");
																		}

																	} else {

																		showMessage("装备性别要求不符合你,不能装备");
																	}

																} else {

																	showMessage("该武器与你目前职业不匹配");
																}

															} else {

																showMessage("请先卸载武器后再装备");
															}

															break;
														case 3 :
															if (this.attribType == 0) {

																showMessage("无职业状态下不能装备防具");

																break;
															}
															// slot 0 holds the armour
															if (this.equippedItems[0][0].equals("0")) {
																if (this.bagItems[this.itemIndex][4]
																		.equals(String
																				.valueOf(this.attribType))) {
																	if (this.bagItems[this.itemIndex][10]
																			.equals(String
																					.valueOf(this.sex))
																			|| this.bagItems[this.itemIndex][10]
																					.equals("2")) {
																		if (Integer
																				.parseInt(this.bagItems[this.itemIndex][7]) <= this.level) {

																			this.count = 2;

																			this.nextAction = 333;

																		} else {

																			showMessage("你的等级未达到防具要求的最低等级");
																		}

																	} else {

																		showMessage("装备性别要求不符合你,不能装备");
																	}
																} else {

																	showMessage("该防具与你目前职业不匹配");
																}
															} else {

																showMessage("请先卸载防具后再装备");
															}

															break;
														case 5 :

															// Gold gift form: the receiving user's id, the gold
															// held (shown for reference) and the amount.
															this.giftId = "";

															this.amount = "";

															this.formMain = null;

															this.formMain = new Form("");

															this.cmdConfirm = new Command("\u786E\u5B9A", 4, 1);

															this.cancelCommand = new Command("\u8FD4\u56DE", 2, 2);

															this.fieldGiftId = new TextField("\u8BF7\u8F93\u5165\u8981\u8D60\u9001\u7684\u7528\u6237ID",
																	this.giftId, 10, 2);

															this.fieldGoldCount = new TextField("\u4F60\u62E5\u6709\u7684\u91D1\u5E01\u6570\u76EE",
																	this.gold + "", 10, 2);

															this.amountField = new TextField("\u8BF7\u8F93\u5165\u8D60\u9001\u6570\u91CF",
																	this.amount, 10, 2);

															this.formMain.append(this.fieldGiftId);

															this.formMain.append(this.fieldGoldCount);

															this.formMain.append(this.amountField);

															this.formMain.addCommand(this.cmdConfirm);

															this.formMain.addCommand(this.cancelCommand);

															this.formMain.setCommandListener(this);

															Display.getDisplay(this.hero).setCurrent(this.formMain);
															break;
														default :
															break;
													}

													this.selectedRow = 0;

												} else if (this.selectedRow == 1) {

													// Dropping from modes 1 to 4 queues nextAction 335.
													// Mode 5 has only one action.
													switch (Integer.parseInt(this.itemMode)) {
														case 4 :
														case 1 :
															this.nextAction = 335;

															break;
														case 2 :
															this.nextAction = 335;
															break;
														case 3 :
															this.nextAction = 335;

															break;
														default :
															break;
													}

													this.screenMode = 99;

													this.selectedRow = 0;

												} else {

													// Row 2: the gift form for items, which shows the
													// count held.
													this.giftId = "";

													this.amount = "";

													this.formMain = null;

													this.formMain = new Form("");

													this.cmdConfirm = new Command("\u786E\u5B9A", 4, 1);

													this.cancelCommand = new Command("\u8FD4\u56DE", 2, 2);

													this.fieldGiftId = new TextField("\u8BF7\u8F93\u5165\u8981\u8D60\u9001\u7684\u7528\u6237ID",
															this.giftId, 10, 2);

													this.fieldGoldCount = new TextField("\u7269\u54C1\u6301\u6709\u6570\u91CF",
															this.itemCount + "", 10, 2);

													this.amountField = new TextField("\u8BF7\u8F93\u5165\u8D60\u9001\u6570\u91CF",
															this.amount, 10, 2);

													this.formMain.append(this.fieldGiftId);

													this.formMain.append(this.fieldGoldCount);

													this.formMain.append(this.amountField);

													this.formMain.addCommand(this.cmdConfirm);

													this.formMain.addCommand(this.cancelCommand);

													this.formMain.setCommandListener(this);

													Display.getDisplay(this.hero).setCurrent(this.formMain);
												}

												break;
											default :
												break;
										}

									}

									break;
								default :
									break;
							}

						}

					}

				}

			} else if (keyCode == -7) {

				// Right soft key during login or map download: give up and go back to screen 0.
				this.hero.gameMap.unloadMap();

				this.visible = false;

				this.screenMode = 9999;

				this.hero.showScreen(0);

			}

			// Every key ends with a repaint.
			repaint();

	}
	/**
	 * Connection choice index taken from the login or registration form.
	 */
	int selectedMode = 0;
	int lastY;
	/**
	 * Registration values sent by registerAccount: the name, the password, the age field
	 * (nickName), the gender index (phoneNumber) and the phone (contactInfo).
	 */
	private String accountName;
	private String accountPassword;
	private String phoneNumber;
	private String nickName;
	private String contactInfo;

	// ===================== Login form =====================
	private TextField loginUserField = null;
	private TextField loginPassField = null;
	private ChoiceGroup classChoice = null;
	private Command loginCommand = null;
	private Command backCommand2 = null;
	/**
	 * Login name and password. They are filled from the record store, sent in the login payload
	 * and set to null after login.
	 */
	private String hintText = "";
	private String loginPass = "";
	private String loginFlag = "";
	/**
	 * buttonText holds the chosen server row plus 1.
	 */
	private String buttonText = "";

	/**
	 * Becomes 1 once the one-to-one chat has sent its queue; painting the chat view then switches
	 * nextAction to 4444 to poll for replies.
	 */
	private int dialogState = 0;

	/**
	 * Handles every form, text box and command here; which branch runs depends on the command
	 * object and on screenMode, menuTab, inputMode and selectedRow.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Register
		if (c == cmdRegister) {
			// phoneNumber takes the gender index ("0" or "1"), so that part of the check always
			// passes.
			phoneNumber = "" + choiceGender.getSelectedIndex();

			if (!fieldUser.getString().equals("") && !fieldPass.getString().equals("") && !phoneNumber.equals("") && !accountField.getString().equals("") && !fieldPhone.getString().equals("")) {
				// Names that contain the separators '|', '§' or '&' are refused.
				if (fieldUser.getString().indexOf("|") > -1 || fieldUser.getString().indexOf("§") > -1 ||
						fieldUser.getString().indexOf("&") > -1) {
					showAlert("3G提示", "注册名内含有非法字符“§,|,&”", 2000);
				} else {
					selectedMode = choiceConnect.getSelectedIndex();
					accountName = fieldUser.getString();
					accountPassword = fieldPass.getString();
					nickName = accountField.getString();
					contactInfo = fieldPhone.getString();

					// The form is dropped and the canvas shown while state 102 registers.
					nextAction = 102;

					fieldUser = null;
					fieldPass = null;
					accountField = null;
					fieldPhone = null;
					dialogForm = null;
					Display.getDisplay(hero).setCurrent(this);
				}
			} else {
				showAlert("3G提示", "请填写完整资料", 2000);
			}
		}

		// Gift form
		if (c == cmdConfirm) {
			System.out.println("c ==EnterZSWP");
			giftId = "";
			amount = "";
			giftId = fieldGiftId.getString();
			amount = amountField.getString();
			System.out.println("nininiformstr" + giftId);
			System.out.println("nininiformstr1" + amount);
			System.out.println("dsadsadwdaddwdd" + Integer.parseInt(itemMode));
			if (!giftId.equals("") && !amount.equals("")) {
				// Both gift fields accept only digits, so parseInt reads them directly once
				// neither is empty. The check against the own id comes first; after it, item gifts
				// may not exceed itemCount and gold gifts may not exceed the gold total.
				if (Integer.parseInt(giftId) == userId) {
					showMessage("不能赠送给自己");

					System.out.println("qqqqqqqqqqqqqqqqqqqqqqqqqq");
					screenMode = 991;
					selectedRow = 0;

				} else if (Integer.parseInt(amount) > itemCount && !itemMode.equals("5")) {
					showMessage("赠送数量超过你所持有量");
					screenMode = 991;
					selectedRow = 0;

				} else if (Integer.parseInt(amount) > gold && itemMode.equals("5")) {
					showMessage("赠送数量超过你所持有的金币数量");
					screenMode = 991;
					selectedRow = 0;
				} else {
					giftId = sanitizeField(giftId);
					amount = sanitizeField(amount);
					canExit = true;
					nextAction = 444;
				}
			} else {
				showMessage("输入用户名或数量不能为空");

				System.out.println("jjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjjj");
				screenMode = 991;
				selectedRow = 0;

			}

			// The start screen is shown whether the gift was accepted or refused. Refusals leave
			// screenMode at 991 with selectedRow reset.
			Display.getDisplay(hero).setCurrent(hero.startScreen);
		}
		if (c == cancelCommand) {
			System.out.println("000000000000000000000");
			screenMode = 991;
			selectedRow = 0;
			Display.getDisplay(hero).setCurrent(this);

		}

		if (c == cmdReturn) {
			screenMode = 100;
			fieldUser = null;
			fieldPass = null;
			accountField = null;
			fieldPhone = null;
			dialogForm = null;
			Display.getDisplay(hero).setCurrent(this);
		}
		if (c == loginCommand) {
			if (!loginUserField.getString().equals("") && !loginPassField.getString().equals("")) {
				infoForm = new Form("");
				mapLabel = "登录中，请等待……";
				infoForm.append(mapLabel);

				infoForm.setCommandListener(this);
				Display.getDisplay(hero).setCurrent(infoForm);
				hintText = (loginUserField.getString()).replace('|', '?');
				loginPass = loginPassField.getString();
				loginFlag = "1";
				selectedMode = choiceConnect.getSelectedIndex();
				buttonText = String.valueOf(classChoice.getSelectedIndex() + 1);
				saveAccount();
				nextAction = 100;
				clearLoginForm();
				System.gc();
				Display.getDisplay(hero).setCurrent(this);

			} else {
				showAlert("3G提示", "用户名或密码没用填写.", 2000);
			}
		}
		if (c == backCommand2) {
			screenMode = 100;
			clearLoginForm();
			Display.getDisplay(hero).setCurrent(this);
		}

		if (menuTab == 4 && inputMode == 1) {
			// OK is taken only on the second step, when selectedRow is 1.
			if (c == okCommand && selectedRow == 1) {
				Display.getDisplay(hero).setCurrent(this);
				inputText = chatBox.getString();
				if (inputText.equals("")) {
					showAlert("系统提示", "队伍ID不能为空", 2000);
				} else {
					chatBox = null;
					nextAction = 36;
				}
			}
			if (c == backCommand) {
				if (chatBox != null) {
					chatBox = null;
				} else if (form != null) {
					fieldFriendId = null;
					form = null;
				}
				okCommand = null;
				backCommand = null;
				Display.getDisplay(hero).setCurrent(this);
			}
		} else if ((screenMode == 11 && (menuTab == 5 || menuTab == 6 || menuTab == 4)) || screenMode == 88 || screenMode == 1 || screenMode == 444) {
			if (c == okCommand) {
				// A refused empty text leaves chatBox set, so the box that sent the command decides.
				if (d == chatBox) {
					// && binds tighter than ||: inputMode 2 or 3 always passes. Mode 6 needs
					// selectedRow 0 and screenMode not 445. Mode 4 needs menuTab 4 and
					// selectedRow 1. Screen 88 always passes.
					if (inputMode == 2 || inputMode == 3 || inputMode == 6 && selectedRow == 0 && screenMode != 445 || menuTab == 4 && inputMode == 4 && selectedRow == 1 || screenMode == 88) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 46;
						}
					} else if (selectedRow == 0 && screenMode != 444) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());

						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 42;
							chatTickerText = null;
							chatTickerX = 178;
							// Builds a row in the same '|' and '*' format the server tables use,
							// so formatRows can show the sender's own line. chatTickerX = 178
							// restarts the scroll at the right edge.
							String str = "ok|01|ok*03*" + nickname + "*" + userId + "*" + inputText;
							dataTable = hero.serverLink.parseTable(str, 3, '|', '*');
							chatTickerText = formatRows(dataTable);
							isTrading = false;
						}
					} else if (inputMode == 6 && selectedRow == 1 || screenMode == 444) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = chatBox.getString();
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							if (chatLines[0][0] == null) {
								for (int j = 0; j < 8; j++) {
									chatLines[j][0] = " ";
								}
							}
							for (int i = chatLines.length - 2; i > 0; i--) {
								chatLines[i + 1][0] = chatLines[i][0];
							}
							chatLines[1][0] = userId + " : " + inputText;
							messageCount++;
							messageQueue[messageCount] = inputText;
							if (messageQueue[1] == null) {
								for (int i = 2; i < messageCount; i++) {
									messageQueue[i - 1] = messageQueue[i];
								}
							}
							nextAction = 49;
							dialogState = 0;
							screenMode = 444;
							chatBox = null;
							selectedRow = 1;
						}
					} else if (selectedRow == 4) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 44;
						}
					} else if (menuTab == 6 && selectedRow == 3 && inputMode == 1) {
						Display.getDisplay(hero).setCurrent(this);
						inputText = sanitizeField(chatBox.getString());
						if (inputText.equals("")) {
							showAlert("系统提示", "发送内容不能为空", 2000);
						} else {
							chatBox = null;
							nextAction = 380;
						}
					}
				} else if (form != null) {
					Display.getDisplay(hero).setCurrent(this);
					pendingName = fieldFriendId.getString();
					if (pendingName.equals("")) {
						showAlert("系统提示", "ID不能为空", 2000);
					} else {
						nextAction = 47;
					}
				}
			}
			if (c == backCommand) {
				if (chatBox != null) {
					chatBox = null;
				} else if (form != null) {
					fieldFriendId = null;
					form = null;
				}
				okCommand = null;
				backCommand = null;
				Display.getDisplay(hero).setCurrent(this);
			}
		}
	}

	public final void run() {
		for (; ; )
			try {
				// Busy animation while a pending action is being processed
				while (nextAction != 0 && nextAction != 324 && nextAction != 317 && nextAction != 316 && nextAction != 318 && nextAction != 1 && nextAction != 337 && nextAction != 320 && nextAction != 103 && nextAction != 340 && nextAction != 341 && nextAction != 342 && nextAction != 343 && nextAction != 347 && nextAction != 1000 && nextAction != 1001 && !errorState) {
					animPhase += 10;
					if (animPhase > 134) {
						animPhase = 0;
					}
					Thread.sleep(500L);
					repaint();
				}
				if (moveX) {
					if (dialogPos > 10000) {
						dialogPos = 0;
					}
					if (errorState) {
						dialogPos++;
						if (dialogPos > 3) {
							errorState = false;
							dialogPos = 0;
						}
						Thread.sleep(1000L);
					} else {
						switch (screenMode) {
							default:
								// A pause, so this loop does not spin (a spinning loop may never see
								// errorState or screenMode change on the host's JIT).
								Thread.sleep(50L);
								break;

							case 1:
								dialogPos++;
								if (locked) {
									hero.gameMap.step(frameStep);
								}
								if (message != null && !message.equals("")) {
									messageTickerX -= 5;
									// Because messageTickerX is on both sides, this resets once messageTickerX <
									// -(100 + 13·len)/2. For a 10-character message the bound is
									// -115: 128 - 5·49 = -117, so the message clears after 49
									// ticks of 150 ms, about 7.4 s.
									if (messageTickerX < -(100 + messageTickerX + message.length() * 13)) {
										messageTickerX = 128;
										message = "";
									}
								}
								if (chatTickerText != null && !chatTickerText.equals("")) {
									chatTickerX -= 5;
									// Same rule with 300: the text clears once chatTickerX <
									// -(300 + 13·len)/2. The restart value is 128, not the 176 or
									// 178 used elsewhere.
									if (chatTickerX < -(300 + chatTickerX + chatTickerText.length() * 13)) {
										chatTickerX = 128;
										chatTickerText = null;
									}
								}
								Thread.sleep(150L);
								repaint();
								break;

							case 11:
								dialogPos++;
								Thread.sleep(100L);
								repaint();
								break;

							case 32:
							case 35:
								dialogPos++;
								if (screenMode == 33 && hero.battle.fleeing && !hero.battle.ended && !hero.battle.finished && dialogPos == 1) {
									for (int i = 0; i < 50; i++) {
										hero.battle.counterTargetIndex = randomRange(0, hero.startScreen.teamMembers.length);
										if (!teamMembers[hero.battle.counterTargetIndex][0].equals("no") && !teamMembers[hero.battle.counterTargetIndex][3].equals("no") && Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][3]) > 0) {
											break;
										}
									}

								}
								if (hero.battle.hittingAllEnemies) {
									dialogPos++;
									if (dialogPos > 6) {
										hero.battle.castingSkill = false;
										hero.battle.skillActive = false;
										dialogPos = 0;
										hero.battle.targetIndex++;
										if (hero.battle.targetIndex < enemyStats.length - 1 && enemyStats[hero.battle.targetIndex][0] < 0) {
											hero.battle.targetIndex++;
										}
										if (hero.battle.targetIndex > enemyStats.length - 1) {
											hero.battle.hittingAllEnemies = false;
											hero.battle.targetIndex = 0;
											hero.battle.fleeing = true;
											hero.battle.showDamage = false;
											for (int i = 0; i < hero.startScreen.enemyStats.length; i++) {
												hero.startScreen.enemyStats[i][0] -= hero.battle.damage;
											}

											for (int i = 0; i < enemyStats.length && enemyStats[i][0] <= 0; i++) {
												if (i == enemyStats.length - 1) {
													hero.battle.finished = true;
													nextAction = screenMode != 32 ? 346 : 320;
													hero.startScreen.screenMode = 1;
													errorState = false;
													GameScreen.this.loadImages();
												}
											}

										} else if (hero.battle.targetIndex <= enemyStats.length - 2 && hero.startScreen.enemyStats[hero.battle.targetIndex + 1][0] <= 0) {
											hero.battle.showDamage = false;
										}
									}
								} else if (hero.battle.rowAttacking) {
									hero.battle.showDamage = true;
									dialogPos++;
									if (dialogPos > 12) {
										hero.battle.castingSkill = false;
										hero.battle.rowAttacking = false;
										if (screenMode == 32 || screenMode == 35) {
											hero.battle.fleeing = true;
											hero.startScreen.enemyStats[hero.battle.targetIndex][0] -= hero.battle.damage;
										}
										hero.battle.showDamage = false;
										dialogPos = 0;

										for (int i = 0; i < enemyStats.length && enemyStats[i][0] <= 0; i++) {
											if (i == enemyStats.length - 1) {
												hero.battle.finished = true;
												nextAction = screenMode != 32 ? 346 : 320;
												hero.startScreen.screenMode = 1;
												errorState = false;
												GameScreen.this.loadImages();
											}
										}

										if (!hero.battle.finished) {
											for (int i = 0; i < enemyStats.length; i++) {
												if (hero.startScreen.enemyStats[i][0] > 0) {
													hero.battle.targetIndex = i;
													break;
												}
											}

											for (int i = 0; i < enemyStats.length && enemyStats[hero.battle.enemyIndex][0] <= 0; i++) {
												hero.battle.enemyIndex++;
											}

										}
									}
								} else if (hero.battle.fleeing && !hero.battle.ended && !hero.battle.finished) {
									dialogPos++;
									if ((screenMode == 32 || screenMode == 35) && dialogPos == 2 && enemyStats[hero.battle.enemyIndex][0] > 0) {
										hero.battle.showDamage = true;
										hero.battle.damage = (enemyStats[0][1] - (baseStats[7] + bonusStats[7] + bonusStats2[7]) / 10 < 0 ? 1 : (enemyStats[0][1] - (baseStats[7] + bonusStats[7] + bonusStats2[7]) / 10) * (10 - (level - enemyStats[0][3])) / 10);
										if (hero.battle.damage <= 0) {
											hero.battle.damage = 1;
										}
									}
									if (dialogPos > 12) {
										hp -= hero.battle.damage;
										dialogPos = 0;
										if (hero.battle.enemyIndex < enemyStats.length) {
											hero.battle.ended = true;
											hero.battle.enemyIndex++;
											hero.battle.showDamage = false;
											dialogPos = 0;
											hero.battle.counterTargetIndex = 9;
										}
										if (hero.battle.enemyIndex >= enemyStats.length) {
											hero.battle.targeting = false;
											hero.battle.fleeing = false;
											hero.battle.enemyIndex = 0;
											hero.battle.showDamage = false;
											hero.battle.ended = false;
											hero.battle.counterTargetIndex = 9;
											if (hp < 0 && (screenMode == 32 || screenMode == 35)) {
												if (hp < 0) {
													hp = 1;
												}
												nextAction = screenMode != 32 ? 345 : 321;
												screenMode = 1;
											}
										}

									}
								} else if (hero.battle.ended) {
									dialogPos++;
									if (dialogPos > 4) {
										dialogPos = 0;
										hero.battle.ended = false;
										if (hp < 0 && (screenMode == 32 || screenMode == 35)) {
											nextAction = screenMode != 32 ? 345 : 321;
											screenMode = 1;
										} else if (screenMode == 33) {
											for (int i = 0; i < teamMembers.length && (teamMembers[i][0].equals("no") || Integer.parseInt(teamMembers[i][3]) <= 0); i++) {
												if (i == teamMembers.length - 1) {
													for (int m = 0; m < 3; m++) {
														if (!teamMembers[0][0].equals("no")) {
															if (Integer.parseInt(teamMembers[0][3]) < 0) {
																teamMembers[0][3] = "1";
															}
														}
													}

													hp = Integer.parseInt(teamMembers[0][3]);
													nextAction = 328;
												}
											}

										}
									}
									hero.battle.counterTargetIndex = 9;
								}
								Thread.sleep(100L);
								repaint();
								break;

							case 33:
								dialogPos++;
								if (hero.battle.rowAttacking && dialogPos > 4) {
									hero.battle.castingSkill = false;
									hero.battle.skillActive = false;
									enemyStats[hero.battle.targetIndex][0] -= hero.battle.damage;
									selectFreeSlot();
									hero.battle.showDamage = false;
									dialogPos = 0;
									checkStageClear();
									hero.battle.rowAttacking = false;
								}
								if (hero.battle.fleeing && !hero.battle.ended && !hero.battle.finished) {
									if (dialogPos == 0) {
										pickRandomUnit();
										hero.battle.showDamage = true;
										// Same formula as for modes 32/35, but the defence comes
										// from column 6 and the level from column 8 of the chosen
										// teamMembers row.
										hero.battle.damage = (enemyStats[0][1] - Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][6]) / 10 < 0 ? 1 : (enemyStats[0][1] - Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][6]) / 10) * (10 - (Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][8]) - enemyStats[0][3])) / 10);
										if (hero.battle.damage <= 0) {
											hero.battle.damage = 1;
										}
									}
									if (dialogPos > 4) {
										teamMembers[hero.battle.counterTargetIndex][3] = String.valueOf(Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][3]) - hero.battle.damage);
										if (hero.battle.counterTargetIndex == 0) {
											hp = Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][3]);
										}
										dialogPos = 0;
										if (hero.battle.enemyIndex < enemyStats.length) {
											hero.battle.ended = true;
											hero.battle.enemyIndex++;
											hero.battle.showDamage = false;
										}
										if (hero.battle.enemyIndex >= enemyStats.length) {
											hero.battle.targeting = false;
											hero.battle.fleeing = false;
											hero.battle.enemyIndex = 0;
											hero.battle.showDamage = false;
											hero.battle.ended = false;
											reviveLeader();
											hero.battle.menuOpen = false;
											hero.battle.rowSelecting = true;
											updateSlotStates();
											for (int i = 0; i < 3; i++) {
												if (!hero.startScreen.teamMembers[i][0].equals("no") && Integer.parseInt(hero.startScreen.teamMembers[i][3]) > 0 && (hero.battle.attackCount[i] != 1 && hero.battle.attackCount[i] != 2)) {
													hero.battle.rowIndex = i;
													break;
												}
											}

										}
									}
								}
								if (hero.battle.ended && dialogPos > 2) {
									dialogPos = -1;
									hero.battle.ended = false;
									hero.battle.showDamage = true;
									reviveLeader();
								}
								Thread.sleep(100L);
								repaint();
								break;

							case 88:
							case 99:
							case 881:
							case 991:
							case 992:
								Thread.sleep(100L);
								repaint();
								break;

							case 778:
								Thread.sleep(50L);
								hero.startScreen.endFlag = false;
								idleTicks++;
								// 800 ticks of 50 ms is about 40 s. The reward is submitted on
								// the first tick from then on that finds networkBusy 0.
								if (networkBusy == 0 && idleTicks >= 800) {

									screenMode = 1;

									submitCityReward();

									idleTicks = 0;

								}

								repaint();
								break;

							case 31:
							case 34:
								dialogPos++;
								Thread.sleep(500L);
								break;
						}
					}
				} else {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
	}

	private void showAlert(String title, String text, int timeout) {
		alert = new Alert(title, text, null, AlertType.INFO);
		alert.setTimeout(timeout);
		Display.getDisplay(hero).setCurrent(alert);
	}

    boolean flag = false;
    Image overlayImage;
    Image backImage;

    /**
     * Moves enemyIndex forward to the first entry whose first value is positive, starting from its
     * current value. It stops after at most enemyStats.length steps.
     */
    final void advanceStage() {//进入下一个怪物
        for (int i = 0; i < enemyStats.length; i++) {
            if (enemyStats[hero.battle.enemyIndex][0] > 0) {
                return;
            }
            hero.battle.enemyIndex++;
        }
    }

    final void pickRandomUnit() {
        // Tries up to 50 random picks for a member whose name and HP are not "no" and whose HP is
        // positive. After 50 misses, counterTargetIndex keeps the last pick even though it failed the
        // test.
        for (int i = 0; i < 50; i++) {
            hero.battle.counterTargetIndex = randomRange(0, hero.startScreen.teamMembers.length);
            if (!teamMembers[hero.battle.counterTargetIndex][0].equals("no") && !teamMembers[hero.battle.counterTargetIndex][3].equals("no") && Integer.parseInt(teamMembers[hero.battle.counterTargetIndex][3]) > 0) {
                return;
            }
        }
    }

    // 若无存活成员，则恢复首位成员的HP
    private void reviveLeader() {
        int deadCount;
        for (deadCount = 0; deadCount < teamMembers.length; deadCount++) {
            if (!teamMembers[deadCount][0].equals("no") && Integer.parseInt(teamMembers[deadCount][3]) > 0) {
                return;
            }
            // Reached only when no earlier row was alive, so the leader is restored only after the
            // whole party is checked, and the fight is lost (328).
            if (deadCount == teamMembers.length - 1) {
                for (int k = 0; k < 3; k++) {
                    // An HP of 0 or less is raised to 1.
                    if (!teamMembers[0][0].equals("no") && Integer.parseInt(teamMembers[0][3]) <= 0) {
                        teamMembers[0][3] = "1";
                    }
                }
                hp = Integer.parseInt(teamMembers[0][3]);
                nextAction = 328;
            }
        }
    }

    final void checkStageClear() {
        for (int i = 0; i < enemyStats.length; i++) {
            if (enemyStats[i][0] > 0) {
                break;
            } else if (i == enemyStats.length - 1) {
                hero.battle.finished = true;
                nextAction=327;
                hp = Integer.parseInt(teamMembers[0][3]);
            }
        }
        if (!hero.battle.finished) {
            advanceStage();
        }
    }

    final void selectFreeSlot() {
        for (int i = 0; i < 3; i++) {
            if (hero.battle.attackCount[i] == 0) {
                hero.battle.rowIndex = i;
                hero.battle.menuOpen = false;
                hero.battle.targeting = false;
                hero.battle.rowSelecting = true;
                return;
            } else if (i == 2) {
                hero.battle.fleeing = true;
                hero.battle.targeting = true;
                updateSlotStates();
            }
        }
    }

    private void updateSlotStates() {
        for (int i = 0; i < 3; i++) {
            if (teamMembers[i][0].equals("no")) {
                hero.battle.attackCount[i] = 2;
            } else if (Integer.parseInt(teamMembers[i][3]) <= 0) {
                hero.battle.attackCount[i] = 1;
            } else {
                hero.battle.attackCount[i] = 0;
            }
        }
    }

    /**
     * 使用道具
     */
    final void useItem(final int index, final String itemId) {
        try {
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

    final void reportItemUse() {
        try {
            hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", "ok|03|9|1|ok@01@" + this.goodsId, "hero2", "goods_pro", sessionKey2, sessionKey);
        } catch (Exception e) {
        }
        nextAction=0;
    }

    final void applyItemEffects(int i) {
        String amountStr = "ok:" + (ServerLink.countChar(altItems[i][6], ':') + 1) + ":" + altItems[i][6];
        String tagStr = "ok:" + (ServerLink.countChar(altItems[i][6], ':') + 1) + ":" + altItems[i][9];
        String[] amounts = ServerLink.splitString(amountStr, ':');
        String[] tags = ServerLink.splitString(tagStr, ':');
        for (int j = 0; j < amounts.length; j++) {
            if (tags[j].equals("hp")) {
                if (screenMode == 32 || screenMode==992) {
                    this.hp += Integer.parseInt(amounts[j]);
                } else if (screenMode==33) {
                    teamMembers[hero.battle.rowIndex][3] = String.valueOf(Integer.parseInt(teamMembers[hero.battle.rowIndex][3]) + Integer.parseInt(amounts[j]));
                }
            } else if (tags[j].equals("mp")) {
                if (screenMode == 32 || screenMode==992) {
                    currentMp += Integer.parseInt(amounts[j]);
                } else if (screenMode==33 && hero.battle.rowIndex == 0) {
                    currentMp += Integer.parseInt(amounts[j]);
                }
            }
        }
        if (screenMode == 32 || screenMode==992) {
            if (hp > baseStats[6] + bonusStats[6] + bonusStats2[6]) {
                hp = baseStats[6] + bonusStats[6] + bonusStats2[6];
            }
            if (currentMp > baseStats[5] + bonusStats[5] + bonusStats2[5]) {
                currentMp = baseStats[5] + bonusStats[5] + bonusStats2[5];
            }
        } else if (screenMode==33) {
            if (hero.battle.rowIndex == 0) {
                if (Integer.parseInt(teamMembers[0][3]) > baseStats[6] + bonusStats[6] + bonusStats2[6]) {
                    teamMembers[0][3] = String.valueOf(baseStats[6] + bonusStats[6] + bonusStats2[6]);
                }
                if (currentMp > baseStats[5] + bonusStats[5] + bonusStats2[5]) {
                    currentMp = baseStats[5] + bonusStats[5] + bonusStats2[5];
                }
            } else if (Integer.parseInt(teamMembers[hero.battle.rowIndex][3]) > Integer.parseInt(teamMembers[hero.battle.rowIndex][4])) {
                teamMembers[hero.battle.rowIndex][3] = String.valueOf(Integer.parseInt(teamMembers[hero.battle.rowIndex][4]));
            }
        }
        showMessage("HP增加[" + amounts[0] + "]MP增加[" + amounts[1] + "]");
    }
    final void paintStatusBars(Graphics g, int i) {

        try {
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

        if (i == 1) {
            if (teamMembers.length > 2) {
                if (!hero.startScreen.teamMembers[1][0].equals("no")) {
                    g.setClip(11 + 6, 0 + 19, 77 - 10, 31 - 19);
                    g.drawImage(this.barImage, 11 + 6, 0 + 19, 20);
                    g.setClip(33, 19, 45, 6);//第二个主角
                    g.setColor(255, 138, 119);
                    g.setClip(33, 19, 45, 1);
                    drawProgressLine(33, 19, 45,
                            Integer.parseInt(teamMembers[1][3]),
                            Integer.parseInt(teamMembers[1][4])
                            ,
                            g);
                    g.setColor(255, 149, 130);
                    g.setClip(33, 20, 45, 1);
                    drawProgressLine(33, 20, 45,
                            Integer.parseInt(teamMembers[1][3]),
                            Integer.parseInt(teamMembers[1][4]),
                            g);
                    g.setColor(255, 104, 77);
                    g.setClip(33, 21, 45, 1);
                    drawProgressLine(33, 21, 45,
                            Integer.parseInt(teamMembers[1][3]),
                            Integer.parseInt(teamMembers[1][4]),
                            g);
                    g.setColor(255, 68, 37);
                    g.setClip(33, 22, 45, 1);
                    drawProgressLine(33, 22, 45,
                            Integer.parseInt(teamMembers[1][3]),
                            Integer.parseInt(teamMembers[1][4]),
                            g);
                    g.setColor(255, 58, 24);
                    g.setClip(33, 23, 45, 1);
                    drawProgressLine(33, 23, 45,
                            Integer.parseInt(teamMembers[1][3]),
                            Integer.parseInt(teamMembers[1][4]),
                            g);
                    g.setColor(239, 34, 0);
                    g.setClip(33, 24, 45, 1);
                    drawProgressLine(33, 24, 45,
                            Integer.parseInt(teamMembers[1][3]),
                            Integer.parseInt(teamMembers[1][4]),
                            g);

                }
            }
            if (teamMembers.length == 3) {
                if (!hero.startScreen.teamMembers[2][0].equals("no")) {
                    g.setClip(11 + 6, 0 + 26, 78 - 11, 38 - 26);
                    g.drawImage(this.barImage, 11 + 6, 0 + 26, 20);
                    g.setClip(11 + 6, 0 + 26, 78 - 11, 33 - 27);   //第三个主角
                    g.setColor(255, 138, 119);
                    g.setClip(34, 26, 45, 1);
                    drawProgressLine(34, 26, 45,
                            Integer.parseInt(teamMembers[2][3]),
                            Integer.parseInt(teamMembers[2][4])
                            ,
                            g);
                    g.setColor(255, 149, 130);
                    g.setClip(34, 27, 45, 1);
                    drawProgressLine(34, 27, 45,
                            Integer.parseInt(teamMembers[2][3]),
                            Integer.parseInt(teamMembers[2][4]),
                            g);
                    g.setColor(255, 104, 77);
                    g.setClip(34, 28, 45, 1);
                    drawProgressLine(34, 28, 45,
                            Integer.parseInt(teamMembers[2][3]),
                            Integer.parseInt(teamMembers[2][4]),
                            g);
                    g.setColor(255, 68, 37);
                    g.setClip(34, 29, 45, 1);
                    drawProgressLine(34, 29, 45,
                            Integer.parseInt(teamMembers[2][3]),
                            Integer.parseInt(teamMembers[2][4]),
                            g);
                    g.setColor(255, 58, 24);
                    g.setClip(34, 30, 45, 1);
                    drawProgressLine(34, 30, 45,
                            Integer.parseInt(teamMembers[2][3]),
                            Integer.parseInt(teamMembers[2][4]),
                            g);
                    g.setColor(239, 34, 0);
                    g.setClip(32, 31, 45, 1);
                    drawProgressLine(34, 31, 45,
                            Integer.parseInt(teamMembers[2][3]),
                            Integer.parseInt(teamMembers[2][4]),
                            g);
                }
            }
        }
    }
    boolean showBottomBar = true;

    private void paintMenu(Graphics graphics) {
        try {
            if (menuImage == null) {
                menuImage = Image.createImage("/image/menu.png");
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/image/menuback.png");
            }
            if (menuSignImage == null) {
                menuSignImage = Image.createImage("/image/meunsign.png");
            }
            if (choiceSign1 == null || choiceSign2 == null
                    || bottomBarImage == null || smallMenuImage == null) {
                bottomBarImage = Image.createImage("/image/Menu6.png");
                choiceSign1 = Image.createImage("/image/choicesign1.png");
                choiceSign2 = Image.createImage("/image/choicesign2.png");
                smallMenuImage = Image.createImage("/image/smallmenu.png");
            }
            if (hero.renderer == null) {
                hero.renderer = new ScreenRenderer(hero);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(backgroundImage, 0, 0, 20);
        graphics.setClip(35, 13, 9, 5);
        graphics.drawImage(menuSignImage, 35, 13, 20);
        graphics.setClip(35, 168, 9, 5);
        graphics.drawImage(menuSignImage, 35, 163, 20);

        graphics.setClip(20, 24, 42, 42);
        // menuImage is a strip of 42-pixel-wide icons. Shifting it left by 42*menuTab puts icon
        // menuTab in the 42x42 clip at x 20. For example, menuTab 2 draws at x -64. The two
        // slots below show the next two icons.
        graphics.drawImage(menuImage, 20 - 42 * menuTab, 24, 20);
        graphics.drawImage(menuImage, 20 - 42 * menuTab, -18, 20);
        graphics.setClip(20, 70, 42, 42);
        // Icon menuTab+1 appears in the middle slot. Near the end of the strip this may fall past
        // the image's width.
        graphics.drawImage(menuImage, 20 - 42 * (menuTab + 1), 70, 20);
        graphics.setClip(20, 117, 42, 42);
        graphics.drawImage(menuImage, 20 - 42 * (menuTab + 2), 117, 20);
        if (showBottomBar == true) {
            graphics.setClip(8, 174, 160, 33);
            graphics.drawImage(bottomBarImage, 8, 174, 20);
        }
        if (inputMode == 0) {
            if (cursorToggle == 0) {
                graphics.setClip(63, 41, 13, 5);
                graphics.drawImage(choiceSign1, 63, 41, 20);
            } else {
                graphics.setClip(63, 41, 16, 5);
                graphics.drawImage(choiceSign2, 63, 41, 20);
            }
        }
        if (inputMode == 1) {
            if (cursorToggle == 0) {
                graphics.setClip(66, 41, 13, 5);
                graphics.drawImage(choiceSign1, 66, 41, 20);
            } else {
                graphics.setClip(63, 41, 16, 5);
                graphics.drawImage(choiceSign2, 63, 41, 20);
            }
        }
        if (cursorToggle == 0) {
            cursorToggle = 1;
        } else if (cursorToggle == 1) {
            cursorToggle = 0;
        }

        // menuTab picks the tab, 0 to 6. Any other value draws only the shared frame.
        switch (menuTab) {
        case 0:// 角色
            String vocation = "";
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
            if (attackBonus == 0) {
                healthState = "健康";
            } else if (attackBonus == 1) {
                healthState = "疾病";
            } else if (attackBonus == 2) {
                healthState = "诅咒";
            }
            String guildText = null;
            String missionText = null;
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
            hero.renderer.drawScrollTextList(83, 25, infoLines, graphics, fontHeight + 2);
            break;
        case 1:// 技能
            graphics.setClip(24, 185, 130, 12);
            graphics.setColor(0, 0, 0);
            graphics.drawString("技能列表(方向右键进入)", 24, 185, 20);
            graphics.setColor(249, 165, 0);
            graphics.setClip(83, 25, 88, 135);
            if (skillList != null) {
                hero.renderer.drawRowsWithColors(83, 25, skillList,
                        graphics, fontHeight + 2, 2, 0);
            }
            // selectedRow must index a row of skillList, and column 6 holds the text for the
            // panel.
            if (confirmPending && skillList != null) {
                drawSlidePanel(1, skillList[selectedRow][6], graphics);
            }
            break;
        case 2:// 背包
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
                    hero.renderer.drawRowsWithColors(83, 42, equippedItems,
                            graphics, fontHeight + 2, 1, 9);
                    graphics.setClip(0, 175, 176, 33);
                    graphics.drawImage(badgeImage, 0, 175, 20);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("卸下", 11, 186, 20);
                    // This needs selectedRow within equippedItems. Column 2 is shown in the panel.
                    if (confirmPending) {
                        drawSlidePanel(1, equippedItems[selectedRow][2],
                                graphics);
                    }

                } else if (inputMode == 1) {
                    graphics.setClip(24, 185, 130, 12);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("物品管理", 24, 185, 20);

                    graphics.setClip(83, 25, 88, 135);
                    hero.renderer.drawSelectableList(83, 25,
                            inventoryMenuItems, graphics, fontHeight + 2);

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
                    graphics.setClip(24, 185, 130, 12);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("已接受的任务", 24, 185, 20);
                    hero.renderer.drawWrappedDetail("", acceptedTasks, graphics,
                            font, 2);
                }
            }
            if (inputMode == 2) {

                // Unlike inputMode 1, this reads acceptedTasks[selectedRow][3] without a null
                // check. The task list must already be loaded.
                drawSlidePanel(2, acceptedTasks[selectedRow][3], graphics);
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

                hero.renderer.drawSelectableList(83, 25, guildMenuItems,
                        graphics, fontHeight + 2);
            } else if (inputMode == 2 || inputMode == 3 || inputMode == 4) {
                graphics.setColor(249, 165, 0);
                graphics.setClip(80, 25, 88, 135);
                graphics.drawString(new StringBuffer().append("队伍ID：").append(
                        teamId).toString(), 80, 25, 20);
                if (inTeam == true) {
                    graphics.setColor(249, 165, 0);
                    graphics.setClip(83, 44, 88, 116);
                    // While inTeam is on, a new renderer is built on every paint of the team
                    // view.
                    hero.renderer = new ScreenRenderer(hero);
                    hero.renderer.drawTeamMembers(83, 44, teamMembers, graphics,
                            fontHeight);
                }
            } else {
                graphics.setClip(24, 185, 130, 12);
                graphics.drawString("组队管理(方向右键进入)", 24, 185, 20);
            }
            if (inputMode == 4) {
                graphics.setClip(81, 47, 76, 74);
                graphics.drawImage(smallMenuImage, 81, 47, 20);
                hero.renderer.drawSelectableList(94, 61, mailMenuItems,
                        graphics, fontHeight + 2);
            }
            break;
        case 5:// 聊天
            if (inputMode == 2) {
                graphics.setClip(24, 186, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("我的好友", 24, 186, 20);

                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);

                hero.renderer.drawRowsWithColors(83, 25, friendList, graphics,
                        fontHeight + 2, 1, 0);
            } else if (inputMode == 6) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("操作", 24, 185, 20);
                graphics.setColor(249, 165, 0);
                graphics.setClip(78, 25, 98, 135);

                if (friendMenuItems != null) {
                    hero.renderer.drawSelectableList(78, 25,
                            friendMenuItems, graphics, fontHeight + 2);
                }
            } else if (inputMode == 3) {
                if (privateMessages != null) {
                    hero.renderer.drawWrappedDetail("发送方：", privateMessages,
                            graphics, font, 2);
                }

            } else if (inputMode == 4) {
                if (guildMessages != null) {
                    hero.renderer.drawWrappedDetail("发表者：", guildMessages,
                            graphics, font, 2);
                }
            } else if (inputMode == 5) {
                if (dataTable != null) {
                    hero.renderer.drawWrappedDetail("发表者：", dataTable,
                            graphics, font, 2);
                }
            } else if (inputMode == 8) {
                graphics.setClip(19, 185, 138, 12);
                graphics.setColor(250, 0, 0);
                graphics.drawString("*=*=*=*=*=*=*=*=*=*=*=*", 19, 185, 20);
                if (chatLines != null) {
                    graphics.setColor(0, 0, 0);
                    hero.renderer.drawWrappedDetail("", chatLines, graphics,
                            font, 0);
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

                hero.renderer.drawSelectableList(83, 25, chatMenuItems,
                        graphics, fontHeight + 2);
            }
            break;
        case 6:// 系统
            if (inputMode == 1) {
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);
                hero.renderer.drawSelectableList(83, 25, helpMenuItems,
                        graphics, fontHeight + 2);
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
                hero.renderer.drawSelectableList(83, 25, switchOptions,
                        graphics, fontHeight + 2);
            } else if (inputMode == 4) {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("人名显示开关", 24, 185, 20);
                graphics.setColor(249, 165, 0);
                graphics.setClip(83, 25, 88, 135);
                hero.renderer.drawSelectableList(83, 25, switchOptions,
                        graphics, fontHeight + 2);
            } else {
                graphics.setClip(24, 185, 130, 12);
                graphics.setColor(0, 0, 0);
                graphics.drawString("系统(方向右键进入)", 24, 185, 20);
            }
            break;
        }

    }

    private static void drawProgressLine(int x, int y, int width, int value,
            int max, Graphics graphics) {
        if (max <= 0)
            max = 100;
        int progress = value * 100 / max;
        int width2 = width * progress / 100;
        graphics.drawLine(x, y, x + width2, y);

    }

    private void drawClippedProgress(int x, int width, int value, int max,
            Graphics graphics) {
        int progress = value * 100 / max;
        int width2 = width * progress / 100;
        graphics.setClip(0, 198, x + width2, 176);
        graphics.drawImage(exp2Image, 0, 198, 20);

    }
    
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
    boolean loaded = false;
    boolean refreshGoods = true;
    boolean keyLocked = false;
    boolean noSkills;
    Image waitingFillImage;
    Image digitImage;
    String shopGoods[][];
    int upgradeType = 1;
    int totalHealth;
    int totalMagic;
    int imageEnd = 0;
    int systemMessageIndex = 0;
    int guildMessageIndex = 0;
    int areaId;
    boolean hasNotice;
    int noticeCode = 0;
    int frameIndex;
    String errorText;
    int friendIndex;
    boolean attributesChanged;
    int formation[] = {0, 0, 0};
    int messageRow = 0;

    private ChoiceGroup   ChoiceOption = null;

    private String domain = "";

    private String serverName = "";

    final void processRequest(String retString) 
    {
        if(retString == "0")
        {
            try
            {
                String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|02|"+retString+"|"+areaId,"hero2","getMessage",sessionKey2,sessionKey);
                if(rs!=null && rs.startsWith("ok"))
                {
                    String parts[] = ServerLink.splitString(rs,'§');
                    if(parts[0].startsWith("ok"))
                    {
                        String head[] = ServerLink.splitString(parts[0],'|');
                        if(Integer.parseInt(head[0]) != 0)
                        {
                            hasNotice = true;
                            noticeCode = Integer.parseInt(head[0]);
                        }
                    }

                    if(parts[1].startsWith("ok"))
                    {
                        dataTable = hero.serverLink.parseTable(parts[1],3,'|','*');
                        chatTickerText = formatRows(dataTable);
                    }
                }
            }
            catch(Exception e)
            {
            }
            return;
        }
        if(retString == "1")
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|02|"+retString+"|"+guildRank,"hero2","getMessage",sessionKey2,sessionKey);
            if(rs!=null )
            {   
                if(rs.startsWith("ok"))
                {
                    guildMessages = hero.serverLink.parseTable(rs,3,'§','|');
                    inputMode = 4;
                    guildMessageIndex = 0;
                    selectedRow = 0;
                }
                else
                {
                    String[] str=  ServerLink.splitString(rs,'§');

                    showMessage(str[0]);
                }
            }
            else
            {

                showMessage("网络出错");
            }
        }
        else if(retString == "2")
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|"+retString,"hero2","getMessage",sessionKey2,sessionKey);
            if(rs!=null )
            {
                if(rs.startsWith("ok"))
                {
                    privateMessages = hero.serverLink.parseTable(rs,3,'§','|');
                    inputMode = 3;
                    systemMessageIndex = 0;
                    selectedRow = 0;
                    nextAction = 0;
                    // the first column tells what the message carries
                    if(Integer.parseInt(privateMessages[messageRow][0]) == 100)
                    {
                        guildRank = Integer.parseInt(privateMessages[messageRow][2]);
                        return;
                    }
                    if(Integer.parseInt(privateMessages[messageRow][0]) == 101)
                    {
                        refreshGoods = true;
                        return;
                    }
                    if(Integer.parseInt(privateMessages[messageRow][0]) == 102)
                    {
                        gold += Integer.parseInt(privateMessages[messageRow][2]);
                        return;
                    }
                    return;
                }
                String[] str = ServerLink.splitString(rs,'§');
                showMessage(str[0]);
            }
            else
            {
                showMessage("网络出错");
            }
        }
        else
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|2","hero2","getMessage",sessionKey2,sessionKey);
            System.out.println("rs...one to one get msg"+rs);
            if(rs!=null )
            {
                if(rs.startsWith("ok"))
                {
                    String parts[] = ServerLink.splitString(rs,'§');

                    System.out.println("NONONONONONONONO1"+parts);
                    String text[] = ServerLink.splitString(parts[0],'|');

                    // move the older lines one row down
                    for(int i = chatLines.length-2;i>0;i--)
                    {
                        chatLines[i+1][0]=chatLines[i][0];
                    }
                    
                    this.chatLines[1][0] = text[1]+" : "+text[2];

                    this.selectedRow = 1;
                    return;
                }
                ServerLink.splitString(rs,'§');
                return;
            }

            showMessage("网络出错");
        }
        nextAction = 0;
    }

    final void sendChat(String str)
    {
        if(str == "0")
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|"+str+"|"+areaId+"|"+inputText,"hero2","sendMsg",sessionKey2,sessionKey);
           
            nextAction = 0;
            inputText = null;
            showMessage("发送公聊信息成功");
        }
        else if(str == "1")
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|"+str+"|"+guildRank+"|"+inputText,"hero2","sendMsg",sessionKey2,sessionKey);
            
            nextAction = 0;
            inputText = null;
            showMessage("发送帮会信息成功");
        }
        else if(str == "2")
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|"+str+"|"+friendName+"|"+inputText,"hero2","sendMsg",sessionKey2,sessionKey);
            showMessage("发送成功");
            friendName = null;
            inputText = null;
            selectedRow = 0;
            nextAction = 0;
        }
        else
        {
            if(messageQueue[1] != null)
            {
                String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|2"+"|"+friendName+"|"+messageQueue[1],"hero2","sendMsg",sessionKey2,sessionKey);
                System.out.println("ok ----7"+rs);
                messageCount--;
                if(messageCount < 0)
                    messageCount = 0;
                this.dialogState = 1;
                // the messages queued behind the one sent move up one, so row 1 holds the next
                for(int i = 1; i < messageQueue.length - 1; i++)
                    messageQueue[i] = messageQueue[i + 1];
                messageQueue[messageQueue.length - 1] = null;
            }
            else
            {
                this.nextAction = 0;
                this.screenMode = 444;
                this.dialogState = 1;
            }
        }
    }

    final void loadGoods(String str)
    {
        String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|03|"+"5"+"|"+str+"|"+"ok@02@1244@01","hero2","goods_pro",sessionKey2,sessionKey);
        
        if(rs!=null )
        {
            if(rs.startsWith("ok"))
            {
                if(str.equals("1"))
                {
                    altItems = hero.serverLink.parseTable(rs,11,'|','*');
                    if(altItems != null)
                        refreshGoods = false;
                }
                else
                {
                    bagItems = hero.serverLink.parseTable(rs,11,'|','*');
                }
                hero.startScreen.cursor = 0;
                hero.updateForm = new UpdatePage();
                goodsLoaded = true;
                hero.startScreen.nextAction = 0;
                if(screenMode == 99)
                    screenMode = 991;
                return;
            }
            String[] s = ServerLink.splitString(rs,'|');

            showMessage(s[0]);
        }
        else
        {
            showMessage("网络出错");
        }
        nextAction = 0;
    }

    final void loadFriends()
    {
        String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok","hero2","getFriendList",sessionKey2,sessionKey);
        if(rs!=null )
        {
            if(rs.startsWith("ok"))
            {
                friendList=hero.serverLink.parseTable(rs,2,'§','|');
                
                inputMode = 2;
                selectedRow = 0;
            }
            else if(rs.startsWith("ko"))
            {
                String[] s=ServerLink.splitString(rs,'§');

                showMessage(s[0]);
                nextAction = 0;
                inputMode = 1;
                return;
            }
            else
                return;
        }
        else
            showMessage("网络出错");
        nextAction = 0;
    }

    final void requestAddFriend(String s)
    {
        String[] parts;
        String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|"+s,"hero2","addFriend",sessionKey2,sessionKey);
        
        if(rs!=null )
        {
            parts=ServerLink.splitString(rs,'§');

            showMessage(parts[0]);
        }
        else{

            showMessage("网络出错");

        }
        nextAction = 0;
    }

    final void deleteFriend()
    {
        String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|01|"+friendName,"hero2","delFriend",sessionKey2,sessionKey);
        if(rs!=null)
        {
            if(rs.startsWith("ok"))
            {
                showMessage("删除好友成功");
                inputMode = 0;
                selectedRow = 0;
                friendIndex = 0;
            }
            else{
                String s[]=ServerLink.splitString(rs,'§');

                showMessage(s[0]);
                return;
            }
        }
        else
        {
            showMessage("网络出错");
        }
        nextAction = 0;
    }

    final void loadSkills(int ix, int nextPage)
    {
        String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|"+ix,"hero2","getUserSkills",sessionKey2,sessionKey);
        if(rs!=null)
        {
            if(rs.startsWith("ok"))
            {
                String[] s = ServerLink.splitString(rs,'§');
                if(s[0].equals("0"))
                {
                    noSkills=true;
                    showMessage("你还没有学习相关技能");

                    nextAction = 0;
                    return;
                }
                skillList = null;
                skillList = new String[s.length][13];

                for(int i=0;i<s.length;i++)
                {
                    String[] ts = ServerLink.splitString(("ok*13*"+s[i]),'*');

                    skillList[i][0] = ts[0];
                    skillList[i][1] = ts[1];
                    skillList[i][2] = ts[2];
                    skillList[i][3] = ts[3];
                    skillList[i][4] = ts[4];
                    skillList[i][5] = ts[5];
                    skillList[i][6] = ts[6];
                    skillList[i][7] = ts[7];
                    skillList[i][8] = ts[8];
                    skillList[i][9] = ts[9];
                    skillList[i][10] = ts[10];
                    skillList[i][11] = ts[11];
                    skillList[i][12] = ts[12];
                }
                if(nextPage == 2)
                    hero.startScreen.nextAction = 0;
                else
                    hero.startScreen.nextAction = 317;
                hero.startScreen.cursor = 0;
                hero.updateForm = new UpdatePage();
                hero.startScreen.fightDone = true;
                return;
            }
            else
            {
                String ti[]=ServerLink.splitString(rs,'§');
                showMessage(ti[0]);
            }
        }
        else
            showMessage("网络出错");
        nextAction = 0;
    }

    final void upgradeAttributes()
    {
        String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|05|"+upgradeType+"|"+addedStrength+"|"+addedAgility+"|"+addedWisdom+"|"+addedPhysique,"hero2","getUserAttribsUpLive",sessionKey2,sessionKey);
        if(rs!=null )
        {
            if(rs.startsWith("ok"))
            {
                hasNotice = false;
                attributesChanged = true;
                addedStrength = 0;
                addedPhysique = 0;
                addedAgility = 0;
                addedWisdom = 0;
                String temp[] = ServerLink.splitString(rs,'§');
                for(int i=0;i<temp.length;i++)
                {
                    baseStats[i] = Integer.parseInt(temp[i]);
                }
                totalHealth = baseStats[6]+bonusStats[6]+bonusStats2[6];
                totalMagic = baseStats[5]+bonusStats[5]+bonusStats2[5];
                showMessage("升级成功");
                hero.startScreen.nextAction = 0;
                hero.startScreen.screenMode = 1;
            }
            else
            {
                String ti[] = ServerLink.splitString(rs,'§');
                hero.updateForm = new UpdatePage();
                attributesChanged = true;
                frameIndex = 0;
                errorText = ti[0];
                hero.startScreen.nextAction = 0;
                screenMode = 1;
            }
            return;
        }
        showMessage("网络出错");
        nextAction = 0;
    }

    final int randomRange(int n, int s) {
        return Math.abs(random.nextInt()) % s + n;
    }

    final void reloadImages()
    {
        hero.heroView.image = null;
        hero.heroView.femaleImage = null;
        hero.startScreen.logoImage = null;
        hero.startScreen.splashImage = null;
        hero.startScreen.manPlayImage = null;
        try
        {
            hero.startScreen.hpIcon = Image.createImage("/image/ac.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        if(hero.startScreen.arriveFlag != 0)
            return;
        int s = imageCounts[5] - 6;

        animFrames = new Image[s];
        // one of two sets of three images is picked at random
        int n = randomRange(0,2);
        for (int i = 0; i < 3; i++) {
            byte[] temp = ServerLink.getRecord(animImageStart + n * 3 + i,serverImageName);
            animFrames[i] = Image.createImage(temp, 0, temp.length);
        }
        for (int i = 3, j = animImageStart+9; i < s; i++, j++) {
            byte[] temp = ServerLink.getRecord(j,serverImageName);
            animFrames[i] = Image.createImage(temp, 0, temp.length);
        }
        
    }

    final void parseGameData(String result) {
        hero.gameMap.effectEntries=null;
        hero.gameMap.monsterEntries=null;
        hero.gameMap.npcEntries=null;
        hero.gameMap.buildingEntries=null;
        hero.gameMap.itemEntries=null;
        hero.gameMap.exitTable = null;
        hero.gameMap.tileMap = null;

        hero.updateForm=null;

        hero.renderer = null;

        imageCounts=null;

        String temp[] = ServerLink.splitString(result, '|');
        String app[] = ServerLink.splitString(temp[0], '@');
        String fb[] = ServerLink.splitString(temp[1], ',');
     

        for (int i = 0; i < 3; i++) {
            formation[i] = Integer.parseInt(fb[i]);
        }
         
        try {
            String[][] ta = hero.serverLink.parseTable(temp[2], 5, '@', ',');
            monsterTemplates = new int[3][5];
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 5; x++) {
                    monsterTemplates[y][x] = Integer.parseInt(ta[y][x]);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
       
        String str;
        if (app[0]!=null) {

            str = app[0];
            fb = ServerLink.splitString(str, ',');
            imageCounts= new int[fb.length];
            for (int i = 0; i < fb.length; i++) {
                imageCounts[i] = Integer.parseInt(fb[i]);
            }

        
            System.gc();

            int pic_len=2+imageCounts[0]+imageCounts[1];
            hero.startScreen.mapChunks= new byte[pic_len][];
            hero.gameMap.groundImages = new Image[imageCounts[0]];
            hero.gameMap.itemImages = new Image[imageCounts[1]];
            // each group of images follows the previous one in the record store
            firstImage=1;
            secondImageStart=firstImage+imageCounts[2];
            thirdImageStart=secondImageStart+imageCounts[3];
            animImageStart=thirdImageStart+imageCounts[4];
            imageEnd=animImageStart+imageCounts[5];
        }

        if(app[1].startsWith("ok"))
        {
            str = app[1];
            fb = ServerLink.splitString(str, ',');
            hero.gameMap.effectEntries=new int[Integer.parseInt(fb[0])][3];
        }

       
        if(app[2].startsWith("ok"))
        {
            str = app[2];
            fb = ServerLink.splitString(str, ',');
            hero.gameMap.npcEntries=new int[Integer.parseInt(fb[0])][3];
        }

        if(app[3].startsWith("ok"))
        {
            str = app[3];
            fb = ServerLink.splitString(str, ',');
            hero.gameMap.monsterEntries=new int[fb.length][3];
            hero.gameMap.monsterIds=new int[fb.length];
            for (int i = 0; i < fb.length; i++) {
                hero.gameMap.monsterIds[i]=Integer.parseInt(fb[i]);
            }
        }

        if(app[4].startsWith("ok"))
        {
            str = app[4];
            fb = ServerLink.splitString(str, ',');

            hero.gameMap.exitTable=new String[fb.length][4];
            for(int i = 0; i < fb.length; i++)
            {
                if(fb[i].startsWith("ok"))
                {
                    hero.gameMap.exitTable[i] = ServerLink.splitString(fb[i], '$');
                }
            }      
        }
        
        if(app[5].startsWith("ok"))
        {
            str = app[5];
            fb = ServerLink.splitString(str, ',');
            hero.gameMap.buildingEntries=new int[Integer.parseInt(fb[0])][3];
        }


        if(app[6].startsWith("ok"))
        {
            str = app[6];
            fb = ServerLink.splitString(str, ',');
            hero.gameMap.itemEntries=new int[Integer.parseInt(fb[0])][3];
        }
     
        System.gc();
    }

    private Form buildLoginForm()
	{
		Form load= null;
		load= new Form("登陆");

		this.loginUserField= new TextField("请输入用户名",this.hintText,10, TextField.ANY);
		this.loginPassField= new TextField("请输入密码",this.loginPass,10,TextField.NUMERIC);
		this.choiceConnect =new ChoiceGroup("请选择连接方式", ChoiceGroup.EXCLUSIVE);
		this.choiceConnect.insert(0,"代理连接",null);
		this.choiceConnect.insert(1,"直接连接",null);
		this.classChoice =new ChoiceGroup("请选择登陆服务区",ChoiceGroup.EXCLUSIVE);		
		this.classChoice.insert(0,"A区",null);
		this.loginCommand= new Command("确定",4,1);
		this.backCommand2= new Command("返回",3,2);
		load.append(this.loginUserField);
		load.append(this.loginPassField);
		load.append(this.choiceConnect);
		load.append(this.classChoice);
		load.addCommand(this.loginCommand);
		load.addCommand(this.backCommand2);
		
		return load;
	}

    private void loadSavedAccount()
    {
        try
        {
            RecordStore rs =RecordStore.openRecordStore("3GSixHero31",true);

            int nums = rs.getNumRecords();
            if(nums < 4)
            {
                for(int i=0;i<4;i++)
                    rs.addRecord(null,0,0);
            }
            else if(nums == 4)
            {
                try
                {
                    byte[] b = rs.getRecord(1);             //用户名
                    if(b!=null && b.length > 0)
                    {
                        hintText = this.bytesToString(b);
                    }
                    
                    b = rs.getRecord(2);                    //密码
                    if(b!=null && b.length > 0)
                    {
                        loginPass = new String(b);
                    }
                    
                    b = rs.getRecord(3);
                    if(b!=null && b.length > 0)
                    {
                        domain = new String(b);
                    }

                    b = rs.getRecord(4);
                    if(b!=null && b.length > 0)
                    {
                        serverName = new String(b);
                    }
                }
                catch(Exception e2){}
            }
            rs.closeRecordStore();
            
        }
        catch(RecordStoreException e)
        {

        }
    }

    private void saveAccount()
    {
        try
        {
            
            RecordStore rs =RecordStore.openRecordStore("3GSixHero31",false);
            
            try
            {
                byte[] b = toUtf16Bytes(hintText);
                rs.setRecord(1,b,0,b.length);
                rs.setRecord(2,loginPass.getBytes(),0,loginPass.length());
                rs.setRecord(3,domain.getBytes(),0,domain.length());
                rs.setRecord(4,serverName.getBytes(),0,serverName.length());

                rs.closeRecordStore();
            }
            catch(Exception e2){}
            
        }
        catch(RecordStoreNotFoundException notfound)     //没有数据库
        {
            try
            {
                
                RecordStore rs = RecordStore.openRecordStore("3GSixHero31", true);
                
                int nums = rs.getNumRecords();
                if(nums < 4)
                {
                    for(int i=nums;i<4;i++)
                        rs.addRecord(null,0,0);
                }
                
                byte[] b = toUtf16Bytes(hintText);
                rs.setRecord(1,b,0,b.length);
                rs.setRecord(2,loginPass.getBytes(),0,loginPass.length());
                rs.setRecord(3,domain.getBytes(),0,domain.length());
                rs.setRecord(4,serverName.getBytes(),0,serverName.length());
                rs.closeRecordStore();
                
            }
            catch(Exception e1){}
        }
        catch(RecordStoreException e)
        {
            
        }
    }

    private void clearLoginForm()
    {
        formMenu = null;

        this.loginUserField =null;

        this.loginPassField =null;

        this.ChoiceOption=null;

        this.classChoice =null;

        this.loginCommand =null;

        this.backCommand2 =null;
    }
	public static final int SCREEN_BUFC= 13;
	public static final int SCREEN_BATTLE_PVE = 32;
	public static final int SCREEN_BATTLE_PK = 33;
	private static final int MONSTER_RELOAD_RATE = 65;
	private Image waitingLogoImage = null;
	private Image waitingBarImage = null;
	final void loadImages(){
		hero.startScreen.autoTimer = 0;
		animFrames = null;
		hero.startScreen.buttonImage = null;
		try {
			hero.heroView.image = Image.createImage("/image/player.png");
			hero.heroView.femaleImage = Image.createImage("/image/009.png");
			hero.startScreen.teamFlagImage = Image.createImage("/image/zdbz.png");
			hero.startScreen.levelUpIcon = Image.createImage("/image/uplive.png");
			hero.startScreen.alertIcon = Image.createImage("/image/msg.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		hero.gameMap.loadLayerImages();
	}
	final void sendTeamState(){
		String result = null;
		String sendString = "ok|08|"+mapX+"|"+nickname+"|"+hp+"$"+(baseStats[6]+bonusStats[6]+bonusStats2[6])+"|";
		sendString+=(baseStats[4]+bonusStats[4]+bonusStats2[4])+"|"+(baseStats[7]+bonusStats[7]+bonusStats2[7])+"|"+sex+"|"+attribType+"|"+level;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "zudui", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
			nextAction = 0;
			return;
		}else{
			String[] heroInfo = null;
			heroInfo = ServerLink.splitString(result,'§');
			if(result.startsWith("ok")){
				if(!heroInfo[0].equals("0")){
					teamId = heroInfo[0];
					inTeam = true;
					partyRole = "A";
					teamMembers=hero.serverLink.parseTable(heroInfo[2],9, '*', '#');				
					for(int i =0;i<teamId.length();i++){
					}
				}
				showMessage(heroInfo[1]);
			}else{
				showMessage(heroInfo[0]);
			}
			nextAction = 0;
		}
	}
	final void addTeam(){
		String result = null;
		String sendString = "ok|09|"+inputText+"|"+nickname+"|"+hp+"$"+(baseStats[6]+bonusStats[6]+bonusStats2[6])+"|";
		sendString+=(baseStats[4]+bonusStats[4]+bonusStats2[4])+"|"+(baseStats[7]+bonusStats[7]+bonusStats2[7])+"|"+sex+"|"+mapX+"|"+attribType+"|"+level;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "addTeam", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
			nextAction = 0;
			return;
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = null;
				heroInfo = ServerLink.splitString(result,'§');
				showMessage(heroInfo[1]);
				if(heroInfo[0].equals("3")){
					teamId = inputText;
					inputText = null;
					partyRole = heroInfo[2];
					inTeam = true;
					teamMembers=hero.serverLink.parseTable(heroInfo[3],9, '*', '#');				
				}
			}else{
				String[] heroInfo = null;
				heroInfo = ServerLink.splitString(result,'§');
				showMessage(heroInfo[0]);
			}
			nextAction = 0;
		}
	}
	final void checkTeam(){
		try {
			String result = null;
			String sendString = "ok|02|"+teamId+"|"+partyRole;
			result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "checkTeam", this.sessionKey2, this.sessionKey);
			if(result==null){
				showMessage("网络出错");
				nextAction = 0;
				return;
			}else{
				if(result.startsWith("ok")){
					String[] heroInfo = null;
					heroInfo = ServerLink.splitString(result,'§');
					if(heroInfo[0].equals("3")){
						hp = 1;
						confirmed = true;
						inTeam = false;
						teamMembers = null;
						showMessage(heroInfo[1]);
					}else if(heroInfo[0].equals("0")){
						inTeam = false;
						teamMembers = null;
						showMessage(heroInfo[1]);
					}else if(heroInfo[0].equals("1")){
						try {
							if(!chatOpen){
								teamMembers= hero.serverLink.parseTable(heroInfo[2],9, '*', '#');
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(heroInfo[0].equals("2")){
						showMessage(heroInfo[1]);
					}
					// The member table is parsed again for every status, not only for "1", unless
					// a team fight (chatOpen) is using it.
					if(!chatOpen){
						teamMembers=hero.serverLink.parseTable(heroInfo[2],9,'*','#');
					}
					if (partyRole.equals("B"))
					{
						hp = Integer.parseInt(teamMembers[1][3]);
					} else if (partyRole.equals("C"))
					{
						hp = Integer.parseInt(teamMembers[2][3]);
					}						
				}
			}
		} catch (Exception e) {
		}
	}
	final void exitTeam(){
		String sendString = "ok|02|"+teamId+"|"+partyRole;
		hero.serverLink.postRequest("ioCent", String.valueOf(userId), "0", sendString, "hero2", "exitTeam", this.sessionKey2, this.sessionKey);
		teamId = null;
		inTeam = false;
		teamMembers = null;
		partyRole = "";
		showMessage("退出队伍成功");
		nextAction = 0;
	}	
	final void settleWin(){
		String result = null;
		String rst = "";
		// Builds the win report from the first enemy row, the enemy count and three member rows.
		// Only row 0 carries currentMp, the other two send 0, so teamMembers must hold at least three
		// rows.
		String sendString = "ok|07|"+this.enemyStats[0][3]+"|"+this.enemyStats.length+"|"+teamId+"|";
		sendString+="ok"+"*"+"03"+"*"+teamMembers[0][0]+"*"+teamMembers[0][3]+"*"+currentMp+"|";
		sendString+="ok"+"*"+"03"+"*"+teamMembers[1][0]+"*"+teamMembers[1][3]+"*0|";
		sendString+="ok"+"*"+"03"+"*"+teamMembers[2][0]+"*"+teamMembers[2][3]+"*0";
		sendString+="|"+"1";
		result = hero.serverLink.postRequest("ioCent", String.valueOf(this.userId), "1", sendString, "hero2", "getZwin", this.sessionKey2, this.sessionKey);
		if(result==null){
			this.showMessage("网络出错");
			this.nextAction = 0;
		}else{
			rst = ServerLink.splitString(result,'§')[0];
			hero.startScreen.message = hero.startScreen.message + " "+ rst;
			hero.startScreen.autoTimer=19;
			endFlag = true;
			selectedRow = 0;
			fightDone = false;
			screenMode = 1;
			errorState = false;
			loadImages();
			screenMode = 1;
			nextAction = 0;
			chatOpen = false;
			
			for (int i = 0; i < teamMembers.length; i++) {
				if (!teamMembers[i][3].equals("no") && Integer.parseInt(teamMembers[i][3]) < 1) {
					teamMembers[i][3] = "5";
				}
			}
		}
	}
	final void settleLost(){
		String result = null;
		String sendString = "ok|02|"+teamId+"|"+currentMp;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(this.userId), "0", sendString, "hero2", "getZlost", this.sessionKey2, this.sessionKey);		
		if(result==null){
			this.showMessage("网络出错");
			this.nextAction = 0;
		}else{
			if(result.startsWith("ok")){
				selectedRow = 0;
				fightDone = false;
				screenMode = 1;
				errorState = false;
				loadImages();
				screenMode = 1;
				nextAction = 329;
				chatOpen = false;
			}
		}
	}
	
	final void unlayTeam(){
		String result = null;
		String sendString = "ok|01|"+teamId;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "unlayTeam", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = null;
				heroInfo = ServerLink.splitString(result,'§');
				inTeam = false;
				partyRole = "";
				teamMembers = null;
				showMessage(heroInfo[0]);
				screenMode = 1;
			}else{
				return;
			}		
		}
		nextAction = 0;
	}
	final void kickTeam(){
		String result = null;
		String role = "";
		if (cursorBlink==1)
		{
			role = "B";
		}
		else if (cursorBlink==2)
		{
			role = "C";
		}
		String sendString = "ok|02|"+teamId+"|"+role;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "TirenTeam", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = null;
				heroInfo = ServerLink.splitString(result,'§');
				showMessage(heroInfo[0]);
			}else{
				return;
			}		
		}
		nextAction = 0;
	}
	final void useGoods(String itemId)
	{
		String mpText = hero.battle.rowIndex == 0?String.valueOf(currentMp):"0";
		String result = null;
		String sendString = "ok|04|"+teamMembers[hero.battle.rowIndex][0]+"|"+itemId+"|"+teamMembers[hero.battle.rowIndex][3]+"|"+mpText;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "useGoods", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = ServerLink.splitString(result,'§');
				hero.battle.attackCount[0] = 1;
				teamMembers[hero.battle.rowIndex][3] = heroInfo[0];
				if (!heroInfo[1].equals("no"))
				{
					teamMembers[hero.battle.rowIndex][4] = heroInfo[1];
				}						
				showMessage(heroInfo[2]);
				hero.battle.awaitingAction = false;
			}else{
				return;
			}
		}
		nextAction = 0;
	}
	final void equipGoods(int level)
	{
		String result = null;
		int _level=0;
		if (level==1)
		{
			_level = 0;
		}
		else
		{
			_level = 1;
		}
		String tmp = this.equippedItems[_level][0];
		String sendString = "ok|04|7|0|ok@04@"+level+"@"+goodsId+"@"+attribType+"@"+"no|"+tmp;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "goods_pro", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			String[] heroInfo = null;
			if(result.startsWith("ok")){
				heroInfo = ServerLink.splitString(result,'§');
				String[] boosStr = ServerLink.splitString(heroInfo[0],'*');
				bonusStats2 = null;
				bonusStats2 = new int[12];
				for (int i=0; i<boosStr.length; i++)
				{
					bonusStats2[i] = Integer.parseInt(boosStr[i]);
				}
				equippedItems=hero.serverLink.parseTable(heroInfo[1],3,'|','*');
				showMessage("装备成功");
				screenMode = 99;
			}else{
				heroInfo = ServerLink.splitString(result,'|');
				showMessage(heroInfo[0]);
			}		
		}
		nextAction = 0;
	}	
	final void unequipGoods(int level)
	{
		String result = null;
		int _level=0;
		if (level==1)
		{
			_level = 0;
		}
		else
		{
			_level = 1;
		}
		String tmp = this.equippedItems[_level][0];
		String sendString = "ok|04|8|0|ok@03@"+level+"@"+goodsId+"@"+attribType+"|"+tmp;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "goods_pro", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = null;
				heroInfo = ServerLink.splitString(result,'§');
				String[] boosStr = ServerLink.splitString(heroInfo[0],'*');
				bonusStats2 = null;
				bonusStats2 = new int[12];
				for (int i=0; i<boosStr.length; i++)
				{
					bonusStats2[i] = Integer.parseInt(boosStr[i]);
				}
				equippedItems=hero.serverLink.parseTable(heroInfo[1],3,'|','*');
				showMessage("卸载成功");
			}else{
				showMessage("物品栏已满，卸载失败");
			}		
		}
		nextAction = 0;
	}	
	final void sendGoodsInfo()
	{
		String result = null;
		String sendString = "ok|03|12|0|ok@01@"+goodsId;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "goods_pro", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			String[] heroInfo = null;
			heroInfo = ServerLink.splitString(result,'|');
			if(result.startsWith("ok")){
			}
			showMessage(heroInfo[0]);
		}
		nextAction = 0;
	}
	/**
	 * Does not draw anything itself. It sets errorState and the message text and resets dialogPos
	 * to 0, after making sure updateForm and renderer exist.
	 */
	final void showMessage(String str)
	{
		if (hero.updateForm == null)
		{
			hero.updateForm = new UpdatePage();
		}
		if (hero.renderer==null)
		{
			hero.renderer = new ScreenRenderer(hero);
		}
		dialogPos = 0;
		errorState = true;
		errorMessage = str;
	}
	private void drawWaiting(int current, Graphics offScreenGraphics)
	{
		offScreenGraphics.fillRect(0,0,176,208);
		if (waitingLogoImage == null) {
			try {
				waitingLogoImage = Image.createImage("/image/waitingLogo.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (waitingBarImage == null) {
			try {
				waitingBarImage = Image.createImage("/image/waitingLogo1.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (waitingFillImage == null) {
			try {
				waitingFillImage = Image.createImage("/image/waitingLogo2.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		offScreenGraphics.drawImage(waitingLogoImage,0,0,Graphics.LEFT|Graphics.TOP);
		offScreenGraphics.setColor(249,192,118);
		if (this.downloadPath != null) {
			offScreenGraphics.drawString(String.valueOf(this.downloadPath) + "...", 88, 70, Graphics.TOP | Graphics.HCENTER);
			offScreenGraphics.drawString("返回请按右软键", 88, 115, Graphics.TOP | Graphics.HCENTER);
		}
		drawWaitingBar(offScreenGraphics);
		drawWaitingFill(current,offScreenGraphics);
	}
	private void drawWaitingBar(Graphics g)
	{	
		g.setClip(13,94,151,21);
		g.drawImage(waitingBarImage,13,94,Graphics.LEFT|Graphics.TOP);
	}
	private void drawWaitingFill(int offset,Graphics g)
	{
		g.setClip(18,101,offset,5);
		g.drawImage(waitingFillImage,18,101,Graphics.LEFT|Graphics.TOP);
	}
	public final void drawOverlay(Graphics g)
	{
		hero.gameMap.drawMap(g);
	}
	final void exitPK()
	{
		String sendString = "ok|01|"+this.pendingAmount;
		hero.serverLink.postRequest("ioCent", String.valueOf(this.userId), "0", sendString, "hero2", "exitPK", this.sessionKey2, this.sessionKey);
		this.pendingAmount = 0;
		nextAction = 0;
	}
	final void updateAutoFight()
	{
		hero.gameMap.autoFightTicks++;
		// autoFightTicks counts calls. The leader path fires after more than 8 calls, and only when role
		// is "A" and imageCounts[5] is non-zero.
		if(hero.gameMap.autoFightTicks>8&&hero.startScreen.partyRole.equals("A")&&hero.startScreen.imageCounts[5]!=0){	//队长自动pk怪
			hero.gameMap.autoFightTicks=0;
			if(!hero.startScreen.teamMembers[1][0].equals("no")||!hero.startScreen.teamMembers[2][0].equals("no")){
				this.chatOpen = true;
				hero.battle = new Battle(hero);
				for (int i = 0; i < 3; i++){
					if (hero.startScreen.teamMembers[i][0].equals("no")){
						hero.battle.attackCount[i] = 2;
					}
				}
				hero.startScreen.reloadImages();
				hero.battle.rows = hero.gameMap.tileRectFor(hero.startScreen.formation);
				hero.startScreen.enemyCount = hero.startScreen.randomRange(1, 3);
				hero.startScreen.enemyTemplateRow = hero.startScreen.randomRange(0, hero.startScreen.monsterTemplates.length - 1);
				// Every enemy row copies the same monsterTemplates row chosen by enemyTemplateRow, so all
				// enemies in one encounter are identical.
				hero.startScreen.enemyStats = new int[hero.startScreen.enemyCount][5];
				for (int i = 0; i < hero.startScreen.enemyCount; i++)
				{
					hero.startScreen.enemyStats[i][0] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][0];
					hero.startScreen.enemyStats[i][1] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][1];
					hero.startScreen.enemyStats[i][2] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][2];
					hero.startScreen.enemyStats[i][3] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][3];
					hero.startScreen.enemyStats[i][4] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][4];
				}
				hero.battle.rowSelecting = true;
				this.endFlag = false;				
				hero.startScreen.screenMode = SCREEN_BATTLE_PK;
				return;
			}
		}else if(hero.gameMap.autoFightTicks>7&&cooldown==0&&hero.startScreen.imageCounts[5]!=0&&hero.startScreen.attribType!=0&&hero.startScreen.partyRole.equals("")&&autoTimer<25){
			hero.startScreen.endFlag = false;
			hero.gameMap.autoFightTicks=0;
			int randomRange = hero.startScreen.randomRange(0, 99);
			if (randomRange < MONSTER_RELOAD_RATE) { 			//增怪概率
				(hero.gameMap).effectImages =null;			//刷新怪物
				// In SCREEN_BUFC, an encounter with freePoints above 0 is turned into addedAgility+1
				// and freePoints-1 instead of a battle. With freePoints 0 nothing happens.
				if (hero.startScreen.screenMode == SCREEN_BUFC && hero.startScreen.freePoints>0){
					(hero.startScreen).addedAgility++;
					hero.startScreen.freePoints--;
				}else if(hero.startScreen.screenMode != SCREEN_BUFC){
					hero.battle = new Battle(hero);
					hero.startScreen.screenMode = SCREEN_BATTLE_PVE;
					hero.startScreen.reloadImages();
					hero.battle.rows = hero.gameMap.tileRectFor(hero.startScreen.formation);
					hero.startScreen.enemyCount = hero.startScreen.randomRange(1, 3);
					hero.startScreen.enemyTemplateRow = hero.startScreen.randomRange(0, hero.startScreen.monsterTemplates.length - 1);
					hero.startScreen.enemyStats = new int[hero.startScreen.enemyCount][5];
					for (int i = 0; i < hero.startScreen.enemyCount; i++) {
						hero.startScreen.enemyStats[i][0] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][0];
						hero.startScreen.enemyStats[i][1] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][1];
						hero.startScreen.enemyStats[i][2] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][2];
						hero.startScreen.enemyStats[i][3] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][3];
						hero.startScreen.enemyStats[i][4] = hero.startScreen.monsterTemplates[hero.startScreen.enemyTemplateRow][4];
					}
				}
			}
			hero.startScreen.goodsLoaded = false;
			hero.startScreen.fightDone =false;
		}
	}
	private static byte[] toUtf16Bytes(String str) {
		char[] cs = str.toCharArray();
		byte[] bytes = new byte[cs.length * 2];
		for ( int i=0; i<cs.length; i++ ) {
			bytes[2*i] = (byte)((cs[i] >> 8) & 0xFF);
			bytes[2*i+1] = (byte)(cs[i] & 0x00FF);
		}
		return bytes;
	}
	private String bytesToString(byte[] b)
	{
		String result = "";
		byte arr[] = new byte[2];
		for (int i=0; i<b.length/2; i++)
		{
			arr[0] = b[2*i];
			arr[1] = b[2*i+1];
			char c = bytesToChar(arr);
			result += c;
		}
		return result;
	}
	private static char bytesToChar(byte[] bs) {
		return (char) (((bs[0]>=0?bs[0]:256+bs[0]) * 256) + (bs[1]>=0?bs[1]:256+bs[1]));
	}
	final void drawSlidePanel(int type, String text, Graphics g)
	{
		int yPos = 0;
		int bgYPos = 0;
		int startPos = 0;
		switch(type){
			case 1:
				bgYPos = 133;
				startPos = 138;
				yPos =148;
				break;
			case 2:
				bgYPos = 66;
				startPos = 72;
				yPos =82;				
				break;
		}
		if (frameCount < 78) {
			frameCount += 13;
			g.setClip(78 - frameCount, startPos, 2 * frameCount + 19, 65);
			animated = false;
		}
		if (frameCount >= 78) {
			int RoundRectHeight = 75;
			g.setClip(78 - frameCount, bgYPos, 2 * frameCount + 19, RoundRectHeight);
			animated = true;
		}		
		g.drawImage(bannerImage,8,bgYPos,Graphics.LEFT|Graphics.TOP);		
		g.drawImage(dialogBox0,78-frameCount,bgYPos,Graphics.LEFT|Graphics.TOP);
		g.drawImage(dialogBox0,89+frameCount,bgYPos,Graphics.LEFT|Graphics.TOP);
		g.setColor(0,0,0);
		g.setClip(78-frameCount+19,yPos,2 * frameCount-12,47);
		hero.renderer.drawScrollText(yPos,hero.renderer.wrapText(text, 16+3, 149-4),g);
		repaint();
	}
    boolean ready = false;
    int mode;
    String[] messageLines = null;
    String text = "";
    int offset;
    int gameResult;
    int frame;
    int applyMode = 1;
    int choice = 0;
    boolean waitingReply = false;
    private boolean connected = true;

    final void drawPopupLines(int position, int startIndex, String[] lines, Graphics g) {
        int clipY = 0;
        int panelY = 0;
        int textY = 0;
        switch (position) {
            case 1:
                clipY = 138;
                panelY = 133;
                textY = 148;
                break;
            case 2:
                clipY = 72;
                panelY = 66;
                textY = 82;
                break;
            default:
                break;
        }
        // the panel widens step by step until it is fully open
        if (frameCount < 78) {
            animated = false;
            frameCount += 13;
            g.setClip(78 - frameCount, clipY, 19 + 2 * frameCount, 65);
        }
        if (frameCount >= 78) {
            g.setClip(78 - frameCount, panelY, 19 + 2 * frameCount, 75);
            animated = true;
        }
        g.drawImage(bannerImage, 8, panelY, 20);
        g.drawImage(dialogBox0, 78 - frameCount, panelY, 20);
        g.drawImage(dialogBox0, 89 + frameCount, panelY, 20);
        g.setColor(0, 0, 0);
        g.setClip(78 - frameCount + 19, textY, 2 * frameCount - 12, 47);
        hero.renderer.drawScrollingList(startIndex, textY, lines, g, hero.startScreen.fontHeight + 5, 2);
        repaint();
    }

    final void drawChoice(int position, Graphics g) {
        int y = 0;
        switch (position) {
            case 1:
                y = 148;
                break;
            case 2:
                y = 82;
                break;
            default:
                break;
        }
        // The choice (selectedRow) is clamped to 0 or 1 so that an out-of-range value still picks one
        // of the two images.
        if (selectedRow < 0) {
            selectedRow = 0;
        } else if (selectedRow > 1) {
            selectedRow = 1;
        }
        g.setClip(131, y, 23, 41);
        Image image;
        if (selectedRow == 0) {
            image = choiceSign1;
        } else {
            if (selectedRow != 1) {
                return;
            }
            image = choiceSign2;
        }
        g.drawImage(image, 131, y, 20);
    }

    final void drawPopupText(int position, String message, Graphics g) {
        int clipY = 0;
        int panelY = 0;
        int textY = 0;
        switch (position) {
            case 1:
                clipY = 138;
                panelY = 133;
                textY = 148;
                break;
            case 2:
                clipY = 72;
                panelY = 66;
                textY = 82;
                break;
            default:
                break;
        }
        if (frameCount < 78) {
            frameCount += 13;
            g.setClip(78 - frameCount, clipY, 19 + 2 * frameCount, 65);
            animated = false;
        }
        if (frameCount >= 78) {
            g.setClip(78 - frameCount, panelY, 19 + 2 * frameCount, 75);
            animated = true;
        }
        g.drawImage(bannerImage, 8, panelY, 20);
        g.drawImage(dialogBox0, 78 - frameCount, panelY, 20);
        g.drawImage(dialogBox0, 89 + frameCount, panelY, 20);
        g.setColor(0, 0, 0);
        g.setClip(78 - frameCount + 19, textY, 2 * frameCount - 12, 47);
        hero.renderer.drawScrollText(textY, hero.renderer.wrapText(message, 19, 119), g);
        g.setClip(78 - frameCount + 19, textY, 2 * frameCount - 12, 47);
        if (selectedRow < 0) {
            selectedRow = 0;
        } else if (selectedRow > 1) {
            selectedRow = 1;
        }
        if (selectedRow == 0) {
            g.drawImage(choiceSign1, 131, textY, 20);
        } else if (selectedRow == 1) {
            g.drawImage(choiceSign2, 131, textY, 20);
        }
        repaint();
    }

    final void loadAcceptedTasks() {
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|01|99",
                "hero2", "getTaskList", sessionKey2, hero.startScreen.sessionKey)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                if (parts[0].equals("0")) {
                    showMessage(parts[1]);
                } else {
                    acceptedTasks = hero.serverLink.parseTable(parts[1], 4, '|', '*');
                    // Only a successful table load clears the loading flag; every reply, including
                    // errors, resets nextAction to 0.
                    tasksDirty = false;
                }
            } else {
                showMessage(ServerLink.splitString(result, '\u00a7')[0]);
                nextAction = 0;
            }

            nextAction = 0;
        } else {
            showMessage("\u7f51\u7edc\u4f20\u8f93\u51fa\u9519");
            nextAction = 0;
        }
    }

    private String getDownloadDescription() {
        String result = null;

        try {
            networkBusy = 1;
            result = hero.serverLink.postRequest("ioCent", "" + userId, "1", "ok", "hero2", "systemMessage", sessionKey2, "no");
            networkBusy = 0;
        } catch (Exception e) {
            networkBusy = 0;
        }

        return result != null ? result.substring(6, result.length()) : "\u4e0b\u8f7d\u516c\u544a\u4fe1\u606f\u5931\u8d25\u3002";
    }

    public final String requestExit() {
        return hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1",
                new StringBuffer().append("ok|02|").append(mapX).append("|").append(mapY).toString(), "hero2",
                "exitApp2", sessionKey2, sessionKey);
    }

    public final String parseLoginResult(String response) {
        String message = null;
        if (response != null) {
            if (response.length() > 6) {
                String code;
                if ((code = response.substring(6, response.length())).equals("NoVi")) {
                    message = "\u8be5\u5e10\u53f7\u5df1\u7ecf\u88ab\u767b\u9646\uff01\u8bf7\u4e0e\u6211\u4eec\u8054\u7cfb\uff0c\u53ca\u65f6\u627e\u56de\u8d26\u53f7\uff01";
                } else if (code.equals("NoPoint")) {
                    message = "\u8be5\u5e10\u53f7\u5269\u4f59\u7684\u70b9\u6570\u4e0d\u8db3\uff01\u4e0d\u80fd\u6b63\u5e38\u8fdb\u884c\u6e38\u620f\uff01\u8bf7\u53ca\u65f6\u5145\u503c\uff01";
                } else {
                    message = response.substring(6, response.length());
                }
            } else {
                message = "\u8fd4\u56de\u6570\u636e\u4e0d\u6b63\u786e\uff01\u8bf7\u9000\u51fa\u540e\u91cd\u65b0\u767b\u9646\uff01";
            }
        }

        showMessage(message);
        pauseBeforeExit();
        return message;
    }

    private void pauseBeforeExit() {
        if (hero.startScreen.connected) {
            hero.startScreen.connected = false;
        }

        try {
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }

        hero.showScreen(0);
    }

    private void clearPendingState() {
        pendingNotice = null;
        autoMoving = false;
        waitingReply = false;
        connected = true;
        hero.gameMap.unloadMap();
    }

    public final void drawMenu(Graphics g) {
        g.drawImage(hero.startScreen.backgroundImage, 0, 0, 20);
        try {
            if (hero.startScreen.menuItemImage == null) {
                hero.startScreen.menuItemImage = Image.createImage("/image/Menu2.png");
            }

            if (hero.startScreen.menuBarImage == null) {
                hero.startScreen.menuBarImage = Image.createImage("/image/Menu4.png");
            }

            if (hero.startScreen.bottomBarImage == null) {
                hero.startScreen.bottomBarImage = Image.createImage("/image/Menu6.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        g.drawImage(hero.startScreen.menuBarImage, 11, 11, 20);
        g.drawImage(hero.startScreen.menuItemImage, 9, 37, 20);
        int y = 60;

        for (int i = 0; i < 5; ++i) {
            g.drawImage(hero.startScreen.menuBarImage, 11, y, 20);
            y += 22;
        }

        g.drawImage(hero.startScreen.bottomBarImage, 9, 173, 20);
    }

    // Network state 35, queued by FIRE beside NPC 91: the city-war request for the player's guild
    // and city; the server's text is shown.
    final void requestCityWar() {
        pkTeam = String.valueOf(guildRank);
        pkCity = attackTeamId;
        requestCPK();
        nextAction = 0;
    }

    final void requestCPK() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok\u00a703\u00a72\u00a7").append(hero.startScreen.pkTeam).append("\u00a7")
                .append(hero.startScreen.pkCity).toString(), "hero2", "cityPK", sessionKey2, hero.startScreen.sessionKey)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                showMessage(parts[0]);
                nextAction = 0;
            } else {
                showMessage(ServerLink.splitString(result, '\u00a7')[0]);
                nextAction = 0;
            }
        }

        networkBusy = 0;
    }

    final void loadCityInfo() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok\u00a702\u00a74\u00a7").append(attackTeamId).toString(), "hero2", "cityPK",
                sessionKey2, hero.startScreen.sessionKey)) != null && result.startsWith("ok")) {
            String[] parts = ServerLink.splitString(result, '\u00a7');
            showMessage(parts[0]);
            String[] values = ServerLink.splitString(parts[1], '|');
            bagGrid[0][0] = Integer.parseInt(values[0]);
            bagGrid[0][1] = Integer.parseInt(values[1]);
            bagGrid[0][2] = Integer.parseInt(values[2]);
            bagGrid[0][3] = Integer.parseInt(values[3]);
            // A side other than "1" or "2" leaves nextAction as it was.
            if (battleRole.equals("1")) {
                nextAction = 347;
            } else if (battleRole.equals("2")) {
                nextAction = 0;
                showPkWait();
            }
        }
        networkBusy = 0;
    }

    final void applyCityPk() {
        networkBusy = 1;
        String result;
        String[] parts;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|04|").append(guildName).append("|").append(guildRank).append("|")
                .append(applyMode).append("|").append(attackTeamId).toString(), "hero2", "CapplyPK", sessionKey2,
                hero.startScreen.sessionKey)) != null && result.startsWith("ok")
                && Integer.parseInt((parts = ServerLink.splitString(result, '\u00a7'))[0]) > 0) {
            // A positive first field is taken as the new pk id; any other reply leaves cpkId and
            // nextAction unchanged.
            cpkId = parts[0];
            nextAction = 342;
        }
        networkBusy = 0;
    }

    final void checkPkStart() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|01|").append(cpkId).toString(), "hero2", "isCPKstart", sessionKey2,
                hero.startScreen.sessionKey)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                switch (Integer.parseInt(parts[0])) {
                    case 1:
                        cpkParams[0] = parts[1];
                        cpkParams[1] = parts[2];
                        cpkParams[2] = parts[3];
                        cpkParams[3] = parts[4];
                        hero.battle = new Battle(hero);
                        hero.startScreen.reloadImages();
                        hero.battle.rows = hero.gameMap.tileRectFor(formation);
                        hero.battle.loadPkImages();
                        nextAction = 0;
                        screenMode = 34;
                        nextAction = 343;
                        break;
                    case 2:
                        resetPk();
                        showMessage("\u606d\u559c\u8d35\u5e2e\u6d3e\u5728\u57ce\u6218\u4e2d\u6210\u529f\u62b5\u5fa1\u5916\u654c\u653b\u57ce\uff01");
                        break;
                    default:
                        break;
                }
            } else {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                resetPk();
                showMessage(parts[0]);
            }
        }
        networkBusy = 0;
    }

    final void checkPkResult() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|03|").append(cpkId).append("|").append(mapX).append("|").append(attackTeamId)
                .toString(), "hero2", "ClientcheckCPK", sessionKey2, hero.startScreen.sessionKey)) != null
                && result.startsWith("ok")) {
            String[] parts = ServerLink.splitString(result, '\u00a7');
            switch (Integer.parseInt(parts[1])) {
                case 1:
                case 2:
                    mapX = Integer.parseInt(parts[2]);
                    mapY = Integer.parseInt(parts[3]);
                    showMessage(parts[4]);
                    frameCount = 0;
                    break;
                default:
                    break;
            }
            if (!parts[1].equals("0")) {
                switch (Integer.parseInt(parts[5])) {
                    case 0:
                        switch (Integer.parseInt(battleRole)) {
                            case 1:
                                nextAction = 342;
                                break;
                            case 2:
                                nextAction = 0;
                                showPkWait();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        if (battleRole.equals("1")) {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                        } else {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u672a\u80fd\u653b\u9677\u57ce\u6c60");
                        }
                        // Results 1 and 2 end the city fight; the message depends only on battleRole.
                        resetPk();
                        break;
                    case 2:
                        if (battleRole.equals("1")) {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u672a\u80fd\u5b88\u4f4f\u57ce\u6c60");
                        } else {
                            showMessage("\u8d35\u5e2e\u6d3e\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u653b\u9677\u4e86\u57ce\u6c60");
                        }
                        resetPk();
                        break;
                    default:
                        break;
                }
            }
        }
        networkBusy = 0;
    }

    private void resetPk() {
        attackTeamId = "0";
        cpkId = "0";
        battleRole = "0";
        bagGrid = new int[1][5];
        // Fresh arrays replace the old ones, so any earlier reference to bagGrid or cpkParams keeps
        // its old values.
        cpkParams = new String[]{"0", "0", "0", "0"};
        nextAction = 0;
        loadImages();
        screenMode = 1;
    }

    private void showPkWait() {
        nextAction = 341;
    }

    final void fetchPk() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|04|").append(attackTeamId).append("|").append(guildName).append("|")
                .append(guildRank).append("|").append(applyMode).toString(), "hero2", "getCPK", sessionKey2,
                hero.startScreen.sessionKey)) != null && result.startsWith("ok")) {
            String[] parts = ServerLink.splitString(result, '\u00a7');
            switch (Integer.parseInt(parts[0])) {
                case 1:
                    resetPk();
                    showMessage("\u9632\u5b88\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                    break;
                case 2:
                    resetPk();
                    showMessage("\u653b\u57ce\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u6218\u80dc\u9632\u5b88\u65b9\u83b7\u5f97\u4e86\u57ce\u6c60");
                    break;
                case 3:
                    nextAction = 0;
                    showPkWait();
                    break;
                case 4:
                    cpkId = parts[1];
                    cpkParams[0] = parts[2];
                    cpkParams[1] = parts[3];
                    cpkParams[2] = parts[4];
                    cpkParams[3] = parts[5];
                    hero.battle = new Battle(hero);
                    hero.startScreen.reloadImages();
                    hero.battle.rows = hero.gameMap.tileRectFor(formation);
                    hero.battle.loadPkImages();
                    hero.startScreen.screenMode = 34;
                    nextAction = 343;
                    hero.startScreen.waitingReply = false;
                    break;
                default:
                    break;
            }
        }
        networkBusy = 0;
    }

    final void sendSkills(String[][] skills) {
        ServerLink link;
        String action;
        String user;
        String flag;
        StringBuffer buffer;
        String separator;
        if (hero.battle.pkState == 1) {
            link = hero.serverLink;
            action = "ioCent";
            user = String.valueOf(hero.startScreen.userId);
            flag = "0";
            // Side 1 sends the pk id and mapY, and uses "$" before the stat appended below; other
            // sides send "|" instead.
            buffer = new StringBuffer().append("ok|04|1|").append(cpkId).append("|").append(hero.startScreen.mapY).append("|")
                    .append(String.valueOf(hero.startScreen.baseStats[4] + hero.startScreen.bonusStats[4]
                            + hero.startScreen.bonusStats2[4]));
            separator = "$";
        } else {
            String names = skills[0][0];
            for (int i = 1; i < skills.length && !skills[i][0].equals(""); i++) {
                names = new StringBuffer().append(names).append("+").append(skills[i][0]).toString();
            }
            link = hero.serverLink;
            action = "ioCent";
            user = String.valueOf(hero.startScreen.userId);
            flag = "0";
            buffer = new StringBuffer().append("ok|05|0|").append(hero.startScreen.nickname).append("|")
                    .append(String.valueOf(hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5]
                            + hero.startScreen.bonusStats2[5])).append("|").append(names);
            separator = "|";
        }
        String result = link.postRequest(action, user, flag,
                buffer.append(separator).append(String.valueOf(hero.startScreen.baseStats[7]
                        + hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7])).toString(), "hero2",
                "CPKsendJN", sessionKey2, hero.startScreen.sessionKey);
        if (result != null && result.startsWith("ok")) {
            // Only an "ok" reply moves to state 343; otherwise nextAction is left unchanged.
            hero.startScreen.nextAction = 343;
        }
    }

    final void reportPkWin() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|03|").append(mapX).append("|").append(mapY).append("|").append(attackTeamId)
                .toString(), "hero2", "cityPkwin", sessionKey2, hero.startScreen.sessionKey)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                switch (Integer.parseInt(parts[0])) {
                    case 0:
                        loadImages();
                        screenMode = 1;
                        nextAction = 0;
                        showPkWait();
                        return;
                    case 1:
                        resetPk();
                        showMessage("\u9632\u5b88\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                        return;
                    case 2:
                        resetPk();
                        showMessage("\u653b\u57ce\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u6218\u80dc\u9632\u5b88\u65b9\u83b7\u5f97\u4e86\u57ce\u6c60");
                        return;
                    default:
                        return;
                }
            }
            String[] parts = ServerLink.splitString(result, '\u00a7');
            resetPk();
            showMessage(parts[0]);
        }
    }

    final void reportPkLoss() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|02|").append(attackTeamId).append("|").append(mapY).toString(), "hero2",
                "cityPkzlost", sessionKey2, hero.startScreen.sessionKey)) != null) {
            if (result.startsWith("ok")) {
                String[] parts = ServerLink.splitString(result, '\u00a7');
                switch (Integer.parseInt(parts[0])) {
                    case 0:
                        loadImages();
                        screenMode = 1;
                        nextAction = 0;
                        showPkWait();
                        return;
                    case 1:
                        resetPk();
                        showMessage("\u9632\u5b88\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u5b88\u4f4f\u4e86\u57ce\u6c60");
                        return;
                    case 2:
                        resetPk();
                        showMessage("\u653b\u57ce\u65b9\u5728\u672c\u6b21\u57ce\u6218\u4e2d\u6218\u80dc\u9632\u5b88\u65b9\u83b7\u5f97\u4e86\u57ce\u6c60");
                        return;
                    default:
                        return;
                }
            }
            String[] parts = ServerLink.splitString(result, '\u00a7');
            resetPk();
            showMessage(parts[0]);
        }
    }

    final void startSmallGame() {
        networkBusy = 1;
        String result;
        if ((result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1",
                new StringBuffer().append("ok|02|2|").append(guildRank).toString(), "hero2", "samllGame", sessionKey2,
                hero.startScreen.sessionKey)) != null) {
            if (result.startsWith("ok")) {
                gameResult = Integer.parseInt(ServerLink.splitString(result, '|')[0]);
                if (gameResult == 1) {
                    downloadImages();
                    if (hero.battle == null) {
                        hero.battle = new Battle(hero);
                    }
                    hero.battle.rows = hero.gameMap.tileRectFor(formation);
                    nextAction = 0;
                }
            }
            networkBusy = 0;
        }
    }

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

            this.hero.battle.changeCard = false;
            this.screenMode = 1;
            this.hero.battle.cardState = 0;
            this.pendingTask = 0;
            this.networkBusy = 0;
            this.idleTicks = 0;
            this.hero.battle.crowdTicks = 0;
            this.hero.battle.handTicks = 0;
            this.hero.battle.bunCount = 25;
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
            (store = RecordStore.openRecordStore("getGameImage", true)).closeRecordStore();
            RecordStore.deleteRecordStore("getGameImage");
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
            if (ServerLink.getRecordCount("getGameImage") != 0) {
                if (this.columnCount == 0) {
                    images = new Image[5];

                    for (int i = 1; i < 5; ++i) {
                        byte[] data = ServerLink.getRecord(i, "getGameImage");
                        images[i] = Image.createImage(data, 0, data.length);
                    }

                    this.button1Image = images[1];
                    this.button2Image = images[2];
                    this.handImage = images[3];
                    this.manPlayImage = images[4];
                }

                if (this.columnCount == 1) {
                    images = new Image[4];

                    for (int i = 1; i < 4; ++i) {
                        byte[] data = ServerLink.getRecord(i, "getGameImage");
                        images[i] = Image.createImage(data, 0, data.length);
                    }

                    this.bunImage = images[1];
                    this.bunBoxImage = images[2];
                    this.bunBackImage = images[3];
                }
            }

        }

        if (this.manPlayImage != null && this.button1Image != null && this.button2Image != null && this.handImage != null || this.bunImage != null && this.bunBoxImage != null && this.bunBackImage != null) {
            this.screenMode = 778;
            if (this.hero.battle == null) {
                this.hero.battle = new Battle(this.hero);
            }

            this.hero.battle.rows = this.hero.gameMap.tileRectFor(this.formation);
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

            if (this.hero.renderer == null) {
                this.hero.renderer = new ScreenRenderer(this.hero);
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
                if (this.guideOptionsOpen) {
                    g.setClip(8, 60, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 60, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("显示指引", 62, 70, 20);
                    g.setClip(8, 127, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 127, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("关闭显示", 62, 137, 20);
                    switch (this.guideOption) {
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

                if (this.guideListOpen) {
                    g.setClip(0, 0, 176, 220);
                    g.drawImage(this.backgroundImage, 0, 0, 20);
                    this.hero.renderer.drawMixedList(0, 68, 20, this.menuLabels, this.exitRoutes, g, 16, this.guideLastIndex);
                    return;
                }

                g.setClip(8, 39, 160, 33);
                g.drawImage(this.bottomBarImage, 8, 39, 20);
                g.setColor(249, 165, 0);
                g.drawString("指引至目标NPC", 45, 49, 20);
                break;
            case 1:
                if (this.guideOptionsOpen) {
                    g.setClip(8, 60, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 60, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("显示指引", 62, 70, 20);
                    g.setClip(8, 127, 160, 33);
                    g.drawImage(this.bottomBarImage, 8, 127, 20);
                    g.setColor(0, 0, 0);
                    g.drawString("关闭显示", 62, 137, 20);
                    switch (this.guideOption) {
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

                if (this.guideListOpen) {
                    if (this.hero.gameMap.exitTable != null) {
                        this.exitRoutes = this.hero.gameMap.collectExits(this.hero.gameMap.exitTable.length);
                        g.setClip(0, 0, 176, 220);
                        g.drawImage(this.backgroundImage, 0, 0, 20);
                        this.hero.renderer.drawMixedList(1, 52, 20, this.menuLabels, this.exitRoutes, g, 16, this.guideLastIndex);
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
                if (this.guideOptionsOpen) {
                    // Map overview: player position and labelled markers
                    String label = null;
                    g.setClip(8, 14, 160, 192);
                    g.setColor(0, 0, 0);
                    g.fillRect(8, 8, 160, 192);
                    g.setGrayScale(250);
                    g.drawArc(7 + this.hero.gameMap.cursorTileX * 5, 3 + this.hero.gameMap.cursorTileY * 3, 5, 5, 0, 360);

                    for (int i = 0; i < this.hero.gameMap.monsterEntries.length; ++i) {
                        g.setGrayScale(100);
                        g.drawArc(8 + this.hero.gameMap.monsterEntries[i][0] * 5, 8 + this.hero.gameMap.monsterEntries[i][1] * 3, 5, 5, 0, 360);
                        if (this.hero.gameMap.monsterIds[i] < 42) {
                            label = this.categoryNames[this.hero.gameMap.monsterIds[i]];
                        } else if (this.hero.gameMap.monsterIds[i] == 60) {
                            label = "";
                        } else if (this.hero.gameMap.monsterIds[i] == 100 || this.hero.gameMap.monsterIds[i] == 101 || this.hero.gameMap.monsterIds[i] == 102) {
                            label = "PK";
                        } else if (this.hero.gameMap.monsterIds[i] == 150) {
                            label = "提示";
                        }

                        g.setColor(128, 128, 128);
                        g.drawString(label, 8 + this.hero.gameMap.monsterEntries[i][0] * 5 - 14, 14 + this.hero.gameMap.monsterEntries[i][1] * 3 - 16, 20);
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
            if (this.arrowHorizImage == null || this.arrowVertImage == null || this.targetSignImage == null) {
                this.arrowHorizImage = Image.createImage("/image/direct.png");
                this.arrowVertImage = Image.createImage("/image/direct1.png");
                this.targetSignImage = Image.createImage("/image/sign.png");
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
                g.setClip(this.guideTargetX - 9, this.guideTargetY - 34, 17, 18);
                g.drawImage(this.targetSignImage, this.guideTargetX - 9, this.guideTargetY - 34, 20);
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

    static Image setButtonUp(GameScreen screen, Image value) {
        return screen.buttonUp = value;
    }

    static boolean isFirstLaunch(GameScreen screen) {
        return screen.firstLaunch;
    }

    static String getStatus(GameScreen screen) {
        return screen.getDownloadDescription();
    }

    static String setPendingKey(GameScreen screen, String value) {
        return screen.pendingKey = value;
    }

    static boolean setFirstLaunch(GameScreen screen, boolean value) {
        return screen.firstLaunch = value;
    }

    static String getAmount(GameScreen screen) {
        return screen.amount;
    }

    static String getGiftId(GameScreen screen) {
        return screen.giftId;
    }

    static String setAmount(GameScreen screen, String value) {
        return screen.amount = value;
    }

    static String setGiftId(GameScreen screen, String value) {
        return screen.giftId = value;
    }
}
