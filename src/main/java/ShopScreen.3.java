import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

final class ShopScreen implements CommandListener
{
    private int cursor;
    private int state;
    private int pendingAction;
    private Form form;
    private int subState;
    private int pageIndex;
    private boolean hasMorePages;
    private int visibleRows;
    private String[] options;
    private int bankMode;
    private String message;
    private String[] menuItems;
    private int selectedIndex;
    private int mode = 1;
    private String[][] itemTable;
    private String itemName;
    private String[] counts;
    private String[] extraInfo;
    private String[][] businessNames;
    private String[][] businessDetails;
    private String[] rankNames;
    private String confirmText;
    Hero hero;
    String[] labels;

    // cursor 5, 6 and 7 pick vocation 1, 2 and 3
    private void handleVocationKey(int keyCode)
    {
        switch(keyCode)
        {
        case -7:
            backToMain();
            break;

        case 53:
        case -5:
            switch(state)
            {
            // The first confirm opens the yes/no dialog for a vocation pick, with subState 0.
            case 0:
                state = 4;
                subState = 0;
                hero.startScreen.actionCount = 0;
                options = (new String[] {
                    "\u662F", "\u5426"
                });
                break;

            case 1:
                backToMain();
                break;

            // From the quit offer, confirming opens the same yes/no dialog but with subState 2, so
            // a yes means quit.
            case 2:
                state = 4;
                options = (new String[] {
                    "\u662F", "\u5426"
                });
                subState = 2;
                break;

            case 3:
            case 5:
                backToMain();
                break;

            case 4:
                // actionCount is the highlighted option. 0 is the first entry of options; 1 is the
                // second and returns to the main screen.
                switch(hero.startScreen.actionCount)
                {
                case 0:
                    if(subState == 0)
                    {
                        // With a vocation already held, picking the same one offers to quit it and
                        // any other pick is refused. A cursor outside 5..7 leaves state at 4.
                        if(hero.startScreen.attribType != 0)
                        {
                            if(cursor == 5)
                            {
                                if(hero.startScreen.attribType == 1)
                                {
                                    state = 2;
                                    message = "\u4F60\u5DF2\u7ECF\u52A0\u5165\u4E86\u4FA0\u5BA2\u884C\u4F1A\uFF0C\u662F\u5426\u9700\u8981\u9000\u51FA\u4FA0\u5BA2\u884C\u4F1A\uFF1F";
                                } else
                                {
                                    state = 3;
                                    message = "\u4F60\u5DF2\u7ECF\u6709\u4E86\u5176\u4ED6\u7684\u804C\u4E1A\uFF0C\u4E0D\u80FD\u66F4\u6362\u804C\u4E1A\uFF01";
                                }
                            } else
                            if(cursor == 6)
                            {
                                if(hero.startScreen.attribType == 2)
                                {
                                    state = 2;
                                    message = "\u4F60\u5DF2\u7ECF\u52A0\u5165\u4E86\u672F\u58EB\u884C\u4F1A\uFF0C\u662F\u5426\u9700\u8981\u9000\u51FA\u672F\u58EB\u884C\u4F1A\uFF1F";
                                } else
                                {
                                    state = 3;
                                    message = "\u4F60\u5DF2\u7ECF\u6709\u4E86\u5176\u4ED6\u7684\u804C\u4E1A\uFF0C\u4E0D\u80FD\u66F4\u6362\u804C\u4E1A\uFF01";
                                }
                            } else
                            if(cursor == 7)
                            {
                                if(hero.startScreen.attribType == 3)
                                {
                                    state = 2;
                                    message = "\u4F60\u5DF2\u7ECF\u52A0\u5165\u4E86\u6CD5\u5E08\u884C\u4F1A\uFF0C\u662F\u5426\u9700\u8981\u9000\u51FA\u6CD5\u5E08\u884C\u4F1A\uFF1F";
                                } else
                                {
                                    state = 3;
                                    message = "\u4F60\u5DF2\u7ECF\u6709\u4E86\u5176\u4ED6\u7684\u804C\u4E1A\uFF0C\u4E0D\u80FD\u66F4\u6362\u804C\u4E1A\uFF01";
                                }
                            }
                        } else
                        {
                            // With no vocation the pick is stored at once and pendingAction marks
                            // it for the server. A cursor outside 5..7 still sets pendingAction,
                            // with attribType left at 0.
                            if(cursor == 5)
                            {
                                hero.startScreen.attribType = 1;
                                message = "\u4F60\u5DF2\u7ECF\u9009\u62E9\u4FA0\u5BA2\u804C\u4E1A\uFF01";
                            }
                            if(cursor == 6)
                            {
                                hero.startScreen.attribType = 2;
                                message = "\u4F60\u5DF2\u7ECF\u9009\u62E9\u672F\u58EB\u804C\u4E1A\uFF01";
                            }
                            if(cursor == 7)
                            {
                                hero.startScreen.attribType = 3;
                                message = "\u4F60\u5DF2\u7ECF\u9009\u62E9\u6CD5\u5E08\u804C\u4E1A\uFF01";
                            }
                            pendingAction = 1;
                            state = 1;
                        }
                    } else
                    if(subState == 2)
                    {
                        // The vocation is cleared locally before the request, so commitPending
                        // posts id 0.
                        hero.startScreen.attribType = 0;
                        pendingAction = 1;
                        state = 5;
                        message = "\u4F60\u5DF2\u7ECF\u9000\u51FA\u4E86\u5F53\u524D\u804C\u4E1A\uFF01";
                    }
                    break;

                case 1:
                    backToMain();
                    break;
                }
                // Cleared after every answer, so the quit meaning set from state 2 applies to
                // exactly one confirmation.
                subState = 0;
                break;
            }
            break;

        // In the dialog (state 4) down moves the option highlight; in the message states it moves
        // cursorRow. Neither is clamped here.
        case -2:
            if(state == 4)
                hero.startScreen.actionCount++;
            else
            if(state == 0 || state == 1 || state == 2 || state == 3 || state == 5)
                hero.startScreen.cursorRow++;
            break;

        case -1:
            if(state == 4)
                hero.startScreen.actionCount--;
            else
            if(state == 0 || state == 1 || state == 2 || state == 3 || state == 5)
                hero.startScreen.cursorRow--;
            break;

        default:
            break;
        }
    }

    /**
     * State 110 matches no case in this class's key or paint switches, so this screen stays inert
     * until state is set again.
     */
    private void backToMain()
    {
        pendingAction = 0;
        state = 110;
        options = null;
        menuItems = null;
        hero.startScreen.screenMode = 1;
        hero.showScreen(8);
    }

    /**
     * Only a vocation pick or a quit sets pendingAction to 1, so this posts once per confirmed
     * change and then clears the flag.
     */
    private void commitPending()
    {
        if(pendingAction != 0)
            requestVocation(hero.startScreen.attribType);
        pendingAction = 0;
    }

    private void requestVocation(int vocationId)
    {
        // Sends the vocation id after the fixed "ok|01|" prefix, so vocation 2 posts "ok|01|2".
        // After quitting, attribType is already 0, so the same call posts "ok|01|0".
        String result = hero.serverLink.postRequest("ioCent", String.valueOf(hero.startScreen.userId), "1", (new StringBuffer()).append("ok|01|").append(vocationId).toString(), "hero2", "getVocation", hero.startScreen.sessionKey2, hero.startScreen.hero.startScreen.sessionKey);
        System.out.println((new StringBuffer()).append("[[[ getJob ]]] RS >> ").append(result).toString());
        if(result != null)
        {
            // A refusal reply keeps its text from index 6 on; a reply starting with "no" but
            // shorter than 6 characters throws StringIndexOutOfBoundsException.
            if(result.startsWith("no"))
                message = result.substring(6, result.length());
            else
            if(result.startsWith("ok"))
            {
                // A success reply needs at least five '§' sections: three stat lists, the
                // equipment table and one number. Fewer sections throw
                // ArrayIndexOutOfBoundsException.
                String split[] = ServerLink.splitString(result, '§');
                String primaryStats[] = ServerLink.splitString(split[0], '|');
                hero.startScreen.bonusStats = null;
                // Each stat list fills a fresh 12-slot array. Missing trailing fields stay 0,
                // while more than 12 fields or a non-numeric field throws.
                hero.startScreen.bonusStats = new int[12];
                for(int i = 0; i < primaryStats.length; i++)
                    hero.startScreen.bonusStats[i] = Integer.parseInt(primaryStats[i]);

                String secondaryStats[] = ServerLink.splitString(split[1], '|');
                hero.startScreen.baseStats = null;
                hero.startScreen.baseStats = new int[12];
                for(int i = 0; i < secondaryStats.length; i++)
                    hero.startScreen.baseStats[i] = Integer.parseInt(secondaryStats[i]);

                String tertiaryStats[] = ServerLink.splitString(split[2], '|');
                hero.startScreen.bonusStats2 = null;
                hero.startScreen.bonusStats2 = new int[12];
                for(int i = 0; i < tertiaryStats.length; i++)
                    hero.startScreen.bonusStats2[i] = Integer.parseInt(tertiaryStats[i]);

                hero.startScreen.equippedItems = hero.serverLink.parseTable(split[3], 3, '|', '*');
                // Current hp is forced to the full value baseStats[6] + bonusStats[6] +
                // bonusStats2[6] whenever it differs, so a vocation change can raise or lower it;
                // 100 + 20 + 5 sets hp to 125.
                if(hero.startScreen.hp > hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6] || hero.startScreen.hp < hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6])
                    hero.startScreen.hp = hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6];
                // Mana gets the same treatment from slot 5 of the three arrays.
                if(hero.startScreen.currentMp > hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5] || hero.startScreen.currentMp < hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5])
                    hero.startScreen.currentMp = hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5];
                Integer.parseInt(split[4]);
            }
        } else
        {
            // Only a null reply reports a network error; a reply starting with neither "ok" nor
            // "no" leaves message unchanged.
            message = "访问网络出错！";
        }
    }

    private void paintMessage(Graphics g)
    {
        switch(state)
        {
        case 0:
        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            break;

        case 2:
            hero.startScreen.drawToggle(1, g);
            break;
        }
    }

    /**
     * Key handler for a single yes/no prompt: state 0 is idle, 2 is the prompt and 1 is the result
     * message.
     */
    private void handleCommandKey(int keyCode)
    {
        switch(keyCode)
        {
        case -1:
            if(state == 2)
                hero.startScreen.actionCount--;
            else if(state == 0)
                hero.startScreen.cursorRow--;
            break;

        case -2:
            if(state == 2)
                hero.startScreen.actionCount++;
            else if(state == 0)
                hero.startScreen.cursorRow++;
            break;

        case 53:
        case -5:
            // Every confirm press rewinds frameCount and cursorRow before the state check, even
            // when nothing else changes.
            hero.startScreen.frameCount = 0;
            hero.startScreen.cursorRow = 0;
            if(state == 0)
            {
                // Without a vocation the press does nothing and state stays 0.
                if(hero.startScreen.attribType != 0)
                {
                    state = 2;
                    options = (new String[] {
                        "\u662F", "\u5426"
                    });
                    hero.startScreen.actionCount = 0;
                }
                break;
            }
            if(state == 1)
            {
                state = 0;
                hero.startScreen.screenMode = 1;
                hero.startScreen.actionCount = 0;
                message = null;
                hero.showScreen(8);
                break;
            }
            if(state == 2)
                switch(hero.startScreen.actionCount)
                {
                case 0:
                    if(hero.startScreen.attribType != 0)
                    {
                        state = 1;
                        message = "你的身体已无大碍！";
                        // Restores hp to the same full value the vocation reply sets: the sum of
                        // slot 6 of the three stat arrays.
                        hero.startScreen.hp = hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6];
                    } else
                    {
                        state = 1;
                        message = "你的身体现在一点问题都没有！";
                    }
                    break;

                case 1:
                    closeMenu();
                    break;
                }
            break;

        case -7:
            closeMenu();
            break;

        default:
            break;
        }
    }

    /**
     * Also clears actionCount so the next prompt opens on its first option.
     */
    private void closeMenu()
    {
        state = 110;
        hero.startScreen.actionCount = 0;
        hero.startScreen.screenMode = 1;
        hero.showScreen(8);
    }

    /**
     * States 3 and 21 paint nothing, and neither does a state with no case here, such as 99 while
     * a form holds the display.
     */
    private void paintMenu(Graphics g)
    {
        switch(state)
        {
        case 0:
        case 11:
        case 23:
        case 31:
        case 41:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawSlidePanel(1, message, g);
            break;

        case 1:
            hero.startScreen.drawOverlay(g);
            hero.startScreen.drawMessagePanel(1, 55, menuItems, g);
            break;

        case 2:
            hero.startScreen.drawMenu(g);
            // Opens the clip to the fixed 176 x 208 area before the list is drawn.
            g.setClip(0, 0, 176, 208);
            hero.gameScreen.drawTwoColumnRowsOpt("\u7533\u8BF7\u5165\u5E2E\u73A9\u5BB6\u5217\u8868", 18, 16, "\u73A9\u5BB6\u540D\u79F0", "\u7B49\u7EA7", 18, 61, itemTable, 31, g, hero.startScreen.categoryIndex + 7, visibleRows, 0);
            break;

        case 5:
            hero.startScreen.drawTextPanel(2, confirmText, g);
            break;

        case 3:
        case 21:
            break;

        case 42:
            hero.startScreen.drawMessagePanel(2, 65, options, g);
            break;

        case 22:
            hero.startScreen.drawMessagePanel(2, 65, options, g);
            break;

        case 4:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            hero.gameScreen.drawThreeLineList("\u7BA1\u7406\u804C\u52A1", 18, 16, "\u804C\u52A1", "\u73B0\u6709  /", "\u6700\u5927", 18, 61, 90, 140, rankNames, counts, extraInfo, 31, g, hero.startScreen.categoryIndex + 7, 4);
            break;

        case 43:
            hero.startScreen.drawMenu(g);
            g.setColor(0, 0, 0);
            g.setClip(0, 0, 176, 208);
            // Shows the holders of the rank picked in state 4; selectedIndex must be a valid row
            // of both businessNames and businessDetails.
            hero.gameScreen.drawTwoLineList("\u804C\u4F4D\u64A4\u9500\uFF1A", 18, 16, "\u73A9\u5BB6\u540D\u79F0", "ID\u53F7", 17, 61, businessDetails[selectedIndex], businessNames[selectedIndex], 31, g, hero.startScreen.categoryIndex + 7, visibleRows);
            break;
        }
    }

    /**
     * Key handler for a nested menu. State 1 is the three-entry menu, 2 a paged request list, 22
     * its accept/reject choice, 4 a five-row rank table, 42 its two actions, 43 the holders of one
     * rank and 5 a confirmation. States 11, 23, 31 and 41 are messages that go back one level on
     * confirm.
     */
    private void handleMenuKey(int keyCode)
    {
        switch(keyCode)
        {
        case -1:
            switch(state)
            {
            case 0:
                hero.startScreen.cursorRow--;
                break;

            case 1:
            case 2:
            case 4:
            case 5:
            case 22:
            case 42:
            case 43:
                hero.startScreen.actionCount--;
                break;

            default:
                // Other states ignore up and down.
                return;
            }
            break;

        case -2:
            switch(state)
            {
            case 0:
                hero.startScreen.cursorRow++;
                break;

            case 1:
            case 2:
            case 4:
            case 5:
            case 22:
            case 42:
            case 43:
                hero.startScreen.actionCount++;
                break;

            default:
                return;
            }
            break;

        case 53:
        case -5:
            hero.startScreen.frameCount = 0;
            hero.startScreen.cursorRow = 0;
            switch(state)
            {
            case 0:
                state = 1;
                menuItems = (new String[] {
                    "\u73A9\u5BB6\u5165\u5E2E", "\u5E2E\u4F1A\u8E22\u4EBA", "\u804C\u52A1\u5B89\u6392"
                });
                break;

            case 1:
                // The entry index is the highlighted row plus the scroll offset comboCount.
                switch(hero.startScreen.comboCount + hero.startScreen.actionCount)
                {
                case 0:
                    // Every entry requires rankPoints == 1. Otherwise state 11 shows the refusal,
                    // and confirming from 11 returns to state 1.
                    if(hero.startScreen.rankPoints == 1)
                    {
                        hero.startScreen.nextAction = 2;
                        pendingAction = 2;
                        state = 2;
                    } else
                    {
                        message = "对不起，目前只有帮主才有访问权限！";
                        state = 11;
                    }
                    break;

                case 1:
                    if(hero.startScreen.rankPoints == 1)
                    {
                        int maxLength[] = {
                            5, 5
                        };
                        int inputMode[] = {
                            2, 0
                        };
                        String defaultText[] = {
                            "", ""
                        };
                        int fieldType[] = {
                            1, 1
                        };
                        String labels[] = {
                            "\u73A9\u5BB6ID\uFF085\uFF09", "\u73A9\u5BB6\u59D3\u540D\uFF085\uFF09"
                        };
                        form = hero.updateForm.buildForm(fieldType, "\u5E2E\u4F1A\u8E22\u4EBA:", labels, defaultText, maxLength, inputMode, "\u786E\u5B9A", "\u8FD4\u56DE");
                        // bankMode records which form is open: 3 here, 42 for the promotion form.
                        bankMode = 3;
                        form.setCommandListener(this);
                        Display.getDisplay(hero).setCurrent(form);
                    } else
                    {
                        message = "对不起，目前只有帮主才有访问权限！";
                        state = 11;
                    }
                    break;

                case 2:
                    // comboCount is cleared before the rights check, so the offset is gone even
                    // when access is refused.
                    hero.startScreen.comboCount = 0;
                    hero.startScreen.actionCount = 0;
                    if(hero.startScreen.rankPoints == 1)
                    {
                        rankNames = (new String[] {
                            "\u526F\u5E2E\u4E3B:", "\u957F\u8001:", "\u62A4\u6CD5:", "\u5802\u4E3B:", "\u7CBE\u82F1"
                        });
                        // Requests the rank table through pendingAction 4 while state stays 1.
                        pendingAction = 4;
                    } else
                    {
                        message = "对不起，目前只有帮主才有访问权限！";
                        state = 11;
                    }
                    break;
                }
                hero.startScreen.actionCount = 0;
                break;

            case 2:
                state = 22;
                options = (new String[] {
                    "\u6279\u51C6\u5165\u5E2E", "\u62D2\u7EDD\u5165\u5E2E"
                });
                // The chosen row is kept relative to the visible page; the table lookup in state
                // 22 adds comboCount back.
                selectedIndex = hero.startScreen.actionCount;
                hero.startScreen.actionCount = 0;
                break;

            case 22:
                switch(hero.startScreen.actionCount)
                {
                case 0:
                case 1:
                    // A leading "+" or "-" marks a request already answered. The break leaves the
                    // switch before any request is queued.
                    if(itemTable[hero.startScreen.comboCount + selectedIndex][0].startsWith("+"))
                    {
                        message = "该玩家已经被批准加入帮派！";
                        state = 23;
                        break;
                    }
                    if(itemTable[hero.startScreen.comboCount + selectedIndex][0].startsWith("-"))
                    {
                        message = "该玩家已经被拒绝加入帮派！";
                        state = 23;
                        break;
                    }
                    hero.startScreen.nextAction = 2;
                    state = 23;
                    // Option 0 queues request 21 and option 1 queues request 22.
                    pendingAction = hero.startScreen.actionCount != 0 ? 22 : 21;
                    break;

                case 2:
                    state = 2;
                    break;
                }
                hero.startScreen.actionCount = 0;
                break;

            case 4:
                // Rows 0..4 map onto the five rankNames entries, and itemName below follows the
                // same order.
                selectedIndex = hero.startScreen.actionCount;
                hero.startScreen.actionCount = 0;
                options = (new String[] {
                    "\u5347\u804C", "\u964D\u804C"
                });
                state = 42;
                break;

            case 42:
                if(selectedIndex == 0)
                    itemName = "\u526F\u5E2E\u4E3B";
                else
                if(selectedIndex == 1)
                    itemName = "\u957F\u8001";
                else
                if(selectedIndex == 2)
                    itemName = "\u62A4\u6CD5";
                else
                if(selectedIndex == 3)
                    itemName = "\u5802\u4E3B";
                else
                if(selectedIndex == 4)
                    itemName = "\u7CBE\u82F1";
                switch(hero.startScreen.actionCount)
                {
                case 0:
                    int maxLength[] = {
                        5, 5
                    };
                    int inputMode[] = {
                        2, 0
                    };
                    String defaultText[] = {
                        "", ""
                    };
                    int fieldType[] = {
                        1, 1
                    };
                    String labels[] = {
                        "\u73A9\u5BB6\uFF085\uFF09", "\u73A9\u5BB6\u59D3\u540D\uFF085\uFF09"
                    };
                    form = hero.updateForm.buildForm(fieldType, (new StringBuffer()).append("\u5347\u804C\uFF1A").append(itemName).toString(), labels, defaultText, maxLength, inputMode, "\u786E\u5B9A", "\u8FD4\u56DE");
                    // State 99 has no case in this class's switches, so the menu stays idle while
                    // the form holds the display.
                    state = 99;
                    bankMode = 42;
                    form.setCommandListener(this);
                    Display.getDisplay(hero).setCurrent(form);
                    break;

                case 1:
                    // counts[selectedIndex] must be numeric or parseInt throws. A zero count shows
                    // state 41, whose confirm returns to the rank table.
                    if(Integer.parseInt(counts[selectedIndex]) > 0)
                    {
                        hero.startScreen.actionCount = 0;
                        state = 43;
                        // visibleRows becomes the number of holders of that rank, the row count
                        // the state 43 list draws.
                        visibleRows = businessNames[selectedIndex].length;
                        System.out.println((new StringBuffer()).append("pageNums :::").append(visibleRows).toString());
                    } else
                    {
                        message = "目前该职位上没有任命玩家！";
                        state = 41;
                    }
                    break;
                }
                break;

            case 43:
                mode = 0;
                // mode keeps the holder row chosen for demotion.
                mode = hero.startScreen.actionCount;
                hero.startScreen.actionCount = 0;
                confirmText = "\u662F\u5426\u5C06\u8BE5\u73A9\u5BB6\u964D\u804C?";
                state = 5;
                subState = 43;
                break;

            case 44:
                state = 43;
                break;

            case 5:
                if(subState != 43)
                    break;
                // Yes queues request 42 while state stays 5; no returns to the holder list.
                if(hero.startScreen.actionCount == 0)
                    pendingAction = 42;
                else
                if(hero.startScreen.actionCount == 1)
                    state = 43;
                break;

            case 23:
            case 24:
                state = 2;
                break;

            case 41:
                state = 4;
                break;

            case 11:
            case 31:
                state = 1;
                break;
            }
            break;

        case -7:
            hero.startScreen.frameCount = 0;
            switch(state)
            {
            case 0:
            case 1:
                resetState3();
                break;

            case 2:
            case 4:
            case 23:
            case 43:
                menuItems = (new String[] {
                    "\u73A9\u5BB6\u5165\u5E2E", "\u5E2E\u4F1A\u8E22\u4EBA", "\u804C\u52A1\u5B89\u6392"
                });
                state = 1;
                break;

            case 24:
                state = 2;
                break;

            case 41:
            case 42:
            case 44:
                state = 43;
                break;

            case 5:
                if(subState == 43)
                    state = 43;
                break;
            }
            break;

        case -3:
            // Paging works only in the request list. pageIndex never drops below 0 and rises only
            // while hasMorePages is set, and each step queues reload request 2.
            if(state == 2 && pageIndex > 0)
            {
                pageIndex--;
                pendingAction = 2;
            }
            break;

        case -4:
            if(state == 2 && hasMorePages)
            {
                pageIndex++;
                pendingAction = 2;
            }
            break;

        case -6:
        default:
            break;
        }
    }
}
