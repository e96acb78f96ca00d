import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Faction screen driven by three codes. screenState picks the screen shown, netAction queues a
 * server request that sendRequest carries out, and confirmKind says which yes/no question state 6
 * is asking.
 */
final class ShopScreen implements CommandListener {
   Hero hero;
   private int mode;
   private int screenState = 0;
   private int netAction = 0;
   private Form form = null;
   private String inputName = null;
   private String inputDetail = null;
   private int confirmKind = 0;
   private int page = 0;
   private boolean hasNextPage = false;
   private String[] text = null;
   private int formId = 0;
   private String message = null;
   private String[] menuItems = null;
   private int selectedIndex = 0;
   private int option = 1;
   private String label = null;
   private String[][] factionList = (String[][])null;
   private String confirmText = null;
   String[] labels = null;

   /**
    * Handles one key code. 53 and 56 are the MIDP codes for the 5 and 8 number keys. The 5 key
    * acts the same as -5 here.
    */
   private void handleCommand2(int key) {
      switch(key) {
      case -7:
         this.hero.startScreen.repeatCounter = 0;
         switch(this.screenState) {
         case 0:
         case 1:
            this.resetState2();
            return;
         case 2:
            this.screenState = 1;
            this.hero.startScreen.pendingChoice = 0;
            return;
         case 6:
            switch(this.confirmKind) {
            case 2:
               this.screenState = 2;
               this.confirmKind = 0;
               return;
            case 21:
            case 22:
               this.screenState = 2;
               return;
            case 23:
            case 32:
               this.screenState = 1;
               return;
            default:
               return;
            }
         case 21:
            this.hero.startScreen.actionCounter = 0;
            this.screenState = 2;
            return;
         default:
            return;
         }
      case -6:
         return;
      case -5:
      case 53:
         this.hero.startScreen.repeatCounter = 0;
         this.hero.startScreen.actionCounter = 0;
         int[] fieldTypes;
         String[] fieldTitles;
         int[] maxLengths;
         int[] constraints;
         String[] initialValues;
         switch(this.screenState) {
         case 0:
            this.screenState = 1;
            this.menuItems = new String[]{"申请入帮", "申请退帮", "建立帮派"};
            return;
         case 1:
            switch(this.hero.startScreen.factionOffset + this.hero.startScreen.pendingChoice) {
            case 0:
               this.netAction = 1;
               this.screenState = 2;
               return;
            case 1:
               // factionId encodes membership. A value above 0 is a faction id, 0 means no
               // faction, and -1 means an application is waiting (set after a join request is
               // sent, cleared to 0 after leaving).
               if(this.hero.startScreen.factionId <= 0) {
                  this.message = "你目前没有加入任何帮派！";
                  this.screenState = 31;
                  return;
               }

               if(this.hero.startScreen.factionId > 0) {
                  // A leader must name a successor before leaving. confirmKind 32 leads to the
                  // successor form instead of a plain exit request.
                  if(this.hero.startScreen.isLeader == 1) {
                     this.confirmKind = 32;
                     this.screenState = 6;
                     this.confirmText = "你是" + this.hero.startScreen.factionName + "的帮主，你是否需要退帮";
                     this.hero.startScreen.pendingChoice = 0;
                     return;
                  }

                  this.confirmKind = 3;
                  this.screenState = 6;
                  this.confirmText = "是否需要退出" + this.hero.startScreen.factionName + "！";
                  this.hero.startScreen.pendingChoice = 0;
                  return;
               }
               break;
            case 2:
               if(this.hero.startScreen.factionId == -1) {
                  this.confirmKind = 23;
                  this.screenState = 6;
                  this.confirmText = "你已经申请过加入帮派，是否要取消上次的申请!";
                  this.hero.startScreen.pendingChoice = 0;
                  return;
               }

               if(this.hero.startScreen.factionId > 0) {
                  this.message = "你已经加入了帮派，不能建立其他的帮派！";
                  this.screenState = 24;
                  return;
               }

               // Checks run in order gold, level, prestige. Only the first one that fails is
               // reported, in message state 7.
               if(this.hero.startScreen.gold < 10000) {
                  this.screenState = 7;
                  this.message = "金币数额不够！";
                  return;
               }

               if(this.hero.startScreen.level < 35) {
                  this.screenState = 7;
                  this.message = "玩家等级不够！";
                  return;
               }

               if(this.hero.startScreen.prestige < 5) {
                  this.screenState = 7;
                  this.message = "玩家威望不够！";
                  return;
               }

               // The earlier branches already handled -1 and values above 0. This guard still
               // keeps any other negative value from opening the form.
               if(this.hero.startScreen.factionId == 0) {
                  fieldTypes = new int[]{1, 1};
                  fieldTitles = new String[]{"帮派名称（5）", "帮派简介（40）"};
                  maxLengths = new int[]{5, 40};
                  constraints = new int[]{0, 0};
                  initialValues = new String[]{"", ""};
                  this.form = this.hero.updateForm.buildForm(fieldTypes, "建立帮派", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                  this.form.setCommandListener(this);
                  Display.getDisplay(this.hero).setCurrent(this.form);
                  // formId records which form is on the display (4 = create faction, 33 =
                  // successor) so its commands can be told apart.
                  this.formId = 4;
               }
               break;
            default:
               break;
            }
            return;
         case 2:
            // Indexes the current page of factionList, whose rows are built in sendRequest. Column
            // 0 is the faction id and column 1 its name.
            int chosen = this.hero.startScreen.factionOffset + this.hero.startScreen.pendingChoice;
            if(this.hero.startScreen.factionId == -1) {
               this.screenState = 6;
               this.confirmKind = 23;
               this.hero.startScreen.pendingChoice = 0;
               this.confirmText = "你已经申请过加入帮派，是否要取消上次的申请！";
            } else if(this.hero.startScreen.factionId > 0) {
               this.screenState = 7;
               this.message = "你已经加入了帮派，不能加入其他的帮派！";
            } else if(Integer.parseInt(this.factionList[chosen][3]) <= Integer.parseInt(this.factionList[chosen][2])) {
               // column 3 holds the member limit, column 2 the current member count
               this.screenState = 7;
               this.message = "该帮派人数超出上限！";
            } else if(this.hero.startScreen.factionId == 0) {
               this.confirmKind = 2;
               this.screenState = 6;
               this.confirmText = "是否要申请加入" + this.factionList[chosen][1] + "帮";
               // Keeps the chosen row so the join request (netAction 11) can still read its id
               // after pendingChoice is reset.
               this.selectedIndex = chosen;
            }

            // Resets the cursor so any confirm dialog opens on option 0, which confirms.
            this.hero.startScreen.pendingChoice = 0;
            return;
         case 3:
         case 32:
            return;
         case 6:
            switch(this.confirmKind) {
            case 2:
            case 3:
            case 21:
            case 22:
            case 23:
            case 32:
               // Option 0 confirms and option 1 cancels. Any other value just closes the dialog.
               switch(this.hero.startScreen.pendingChoice) {
               case 0:
                  if(this.confirmKind == 2) {
                     this.netAction = 11;
                     this.screenState = 7;
                  } else if(this.confirmKind == 23) {
                     // loadingState 2 is set before queuing the request. sendRequest sets it back
                     // to 0 for request codes 1, 2 and 11.
                     this.hero.startScreen.loadingState = 2;
                     this.netAction = 2;
                     this.screenState = 7;
                  } else if(this.confirmKind == 3) {
                     this.hero.startScreen.loadingState = 2;
                     this.netAction = 2;
                     this.screenState = 7;
                  } else if(this.confirmKind == 32) {
                     fieldTypes = new int[]{1, 1};
                     fieldTitles = new String[]{"继承人ID（5）", "继承人姓名（5）"};
                     maxLengths = new int[]{5, 5};
                     constraints = new int[]{2, 0};
                     initialValues = new String[]{"", ""};
                     this.form = this.hero.updateForm.buildForm(fieldTypes, "选取继承人", fieldTitles, initialValues, maxLengths, constraints, "确定", "返回");
                     this.formId = 33;
                     this.form.setCommandListener(this);
                     Display.getDisplay(this.hero).setCurrent(this.form);
                  } else if(this.confirmKind == 21) {
                     // page changes before the list is fetched again, because the request sends
                     // page. The previous page is offered only when page > 0 and the next only
                     // when hasNextPage is set, so page never goes below 0 from here.
                     --this.page;
                     this.hero.startScreen.loadingState = 2;
                     this.netAction = 1;
                     this.screenState = 2;
                  } else if(this.confirmKind == 22) {
                     ++this.page;
                     this.hero.startScreen.loadingState = 2;
                     this.netAction = 1;
                     this.screenState = 2;
                  }
                  break;
               case 1:
                  if(this.confirmKind != 23 && this.confirmKind != 32) {
                     if(this.confirmKind == 2 || this.confirmKind == 21 || this.confirmKind == 22) {
                        this.screenState = 2;
                     }
                  } else {
                     this.screenState = 1;
                  }
                  break;
               default:
                  break;
               }

               // Every answer clears the confirm state, including an unknown cursor value.
               this.hero.startScreen.pendingChoice = 0;
               this.confirmKind = 0;
               return;
            default:
               return;
            }
         // Falls through into state 7, so state 22 also returns to the menu after clearing
         // actionCounter.
         case 22:
            this.hero.startScreen.actionCounter = 0;
         case 7:
            this.screenState = 1;
            return;
         case 21:
            this.screenState = 2;
            return;
         case 24:
            this.screenState = 1;
            return;
         case 31:
            this.screenState = 1;
            return;
         default:
            return;
         }
      case -4:
         switch(this.screenState) {
         case 2:
            // Falls through to default, so the key does nothing when there is no next page.
            if(this.hasNextPage) {
               this.screenState = 6;
               this.confirmText = "是否切换到下一页?";
               this.confirmKind = 22;
               this.hero.startScreen.pendingChoice = 0;
            }
         default:
            return;
         }
      case -3:
         switch(this.screenState) {
         case 2:
            if(this.page > 0) {
               this.screenState = 6;
               this.confirmKind = 21;
               this.confirmText = "是否切换到上一页?";
               this.hero.startScreen.pendingChoice = 0;
            }
         default:
            return;
         }
      case -2:
         switch(this.screenState) {
         case 0:
            // The counters are moved without any range check in this method.
            ++this.hero.startScreen.actionCounter;
            return;
         case 1:
         case 2:
         case 6:
            ++this.hero.startScreen.pendingChoice;
            return;
         case 21:
            ++this.hero.startScreen.actionCounter;
            return;
         default:
            return;
         }
      case -1:
         switch(this.screenState) {
         case 0:
            --this.hero.startScreen.actionCounter;
            return;
         case 1:
         case 2:
         case 6:
            --this.hero.startScreen.pendingChoice;
            return;
         case 21:
            --this.hero.startScreen.actionCounter;
            return;
         default:
            return;
         }
      case 56:
         this.hero.startScreen.actionCounter = 0;
         this.hero.startScreen.repeatCounter = 0;
         switch(this.screenState) {
         case 2:
            this.screenState = 21;
            return;
         default:
            return;
         }
      default:
         return;
      }
   }

   private void resetState2() {
      // State 110 together with showScreen(8) leaves this screen. Inputs, the list and formId are
      // cleared so the next visit starts fresh.
      this.screenState = 110;
      this.netAction = 0;
      this.hero.startScreen.returnState = 1;
      this.inputName = null;
      this.inputDetail = null;
      this.text = null;
      this.factionList = (String[][])null;
      this.formId = 0;
      this.hero.showScreen(8);
   }

   // Sends the pending faction request selected by netAction and keeps the server reply in message
   private void sendRequest() {
      String response;
      String[] parts;
      switch(this.netAction) {
      case 1:
         // The last payload field is the 0-based page number.
         response = this.hero.serverLink.request("ioCent", String.valueOf(this.hero.startScreen.playerId), "1", "ok|02|1|" + this.page, "hero2", "FactionList", this.hero.startScreen.serverTag, this.hero.startScreen.sessionKey);
         System.out.println("rs netFactionNPC ::::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               // The reply is split on '§'. Field 0 is the next-page flag (nonzero means another
               // page exists) and each later field is one faction record.
               parts = ServerLink.splitString(response, '\u00a7');
               this.hasNextPage = Integer.parseInt(parts[0]) != 0;
               if(parts.length != 0) {
                  this.factionList = (String[][])null;
                  // One row per record after the flag. For example, 4 parts give 3 factions. The
                  // rows made here are then replaced by the split results.
                  this.factionList = new String[parts.length - 1][5];

                  for(int i = 0; i < parts.length - 1; ++i) {
                     this.factionList[i] = ServerLink.splitString("ok*05*" + parts[i + 1], '*');
                  }
               } else {
                  this.message = "暂时没有帮派数据！";
               }
            } else if(response.startsWith("no")) {
               // Drops the first 6 characters of the reply. A reply shorter than 6 characters
               // makes substring throw.
               this.message = response.substring(6, response.length());
            }
         } else {
            this.message = "网络连接出错！";
         }

         // Cleared whether the request succeeded, failed or got no reply.
         this.hero.startScreen.loadingState = 0;
         break;
      case 2:
         response = this.hero.serverLink.request("ioCent", String.valueOf(this.hero.startScreen.playerId), "1", "ok|02|" + this.hero.startScreen.factionId + "|0", "hero2", "FactionExit", this.hero.startScreen.serverTag, this.hero.startScreen.sessionKey);
         System.out.println("wanjiatuibang rs :::::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               // Back to "no faction", so the menu's leave and create checks see the change
               // without another request.
               this.hero.startScreen.factionId = 0;
               this.message = response.substring(6, response.length());
            } else if(response.startsWith("no")) {
               this.message = response.substring(6, response.length());
            }
         } else {
            this.message = "网络连接出错！";
         }

         this.hero.startScreen.loadingState = 0;
         break;
      case 4:
         response = this.hero.serverLink.request("ioCent", String.valueOf(this.hero.startScreen.playerId), "1", "ok|03|" + this.hero.startScreen.playerId + "|" + this.inputName + "|" + this.inputDetail, "hero2", "GetEnemyData", this.hero.startScreen.serverTag, this.hero.startScreen.sessionKey);
         System.out.println("jianlibangpai rs ::::" + response);
         if(response != null) {
            parts = ServerLink.splitString(response, '\u00a7');
            // On success, field 0 of the reply holds the new faction id.
            if(response.substring(0, 2).equals("ok")) {
               this.message = "建立帮派已成功！";
               this.hero.startScreen.factionId = Integer.parseInt(parts[0]);
               // Updates the local player copy to leader of the new faction, so later menu checks
               // see the membership without fetching it again.
               this.hero.startScreen.factionName = this.inputName;
               this.hero.startScreen.factionTitle = "帮主";
               this.hero.startScreen.isLeader = 1;
               this.hero.startScreen.gold -= 100000;
            } else {
               this.message = parts[0];
            }
         } else {
            this.message = "网络传输出错！";
         }

         // Request codes 4 and 21 pick the next screen here rather than in handleCommand2, and
         // they leave loadingState as it was.
         this.screenState = 7;
         break;
      case 11:
         response = this.hero.serverLink.request("ioCent", String.valueOf(this.hero.startScreen.playerId), "1", "ok|03|" + this.factionList[this.selectedIndex][0] + "|" + this.hero.startScreen.playerName + "|" + this.hero.startScreen.level, "hero2", "FactionNPC", this.hero.startScreen.serverTag, this.hero.startScreen.sessionKey);
         System.out.println("jiarubangpai  rs :::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               // -1 marks a pending application, which later makes the menu offer to cancel it
               // instead of joining again.
               this.hero.startScreen.factionId = -1;
            }

            this.message = "你已经成功提出申请，请等待帮主审核！";
         } else {
            this.message = "网络连接出错！";
         }

         this.hero.startScreen.loadingState = 0;
         break;
      case 21:
         response = this.hero.serverLink.request("ioCent", String.valueOf(this.hero.startScreen.playerId), "1", "ok|02|" + this.hero.startScreen.factionId + "|" + this.inputDetail, "hero2", "FactionExit", this.hero.startScreen.serverTag, this.hero.startScreen.sessionKey);
         System.out.println("wanjiatuibang rs :::::" + response);
         if(response != null) {
            if(response.startsWith("ok")) {
               this.hero.startScreen.factionId = 0;
               this.message = response.substring(6, response.length());
            } else if(response.startsWith("no")) {
               this.message = response.substring(6, response.length());
            }
         } else {
            this.message = "网络连接出错！";
         }

         this.screenState = 7;
         break;
      default:
         // An unknown code returns before the reset below, so netAction stays set.
         return;
      }

      // Cleared after a handled request so it is sent only once per queueing.
      this.netAction = 0;
   }

   /**
    * States 0–3 and 5 draw the background and the current message. State 4 draws a panel. Every
    * other state draws nothing here.
    */
   private void paint2(Graphics graphics) {
      switch(this.screenState) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 5:
         this.hero.startScreen.drawBackground(graphics);
         this.hero.startScreen.drawText(1, this.message, graphics);
         return;
      case 4:
         this.hero.startScreen.drawPanel(1, graphics);
         break;
      default:
         break;
      }

   }
}
