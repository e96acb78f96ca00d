import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen extends FullCanvas implements CommandListener, Runnable {
	boolean started = false;
	int counter;
	String[] menuItems = null;
	String message = "";
	int alpha = 128;
	Image alertIcon;
	Image backgroundImage;
	Image arrowImage;
	Image frameImage;
	Image badgeImage;
	Image panelImage;
	Image smallMenuImage;
	int columnCount;
	String hpText;
	Hero hero;
	Font font;
	int[] baseStats;
	int[] bonusStats;
	int[] bonusStats2;
	String[][] bagItems;
	String[][] altItems;
	String attributeHelpText = "加力量请按1键，敏捷按2键，智力按3键，体力按4键";
	int alertState = 0;
	int frameStep = 4;
	boolean isTrading = false;
	boolean locked = false;
	int animPhase = 0;
	boolean inSiege;
	int extraStat0;
	int extraStat3;
	int extraStat1;
	int extraStat2;
	int remainingPoints = 0;
	String itemMode;
	int dialogPos;
	int screenWidth2 = 176;
	String errorMessage;
	int listRows;
	int inputMode;
	int messageType;
	boolean errorState;
	boolean autoMode;
	int screenMode = 100;
	int nextAction = 0;
	private int cropIndex = 0;
	private Image bgImageCache = null;
	private Image buttonUp = null;
	private Image buttonDown = null;
	int helpScroll;
	String[] actionLabels;
	String[][] friendIds = null;
	String[][] itemCategories = { { "[药品]", "" }, { "[武器]", "" }, { "[防具]", "" }, { "[特殊物品]", "" }, { "[金币]", "" } };
	int categoryIndex;
	private String pendingKey = null;
	private boolean firstLaunch = true;
	public boolean animated = true;
	public String pendingNotice = null;
	public boolean autoMoving = false;

	private void showMapInfo(Graphics g) {
		g.setClip(0, 0, 176, 208);
		try {
			hero.gameScreen.drawCityPanel("地图玩家信息", "菜单", "", "返回", friendIds, g, 2);
		} catch (Exception e) {
			// Any failure while drawing the player list drops the list and returns to mode 1 with
			// a notice instead of the map.
			friendIds = null;
			screenMode = 1;
			showMessage("正在更新数据,请稍后查看地图玩家信息.");
		}

	}

	private void drawPagedList(int a, int b, int c, Graphics g, String[] text) {
		g.setClip(100, 104, 76, 74);
		g.drawImage(smallMenuImage, 100, 104, 20);
		hero.gameScreen.drawSelectableList(a, b + c, text, g, hero.startScreen.categoryIndex + 2);
	}

	private void drawPagedListAlt(int a, int b, int c, Graphics g, String[] text) {
		g.setClip(100, 104, 76, 74);
		g.drawImage(smallMenuImage, 100, 104, 20);
		hero.gameScreen.drawSelectableList(a, b + c, text, g, hero.startScreen.categoryIndex + 10);
	}

	private void drawInventory(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(249, 165, 0);
		hero.gameScreen.drawCityPanel("物品背包", "查看", "", "返回", itemCategories, g, 3);
	}

	protected final void paint(Graphics g) {
		g.setFont(font);
		try {
			// any pending action outside this list shows the loading animation instead of the screen
			if (this.nextAction != 0 && this.nextAction != 49 && this.nextAction != 4444 && this.nextAction != 324 && this.nextAction != 317 && this.nextAction != 316 && this.nextAction != 318 && this.nextAction != 1
					&& this.nextAction != 337 && this.nextAction != 320 && this.nextAction != 103 && this.nextAction != 340 && this.nextAction != 341 && this.nextAction != 342 && this.nextAction != 343 && this.nextAction != 347
					&& this.nextAction != 1000 && this.nextAction != 1001 && !errorState) {
				drawLoading(this.animPhase, g);
				return;
			}
			// This is reached when no action is pending, the pending action is in the list above,
			// or errorState is set. The error panel overrides every screenMode.
			if (errorState) {
				drawSlidePanel(1, errorMessage, g);
				return;
			}
			switch (this.screenMode) {
			case 12:
			case 0:
				break;
			case 100:
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(this.bgImageCache, 0, 0, 20);
				g.setClip(12, 105, 65, 23);
				// Each button is a 65x23 frame cut from a taller image by clipping. Drawing
				// buttonUp at y 82 under a clip starting at 105 shows the image's rows 23 to 45.
				g.drawImage(this.buttonUp, 12, 82, 20);
				g.setClip(12, 130, 65, 23);
				g.drawImage(this.buttonUp, 12, 61, 20);
				g.setClip(12, 155, 65, 23);
				g.drawImage(this.buttonDown, 12, 132, 20);
				// highlight the selected button
				switch (cropIndex) {
					case 0: {
						g.setClip(12, 105, 65, 23);
						g.drawImage(this.buttonUp, 12, 105, 20);
						break;
					}
					case 1: {
						g.setClip(12, 130, 65, 23);
						g.drawImage(this.buttonUp, 12, 84, 20);
						break;
					}
					case 2: {
						g.setClip(12, 155, 65, 23);
						g.drawImage(this.buttonDown, 12, 155, 20);
						break;
					}
				}
				break;

			case 11:
				if (this.hero.gameScreen == null)
					this.hero.gameScreen = new ScreenRenderer(this.hero);
				paintMenu(g);
				break;

			case 1:
				this.hero.resources.drawSprite(g);
				if ((this.message != null) && (!this.message.equals(""))) {
					if (this.hero.gameScreen == null)
						this.hero.gameScreen = new ScreenRenderer(this.hero);
					g.setClip(0, 142, 176, 33);
					g.drawImage(this.badgeImage, 0, 142, 20);
					ScreenRenderer.drawMessageLine(148, 14, this.message, this.alpha, g, 13, 152);
				}
				if ((this.firstLaunch) && (this.pendingKey != null)) {
					this.hero.startScreen.drawSlidePanel(2, this.pendingKey, g);
				}
				if (this.autoMoving == true) {
					this.hero.startScreen.drawSlidePanel(2, this.pendingNotice, g);
				}
				if ((this.hpText != null) && (!this.hpText.equals("")) && (messageType == 0)) {
					if (this.hero.gameScreen == null)
						this.hero.gameScreen = new ScreenRenderer(this.hero);
					g.setClip(0, 175, 176, 33);
					g.drawImage(this.badgeImage, 0, 175, 20);
					ScreenRenderer.drawMessageLine(148, 14, this.hpText, this.screenWidth2, g, 13, 185);
				}
				// isTrading stays true while a key repeats, so the status bars and icons are
				// hidden until the key is released.
				if (!this.isTrading) {
					paintStatusBars(g, 0);
					if (this.alertState == 1) {
						g.setClip(131, 0, 15, 18);
						// blink the alert icon
						if (this.dialogPos % 4 == 0) {
							g.drawImage(this.alertIcon, 131, 0, 20);
						}
					}
					if (this.autoMode) {
						g.setClip(149, 1, 20, 17);
						g.drawImage(this.arrowImage, 149, 1, 20);
					}

					if (this.inSiege) {
						g.setClip(91, 3, 16, 16);
						if (this.frameImage == null) {
							// The image is loaded once, on the first siege paint. A load failure
							// falls to the outer catch and ends this frame.
							this.frameImage = Image.createImage("/image/uplive.png");
						}
						g.drawImage(frameImage, 91, 3, 20);
					}
				}
				break;

			case 2:
				this.hero.subScreen.draw(g);
				break;

			case 13:
				g.setClip(0, 0, 176, 208);
				if (this.hero.statsPanel == null) {
					this.hero.statsPanel = new StatsPanel();
				}
				g.setClip(0, 175, 176, 33);
				g.drawImage(this.badgeImage, 0, 175, 20);
				g.setColor(0, 0, 0);
				// scroll the help text from right to left
				this.helpScroll++;
				// The text is drawn at x = 11 - helpScroll. Resetting to -154 puts it at x 165,
				// the right edge of the 154-wide clip, so it slides in again from the right after
				// reaching 199.
				if (this.helpScroll == 200) {
					this.helpScroll = -154;
				}
				g.setClip(11, 186, 154, 13);
				g.drawString(this.attributeHelpText, 11 - this.helpScroll, 186, 20);
				// Each total is the base, both bonus arrays and the pending extra. The indices are
				// passed in the order 0, 3, 1, 2.
				this.hero.statsPanel.drawStats(baseStats[0] + bonusStats[0] + bonusStats2[0] + extraStat0,
						baseStats[3] + bonusStats[3] + bonusStats2[3] + extraStat3,
						baseStats[1] + bonusStats[1] + bonusStats2[1] + extraStat1,
						baseStats[2] + bonusStats[2] + bonusStats2[2] + extraStat2, remainingPoints, g);
				break;

			case 18:
			case 16:
				this.hero.resources.drawToggle(16, g);
				break;

			case 31:
			case 34:
				this.hero.menuScreen.paintStatus(g);
				break;
			case 88:
				showMapInfo(g);
				g.setClip(0, 186, 176, 30);
				g.setColor(0, 0, 0);
				g.drawString("详细", 88, 186, 17);
				break;
			case 32:
			case 35:
				this.hero.menuScreen.paintFull(g);
				break;
			case 33:
				this.hero.menuScreen.paintBattle(g);
				break;
			case 99:
				drawInventory(g);
				break;
			case 103:
				this.hero.startScreen.drawSlidePanel(2, "保存数据中，请稍等..", g);
				break;
			case 778:
				if (this.hero.menuScreen == null) {
					this.hero.menuScreen = new Battle(this.hero);
				}
				this.hero.resources.drawToggle(this.hero.menuScreen.teamRoster, g);
				if (this.columnCount == 0) {
					this.hero.menuScreen.drawCards(g);
				} else if (this.columnCount == 1) {
					this.hero.menuScreen.paintGrid(g);
				}

				break;
			case 777:
				drawToggle(2, g);
				break;
			case 2000:
				paintGuideMenu(g);
				break;
			case 881:
				drawPagedListAlt(115, 110, 11, g, this.actionLabels);
				break;
			case 882:
				g.drawImage(backgroundImage, 0, 0, 20);
				g.setColor(249, 165, 0);
				g.setClip(0, 32, 176, 220);
				hero.gameScreen.drawSelectableList(50, 32, this.menuItems, g, categoryIndex + 2);

				g.setClip(0, 173, 176, 33);
				g.drawImage(hero.startScreen.badgeImage, 0, 173, 20);
				g.setColor(0, 0, 0);
				g.drawString("返回", 137, 181, 20);
				break;
			case 444:
				// These are set on every paint in this mode, before paintMenu reads them.
				this.listRows = 5;
				this.inputMode = 8;
				paintMenu(g);
				break;
			case 992:
				drawPagedList(125, 118, 0, g, this.actionLabels);
				break;
			case 991:
				// Any itemMode other than "1" shows bagItems. A null itemMode throws and ends the
				// frame.
				if (this.itemMode.equals("1")) {
					hero.gameScreen.drawCityPanel("物品列表", "功能", "详细信息", "返回", this.altItems, g, 4);
				} else {
					hero.gameScreen.drawCityPanel("物品列表", "功能", "详细信息", "返回", this.bagItems, g, 4);
				}
				break;
			case 779:
				// This runs on every repaint while this mode is active.
				submitMatchResult();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	public final void keyReleased(int keyCode) {
		this.isTrading = false;
	}

	public final void keyRepeated(int keyCode) {
		int keyCodeValue = keyCode;

		if (this.screenMode == 1) {
			this.isTrading = true;
			switch (keyCodeValue) {
			case -4:
			case -3:
			case -2:
			case -1:
				// Movement is ignored while locked, auto-moving, not animated, or still on the
				// first launch.
				if ((!this.locked) && (!this.autoMoving) && (this.animated) && (!this.firstLaunch)) {
					// The FullCanvas arrow codes -1 to -4 become steps 1 to 4.
					this.frameStep = (-keyCodeValue);
					this.hero.resources.equipGoods(this.frameStep);
				}
				break;
			default:
				break;
			}
		}
	}
}
