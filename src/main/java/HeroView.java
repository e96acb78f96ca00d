/*
 * Draws the local hero's animated sprite and the other players on a MIDP Graphics, and keeps those
 * players' grid cells in step with a server. handleAction sends code 1 to syncWithServer. That
 * method reports the hero's state and turns the reply into parallel per-player arrays of current
 * cells, target cells, ids and names. Players are split into a sex-0 group and a group for every
 * other sex value. Code 2 goes to computePaths, which copies the current cells into the shown
 * arrays and then moves each player at most one diagonal cell toward its target. paintAll reads
 * only the shown arrays, so the screen shows the cells from the latest sync or step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Entries at the same index of targetX, targetY, maleIds and maleNames describe one sex-0 player,
 * filled together from one parsed list; the female arrays pair up the same way. Current cells come
 * from the previous round's targets, so their length can differ from the targets after the player
 * count changes, which is why computePaths checks i against curX.length.
 */
final class HeroView {
    
    /** 逻辑主角数据源。 */
    Hero hero;
    
    /** 主角动画帧切换标记。 */
    int flip;
    
    /** 主角绘制方向。 */
    int direction;
    
    /** 当前主角图片。 */
    Image image;
    
    /** 女性角色贴图。 */
    Image femaleImage;
    
    /** 男性玩家当前格子 X。 */
    int[] curX = null;
    /** 男性玩家当前格子 Y。 */
    int[] curY = null;
    /** 女性玩家当前格子 X。 */
    int[] femaleX = null;
    /** 女性玩家当前格子 Y。 */
    int[] femaleY = null;
    /** 男性玩家目标格子 X。 */
    int[] targetX = null;
    /** 男性玩家目标格子 Y。 */
    int[] targetY = null;
    /** 女性玩家目标格子 X。 */
    int[] femaleTargetX = null;
    /** 女性玩家目标格子 Y。 */
    int[] femaleTargetY = null;
    /** 男性玩家绘制用格子 X。 */
    int[] shownX = null;
    /** 男性玩家绘制用格子 Y。 */
    int[] shownY = null;
    /** 女性玩家绘制用格子 X。 */
    int[] shownFemaleX = null;
    /** 女性玩家绘制用格子 Y。 */
    int[] shownFemaleY = null;
    /** 男性玩家本次移动方向，4 表示已到达。 */
    public int[] moveDirs = null;
    /** 女性玩家本次移动方向，4 表示已到达附近。 */
    public int[] femaleMoveDirs = null;
    /** 绘制批次标记。 */
    public int toggle = 0;
    
    /** savedLabelX 的备份。 */
    int[] savedX = null;
    /** savedLabelY 的备份。 */
    int[] savedY = null;
    /** 同步失败时从 savedX 恢复。 */
    int[] savedLabelX = null;
    /** 同步失败时从 savedY 恢复。 */
    int[] savedLabelY = null;
    /** maleIds 的备份。 */
    int[] savedMaleIds = null;
    /** femaleIds 的备份。 */
    int[] savedFemaleIds = null;
    /** 男性玩家编号。 */
    int[] maleIds = null;
    /** 女性玩家编号。 */
    int[] femaleIds = null;
    /** 男性玩家昵称。 */
    String[] maleNames = null;
    /** 女性玩家昵称。 */
    String[] femaleNames = null;
    /** maleNames 的备份。 */
    String[] savedMaleNames = null;
    /** femaleNames 的备份。 */
    String[] savedFemaleNames = null;
    
    /** 男性角色贴图。 */
    Image maleImage;
    
    
    /** 是否显示他人昵称小框。 */
    boolean showLabels = true;
    
    /** 主角翻转节拍计数。 */
    int frameCount = 0;

    /**
     * Both sprite sheets are loaded here. A failed load is swallowed and leaves its field null;
     * paintAll tries the load again on each call while the field stays null.
     */
    HeroView(Hero hero) {
        this.hero = hero;
        try {
            this.maleImage = Image.createImage("/image/player.png");
            this.femaleImage = Image.createImage("/image/009.png");
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws the hero at the map's pixelX and pixelY through a 13 x 26 clip, so only one cell of
     * the sprite sheet shows. frameStep picks the sheet row through the vertical offset, direction
     * picks the column through the horizontal offset, and flip alternates the column used for
     * direction 1. Anchor 17 is Graphics.TOP | Graphics.HCENTER, so x is the image's horizontal
     * centre and y its top edge.
     */
    final void drawSprite(Graphics g) {
        // sex 0 selects the male sheet and 1 the female sheet; any other value leaves image as it
        // was after the previous call.
        switch (this.hero.startScreen.sex) {
            case 0:
                this.image = this.maleImage;
                break;
            case 1:
                this.image = this.femaleImage;
                break;
        }
        // The clip covers pixelX-6 to pixelX+6 across and pixelY-18 to pixelY+7 down, and every
        // drawImage below is cut to that window.
        g.setClip(this.hero.gameMap.pixelX - 6, this.hero.gameMap.pixelY - 18, 13, 26);
        // Each frameStep moves the sheet up so a different 26-pixel row lands under the clip,
        // whose top is pixelY-18. Step 2 draws at pixelY-18 and shows sheet rows from 0, step 4 at
        // pixelY-44 shows from 26, step 3 at pixelY-70 from 52, and step 1 at pixelY-96 from 78.
        // Values outside 1 to 4 draw nothing.
        switch (this.hero.startScreen.frameStep) {
            case 1:
                // Direction 0 shifts x by +13, one clip width, so a different 13-pixel column
                // falls in the clip. Direction values other than 0 and 1 draw nothing.
                switch (this.direction) {
                    case 0:
                        g.drawImage(this.image, this.hero.gameMap.pixelX + 13, this.hero.gameMap.pixelY - 96, 17);
                        break;
                    case 1:
                        // For direction 1 the x shift is 0 or -13 depending on flip, so two
                        // neighbouring 13-pixel columns of the sheet alternate from one call to
                        // the next.
                        if (this.flip == 0) {
                            g.drawImage(this.image, this.hero.gameMap.pixelX, this.hero.gameMap.pixelY - 96, 17);
                        } else {
                            g.drawImage(this.image, this.hero.gameMap.pixelX - 13, this.hero.gameMap.pixelY - 96, 17);
                        }
                        break;
                }
                break;
            // Same column choice as step 1; only the vertical offset, and so the sheet row,
            // differs.
            case 2:
                switch (this.direction) {
                    case 0:
                        g.drawImage(this.image, this.hero.gameMap.pixelX + 13, this.hero.gameMap.pixelY - 18, 17);
                        break;
                    case 1:
                        if (this.flip == 0) {
                            g.drawImage(this.image, this.hero.gameMap.pixelX, this.hero.gameMap.pixelY - 18, 17);
                        } else {
                            g.drawImage(this.image, this.hero.gameMap.pixelX - 13, this.hero.gameMap.pixelY - 18, 17);
                        }
                        break;
                }
                break;
            case 3:
                switch (this.direction) {
                    case 0:
                        g.drawImage(this.image, this.hero.gameMap.pixelX + 13, this.hero.gameMap.pixelY - 70, 17);
                        break;
                    case 1:
                        if (this.flip == 0) {
                            g.drawImage(this.image, this.hero.gameMap.pixelX, this.hero.gameMap.pixelY - 70, 17);
                        } else {
                            g.drawImage(this.image, this.hero.gameMap.pixelX - 13, this.hero.gameMap.pixelY - 70, 17);
                        }
                        break;
                }
                break;
            case 4:
                switch (this.direction) {
                    case 0:
                        g.drawImage(this.image, this.hero.gameMap.pixelX + 13, this.hero.gameMap.pixelY - 44, 17);
                        break;
                    case 1:
                        if (this.flip == 0) {
                            g.drawImage(this.image, this.hero.gameMap.pixelX, this.hero.gameMap.pixelY - 44, 17);
                        } else {
                            g.drawImage(this.image, this.hero.gameMap.pixelX - 13, this.hero.gameMap.pixelY - 44, 17);
                        }
                        break;
                }
                break;
        }
        // frameCount is reset to 0 whenever it reaches 1, so flip changes on every call. With flip
        // 0 and count 0, the count goes to 1, then flip becomes 1 and the count returns to 0; the
        // next call turns flip back to 0.
        this.frameCount++;
        if (this.flip == 0 && this.frameCount == 1) {
            this.flip = 1;
            this.frameCount = 0;
            // The return stops the second test from seeing flip 1 with count 1 in the same call,
            // which would undo the change just made.
            return;
        }
        if (this.flip == 1 && this.frameCount == 1) {
            this.flip = 0;
            this.frameCount = 0;
        }
    }
    
    /**
     * Dispatches by action code: 1 runs a server sync and 2 advances movement, and any other code
     * does nothing. computePaths moves and shows a group only after syncWithServer has given it
     * both current and target cells.
     */
    public final void handleAction(int action) {
        switch (action) {
            case 1:
                syncWithServer();
                break;
            case 2:
                computePaths();
                break;
        }
    }

    /**
     * Draws every shown player with its group's sheet, using the same fixed offsets drawSprite
     * uses for frameStep 1 and direction 0. When showLabels is set, it also draws the player's
     * name in red above the sprite.
     */
    public final void paintAll(Graphics g) {
        try {
            // Retries the loads the constructor may have failed; a second failure is again
            // swallowed and the null field is retried on the next paint.
            if (this.maleImage == null) this.maleImage = Image.createImage("/image/player.png");
            if (this.femaleImage == null) this.femaleImage = Image.createImage("/image/009.png");
        } catch (Exception ignored) {
        }
        // toggle switches between 0 and 1 on each paint; nothing in this method reads it.
        this.toggle = (this.toggle == 0) ? 1 : 0;
        
        if (this.shownX != null) {
            int offsetX = 0;
            int offsetY = 0;
            // Cells map to pixels as x*16 and y*8, with offsetX and offsetY left at 0. For cell
            // (3, 10) the point is (48, 80): the sprite clip is (42, 62, 13, 26), and the sheet is
            // drawn centred at x 61 with its top at y -16. shownY is read at the same index
            // because both arrays are copied from curX and curY together.
            for (int i = 0; i < this.shownX.length; i++) {
                g.setClip(this.shownX[i] * 16 + offsetX - 6, this.shownY[i] * 8 + offsetY - 18, 13, 26);
                g.drawImage(this.maleImage, this.shownX[i] * 16 + offsetX + 13, this.shownY[i] * 8 + offsetY - 96, 17);
                if (this.showLabels) {
                    // The label clip is 65 x 26, starting 35 pixels left of and 33 pixels above
                    // the cell point, and the name is drawn centred on the point's x with its top
                    // on the clip's top edge. For cell (3, 10) the clip is (13, 47, 65, 26) and
                    // the text top is at y 47.
                    g.setClip(this.shownX[i] * 16 + offsetX - 35, this.shownY[i] * 8 + offsetY - 33, 65, 26);
                    g.setColor(255, 0, 0);
                    // A name is drawn only when maleNames has an entry at this index. maleNames is
                    // set during a sync and shownX is set from the current cells, so their lengths
                    // can differ.
                    if (this.maleNames != null && i < this.maleNames.length) {
                        g.drawString(this.maleNames[i], this.shownX[i] * 16 + offsetX, this.shownY[i] * 8 + offsetY - 33, 17);
                    }
                }
            }
        }
        
        // The female group is drawn the same way from shownFemaleX and shownFemaleY, femaleImage
        // and femaleNames.
        if (this.shownFemaleX != null) {
            int offsetX = 0;
            int offsetY = 0;
            for (int i = 0; i < this.shownFemaleX.length; i++) {
                g.setClip(this.shownFemaleX[i] * 16 + offsetX - 6, this.shownFemaleY[i] * 8 + offsetY - 18, 13, 26);
                g.drawImage(this.femaleImage, this.shownFemaleX[i] * 16 + offsetX + 13, this.shownFemaleY[i] * 8 + offsetY - 96, 17);
                if (this.showLabels) {
                    g.setClip(this.shownFemaleX[i] * 16 + offsetX - 35, this.shownFemaleY[i] * 8 + offsetY - 33, 65, 26);
                    g.setColor(255, 0, 0);
                    if (this.femaleNames != null && i < this.femaleNames.length) {
                        g.drawString(this.femaleNames[i], this.shownFemaleX[i] * 16 + offsetX, this.shownFemaleY[i] * 8 + offsetY - 33, 17);
                    }
                }
            }
        }
    }
    
    /** 记录当前格子用于绘制，并让每个玩家向目标格子走一步。 */
    private void computePaths() {
        // The shown arrays are cleared first, so a group whose current or target cells are null is
        // not drawn after this call.
        this.shownX = null;
        this.shownY = null;
        this.shownFemaleX = null;
        this.shownFemaleY = null;
        
        if (this.curX != null && this.targetX != null) {
            this.shownX = new int[this.curX.length];
            this.shownY = new int[this.curY.length];
            // The cells are copied before the step below, so paintAll draws where each player
            // stood at the start of this call while curX and curY move on.
            System.arraycopy(this.curX, 0, this.shownX, 0, this.shownX.length);
            System.arraycopy(this.curY, 0, this.shownY, 0, this.shownY.length);
            
            this.moveDirs = null;
            // moveDirs is rebuilt on each call with one entry per target, each starting at 0. An
            // index that has a target but no current cell is skipped and keeps 0.
            this.moveDirs = new int[this.targetX.length];
            for (int i = 0; i < this.targetX.length; i++) {
                if (i < this.curX.length) {
                    // The tile and flag arrays are new for each player, so flags from one player
                    // never carry over to the next.
                    byte[] block = new byte[4];
                    boolean[] canMove = new boolean[4];
                    // Neighbour tiles are read only when the player is at least one cell inside
                    // the 32 x 64 grid, with x in 1..30 and y in 1..62. On the border all four
                    // flags are false and the player does not step. Each flag holds
                    // GameMap.isPassable for neighbour d, and a true flag is what allows the
                    // matching step.
                    for (int d = 1; d < 5; d++) {
                        if (this.curX[i] + 1 < 32 && this.curY[i] + 1 < 64) {
                            if (this.curX[i] - 1 >= 0 && this.curY[i] - 1 >= 0) {
                                // getTileAt is called with d from 1 to 4 and its result is stored
                                // at d - 1, so flag k belongs to direction argument k + 1. The
                                // bounds test does not depend on d, so the four flags are either
                                // all read or all false.
                                block[d - 1] = this.hero.gameMap.getTileAt(this.curX[i], this.curY[i], d);
                                canMove[d - 1] = GameMap.isPassable(block[d - 1]);
                            } else canMove[d - 1] = false;
                        } else canMove[d - 1] = false;
                    }
                    // Only an exact match on both coordinates counts as arrival for this group.
                    // moveDirs 4 then marks the player, and its cell stays unchanged.
                    if (this.curX[i] == this.targetX[i] && this.curY[i] == this.targetY[i]) {
                        this.moveDirs[i] = 4;
                    } else {
                        // The order of tries depends on where the target lies. If both target x
                        // and target y are greater, flag 3 is tried first, then 2, 0, 1. If only
                        // target x is greater the order is 0, 2, 1, 3; if only target y is greater
                        // it is 1, 2, 3, 0; otherwise it is 2, 1, 0, 3. With no flag set the
                        // player stays put.
                        if (this.curX[i] < this.targetX[i]) {
                            // Each flag index maps to one diagonal step: 0 is x+1, y-1; 1 is x-1,
                            // y+1; 2 is x-1, y-1; 3 is x+1, y+1. Every step taken writes its index
                            // to moveDirs and continues to the next player, so at most one step is
                            // made per call.
                            if (this.curY[i] < this.targetY[i]) {
                                // When flag 3 is open, control skips this block and reaches the
                                // flag 3 step after the inner else, the same code the x-only
                                // branch falls into.
                                if (!canMove[3]) {
                                    if (canMove[2]) {
                                        this.moveDirs[i] = 2;
                                        this.curX[i]--;
                                        this.curY[i]--;
                                        continue;
                                    }
                                    if (canMove[0]) {
                                        this.moveDirs[i] = 0;
                                        this.curX[i]++;
                                        this.curY[i]--;
                                        continue;
                                    }
                                    if (canMove[1]) {
                                        this.moveDirs[i] = 1;
                                        this.curX[i]--;
                                        this.curY[i]++;
                                        continue;
                                    }
                                    // With all four flags closed the cell stays as it is.
                                    continue;
                                }
                            } else {
                                if (canMove[0]) {
                                    this.moveDirs[i] = 0;
                                    this.curX[i]++;
                                    this.curY[i]--;
                                    continue;
                                }
                                if (canMove[2]) {
                                    this.moveDirs[i] = 2;
                                    this.curX[i]--;
                                    this.curY[i]--;
                                    continue;
                                }
                                if (canMove[1]) {
                                    this.moveDirs[i] = 1;
                                    this.curX[i]--;
                                    this.curY[i]++;
                                    continue;
                                }
                                // Control reaches the flag 3 step either from the branch where
                                // both target coordinates are greater, or here once flags 0, 2 and
                                // 1 are closed and flag 3 is open.
                                if (!canMove[3]) continue;
                            }
                            // Worked case: a player at (5, 5) with target (8, 9) and flags {true,
                            // false, false, true}. Both target coordinates are greater and flag 3
                            // is open, so moveDirs becomes 3 and the cell becomes (6, 6).
                            this.moveDirs[i] = 3;
                            this.curX[i]++;
                            this.curY[i]++;
                        }
                        else if (this.curY[i] < this.targetY[i]) {
                            if (canMove[1]) {
                                this.moveDirs[i] = 1;
                                this.curX[i]--;
                                this.curY[i]++;
                                continue;
                            }
                            if (canMove[2]) {
                                this.moveDirs[i] = 2;
                                this.curX[i]--;
                                this.curY[i]--;
                                continue;
                            }
                            if (!canMove[3]) {
                                if (canMove[0]) {
                                    this.moveDirs[i] = 0;
                                    this.curX[i]++;
                                    this.curY[i]--;
                                    continue;
                                }
                                continue;
                            }
                            this.moveDirs[i] = 3;
                            this.curX[i]++;
                            this.curY[i]++;
                        }
                        else {
                            // Reached when neither target coordinate is greater. For a player at
                            // (6, 6) with target (6, 3), flag 2 is tried first; if it is open, the
                            // player moves to (5, 5) with moveDirs 2.
                            if (canMove[2]) {
                                this.moveDirs[i] = 2;
                                this.curX[i]--;
                                this.curY[i]--;
                                continue;
                            }
                            if (canMove[1]) {
                                this.moveDirs[i] = 1;
                                this.curX[i]--;
                                this.curY[i]++;
                                continue;
                            }
                            if (canMove[0]) {
                                this.moveDirs[i] = 0;
                                this.curX[i]++;
                                this.curY[i]--;
                                continue;
                            }
                            if (!canMove[3]) continue;
                            this.moveDirs[i] = 3;
                            this.curX[i]++;
                            this.curY[i]++;
                        }
                    }
                }
            }
        }
        
        // The female group uses the same bounds test, flag table and try order as the male group;
        // only the arrival test differs.
        if (this.femaleX != null && this.femaleTargetX != null) {
            this.shownFemaleX = new int[this.femaleX.length];
            this.shownFemaleY = new int[this.femaleY.length];
            System.arraycopy(this.femaleX, 0, this.shownFemaleX, 0, this.shownFemaleX.length);
            System.arraycopy(this.femaleY, 0, this.shownFemaleY, 0, this.shownFemaleY.length);
            
            this.femaleMoveDirs = null;
            this.femaleMoveDirs = new int[this.femaleTargetX.length];
            // Like moveDirs, femaleMoveDirs gets one entry per target, and indices past femaleX's
            // length keep 0.
            for (int i = 0; i < this.femaleTargetX.length; i++) {
                if (i < this.femaleX.length) {
                    byte[] block = new byte[4];
                    boolean[] canMove = new boolean[4];
                    for (int d = 1; d < 5; d++) {
                        if (this.femaleX[i] + 1 < 32 && this.femaleY[i] + 1 < 64) {
                            if (this.femaleX[i] - 1 >= 0 && this.femaleY[i] - 1 >= 0) {
                                block[d - 1] = this.hero.gameMap.getTileAt(this.femaleX[i], this.femaleY[i], d);
                                canMove[d - 1] = GameMap.isPassable(block[d - 1]);
                            } else canMove[d - 1] = false;
                        } else canMove[d - 1] = false;
                    }
                    // Arrival is a window of 3 cells on each axis. A female at (10, 20) counts as
                    // arrived for target (13, 17) and makes no step. For target (14, 20) she has
                    // not arrived; with x smaller and y not smaller she tries flags 0, 2, 1, 3 in
                    // that order.
                    if (this.femaleX[i] + 3 >= this.femaleTargetX[i] && this.femaleX[i] - 3 <= this.femaleTargetX[i] 
                            && this.femaleY[i] + 3 >= this.femaleTargetY[i] && this.femaleY[i] - 3 <= this.femaleTargetY[i]) {
                        this.femaleMoveDirs[i] = 4;
                    } else {
                        if (this.femaleX[i] < this.femaleTargetX[i]) {
                            if (this.femaleY[i] < this.femaleTargetY[i]) {
                                if (!canMove[3]) {
                                    if (canMove[2]) {
                                        this.femaleMoveDirs[i] = 2;
                                        this.femaleX[i]--;
                                        this.femaleY[i]--;
                                        continue;
                                    }
                                    if (canMove[0]) {
                                        this.femaleMoveDirs[i] = 0;
                                        this.femaleX[i]++;
                                        this.femaleY[i]--;
                                        continue;
                                    }
                                    if (canMove[1]) {
                                        this.femaleMoveDirs[i] = 1;
                                        this.femaleX[i]--;
                                        this.femaleY[i]++;
                                        continue;
                                    }
                                    continue;
                                }
                            } else {
                                if (canMove[0]) {
                                    this.femaleMoveDirs[i] = 0;
                                    this.femaleX[i]++;
                                    this.femaleY[i]--;
                                    continue;
                                }
                                if (canMove[2]) {
                                    this.femaleMoveDirs[i] = 2;
                                    this.femaleX[i]--;
                                    this.femaleY[i]--;
                                    continue;
                                }
                                if (canMove[1]) {
                                    this.femaleMoveDirs[i] = 1;
                                    this.femaleX[i]--;
                                    this.femaleY[i]++;
                                    continue;
                                }
                                if (!canMove[3]) continue;
                            }
                            // Reached as in the male group: both target coordinates greater with
                            // flag 3 open, or only target x greater with flags 0, 2 and 1 closed.
                            this.femaleMoveDirs[i] = 3;
                            this.femaleX[i]++;
                            this.femaleY[i]++;
                        }
                        else if (this.femaleY[i] < this.femaleTargetY[i]) {
                            if (canMove[1]) {
                                this.femaleMoveDirs[i] = 1;
                                this.femaleX[i]--;
                                this.femaleY[i]++;
                                continue;
                            }
                            if (canMove[2]) {
                                this.femaleMoveDirs[i] = 2;
                                this.femaleX[i]--;
                                this.femaleY[i]--;
                                continue;
                            }
                            if (!canMove[3]) {
                                if (canMove[0]) {
                                    this.femaleMoveDirs[i] = 0;
                                    this.femaleX[i]++;
                                    this.femaleY[i]--;
                                    continue;
                                }
                                continue;
                            }
                            this.femaleMoveDirs[i] = 3;
                            this.femaleX[i]++;
                            this.femaleY[i]++;
                        }
                        else {
                            if (canMove[2]) {
                                this.femaleMoveDirs[i] = 2;
                                this.femaleX[i]--;
                                this.femaleY[i]--;
                                continue;
                            }
                            if (canMove[1]) {
                                this.femaleMoveDirs[i] = 1;
                                this.femaleX[i]--;
                                this.femaleY[i]++;
                                continue;
                            }
                            if (canMove[0]) {
                                this.femaleMoveDirs[i] = 0;
                                this.femaleX[i]++;
                                this.femaleY[i]--;
                                continue;
                            }
                            if (!canMove[3]) continue;
                            this.femaleMoveDirs[i] = 3;
                            this.femaleX[i]++;
                            this.femaleY[i]++;
                        }
                    }
                }
            }
        }
    }
    
    /** 上报主角状态，并按服务器返回的玩家列表更新各玩家的位置、编号和昵称。 */
    private void syncWithServer() {
        // The map's storeTileIndex receives the cursor tile before any startScreen field is read
        // into the log line or the request.
        this.hero.gameMap.storeTileIndex(this.hero.gameMap.cursorTileX, this.hero.gameMap.cursorTileY);
        
        try {
            // The logged line and the request use the same field order: userId, userName, sex,
            // tileIndex, mapX, mapY, actionType, actionParam. The request uses code 09 and appends -1.
            System.out.println("ok|08|" + this.hero.startScreen.userId + "|" + this.hero.startScreen.nickname + 
                    "|" + this.hero.startScreen.sex + "|" + this.hero.startScreen.tileIndex + "|" + this.hero.startScreen.mapX + 
                    "|" + this.hero.startScreen.mapY + "|" + this.hero.startScreen.actionType + "|" + this.hero.startScreen.actionParam);
            
            // The hero's fields are joined by '|' after an 'ok|09' prefix. The other arguments,
            // including the 'ioCent', 'hero2' and 'action' strings and both session keys, are
            // passed to postRequest as they stand. Any exception from the call or from parsing the
            // reply ends up in the catch at the end of the method.
            String actionRs = this.hero.serverLink.postRequest(
                    "ioCent", String.valueOf(this.hero.startScreen.userId), "1",
                    "ok|09|" + this.hero.startScreen.userId + "|" + this.hero.startScreen.nickname + 
                    "|" + this.hero.startScreen.sex + "|" + this.hero.startScreen.tileIndex + "|" + this.hero.startScreen.mapX + 
                    "|" + this.hero.startScreen.mapY + "|" + this.hero.startScreen.actionType + "|" + this.hero.startScreen.actionParam + 
                    "|-1", "hero2", "action", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
            
            System.out.println("Action rs:" + actionRs);
            
            // A null reply clears the male ids and names, savedLabelX and friendIds, but keeps
            // current, target and shown cells. Players stay drawn where they were; male labels
            // disappear because maleNames is null, while female names remain.
            if (actionRs == null) {
                this.savedLabelX = null;
                this.maleIds = null;
                this.maleNames = null;
                this.hero.startScreen.friendIds = null;
                return;
            }
            
            // A reply that begins with 'ok' is split on '$'. outer[1] holds the player list and
            // outer[2] the alert code.
            if (actionRs.startsWith("ok")) {
                String[] outer = ServerLink.splitString(actionRs, '$');
                if (outer == null) return;
                
                // A reply with a single '$' section carries a message, which is shown as it is.
                if (outer.length == 1) {
                    this.hero.startScreen.showMessage(outer[0]);
                    return;
                }
                
                // An unparsable code leaves alertState at its old value.
                try {
                    this.hero.startScreen.alertState = Integer.parseInt(outer[2]);
                } catch (NumberFormatException ex) {}
                
                // "ok|0" means no players. Ids, names, targets and drawn copies are cleared, so
                // no one is drawn, and players who come back start on their new cells.
                if (outer[1].equals("ok|0")) {
                    this.targetX = null;
                    this.targetY = null;
                    this.femaleTargetX = null;
                    this.femaleTargetY = null;
                    this.shownX = null;
                    this.shownFemaleX = null;
                    this.savedLabelX = null;
                    this.savedLabelY = null;
                    this.maleIds = null;
                    this.femaleIds = null;
                    this.maleNames = null;
                    this.femaleNames = null;
                    this.hero.startScreen.friendIds = null;
                } else {
                    // outer[1] is split on '|' into one record per player. Each record is later
                    // split on '§' into id, sex, tile index and name, in that order.
                    String[] players = ServerLink.splitString(outer[1], '|');
                    boolean allParsed = true;
                    
                    // The old arrays are held in locals so that a failed record can put every
                    // field back. The rotation below then makes last round's targets the current
                    // cells, so each player starts from where the previous reply placed it.
                    int[] oldTargetX = this.targetX;
                    int[] oldTargetY = this.targetY;
                    int[] oldFemaleTargetX = this.femaleTargetX;
                    int[] oldFemaleTargetY = this.femaleTargetY;
                    int[] oldCurX = this.curX;
                    int[] oldCurY = this.curY;
                    int[] oldFemaleX = this.femaleX;
                    int[] oldFemaleY = this.femaleY;
                    this.curX = null;
                    this.curY = null;
                    this.femaleX = null;
                    this.femaleY = null;
                    // curX now shares its array with the previous targets. targetX is cleared
                    // below and, if the group appears in the reply, gets a new array, so later
                    // in-place steps on curX leave the new targets alone.
                    this.curX = this.targetX;
                    this.curY = this.targetY;
                    this.femaleX = this.femaleTargetX;
                    this.femaleY = this.femaleTargetY;
                    
                    // The label fields, ids and names are copied into the saved fields so that the
                    // catch block can restore them.
                    this.savedX = this.savedLabelX;
                    this.savedY = this.savedLabelY;
                    this.savedMaleIds = this.maleIds;
                    this.savedFemaleIds = this.femaleIds;
                    this.savedMaleNames = this.maleNames;
                    this.savedFemaleNames = this.femaleNames;
                    this.targetX = null;
                    this.targetY = null;
                    this.femaleTargetX = null;
                    this.femaleTargetY = null;
                    
                    // Each group's columns, rows, names and ids are collected as '|'-joined
                    // strings along with a running count.
                    int maleCount = 0;
                    int femaleCount = 0;
                    String maleColList = "";
                    String maleRowList = "";
                    String maleNameList = "";
                    String maleIdList = "";
                    String femaleColList = "";
                    String femaleRowList = "";
                    String femaleIdList = "";
                    String femaleNameList = "";
                    
                    // Id, sex and name are kept per record, by index, so that friendIds can list
                    // every record in reply order whatever group it joins.
                    int[] playerIds = new int[players.length];
                    int[] playerSexes = new int[players.length];
                    String[] playerNames = new String[players.length];
                    
                    for (int i = 0; i < players.length; i++) {
                        try {
                            if (players[i] != null) {
                                // A record such as '7§0§100§name' gives id 7, sex 0 and tile 100,
                                // which getColumn and getRow turn into column 4 and row 3. A null
                                // record is skipped, and its slots keep 0 and null.
                                String[] parts = ServerLink.splitString(players[i], '§');
                                playerIds[i] = Integer.parseInt(parts[0]);
                                playerSexes[i] = Integer.parseInt(parts[1]);
                                playerNames[i] = parts[3];
                                
                                int column = getColumn(Integer.parseInt(parts[2]));
                                int row = getRow(Integer.parseInt(parts[2]));
                                
                                // Sex 0 goes to the male group and any other value to the female
                                // group.
                                if (playerSexes[i] == 0) {
                                    maleCount++;
                                    maleColList += "|" + column;
                                    maleRowList += "|" + row;
                                    maleNameList += "|" + playerNames[i];
                                    maleIdList += "|" + playerIds[i];
                                } else {
                                    femaleCount++;
                                    femaleColList += "|" + column;
                                    femaleRowList += "|" + row;
                                    femaleNameList += "|" + playerNames[i];
                                    femaleIdList += "|" + playerIds[i];
                                }
                            }
                        } catch (Exception e) {
                            // A bad record, such as one with a missing field or a non-numeric id,
                            // puts every rotated field back and marks the reply as not fully
                            // parsed. The loop still runs over the remaining records, so their id,
                            // sex and name slots are filled for friendIds.
                            this.targetX = oldTargetX;
                            this.targetY = oldTargetY;
                            this.femaleTargetX = oldFemaleTargetX;
                            this.femaleTargetY = oldFemaleTargetY;
                            this.curX = oldCurX;
                            this.curY = oldCurY;
                            this.femaleX = oldFemaleX;
                            this.femaleY = oldFemaleY;
                            this.savedLabelX = this.savedX;
                            this.savedLabelY = this.savedY;
                            this.maleIds = this.savedMaleIds;
                            this.femaleIds = this.savedFemaleIds;
                            this.maleNames = this.savedMaleNames;
                            this.femaleNames = this.savedFemaleNames;
                            allParsed = false;
                        }
                    }
                    
                    // Only a fully parsed reply replaces targets, ids and names. Otherwise the
                    // restored arrays stay, and only the shown copies and friendIds are rebuilt
                    // below.
                    if (allParsed) {
                        // Each list is given an 'ok|' and count prefix before splitString reads it
                        // back. With two sex-0 players in columns 4 and 9, the column list '|4|9'
                        // becomes 'ok|2|4|9'.
                        maleColList = "ok|" + maleCount + maleColList;
                        maleRowList = "ok|" + maleCount + maleRowList;
                        maleNameList = "ok|" + maleCount + maleNameList;
                        maleIdList = "ok|" + maleCount + maleIdList;
                        femaleColList = "ok|" + femaleCount + femaleColList;
                        femaleRowList = "ok|" + femaleCount + femaleRowList;
                        femaleNameList = "ok|" + femaleCount + femaleNameList;
                        femaleIdList = "ok|" + femaleCount + femaleIdList;
                        
                        String[] maleColStrs = null;
                        String[] maleRowStrs = null;
                        String[] maleNameStrs = null;
                        String[] maleIdStrs = null;
                        
                        // A group with count 0 keeps null string arrays, and every use of them
                        // below sits behind the same count check.
                        if (maleCount > 0) {
                            maleColStrs = ServerLink.splitString(maleColList, '|');
                            maleRowStrs = ServerLink.splitString(maleRowList, '|');
                            maleNameStrs = ServerLink.splitString(maleNameList, '|');
                            maleIdStrs = ServerLink.splitString(maleIdList, '|');
                        }
                        
                        String[] femaleColStrs = null;
                        String[] femaleRowStrs = null;
                        String[] femaleNameStrs = null;
                        String[] femaleIdStrs = null;
                        
                        if (femaleCount > 0) {
                            femaleColStrs = ServerLink.splitString(femaleColList, '|');
                            femaleRowStrs = ServerLink.splitString(femaleRowList, '|');
                            femaleNameStrs = ServerLink.splitString(femaleNameList, '|');
                            femaleIdStrs = ServerLink.splitString(femaleIdList, '|');
                        }
                        
                        // Both groups already had positions, so only targets, ids and names are
                        // replaced; positions come from the rotation above. A group missing from
                        // this reply keeps null targets, and the refresh below stops drawing it.
                        if (this.curX != null && this.femaleX != null) {
                            if (maleCount > 0) {
                                this.targetX = new int[maleColStrs.length];
                                this.targetY = new int[maleRowStrs.length];
                                this.maleIds = new int[maleIdStrs.length];
                                this.maleNames = new String[maleNameStrs.length];
                                
                                // Entry i of each list fills index i of the targets, ids and
                                // names, so the four arrays stay aligned in reply order.
                                for (int i = 0; i < maleColStrs.length; i++) {
                                    this.targetX[i] = Integer.parseInt(maleColStrs[i]);
                                    this.targetY[i] = Integer.parseInt(maleRowStrs[i]);
                                    this.maleIds[i] = Integer.parseInt(maleIdStrs[i]);
                                    this.maleNames[i] = maleNameStrs[i];
                                }
                            }
                            
                            if (femaleCount > 0) {
                                this.femaleTargetX = new int[femaleColStrs.length];
                                this.femaleTargetY = new int[femaleRowStrs.length];
                                this.femaleIds = new int[femaleIdStrs.length];
                                this.femaleNames = new String[femaleNameStrs.length];
                                for (int i = 0; i < femaleColStrs.length; i++) {
                                    this.femaleTargetX[i] = Integer.parseInt(femaleColStrs[i]);
                                    this.femaleTargetY[i] = Integer.parseInt(femaleRowStrs[i]);
                                    this.femaleIds[i] = Integer.parseInt(femaleIdStrs[i]);
                                    this.femaleNames[i] = femaleNameStrs[i];
                                }
                            }
                        } else {
                            // A group with no current cells, as on the first reply or after null
                            // targets were rotated in, is created at its reply cells with targets
                            // equal to them. The saved id and name backups get the same values.
                            // The next computePaths call therefore makes no step for it and marks
                            // it arrived.
                            if (this.curX == null) {
                                if (maleCount > 0) {
                                    this.curX = new int[maleColStrs.length];
                                    this.curY = new int[maleRowStrs.length];
                                    this.targetX = new int[maleColStrs.length];
                                    this.targetY = new int[maleRowStrs.length];
                                    this.savedMaleIds = new int[maleIdStrs.length];
                                    this.maleIds = new int[maleIdStrs.length];
                                    this.savedMaleNames = new String[maleNameStrs.length];
                                    this.maleNames = new String[maleNameStrs.length];
                                    
                                    for (int i = 0; i < maleColStrs.length; i++) {
                                        this.curX[i] = Integer.parseInt(maleColStrs[i]);
                                        this.curY[i] = Integer.parseInt(maleRowStrs[i]);
                                        this.targetX[i] = Integer.parseInt(maleColStrs[i]);
                                        this.targetY[i] = Integer.parseInt(maleRowStrs[i]);
                                        this.savedMaleIds[i] = Integer.parseInt(maleIdStrs[i]);
                                        this.maleIds[i] = Integer.parseInt(maleIdStrs[i]);
                                        this.savedMaleNames[i] = maleNameStrs[i];
                                        this.maleNames[i] = maleNameStrs[i];
                                    }
                                }
                            } else if (maleCount > 0) {
                                this.targetX = new int[maleColStrs.length];
                                this.targetY = new int[maleRowStrs.length];
                                this.maleIds = new int[maleIdStrs.length];
                                this.maleNames = new String[maleNameStrs.length];
                                
                                for (int i = 0; i < maleColStrs.length; i++) {
                                    this.targetX[i] = Integer.parseInt(maleColStrs[i]);
                                    this.targetY[i] = Integer.parseInt(maleRowStrs[i]);
                                    this.maleIds[i] = Integer.parseInt(maleIdStrs[i]);
                                    this.maleNames[i] = maleNameStrs[i];
                                }
                            }
                            
                            // The female group goes through the same two cases, independently of
                            // what happened to the male group.
                            if (this.femaleX == null) {
                                if (femaleCount > 0) {
                                    this.femaleX = new int[femaleColStrs.length];
                                    this.femaleY = new int[femaleRowStrs.length];
                                    this.femaleTargetX = new int[femaleColStrs.length];
                                    this.femaleTargetY = new int[femaleRowStrs.length];
                                    this.savedFemaleIds = new int[femaleIdStrs.length];
                                    this.femaleIds = new int[femaleIdStrs.length];
                                    this.savedFemaleNames = new String[femaleNameStrs.length];
                                    this.femaleNames = new String[femaleNameStrs.length];
                                    
                                    for (int i = 0; i < femaleColStrs.length; i++) {
                                        this.femaleX[i] = Integer.parseInt(femaleColStrs[i]);
                                        this.femaleY[i] = Integer.parseInt(femaleRowStrs[i]);
                                        this.femaleTargetX[i] = Integer.parseInt(femaleColStrs[i]);
                                        this.femaleTargetY[i] = Integer.parseInt(femaleRowStrs[i]);
                                        this.savedFemaleIds[i] = Integer.parseInt(femaleIdStrs[i]);
                                        this.femaleIds[i] = Integer.parseInt(femaleIdStrs[i]);
                                        this.savedFemaleNames[i] = femaleNameStrs[i];
                                        this.femaleNames[i] = femaleNameStrs[i];
                                    }
                                }
                            } else if (femaleCount > 0) {
                                this.femaleTargetX = new int[femaleColStrs.length];
                                this.femaleTargetY = new int[femaleRowStrs.length];
                                this.femaleIds = new int[femaleIdStrs.length];
                                this.femaleNames = new String[femaleNameStrs.length];
                                
                                for (int i = 0; i < femaleColStrs.length; i++) {
                                    this.femaleTargetX[i] = Integer.parseInt(femaleColStrs[i]);
                                    this.femaleTargetY[i] = Integer.parseInt(femaleRowStrs[i]);
                                    this.femaleIds[i] = Integer.parseInt(femaleIdStrs[i]);
                                    this.femaleNames[i] = femaleNameStrs[i];
                                }
                            }
                        }
                    }
                    
                    // The drawn copies are refreshed now, so the next paint shows the rotated
                    // positions before computePaths runs; a group with no targets is not drawn.
                    this.shownX = null;
                    this.shownFemaleX = null;
                    // Each group is copied only when it has both current and target cells, using
                    // the same test computePaths uses.
                    if (this.femaleX != null && this.femaleTargetX != null) {
                        this.shownFemaleX = new int[this.femaleX.length];
                        this.shownFemaleY = new int[this.femaleY.length];
                        System.arraycopy(this.femaleX, 0, this.shownFemaleX, 0, this.shownFemaleX.length);
                        System.arraycopy(this.femaleY, 0, this.shownFemaleY, 0, this.shownFemaleY.length);
                    }
                    
                    if (this.curX != null && this.targetX != null) {
                        this.shownX = new int[this.curX.length];
                        this.shownY = new int[this.curY.length];
                        System.arraycopy(this.curX, 0, this.shownX, 0, this.shownX.length);
                        System.arraycopy(this.curY, 0, this.shownY, 0, this.shownY.length);
                    }
                    
                    // friendIds is rebuilt with one row per record: the id as text, the name, and
                    // '男' for sex 0 or '女' for any other value. This also runs when allParsed is
                    // false, so a failed or null record shows the fields set before its exception
                    // and 0 or null for the rest.
                    this.hero.startScreen.friendIds = null;
                    this.hero.startScreen.friendIds = new String[players.length][3];
                    for (int i = 0; i < players.length; i++) {
                        this.hero.startScreen.friendIds[i][0] = String.valueOf(playerIds[i]);
                        this.hero.startScreen.friendIds[i][1] = playerNames[i];
                        String sex = (playerSexes[i] == 0) ? "男" : "女";
                        this.hero.startScreen.friendIds[i][2] = sex;
                    }
                    return;
                }
            } else if (actionRs.startsWith("no") || actionRs.startsWith("on")) {
                // A reply starting with 'no' or 'on' goes to parseLoginResult for a pending
                // notice, and autoMoving is set; the player arrays are left as they were. A reply
                // with any other prefix changes nothing.
                this.hero.startScreen.pendingNotice = this.hero.startScreen.parseLoginResult(actionRs);
                this.hero.startScreen.autoMoving = true;
            }
        } catch (Exception ex) {
            // Any exception during the sync, whether from postRequest or from parsing, clears
            // friendIds. Fields already changed before the exception keep their new values.
            this.hero.startScreen.friendIds = null;
        }
    }
    
    /**
     * Tile indices run row by row over 32 columns, the same width computePaths uses to bound x.
     * Index 100 gives column 4 here and row 3 in getRow.
     */
    private static int getColumn(int i) {
        return i % 32;
    }

    /**
     * Integer division gives the row: 100 / 32 is 3, and indices 0 to 31 all fall on row 0.
     */
    private static int getRow(int i) {
        return i / 32;
    }
}
