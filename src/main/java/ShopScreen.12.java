import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

final class ShopScreen implements CommandListener {
    Hero hero;
    private int npcType;
    private int state = 0;
    private int previousState = 0;
    private int pendingRequest = 0;
    private Form form = null;
    private String inputText = null;
    private int dialogType = 0;
    private int inputValue = 0;
    private boolean busy = false;
    private int visibleRows = 0;
    private String[] options = null;
    private int optionIndex = 0;
    private String message = null;
    private String[] menuItems = null;
    private int selection = 0;
    private int pageCount = 1;
    private int pageIndex = 0;
    private int scrollOffset = 0;
    private int[][] buyCounts = (int[][])null;
    private int[][] sellCounts = (int[][])null;
    private int[][] depositCounts = (int[][])null;
    private int storedCount = 0;
    private String uploadString = null;
    private int totalPrice = 0;
    private String[] itemNames = null;
    private String[][] storedItems = (String[][])null;
    private String[][] bagItems = (String[][])null;
    private int amount = 0;
    private int price = 0;
    private int quantity = 0;
    private String hint = null;
    private String taskMessage = "";
    private String[][] tasks = (String[][])null;
    private int taskCount = 0;
    private String confirmText = null;
    String[] taskInfo = null;

    // Key handling for the guild collector: items from the bag are handed in and cannot be taken back.
    private void handleCollectorKey(int key) {
      switch(key) {
      case -7:
        switch(this.state) {
        case 0:
        case 1:
        case 2:
        case 10:
        case 41:
          this.closeCollector();
          break;
        case 3:
          // Leaving the item list resets the cursor to the first row before going back to the
          // menu.
          this.hero.startScreen.comboCount = 0;
          this.hero.startScreen.actionCount = 0;
          this.menuItems = new String[]{"收集箱"};
          this.state = 2;
          break;
        case 4:
        case 31:
          this.state = 3;
          break;
        default:
          break;
        }
        break;
      case -5:
      case 53:
        // Each confirm key resets the text scroll, so the next message is shown from its first
        // row.
        this.hero.startScreen.cursorRow = 0;
        this.hero.startScreen.frameCount = 0;
        String goods;
        switch(this.state) {
        case 0:
          this.message = "我这里只是收集有价值的物品！你可以考虑好了，交给我就再也拿不回去了！";
          this.state = 1;
          break;
        case 1:
          // Only a player with a guild rank above 0 may fetch the bag; the request itself runs
          // later from pendingRequest.
          if(this.hero.startScreen.guildRank > 0) {
            this.pendingRequest = 1;
          } else {
            this.message = "你还没有加入帮派呢！以后再说吧！";
            this.state = 10;
          }
          break;
        case 2:
          // The bag is loaded only when the selection is on the first row, the single "收集箱" entry.
          if(this.hero.startScreen.comboCount + this.hero.startScreen.actionCount == 0) {
            if(this.bagItems != null) {
              this.hero.startScreen.actionCount = 0;
              this.hero.startScreen.comboCount = 0;
              this.state = 3;
              this.depositCounts = (int[][])null;
              // The counts are built fresh from the bag and the stored items each time the list is
              // opened, so earlier choices are dropped.
              this.depositCounts = this.mergeItemCounts(this.bagItems, this.storedItems);
              // With no stored items the stored count is 0.
              this.storedCount = this.storedItems != null?this.storedItems.length:0;
              // At most 3 rows are visible; for example 5 bag rows give 3, and 3 bag rows give 2.
              if(this.bagItems.length - 1 > 3) {
                this.visibleRows = 3;
              } else {
                this.visibleRows = this.bagItems.length - 1;
              }
            } else {
              this.message = "背包没有任何价值的物品！";
              this.state = 10;
            }
          }
          break;
        case 3:
          this.dialogType = 2;
          this.state = 4;
          this.hero.startScreen.actionCount = 0;
          this.hero.startScreen.comboCount = 0;
          this.confirmText = "是否要放入这些物品？";
          break;
        case 4:
          // In the confirm dialog, option 0 sends the items and option 1 goes back to the list;
          // other values do nothing.
          if(this.hero.startScreen.actionCount == 0) {
            goods = "";
            int goodsCount = 0;

            // Each chosen item becomes "ok*02*id*count", entries joined by '#'.
            for(int index = 0; index < this.depositCounts.length; ++index) {
              // Only rows with a nonzero chosen count are sent; column 0 is the item id and column
              // 1 the count.
              if(this.depositCounts[index][1] != 0) {
                // The '#' separator goes only between entries, so the first entry has no leading
                // '#'.
                goods = goods.equals("")?goods + "ok*02*":goods + "#ok*02*";
                goods = goods + this.depositCounts[index][0] + "*" + this.depositCounts[index][1];
                ++goodsCount;
              }
            }

            System.out.println("buy goods_String :::" + goods);
            // With nothing chosen, no request is made and the message returns to the list on the
            // next key.
            if(goodsCount == 0) {
              this.message = "你没有放入任何物品！";
              this.state = 31;
            } else {
              // The count is padded to two digits, so three chosen items give
              // "ok#03#ok*02*12*5#ok*02*7*1#..." while twelve give "ok#12#..."; a hundred or more
              // would give three digits.
              this.uploadString = goodsCount < 10?"ok#0" + goodsCount + "#" + goods:"ok#" + goodsCount + "#" + goods;
              this.pendingRequest = 2;
            }

            System.out.println("upStr ::" + this.uploadString);
          } else if(this.hero.startScreen.actionCount == 1) {
            this.state = 3;
          }
          break;
        case 10:
        case 41:
          this.closeCollector();
          break;
        case 31:
          this.state = 3;
          break;
        default:
          break;
        }
        break;
      case -4:
        if(this.state == 3) {
          // Rows of depositCounts run in step with bagItems, indexed by comboCount + actionCount;
          // the chosen count rises only while it is below the count in field 4 of that bag row.
          if(this.depositCounts[this.hero.startScreen.comboCount + this.hero.startScreen.actionCount][1] < Integer.parseInt(this.bagItems[this.hero.startScreen.comboCount + this.hero.startScreen.actionCount][4])) {
            ++this.depositCounts[this.hero.startScreen.comboCount + this.hero.startScreen.actionCount][1];
          }
        }
        break;
      case -3:
        if(this.state == 3) {
          // The chosen count never drops below zero, so it stays between 0 and the bag count.
          if(this.depositCounts[this.hero.startScreen.comboCount + this.hero.startScreen.actionCount][1] > 0) {
            --this.depositCounts[this.hero.startScreen.comboCount + this.hero.startScreen.actionCount][1];
          }
        }
        break;
      case -2:
        switch(this.state) {
        case 0:
        case 1:
        case 41:
          this.hero.startScreen.cursorRow++;
          break;
        case 3:
        case 4:
          this.hero.startScreen.actionCount++;
        }
        break;
      case -1:
        switch(this.state) {
        case 0:
        case 1:
        case 41:
          this.hero.startScreen.cursorRow--;
          break;
        case 3:
        case 4:
          this.hero.startScreen.actionCount--;
        }
        break;
      case 56:
        this.hero.startScreen.frameCount = 0;
        this.hero.startScreen.cursorRow = 0;
        switch(this.state) {
        case 3:
          // Field 3 of the highlighted bag row is shown as its details; any confirm key then
          // returns to the list.
          this.message = this.bagItems[this.hero.startScreen.comboCount + this.hero.startScreen.actionCount][3];
          this.state = 31;
          break;
        default:
          break;
        }
        break;
      default:
        break;
      }

    }

    private void closeCollector() {
      this.pendingRequest = 0;
      // State 110 marks the screen as closed, and all lists are dropped before switching to screen
      // 8 with cityMode 1.
      this.state = 110;
      this.message = null;
      this.menuItems = null;
      this.bagItems = (String[][])null;
      this.storedItems = (String[][])null;
      this.options = null;
      this.hero.startScreen.cityMode = 1;
      this.hero.switchScreen(8);
    }

    private void runCollectorRequest() {
      switch(this.pendingRequest) {
      case 1: {
        String result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|03|11|0|ok@01@3", "hero2", "goods_pro", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
        System.out.println("rs:" + result);
        if(result != null) {
          if(result.startsWith("ok")) {
            String[] sections = ServerLink.splitString(result, '\u00a7');
            // If the first section does not start with "ok", the bag counts as empty and the next
            // confirm reports that.
            if(sections[0].startsWith("ok")) {
              String[] entries = ServerLink.splitString(sections[0], '#');
              this.bagItems = (String[][])null;
              // Each row is replaced by the split result, so a row's length comes from the reply,
              // not from the preallocated 5.
              this.bagItems = new String[entries.length][5];

              for(int index = 0; index < entries.length; ++index) {
                this.bagItems[index] = ServerLink.splitString(entries[index], '|');
              }
            } else {
              this.bagItems = (String[][])null;
            }

            // The menu is shown whether or not the bag held anything.
            this.menuItems = new String[]{"收集箱"};
            this.state = 2;
          } else if(result.startsWith("no")) {
            this.state = 10;
            // The message is the reply text after its first six characters.
            this.message = result.substring(6, result.length());
          }
        } else {
          this.message = "网络连接出错！";
          this.state = 10;
        }
        break;
      }
      case 2: {
        String result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|02|" + this.uploadString + "|" + this.hero.startScreen.guildRank, "hero2", "unloaGoods", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
        if(result != null) {
          if(result.startsWith("ok")) {
            this.message = result.substring(6, result.length());
            this.state = 41;
          } else if(result.startsWith("no")) {
            this.message = result.substring(6, result.length());
            this.state = 41;
          }
        } else {
          this.message = "网络连接出错！";
          this.state = 10;
        }
        break;
      }
      default:
        break;
      }

      // The request is cleared after every outcome, so each key starts at most one request.
      this.pendingRequest = 0;
    }

    private void paintGuildTask(Graphics g) {
      switch(this.state) {
      case 0:
      case 2:
      case 3:
      case 6:
      case 99:
        this.hero.startScreen.drawBackground(g);
        this.hero.startScreen.drawMessage(1, this.message, g);
        break;
      case 1:
        this.hero.startScreen.drawBackground(g);
        this.hero.startScreen.drawMenu(1, 56, this.menuItems, g);
        break;
      case 4:
        if(this.tasks != null) {
          this.hero.startScreen.drawPanel(g);
          // The clip is reset to the whole 176×220 area before the table is drawn.
          g.setClip(0, 0, 176, 220);
          this.hero.listView.drawTable("已经接手的任务:", 18, 13, "请选择", "", 18, 58, this.tasks, 18, g, this.hero.startScreen.listOffset + 4, 4, true);
        }
        break;
      case 5:
        this.hero.startScreen.drawBackground(g);
        this.hero.startScreen.drawMessage(1, this.taskMessage, g);
        break;
      default:
        break;
      }
    }

    private void handleGuildTaskKey(int key) {
      switch(key) {
      case -7:
        this.closeTaskScreen();
        break;
      case -5:
      case 53:
        if(this.state == 0) {
          this.menuItems = new String[]{"接受任务", "完成任务"};
          this.state = 1;
        } else if(this.state == 1) {
          if(this.hero.startScreen.actionCount == 0) {
            // Only the guild leader may accept a task.
            if(this.hero.startScreen.guildLeader == 1) {
              this.pendingRequest = 1;
            } else {
              this.message = "对不起，你并不是帮主，只能由帮主接受任务.";
              this.state = 99;
            }
          } else if(this.hero.startScreen.actionCount == 1) {
            this.pendingRequest = 3;
          }
        } else if(this.state == 2) {
          this.pendingRequest = 2;
        } else if(this.state == 3) {
          this.closeTaskScreen();
        } else if(this.state == 4) {
          this.pendingRequest = 4;
        }
        break;
      case -2:
        // In states 1 and 4, up and down move the selection; in states 0 and 6 they scroll the
        // text; no bounds are checked here.
        if(this.state != 1 && this.state != 4) {
          if(this.state == 0 || this.state == 1 || this.state == 6) {
            this.hero.startScreen.cursorRow++;
          }
        } else {
          this.hero.startScreen.actionCount++;
        }
        break;
      case -1:
        if(this.state != 1 && this.state != 4) {
          if(this.state == 0 || this.state == 1 || this.state == 6) {
            this.hero.startScreen.cursorRow--;
          }
        } else {
          this.hero.startScreen.actionCount--;
        }
        break;
      case 56:
        if(this.state == 4) {
          // Column 0 of the selected task, field 3 of the server entry, is shown as its details.
          this.taskMessage = this.tasks[this.hero.startScreen.actionCount][0];
          this.state = 5;
        } else if(this.state == 5) {
          this.state = 4;
        }
        break;
      default:
        break;
      }
    }

    private void runTaskRequest() {
      switch(this.pendingRequest) {
      case 1: {
        String result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|02|2|" + this.hero.startScreen.level, "hero2", "getTaskInfo", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey);
        System.out.println("rs:" + result);
        String[] sections;
        if((sections = ServerLink.splitString(result, '\u00a7')) == null) {
          return;
        }

        // A single section is a refusal text; otherwise all sections are kept for the accept
        // request, and section 4 is shown.
        if(sections.length == 1) {
          this.message = sections[0];
          this.state = 99;
        } else {
          this.state = 2;
          this.message = sections[4] + "(按5确定)";
          this.taskInfo = sections;
        }
        break;
      }
      case 2: {
        String[] sections;
        // Task fields 0 to 6 from the earlier reply are sent back joined by '|'.
        this.message = ((sections = ServerLink.splitString(this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|08|2|" + this.taskInfo[0] + "|" + this.taskInfo[1] + "|" + this.taskInfo[2] + "|" + this.taskInfo[3] + "|" + this.taskInfo[4] + "|" + this.taskInfo[5] + "|" + this.taskInfo[6], "hero2", "getTask", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey), '\u00a7')) == null?"数据出错.":sections[0] + "(按5确定)");
        this.state = 3;
        break;
      }
      case 3: {
        String result;
        if((result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|01|2", "hero2", "getTaskList", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey)) != null) {
          if(result.startsWith("ok")) {
            String[] sections = ServerLink.splitString(result, '\u00a7');
            System.out.println("rs:" + result);
            if(sections != null) {
              // "0" means no task was accepted, and "1" means section 1 holds the '|'-separated
              // list.
              if(sections[0].equals("0")) {
                this.message = "对不起，你没有接受任务.(按5确定)";
                this.state = 99;
              } else if(sections[0].equals("1")) {
                String[] entries;
                if((entries = ServerLink.splitString(sections[1], '|')) != null) {
                  this.tasks = new String[entries.length][4];
                  this.taskCount = entries.length;

                  // Server sends the fields of a task in reverse order.
                  for(int index = 0; index < entries.length; ++index) {
                    String[] fields = ServerLink.splitString(entries[index], '*');
                    this.tasks[index][0] = fields[3];
                    this.tasks[index][1] = fields[2];
                    this.tasks[index][2] = fields[1];
                    this.tasks[index][3] = fields[0];
                  }
                }

                // The selection starts on the first task.
                this.hero.startScreen.actionCount = 0;
                this.state = 4;
              }
            }
          } else if(result.startsWith("no")) {
            this.message = result.substring(6, result.length());
            this.state = 99;
          }
        } else {
          this.message = "访问网络出错！";
          this.state = 99;
        }
        break;
      }
      case 4: {
        System.out.println("ondtaf:ok|02|" + this.hero.startScreen.guildRank + "|" + this.tasks[this.hero.startScreen.actionCount][2]);
        String result;
        String[] sections;
        // The task is identified by column 2 of the selected row, which is field 1 of the server
        // entry.
        if((result = this.hero.serverLink.postRequest("ioCent", String.valueOf(this.hero.startScreen.userId), "1", "ok|02|" + this.hero.startScreen.guildRank + "|" + this.tasks[this.hero.startScreen.actionCount][2], "hero2", "checkFaTask", this.hero.startScreen.sessionKey2, this.hero.startScreen.sessionKey)) != null
            && (sections = ServerLink.splitString(result, '\u00a7')) != null && sections.length > 2) {
          // Rewards are applied only when the first section is neither "0" nor "1"; section 2 is
          // shown in every case.
          if(!sections[0].equals("0") && !sections[0].equals("1")) {
            this.taskMessage = sections[2] + "(按返回键确定)";
            if(sections[3] != null) {
              // Rewards: gold|experience|defense|level-up flag|level|max experience
              String[] rewards = ServerLink.splitString(sections[3], '|');
              // Gold, experience and defense are added to, not replaced.
              this.hero.startScreen.gold += Integer.parseInt(rewards[0]);
              this.hero.startScreen.expCurrent += Integer.parseInt(rewards[1]);
              this.hero.startScreen.defense += Integer.parseInt(rewards[2]);
              // The level-up flag "1" also sets inSiege and replaces expMax; the level is always
              // taken from field 4.
              if(rewards[3].equals("1")) {
                this.hero.startScreen.inSiege = true;
                this.hero.startScreen.expMax = Integer.parseInt(rewards[5]);
              }
              this.hero.startScreen.level = Integer.parseInt(rewards[4]);
            }
          } else {
            this.taskMessage = sections[2] + "(按返回键确定)";
          }
        }

        this.hero.startScreen.actionCount = 0;
        // State 6 is entered even when the reply was missing or too short.
        this.state = 6;
        break;
      }
      default:
        return;
      }
      this.pendingRequest = 0;
    }

    private void closeTaskScreen() {
      this.hero.startScreen.actionCount = 0;
      this.message = null;
      this.hero.switchScreen(8);
    }

  protected final void paint(Graphics g) {
    g.setFont(this.hero.startScreen.font);
    try {
      // Nothing is drawn while a request is pending.
      if (this.pendingRequest != 0) {
        return;
      }

      // Painting and key handling must use the same npcType groups, or a screen's keys and drawing
      // will disagree.
      switch (this.npcType) {
        case 1:
        case 2:
        case 3:
        case 4:
          this.paintTrade(g);
          break;
        case 5:
        case 6:
        case 7:
          this.paint2(g);
          break;
        case 8:
        case 9:
        case 10:
          this.paintLearnScreen(g);
          break;
        case 11:
          this.paintList(g);
          break;
        case 12:
          this.paintMenu(g);
          break;
        case 15:
          this.paintGuildTask(g);
          break;
        case 16:
          this.paintMessage(g);
          break;
        case 18:
          this.paintContent(g);
          break;
        case 19:
          this.paintTaskMenu(g);
          break;
        case 20:
          this.paintStorageScreen(g);
          break;
        case 21:
          this.paintMoneyMenu(g);
          break;
        case 22:
        case 23:
        case 26:
        case 150:
          this.paintMenu2(g);
          break;
        case 24:
          this.paintMenu3(g);
          break;
        case 25:
          this.paintNotice(g);
          break;
        case 27:
          this.paintCityView(g);
          break;
        case 28:
          this.paintShopView(g);
          break;
        case 29:
          this.paintPage(g);
          break;
        case 31:
          this.paintPhase(g);
          break;
        case 35:
        case 36:
        case 37:
        case 38:
          this.paintMessage2(g);
          break;
        case 39:
          this.paintNotice2(g);
          break;
        case 40:
          this.paintState2(g);
          break;
        case 41:
          this.paintPrompt(g);
          break;
        case 42:
          this.paintShop(g);
          break;
        case 90:
        case 91:
          this.paintCityMenu(g);
          break;
        case 100:
        case 101:
        case 102:
          this.drawScreen(g);
      }
    } catch (Exception ex) {
      System.out.println("Error in NPC paint");
      ex.printStackTrace();
    }

  }

    public final void onKeyInput(int key) {
      // The state before this key is kept in previousState.
      this.previousState = this.state;
      // Keys are ignored while a request is pending or while animated is false.
      if(this.pendingRequest == 0 && this.hero.startScreen.animated) {
        switch(this.npcType) {
        case 1:
        case 2:
        case 3:
        case 4:
          this.handleTradeKey(key);
          break;
        case 5:
        case 6:
        case 7:
          this.handleKeyPress(key);
          break;
        case 8:
        case 9:
        case 10:
          this.handleSkillKey(key);
          break;
        case 11:
          this.handleListKey(key);
          break;
        case 12:
          this.handleMenuKey(key);
          break;
        case 15:
          this.handleGuildTaskKey(key);
          break;
        case 16:
          this.handleCommandKey(key);
          break;
        case 18:
          this.handleKeyPress2(key);
          break;
        case 19:
          this.handleTaskKey(key);
          break;
        case 20:
          this.handleKeyInput(key);
          break;
        case 21:
          this.handleKeyPressed(key);
          break;
        case 22:
        case 23:
        case 26:
        case 150:
          this.handleKeyMenu(key);
          break;
        case 24:
          this.handleCommandKey2(key);
          break;
        case 25:
          this.handleKeyInput2(key);
          break;
        case 27:
          this.handleSelectKey(key);
          break;
        case 28:
          this.handleCommand3(key);
          break;
        case 29:
          this.handleKey2(key);
          break;
        case 31:
          this.handleKey(key);
          break;
        case 35:
        case 36:
        case 37:
        case 38:
          this.handleKeyShop(key);
          break;
        case 39:
          this.handleKeyMerge(key);
          break;
        case 40:
          this.handleKey3(key);
          break;
        case 41:
          this.handleNavKey(key);
          break;
        case 42:
          this.handleCollectorKey(key);
          break;
        case 90:
        case 91:
          this.handleCityKey(key);
          break;
        case 100:
        case 101:
        case 102:
          this.handleKeyInput3(key);
        }
      }

      // A pending network request is run on the next cycle.
      if(this.pendingRequest != 0) {
        this.hero.startScreen.nextAction = 2;
      }

      // This runs even when the key was ignored.
      this.onKeyChanged(this.state);
    }

}
