import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Team, goods and battle-status actions that talk to the server, along with the waiting-screen
// and slide-panel drawing.
final class GameScreen extends FullCanvas implements CommandListener , Runnable
{
	Hero hero;
	public static final int SCREEN_BUFC= 13;
	public static final int SCREEN_BATTLE_PVE = 32;
	public static final int SCREEN_BATTLE_PK = 33;
	private static final int MONSTER_RELOAD_RATE = 65;
	boolean fightDone;
	int actionCount = 0;
	int screenMode = 100;
	int nextAction = 0;
	boolean busy = false;
	int cursor;
	String[] menuItems = null;
	boolean chatOpen = false;
	boolean visible = true;
	String message = "";
	boolean busy2;
	boolean confirmed = false;
	int itemIndex;
	int lastY;
	int count;
	boolean dirty;
	boolean moveX = true;
	boolean animating = true;
	boolean dirty2 = false;
	int pendingAmount = 0;
	String[] flags = {
		"0","0","0","1"
	};
	int cursor2;	
	int[] baseStats;
	int[] bonusStats;
	int[] bonusStats2;
	String[][] equippedItems;
	String sessionKey;
	String nickname;
	int userId;
	int attackRank;
	int level;
	int attribType = 1;
	int hp;
	int currentMp;
	int playerId;
	String downloadPath = null;
	int battleScore;
	String goodsId;
	int dialogPos;	
	int autoTimer;
	String errorMessage;
	int cursorBlink;
	String inputText;
	boolean errorState;
	Image[] animFrames;
	int[][] collisionGrid;
	String teamId;
	String partyRole = "";
	boolean autoMode;
	String[][] chatLog;
	boolean endFlag = false;
	int cooldown = 0;
	public int frameCount = 0;
	public boolean animated = true;
	public String sessionKey2 = null;
	private Image registerButtonImage = null;
	private Image bannerImage2 = null;
	private Image headImage = null;
	public Image dialogBox0 = null;
	public Image bannerImage = null;
	final void loadImages(){
		hero.startScreen.autoTimer = 0;
		animFrames = null;
		hero.startScreen.buttonImage = null;
		// All five loads share one try, so one failed image skips the loads after it;
		// loadLayerImages still runs.
		try {
			hero.gameState.image = Image.createImage("/image/player.png");
			hero.gameState.altImage = Image.createImage("/image/009.png");
			hero.startScreen.arrowImage = Image.createImage("/image/zdbz.png");
			hero.startScreen.frameImage = Image.createImage("/image/uplive.png");
			hero.startScreen.alertIcon = Image.createImage("/image/msg.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		hero.resources.loadLayerImages();
	}
	final void sendTeamState(){
		byte[] request = null;
		String result = null;
		// Each stat sent is the sum of three arrays at one slot, e.g. baseStats[6]=10,
		// bonusStats[6]=3, bonusStats2[6]=2 sends 15. hp and the slot 6 total are joined by '$',
		// all other fields by '|'.
		String sendString = "ok|08|"+playerId+"|"+nickname+"|"+hp+"$"+(baseStats[6]+bonusStats[6]+bonusStats2[6])+"|";
		sendString+=(baseStats[4]+bonusStats[4]+bonusStats2[4])+"|"+(baseStats[7]+bonusStats[7]+bonusStats2[7])+"|"+attackRank+"|"+attribType+"|"+level;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "zudui", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
			nextAction = 0;
			return;
		}else{
			String[] heroInfo = null;
			// Reply fields are split on '§'. On "ok", field 0 is the team id ("0" means none),
			// field 1 the message and field 2 the member table with 9 columns.
			heroInfo = ServerLink.splitString(result,'§');
			if(result.startsWith("ok")){
				if(!heroInfo[0].equals("0")){
					teamId = heroInfo[0];
					autoMode = true;
					partyRole = "A";
					chatLog=hero.serverLink.parseTable(heroInfo[2],9, '*', '#');				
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
		byte[] request = null;
		String result = null;
		String sendString = "ok|09|"+inputText+"|"+nickname+"|"+hp+"$"+(baseStats[6]+bonusStats[6]+bonusStats2[6])+"|";
		sendString+=(baseStats[4]+bonusStats[4]+bonusStats2[4])+"|"+(baseStats[7]+bonusStats[7]+bonusStats2[7])+"|"+attackRank+"|"+playerId+"|"+attribType+"|"+level;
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
				// Only status "3" joins the team and uses fields 2 and 3; any other status just
				// shows field 1.
				if(heroInfo[0].equals("3")){
					teamId = inputText;
					inputText = null;
					partyRole = heroInfo[2];
					autoMode = true;
					chatLog=hero.serverLink.parseTable(heroInfo[3],9, '*', '#');				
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
		// The whole exchange sits in a catch-all, so a short reply or a bad number is dropped
		// silently with no message shown.
		try {
			byte[] request = null;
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
						autoMode = false;
						chatLog = null;
						showMessage(heroInfo[1]);
					}else if(heroInfo[0].equals("0")){
						autoMode = false;
						chatLog = null;
						showMessage(heroInfo[1]);
					}else if(heroInfo[0].equals("1")){
						try {
							if(!busy2){
								chatLog= hero.serverLink.parseTable(heroInfo[2],9, '*', '#');
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(heroInfo[0].equals("2")){
						showMessage(heroInfo[1]);
					}
					// The member table is parsed again for every status, not only for "1", unless
					// busy2 is set.
					if(!busy2){
						chatLog=hero.serverLink.parseTable(heroInfo[2],9,'*','#');
					}
					// Role B reads hp from member row 1 and role C from row 2; role A keeps its
					// own hp.
					if (partyRole.equals("B"))
					{
						hp = Integer.parseInt(chatLog[1][3]);
					} else if (partyRole.equals("C"))
					{
						hp = Integer.parseInt(chatLog[2][3]);
					}						
				}
			}
		} catch (Exception e) {
		}
	}
	final void exitTeam(){
		String sendString = "ok|02|"+teamId+"|"+partyRole;
		// The reply is ignored, so local team state is cleared even if the request fails.
		hero.serverLink.postRequest("ioCent", String.valueOf(userId), "0", sendString, "hero2", "exitTeam", this.sessionKey2, this.sessionKey);
		teamId = null;
		autoMode = false;
		chatLog = null;
		partyRole = "";
		showMessage("退出队伍成功");
		nextAction = 0;
	}	
	final void settleWin(){
		byte[] request = null;
		String result = null;
		String rst = "";
		// Builds the win report from the first enemy row, the enemy count and three member rows.
		// Only row 0 carries currentMp, the other two send 0, so chatLog must hold at least three
		// rows.
		String sendString = "ok|07|"+this.collisionGrid[0][3]+"|"+this.collisionGrid.length+"|"+teamId+"|";
		sendString+="ok"+"*"+"03"+"*"+chatLog[0][0]+"*"+chatLog[0][3]+"*"+currentMp+"|";
		sendString+="ok"+"*"+"03"+"*"+chatLog[1][0]+"*"+chatLog[1][3]+"*0|";
		sendString+="ok"+"*"+"03"+"*"+chatLog[2][0]+"*"+chatLog[2][3]+"*0";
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
			actionCount = 0;
			fightDone = false;
			screenMode = 1;
			errorState = false;
			loadImages();
			screenMode = 1;
			nextAction = 0;
			chatOpen = false;
			
			// Member column 3 values below 1 are raised to "5" after a win, e.g. "0" or "-3"
			// becomes "5". "no" marks an empty slot and is skipped; any other non-numeric value
			// would make parseInt throw.
			for (int i = 0; i < chatLog.length; i++) {
				if (!chatLog[i][3].equals("no") && Integer.parseInt(chatLog[i][3]) < 1) {
					chatLog[i][3] = "5";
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
				actionCount = 0;
				fightDone = false;
				screenMode = 1;
				errorState = false;
				loadImages();
				screenMode = 1;
				// A loss leaves nextAction at 329, while every other settle path sets it to 0.
				nextAction = 329;
				chatOpen = false;
			}
		}
	}
	
	final void unlayTeam(){
		byte[] request = null;
		String result = null;
		String sendString = "ok|01|"+teamId;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "unlayTeam", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = null;
				heroInfo = ServerLink.splitString(result,'§');
				autoMode = false;
				partyRole = "";
				chatLog = null;
				showMessage(heroInfo[0]);
				screenMode = 1;
			}else{
				return;
			}		
		}
		nextAction = 0;
	}
	final void kickTeam(){
		byte[] request = null;
		String result = null;
		String role = "";
		// cursorBlink 1 picks role B and 2 picks role C; any other value sends an empty role.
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
	final void useGoods(String level)
	{
		String goodsLevel = level;
		// Only the player's own row (cursor 0) sends currentMp; other members send "0".
		String _resource = hero.menuScreen.cursor == 0?String.valueOf(currentMp):"0";
		String result = null;
		String sendString = "ok|04|"+chatLog[hero.menuScreen.cursor][0]+"|"+goodsLevel+"|"+chatLog[hero.menuScreen.cursor][3]+"|"+_resource;
		result = hero.serverLink.postRequest("ioCent", String.valueOf(userId), "1", sendString, "hero2", "useGoods", this.sessionKey2, this.sessionKey);
		if(result==null){
			showMessage("网络出错");
		}else{
			if(result.startsWith("ok")){
				String[] heroInfo = ServerLink.splitString(result,'§');
				hero.menuScreen.attackCount[0] = 1;
				chatLog[hero.menuScreen.cursor][3] = heroInfo[0];
				if (!heroInfo[1].equals("no"))
				{
					chatLog[hero.menuScreen.cursor][4] = heroInfo[1];
				}						
				showMessage(heroInfo[2]);
				hero.menuScreen.itemMenuOpen = false;
			}else{
				return;
			}
		}
		nextAction = 0;
	}
	final void equipGoods(int level)
	{
		byte[] request = null;
		String result = null;
		int _level=0;
		// level 1 uses equippedItems row 0, any other level uses row 1.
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
				// A fresh array of 12 zeros, so slots the reply leaves out read 0. More than 12
				// fields throws ArrayIndexOutOfBoundsException.
				bonusStats2 = new int[12];
				for (int i=0; i<boosStr.length; i++)
				{
					bonusStats2[i] = Integer.parseInt(boosStr[i]);
				}
				equippedItems=hero.serverLink.parseTable(heroInfo[1],3,'|','*');
				showMessage("装备成功");
				screenMode = 99;
			}else{
				// A failure reply is split on '|', not on '§' as the success reply is.
				heroInfo = ServerLink.splitString(result,'|');
				showMessage(heroInfo[0]);
			}		
		}
		nextAction = 0;
	}	
	final void unequipGoods(int level)
	{
		byte[] request = null;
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
	 * to 0, after making sure updateForm and gameScreen exist.
	 */
	final void showMessage(String str)
	{
		if (hero.updateForm == null)
		{
			hero.updateForm = new UpdatePage();
		}
		if (hero.gameScreen==null)
		{
			hero.gameScreen = new ScreenRenderer(hero);
		}
		dialogPos = 0;
		errorState = true;
		errorMessage = str;
	}
	private void drawWaiting(int current, Graphics offScreenGraphics)
	{
		offScreenGraphics.fillRect(0,0,176,208);
		// Images are loaded once and cached. After a failed load the field stays null, so the load
		// is tried again on the next frame.
		if (registerButtonImage == null) {
			try {
				registerButtonImage = Image.createImage("/image/waitingLogo.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bannerImage2 == null) {
			try {
				bannerImage2 = Image.createImage("/image/waitingLogo1.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (headImage == null) {
			try {
				headImage = Image.createImage("/image/waitingLogo2.png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		offScreenGraphics.drawImage(registerButtonImage,0,0,Graphics.LEFT|Graphics.TOP);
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
		g.drawImage(bannerImage2,13,94,Graphics.LEFT|Graphics.TOP);
	}
	private void drawWaitingFill(int offset,Graphics g)
	{
		// Only the left offset pixels of the fill image show, e.g. offset 60 reveals a 60x5 strip
		// at (18,101). The clip is left in place for the caller.
		g.setClip(18,101,offset,5);
		g.drawImage(headImage,18,101,Graphics.LEFT|Graphics.TOP);
	}
	public final void drawOverlay(Graphics g)
	{
		hero.resources.drawMap(g);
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
		hero.resources.exitFlag++;
		// exitFlag counts calls. The leader path fires after more than 8 calls, and only when role
		// is "A" and imageCounts[5] is non-zero.
		if(hero.resources.exitFlag>8&&hero.startScreen.partyRole.equals("A")&&hero.startScreen.imageCounts[5]!=0){	//队长自动pk怪
			hero.resources.exitFlag=0;
			// Auto-battle starts only when at least one other slot is filled; a solo leader just
			// has the counter reset.
			if(!hero.startScreen.chatLog[1][0].equals("no")||!hero.startScreen.chatLog[2][0].equals("no")){
				this.chatOpen = true;
				hero.menuScreen = new Battle(hero);
				for (int i = 0; i < 3; i++){
					if (hero.startScreen.chatLog[i][0].equals("no")){
						// Empty member slots get attackCount 2.
						hero.menuScreen.attackCount[i] = 2;
					}
				}
				hero.startScreen.reloadImages();
				hero.menuScreen.teamRoster = hero.resources.getScreenRect(hero.startScreen.formation);
				hero.startScreen.cursor2 = hero.startScreen.randomRange(1, 3);
				hero.startScreen.soundVolume = hero.startScreen.randomRange(0, hero.startScreen.mapData.length - 1);
				// Every enemy row copies the same mapData row chosen by soundVolume, so all
				// enemies in one encounter are identical.
				hero.startScreen.collisionGrid = new int[hero.startScreen.cursor2][5];
				for (int i = 0; i < hero.startScreen.cursor2; i++)
				{
					hero.startScreen.collisionGrid[i][0] = hero.startScreen.mapData[hero.startScreen.soundVolume][0];
					hero.startScreen.collisionGrid[i][1] = hero.startScreen.mapData[hero.startScreen.soundVolume][1];
					hero.startScreen.collisionGrid[i][2] = hero.startScreen.mapData[hero.startScreen.soundVolume][2];
					hero.startScreen.collisionGrid[i][3] = hero.startScreen.mapData[hero.startScreen.soundVolume][3];
					hero.startScreen.collisionGrid[i][4] = hero.startScreen.mapData[hero.startScreen.soundVolume][4];
				}
				hero.menuScreen.awaitingAction = true;
				this.endFlag = false;				
				hero.startScreen.screenMode = SCREEN_BATTLE_PK;
				return;
			}
		}else if(hero.resources.exitFlag>7&&cooldown==0&&hero.startScreen.imageCounts[5]!=0&&hero.startScreen.attribType!=0&&hero.startScreen.partyRole.equals("")&&autoTimer<25){
			hero.startScreen.endFlag = false;
			hero.resources.exitFlag=0;
			int randomRange = hero.startScreen.randomRange(0, 99);
			// randomRange(0, 99) below 65 starts an encounter, so values 0 to 64 pass.
			if (randomRange < MONSTER_RELOAD_RATE) { 			//增怪概率
				(hero.resources).effectImages =null;			//刷新怪物
				// In SCREEN_BUFC, an encounter with effectId above 0 is turned into battleScore+1
				// and effectId-1 instead of a battle. With effectId 0 nothing happens.
				if (hero.startScreen.screenMode == SCREEN_BUFC && hero.startScreen.effectId>0){
					(hero.startScreen).battleScore++;
					hero.startScreen.effectId--;
				}else if(hero.startScreen.screenMode != SCREEN_BUFC){
					hero.menuScreen = new Battle(hero);
					hero.startScreen.screenMode = SCREEN_BATTLE_PVE;
					hero.startScreen.reloadImages();
					hero.menuScreen.teamRoster = hero.resources.getScreenRect(hero.startScreen.formation);
					hero.startScreen.cursor2 = hero.startScreen.randomRange(1, 3);
					hero.startScreen.soundVolume = hero.startScreen.randomRange(0, hero.startScreen.mapData.length - 1);
					hero.startScreen.collisionGrid = new int[hero.startScreen.cursor2][5];
					for (int i = 0; i < hero.startScreen.cursor2; i++) {
						hero.startScreen.collisionGrid[i][0] = hero.startScreen.mapData[hero.startScreen.soundVolume][0];
						hero.startScreen.collisionGrid[i][1] = hero.startScreen.mapData[hero.startScreen.soundVolume][1];
						hero.startScreen.collisionGrid[i][2] = hero.startScreen.mapData[hero.startScreen.soundVolume][2];
						hero.startScreen.collisionGrid[i][3] = hero.startScreen.mapData[hero.startScreen.soundVolume][3];
						hero.startScreen.collisionGrid[i][4] = hero.startScreen.mapData[hero.startScreen.soundVolume][4];
					}
				}
			}
			hero.startScreen.goodsLoaded = false;
			hero.startScreen.fightDone =false;
		}
	}
	/**
	 * Writes each char as two big-endian bytes, e.g. 'A' (0x0041) becomes 0x00, 0x41.
	 */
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
		// Reverses toUtf16Bytes. An odd trailing byte is dropped.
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
		// Signed bytes are first mapped to 0..255, e.g. bytes -1 and -2 give 255*256+254 = 0xFFFE.
		return (char) (((bs[0]>=0?bs[0]:256+bs[0]) * 256) + (bs[1]>=0?bs[1]:256+bs[1]));
	}
	final void drawSlidePanel(int type, String text, Graphics g)
	{
		int yPos = 0;
		int bgYPos = 0;
		int startPos = 0;
		// Type 1 places the panel low and type 2 high; any other type leaves all three positions
		// at 0.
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
		// The panel opens 13 pixels per call around x=78, reaching 78 in six calls. frameCount 26
		// gives a clip from x=52 that is 71 wide; the caller must reset frameCount to 0 to replay
		// the opening.
		if (frameCount < 78) {
			frameCount += 13;
			g.setClip(78 - frameCount, startPos, 2 * frameCount + 19, 65);
			animated = false;
		}
		// Not an else: the call that reaches 78 switches to the full-height clip at once. animated
		// is true only while the panel is fully open.
		if (frameCount >= 78) {
			int RoundRectHeight = 75;
			g.setClip(78 - frameCount, bgYPos, 2 * frameCount + 19, RoundRectHeight);
			animated = true;
		}		
		g.drawImage(bannerImage,8,bgYPos,Graphics.LEFT|Graphics.TOP);		
		g.drawImage(dialogBox0,78-frameCount,bgYPos,Graphics.LEFT|Graphics.TOP);
		g.drawImage(dialogBox0,89+frameCount,bgYPos,Graphics.LEFT|Graphics.TOP);
		g.setColor(0,0,0);
		// The text clip sits inside the borders, 2*frameCount-12 wide, which is 144 wide from x=19
		// when fully open.
		g.setClip(78-frameCount+19,yPos,2 * frameCount-12,47);
		hero.gameScreen.drawScrollText(yPos,hero.gameScreen.wrapText(text, 16+3, 149-4),g);
		// Repaints on every call so the opening keeps advancing frame by frame.
		repaint();
	} 

}
