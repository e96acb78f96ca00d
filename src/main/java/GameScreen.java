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

/**
 * A full-screen Nokia canvas that also acts as a command listener and as a thread body. FullCanvas
 * rejects addCommand, so the Command fields below can be attached to the Form, TextBox and Alert
 * screens held here, never to the canvas itself.
 */
final class GameScreen extends FullCanvas implements CommandListener, Runnable {
    boolean busy = false;
    int tickCount = 0;
    int cursor;
    String[] menuItems = null;
    boolean chatOpen = false;
    boolean visible = true;
    /**
     * Starts as an empty string rather than null, so it can be drawn or concatenated before the
     * first message arrives.
     */
    String message = "";
    int alpha = 128;
    boolean canExit = true;
    boolean busy2;
    boolean confirmed = false;
    int mapOffset;
    int musicVolume;
    int soundVolume;
    boolean autoMode;
    boolean animating = true;
    boolean moveX = true;
    boolean dirty2 = false;
    int pendingAmount = 0;
    /**
     * Four flags kept as digit strings rather than booleans. Only the last one starts as "1".
     */
    String[] flags = {"0", "0", "0", "1"};
    int categoryIndex;
    int animFrame2;
    Image bgImage;
    Image barImage;
    Image alertIcon;
    Image menuImage;
    Image backgroundImage;
    Image buttonImage;
    Image arrowImage;
    Image frameImage;
    Image frameImage2;
    Image badgeImage;
    Image arrowImage2;
    Image choiceSign2;
    Image smallMenuImage;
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
    int animFrame;
    int columnCount;
    int pendingReward;
    int pendingTask;
    String hpText;
    String[][] dataTable;
    /**
     * Labels are looked up by position, 42 entries covering indexes 0 to 41. Inserting or removing
     * an entry shifts every later label onto the wrong index. Entries 13 and 14 hold their own
     * index as text, and entries 0, 17, 30, 32, 33 and 34 are empty, so those indexes yield a
     * number or nothing rather than a label.
     */
    String[] categoryNames = {"", "\u5356\u836f", "\u6b66\u5668", "\u9632\u5177", "\u5b9d\u7269", "\u4fa0\u5ba2", "\u672f\u58eb",
            "\u6cd5\u5e08", "(\u4fa0)\u6280", "(\u672f)\u6280", "(\u6cd5)\u6280", "\u5e2e\u6d3e", "\u5e2e\u7ba1", "13",
            "14", "\u5e2e(\u4efb)", "\u533b\u751f", "", "\u666e(\u4efb)", "\u7ec4(\u4efb)", "\u4ed3\u5e93",
            "\u94f6\u884c", "\u4ecb\u7ecd", "\u4f7f\u7528", "\u7a0e\u7387", "\u53d1\u516c\u544a", "\u770b\u516c\u544a",
            "\u57ce\u5e02\u4fe1\u606f", "\u5e02\u573a\u7ba1\u7406", "\u5e02\u573a\u5de1\u67e5", "", "\u6bd4\u8d5b", "",
            "", "", "\u6a35\u592b", "\u6e14\u592b", "\u91c7\u836f", "\u77ff\u5de5", "\u5e84\u4e3b", "\u94c1\u5320",
            "\u5e02\u573a\u7ba1\u7406"};
    String[][] exitRoutes = (String[][]) null;
    String[] menuLabels = null;
    int menuLevel = 0;
    int pageEnd = 0;
    int pageIndex = 0;
    boolean menuOpen = true;
    boolean endFlag = false;
    boolean inBattle = false;
    int cooldown = 0;
    int battleRound = 0;
    boolean canFlee = false;
    int arrowDir = 0;
    int signY;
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
    CommandHandler commandHandler;
    Thread gameThread;
    int lastAction = 0;
    int screenWidth = 0;
    int[] baseStats;
    int[] bonusStats;
    int[] bonusStats2;
    String[][] equippedItems;
    String[][] bagItems;
    String[][] altItems;
    String[][] skillList;
    String sessionKey;
    String nickname;
    int userId;
    int attackRank;
    int level;
    int expCurrent;
    int expMax;
    int defense;
    int attribType = 1;
    int attackBonus;
    int hp;
    int currentMp;
    int hpMax;
    int gold;
    int guildRank = 1;
    String guildName;
    String guildTitle;
    int rankPoints;
    int chatChannel = 0;
    String[][] friendList;
    String attributeHelpText = "\u52a0\u529b\u91cf\u8bf7\u63091\u952e\uff0c\u654f\u6377\u63092\u952e\uff0c\u667a\u529b\u63093\u952e\uff0c\u4f53\u529b\u63094\u952e";
    String[][] acceptedTasks;
    int alertState = 0;
    int buyCount = 0;
    int frameStep = 4;
    int firstImage = 0;
    int secondImageStart = 0;
    int thirdImageStart = 0;
    int animImageStart = 0;
    boolean isTrading = false;
    boolean locked = false;
    int playerId;
    int itemIndex;
    int deathCount = 0;
    int chatTimer = 0;
    int mailCount = 0;
    int[] imageCounts = null;
    byte[][] mapChunks = (byte[][]) null;
    int downloadProgress = 0;
    String downloadPath = null;
    int animPhase = 0;
    boolean inSiege;
    int liveCostA;
    int battleScore;
    int liveCostC;
    int liveCostD;
    int effectId = 0;
    /**
     * The no-argument constructor seeds from the clock, so sequences differ from run to run and
     * cannot be replayed.
     */
    Random random = new Random();
    String goodsId;
    String itemMode;
    int count;
    int dialogPos;
    int autoTimer;
    int idleTicks;
    int screenWidth2 = 176;
    int currentPage;
    String errorMessage;
    int inputMode;
    int cursorToggle;
    int friendCount;
    boolean cursorBlink = true;
    int cursor2;
    /**
     * Seven entries. A selection index stays valid only while it is below the array length, so
     * adding or dropping a label changes which index maps to which entry.
     */
    String[] helpMenuItems = {"\u5e2e\u52a9", "\u4eba\u540d\u663e\u793a\u5f00\u5173", "\u6eda\u52a8\u4fe1\u606f\u5f00\u5173",
            "\u9519\u8bef\u4e0a\u62a5", "\u8fd4\u56de\u51fa\u751f\u5730", "\u4fdd\u5b58\u6570\u636e",
            "\u9000\u51fa\u6e38\u620f"};
    String[] switchOptions = {"\u5f00\u542f", "\u5173\u95ed"};
    String welcomeText = "\u6b22\u8fce\u8fdb\u5165\u516d\u9053\u82f1\u96c4\u4e8c\uff0c\u6e38\u620f\u5feb\u6377\u952e\u201c0\u201d\u83b7\u53d6\u516c\u804a\u4fe1\u606f\uff0c\u201c7\u201d\u67e5\u8be2\u5f53\u524d\u5730\u56fe\u7684\u73a9\u5bb6\uff0c\u201c*\u201d\u8fdb\u5165\u52a0\u5c5e\u6027\u70b9\u754c\u9762\uff08\u5f53\u51fa\u73b0\u5347\u7ea7\u63d0\u793a\uff09\uff0c\u201c#\u201d\u67e5\u770b\u5bc6\u4fe1";
    int messageType;
    String[] chatMenuItems = {"\u53d1\u9001\u516c\u804a\u4fe1\u606f", "\u597d\u53cb\u5217\u8868", "\u6dfb\u52a0\u597d\u53cb",
            "\u67e5\u770b\u5bc6\u4fe1", "\u53d1\u9001\u5e2e\u4f1a\u4fe1\u606f", "\u67e5\u770b\u5e2e\u4f1a\u4fe1\u606f",
            "\u67e5\u770b\u516c\u804a\u4fe1\u606f"};
    String[] inventoryMenuItems = {"\u8eab\u4e0a\u7269\u54c1", "\u8eab\u4e0a\u88c5\u5907"};
    String[] guildMenuItems = {"\u7533\u8bf7\u7ec4\u961f", "\u52a0\u5165\u961f\u4f0d", "\u9000\u51fa\u7ec4\u961f",
            "\u961f\u4f0d\u72b6\u6001", "\u89e3\u6563\u961f\u4f0d"};
    String[] mailMenuItems = {"\u8e22\u9664\u961f\u5458", "\u53d1\u9001\u4fe1\u606f", "\u52a0\u4e3a\u597d\u53cb"};
    String[] friendMenuItems = {"\u53d1\u9001\u79d8\u4fe1", "\u70b9\u5bf9\u70b9\u804a\u5929", "\u5220\u9664\u597d\u53cb"};
    String[][] guildMembers = (String[][]) null;
    String[][] announcers = (String[][]) null;
    String inputText;
    String friendName;
    boolean confirmPending;
    TextBox chatBox;
    Command okCommand;
    Command backCommand;
    Form form;
    TextField fieldFriendId;
    String pendingName;
    boolean errorState;
    /**
     * These ids are held as text and start as "0", so comparisons and arithmetic need parsing
     * first.
     */
    String attackTeamId = "0";
    String cpkId = "0";
    String battleRole = "0";
    /**
     * One row of five cells. Any first index other than 0, or a second index above 4, throws
     * ArrayIndexOutOfBoundsException.
     */
    int[][] bagGrid = new int[1][5];
    /**
     * Four parameters kept as text, all starting as "0".
     */
    String[] cpkParams = {"0", "0", "0", "0"};
    Image[] animFrames;
    int[] counters = {0, 0, 0};
    int mp;
    int mp2;
    int[][] mapData;
    int[][] collisionGrid;
    String teamId;
    String partyRole = "";
    boolean isSpecial;
    String[][] chatLog;
    String[][] messageTable;
    int messageCount = 0;
    boolean fightDone;
    boolean goodsLoaded;
    boolean endFlag2;
    int attackType = 2;
    int actionCount = 0;
    int comboCount = 0;
    int screenMode = 100;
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
    /**
     * The registration texts start empty rather than null, so they can be read or concatenated
     * before the form has been filled in.
     */
    private String accountText = "";
    private String passwordText = "";
    private String genderText = "";
    private String professionText = "";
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
    String[][] npcTable = (String[][]) null;
    int npcIndex = 0;
    /**
     * Fixed at ten slots. The array never grows, so an eleventh entry needs a slot to be reused or
     * overwritten.
     */
    String[] messageQueue = new String[10];
    /**
     * Eight rows of one element each. A second index other than 0 throws, and a ninth line has no
     * row of its own.
     */
    String[][] chatLines = new String[8][1];
    private int scrollOffset = 0;
    /**
     * Five label pairs. The second element of each pair starts empty rather than null, so it can
     * be concatenated or measured before anything is stored.
     */
    String[][] itemCategories = {{"[\u836f\u54c1]", ""}, {"[\u6b66\u5668]", ""}, {"[\u9632\u5177]", ""},
            {"[\u7279\u6b8a\u7269\u54c1]", ""}, {"[\u91d1\u5e01]", ""}};
    int categoryCursor;
    boolean scrolling = false;
    int scrollStep = 0;
    private String pendingCommand = null;
    private boolean firstRun = true;
    public int frameCount = 0;
    public boolean animated = true;
    public String pendingNotice = null;
    public boolean autoMoving = false;
    public int networkBusy = 0;
    public String sessionKey2 = null;
    public int loginRetries = 0;
    public int mapRetries = 0;
}
