import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class GameScreen extends FullCanvas implements CommandListener, Runnable {

    boolean started = false;
    int frameCount;
    String menuItems[] = null;
    boolean loaded = false;
    boolean firstRun = true;
    String inputText = "";
    boolean refreshGoods = true;
    boolean keyLocked = false;
    boolean noSkills;
    Image frameImage;
    Image arrowImage;
    Image iconImage;
    Image cursorImage;
    Image barImage;
    Image headImage;
    Image digitImage;
    Image titleImage;
    int scrollOffset;
    String publicChatText;
    String publicMessages[][];
    Hero hero;
    int baseAttributes[];
    int equipAttributes[];
    int bonusAttributes[];
    String shopGoods[][];
    String myGoods[][];
    String skills[][];
    String gatewayHost;
    int userId;
    int upgradeType = 1;
    int totalHealth;
    int totalMagic;
    int gold;
    int guildId = 1;
    int imageEnd = 0;
    String friendList[][];
    int systemMessageIndex = 0;
    int guildMessageIndex = 0;
    int imageGroup2Start = 0;
    int imageGroup3Start = 0;
    int imageGroup4Start = 0;
    int imageGroup5Start = 0;
    int areaId;
    int imageCounts[] = null;
    boolean hasNotice;
    int addStrength;
    int addStamina;
    int addAgility;
    int addIntellect;
    int noticeCode = 0;
    Random random = new Random();
    int frameIndex;
    String errorText;
    int chatPage;
    int friendIndex;
    String systemMessages[][] = null;
    String guildMessages[][] = null;
    String chatText;
    String targetName;
    boolean attributesChanged;
    Image sceneImages[];
    int playerPosition[] = {0, 0, 0};
    int difficultyTable[][];
    int messageRow = 0;
    boolean skillsLoaded;
    boolean goodsLoaded;
    int cursor = 0;
    int page = 100;
    int requestState = 0;
    private Form  formMenu= null;

    private TextField  EntryUser= null;

    private TextField   EntryPwd= null;

    private ChoiceGroup   ChoiceOption = null;

    private ChoiceGroup   ChoiceServer= null;

    private ChoiceGroup   ChoiceYesNo = null;

    private javax.microedition.lcdui.Command Ok= null;

    private javax.microedition.lcdui.Command Cancel= null;

    private String userName = "";

    private String password = "";

    private String domain = "";

    private String serverName = "";


    String  serverImageName = "serverImage";
    int messageCount=0;
    String messageQueue[] = new String[10];
    String  chatLines[][] =new String[8][1];
    
    private int dialogState = 0;
    public String sessionId = null;

    final void processRequest(String retString) 
    {
        if(retString == "0")
        {
            try
            {
                String rs = "";
                rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|02|"+retString+"|"+areaId,"hero2","getMessage",sessionId,gatewayHost);
                if(rs!=null && rs.startsWith("ok"))
                {
                    String s1[] = ServerLink.splitString(rs,'§');
                    if(s1[0].startsWith("ok"))
                    {
                        String head[] = ServerLink.splitString(s1[0],'|');
                        if(Integer.parseInt(head[0]) != 0)
                        {
                            hasNotice = true;
                            noticeCode = Integer.parseInt(head[0]);
                        }
                    }

                    if(s1[1].startsWith("ok"))
                    {
                        publicMessages = hero.serverLink.parseTable(s1[1],3,'|','*');
                        publicChatText = formatRows(publicMessages);
                    }
                }
            }
            catch(Exception e)
            {
            }
            return;
        }
        if(retString == "1")
        {
            String rs = "";
            rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|02|"+retString+"|"+guildId,"hero2","getMessage",sessionId,gatewayHost);
            if(rs!=null )
            {   
                if(rs.startsWith("ok"))
                {
                    guildMessages = hero.serverLink.parseTable(rs,3,'§','|');
                    chatPage = 4;
                    guildMessageIndex = 0;
                    cursor = 0;
                }
                else
                {
                    String[] str=  ServerLink.splitString(rs,'§');

                    showMessage(str[0]);
                }
            }
            else
            {

                showMessage("网络出错");
            }
        }
        else if(retString == "2")
        {
            String rs = "";
            rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|"+retString,"hero2","getMessage",sessionId,gatewayHost);
            if(rs!=null )
            {
                if(rs.startsWith("ok"))
                {
                    systemMessages = hero.serverLink.parseTable(rs,3,'§','|');
                    chatPage = 3;
                    systemMessageIndex = 0;
                    cursor = 0;
                    requestState = 0;
                    // the first column tells what the message carries
                    if(Integer.parseInt(systemMessages[messageRow][0]) == 100)
                    {
                        guildId = Integer.parseInt(systemMessages[messageRow][2]);
                        return;
                    }
                    if(Integer.parseInt(systemMessages[messageRow][0]) == 101)
                    {
                        refreshGoods = true;
                        return;
                    }
                    if(Integer.parseInt(systemMessages[messageRow][0]) == 102)
                    {
                        gold += Integer.parseInt(systemMessages[messageRow][2]);
                        return;
                    }
                    return;
                }
                String[] str = ServerLink.splitString(rs,'§');
                showMessage(str[0]);
            }
            else
            {
                showMessage("网络出错");
            }
        }
        else
        {
            String rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|2","hero2","getMessage",sessionId,gatewayHost);
            System.out.println("rs...one to one get msg"+rs);
            if(rs!=null )
            {
                if(rs.startsWith("ok"))
                {
                    String s1[] = ServerLink.splitString(rs,'§');

                    System.out.println("NONONONONONONONO1"+s1);
                    String text[] = ServerLink.splitString(s1[0],'|');

                    // move the older lines one row down
                    for(int i = chatLines.length-2;i>0;i--)
                    {
                        chatLines[i+1][0]=chatLines[i][0];
                    }
                    
                    this.chatLines[1][0] = text[1]+" : "+text[2];

                    this.cursor = 1;
                    return;
                }
                ServerLink.splitString(rs,'§');
                return;
            }

            showMessage("网络出错");
        }
        requestState = 0;
    }

    final void sendChat(String str)
    {
        if(str == "0")
        {
            String rs = "";
            rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|"+str+"|"+areaId+"|"+chatText,"hero2","sendMsg",sessionId,gatewayHost);
           
            requestState = 0;
            chatText = null;
            showMessage("发送公聊信息成功");
        }
        else if(str == "1")
        {
            String rs = "";
            rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|"+str+"|"+guildId+"|"+chatText,"hero2","sendMsg",sessionId,gatewayHost);
            
            requestState = 0;
            chatText = null;
            showMessage("发送帮会信息成功");
        }
        else if(str == "2")
        {
            String rs = "";
            rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|"+str+"|"+targetName+"|"+chatText,"hero2","sendMsg",sessionId,gatewayHost);
            showMessage("发送成功");
            targetName = null;
            chatText = null;
            cursor = 0;
            requestState = 0;
        }
        else
        {
            if(messageQueue[1] != null)
            {
                String rs = "";
                rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|03|2"+"|"+targetName+"|"+messageQueue[1],"hero2","sendMsg",sessionId,gatewayHost);
                System.out.println("ok ----7"+rs);
                messageCount--;
                if(messageCount < 0)
                    messageCount = 0;
                this.dialogState = 1;
                messageQueue[1] = null;
            }
            else
            {
                this.requestState = 0;
                this.page = 445;
                this.dialogState = 1;
            }
        }
    }

    final void loadGoods(String str)
    {
        String rs = "";
        rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|03|"+"5"+"|"+str+"|"+"ok@02@1244@01","hero2","goods_pro",sessionId,gatewayHost);
        
        if(rs!=null )
        {
            if(rs.startsWith("ok"))
            {
                if(str.equals("1"))
                {
                    myGoods = hero.serverLink.parseTable(rs,11,'|','*');
                    if(myGoods != null)
                        refreshGoods = false;
                }
                else
                {
                    shopGoods = hero.serverLink.parseTable(rs,11,'|','*');
                }
                hero.startScreen.cursor = 0;
                hero.updateForm = new UpdatePage();
                goodsLoaded = true;
                hero.startScreen.requestState = 0;
                if(page == 99)
                    page = 991;
                return;
            }
            String[] s = ServerLink.splitString(rs,'|');

            showMessage(s[0]);
        }
        else
        {
            showMessage("网络出错");
        }
        requestState = 0;
    }

    final void loadFriends()
    {
        String rs = "";
        rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok","hero2","getFriendList",sessionId,gatewayHost);
        if(rs!=null )
        {
            if(rs.startsWith("ok"))
            {
                friendList=hero.serverLink.parseTable(rs,2,'§','|');
                
                chatPage = 2;
                cursor = 0;
            }
            else if(rs.startsWith("ko"))
            {
                String[] s=ServerLink.splitString(rs,'§');

                showMessage(s[0]);
                requestState = 0;
                chatPage = 1;
                return;
            }
            else
                return;
        }
        else
            showMessage("网络出错");
        requestState = 0;
    }

    final void requestAddFriend(String s)
    {
        String[] s1;
        String rs = "";
        rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|"+s,"hero2","addFriend",sessionId,gatewayHost);
        
        if(rs!=null )
        {
            s1=ServerLink.splitString(rs,'§');

            showMessage(s1[0]);
        }
        else{

            showMessage("网络出错");

        }
        requestState = 0;
    }

    final void deleteFriend()
    {
        String rs = "";
        rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"0","ok|01|"+targetName,"hero2","delFriend",sessionId,gatewayHost);
        if(rs!=null)
        {
            if(rs.startsWith("ok"))
            {
                showMessage("删除好友成功");
                chatPage = 0;
                cursor = 0;
                friendIndex = 0;
            }
            else{
                String s[]=ServerLink.splitString(rs,'§');

                showMessage(s[0]);
                return;
            }
        }
        else
        {
            showMessage("网络出错");
        }
        requestState = 0;
    }

    final void loadSkills(int ix, int nextPage)
    {
        String rs = "";
        rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|01|"+ix,"hero2","getUserSkills",sessionId,gatewayHost);
        if(rs!=null)
        {
            if(rs.startsWith("ok"))
            {
                String[] s = ServerLink.splitString(rs,'§');
                if(s[0].equals("0"))
                {
                    noSkills=true;
                    showMessage("你还没有学习相关技能");

                    requestState = 0;
                    return;
                }
                skills = null;
                skills = new String[s.length][13];

                for(int i=0;i<s.length;i++)
                {
                    String[] ts = ServerLink.splitString(("ok*13*"+s[i]),'*');

                    skills[i][0] = ts[0];
                    skills[i][1] = ts[1];
                    skills[i][2] = ts[2];
                    skills[i][3] = ts[3];
                    skills[i][4] = ts[4];
                    skills[i][5] = ts[5];
                    skills[i][6] = ts[6];
                    skills[i][7] = ts[7];
                    skills[i][8] = ts[8];
                    skills[i][9] = ts[9];
                    skills[i][10] = ts[10];
                    skills[i][11] = ts[11];
                    skills[i][12] = ts[12];
                }
                if(nextPage == 2)
                    hero.startScreen.requestState = 0;
                else
                    hero.startScreen.requestState = 317;
                hero.startScreen.cursor = 0;
                hero.updateForm = new UpdatePage();
                hero.startScreen.skillsLoaded = true;
                return;
            }
            else
            {
                String ti[]=ServerLink.splitString(rs,'§');
                showMessage(ti[0]);
            }
        }
        else
            showMessage("网络出错");
        requestState = 0;
    }

    final void upgradeAttributes()
    {
        String rs = "";
        rs = hero.serverLink.postRequest("ioCent",String.valueOf(userId),"1","ok|05|"+upgradeType+"|"+addStrength+"|"+addAgility+"|"+addIntellect+"|"+addStamina,"hero2","getUserAttribsUpLive",sessionId,gatewayHost);
        if(rs!=null )
        {
            if(rs.startsWith("ok"))
            {
                hasNotice = false;
                attributesChanged = true;
                addStrength = 0;
                addStamina = 0;
                addAgility = 0;
                addIntellect = 0;
                String temp[] = ServerLink.splitString(rs,'§');
                for(int i=0;i<temp.length;i++)
                {
                    baseAttributes[i] = Integer.parseInt(temp[i]);
                }
                totalHealth = baseAttributes[6]+equipAttributes[6]+bonusAttributes[6];
                totalMagic = baseAttributes[5]+equipAttributes[5]+bonusAttributes[5];
                showMessage("升级成功");
                hero.startScreen.requestState = 0;
                hero.startScreen.page = 1;
            }
            else
            {
                String ti[] = ServerLink.splitString(rs,'§');
                hero.updateForm = new UpdatePage();
                attributesChanged = true;
                frameIndex = 0;
                errorText = ti[0];
                hero.startScreen.requestState = 0;
                page = 1;
            }
            return;
        }
        showMessage("网络出错");
        requestState = 0;
    }

    final int randomRange(int n, int s) {
        int ret = Math.abs(random.nextInt()) % s + n;
        return ret;
    }

    final void reloadImages()
    {
        hero.gameState.cachedImage = null;
        hero.gameState.cachedTiles = null;
        hero.resources.mapImage = null;
        hero.startScreen.logoImage = null;
        hero.startScreen.splashImage = null;
        hero.startScreen.coverImage = null;
        try
        {
            hero.startScreen.acImage = Image.createImage("/image/ac.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        if(hero.startScreen.arriveFlag != 0)
            return;
        int s = imageCounts[5] - 6;

        sceneImages = new Image[s];
        // one of two sets of three images is picked at random
        int n = randomRange(0,2);
        for (int i = 0; i < 3; i++) {
            byte[] temp = ServerLink.getRecord2(imageGroup5Start + n * 3 + i,serverImageName);
            sceneImages[i] = Image.createImage(temp, 0, temp.length);
        }
        for (int i = 3, j = imageGroup5Start+9; i < s; i++, j++) {
            byte[] temp = ServerLink.getRecord2(j,serverImageName);
            sceneImages[i] = Image.createImage(temp, 0, temp.length);
        }
        
    }

    final void parseGameData(String result) {
        hero.resources.effectTable=null;
        hero.resources.npcTable=null;
        hero.resources.enemyTable=null;
        hero.resources.doorTable=null;
        hero.resources.itemTable=null;
        hero.resources.scriptTable = null;
        hero.resources.mapBytes = null;

        hero.updateForm=null;

        hero.gameScreen = null;

        imageCounts=null;

        String temp[] = ServerLink.splitString(result, '|');
        String app[] = ServerLink.splitString(temp[0], '@');
        String fb[] = ServerLink.splitString(temp[1], ',');
     

        for (int i = 0; i < 3; i++) {
            playerPosition[i] = Integer.parseInt(fb[i]);
        }
         
        try {
            String[][] ta = hero.serverLink.parseTable(temp[2], 5, '@', ',');
            difficultyTable = new int[3][5];
            for (int y = 0; y < 3; y++) {
                for (int x = 0; x < 5; x++) {
                    difficultyTable[y][x] = Integer.parseInt(ta[y][x]);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
       
        String str;
        if (app[0]!=null) {

            str = app[0];
            fb = ServerLink.splitString(str, ',');
            imageCounts= new int[fb.length];
            for (int i = 0; i < fb.length; i++) {
                imageCounts[i] = Integer.parseInt(fb[i]);
            }

        
            System.gc();

            int pic_len=2+imageCounts[0]+imageCounts[1];
            hero.startScreen.imageData= new byte[pic_len][];
            hero.resources.tileImages = new Image[imageCounts[0]];
            hero.resources.spriteImages = new Image[imageCounts[1]];
            // each group of images follows the previous one in the record store
            imageGroup2Start=1;
            imageGroup3Start=imageGroup2Start+imageCounts[2];
            imageGroup4Start=imageGroup3Start+imageCounts[3];
            imageGroup5Start=imageGroup4Start+imageCounts[4];
            imageEnd=imageGroup5Start+imageCounts[5];
        }

        if(app[1].startsWith("ok"))
        {
            str = app[1];
            fb = ServerLink.splitString(str, ',');
            hero.resources.effectTable=new int[Integer.parseInt(fb[0])][3];
        }

       
        if(app[2].startsWith("ok"))
        {
            str = app[2];
            fb = ServerLink.splitString(str, ',');
            hero.resources.enemyTable=new int[Integer.parseInt(fb[0])][3];
        }

        if(app[3].startsWith("ok"))
        {
            str = app[3];
            fb = ServerLink.splitString(str, ',');
            hero.resources.npcTable=new int[fb.length][3];
            hero.resources.npcIds=new int[fb.length];
            for (int i = 0; i < fb.length; i++) {
                hero.resources.npcIds[i]=Integer.parseInt(fb[i]);
            }
        }

        if(app[4].startsWith("ok"))
        {
            str = app[4];
            fb = ServerLink.splitString(str, ',');

            hero.resources.scriptTable=new String[fb.length][4];
            for(int i = 0; i < fb.length; i++)
            {
                if(fb[i].startsWith("ok"))
                {
                    hero.resources.scriptTable[i] = ServerLink.splitString(fb[i], '$');
                }
            }      
        }
        
        if(app[5].startsWith("ok"))
        {
            str = app[5];
            fb = ServerLink.splitString(str, ',');
            hero.resources.doorTable=new int[Integer.parseInt(fb[0])][3];
        }


        if(app[6].startsWith("ok"))
        {
            str = app[6];
            fb = ServerLink.splitString(str, ',');
            hero.resources.itemTable=new int[Integer.parseInt(fb[0])][3];
        }
     
        System.gc();
    }

    private Form buildLoginForm()
	{
		Form load= null;
		load= new Form("登陆");

		this.EntryUser= new TextField("请输入用户名",this.userName,10, TextField.ANY);
		this.EntryPwd= new TextField("请输入密码",this.password,10,TextField.NUMERIC);
		this.ChoiceYesNo =new ChoiceGroup("请选择连接方式", ChoiceGroup.EXCLUSIVE);
		this.ChoiceYesNo.insert(0,"代理连接",null);
		this.ChoiceYesNo.insert(1,"直接连接",null);
		this.ChoiceServer =new ChoiceGroup("请选择登陆服务区",ChoiceGroup.EXCLUSIVE);		
		this.ChoiceServer.insert(0,"A区",null);
		this.Ok= new Command("确定",4,1);
		this.Cancel= new Command("返回",3,2);
		load.append(this.EntryUser);
		load.append(this.EntryPwd);
		load.append(this.ChoiceYesNo);
		load.append(this.ChoiceServer);
		load.addCommand(this.Ok);
		load.addCommand(this.Cancel);
		
		return load;
	}

    private void loadSavedAccount()
    {
        try
        {
            RecordStore rs =RecordStore.openRecordStore("3GSixHero31",true);

            int nums = rs.getNumRecords();
            if(nums < 4)
            {
                for(int i=0;i<4;i++)
                    rs.addRecord(null,0,0);
            }
            else if(nums == 4)
            {
                try
                {
                    byte[] b = rs.getRecord(1);             //用户名
                    if(b!=null && b.length > 0)
                    {
                        userName = this.bytesToString(b);
                    }
                    
                    b = rs.getRecord(2);                    //密码
                    if(b!=null && b.length > 0)
                    {
                        password = new String(b);
                    }
                    
                    b = rs.getRecord(3);
                    if(b!=null && b.length > 0)
                    {
                        domain = new String(b);
                    }

                    b = rs.getRecord(4);
                    if(b!=null && b.length > 0)
                    {
                        serverName = new String(b);
                    }
                }
                catch(Exception e2){}
            }
            rs.closeRecordStore();
            
        }
        catch(RecordStoreException e)
        {

        }
    }

    private void saveAccount()
    {
        try
        {
            
            RecordStore rs =RecordStore.openRecordStore("3GSixHero31",false);
            
            try
            {
                byte[] b = toUtf16Bytes(userName);
                rs.setRecord(1,b,0,b.length);
                rs.setRecord(2,password.getBytes(),0,password.length());
                rs.setRecord(3,domain.getBytes(),0,domain.length());
                rs.setRecord(4,serverName.getBytes(),0,serverName.length());

                rs.closeRecordStore();
            }
            catch(Exception e2){}
            
        }
        catch(RecordStoreNotFoundException notfound)     //没有数据库
        {
            try
            {
                
                RecordStore rs = RecordStore.openRecordStore("3GSixHero31", true);
                
                int nums = rs.getNumRecords();
                if(nums < 4)
                {
                    for(int i=nums;i<4;i++)
                        rs.addRecord(null,0,0);
                }
                
                byte[] b = toUtf16Bytes(userName);
                rs.setRecord(1,b,0,b.length);
                rs.setRecord(2,password.getBytes(),0,password.length());
                rs.setRecord(3,domain.getBytes(),0,domain.length());
                rs.setRecord(4,serverName.getBytes(),0,serverName.length());
                rs.closeRecordStore();
                
            }
            catch(Exception e1){}
        }
        catch(RecordStoreException e)
        {
            
        }
    }

    private void clearLoginForm()
    {
        formMenu = null;

        this.EntryUser =null;

        this.EntryPwd =null;

        this.ChoiceOption=null;

        this.ChoiceServer =null;

        this.Ok =null;

        this.Cancel =null;
    }
}
