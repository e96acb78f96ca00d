import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * Drives the guild match screens as a state machine: phase picks what paintPhase draws and how
 * handleKey reacts, and act names the server request handleNetReply sends next (0 means none).
 * Phases used here are 0 intro, 1 match menu or wait notice, 2 game choice, 3 opponent input form,
 * 4 opponent details, 6 confirm and 7 message.
 */
final class ShopScreen implements CommandListener {

    Hero hero;
    private int counter;
    private int state = 0;
    private int lastKey = 0;
    private Form form = null;
    private String titleStr = null;
    private String captionStr = null;
    private String[] labelsList = null;
    private int itemTitle = 1;
    private int phase = 0;
    private String itemTip = null;
    private int purchaseHint = 0;
    private String[] numberInputs = null;
    private int act = 0;
    private int step = 0;
    private String itemName = null;
    private String selStr = "";
    private String[][] npcremDataArray = (String[][]) null;
    private String textInput1;
    private String gheadNickname;
    private String memNumber;
    private int espTime;
    private String errorMessage;
    private int shouFlag;
    private int zx;
    String[] labels = null;

    
    private void paintPhase(Graphics g) {
        
        switch (phase) {
            //帮派比赛
            case 0:
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMessage(1, captionStr, g);
                
                break;
            //帮派比赛
            case 1:
                //如果有帮派职位
                if (hero.startScreen.rankPoints == 1) {

                    switch (espTime) {
                        case 0:
                            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
                            // The labels are cached until resetMenu clears them, so the array is
                            // not rebuilt on every paint.
                            if (labelsList == null) {
                                labelsList = new String[]{"申请帮派比赛", "查看挑战信息"};
                            }
                            hero.startScreen.drawBackground(g);
                            hero.startScreen.drawMenu(1, 52, labelsList, g);
                            break;
                        
                        case 1:
                            System.out.println("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
                            hero.startScreen.drawBackground(g);
                            hero.startScreen.drawMessage(1, "比赛即将开始，请不要远走！！", g);
                            // shouFlag counts repaints, so the wait notice stays up for 13 paints
                            // before the screen is left. Phase 7 uses the same counter and stops
                            // at 15, and only an exact match triggers either exit.
                            shouFlag++;
                            if (shouFlag == 13) {
                                System.out.println("ccccccccccccccccccccccccccccccccccccccccccccccccccccc");
                                resetMenu();
                                state = 60;
                                hero.startScreen.screenMode = 1;
                                hero.showScreen(8);
                                hero.startScreen.nextAction = 1000;
                            }
                            break;
                        // This runs on every paint while espTime is 2. It only queues request 3
                        // and clears the menu; the reply then moves the screen to phase 7.
                        case 2:
                            resetMenu();
                            hero.startScreen.nextAction = 2;
                            act = 3;
                            break;
                    }
                } else if (hero.startScreen.rankPoints != 1) {

                    switch (espTime) {


                        case 1:
                            hero.startScreen.drawBackground(g);

                            hero.startScreen.drawMessage(1, "比赛即将开始，请不要远走！！", g);
                            shouFlag++;
                            if (shouFlag == 13) {
                                resetMenu();
                                state = 60;
                                hero.startScreen.screenMode = 1;
                                hero.showScreen(8);
                                hero.startScreen.nextAction = 1000;
                            }
                            break;


                        case 2:
                            resetMenu();
                            hero.startScreen.nextAction = 2;
                            act = 3;
                            break;

                    }
                }
                break;
            
            case 2:
                if (labelsList == null) {
                    labelsList = new String[]{"拔河", "吃包子"};
                }
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMenu(1, 70, labelsList, g);
                break;
            
            case 3:

                // Each paint of phase 3 builds a new form and makes it current, replacing the
                // canvas. Commands from that form come back to this listener.
                if (hero.updateForm == null) {
                    hero.updateForm = new UpdatePage();
                }
                int[] y8 = {1};
                String[] labels8 = {"请输入对方帮派ID号或名称"};
                String[] tips8 = {""};
                int[] width8 = {8};
                int[] inputType8 = {2};
                form = hero.updateForm.buildForm(y8, "", labels8, tips8, width8, inputType8, "确定", "返回");
                form.setCommandListener(this);
                Display.getDisplay(hero).setCurrent(form);
                break;
            case 4:
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMessage(1, "帮派名称：" + gheadNickname, g);
                g.setColor(0, 0, 0);
                g.drawString("帮派现有人数：" + memNumber, 19, 175, 20);
                break;
            case 6:
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawConfirm(1, "确定和对方比赛？", g);
                break;
            case 7:
                System.out.print("32323213213213");
                hero.startScreen.drawBackground(g);
                hero.startScreen.drawMessage(1, errorMessage, g);
                // zx = 1 marks a message that ends the screen, both after 15 repaints and on the
                // back key. With zx = 0 the back key returns to the input form in phase 3 so
                // another opponent can be entered.
                if (zx == 1) {
                    shouFlag++;
                    if (shouFlag == 15) {

                        hero.startScreen.screenMode = 1;
                        hero.showScreen(8);
                        resetMenu();
                    }
                }
                break;
        }
    }
    
    private void handleKey(int i) {
        switch (i) {
            // Back-key handling is a separate switch; -7 matches nothing in the second switch
            // below, so it only navigates back and resets the menu.
            case -7:
                switch (phase) {
                    case 0:
                        hero.startScreen.screenMode = 1;
                        hero.showScreen(8);
                        state = 60;
                        break;
                    case 1:
                        if (espTime != 1) {
                            hero.startScreen.screenMode = 1;
                            hero.showScreen(8);
                            state = 60;
                        }
                        break;
                    case 2:
                        if (hero.startScreen.rankPoints == 1) {

                            phase = 1;
                            act = 0;
                        }
                        break;
                    case 3:
                    case 4:
                    case 6:
                        phase = 2;
                        break;
                    case 7:
                        if (zx == 0) {
                            phase = 3;
                        }
                        if (zx == 1) {

                            hero.startScreen.screenMode = 1;
                            hero.showScreen(8);
                            state = 60;
                        }
                        break;
                }
                resetMenu();
                break;
        }
        switch (i) {
            case -5:
            // 53 is the keypad 5 code (Canvas.KEY_NUM5), so it confirms exactly like -5.
            case 53:
                
                switch (phase) {
                  
                   case 0:

                        // A guildRank of 0 shows the refusal message and, with zx = 1, leaves the
                        // screen instead of sending request 4.
                        if (hero.startScreen.guildRank == 0) {
                            errorMessage = "你不是帮派成员不能参加帮派比赛！！";
                            phase = 7;
                            zx = 1;
                            

                        } else {
                            act = 4;
                            System.out.println("ok______________________________fire00000");
                        }
                        resetMenu();
                        return;
                  
                    case 1:
                        if (hero.startScreen.rankPoints == 1) {
                            if (hero.startScreen.actionCount == 0) {

                                resetMenu();
                                
                                
                                System.out.println("BPGame_time:::::::::::ok00000" + espTime);

                              
                                // The apply entry opens the game choice only when espTime is 0.
                                // For other values the menu is cleared and the phase stays the
                                // same.
                                if (espTime == 0) {
                                    phase = 2;
                                    
                                } 
                                System.out.println(" ");
                            } else if (hero.startScreen.actionCount == 1) {
                                System.out.println("BPGame_MenuState___FIRE:::::::::::ok00001");
                                resetMenu();
                                act = 3;
                            }
                        }

                        break;
                   
                    
                    
                    case 2:
                        if (hero.startScreen.rankPoints == 1) {
                            if (hero.startScreen.actionCount == 0) {
                                phase = 3;
                                // The highlighted entry (0 or 1) is stored in columnCount and sent
                                // as the last field of request 2.
                                hero.startScreen.columnCount = 0;
                                System.out.println("BPGame_MenuState___FIRE:::::::::::ok00002");
                            } else if (hero.startScreen.actionCount == 1) {

                                phase = 3;
                                hero.startScreen.columnCount = 1;
                                System.out.println("BPGame_MenuState___FIRE:::::::::::ok00003");
                            }
                        }
                        break;


                    case 4:
                        resetMenu();
                        phase = 6;
                        return;

                    case 5:
                        
                        resetMenu();
                        phase = 4;
                        return;

                    case 6:
                        // Entry 0 of the confirm sends the challenge (request 2); entry 1 returns
                        // to the opponent details.
                        if (hero.startScreen.actionCount == 0) {
                            act = 2;

                        } else if (hero.startScreen.actionCount == 1) {
                            phase = 4;
                            System.out.println("BPGame_MenuState___FIRE:::::::::::ok00007");
                        }
                        break;
                   
                }
                break;
            case -2:
                switch (phase) {
                  
                    case 0:
                        hero.startScreen.cursorRow = hero.startScreen.cursorRow + 1;
                        System.out.println("BPGame_MenuState___DOWN:::::::::::ok00000");
                        break;
                    case 1:
                        if (hero.startScreen.rankPoints == 1) {
                            hero.startScreen.actionCount = hero.startScreen.actionCount + 1;
                            System.out.println("BPGame_MenuState___DOWN:::::::::::ok00001");

                        } else if (hero.startScreen.rankPoints != 1) {
                            hero.startScreen.cursorRow = hero.startScreen.cursorRow + 1;
                            System.out.println("BPGame_MenuState___DOWN:::::::::::ok00002");
                        }
                        break;
                   
                    case 2:

                        System.out.println("BPGame_MenuState___DOWN:::::::::::ok00003");
                        hero.startScreen.actionCount = hero.startScreen.actionCount + 1;
                        break;
                    case 5:
                       
                        hero.startScreen.actionCount = hero.startScreen.actionCount + 1;
                        break;
                    case 6:
                       

                        hero.startScreen.actionCount = hero.startScreen.actionCount + 1;

                        break;

                    case 7:
                        hero.startScreen.cursorRow = hero.startScreen.cursorRow + 1;
                        break;
                }

                break;
            case -1:
                switch (phase) {
                   
                    case 0:
                        System.out.println("BPGame_MenuState___UP:::::::::::ok00000");
                    // Phase 0 has no break and falls through, so it moves cursorRow up exactly as
                    // phase 7 does.
                    case 7:


                        hero.startScreen.cursorRow = hero.startScreen.cursorRow - 1;
                        break;
                    case 1:
                        if (hero.startScreen.rankPoints == 1) {
                            hero.startScreen.actionCount = hero.startScreen.actionCount - 1;
                            System.out.println("BPGame_MenuState___UP:::::::::::ok00001");

                        } else if (hero.startScreen.rankPoints != 1) {
                            hero.startScreen.cursorRow = hero.startScreen.cursorRow - 1;
                            System.out.println("BPGame_MenuState___UP:::::::::::ok00002");
                        }
                        break;
                  
                    case 2:
                        System.out.println("BPGame_MenuState___UP:::::::::::ok00003");
                        hero.startScreen.actionCount = hero.startScreen.actionCount - 1;
                        break;

                    case 5:

                        hero.startScreen.actionCount = hero.startScreen.actionCount - 1;
                        break;
                    case 6:
                        hero.startScreen.actionCount = hero.startScreen.actionCount - 1;
                        break;


                }

                break;
        }
    }
    
    private void handleNetReply() {
        String rs;
        switch (act) {
           
                
            case 1:
                // Request 1 looks up the opponent named in textInput1. Fields 0 and 1 of the split
                // reply become the name and the member count shown in phase 4. A null reply
                // changes nothing on screen, and act is cleared either way.
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|4|" + textInput1, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("netBPGameNPC:::rs :::1" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] temp = ServerLink.splitString(rs, '|');
                        gheadNickname = temp[0];
                        System.out.println("enemy_name:::rs :::1" + gheadNickname);
                        memNumber = temp[1];

                        phase = 4;
                    } else if (rs.startsWith("no")) {
                        String[] temp = ServerLink.splitString(rs, '|');
                        errorMessage = temp[0];
                        phase = 7;
                    }
                }
                // Clearing act stops the same request from being sent again on the next call.
                act = 0;
                break;
            case 2:
                
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|04|5|" + hero.startScreen.guildRank + "|" + textInput1 + "|" + hero.startScreen.columnCount, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("BPGame__type:::rs :::" + hero.startScreen.columnCount);
                System.out.println("rs:" + rs);
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] temp = ServerLink.splitString(rs, '|');
                        errorMessage = temp[0];
                        phase = 7;
                        zx = 1;
                        System.out.println("BUBUIBUIGBGYGYGYFTYFRDESEWSE");
                        // Field 0 of the reply is shown as the message. columnCount goes back to 0
                        // so the next game choice starts from the first entry.
                        hero.startScreen.columnCount = 0;
                    } else if (rs.startsWith("no")) {
                        String[] temp = ServerLink.splitString(rs, '|');
                        errorMessage = temp[0];
                        phase = 7;
                        // A refusal keeps zx at 0, so backing out of the message reopens the
                        // opponent input instead of leaving.
                        zx = 0;
                    }
                } else {
                    errorMessage = "网络传输出错！";
                    phase = 7;
                    zx = 1;
                }
                act = 0;
                break;
            case 3:
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|6|" + hero.startScreen.guildRank, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("netBPGameNPC:::rs :::3" + rs);
                // Only an "ok" reply changes the screen. Any other non-null reply leaves the phase
                // unchanged, with act cleared.
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] temp = ServerLink.splitString(rs, '|');
                        errorMessage = temp[0];
                        phase = 7;
                        zx = 1;
                    }
                } else {
                    errorMessage = "网络传输出错！";
                    phase = 7;
                    zx = 1;
                }
                act = 0;
                break;
            case 4:
                System.out.println("netBPGameNPC44444444444444444444444444444444444444");
                rs = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", "ok|02|1|" + hero.startScreen.guildRank, "hero2", "samllGame", hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
                System.out.println("rs::::004" + rs);
                
                System.out.println("rs:hero.game.user_bpzwid:::004" + hero.startScreen.rankPoints);
                System.out.println("rs:hero.game.user_bpId:::004" + hero.startScreen.guildRank);
                
                // an unknown reply or no reply leaves act at 4, so the request is sent again
                if (rs != null) {
                    if (rs.startsWith("ok")) {
                        String[] temp = ServerLink.splitString(rs, '|');

                        hero.startScreen.cityLevel = Integer.parseInt(temp[1]);


                        // Field 2 becomes espTime, which drives phase 1. 0 shows the two-item
                        // menu, 1 shows the wait notice and then leaves, and 2 queues request 3
                        // from paintPhase. A value below 1 also shows field 3 as a message and
                        // leaves the screen through zx = 1.
                        espTime = Integer.parseInt(temp[2]);
                        System.out.println("rs:" + "BPGame_time:::004" + espTime);


                        System.out.println("rs:" + "hero.game.BPGame_side:::004" + hero.startScreen.cityLevel);
                        if (espTime < 1){ 
                            errorMessage = temp[3];
                            phase = 7;
                            System.out.println("dnsaidosandiosandsaidnsaindsaio");
                            zx = 1;
                        }
                        System.out.println("BPGame_timeBPGame_timeBPGame_timeBPGame_time" + espTime);
                        if (espTime==1) {
                            phase = 1;
                        } else if (espTime==2) {
                            phase = 1;
                        }
                        act = 0;

                    } else if (rs.startsWith("no")) {
                        // Holders of rankPoints 1 get the two-item menu with espTime forced to 0,
                        // so choosing apply opens the game choice.
                        if (hero.startScreen.rankPoints == 1) {

                            System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
                        
                            phase = 1;
                            espTime = 0;
                            act = 0;
                            
                        } else if (hero.startScreen.rankPoints != 1) {
                            // When rankPoints is not 1, a "no" reply chains straight into request
                            // 3. act is not cleared, so the next handleNetReply call sends it.
                            act = 3;
                        }
                    }else if (rs.startsWith("nt")) {

                         if (hero.startScreen.rankPoints == 1) {
                            
                            
                            phase = 1;
                           
                            espTime = 0;
                         } else if (hero.startScreen.rankPoints != 1) {
                             String[] temp = ServerLink.splitString(rs, '|');
                             errorMessage = temp[0];
                             phase = 7;

                             zx = 1;
                         }
                         act = 0;
                    }
                } else {
                    errorMessage = "网络传输出错！";
                    phase = 7;
                    zx = 1;
                }
                break;
        }
    }
    
    /**
     * Clears the cached menu labels so the next paint builds the labels for the new phase, and
     * puts both selection counters back to the first entry.
     */
    private void resetMenu() {

        labelsList = null;
        hero.startScreen.cursorRow = 0;
        hero.startScreen.actionCount = 0;
    }
    
    /**
     * Any key other than lastKey clears the cursor and the shared counters. lastKey itself is not
     * updated here.
     */
    private void onKeyChanged(int i) {
        if (i != lastKey) {
            hero.startScreen.actionCount = 0;
            hero.startScreen.comboCount = 0;
            hero.startScreen.cursorRow = 0;
            hero.startScreen.frameCount = 0;
        }
    }
    
    /**
     * Builds the reply for adding an item. Example: heldCount 50 plus addCount 49 reaches 99 and
     * returns the cap message. heldCount 3, addCount 2 and limit 5 gives "ok|02|1|0", but limit 2
     * gives null. Whenever the 99 cap is not hit, an addCount at or above limit always returns
     * null.
     */
    private static String buildItemReply(int kindCount, int limit, int heldCount, int addCount, int maxKinds, String bagName){
        String s = null;
        // With the kind count at maxKinds and both counts 0, the result is the full-bag message
        // naming bagName and maxKinds, for example 20 kinds.
        if (kindCount == maxKinds) {
            if ((heldCount == 0) || (addCount == 0)) {
                if ((heldCount == 0) && (addCount == 0)) {
                    s = "ok|01|" + bagName +"里的物品种类达到了"+maxKinds+"种，请及时清理！";
                } else if ((heldCount != 0) && (addCount == 0)) {
                    if ((addCount + heldCount) >= 99) {
                        s = "ok|01|该物品的最大数量已达到99个！";
                    } else {
                        if (addCount < limit)  s = "ok|02|1|0";
                 
                    }
                } else if ((heldCount == 0) && (addCount != 0)) {
                    if ((addCount + heldCount) >= 99) {
                        s =  "ok|01|该物品的最大数量已达到99个！";
                    } else {
                     
                        if (addCount < limit)  s = "ok|02|1|0";
                     
                    }
                }
            } else if ((heldCount != 0) && (addCount != 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                    
                    if (addCount < limit)  s = "ok|02|1|0";
                }
            }
        } else if ((heldCount == 0) || (addCount == 0)) {
            // Both counts are 0, so the sum is 0 and only the limit check applies. This is the
            // only path that returns "ok|02|1|1".
            if ((heldCount == 0) && (addCount == 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                  
                    if (addCount < limit)  s = "ok|02|1|1";
                  
                }
            } else if ((heldCount != 0) && (addCount == 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                   
                    if (addCount < limit)  s =  "ok|02|1|0";
                   
                }
            } else if ((heldCount == 0) && (addCount != 0)) {
                if ((addCount + heldCount) >= 99) {
                    s =  "ok|01|该物品的最大数量已达到99个！";
                } else {
                  
                    if (addCount < limit)  s =  "ok|02|1|0";
                 
                }
            }
        } else if ((heldCount != 0) && (addCount != 0)) {
            if ((addCount + heldCount) >= 99) {
                s =  "ok|01|该物品的最大数量已达到99个！";
            } else {
               
                if (addCount < limit) s = "ok|02|1|0";
              
            }
        }
        return s;
    }
    
    /**
     * teamLevel not 0: any i above 0 gives "ok|02|1|0". teamLevel 0: i = 1 gives "ok|02|1|1" and i
     * = 2 or more gives "ok|02|1|0". An i of 0 or less always gives "no".
     */
    private static String buildJoinReply(int i,int  teamLevel) {
        
        String rs = null;
        if (teamLevel != 0) {
            if (i > 0) {
                rs = "ok|02|1|0";
            } else {
                rs = "no";
            }
        } else if (i > 0) {
            if ((i - 1) == 0) {
                rs = "ok|02|1|1";
            } else {
                rs = "ok|02|1|0";
            }
        } else {
            rs = "no";
        }
        
        return rs;
    }
    
    /**
     * Returns "ok|02|1|0" only when k < j. For example, j = 5 and k = 4 passes, but k = 5 returns
     * null.
     */
    private static String buildCheckReply(int j,int k) {
        String ds = null;
        if (k < j) {
            ds = "ok|02|1|0"; 
        }
        return ds;
    }
    
}
