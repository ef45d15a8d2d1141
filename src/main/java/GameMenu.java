/*
 * Runs the splash, logo animation, exit, promo, help and stage-image screens as a static state
 * machine keyed by currentScreen. The host calls paint once per frame. For the active screen,
 * paint first runs that screen's update or key handler, and paints only if the handler did not
 * switch screens. setScreen releases the images of the screen being left, clears the pending
 * action and loads what the new screen needs. Screen -1 hands control to GameEngine with the state
 * stored by switchScreen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 管理游戏菜单和简短动画的类
 */
public final class GameMenu {

	private static final String[] exitTexts = { "连接网络", "并退出游戏？" };
	private static final String[] promoTexts = { "更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example" };
	private static final String[] imagePaths = { "/bin/hand.png", "/bin/spLogo.png", "/bin/cpLogo.png" };
	private static String lastImagePath = "/bin/last.png";
	/**
	 * Tick counts at which advanceStage moves to the next stage image; passing the limit of the
	 * image currently shown leaves the screen.
	 */
	private static final short[] stageLimits = { 30, 60, 90 };
	private static Image[] stageImages = null;
	private static Image currentStageImage = null;
	private static byte stageIndex = 0;
	private static short stageTick = 0;

	private static Image gameLogoImage = null; // 游戏Logo
	private static Image handImage = null; // 手
	private static Image[] logoImages = null; // 动画Logo
	private static Image backgroundImage = null; // 背景
	private static Image logo51Image = null;
	private static Image logo52Image = null;

	/**
	 * -1 at start means no menu screen is active until switchScreen is called.
	 */
	private static int currentScreen = -1; // 当前屏幕

	private static final Font menuFont = Font.getFont(0, 0, 8); // 默认字体
	/**
	 * Row spacing is the font height plus 6 pixels; all text placement in this class is derived
	 * from it.
	 */
	private static final short lineHeight = (short) (menuFont.getHeight() + 6);
	/**
	 * Width of one "是" glyph, used as the distance of the help page arrows from the screen centre.
	 */
	private static final short yesWidth = (short) menuFont.stringWidth("是");

	private static Image exitImage = null;

	private static int nextScreen = -1; // 下个场景
	private static boolean quitRequested = false; // 退出标志

	/**
	 * Set from outside through setPendingAction, read only by handleHelpKeys, and reset on every
	 * screen change so an action never carries over to the next screen.
	 */
	private static int pendingAction = -1; // 待处理的动作

	private static String[][] helpTexts = null; // 帮助文本
	private static short helpLineCount;
	private static short helpPageCount = 0; // 帮助页数
	private static short helpPage = 0; // 帮助页
	/**
	 * Help rows that fit on a 320-pixel screen after reserving four rows for the title and command
	 * area; for example, a lineHeight of 20 gives (320 - 80) / 20 = 12.
	 */
	private static short maxVisibleLines = (short) ((320 - 4 * lineHeight) / lineHeight); // 帮助文本最大行数
	private static boolean canScrollNext = false;
	private static boolean canScrollPrev = false;
	private static short visibleLineCount = 0; // 显示行数

	private static short splashTicks = 0;
	private static int sequenceIndex = 0; // 序列索引

	private static int stepDelay = 40; // 动画每步的默认延时（毫秒）
	private static int[] columnX = { 67, 120, 172 }; // 各列的x坐标
	private static int[] columnOffsets = { 16, 14, 5, 1, -3, -2, 2 };
	/**
	 * In paintAnimation these values also act as selectors for type-5 entries: textFrames[0] draws
	 * logo51Image, textFrames[1] draws logoImages[5], textFrames[2] draws logo52Image, and
	 * textFrames[3] matches none of them, so nothing is drawn.
	 */
	private static int[] textFrames = { 18, 15, -2, 0 };
	private static int baseY = 127;

	// 动画序列
	// 每步依次为三列的（图像索引, 纵向偏移），第7项为该步的延时（毫秒）
	// 图像索引 -1 = 不绘制；3 = 固定在左列；4 = 固定在右列；5 = 按偏移选择文字图像
	private static int[][] animationSteps = { { 2, columnOffsets[6], 0, columnOffsets[6], 1, columnOffsets[6], stepDelay },
			{ 2, columnOffsets[2], 0, columnOffsets[2], 1, columnOffsets[2], 800 },
			{ 2, columnOffsets[1], 0, columnOffsets[1], 1, columnOffsets[1], stepDelay },
			{ 2, columnOffsets[0], 0, columnOffsets[0], 1, columnOffsets[0], stepDelay, 2, },
			{ -1, textFrames[0], -1, textFrames[0], -1, textFrames[0], stepDelay },
			{ -1, textFrames[0], 5, textFrames[0], -1, textFrames[0], stepDelay },
			{ -1, textFrames[0], 5, textFrames[1], -1, textFrames[0], stepDelay },
			{ -1, textFrames[0], 5, textFrames[2], -1, textFrames[0], stepDelay },
			{ -1, textFrames[0], 5, textFrames[3], -1, textFrames[0], stepDelay },
			{ -1, textFrames[0], 5, textFrames[0], -1, textFrames[0], stepDelay },
			{ -1, textFrames[0], 5, textFrames[1], 5, textFrames[0], stepDelay, 1 },
			{ -1, textFrames[0], 5, textFrames[2], 5, textFrames[1], stepDelay },
			{ 5, textFrames[0], 5, textFrames[3], 5, textFrames[2], stepDelay },
			{ 5, textFrames[1], 5, textFrames[0], 5, textFrames[3], stepDelay },
			{ 5, textFrames[2], 5, textFrames[1], 5, textFrames[0], stepDelay },
			{ 5, textFrames[3], 5, textFrames[2], 5, textFrames[1], stepDelay },
			{ 5, textFrames[0], 5, textFrames[3], 5, textFrames[2], stepDelay },
			{ 5, textFrames[1], 5, textFrames[0], 5, textFrames[3], stepDelay },
			{ 5, textFrames[2], 2, columnOffsets[0], 5, textFrames[0], stepDelay },
			{ 5, textFrames[3], 2, columnOffsets[1], 5, textFrames[1], stepDelay },
			{ 5, textFrames[0], 2, columnOffsets[2], 5, textFrames[2], stepDelay },
			{ 5, textFrames[1], 2, columnOffsets[3], 5, textFrames[3], stepDelay },
			{ 5, textFrames[2], 2, columnOffsets[4], 5, textFrames[0], stepDelay },
			{ 5, textFrames[3], 2, columnOffsets[5], 5, textFrames[1], stepDelay },
			{ 3, columnOffsets[0], 2, columnOffsets[6], 5, textFrames[2], stepDelay },
			{ 3, columnOffsets[1], 2, columnOffsets[6], 5, textFrames[3], stepDelay },
			{ 3, columnOffsets[2], 2, columnOffsets[6], 5, textFrames[0], stepDelay },
			{ 3, columnOffsets[3], 2, columnOffsets[6], 5, textFrames[1], stepDelay },
			{ 3, columnOffsets[4], 2, columnOffsets[6], 5, textFrames[2], stepDelay },
			{ 3, columnOffsets[5], 2, columnOffsets[6], 5, textFrames[3], stepDelay },
			{ 4, columnOffsets[0], 2, columnOffsets[6], 3, columnOffsets[6], stepDelay },
			{ 4, columnOffsets[1], 2, columnOffsets[6], 3, columnOffsets[6], stepDelay },
			{ 4, columnOffsets[2], 2, columnOffsets[6], 3, columnOffsets[6], stepDelay },
			{ 4, columnOffsets[6], 2, columnOffsets[6], 3, columnOffsets[6], 1000 },
	};

	/**
	 * All members are static, so no instance is created.
	 */
	private GameMenu() {
	}

	/**
	 * 设置下个要出现的场景
	 * 
	 * @param nextScreen
	 *            下个场景的值
	 */
	private static void setNextScreen(int nextScreen) {
		GameMenu.nextScreen = nextScreen;
	}

	/**
	 * 设置当前场景和之后的场景
	 * 
	 * @param screen
	 *            现在要设置的场景
	 * @param nextScreen
	 *            之后要出现的场景
	 */
	public static final void switchScreen(int screen, int nextScreen) {
		// nextScreen must be stored first, because setScreen(-1) immediately hands it to
		// GameEngine.
		GameMenu.setNextScreen(nextScreen);
		GameMenu.setScreen(screen);
	}

	/**
	 * 修改场景
	 * 
	 * @param screen
	 *            下个要出现的场景
	 */
	private static void setScreen(int screen) {
		// Releases resources owned by the screen being left; screen 0 frees only the logo and
		// hand, so the animation images loaded with it stay alive for screen 2.
		switch (currentScreen) {
		case 0:
			GameMenu.releaseLogos();
			break;
		case 2:
			GameMenu.releaseBackgrounds();
			break;
		case 9:
		case 10:
			GameMenu.clearHelp();
			break;
		case 11:
			GameMenu.releaseStageImages();
			break;
		}

		// 设置新场景为当前场景
		GameMenu.currentScreen = screen;

		// 清除待处理的动作
		GameMenu.clearPendingAction();
		// Screens not listed here need nothing loaded, and screen 2 reuses the images that
		// loadImages fetched for screen 0.
		switch (currentScreen) {
		case -1:
			// 转到下个场景
			GameMenu.applyNextScreen();
			break;

		case 0:
			// 加载Logo
			GameMenu.loadImages();
			break;

		case 4:
			// 加载退出时图片
			GameMenu.loadExitImage();
			break;

		case 11:
			// 加载阶段图片
			GameMenu.loadStageImages();
			break;
		}
	}

	/**
	 * 跳转到游戏网站
	 */
	private static void openGameWebsite() {
		try {
			// Any failure of the platform request is swallowed, so the exit flow continues either
			// way.
			CMidlet.instance.platformRequest("http://portal.gamechannel.example/gamecms/go/jpgd");
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 处理退出请求
	 */
	private static void requestExit() {
		// Only screens 5 to 8 mark the game for quitting; any other screen just opens the website.
		switch (currentScreen) {
		case 5:
		case 8:
			quitRequested = true;
			break;
		case 6:
		case 7:
			quitRequested = true;
			break;
		default:
			break;
		}

		// 打开游戏网站
		GameMenu.openGameWebsite();

		if (quitRequested)
			quitGame();
	}

	/**
	 * 清除待处理的动作
	 */
	private static void clearPendingAction() {
		GameMenu.pendingAction = -1;
	}

	/**
	 * 判断待处理的动作是否为指定动作
	 * 
	 * @param action
	 *            要检测的动作
	 * @return 是否是要测试的动作
	 */
	private static boolean isPendingAction(int action) {
		if (GameMenu.pendingAction == action) {
			return true;
		}
		return false;
	}

	public static final void setPendingAction(int action) {
		// Stores the absolute value, so -54 and 54 are handled alike by the help key checks.
		GameMenu.pendingAction = Math.abs(action);
	}

	/**
	 * 检查菜单键
	 */
	private static void handleMenuKeys() {
		// One key mask leads to the promo screen 4, the other leaves the menu through screen -1 to
		// the stored next state.
		if (Input.pressed(8192)) {
			GameMenu.setScreen(4);
		} else if (Input.pressed(20480)) {
			GameMenu.setScreen(-1);
		}
	}

	/**
	 * 产生确认退出对话框
	 * 
	 * @param g
	 *            图像
	 */
	private static void paintExitConfirm(Graphics g) {
		GameMenu.paintBackground(g);

		g.setColor(16777215);
		g.drawString("确认退出", 120, 160, 33);

		g.setColor(65280);
		g.drawString("否", 5, 315, 36);
		g.setColor(16711680);
		g.drawString("是", 235, 315, 40);
	}

	private static void loadExitImage() {
		exitImage = loadImage(lastImagePath);
	}

	/**
	 * 处理退出确认键
	 */
	private static void handleExitConfirmKeys() {
		// Both keys end the game; only the first also opens the website before quitting.
		if (Input.pressed(20480)) {
			GameMenu.openGameWebsite();
			quitGame();
		} else if (Input.pressed(8192)) {
			GameMenu.quitGame();
		}
	}

	/**
	 * 显示软键信息和游戏频道信息的提示对话框
	 * 
	 * @param g
	 *            图像
	 */
	private static void paintPromo(Graphics g) {
		GameMenu.paintBackground(g);

		// Anchor 3 is HCENTER|VCENTER, so the image is centred on the screen with the promo text
		// drawn over it.
		g.drawImage(exitImage, 120, 160, 3);

		g.setColor(16777215);
		// 推广文本
		g.drawString(promoTexts[0], 120, 160 - (GameMenu.lineHeight >> 1) - 5, 33);
		g.drawString(promoTexts[1], 120, 160 - (GameMenu.lineHeight >> 1), 17);
		g.drawString(promoTexts[2], 120, 160 - (GameMenu.lineHeight >> 1) + GameMenu.lineHeight - 3, 17);

		// 命令
		g.setColor(16711680);
		g.drawString("确认", 5, 315, 36);
		g.setColor(65280);
		g.drawString("退出", 235, 315, 40);
	}

	/**
	 * 显示确认信息
	 * 
	 * @param g
	 *            图像
	 */
	private static void paintExitText(Graphics g) {
		GameMenu.paintBackground(g);

		g.setColor(16777215);
		g.drawString(exitTexts[0], 120, 160 - (GameMenu.lineHeight >> 1), 33);
		g.drawString(exitTexts[1], 120, 160 + (GameMenu.lineHeight >> 1), 17);

		// "是"的颜色
		g.setColor(16711680);
		// 命令
		g.drawString("是", 235, 315, 40);
		g.setColor(65280);
		g.drawString("否", 5, 315, 36);
	}

	/**
	 * 加载图像
	 */
	private static void loadStageImages() {
		// Failed loads are skipped and the successful images are packed to the front. For example,
		// if the second path fails, stageImages holds the first and third images.
		int loadedCount = 0;
		int index = 0;

		Image[] tempImages = new Image[3];

		// 加载图像
		while (loadedCount < 3 && index <= 2) {
			tempImages[loadedCount] = loadImage(imagePaths[index]);
			if (tempImages[loadedCount] == null) {
				index++;
				continue;
			}
			loadedCount++;
			index++;
		}

		// 创建有效的图像数组
		stageImages = new Image[loadedCount];
		for (int i = 0; i < loadedCount; i++) {
			stageImages[i] = tempImages[i];
		}
		// The first successfully loaded image is shown first.
		currentStageImage = stageImages[0];
	}

	/**
	 * 推进阶段图像的计时
	 */
	private static void advanceStage() {
		// 帧计数器
		stageTick++;
		// Exceeding the limit of the current image leaves the screen. With three images, the view
		// switches at tick 30 and at tick 60, and leaves at tick 91. With two images, it switches
		// at tick 30 and leaves at tick 61.
		if (stageTick > stageLimits[stageIndex]) {
			GameMenu.setScreen(-1);
			return;
		}
		// 检查要显示的图像组的中止帧
		for (int i = 0; i < stageImages.length - 1; i++) {
			if (stageTick == stageLimits[i]) {
				currentStageImage = stageImages[i + 1];
				stageIndex = (byte) (i + 1);
				break;
			}
		}
		// 如果要显示的组图像不存在，则转到下一个场景
		if (stageImages[stageIndex] == null) {
			GameMenu.setScreen(-1);
		}
	}

	/**
	 * 显示图像
	 * 
	 * @param g
	 *            图像
	 */
	private static void paintStage(Graphics g) {
		GameMenu.paintBackground(g);
		g.drawImage(currentStageImage, 120, 160, 3);
	}

	private static void releaseStageImages() {
		stageImages = null;
		currentStageImage = null;
	}

	private static void paintBackground(Graphics g) {
		GraphicsUtil.clearScreen(g, 0);
	}

	private static void updateVisibleLines() {
		// A positive helpLineCount is used as the line count of the last page; otherwise a full
		// page is assumed.
		if (helpLineCount > 0) {
			visibleLineCount = helpLineCount;
		} else {
			visibleLineCount = maxVisibleLines;
		}
	}

	/**
	 * 检查帮助按键
	 */
	private static void handleHelpKeys() {
		// 检查退出键
		if (GameMenu.isPendingAction(7)) {
			GameMenu.setScreen(-1);
			Input.clear();
			return;
		}
		// 只有一页时不需要翻页
		if (helpPageCount < 2) {
			return;
		}

		// 下一页
		if (GameMenu.isPendingAction(4) || GameMenu.isPendingAction(2) || GameMenu.isPendingAction(54)
				|| GameMenu.isPendingAction(56)) {
			helpPage++;
			// 是否位于帮助文本的末尾
			if (helpPage >= helpPageCount - 1) {
				canScrollNext = false;
				canScrollPrev = true;
				helpPage = (short) (helpPageCount - 1);
				updateVisibleLines();
			} else {
				canScrollNext = true;
				canScrollPrev = true;
				// 重设显示文本行数
				visibleLineCount = maxVisibleLines;
			}
			// 清除已处理的动作
			GameMenu.clearPendingAction();
		}
		// 上一页
		else if (GameMenu.isPendingAction(3) || GameMenu.isPendingAction(1) || GameMenu.isPendingAction(52)
				|| GameMenu.isPendingAction(50)) {
			helpPage--;
			// 是否位于帮助文本的起始
			if (helpPage <= 0) {
				canScrollNext = true;
				canScrollPrev = false;
				helpPage = 0;
				// 重设显示文本行数
				visibleLineCount = maxVisibleLines;
			} else {
				canScrollNext = true;
				canScrollPrev = true;
				// 重设显示文本行数
				visibleLineCount = maxVisibleLines;
			}
			// 清除已处理的动作
			GameMenu.clearPendingAction();
		}
	}

	/**
	 * 显示游戏帮助对话框
	 * 
	 * @param g
	 *            图形
	 * @param title
	 *            要显示的标题
	 */
	private static void paintHelp(Graphics g, String title) {
		// 填充背景
		GameMenu.paintBackground(g);

		// 设置标题颜色
		g.setColor(16763904);
		g.drawString(title, 120, 10, 17);

		// 显示帮助文本
		g.setColor(16764023);
		// Text rows start at row 2, below the title, and are top-left anchored 15 pixels from the
		// edge.
		for (int i = 0; i < visibleLineCount; i++) {
			g.drawString(helpTexts[helpPage][i], 15, (2 + i) * GameMenu.lineHeight, 20);
		}

		// 设置箭头颜色
		g.setColor(16777215);
		// 根据当前状态显示箭头
		if (canScrollNext) {
			// The arrows sit one glyph width to the right (forward) or left (back) of the centre,
			// bottom-anchored on the command row.
			g.drawString(">>", 120 + GameMenu.yesWidth, 315, 33);
		}
		if (canScrollPrev) {
			g.drawString("<<", 120 - GameMenu.yesWidth, 315, 33);
		}

		// 设置命令默认颜色
		g.setColor(16763904);
		g.drawString("返回", 235, 315, 40);

		// 绘制长方形
		g.setColor(4211247);
		g.drawRect(2, 2, 235, 315);
	}

	private static void clearHelp() {
		helpTexts = null;
		canScrollNext = false;
		canScrollPrev = false;
	}

	/*
	 * 处理菜单的绘制
	 */
	public static final void paint(Graphics g) {
		// 设置字体
		g.setFont(GameMenu.menuFont);
		// Each handler may switch screens and release images, so the screen is checked again
		// before painting. Screens 5 and 7 paint nothing, and values with no case draw nothing.
		switch (currentScreen) {
		case 0:
			GameMenu.updateSplash();
			if (currentScreen == 0) {
				GameMenu.paintLogo(g);
			}
			break;
		case 2:
			GameMenu.updateAnimation();
			if (currentScreen == 2) {
				GameMenu.paintAnimation(g);
			}
			break;
		case 3:
			GameMenu.handleMenuKeys();
			if (currentScreen == 3) {
				GameMenu.paintExitConfirm(g);
			}
			break;
		case 4:
			GameMenu.handleExitConfirmKeys();
			if (currentScreen == 4) {
				GameMenu.paintPromo(g);
			}
			break;
		case 5:
		case 7:
			GameMenu.requestExit();
			break;
		case 8:
		case 6:
			GameMenu.handleMenuKeys();
			if (currentScreen == 8
					|| currentScreen == 6) {
				GameMenu.paintExitText(g);
			}
			break;
		case 10:
		case 9:
			GameMenu.handleHelpKeys();
			if (currentScreen == 9) {
				GameMenu.paintHelp(g, "帮助");
			} else if (currentScreen == 10) {
				GameMenu.paintHelp(g, "关于");
			}
			break;
		case 11:
			GameMenu.advanceStage();
			if (currentScreen == 11) {
				GameMenu.paintStage(g);
			}
			break;
		}
	}

	// 动画部分

	/**
	 * 加载图像
	 * 
	 * @param fileName
	 *            图像名字
	 * @return 已加载的图像或NULL
	 */
	private static Image loadImage(String fileName) {
		// Returns null on any failure instead of throwing, so a missing file does not stop the
		// menu.
		try {
			return Image.createImage(fileName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 加载图像
	 */
	private static void loadImages() {
		gameLogoImage = GameMenu.loadImage("/bin/gameLogo.png");
		handImage = loadImage("/bin/hand.png");
		backgroundImage = loadImage("/bin/bg.png");
		// Six numbered images, logo0 to logo5; index 5 is the one drawn for the middle text frame.
		logoImages = new Image[6];
		for (int i = 0; i < 6; i++) {
			logoImages[i] = loadImage("/bin/logo" + i + ".png");
		}
		logo51Image = loadImage("/bin/logo51.png");
		logo52Image = loadImage("/bin/logo52.png");
	}

	/**
	 * 更新Logo画面的计时
	 */
	private static void updateSplash() {
		// The post-increment compares the old value, so the switch to screen 2 happens on the 32nd
		// call.
		if (splashTicks++ > 30) {
			GameMenu.setScreen(2);
		}
	}

	/**
	 * 显示游戏Logo
	 * 
	 * @param g
	 *            要绘制到的图像
	 */
	private static void paintLogo(Graphics g) {
		GameMenu.paintBackground(g);
		g.drawImage(gameLogoImage, 120, 80, 3);
		g.drawImage(handImage, 120, 192, 3);
	}

	/**
	 * 动画
	 */
	private static void updateAnimation() {
		try {
			// Sleeps on the calling thread for the step's delay in element 6, so pacing comes from
			// the table. After the last step, paint sees that the screen changed and never paints
			// with the out-of-range index.
			Thread.sleep(animationSteps[sequenceIndex][6]);
			sequenceIndex++;
			if (sequenceIndex >= animationSteps.length) {
				GameMenu.setScreen(-1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 动画
	 * 
	 * @param g
	 *            显示或绘制动画的图像
	 */
	private static void paintAnimation(Graphics g) {
		GameMenu.paintBackground(g);
		g.drawImage(backgroundImage, 120, 160, 3);
		// 根据各行和列的位置显示各种图像
		for (int i = 0; i < 3; i++) {
			// Each column reads its image type at i*2 and its vertical offset at i*2+1; type -1
			// leaves the column empty.
			if (animationSteps[sequenceIndex][i * 2] != -1) {
				int x = columnX[i];
				// 3 固定在左列，4 固定在右列
				if (animationSteps[sequenceIndex][i * 2] == 3) {
					x = columnX[0];
				} else if (animationSteps[sequenceIndex][i * 2] == 4) {
					x = columnX[2];
				}

				// 文字图像按偏移选择
				if (animationSteps[sequenceIndex][i * 2] == 5) {
					// Shifts the text image one pixel left in the middle and right columns; it is
					// top-centred (anchor 17) at baseY.
					int[] textOffsets = { 0, -1, -1 };
					if (animationSteps[sequenceIndex][i * 2 + 1] == textFrames[0]) {
						g.drawImage(logo51Image, x + textOffsets[i], baseY, 17);
					} else if (animationSteps[sequenceIndex][i * 2 + 1] == textFrames[1]) {
						// The type value 5 is itself the index, so this draws logoImages[5],
						// centred 24 pixels below baseY.
						g.drawImage(logoImages[animationSteps[sequenceIndex][i * 2]], x, baseY + 24, 3);
					} else if (animationSteps[sequenceIndex][i * 2 + 1] == textFrames[2]) {
						g.drawImage(logo52Image, x + textOffsets[i], baseY, 17);
					}
				}
				// 其他图像按纵向偏移绘制
				else {
				    // The image at index type is drawn centred at baseY + 24 plus the step's
				    // offset; for example, offset 16 places it at 127 + 24 + 16 = 167.
				    g.drawImage(logoImages[animationSteps[sequenceIndex][i * 2]], x,
				            animationSteps[sequenceIndex][i * 2 + 1] + baseY + 24, 3);
				}
			}
		}
	}

	/**
	 * 转到设置好的下个场景
	 */
	private static void applyNextScreen() {
		// The stored screen value is narrowed to a byte to serve as the engine state.
		GameEngine.getInstance().setState((byte) GameMenu.nextScreen);
		// Clears input so the key that left the menu is not seen again by the new state.
		Input.clear();
	}

	/**
	 * 释放Logo图像所占的内存
	 */
	private static void releaseLogos() {
		// Called when leaving screen 0; the animation images are kept for screen 2.
		gameLogoImage = null;
		handImage = null;
	}

	/**
	 * 释放背景和动画图像的内存
	 */
	private static void releaseBackgrounds() {
		// Called when leaving screen 2, after the animation has used these images for the last
		// time.
		backgroundImage = null;
		logoImages = null;
		logo51Image = null;
		logo52Image = null;
	}

	/**
	 * 退出游戏
	 */
	private static void quitGame() {
		// The pending action is cleared before the midlet is destroyed, so no queued action is
		// left behind.
		GameMenu.clearPendingAction();
		CMidlet.instance.destroyApp(false);
	}
}
