/*
 * Runs the player's turn-based battle screen and the networked duel flow for one Hero. The
 * constructor loads sprite sets chosen by the class and sex fields of hero.startScreen. The paint
 * methods draw the map, enemies, party, damage number and a four-button control bar on each call,
 * and handleKey turns key presses into target choices, skill or item use, escape attempts and
 * damage values. Fields such as targetIndex, rowIndex, frame, targeting, rowAttacking,
 * castingSkill and showDamage carry state from a key press to the following paints, and the
 * painters advance frame themselves, so each paint moves an animation one step. The request
 * methods build '|'-separated bodies for hero.serverLink.postRequest, split replies on '§' or '*',
 * copy the fields into hero.startScreen, and signal the next step mostly by writing nextAction and
 * screenMode rather than by calling it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The fields below are shared between handleKey, which sets flags, indices and damage, and the
 * paint methods, which read them and step the animation counters.
 */
final class Battle {
	/**
	 * Every method reaches startScreen, serverLink, gameMap and renderer through this reference;
	 * the constructor reads hero.startScreen straight away, so it must be non-null.
	 */
	Hero hero;

	/**
	 * Holds the last server reply; most request methods null it once the reply is split. handleKey
	 * in screenModes 31 and 34 also appends the chosen skill ids to it, each followed by '|'.
	 */
	String response;
	int damage; // 本次攻击对目标的伤害

	/**
	 * Where the damage number is drawn; drawTargetMarker recomputes both values on each paint from
	 * frame and the current target, so the number shifts by a couple of pixels between alternate
	 * frames.
	 */
	int targetX;
	int targetY;
	/**
	 * Animation step shared by every sprite painter. Plain attack frames toggle it between 0 and
	 * 1, drawTargetRow walks it 0, 1, 2 and drawSkillEffect moves it on to 5. The painters that
	 * read it also write it, so every paint call advances the animation.
	 */
	int frame = 0;

	int targetIndex = 0; // 目标索引
	int rowIndex = 0; // 队员的索引
	/**
	 * Party slot 0..2 that an enemy strike lands on; drawEnemies and drawTargetMarker pick
	 * positions from it, and the value 9 makes drawEnemies draw no strike frames.
	 */
	int counterTargetIndex;

	/**
	 * Set while an enemy is being chosen; the arrow over targetIndex is drawn only then (and not
	 * while fleeing), and the up and down keys cycle targetIndex.
	 */
	boolean targeting;
	/**
	 * Set in screenMode 33 while the acting party member is being chosen; up and down then move
	 * rowIndex and drawRows puts the arrow over that member.
	 */
	boolean rowSelecting;
	/**
	 * True while a party or player attack animation plays; handleKey returns at once for every key
	 * while this or fleeing is set.
	 */
	boolean rowAttacking;
	/**
	 * Set after a failed escape or after using an item, so drawEnemies plays the enemy's strike
	 * frames; like rowAttacking it blocks all keys.
	 */
	boolean fleeing;

	int[] attackCount = { 0, 0, 0 }; // 队员是否已行动
	/**
	 * Whether the action bar is active for the current member. In screenMode 33 left and right
	 * move selectedRow only while it is set, drawRows hides the member arrow while it is set, and
	 * paintFull sets it on every normal battle paint.
	 */
	boolean menuOpen;
	/**
	 * Set once an item was picked in screenMode 33; the next confirm during member selection then
	 * sends nextAction 319 instead of opening that member's action bar.
	 */
	boolean awaitingAction;

	int enemyIndex = 0; // 敌人在 enemyPositions 里面的位置索引
	boolean showDamage; // 显示伤害

	/**
	 * Set together with nextAction 320 when an all-enemy skill finds every enemy at 0 HP or below.
	 */
	boolean finished;
	/**
	 * True once the player has committed a duel move; paintStatus then draws a waiting popup, and
	 * several direction and confirm branches in screenModes 31 and 34 are skipped.
	 */
	boolean pkMode;

	/**
	 * Enemy slot positions, indexed like enemyStats.
	 */
	int[][] enemyPositions = { { 121, 79 }, { 105, 63 }, { 137, 95 } };
	/**
	 * Party slot positions, indexed like teamMembers.
	 */
	int[][] partyPositions = { { 56, 110 }, { 49, 90 }, { 69, 119 } };
	/**
	 * While false, drawEnemies may replace the striking enemy with its attack frames during
	 * fleeing; getDlost resets it to false.
	 */
	boolean ended;
	int actionPhase; // 行动的阶段索引 0 普通攻击 1 技能
	/**
	 * Column 9 of the chosen skillList row, the base term of every skill damage formula in
	 * handleKey.
	 */
	int skillPower;
	/**
	 * Column 7 of the chosen skill row. It is added to currentMp, and the MP check compares its
	 * negation with currentMp, so a cost is held as a negative number: -15 with currentMp 10 is
	 * refused.
	 */
	int skillMpChange;
	/**
	 * Set by the all-enemy skill branches; drawTargetMarker then puts the number over enemy
	 * targetIndex instead of over the player's side.
	 */
	boolean hittingAllEnemies;
	/**
	 * Background of the bottom control bar, drawn at y 129 by drawControls.
	 */
	Image controlPanelImage;
	/**
	 * Arrow drawn over the chosen enemy or party member, always inside a 15x15 clip.
	 */
	Image targetIcon;
	/**
	 * The player's idle sprite, loaded only when attribType is 1..3; drawHeroSprite and
	 * drawHeroFrame draw it at (56, 110).
	 */
	Image myImg;
	/**
	 * Indexed by drawRows as [0 for teamMembers column 7 "0", else 1][class from column 1, minus
	 * 1].
	 */
	Image[][] partyImgs;
	/**
	 * In the constructor this is [class][four attack frames], read by drawHeroRow; loadPkImages
	 * replaces it with a 3x2 duel table read by drawHeroFrame as [class][0 or 1].
	 */
	Image[][] otherPlayerImgs;
	/**
	 * One row of four attack frames for the player: columns 0 and 1 are the first sprite set's two
	 * steps, columns 2 and 3 the second set's.
	 */
	Image[][] attackImgs;
	/**
	 * Three casting poses that drawTargetRow shows as frame goes 0, 1 and then 2 or more.
	 */
	Image[] skillPoseImgs;
	/**
	 * Effect images per skill: row skillId - 1, three images per row, drawn by drawSkillEffect.
	 */
	Image[][] skillEffectImgs;

	/**
	 * While set, the acting sprite is drawn by drawTargetRow (casting pose plus effect) instead of
	 * the two-step attack frames.
	 */
	boolean castingSkill = false;
	/**
	 * Set by the all-enemy skill branches; drawHeroSprite treats it like rowAttacking, so the
	 * player is drawn beside the target.
	 */
	boolean skillActive = false;
	/**
	 * Column 12 of the chosen skill row; drawSkillEffect draws an effect only for ids 1..3 and
	 * nothing for any other id.
	 */
	int skillId;
	/**
	 * Map area from gameMap.tileRectFor(formation), passed to drawMapAt by the painters; getPK and
	 * isPKstart set it when a duel starts.
	 */
	int[][] rows;
	/**
	 * Set to 1 when the duel's plain attack is chosen, which makes sendJN send the attack form
	 * instead of a skill list.
	 */
	int pkState;
	/**
	 * Picks the figure layout in paintCards: 0 is static, 1 alternates by crowdFrame, any other
	 * value draws no figures and no line.
	 */
	int cardState;
	int crowdFrame;
	int handFrame;
	/**
	 * When set, paintCards flips handFrame on every paint and counts crowdTicks instead of
	 * handTicks.
	 */
	boolean changeCard = false;
	/**
	 * Counts paints for the idle hand animation in paintCards; it restarts at 0 after reaching 40.
	 */
	int handTicks = 0;
	int crowdTicks;
	/**
	 * Number of items paintGrid draws, in row-major order over its 5x5 grid; it must stay within
	 * 0..25, the length of paintGrid's coordinate tables.
	 */
	int bunCount = 25;

	/**
	 * Loads every sprite up front. Any exception part way through is caught and printed, so the
	 * object is still built but the image fields not yet reached stay null.
	 */
	Battle(Hero hero) {
		this.hero = hero;
		System.out.println("==== Battle ==== 0001");

		try {
			// Party sprites (partyImgs and the four-column otherPlayerImgs) exist only when chatOpen is
			// set. drawRows and drawHeroRow need them.
			if (hero.startScreen.chatOpen) {
				partyImgs = new Image[2][3];
				partyImgs[0][0] = Image.createImage("/image/jn/xkman.png");
				partyImgs[0][1] = Image.createImage("/image/jn/ssman.png");
				partyImgs[0][2] = Image.createImage("/image/jn/fsman.png");

				partyImgs[1][0] = Image.createImage("/image/jn/xkwoman.png");
				partyImgs[1][1] = Image.createImage("/image/jn/sswoman.png");
				partyImgs[1][2] = Image.createImage("/image/jn/fswoman.png");
				otherPlayerImgs = new Image[3][4];
				otherPlayerImgs[0][0] = Image.createImage("/image/team/xkman4.png");
				otherPlayerImgs[0][1] = Image.createImage("/image/team/xkman5.png");
				otherPlayerImgs[0][2] = Image.createImage("/image/team/xkwoman4.png");
				otherPlayerImgs[0][3] = Image.createImage("/image/team/xkwoman5.png");

				otherPlayerImgs[1][0] = Image.createImage("/image/team/ssman4.png");
				otherPlayerImgs[1][1] = Image.createImage("/image/team/ssman5.png");
				otherPlayerImgs[1][2] = Image.createImage("/image/team/sswoman4.png");
				otherPlayerImgs[1][3] = Image.createImage("/image/team/sswoman5.png");

				otherPlayerImgs[2][0] = Image.createImage("/image/team/fsman4.png");
				otherPlayerImgs[2][1] = Image.createImage("/image/team/fsman5.png");
				otherPlayerImgs[2][2] = Image.createImage("/image/team/fswoman4.png");
				otherPlayerImgs[2][3] = Image.createImage("/image/team/fswoman5.png");
				System.out.println("===============================================================");
				System.out.println("***** loading teamimage ok ******");
				System.out.println("===============================================================");
			}
			Image.createImage("/image/player.png");
			Image.createImage("/image/009.png");
			// These two images are loaded for every class before the class switch, so the control
			// bar and target arrow exist even when attribType is outside 1..3.
			this.controlPanelImage = Image.createImage("/image/acblack.png");
			this.targetIcon = Image.createImage("/image/jt.png");
			System.out.println("==== Battle ==== 0002");
			// Only attribType 1..3 loads myImg, attackImgs, skillPoseImgs and skillEffectImgs; any other
			// value leaves them null.
			switch (hero.startScreen.attribType) {
			case 1:
				// drawHeroSprite picks columns 0 and 1 for sex 0 and columns 2 and 3 otherwise.
				this.attackImgs = new Image[1][4];
				this.attackImgs[0][0] = Image.createImage("/image/team/xkman4.png");
				this.attackImgs[0][1] = Image.createImage("/image/team/xkman5.png");
				this.attackImgs[0][2] = Image.createImage("/image/team/xkwoman4.png");
				this.attackImgs[0][3] = Image.createImage("/image/team/xkwoman5.png");
				// The poses are one set per sex; the 3x3 effect table has one row per skillId 1..3
				// and three frames per row.
				this.skillPoseImgs = new Image[3];
				this.skillEffectImgs = new Image[3][3];

				// sex 0 selects the first sprite set, any other rank the second.
				if (hero.startScreen.sex == 0) {
					this.myImg = Image.createImage("/image/jn/xkman.png");
					this.skillPoseImgs[0] = Image.createImage("/image/jn/xkman1.png");
					this.skillPoseImgs[1] = Image.createImage("/image/jn/xkman2.png");
					this.skillPoseImgs[2] = Image.createImage("/image/jn/xkman3.png");
				} else {
					this.myImg = Image.createImage("/image/jn/xkwoman.png");
					this.skillPoseImgs[0] = Image.createImage("/image/jn/xkwoman1.png");
					this.skillPoseImgs[1] = Image.createImage("/image/jn/xkwoman2.png");
					this.skillPoseImgs[2] = Image.createImage("/image/jn/xkwoman3.png");
				}
				// Effect rows 0, 1 and 2 are read by drawSkillEffect for skillId 1, 2 and 3.
				this.skillEffectImgs[0][0] = Image.createImage("/image/jn/zz1.png");
				this.skillEffectImgs[0][1] = Image.createImage("/image/jn/zz2.png");
				this.skillEffectImgs[0][2] = Image.createImage("/image/jn/zz3.png");
				this.skillEffectImgs[1][0] = Image.createImage("/image/jn/hsqj1.png");
				this.skillEffectImgs[1][1] = Image.createImage("/image/jn/hsqj2.png");
				this.skillEffectImgs[1][2] = Image.createImage("/image/jn/hsqj3.png");
				this.skillEffectImgs[2][0] = Image.createImage("/image/jn/sx1.png");
				this.skillEffectImgs[2][1] = Image.createImage("/image/jn/sx2.png");
				this.skillEffectImgs[2][2] = Image.createImage("/image/jn/sx3.png");
				System.out.println("==== jn ==== create xk Image is ok ====");
				break;
			case 2:
				// Same layout as case 1; only the image files differ.
				this.attackImgs = new Image[1][4];
				this.attackImgs[0][0] = Image.createImage("/image/team/ssman4.png");
				this.attackImgs[0][1] = Image.createImage("/image/team/ssman5.png");
				this.attackImgs[0][2] = Image.createImage("/image/team/sswoman4.png");
				this.attackImgs[0][3] = Image.createImage("/image/team/sswoman5.png");
				this.skillPoseImgs = new Image[3];
				this.skillEffectImgs = new Image[3][3];

				if (hero.startScreen.sex == 0) {
					this.myImg = Image.createImage("/image/jn/ssman.png");
					this.skillPoseImgs[0] = Image.createImage("/image/jn/ssman1.png");
					this.skillPoseImgs[1] = Image.createImage("/image/jn/ssman2.png");
					this.skillPoseImgs[2] = Image.createImage("/image/jn/ssman3.png");
				} else {
					this.myImg = Image.createImage("/image/jn/sswoman.png");
					this.skillPoseImgs[0] = Image.createImage("/image/jn/sswoman1.png");
					this.skillPoseImgs[1] = Image.createImage("/image/jn/sswoman2.png");
					this.skillPoseImgs[2] = Image.createImage("/image/jn/sswoman3.png");
				}
				this.skillEffectImgs[0][0] = Image.createImage("/image/jn/ssd1.png");
				this.skillEffectImgs[0][1] = Image.createImage("/image/jn/ssd2.png");
				this.skillEffectImgs[0][2] = Image.createImage("/image/jn/ssd3.png");
				this.skillEffectImgs[1][0] = Image.createImage("/image/jn/ssg1.png");
				this.skillEffectImgs[1][1] = Image.createImage("/image/jn/ssg2.png");
				this.skillEffectImgs[1][2] = Image.createImage("/image/jn/ssg3.png");
				this.skillEffectImgs[2][0] = Image.createImage("/image/jn/ssh1.png");
				this.skillEffectImgs[2][1] = Image.createImage("/image/jn/ssh2.png");
				this.skillEffectImgs[2][2] = Image.createImage("/image/jn/ssh3.png");
				System.out.println("==== jn ==== create ss Image is ok ====");
				break;
			case 3:
				// Same layout as case 1 once more, with the third class's files.
				this.attackImgs = new Image[1][4];
				this.attackImgs[0][0] = Image.createImage("/image/team/fsman4.png");
				this.attackImgs[0][1] = Image.createImage("/image/team/fsman5.png");
				this.attackImgs[0][2] = Image.createImage("/image/team/fswoman4.png");
				this.attackImgs[0][3] = Image.createImage("/image/team/fswoman5.png");
				this.skillPoseImgs = new Image[3];
				this.skillEffectImgs = new Image[3][3];

				if (hero.startScreen.sex == 0) {
					this.myImg = Image.createImage("/image/jn/fsman.png");
					this.skillPoseImgs[0] = Image.createImage("/image/jn/fsman1.png");
					this.skillPoseImgs[1] = Image.createImage("/image/jn/fsman2.png");
					this.skillPoseImgs[2] = Image.createImage("/image/jn/fsman3.png");
				} else {
					this.myImg = Image.createImage("/image/jn/fswoman.png");
					this.skillPoseImgs[0] = Image.createImage("/image/jn/fswoman1.png");
					this.skillPoseImgs[1] = Image.createImage("/image/jn/fswoman2.png");
					this.skillPoseImgs[2] = Image.createImage("/image/jn/fswoman3.png");
				}
				this.skillEffectImgs[0][0] = Image.createImage("/image/jn/fshy1.png");
				this.skillEffectImgs[0][1] = Image.createImage("/image/jn/fshy2.png");
				this.skillEffectImgs[0][2] = Image.createImage("/image/jn/fshy3.png");
				this.skillEffectImgs[1][0] = Image.createImage("/image/jn/fsld1.png");
				this.skillEffectImgs[1][1] = Image.createImage("/image/jn/fsld2.png");
				this.skillEffectImgs[1][2] = Image.createImage("/image/jn/fsld3.png");
				this.skillEffectImgs[2][0] = Image.createImage("/image/jn/fsbs1.png");
				this.skillEffectImgs[2][1] = Image.createImage("/image/jn/fsbs2.png");
				this.skillEffectImgs[2][2] = Image.createImage("/image/jn/fsbs3.png");
				System.out.println("==== jn ==== create fs Image is ok ====");
				break;
			default:
				break;
			}
			System.out.println("==== Battle ==== 0003");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("==Error: in battle new image!");
		}
	}

	// 绘制伤害数值
	private static void drawValue(int x, int y, int value, Graphics g) {
		// Clips to a 50x30 box at (x, y) and draws with anchor 0x14, which is TOP|LEFT, so (x, y)
		// is the top-left corner of the number.
		g.setClip(x, y, 50, 30);
		g.drawString(String.valueOf(value), x, y, 0x14);
	}

	/**
	 * Posts the 'ok|03' request with the opponent's fields and reacts to the reply: any reply is
	 * shown and moves on to nextAction 323 in screenMode 1, while no reply only returns to
	 * screenMode 1 with nextAction 0.
	 */
	final void killAdversary(String opponentId, String opponentInfo) {
		// Body is "ok|03|opponentId|opponentInfo|killFlag". killFlag is sent as it stands
		// and set to 1 once any reply arrives.
		response = hero.serverLink.postRequest("ioCent", String
				.valueOf(hero.startScreen.userId), "1", new StringBuffer()
				.append("ok|03|").append(opponentId).append("|").append(
						opponentInfo).append("|").append(
						hero.startScreen.killFlag).toString(), "hero2",
				"killAdversary", hero.startScreen.sessionKey2,
				hero.startScreen.sessionKey);
		System.out.println(new StringBuffer()
				.append("[[[ killAdversary ]]] RS >> ").append(response)
				.toString());
		if (response != null) {
			// endFlag is raised only for an "ok" reply, but the rest of this branch runs for any
			// non-null reply, including an error text.
			if (response.startsWith("ok")) {
				hero.startScreen.endFlag = true;
			}
			// Only the first '§' field is used; it becomes the message shown to the player.
			String[] parts = ServerLink.splitString(response, '§');
			response = null;
			hero.startScreen.showMessage(parts[0]);
			hero.startScreen.killFlag = 1;
			// killFlag, pkMode and screenMode are all set to 1 here, whatever the reply said.
			hero.startScreen.pkMode = 1;
			hero.startScreen.screenMode = 1;
			hero.startScreen.nextAction = 323;
		} else {
			hero.startScreen.nextAction = 0;
			hero.startScreen.screenMode = 1;
		}
	}

	/**
	 * Posts the 'ok|01' request for the given opponent and then returns to the main screen
	 * regardless of the result: an exception from postRequest is swallowed and the reply is only
	 * printed.
	 */
	final void noKillAdversary(String opponentId) {
		try {
			System.out.println(new StringBuffer()
					.append("ioCent")
					.append(String.valueOf(hero.startScreen.userId))
					.append("1").append("|ok|01|")
					.append(opponentId).toString());
			response = hero.serverLink.postRequest("ioCent", String
					.valueOf(hero.startScreen.userId), "0", new StringBuffer()
					.append("ok|01|").append(opponentId).toString(), "hero2",
					"nokillAdversary", hero.startScreen.sessionKey2,
					hero.startScreen.sessionKey);
		} catch (Exception ex) {

		}
		System.out.println(new StringBuffer()
				.append("[[[ noKillAdversary ]]] RS >> ").append(response)
				.toString());
		// These resets run even when the request failed, so the duel always ends on this side.
		hero.startScreen.dialogPos = 0;
		response = null;
		hero.startScreen.nextAction = 0;
		hero.startScreen.screenMode = 1;
		hero.startScreen.endFlag = true;
	}

	/**
	 * Asks the server for a duel against player i. An "ok" reply whose second field is not "-1"
	 * stores the opponent id, loads the duel images and switches to screenMode 31 with nextAction
	 * 317; other replies show their first field.
	 */
	final void getPK(int i) {
		String[] parts = null;
		// Body is "ok|04|i|nickname|sex|attribType". A null reply changes nothing.
		String result = hero.serverLink.postRequest("ioCent", String
				.valueOf(hero.startScreen.userId), "1", new StringBuffer()
				.append("ok|04|").append(i).append("|").append(
						hero.startScreen.nickname).append("|").append(
						hero.startScreen.sex).append("|").append(
						hero.startScreen.attribType).toString(), "hero2",
				"getPK", hero.startScreen.sessionKey2,
				hero.startScreen.sessionKey);
		System.out.println(new StringBuffer().append("[[[ getPK  ]]] RS >> ")
				.append(result).toString());
		if (result != null) {
			if (result.startsWith("ok")) {
				// An "ok" reply must carry at least two '§' fields, since parts[1] is read at
				// once.
				parts = ServerLink.splitString(result, '§');

				// "-1" 时显示服务器消息
				if (!parts[1].equals("-1")) {
					// If the first field is longer than "ok", e.g. "okX", nothing is set and the
					// method still returns without a message.
					if (parts[0].equals("ok")) {
						hero.startScreen.pkOpponent[0] = parts[1];
						hero.startScreen.nextAction = 317;
						hero.startScreen.reloadImages();
						System.out.println("111111111> > > " + rows);
						// rows must be set before screenMode 31 paints, because paintStatus passes
						// it to drawMapAt.
						rows = hero.gameMap.tileRectFor(hero.startScreen.formation);
						System.out.println("111111111> > > " + rows);
						hero.startScreen.screenMode = 31;
						// Swaps otherPlayerImgs to the 3x2 duel table that drawHeroFrame indexes.
						loadPkImages();
						// endFlag false keeps the duel open after this setup.
						hero.startScreen.endFlag = false;
					}
					// Every "ok" reply except one with a "-1" second field returns here, so only
					// "-1" and non-ok replies reach the message below.
					return;
				}
			} else {
				// A non-ok reply also clears pendingAmount before its first field is shown.
				hero.startScreen.pendingAmount = 0;
				parts = ServerLink.splitString(result, '§');
			}
			// Reached for a "-1" second field and for non-ok replies: the first field is shown and
			// the screen returns to mode 1.
			hero.startScreen.showMessage(parts[0]);
			hero.startScreen.nextAction = 0;
			hero.startScreen.screenMode = 1;
		}
	}

	/**
	 * Sends the player's committed duel move and, on an "ok" reply, sets nextAction 317, which
	 * paintStatus shows as the waiting popup while pkMode is set.
	 */
	final void sendJN(String[][] skills) {
		String skillIds = "";
		// pkState 1 sends "ok|04|1|pendingAmount|mp|stat4$stat7" with summed stats. Otherwise skill ids
		// are joined with '+' up to the first empty id: ids 3 and 7 give "+3+7".
		if (pkState == 1) {
			// Each stat value is base + bonus + bonus2 at the same index; e.g. 40, 5 and 3 at
			// index 4 send "48".
			this.response = hero.serverLink.postRequest("ioCent", String
					.valueOf(hero.startScreen.userId), "0", new StringBuffer()
					.append("ok|04|").append("1").append("|").append(
							hero.startScreen.pendingAmount).append("|").append(
							hero.startScreen.currentMp).append("|").append(
							String.valueOf(hero.startScreen.baseStats[4]
									+ hero.startScreen.bonusStats[4]
									+ hero.startScreen.bonusStats2[4])).append("$").append(
							String.valueOf(hero.startScreen.baseStats[7]
									+ hero.startScreen.bonusStats[7]
									+ hero.startScreen.bonusStats2[7])).toString(), "hero2",
					"sendJN", hero.startScreen.sessionKey2,
					hero.startScreen.sessionKey);
		} else {
			// The loop stops at the first row whose column 0 is empty, so ids after a gap are not
			// sent; in this branch skills must not be null.
			for (int i = 0; (i < skills.length)
					&& (!skills[i][0].equals("")); i++) {
				// Every id gets a leading '+', so the string is empty when the first row is empty
				// and otherwise starts with '+'.
				skillIds = new StringBuffer().append(skillIds).append("+").append(
						skills[i][0]).toString();
			}
			System.out.println(new StringBuffer().append(" cu zao kill ds : ")
					.append(skillIds).toString());
			// The skill form is 'ok|05|0|pendingAmount|stat5|ids|stat7', with stat5 and stat7
			// summed the same way as in the attack form.
			this.response = hero.serverLink.postRequest("ioCent", String
					.valueOf(hero.startScreen.userId), "0", new StringBuffer()
					.append("ok|05|").append("0").append("|").append(
							hero.startScreen.pendingAmount).append("|").append(
							String.valueOf(hero.startScreen.baseStats[5]
									+ hero.startScreen.bonusStats[5]
									+ hero.startScreen.bonusStats2[5])).append("|").append(
							skillIds).append("|").append(
							String.valueOf(hero.startScreen.baseStats[7]
									+ hero.startScreen.bonusStats[7]
									+ hero.startScreen.bonusStats2[7])).toString(), "hero2",
					"sendJN", hero.startScreen.sessionKey2,
					hero.startScreen.sessionKey);
		}

		System.out
				.println(new StringBuffer().append("[[[ sendJN ]]] RS >> ")
						.append(this.response).toString());
		// Any other outcome, including no reply, leaves nextAction unchanged and only logs.
		if (this.response != null && this.response.startsWith("ok")) {
			hero.startScreen.nextAction = 317;
		} else {
			System.out.println("ERROR in battle class");
		}
	}

	/**
	 * Polls the duel outcome by sending 'ok|02|i|hp', then acts on the code in the second field:
	 * "1" updates hp and MP and raises isSpecial, "2" updates them, shows field 4 and sets
	 * nextAction 318, "3" updates them, shows field 4 and returns to screenMode 1.
	 */
	final void clientCheckPK(int i) {

		this.response = hero.serverLink.postRequest("ioCent", String
				.valueOf(hero.startScreen.userId), "1", new StringBuffer()
				.append("ok|02|").append(i).append("|").append(
						hero.startScreen.hp).toString(), "hero2",
				"ClientcheckPK", hero.startScreen.sessionKey2,
				hero.startScreen.sessionKey);
		System.out.println(new StringBuffer().append(
				"[[[ ClientcheckPK ]]] RS >> ").append(this.response)
				.toString());
		if ((this.response != null) && (this.response.startsWith("ok"))) {
			String[] parts = ServerLink.splitString(this.response, '§');
			this.response = null;
			if (parts[1].equals("1")) {
				hero.startScreen.hp = Integer.parseInt(parts[2]);
				hero.startScreen.currentMp = Integer.parseInt(parts[3]);
				// isSpecial drives the popup in paintStatus and the two-way answer that handleKey
				// reads in screenModes 31 and 34.
				hero.startScreen.isSpecial = true;
				hero.startScreen.nextAction = 0;
			} else if (parts[1].equals("2")) {
				hero.startScreen.hp = Integer.parseInt(parts[2]);
				hero.startScreen.currentMp = Integer.parseInt(parts[3]);
				hero.startScreen.showMessage(parts[4]);
				// nextAction 318 makes paintStatus show the second waiting popup while pkMode is
				// set.
				hero.startScreen.nextAction = 318;
			} else {
				// Any other code returns before frameCount is reset and leaves hp and MP
				// unchanged.
				if (!parts[1].equals("3")) {
					return;
				}
				hero.startScreen.hp = Integer.parseInt(parts[2]);
				hero.startScreen.currentMp = Integer.parseInt(parts[3]);
				hero.startScreen.showMessage(parts[4]);
				hero.startScreen.nextAction = 0;
				hero.startScreen.selectedRow = 0;
				hero.startScreen.screenMode = 1;
			}
			// frameCount is cleared for codes 1, 2 and 3 alike.
			hero.startScreen.frameCount = 0;
		}
	}

	/**
	 * Sends the same 'ok|02|cyc|hp' form as clientCheckPK under another method name. Code "1"
	 * updates hp, ends the fight and calls exitTeam; code "2" updates hp, clears killFlag, shows
	 * field 3, ends the fight and calls gameMap.travelTo with fixed arguments.
	 */
	final void clientCheckKill(int cyc) {
		this.response = hero.serverLink.postRequest("ioCent", String
				.valueOf(hero.startScreen.userId), "1", new StringBuffer()
				.append("ok|02|").append(cyc).append("|").append(
						hero.startScreen.hp).toString(), "hero2",
				"ClientcheckKill", hero.startScreen.sessionKey2,
				hero.startScreen.sessionKey);
		if ((this.response != null) && (this.response.startsWith("ok"))) {
			String[] parts = ServerLink.splitString(this.response, '§');
			this.response = null;
			if (parts[1].equals("1")) {
				hero.startScreen.frameCount = 0;
				hero.startScreen.hp = Integer.parseInt(parts[2]);
				hero.startScreen.nextAction = 0;
				hero.startScreen.selectedRow = 0;
				hero.startScreen.screenMode = 1;
				hero.startScreen.pendingAmount = 0;
				hero.startScreen.endFlag = true;
				hero.startScreen.exitTeam();
			}
			// The two checks are separate ifs, but the second field can match only one of them.
			if (parts[1].equals("2")) {
				hero.startScreen.frameCount = 0;
				hero.startScreen.killFlag = 0;
				hero.startScreen.hp = Integer.parseInt(parts[2]);
				hero.startScreen.showMessage(parts[3]);
				hero.startScreen.nextAction = 0;
				hero.startScreen.selectedRow = 0;
				hero.startScreen.screenMode = 1;
				hero.startScreen.pendingAmount = 0;
				hero.startScreen.endFlag = true;
				hero.gameMap.travelTo(6, 1, 1559);
			}
		}
	}

	/**
	 * Posts a request with every argument empty; the kept reply is left in the response field
	 * rather than returned.
	 */
	final void ping() {
		this.response = hero.serverLink.postRequest("", "",
				"", "", "", "", "", "");
		// Only a reply starting with "2" is kept; every other reply, or none, is dropped.
		if (this.response == null || this.response.startsWith("0") || this.response.startsWith("1")
				|| !this.response.startsWith("2")) {
			this.response = null;
		}
	}

	// 战斗的主界面
	final void paintBattle(Graphics g) {
		// fightDone selects the skill panel and goodsLoaded the item panel; with neither set the
		// scene is drawn in layers: map, enemies, party, damage number, status bars, then the
		// control bar on top.
		if (!hero.startScreen.fightDone && !hero.startScreen.goodsLoaded) {
			hero.gameMap.drawMapAt(rows, g);
			drawEnemies(g);
			drawRows(g);
			// Mode 1 lets drawTargetMarker place an enemy strike's number by counterTargetIndex,
			// matching the party layout drawn by drawRows.
			drawTargetMarker(g, 1);
			hero.startScreen.paintStatusBars(g, 1);
			drawControls(g);
		} else {
			String[][] items;
			int mode;
			String title;
			String okLabel;
			String infoLabel;
			String backLabel;
			// fightDone wins when both flags are set, so the skill panel is shown rather than the
			// item panel.
			if (hero.startScreen.fightDone) {
				items = hero.startScreen.skillList;
				mode = 1;
				title = "请选择技能";
				okLabel = "出招";
				infoLabel = "详细介绍";
				backLabel = "返回";
			} else {
				if (!hero.startScreen.goodsLoaded)
					return;
				items = hero.startScreen.altItems;
				mode = 0;
				title = "请选择物品使用";
				okLabel = "使用";
				infoLabel = "详细介绍";
				backLabel = "返回";
			}

			// hero.renderer must already exist; only paintFull creates it.
			hero.renderer.drawCityPanel(title, okLabel, infoLabel, backLabel,
					items, g, mode);
		}
	}

	/**
	 * Draws the duel screen. With fightDone clear it shows the map, both fighters, the control
	 * bar, an optional isSpecial popup and a 'nickname(class) VS opponent(class)' title; with
	 * fightDone set it shows the skill-combination editor, skillList on the left and the chosen
	 * messageTable rows on the right.
	 */
	final void paintStatus(Graphics g) {
		String myClass = "";
		String otherClass = "";
		String skillLabel;
		if (!hero.startScreen.fightDone) {
			g.setClip(0, 0, 176, 208);
			// A map drawing error is swallowed so the fighters and title are still drawn.
			try {
				hero.gameMap.drawMapAt(rows, g);
			} catch (Exception ex) {

			}
			drawHeroFrame(g);
			g.setClip(2, 58, 18, 15);
			// hpIcon is loaded lazily here because drawControls draws all four buttons from it.
			if (hero.startScreen.hpIcon == null)
				try {
					hero.startScreen.hpIcon = Image.createImage("/image/ac.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			drawControls(g);
			// The isSpecial popup is hidden while errorState is set and in screenMode 34.
			if (hero.startScreen.isSpecial && !hero.startScreen.errorState
					&& (hero.startScreen.screenMode != 34)) {
				hero.startScreen.drawPopupText(2, "你赢得了决斗，是否要置对手于死地？?",
						g);
			}
			// attribType outside 1..3 leaves the label empty.
			switch (hero.startScreen.attribType) {
			case 1:
				myClass = "战士";
				break;
			case 2:
				myClass = "术士";
				break;
			case 3:
				myClass = "法师";
				break;
			}
			// pkOpponent[3] must be numeric, or parseInt throws.
			switch (Integer.parseInt(hero.startScreen.pkOpponent[3])) {
			case 1:
				otherClass = "战士";
				break;
			case 2:
				otherClass = "术士";
				break;
			case 3:
				otherClass = "法师";
				break;
			}
			// Example: nickname "A" with attribType 2 against pkOpponent[1] "B" with pkOpponent[3]
			// "3" gives "A(术士) VS B(法师)".
			String title = new StringBuffer().append(hero.startScreen.nickname)
					.append("(").append(myClass).append(") VS ").append(
							hero.startScreen.pkOpponent[1]).append("(").append(otherClass)
					.append(")").toString();
			g.setColor(255, 0, 0);
			// Anchor 17 is TOP|HCENTER, so the title is centred on x 64 inside the top 128x20
			// band.
			g.setClip(0, 0, 128, 20);
			g.drawString(title, 64, 1, 17);

		} else if (hero.startScreen.fightDone) {
			g.drawImage(hero.startScreen.backgroundImage, 0, 0, 0x14);
			g.setClip(2, 17, 172, 25);
			g.setColor(0, 0, 0);
			g.drawString("请选择技能组合", 88, 19, 17);
			g.setClip(3, 47, 170, 143);
			// The left list is drawn only when a skill list exists; the chosen list on the right
			// is always drawn.
			if (hero.startScreen.skillList != null)
				hero.renderer.drawRowsWithColors(3, 47,
						hero.startScreen.skillList, g,
						hero.startScreen.fontHeight + 2, 2, 0);
			hero.renderer.drawNumberedItems(90, 47,
					hero.startScreen.messageTable, g,
					hero.startScreen.fontHeight + 2);
			g.setClip(0, 180, 176, 28);
			g.drawImage(hero.startScreen.badgeImage, 0, 180, 0x14);
			g.setClip(2, 180, 40, 25);
			g.setColor(0, 0, 0);
			g.drawString("出招", 20, 184, 17);
			g.setClip(43, 180, 89, 25);
			g.setColor(0, 0, 0);
			// The middle label follows inputMode: 0 means the cursor is in the skill list, where
			// confirm adds, and any other value means it is in the chosen list, where confirm
			// removes.
			skillLabel = "添加技能";
			if (hero.startScreen.inputMode != 0) {
				skillLabel = "删除技能";
			}
			g.drawString(skillLabel, 88, 184, 17);
			g.setClip(133, 180, 40, 25);
			g.setColor(0, 0, 0);
			g.drawString("返回", 156, 184, 17);
		}
		// Drawn last, over either panel, while the player's move is pending: nextAction 317 or 343
		// gives the first popup, 318 the second.
		if (this.pkMode
				&& ((hero.startScreen.nextAction == 317) || (hero.startScreen.nextAction == 343))) {
			hero.startScreen.drawPopupText(2, "等待对方出招", g);
		} else if (this.pkMode
				&& (hero.startScreen.nextAction == 318)) {
			hero.startScreen.drawPopupText(2, "等待对方如何处置你", g);
		}
	}

	// 绘制自己和对手
	private void drawHeroFrame(Graphics g) {
		// Uses the loadPkImages layout: pkOpponent[3] (1..3) picks the row and pkOpponent[2] "0" picks
		// column 0, anything else column 1. A non-numeric flag makes parseInt throw.
		g.drawImage(myImg, 56, 110, 20);
		// The opponent always stands at enemy slot 0, (121, 79), in an 18x29 clip; a pkOpponent[3]
		// outside 1..3 draws no opponent.
		g.setClip(121, 79, 18, 29);
		if (Integer.parseInt(hero.startScreen.pkOpponent[2]) == 0) {
			switch (Integer.parseInt(hero.startScreen.pkOpponent[3])) {
			case 1:
				g.drawImage(otherPlayerImgs[0][0], 121, 79, 20);
				break;
			case 2:
				g.drawImage(otherPlayerImgs[1][0], 121, 79, 20);
				break;
			case 3:
				g.drawImage(otherPlayerImgs[2][0], 121, 79, 20);
				break;
			}
		} else {
			switch (Integer.parseInt(hero.startScreen.pkOpponent[3])) {
			case 1:
				g.drawImage(otherPlayerImgs[0][1], 121, 79, 20);
				break;
			case 2:
				g.drawImage(otherPlayerImgs[1][1], 121, 79, 20);
				break;
			case 3:
				g.drawImage(otherPlayerImgs[2][1], 121, 79, 20);
				break;
			}
		}
	}

	/**
	 * Draws the solo battle screen, or the skill or item panel, and creates hero.renderer on first
	 * use so that paintBattle can also draw panels afterwards.
	 */
	final void paintFull(Graphics g) {
		g.setClip(0, 0, 176, 220);
		if (hero.renderer == null) {
			hero.renderer = new ScreenRenderer(hero);
		}
		if ((!hero.startScreen.fightDone) && (!hero.startScreen.goodsLoaded)) {
			g.setClip(0, 0, 176, 220);
			hero.gameMap.drawMapAt(rows, g);
			drawEnemies(g);
			// Only the player's own sprite is drawn here, in place of the party drawn by drawRows.
			drawHeroSprite(g);
			// Mode 0 pins an enemy strike's number to the player's slot.
			drawTargetMarker(g, 0);
			hero.startScreen.paintStatusBars(g, 0);
			// menuOpen is set on every normal battle paint of this screen.
			this.menuOpen = true;
			drawControls(g);
			return;
		}
		String[][] items;
		int mode;
		String title;
		String okLabel;
		String infoLabel;
		String backLabel;
		if (hero.startScreen.fightDone) {
			items = hero.startScreen.skillList;
			mode = 1;
			title = "请选择技能";
			okLabel = "出招";
			infoLabel = "详细介绍";
			backLabel = "返回";
		} else {
			if (!hero.startScreen.goodsLoaded)
				return;
			items = hero.startScreen.altItems;
			mode = 0;
			title = "请选择物品使用";
			okLabel = "使用";
			infoLabel = "详细介绍";
			backLabel = "返回";
		}
		hero.renderer.drawCityPanel(title, okLabel, infoLabel, backLabel, items, g, mode);
	}

	/**
	 * Sets targetIndex to the lowest enemy index with HP above 0; if every enemy is at 0 or below,
	 * targetIndex keeps its previous value.
	 */
	private void findFirstAlive() {
		for (int i = 0; i < this.hero.startScreen.enemyStats.length; i++) {
			if (this.hero.startScreen.enemyStats[i][0] > 0) {
				this.targetIndex = i;
				return;
			}
		}
	}

	/**
	 * Draws every living enemy, column 0 above 0, at its slot with anchor 17 (TOP|HCENTER), then
	 * the target arrow over targetIndex while targeting and not fleeing.
	 */
	private void drawEnemies(Graphics g) {
		g.setClip(0, 0, 176, 220);
		for (int i = 0; i < hero.startScreen.enemyStats.length; i++) {
			if (hero.startScreen.enemyStats[i][0] > 0) {
				if (this.fleeing) {
					// While fleeing, the enemy at enemyIndex is replaced by a two-frame strike,
					// placed according to counterTargetIndex. Outside auto mode counterTargetIndex is forced to 0,
					// and 9 draws nothing. continue skips that enemy's idle sprite.
					if ((!this.ended) && (this.enemyIndex == i) && (hero.startScreen.dialogPos >= 0)) {
						if ((!hero.startScreen.inTeam)
								|| (hero.startScreen.teamMembers[1][0].equals("no") && hero.startScreen.teamMembers[1][0]
										.equals("no"))) {
							this.counterTargetIndex = 0;
						}
						if (this.counterTargetIndex != 9) {
							switch (this.counterTargetIndex) {
							case 0:
								if (this.frame == 0) {
									g.drawImage(hero.startScreen.animFrames[1], 74, 95, 17);
									this.frame = 1;
								} else {
									g.drawImage(hero.startScreen.animFrames[2], 74, 95, 17);
									this.frame = 0;
								}
								break;
							case 1:
								if (this.frame == 0) {
									g.drawImage(hero.startScreen.animFrames[1], 67, 75, 17);
									this.frame = 1;
								} else {
									g.drawImage(hero.startScreen.animFrames[2], 67, 75, 17);
									this.frame = 0;
								}
								break;
							case 2:
								if (this.frame == 0) {
									g.drawImage(hero.startScreen.animFrames[1], 87, 104, 17);
									this.frame = 1;
								} else {
									g.drawImage(hero.startScreen.animFrames[2], 87, 104, 17);
									this.frame = 0;
								}
								break;
							}
						}
						continue;
					}
					g.drawImage(hero.startScreen.animFrames[0],
							this.enemyPositions[i][0], this.enemyPositions[i][1], 17);
					// Enemy 0 is drawn again after each living enemy so it stays on top, except
					// while enemy 0 is itself the striking enemy.
					if (hero.startScreen.enemyStats[0][0] > 0 && this.enemyIndex != 0) {
						g.drawImage(hero.startScreen.animFrames[0],
								this.enemyPositions[0][0], this.enemyPositions[0][1], 17);
					}
				} else {
					g.drawImage(hero.startScreen.animFrames[0],
							this.enemyPositions[i][0], this.enemyPositions[i][1], 17);
					// Outside fleeing, enemy 0 is redrawn only after enemy 1, so it sits over
					// enemy 1 but under enemy 2.
					if (hero.startScreen.enemyStats[0][0] > 0 && i == 1) {
						g.drawImage(hero.startScreen.animFrames[0],
								this.enemyPositions[0][0], this.enemyPositions[0][1], 17);
					}
				}
			}
		}
		// Each arrow sits 5 pixels left of and above its enemy slot; e.g. slot (121, 79) gives
		// (116, 74), and a targetIndex outside 0..2 draws no arrow.
		if ((this.targeting) && (!this.fleeing)) {
			switch (targetIndex) {
			case 0:
				g.setClip(116, 74, 15, 15);
				g.drawImage(this.targetIcon, 116, 74, 0x14);
				break;
			case 1:
				g.setClip(100, 58, 15, 15);
				g.drawImage(this.targetIcon, 100, 58, 0x14);
				break;
			case 2:
				g.setClip(132, 90, 15, 15);
				g.drawImage(this.targetIcon, 132, 90, 0x14);
				break;
			}
		}
	}

	// 绘制队员
	private void drawRows(Graphics g) {
		// Only slots whose column 0 is not "no" and whose column 3 parses above 0 are drawn;
		// column 3 is parsed only for filled slots and must be numeric.
		for (int i = 0; i < hero.startScreen.teamMembers.length; i++) {
			if ((!hero.startScreen.teamMembers[i][0].equals("no"))
					&& (Integer.parseInt(hero.startScreen.teamMembers[i][3]) > 0)) {
				// The acting member is drawn beside the chosen enemy instead of at its slot.
				// Member 0 uses drawSkillFrame for a plain attack, the animFrames 3..6 pairs while
				// only skillActive is set, and drawTargetRow while casting; other members always
				// use drawSkillFrame.
				if ((this.rowAttacking) && (this.rowIndex == i)) {
					if (this.rowIndex == 0) {
						if (!this.castingSkill && !this.skillActive) {
							drawSkillFrame(g, i);
						} else if (!this.castingSkill) {
							switch (targetIndex) {
							case 0:
								// sex 0 uses animFrames 3 and 4, any other value 5 and 6; the
								// second step gets a wider 28-pixel clip.
								if (this.frame == 0) {
									g.setClip(101, 91, 21, 29);
									if (hero.startScreen.sex == 0) {
										g.drawImage(hero.startScreen.animFrames[3], 101, 91, 0x14);
									} else {
										g.drawImage(hero.startScreen.animFrames[5], 101, 91, 0x14);
									}
									this.frame = 1;
								} else {
									g.setClip(101, 91, 28, 29);
									if (hero.startScreen.sex == 0) {
										g.drawImage(hero.startScreen.animFrames[4], 101, 91, 0x14);
									} else {
										g.drawImage(hero.startScreen.animFrames[6], 101, 91, 0x14);
									}
									this.frame = 0;
								}
								// Enemy 2, when alive, is drawn again after an attack at enemy 0,
								// still inside the attacker's clip.
								if ((hero.startScreen.enemyStats.length > 2)
										&& (hero.startScreen.enemyStats[2][0] > 0)) {
									g.drawImage(hero.startScreen.animFrames[0],
											this.enemyPositions[2][0],
											this.enemyPositions[2][1], 17);
								}
								break;
							case 1:
								if (this.frame == 0) {
									g.setClip(83, 72, 21, 29);
									if (hero.startScreen.sex == 0) {
										g.drawImage(hero.startScreen.animFrames[3], 83, 72, 0x14);
									} else {
										g.drawImage(hero.startScreen.animFrames[5], 83, 72, 0x14);
									}
									this.frame = 1;
								} else {
									g.setClip(83, 72, 28, 29);
									if (hero.startScreen.sex == 0) {
										g.drawImage(hero.startScreen.animFrames[4], 83, 72, 0x14);
									} else {
										g.drawImage(hero.startScreen.animFrames[6], 83, 72, 0x14);
									}
									this.frame = 0;
								}
								break;
							case 2:
								if (this.frame == 0) {
									g.setClip(116, 105, 21, 29);
									if (hero.startScreen.sex == 0) {
										g.drawImage(hero.startScreen.animFrames[3], 116, 105, 0x14);
									} else {
										g.drawImage(hero.startScreen.animFrames[5], 116, 105, 0x14);
									}
									this.frame = 1;
								} else {
									g.setClip(116, 105, 28, 29);
									if (hero.startScreen.sex == 0) {
										g.drawImage(hero.startScreen.animFrames[4], 116, 105, 0x14);
									} else {
										g.drawImage(hero.startScreen.animFrames[6], 116, 105, 0x14);
									}
									this.frame = 0;
								}
								break;
							}
						} else {
							drawTargetRow(g);
						}
					} else {
						drawSkillFrame(g, i);
					}
				} else {
					// Idle members are clipped to 12x26 at their own slot.
					g.setClip(this.partyPositions[i][0],
							this.partyPositions[i][1], 12, 26);
					// Column 7 "0" picks row 0 of partyImgs and anything else row 1; column 1 (1..3)
					// picks the column. partyImgs exists only when chatOpen was set at construction.
					if (hero.startScreen.teamMembers[i][7].equals("0")) {
						switch (Integer.parseInt(hero.startScreen.teamMembers[i][1])) {
						case 1:
							g.drawImage(partyImgs[0][0],
									this.partyPositions[i][0],
									this.partyPositions[i][1], 0x14);
							break;
						case 2:
							g.drawImage(partyImgs[0][1],
									this.partyPositions[i][0],
									this.partyPositions[i][1], 0x14);
							break;
						case 3:
							g.drawImage(partyImgs[0][2],
									this.partyPositions[i][0],
									this.partyPositions[i][1], 0x14);
							break;
						}
					} else {
						switch (Integer.parseInt(hero.startScreen.teamMembers[i][1])) {
						case 1:
							g.drawImage(partyImgs[1][0],
									this.partyPositions[i][0],
									this.partyPositions[i][1], 0x14);
							break;
						case 2:
							g.drawImage(partyImgs[1][1],
									this.partyPositions[i][0],
									this.partyPositions[i][1], 0x14);
							break;
						case 3:
							g.drawImage(partyImgs[1][2],
									this.partyPositions[i][0],
									this.partyPositions[i][1], 0x14);
							break;
						}
					}
				}
			}
		}
		// The member marker sits at partyPositions + (1, -12), e.g. (56, 110) gives (57, 98).
		if ((this.rowSelecting) && (!this.rowAttacking) && (!this.menuOpen)) {
			switch (this.rowIndex) {
			case 0:
				g.setClip(57, 98, 15, 15);
				g.drawImage(this.targetIcon, 57, 98, 0x14);
				break;
			case 1:
				g.setClip(50, 78, 15, 15);
				g.drawImage(this.targetIcon, 50, 78, 0x14);
				break;
			case 2:
				g.setClip(70, 107, 15, 15);
				g.drawImage(this.targetIcon, 70, 107, 0x14);
				break;
			}
		}
	}

	/**
	 * Draws member i's two-step team attack at a fixed spot next to enemy targetIndex, toggling
	 * frame between 0 and 1 on each call; a targetIndex outside 0..2 draws nothing and leaves
	 * frame unchanged.
	 */
	private void drawSkillFrame(Graphics g, int i) {
		switch (targetIndex) {
		case 0:
			g.setClip(101, 91, 28, 29);
			if (this.frame == 0) {
				drawHeroRow(g, i, 0, 101, 91);
				this.frame = 1;
			} else {
				drawHeroRow(g, i, 1, 101, 91);
				this.frame = 0;
			}

			if ((hero.startScreen.enemyStats.length > 2)
					&& (hero.startScreen.enemyStats[2][0] > 0))
				g.drawImage(hero.startScreen.animFrames[0],
						this.enemyPositions[2][0], this.enemyPositions[2][1], 17);
			break;
		case 1:
			g.setClip(83, 72, 28, 29);
			if (this.frame == 0) {
				drawHeroRow(g, i, 0, 83, 72);
				this.frame = 1;
			} else {
				drawHeroRow(g, i, 1, 83, 72);
				this.frame = 0;
			}
			break;
		case 2:
			g.setClip(116, 105, 28, 29);
			if (this.frame == 0) {
				drawHeroRow(g, i, 0, 116, 105);
				this.frame = 1;
			} else {
				drawHeroRow(g, i, 1, 116, 105);
				this.frame = 0;
			}
			break;
		}
	}

	/**
	 * Picks member i's team sprite: column 7 "0" uses otherPlayerImgs columns 0 and 1, anything
	 * else columns 2 and 3, offset by step, while the class in column 1 picks the row. Example:
	 * class 2, column 7 "1", step 1 gives otherPlayerImgs[1][3]; a class outside 1..3 draws
	 * nothing.
	 */
	private void drawHeroRow(Graphics g, int i, int step, int x, int y) {
		if (hero.startScreen.teamMembers[i][7].equals("0")) {
			switch (Integer.parseInt(hero.startScreen.teamMembers[i][1])) {
			case 1:
				g.drawImage(otherPlayerImgs[0][(0 + step)], x, y, 0x14);
				break;
			case 2:
				g.drawImage(otherPlayerImgs[1][(0 + step)], x, y, 0x14);
				break;
			case 3:
				g.drawImage(otherPlayerImgs[2][(0 + step)], x, y, 0x14);
				break;
			}
		} else {
			switch (Integer.parseInt(hero.startScreen.teamMembers[i][1])) {
			case 1:
				g.drawImage(otherPlayerImgs[0][(2 + step)], x, y, 0x14);
				break;
			case 2:
				g.drawImage(otherPlayerImgs[1][(2 + step)], x, y, 0x14);
				break;
			case 3:
				g.drawImage(otherPlayerImgs[2][(2 + step)], x, y, 0x14);
				break;
			}
		}
	}

	/**
	 * Draws the player for the solo screen: idle at (56, 110), or beside enemy targetIndex while
	 * rowAttacking or skillActive, with drawTargetRow taking over while castingSkill is set.
	 */
	private void drawHeroSprite(Graphics g) {
		// attackImgs row 0 holds four frames: sex 0 uses columns 0 and 1, any other rank
		// columns 2 and 3. It is loaded only for attribType 1..3.
		if (!this.rowAttacking && !this.skillActive) {
			g.setClip(56, 110, 12, 29);
			g.drawImage(myImg, 56, 110, 0x14);
		}
		if ((this.rowAttacking) || (this.skillActive)) {
			if (this.castingSkill) {
				drawTargetRow(g);
				return;
			}
			switch (targetIndex) {
			case 0:
				if (this.frame == 0) {
					g.setClip(101, 91, 21, 29);
					if (hero.startScreen.sex == 0) {
						g.drawImage(attackImgs[0][0], 101, 91, 0x14);
					} else {
						g.drawImage(attackImgs[0][2], 101, 91, 0x14);
					}
					this.frame = 1;
				} else {
					g.setClip(101, 91, 28, 29);
					if (hero.startScreen.sex == 0) {
						g.drawImage(attackImgs[0][1], 101, 91, 0x14);
					} else {
						g.drawImage(attackImgs[0][3], 101, 91, 0x14);
					}
				}

				// As in drawRows, enemy 2 is drawn again after an attack at enemy 0 when it is
				// alive.
				if ((hero.startScreen.enemyStats.length <= 2)
						|| (hero.startScreen.enemyStats[2][0] <= 0))
					break;
				g.drawImage(hero.startScreen.animFrames[0],
						this.enemyPositions[2][0], this.enemyPositions[2][1], 17);
				break;
			case 1:
				if (this.frame == 0) {
					g.setClip(83, 72, 21, 29);
					if (hero.startScreen.sex == 0) {
						g.drawImage(attackImgs[0][0], 83, 72, 0x14);
					} else {
						g.drawImage(attackImgs[0][2], 83, 72, 0x14);
					}
					this.frame = 1;
					return;
				}

				g.setClip(83, 72, 28, 29);
				if (hero.startScreen.sex == 0) {
					g.drawImage(attackImgs[0][1], 83, 72, 0x14);
				} else {
					g.drawImage(attackImgs[0][3], 83, 72, 0x14);
				}
				break;
			case 2:
				if (this.frame == 0) {
					g.setClip(116, 105, 21, 29);
					if (hero.startScreen.sex == 0) {
						g.drawImage(attackImgs[0][0], 116, 105, 0x14);
					} else {
						g.drawImage(attackImgs[0][2], 116, 105, 0x14);
					}
					this.frame = 1;
					return;
				}

				g.setClip(116, 105, 28, 29);
				if (hero.startScreen.sex == 0) {
					g.drawImage(attackImgs[0][1], 116, 105, 0x14);
				} else {
					g.drawImage(attackImgs[0][3], 116, 105, 0x14);
				}
				break;
			}
		}
	}

	// 在目标上方绘制伤害数值
	private void drawTargetMarker(Graphics g, int mode) {
		g.setColor(255, 0, 0);
		if (!this.showDamage) return;

		// If neither a party attack nor an all-enemy skill is running, the number belongs to an
		// enemy strike on the player's side: mode 0 puts it over the player and moves it 2 pixels
		// right and down on odd frames, mode 1 places it per counterTargetIndex.
		if (!this.rowAttacking && !this.hittingAllEnemies) {
			if (mode == 0) {
				this.targetX = (this.frame == 0 ? 71 : 73);
				this.targetY = (this.frame == 0 ? 97 : 99);
			} else {
				switch (this.counterTargetIndex) {
				case 0:
					this.targetX = (this.frame == 0 ? 71 : 73);
					this.targetY = (this.frame == 0 ? 97 : 99);
					break;
				case 1:
					this.targetX = (this.frame == 0 ? 62 : 70);
					this.targetY = (this.frame == 0 ? 74 : 82);
					break;
				case 2:
					this.targetX = (this.frame == 0 ? 82 : 90);
					this.targetY = (this.frame == 0 ? 104 : 112);
					break;
				}
			}
		} else {
			// Over an enemy the number sits 10 pixels above the slot on frame 0, then moves 2
			// right and 2 up; e.g. enemy 1 at (105, 63) gives (105, 53) and then (107, 51).
			switch (targetIndex) {
			case 0:
				this.targetX = (this.frame == 0 ? this.enemyPositions[0][0]
						: this.enemyPositions[0][0] + 2);
				this.targetY = (this.frame == 0 ? this.enemyPositions[0][1]
						- 10 : this.enemyPositions[0][1] - 12);
				break;
			case 1:
				this.targetX = (this.frame == 0 ? this.enemyPositions[1][0]
						: this.enemyPositions[1][0] + 2);
				this.targetY = (this.frame == 0 ? this.enemyPositions[1][1]
						- 10 : this.enemyPositions[1][1] - 12);
				break;
			case 2:
				// Enemy 2 keeps the same x on both frames and only rises by 2.
				this.targetX = (this.frame == 0 ? this.enemyPositions[2][0]
						: this.enemyPositions[2][0]);
				this.targetY = (this.frame == 0 ? this.enemyPositions[2][1]
						- 10 : this.enemyPositions[2][1] - 12);
				break;
			}
		}

		// A counterTargetIndex or targetIndex outside 0..2 reuses the previous targetX and
		// targetY.
		drawValue(this.targetX, this.targetY, this.damage, g);
	}

	/**
	 * Draws the bar and four 34x34 button cells from one hpIcon sheet. Cell n is clipped at 14 +
	 * 38n while the sheet is drawn at 14 + 4n, so each cell shows the next 34-pixel column; e.g.
	 * the second cell draws at 18 inside a clip at 52 and shows sheet columns 34..67.
	 */
	private void drawControls(Graphics g) {
		g.setClip(0, 126, 176, 220);
		g.drawImage(controlPanelImage, 0, 129, 20);
		g.setClip(14, 171, 34, 34);
		g.drawImage(hero.startScreen.hpIcon, 14, 171, 20);
		g.setClip(52, 171, 34, 34);
		g.drawImage(hero.startScreen.hpIcon, 18, 171, 20);
		g.setClip(90, 171, 34, 34);
		g.drawImage(hero.startScreen.hpIcon, 22, 171, 20);
		g.setClip(128, 171, 34, 34);
		g.drawImage(hero.startScreen.hpIcon, 26, 171, 20);
		if (this.menuOpen) {
		}
		// The highlighted state of the selected button is drawn last, over its normal cell.
		drawActionButton(g);
	}

	/**
	 * Redraws the selectedRow cell from a lower row of the hpIcon sheet: y 171 - 34 shows sheet
	 * rows 34..67 when dialogPos is even and 171 - 68 shows rows 68..101 when it is odd; a
	 * selectedRow outside 0..3 draws no highlight.
	 */
	private void drawActionButton(Graphics g) {
		switch (hero.startScreen.selectedRow) {
		case 0:
			if (hero.startScreen.dialogPos % 2 == 0) {
				g.setClip(14, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 14, 171 - 34, 0x14);
			} else {
				g.setClip(14, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 14, 171 - 68, 0x14);
			}
			break;
		case 1:
			if (hero.startScreen.dialogPos % 2 == 0) {
				g.setClip(52, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 18, 171 - 34, 0x14);
			} else {
				g.setClip(52, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 18, 171 - 68, 0x14);
			}
			break;
		case 2:
			if (hero.startScreen.dialogPos % 2 == 0) {
				g.setClip(90, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 22, 171 - 34, 0x14);
			} else {
				g.setClip(90, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 22, 171 - 68, 0x14);
			}
			break;
		case 3:
			if (hero.startScreen.dialogPos % 2 == 0) {
				g.setClip(128, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 26, 171 - 34, 0x14);
			} else {
				g.setClip(128, 171, 34, 34);
				g.drawImage(hero.startScreen.hpIcon, 26, 171 - 68, 0x14);
			}
			break;
		}
	}

	// 按键处理：目标选择与出招
	final void handleKey(int keyCode) {
		int gameAction = hero.startScreen.getGameAction(keyCode);
		// Every key is ignored while an attack or enemy strike animation is running.
		if ((this.rowAttacking) || (this.fleeing))
			return;

		// keyCode -6 is handled by screenMode; afterwards the same press still reaches the -7
		// check and the game-action switch.
		if (keyCode == -6) {
			switch (hero.startScreen.screenMode) {
			case 31:
			case 34:
				// With the isSpecial prompt up, this key answers it with nextAction 34 and does
				// nothing else here.
				if (hero.startScreen.isSpecial && !hero.startScreen.errorState) {
					hero.startScreen.isSpecial = false;
					hero.startScreen.nextAction = 34;
					break;
				}
				// A non-empty skill table starts the PK turn. pkState stays 0, so sendJN sends the
				// skill combination form.
				if (hero.startScreen.messageTable != null
						&& !hero.startScreen.messageTable[0][0].equals("")) {
					this.pkMode = true;
					for (int k = 0; k < hero.startScreen.messageTable.length
							&& !hero.startScreen.messageTable[k][0].equals(""); k++) {
						// Each chosen id is appended to response followed by '|'; e.g. ids 3 and 7
						// add "3|7|".
						this.response = new StringBuffer().append(this.response)
								.append(hero.startScreen.messageTable[k][0]).append("|").toString();
					}
					hero.startScreen.fightDone = false;
					// screenMode 31 moves on with nextAction 313 and 34 with 344.
					if (hero.startScreen.screenMode == 31) {
						hero.startScreen.nextAction = 313;
					} else {
						hero.startScreen.nextAction = 344;
					}
					// npcIndex is the next free row of messageTable and restarts at 0.
					hero.startScreen.npcIndex = 0;
					hero.startScreen.selectedRow = 0;
				}
				break;
			case 32:
			case 35:
				// Applies the selected skill when the skill panel is open and no confirmation is
				// pending; a column 7 whose negation exceeds currentMp is refused with a message.
				if (hero.startScreen.fightDone && !hero.startScreen.confirmPending) {
					if (-Integer.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]) > hero.startScreen.currentMp) {
						hero.startScreen.showMessage("MP不足不能使用该技能");
					} else if (hero.startScreen.screenMode == 32) {
						if (!hero.startScreen.skillList[hero.startScreen.selectedRow][4].equals("0")) {
							// 恢复类技能
							if (hero.startScreen.screenMode != 35) {
								// Column 8 is added to hp and column 7 to MP, then each is capped
								// at its summed maximum, stat 6 for hp and stat 5 for MP; e.g. hp
								// 90 plus 30 with a cap of 100 ends at 100.
								hero.startScreen.hp += Integer.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][8]);
								hero.startScreen.currentMp += Integer.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								if (hero.startScreen.hp > hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6]) {
									hero.startScreen.hp = hero.startScreen.baseStats[6] + hero.startScreen.bonusStats[6] + hero.startScreen.bonusStats2[6];
								}
								if (hero.startScreen.currentMp > hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5]) {
									hero.startScreen.currentMp = hero.startScreen.baseStats[5] + hero.startScreen.bonusStats[5] + hero.startScreen.bonusStats2[5];
								}
								// The heal is already applied, so the panel just closes with
								// actionPhase 1.
								hero.startScreen.fightDone = false;
								this.actionPhase = 1;
								hero.startScreen.selectedRow = 0;
							}
						} else {
							// Column 11 "0" marks a single-target skill: its numbers are stored
							// and targeting starts, and the damage is computed on the confirm key.
							// Any other value hits all enemies at once, right here.
							this.skillId = Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][12]);
							if (hero.startScreen.skillList[hero.startScreen.selectedRow][11]
									.equals("0")) {
								this.skillId = Integer.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][12]);
								this.skillMpChange = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								this.skillPower = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][9]);
								hero.startScreen.fightDone = false;
								this.actionPhase = 1;
								hero.startScreen.selectedRow = 0;
								this.targeting = true;
							} else {
								this.skillActive = true;
								this.castingSkill = true;
								this.skillId = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][12]);
								int value = 0;
								this.skillMpChange = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								this.skillPower = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][9]);

								// Skill power depends on attribType. Type 1 adds bonusStats2[4].
								// Type 2 adds three times the summed stat 3 plus bonusStats2[4].
								// Type 3 adds ten times the summed stat 0. Example for type 2:
								// skillPower 30, level 5, stat 3 sum 12 and bonusStats2[4] 8 give
								// 30 + 50 + 36 + 8 = 124. Any other attribType leaves value at 0.
								switch (hero.startScreen.attribType) {
								case 1:
									value = this.skillPower + hero.startScreen.level * 10
											+ hero.startScreen.bonusStats2[4];
									break;
								case 2:
									value = this.skillPower + hero.startScreen.level * 10
											+ (hero.startScreen.baseStats[3]
													+ hero.startScreen.bonusStats[3] + hero.startScreen.bonusStats2[3]) * 3
											+ hero.startScreen.bonusStats2[4];
									break;
								case 3:
									value = this.skillPower + hero.startScreen.level * 10
											+ (hero.startScreen.baseStats[0]
													+ hero.startScreen.bonusStats[0] + hero.startScreen.bonusStats2[0]) * 10;
									break;
								}
								// MP is paid at once for an all-enemy skill, whereas a
								// single-target skill pays when its target is confirmed.
								hero.startScreen.currentMp += Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								// Damage is value minus a tenth of enemyIndex's column 2, times
								// (10 - (enemy column 3 - level)) / 10, or 1 if the first term is
								// negative. Example: value 124, column 2 80, column 3 7, level 5
								// gives (124 - 8) * 8 / 10 = 92; a first term of exactly 0 gives
								// 0.
								if (value
										- hero.startScreen.enemyStats[this.enemyIndex][2]
										/ 10 < 0)
									this.damage = 1;
								else {
									this.damage = (value
											- hero.startScreen.enemyStats[this.enemyIndex][2] / 10)
											* (10 - (hero.startScreen.enemyStats[this.enemyIndex][3] - hero.startScreen.level)) / 10;
								}
								this.showDamage = true;
								// The damage marker moves to the first living enemy.
								for (int k = 0; k < hero.startScreen.enemyStats.length; k++) {
									if (hero.startScreen.enemyStats[k][0] > 0) {
										this.targetIndex = k;
										break;
									}
								}
								hero.startScreen.dialogPos = 0;
								// 怪物全部死亡则判定胜利
								for (int k = 0; k < hero.startScreen.enemyStats.length
										&& hero.startScreen.enemyStats[k][0] <= 0; k++) {
									if (k == hero.startScreen.enemyStats.length - 1) {
										this.finished = true;
										hero.startScreen.nextAction = 320;
									}
								}
								// Makes drawTargetMarker show the number over enemy targetIndex.
								this.hittingAllEnemies = true;
								hero.startScreen.fightDone = false;
								this.actionPhase = 1;
								hero.startScreen.selectedRow = 0;
								this.targeting = false;
							}
						}
					} else if (hero.startScreen.screenMode == 33
							&& hero.startScreen.skillList[hero.startScreen.selectedRow][4].equals("0")) {
						if (hero.startScreen.skillList[hero.startScreen.selectedRow][11].equals("0")) {
							this.skillMpChange = Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
							this.skillPower = Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][9]);
							hero.startScreen.fightDone = false;
							this.actionPhase = 1;
							hero.startScreen.selectedRow = 0;
							this.targeting = true;
						} else {
							int value = 0;
							this.skillMpChange = Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
							this.skillPower = Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][9]);
							switch (hero.startScreen.attribType) {
							case 1:
								value = this.skillPower + hero.startScreen.level * 10
										+ hero.startScreen.bonusStats2[4];
								break;
							case 2:
								value = this.skillPower + hero.startScreen.level * 10
										+ (hero.startScreen.baseStats[3]
												+ hero.startScreen.bonusStats[3] + hero.startScreen.bonusStats2[3]) * 3
										+ hero.startScreen.bonusStats2[4];
								break;
							case 3:
								value = this.skillPower + hero.startScreen.level * 10
										+ (hero.startScreen.baseStats[0]
												+ hero.startScreen.bonusStats[0] + hero.startScreen.bonusStats2[0]) * 10;
								break;
							}
							hero.startScreen.currentMp += Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
							if (value - hero.startScreen.enemyStats[this.enemyIndex][2] / 10 < 0)
								this.damage = 1;
							else {
								this.damage = (value
										- hero.startScreen.enemyStats[this.enemyIndex][2] / 10)
										* (10 - (hero.startScreen.enemyStats[this.enemyIndex][3] - hero.startScreen.level)) / 10;
							}
							this.showDamage = true;
							for (int k = 0; k < hero.startScreen.enemyStats.length; k++) {
								if (hero.startScreen.enemyStats[k][0] > 0) {
									this.targetIndex = k;
									break;
								}
							}
							hero.startScreen.dialogPos = 0;
							for (int k = 0; k < hero.startScreen.enemyStats.length
									&& hero.startScreen.enemyStats[k][0] <= 0; k++) {
								if (k == hero.startScreen.enemyStats.length - 1) {
									this.finished = true;
									hero.startScreen.nextAction = 320;
								}
							}
							this.hittingAllEnemies = true;
							hero.startScreen.fightDone = false;
							this.actionPhase = 1;
							hero.startScreen.selectedRow = 0;
							this.targeting = false;
						}
					}
				}
				// Item use in screenMode 32: the item's count in column 1 drops by one, its
				// effects are applied, nextAction becomes 337 and enemy 0 strikes back; a count
				// already at 0 shows a message instead.
				if (hero.startScreen.goodsLoaded && hero.startScreen.screenMode != 35) {
					if (hero.startScreen.screenMode == 32) {
						hero.startScreen.goodsLoaded = false;
						hero.startScreen.goodsId = hero.startScreen.altItems[hero.startScreen.selectedRow][0];
						hero.startScreen.itemIndex = hero.startScreen.selectedRow;
						if (Integer.parseInt(hero.startScreen.altItems[hero.startScreen.itemIndex][1]) - 1 >= 0) {
							hero.startScreen.altItems[hero.startScreen.itemIndex][1] = String.valueOf(Integer
									.parseInt(hero.startScreen.altItems[hero.startScreen.itemIndex][1]) - 1);
							hero.startScreen.applyItemEffects(hero.startScreen.itemIndex);
							hero.startScreen.selectedRow = 0;
							hero.startScreen.nextAction = 337;
							// 使用物品后怪物反击
							hero.battle.damage = hero.startScreen.enemyStats[0][1] - (hero.startScreen.baseStats[7]
									+ hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7]) / 10 < 0 ? 1
									: (hero.startScreen.enemyStats[0][1] - (hero.startScreen.baseStats[7]
											+ hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7]) / 10)
											* (10 - (hero.startScreen.level - hero.startScreen.enemyStats[0][3])) / 10;
							// The strike above is enemy 0's column 1 minus a tenth of the summed
							// stat 7, times (10 - (level - enemy column 3)) / 10, or 1 if
							// negative; e.g. 50 and 100 give 40, and level 5 against enemy level 7
							// gives 40 * 12 / 10 = 48.
							hero.battle.showDamage = true;
							// fleeing makes drawEnemies play the strike frames and blocks keys
							// while they run.
							hero.battle.fleeing = true;
							hero.startScreen.advanceStage();
						} else {
							hero.startScreen.canExit = true;
							hero.startScreen.showMessage("该物品数量已经为0");
						}
					} else if (hero.startScreen.screenMode == 33) {
						hero.startScreen.goodsId = hero.startScreen.altItems[hero.startScreen.selectedRow][0];
						hero.startScreen.goodsLoaded = false;
						hero.startScreen.selectedRow = 0;
						this.menuOpen = false;
						this.rowSelecting = true;
						this.awaitingAction = true;
					}
				}
				break;
			case 33:
				// The team skill branch mirrors screenMode 32, but an all-enemy skill also marks
				// member 0 as acted, sets rowAttacking and calls checkStageClear instead of
				// scanning enemy HP here.
				if (hero.startScreen.fightDone) {
					if (!hero.startScreen.confirmPending) {
						if (-Integer.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]) > hero.startScreen.currentMp) {
							hero.startScreen.showMessage("MP不足不能使用该技能");
						} else if (hero.startScreen.skillList[hero.startScreen.selectedRow][4]
								.equals("0")) {
							this.skillId = Integer
									.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][12]);
							if (hero.startScreen.skillList[hero.startScreen.selectedRow][11]
									.equals("0")) {
								this.skillMpChange = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								this.skillPower = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][9]);
								hero.startScreen.fightDone = false;
								this.actionPhase = 1;
								hero.startScreen.selectedRow = 0;
								this.targeting = true;
							} else {
								// attackCount is per party slot; 1 means the member has acted and
								// member selection skips it.
								this.attackCount[0] = 1;
								this.rowAttacking = true;
								this.skillActive = true;
								this.castingSkill = true;
								this.skillId = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][12]);
								int value = 0;
								this.skillMpChange = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								this.skillPower = Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][9]);

								switch (hero.startScreen.attribType) {
								case 1:
									value = this.skillPower + hero.startScreen.level * 10
											+ hero.startScreen.bonusStats2[4];
									break;
								case 2:
									value = this.skillPower + hero.startScreen.level * 10
											+ (hero.startScreen.baseStats[3]
													+ hero.startScreen.bonusStats[3] + hero.startScreen.bonusStats2[3]) * 3
											+ hero.startScreen.bonusStats2[4];
									break;
								case 3:
									value = this.skillPower + hero.startScreen.level * 10
											+ (hero.startScreen.baseStats[0]
													+ hero.startScreen.bonusStats[0] + hero.startScreen.bonusStats2[0]) * 10;
									break;
								}
								hero.startScreen.currentMp += Integer
										.parseInt(hero.startScreen.skillList[hero.startScreen.selectedRow][7]);
								if (value
										- hero.startScreen.enemyStats[this.enemyIndex][2]
										/ 10 < 0)
									this.damage = 1;
								else {
									this.damage = (value
											- hero.startScreen.enemyStats[this.enemyIndex][2] / 10)
											* (10 - (hero.startScreen.enemyStats[this.enemyIndex][3] - hero.startScreen.level)) / 10;
								}
								this.showDamage = true;
								for (int k = 0; k < hero.startScreen.enemyStats.length; k++) {
									if (hero.startScreen.enemyStats[k][0] > 0) {
										this.targetIndex = k;
										break;
									}
								}
								hero.startScreen.dialogPos = 0;
								hero.startScreen.checkStageClear();
								this.hittingAllEnemies = true;
								hero.startScreen.fightDone = false;
								this.actionPhase = 1;
								hero.startScreen.selectedRow = 0;
								this.targeting = false;
							}
						}
					}
					break;
				}
				// An item picked in screenMode 33 is only remembered; member selection resumes
				// with awaitingAction set, so the next confirm there uses it.
				if ((hero.startScreen.goodsLoaded)
						&& (!hero.startScreen.confirmPending)) {
					hero.startScreen.itemIndex = hero.startScreen.selectedRow;
					hero.startScreen.goodsId = hero.startScreen.altItems[hero.startScreen.selectedRow][0];
					hero.startScreen.goodsLoaded = false;
					hero.startScreen.selectedRow = 0;
					this.menuOpen = false;
					this.rowSelecting = true;
					this.awaitingAction = true;
				}
				break;
			default:
				break;
			}
		}

		// keyCode -7 backs out one level, by screenMode.
		if (keyCode == -7) {
			switch (hero.startScreen.screenMode) {
			case 31:
			case 34:
				// With the isSpecial prompt up, this key gives the other answer, nextAction 314.
				if (hero.startScreen.isSpecial && !hero.startScreen.errorState) {
					hero.startScreen.isSpecial = false;
					hero.startScreen.nextAction = 314;
				} else if (hero.startScreen.fightDone) {
					if (!hero.startScreen.confirmPending) {
						hero.startScreen.fightDone = false;
						hero.startScreen.npcIndex = 0;
					}
				} else {
					// With no panel open, the duel screen is left for screenMode 1.
					hero.startScreen.selectedRow = 0;
					hero.startScreen.screenMode = 1;
				}
				break;
			case 32:
			case 35:
				if ((hero.startScreen.screenMode == 33 || hero.startScreen.screenMode == 35)
						&& !hero.startScreen.goodsLoaded && !hero.startScreen.fightDone) {
					hero.startScreen.selectedRow = 0;
					this.menuOpen = false;
					this.rowSelecting = true;
				}
				// Back-outs are tried in order: a pending item choice, targeting, the skill panel
				// (first cancelling a pending confirm), then the item panel.
				if (this.awaitingAction) {
					this.menuOpen = false;
					this.rowSelecting = true;
				} else if (this.targeting) {
					this.targeting = false;
				} else if (hero.startScreen.fightDone) {
					if (hero.startScreen.confirmPending) {
						hero.startScreen.confirmPending = false;
					} else {
						hero.startScreen.fightDone = false;
					}
				} else if (hero.startScreen.goodsLoaded
						&& hero.startScreen.screenMode != 35) {
					if (hero.startScreen.confirmPending) {
						hero.startScreen.confirmPending = false;
					} else {
						hero.startScreen.goodsLoaded = false;
					}
				}
				break;
			case 33:
				// In screenMode 33, backing out of the action bar returns to member selection,
				// while backing out of targeting or a closed panel reopens the action bar.
				if (this.menuOpen) {
					this.menuOpen = false;
					this.rowSelecting = true;
				} else if (this.targeting) {
					this.targeting = false;
					this.menuOpen = true;
				} else if (hero.startScreen.fightDone) {
					if (hero.startScreen.confirmPending) {
						hero.startScreen.confirmPending = false;
					} else {
						hero.startScreen.fightDone = false;
						this.menuOpen = true;
					}
				} else if (hero.startScreen.goodsLoaded) {
					if (hero.startScreen.confirmPending) {
						hero.startScreen.confirmPending = false;
					} else {
						hero.startScreen.goodsLoaded = false;
						this.menuOpen = true;
					}
				}
				break;
			default:
				break;
			}
		}

		// gameAction 1, 2, 5, 6 and 8 are the MIDP Canvas UP, LEFT, RIGHT, DOWN and FIRE values;
		// each branch returns, so one press takes one action.
		switch (gameAction) {
		case 1: // 上
			switch (hero.startScreen.screenMode) {
			case 31:
			case 32:
			case 34:
			case 35:
				// In the prompt, up and down move selectedRow without bounds; the confirm key
				// treats 0 as one answer and any other value as the other.
				if (hero.startScreen.isSpecial) {
					hero.startScreen.selectedRow--;
					hero.startScreen.repaint();
					return;
				}
				if (this.targeting && !this.pkMode) {
					// Up moves targetIndex forward to the next living enemy, wrapping past the end
					// and trying at most three steps; e.g. from 0 with enemy 1 dead it lands on 2.
					for (int k = 0; k < 3; k++) {
						this.targetIndex++;
						if (this.targetIndex > hero.startScreen.enemyStats.length - 1) {
							this.targetIndex = 0;
						}
						if (hero.startScreen.enemyStats[this.targetIndex][0] > 0) {
							return;
						}
					}
					return;
				}
				// In the item list, up stops at row 0.
				if (hero.startScreen.goodsLoaded) {
					hero.startScreen.selectedRow--;
					if (hero.startScreen.selectedRow < 0) {
						hero.startScreen.selectedRow = 0;
					}
					return;
				}
				if (hero.startScreen.fightDone && hero.startScreen.inputMode == 0) {
					if (!hero.startScreen.confirmPending) {
						hero.startScreen.selectedRow = hero.startScreen.selectedRow - 1;
					}
					return;
				}
				// In the chosen-skill list, inputMode 1, the cursor is cursorBlink rather than
				// selectedRow.
				if (hero.startScreen.fightDone && hero.startScreen.inputMode == 1
						&& hero.startScreen.messageTable[0][0] != "") {
					hero.startScreen.cursorBlink--;
				}
				return;
			case 33:
				// Up tries the next slot, wrapping 2 to 0; an empty slot or a member who cannot
				// act sends the cursor back one, so it only lands on a member whose column 4 is
				// above 0 and who has not yet acted.
				if (this.rowSelecting) {
					this.rowIndex++;
					if (this.rowIndex > 2) {
						this.rowIndex = 0;
					}
					if (hero.startScreen.teamMembers[rowIndex][0].equals("no")) {
						this.rowIndex--;
						if (this.rowIndex < 0) {
							this.rowIndex = 2;
						}
						return;
					}
					// 跳过已行动的队员
					if (Integer.parseInt(hero.startScreen.teamMembers[rowIndex][4]) > 0
							&& this.attackCount[rowIndex] != 1) {
						return;
					}
					this.rowIndex--;
					if (this.rowIndex < 0) {
						this.rowIndex = 2;
					}
					return;
				}
				// Targeting here moves one step and steps back if that enemy is dead, so the arrow
				// can stay put rather than skip ahead.
				if (this.targeting) {
					this.targetIndex++;
					if (this.targetIndex > hero.startScreen.enemyStats.length - 1) {
						this.targetIndex = 0;
					}
					if (hero.startScreen.enemyStats[this.targetIndex][0] <= 0) {
						this.targetIndex--;
						if (this.targetIndex < 0) {
							this.targetIndex = hero.startScreen.enemyStats.length - 1;
						}
					}
					return;
				}
				if (hero.startScreen.fightDone && !hero.startScreen.confirmPending
						|| hero.startScreen.goodsLoaded && !hero.startScreen.confirmPending) {
					hero.startScreen.selectedRow = hero.startScreen.selectedRow - 1;
				}
				return;
			default:
				return;
			}
		case 2: // 左
			switch (hero.startScreen.screenMode) {
			case 31:
			case 34:
				// Left moves the editor cursor back to the skill list and resets cursorBlink.
				if (hero.startScreen.fightDone && hero.startScreen.inputMode == 1) {
					hero.startScreen.inputMode = 0;
					hero.startScreen.cursorBlink = 0;
					return;
				}
				// On the duel action bar selectedRow stays within 0..1, matching the two choices
				// handled by the confirm key.
				if (!hero.startScreen.fightDone && !hero.startScreen.isSpecial && !this.pkMode) {
					hero.startScreen.selectedRow--;
					if (hero.startScreen.selectedRow < 0) {
						hero.startScreen.selectedRow = 0;
					}
				}
				return;
			case 32:
			case 35:
				if (!hero.startScreen.fightDone && !hero.startScreen.isSpecial && !hero.startScreen.goodsLoaded) {
					hero.startScreen.selectedRow--;
					if (hero.startScreen.selectedRow < 0) {
						hero.startScreen.selectedRow = 0;
					}
				}
				return;
			case 33:
				// In screenMode 33 only member 0 moves along the bar one step at a time; for other
				// members left jumps to button 0 and right to button 3.
				if (this.menuOpen) {
					if (this.rowIndex == 0) {
						hero.startScreen.selectedRow--;
						if (hero.startScreen.selectedRow < 0) {
							hero.startScreen.selectedRow = 0;
						}
						return;
					}
					hero.startScreen.selectedRow = 0;
				}
				return;
			default:
				return;
			}
		case 5: // 右
			switch (hero.startScreen.screenMode) {
			case 31:
			case 34:
				// Right moves the editor cursor into the chosen list and resets selectedRow.
				if (hero.startScreen.fightDone && hero.startScreen.inputMode == 0) {
					hero.startScreen.inputMode = 1;
					hero.startScreen.selectedRow = 0;
					return;
				}
				if (!hero.startScreen.fightDone && !hero.startScreen.isSpecial && !this.pkMode) {
					hero.startScreen.selectedRow++;
					if (hero.startScreen.selectedRow > 1) {
						hero.startScreen.selectedRow = 1;
					}
				}
				return;
			case 32:
			case 35:
				if (!hero.startScreen.fightDone && !hero.startScreen.goodsLoaded) {
					hero.startScreen.selectedRow++;
					// selectedRow is clamped to 0..3, matching the four buttons drawn by
					// drawActionButton.
					if (hero.startScreen.selectedRow > 3) {
						hero.startScreen.selectedRow = 3;
					}
				}
				return;
			case 33:
				if (this.menuOpen) {
					if (this.rowIndex == 0) {
						hero.startScreen.selectedRow++;
						if (hero.startScreen.selectedRow > 3) {
							hero.startScreen.selectedRow = 3;
						}
						return;
					}
					hero.startScreen.selectedRow = 3;
				}
				return;
			default:
				return;
			}
		case 6: // 下
			switch (hero.startScreen.screenMode) {
			case 31:
			case 34:
				if (hero.startScreen.isSpecial) {
					hero.startScreen.selectedRow++;
					hero.startScreen.repaint();
					return;
				}
				if (!this.pkMode) {
					if (!hero.startScreen.fightDone && !hero.startScreen.isSpecial) {
						hero.startScreen.selectedRow++;
						if (hero.startScreen.selectedRow > 1) {
							hero.startScreen.selectedRow = 1;
						}
						return;
					}
					if (hero.startScreen.fightDone && hero.startScreen.inputMode == 0) {
						if (!hero.startScreen.confirmPending) {
							hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
						}
						return;
					}
					if (hero.startScreen.fightDone && hero.startScreen.inputMode == 1
							&& hero.startScreen.messageTable[0][0] != "") {
						hero.startScreen.cursorBlink++;
						return;
					}
				}
				return;
			case 32:
			case 35:
				// Down moves targetIndex backwards to a living enemy with the same three-step
				// search as up.
				if (this.targeting) {
					for (int k = 0; k < 3; k++) {
						this.targetIndex--;
						if (this.targetIndex < 0) {
							this.targetIndex = hero.startScreen.enemyStats.length - 1;
						}
						if (hero.startScreen.enemyStats[this.targetIndex][0] > 0) {
							return;
						}
					}
					return;
				}
				if (hero.startScreen.goodsLoaded) {
					hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
					return;
				}
				if (hero.startScreen.fightDone && hero.startScreen.inputMode == 0) {
					if (!hero.startScreen.confirmPending) {
						hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
					}
					return;
				}
				if (hero.startScreen.fightDone && hero.startScreen.inputMode == 1
						&& hero.startScreen.messageTable[0][0] != "") {
					hero.startScreen.cursorBlink--;
				}
				return;
			case 33:
				// Mirror of the up key: down tries the previous slot, wrapping 0 to 2, and keeps
				// the same skip rules.
				if (this.rowSelecting) {
					this.rowIndex--;
					if (this.rowIndex < 0) {
						this.rowIndex = 2;
					}
					if (hero.startScreen.teamMembers[rowIndex][0].equals("no")) {
						this.rowIndex++;
						if (this.rowIndex > 2) {
							this.rowIndex = 0;
						}
						return;
					}
					if (Integer.parseInt(hero.startScreen.teamMembers[this.rowIndex][4]) > 0
							&& this.attackCount[this.rowIndex] != 1) {
						return;
					}
					this.rowIndex++;
					if (this.rowIndex > 2) {
						this.rowIndex = 0;
					}
					return;
				}
				if (this.targeting) {
					this.targetIndex--;
					if (this.targetIndex < 0) {
						this.targetIndex = hero.startScreen.enemyStats.length - 1;
					}
					if (hero.startScreen.enemyStats[this.targetIndex][0] <= 0) {
						this.targetIndex++;
						if (this.targetIndex > hero.startScreen.enemyStats.length - 1) {
							this.targetIndex = 0;
						}
					}
					return;
				}
				if (hero.startScreen.fightDone && !hero.startScreen.confirmPending
						|| hero.startScreen.goodsLoaded && !hero.startScreen.confirmPending) {
					hero.startScreen.selectedRow = hero.startScreen.selectedRow + 1;
				}
				return;
			default:
				return;
			}
		case 8: // 确认
			switch (hero.startScreen.screenMode) {
			case 31:
			case 34:
				// The prompt answer does not return, and isSpecial is cleared first, so the pkMode
				// checks below still run on the same press.
				if (hero.startScreen.isSpecial) {
					if (hero.startScreen.selectedRow == 0) {
						hero.startScreen.isSpecial = false;
						hero.startScreen.nextAction = 34;
					} else {
						hero.startScreen.isSpecial = false;
						hero.startScreen.nextAction = 314;
					}
				}
				if (!this.pkMode) {
					if (!hero.startScreen.fightDone && !hero.startScreen.isSpecial) {
						// Choice 0 commits the duel's plain attack: pkState 1 makes sendJN send
						// the attack form.
						if (hero.startScreen.selectedRow == 0) {
							this.pkMode = true;
							this.pkState = 1;
							if (hero.startScreen.screenMode == 31) {
								hero.startScreen.nextAction = 313;
							} else {
								hero.startScreen.nextAction = 344;
							}
							hero.updateForm = new UpdatePage();
							hero.startScreen.selectedRow = 0;
							return;
						}
						// Choice 1 opens the skill editor, asking for the skill list first
						// (nextAction 33, attackType 1) when it is missing; messageTable is reset
						// to four empty rows either way.
						if (hero.startScreen.skillList == null) {
							hero.startScreen.nextAction = 33;
							hero.startScreen.attackType = 1;
							if (hero.startScreen.skillList != null) {
								hero.startScreen.fightDone = true;
								hero.updateForm = new UpdatePage();
							}
						} else {
							hero.startScreen.fightDone = true;
							hero.updateForm = new UpdatePage();
						}
						hero.startScreen.selectedRow = 0;
						hero.startScreen.messageTable = null;
						hero.startScreen.messageTable = new String[][] {
								{ "", "" }, { "", "" }, { "", "" },
								{ "", "" } };
						return;
					}
					if (hero.startScreen.fightDone && hero.startScreen.inputMode == 0) {
						// Adding stops once four skills are chosen, when npcIndex reaches 4.
						if (hero.startScreen.npcIndex != 4) {
							boolean canAdd = true;
							for (int k = 0; k < hero.startScreen.messageTable.length; k++) {
								if (hero.startScreen.messageTable[k][0] == hero.startScreen.skillList[hero.startScreen.selectedRow][0]) {
									canAdd = false;
									break;
								}
							}
							if (canAdd) {
								// Column 0 and column 2 of the skill row are copied into row
								// npcIndex, which then advances.
								hero.startScreen.messageTable[hero.startScreen.npcIndex][0] = hero.startScreen.skillList[hero.startScreen.selectedRow][0];
								hero.startScreen.messageTable[hero.startScreen.npcIndex][1] = hero.startScreen.skillList[hero.startScreen.selectedRow][2];
								hero.startScreen.npcIndex++;
								return;
							}
						}
					} else if (hero.startScreen.fightDone && hero.startScreen.inputMode == 1
							&& hero.startScreen.messageTable[0][0] != "") {
						// Removing clears the row at cursorBlink and rebuilds a four-row table
						// with the filled rows first, keeping them contiguous; e.g. removing row 1
						// of A, B, C leaves A, C and two empty rows.
						hero.startScreen.messageTable[hero.startScreen.cursorBlink][0] = "";
						hero.startScreen.messageTable[hero.startScreen.cursorBlink][1] = "";
						String[][] compacted = { { "", "" }, { "", "" }, { "", "" }, { "", "" } };
						int count = 0;
						for (int k = 0; k < hero.startScreen.messageTable.length; k++) {
							if (hero.startScreen.messageTable[k][0] != "") {
								compacted[count] = hero.startScreen.messageTable[k];
								count++;
							}
						}
						hero.startScreen.messageTable = null;
						hero.startScreen.messageTable = compacted;
						hero.startScreen.npcIndex--;
						return;
					}
				}
				return;
			case 32:
			case 35:
				// While nextAction is 322 the confirm key does nothing in screenModes 32 and 35.
				if (hero.startScreen.nextAction != 322) {
					if (this.targeting) {
						this.counterTargetIndex = 0;
						this.rowAttacking = true;
						hero.startScreen.dialogPos = 0;
						// Plain attack: summed stat 4 against enemyIndex's columns 2 and 3, at
						// least 1. Example: stat sum 60, column 2 100, column 3 6, level 5 gives
						// (60 - 10) * 9 / 10 = 45.
						if (this.actionPhase == 0) {
							hero.battle.damage = hero.startScreen.baseStats[4]
									+ hero.startScreen.bonusStats[4] + hero.startScreen.bonusStats2[4]
									- hero.startScreen.enemyStats[this.enemyIndex][2] / 10 < 0 ? 1
									: (hero.startScreen.baseStats[4]
											+ hero.startScreen.bonusStats[4] + hero.startScreen.bonusStats2[4]
											- hero.startScreen.enemyStats[this.enemyIndex][2] / 10)
											* (10 - (hero.startScreen.enemyStats[this.enemyIndex][3] - hero.startScreen.level)) / 10;
							if (hero.battle.damage <= 0) {
								hero.battle.damage = 1;
							}
							this.showDamage = true;
							hero.startScreen.dialogPos = 0;
							return;
						}
						if (this.actionPhase == 1) {
							this.castingSkill = true;
							// skillMpChange is the negative column 7 saved when the skill was picked,
							// so the MP is paid here, on confirming the target.
							hero.startScreen.currentMp += this.skillMpChange;
							int value = 0;
							switch (hero.startScreen.attribType) {
							case 1:
								value = this.skillPower + hero.startScreen.level * 10
										+ hero.startScreen.bonusStats2[4];
								break;
							case 2:
								value = this.skillPower + hero.startScreen.level * 10
										+ (hero.startScreen.baseStats[3]
												+ hero.startScreen.bonusStats[3] + hero.startScreen.bonusStats2[3]) * 3
										+ hero.startScreen.bonusStats2[4];
								break;
							case 3:
								value = this.skillPower + hero.startScreen.level * 10
										+ (hero.startScreen.baseStats[0]
												+ hero.startScreen.bonusStats[0] + hero.startScreen.bonusStats2[0]) * 10;
								break;
							}
							// Same formula as the all-enemy skill, but here the damage is also
							// taken from enemy targetIndex's HP, while the formula's inputs come
							// from enemyIndex.
							this.damage = value
									- hero.startScreen.enemyStats[this.enemyIndex][2] / 10 < 0 ? 1
									: (value - hero.startScreen.enemyStats[this.enemyIndex][2] / 10)
											* (10 - (hero.startScreen.enemyStats[this.enemyIndex][3] - hero.startScreen.level)) / 10;
							// actionPhase returns to 0, so the next target pick is a plain attack
							// unless a skill is chosen again.
							this.actionPhase = 0;
							hero.startScreen.enemyStats[this.targetIndex][0] -= this.damage;
							this.showDamage = true;
							hero.startScreen.dialogPos = 0;
							this.targeting = false;
							return;
						}
					} else if (!hero.startScreen.fightDone && !hero.startScreen.goodsLoaded) {
						if (hero.startScreen.selectedRow == 0) {
							if (!this.targeting) {
								// Attack starts targeting on the first living enemy.
								for (int k = 0; k < hero.startScreen.enemyStats.length; k++) {
									if (hero.startScreen.enemyStats[k][0] > 0) {
										this.targetIndex = k;
										break;
									}
								}
								this.targeting = true;
								this.actionPhase = 0;
								return;
							}
						} else if (hero.startScreen.selectedRow == 1) {
							this.counterTargetIndex = 0;
							// Skills: asked for first (nextAction 33, attackType 2) when the list
							// is missing, otherwise the skill panel opens.
							if (hero.startScreen.skillList == null) {
								hero.startScreen.nextAction = 33;
								hero.startScreen.attackType = 2;
								return;
							}
							hero.startScreen.nextAction = 0;
							hero.startScreen.selectedRow = 0;
							hero.startScreen.fightDone = true;
							return;
						} else if (hero.startScreen.selectedRow == 2) {
							// Items are refused in screenMode 35; otherwise they are asked for
							// (nextAction 13, itemMode "1") or the item panel opens.
							if (hero.startScreen.screenMode != 35) {
								if (hero.startScreen.altItems == null) {
									this.counterTargetIndex = 0;
									hero.startScreen.nextAction = 13;
									hero.startScreen.itemMode = "1";
									return;
								}
								hero.startScreen.selectedRow = 0;
								hero.startScreen.goodsLoaded = true;
								return;
							}
							hero.startScreen.showMessage("城战中不能使用物品！");
							return;
						} else if (hero.startScreen.selectedRow == 3) {
							if (hero.startScreen.screenMode != 35) {
								this.counterTargetIndex = 0;
								// A roll above 30 fails the escape, so only rolls of 30 or less
								// get away.
								if (hero.startScreen.randomRange(0, 99) > 30) {
									hero.startScreen.selectedRow = 0;
									hero.startScreen.showMessage("逃跑失败！");
									hero.startScreen.dialogPos = 0;
									// Enemy 0's counter-strike uses the same formula as after item
									// use.
									hero.battle.damage = hero.startScreen.enemyStats[0][1]
											- (hero.startScreen.baseStats[7]
													+ hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7]) / 10 < 0 ? 1
											: (hero.startScreen.enemyStats[0][1]
													- (hero.startScreen.baseStats[7]
															+ hero.startScreen.bonusStats[7] + hero.startScreen.bonusStats2[7]) / 10)
													* (10 - (hero.startScreen.level - hero.startScreen.enemyStats[0][3])) / 10;
									if (this.damage <= 0) {
										this.damage = 1;
									}
									this.showDamage = true;
									this.fleeing = true;
									// enemyIndex moves forward to the first living enemy from its
									// current value, and that enemy plays the strike drawn by
									// drawEnemies.
									for (int k = 0; k < hero.startScreen.enemyStats.length; k++) {
										if (hero.startScreen.enemyStats[this.enemyIndex][0] > 0)
											return;
										this.enemyIndex++;
									}
									return;
								}
								// Escape succeeded: the battle screen is closed.
								hero.startScreen.selectedRow = 0;
								hero.startScreen.fightDone = false;
								hero.startScreen.screenMode = 1;
								hero.startScreen.errorState = false;
								hero.startScreen.endFlag = true;
								return;
							}
							hero.startScreen.showMessage("城战中不能逃跑！");
							return;
						}
					} else if (hero.startScreen.fightDone) {
						// With a panel open, confirm only raises confirmPending, which blocks list
						// movement until -7 clears it.
						hero.startScreen.confirmPending = true;
					} else if (hero.startScreen.goodsLoaded) {
						if (hero.startScreen.screenMode != 35) {
							hero.startScreen.confirmPending = true;
						} else {
							hero.startScreen.showMessage("城战中不能使用物品。");
						}
					}
				}
				return;
			case 33:
				// Member selection: with an item waiting, confirm marks member 0 as acted and
				// sends nextAction 319; otherwise a member who has not acted opens the action bar.
				if (this.rowSelecting) {
					if (this.awaitingAction) {
						this.attackCount[0] = 1;
						hero.startScreen.nextAction = 319;
						this.rowSelecting = false;
						this.awaitingAction = false;
						return;
					}
					if (this.attackCount[this.rowIndex] == 0) {
						hero.startScreen.selectedRow = 0;
						this.rowSelecting = false;
						this.menuOpen = true;
						return;
					}
					hero.startScreen.showMessage("该队员已行动");
					return;
				}
				if (this.menuOpen) {
					switch (hero.startScreen.selectedRow) {
					case 0:
						this.targeting = true;
						this.menuOpen = false;
						this.actionPhase = 0;
						findFirstAlive();
						return;
					case 1:
						if (hero.startScreen.skillList == null) {
							this.menuOpen = false;
							hero.startScreen.nextAction = 33;
							hero.startScreen.attackType = 2;
							return;
						}
						this.menuOpen = false;
						hero.startScreen.nextAction = 0;
						hero.startScreen.selectedRow = 0;
						hero.updateForm = new UpdatePage();
						hero.startScreen.fightDone = true;
						return;
					case 2:
						this.menuOpen = false;
						hero.startScreen.nextAction = 13;
						hero.startScreen.itemMode = "1";
						return;
					case 3:
						// The team escape fails on a roll above 40; success leaves the battle and
						// calls exitTeam.
						if (hero.startScreen.randomRange(0, 99) > 40) {
							hero.startScreen.selectedRow = 0;
							hero.startScreen.showMessage("逃跑失败！");
							// enemyIndex is moved to a living enemy before the strike is computed.
							advanceTarget();
							hero.startScreen.pickRandomUnit();
							// teamMembers[counterTargetIndex][8] serves both as the divided defense term and
							// as the level term of this counter-attack.
							hero.battle.damage = hero.startScreen.enemyStats[0][1]
									- Integer.parseInt(hero.startScreen.teamMembers[this.counterTargetIndex][8]) / 10 < 0 ? 1
									: (hero.startScreen.enemyStats[0][1]
											- Integer.parseInt(hero.startScreen.teamMembers[this.counterTargetIndex][8]) / 10)
											* (10 - (Integer.parseInt(hero.startScreen.teamMembers[this.counterTargetIndex][8]) - hero.startScreen.enemyStats[0][3])) / 10;
							if (hero.battle.damage <= 0) {
								hero.battle.damage = 1;
							}
							this.showDamage = true;
							this.fleeing = true;
							hero.startScreen.dialogPos = 1;
							return;
						}
						hero.startScreen.selectedRow = 0;
						hero.startScreen.fightDone = false;
						hero.startScreen.screenMode = 1;
						hero.startScreen.errorState = false;
						hero.startScreen.exitTeam();
						return;
					default:
						return;
					}
				}
				if (this.targeting) {
					if (this.actionPhase == 0) {
						this.attackCount[this.rowIndex] = 1;
						// A party member's plain attack uses its teamMembers column 5 against enemy
						// 0's columns 2 and 3, with teamMembers column 8 in the level term. Example:
						// 70 and 120 give 70 - 12 = 58; enemy level 6 against member level 5 gives
						// 9; 58 * 9 / 10 = 52.
						hero.battle.damage = Integer.parseInt(hero.startScreen.teamMembers[this.rowIndex][5])
								- hero.startScreen.enemyStats[0][2] / 10 < 0 ? 1
								: (Integer.parseInt(hero.startScreen.teamMembers[this.rowIndex][5])
										- hero.startScreen.enemyStats[0][2] / 10)
										* (10 - (hero.startScreen.enemyStats[0][3] - Integer.parseInt(hero.startScreen.teamMembers[this.rowIndex][8]))) / 10;
						if (this.damage <= 0) {
							this.damage = 1;
						}
						this.showDamage = true;
						this.rowAttacking = true;
						hero.startScreen.dialogPos = 0;
						return;
					}
					// A party skill reads hero.startScreen stats, level and currentMp, as in the
					// player's own skill branches.
					if (this.actionPhase == 1) {
						this.castingSkill = true;
						this.attackCount[this.rowIndex] = 1;
						hero.startScreen.currentMp += this.skillMpChange;
						int value = 0;
						switch (hero.startScreen.attribType) {
						case 1:
							value = this.skillPower + hero.startScreen.level * 10
									+ hero.startScreen.bonusStats2[4];
							break;
						case 2:
							value = this.skillPower + hero.startScreen.level * 10
									+ (hero.startScreen.baseStats[3]
											+ hero.startScreen.bonusStats[3] + hero.startScreen.bonusStats2[3]) * 3
									+ hero.startScreen.bonusStats2[4];
							break;
						case 3:
							value = this.skillPower + hero.startScreen.level * 10
									+ (hero.startScreen.baseStats[0]
											+ hero.startScreen.bonusStats[0] + hero.startScreen.bonusStats2[0]) * 10;
							break;
						}
						hero.battle.damage = value
								- hero.startScreen.enemyStats[this.enemyIndex][2] / 10 < 0 ? 1
								: (value - hero.startScreen.enemyStats[this.enemyIndex][2] / 10)
										* (10 - (hero.startScreen.enemyStats[this.enemyIndex][3] - hero.startScreen.level)) / 10;
						if (this.damage <= 0) {
							this.damage = 1;
						}
						this.actionPhase = 0;
						this.showDamage = true;
						this.rowAttacking = true;
						hero.startScreen.dialogPos = 0;
						this.targeting = false;
						return;
					}
					return;
				}
				// Otherwise confirm in an open panel only raises confirmPending.
				if (hero.startScreen.fightDone || hero.startScreen.goodsLoaded) {
					hero.startScreen.confirmPending = true;
				}
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	// 跳到下一个存活的怪物
	private void advanceTarget() {
		// Takes at most enemyStats.length steps and stops as soon as the current enemyIndex is
		// alive.
		for (int i = 0; i < hero.startScreen.enemyStats.length; i++) {
			if (hero.startScreen.enemyStats[this.enemyIndex][0] > 0)
				return;
			this.enemyIndex++;
		}
	}

	/**
	 * Reports a won fight with 'ok|03|level|attackRank|0'. An "ok" reply adds the exp and gold
	 * fields and appends a reward line to message, and may raise the level; any other reply
	 * appends its first '*' field to message.
	 */
	final void getDwin(int level, int attackRank) {
		try {
			// networkBusy is 1 only while the request is in flight, and is also cleared when an
			// exception is thrown.
			hero.startScreen.networkBusy = 1;
			this.response = hero.serverLink.postRequest("ioCent", String
					.valueOf(hero.startScreen.userId), "1", new StringBuffer()
					.append("ok|03|").append(level).append("|").append(attackRank)
					.append("|0").toString(), "hero2", "getDwin",
					hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
			hero.startScreen.networkBusy = 0;
			if (this.response == null)
				return;

			if (this.response.startsWith("ok")) {
				// cooldown 15 and isTrading are set before parsing, so they hold even if parsing
				// later throws.
				hero.startScreen.cooldown = 15;
				hero.startScreen.isTrading = true;

				String[] parts = ServerLink.splitString(
						this.response, '§');
				this.response = null;
				// Fields split on '§': [0] exp, [1] gold, [2] item data split on '*', [3] compared
				// with 2 for a level-up and stored as expMax, [4] freePoints.
				hero.startScreen.expCurrent += Integer.parseInt(parts[0]);
				hero.startScreen.gold += Integer.parseInt(parts[1]);

				String reward = "";
				String[] itemParts = ServerLink.splitString(
						parts[2], '*');
				// When field 2 starts with "ok", an itemParts[0] other than "0" adds item fields 0
				// and 1 to the text and a field 2 of 10000 or more sets canExit; otherwise only
				// exp and gold are listed.
				if (parts[2].startsWith("ok")) {
					if (!itemParts[0].equals("0")) {
						reward = new StringBuffer().append("获得").append(
								parts[0]).append("经验，").append(
								parts[1]).append("金币，").append(
								itemParts[0]).append(" 数量: ").append(
								itemParts[1]).toString();
						if (Integer.parseInt(itemParts[2]) >= 10000) {
							hero.startScreen.canExit = true;
						}
					} else {
						reward = new StringBuffer().append("获得").append(
								parts[0]).append("经验，").append(
								parts[1]).append("金币").toString();
					}
				} else {
					hero.startScreen.message = new StringBuffer().append(
							hero.startScreen.message)
							.append("|").append(itemParts[0])
							.toString();
				}

				hero.startScreen.message = new StringBuffer().append(hero.startScreen.message).append("|")
						.append(reward).toString();
				// Example: field 3 "500" and field 4 "3" raise level by one, set expMax 500 and
				// freePoints 3 and open screenMode 13; values up to 2 leave the level alone.
				if (Integer.parseInt(parts[3]) > 2) {
					hero.startScreen.levelUpPending = true;
					hero.startScreen.level++;
					hero.startScreen.freePoints = Integer.parseInt(parts[4]);
					hero.startScreen.expMax = Integer.parseInt(parts[3]);
					hero.startScreen.screenMode = 13;
				}

				// nextAction 101 is kept as it is; any other value is reset to 0.
				if (hero.startScreen.nextAction == 101) {
					return;
				}
				hero.startScreen.nextAction = 0;

			} else {
				String[] parts = ServerLink.splitString(this.response, '*');
				this.response = null;
				hero.startScreen.message = new StringBuffer().append(
						hero.startScreen.message).append("|").append(
						parts[0]).toString();
				if (hero.startScreen.nextAction == 101) {
					return;
				}
				hero.startScreen.nextAction = 0;
			}
		} catch (Exception ex) {
			hero.startScreen.networkBusy = 0;
			hero.startScreen.endFlag = true;
			hero.startScreen.nextAction = 0;
		}
	}

	/**
	 * Reports a lost fight with 'ok|00|currentMp' and resets the battle state back to the main
	 * screen.
	 */
	final void getDlost() {
		try {
			this.response = hero.serverLink.postRequest("ioCent", String
					.valueOf(hero.startScreen.userId), "1", new StringBuffer()
					.append("ok|00|").append(String.valueOf(hero.startScreen.currentMp)).toString(),
					"hero2", "getDlost", hero.startScreen.sessionKey2,
					hero.startScreen.sessionKey);

			// The reply is not read. enemyStats is set to null, so nothing that walks the enemy
			// grid may run until it is rebuilt.
			hero.startScreen.showMessage("你在战斗中失败,被传送回城！");
			hero.startScreen.selectedRow = 0;
			hero.startScreen.enemyStats = null;
			hero.startScreen.fightDone = false;
			hero.startScreen.isSpecial = false;
			hero.startScreen.goodsLoaded = false;
			// Clearing damage, targeting and targetIndex leaves no marker state for the next
			// battle.
			this.ended = false;
			this.damage = 0;
			this.targeting = false;
			this.targetIndex = 0;
			hero.startScreen.nextAction = 0;
			hero.startScreen.screenMode = 1;
			hero.startScreen.isTrading = true;
		} catch (Exception ex) {
			hero.startScreen.networkBusy = 0;
			hero.startScreen.endFlag = true;
			hero.startScreen.nextAction = 0;
		}
	}

	/**
	 * Sends a duel challenge 'ok|04|nickname|sex|attribType|targetId'; no reply shows a network
	 * error, returns to screenMode 1 and clears pendingAmount.
	 */
	final void sendPK(int targetId, int afterKill) {
		String[] parts = null;
		String result = hero.serverLink.postRequest("ioCent", String
				.valueOf(hero.startScreen.userId), "1", new StringBuffer()
				.append("ok|04|").append(hero.startScreen.nickname).append("|")
				.append(hero.startScreen.sex).append("|").append(
						hero.startScreen.attribType).append("|")
				.append(targetId).toString(), "hero2", "sendPK",
				hero.startScreen.sessionKey2, hero.startScreen.sessionKey);
		if (result == null) {
			hero.startScreen.showMessage("网络错误，请重新申请");
			hero.startScreen.nextAction = 0;
			hero.startScreen.screenMode = 1;
			hero.startScreen.pendingAmount = 0;
			return;
		}
		// A positive parts[0] is kept in pendingAmount and moves on to nextAction 324.
		if (result.startsWith("ok")) {
			parts = ServerLink.splitString(result, '§');
			if (Integer.parseInt(parts[0]) > 0) {
				hero.startScreen.pendingAmount = Integer
						.parseInt(parts[0]);
				hero.startScreen.nextAction = 324;
			}
			// afterKill 0 shows the server's second field; any other value shows a fixed message
			// instead.
			if (afterKill == 0) {
				hero.startScreen.showMessage(parts[1]);
			} else {
				hero.startScreen.showMessage("由于你PK杀死对手，你将在一定时间内不能离开擂台");
			}
		} else {
			// A non-ok reply shows its first field and clears nextAction, but keeps screenMode.
			parts = ServerLink.splitString(result, '§');
			hero.startScreen.showMessage(parts[0]);
			hero.startScreen.nextAction = 0;
		}
	}

	/**
	 * Polls whether the challenge was accepted, sending the pendingAmount kept by sendPK; code "1"
	 * fills pkOpponent and sets up the duel screen like getPK.
	 */
	final void isPKstart() {
		String[] parts = null;
		String result = hero.serverLink.postRequest("ioCent", String
				.valueOf(hero.startScreen.userId), "1", new StringBuffer()
				.append("ok|01|").append(hero.startScreen.pendingAmount).toString(), "hero2",
				"isPKstart", hero.startScreen.sessionKey2,
				hero.startScreen.sessionKey);
		// Any other reply, or none, changes nothing, so a miss resets no state.
		if ((result != null) && (result.startsWith("ok"))) {
			parts = ServerLink.splitString(result, '§');
			// Only code "1" starts the duel. pkOpponent[1] is the opponent name in the title, pkOpponent[2]
			// and pkOpponent[3] select the opponent sprite, and pkRoll is drawn from 1..3.
			if (parts[0].equals("1")) {
				hero.startScreen.pkOpponent[0] = parts[1];
				hero.startScreen.pkOpponent[1] = parts[2];
				hero.startScreen.pkOpponent[2] = parts[3];
				hero.startScreen.pkOpponent[3] = parts[4];
				hero.startScreen.nextAction = 317;
				hero.startScreen.reloadImages();
				rows = hero.gameMap.tileRectFor(hero.startScreen.formation);
				hero.startScreen.enemyCount = hero.startScreen.randomRange(1, 3);
				hero.startScreen.screenMode = 31;
				loadPkImages();
				hero.startScreen.endFlag = false;
			}
		}
	}

	/**
	 * Draws twenty player figures, a panel with the pendingReward count, a two-frame hand and
	 * button animation, and a group of six figures laid out per cardState, loading the images on
	 * first use.
	 */
	final void paintCards(Graphics graphics) {
		// If any of the six checked images is missing, all eight images are reloaded, including
		// the heroView pair.
		if (hero.startScreen.manPlayImage == null
				|| hero.startScreen.button1Image == null
				|| hero.startScreen.button2Image == null
				|| hero.startScreen.handImage == null
				|| hero.startScreen.dialogBox0 == null
				|| hero.startScreen.bannerImage == null)
			try {
				hero.startScreen.manPlayImage = Image
						.createImage("/image/manplay.png");
				hero.startScreen.button1Image = Image
						.createImage("/image/button1.png");
				hero.startScreen.button2Image = Image
						.createImage("/image/button2.png");
				hero.startScreen.handImage = Image
						.createImage("/image/hand.png");
				hero.heroView.maleImage = Image.createImage("/image/player.png");
				hero.heroView.femaleImage = Image.createImage("/image/009.png");
				hero.startScreen.dialogBox0 = Image.createImage("/image/dialogbox0.png");
				hero.startScreen.bannerImage = Image.createImage("/image/dialogbox1.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		// Two rows of ten figures; each is clipped to 13x26 while its image is drawn 26 (upper) or
		// 52 (lower) pixels higher, so a different 26-pixel band of the sheet shows.
		int[] upperX = { 36, 48, 58, 88, 75, 25, 32, 56, 26, 43 };
		int[] upperY = { 53, 45, 36, 21, 25, 49, 36, 21, 20, 18 };
		Image[] upperImages = { hero.heroView.maleImage, hero.heroView.maleImage, hero.heroView.maleImage, hero.heroView.maleImage, hero.heroView.femaleImage, hero.heroView.femaleImage, hero.heroView.maleImage, hero.heroView.femaleImage, hero.heroView.femaleImage, hero.heroView.maleImage };
		int[] lowerX = { 66, 79, 95, 114, 128, 91, 103, 124, 115, 134 };
		int[] lowerY = { 113, 108, 96, 93, 83, 123, 107, 104, 120, 118 };
		Image[] lowerImages = { hero.heroView.maleImage, hero.heroView.maleImage, hero.heroView.femaleImage, hero.heroView.maleImage, hero.heroView.maleImage, hero.heroView.femaleImage, hero.heroView.maleImage, hero.heroView.maleImage, hero.heroView.femaleImage, hero.heroView.maleImage };
		for (int i = 0; i < 10; i++) {
			graphics.setClip(upperX[i], upperY[i], 13, 26);
			graphics.drawImage(upperImages[i],
					upperX[i], upperY[i] - 26, 20);
			graphics.setClip(lowerX[i], lowerY[i], 13, 26);
			graphics.drawImage(lowerImages[i],
					lowerX[i], lowerY[i] - 52, 20);
		}
		// The panel is built from dialogBox0 on both 9-pixel edges and bannerImage across the
		// middle 160 pixels.
		graphics.setClip(0, 133, 9, 75);
		graphics.drawImage(hero.startScreen.dialogBox0, 0, 133, 20);
		graphics.setClip(167, 133, 9, 75);
		graphics.drawImage(hero.startScreen.dialogBox0, 167, 133, 20);
		graphics.setClip(8, 133, 160, 75);
		graphics.drawImage(hero.startScreen.bannerImage, 8, 133, 20);
		graphics.setColor(0, 0, 0);
		graphics.drawString("点击数:", 26, 167, 20);
		graphics.drawString(String.valueOf(hero.startScreen.pendingReward), 79, 169, 20);
		// handFrame 1 draws the hand 4 pixels and the top button 2 pixels lower; any other value
		// draws neither.
		if (handFrame == 0) {
			graphics.setClip(130, 159, 9, 12);
			graphics.drawImage(hero.startScreen.handImage, 130, 159, 20);
			graphics.setClip(127, 173, 12, 4);
			graphics.drawImage(hero.startScreen.button1Image, 127, 173, 20);
			graphics.setClip(126, 177, 14, 5);
			graphics.drawImage(hero.startScreen.button2Image, 126, 177, 20);
		} else if (handFrame == 1) {
			graphics.setClip(130, 163, 9, 12);
			graphics.drawImage(hero.startScreen.handImage, 130, 163, 20);
			graphics.setClip(127, 175, 12, 4);
			graphics.drawImage(hero.startScreen.button1Image, 127, 175, 20);
			graphics.setClip(126, 177, 14, 5);
			graphics.drawImage(hero.startScreen.button2Image, 126, 177, 20);
		}

		// handTicks sets handFrame to 0 at 20 and to 1 at 40, then restarts: a 40-paint cycle.
		// With changeCard set, handFrame flips every paint and crowdTicks drives crowdFrame on
		// the same 20/40 cycle.
		if (!changeCard) {
			handTicks++;
			if (handTicks == 20) {
				handFrame = 0;
			} else if (handTicks == 40) {
				handFrame = 1;
				handTicks = 0;
			}
		}
		if (changeCard) {
			if (handFrame == 0) {
				handFrame = 1;
			} else {
				handFrame = 0;
			}
			crowdTicks++;
			if (crowdTicks == 20) {
				crowdFrame = 0;
			} else if (crowdTicks == 40) {
				crowdFrame = 1;
				crowdTicks = 0;
			}
		}

		// cardState 1 with crowdFrame 0 draws its own line and returns. With crowdFrame 1 it
		// breaks out to the line below. Other values draw nothing more.
		switch (cardState) {
		case 0:
			graphics.setClip(37, 89, 17, 25);
			// The left three figures are drawn 26 pixels left of their clips, showing the sheet
			// from x 26, while the right three show it from x 0.
			graphics.drawImage(hero.startScreen.manPlayImage, 11, 89, 20);
			graphics.setClip(47, 84, 17, 25);
			graphics.drawImage(hero.startScreen.manPlayImage, 21, 84, 20);
			graphics.setClip(57, 79, 17, 25);
			graphics.drawImage(hero.startScreen.manPlayImage, 31, 79, 20);
			graphics.setClip(125, 49, 14, 25);
			graphics.drawImage(hero.startScreen.manPlayImage, 125, 49, 20);
			graphics.setClip(115, 53, 14, 25);
			graphics.drawImage(hero.startScreen.manPlayImage, 115, 53, 20);
			graphics.setClip(105, 57, 14, 25);
			graphics.drawImage(hero.startScreen.manPlayImage, 105, 57, 20);
			graphics.setClip(0, 0, 176, 208);
			break;
		case 1:
			if (crowdFrame == 0) {
				graphics.setClip(31, 92, 12, 25);
				// In this layout each left figure shows the sheet from x 43 in a 12-pixel clip.
				graphics.drawImage(hero.startScreen.manPlayImage, -12, 92, 20);
				graphics.setClip(41, 87, 12, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, -2, 87, 20);
				graphics.setClip(51, 82, 12, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 8, 82, 20);
				graphics.setClip(125, 49, 14, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 125, 49, 20);
				graphics.setClip(115, 53, 14, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 115, 53, 20);
				graphics.setClip(105, 57, 14, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 105, 57, 20);
				// Both line ends lie inside this 128x128 clip, so the whole line is drawn.
				graphics.setClip(0, 0, 128, 128);
				graphics.setColor(255, 0, 0);
				graphics.drawLine(55, 96, 109, 70);
				return;
			}
			if (crowdFrame == 1) {
				graphics.setClip(37, 89, 17, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 11, 89, 20);
				graphics.setClip(47, 84, 17, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 21, 84, 20);
				graphics.setClip(57, 79, 17, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 31, 79, 20);
				graphics.setClip(129, 49, 12, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 115, 49, 20);
				graphics.setClip(119, 53, 12, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 105, 53, 20);
				graphics.setClip(109, 57, 12, 25);
				graphics.drawImage(hero.startScreen.manPlayImage, 95, 57, 20);
				graphics.setClip(0, 0, 128, 128);
				break;
			}
			return;
		default:
			return;
		}
		// Reached only from cardState 1 with crowdFrame 1; this line sits one pixel lower than the
		// crowdFrame 0 line.
		graphics.setColor(255, 0, 0);
		graphics.drawLine(55, 97, 109, 70);
	}

	/**
	 * Draws a 5x5 grid of boxes, bunCount items in them, four corner tiles and two counters:
	 * pendingReward and 750 minus it.
	 */
	final void paintGrid(Graphics graphics) {
		// The three item images are loaded together when any of them, or backgroundImage, is
		// missing.
		if (hero.startScreen.bunImage == null
				|| hero.startScreen.bunBoxImage == null
				|| hero.startScreen.bunBackImage == null
				|| hero.startScreen.backgroundImage == null)
			try {
				hero.startScreen.bunImage = Image.createImage("/image/baozi.png");
				hero.startScreen.bunBoxImage = Image
						.createImage("/image/baozi_box.png");
				hero.startScreen.bunBackImage = Image
						.createImage("/image/baozi_bj.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		graphics.setClip(0, 0, 176, 208);
		graphics.drawImage(hero.startScreen.backgroundImage, 0, 0, 20);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				// Box (i, j) sits at (13 + 31j, 18 + 28i); e.g. row 2, column 3 is (106, 74).
				graphics.setClip(13 + j * 31, 18 + i * 28, 26, 38);
				graphics.drawImage(hero.startScreen.bunBoxImage, 13 + j * 31,
						18 + i * 28, 20);
			}
		}

		for (int i = 0; i < bunCount; i++) {
			// Item k sits 6 right of and 4 below its box: k 7 is row 1, column 2, box (75, 46),
			// item (81, 50).
			int[] bunX = { 19, 50, 81, 112, 143, 19, 50, 81, 112, 143, 19, 50, 81, 112, 143, 19, 50, 81, 112, 143, 19, 50, 81, 112, 143 };
			int[] bunY = { 22, 22, 22, 22, 22, 50, 50, 50, 50, 50, 78, 78, 78, 78, 78, 106, 106, 106, 106, 106, 134, 134, 134, 134, 134 };
			graphics.setClip(bunX[i], bunY[i], 14, 14);
			graphics.drawImage(hero.startScreen.bunImage, bunX[i], bunY[i], 20);
		}
		// bunBackImage acts as a 2x2 sheet of 14-pixel tiles; each corner offsets its draw point
		// so a different quarter shows, e.g. the top-right draws at 148 inside a clip at 162.
		graphics.setClip(0, 0, 14, 14);
		graphics.drawImage(hero.startScreen.bunBackImage, 0, 0, 20);
		graphics.setClip(162, 0, 14, 14);
		graphics.drawImage(hero.startScreen.bunBackImage, 148, 0, 20);
		graphics.setClip(0, 194, 14, 14);
		graphics.drawImage(hero.startScreen.bunBackImage, 0, 180, 20);
		graphics.setClip(162, 194, 14, 14);
		graphics.drawImage(hero.startScreen.bunBackImage, 148, 180, 20);
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 177, 176, 31);
		graphics.drawString("点击数", 18, 179, 20);
		graphics.drawString("剩余数", 121, 179, 20);
		graphics.drawString(String.valueOf(hero.startScreen.pendingReward), 28, 196, 20);
		// Example: pendingReward 120 shows 630 remaining.
		graphics.drawString(String.valueOf(750 - hero.startScreen.pendingReward), 129, 196, 20);
	}

	// 绘制出招动作，之后绘制技能效果
	private void drawTargetRow(Graphics g) {
		// Only attribType 1 draws the pose beside the enemy; other classes cast from their own
		// slot (56, 110). frame 0 and 1 advance to the next pose, and 2 or more keeps the third
		// pose.
		switch (targetIndex) {
		case 0:
			if (this.frame == 0) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(101, 91, 25, 32);
					g.drawImage(this.skillPoseImgs[0], 101, 91, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[0], 56, 110, 0x14);
				}
				this.frame = 1;
			} else if (this.frame == 1) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(101, 91, 28, 29);
					g.drawImage(this.skillPoseImgs[1], 101, 91, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[1], 56, 110, 0x14);
				}
				this.frame = 2;
			} else if (this.frame >= 2) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(101, 91, 28, 29);
					g.drawImage(this.skillPoseImgs[2], 101, 91, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[2], 56, 110, 0x14);
				}
			}

			// Enemy 2 is drawn again after a cast at enemy 0 when it is alive, as in drawRows.
			if ((hero.startScreen.enemyStats.length <= 2)
					|| (hero.startScreen.enemyStats[2][0] <= 0))
				break;
			g.drawImage(hero.startScreen.animFrames[0],
					this.enemyPositions[2][0], this.enemyPositions[2][1], 17);
			break;
		case 1:
			if (this.frame == 0) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(83, 72, 28, 29);
					g.drawImage(this.skillPoseImgs[0], 83, 72, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[0], 56, 110, 0x14);
				}
				this.frame = 1;
			} else if (this.frame == 1) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(83, 72, 28, 29);
					g.drawImage(this.skillPoseImgs[1], 83, 72, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[1], 56, 110, 0x14);
				}
				this.frame = 2;
			} else if (this.frame >= 2) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(83, 72, 28, 29);
					g.drawImage(this.skillPoseImgs[2], 83, 72, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[2], 56, 110, 0x14);
				}
			}
			break;
		case 2:
			if (this.frame == 0) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(116, 105, 28, 29);
					g.drawImage(this.skillPoseImgs[0], 116, 105, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[0], 56, 110, 0x14);
				}
				this.frame = 1;
			} else if (this.frame == 1) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(116, 105, 28, 29);
					g.drawImage(this.skillPoseImgs[1], 116, 105, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[1], 56, 110, 0x14);
				}
				this.frame = 2;
			} else if (this.frame >= 2) {
				if (hero.startScreen.attribType == 1) {
					g.setClip(116, 105, 28, 29);
					g.drawImage(this.skillPoseImgs[2], 116, 105, 0x14);
				} else {
					g.setClip(56, 110, 25, 32);
					g.drawImage(this.skillPoseImgs[2], 56, 110, 0x14);
				}
			}
			break;
		}
		// Traced with drawSkillEffect, one paint goes from frame 0 to pose 0 plus the first effect
		// image and ends at frame 2; the next shows pose 2 and the two closing images and ends at
		// 5; later paints keep pose 2 and draw no effect.
		drawSkillEffect(targetIndex, g);
	}

	/**
	 * Replaces otherPlayerImgs with the duel table [class minus 1][0 or 1]; an IOException stops
	 * loading silently, leaving the later cells null.
	 */
	final void loadPkImages() {
		try {
			this.otherPlayerImgs = new Image[3][2];
			this.otherPlayerImgs[0][0] = Image.createImage("/image/pk/xkman.png");
			this.otherPlayerImgs[0][1] = Image.createImage("/image/pk/xkwoman.png");
			this.otherPlayerImgs[1][0] = Image.createImage("/image/pk/ssman.png");
			this.otherPlayerImgs[1][1] = Image.createImage("/image/pk/sswoman.png");
			this.otherPlayerImgs[2][0] = Image.createImage("/image/pk/fsman.png");
			this.otherPlayerImgs[2][1] = Image.createImage("/image/pk/fswoman.png");
		} catch (IOException ex) {
		}
	}

	// 技能特效：frame 0 -> 1 -> 2 -> 5 (结束)
	private void drawSkillEffect(int i, Graphics g) {
		// For attribType 1 skill 2, and for attribTypes 2 and 3 skill 1, the effect is anchored to
		// enemy slot 0 whatever i is; the other skills follow slot i.
		switch (hero.startScreen.attribType) {
		case 1:
			switch (this.skillId) {
			case 1:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					// Example: i 0 at (121, 79) puts the first image at (113, 79) in a 20x28 clip.
					g.setClip(this.enemyPositions[i][0] - 8, this.enemyPositions[i][1], 20, 28);
					g.drawImage(this.skillEffectImgs[0][0], this.enemyPositions[i][0] - 8, this.enemyPositions[i][1], 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					// The last step draws two images, the second over the first, then frame 5
					// stops any further effect drawing.
					g.setClip(this.enemyPositions[i][0] - 3 - 8, this.enemyPositions[i][1] - 4, 25, 35);
					g.drawImage(this.skillEffectImgs[0][1], this.enemyPositions[i][0] - 3 - 8, this.enemyPositions[i][1] - 4, 20);
					g.setClip(this.enemyPositions[i][0] - 1 - 8, this.enemyPositions[i][1] - 2, 20, 30);
					g.drawImage(this.skillEffectImgs[0][2], this.enemyPositions[i][0] - 1 - 8, this.enemyPositions[i][1] - 2, 20);
					this.frame = 5;
				}
				break;
			case 2:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					// Example: from slot 0 (121, 79) the first image sits at (110, 82) in a 54x36
					// clip.
					g.setClip(this.enemyPositions[0][0] - 11, this.enemyPositions[0][1] + 3, 54, 36);
					g.drawImage(this.skillEffectImgs[1][0], this.enemyPositions[0][0] - 11, this.enemyPositions[0][1] + 3, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[0][0] - 6 - 11, this.enemyPositions[0][1] - 1 + 3, 48, 62);
					g.drawImage(this.skillEffectImgs[1][1], this.enemyPositions[0][0] - 6 - 11, this.enemyPositions[0][1] - 1 + 3, 20);
					g.setClip(this.enemyPositions[0][0] - 21 - 11, this.enemyPositions[0][1] - 15 + 3, 90, 48);
					g.drawImage(this.skillEffectImgs[1][2], this.enemyPositions[0][0] - 21 - 11, this.enemyPositions[0][1] - 15 + 3, 20);
					this.frame = 5;
				}
				break;
			case 3:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					g.setClip(this.enemyPositions[i][0], this.enemyPositions[i][1] - 13, 29, 89);
					g.drawImage(this.skillEffectImgs[2][0], this.enemyPositions[i][0], this.enemyPositions[i][1] - 13, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[i][0], this.enemyPositions[i][1] - 13, 32, 116);
					g.drawImage(this.skillEffectImgs[2][1], this.enemyPositions[i][0], this.enemyPositions[i][1] - 13, 20);
					g.setClip(this.enemyPositions[i][0], this.enemyPositions[i][1] - 13, 54, 81);
					g.drawImage(this.skillEffectImgs[2][2], this.enemyPositions[i][0], this.enemyPositions[i][1] - 13, 20);
					this.frame = 5;
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (this.skillId) {
			case 1:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					g.setClip(this.enemyPositions[0][0], this.enemyPositions[0][1] + 5, 43, 28);
					g.drawImage(this.skillEffectImgs[0][0], this.enemyPositions[0][0], this.enemyPositions[0][1] + 5, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[0][0] - 1, this.enemyPositions[0][1] - 3 + 5, 42, 22);
					g.drawImage(this.skillEffectImgs[0][1], this.enemyPositions[0][0] - 1, this.enemyPositions[0][1] - 3 + 5, 20);
					g.setClip(this.enemyPositions[0][0] - 4, this.enemyPositions[0][1] - 3 + 5, 32, 20);
					g.drawImage(this.skillEffectImgs[0][2], this.enemyPositions[0][0] - 4, this.enemyPositions[0][1] - 3 + 5, 20);
					this.frame = 5;
				}
				break;
			case 2:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					// Example: i 1 at (105, 63) puts the first image at (96, 50).
					g.setClip(this.enemyPositions[i][0] - 9, this.enemyPositions[i][1] - 13, 40, 54);
					g.drawImage(this.skillEffectImgs[1][0], this.enemyPositions[i][0] - 9, this.enemyPositions[i][1] - 13, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[i][0] + 11 - 9, this.enemyPositions[i][1] + 5 - 13, 27, 47);
					g.drawImage(this.skillEffectImgs[1][1], this.enemyPositions[i][0] + 11 - 9, this.enemyPositions[i][1] + 5 - 13, 20);
					g.setClip(this.enemyPositions[i][0] + 7 - 9, this.enemyPositions[i][1], 33, 50);
					g.drawImage(this.skillEffectImgs[1][2], this.enemyPositions[i][0] + 7 - 9, this.enemyPositions[i][1] - 13, 20);
					this.frame = 5;
				}
				break;
			case 3:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					g.setClip(this.enemyPositions[i][0] - 9, this.enemyPositions[i][1] - 13, 53, 51);
					g.drawImage(this.skillEffectImgs[2][0], this.enemyPositions[i][0] - 9, this.enemyPositions[i][1] - 13, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[i][0] - 3 - 9, this.enemyPositions[i][1] - 12 - 13, 61, 63);
					g.drawImage(this.skillEffectImgs[2][1], this.enemyPositions[i][0] - 3 - 9, this.enemyPositions[i][1] - 12 - 13, 20);
					g.setClip(this.enemyPositions[i][0] - 4 - 9, this.enemyPositions[i][1] - 19 - 13, 63, 70);
					g.drawImage(this.skillEffectImgs[2][2], this.enemyPositions[i][0] - 4 - 9, this.enemyPositions[i][1] - 19 - 13, 20);
					this.frame = 5;
				}
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (this.skillId) {
			case 1:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					// From slot 0 the first image sits at (116, 64) in a 55x58 clip.
					g.setClip(this.enemyPositions[0][0] - 5, this.enemyPositions[0][1] - 15, 55, 58);
					g.drawImage(this.skillEffectImgs[0][0], this.enemyPositions[0][0] - 5, this.enemyPositions[0][1] - 15, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[0][0] - 5, this.enemyPositions[0][1] - 1 - 15, 52, 58);
					g.drawImage(this.skillEffectImgs[0][1], this.enemyPositions[0][0] - 5, this.enemyPositions[0][1] - 1 - 15, 20);
					g.setClip(this.enemyPositions[0][0] + 1 - 5, this.enemyPositions[0][1] - 2 - 15, 53, 58);
					g.drawImage(this.skillEffectImgs[0][2], this.enemyPositions[0][0] + 1 - 5, this.enemyPositions[0][1] - 2 - 15, 20);
					this.frame = 5;
				}
				break;
			case 2:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					g.setClip(this.enemyPositions[i][0] + 8, this.enemyPositions[i][1] - 30, 14, 67);
					g.drawImage(this.skillEffectImgs[1][0], this.enemyPositions[i][0] + 8, this.enemyPositions[i][1] - 30, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					g.setClip(this.enemyPositions[i][0] - 9 + 8, this.enemyPositions[i][1] - 30, 22, 67);
					g.drawImage(this.skillEffectImgs[1][1], this.enemyPositions[i][0] - 9 + 8, this.enemyPositions[i][1] - 30, 20);
					g.setClip(this.enemyPositions[i][0] - 6 + 8, this.enemyPositions[i][1] - 2 - 30, 22, 67);
					g.drawImage(this.skillEffectImgs[1][2], this.enemyPositions[i][0] - 6 + 8, this.enemyPositions[i][1] - 30, 20);
					this.frame = 5;
				}
				break;
			case 3:
				if (this.frame == 0) {
					this.frame = 1;
				} else if (this.frame == 1) {
					// Example: i 2 at (137, 95) puts the first image at (143, 106).
					g.setClip(this.enemyPositions[i][0] + 6, this.enemyPositions[i][1] + 11, 28, 26);
					g.drawImage(this.skillEffectImgs[2][0], this.enemyPositions[i][0] + 6, this.enemyPositions[i][1] + 11, 20);
					this.frame = 2;
				} else if (this.frame == 2) {
					// Example: i 1 at (105, 63) puts the second image at (102, 24); the tall clips
					// let the closing images reach far above the enemy.
					g.setClip(this.enemyPositions[i][0] - 9 + 6, this.enemyPositions[i][1] - 50 + 11, 44, 80);
					g.drawImage(this.skillEffectImgs[2][1], this.enemyPositions[i][0] - 9 + 6, this.enemyPositions[i][1] - 50 + 11, 20);
					g.setClip(this.enemyPositions[i][0] - 5 + 6, this.enemyPositions[i][1] - 83 + 11, 36, 116);
					g.drawImage(this.skillEffectImgs[2][2], this.enemyPositions[i][0] - 5 + 6, this.enemyPositions[i][1] - 83 + 11, 20);
					this.frame = 5;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
