/*
 * Entry point of the MIDlet. The constructor creates the ServerLink and stores the static
 * instance, which shutdown later uses to end the app. startApp shows a new GameScreen the first
 * time it runs. showScreen IDs 7 and 8 then reconfigure that same screen, so ID 0 must have run
 * first.
 */
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Hero extends MIDlet {
	Battle battle = null;
	GameScreen startScreen = null;
	UpdatePage updateForm;
	ServerLink serverLink = null;
	ShopScreen shopScreen = null;
	ScreenRenderer renderer = null;
	HeroView heroView = null;
	GameMap gameMap = null;
	static Hero instance;

	public Hero() {
		serverLink = new ServerLink(this);
		instance = this;
		new Date(System.currentTimeMillis());
	}

	public void startApp() {
		// Only the first start builds the screen, so a resume after pauseApp keeps the existing
		// one.
		if (startScreen == null)
			showScreen(0);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean b) {
	}

	static void shutdown() {

		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	final void showScreen(int nScreenID) {
		switch (nScreenID) {
		case 0:
			startScreen = null;
			startScreen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(startScreen);
			break;
		case 7:
			shopScreen = new ShopScreen(this);
			updateForm = new UpdatePage();
			renderer = new ScreenRenderer(this);
			startScreen.screenMode = 2;
			startScreen.endFlag = false;
			Display.getDisplay(this).setCurrent(startScreen);
			break;
		case 8:
			// ID 8 works on the screen built by ID 0: it sets endFlag, resets autoTimer to 25,
			// reloads images and drops the shop.
			startScreen.endFlag = true;
			startScreen.autoTimer = 25;
			startScreen.loadImages();
			Display.getDisplay(this).setCurrent(startScreen);
			startScreen.endFlag = true;
			shopScreen = null;
			break;
		}
	}
}
