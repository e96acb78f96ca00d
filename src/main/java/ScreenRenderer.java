/*
 * Draws the game's list, table and wrapped-text screens with MIDP Graphics, using cursor and
 * scroll state kept on hero.startScreen. Most list methods follow one pattern: they pull
 * selectedRow back into a window of visible rows, shift listOffset by one row when the cursor runs
 * past either edge, and then draw rows from listOffset onward, highlighting the selected one.
 * Because they both read and write that shared state, a caller that moves selectedRow one step
 * past the window sees the list scroll by one row on the next draw. Anchor 20 is
 * Graphics.TOP|Graphics.LEFT throughout.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面列表与文本绘制
 */
final class ScreenRenderer {

    /**
     * Source of the shared state read and changed while drawing: selectedRow, listOffset,
     * cursorRow and cursorBlink, plus images, font, gold, team and guild data, all on
     * hero.startScreen.
     */
    Hero hero;
    /**
     * Holds the array built by the last wrapText call; each call replaces it, and the same array
     * is returned.
     */
    String[] lines;
    /**
     * Loaded on the first header draw by drawShopRowsWithMoney or drawStockRows, then reused by
     * both; if loading throws, it stays null and the next header draw tries again.
     */
    public Image moneyIcon=null;
    
    /**
     * Only stores the hero reference; no images or fonts are loaded here.
     */
    ScreenRenderer(Hero hero) {
        this.hero = hero;
        
    }

    /**
     * y is the top of the text. cursorRow is clamped into the texts and is the first one drawn,
     * with rows fontHeight + 2 pixels apart.
     */
    final void drawScrollText(int y, String[] texts, Graphics g) {
        if (hero.startScreen.cursorRow < 0) {
            hero.startScreen.cursorRow = 0;
        } else if (hero.startScreen.cursorRow > texts.length - 1) {
            hero.startScreen.cursorRow = texts.length - 1;
        }
        // Texts before cursorRow are skipped, so the cursor text sits at y and each later one is a
        // row lower. With fontHeight 12, rows are 14 px apart. x is fixed at 20.
        for (int i = hero.startScreen.cursorRow, row = 0; i < texts.length; i++, row++) {
            g.drawString(texts[i], 20, y + row * (hero.startScreen.fontHeight + 2), 20);
        }
    }
    
    
     /**
      * Draws a scrollable table with a gold line in the title band. mode picks the detail value
      * shown for the selected row. maxIndex is the highest window row index, so the window holds
      * maxIndex + 1 rows.
      */
     final void drawShopRowsWithMoney(int mode,String title, int titleX, int titleY, String header1, String header2, String header3, String header4, int detailX, int detailY, int nameX, int listY, int col2X, int col3X, String[][] rows, int[][] values1, int[][] values2, int footer, Graphics g,int lineSpacing,int maxIndex) {
        g.setColor(0, 0, 0);
        // Title, gold and headers are drawn only when all four header strings are non-null;
        // otherwise no clip is set first, and the list draws under whatever clip the caller left.
        boolean hasHeader = (header1 != null) && (header2 != null) && (header3 != null)&& (header4 != null);
        if (hasHeader) {
            // The title band clip is the top 40 px of the 176 px wide screen; the money icon at
            // (84,16) and the gold amount at (117,16) fall inside it.
            g.setClip(0, 0, 176, 40);
            g.drawString(title, titleX,  titleY, 20);
            if(moneyIcon==null)
		{
						 try
						 {
							 moneyIcon= Image.createImage("/image/Money.png");
							 
							 
						 } catch (Exception ee)
						 {
							 ee.printStackTrace();
						 }
             }
             g.drawImage(moneyIcon, 84,16,20);
            g.drawString(String.valueOf(hero.startScreen.gold),117,16, 20);
            // This clip runs from y 42 to 169, so header4 at y 153 and the list rows below the
            // headers all fall inside it.
            g.setClip( 12, 42, 150, 128);
            g.drawString(header1, 18, 42,20);
            g.drawString(header2, 80, 42, 20);
            g.drawString(header3, 125, 42, 20);
            g.drawString(header4, 18, 153, 20);
        }

        // 计算滚动逻辑
        int listCount = rows.length;
        // Moving past the last window row pins the cursor there and scrolls by one. With 8 rows
        // and maxIndex 4, offsets go 1, 2, 3; the step to 4 matches 8 - 4 and is undone, so rows
        // 3..7 are the last window.
        if (hero.startScreen.selectedRow > maxIndex) {
            hero.startScreen.selectedRow = maxIndex;
            hero.startScreen.listOffset++;
            if (listCount - maxIndex == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }

        // 绘制商店行数据
        int endIndex = (hero.startScreen.listOffset + 5 > listCount) ? listCount : hero.startScreen.listOffset + (maxIndex + 1);
        for (int idx = hero.startScreen.listOffset, row = 0; idx < endIndex; idx++, row++) {
            // 设置行颜色
            if (hero.startScreen.selectedRow == row) {
                g.setColor(0, 0, 0);
                // mode 1 shows column 2 as text, mode 2 shows it as a number divided by 10, and
                // any other mode shows no detail.
                if (mode== 1) {
                    g.drawString(rows[idx][2], detailX, detailY, 20);
                } else if (mode == 2) {
                    // Integer division drops the remainder: "125" is shown as 12. Integer.parseInt
                    // throws NumberFormatException if the column is not a decimal integer.
                    g.drawString(String.valueOf(Integer.parseInt(rows[idx][2]) / 10), detailX, detailY, 20);
                }
            } else {
                g.setColor(100, 100, 100);
            }
           
            if (hero.startScreen.selectedRow == row) {
                // The highlight clip replaces the header clip and starts at the selected row's
                // top, so rows drawn after it are clipped there. The box is placed at 60 + row *
                // 22 whatever listY and lineSpacing are.
                g.setClip(9, 60 + row * 22, 158, 208);
                // The box is drawn before the row's strings, so the text lands on top of it.
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }
            // 绘制物品信息
            g.drawString(rows[idx][1], nameX, listY + 4 + row * lineSpacing, 20);
            g.drawString(String.valueOf(values1[idx][1]), col2X, listY + 4 + row * lineSpacing, 20);
            g.drawString(String.valueOf(values2[idx][1]), col3X, listY + 4 + row * lineSpacing, 20);
        }
       
        // 提示信息
        g.setColor(100, 100, 100);
        // The footer gets its own clip so it still shows after a row clip has been set.
        g.setClip(10, 186, 161, 20);
        g.drawString("查看详细信息请按8键", footer, 185, 20);
    }

    /**
     * 绘制通用信息列表
     *
     * @param title 标题文本
     * @param titleX 标题X坐标
     * @param titleY 标题Y坐标
     * @param col1 列名1
     * @param col2 列名2
     * @param col3 列名3
     * @param col4 底部文本
     * @param detailX 选中行数值的X坐标
     * @param detailY 选中行数值的Y坐标
     * @param nameX 名称列X坐标
     * @param listY 列表Y起始坐标
     * @param col2X 第二列X坐标
     * @param col3X 第三列X坐标
     * @param rows 数据行（rows[i][1]:名称, rows[i][2]:数值, rows[i][4]:第三列）
     * @param cols 数值列（cols[i][1]:第二列数值）
     * @param g 绘图对象
     * @param lineSpacing 每行间距
     * @param maxVisibleRows 选中行下标上限
     */
    final void drawInfoTable(String title, int titleX, int titleY,
            String col1, String col2, String col3, String col4,
            int detailX, int detailY, int nameX, int listY, int col2X, int col3X,
            String[][] rows, int[][] cols, Graphics g, int lineSpacing, int maxVisibleRows) {
        g.setColor(0, 0, 0);
        // Title and headers are drawn only when col1..col3 are non-null; col4 is drawn with them
        // but is not part of the check.
        if (col1 != null && col2 != null && col3 != null) {
            g.drawString(title, titleX, titleY, 20);
            g.drawString(col1, 18, 42, 20);
            g.drawString(col2, 80, 42, 20);
            g.drawString(col3, 125, 42, 20);
            g.drawString(col4, 18, 153, 20);
        }
        // 滚动逻辑
        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (rows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        // Rows end at rows.length when fewer than five remain from listOffset; otherwise the
        // window holds maxVisibleRows + 1 rows.
        final int visibleEnd = hero.startScreen.listOffset + 5 > rows.length ? rows.length
                : hero.startScreen.listOffset + maxVisibleRows + 1;
        int row = 0;
        for (int i = hero.startScreen.listOffset; i < visibleEnd; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(0, 0, 0);
                // The detail is column 2 divided by 10 in black; then the colour turns red, so the
                // selected row's own text is red.
                g.drawString(String.valueOf(Integer.parseInt(rows[i][2]) / 10), detailX, detailY, 20);
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }
            if (hero.startScreen.selectedRow == row) {
                g.setClip(9, 60 + row * 22, 158, 208);
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }
            g.drawString(rows[i][1], nameX, listY + 4 + row * lineSpacing, 20);
            g.drawString(String.valueOf(cols[i][1]), col2X, listY + 4 + row * lineSpacing, 20);
            // Unlike the shop table, the third column comes from rows[i][4] as text, while the
            // second comes from cols[i][1].
            g.drawString(String.valueOf(rows[i][4]), col3X, listY + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("查看详细信息请按8键", 31, 185, 20);
    }

    // 绘制带主列表和辅助列表的三行列表
    final void drawThreeLineList(String title, int titleX, int titleY,
            String column1, String column2, String column3,
            int x1, int y1, int x2, int x3, String[] mainList, String[] subList1, String[] subList2,
            int footerX, Graphics g, int lineSpacing, int maxLines) {
        g.setColor(0, 0, 0);
        g.drawString(title, titleX, titleY, 20);
        g.drawString(column1, 18, 42, 20);
        g.drawString(column2, 80, 42, 20);
        g.drawString(column3, 125, 42, 20);

        // Same scroll rule: listOffset stops at mainList.length - maxLines - 1.
        if (hero.startScreen.selectedRow > maxLines) {
            hero.startScreen.selectedRow = maxLines;
            hero.startScreen.listOffset++;
            if (mainList.length - maxLines == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        int endIndex = hero.startScreen.listOffset + 5 > mainList.length ? mainList.length : hero.startScreen.listOffset + maxLines + 1;

        // subList1 and subList2 share the index i with mainList, so both need at least endIndex
        // entries.
        for (int i = hero.startScreen.listOffset, row = 0; i < endIndex; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                // No clip is set in this method; the highlight box and red text rely on the
                // caller's clip.
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == row) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }

            g.drawString(mainList[i], x1, y1 + 4 + row * lineSpacing, 20);
            g.drawString(subList1[i], x2, y1 + 4 + row * lineSpacing, 20);
            g.drawString(subList2[i], x3, y1 + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        // The footer shows the guild name from startScreen instead of the key hint.
        g.drawString("帮派：" + hero.startScreen.guildName, footerX, 185, 20);
    }

    // 绘制两行列表
    final void drawTwoLineList(String title, int titleX, int titleY,
            String column1, String column2, int x1, int y1, String[] mainList, String[] subList, int footerX,
            Graphics g, int lineSpacing, int maxLines) {
        g.setColor(0, 0, 0);
        g.drawString(title, titleX, titleY, 20);
        g.drawString(column1, 18, 42, 20);
        g.drawString(column2, 125, 42, 20);

        // For windows under five rows, the cursor cannot pass maxLines - 1 and the list never
        // scrolls. With maxLines 3, selectedRow 3 becomes 2, so the scroll branch below only acts
        // when maxLines is 5 or more.
        if (maxLines < 5 && hero.startScreen.selectedRow >= maxLines) {
            hero.startScreen.selectedRow = maxLines - 1;
        }

        if (hero.startScreen.selectedRow > maxLines) {
            hero.startScreen.selectedRow = maxLines;
            hero.startScreen.listOffset++;
            if (mainList.length - maxLines == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        int endIndex = hero.startScreen.listOffset + 5 > mainList.length ? mainList.length : hero.startScreen.listOffset + maxLines + 1;

        for (int i = hero.startScreen.listOffset, row = 0; i < endIndex; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == row) {
                // This list highlights with dialogBox3 instead of dialogBox2.
                g.drawImage(hero.startScreen.dialogBox3, 9, 60 + row * 22, 20);
            }

            g.drawString(mainList[i], x1, y1 + 4 + row * lineSpacing, 20);
            // The second column is placed 110 px right of the first.
            g.drawString(subList[i], x1 + 110, y1 + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("查看详细信息请按8键", footerX, 185, 20);
    }

    // 绘制两列数据列表
    final void drawTwoColumnRows(String title, int titleX, int titleY,
            String column1, String column2, int x1, int y1, String[][] dataRows, int footerX,
            Graphics g, int lineSpacing, int maxVisibleRows) {
        g.setColor(0, 0, 0);
        g.drawString(column1, 18, 42, 20);
        g.drawString(column2, 120, 42, 20);
        g.drawString(title, titleX, titleY, 20);

        int numRows = dataRows.length;

        // Keeps the cursor on a real row when the list is shorter than the window; with 3 rows,
        // selectedRow 4 becomes 2.
        if (hero.startScreen.selectedRow > numRows - 1) {
            hero.startScreen.selectedRow = numRows - 1;
        }
        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }

        // The bound here checks the full window size. With 3 rows and maxVisibleRows 4, 0 + 5 > 3
        // gives 3; with 10 rows at offset 5, 5 + 5 > 10 is false, so the end is 10.
        int endIndex = hero.startScreen.listOffset + maxVisibleRows + 1 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;

        for (int i = hero.startScreen.listOffset, rowIndex = 0; i < endIndex; i++, rowIndex++) {
            if (hero.startScreen.selectedRow == rowIndex) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == rowIndex) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + rowIndex * 22, 20);
            }

            g.drawString(dataRows[i][1], x1, y1 + 4 + rowIndex * lineSpacing, 20);
            // Column 2 is placed 120 px right of column 1.
            g.drawString(dataRows[i][2], x1 + 120, y1 + 4 + rowIndex * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("查看详细信息请按8键", footerX, 185, 20);
    }

    // 绘制两列数据列表，footerMode 为 0 时显示底部提示
    final void drawTwoColumnRowsOpt(String title, int titleX, int titleY,
            String column1, String column2, int x1, int y1, String[][] dataRows, int footerX,
            Graphics g, int lineSpacing, int maxVisibleRows, int footerMode) {
        g.setColor(0, 0, 0);
        g.drawString(column1, 18, 42, 20);
        // This variant places the second header at x 105 and the second data column at x1 + 110.
        g.drawString(column2, 105, 42, 20);
        g.drawString(title, titleX, titleY, 20);

        int numRows = dataRows.length;
        if (hero.startScreen.selectedRow > numRows - 1) {
            hero.startScreen.selectedRow = numRows - 1;
        }
        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }

        int endIndex = hero.startScreen.listOffset + maxVisibleRows + 1 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;

        for (int i = hero.startScreen.listOffset, rowIndex = 0; i < endIndex; i++, rowIndex++) {
            if (hero.startScreen.selectedRow == rowIndex) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }
            if (hero.startScreen.selectedRow == rowIndex) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + rowIndex * 22, 20);
            }
            g.drawString(dataRows[i][1], x1, y1 + 4 + rowIndex * lineSpacing, 20);
            g.drawString(dataRows[i][2], x1 + 110, y1 + 4 + rowIndex * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        // The hint is drawn only for footerMode 0; other values leave the footer blank.
        if (footerMode == 0) {
            g.drawString("查看详细信息请按8键", footerX, 185, 20);
        }
    }

    /**
     * Single-column variant: two headers are drawn, but each row shows only dataRows[i][1]. The
     * key hint depends on showFooter.
     */
    final void drawTwoColumnRowsFlag(String title, int titleX, int titleY,
            String column1, String column2, int x1, int y1, String[][] dataRows, int footerX,
            Graphics g, int lineSpacing, int maxVisibleRows, boolean showFooter) {
        g.setColor(0, 0, 0);
        g.drawString(column1, 18, 42, 20);
        g.drawString(column2, 90, 42, 20);
        g.drawString(title, titleX, titleY, 20);

        // Unlike drawTwoColumnRows, selectedRow is not first limited to dataRows.length - 1.
        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }

        int endIndex = hero.startScreen.listOffset + maxVisibleRows + 1 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;

        for (int i = hero.startScreen.listOffset, rowIndex = 0; i < endIndex; i++, rowIndex++) {
            if (hero.startScreen.selectedRow == rowIndex) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == rowIndex) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + rowIndex * 22, 20);
            }
            g.drawString(dataRows[i][1], x1, y1 + 4 + rowIndex * lineSpacing, 20);
        }
        if (showFooter) {
            g.setColor(100, 100, 100);
            g.drawString("查看详细信息请按8键", footerX, 185, 20);
        }
    }

    // 绘制带底部按钮栏的列表面板
    final void drawCityPanel(String title, String label1, String label2, String label3,
            String[][] contents, Graphics g, int mode) {
        // The menu image fills the screen before anything else is drawn. The title uses anchor 17,
        // HCENTER|TOP, so it is centred on x 88, half of 176.
        g.drawImage(hero.startScreen.menuImage, 0, 0, 20);
        //标题
        g.setClip(2, 17, 172, 25);
        g.setColor(249, 165, 0);
        g.drawString(title, 88, 19, 17);
        //文本
        g.setClip(41, 47, 170, 143);
        // mode picks the x, column and colour rule. Modes 0 and 4 show column 2 with column 1 at x
        // 118, mode 1 shows column 2, mode 2 shows column 1 with gender colours, and mode 3 shows
        // column 0. Any other mode draws no rows.
        switch (mode) {
            case 0:
            case 4:
                hero.renderer.drawRowsWithColors(41, 47, contents, g, hero.startScreen.fontHeight + 2, 2, 1);
                break;
            case 1:
                hero.renderer.drawRowsWithColors(41, 47, contents, g, hero.startScreen.fontHeight + 2, 2, 0);
                break;
            case 2:
                hero.renderer.drawRowsWithColors(64, 47, contents, g, hero.startScreen.fontHeight + 2, 1, 2);
                break;
            case 3:
                hero.renderer.drawRowsWithColors(41, 47, contents, g, hero.startScreen.fontHeight + 2, 0, 3);
                break;
        }
        //底部按钮栏
        g.setClip(0, 175, 176, 33);
        // The badge image forms the bottom bar, and each label below gets its own clip so long
        // text stays inside its own slot.
        g.drawImage(hero.startScreen.badgeImage, 0, 175, 20);
        //1面板
        g.setClip(2, 180, 40, 25);
        g.setColor(0, 0, 0);
        g.drawString(label1, 11, 186, 20);
        //2面板
        g.setClip(43, 180, 89, 25);
        g.setColor(0, 0, 0);
        g.drawString(label2, 64, 186, 20);
        //3面板
        g.setClip(133, 180, 40, 25);
        g.setColor(0, 0, 0);
        g.drawString(label3, 141, 186, 20);
        // This runs after drawRowsWithColors has clamped selectedRow, so the row index is in
        // range. The slide panel shows column 8 for modes 0 and 4 and column 6 for mode 1; other
        // modes show nothing.
        if (hero.startScreen.confirmPending) {
            g.setClip(0, 96, 176, 111);
            switch (mode) {
                case 0:
                case 4:
                    hero.startScreen.drawSlidePanel(1, contents[hero.startScreen.selectedRow][8], g);
                    break;
                case 1:
                    hero.startScreen.drawSlidePanel(1, contents[hero.startScreen.selectedRow][6], g);
                    break;
            }
        }
    }

    // 绘制城市信息简述
    final void drawCityInfo(String[] cityInfo, Graphics g) {
        // Uses indices 0, 2, 3, 6, 8, 9 and 10, so cityInfo needs at least 11 entries.
        if (cityInfo != null) {
            g.drawImage(hero.startScreen.menuImage, 0, 0, 20);
            g.setColor(249, 165, 0);
            g.setClip(0, 0, 176, 208);
            g.drawString(cityInfo[0], 60, 16, 20);
            g.drawString("帮派名称:" + cityInfo[6], 18, 42, 20);
            g.drawString("城主：" + cityInfo[2], 18, 60, 20);
            g.drawString("税率：" + cityInfo[3] + " 租金：" + cityInfo[9], 18, 78, 20);
            g.drawString("已经开店的个数：" + cityInfo[10], 18, 96, 20);
            g.drawString("商店个数：" + cityInfo[8], 18, 114, 20);
        } else {
            // The null branch draws no background and keeps the current colour and clip.
            g.drawString("城池信息为空", 18, 42, 20);
        }
    }

    // 绘制购买商品列表
    final void drawBuyRows(String title, int titleX, int titleY,
            String column1, String column2, String column3, String column4, int detailX, int detailY, int nameX, int listY, int col2X, int col3X,
            String[][] dataRows, int[][] numbers, Graphics g, int lineSpacing, int maxRows) {
        g.setColor(0, 0, 0);
        // Title and headers are drawn only when column1..column3 are non-null; column4 is drawn
        // with them unchecked.
        boolean hasHeader = column1 != null && column2 != null && column3 != null;
        if (hasHeader) {
            g.drawString(title, titleX, titleY, 20);
            g.setClip(12, 42, 150, 128);
            g.drawString(column1, 18, 42, 20);
            g.drawString(column2, 80, 42, 20);
            g.drawString(column3, 125, 42, 20);
            g.drawString(column4, 18, 153, 20);
        }

        if (hero.startScreen.selectedRow > maxRows) {
            hero.startScreen.selectedRow = maxRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        final int visibleEnd = hero.startScreen.listOffset + 5 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxRows + 1;
        int row = 0;
        for (int i = hero.startScreen.listOffset; i < visibleEnd; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(0, 0, 0);
                // The detail value is numbers[i][3], while the second column shows numbers[i][1]
                // and the third shows dataRows[i][4].
                g.drawString(String.valueOf(numbers[i][3]), detailX, detailY, 20);
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }
             if (hero.startScreen.selectedRow == row) {
                g.setClip(9, 60 + row * 22, 158, 208);
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }
            g.drawString(dataRows[i][1], nameX, listY + 4 + row * lineSpacing, 20);
            g.drawString(String.valueOf(numbers[i][1]), col2X, listY + 4 + row * lineSpacing, 20);
            g.drawString(String.valueOf(dataRows[i][4]), col3X, listY + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("查看详细信息请按8键", 31, 185, 20);
    }

    // 绘制翻页列表
    final void drawHintRows(String title, int titleX, int titleY,
            String column1, String column2, int x1, int y1, String[][] dataRows, int footerX,
            Graphics g, int lineSpacing, int maxVisibleRows) {
        g.setColor(0, 0, 0);
        g.drawString(column1, 18, 42, 20);
        g.drawString(column2, 120, 42, 20);
        g.drawString(title, titleX, titleY, 20);

        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        // The window ends at dataRows.length when fewer than five rows remain from listOffset, as
        // in the tables above.
        int endIndex = hero.startScreen.listOffset + 5 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;

        for (int i = hero.startScreen.listOffset, row = 0; i < endIndex; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == row) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }

            g.drawString(dataRows[i][1], x1, y1 + 4 + row * lineSpacing, 20);
            // Shows columns 1 and 5, with the second placed 102 px to the right.
            g.drawString(dataRows[i][5], x1 + 102, y1 + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("请按左右方向键翻页", footerX, 185, 20);
    }

    // 绘制带金钱显示的列表
     final void drawStockRows(String title, int titleX, int titleY,
			String column1, String column2, String column3, String column4, int detailX, int detailY, int nameX, int listY, int col2X, int col3X, String[][] dataRows, int[][] numbers, Graphics g, int lineSpacing, int maxRows)
		{
			g.setColor(0, 0, 0);
			// Same header check as drawBuyRows, but the gold line is added without setting a clip
			// first.
			boolean hasHeader = (column1 != null) && (column2 != null) && (column3 != null);
			if (hasHeader)
			{
				
				g.drawString(title, titleX, titleY, 20);
				g.drawString(column1, 18, 42, 20);
				g.drawString(column2, 80, 42, 20);
				g.drawString(column3, 125, 42, 20);
                g.drawString(column4,18,153, 20);
            // The icon is cached in moneyIcon, shared with drawShopRowsWithMoney.
            if (moneyIcon == null) {
						 try {
							 moneyIcon= Image.createImage("/image/Money.png");
							 } catch (Exception ee) {
							 ee.printStackTrace();
							 }
             }
             g.drawImage(moneyIcon, 84,16,20);
            g.drawString(String.valueOf(hero.startScreen.gold),117,16, 20);
		
			}
			if (hero.startScreen.selectedRow > maxRows)
			{
				hero.startScreen.selectedRow = maxRows;
				hero.startScreen.listOffset++;
				if (dataRows.length - maxRows == hero.startScreen.listOffset)
				{
					hero.startScreen.listOffset--;
				}
			} else if (hero.startScreen.selectedRow < 0)
			{
				hero.startScreen.selectedRow = 0;
				hero.startScreen.listOffset--;
				if (hero.startScreen.listOffset < 0)
				{
					hero.startScreen.listOffset++;
				}
			}
			int endIndex = (hero.startScreen.listOffset + 5 > dataRows.length) ? dataRows.length : (hero.startScreen.listOffset + maxRows + 1);
			int row = 0;
			for (int i = hero.startScreen.listOffset; i < endIndex; i++, row++)
			{
				if (hero.startScreen.selectedRow == row)
				{
                    g.setColor(0, 0, 0);
					// Column 2 is shown as raw text here, not divided by 10.
					g.drawString(dataRows[i][2], detailX, detailY, 20);
					g.setColor(255, 0, 0);
                    
				} else
				{
					g.setColor(100, 100, 100);
				}
					if (hero.startScreen.selectedRow == row) {
						g.setClip(9, 60 + row * 22, 158, 208);
                        g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
                        }
				g.drawString(dataRows[i][1], nameX, listY + 4 + row * lineSpacing, 20);
				g.drawString(String.valueOf(numbers[i][1]), col2X, listY + 4 + row * lineSpacing, 20);
				// Both number columns come from numbers: index 1 in the second column and index 3
				// in the third.
				g.drawString(String.valueOf(numbers[i][3]), col3X, listY + 4 + row * lineSpacing, 20);
			}
            g.setColor(100, 100, 100);
			g.drawString("查看详细信息请按8键", 31, 185, 20);
		}

    // 绘制可左右翻页的两列列表
    final void drawPagedHints(String title, int titleX, int titleY,
            String column1, String column2, int x1, int y1, String[][] dataRows, int footerX,
            Graphics g, int lineSpacing, int maxVisibleRows) {
        g.setColor(0, 0, 0);
        g.drawString(column1, 18, 42, 20);
        g.drawString(column2, 120, 42, 20);
        g.drawString(title, titleX, titleY, 20);

        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        int endIndex = hero.startScreen.listOffset + 5 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;

        for (int i = hero.startScreen.listOffset, row = 0; i < endIndex; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == row) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }

            // Same layout as drawHintRows, but shows columns 2 and 3.
            g.drawString(dataRows[i][2], x1, y1 + 4 + row * lineSpacing, 20);
            g.drawString(dataRows[i][3], x1 + 102, y1 + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("请按左右方向键翻页", footerX, 185, 20);
    }

    // 绘制单列数据列表
    final void drawOneColumnRows(String title, int titleX, int titleY,
            String column1, int x1, int y1, String[][] dataRows, int footerX,
            Graphics g, int lineSpacing, int maxVisibleRows) {
        g.setColor(0, 0, 0);
        g.drawString(column1, 64, 42, 20);
        // The two bottom labels are fixed text at y 153, not parameters.
        g.drawString("合成", 18, 153, 20);
        g.drawString("返回", 130, 153, 20);
        g.drawString(title, titleX, titleY, 20);

        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }
        int endIndex = hero.startScreen.listOffset + 5 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;
        for (int i = hero.startScreen.listOffset, row = 0; i < endIndex; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }

            if (hero.startScreen.selectedRow == row) {
                g.drawImage(hero.startScreen.dialogBox2, 9, 60 + row * 22, 20);
            }

            // Only dataRows[i][1] is shown, at x1.
            g.drawString(dataRows[i][1], x1, y1 + 4 + row * lineSpacing, 20);
        }
        g.setColor(100, 100, 100);
        g.drawString("查看详细信息请按8键", footerX, 185, 20);
    }

    // 绘制滚动文本列表
    final void drawScrollTextList(int x, int y, String[] texts, Graphics g, int lineHeight) {
        // This clamps negative values to 0; the next check clamps values above texts.length - 1.
        if (-hero.startScreen.selectedRow > 0) {
            hero.startScreen.selectedRow = 0;
        }
        // For an empty array, selectedRow ends at -1 and the loop draws nothing.
        if (-hero.startScreen.selectedRow < -(texts.length - 1)) {
            hero.startScreen.selectedRow = texts.length - 1;
        }
        for (int i = 0; i < texts.length; i++) {
            // Every text is drawn, shifted up by selectedRow lines so the selected one lands at y.
            // With lineHeight 14 and selectedRow 2, text 0 is drawn at y - 28, and the caller's
            // clip hides what falls outside.
            g.drawString(texts[i], x, (i - hero.startScreen.selectedRow) * lineHeight + y, 20);
        }
    }

    // 绘制可选列表
    final void drawSelectableList(int x, int y, String[] items, Graphics g, int lineHeight) {
        if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
        } else if (hero.startScreen.selectedRow > items.length - 1) {
            hero.startScreen.selectedRow = items.length - 1;
        }
        // There is no scrolling: every item is drawn at a fixed position, the selected one in
        // white and the rest in orange.
        for (int i = 0; i < items.length; i++) {
            if (hero.startScreen.selectedRow == i) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(249, 165, 0);
            }
            g.drawString(items[i], x, y + i * lineHeight, 20);
        }
    }

    // 绘制带滚动偏移的单列列表，visibleRows 为可见行数
    final void drawScrollingList(int x, int y, String[] items, Graphics g, int fontHeight, int visibleRows) {
        // Here visibleRows is a row count, so the window row runs 0..visibleRows - 1 and the
        // offset is capped at items.length - visibleRows, or 0 for a list shorter than the window.
        if (hero.startScreen.selectedRow > visibleRows - 1) {
            hero.startScreen.selectedRow = visibleRows - 1;
            hero.startScreen.listOffset++;
            if (hero.startScreen.listOffset > items.length - visibleRows) {
                hero.startScreen.listOffset = Math.max(items.length - visibleRows, 0);
            }
        }
        if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset = 0;
            }
        }
        // Items run from listOffset to the end of the array with no upper bound, so rows past the
        // window rely on the clip. With 10 items and visibleRows 4, listOffset stays within 0..6.
        for (int i = hero.startScreen.listOffset, row = 0; i < items.length; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(255, 0, 0);
            } else {
                g.setColor(100, 100, 100);
            }
            g.drawString(items[i], x, y + row * (fontHeight + 2), 20);
        }
    }

    // 绘制带颜色标记的多列列表
    final void drawRowsWithColors(int x, int y, String[][] dataRows, Graphics g, int lineSpacing, int columnIndex, int colorMode) {
        // This clamps selectedRow into 0..dataRows.length - 1. The rows are then shifted so the
        // selected one sits at y, as in drawScrollTextList.
        if (-hero.startScreen.selectedRow > 0) {
            hero.startScreen.selectedRow = 0;
        }
        if (-hero.startScreen.selectedRow < -(dataRows.length - 1)) {
            hero.startScreen.selectedRow = dataRows.length - 1;
        }

        for (int i = 0; i < dataRows.length; i++) {
            if (hero.startScreen.selectedRow == i) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(249, 165, 0);
                // Gender colouring applies only to unselected rows in colorMode 2 and reads column
                // 2, so that column must be non-null in every row.
                if (colorMode == 2) {
                    if (dataRows[i][2].equals("男")) {
                        g.setColor(0, 0, 255);
                    } else if (dataRows[i][2].equals("女")) {
                        g.setColor(255, 0, 0);
                    }
                }
            }
            if (colorMode != 9) {
                g.drawString(dataRows[i][columnIndex], x, (i - hero.startScreen.selectedRow) * lineSpacing + y, 20);
            }
            // colorMode 9 adds a label only to rows 0 and 1; later rows draw an empty string.
            if (colorMode == 9) {
                String text = "";
                if (i == 0) {
                    text = "防具：" + dataRows[i][columnIndex];
                } else if (i == 1) {
                    text = "武器：" + dataRows[i][columnIndex];
                }
                g.drawString(text, x, (i - hero.startScreen.selectedRow) * lineSpacing + y, 20);
            }
            // colorMode 1 adds column 1 as a second column at x 118, after the main column has
            // been drawn.
            if (colorMode == 1) {
                g.drawString(dataRows[i][1], 118, (i - hero.startScreen.selectedRow) * lineSpacing + y, 20);
            }
        }
    }

    // 绘制编号列表
    final void drawNumberedItems(int x, int y, String[][] dataRows, Graphics g, int lineSpacing) {
        // cursorBlink serves as the cursor and npcIndex as the row count here, so dataRows needs
        // at least npcIndex rows.
        if (-hero.startScreen.cursorBlink > 0) {
            hero.startScreen.cursorBlink = 0;
        }
        if (-hero.startScreen.cursorBlink < -(hero.startScreen.npcIndex - 1)) {
            hero.startScreen.cursorBlink = hero.startScreen.npcIndex - 1;
        }
        for (int i = 0; i < hero.startScreen.npcIndex; i++) {
            if (hero.startScreen.cursorBlink == i) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(249, 165, 0);
            }
            // Rows stay at fixed positions; the cursor only changes the colour.
            g.drawString(dataRows[i][1], x, i * lineSpacing + y, 20);
        }
    }

    // 绘制队伍成员列表
    final void drawTeamMembers(int x, int y, String[][] dataRows, Graphics g, int lineSpacing) {
        // The clip is set to the member panel before drawing.
        g.setClip(80, 25, 88, 135);
        if (hero.startScreen.cursorBlink < 0) {
            hero.startScreen.cursorBlink = 0;
        }
        if (hero.startScreen.cursorBlink > dataRows.length - 1) {
            hero.startScreen.cursorBlink = dataRows.length - 1;
        }

        for (int i = 0; i < dataRows.length; i++) {
            if (hero.startScreen.cursorBlink == i) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(249, 165, 0);
            }
            // Row 0 gets the first label; every later row gets the second.
            String label = (i == 0) ? "队长：" : "队员：";
            // dataRows only sets the row count, while names come from teamMembers, where a first
            // column of "no" marks an empty slot. teamMembers needs at least as many rows as dataRows.
            String name = !hero.startScreen.teamMembers[i][0].equals("no") ? hero.startScreen.teamMembers[i][2] : "无队员";
            // Rows are lineSpacing + 2 apart.
            g.drawString(label + name, x, y + i * (lineSpacing + 2), 20);
        }
    }

    // 绘制自动换行的详细信息
    final void drawWrappedDetail(String prefix, String[][] dataRows, Graphics g, Font font, int column) {
        // Text is wrapped to about 85 px and starts at x 78. Each new line is 16 px lower, and
        // there is a 5 px gap between rows.
        int startX = 78;
        int yOffset = 25;
        int lineCount = 0;
        int maxWidth = 85;
        if (-hero.startScreen.selectedRow > 0) {
            hero.startScreen.selectedRow = 0;
        }
        if (-hero.startScreen.selectedRow < -(dataRows.length - 1)) {
            hero.startScreen.selectedRow = dataRows.length - 1;
        }
        // Drawing starts at the selected row, so earlier rows are not shown and the selected one
        // is at the top.
        for (int i = hero.startScreen.selectedRow; i < dataRows.length; i++) {
            if (hero.startScreen.selectedRow == i) {
                // The prefix line for the selected row goes in the bottom strip under its own
                // clip. That clip is then replaced below.
                if (prefix != "") {
                    g.setColor(0, 0, 0);
                    g.setClip(24, 185, 130, 12);
                    g.drawString(prefix + dataRows[i][1], 24, 185, 20);
                }
                g.setColor(255, 255, 255);
            } else {
                g.setColor(249, 165, 0);
            }
            g.setClip(78, 25, 98, 116);
            int lineWidth = 0;
            String text = dataRows[i][column];
            int lineOffset = 0;
            for (int j = 0; j < text.length(); j++) {
                char ch = text.charAt(j);
                int width = font.charWidth(ch);
                lineWidth += width;
                // The line breaks once the running width reaches 85. The character that hit the
                // limit starts the next line, and the counter restarts at 0.
                if (lineWidth >= maxWidth) {
                    g.drawString(text.substring(lineOffset, j), startX, yOffset + lineCount * 16, 20);
                    yOffset += 16;
                    lineOffset = j;
                    lineWidth = 0;
                }
                // The last character flushes the remaining text; an empty string draws nothing but
                // still takes a row slot.
                if (j >= text.length() - 1) {
                    g.drawString(text.substring(lineOffset, text.length()), startX, yOffset + lineCount * 16, 20);
                }
            }
            // Rows advance through both lineCount * 16 and yOffset. If the first row wraps once,
            // its lines sit at 25 and 41, and the next row starts at 46 + 16 = 62.
            lineCount++;
            yOffset += 5;
        }
    }

    // 绘制带样式的标签框
    static void drawLabelBox(int width, int height, String text, int x, Graphics g, int xOffset, int yOffset) {
        g.setClip(0, 168, 176, 33);
        // The clip in force for the text is the second one: width by height + 5, starting 2 px
        // above yOffset.
        g.setClip(xOffset, yOffset - 2, width, height + 5);
        g.setColor(0, 0, 0);
        g.drawString(text, x, yOffset, 20);
    }

    // 文本自动换行
    final String[] wrapText(String text, int margin, int maxWidth) {
        // The first pass only counts lines so the array can be sized. The second pass repeats the
        // same width rule to fill it, so the two counts match.
        int lineWidth = 0;
        int lineCount = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int width = hero.startScreen.font.charWidth(ch);
            lineWidth += width;
            // A break happens when the width exceeds maxWidth - margin. With maxWidth 150, margin
            // 10 and 12 px characters, the 12th character makes 144 > 140, so the first line holds
            // 11 characters.
            if (lineWidth > maxWidth - margin) {
                lineCount++;
                lineWidth = 0;
            }
            if (i >= text.length() - 1) {
                lineCount++;
                lineWidth = 0;
            }
        }
        // An empty text gives a zero-length array, since neither pass enters its loop.
        lines = new String[lineCount];
        lineWidth = 0;
        int lineOffset = 0;
        int lineIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int width = hero.startScreen.font.charWidth(ch);
            lineWidth += width;
            if (lineWidth > maxWidth - margin) {
                // The character at i, which crossed the limit, begins the next line.
                lines[lineIndex] = text.substring(lineOffset, i);
                lineIndex++;
                lineOffset = i;
                lineWidth = 0;
            }
            if (i >= text.length() - 1) {
                // The tail after the last break becomes the final line.
                lines[lineIndex] = text.substring(lineOffset, text.length());
                lineIndex++;
                lineWidth = 0;
            }
        }
        return lines;
    }

    // mode 为 1 时绘制 rows 的第4列，否则绘制 items
    final void drawMixedList(int mode, int x, int y, String[] items, String[][] rows, Graphics g, int lineSpacing, int maxIndex) {
        // The helper applies the scroll rule before the loop reads listOffset and selectedRow.
        // mode 1 sizes the window by rows, any other mode by items.
        int endIndex = mode == 1 ? countVisibleRows(rows, maxIndex) : countVisibleItems(items, maxIndex);
        for (int i = hero.startScreen.listOffset, row = 0; i < endIndex; i++, row++) {
            if (hero.startScreen.selectedRow == row) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(249, 165, 0);
            }
            // rows[i][3] is the fourth column, matching the method's description.
            String text = mode == 1 ? rows[i][3] : items[i];
            g.drawString(text, x, y + 4 + row * lineSpacing, 20);
        }
    }

    // 处理滚动并返回可见行的结束下标
    private int countVisibleRows(String[][] dataRows, int maxVisibleRows) {
        int endIndex = 0;

        // Same scroll rule as the table methods: listOffset stops at dataRows.length -
        // maxVisibleRows - 1.
        if (hero.startScreen.selectedRow > maxVisibleRows) {
            hero.startScreen.selectedRow = maxVisibleRows;
            hero.startScreen.listOffset++;
            if (dataRows.length - maxVisibleRows == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }

        // The result is the exclusive end index for the draw loop, using the same five-row check
        // as the tables.
        endIndex = hero.startScreen.listOffset + 5 > dataRows.length ? dataRows.length : hero.startScreen.listOffset + maxVisibleRows + 1;
        return endIndex;
    }

    // 处理滚动并返回可见项的结束下标
    private int countVisibleItems(String[] stringArray, int maxNumItems) {
        int endIndex = 0;

        // Same as countVisibleRows, but for a flat String array.
        if (hero.startScreen.selectedRow > maxNumItems) {
            hero.startScreen.selectedRow = maxNumItems;
            hero.startScreen.listOffset++;
            if (stringArray.length - maxNumItems == hero.startScreen.listOffset) {
                hero.startScreen.listOffset--;
            }
        } else if (hero.startScreen.selectedRow < 0) {
            hero.startScreen.selectedRow = 0;
            hero.startScreen.listOffset--;
            if (hero.startScreen.listOffset < 0) {
                hero.startScreen.listOffset++;
            }
        }

        endIndex = hero.startScreen.listOffset + 5 > stringArray.length ? stringArray.length : hero.startScreen.listOffset + maxNumItems + 1;
        return endIndex;
    }
}
