/*
 * Holds one 32×64 tile map whose byte codes pick ground art, decide where the hero may walk, mark
 * exits, and place effects, buildings, NPCs, items and monsters; it turns key presses into tile
 * moves, camera moves and drawing. loadTileMap fixes the sizes that parseEntries, initView and the
 * index helpers rely on. parseEntries splits object codes into per-layer tables. refreshLayers
 * renders the ground and objects into the 512×512 image from createBuffer, which drawMap then
 * copies through a 176×208 window at the camera. A move starts in handleKey, which tests the
 * diagonal neighbour and jumps the cursor tile, and step then slides the pixel position a quarter
 * tile per call. Exit tiles lead to prompts whose confirmation, like travelTo, queues the next map
 * in hero.startScreen and clears per-map data through unloadMap.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameMap {

	/**
	 * Ground art, indexed by (code - 33) / 4 in drawLayer, so codes 33..36 use slot 0 and 69..72
	 * use slot 9.
	 */
	public Image groundImages[] = null;

	/**
	 * Building art, slot code - 79 for codes 79..81; loadLayerImages fills and empties slots as
	 * buildings enter and leave the building bounds.
	 */
	public Image buildingImages[] = null;

	/**
	 * Effect art, slot code - 85 for codes 85..87, managed by loadLayerImages in the same way.
	 */
	public Image effectImages[] = null;

	/**
	 * NPC art, slot code - 88 for codes 88..96.
	 */
	public Image npcImages[] = null;

	/**
	 * Monster art, slot code - 109 for codes 109..118; monsters are range-checked against the NPC
	 * bounds.
	 */
	public Image monsterImages[] = null;

	/**
	 * Item art, slot code - 82 for codes 82..84, read by drawLayer.
	 */
	public Image itemImages[] = null;

	/**
	 * Draws into mapImage once createBuffer has run; refreshLayers renders through it, and reset
	 * sets it back to null.
	 */
	public Graphics bufferGraphics;

	/**
	 * Pre-rendered map in map pixel coordinates, 512×512 to match mapWidthPx and mapHeightPx;
	 * drawMap and drawMapAt copy it whole under a clip rather than drawing tiles.
	 */
	public Image mapImage = null;

	// 游戏界面
	int screenWidth, screenHeight;
	// 摄像头的绝对坐标
	int cameraX, cameraY;

	// 地图的像素单位长和宽
	int mapHeightPx = 0, mapWidthPx = 0;

	int autoFightTicks;
	// 可视区域的起始图块
	int viewTileX = 0;

	/**
	 * With viewTileX this is the first ground tile drawn; drawLayer(1) covers columns
	 * viewTileX..viewEndX-1 and rows viewTileY..viewEndY-1.
	 */
	int viewTileY = 0;
	// 地图块的行列数，即地图有多少行多少列
	int mapCols = 0, mapRows = 0;
	// 地图的块信息
	byte tileMap[][] = null;
	// 人物所在的图块坐标
	int cursorTileX = 0, cursorTileY = 0;
	// 效果层的起始图块
	int effectStartX = 0;

	/**
	 * Object layers start further up and left than the view, by fixed margins from
	 * updateViewBounds (effects: 6 columns, 10 rows). Images are anchored at their top-left tile,
	 * so an object anchored before the view can still reach into it.
	 */
	int effectStartY = 0;

	// 建筑层的起始图块
	int buildingStartX = 0;

	/**
	 * Buildings use the widest margin: 9 columns and 16 rows.
	 */
	int buildingStartY = 0;

	// NPC层和怪物层的起始图块
	int npcStartX = 0;

	/**
	 * Margin of 5 columns and 5 rows, shared by NPCs and monsters in both drawLayer and
	 * loadLayerImages.
	 */
	int npcStartY = 0;

	// 物品层的起始图块
	int itemStartX = 0;

	/**
	 * Items use a margin of 3 columns and 9 rows.
	 */
	int itemStartY = 0;

	// 可视区域的结束图块
	int viewEndX = 31;

	/**
	 * Exclusive end column and row for every layer. The defaults 31 and 63 are the last column and
	 * row of the 32×64 map, and reset restores them.
	 */
	int viewEndY = 63;

	// 人物的像素坐标
	int pixelX = 0, pixelY = 0;
	// 跳跃步长,人物每次移动的位移
	int moveStepX = 4, moveStepY = 2;
	// 移动计数、锁定判断
	int moveCounter = 0;
	// 怪物ID
	int[] monsterIds = null;

	/**
	 * Gives access to hero.startScreen (modes, locks, map ids, image record bases) and
	 * hero.heroView (sprite drawing, direction). This class both reads and writes that state.
	 */
	Hero hero = null;
	// 人物脚下格子的类型
	boolean onBlockTile = false;
	// 出口列表
	String exitTable[][] = null;// [0]:目标地图ID [3]:目标地图名
	// 效果表
	int effectEntries[][] = null; // [0]:列 [1]:行 [2]:效果种类
	// 怪物表
	int monsterEntries[][] = null; // [0]:列 [1]:行 [2]:怪物种类
	// NPC列表
	int npcEntries[][] = null; // [0]:列 [1]:行 [2]:NPC种类
	// 物品表
	int itemEntries[][] = null; // [0]:列 [1]:行 [2]:物品种类
	// 建筑表
	int buildingEntries[][] = null; // [0]:列 [1]:行 [2]:建筑种类

	/**
	 * Exit slot (code - 97) chosen by checkTileEvent and read by onKeyEvent when the exit is
	 * confirmed; collectExits also overwrites it while scanning.
	 */
	int exitIndex = 0;
	/**
	 * Text for the mode 16 popup drawn by drawDialog; confirmExit and onKeyEvent set it.
	 */
	String dialogText = null;
	/**
	 * Tile index (row * mapCols + column) of the last monster matched by findMonsterNear.
	 */
	int lastMonsterId = 0;

	/**
	 * Stores only the hero. Map sizes, tables, buffer and images stay empty until loadTileMap,
	 * parseEntries, createBuffer and the layer loaders fill them.
	 */
	GameMap(Hero hero_) {
		this.hero = hero_;
	}

	/**
	 * Places the hero at tile index z (row * mapCols + column) and rebuilds the camera and every
	 * layer bound from it; mapCols and tileMap must already be set. For a 176×208 screen and z =
	 * 650 this gives tile (10, 20), pixel (160, 160), camera (72, 56), view columns 5..15 and view
	 * rows 7..33.
	 */
	final void initView(int z, int screenWidth, int screenHeight) {

		// The screen size is stored first because centerCamera, updateViewBounds and the clamps
		// all divide it.
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		// 设置人物所在图块
		setCursorTile(1, z);
		// 设置目标（人物）坐标
		setPixelPos(1, z);
		// 设置摄像头中心坐标
		centerCamera(this.screenWidth, this.screenHeight);
		// 设置摄像头绝对坐标
		clampPosition(2, cameraX, cameraY);
		// 设置人物脚下的地块类型
		onBlockTile = isBlockingTile(getTileAt(cursorTileX, cursorTileY, 0));

		// Bounds come from the cursor tile without clamping and can be negative near the top-left
		// corner, so each pair is then clamped on its own by modes 1..7 of clampLayerBounds.
		updateViewBounds(cursorTileX, cursorTileY);

		clampLayerBounds(1, cursorTileX, cursorTileY);
		clampLayerBounds(2, viewTileX, viewTileY);
		clampLayerBounds(3, viewEndX, viewEndY);
		clampLayerBounds(4, effectStartX, effectStartY);
		clampLayerBounds(5, npcStartX, npcStartY);
		clampLayerBounds(6, buildingStartX, buildingStartY);
		clampLayerBounds(7, itemStartX, itemStartY);
	}

	/**
	 * Takes half the screen in tiles (16 px wide, 8 px tall) on each side of (tx, ty) as the view
	 * and adds fixed margins for the object layers. For 176×208, lc = 5 and hc = 13, so tile (10,
	 * 20) gives view start (5, 7) and end (16, 34). Nothing is clamped here.
	 */
	private void updateViewBounds(int tx, int ty) {
		int lc = screenWidth / 16 / 2;
		int hc = screenHeight / 8 / 2;
		viewTileX = tx - lc;
		viewTileY = ty - hc;
		effectStartX = tx - lc - 6;
		effectStartY = ty - hc - 10;
		buildingStartX = tx - lc - 9;
		buildingStartY = ty - hc - 16;
		npcStartX = tx - lc - 5;
		npcStartY = ty - hc - 5;
		itemStartX = tx - lc - 3;
		itemStartY = ty - hc - 9;
		viewEndX = tx + lc + 1;
		viewEndY = ty + hc + 1;
	}

	/**
	 * Reads the same row-major layout as loadTileMap and appends each object code to its table as
	 * {column, row, code}. The five tables must already be allocated with at least as many rows as
	 * matching codes, because the counters index straight into them; mapRows and mapCols must also
	 * be set. The temporary grid is not kept.
	 */
	final void parseEntries(byte ab[]) {

		byte[][] atemp = new byte[mapRows][mapCols];
		int ei = 0;
		int mi = 0;
		int ni = 0;
		int ii = 0;
		int bi = 0;

		for (int i = 0; i < mapRows; i++) {

			for (int j = 0; j < mapCols; j++) {
				atemp[i][j] = ab[i * mapCols + j];
				// Only codes 79..96 and 109..118 are objects: 79..81 buildings, 82..84 items,
				// 85..87 effects, 88..96 NPCs, 109..118 monsters. Ground codes 33..72 and exit
				// codes 97..104 are skipped here.
				if ((atemp[i][j] >= 79 && atemp[i][j] <= 96)
						|| (atemp[i][j] >= 109 && atemp[i][j] <= 118)) {
					if (atemp[i][j] >= 85 && atemp[i][j] <= 87) {
						effectEntries[ei][0] = j;
						effectEntries[ei][1] = i;
						effectEntries[ei][2] = atemp[i][j];
						ei++;
					} else if (atemp[i][j] >= 109 && atemp[i][j] <= 118) {
						monsterEntries[mi][0] = j;
						monsterEntries[mi][1] = i;
						monsterEntries[mi][2] = atemp[i][j];
						mi++;
					} else if (atemp[i][j] >= 88 && atemp[i][j] <= 96) {
						npcEntries[ni][0] = j;
						npcEntries[ni][1] = i;
						npcEntries[ni][2] = atemp[i][j];
						ni++;
					} else if (atemp[i][j] >= 82 && atemp[i][j] <= 84) {
						itemEntries[ii][0] = j;
						itemEntries[ii][1] = i;
						itemEntries[ii][2] = atemp[i][j];
						ii++;
					} else if (atemp[i][j] >= 79 && atemp[i][j] <= 81) {
						buildingEntries[bi][0] = j;
						buildingEntries[bi][1] = i;
						buildingEntries[bi][2] = atemp[i][j];
						bi++;
					}
				}
			}
		}
	}

	/**
	 * 读取MAP文件并初始化TileMap
	 * 
	 * @param abyte
	 *            地图文件
	 * @return 地图元数据
	 */
	final byte[][] loadTileMap(byte abyte[]) {
		// The sizes are fixed here rather than read from the data: 32 columns of 16 px and 64 rows
		// of 8 px give the 512×512 pixel map.
		mapHeightPx = 512;
		mapWidthPx = 512;
		mapCols = 32;
		mapRows = 64;
		// 地图块信息
		byte[][] atemp = new byte[mapRows][mapCols];

		// abyte is row-major, so cell (row i, column j) is byte i * 32 + j, and at least 2048
		// bytes are needed. The grid is returned; this method does not store it into tileMap.
		for (int i = 0; i < mapRows; i++) {
			for (int j = 0; j < mapCols; j++) {
				atemp[i][j] = abyte[i * mapCols + j];
			}
		}

		return atemp;
	}

	/**
	 * 根据地图索引设置人物所在的图块坐标
	 * @param mode 1 时生效
	 * @param z 地图索引
	 */
	private void setCursorTile(int mode, int z) {
		// Row is z / mapCols and column is z % mapCols, so z = 650 gives row 20, column 10. Any
		// mode other than 1 leaves the cursor unchanged.
		int i = z / mapCols;
		int j = z % mapCols;
		switch (mode) {
		case 1:
			cursorTileX = j;
			cursorTileY = i;
			break;
		}
	}
	/**
	 * 根据地图索引设置人物的像素坐标
	 * @param mode 1 时生效
	 * @param z 地图索引
	 */
	private void setPixelPos(int mode, int z) {
		// Pixel x is column * 16 and y is row * 8, the same positions drawLayer uses for tiles; z
		// = 650 gives (160, 160).
		int i = z % mapCols * 16;
		int j = z / mapCols * 8;
		switch (mode) {
		case 1:
			pixelX = i;
			pixelY = j;
			break;
		}
	}
	/**
	 * 保存当前所在图块的地图索引
	 * @param sceneTileX 图块列
	 * @param sceneTileY 图块行
	 */
	final void storeTileIndex(int sceneTileX, int sceneTileY) {
		// 记录所在地图的索引值
		hero.startScreen.tileIndex = sceneTileY * mapCols + sceneTileX;
	}
	/**
	 * 设置摄像头中心坐标
	 * 
	 */
	private void centerCamera(int i, int j) {
		// Centres an i × j screen on the hero. The result can be negative or past the map edge, so
		// callers follow it with clampPosition(2, ...).
		cameraX = pixelX - i / 2;
		cameraY = pixelY - j / 2;
	}

	/**
	 * 绘制地图和人物
	 * @param g
	 */
	final void drawMap(Graphics g) {
		// Shifts drawing into map pixels so the buffer, sprite and arrow all use map coordinates.
		// The clip is the 176×208 window at the camera, and the translate at the end undoes the
		// shift. Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.translate(-cameraX, -cameraY);
		g.setClip(cameraX, cameraY, 176, 208);
		g.drawImage(mapImage, 0, 0, 20);
		hero.heroView.paintAll(g);

		// Both branches draw the sprite over mapImage, which already holds the dynamic layer as
		// refreshLayers last drew it; the first branch then repaints that layer over the sprite
		// using the current bounds.
		if(onBlockTile == false )
		{
					hero.heroView.drawSprite(g);
					// 不在遮挡图块上时，动态层画在人物之上
					drawLayer(2, g);
		}
		else{
					hero.heroView.drawSprite(g);
		}
		if(hero.startScreen.guideOn){
			System.out.println("))))))))))))"+ hero.startScreen.guideOn);
			System.out.println("地图类中userX="+pixelX);
			System.out.println("地图类中userY="+pixelY);
					// The arrow sits 7 px above the hero's pixel point in map coordinates, so it
					// has to be drawn before the final translate.
					hero.startScreen.paintDirectionArrow(pixelX,pixelY-7,g);
				}
			
			g.translate(cameraX, cameraY);
	}

	/**
	 * Only mode 16, the exit prompt set up by confirmExit and onKeyEvent, draws anything; other
	 * modes are ignored.
	 */
	final void drawDialog(int mode, Graphics g) {
		switch (mode) {
		case 16:
			hero.startScreen.drawPopupText(2, dialogText, g);
			break;
		}
	}

	/**
	 * 取得以某个位置为起点的可视图块范围
	 * @param positions 候选的地图索引
	 * @return [0]:起始列、行 [1]:结束列、行
	 */
	final int[][] tileRectFor(int[] positions) {
		// Picks one of the given tile indexes with randomRange(0, 2), so the array needs an entry
		// at every index that call can return. From that start it returns a rectangle one screen
		// plus one tile wide and high: with 176×208 and index 650, start {10, 20} and end {22,
		// 47}.
		int[][] rect = new int[2][2];
		int pos = positions[hero.startScreen.randomRange(0, 2)];
		rect[0][1] = pos / mapCols;
		rect[0][0] = pos % mapCols;
		rect[1][1] = rect[0][1] + screenHeight / 8 + 1;
		rect[1][0] = rect[0][0] + screenWidth / 16 + 1;
		return rect;
	}

	final void drawMapAt(int[][] rect, Graphics g) {
		// Shows mapImage from one tile past the rectangle start, in the same 176×208 window as
		// drawMap; start {10, 20} puts map pixel (176, 168) at the screen origin. The end corner
		// is not used here.
		g.translate(-(rect[0][0] + 1) * 16, -(rect[0][1] + 1) * 8);
		g.setClip((rect[0][0] + 1) * 16, (rect[0][1] + 1) * 8, 176, 208);
		g.drawImage(mapImage, 0, 0, 20);
		g.translate((rect[0][0] + 1) * 16, (rect[0][1] + 1) * 8);
	}

	/**
	 * 根据类型画地图或者效果、建筑、NPC、物品、怪物
	 * 
	 * @param mode
	 *            1: 地图层 2: 动态层
	 * @param g
	 */
	private void drawLayer(int mode, Graphics g) {
		switch (mode) {
		case 1:
			
				// Each ground tile is drawn under a 32×16 clip (two columns by two rows of
				// pixels), so its art may spread over neighbouring tiles. Codes outside 33..72,
				// such as exits and objects, leave their spot undrawn.
				for (int i = viewTileY; i < viewEndY; i++) {
					for (int j = viewTileX; j < viewEndX; j++) {
						int posX = j * 16;
						int posY = i * 8;
						g.setClip(posX, posY, 32, 16);
						// Each group of four codes shares one image, (code - 33) / 4; for example
						// 45 falls in 45..48 and uses groundImages[3].
						if (tileMap[i][j] > 32 && tileMap[i][j] <= 36) {
							g.drawImage(groundImages[0], posX, posY, 20);
						} else if (tileMap[i][j] > 36 && tileMap[i][j] <= 40) {
							g.drawImage(groundImages[1], posX, posY, 20);
						} else if (tileMap[i][j] > 40 && tileMap[i][j] <= 44) {
							g.drawImage(groundImages[2], posX, posY, 20);
						} else if (tileMap[i][j] > 44 && tileMap[i][j] <= 48) {
							g.drawImage(groundImages[3], posX, posY, 20);
						} else if (tileMap[i][j] > 48 && tileMap[i][j] <= 52) {
							g.drawImage(groundImages[4], posX, posY, 20);
						} else if (tileMap[i][j] > 52 && tileMap[i][j] <= 56) {
							g.drawImage(groundImages[5], posX, posY, 20);
						} else if (tileMap[i][j] > 56 && tileMap[i][j] <= 60) {
							g.drawImage(groundImages[6], posX, posY, 20);
						} else if (tileMap[i][j] > 60 && tileMap[i][j] <= 64) {
							g.drawImage(groundImages[7], posX, posY, 20);
						} else if (tileMap[i][j] > 64 && tileMap[i][j] <= 68) {
							g.drawImage(groundImages[8], posX, posY, 20);
						} else if (tileMap[i][j] > 68 && tileMap[i][j] <= 72) {
							g.drawImage(groundImages[9], posX, posY, 20);
						}
					}
				}			
			break;
		case 2:
			// Layers are painted in the order effects, buildings, NPCs, items, monsters, so later
			// ones cover earlier ones. An entry is drawn when it lies at or after its layer's
			// start bounds and before viewEndX/viewEndY, under a clip the size of its image, so
			// that image has to be loaded before this runs.
			if (effectEntries != null) {
				for (int i = 0; i < effectEntries.length; i++) {
					if (effectEntries[i][0] >= effectStartX
							&& effectEntries[i][1] >= effectStartY
							&& effectEntries[i][0] < viewEndX
							&& effectEntries[i][1] < viewEndY) {
						int posX = effectEntries[i][0] * 16;
						int posY = effectEntries[i][1] * 8;
						switch (effectEntries[i][2]) {
						case 85:
							g.setClip(posX, posY, effectImages[0].getWidth(),
									effectImages[0].getHeight());
							g.drawImage(effectImages[0], posX, posY, 20);
							break;
						case 86:
							g.setClip(posX, posY, effectImages[1].getWidth(),
									effectImages[1].getHeight());
							g.drawImage(effectImages[1], posX, posY, 20);
							break;
						case 87:
							g.setClip(posX, posY, effectImages[2].getWidth(),
									effectImages[2].getHeight());
							g.drawImage(effectImages[2], posX, posY, 20);
							break;
						}
					}
				}
			}
			if (buildingEntries != null) {
				for (int i = 0; i < buildingEntries.length; i++) {
					if (buildingEntries[i][0] >= buildingStartX
							&& buildingEntries[i][1] >= buildingStartY
							&& buildingEntries[i][0] < viewEndX
							&& buildingEntries[i][1] < viewEndY) {
						int posX = buildingEntries[i][0] * 16;
						int posY = buildingEntries[i][1] * 8;
						switch (buildingEntries[i][2]) {
						case 79:
							g.setClip(posX, posY, buildingImages[0].getWidth(),
									buildingImages[0].getHeight());
							g.drawImage(buildingImages[0], posX, posY, 20);
							break;
						case 80:
							g.setClip(posX, posY, buildingImages[1].getWidth(),
									buildingImages[1].getHeight());
							g.drawImage(buildingImages[1], posX, posY, 20);
							break;
						case 81:
							g.setClip(posX, posY, buildingImages[2].getWidth(),
									buildingImages[2].getHeight());
							g.drawImage(buildingImages[2], posX, posY, 20);
							break;
						}
					}
				}
			}
			if (npcEntries != null) {
				for (int i = 0; i < npcEntries.length; i++) {
					if (npcEntries[i][0] >= npcStartX
							&& npcEntries[i][1] >= npcStartY
							&& npcEntries[i][0] < viewEndX
							&& npcEntries[i][1] < viewEndY) {
						int posX = npcEntries[i][0] * 16;
						int posY = npcEntries[i][1] * 8;
						switch (npcEntries[i][2]) {
						case 88:
							g.setClip(posX, posY, npcImages[0].getWidth(),
									npcImages[0].getHeight());
							g.drawImage(npcImages[0], posX, posY, 20);
							break;
						case 89:
							g.setClip(posX, posY, npcImages[1].getWidth(),
									npcImages[1].getHeight());
							g.drawImage(npcImages[1], posX, posY, 20);
							break;
						case 90:
							g.setClip(posX, posY, npcImages[2].getWidth(),
									npcImages[2].getHeight());
							g.drawImage(npcImages[2], posX, posY, 20);
							break;
						case 91:
							g.setClip(posX, posY, npcImages[3].getWidth(),
									npcImages[3].getHeight());
							g.drawImage(npcImages[3], posX, posY, 20);
							break;
						case 92:
							g.setClip(posX, posY, npcImages[4].getWidth(),
									npcImages[4].getHeight());
							g.drawImage(npcImages[4], posX, posY, 20);
							break;
						case 93:
							g.setClip(posX, posY, npcImages[5].getWidth(),
									npcImages[5].getHeight());
							g.drawImage(npcImages[5], posX, posY, 20);
							break;
						case 94:
							g.setClip(posX, posY, npcImages[6].getWidth(),
									npcImages[6].getHeight());
							g.drawImage(npcImages[6], posX, posY, 20);
							break;
						case 95:
							g.setClip(posX, posY, npcImages[7].getWidth(),
									npcImages[7].getHeight());
							g.drawImage(npcImages[7], posX, posY, 20);
							break;
						case 96:
							g.setClip(posX, posY, npcImages[8].getWidth(),
									npcImages[8].getHeight());
							g.drawImage(npcImages[8], posX, posY, 20);
							break;
						}
					}
				}
			}
			if (itemEntries != null) {
			for (int j = 0; j < itemEntries.length; j++) {
					if (itemEntries[j][0] >= itemStartX && itemEntries[j][1] >= itemStartY && itemEntries[j][0] < viewEndX && itemEntries[j][1] < viewEndY) {
						int posX = itemEntries[j][0] * 16;
						int posY = itemEntries[j][1] * 8;
						switch (itemEntries[j][2]) {
						case 82:
							g.setClip(posX, posY, itemImages[0].getWidth(),
									itemImages[0].getHeight());
							g.drawImage(itemImages[0], posX, posY, 20);
							break;
						case 83:
							g.setClip(posX, posY, itemImages[1].getWidth(),
									itemImages[1].getHeight());
							g.drawImage(itemImages[1], posX, posY, 20);
							break;
						case 84:
							g.setClip(posX, posY, itemImages[2].getWidth(),
									itemImages[2].getHeight());
							g.drawImage(itemImages[2], posX, posY, 20);
							break;
						}
					}
				}
			}
			if (monsterEntries != null) {
				for (int j = 0; j < monsterEntries.length; j++) {
					// Monsters reuse the NPC start bounds, the same ones loadLayerImages checks
					// for them.
					if (monsterEntries[j][0] >= npcStartX
							&& monsterEntries[j][1] >= npcStartY
							&& monsterEntries[j][0] < viewEndX
							&& monsterEntries[j][1] < viewEndY) {
						int posX = monsterEntries[j][0] * 16;
						int posY = monsterEntries[j][1] * 8;
						switch (monsterEntries[j][2]) {
						case 109:
							g.setClip(posX, posY, monsterImages[0].getWidth(),
									monsterImages[0].getHeight());
							g.drawImage(monsterImages[0], posX, posY, 20);
							break;
						case 110:
							g.setClip(posX, posY, monsterImages[1].getWidth(),
									monsterImages[1].getHeight());
							g.drawImage(monsterImages[1], posX, posY, 20);
							break;
						case 111:
							g.setClip(posX, posY, monsterImages[2].getWidth(),
									monsterImages[2].getHeight());
							g.drawImage(monsterImages[2], posX, posY, 20);
							break;
						case 112:
							g.setClip(posX, posY, monsterImages[3].getWidth(),
									monsterImages[3].getHeight());
							g.drawImage(monsterImages[3], posX, posY, 20);
							break;
						case 113:
							g.setClip(posX, posY, monsterImages[4].getWidth(),
									monsterImages[4].getHeight());
							g.drawImage(monsterImages[4], posX, posY, 20);
							break;
						case 114:
							g.setClip(posX, posY, monsterImages[5].getWidth(),
									monsterImages[5].getHeight());
							g.drawImage(monsterImages[5], posX, posY, 20);
							break;
						case 115:
							g.setClip(posX, posY, monsterImages[6].getWidth(),
									monsterImages[6].getHeight());
							g.drawImage(monsterImages[6], posX, posY, 20);
							break;
						case 116:
							g.setClip(posX, posY, monsterImages[7].getWidth(),
									monsterImages[7].getHeight());
							g.drawImage(monsterImages[7], posX, posY, 20);
							break;
						case 117:
							g.setClip(posX, posY, monsterImages[8].getWidth(),
									monsterImages[8].getHeight());
							g.drawImage(monsterImages[8], posX, posY, 20);
							break;
						case 118:
							g.setClip(posX, posY, monsterImages[9].getWidth(),
									monsterImages[9].getHeight());
							g.drawImage(monsterImages[9], posX, posY, 20);
							break;
						}
					}
				}
			}
			
			
			break;
		}
	}

	/**
	 * Images are loaded before drawing so visible objects have their art, and ground is drawn
	 * before objects so objects land on top. Both draw into the buffer, so createBuffer must have
	 * run first.
	 */
	final void refreshLayers()
	{
		// 读取地图不同图层的图片
		loadLayerImages();
		// 重绘地图层
		drawLayer(1, bufferGraphics);
		// 重绘动态层
		drawLayer(2, bufferGraphics);
	}

	/**
	 * The 512×512 size matches the fixed map size from loadTileMap. Each call replaces the
	 * previous buffer and its graphics.
	 */
	final void createBuffer() {
		// 创建（游戏）重绘缓冲区
		mapImage = Image.createImage(512, 512);
		bufferGraphics = mapImage.getGraphics();
	}

	/**
	 * Returns the layer bounds to their starting values, with the view end at the last column and
	 * row, and drops the buffer, so createBuffer must run again before refreshLayers. The cursor,
	 * pixel and camera positions are left as they are.
	 */
	final void reset() {
		viewTileX = 0;
		viewTileY = 0;
		effectStartX = 0;
		effectStartY = 0;
		buildingStartX = 0;
		buildingStartY = 0;
		npcStartX = 0;
		npcStartY = 0;
		itemStartX = 0;
		itemStartY = 0;
		viewEndX = 31;
		viewEndY = 63;
		bufferGraphics = null;
		mapImage = null;
	}

	/**
	 * Slides the hero's pixel position a quarter tile in direction z (1 up-right, 2 down-left, 3
	 * up-left, 4 down-right, as in getTileAt), clamps it and re-centres the camera. Any other z
	 * moves nothing but still counts toward the four calls.
	 */
	final void step(int z) {
		// 根据键盘的方向控制人物的移动
		switch (z) {
		case 1:
			pixelX += moveStepX;
			pixelY -= moveStepY;
			break;
		case 4:
			pixelX += moveStepX;
			pixelY += moveStepY;
			break;
		case 3:
			pixelX -= moveStepX;
			pixelY -= moveStepY;
			break;
		case 2:
			pixelX -= moveStepX;
			pixelY += moveStepY;
			break;
		}
		// 设置人物的绝对坐标
		clampPosition(1, pixelX, pixelY);
		// 设置摄像头中心坐标
		centerCamera(screenWidth, screenHeight);
		// 设置摄像头绝对坐标
		clampPosition(2, cameraX, cameraY);

		// moveCounter++控制人物移动的步长和速度
		moveCounter++;
		// 人物到下一个地图块的距离
		if (moveCounter == 4) {
			// 4 × moveStepX = 16 and 4 × moveStepY = 8, one whole tile, so the lock set by
			// handleKey is released and the counter restarts. The direction is left as is while
			// trading.
			hero.startScreen.locked = false;
			moveCounter = 0;
			if (!hero.startScreen.isTrading)
				hero.heroView.direction = 0;
		}
	}

	/**
	 * 设置人物或者摄像头的绝对坐标
	 * 
	 * @param mode
	 *            1: 人物 2: 摄像头
	 * @param x
	 * @param y
	 */
	private void clampPosition(int mode, int x, int y) {
		// x and y are copies, so the clamped values are written back to the fields. The hero stays
		// in x 0..mapWidthPx - 12 and y 0..mapHeightPx. The camera stays in 0..mapWidthPx -
		// screenWidth by 0..mapHeightPx - screenHeight, at most (336, 304) for 176×208. Other
		// modes change nothing.
		switch (mode) {
		case 1: //人物
			if (x < 0) {
				x = 0;
			} else if (x > mapWidthPx - 12) {
				x = mapWidthPx - 12;
			}

			if (y < 0) {
				y = 0;
			} else if (y > mapHeightPx) {
				y = mapHeightPx;
			}

			pixelX = x;
			pixelY = y;
			break;
		case 2: //摄像头
			if (x < 0) {
				x = 0;
			} else if (x > mapWidthPx - screenWidth) {
				x = mapWidthPx - screenWidth;
			}

			if (y < 0) {
				y = 0;
			} else if (y > mapHeightPx - screenHeight) {
				y = mapHeightPx - screenHeight;
			}

			cameraX = x;
			cameraY = y;
			break;
		}
	}

	/**
	 * Clamps one pair of tile bounds per mode and stores it: 1 cursor, 2 view start, 3 view end, 4
	 * effect start, 5 NPC start, 6 building start, 7 item start. Start bounds stay at 0 or more
	 * and are capped so that one screen plus the layer's margin fits on the map; with 176×208,
	 * mode 2 caps the view start at column 19 and row 36.
	 */
	private void clampLayerBounds(int mode, int tx, int ty) {
		switch (mode) {
			case 1: {
				if (tx < 0) {
					tx = 0;
				}
				else if (tx >= this.mapCols) {
					tx = this.mapCols - 1;
				}
				if (ty < 0) {
					ty = 0;
				}
				else if (ty >= this.mapRows) {
					ty = this.mapRows;
				}
				this.cursorTileX = tx;
				this.cursorTileY = ty;
				break;
			}
			case 2: {
				if (tx < 0) {
					tx = 0;
				}
				else if (tx >= this.mapCols - this.screenWidth / 16 - 2) {
					tx = this.mapCols - this.screenWidth / 16 - 2;
				}
				if (ty < 0) {
					ty = 0;
				}
				else if (ty >= this.mapRows - this.screenHeight / 8 - 2) {
					ty = this.mapRows - this.screenHeight / 8 - 2;
				}
				this.viewTileX = tx;
				this.viewTileY = ty;
				break;
			}
			case 3:{
				// The view end is kept at least one screen plus one tile from the origin (12
				// columns and 27 rows for 176×208) and at most the last column and row, which
				// keeps the ground loop's indexes within tileMap.
				if(tx<this.screenWidth / 16+1){
					tx=this.screenWidth / 16+1;
				}else if(tx>=this.mapCols){
					tx=this.mapCols-1;
				}
				if(ty<this.screenHeight / 8 + 1){
					ty=this.screenHeight / 8 + 1;
				}else if(ty>=this.mapRows){
					ty=this.mapRows-1;
				}
				this.viewEndX=tx;
				this.viewEndY=ty;
				break;}
			case 4: {
				if (tx < 0) {
					tx = 0;
				}
				else if (tx >= this.mapCols - this.screenWidth / 16 - 6) {
					tx = this.mapCols - this.screenWidth / 16 - 6;
				}
				if (ty < 0) {
					ty = 0;
				}
				else if (ty >= this.mapRows - this.screenHeight / 8 - 10) {
					ty = this.mapRows - this.screenHeight / 8 - 10;
				}
				this.effectStartX = tx;
				this.effectStartY = ty;
				break;
			}
			case 5: {
				if (tx < 0) {
					tx = 0;
				}
				else if (tx >= this.mapCols - this.screenWidth / 16 - 5) {
					tx = this.mapCols - this.screenWidth / 16 - 3;
				}
				if (ty < 0) {
					ty = 0;
				}
				else if (ty >= this.mapRows - this.screenHeight / 8 - 5) {
					ty = this.mapRows - this.screenHeight / 8 - 5;
				}
				this.npcStartX = tx;
				this.npcStartY = ty;
				break;
			}
			case 6: {
				if (tx < 0) {
					tx = 0;
				}
				else if (tx >= this.mapCols - this.screenWidth / 16 - 9) {
					tx = this.mapCols - this.screenWidth / 16 - 15;
				}
				if (ty < 0) {
					ty = 0;
				}
				else if (ty >= this.mapRows - this.screenHeight / 8 - 16) {
					ty = this.mapRows - this.screenHeight / 8 - 16;
				}
				this.buildingStartX = tx;
				this.buildingStartY = ty;
				break;
			}
			case 7: {
				if (tx < 0) {
					tx = 0;
				}
				else if (tx >= this.mapCols - this.screenWidth / 16 - 3) {
					tx = this.mapCols - this.screenWidth / 16 - 3;
				}
				if (ty < 0) {
					ty = 0;
				}
				else if (ty >= this.mapRows - this.screenHeight / 8 - 9) {
					ty = this.mapRows - this.screenHeight / 8 - 9;
				}
				this.itemStartX = tx;
				this.itemStartY = ty;
				break;
			}
		}
	}

	/**
	 * 取得指定图块在某个方向上相邻的图块
	 * 
	 * @return 图块类型，超出地图时为123
	 */
	final byte getTileAt(int mx, int my, int key) {
		int x = mx;
		int y = my;
		switch (key) {
		case 4:
			x = mx + 1;
			y = my + 1;
			break;

		case 2:
			x = mx - 1;
			y = my + 1;
			break;

		case 1:
			x = mx + 1;
			y = my - 1;
			break;

		case 3:
			x = mx - 1;
			y = my - 1;
			break;
		}
		byte atile;
		try {
			atile = tileMap[y][x];
		} catch (Exception _ex) {

			// 如果按方向键移动到地图外面，就用一种安全的图案
			atile = 123;
		}
		return atile;
	}

	private boolean checkTileEvent(byte atile) {
		boolean canStep = false;
		int groupPos = 0;
		// For codes 33..72 the loop sets groupPos to ((atile - 1) % 4) + 1, the position of the code
		// inside its group of four. For example 45 gives 1 and 47 gives 3. Odd codes (groupPos 1 or 3)
		// let the hero step there, and so do 73, 75, 77 and 79. Exit codes 97..104 open the exit
		// dialog and return false, so the hero does not move onto an exit.
		if (atile > 32 && atile <= 72) {
			groupPos = 0;
			for (int j = 1; j < 5; j++)
				if ((atile - j) % 4 == 0) {
					groupPos = j;
				}
			switch (groupPos) {
			case 3:
				canStep = true;
				break;

			case 1:
				canStep = true;
				break;
			}
		} else {
			// Exit codes 97..104 become exitIndex 0..7, the row of exitTable that the prompt uses.
			// Any code not listed, including 123 from getTileAt, leaves canStep false.
			switch (atile) {
			case 73:
				canStep = true;
				break;

			case 75:
				canStep = true;
				break;

			case 77:
				canStep = true;
				break;

			case 79:
				canStep = true;
				break;

			case 97:
				exitIndex = 0;
				confirmExit(exitIndex);
				break;

			case 98:
				exitIndex = 1;
				confirmExit(exitIndex);
				break;

			case 99:
				exitIndex = 2;
				confirmExit(exitIndex);
				break;

			case 100:
				exitIndex = 3;
				confirmExit(exitIndex);
				break;

			case 101:
				exitIndex = 4;
				confirmExit(exitIndex);
				break;

			case 102:
				exitIndex = 5;
				confirmExit(exitIndex);
				break;

			case 103:
				exitIndex = 6;
				confirmExit(exitIndex);
				break;

			case 104:
				exitIndex = 7;
				confirmExit(exitIndex);
				break;
			}
		}
		return canStep;
	}

	private static boolean isBlockingTile(byte atile) {
		boolean blocking = false;
		int groupPos = 0;
		// groupPos 3 or 4 (for example 35 or 36), or one of 75, 76, 79, 80. A true result puts the
		// hero above the dynamic layer in drawMap.
		if (atile > 32 && atile <= 72) {
			groupPos = 0;
			for (int j = 1; j < 5; j++)
				if ((atile - j) % 4 == 0) {
					groupPos = j;
				}
			switch (groupPos) {
			case 3:
				blocking = true;
				break;

			case 4:
				blocking = true;
				break;
			}
		} else {
			switch (atile) {
			case 75:
				blocking = true;
				break;

			case 76:
				blocking = true;
				break;

			case 79:
				blocking = true;
				break;

			case 80:
				blocking = true;
				break;
			}
		}
		return blocking;
	}


	/**
	 * In every case the selection is first reset to row 0. A killFlag of 1 only shows a message,
	 * and team membership only shows a message. A nonzero pendingAmount opens the mode 18 leave
	 * prompt; otherwise the mode 16 prompt names exitTable[exitIndex][3]. Both prompts give the
	 * hero a new ScreenRenderer and UpdatePage, and onKeyEvent handles their keys.
	 */
	private void confirmExit(int exitIndex) {
		hero.startScreen.selectedRow = 0;
		hero.startScreen.cursorRow=0;
		
		if (hero.startScreen.killFlag == 1) {
			hero.startScreen.showMessage("杀了人还想离开？接受挑战吧。");
		} else if(hero.startScreen.pendingAmount!=0){
			hero.renderer=new ScreenRenderer(hero);
			hero.updateForm=new UpdatePage();
			dialogText = "你是否要离开PK?";
			hero.startScreen.screenMode = 18;
		
		} else if (hero.startScreen.inTeam) {
			//是否是组队状态
			hero.startScreen.showMessage("组队状态下不能离开当前地图");

		} else {
			// 是否要传送？
			hero.startScreen.cursorRow=0;
			hero.startScreen.selectedRow = 0;
			hero.renderer=new ScreenRenderer(hero);
			hero.updateForm=new UpdatePage();
			this.exitIndex = exitIndex;
			dialogText = "是否要过到"+exitTable[exitIndex][3] + "?";
			hero.startScreen.screenMode = 16;
			hero.startScreen.frameCount = 0;
		}
	}

	/**
	 * 判断其他玩家能否走上此图块：true 为可走（组内第 1 号及 73、77，checkTileEvent 也让主角走上这些图块）
	 * @param atile
	 * @return
	 */
	  static boolean isPassable(byte atile) {
		boolean passable = false;
		int groupPos = 0;
		// groupPos 1 (for example 33 or 37), or one of 73 or 77.
		if (atile > 32 && atile <= 72) {
			groupPos = 0;
			for (int j = 1; j < 5; j++)
				if ((atile - j) % 4 == 0) {
					groupPos = j;
				}
			switch (groupPos) {
			case 1:
				passable = true;
				break;
			}
		} else {
			switch (atile) {
			case 77:
				passable = true;
				break;

			case 73:
				passable = true;
				break;
			}
		}
		return passable;
	}

	/**
	 * Handles one direction key z (1..4). checkTileEvent on the neighbour tile decides whether the
	 * cursor tile jumps; a jump then rebuilds and clamps all bounds and loads images for the new
	 * range. Only the tile changes here: the pixel slide comes from step, which clears locked
	 * after four calls.
	 */
	final void handleKey(int z) {
// With the guide on, the arrow direction (1..9 from getDirection) is recomputed from the hero's
// current pixel point to the guide target.
if(hero.startScreen.guideOn)
{			hero.startScreen.arrowDir=getDirection(pixelX, pixelY,hero.startScreen.guideTargetX,hero.startScreen.guideTargetY);
			System.out.println("keyContrl方法中：：：："+hero.startScreen.guideTargetX);
			System.out.println("keyContrl方法中：：：："+hero.startScreen.guideTargetY);
}
		onBlockTile = false;
		// 碰到了符合条件的浏览区域
		boolean canMove = checkTileEvent(getTileAt(cursorTileX, cursorTileY, z));
		// Read before the cursor moves, so onBlockTile describes the tile being left, and drawMap
		// uses it until the next key press.
		onBlockTile = isBlockingTile(getTileAt(cursorTileX, cursorTileY, 0));
		if (canMove) {
			switch (z) {
			case 1:
				cursorTileX++;
				cursorTileY--;
				break;

			case 2:
				cursorTileX--;
				cursorTileY++;
				break;

			case 3:
				cursorTileX--;
				cursorTileY--;
				break;

			case 4:
				cursorTileX++;
				cursorTileY++;
				break;
			}
			// The cursor is clamped before bounds are derived from it, and updateViewBounds must
			// run before clamps 2..7 because those read the fields it just set.
			this.clampLayerBounds(1, cursorTileX, cursorTileY);
			this.updateViewBounds(cursorTileX, cursorTileY);
			this.clampLayerBounds(2, viewTileX, viewTileY);
			this.clampLayerBounds(3,viewEndX,viewEndY);
			this.clampLayerBounds(4, effectStartX, effectStartY);
			this.clampLayerBounds(5, npcStartX, npcStartY);
			this.clampLayerBounds(6, buildingStartX, buildingStartY);
			this.clampLayerBounds(7, itemStartX, itemStartY);
			this.loadLayerImages();
			hero.startScreen.locked = true;
			hero.heroView.direction = 1;
		}
		try {
			// Runs on every key press, whether or not the hero moved; any exception is printed and
			// swallowed so key handling continues.
			hero.startScreen.updateAutoFight();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error in map_deal line:1267");
		}
	}

	/**
	 * 确认对话框的按键控制
	 * @param mode 当前界面模式
	 * @param key
	 */
	 final void onKeyEvent(int mode, int key) {
		// Covers the exit prompt (mode 16), the PK leave prompt (mode 18) and mode 19. Key -7
		// returns 16 and 18 to mode 1; keys 1 and 2 move selectedRow in 16 and 19 with no bounds
		// check; keys 5 and 15 confirm in 16 and 18.
		switch (key) {
		case -7:
			if (mode == 16) {
				hero.startScreen.screenMode = 1;
			}
			if (mode == 18) {
				hero.startScreen.screenMode = 1;
			}
			break;
		case 1:
			if (mode == 16) {
				hero.startScreen.selectedRow--;
			}else if (mode == 19) {
				hero.startScreen.selectedRow--;
			}
			break;
		case 2:
			if (mode == 16) {
				hero.startScreen.selectedRow++;
			}else if (mode == 19)
				hero.startScreen.selectedRow++;
			break;
		case 5:
		case 15:
			if (mode == 18)
				switch (hero.startScreen.selectedRow) {
				// selectedRow 0 is the confirm choice and 1 is cancel.
				case 0:
					hero.startScreen.screenMode = 1;
					hero.startScreen.nextAction = 336;
					break;

				case 1:
					hero.startScreen.screenMode = 1;
					break;
				}
			else if (mode == 16)
				switch (hero.startScreen.selectedRow) {
				case 0:
					// Columns 0..2 of the chosen exit row are parsed as next map x, map y and tile
					// index. A 0 in column 0 keeps the player here and reopens the prompt with a
					// not-open message. Non-numeric text makes Integer.parseInt throw
					// NumberFormatException, which is not caught here. The current tile is saved
					// before unloadMap clears the map data.
					if (Integer.parseInt(exitTable[exitIndex][0]) != 0) {
						storeTileIndex(cursorTileX, cursorTileY);
						hero.startScreen.nextMapX = Integer.parseInt(exitTable[exitIndex][0]);
						hero.startScreen.nextMapY = Integer.parseInt(exitTable[exitIndex][1]);
						hero.startScreen.nextTileIndex = Integer.parseInt(exitTable[exitIndex][2]);
						hero.startScreen.nextAction = 101;
						unloadMap();
					}else {
							dialogText = "目前地图暂未开放";
							hero.startScreen.screenMode = 16;
							hero.startScreen.frameCount = 0;
					}
					break;

				case 1:
					hero.startScreen.screenMode = 1;
					hero.startScreen.selectedRow = 0;
					break;
				}
			break;
		}
	}

	/**
	 * 传送到某个地图
	 * @param mapX
	 * @param mapY
	 * @param tileIndex
	 */
	final void travelTo(int mapX, int mapY, int tileIndex) {
		// 同服务所在地图
		if (mapX == hero.startScreen.mapX && mapY == hero.startScreen.mapY) {
			// If map x and y match the current map, only the start tile changes: initView
			// re-places the hero and camera and nothing is reloaded. Otherwise the current tile is
			// saved, the destination is queued with action 101 as for a confirmed exit, and the
			// map data is dropped.
			hero.startScreen.mapX = mapX;
			hero.startScreen.mapY = mapY;
			hero.startScreen.tileIndex = tileIndex;
			initView(tileIndex, screenWidth, screenHeight);
		} else {
			
			// 不同服务所在地图
			storeTileIndex(cursorTileX, cursorTileY);
			hero.startScreen.nextMapX = mapX;
			hero.startScreen.nextMapY = mapY;
			hero.startScreen.nextTileIndex = tileIndex;
			unloadMap();
			hero.startScreen.nextAction = 101;
		}
	}

	/**
	 * Scans the fixed 64×32 grid row by row and returns one row per distinct exit code, taken from
	 * its first tile: {exitIndex, row, column, name}. rows must be at least the number of distinct
	 * exit codes (eight at most), and unused rows stay null. The shared exitIndex field is left
	 * holding the slot of the last exit tile scanned.
	 */
	public final String[][] collectExits(int rows) {
		// 取得此地图的出口来进行展示
		String retval[][] = null;
		int exitCount = 0;
		retval = new String[rows][4];
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 32; x++) {
				// 超出出口的图块范围
				if (tileMap[y][x] <= 96 || tileMap[y][x] > 104) {
					continue;
				}
				switch (tileMap[y][x]) {
				case 97:
					exitIndex = 0;
					break;

				case 98:
					exitIndex = 1;
					break;

				case 99:
					exitIndex = 2;
					break;

				case 100:
					exitIndex = 3;
					break;

				case 101:
					exitIndex = 4;
					break;

				case 102:
					exitIndex = 5;
					break;

				case 103:
					exitIndex = 6;
					break;

				case 104:
					exitIndex = 7;
					break;
				}
				// The first exit needs no search. After that, indexOfExit looks only at the
				// exitCount rows filled so far, so null rows are never compared.
				if (exitCount == 0) {
					retval[0][0] = String.valueOf(exitIndex);
					retval[0][1] = String.valueOf(y);
					retval[0][2] = String.valueOf(x);
					retval[0][3] = exitTable[exitIndex][3];
					exitCount++;
				} else {
					// 如果这里有几个门，用第一个门代替
					int offset = indexOfExit(retval, exitCount, 0, exitIndex);
					if (offset != -1)
						continue;
					retval[exitCount][0] = String.valueOf(exitIndex);
					retval[exitCount][1] = String.valueOf(y);
					retval[exitCount][2] = String.valueOf(x);
					retval[exitCount][3] = exitTable[exitIndex][3];
					exitCount++;
				}
			}
		}
		return retval;
	}

	/**
	 * Linear search of the first length rows for one whose column offset equals exitIndex as text;
	 * returns that row, or -1 if none matches.
	 */
	private static int indexOfExit(String[][] table, int length,
			int offset, int exitIndex) {
		int retval = -1;
		search:
		for (int i = 0; i < length; i++) {
			if (table[i][offset].equals(String.valueOf(exitIndex))) {
				retval = i;
				break search;
			}
		}
		return retval;
	}

	/**
	 * Sorts the target's offset from the hero into nine zones with a 30 px band: 1, 2, 3
	 * above-left, above, above-right; 4 right; 5, 6, 7 below-right, below, below-left; 8 left; 9
	 * when both offsets are within 30. Every offset pair lands in one zone. Hero (100, 100) and
	 * target (150, 40) give dy = -60 and dx = 50, so 3.
	 */
	private static int getDirection(int p_x, int p_y, int movePlayer_x,
						  int movePlayer_y) {
		int direction = 0;
		if (movePlayer_y - p_y > 30) {
			if (movePlayer_x - p_x > 30)
				{direction = 5;}
			else if (Math.abs(p_x - movePlayer_x) <= 30)
				{direction = 6;}
			else if (p_x - movePlayer_x > 30)
				{direction = 7;}
		}
		else if (Math.abs(movePlayer_y - p_y) <= 30 && p_x - movePlayer_x > 30)
			{direction = 8;}
		else if (p_y - movePlayer_y > 30)
		{
			if (p_x - movePlayer_x > 30)
				{direction = 1;}
			else if (Math.abs(p_x - movePlayer_x) <= 30)
				{direction = 2;}
			else if (movePlayer_x - p_x > 30)
				{direction = 3;}
		}
		else if (Math.abs(movePlayer_y - p_y) <= 30
				&& movePlayer_x - p_x > 30)
		{direction = 4;}
		// 两者距离很近
		else if (Math.abs(movePlayer_y - p_y) <= 30
				&& Math.abs(movePlayer_x - p_x) <= 30) {
			direction = 9;
		}

		return direction;
	}

	/**
	 * Turns the guide off, drops every per-map image array and object table, clears the hero view
	 * arrays, toggle and cooldown, then lets reset() drop the buffer and restore the bounds.
	 * tileMap, exitTable and monsterIds are kept. drawLayer and loadLayerImages skip null tables,
	 * and loadLayerImages reallocates the image arrays on its next call.
	 */
	final void unloadMap()
	{

		hero.startScreen.guideOn = false;

		groundImages = null;
		
		itemImages = null;
		
		effectImages = null;
		
		npcImages = null;
		
		monsterImages = null;

		hero.startScreen.animFrames = null;
		
		buildingImages = null;
		
		effectEntries = null;
		
		monsterEntries = null;
		
		npcEntries =  null;
		
		itemEntries = null;
		
		buildingEntries = null;

		hero.heroView.curX = null;

		hero.heroView.curY = null;

		hero.heroView.femaleX = null;

		hero.heroView.femaleY = null;
		hero.heroView.targetX = null;

		hero.heroView.targetY = null;

		hero.heroView.femaleTargetX = null;

		hero.heroView.femaleTargetY = null;

		hero.heroView.shownX = null;

		hero.heroView.shownY = null;

		hero.heroView.shownFemaleX = null;

		hero.heroView.shownFemaleY = null;

		hero.heroView.moveDirs = null;

		hero.heroView.femaleMoveDirs = null;

		hero.heroView.toggle = 0;
		
		hero.startScreen.cooldown = 0;

		reset();
	}

	// 按可视范围加载或释放动态图层的图片
	final void loadLayerImages() {
		// 初始化地图动态图层数据容器
		int[] effectVisible = null;

		int[] buildingVisible = null;

		int[] npcVisible = null;

		int[] monsterVisible = null;
		// Image arrays are sized from hero.startScreen.imageCounts (index 2 effects, 6 buildings,
		// 3 NPCs, 4 monsters) and allocated only when null. The visibility arrays have the same
		// lengths, so each count must exceed the largest slot (code minus layer base) present in
		// that layer's table.
		if (effectImages == null && hero.startScreen.imageCounts[2] != 0)
			effectImages = new Image[hero.startScreen.imageCounts[2]];

		if (buildingImages == null && hero.startScreen.imageCounts[6] != 0)
			buildingImages = new Image[hero.startScreen.imageCounts[6]];

		if (npcImages == null && hero.startScreen.imageCounts[3] != 0)
			npcImages =  new Image[hero.startScreen.imageCounts[3]];

		if (monsterImages == null && hero.startScreen.imageCounts[4] != 0)
			monsterImages = new Image[hero.startScreen.imageCounts[4]];

		if (effectEntries != null)
			effectVisible = new int[hero.startScreen.imageCounts[2]];

		if (buildingEntries != null)
			buildingVisible = new int[hero.startScreen.imageCounts[6]];

		if (npcEntries != null)
			npcVisible = new int[hero.startScreen.imageCounts[3]];

		if (monsterEntries != null)
			monsterVisible = new int[hero.startScreen.imageCounts[4]];
		// 初始化效果数据
		if (effectEntries != null) {
			for (int e = 0; e < effectEntries.length; e++) {
				
				if (effectEntries[e][0] >= effectStartX
						&& effectEntries[e][1] >= effectStartY
						&& effectEntries[e][0] < viewEndX
						&& effectEntries[e][1] < viewEndY)

					{
					switch (effectEntries[e][2]) {
					case 85:
						effectVisible[0] = 1;
						break;
					case 86:
						effectVisible[1] = 1;
						break;
					case 87:
						effectVisible[2] = 1;
						break;
					}
				}
			}
			// Slot k's image comes from record effectImageStart + k through ServerLink.getRecord
			// with serverImageName; for example code 87 is slot 2 and record firstImage + 2.
			// Visible slots without an image are loaded and slots out of range are set to null, so
			// loaded art follows the view.
			int mapFrameIndex = 0;
			int effectImageStart = hero.startScreen.firstImage;
			while (mapFrameIndex < effectVisible.length) {
				if (effectVisible[mapFrameIndex] == 1
						&& effectImages[mapFrameIndex] == null) {
					byte imageBytes[] = ServerLink.getRecord(effectImageStart,hero.startScreen.serverImageName);
				
					effectImages[mapFrameIndex] = Image.createImage(imageBytes,0,imageBytes.length);
				}else if(effectVisible[mapFrameIndex] == 0
						&& effectImages[mapFrameIndex] != null) {
					effectImages[mapFrameIndex] = null;
				}
				mapFrameIndex++;
				effectImageStart++;
			}
		}
		if (buildingEntries != null) {
			for (int m = 0; m < buildingEntries.length; m++) {
				if (buildingEntries[m][0] >= buildingStartX
						&& buildingEntries[m][1] >= buildingStartY
						&& buildingEntries[m][0] < viewEndX
						&& buildingEntries[m][1] < viewEndY)

					switch (buildingEntries[m][2]) {
					case 79:
						buildingVisible[0] = 1;
						break;
					case 80:
						buildingVisible[1] = 1;
						break;
					case 81:
						buildingVisible[2] = 1;
						break;
					}
			}
			int b = 0;
			// Buildings take their first record from chatChannel, NPCs from secondImageStart and
			// monsters from thirdImageStart; the slot-to-record rule is the same as for effects.
			int buildingFrameStart = hero.startScreen.chatChannel;
			while (b < buildingVisible.length) {
				if (buildingVisible[b] == 1
						&& buildingImages[b] == null) {
					byte imageBytes[] = ServerLink.getRecord(buildingFrameStart,hero.startScreen.serverImageName);
				
					buildingImages[b] = Image.createImage(imageBytes,0,imageBytes.length);
					
				}
				else if (buildingVisible[b] == 0
						&& buildingImages[b] != null) {
					buildingImages[b] = null;
				}
				b++;
				buildingFrameStart++;
			}
		}
		// 初始化npc数据
		if (npcEntries != null) {
			for (int n = 0; n < npcEntries.length; n++) {
				if (npcEntries[n][0] >= npcStartX
						&& npcEntries[n][1] >= npcStartY
						&& npcEntries[n][0] < viewEndX && npcEntries[n][1] < viewEndY)

					switch (npcEntries[n][2]) {
					case 88:
						npcVisible[0] = 1;
						break;
					case 89:
						npcVisible[1] = 1;
						break;
					case 90:
						npcVisible[2] = 1;
						break;
					case 91:
						npcVisible[3] = 1;
						break;
					case 92:
						npcVisible[4] = 1;
						break;
					case 93:
						npcVisible[5] = 1;
						break;
					case 94:
						npcVisible[6] = 1;
						break;
					case 95:
						npcVisible[7] = 1;
						break;
					case 96:
						npcVisible[8] = 1;
						break;
					}
			}

			int n = 0;
			int npcFrameStart = hero.startScreen.secondImageStart;
			while (n < npcVisible.length) {
				if (npcVisible[n] == 1
						&& npcImages[n] == null) {
					byte imageBytes[] = ServerLink.getRecord(npcFrameStart,hero.startScreen.serverImageName);
				
					npcImages[n] = Image.createImage(imageBytes,0,imageBytes.length);
					
				}
				else if (npcVisible[n] == 0
						&& npcImages[n] != null) {
					npcImages[n] = null;
				}
				n++;
				npcFrameStart++;
			}
		}
		// 初始化动物怪数据
		if (monsterEntries != null) {
			for (int o = 0; o < monsterEntries.length; o++) {
				// Monsters are checked against the NPC bounds, as in drawLayer.
				if (monsterEntries[o][0] >= npcStartX
						&& monsterEntries[o][1] >= npcStartY
						&& monsterEntries[o][0] < viewEndX
						&& monsterEntries[o][1] < viewEndY)

					switch (monsterEntries[o][2]) {
					case 109:
						monsterVisible[0] = 1;
						break;
					case 110:
						monsterVisible[1] = 1;
						break;
					case 111:
						monsterVisible[2] = 1;
						break;
					case 112:
						monsterVisible[3] = 1;
						break;
					case 113:
						monsterVisible[4] = 1;
						break;
					case 114:
						monsterVisible[5] = 1;
						break;
					case 115:
						monsterVisible[6] = 1;
						break;
					case 116:
						monsterVisible[7] = 1;
						break;
					case 117:
						monsterVisible[8] = 1;
						break;
					case 118:
						monsterVisible[9] = 1;
						break;

					}
			}
			int mnstFrameIndex = 0;
			int mnstFrameStart = hero.startScreen.thirdImageStart;
			while (mnstFrameIndex < monsterVisible.length) {
				if (monsterVisible[mnstFrameIndex] == 1
						&& monsterImages[mnstFrameIndex] == null) {
					byte imageBytes[] = ServerLink.getRecord(mnstFrameStart,hero.startScreen.serverImageName);
				
					monsterImages[mnstFrameIndex] = Image.createImage(imageBytes,0,imageBytes.length);
				}else if(monsterVisible[mnstFrameIndex] == 0
						&& monsterImages[mnstFrameIndex] != null) {
					monsterImages[mnstFrameIndex] = null;
				}
				mnstFrameIndex++;
				mnstFrameStart++;
			}
		}
	}

	/**
	 * Matches monsters within one column of i and from four rows above to one row below j. The
	 * loop does not stop at a match, so with several matches the last one in table order wins. It
	 * returns that entry's monsterIds value, so monsterIds must run parallel to monsterEntries,
	 * and stores its tile index. With no match it returns 0 and leaves lastMonsterId unchanged.
	 */
	final int findMonsterNear(int i, int j)	{
		int monsterId = 0;
		if (monsterEntries != null) {
			for (int m = 0; m < monsterEntries.length; m++) {
				if (monsterEntries[m][0] >= i - 1
						&& monsterEntries[m][0] <= i + 1
						&& monsterEntries[m][1] >= j - 4
						&& monsterEntries[m][1] <= j + 1) {
					monsterId = monsterIds[m];
					lastMonsterId=monsterEntries[m][0]+monsterEntries[m][1]*mapCols;
					System.out.println("npcTwonums :::"+lastMonsterId);
					
				}
			}
		}
		return monsterId;
	}
}
