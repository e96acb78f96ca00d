import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Keys move through states: 0/1 category list, 11 store or retrieve, 2 store list, 3 retrieve
 * list, 4 confirm. 21/31 show descriptions, 12/22/23/32/33 show messages.
 */
final class ShopScreen implements CommandListener {
	Hero hero;
	/** 画面状态 */

	private int state = 0;
	/** 待提交的请求类型 */
	private int pendingAction = 0;
	private Form form = null;
	private String amountInput = null;
	private String title = null;


	private int subState = 0;


	private boolean hasMorePages = false;

	private int visibleRows = 0;

	private String[] options = null;


	private int bankMode = 0;


	private String message = null;


private String[] labels = null;

	private int selectedIndex = 0;


private int mode = 1;
private int counter3 = 0;
private int phase = 0;

private int[][] bagCounts = null;//[i][0] 物品id  [i][1] 数量

private int[][] counts2 = null;

private int kindCount = 0;//总种类 

private String label = null;//toPost 



private String[][] goodsList = null;

private String[][] bagItems = null;//第一维表示每一个物品，第二维表示物品的字段 [i][3] 物品描述

private String itemName= null;

private String confirmText=null;


    String[] menuItems = null;
    
	private void handleKeyInput(int key) {
		switch (key) {
		case -5:
		case 53: //5
			switch (state) {
			case 0:
				labels = new String[] { "药品", "武器", "装备", "宝物" };
				state = 1;
				break;
			case 1:
				// Rows are addressed as listTop + cursorIndex, the absolute index in the full
				// list, not the on-screen position.
				switch(hero.startScreen.listTop+hero.startScreen.cursorIndex) {
				case 0:itemName="药品";break;
				case 1:itemName="武器";break;
				case 2:itemName="装备";break;
				case 3:itemName="宝物";break;
				}
				selectedIndex = hero.startScreen.cursorIndex+hero.startScreen.listTop;
				pendingAction = 1;
				labels = new String[]{"储存物品","取出物品"};
				state = 11;
				break;
			case 2:
				subState = 2;
				state = 4;
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.listTop=0;
				confirmText="是否要存储物品？";
				break;
			case 3:
				subState = 3;
				state = 4;
				hero.startScreen.cursorIndex = 0;
				confirmText="是否要取出物品？";
			
				break;
			case 4:
				switch (hero.startScreen.cursorIndex) {
				case 0:{//确定
					int p = 0;
					if(subState ==2 ){ //寄存状态
						hero.startScreen.waiting = true;
						String buy_goods_String = "";
						for (int i=0;i<counts2.length;i++) {
							if (counts2[i][1] != 0) {
								String ts = "@" + counts2[i][0] + "@"
										+ counts2[i][1];
								p += 2;
								buy_goods_String += ts;
							}
						}//for

						System.out.println("buy goods_String :::" + buy_goods_String);
						// Nothing selected means no request is queued; pendingAction stays 1 and
						// the message screen 22 returns to state 11.
						if (p == 0) {
							message = "你没有储存任何物品！";
							state = 22;
						}else {
							// p counts two fields (id and count) per non-empty row and is sent as
							// at least two digits. Three changed rows give p = 6 and
							// "ok@06@id@n@id@n@id@n"; 100 or more goes out as three digits.
							if (p < 10)
								label= "ok@0" + p
										+ buy_goods_String;
							else
								label = "ok@" + p
										+ buy_goods_String;
							pendingAction = 2;
						}//else

						System.out.println("upStr ::" + label);
					}//if
					if (subState == 3) {
						hero.startScreen.waiting = true;
						String tStr = "";
						for (int i = 0; i < bagCounts.length; i++) {
							if (bagCounts[i][1] != 0) {
								String ts = "@" + bagCounts[i][0] + "@"
										+ bagCounts[i][1];
								p += 2;
								tStr += ts;
							}//if
						}//for
						if(p==0){
							message="你没有取出任何物品！";
							state=32;
						}else {
							// Same layout as the store branch: "ok@", the field count padded to
							// two digits, then "@id@count" for each row whose count is non-zero.
							if (p < 10)
								label= "ok@0" + p +tStr;
							else
								label= "ok@" + p +tStr;
							pendingAction = 3;
						}//if else
						System.out.println("upStr ::" + label);
						

					}//if
					break;
				}
				case 1:
					if (subState == 2) {
						state = 2;
					}
					if (subState == 3) {
						state = 3;
					}
					break;
				}
				break;
			case 11:
				switch(hero.startScreen.cursorIndex) {
				case 0:
					if(bagItems!=null){
						hero.startScreen.listTop = 0;
						hero.startScreen.cursorIndex = 0;
						state = 2;
						counts2=null;
						// Each row in counts2 holds [0] the item id and [1] the chosen count, with
						// [2] passed to the limit checks. Only rows with a non-zero [1] are sent.
						counts2 = mergeRowTable(bagItems, goodsList);//合并两个數組
						if (goodsList != null)
							kindCount = goodsList.length;
						else
							kindCount = 0;
						// The visible window is capped at 3. Five rows give 3 and three rows give
						// 2, because one less than the array length is used.
						if (bagItems.length - 1 > 3) {
							visibleRows = 3;
						} else {
							visibleRows = bagItems.length - 1;
						}
						
					}else{
						message="背包没有任何该类型的物品！";
						state = 12;
					}
					return;
				case 1:
					if (goodsList != null) {
						hero.startScreen.listTop = 0;
						hero.startScreen.cursorIndex = 0;
						state = 3;
						bagCounts = null;
						// Same as the store path with the roles swapped: warehouse rows are
						// counted against the bag, and kindCount becomes the bag length.
						bagCounts = mergeRowTable(goodsList, bagItems);
						if (bagItems != null)
							kindCount = bagItems.length;
						else
							kindCount = 0;
						if (goodsList.length - 1 > 3) {
							visibleRows = 3;
						} else {
							visibleRows = goodsList.length - 1;
						}
					}else{
						message="仓库没有任何该类型的物品！";
						state = 12;
					}
					return;
				}
				break;
			case 12:
				labels = new String[]{"储存物品","取出物品"};
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.listTop = 0;
				state = 11;
			     break;
			case 21: case 23:
				state = 2;
				break;
			case 22:
				state = 11;
				break;
			case 31: case 33:
				state = 3;
				break;
			case 32:
				state = 11;
				break;
			}//switch
			return;
		case -7:
			switch (state) {
			case 0: case 1:
				exitStore();
				return;
			case 2: case 3:
				labels = new String[]{"储存物品","取出物品"};
				hero.startScreen.listTop = 0;
				hero.startScreen.cursorIndex = 0;
				state = 11;
				return;
			case 4:
					// Going back from the confirm screen keeps the counts already chosen, so the
					// request can be confirmed again unchanged.
					if(subState==3){
						state = 3;
					}
					if(subState==2){
						state = 2;
					}
				
				return;
			case 11:
				labels = new String[]{"药品","武器","装备","宝物"};
				hero.startScreen.listTop = 0;
				hero.startScreen.cursorIndex = 0;
				state = 1;
				return;
			case 12:
				labels = new String[]{"储存物品","取出物品"};
				hero.startScreen.listTop = 0;
				hero.startScreen.cursorIndex = 0;
				state = 11;
				return;
			case 21:
				state = 2;
				return;
			case 31:
				state = 3;
				return;
			}//switch
			return;
			
		// List states move the cursor; text states 0, 21 and 31 scroll lines instead.
		case -1://up
			switch (state) {
			case 2: case 3: case 4: case 11: case 1:
				
				hero.startScreen.cursorIndex--;
				break;
			case 0: case 21: case 31:
				hero.startScreen.textLine --;
				break;
			}//switch
			return;
		case -2://down
			switch (state) {
			case 2: case 3: case 4: case 11: case 1:
				hero.startScreen.cursorIndex++;
				break;
			case 0: case 21: case 31:
				hero.startScreen.textLine ++;
				break;
			}//switch
			return;
		case -4://增加数量
			switch (state) {
			case 2: {
				int v = 0;
				// The reply is either one message with no '|', shown in state 23, or "p|v". p == 1
				// adds one to the selected row's count, and v == 1 breaks out so kindCount is
				// increased below.
				String VInfo = buildJoinReply(kindCount,
						Integer.parseInt(bagItems[hero.startScreen.listTop+hero.startScreen.cursorIndex][4]),
						counts2[hero.startScreen.listTop+hero.startScreen.cursorIndex][2], 
						counts2[hero.startScreen.listTop+hero.startScreen.cursorIndex][1],
						30,
						"仓库");
				System.out.println("VInfo = " + VInfo);
				String tStr[];
				if (VInfo != null) {
					
					tStr = ServerLink.splitString(VInfo, '|');
					if(tStr.length == 1){
						state = 23;
						message = tStr[0];
						return;
					}

					int p = Integer.parseInt(tStr[0]);
					v = Integer.parseInt(tStr[1]);

					if (p == 1){
						counts2[hero.startScreen.listTop+hero.startScreen.cursorIndex][1]++;
					}
					if (v == 1){
						break;
					}
				}
				return;
			}//case 2
			case 3: {
				int v = 0;
				String VInfo = buildJoinReply(kindCount,
						Integer.parseInt(goodsList[hero.startScreen.listTop+hero.startScreen.cursorIndex][4]),
						bagCounts[hero.startScreen.listTop+hero.startScreen.cursorIndex][2], 
						bagCounts[hero.startScreen.listTop+hero.startScreen.cursorIndex][1],
						10,
						"背包");
				System.out.println("VInfo = " + VInfo);
				String tStr[];
				if (VInfo != null) {
					
					tStr = ServerLink.splitString(VInfo, '|');
					if(tStr.length == 1){
						state = 33;
						message = tStr[0];
						return;
					}
                      
					int p = Integer.parseInt(tStr[0]);
					v = Integer.parseInt(tStr[1]);

					if (p == 1){
						bagCounts[hero.startScreen.listTop+hero.startScreen.cursorIndex][1]++;
					}
					if (v == 1){
						break;
					}
				}
				return;
			}//case 3
			default:
				return;
			}//switch	
			// Reached only through the v == 1 break; every other path in this case returns first.
			kindCount++;
			return;
		case -3://减少数量
				switch (state) {
				case 2: {
				String VInfo = buildReduceReply(counts2[hero.startScreen.listTop+hero.startScreen.cursorIndex][1],
						counts2[hero.startScreen.listTop+hero.startScreen.cursorIndex][2]);
				System.out.println("Store Chun VInfo = " + VInfo);
				if (VInfo != null && VInfo.startsWith("ok")) {
					
					String tStr1[] = ServerLink.splitString(VInfo, '|');
                      int p1 = Integer.parseInt(tStr1[0]);
					int v1 = Integer.parseInt(tStr1[1]);
					if (p1 == 1){
						counts2[hero.startScreen.listTop+hero.startScreen.cursorIndex][1]--;
					}if (v1 == 1){
						break;
					}
				}//if
				return;
				}
				case 3: {
				String VInfo = buildReduceReply(bagCounts[hero.startScreen.listTop+hero.startScreen.cursorIndex][1],
						bagCounts[hero.startScreen.listTop+hero.startScreen.cursorIndex][2]);
				System.out.println("Store Qu VInfo = " + VInfo);
				if (VInfo != null && VInfo.startsWith("ok")) {
					
					String tStr1[] = ServerLink.splitString(VInfo, '|');
                      int p1 = Integer.parseInt(tStr1[0]);
					int v1 = Integer.parseInt(tStr1[1]);
					if (p1 == 1){
						bagCounts[hero.startScreen.listTop+hero.startScreen.cursorIndex][1]--;
					}if (v1 == 1){
						break;
					}
				}//if
				return;
				}
				default:
					return;
				}//switch
				// Reached only through the v1 == 1 break from state 2 or 3.
				kindCount--;
				return;
				
			
		//查看物品描述
		case 56: //8
			// Scrolling is reset so a new description always starts from its top line.
			hero.startScreen.textLine = 0;
			hero.startScreen.scrollOffset = 0;
			switch (state) {
			case 2: 
				message = bagItems[hero.startScreen.listTop+hero.startScreen.cursorIndex][3];
				state = 21;
				break;
			case 3: 
				message = goodsList[hero.startScreen.listTop+hero.startScreen.cursorIndex][3];
				state = 31;
				break;
			}
			return;
		}
	}


	/**
	 * 退出仓库并清空数据
	 */
	private void exitStore() {
		// State 110 and returnState 1 are set before switching screens, and the cached lists are
		// dropped so the next visit fetches them again.
		state = 110;
		hero.startScreen.returnState = 1;
		message = null;
		labels = null;
		bagCounts = null;
		bagItems = null;
		goodsList = null;
		hero.startScreen.cursorIndex = 0;
		hero.startScreen.listTop = 0;
		options=null;
		hero.showScreen(8);
	}


	/**
	 * 提交存取请求并处理服务器返回
	 */
	private void submitStoreRequest() {
		switch (pendingAction) {
		case 1: {

			// Type 11 asks for both lists of the chosen category, with selectedIndex 0 to 3
			// following the order of the labels.
			String strToPost = "ok|03|11|0|ok@01@" + selectedIndex;
			String response = hero.serverLink
					.postRequest(
							"ioCent",
							String.valueOf(hero.startScreen.userId),
							"1",
							strToPost,
							"hero2",
							"goods_pro",
							hero.startScreen.sessionId,
							hero.startScreen.serverId);
			System.out.println("rs:"+response);
			if (response != null) {
				if (response.startsWith("ok")) {
					
					// The reply has two '§' parts, bag then warehouse. Each part is '#'-separated
					// rows of '|'-separated fields, and a part that does not start with "ok"
					// clears its list to null.
					String[] tStr1 = ServerLink.splitString(response,
							'§');
					if (tStr1[0].startsWith("ok")) {
						String[] bagTemp = ServerLink.splitString(tStr1[0], '#');
						bagItems=null;
						bagItems = new String[bagTemp.length][5];
						for (int i = 0; i < bagTemp.length; i++) {
							// Each row is replaced by the split result, so its width comes from
							// the data and not from the 5 used at allocation. Field [3] is the
							// description and [4] is read as an int.
							bagItems[i] = ServerLink.splitString(bagTemp[i], '|');
						}//for
					}else{
						bagItems=null;
					}
					if(tStr1[1].startsWith("ok")) {
						String[] goodsTemp = ServerLink.splitString(tStr1[1], '#');
						goodsList=null;
						goodsList = new String[goodsTemp.length][4];
						for (int i = 0; i < goodsTemp.length; i++) {
							goodsList[i] = ServerLink.splitString(goodsTemp[i], '|');
						}
					}else{
						goodsList=null;
						
					}
				}
				if (response.startsWith("no")) {
					state = 12;
					// "no" replies carry their text after the first six characters, so a reply
					// shorter than six throws here.
					message = response.substring(6, response.length());

					break;
				}

			} else {
				// 显示layer1
				message = "网络连接出错！";
				state = 12;
				break;
			}

			break;
			}
		case 2:
		case 3: {
			
			int type = 0;
			if (pendingAction == 2) {
				type= 3;
			} else if (pendingAction == 3) {
				type = 4;
			}
			// Type 3 stores and type 4 retrieves, followed by the packed label built when
			// confirming.
			String strToPost = "ok|03|" + type + "|0|"+ label;
			String response1 = hero.serverLink
					.postRequest(
							"ioCent",
							String.valueOf(hero.startScreen.userId),
							"1",
							strToPost,
							"hero2",
							"goods_pro",
							hero.startScreen.sessionId,
							hero.startScreen.serverId);
			System.out.println("rs ::::"+response1);
			if (response1 != null) {
				
				if (response1.startsWith("ok")) {
					
					String tStr1[] = ServerLink.splitString(response1, '§');
					if(tStr1[0].startsWith("ok")) {
						String[] bagTemp = ServerLink.splitString(tStr1[0], '#');
						bagItems=null;
						bagItems = new String[bagTemp.length][5];
						for (int i = 0; i < bagTemp.length; i++) {
							bagItems[i] = ServerLink.splitString(bagTemp[i], '|');
						}
					}else{
						bagItems=null;
						
					}
					if(tStr1[1].startsWith("ok")) {
						String[] goodsTemp = ServerLink.splitString(tStr1[1], '#');
						goodsList=null;
						System.out.println("temp1.length::"+goodsTemp.length);
						goodsList = new String[goodsTemp.length][4];
						for (int i = 0; i < goodsTemp.length; i++) {
							goodsList[i] = ServerLink.splitString(goodsTemp[i], '|');
						}
					}else{
						goodsList=null;
						
					}
					
					// Both lists are rebuilt from the reply before the success message, so the
					// counts shown afterwards match the server.
					message = "存取成功！";
					if(pendingAction == 2){//info用
						state = 22;
					}
					if(pendingAction == 3){
						state = 32;
					}
				}
				if (response1.startsWith("no")) {
					message = response1.substring(6, response1.length());
					if(pendingAction == 2){
						state = 22;
					}
					if(pendingAction == 3){
						state = 32;
					}
				}

			} else {
				// 显示layer1
				message = "网络连接出错！";
				if(pendingAction == 2){
					state = 22;
				}
				if(pendingAction == 3){
					state = 32;
				}
			}

			break;
		}
		}
		// Cleared after every request so the same post is not sent again on the next call.
		pendingAction = 0;
	}



	/**
	 * 描画税率设置画面
	 * 
	 * @param g
	 *            Graphics对象
	 */
	private void paintMenu3(Graphics g) {
		switch (state) {
		// States 0 and 10 both show the current message; the Back and Select keys in state 10
		// leave the screen.
		case 0: case 10:
			hero.startScreen.paintBackground(g);
			hero.startScreen.paintMessage(1, message, g);
			return;
		case 1:
			hero.startScreen.paintBackground(g);
			hero.startScreen.paintConfirm(1, "是否要重新设置?", g);
			return;
		}

	}

	private void handleCommandKey2(int key) {
		switch (key) {
		case -1:
			if (state == 1) {
				hero.startScreen.cursorIndex--;
				return;
			}
			if (state == 0) {
				hero.startScreen.textLine--;
				return;
			}
			return;
		case -2:
			if (state == 1) {
				hero.startScreen.cursorIndex++;
				return;
			}
			if (state == 0) {
				hero.startScreen.textLine++;
				return;
			}
			return;
		case -7:
			
			switch (state) {
			case 0: case 10:
				exitMenu();
				return;
			}
			return;
		case -5:
		case 53:
			switch (state) {
			case 0:
				// Only gangPosition 1 may open the settings; everyone else gets the refusal
				// message in state 10.
				if(hero.startScreen.gangPosition == 1) {
					state = 1;
					options = new String[] { "是", "否" };
					subState = 1;
					hero.startScreen.scrollOffset = 0;
				} else {
					state = 10;


					message = "只有帮主才有访问权限！";
					return;
				}
				return;
			case 1:
				switch (subState) {
				case 1: {
					if (hero.startScreen.cursorIndex == 0) {//第一项
						int[] m = new int[] { 1, 1 };
						String[] names = new String[]{"设置租金(玩家第一次开店收取的费用)（5）","设置物品税率(玩家每卖出一件物品收取的费用)（2）"};  // 提示 tip
						int[] val = new int[]{5,2};
						int[] vas = new int[] { 2, 2 };
						String[] vs = { "", "" };
						form = hero.updateForm.buildForm(m, "调整税率", names, vs, val,vas,
								"确定", "返回");
						form.setCommandListener(this);
						Display.getDisplay(hero).setCurrent(form);
						bankMode = 1;
						hero.startScreen.scrollOffset = 0;

						return;
					} else if (hero.startScreen.cursorIndex == 1) {//第二项
						// Choosing the second option just returns to the message screen without
						// posting.
						state = 0;

					}
				
					hero.startScreen.scrollOffset = 0;
					return;
				}
				}
				break;
			case 10:{
				exitMenu();
				return;

			}
			}

			
			break;
	}
	}


	private void exitMenu() {
		state = 110;
		hero.startScreen.returnState = 1;
		message = null;
		labels = null;
		hero.startScreen.cursorIndex = 0;
		hero.startScreen.listTop = 0;
		options = null;
		hero.showScreen(8);
		
	}


	private void submitTaxRate() {
		if (pendingAction == 1) {
			String updatedStoreInfo = null;
			try {

				// The fields are joined with '|' in the fixed order gang id, gang name, player
				// name, title, amount.
				updatedStoreInfo = "ok|05|" + hero.startScreen.gangId + "|" + hero.startScreen.gangName + "|"
						+ hero.startScreen.playerName + "|" + title + "|" + amountInput;
				String rs = hero.serverLink.postRequest("ioCent",
						String.valueOf(hero.startScreen.userId), "1",
						updatedStoreInfo, "hero2", "setCess", hero.startScreen.sessionId, hero.startScreen.serverId);
				System.out.println("rs :"+rs);
				if (rs != null) {
					
					if (rs.startsWith("ok")) {
						
						state = 10;
						// A reply of either "ok" or "no" shows the text after its first six
						// characters.
						message = rs.substring(6, rs.length());
					}

					else if (rs.startsWith("no")) {
						state = 10;
						message = rs.substring(6, rs.length());
					}
				} else {
					// 显示layer1
					message = "网络连接出错！";
					state = 10;
				}
			
			} catch (Exception ex) {
			}
			// Reset even when the post threw, since the catch drops the exception.
			pendingAction = 0;
			return;
		}
	
	}
}
