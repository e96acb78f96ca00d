import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Sends shop, apply and logout requests to the server and draws and handles keys for their
 * replies; state selects what is painted and how keys are read.
 */
final class ShopScreen implements CommandListener {	
	private String[] labels;
	Hero hero;	
	private static final int INITMENU=110;
	private static final int ERROR_MSG=10;
	private int cursor;
	private int state=0;
	private int requestStep= 0;
	private String title= null;
	private int shopType= 0;
	private boolean hasMore= false;
	private int visibleCount= 0;
	private String[] options= null;
	private String message= null;
	private String[] menuItems=null;	
	private int selectedIndex=0;	
	private int mode=1;
	private String label=null;
	private int cost=0;
	private String[][] goodsList=null;/*道具列表*/
	private String[][] bagItems=null;
	private String[][] factionList=null;
	private String[][] itemTable = null;	
	private String[][] resultTable=null;
	private int rewardCount =0;
	private int buyCount =0;
	private int pageOffset= 0;
	private int lastIndex= 0;
	private int listCount=0;
	private int listIndex=0;
	private String goodsName=null;
	private void runRequest() {
		String key = "";		
		switch (requestStep) {			
		case 1:
			key = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1","ok|03|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+shopType , "hero2", "UserBusiness_ShopList",hero.startScreen.sessionKey,hero.startScreen.serverUrl);		
			System.out.println("rs shoplist :::"+key);
			if (key != null) {
				if (key.startsWith("ok")) {
					String[] sections = ServerLink.splitString(key, '§');						
					// Any value other than zero means more entries are available; a non-numeric
					// flag throws.
					hasMore=(Integer.parseInt(sections[0])==0)?false:true;
					// Section 0 is the more-pages flag, so only the remaining sections become
					// rows.
					factionList=new String[sections.length - 1][6];
					visibleCount=(factionList.length > 3 ? 3 : factionList.length-1);
					for (int i = 0, j = 1; i < sections.length - 1; i++, j++){
						// Each row gets the fixed prefix "ok*06*" before splitting on '*', so the
						// server's own fields start at index 2 of each row.
						factionList[i] = ServerLink.splitString("ok*06*"+ sections[j], '*');
					}
					state = 1;
				} else if (key.startsWith("no")) {
					// The error text is everything after the first six characters, so a "no" reply
					// needs at least six characters.
					message = key.substring(6, key.length());
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
			}
			break;
		case 2:
			System.out.println("goodlist ----- ok|"+"04"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+pageOffset+"|"+selectedIndex);
			key = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"04"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+pageOffset + "|" + buyCount,"hero2", "UserBusiness_ShopGoodsList", hero.startScreen.sessionKey,hero.startScreen.serverUrl);
			System.out.println("rs ::: " + key);
			if (key != null) {
				if (key.startsWith("ok")) {	
					String[] sections = ServerLink.splitString(key, '§');	
					// Section 0 holds bag rows and section 1 holds goods rows; rows are split on
					// '#' and fields on '|'. A section not starting with "ok" clears that list to
					// null.
					if(sections[0].startsWith("ok")){
						String[] nums = ServerLink.splitString(sections[0], '#');
						bagItems=null;
						bagItems=new String[nums.length][5];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							// Each row is replaced by the split result, so its width follows the
							// reply, not the allocated 5.
							bagItems[i] = itemInfo;
						 }
				   }else bagItems=null;				
					if(sections[1].startsWith("ok")){
						String[] nums = ServerLink.splitString(sections[1], '#');
						goodsList=null;
						goodsList=new String[nums.length][4];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							goodsList[i] = itemInfo;
						 }
					}else goodsList=null;	
					menuItems=new String[]{"购买物品"};
					state = 3;
				} else if (key.startsWith("no")) {
					message = key.substring(6, key.length());
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
			}
			break;			
		case 3:
			System.out.println("goods ----- ok|"+"06"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+pageOffset+"|"+cost+"|"+label+"|"+buyCount);
			key = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"06"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+pageOffset + "|" + cost + "|"+label + "|"+ buyCount,"hero2", "UserBusiness_user", hero.startScreen.sessionKey,hero.startScreen.serverUrl);
			System.out.println("rs ::: " + key);
			if (key != null) {
				if (key.startsWith("ok")) {
					String[] sections = ServerLink.splitString(key, '§');
					if(sections[0].startsWith("ok")){
					    String[] nums = ServerLink.splitString(sections[0], '#');						
						bagItems=null;
						bagItems=new String[nums.length][5];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							bagItems[i] = itemInfo;
						 }
				   }else bagItems=null;				
					if(sections[1].startsWith("ok")){
						String[] nums = ServerLink.splitString(sections[1], '#');
						goodsList=null;
						goodsList=new String[nums.length][4];
					 for (int i = 0; i < nums.length; i++) {
							String[] itemInfo = ServerLink.splitString(nums[i], '|');
							goodsList[i] = itemInfo;
						 }
					}else goodsList=null;		
					// Gold is deducted locally only after an "ok" reply, so a refused or failed
					// purchase leaves the shown balance unchanged.
					hero.startScreen.gold-=cost;
					menuItems=new String[]{"购买物品"};
					state = 3;
				} else if (key.startsWith("no")) {
					message = key.substring(6, key.length());
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";
				state = ERROR_MSG;
			}
			break;			
		}
		// The step is cleared whatever the outcome, so each request runs once per key press; a
		// reply that is neither "ok" nor "no" leaves the state as it was.
		requestStep= 0;
	}	
	private void paintMessage2(Graphics g) {		
		switch (state) {	
		case 0:		
		case 1:		
		case ERROR_MSG:
			hero.startScreen.drawBackground(g);			
			hero.startScreen.drawMessageBox(1,message,g);
			break;
		}
	}
	private void handleKeyShop(int key) {	
		if(state!=1){
			switch (key) {		
			case -5:		
			case 53:
				switch(state){
				case 0:
					hero.startScreen.listScroll=0;
					requestStep=1;
					break;
				case ERROR_MSG:
					returnToMenu();
					break;
				}
				break;				
			case -7:
				switch(state){
				case 0:
				case ERROR_MSG:
					returnToMenu();
					break;
				}
				break;
			case -1:
				if(state==0)hero.startScreen.textScroll--;
				break;
			case -2:
				if(state==0)hero.startScreen.textScroll++;
				break;
			}			
		}else{
			// In state 1 only -1 and -2 scroll; every other key leaves the shop and travels.
			if (key==-1||key==-2) {
				if(key==-1)hero.startScreen.textScroll--;
				else if(key==-2)hero.startScreen.textScroll++;
				return;
			} 
			// move the player to the location sent by the server
			returnToMenu();
			// The server's map id and coordinates are written after returnToMenu and before
			// loadScene, so the scene loads at the location from the reply.
			hero.startScreen.mapId=lastIndex;
			hero.startScreen.mapX=listCount;
			hero.startScreen.mapY=listIndex;
			hero.startScreen.nextState=101;	
			hero.resources.loadScene();
			return;
		}
	}	
	/**
	 * Clearing the step, message and menus puts this screen back at INITMENU before screen 8 is
	 * shown.
	 */
	private void returnToMenu() {
		requestStep=0;
		state = INITMENU;
		message = null;			
		menuItems=null;
		options = null;
		hero.startScreen.softKeyMode = 1;
		hero.showScreen(8);
	}	
	private void requestApply() {		
		switch (requestStep) {
		case 1:
			// Cursor 35 to 38 sends 1 to 4; any other cursor sends 0.
			int index=0;
			switch (cursor) {
			case 35:
				index=1;
				break;
			case 36:
				index=2;
				break;
			case 37:
				index=3;
				break;
			case 38:
				index=4;
				break;		
			}								
			System.out.println("ok|"+"03"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+index);
			String key1 = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"03"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+index , "hero2", "UserApplyJob", hero.startScreen.sessionKey,hero.startScreen.serverUrl);
			System.out.println("rs :::"+key1);
			if (key1!= null) {
				if (key1.startsWith("ok")) {
					String[] sections = null;
					sections = ServerLink.splitString(key1, '§');
					// Sections 0 to 2 must be integers (map id, x, y) and section 3 is the place
					// name shown to the player.
					lastIndex=Integer.parseInt(sections[0]);
					listCount=Integer.parseInt(sections[1]);
					listIndex=Integer.parseInt(sections[2]);
					message = "我现在就把你送到"+
					sections[3]+"！";	
				 state = 1;
				} else if (key1.startsWith("no")) {
					message = key1.substring(6, key1.length());					
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";				
				state = ERROR_MSG;
			}
			break;
		}
		requestStep= 0;
	}
	private void paintNotice2(Graphics g) {
		switch (state) {		
		case 0:
		case 1:
		case ERROR_MSG:
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawMessageBox(1,message,g);
			break;
		}
	}
	private void handleKeyMerge(int key) {	
		if(state!=1){
			switch (key) {		
			case -5:		
			case 53:
				switch(state){
				case 0:				
					requestStep=1;
					break;
				case ERROR_MSG:
					returnToMenuMerge();
					break;
				}
				break;				
			case -7:
				switch(state){
				case 0:
				case ERROR_MSG:
					returnToMenuMerge();
					break;
				}
				break;
			case -1:
				if(state==0)hero.startScreen.textScroll--;
				break;
			case -2:
				if(state==0)hero.startScreen.textScroll++;
				break;
			}			
		}else{
			if (key==-1||key==-2) {
				if(key==-1)hero.startScreen.textScroll--;
				else if(key==-2)hero.startScreen.textScroll++;
				return;
			} 
			// move the player to the location sent by the server
			returnToMenuMerge();
			hero.startScreen.mapId=lastIndex;
			hero.startScreen.mapX=listCount;
			hero.startScreen.mapY=listIndex;
			hero.startScreen.nextState=101;	
			hero.resources.loadScene();
			return;
		}
	}	
	private void returnToMenuMerge() {
		requestStep=0;
		state = INITMENU;
		message = null;			
		menuItems=null;
		options = null;
		hero.startScreen.softKeyMode = 1;
		hero.showScreen(8);
	}	
	private void requestLogout() {		
		switch (requestStep) {
		case 1:		
			String key1 = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),"1","ok|"+"03"+"|" + hero.startScreen.accountId + "|" + hero.startScreen.roleId+"|"+0 , "hero2", "UserlogoutJob", hero.startScreen.sessionKey,hero.startScreen.serverUrl);		
			System.out.println("rs :::"+key1);
			if (key1!= null) {
				if (key1.startsWith("ok")) {
					String[] sections = null;
					sections = ServerLink.splitString(key1, '§');
					// Same reply layout as the apply request, plus the reward amount in section 4.
					lastIndex=Integer.parseInt(sections[0]);
					listCount=Integer.parseInt(sections[1]);
					listIndex=Integer.parseInt(sections[2]);
					message = "恭喜，你获得了"+sections[4]+"金币作为酬劳，我现在就把你送回"+
					sections[3]+"！";	
					// The reward is added after the message has been built; a non-numeric fifth
					// section throws with the message already set but gold unchanged.
					hero.startScreen.gold+=Integer.parseInt(sections[4]);
				 state = 1;
				} else if (key1.startsWith("no")) {
					message = key1.substring(6, key1.length());					
					state = ERROR_MSG;
				}
			} else {
				message = "网络连接出错！";				
				state = ERROR_MSG;
			}
			break;
		}
		requestStep= 0;
	}
	private void paintState2(Graphics g) {		
		switch (state) {		
		case 0:	
		case ERROR_MSG:		
		case 11:		
		case 33:
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawMessageBox(1,message,g);
			break;
		case 1:
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawMenuBox(1, 65, menuItems, g);			
			break;
		case 2:			
			hero.startScreen.drawListBackground(g);			
			// The clip is reset to the full 176x208 area before the list is drawn.
			g.setClip(0, 0,176, 208);
			hero.gameScreen.drawTwoColumnList("物品名称列表",18, 16, "物品", "成功率", 18, 61, factionList, 31,g,hero.startScreen.listCursor+7,visibleCount);
			break;
		case 3:			
			hero.startScreen.drawListBackground(g);			
			g.setClip(0, 0,176, 208);
			hero.gameScreen.drawItemList("合成："+goodsName,18, 16, "物品名称",25, 61, goodsList, 31,g,hero.startScreen.listCursor+7,visibleCount);
			break;
		case 21:
		case 31:
		case 32:
			hero.startScreen.drawMessageBox(1,message,g);
			break;
		}	
	}
}
