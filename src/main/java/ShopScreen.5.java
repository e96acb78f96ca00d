import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Handles the NPC dialogs: hints, bank, skill teacher and storage. Each has its own paint, key and
 * request methods that share the state and netAction fields. State 110 marks the dialog as closed.
 */
final class ShopScreen implements CommandListener {
  private int npcType;
  private int state = 0;
  private int netAction = 0;
  private Form inputForm = null;
  private String amountText = null;
  private String inputText = null;
  private int confirmType = 0;
  private int skillPage = 0;
  private boolean hasNextPage = false;
  private int visibleRows = 0;
  private String[] itemNames = null;
  private int formMode = 0;
  private String message = null;
  private String[] menuItems = null;
  private int selectedSkill = 0;
  private int quantity = 1;
  private int withdrawValues[][] = null;
  private int storeValues[][] = null;
  Hero hero;
  private String noticeText = null;

  private String withdrawItems[][]=(String [][])null , storeItems[][]=(String [][])null , skills[][]=(String [][])null;
  private String storageName = null;
  private int itemIndex;
  private String prompt = null;
  String[] textLines = null;


   /**
    * A netAction of 0 means no request is pending. Case 1 is the only request here, and it always
    * ends in state 1 with netAction cleared, so the next call does nothing.
    */
   private void processHintRequest()
        {
            switch(netAction)
            {
            default:
                break;

            case 1:
                // The payload is "ok|03|mapX|mapY|mapId", for example "ok|03|12|40|3".
                String s = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|03|").append(hero.startScreen.mapX).append("|")
                    .append(hero.startScreen.mapY).append("|").append(hero.mapView.mapId).toString()
                    , "hero2", "GameHintNPC", hero.startScreen.sessionToken, hero.startScreen.authCode);
                System.out.println((new StringBuffer()).append("rs :::").append(s).toString());
                if(s != null)
                {
                    if(s.startsWith("ok"))
                    {
                        // Both "ok" and "no" replies carry a six-character header, so a reply of
                        // "ok|03|text" gives the message "text".
                        message = s.substring(6, s.length());
                        state = 1;
                    }
                    else if(s.startsWith("no"))
                    {
                        message = s.substring(6, s.length());
                        state = 1;
                    }
                } else
                {
                    message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
                    state = 1;
                }
                // This is set even when the reply starts with neither "ok" nor "no". In that case
                // the previous message is shown again.
                state = 1;
                netAction = 0;
                break;
            }
        }

/**
 * States 0 and 11 show the message text, and state 1 shows the three-entry menu.
 */
private void paintBank(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 11:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMessage(1, message, g);
            return;

        case 1:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMenu(1, 65, menuItems, g);
            break;
        }
    }

/**
 * Bank states are 0 for the greeting, 1 for the menu and 11 for a reply message. A key in the
 * first group leaves the bank from states 0 and 1, and returns from 11 to the menu.
 */
private void bankKeyPressed(int key)
    {
        switch(key)
        {
        default:
            break;

        case -7:
            if(state == 0 || state == 1)
                exitBank();
            if(state == 11)
                state = 1;
            break;

        case -5:
        case 53:
            hero.startScreen.scrollIndex = 0;
            hero.startScreen.inputLock = 0;
            switch(state)
            {
            case 0:
                // The order of the entries must match the index checks below: 0 deposits, 1
                // withdraws, 2 queries the balance.
                menuItems = (new String[] {
                    "\u5b58\u50a8\u91d1\u5e01", "\u53d6\u51fa\u91d1\u5e01", "\u67e5\u770b\u5b58\u6b3e"
                });
                break;

            case 1:
                // deposit: ask for the amount in units of 10000
                if(hero.startScreen.rowOffset + hero.startScreen.pageStart == 0)
                {
                    formMode = 1;
                    int[] formSpec = {1, 1};
                    String[] labels = {"\u9700\u8981\u5b58\u50a8\u7684\u91d1\u5e01\u6570\u989d\uff1a\uff08\u5355\u4f4d\uff1a\u4e07\uff09"};
                    int[] fieldSizes = {2};
                    int[] fieldTypes = {2};
                    String[] initialValues = {""};
                    inputForm = hero.formBuilder.createForm(formSpec, "\u5b58\u50a8\u91d1\u5e01", labels, initialValues, fieldSizes, fieldTypes, "\u786e\u5b9a", "\u8fd4\u56de");
                    inputForm.setCommandListener(this);
                    Display.getDisplay(hero).setCurrent(inputForm);
                    return;
                }
                // withdrawal: ask for the amount in units of 10000
                if(hero.startScreen.rowOffset + hero.startScreen.pageStart == 1)
                {
                    formMode = 2;
                    int[] formSpec = {1, 1};
                    String[] labels = {"\u9700\u8981\u53d6\u51fa\u7684\u91d1\u5e01\u6570\u989d\uff1a\uff08\u5355\u4f4d\uff1a\u4e07\uff09"};
                    int[] fieldSizes = {2};
                    int[] fieldTypes = {2};
                    String[] initialValues = {""};
                    inputForm = hero.formBuilder.createForm(formSpec, "\u53d6\u51fa\u91d1\u5e01", labels, initialValues, fieldSizes, fieldTypes, "\u786e\u5b9a", "\u8fd4\u56de");
                    inputForm.setCommandListener(this);
                    Display.getDisplay(hero).setCurrent(inputForm);
                    return;
                }
                if(hero.startScreen.rowOffset + hero.startScreen.pageStart == 2)
                {
                    // This request has no input form. The balance query is sent on the next call
                    // to processBankRequest.
                    netAction = 3;
                    return;
                }
                return;

            case 11:
                hero.startScreen.scrollIndex = 0;
                hero.startScreen.inputLock = 0;
                break;

            default:
                return;
            }
            // Both the greeting (state 0) and a reply message (state 11) lead back to the menu.
            state = 1;
            return;

        case -2:
            if(state == 1)
            {
                hero.startScreen.rowOffset++;
                return;
            }
            if(state == 0)
            {
                hero.startScreen.scrollIndex++;
                return;
            }
            break;

        case -1:
            if(state == 1)
            {
                hero.startScreen.rowOffset--;
                return;
            }
            if(state == 0)
            {
                hero.startScreen.scrollIndex--;
                return;
            }
            break;
        }
    }

/**
 * This clears the menu and message so the next visit starts from the greeting data again.
 */
private void exitBank()
    {
        state = 110;
        hero.startScreen.exitRequested = 1;
        message = null;
        menuItems = null;
        hero.showScreen(8);
    }

/**
 * Cases 1 and 2 send the amount typed in the form (amountText). Case 3 sends the user id.
 * inputLock and netAction are reset after every call, whatever netAction was.
 */
private void processBankRequest()
    {
            switch(netAction)
            {
            default:
                break;

            case 1:
                String s = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|01|").append(amountText).toString()
                    , "hero2", "saveMoney", hero.startScreen.sessionToken, hero.startScreen.authCode);
                System.out.println((new StringBuffer()).append("rs::").append(s).toString());
                if(s != null)
                {
                    if(s.startsWith("ok"))
                    {
                        // The reply layout is "ok|01|R|text". The digit at index 6 is the result
                        // and the message starts at index 8. A character other than a digit at
                        // index 6 makes parseInt throw.
                        int result = Integer.parseInt(s.substring(6, 7));
                          if(result == 1)
                        {
                            message = s.substring(8, s.length());
                            state = 11;
                            // Only result 1 changes the local cash. An amount text of "5" takes
                            // 50000 off. Any other result just shows the message.
                            hero.startScreen.cash -= Integer.parseInt(amountText)*10000;
                        }
                        else{
                              message=s.substring(8, s.length());
                              state=11;
                         }

                    }

                    // This is a plain if, not an else-if. A reply starting with "ok" cannot also
                    // start with "no", so at most one branch runs. A reply starting with neither
                    // leaves the message and state unchanged.
                    if(s.startsWith("no"))
                    {
                        message = s.substring(6, s.length());
                        state = 11;
                    }
                } else
                {
                    message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
                    state = 11;
                }
                break;
            case 2:
                System.out.println("ok 000000001");
                String s1 = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|01|").append(amountText).toString()
                    , "hero2", "getBankMoney", hero.startScreen.sessionToken, hero.startScreen.authCode);
                  if(s1 != null)
                {
                    if(s1.startsWith("ok"))
                    {
                        // For withdrawal the success code is 2, not 1.
                        int result = Integer.parseInt(s1.substring(6, 7));
                         if(result == 2)
                        {
                            message = s1.substring(8, s1.length());
                            state = 11;
                            // For example, an amount text of "3" adds 30000 to the local cash.
                            hero.startScreen.cash +=Integer.parseInt(amountText)*10000;
                       }
                        else{
                             message = s1.substring(8, s1.length());
                             state = 11;
                           }
                        }
                    if(s1.startsWith("no"))
                    {
                        message = s1.substring(6, s1.length());
                        state = 11;
                    }
                } else
                {
                    message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
                    state = 11;
                }
                break;
        case 3:
            String s2=hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                  "1", (new StringBuffer()).append("ok|01|").append(hero.startScreen.userId).toString()
                  ,"hero2", "getUserMoney", hero.startScreen.sessionToken, hero.startScreen.authCode);
            System.out.println((new StringBuffer()).append("rs:").append(s2).toString());
           if(s2 != null)
           {
            if(s2.startsWith("ok"))
           {
              message = s2.substring(6, s2.length());
              state = 11;
            }
            else if(s2.startsWith("no"))
            {
             message = s2.substring(6, s2.length());
             state = 11;
            }
        }else{
               message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
               state = 11;
                 }
               break;
            }
        hero.startScreen.inputLock = 0;
        netAction = 0;
    }
/**
 * Skill states are 0 and 10 for messages, 1 for the menu, 2 for the list, 3 for the confirm
 * prompt, 21 for a skill description and 22 for a study result.
 */
private void paintSkills(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 10:
        case 22:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMessage(1, message, g);
            return;

        case 1:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMenu(1, 65, menuItems, g);
            return;

        case 2:
            hero.startScreen.drawFrame(g);
            g.setColor(0, 0, 0);
            // The clip is reset to the full 176x208 area before the table is drawn.
            g.setClip(0, 0, 176, 208);
            hero.gameScreen.drawInfoTable("\u5b66\u4e60\u6280\u80fd\u5217\u8868\uff1a",
                18, 16, "\u6280\u80fd\u540d\u79f0", "\u4f7f\u7528\u7b49\u7ea7", 18, 61,
                skills, 31, g, hero.startScreen.listTop + 7, visibleRows,0);
            return;

        case 3:
            hero.startScreen.drawPrompt(2, prompt, g);
            break;

        case 21:
            hero.startScreen.drawMessage(1, message, g);
            return;
        }
    }

private void skillKeyPressed(int key)
    {
        switch (key)
        {
        default:
            break;
        case -7:
            hero.startScreen.inputLock = 0;
            switch(state)
            {

            default:
                break;
            case 0:
            case 1:
            case 10:
                exitSkills();
                break;

            case 2:
                menuItems = (new String[] {
                    "\u5b66\u4e60\u6280\u80fd"
                });
                state = 1;
                break;
             case 3:
                if(j3())
                {
                  state=2;
                }
                break;
            case 21:
            case 22:
                state = 2;
                break;
            }
            break;

        case -4:
            // Paging only changes skillPage. The new page is fetched by processSkillRequest, which
            // sends skillPage.
            if(state == 2 && hasNextPage)
            {
                skillPage++;
                netAction = 1;
            }
            break;

        case -3:
            if(state == 2 && skillPage > 0)
            {
                skillPage--;
                netAction = 1;
            }
            break;

        case -2:
            if(state == 2 ||state==3)
                hero.startScreen.rowOffset++;
            else
            if(state == 0 ||state==10 ||state==21 )
                hero.startScreen.scrollIndex++;
            break;

        case -1:
            if(state == 2 || state==3)
                hero.startScreen.rowOffset--;
            else
            if(state == 0 ||state==10 ||state==21 )
                hero.startScreen.scrollIndex--;
            break;

        case 56: // '8'
            // shows the description of the selected skill
                hero.startScreen.scrollIndex = 0;
                hero.startScreen.inputLock = 0;

                if(state == 2)
                {
                   // The list row is pageStart + rowOffset, and column 3 of that row holds the
                   // text shown here.
                   message=skills[hero.startScreen.pageStart+hero.startScreen.rowOffset][3];
                   state=21;
               }
               break;

        case 53: // '5'
        case -5:
             hero.startScreen.inputLock = 0;
             hero.startScreen.scrollIndex = 0;
             switch(state)
            {
            default:
                break;
            case 0:
                  // With vocation 0 the player is turned away before npcType is checked.
                  if( hero.startScreen.vocation==0){

                   message="\u8bf7\u5148\u9886\u53d6\u804c\u4e1a\uff01";
                   state=10;
                   break;
                 }

              // Each teacher accepts one vocation: npcType 8 needs vocation 1, 9 needs 2, and 10
              // needs 3. Any other npcType leaves the state at 0.
              if(npcType==8)
             {
              if(hero.startScreen.vocation==1)
              {
               menuItems=(new String[] {
                    "\u5b66\u4e60\u6280\u80fd"
                });
                state=1;
                }
              else
                {
                 message="\u4f60\u4e0d\u662f\u4fa0\u5ba2\uff0c\u8fd9\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff01";
                 state=10;
                }
                 }
                 if(npcType==9)
                {
                 if(hero.startScreen.vocation==2)
                 {
                  menuItems=(new String[] {
                     "\u5b66\u4e60\u6280\u80fd"
                   });
                 state=1;
                }
                else
                 {
                   message="\u4f60\u4e0d\u662f\u672f\u58eb\uff0c\u8fd9\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff01";
                   state=10;
                 }
               }


       if(npcType==10)
              { if(hero.startScreen.vocation==3)
            {
             menuItems=(new String[] {
                   "\u5b66\u4e60\u6280\u80fd"
            });
            state=1;
         }else{
             message="\u4f60\u4e0d\u662f\u6cd5\u5e08\uff0c\u8fd9\u4e0d\u662f\u4f60\u8be5\u6765\u7684\u5730\u65b9\uff01";
             state=10;
         }

             }
                break;
            case 1:
                if(hero.startScreen.rowOffset == 0)
                    netAction = 1;
                break;
            case 2:
             // The selection must be read before rowOffset is reset. The reset makes the prompt
             // start on its first choice: 0 confirms and 1 cancels.
             selectedSkill = hero.startScreen.rowOffset + hero.startScreen.pageStart;
             hero.startScreen.rowOffset = 0;
             prompt = "\u662f\u5426\u5b66\u4e60\u6b64\u9879\u6280\u80fd\uff01";
             state=3;
             // j3 checks this value. Without it, the confirm keys in state 3 are ignored.
             confirmType=3;

               break;

            case 3:
                 if(j3()){
                   if(hero.startScreen.rowOffset == 0)// confirm learning
                 {
                  // Column 2 of the selected row is parsed as the required level. The hero needs
                  // at least that level to learn the skill.
                  if(hero.startScreen.level>=Integer.parseInt(skills[selectedSkill][2])){
                     netAction=2;
                     hero.startScreen.skillLocked=false;
                 }
                   else {
                     message="\u4f60\u76ee\u524d\u7684\u7b49\u7ea7\u4e0d\u80fd\u5b66\u4e60\u8be5\u6280\u80fd\uff01";

                     state=22;
                     }
                }
                    else
                if(hero.startScreen.rowOffset == 1)// cancel
                     {
                      state = 2;
                   }

            }
             break;
            case 10:
                exitSkills();
                break;
            case 21:
            case 22:
                state = 2;
                break;
            }
            break;
        }
    }

private boolean j3()
    {
        return confirmType == 3;
    }

/**
 * This also resets rowOffset and pageStart, so the next list opens at the top.
 */
private void exitSkills()
    {
        state = 110;
        hero.startScreen.exitRequested = 1;
        message = null;
        menuItems = null;
        itemNames = null;
        skills = (String[][])null;
        hero.startScreen.rowOffset = 0;
        hero.startScreen.pageStart = 0;
        hero.showScreen(8);
    }

/**
 * Case 1 fetches the page skillPage for the hero's vocation. Case 2 asks to study the row at
 * selectedSkill.
 */
private void processSkillRequest()
    {
        switch(netAction)
        {
        default:
            break;
        case 1:
            String s = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                    "1", (new StringBuffer()).append("ok|02|").append(skillPage).append("|").append(hero.startScreen.vocation).toString()
                    , "hero2" , "getSkillList", hero.startScreen.sessionToken, hero.startScreen.authCode);
            System.out.println((new StringBuffer()).append("rs :::")
                     .append(s).toString());

           if(s != null)
           {
               if(s.startsWith("ok"))
               {
              String as[] = null;
              as = ServerLink.splitString(s, '\u00a7');
               // the first field tells whether another page follows
               hasNextPage = Integer.parseInt(as[0]) != 0;
              // A reply holding only the page flag gives an empty table, and visibleRows then
              // becomes -1.
              skills = new String[as.length - 1][5];
              for(int row = 1,j = 0; row < as.length; row++,j++)
              {
                   // The header is put back in front of each row before it is split on '*'. Column
                   // 0 is later sent as the skill id, column 2 is read as the level and column 3
                   // as the description.
                   skills[j] = ServerLink.splitString((new StringBuffer()).append("ok*05*")
                        .append(as[row]).toString(), '*');
                   System.out.println(skills[j]);
              }
               // visibleRows is the row count minus one, capped at 4. For example, 3 rows give 2,
               // and 7 rows give 4.
               visibleRows = skills.length - 1 <= 4 ? skills.length - 1 :4;
               state = 2;
            }
               else if(s.startsWith("no"))
              {
                // A list refusal skips eight characters here, while the other replies in this
                // class skip six.
                message = s.substring(8, s.length());
               state = 10;
               }
            }
           else
            {
              message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
              state = 10;
           }
          break;

        case 2:

          // This relies on skills still holding the page from which selectedSkill was picked.
          String s2 = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId),
                "1",(new StringBuffer()).append("ok|02|").append(skills[selectedSkill][0]).append("|")
                  .append(hero.startScreen.vocation).toString(),"hero2", "StudySkill",
                         hero.startScreen.sessionToken,hero.startScreen.authCode);
            System.out.println((new StringBuffer()).append("rs:")
                      .append(s2).toString());
          if(s2 !=null)
           {
            if(s2.startsWith("ok"))
           {
            hero.startScreen.skillLocked=false;

            message=s2.substring(6,s2.length());
            state=22;
           }
          else if(s2.startsWith("no"))
           {
            message=s2.substring(6,s2.length());
            state=22;
           }
          }

            else
           {
            message = "\u7f51\u7edc\u4f20\u8f93\u51fa\u9519\uff01";
            // A failed study request goes to state 10, not 22. Any key in that state leaves the
            // teacher instead of returning to the list.
            state = 10;
           }
          break;
  }
            netAction = 0;
    }
/**
 * State 2 lists the items to store (storeItems and storeValues) and state 3 lists the items to
 * withdraw. State 4 is a prompt, states 1 and 11 are menus, and the rest are messages.
 */
private void paintStorage(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 0:
        case 12:
        case 22:
        case 32:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMessage(1, message, g);
            return;

        case 1:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMenu(1, 72, menuItems, g);
            return;

        case 2:
            hero.startScreen.drawFrame(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            hero.gameScreen.drawItemTable((new StringBuffer()).append("\u50a8\u5b58\uff1a").append(storageName).toString(), 18, 16, "\u7269\u54c1", "\u50a8\u5b58", "\u6301\u6709", "\u4ef7\u683c", 125, 153, 18, 61, 90, 130, storeItems, storeValues, g, hero.startScreen.listTop + 7, visibleRows);
            return;

        case 3:
            hero.startScreen.drawFrame(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            hero.gameScreen.drawItemTable((new StringBuffer()).append("\u53d6\u51fa\uff1a").append(storageName).toString(), 18, 16, "\u7269\u54c1", "\u53d6\u51fa", "\u6301\u6709", "\u4ef7\u683c", 125, 153, 18, 61, 90, 130, withdrawItems, withdrawValues, g, hero.startScreen.listTop + 7, visibleRows);
            return;

        case 4:
            hero.startScreen.drawPrompt(2, prompt, g);
            break;

        case 10:
        case 21:
        case 23:
        case 31:
        case 33:
            hero.startScreen.drawMessage(1, message, g);
            return;

        case 11:
            hero.startScreen.drawBackground(g);
            hero.startScreen.drawMenu(1, 65, menuItems, g);
            return;
        }
    }

}
