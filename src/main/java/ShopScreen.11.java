import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Screen driven by the number in state. Key handlers only change state or set pendingAction.
 * requestGoodsTrade and netLogout then send the request that pendingAction selects and reset it to
 * 0, so each request goes out once.
 */
final class ShopScreen implements CommandListener {

	Hero hero;
	private int state = 0;
	private int pendingAction = 0;
	private int pageIndex = 0;
	private boolean hasMorePages = false;
	private int visibleRows = 0;
	private String[] options = null;
	private String message = null;
	private String[] menuItems = null;
	private int selectedIndex = 0;
	private int quantity = 1;
	private int totalCost = 0;
	private int rowIndex = 0;
	private int[][] counts2 = (int[][]) null;
	private String label = null;
	private String[][] goodsList = (String[][]) null;
	private String[][] bagItems = (String[][]) null;
	private String[][] factionList = (String[][]) null;
	private String noticeText = null;
	private int buyCount = 0;
	private int itemCount = 0;
	private int itemStart = 0;
	private int goodsId = 0;
	private String goodsName = null;
	private String confirmText = null;

	//按键处理-----------start
	private void handleKey3(int keyCode) {
		switch (keyCode) {
		case -7: { // 右软键
			switch (state) {
			case 0:
			case 1:
			case 10: {
				exitToMenu();
				break;
			}
			case 32:
			case 31: {
				hero.startScreen.textScroll = 0;
				state = 3;
				break;
			}
			case 2: {
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.scrollOffset = 0;
				hero.startScreen.textScroll = 0;
				hero.startScreen.dialogTimer = 0;
				menuItems = (new String[] { "武器", "装备" });
				state = 1;
				break;
			}
			case 33:
			case 11:
			case 3: {
				// Shows at most three rows: 5 entries give 3, and 2 entries give 1.
				visibleRows = ((factionList.length - 1) > 3) ? 3
						: (factionList.length - 1);
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.scrollOffset = 0;
				// Leaving the goods list drops the bag and the goods list, so the next recipe
				// starts with an empty bag.
				bagItems = null;
				goodsList = null;
				state = 2;
				break;
			}
			case 21: {
				visibleRows = ((factionList.length - 1) > 3) ? 3
						: (factionList.length - 1);
				state = 2;
				break;
			}
			}
			break;
		}
		case -6: { // 左软键
			if (state == 3) {
				hero.startScreen.textScroll = 0;
				hero.startScreen.dialogTimer = 0;
				if (bagItems != null) {
					int Nums = getUserGoodsNums(bagItems);
					System.out.println("Nums = " + Nums);
					int lastIndex = 2;
					label = null;
					if (Nums != 0) {
						// Filled slots are read in slot order and empty slots are skipped, so the
						// slot order is the order sent for synthesis. label becomes a comma-joined
						// list of ids, for example "12,7", and message numbers the names from 1.
						for (int j = 0; j < bagItems.length; ++j) {
							if (bagItems[j][0] != null) {
								if (label == null) {
									label = bagItems[j][0];
									message = ("1." + bagItems[j][1]);
								} else {
									label += "," + bagItems[j][0];
									message += lastIndex + ". " + bagItems[j][1]
											+ " ";
									++lastIndex;
								}
							}
						}
						message = "是否按照该顺序：" + message + "，进行" + goodsName
								+ "的物品合成，确定请按5！";
						System.out.println("upStr = " + label);
						state = 32;
					} else {
						message = "没有选中任何物品进行合成！";
						state = 31;
					}
				} else {
					message = "没有选中任何物品进行合成！";
					state = 31;
				}
			}
			break;
		}
		case -5:
		case 53: { // 确定键
			switch (state) {
			case 0: {
				hero.startScreen.textScroll = 0;
				hero.startScreen.dialogTimer = 0;
				menuItems = (new String[] { "武器", "装备" });
				state = 1;
				break;
			}
			case 1: {
				if (hero.startScreen.cursorIndex == 0) {
					// The first menu item gives 1 and the second gives 2. The requests below send
					// buyCount + 1, which is 2 or 3.
					buyCount = 1;
				} else if (hero.startScreen.cursorIndex == 1) {
					buyCount = 2;
				}
				hero.startScreen.scrollOffset = 0;
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.textScroll = 0;
				hero.startScreen.dialogTimer = 0;
				pendingAction = 1;
				break;
			}
			case 2: {
				// The absolute row is the cursor position plus the scroll offset.
				selectedIndex = (hero.startScreen.cursorIndex + hero.startScreen.scrollOffset);
				goodsId = Integer.parseInt(factionList[selectedIndex][1]);
				goodsName = factionList[selectedIndex][2];
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.scrollOffset = 0;
				pendingAction = 2;
				break;
			}
			case 3: {
				selectedIndex = hero.startScreen.cursorIndex + hero.startScreen.scrollOffset;
				System.out.println("npc_goods[" + selectedIndex + "][1] = "
						+ goodsList[selectedIndex][1]);
				int GoodsNo = Integer.parseInt(goodsList[selectedIndex][0]);
				String GoodsName = goodsList[selectedIndex][1];
				// The pick is built in the same "ok|code|..." form as server replies, so
				// addBagGoods can split it on '|'.
				String GoodsData = "ok|02|" + GoodsNo + "|" + GoodsName;
				System.out.println("GoodsData = " + GoodsData);
				int SerialNumber = 0;
				if (bagItems != null) {
					int Nums = 0;
					System.out.println("ok ----- 0001");
					Nums = getUserGoodsNums(bagItems);
					System.out.println("ok ----- 0002");
					System.out.println("Nums = " + Nums);
					// A list entry that starts with "(" is already in the bag, so picking it again
					// takes it out. substring(5) strips the five-character "(物品N)" prefix. This
					// works because N is one digit: the bag has five slots, so N is 1 to 5.
					if (goodsList[selectedIndex][1].startsWith("(")) {
						SerialNumber = getBagGoodsSerialNumbers(GoodsNo,
								bagItems);
						System.out.println("SerialNumber = " + SerialNumber);
						if (SerialNumber >= 0) {
							bagItems = deleteBagGoods(SerialNumber, bagItems);
							goodsList[selectedIndex][1] = goodsList[selectedIndex][1]
									.substring(5,
											goodsList[selectedIndex][1].length());
						}
					} else if (bagItems != null) {
						System.out.println("ok ------------- 33333333333");
						// The bag is created with five slots, so a sixth pick is refused here.
						if (Nums < 5) {
							System.out.println("ok ------------- 4444444444444444");
							// GoodsNo 0 asks for the first empty slot rather than a specific item.
							SerialNumber = getBagGoodsSerialNumbers(0, bagItems);
							System.out.println("SerialNumber = " + SerialNumber);
							if (SerialNumber >= 0) {
								bagItems = addBagGoods(GoodsData, SerialNumber,
										bagItems);
								// Marks the entry with its 1-based slot number, for example slot 2
								// becomes "(物品3)". The "(" check above relies on this prefix to
								// undo the pick.
								goodsList[selectedIndex][1] = "(物品"
										+ String.valueOf((SerialNumber + 1))
										+ ")" + goodsList[selectedIndex][1];
							}
						} else {
							System.out.println("ok ---- --------00001");
							message = "所选中的物品已经打到最高数量！";
							state = 31;
						}
					}
				} else {
					// First pick: create the five-slot bag and put the item in slot 0.
					bagItems = new String[5][2];
					System.out.println("ok ----------- 111111");
					bagItems = addBagGoods(GoodsData, 0, bagItems);
					goodsList[selectedIndex][1] = "(物品" + 1 + ")"
							+ goodsList[selectedIndex][1];
					System.out.println("user_goods [0][0] = "
							+ bagItems[0][0]);
					System.out.println("user_goods [0][1] = "
							+ bagItems[0][1]);
				}
				for (int k = 0; k < bagItems.length; ++k) {
					if (bagItems[k][0] == null) {
						System.out.println("user_goods [" + k
								+ "][0] = " + null);
					} else if (bagItems[k][0] != null) {
						System.out.println("user_goods [" + k
								+ "][0] = " + bagItems[k][0]);
					}
				}
				break;
			}
			case 11: {
				hero.startScreen.dialogTimer = 0;
				state = 1;
				break;
			}
			case 21: {
				hero.startScreen.dialogTimer = 0;
				state = 2;
				break;
			}
			case 31: {
				hero.startScreen.textScroll = 0;
				state = 3;
				break;
			}
			case 32: {
				pendingAction = 3;
				break;
			}
			case 33: {
				visibleRows = ((factionList.length - 1) > 3) ? 3
						: (factionList.length - 1);
				hero.startScreen.cursorIndex = 0;
				hero.startScreen.scrollOffset = 0;
				bagItems = null;
				goodsList = null;
				state = 2;
				break;
			}
			case 10: {
				exitToMenu();
				break;
			}
			}
			break;
		}
		case -1: { // 上
			switch (state) {
			case 0:
			case 31:
			case 32: {
				hero.startScreen.textScroll -= 1;
				break;
			}
			case 1:
			case 2:
			case 3: {
				hero.startScreen.cursorIndex -= 1;
				break;
			}
			}
			break;
		}
		case -2: { // 下
			switch (state) {
			case 0:
			case 31:
			case 32: {
				hero.startScreen.textScroll += 1;
				break;
			}
			case 1:
			case 2:
			case 3: {
				hero.startScreen.cursorIndex += 1;
				break;
			}
			}
			break;
		}
		case 56: { // 数字键8
			hero.startScreen.dialogTimer = 0;
			hero.startScreen.textScroll = 0;
			System.out.println("goods Info----------");
			if (state == 3) {
				// Column 2 of a goods row is the text shown in the message state 31.
				message = goodsList[hero.startScreen.scrollOffset
						+ hero.startScreen.cursorIndex][2];
				state = 31;
				break;
			}
			break;
		}
		case -3: { // 左：上一页
			switch (state) {
			case 2: {
				// Page 0 is the first page. Paging past either end shows a notice instead of
				// sending a request.
				if (pageIndex > 0) {
					pageIndex--;
					pendingAction = 1;
					break;
				}
				hero.startScreen.textScroll = 0;
				hero.startScreen.dialogTimer = 0;
				message = "没有上一页！";
				state = 21;
				break;
			}
			}
			break;
		}
		case -4: { // 右：下一页
			switch (state) {
			case 2: {
				if (hasMorePages) {
					pageIndex++;
					pendingAction = 1;
					break;
				}
				hero.startScreen.textScroll = 0;
				hero.startScreen.dialogTimer = 0;
				message = "没有下一页！";
				state = 21;
				break;
			}
			}
			break;
		}
		}
	}

	private void exitToMenu() {
		pendingAction = 0;
		// 110 matches no case in this screen's key or paint switches, so the screen goes idle
		// while screen 8 is shown.
		state = 110;
		message = null;
		menuItems = null;
		options = null;
		hero.startScreen.returnMode = 1;
		hero.showScreen(8);
	}

	private void requestGoodsTrade() {
		switch (pendingAction) {
		case 1: {
			String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1", ("ok" + "|"
							+ "03" + "|" + "1" + "|" + buyCount + "|" + pageIndex),
							"hero2", "goodsHX", hero.startScreen.sessionId,
							hero.startScreen.serverUrl);
			System.out.println("rs ::: " + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					final String[] rs = ServerLink.splitString(
							ReturnString, '§');
					// The first '§'-separated field is 1 when the server has another page.
					hasMorePages = (Integer.parseInt(rs[0]) == 1);
					final String[] temp1 = ServerLink.splitString(rs[1],
							'|');
					if (temp1 != null) {
						factionList = new String[temp1.length][4];
						for (int j = 0; j < temp1.length; ++j) {
							factionList[j] = ServerLink.splitString("ok" + "*"
									+ "04" + "*" + temp1[j], '*');
						}
						visibleRows = ((factionList.length - 1) > 3) ? 3
								: (factionList.length - 1);
					} else {
						message = "数据出错！";
						state = 10;
					}
					state = 2;
					break;
				}
				if (ReturnString.startsWith("no")) {
					// Drops the first six characters of the reply and shows the rest. A reply
					// shorter than six characters throws.
					message = ReturnString.substring(6,
							ReturnString.length());
					state = 10;
					break;
				}
				break;
			} else {
				message = "网络连接出错！";
				state = 10;
				break;
			}
		}
		case 2: {
			String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1", ("ok" + "|"
							+ "03" + "|" + "2" + "|" + (buyCount + 1) + "|" + goodsId),
							"hero2", "goodsHX", hero.startScreen.sessionId,
							hero.startScreen.serverUrl);
			System.out.println("rs :::" + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					final String[] rs = ServerLink.splitString(
							ReturnString, '|');
					// The third '|' field carries its own ok or no. An ok field holds
					// '@'-separated goods, each with '*'-separated columns.
					if (rs[2].startsWith("ok")) {
						String[] temp3 = null;
						temp3 = ServerLink.splitString(rs[2], '@');
						for (int j = 0; j < temp3.length; ++j) {
							System.out.println("temp1[i] :" + temp3[j]);
						}
						goodsList = new String[temp3.length][3];
						for (int j = 0; j < temp3.length; ++j) {
							goodsList[j] = ServerLink.splitString(temp3[j],
									'*');
						}
						visibleRows = ((goodsList.length - 1) > 3) ? 3
								: (goodsList.length - 1);
						state = 3;
						break;
					}
					if (rs[2].startsWith("no")) {
						message = "没有任何合成物品的材料！";
						state = 11;
						break;
					}
					break;
				} else {
					if (ReturnString.startsWith("no")) {
						message = ReturnString.substring(6,
								ReturnString.length());
						state = 10;
						break;
					}
					break;
				}
			} else {
				message = "网络连接出错！";
				state = 10;
				break;
			}
		}
		case 3: {
			System.out.println(" --- >  ok|04|3|" + goodsId + "|" + label
					+ "|" + (buyCount + 1));
			String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1",
					("ok" + "|" + "04" + "|" + "3" + "|" + goodsId + "|" + label + "|"
							+ (buyCount + 1)), "hero2", "goodsHX",
					hero.startScreen.sessionId, hero.startScreen.serverUrl);
			System.out.println("rs = " + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					message = ReturnString.substring(6,
							ReturnString.length());
					state = 33;
					break;
				}
				if (ReturnString.startsWith("no")) {
					message = ReturnString.substring(6,
							ReturnString.length());
					state = 33;
					break;
				}
				break;
			} else {
				message = "网络连接出错！";
				state = 10;
				break;
			}
		}
		}
		// Cleared on every path, including unrecognised replies, so a failed request is not sent
		// again automatically.
		pendingAction = 0;
	}

	private static int getUserGoodsNums(final String[][] goodsList) {
		System.out.println("ok  ---- 1");
		int Nums = 0;
		System.out.println("ok  ---- 2");
		for (int i = 0; i < goodsList.length; ++i) {
			System.out.println("ok  ---- 3");
			if (goodsList[i][0] != null) {
				++Nums;
			}
			System.out.println("ok  ---- 4");
		}
		System.out.println("ok  ---- 5");
		return Nums;
	}

	// GoodsNo 为 0 时查找第一个空位，否则查找该物品所在位置
	private static int getBagGoodsSerialNumbers(final int GoodsNo,
			final String[][] user_goods) {
		// Returns -1 when the bag is null or no slot matches. Setting j to the length ends the
		// loop at the first match.
		int SerialNumbers = -1;
		if (user_goods != null) {
			if (GoodsNo != 0) {
				for (int j = 0; j < user_goods.length; ++j) {
					if (user_goods[j][0] != null
							&& user_goods[j][0].equals(String.valueOf(GoodsNo))) {
						j = (SerialNumbers = j);
						j = user_goods.length;
					}
				}
			} else {
				for (int j = 0; j < user_goods.length; ++j) {
					if (user_goods[j][0] == null) {
						j = (SerialNumbers = j);
						j = user_goods.length;
					}
				}
			}
		}
		return SerialNumbers;
	}

	private String[][] addBagGoods(final String GoodsData,
			final int SerialNumber, final String[][] user_goods) {
		Object GoodsInfo = null;
		if (GoodsData != null) {
			final String[] GoodsInfo2 = ServerLink.splitString(
					GoodsData, '|');
			// A slot number outside the bag is ignored, and the bag comes back unchanged.
			if (SerialNumber >= 0 && SerialNumber < user_goods.length) {
				user_goods[SerialNumber][0] = GoodsInfo2[0];
				user_goods[SerialNumber][1] = GoodsInfo2[1];
			}
		}
		return user_goods;
	}

	private static String[][] deleteBagGoods(final int SerialNumber,
			final String[][] user_goods) {
		// Clears both the id and the name so the slot counts as empty in getUserGoodsNums.
		if (SerialNumber >= 0 && SerialNumber < user_goods.length) {
			user_goods[SerialNumber][0] = null;
			user_goods[SerialNumber][1] = null;
		}
		return user_goods;
	}

	//按键处理-----------end

	private void paintPrompt(final Graphics g) {
		switch (state) {
		case 0:
		case 11: {
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawMessage(1, message, g);
			break;
		}
		case 1: {
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawDialog(2, "是否取消开店?", g);
			break;
		}
		}
	}

	String[] labels = null;

	private void handleNavKey(final int keyCode) {
		switch (keyCode) {
		case -7: {
			switch (state) {
			case 11:
			case 0: {
				resetToMenu();
				break;
			}
			case 1: {
				hero.startScreen.dialogTimer = 0;
				state = 0;
				break;
			}
			}
			break;
		}
		case -5:
		case 53: {
			switch (state) {
			case 0: {
				hero.startScreen.textScroll = 0;
				options = (new String[] { "是", "否" });
				hero.startScreen.dialogTimer = 0;
				state = 1;
				break;
			}
			case 1: {
				// Cursor 0 is "是", which confirms the logout. Cursor 1 is "否", which returns to
				// the prompt.
				if (hero.startScreen.cursorIndex == 0) {
					pendingAction = 1;
				} else if (hero.startScreen.cursorIndex == 1) {
					state = 0;
				}
				hero.startScreen.cursorIndex = 0;
				break;
			}
			case 11: {
				resetToMenu();
				break;
			}
			}
			break;
		}
		case -1: {
			if (state == 0) {
				hero.startScreen.textScroll -= 1;
				break;
			}
			if (state == 1) {
				hero.startScreen.cursorIndex -= 1;
				break;
			}
			break;
		}
		case -2: {
			if (state == 0) {
				hero.startScreen.textScroll += 1;
				break;
			}
			if (state == 1) {
				hero.startScreen.cursorIndex += 1;
				break;
			}
			break;
		}
		}
	}

	private void resetToMenu() {
		state = 110;
		hero.startScreen.returnMode = 1;
		hero.startScreen.cursorIndex = 0;
		hero.startScreen.scrollOffset = 0;
		hero.startScreen.textScroll = 0;
		options = null;
		hero.showScreen(8);
	}

	private void netLogout() {
		System.out.println("netUserShopLogout ---------------");
		switch (pendingAction) {
		case 1: {
			final String ReturnString = hero.serverLink.postRequest("ioCent",
					String.valueOf(hero.startScreen.userId), "1",
					("ok" + "|" + "02" + "|" + hero.startScreen.shopId
							+ "|" + hero.startScreen.shopKey),
					"hero2", "UserBusiness_logout",
					hero.startScreen.sessionId, hero.startScreen.serverUrl);
			System.out.println("rs = " + ReturnString);
			if (ReturnString != null) {
				if (ReturnString.startsWith("ok")) {
					message = ReturnString.substring(6,
							ReturnString.length());
				} else if (ReturnString.startsWith("no")) {
					message = ReturnString.substring(6,
							ReturnString.length());
				} else {
					break;
				}
			} else {
				message = "网络连接出错！";
			}
			// Both ok and no replies, and a lost connection, end in state 11. Any other reply
			// leaves the state unchanged.
			state = 11;
			break;
		}
		}
		pendingAction = 0;
	}

	private void paintShop(final Graphics g) {
		switch (state) {
		case 0:
		case 1:
		case 10:
		case 41: {
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawMessage(1, message, g);
			break;
		}
		case 2: {
			hero.startScreen.drawBackground(g);
			hero.startScreen.drawMenu(1, 65, menuItems, g);
			break;
		}
		case 31: {
			hero.startScreen.drawMessage(2, message, g);
			break;
		}
		case 4: {
			hero.startScreen.drawDialog(2, confirmText, g);
			break;
		}
		case 3: {
			hero.startScreen.drawFrame(g);
			g.setColor(0, 0, 0);
			// Limits drawing to the 176 by 220 screen area before the table is drawn.
			g.setClip(0, 0, 176, 220);
			hero.gameScreen.drawItemTable("收集箱", 18, 13,
					"物品", "放入", "持有", "价格", 125, 150, 18, 58,
					90, 127, bagItems, counts2, g, (hero.startScreen.listTop + 4),
					visibleRows);
			break;
		}
		}
	}
}
