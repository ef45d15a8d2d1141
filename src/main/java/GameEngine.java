/*
 * Runs the game's screens on a MIDP full-screen canvas. A worker thread started by start paces
 * itself to at least 130 ms per pass; each pass advances the screen-transition effect, handles
 * popup keys, updates Input and requests a repaint. The current state's update and draw pair then
 * runs inside paint, followed by the popup and the transition effect. setState changes screens by
 * calling the old state's leave method and the new one's enter method, which load and release
 * images and ResourceLoader animation models. The card round lives in GameTable: updateGame
 * advances its phases, updateGameInput turns keys into calls on it, and the draw methods read its
 * seats and cards. Gold, progress and item counts persist in a record store through save and
 * loadSave.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Singleton obtained through getInstance. All drawing goes into backBuffer, and paint copies that
 * buffer to the screen before rendering the next frame into it, so the screen always shows the
 * frame built by the previous paint. State codes are plain bytes. For example, 3 is the card
 * table, 12 the transition, 20 hands painting to GameMenu, and 21 the stage map.
 */
public final class GameEngine extends FullCanvas implements Runnable {
	/**
	 * Created lazily by getInstance. Nothing else assigns it.
	 */
	private static GameEngine instance = null;

	// graphics
	private Image backBuffer;
	/**
	 * Target of every draw method except GameMenu.paint and drawBlank. paint clears it to black at
	 * the start of each frame.
	 */
	private Graphics backGraphics;
	private Display display;
	/**
	 * Assigned in start. Most update and draw methods dereference it, so start must run before the
	 * first frame tick or paint.
	 */
	public GameTable game;
	private Image selectArrow1;
	private Image selectArrow2;
	private Image cardBack;
	private Image leftNumImage;
	private Image wordImage;
	private Image lordImage;
	private Image numberImage;
	private Image anteImage;
	public Image[] roleNameImages;
	public Image resultNumber;
	public AnimationPlayer resultBgAnim;
	public AnimationPlayer winAnim;
	public AnimationPlayer loseAnim;
	/**
	 * -1 means the result table has not started yet. drawResult raises it by one row per frame
	 * until it equals game.playerCount.
	 */
	public byte resultRows;
	/**
	 * True while the win or lose animation runs, after the first result frame of a round that did
	 * not set game.gameOver.
	 */
	public boolean outcomePlaying;
	/**
	 * Becomes true when the outcome animation ends, or at once when game.gameOver is set. The
	 * phase-7 soft-key handlers in updateGameInput act only after that.
	 */
	public boolean resultDone;
	/**
	 * Counts frames after game.scored becomes true. drawResult is first called on the tenth frame,
	 * giving a short pause before the table appears.
	 */
	public int resultDelay;
	/**
	 * Seven counts, written to and read back from the save record as raw bytes, so the array's
	 * length is part of the save layout. A byte caps each count at 127, which the shop enforces.
	 */
	public byte[] propCounts; // 道具数量
	/**
	 * Allocated with eight slots by loadCommonImages if still null.
	 */
	public byte[] propsUsed;
	public Image propBuyImage;
	public Image buyNumImage;
	public Image arrowUpImage;
	public Image arrowDownImage;
	public Image[] backImages;
	public Image[] buyImages;
	/**
	 * Price per unit, indexed by propCursor. The shop charges buyCount times this value.
	 */
	public byte[] propPrices; // 道具价格
	/**
	 * A zero entry makes the item purchasable at any time. A positive entry requires maxStage to
	 * have reached it. Every entry in the current table is zero.
	 */
	public byte[] propRequiredStage; // 道具开启所需关卡
	/**
	 * True while the quantity box is open in the shop. The direction masks then move buyChoice
	 * instead of propCursor.
	 */
	public boolean buyMode;
	/**
	 * Quantity in the shop box, kept between 1 and 99 and reset to 1 after a purchase or a cancel.
	 */
	public byte buyCount;
	/**
	 * 0 selects buying and 1 selects cancelling the quantity box. Both direction masks wrap
	 * between the two values.
	 */
	public byte buyChoice;
	/**
	 * Starts at 90 in the constructor and is then replaced by the saved value when a record
	 * exists. Shop purchases subtract from it.
	 */
	public int gold; // 积分
	/**
	 * Static table of six groups of lines, with 7, 8, 6, 3, 3 and 4 entries. Any lookup must stay
	 * within the length of the group it uses.
	 */
	public static String[][] taunts = {{"\u901a\u5f80\u6210\u529f\u7684\u8def\uff0c\u603b\u662f\u5728\u65bd\u5de5\u4e2d\u3002",
			"\u4e0d\u5403\u9971\u54ea\u6709\u529b\u6c14\u51cf\u80a5\u554a\u3002",
			"\u6811\u6108\u9759\u800c\u98ce\u4e0d\u6b62\uff0c\u6211\u6108\u604b\u800c\u4ed6\u4e0d\u5728\u3002",
			"\u660e\u9a9a\u6613\u8eb2\uff0c\u6697\u8d31\u96be\u9632\u3002",
			"\u7406\u60f3\u5f88\u4e30\u6ee1\uff0c\u73b0\u5b9e\u5374\u5f88\u9aa8\u611f\u3002",
			"\u5feb\u70b9\u5427\uff01\u6211\u7b49\u7684\u82b1\u513f\u90fd\u8c22\u4e86\uff01",
			"\u4eba\u53c8\u4e0d\u806a\u660e\uff0c\u8fd8\u5b66\u522b\u4eba\u79c3\u9876\uff01"},
			{"\u65f6\u95f4\u592a\u7626\uff0c\u6307\u7f1d\u592a\u5bbd\u3002",
			"\u662f\u91d1\u5b50\u603b\u4f1a\u82b1\u5149\u7684\uff01",
			"\u7434\u68cb\u4e66\u753b\u4e0d\u4f1a\uff0c\u6d17\u8863\u505a\u996d\u5acc\u7d2f\u3002",
			"\u9e35\u9e1f\u7684\u5e78\u798f\uff0c\u53ea\u662f\u4e00\u5806\u6c99\u5b50\u3002",
			"\u8001\u5a18\u6cd5\u773c\u4e00\u5f00\u5c31\u77e5\u9053\u4f60\u662f\u4e2a\u5996\u5b7d",
			"\u522b\u4eba\u7684\u94b1\u8d22\u4e43\u6211\u7684\u8eab\u5916\u4e4b\u7269\uff01",
			"\u6f2b\u6f2b\u4eba\u751f\u8def\uff0c\u603b\u4f1a\u9519\u51e0\u6b65\u3002",
			"\u5fcd\u65e0\u53ef\u5fcd\uff0c\u5c31\u91cd\u65b0\u518d\u5fcd\uff01"},
			{"\u7559\u5f97\u9752\u5c71\u5728\uff0c\u8fd8\u662f\u6ca1\u67f4\u70e7\u3002",
			"\u751f\u6d3b\u561b\uff0c\u5c31\u662f\u751f\u4e0b\u6765\uff0c\u6d3b\u4e0b\u53bb\u3002",
			"\u524d\u9014\u662f\u5149\u660e\u7684\uff0c\u9053\u8def\u662f\u6ca1\u6709\u7684\u3002",
			"\u6625\u56f0\u590f\u4e4f\u79cb\u65e0\u529b\uff0c\u51ac\u65e5\u6b63\u597d\u7720\u3002",
			"\u559d\u9189\u4e86\u6211\u8c01\u4e5f\u4e0d\u670d,\u6211\u5c31\u6276\u5899\uff01",
			"\u6211\u8bc5\u5492\u4f60\u4e70\u65b9\u4fbf\u9762\u6ca1\u8c03\u6599\u5305\uff01"},
			{"\u8981\u4e0d\u662f\u6253\u4e0d\u8fc7\u4f60\uff0c\u6211\u65e9\u8ddf\u4f60\u7ffb\u8138\u4e86\uff01",
			"\u6211\u4e00\u5b9a\u4f1a\u56de\u6765\u7684\uff01",
			"\u4f60\u4fae\u8fb1\u4e86\u6211\u7684\u4eba\u683c\uff0c\u8fd8\u4fae\u8fb1\u6211\u7684\u667a\u5546\u3002"},
			{"\u51fa\u6765\u6df7\u8fdf\u65e9\u8981\u6362\u7684\uff01",
			"\u8bf4\u5f97\u597d\uff0c\u4f46\u8fd9\u6beb\u65e0\u610f\u4e49\uff01",
			"\u4eba\u53c8\u4e0d\u806a\u660e\uff0c\u8fd8\u5b66\u522b\u4eba\u79c3\u9876\uff01"},
			{"\u8bb0\u5fc6\u5e76\u4e0d\u53ef\u6015\uff0c\u53ef\u6015\u7684\u662f\u56de\u5fc6\uff01",
			"\u6253\u6b7b\u4f60\u6211\u4e5f\u4e0d\u8bf4\u3002",
			"\u7ea2\u8c46\u4e0d\u957f\u5357\u56fd\uff0c\u957f\u6211\u8138\u4e0a\u4e86\uff01",
			"\u6211\u90a3\u4e48\u559c\u6b22\u4f60\uff0c\u4f60\u559c\u6b22\u6211\u4e00\u4e0b\u4f1a\u6b7b\u554a\uff01"}};
	/**
	 * Shared page index for the help and about screens. Each enter method resets it to 0.
	 */
	public byte helpPage;
	public String helpText;
	public Image pageArrow;
	public Image confirmBtn;
	public Image exitBtn;
	public Image propBtn;
	public AnimationPlayer modeAnim;
	public AnimationPlayer mapBgAnim;
	/**
	 * Mode-select cursor: 0 is free play, 1 is the stage story and 2 repeats lastMode. It also
	 * selects the frame shown by modeAnim.
	 */
	public byte modeIndex;
	public Image[] setupBars;
	/**
	 * -1 until a role is chosen. Free play substitutes 6, together with partner 1, while it stays
	 * -1. The value is saved.
	 */
	public byte roleChoice;
	public byte partnerChoice;
	public AnimationPlayer effectAnim;
	public Image coverImage;
	public AnimationPlayer menuAnim;
	/**
	 * Chooses the highlighted strip of the right soft-key image in drawGame. updateGame clears it
	 * every frame while frozen is set.
	 */
	public boolean rightKeyLit;
	public boolean leftKeyLit;
	public AnimationPlayer tableAnim;
	public AnimationPlayer transitionAnim;

	// map fields
	public byte maxStage;
	/**
	 * Map cursor. The arrow and name banner follow it, and confirming copies it into currentStage.
	 */
	public byte selectedStage;
	/**
	 * Stage being played. It picks the dialog file, the table frame from stageTables, and whether
	 * a win advances maxStage.
	 */
	public byte currentStage;
	public String[] stageNames; // 关卡名字
	/**
	 * One x,y pair per stage name. drawMap centres the marker there and draws the arrow 6 px to
	 * the right and 15 or 20 px above.
	 */
	public int[][] stagePos; // 关卡位置
	public byte[] stageUnlocked; // 关卡解锁状态
	/**
	 * Frame of tableAnim used in stage mode, indexed by currentStage, so only the first six
	 * entries are read.
	 */
	public byte[] stageTables; // 关卡牌桌背景
	public int[][] stageRules;
	public byte[] modeTable; // 每关的规则
	public Image mapArrow;
	public Image iconImage;
	public Image mapNameFrame;
	public Image dialogBtn;

	// dialog fields
	public boolean inDialog;
	/**
	 * One array per line of the dialog file: four header fields, then one or more text lines of at
	 * most 32 characters. Entries that failed to parse hold five nulls.
	 */
	public String[][] dialogLines;
	/**
	 * Index of the dialog entry shown on the map.
	 */
	public byte dialogIndex;
	/**
	 * Text line inside the current entry. The text starts at field 4, so line n is
	 * dialogLines[dialogIndex][4 + n].
	 */
	public byte lineIndex;
	/**
	 * Characters revealed so far on the current line. drawMap adds one per frame until the whole
	 * line shows.
	 */
	public int charIndex;
	/**
	 * Confirm sets it early to reveal the rest of the line at once. The next confirm then
	 * advances.
	 */
	public boolean lineDone; // 完成标志
	public AnimationPlayer clearBannerAnim;
	public AnimationPlayer clearFxAnim;
	public String introText;
	public String endingText; // 结束文字

	// prop fields
	public byte propCursor;
	public byte pendingProp;
	public Image propNumberImage;
	public AnimationPlayer propUseAnim;
	public AnimationPlayer propShopAnim;
	public static String[] propDescriptions;
	public AnimationPlayer popupAnim;
	/**
	 * Highest bid drawBidOptions offers. Bids above openCount and up to this value are shown,
	 * along with bid 0.
	 */
	public byte maxBid;
	/**
	 * System face, plain style and small size (Font constants 0, 0 and 8). Used for the help,
	 * about and item description text.
	 */
	public static final Font smallFont;
	/**
	 * Set outside this class. While true, updateGameInput ignores every key and updateGame skips
	 * updateSelection.
	 */
	public boolean frozen;
	/**
	 * Cards still to deal. updateGame deals one per frame in phase 1 until this reaches zero.
	 */
	public int dealRemaining;
	public int dealSeat;
	public AnimationPlayer cardAnim;
	/**
	 * Screen that updateTransition switches to once the transition animation ends and background
	 * loading has finished.
	 */
	public byte nextState;
	/**
	 * Animation model ids consumed by loadAnimations. Each enter method replaces it before calling
	 * that method.
	 */
	public int[] loadList;
	/**
	 * True while loadGameResourcesAsync's thread runs; updateTransition waits for it.
	 */
	private volatile boolean loading;
	/**
	 * Ids 0 to 54. drawCard reads models card-1 from this range, and drawOpponentHands reads model
	 * 54.
	 */
	public int[] allAnimIds;
	/**
	 * Model ids passed to ResourceLoader.unloadUnused by the leave methods.
	 */
	public int[] unloadList;
	private AnimationPlayer walkerAnim;
	private String lostText;
	private String foundText;
	/**
	 * Seven slots filled from models 55 to 61. It must be allocated before loadAnimations runs
	 * with those ids.
	 */
	private AnimationPlayer[] portraitAnims;
	private AnimationPlayer[] stageMarkers;
	private AnimationPlayer idleAnim;
	public static String[] aboutLines;
	public static String aboutPath;
	private static String aboutText;
	/**
	 * Set by hideNotify and cleared only by mask 16384 inside paint. While set, paint draws the
	 * pause message instead of any state.
	 */
	public static boolean paused;
	private Image speechBubble;

	// state fields
	public byte state;
	/**
	 * State before the last setState. Help and cg return to it on the back key.
	 */
	public byte prevState;
	/**
	 * Frame counter for the splash. The first image shows while it is below 20 and the second
	 * while it is below 40.
	 */
	private int splashTick;
	private Image splashCurrent;
	private Image splashFirst;
	private Image splashSecond;
	private Image showScore;
	private Image cardCountImage;
	private Image softKeyImage;
	/**
	 * Horizontal scroll of the hint ticker. It drops by 2 each frame and restarts from 0 once the
	 * text has left the clip.
	 */
	private int tickerOffset;
	public Image helpBg;
	public Image helpImage;
	private String[] helpLines;
	/**
	 * Number of 7-line help pages, at least 1.
	 */
	private int helpPageCount;
	private Image aboutImage;
	/**
	 * Wrap width in pixels for the about text.
	 */
	public int aboutWidth;
	public int aboutLinesPerPage;
	public String[] aboutPageLines;
	public int aboutPageCount;
	private Image dialogBox;
	/**
	 * Frames since the map was entered, wrapping to 0 after 3000. The stage-name banner shows only
	 * while it is at most 15.
	 */
	private int mapTick;
	private Image nameImage;
	/**
	 * Pause-menu cursor. It is reset only when the menu is entered from the card table, so
	 * returning from help keeps the selection.
	 */
	private int pauseIndex;
	private final String[] pauseItems;
	public byte menuIndex;
	/**
	 * Number of main-menu entries. The cursor wraps within 0 to menuCount-1.
	 */
	public int menuCount;
	private String[] menuItems;
	public Image backBtn;
	/**
	 * While true, the shop shows its gold message and ignores other input until any key or 16
	 * frames pass.
	 */
	private boolean notEnoughGold;
	private int notEnoughTimer;
	private Image cgImage;
	/**
	 * Horizontal offset of the scrolling cg picture. It rises by 2 per frame from 0, so it lands
	 * exactly on the stop positions 30 and 240.
	 */
	private int cgScroll;
	/**
	 * Frames spent at the current cg stop. More than 16 frames, or the key for mask 16384, moves
	 * on.
	 */
	private int cgWait;
	private Image cgArrow;
	/**
	 * Set once the first cg stop has passed. The second stop similarly sets secondTalkDone.
	 */
	private boolean firstTalkDone;
	private boolean secondTalkDone;

	// screen transition fields
	private byte fxType;
	/**
	 * Only ever set to true, so drawScreenFx draws the stripes shrinking as they uncover the new
	 * screen.
	 */
	private boolean fxOpening;
	private boolean fxActive;
	/**
	 * Last fxTick value that still advances. After one more tick the effect ends.
	 */
	private int fxLength;
	/**
	 * Stripe size in pixels. The screen is cut into 240/fxStripeW columns or 320/fxStripeH rows.
	 */
	private int fxStripeW;
	private int fxStripeH;
	/**
	 * Pixels a stripe shrinks per tick.
	 */
	private int fxStepW;
	private int fxStepH;
	/**
	 * Frames elapsed in the current effect. It is advanced by the run thread and read by
	 * drawScreenFx inside paint.
	 */
	private int fxTick;
	/**
	 * Last mode started from mode select: 0 is free play and 1 is stage mode. The value is saved
	 * as an int.
	 */
	private int lastMode;

	static {
		String[] itemNames = {"\u5b9d\u77f3", "\u5348\u9910\u8089", "\u9b54\u6cd5\u6251\u514b", "\u7cd6\u679c", "\u9999\u6c34",
				"\u955c\u5b50", "24K\u91d1\u86cb", "\u5c0f\u866b\u5b50"};
		// Seven descriptions in the same order as propCounts and the propShopAnim and propUseAnim
		// frames, indexed by propCursor.
		propDescriptions = new String[]{"\u54ea\u4e2a\u5973\u4eba\u80fd\u591f\u62b5\u6321\u5b9d\u77f3\u7684\u8bf1\u60d1 \uff01\u4f7f\u7528\u6b64\u9053\u5177\u53ef\u4ee5\u5728\u5f00\u5c40\u65f6\u8bf1\u60d1\u5bf9\u624b\uff0c\u63d0\u524d\u53eb\u5206\uff01",
				"\u7ec8\u6781\u9053\u5177\uff0c\u8ba9\u4f60\u8f7b\u677e\u5f97\u523010\u500d\u79ef\u5206\uff0c\u60f3\u62e5\u6709\u5417\uff1f(\u624b\u724c\u5c0f\u4e8e15\u6216\u5df2\u4f7f\u7528\u7c7b\u4f3c\u9053\u5177\u4e0d\u53ef\u7528)",
				"\u5413\u574f\u4e86\u4f17\u7f8e\u7709\u7684\u540c\u65f6\uff0c\u6084\u6084\u7684\u85cf\u8d772\u5f20\u724c\u3002(\u624b\u724c\u5927\u4e8e18\u6216\u5c0f\u4e8e6\u4e0d\u53ef\u7528)",
				"\u751c\u7f8e\u7684\u6ecb\u5473\u8c01\u80fd\u62b5\u6297\uff1f\u4e56\u4e56\u7684\u8ba9\u4f60\u5f97\u5230\u53cc\u500d\u79ef\u5206\u3002(\u624b\u724c\u5c0f\u4e8e5\u6216\u5df2\u4f7f\u7528\u7c7b\u4f3c\u9053\u5177\u4e0d\u53ef\u7528)",
				"\u8fd9\u53ef\u4e0d\u662f\u4e00\u822c\u7684\u9999\u6c34\uff0c\u53ef\u4f7f\u4f60\u7528\u6700\u5c0f\u7684\u724c\u6362\u6389\u5176\u4ed6\u89d2\u8272\u7684\u968f\u673a\u4e00\u5f20\u724c\u3002(\u624b\u724c\u5c0f\u4e8e6\u4e0d\u53ef\u7528)",
				"\u8865\u5145\u80fd\u91cf\u8ba9\u4f60\u53ef\u4ee5\u8fc5\u901f\u7684\u5077\u5230\u4e00\u5f20\u975e\u82b1\u8272\u724c\u3002",
				"\u8ba9\u5bf9\u624b\u88ab\u81ea\u5df1\u7684\u7f8e\u8c8c\u8ff7\u60d1\u5931\u53bb\u7406\u667a\uff0c\u9b3c\u4f7f\u795e\u5dee\u7684\u9001\u4f60\u4e00\u5f20\u724c\u3002(\u624b\u724c\u5927\u4e8e17\u6216\u5c0f\u4e8e3\u4e0d\u53ef\u7528)"};
		// The constants 0, 0 and 8 are Font.FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
		smallFont = Font.getFont(0, 0, 8);
		// Resource read by loadAboutText.
		aboutPath = "/bin/80.bin";
		// Stays null until the first loadAboutText joins the lines. Because the field is static,
		// later calls keep the first text.
		aboutText = null;
	}

	/**
	 * Sets defaults first and then calls init. loadSave inside init overwrites gold, maxStage,
	 * roleChoice, partnerChoice, propCounts and lastMode whenever a save record exists, so these
	 * defaults apply only on a first run.
	 */
	private GameEngine() {
		String[] roleNames = {"\u732b\u54aa", "\u7b11\u6021", "\u7eb2\u73b2", "\u9999\u8339", "\u96c5\u73b2", "\u9ed1\u5f71",
				"\u80e1\u6653\u5149", "\u767d\u5f71"};
		resultBgAnim = null;
		winAnim = null;
		loseAnim = null;
		resultRows = -1;
		outcomePlaying = false;
		resultDone = false;
		resultDelay = 0;
		// Seven zero counts. loadSave fills this same array in place.
		propCounts = new byte[]{0, 0, 0, 0, 0, 0, 0};
		propBuyImage = null;
		buyNumImage = null;
		arrowUpImage = null;
		arrowDownImage = null;
		backImages = null;
		buyImages = null;
		propPrices = new byte[]{10, 30, 20, 10, 30, 20, 20, 100, 100};
		propRequiredStage = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		buyMode = false;
		buyCount = 1;
		buyChoice = 0;
		// Starting gold for a first run, before any save exists.
		gold = 90;
		helpPage = 0;
		helpText = "\u6309\u952e\u64cd\u4f5c\uff1a&\u4e3b\u83dc\u5355\u6570\u5b57\u952e4\u62166(\u5bfc\u822a\u952e\u5de6\u53f3\u952e)\u9009\u62e9\uff0c\u6570\u5b57\u952e5(\u5bfc\u822a\u952e\u4e2d\u95f4\u952e)\u786e\u5b9a\u3002&\u6e38\u620f\u4e2d\u6570\u5b57\u952e2\u62168(\u5bfc\u822a\u952e\u4e0a\u4e0b\u952e)\u9009\u724c\uff0c&#\u952e\u63d0\u793a\u51fa\u724c\uff0c&*\u952e\u653e\u5f03\u6240\u6709\u5df2\u9009\u724c\uff0c&0\u952e\u6539\u53d8\u724c\u578b\u3002&\u5de6\u8f6f\u952e\u8c03\u51fa\u6e38\u620f\u83dc\u5355\uff0c&\u53f3\u8f6f\u952e\u8c03\u51fa\u9053\u5177\u83dc\u5355\u3002&\u6e38\u620f\u64cd\u4f5c\uff1a&\u53ef\u7528\u724c\u578b&\u5355\u53ea:\u4e00\u5f20\u724c&\u5bf9\u5b50:\u4e24\u5f20\u70b9\u6570\u4e00\u6837\u7684\u724c&\u4e09\u8fde\u5bf9:\u4e09\u5bf9\u70b9\u6570\u8fde\u7eed\u7684\u5bf9\u5b50&\u4e09\u53ea:\u4e09\u5f20\u70b9\u6570\u4e00\u6837\u7684\u724c&\u4e09\u5e26\u4e00:\u4e09\u53ea\u5e26\u4e00\u4e2a\u5355\u53ea&\u4e09\u5e26\u4e8c:\u4e09\u53ea\u5e26\u4e00\u4e2a\u5bf9\u5b50&\u53cc\u8fde\u4e09:\u4e24\u4e2a\u70b9\u6570\u8fde\u7eed\u7684\u4e09\u53ea\u6216\u8005\u4e09\u5e26\u4e00\u3001\u4e09\u5e26\u4e8c&\u70b8\u5f39:\u56db\u5f20\u540c\u70b9\u7684\u724c&\u987a\u5b50:5\u5f20\u4ee5\u4e0a\u70b9\u6570\u8fde\u7eed\u7684\u724c&\u706b\u7bad:\u5927\u9b3c\u52a0\u5c0f\u9b3c&\u7279\u6b8a\u9053\u5177&\u6e38\u620f\u4e2d\u6709\u4e03\u79cd\u6548\u679c\u5f3a\u5927\u4ef7\u683c\u6602\u8d35\u7684\u9053\u5177\u3002&\u5b83\u4eec\u53ef\u4ee5\u901a\u8fc7\u8d62\u5f97\u7684\u79ef\u5206\u6765\u8d2d\u4e70\u3002";
		modeAnim = null;
		mapBgAnim = null;
		modeIndex = 0;
		setupBars = null;
		roleChoice = -1;
		partnerChoice = -1;
		effectAnim = null;
		coverImage = null;
		menuAnim = null;
		rightKeyLit = false;
		leftKeyLit = false;
		tableAnim = null;
		transitionAnim = null;
		// -1 marks that the stage story has not been started.
		maxStage = -1;
		selectedStage = 0;
		currentStage = 0;
		stageNames = new String[]{"\u7b11\u6021\u8bd5\u5f08", "\u7eb2\u73b2\u5f04\u9669", "\u724c\u9022\u9999\u8339",
				"\u5374\u662f\u55b5\u54aa", "\u9ad8\u624b\u5bf9\u51b3", "\u518d\u9047\u6ce2\u6298"};
		stagePos = new int[][]{{125, 227}, {57, 178}, {200, 181}, {170, 121}, {56, 84}, {189, 47}};
		stageUnlocked = new byte[]{1, 1, 1, 1, 1, 1};
		stageTables = new byte[]{0, 1, 2, 0, 2, 1, 0, 2, 1, 1, 2, 1};
		modeTable = new byte[]{1, 1, 1, 1, 1, 1};
		stageRules = new int[][]{{3, 10, 5, 10}, {1, 20, 3, 20}, {0, 30, 5, 30}, {2, 45, 3, 45}, {4, 50, 2, 50}, {0, 55, 4, 55}};
		mapArrow = null;
		iconImage = null;
		mapNameFrame = null;
		dialogBtn = null;
		inDialog = false;
		dialogLines = null;
		charIndex = 0;
		lineDone = false;
		clearBannerAnim = null;
		clearFxAnim = null;
		introText = "\u80e1\u6653\u5149\u521a\u521a\u5927\u5b66\u6bd5\u4e1a&\u6ca1\u94b1\u6ca1\u5de5\u4f5c&\u4e5f\u6ca1\u5730\u65b9\u4f4f&\u53ef\u662f\u5929\u65e0\u7edd\u4eba\u4e4b\u8def&\u4ed6\u65e0\u610f\u4e2d\u770b\u5230\u4e00\u4efd\u514d\u8d39\u5408\u79df\u522b\u5885\u7684\u5e7f\u544a&\u5c31\u62b1\u7740\u8bd5\u8bd5\u770b\u7684\u5fc3\u6001\u627e\u5230\u4e86\u90a3\u680b\u522b\u5885\u3002";
		endingText = "\u96c5\u73b2\uff1a&\u4f60\u771f\u7684\u5f88\u5389\u5bb3\uff01\u6b22\u8fce\u52a0\u5165\u6211\u4eec\uff01&\u80e1\u6653\u5149\uff1a&\u592a\u5e78\u8fd0\u4e86\uff0c\u7ec8\u4e8e\u6709\u5730\u65b9\u4f4f\u4e86\uff0c\u6211\u7684\u4eba\u751f\u662f\u591a\u4e48\u7684\u7f8e\u597d\u554a\uff01&\u96c5\u73b2\uff1a&\u4e0d\u8fc7\u4f60\u53ea\u662f\u80fd\u8fdb\u5165\u8fd9\u4e2a\u623f\u5b50\u4e86 \uff0c\u5982\u679c\u4f60\u8981\u5c5e\u4e8e\u81ea\u5df1\u7684\u623f\u95f4\uff0c \u5c31\u5fc5\u987b\u518d\u8ddf\u6211\u4eec\u6bcf\u4e2a\u4eba\u6597\u4e00\u6b21 \uff0c\u5426\u5219\u53ea\u80fd\u7761\u5ba2\u5385\u7684\u5730\u677f\u4e0a!&\u80e1\u6653\u5149\uff1a&\u4e0d\u662f\u5427\u2026\u2026";
		propCursor = 0;
		pendingProp = -1;
		propUseAnim = null;
		propShopAnim = null;
		popupAnim = null;
		// Highest bid offered at the table.
		maxBid = 3;
		nextState = 0;
		lostText = "\u54a6\uff01\u660e\u660e\u5c31\u662f\u8fd9\u91cc\u554a\uff0c\u600e\u4e48\u627e\u4e0d\u5230\u4e86\u5462\uff1f\u5947\u602a\uff01 \u8fd8\u662f\u518d\u5f80\u524d\u8d70\u8d70\u5427\u3002";
		foundText = "\u54c7\uff01\u7ec8\u4e8e\u627e\u5230\u4e86\uff0c\u770b\u8d77\u6765\u5f88\u4e0d\u9519\u7684\u6837\u5b50\uff01  \u54c8\u54c8,\u5929\u65e0\u7edd\u4eba\u4e4b\u8def\u554a\u00b7\u00b7\u00b7\u00b7\u00b7";
		// The about text wraps at 220 px, with 10 lines per page.
		aboutWidth = 220;
		aboutLinesPerPage = 10;
		pauseItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
		// Matches the seven entries of menuItems.
		menuCount = 7;
		menuItems = new String[]{"\u65b0\u6e38\u620f", "\u8bbe\u7f6e", "\u66f4\u591a\u6e38\u620f", "\u5e2e\u52a9",
				"\u5173\u4e8e", "\u79ef\u5206\u5546\u5e97", "\u9000\u51fa"};
		// Must run after the defaults above so that saved values win. It also loads the images
		// every screen shares.
		init();
		setFullScreenMode(true);
		// Every coordinate in this class assumes a fixed 240 by 320 surface.
		backBuffer = Image.createImage(240, 320);
		backGraphics = backBuffer.getGraphics();
		backGraphics.setFont(GraphicsUtil.font);
		// -1 matches no case in setState's leave switch, so the first change has nothing to
		// release.
		prevState = -1;
		state = -1;
		paused = false;
		// Failure here exits the application, so the about resource must be present for
		// construction to finish.
		loadAboutText();
	}

	// 读取关于信息
	public final void loadAboutText() {
		// Resource layout: two bytes that are skipped, a signed byte count, then that many readUTF
		// strings. A count of zero, a negative count or a short stream throws into the catch.
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(aboutPath));
		try {
			stream.readByte();
			stream.readByte();
			byte count;
			aboutLines = new String[count = stream.readByte()];
			for (int i = 0; i < count; i++) {
				aboutLines[i] = stream.readUTF();
			}
			// Builds the joined text only once, putting "&" after every line. helpText, introText
			// and endingText use the same separator.
			if (aboutText == null) {
				aboutText = aboutLines[0] + "&";
				for (int i = 1; i < aboutLines.length; i++) {
					aboutText = aboutText + aboutLines[i] + "&";
				}
			}
			stream.close();
			return;
		} catch (Exception e) {
			// Any read failure shuts the midlet down rather than running without about text.
			CMidlet.instance.destroyApp(false);
			System.out.println("\u975e\u6cd5\u64cd\u4f5c->>" + e.getMessage());
			return;
		}
	}

	/**
	 * Called when the canvas is hidden. The pause flag stays set until the player resumes in
	 * paint.
	 */
	public final void hideNotify() {
		paused = true;
	}

	/**
	 * Showing the canvas again does not resume play. Only the resume key inside paint clears
	 * paused.
	 */
	public final void showNotify() {}

	/**
	 * Game loop thread. It runs until CMidlet.running turns false. The loop does not update states
	 * itself: it advances the transition effect and popup keys, refreshes Input, and asks for a
	 * repaint, and paint does the rest.
	 */
	public final void run() {
		while (CMidlet.running) {
			long frameStart = System.currentTimeMillis();
			// The effect's counter advances here, once per loop pass, while drawScreenFx reads it
			// from paint.
			if (fxActive) {
				updateScreenFx();
			}
			// Popup choices are handled on this thread, separately from the per-state key handling
			// in paint.
			if (game.actionPending) {
				handlePopupKeys();
			}
			// Input.update runs before repaint, so the update methods called from paint see this
			// pass's keys.
			Input.update();
			repaint();
			long elapsed;
			// Pads each pass to 130 ms. For example, 40 ms of work is followed by a 90 ms sleep,
			// while a pass of 130 ms or more continues at once.
			if ((elapsed = System.currentTimeMillis() - frameStart) < 130L) {
				try {
					Thread.sleep(130L - elapsed);
				} catch (Exception e) {}
			}
		}
	}

	// 弹出框按键
	private void handlePopupKeys() {
		// In phase 5, popup frames 0 and 1 select actions 1 and 0. In phase 2, and only while at
		// least one of item 0 is held, frames 2 and 3 select actions 3 and 2. Masks 4 and 8 run
		// identical code, so either one flips between the two choices of the current popup.
		if (Input.pressed(4)) {
			if (game.state == 5) {
				if (popupAnim.frame == 0) {
					game.setAction((byte) 1);
				} else if (popupAnim.frame == 1) {
					game.setAction((byte) 0);
				}
			}
			if (game.state == 2 && propCounts[0] > 0) {
				if (popupAnim.frame == 2) {
					game.setAction((byte) 3);
				} else if (popupAnim.frame == 3) {
					game.setAction((byte) 2);
				}
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8)) {
			if (game.state == 5) {
				if (popupAnim.frame == 0) {
					game.setAction((byte) 1);
				} else if (popupAnim.frame == 1) {
					game.setAction((byte) 0);
				}
			}
			if (game.state == 2 && propCounts[0] > 0) {
				if (popupAnim.frame == 2) {
					game.setAction((byte) 3);
				} else if (popupAnim.frame == 3) {
					game.setAction((byte) 2);
				}
			}
			Input.clear();
			return;
		}
		// Confirm runs the chosen action through game.executeAction.
		if (Input.pressed(20480)) {
			game.executeAction();
			Input.clear();
		}
	}

	// 牌局逻辑
	public final void updateGame() {
		switch (game.state) {
			case 0:
				// Phase 0 moves straight on to dealing.
				game.changeState((byte) 1);
				break;
			case 1:
				// 发牌
				if (dealRemaining > 0) {
					// Deals one card per frame. The seat advances in table order, and a seat's
					// dealtCount never exceeds its handLength, so drawPlayerHand and
					// drawOpponentHands show the hands growing.
					dealRemaining--;
					dealSeat = game.orderOf(dealSeat);
					if (game.seats[dealSeat].dealtCount < game.seats[dealSeat].handLength) {
						game.seats[dealSeat].dealtCount++;
					}
					break;
				}
				// Dealing is finished once dealRemaining reaches zero.
				game.changeState((byte) 2);
				break;
			case 2:
			case 4:
			case 6:
				if (!game.actionPending) {
					game.nextTurn();
					// Phases 2, 4 and 6 give each seat one nextTurn, counting actions from 0 to playerCount
					// - 1, and then move on to phases 3, 5 and 7. The popup holds this sequence
					// where it is.
					if (game.actions < game.playerCount - 1) {
						game.actions++;
						break;
					}
					if (game.state == 2) {
						game.changeState((byte) 3);
					} else if (game.state == 4) {
						game.changeState((byte) 5);
					} else if (game.state == 6) {
						game.changeState((byte) 7);
					}
					game.actions = 0;
				}
				break;
			case 3:
			case 5:
			case 7:
				// Wraps at 4000 so the value never overflows. The tick also paces the cursor arrow
				// blink in drawPlayerHand.
				game.tick++;
				if (game.tick > 4000) {
					game.tick = 0;
				}
				if (!game.actionPending) {
					// Applies any pending move, then runs the end and wait checks, each only while
					// no popup is open.
					game.applyPending();
					game.tickEnd();
					game.tickWait();
				}
				break;
			default:
				break;
		}
		// A negative chatTimer disables chatter. Otherwise every 50 frames a random seat from 0 to
		// playerCount-1 shows a type-1 text.
		if (game.chatTimer >= 0) {
			game.chatTimer++;
			if (game.chatTimer >= 50) {
				game.chatTimer = 0;
				int seat = GraphicsUtil.nextRandom(game.playerCount);
				game.seats[seat].showText((byte) 1);
			}
		}
		// Text timers tick for opponent seats only, matching drawSpeech, which draws seats 1 and
		// 2.
		for (int i = 1; i < game.seats.length; i++) {
			game.seats[i].tickText();
		}
		if (!frozen) {
			game.updateSelection();
			return;
		}
		rightKeyLit = false;
		leftKeyLit = false;
	}

	// 切换状态
	public final void setState(byte newState) {
		startScreenFx();
		game.tick = 0;
		prevState = state;
		state = newState;
		switch (prevState) {
			case 0:
				releaseSplash();
				break;
			case 2:
				leaveMainMenu();
				break;
			case 3:
				leaveGame();
				break;
			case 4:
				leaveModeSelect();
				break;
			case 12:
				leaveTransition();
				break;
			case 13:
				leavePropMenu();
				break;
			case 14:
				leaveShop();
				break;
			case 16:
				leaveHelp();
				break;
			case 17:
				leaveAbout();
				break;
			case 21:
				leaveMap();
				break;
			case 23:
				leaveCg();
				break;
			case 25:
				leavePauseMenu();
				break;
			default:
				break;
		}
		switch (state) {
			case 0:
				return;
			case 2:
				enterMainMenu();
				return;
			case 3:
				enterGame();
				return;
			case 4:
				enterModeSelect();
				return;
			case 12:
				enterTransition();
				break;
			case 13:
				enterPropMenu();
				return;
			case 14:
				enterShop();
				return;
			case 16:
				enterHelp();
				return;
			case 17:
				enterAbout();
				return;
			case 19:
				return;
			case 21:
				enterMap();
				return;
			case 23:
				enterCg();
				return;
			case 25:
				enterPauseMenu();
				return;
			case 30:
				return;
			default:
				break;
		}
	}

	// 经过过场动画切换状态
	public final void transitionTo(byte target) {
		// Switches to the transition screen first so enterTransition loads animation 73. nextState
		// is assigned afterwards, which is still in time because updateTransition reads it on a
		// later paint.
		setState((byte) 12);
		if (target == 3) {
			// The table assets load on a background thread while the transition animation plays.
			// enterGame calls tableAnim, which is created in this load, so updateTransition waits
			// until the load has finished.
			loadGameResourcesAsync();
		}
		this.nextState = target;
	}

	/**
	 * Must be called once before the loop starts. It stores the table and display, enters the
	 * GameMenu state 20, shows the canvas and only then starts the frame thread.
	 */
	public final void start(GameTable game, Display display) {
		this.game = game;
		this.display = display;
		setState((byte) 20);
		// The logo's images are loaded before the canvas is shown, so its first paint has them.
		GameMenu.switchScreen(0, 2);
		this.display.setCurrent(this);
		new Thread(this).start();
	}

	/**
	 * loadSave runs first. Setting partnerChoice to 1 afterwards replaces any saved partner value.
	 */
	public final void init() {
		loadSave();
		partnerChoice = 1;
		loadCommonImages();
	}

	/**
	 * Loads the two table buttons and eight role-name images, rolename0 to rolename7, indexed by
	 * role. These images are never released.
	 */
	public final void loadCommonImages() {
		if (propsUsed == null) {
			propsUsed = new byte[8];
		}
		propBtn = GraphicsUtil.loadImage("propbtn");
		exitBtn = GraphicsUtil.loadImage("exitbtn");
		roleNameImages = new Image[8];
		for (int i = 0; i < 8; i++) {
			roleNameImages[i] = GraphicsUtil.loadImage("rolename" + i);
		}
	}

	// 按 loadList 加载动画
	public final void loadAnimations() {
		ResourceLoader.loadPartial("amn.bin", loadList);
		SpriteModel.setParts(ResourceLoader.parts);
		for (int i = 0; i < loadList.length; i++) {
			if (loadList[i] == 66) {
				winAnim = new AnimationPlayer();
				winAnim.startAnimation(ResourceLoader.models[66], 0);
			} else if (loadList[i] == 65) {
				modeAnim = new AnimationPlayer();
				modeAnim.startAnimation(ResourceLoader.models[65], modeIndex);
			} else if (loadList[i] == 67) {
				loseAnim = new AnimationPlayer();
				loseAnim.startAnimation(ResourceLoader.models[67], 0);
			} else if (loadList[i] == 64) {
				clearBannerAnim = new AnimationPlayer();
				clearBannerAnim.startAnimation(ResourceLoader.models[64], 0);
			} else if (loadList[i] == 68) {
				menuAnim = new AnimationPlayer();
				menuAnim.startAnimation(ResourceLoader.models[68], menuIndex);
			} else if (loadList[i] == 78) {
				clearFxAnim = new AnimationPlayer();
				clearFxAnim.startAnimation(ResourceLoader.models[78], 0);
			} else if (loadList[i] == 75) {
				idleAnim = new AnimationPlayer();
				idleAnim.startAnimation(ResourceLoader.models[75], 0);
			} else if (loadList[i] == 77) {
				propUseAnim = new AnimationPlayer();
				propUseAnim.startAnimation(ResourceLoader.models[77], 0);
			} else if (loadList[i] == 76) {
				propShopAnim = new AnimationPlayer();
				propShopAnim.startAnimation(ResourceLoader.models[76], 0);
			} else if (loadList[i] == 74) {
				walkerAnim = new AnimationPlayer();
				walkerAnim.startAnimation(ResourceLoader.models[74], 5);
			} else if (loadList[i] == 73) {
				transitionAnim = new AnimationPlayer();
				transitionAnim.startAnimation(ResourceLoader.models[73], 0);
			} else if (loadList[i] == 69) {
				effectAnim = new AnimationPlayer();
				effectAnim.startAnimation(ResourceLoader.models[69], 0);
			} else if (loadList[i] == 71) {
				stageMarkers = new AnimationPlayer[6];
				for (int j = 0; j < 6; j++) {
					stageMarkers[j] = new AnimationPlayer();
					stageMarkers[j].startAnimation(ResourceLoader.models[71], 0);
				}
			} else if (loadList[i] == 72) {
				mapBgAnim = new AnimationPlayer();
				mapBgAnim.startAnimation(ResourceLoader.models[72], 0);
			} else if (loadList[i] == 55) {
				portraitAnims[0] = new AnimationPlayer();
				portraitAnims[0].startAnimation(ResourceLoader.models[55], 0);
			} else if (loadList[i] == 56) {
				portraitAnims[1] = new AnimationPlayer();
				portraitAnims[1].startAnimation(ResourceLoader.models[56], 0);
			} else if (loadList[i] == 57) {
				portraitAnims[2] = new AnimationPlayer();
				portraitAnims[2].startAnimation(ResourceLoader.models[57], 0);
			} else if (loadList[i] == 58) {
				portraitAnims[3] = new AnimationPlayer();
				portraitAnims[3].startAnimation(ResourceLoader.models[58], 0);
			} else if (loadList[i] == 59) {
				portraitAnims[4] = new AnimationPlayer();
				portraitAnims[4].startAnimation(ResourceLoader.models[59], 0);
			} else if (loadList[i] == 60) {
				portraitAnims[5] = new AnimationPlayer();
				portraitAnims[5].startAnimation(ResourceLoader.models[60], 0);
			} else if (loadList[i] == 61) {
				portraitAnims[6] = new AnimationPlayer();
				portraitAnims[6].startAnimation(ResourceLoader.models[61], 0);
			} else if (loadList[i] == 70) {
				popupAnim = new AnimationPlayer();
				popupAnim.startAnimation(ResourceLoader.models[70], 0);
			} else if (loadList[i] == 63) {
				resultBgAnim = new AnimationPlayer();
				resultBgAnim.startAnimation(ResourceLoader.models[63], 2);
			} else if (loadList[i] == 62) {
				tableAnim = new AnimationPlayer();
				tableAnim.startAnimation(ResourceLoader.models[62], 0);
			} else {
				System.out.println(loadList[i] + "\u52a0\u8f7d\u51fa\u9519!\u52a8\u753b\u4e0d\u5b58\u5728!");
			}
		}
	}

	public final void loadGameResourcesAsync() {
		// loading is set before the thread starts, so updateTransition cannot see false before the
		// load has begun.
		loading = true;
		new Thread() {
			public final void run() {
				loadGameResources();
				loading = false;
			}
		}.start();
	}

	/**
	 * Loads the table images, then card models 0 to 54, then the table animations listed below. Id
	 * 62 creates tableAnim, which enterGame needs.
	 */
	public final void loadGameResources() {
		leftNumImage = GraphicsUtil.loadImage("leftnum");
		wordImage = GraphicsUtil.loadImage("word");
		lordImage = GraphicsUtil.loadImage("ui_lord");
		selectArrow1 = GraphicsUtil.loadImage("else_arrow_1");
		selectArrow2 = GraphicsUtil.loadImage("else_arrow_2");
		cardBack = GraphicsUtil.loadImage("card_back");
		anteImage = GraphicsUtil.loadImage("ante");
		resultNumber = GraphicsUtil.loadImage("resultnumber");
		allAnimIds = new int[55];
		for (int i = 0; i < 55; i++) {
			allAnimIds[i] = i;
		}
		ResourceLoader.loadPartial("amn.bin", allAnimIds);
		SpriteModel.setParts(ResourceLoader.parts);
		cardAnim = new AnimationPlayer();
		loadList = new int[]{62, 75, 63, 64, 77, 66, 67, 69, 70, 78};
		loadAnimations();
	}

	/**
	 * Besides recording the key, state 20 forwards the raw key code to GameMenu. The sign is
	 * dropped before mapping, so negative codes map like positive ones.
	 */
	public final void keyPressed(int keyCode) {
		// On the menu screens (state 20), keys also go to GameMenu. The mask is still recorded so
		// Input stays consistent.
		if (state == 20) {
			GameMenu.setPendingAction(keyCode);
		}
		// Keys are held as bits. Each press sets its mask bit, and keyReleased clears it.
		Input.keys |= Input.toMask(Math.abs(keyCode));
	}

	public final void keyReleased(int keyCode) {
		Input.keys &= ~Input.toMask(Math.abs(keyCode));
	}

	/**
	 * Blits last frame's buffer to the screen, clears the buffer, then runs the current state's
	 * update and draw into it.
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(backBuffer, 0, 0, 0);
		backGraphics.setColor(0);
		backGraphics.fillRect(0, 0, 240, 320);
		// The pause overlay replaces all state logic, so no state advances while paused.
		if (paused) {
			if (Input.pressed(16384)) {
				paused = false;
			}
			GraphicsUtil.drawOutlinedText(backGraphics, "\u6e38\u620f\u5df2\u6682\u505c", 120, 120, 0, 16776960, 17);
			GraphicsUtil.drawOutlinedText(backGraphics, "\u8bf7\u63095\u952e\u7ee7\u7eed", 120, 120 + GraphicsUtil.lineHeight + 10, 0, 16776960, 17);
			return;
		}
		// Each draw call is guarded by a second state check. An update that calls setState has
		// already run the old state's leave method, which may have released the images that draw
		// needs.
		switch (state) {
			case 0:
				updateSplash();
				if (state == 0) {
					drawSplash();
				}
				break;
			case 2:
				updateMainMenu();
				if (state == 2) {
					drawMainMenu();
				}
				break;
			case 3:
				updateGameInput();
				if (state == 3) {
					drawGame();
				}
				break;
			case 4:
				updateModeSelect();
				if (state == 4) {
					drawModeSelect();
				}
				break;
			case 12:
				updateTransition();
				if (state == 12) {
					drawTransition();
				}
				break;
			case 13:
				updatePropMenu();
				if (state == 13) {
					drawPropMenu();
				}
				break;
			case 14:
				updateShop();
				if (state == 14) {
					drawShop();
				}
				break;
			case 16:
				updateHelp();
				if (state == 16) {
					drawHelp();
				}
				break;
			case 17:
				updateAbout();
				if (state == 17) {
					drawAbout();
				}
				break;
			case 19:
				updateExitConfirm();
				if (state == 19) {
					drawExitConfirm();
				}
				break;
			case 20:
				// Menu state 20 is painted by GameMenu directly onto the screen's Graphics rather
				// than the back buffer.
				GameMenu.paint(graphics);
				break;
			case 21:
				updateMap();
				if (state == 21) {
					drawMap();
				}
				break;
			case 22:
				updateIntro();
				if (state == 22) {
					drawIntro();
				}
				break;
			case 23:
				updateCg();
				if (state == 23) {
					drawCg();
				}
				break;
			case 24:
				updateEnding();
				if (state == 24) {
					drawEnding();
				}
				break;
			case 25:
				updatePauseMenu();
				if (state == 25) {
					drawPauseMenu();
				}
				break;
			case 30:
				if (30 == state) {
					drawBlank(graphics);
				}
				break;
			default:
				break;
		}
		// The popup is drawn in any state while game.actionPending is set, on top of the state's
		// own drawing.
		if (game.actionPending) {
			drawPopup();
		}
		// Drawn last so the transition stripes cover everything else.
		drawScreenFx();
	}

	private void drawBlank(Graphics graphics) {
		GraphicsUtil.clearScreen(graphics, 0);
	}

	/**
	 * Shows the first image for up to 20 frames and the second up to frame 40. A missing image
	 * skips its phase, and with both missing the splash leaves for the main menu at once.
	 */
	private void updateSplash() {
		splashTick++;
		if (splashFirst != null && splashTick < 20) {
			if (splashCurrent != splashFirst) {
				splashCurrent = splashFirst;
				return;
			}
		} else if (splashSecond != null && splashTick < 40) {
			if (splashCurrent != splashSecond) {
				splashCurrent = splashSecond;
				return;
			}
		} else {
			setState((byte) 2);
		}
	}

	private void drawSplash() {
		GraphicsUtil.clearScreen(backGraphics, 16777215);
		if (splashCurrent != null) {
			GraphicsUtil.drawImageIfPresent(backGraphics, splashCurrent, 120, 160, 3);
		}
	}

	private void releaseSplash() {
		splashCurrent = null;
		splashFirst = null;
		splashSecond = null;
	}

	/**
	 * Runs on every entry into state 3, including returns from the pause and item menus, so images
	 * are reloaded each time. In free play the table frame is picked again at random from 0 or 1.
	 * Stage mode uses stageTables[currentStage].
	 */
	private void enterGame() {
		if (game.gameType == 1) {
			tableAnim.setFrame(stageTables[currentStage]);
		} else {
			tableAnim.setFrame(GraphicsUtil.nextRandom(2));
		}
		showScore = GraphicsUtil.loadImage("showscore");
		speechBubble = GraphicsUtil.loadImage("duihua");
		cardCountImage = GraphicsUtil.loadImage("zhang");
		softKeyImage = GraphicsUtil.loadImage("gc");
		tickerOffset = 0;
		numberImage = GraphicsUtil.loadImage("number");
	}

	/**
	 * Releases only the images loaded by enterGame. The table animations from loadGameResources
	 * stay loaded.
	 */
	private void leaveGame() {
		speechBubble = null;
		showScore = null;
		cardCountImage = null;
		softKeyImage = null;
		numberImage = null;
	}

	/**
	 * Later draws overlap earlier ones: table, score, buttons, cards, opponents, hand, bids, lord
	 * mark and played cards, then soft keys, speech, effects and the result table last.
	 */
	private void drawGame() {
		tableAnim.paintAt(backGraphics, 120, 160, false);
		GraphicsUtil.drawImageIfPresent(backGraphics, showScore, 108, 34, 3);
		GraphicsUtil.drawImageIfPresent(backGraphics, propBtn, 240, 320, 40);
		GraphicsUtil.drawImageIfPresent(backGraphics, exitBtn, 0, 320, 36);
		drawScores();
		drawBottomCards();
		drawOpponentHands();
		drawTicker();
		for (int i = 1; i < game.playerCount; i++) {
			game.seats[i].draw(backGraphics);
		}
		drawPlayerHand();
		switch (game.state) {
			case 3:
				if (!game.declared && game.currentSeat == 0) {
					// Bid buttons appear only in phase 3, before anyone has declared, while seat 0
					// is acting.
					drawBidOptions();
				}
				break;
			default:
				break;
		}
		drawLordMark();
		drawPlayedCards();
		// softKeyImage is split into four horizontal quarters: unlit left, unlit right, lit left
		// and lit right. For a 40 px image, the unlit right strip starts at y 9 with height 8, and
		// the lit right strip starts at y 30 with height 11.
		if (rightKeyLit) {
			GraphicsUtil.drawRegion(backGraphics, softKeyImage, 0, softKeyImage.getHeight() / 2 + softKeyImage.getHeight() / 4,
					softKeyImage.getWidth(), softKeyImage.getHeight() / 4 + 1, 0, 160, 307, 3);
		} else {
			GraphicsUtil.drawRegion(backGraphics, softKeyImage, 0, softKeyImage.getHeight() / 4 - 1, softKeyImage.getWidth(),
					softKeyImage.getHeight() / 4 - 2, 0, 160, 307, 3);
		}
		if (leftKeyLit) {
			GraphicsUtil.drawRegion(backGraphics, softKeyImage, 0, softKeyImage.getHeight() / 2 - 2, softKeyImage.getWidth(),
					softKeyImage.getHeight() / 4 + 2, 0, 80, 307, 3);
		} else {
			GraphicsUtil.drawRegion(backGraphics, softKeyImage, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() / 4 - 2, 0,
					80, 307, 3);
		}
		backGraphics.setFont(GraphicsUtil.font);
		for (int i = 1; i < game.seats.length; i++) {
			if (game.seats[i].text != null) {
				drawSpeech(i, game.seats[i].text, game.seats[i].lastMessage);
			}
		}
		// Plays effectAnim once and clears game.roundOver when it completes.
		if (game.roundOver) {
			effectAnim.paintAt(backGraphics, 120, 160, false);
			if (effectAnim.isComplete()) {
				game.roundOver = false;
			}
		}
		// While an item is pending, its animation plays, and updateGameInput ignores keys until
		// drawPropEffect clears pendingProp.
		if (pendingProp >= 0) {
			drawPropEffect();
		}
		if (game.scored) {
			resultDelay++;
			if (resultDelay >= 10) {
				drawResult();
			}
		}
	}

	// 滚动提示
	private void drawTicker() {
		backGraphics.setClip(53, 108, 134, 24);
		int width = "#\u952e\u63d0\u793a\u51fa\u724c,*\u952e\u653e\u5f03\u6240\u6709\u5df2\u9009\u724c,0\u952e\u6539\u53d8\u724c\u578b"
				.length() * GraphicsUtil.charWidth;
		if (tickerOffset < -width - 134) {
			tickerOffset = 0;
		}
		GraphicsUtil.drawOutlinedText(backGraphics,
				"#\u952e\u63d0\u793a\u51fa\u724c,*\u952e\u653e\u5f03\u6240\u6709\u5df2\u9009\u724c,0\u952e\u6539\u53d8\u724c\u578b",
				187 + (tickerOffset -= 2), 108, 16777215, 21879, 20);
		// Restores the full clip so later drawing is not cut off.
		backGraphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Card values start at 1 and select model card-1, so cards use the models loaded by
	 * loadGameResources. Action 0 draws a face in the hand, 1 a selected face and 2 a played card.
	 */
	private void drawCard(int card, int x, int y, int action) {
		cardAnim.startAnimation(ResourceLoader.models[card - 1], action);
		cardAnim.paintAt(backGraphics, x, y, false);
	}

	/**
	 * Draws the popup frame and the text for the current action. Actions 4 and 5 count popupTicks
	 * on each paint and close the popup themselves after 11 frames.
	 */
	private void drawPopup() {
		popupAnim.paintAt(backGraphics, 120, 180, false);
		switch (game.action) {
			case 2:
			case 3:
				// Actions 2 and 3 share one question and stay open until the confirm key runs
				// executeAction.
				GraphicsUtil.drawOutlinedText(backGraphics, "\u4f7f\u7528\u5b9d\u77f3\uff1f", 120, 180, 16777215, 0, 17);
				return;
			case 4:
				GraphicsUtil.drawOutlinedText(backGraphics, game.popupText, 120, 170, 16777215, 0, 17);
				game.popupTicks++;
				// Types 4 and 5 close by themselves after 11 frames. Types 2 and 3 stay open until
				// handlePopupKeys runs executeAction.
				if (game.popupTicks > 10) {
					game.popupTicks = 0;
					game.actionPending = false;
					return;
				}
				break;
			case 5:
				{
					String[] lines = GraphicsUtil.wrapText(game.popupText, GraphicsUtil.font, 90);
					GraphicsUtil.drawOutlinedText(backGraphics, lines[0], 75, 142, 16777215, 0, 0);
					GraphicsUtil.drawOutlinedText(backGraphics, lines[1], 75, 162, 16777215, 0, 0);
					game.popupTicks++;
					if (game.popupTicks > 10) {
						game.popupTicks = 0;
						game.actionPending = false;
					}
					break;
				}
			default:
				break;
		}
	}

	/**
	 * Right-aligned numbers at x 126: openCount, then multiplier, then seat 0's score.
	 */
	private void drawScores() {
		GraphicsUtil.drawNumber(backGraphics, numberImage, game.openCount, 126, 16, 8, 0, 17, false);
		GraphicsUtil.drawNumber(backGraphics, numberImage, game.multiplier, 126, 30, 8, 0, 17, false);
		GraphicsUtil.drawNumber(backGraphics, numberImage, game.seats[0].score, 126, 43, 8, -1, 17, false);
	}

	// 底牌
	private void drawBottomCards() {
		switch (game.state) {
			case 1:
			case 2:
			case 3:
				GraphicsUtil.drawImageIfPresent(backGraphics, cardBack, 90, 68, 0);
				return;
			case 4:
			case 5:
			case 6:
			case 7:
				for (int i = 0; i < game.kitty.length; i++) {
					drawCard(game.kitty[i], 90 + 16 * i, 68, 0);
				}
				break;
			default:
				break;
		}
	}

	// 对手说话气泡
	private void drawSpeech(int seat, String text, int type) {
		switch (seat) {
			case 1:
				{
					backGraphics.drawRegion(speechBubble, 0, 0, speechBubble.getWidth(), speechBubble.getHeight(), 2, 120, 120, 3);
					if (type > 0) {
						String[] lines = GraphicsUtil.wrapText(text, GraphicsUtil.font, 140);
						for (int i = 0; i < lines.length; i++) {
							GraphicsUtil.drawText(backGraphics, lines[i], 60, 108 + i * 22, 20, 9778443);
						}
						return;
					}
					GraphicsUtil.drawOutlinedText(backGraphics, text, 145, 130, 16777215, 0, 36);
					return;
				}
			case 2:
				{
					backGraphics.drawRegion(speechBubble, 0, 0, speechBubble.getWidth(), speechBubble.getHeight(), 0, 120, 120, 3);
					if (type > 0) {
						String[] lines = GraphicsUtil.wrapText(text, GraphicsUtil.font, 140);
						for (int i = 0; i < lines.length; i++) {
							GraphicsUtil.drawText(backGraphics, lines[i], 60, 108 + i * 22, 20, 9778443);
						}
						return;
					}
					GraphicsUtil.drawOutlinedText(backGraphics, text, 80, 130, 16777215, 0, 36);
					break;
				}
			default:
				break;
		}
	}

	// 结算表
	private void drawResultRows(int rows) {
		for (int row = 0; row < rows; row++) {
			if (row == 0) {
				GraphicsUtil.drawImageIfPresent(backGraphics, roleNameImages[6], 22, 148 + row * 23, 20);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.openCount, 82, 150 + row * 23, 7, 0, 2, false);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.multiplier, 120, 150 + row * 23, 7, 0, 2, false);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.seats[row].scoreChange, 156, 150 + row * 23, 7, 0, 2, true);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.seats[row].score, 193, 150 + row * 23, 7, 0, 2, false);
			} else {
				GraphicsUtil.drawImageIfPresent(backGraphics, roleNameImages[game.seats[row].persona], 22, 148 + row * 23, 20);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.openCount, 82, 150 + row * 23, 7, 0, 2, false);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.multiplier, 120, 150 + row * 23, 7, 0, 2, false);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.seats[row].scoreChange, 156, 150 + row * 23, 7, 0, 2, true);
				GraphicsUtil.drawNumber(backGraphics, resultNumber, game.seats[row].score, 193, 150 + row * 23, 7, 0, 2, false);
			}
		}
	}

	/**
	 * On the first call, resultRows moves from -1 to 0 and decides between playing the outcome
	 * animation and marking the result done straight away. Rows then appear one per frame. When
	 * game.gameOver is set, the clear banner plays first and clearFxAnim afterwards.
	 */
	private void drawResult() {
		if (resultRows == -1) {
			resultRows = 0;
			if (!game.gameOver) {
				outcomePlaying = true;
			} else {
				resultDone = true;
			}
		}
		resultBgAnim.paintAt(backGraphics, 120, 160, false);
		if (resultRows >= 0) {
			resultRows++;
			if (resultRows >= game.playerCount) {
				resultRows = game.playerCount;
			}
			drawResultRows(resultRows);
		}
		if (outcomePlaying) {
			// An outcome of 0 for seat 0 plays the win animation. Any other value plays the lose
			// animation.
			if (game.seats[0].outcome == 0) {
				winAnim.paintAt(backGraphics, 120, 160, false);
				if (winAnim.isComplete()) {
					outcomePlaying = false;
					resultDone = true;
				}
			} else {
				loseAnim.paintAt(backGraphics, 120, 160, false);
				if (loseAnim.isComplete()) {
					outcomePlaying = false;
					resultDone = true;
				}
			}
		}
		if (game.gameOver) {
			if (!clearBannerAnim.isComplete()) {
				clearBannerAnim.paintWithOffsets(backGraphics, 120, 270, false, null);
				return;
			}
			if (!clearFxAnim.isComplete()) {
				clearFxAnim.paintAt(backGraphics, 120, 160, false);
			}
		}
	}

	/**
	 * Applies the item only when its animation completes, then clears pendingProp, which also
	 * unblocks input at the table.
	 */
	private void drawPropEffect() {
		propUseAnim.paintAt(backGraphics, 120, 160, false);
		if (propUseAnim.isComplete()) {
			game.useItem(pendingProp);
			pendingProp = -1;
		}
	}

	private void enterHelp() {
		helpPage = 0;
		helpLines = GraphicsUtil.wrapText(helpText, smallFont, 170);
		// Ceiling division by 7 lines per page: 15 lines give (14/7)+1 = 3 pages, and 0 lines give
		// 0+1 = 1 page, so paging always has a first page.
		helpPageCount = (helpLines.length - 1) / 7 + 1;
		pageArrow = GraphicsUtil.loadImage("pagearrow");
		helpBg = GraphicsUtil.loadImage("helpbg");
		backBtn = GraphicsUtil.loadImage("backbtn");
		helpImage = GraphicsUtil.loadImage("help");
	}

	private void leaveHelp() {
		helpLines = null;
		pageArrow = null;
		backBtn = null;
		helpBg = null;
		helpImage = null;
	}

	/**
	 * Masks 4 and 8 step pages within 0 to helpPageCount-1. Back returns to prevState, so help
	 * serves both the main menu and the pause menu.
	 */
	private void updateHelp() {
		if (Input.pressed(4)) {
			helpPage--;
			if (helpPage < 0) {
				helpPage = 0;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8)) {
			helpPage++;
			if (helpPage >= helpPageCount) {
				helpPage = (byte) (helpPageCount - 1);
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			setState(prevState);
			Input.clear();
		}
	}

	private void drawHelp() {
		GraphicsUtil.drawImageIfPresent(backGraphics, helpBg, 120, 154, 3);
		String pageText = (helpPage + 1) + "/" + helpPageCount;
		GraphicsUtil.drawText(backGraphics, pageText, 120, 258, 17, 4915330);
		// pageArrow holds two 7 by 14 halves side by side. The left half is drawn at x 138 and the
		// right half at x 95.
		GraphicsUtil.drawClippedImage(backGraphics, pageArrow, 138, 260, 0, 0, 7, 14);
		GraphicsUtil.drawClippedImage(backGraphics, pageArrow, 95, 260, 7, 0, 7, 14);
		for (int i = 0; i < 7; i++) {
			if (helpLines.length > helpPage * 7 + i) {
				GraphicsUtil.drawText(backGraphics, helpLines[helpPage * 7 + i], 42, 85 + 22 * i, 0, 9118976);
			}
		}
		GraphicsUtil.drawImageIfPresent(backGraphics, helpImage, 120, 50, 3);
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 240, 320, 40);
	}

	private void enterAbout() {
		helpPage = 0;
		pageArrow = GraphicsUtil.loadImage("pagearrow");
		helpBg = GraphicsUtil.loadImage("helpbg");
		aboutImage = GraphicsUtil.loadImage("about");
		backBtn = GraphicsUtil.loadImage("backbtn");
		// Wraps the static about text on every entry. The page count uses the same ceiling
		// division as help, with aboutLinesPerPage lines per page.
		aboutPageLines = GraphicsUtil.wrapText(aboutText, smallFont, aboutWidth);
		aboutPageCount = (aboutPageLines.length - 1) / aboutLinesPerPage + 1;
	}

	private void leaveAbout() {
		pageArrow = null;
		helpBg = null;
		aboutImage = null;
		backBtn = null;
	}

	/**
	 * Pages are clamped at both ends. Back always goes to the main menu, since only the main menu
	 * opens this screen.
	 */
	private void updateAbout() {
		if (Input.pressed(4)) {
			helpPage--;
			if (helpPage < 0) {
				helpPage = 0;
				return;
			}
		} else if (Input.pressed(8)) {
			helpPage++;
			if (helpPage >= aboutPageCount) {
				helpPage = (byte) (aboutPageCount - 1);
				return;
			}
		} else if (Input.pressed(8192)) {
			setState((byte) 2);
		}
	}

	private void drawAbout() {
		GraphicsUtil.drawImageIfPresent(backGraphics, helpBg, 120, 154, 3);
		GraphicsUtil.drawClippedImage(backGraphics, pageArrow, 138, 260, 0, 0, 7, 14);
		GraphicsUtil.drawClippedImage(backGraphics, pageArrow, 95, 260, 7, 0, 7, 14);
		String pageText = (helpPage + 1) + "/" + aboutPageCount;
		GraphicsUtil.drawText(backGraphics, pageText, 120, 258, 17, 4915330);
		for (int i = 0; i < aboutLinesPerPage; i++) {
			if (aboutPageLines.length > helpPage * aboutLinesPerPage + i) {
				GraphicsUtil.drawText(backGraphics, aboutPageLines[helpPage * aboutLinesPerPage + i], 36, 80 + 22 * i, 0, 4915330);
			}
		}
		GraphicsUtil.drawImageIfPresent(backGraphics, aboutImage, 120, 50, 3);
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 240, 320, 40);
	}

	private void updateExitConfirm() {
		// Confirm exits the midlet, and back returns to the main menu.
		if (Input.pressed(20480)) {
			CMidlet.instance.exit();
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			setState((byte) 2);
			Input.clear();
		}
	}

	private void drawExitConfirm() {
		GraphicsUtil.clearScreen(backGraphics, 0);
		GraphicsUtil.drawOutlinedText(backGraphics, "\u786e\u5b9a\u9000\u51fa\uff1f", 120, 120, 16777215, 0, 17);
		GraphicsUtil.drawOutlinedText(backGraphics, "\u786e\u5b9a", 2, 320, 16777215, 0, 36);
		GraphicsUtil.drawOutlinedText(backGraphics, "\u8fd4\u56de", 238, 320, 16777215, 0, 40);
	}

	/**
	 * Shows the ending text for 101 frames, then returns to the main menu through the transition
	 * screen.
	 */
	private void updateEnding() {
		game.tick++;
		if (game.tick > 100) {
			transitionTo((byte) 2);
		}
	}

	private void drawEnding() {
		drawEndingText();
	}

	// 地图选关
	private void updateMap() {
		// Map input. Without a dialog open, masks 4/1 and 8/2 move the stage cursor and confirm
		// opens that stage's dialog. With a dialog open, confirm reveals or advances lines and
		// mask 16 skips straight to the table.
		mapTick++;
		if (mapTick > 3000) {
			mapTick = 0;
		}
		if (Input.pressed(4) || Input.pressed(1)) {
			if (!inDialog) {
				if (selectedStage > 0) {
					selectedStage--;
					game.tick = 0;
				} else if (maxStage >= 1) {
					selectedStage = maxStage;
				}
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8) || Input.pressed(2)) {
			if (!inDialog) {
				if (selectedStage < maxStage) {
					selectedStage++;
					game.tick = 0;
				} else {
					selectedStage = 0;
				}
			}
			Input.clear();
			return;
		}
		if (Input.pressed(20480)) {
			if (!inDialog) {
				currentStage = selectedStage;
				loadDialog(currentStage);
				inDialog = true;
				lineDone = false;
				charIndex = 0;
			} else if (!lineDone) {
				// The first confirm on a typing line reveals the whole line. The next one
				// advances.
				lineDone = true;
			} else {
				if (lineIndex < dialogLines[dialogIndex].length - 5) {
					lineIndex++;
				} else if (dialogIndex < dialogLines.length - 1) {
					dialogIndex++;
					lineIndex = 0;
				} else {
					transitionTo((byte) 3);
				}
				lineDone = false;
				charIndex = 0;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			// Back leaves for mode select only when no dialog is open.
			if (!inDialog) {
				setState((byte) 4);
			}
			Input.clear();
			return;
		}
		if (Input.pressed(16)) {
			if (inDialog) {
				transitionTo((byte) 3);
			}
			Input.clear();
		}
	}

	private void enterMap() {
		inDialog = false;
		loadList = new int[]{55, 56, 57, 58, 59, 60, 61, 71, 72};
		// The seven portrait slots must exist before loadAnimations fills them from ids 55 to 61.
		portraitAnims = new AnimationPlayer[7];
		loadAnimations();
		mapArrow = GraphicsUtil.loadImage("maparrow");
		iconImage = GraphicsUtil.loadImage("icon");
		mapNameFrame = GraphicsUtil.loadImage("mapnameframe");
		dialogBtn = GraphicsUtil.loadImage("dialogbtn");
		mapTick = 0;
		backBtn = GraphicsUtil.loadImage("backbtn");
		confirmBtn = GraphicsUtil.loadImage("confirmbtn");
		nameImage = GraphicsUtil.loadImage("name");
		dialogBox = GraphicsUtil.loadImage("duihuakuang");
	}

	private void leaveMap() {
		// Releases the same model ids that enterMap loaded, then drops the map images.
		unloadList = new int[]{55, 56, 57, 58, 59, 60, 61, 71, 72};
		ResourceLoader.unloadUnused(unloadList);
		nameImage = null;
		mapArrow = null;
		iconImage = null;
		mapNameFrame = null;
		dialogBtn = null;
		backBtn = null;
		confirmBtn = null;
		dialogBox = null;
	}

	/**
	 * Draws the map background and one marker per stage, then the bobbing arrow, the timed name
	 * banner and the buttons. When a dialog is open it adds a typed-out dialog box with portrait,
	 * name and text.
	 */
	private void drawMap() {
		mapBgAnim.paintAt(backGraphics, 120, 160, false);
		for (int i = 0; i < stageNames.length; i++) {
			// Frame 2 marks stages before maxStage, frame 1 the furthest reached stage, and frame
			// 0 the stages beyond it.
			if (i < maxStage) {
				if (stageMarkers[i].frame != 2) {
					stageMarkers[i].frame = 2;
				}
				stageMarkers[i].paintAt(backGraphics, stagePos[i][0], stagePos[i][1], false);
			} else if (i == maxStage) {
				if (stageMarkers[i].frame != 1) {
					stageMarkers[i].frame = 1;
				}
				stageMarkers[i].paintAt(backGraphics, stagePos[i][0], stagePos[i][1], false);
			} else {
				if (stageMarkers[i].frame != 0) {
					stageMarkers[i].frame = 0;
				}
				stageMarkers[i].paintAt(backGraphics, stagePos[i][0], stagePos[i][1], false);
			}
		}
		// The arrow sits 5 px higher on two of every eight ticks, which gives a bob.
		if (game.tick % 8 != 0 && game.tick % 8 != 1) {
			GraphicsUtil.drawImageIfPresent(backGraphics, mapArrow, stagePos[selectedStage][0] + 6, stagePos[selectedStage][1] - 15, 33);
		} else {
			GraphicsUtil.drawImageIfPresent(backGraphics, mapArrow, stagePos[selectedStage][0] + 6, stagePos[selectedStage][1] - 20, 33);
		}
		if (mapTick <= 15) {
			GraphicsUtil.drawImageIfPresent(backGraphics, mapNameFrame, 65, 30, 3);
			GraphicsUtil.drawOutlinedText(backGraphics, stageNames[selectedStage], 65, 25, 16767554, 9778443, 0);
			GraphicsUtil.drawImageIfPresent(backGraphics, iconImage, 60, 30, 10);
		}
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 240, 320, 40);
		GraphicsUtil.drawImageIfPresent(backGraphics, confirmBtn, 0, 320, 36);
		if (inDialog) {
			GraphicsUtil.drawOutlinedText(backGraphics, "0\u952e\u8df3\u8fc7\u5267\u60c5\u5bf9\u8bdd", 4, 4, 16767554, 9778443, 0);
			try {
				// 对白格式：[显示头像][头像][左右][名字][台词...]
				byte showPortrait = Byte.parseByte(dialogLines[dialogIndex][0]);
				byte portrait = Byte.parseByte(dialogLines[dialogIndex][1]);
				byte side = Byte.parseByte(dialogLines[dialogIndex][2]);
				String name = dialogLines[dialogIndex][3];
				String line = dialogLines[dialogIndex][4 + lineIndex];
				// Side 0 puts the portrait on the left at x 70. Any other value puts it mirrored
				// on the right at x 160, with the name plate on the opposite side.
				if (side == 0) {
					GraphicsUtil.drawImageIfPresent(backGraphics, dialogBox, 120, 274, 3);
					if (showPortrait != 0) {
						portraitAnims[portrait].paintAt(backGraphics, 70, 232, false);
					}
					GraphicsUtil.drawImageIfPresent(backGraphics, nameImage, 124, 230, 36);
					GraphicsUtil.drawOutlinedText(backGraphics, name, 180, 211, 278884, 16447842, 17);
				} else {
					GraphicsUtil.drawImageIfPresent(backGraphics, dialogBox, 120, 274, 3);
					if (showPortrait != 0) {
						portraitAnims[portrait].paintAt(backGraphics, 160, 232, true);
					}
					GraphicsUtil.drawImageIfPresent(backGraphics, nameImage, 116, 230, 40);
					GraphicsUtil.drawOutlinedText(backGraphics, name, 60, 211, 278884, 16447842, 17);
				}
				String shown = line;
				if (!lineDone) {
					// Typewriter effect: one more character per frame, and lineDone is set once
					// the whole line is visible.
					shown = line.substring(0, charIndex + 1);
					charIndex++;
					if (charIndex >= line.length()) {
						lineDone = true;
					}
				}
				String[] lines = GraphicsUtil.wrapText(shown, GraphicsUtil.font, 200);
				for (int i = 0; i < lines.length; i++) {
					GraphicsUtil.drawOutlinedText(backGraphics, lines[i], 20, 240 + 20 * i, 278884, 16447842, 0);
				}
				GraphicsUtil.drawImageIfPresent(backGraphics, dialogBtn, 220, 308, 3);
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	private void leavePauseMenu() {
		setupBars = null;
		confirmBtn = null;
	}

	/**
	 * Masks 1 and 2 move and wrap through the three items. Mask 16384 or 20480 picks one: resume
	 * returns to the table, help opens help, and the last item goes to the main menu.
	 */
	private void updatePauseMenu() {
		if (Input.pressed(1)) {
			if (pauseIndex > 0) {
				pauseIndex--;
			} else {
				pauseIndex = pauseItems.length - 1;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(2)) {
			if (pauseIndex < pauseItems.length - 1) {
				pauseIndex++;
			} else {
				pauseIndex = 0;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(16384) || Input.pressed(20480)) {
			switch (pauseIndex) {
				case 0:
					setState((byte) 3);
					break;
				case 1:
					setState((byte) 16);
					break;
				case 2:
					setState((byte) 2);
					break;
				default:
					break;
			}
			Input.clear();
		}
	}

	private void enterPauseMenu() {
		if (prevState == 3) {
			pauseIndex = 0;
		}
		setupBars = new Image[2];
		for (int i = 0; i < setupBars.length; i++) {
			setupBars[i] = GraphicsUtil.loadImage("setupbar" + i);
		}
		confirmBtn = GraphicsUtil.loadImage("confirmbtn");
	}

	/**
	 * The selected item gets bar image 0 and the others bar 1, with items 40 px apart from y 80.
	 */
	private void drawPauseMenu() {
		GraphicsUtil.clearScreen(backGraphics, 0);
		for (int i = 0; i < pauseItems.length; i++) {
			if (i == pauseIndex) {
				GraphicsUtil.drawImageIfPresent(backGraphics, setupBars[0], 120, 80 + i * 40, 3);
			} else {
				GraphicsUtil.drawImageIfPresent(backGraphics, setupBars[1], 120, 80 + i * 40, 3);
			}
			GraphicsUtil.drawOutlinedText(backGraphics, pauseItems[i], 120, 71 + i * 40, 16777215, 0, 17);
		}
		GraphicsUtil.drawImageIfPresent(backGraphics, confirmBtn, 0, 320, 36);
	}

	/**
	 * Loads the menu animation and the shop animation (76) only when coverImage is null, so
	 * returning from help, about, the shop or GameMenu reuses the loaded assets.
	 */
	private void enterMainMenu() {
		if (coverImage == null) {
			menuIndex = 0;
			loadList = new int[]{68, 76};
			loadAnimations();
			coverImage = GraphicsUtil.loadImage("fengmian");
		}
	}

	/**
	 * Releases the menu assets only when leaving for mode select. Other destinations keep
	 * coverImage and model 76, which the shop draws with.
	 */
	private void leaveMainMenu() {
		if (state == 4) {
			unloadList = new int[]{68, 76};
			ResourceLoader.unloadUnused(unloadList);
			coverImage = null;
		}
	}

	/**
	 * Entry 1 is skipped in both directions: moving back from 2 lands on 0, and moving back from 0
	 * wraps to 6. Confirm uses mask 16384 only.
	 */
	private void updateMainMenu() {
		// 菜单项1被跳过
		if (Input.pressed(4)) {
			menuIndex--;
			if (menuIndex == 1) {
				menuIndex--;
			}
			if (menuIndex < 0) {
				menuIndex = (byte) (menuCount - 1);
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8)) {
			menuIndex++;
			if (menuIndex == 1) {
				menuIndex++;
			}
			if (menuIndex > menuCount - 1) {
				menuIndex = 0;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(16384)) {
			if (menuIndex == 0) {
				transitionTo((byte) 3);
				return;
			}
			if (menuIndex == 1) {
				if (lastMode == 0) {
					game.gameType = 2;
					if (roleChoice == -1) {
						roleChoice = 6;
						partnerChoice = 1;
					}
					game.partner = partnerChoice;
					transitionTo((byte) 3);
					return;
				}
			} else {
				if (menuIndex == 2) {
					// Entries 2 and 6 hand the screen to GameMenu with different screen codes.
					setState((byte) 20);
					GameMenu.switchScreen(8, 2);
					return;
				}
				if (menuIndex == 3) {
					setState((byte) 16);
					return;
				}
				if (menuIndex == 4) {
					setState((byte) 17);
					return;
				}
				if (menuIndex == 5) {
					setState((byte) 14);
					return;
				}
				if (menuIndex == 6) {
					setState((byte) 20);
					GameMenu.switchScreen(3, 2);
				}
			}
		}
	}

	private void drawMainMenu() {
		GraphicsUtil.drawImageIfPresent(backGraphics, coverImage, 0, 0, 0);
		// Entry 2's label uses a different outline colour from the others.
		if (menuIndex == 2) {
			GraphicsUtil.drawOutlinedText(backGraphics, menuItems[menuIndex], 120, 296, 255, 16711680, 17);
			return;
		}
		GraphicsUtil.drawOutlinedText(backGraphics, menuItems[menuIndex], 120, 296, 255, 65535, 17);
	}

	private void enterModeSelect() {
		modeIndex = 0;
		loadList = new int[]{65};
		loadAnimations();
		backBtn = GraphicsUtil.loadImage("backbtn");
		confirmBtn = GraphicsUtil.loadImage("confirmbtn");
	}

	private void leaveModeSelect() {
		unloadList = new int[]{65};
		ResourceLoader.unloadUnused(unloadList);
		backBtn = null;
		confirmBtn = null;
	}

	/**
	 * Masks 1 and 2 cycle modeIndex through 0 to 2 and show the matching modeAnim frame. Confirm
	 * (20480) starts the chosen mode, and back returns to the main menu.
	 */
	private void updateModeSelect() {
		if (Input.pressed(1)) {
			modeIndex--;
			if (modeIndex < 0) {
				modeIndex = 2;
			}
			modeAnim.setFrame(modeIndex);
			Input.clear();
			return;
		}
		if (Input.pressed(2)) {
			modeIndex++;
			if (modeIndex > 2) {
				modeIndex = 0;
			}
			modeAnim.setFrame(modeIndex);
			Input.clear();
			return;
		}
		if (Input.pressed(20480)) {
			if (modeIndex == 0) {
				// Free mode (game.gameType 2). Without a saved role it defaults to role 6 with partner
				// 1.
				game.gameType = 2;
				if (roleChoice == -1) {
					roleChoice = 6;
					partnerChoice = 1;
				}
				game.partner = partnerChoice;
				transitionTo((byte) 3);
				lastMode = 0;
			} else if (modeIndex == 1) {
				// On the first stage run, maxStage becomes 0 and the intro plays. Later runs open
				// the map with the cursor on maxStage.
				if (maxStage == -1) {
					maxStage = 0;
					setState((byte) 22);
				} else {
					game.gameType = 1;
					selectedStage = maxStage;
					setState((byte) 21);
				}
				lastMode = 1;
			} else if (modeIndex == 2) {
				// 继续上次的模式
				if (lastMode == 0) {
					game.gameType = 2;
					if (roleChoice == -1) {
						roleChoice = 6;
						partnerChoice = 1;
					}
					game.partner = partnerChoice;
					transitionTo((byte) 3);
				} else if (lastMode == 1) {
					if (maxStage == -1) {
						maxStage = 0;
						setState((byte) 22);
					} else {
						game.gameType = 1;
						selectedStage = maxStage;
						setState((byte) 21);
					}
				}
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			setState((byte) 2);
			modeIndex = 0;
			Input.clear();
		}
	}

	private void drawModeSelect() {
		modeAnim.paintAt(backGraphics, 120, 160, false);
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 240, 320, 40);
		GraphicsUtil.drawImageIfPresent(backGraphics, confirmBtn, 0, 320, 36);
	}

	private void enterTransition() {
		loadList = new int[]{73};
		loadAnimations();
	}

	private void updateTransition() {
		// Waits for both the transition animation and the background load. Entering the table also
		// deals a new hand just before enterGame runs.
		if (transitionAnim.isComplete() && !loading) {
			if (nextState == 3) {
				game.dealHand();
			}
			setState(nextState);
		}
	}

	private void leaveTransition() {
		// Releases the transition model loaded by enterTransition.
		unloadList = new int[]{73};
		ResourceLoader.unloadUnused(unloadList);
	}

	private void drawTransition() {
		transitionAnim.paintAt(backGraphics, 120, 160, false);
	}

	// 牌局中按键
	private void updateGameInput() {
		updateGame();
		if (frozen) {
			return;
		}
		if (pendingProp >= 0) {
			return;
		}
		if (game.actionPending) {
			return;
		}
		if (Input.pressed(1)) {
			// In phase 5, masks 1 and 2 mark or unmark the card under the cursor.
			if (!game.actionPending && game.state == 5) {
				game.selected[game.cursor] = true;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(2)) {
			if (!game.actionPending && game.state == 5) {
				game.selected[game.cursor] = false;
			}
			Input.clear();
			return;
		}
		// Held keys repeat, once per frame, for cursor moves.
		if (Input.pressed(4) || Input.held(4)) {
			switch (game.state) {
				case 3:
					// Bid cursor skips bids at or below openCount. 0 (pass) is always allowed.
					// With openCount 2, moving forward from 0 lands on 3.
					for (int bid = game.cursor - 1; bid >= 0; bid--) {
						if (bid == 0 || bid > game.openCount) {
							game.cursor = bid;
							break;
						}
					}
					break;
				case 5:
					if (game.cursor > 0) {
						game.cursor--;
						break;
					}
					game.cursor = game.seats[0].handLength - 1;
					break;
				default:
					break;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8) || Input.held(8)) {
			switch (game.state) {
				case 3:
					// Forward search for the next allowed bid up to 3. For example, with openCount
					// 1, a cursor at 0 moves to 2. If no higher bid is allowed, the cursor stays.
					for (int bid = game.cursor + 1; bid < 4; bid++) {
						if (bid == 0 || bid > game.openCount) {
							game.cursor = bid;
							break;
						}
					}
					break;
				case 5:
					// Card cursor wraps between the first and last card of seat 0's hand.
					if (game.cursor < game.seats[0].handLength - 1) {
						game.cursor++;
						break;
					}
					game.cursor = 0;
					break;
				default:
					break;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(16384)) {
			if (!game.actionPending) {
				// Mask 16384 hands the current phase to game.advance.
				game.advance();
			}
			Input.clear();
			return;
		}
		if (Input.pressed(4096)) {
			// Mask 4096 opens the pause menu during play. After the result, it returns to mode
			// select through the transition.
			if (!game.actionPending && !frozen && pendingProp < 0) {
				switch (game.state) {
					case 5:
						setState((byte) 25);
						break;
					case 7:
						if (resultDone) {
							// A won stage moves the map cursor on and extends progress only when
							// the stage just played was the frontier. For example, currentStage 2
							// with maxStage 2 makes maxStage 3, while replaying stage 1 leaves
							// maxStage unchanged.
							if (game.gameOver && currentStage < stageNames.length - 1) {
								selectedStage++;
								if (currentStage == maxStage) {
									maxStage++;
								}
							}
							transitionTo((byte) 4);
						}
						break;
					default:
						break;
				}
				Input.clear();
				return;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			// Mask 8192 opens the item menu during play. After the result, a won stage goes to the
			// map for the next stage, or to the ending after the last stage, and otherwise a new
			// round starts at phase 0.
			if (!game.actionPending && !frozen && pendingProp < 0) {
				switch (game.state) {
					case 5:
						setState((byte) 13);
						break;
					case 7:
						if (resultDone) {
							if (game.gameOver) {
								if (currentStage < stageNames.length - 1) {
									selectedStage++;
									if (currentStage == maxStage) {
										maxStage++;
									}
									transitionTo((byte) 21);
									break;
								}
								setState((byte) 24);
								break;
							}
							game.changeState((byte) 0);
						}
						break;
					default:
						break;
				}
				Input.clear();
				return;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(2048)) {
			// Mask 2048 asks the table to pick cards, mask 1024 clears the selection and resets
			// the cursor, and mask 16 changes the sort order.
			game.autoSelect();
			Input.clear();
			return;
		}
		if (Input.pressed(1024)) {
			game.markSelected(null);
			game.cursor = 0;
			Input.clear();
			return;
		}
		if (Input.pressed(16)) {
			game.toggleSort();
			Input.clear();
		}
	}

	/**
	 * Loads the same images as the shop plus model 76 for the item pictures.
	 */
	private void enterPropMenu() {
		loadList = new int[]{76};
		loadAnimations();
		propBuyImage = GraphicsUtil.loadImage("propbuy");
		buyNumImage = GraphicsUtil.loadImage("buynum");
		backImages = new Image[2];
		backImages[0] = GraphicsUtil.loadImage("back0");
		backImages[1] = GraphicsUtil.loadImage("back1");
		buyImages = new Image[2];
		buyImages[0] = GraphicsUtil.loadImage("buy0");
		buyImages[1] = GraphicsUtil.loadImage("buy1");
		propNumberImage = GraphicsUtil.loadImage("resultnumber");
		arrowUpImage = GraphicsUtil.loadImage("arrowup");
		arrowDownImage = GraphicsUtil.loadImage("arrowdown");
		confirmBtn = GraphicsUtil.loadImage("confirmbtn");
		backBtn = GraphicsUtil.loadImage("backbtn");
	}

	private void leavePropMenu() {
		// While the main menu's assets are held (coverImage set), 76 stays loaded for the shop.
		if (coverImage == null) {
			unloadList = new int[]{76};
			ResourceLoader.unloadUnused(unloadList);
		}
		// Only the two button images are dropped. The other images loaded by enterPropMenu stay
		// referenced.
		confirmBtn = null;
		backBtn = null;
	}

	/**
	 * Masks 4 and 8 cycle propCursor through the seven items. Back returns to the table. Use (4096
	 * or 16384) needs game.canUseItem, then spends one of that item and queues its animation and
	 * effect for the table.
	 */
	private void updatePropMenu() {
		if (Input.pressed(4)) {
			propCursor--;
			if (propCursor < 0) {
				propCursor = (byte) (propCounts.length - 1);
			}
			propShopAnim.setFrame(propCursor);
			Input.clear();
			return;
		}
		if (Input.pressed(8)) {
			propCursor++;
			if (propCursor > propCounts.length - 1) {
				propCursor = 0;
			}
			propShopAnim.setFrame(propCursor);
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			setState((byte) 3);
			Input.clear();
			return;
		}
		if (Input.pressed(4096) || Input.pressed(16384)) {
			if (!game.canUseItem(propCursor)) {
				return;
			}
			// The count never goes below zero, even if it was already zero when canUseItem allowed
			// the use.
			propCounts[propCursor]--;
			if (propCounts[propCursor] < 0) {
				propCounts[propCursor] = 0;
			}
			pendingProp = propCursor;
			// propUseAnim's frame matches the item index, so each item plays its own animation.
			propUseAnim.setFrame(pendingProp);
			setState((byte) 3);
			Input.clear();
		}
	}

	private void drawPropMenu() {
		propShopAnim.paintAt(backGraphics, 120, 160, false);
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 245, 330, 40);
		GraphicsUtil.drawImageIfPresent(backGraphics, confirmBtn, -2, 325, 36);
		for (int i = 0; i < propCounts.length; i++) {
			// Counts sit 34 px apart from x 20, so item 6 is drawn at x 224.
			GraphicsUtil.drawNumber(backGraphics, propNumberImage, propCounts[i], 20 + 34 * i, 162, 7, 0, 10, false);
		}
		String description;
		if (game.canUseItem(propCursor)) {
			description = propDescriptions[propCursor];
		} else {
			description = propDescriptions[propCursor] + "\uff08\u6682\u4e0d\u53ef\u7528\uff09";
		}
		String[] lines = GraphicsUtil.wrapText(description, smallFont, 190);
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawText(backGraphics, lines[i], 25, 190 + i * 18, 20, 9778443);
		}
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 240, 320, 40);
		GraphicsUtil.drawImageIfPresent(backGraphics, confirmBtn, 0, 320, 36);
	}

	// 积分商店
	private void updateShop() {
		if (notEnoughGold) {
			notEnoughTimer++;
			if (Input.anyKey() || notEnoughTimer > 15) {
				notEnoughGold = false;
				notEnoughTimer = 0;
				Input.clear();
			}
			return;
		}
		if (Input.pressed(4)) {
			if (buyMode) {
				buyChoice--;
				if (buyChoice < 0) {
					buyChoice = 1;
				}
			} else {
				propCursor--;
				if (propCursor < 0) {
					propCursor = (byte) (propCounts.length - 1);
				}
				propShopAnim.setFrame(propCursor);
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8)) {
			if (buyMode) {
				buyChoice++;
				if (buyChoice > 1) {
					buyChoice = 0;
				}
			} else {
				propCursor++;
				if (propCursor > propCounts.length - 1) {
					propCursor = 0;
				}
				propShopAnim.setFrame(propCursor);
			}
			Input.clear();
			return;
		}
		if (Input.pressed(1)) {
			if (buyMode && buyCount < 99) {
				buyCount++;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(2)) {
			if (buyMode && buyCount > 1) {
				buyCount--;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(20480)) {
			if (!buyMode) {
				// The first confirm opens the quantity box if the item is unlocked. With cancel
				// selected, the next confirm closes it.
				if (propRequiredStage[propCursor] == 0 || propRequiredStage[propCursor] <= maxStage) {
					buyMode = true;
					buyChoice = 0;
				}
			} else if (buyChoice == 1) {
				buyMode = false;
				buyCount = 1;
			} else if (buyCount * propPrices[propCursor] > gold) {
				notEnoughGold = true;
			} else if (propCounts[propCursor] + buyCount <= 127) {
				// A count held in a byte is bought only while it stays within 127.
				propCounts[propCursor] += buyCount;
				gold -= buyCount * propPrices[propCursor];
				buyMode = false;
				buyCount = 1;
			}
			Input.clear();
			return;
		}
		if (Input.pressed(8192)) {
			if (!buyMode) {
				setState((byte) 2);
			}
			Input.clear();
		}
	}

	/**
	 * Does not load propShopAnim. The shop is opened from the main menu, whose model 76 remains
	 * loaded because leaveMainMenu releases it only on the way to mode select.
	 */
	private void enterShop() {
		propBuyImage = GraphicsUtil.loadImage("propbuy");
		buyNumImage = GraphicsUtil.loadImage("buynum");
		backImages = new Image[2];
		backImages[0] = GraphicsUtil.loadImage("back0");
		backImages[1] = GraphicsUtil.loadImage("back1");
		buyImages = new Image[2];
		buyImages[0] = GraphicsUtil.loadImage("buy0");
		buyImages[1] = GraphicsUtil.loadImage("buy1");
		propNumberImage = GraphicsUtil.loadImage("resultnumber");
		arrowUpImage = GraphicsUtil.loadImage("arrowup");
		arrowDownImage = GraphicsUtil.loadImage("arrowdown");
		confirmBtn = GraphicsUtil.loadImage("confirmbtn");
		backBtn = GraphicsUtil.loadImage("backbtn");
		notEnoughGold = false;
		notEnoughTimer = 0;
	}

	private void leaveShop() {
		propBuyImage = null;
		buyNumImage = null;
		backImages = null;
		buyImages = null;
		propNumberImage = null;
		arrowUpImage = null;
		arrowDownImage = null;
		confirmBtn = null;
		backBtn = null;
	}

	private void drawShop() {
		propShopAnim.paintAt(backGraphics, 120, 160, false);
		GraphicsUtil.drawImageIfPresent(backGraphics, propBuyImage, 0, 0, 0);
		GraphicsUtil.drawImageIfPresent(backGraphics, backBtn, 240, 320, 40);
		GraphicsUtil.drawImageIfPresent(backGraphics, confirmBtn, 0, 320, 36);
		for (int i = 0; i < propCounts.length; i++) {
			GraphicsUtil.drawNumber(backGraphics, propNumberImage, propCounts[i], 20 + 34 * i, 162, 7, 0, 10, false);
		}
		String description = propDescriptions[propCursor];
		// Items whose required stage is beyond maxStage get a suffix marking them as locked.
		if (propRequiredStage[propCursor] > 0 && propRequiredStage[propCursor] > maxStage) {
			description = description + "\uff08\u672a\u542f\uff09";
		}
		String[] lines = GraphicsUtil.wrapText(description, smallFont, 190);
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawText(backGraphics, lines[i], 25, 190 + i * 18, 20, 9778443);
		}
		GraphicsUtil.drawNumber(backGraphics, propNumberImage, propPrices[propCursor], 60, 4, 7, 1, 0, false);
		GraphicsUtil.drawNumber(backGraphics, propNumberImage, gold, 44, 24, 7, 1, 0, false);
		// In buy mode, drawShop overlays the quantity box, with buy and cancel images swapped to
		// show which choice is highlighted.
		if (buyMode) {
			GraphicsUtil.drawImageIfPresent(backGraphics, buyNumImage, 120, 154, 3);
			GraphicsUtil.drawNumber(backGraphics, propNumberImage, buyCount, 164, 148, 7, 1, 2, false);
			GraphicsUtil.drawImageIfPresent(backGraphics, arrowUpImage, 155, 120, 0);
			GraphicsUtil.drawImageIfPresent(backGraphics, arrowDownImage, 155, 168, 0);
			if (buyChoice == 0) {
				GraphicsUtil.drawImageIfPresent(backGraphics, buyImages[0], 50, 204, 3);
				GraphicsUtil.drawImageIfPresent(backGraphics, backImages[1], 190, 204, 3);
			} else {
				GraphicsUtil.drawImageIfPresent(backGraphics, buyImages[1], 50, 204, 3);
				GraphicsUtil.drawImageIfPresent(backGraphics, backImages[0], 190, 204, 3);
			}
		}
		if (notEnoughGold) {
			backGraphics.setColor(255);
			backGraphics.fillRect(0, 120, 240, 80);
			GraphicsUtil.drawOutlinedText(backGraphics, "\u79ef\u5206\u4e0d\u8db3", 120, 150, 16767554, 9778443, 17);
		}
	}

	/**
	 * After 91 frames of intro text, stage mode is set and the cg sequence starts.
	 */
	private void updateIntro() {
		game.tick++;
		if (game.tick > 90) {
			game.gameType = 1;
			selectedStage = maxStage;
			setState((byte) 23);
		}
	}

	private void drawIntro() {
		// Reveals the text from the top. The clip height is 50 + 2 × tick, capped at 320; for
		// example, tick 30 shows 110 px.
		int visible = Math.min(50 + game.tick * 2, 320);
		backGraphics.setClip(0, 0, 240, visible);
		String[] lines = GraphicsUtil.wrapText(introText, GraphicsUtil.font, 220);
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawText(backGraphics, lines[i], 120, 50 + i * 22, 17, 10145074);
		}
		backGraphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Resets the cg scroll and both stop flags, and loads the walker animation (74).
	 */
	private void enterCg() {
		cgImage = GraphicsUtil.loadImage("cg");
		cgScroll = 0;
		loadList = new int[]{74};
		loadAnimations();
		firstTalkDone = false;
		secondTalkDone = false;
		cgWait = 0;
		cgArrow = GraphicsUtil.loadImage("jiantou");
		dialogBox = GraphicsUtil.loadImage("duihuakuang");
	}

	private void updateCg() {
		if (Input.pressed(8192)) {
			setState(prevState);
		}
		cgScroll += 2;
		// First stop at offset 30. It waits up to 16 frames or for mask 16384 before scrolling on.
		if (cgScroll >= 30 && !firstTalkDone) {
			cgScroll = 30;
			cgWait++;
			if (walkerAnim.frame != 0) {
				walkerAnim.setFrame(2);
			}
			if (cgWait > 16 || Input.pressed(16384)) {
				cgWait = 0;
				firstTalkDone = true;
				walkerAnim.setFrame(5);
			}
		}
		if (cgScroll > 240) {
			cgScroll = 240;
		}
		// Second stop at 240, the scroll limit. When it ends, the map opens with the cursor on
		// maxStage.
		if (cgScroll >= 240 && !secondTalkDone) {
			cgScroll = 240;
			cgWait++;
			if (walkerAnim.frame != 0) {
				walkerAnim.setFrame(1);
			}
			if (cgWait > 16 || Input.pressed(16384)) {
				cgWait = 0;
				secondTalkDone = true;
				game.gameType = 1;
				selectedStage = maxStage;
				setState((byte) 21);
			}
		}
	}

	private void drawCg() {
		// Two copies of the picture are drawn with anchor 6 (LEFT | VCENTER), 240 px apart, so the
		// scene scrolls without a gap if the picture spans the screen width.
		backGraphics.drawImage(cgImage, cgScroll, 160, 6);
		backGraphics.drawImage(cgImage, -240 + cgScroll, 160, 6);
		walkerAnim.paintAt(backGraphics, 120, 285, true);
		if (cgScroll == 30 && !firstTalkDone) {
			GraphicsUtil.drawImageIfPresent(backGraphics, dialogBox, 120, 190, 3);
			String[] lines = GraphicsUtil.wrapText(lostText, GraphicsUtil.font, 220);
			for (int i = 0; i < lines.length; i++) {
				GraphicsUtil.drawOutlinedText(backGraphics, lines[i], 10, 160 + i * 22, 0, 16777215, 20);
			}
		}
		// Past offset 200 the arrow shows only on offsets divisible by 4. With steps of 2 that
		// means every other frame, so it blinks.
		if (cgScroll > 200 && cgScroll % 4 == 0) {
			backGraphics.drawImage(cgArrow, -176 + cgScroll, 250, 20);
		}
		if (cgScroll == 240 && !secondTalkDone) {
			GraphicsUtil.drawImageIfPresent(backGraphics, dialogBox, 120, 190, 3);
			String[] lines = GraphicsUtil.wrapText(foundText, GraphicsUtil.font, 220);
			for (int i = 0; i < lines.length; i++) {
				GraphicsUtil.drawOutlinedText(backGraphics, lines[i], 10, 160 + i * 22, 0, 16777215, 20);
			}
		}
	}

	private void leaveCg() {
		cgImage = null;
		cgScroll = 0;
		firstTalkDone = false;
		secondTalkDone = false;
		cgArrow = null;
		dialogBox = null;
	}

	/**
	 * Same top-down reveal as drawIntro, with centred outlined lines.
	 */
	private void drawEndingText() {
		int visible = Math.min(50 + game.tick * 2, 320);
		backGraphics.setClip(0, 0, 240, visible);
		String[] lines = GraphicsUtil.wrapText(endingText, GraphicsUtil.font, 220);
		for (int i = 0; i < lines.length; i++) {
			GraphicsUtil.drawOutlinedText(backGraphics, lines[i], 120, 50 + i * 22, 16777215, 0, 17);
		}
		backGraphics.setClip(0, 0, 240, 320);
	}

	// 叫分选项
	private void drawBidOptions() {
		int totalWidth = game.bidOptions * 32 - (game.bidOptions - 1) + 6;
		int shown = 0;
		int left = (240 - totalWidth >> 1) - 6;
		for (int bid = 0; bid < maxBid + 1; bid++) {
			// Bid 0 is always shown. Other bids show only above openCount, matching the cursor
			// rules in updateGameInput.
			if (bid == 0 || bid > game.openCount) {
				int x = left + shown * 32;
				if (game.cursor == bid) {
					GraphicsUtil.drawClippedImage(backGraphics, anteImage, x + 4, 230, 30, 0, 43, 35);
				} else {
					GraphicsUtil.drawClippedImage(backGraphics, anteImage, x + 10, 230, 0, 0, 31, 35);
				}
				if (bid > 0) {
					GraphicsUtil.drawNumber(backGraphics, numberImage, bid, x + 24, 242, 8, 0, 1, false);
					GraphicsUtil.drawClippedImage(backGraphics, wordImage, x + 24, 240, 26, 0, 12, 14);
				} else {
					GraphicsUtil.drawClippedImage(backGraphics, wordImage, x + 12, 240, 0, 0, 26, 14);
				}
				shown++;
			}
		}
	}

	// 对手剩余牌数
	private void drawCardCount(int seat, int count) {
		// Seat 1's label sits at (180, 200) and seat 2's at (7, 200). Any other seat draws at (0,
		// 0).
		int x = 0;
		int y = 0;
		switch (seat) {
			case 1:
				x = 180;
				y = 200;
				break;
			case 2:
				x = 7;
				y = 200;
				break;
			default:
				break;
		}
		GraphicsUtil.drawImageIfPresent(backGraphics, leftNumImage, x, y, 0);
		int numberX = x + 27;
		int labelX = x + 33;
		int numberY = y + 17;
		int labelY = y + 21;
		GraphicsUtil.drawNumber(backGraphics, numberImage, count, numberX, numberY, 8, -2, 1, false);
		GraphicsUtil.drawImageIfPresent(backGraphics, cardCountImage, labelX, labelY, 3);
	}

	private void drawLordMark() {
		// Marks the dealer's seat: bottom centre for seat 0, right for seat 1, left for seat 2.
		switch (game.dealer) {
			case 0:
				GraphicsUtil.drawImageIfPresent(backGraphics, lordImage, 120, 306, 3);
				return;
			case 1:
				GraphicsUtil.drawImageIfPresent(backGraphics, lordImage, 205, 118, 3);
				return;
			case 2:
				GraphicsUtil.drawImageIfPresent(backGraphics, lordImage, 33, 118, 3);
				break;
			default:
				break;
		}
	}

	private void drawPlayedCards() {
		// Shows the last played group. Seat 0's group is centred using a width of 10 px per card
		// plus 14, so 5 cards start at x 88. Cards are drawn 12 px apart.
		if (game.lastPlayer != -1 && game.lastGroup != null) {
			int width = game.lastGroup.length * 10 + 14;
			int x = 0;
			int y = 0;
			switch (game.lastPlayer) {
				case 0:
					x = 240 - width >> 1;
					y = 200;
					break;
				case 1:
					x = 200 - width;
					y = 160;
					break;
				case 2:
					x = 40;
					y = 170;
					break;
				default:
					break;
			}
			for (int i = 0; i < game.lastGroup.length; i++) {
				drawCard(game.lastGroup[i], x + i * 12, y, 2);
			}
		}
	}

	private void drawOpponentHands() {
		int rightCount;
		int leftCount;
		// While dealing, the stacks grow with dealtCount. Afterwards they use the hand length.
		if (game.state == 1) {
			rightCount = game.seats[1].dealtCount;
			leftCount = game.seats[2].dealtCount;
		} else {
			rightCount = game.seats[1].handLength;
			leftCount = game.seats[2].handLength;
		}
		int rightShown = rightCount;
		int leftShown = leftCount;
		// The back stack is capped at 10 cards, while the label still shows the full count.
		if (rightShown > 10) {
			rightShown = 10;
		}
		if (leftShown > 10) {
			leftShown = 10;
		}
		AnimationPlayer handAnim = new AnimationPlayer();
		if (rightShown > 0) {
			handAnim.startAnimation(ResourceLoader.models[54], 0);
			handAnim.paintScaled(backGraphics, rightShown - 1, 205, 204, false);
		}
		if (leftShown > 0) {
			handAnim.startAnimation(ResourceLoader.models[54], 0);
			handAnim.paintScaled(backGraphics, leftShown - 1, 33, 204, false);
		}
		drawCardCount(1, rightCount);
		drawCardCount(2, leftCount);
	}

	// 玩家手牌，超过17张时分两行
	private void drawPlayerHand() {
		int count;
		if (game.state == 1) {
			count = game.seats[0].dealtCount;
		} else {
			count = game.seats[0].handLength;
		}
		if (count > 17) {
			// Cards beyond the 17th go into an upper row aligned to the right edge. For 20 cards
			// the row width is 3 × 12 + 24 = 60, so cards 17 to 19 are drawn at x 180, 192 and
			// 204.
			int rowWidth = (count - 17) * 12 + 24;
			for (int i = 17; i < count; i++) {
				if (game.selected != null && game.selected[i]) {
					drawCard(game.seats[0].hand[i], 240 - rowWidth + (i - 17) * 12, 230, 1);
				} else {
					drawCard(game.seats[0].hand[i], 240 - rowWidth + (i - 17) * 12, 240, 0);
				}
			}
			for (int i = 0; i < 17; i++) {
				if (game.selected != null && game.selected[i]) {
					drawCard(game.seats[0].hand[i], 12 + i * 12, 250, 1);
				} else {
					drawCard(game.seats[0].hand[i], 12 + i * 12, 260, 0);
				}
			}
			int raise = 0;
			int lastIndex = count - 17 - 1;
			// The cursor arrow rises 12 px when the card under it is selected.
			if (game.selected != null && game.selected[game.cursor]) {
				raise = -12;
			}
			// The arrow shows only in phase 5 on seat 0's turn, before scoring and while no end
			// timer runs. It alternates between two images on tick % 4.
			if (!game.endTimerActive && game.currentSeat == 0 && game.state == 5 && !game.scored) {
				if (game.cursor >= 17) {
					if (game.tick % 4 == 0) {
						GraphicsUtil.drawImageIfPresent(backGraphics, selectArrow1, 200 - (lastIndex - (game.cursor - 17)) * 12, raise + 236 - 20, 0);
					} else {
						GraphicsUtil.drawImageIfPresent(backGraphics, selectArrow2, 200 - (lastIndex - (game.cursor - 17)) * 12, raise + 236 - 20, 0);
					}
				} else {
					if (game.tick % 4 == 0) {
						GraphicsUtil.drawImageIfPresent(backGraphics, selectArrow1, game.cursor * 12 + 8, raise + 236, 0);
					} else {
						GraphicsUtil.drawImageIfPresent(backGraphics, selectArrow2, game.cursor * 12 + 8, raise + 236, 0);
					}
				}
			}
			return;
		}
		// A single row is centred by 5 px per missing card. For example, 7 cards shift the row 50
		// px right.
		int offset = (17 - count) * 5;
		for (int i = 0; i < count; i++) {
			if (game.selected != null && game.selected[i]) {
				drawCard(game.seats[0].hand[i], 12 + i * 12 + offset, 250, 1);
			} else {
				drawCard(game.seats[0].hand[i], 12 + i * 12 + offset, 260, 0);
			}
		}
		int raise = 0;
		if (game.selected != null && game.selected[game.cursor]) {
			raise = -12;
		}
		if (!game.endTimerActive && game.currentSeat == 0 && game.state == 5 && !game.scored) {
			if (game.tick % 4 == 0) {
				GraphicsUtil.drawImageIfPresent(backGraphics, selectArrow1, game.cursor * 12 + 8 + offset, raise + 236, 0);
				return;
			}
			GraphicsUtil.drawImageIfPresent(backGraphics, selectArrow2, game.cursor * 12 + 8 + offset, raise + 236, 0);
		}
	}

	/**
	 * Called once per loop pass by run. fxTick advances until it passes fxLength, and then the
	 * effect ends and its sizes are zeroed.
	 */
	public final void updateScreenFx() {
		if (fxTick <= fxLength) {
			fxTick++;
			return;
		}
		fxActive = false;
		fxTick = 0;
		fxLength = 0;
		fxStripeW = 0;
		fxStripeH = 0;
		fxStepW = 0;
		fxStepH = 0;
	}

	// 随机选择切屏效果
	public final void startScreenFx() {
		// A random value of 0 is promoted to 1, so type 1 is chosen for two of the six outcomes.
		// Each type fixes stripe size, step and length so the stripes shrink away over about
		// fxLength ticks.
		fxType = (byte) GraphicsUtil.nextRandom(6);
		if (fxType == 0) {
			fxType = 1;
		}
		fxOpening = true;
		fxTick = 0;
		switch (fxType) {
			case 1:
				fxLength = 8;
				fxStripeH = 16;
				fxStepH = 2;
				break;
			case 2:
				fxLength = 8;
				fxStripeW = 16;
				fxStepW = 2;
				break;
			case 3:
				fxLength = 13;
				fxStripeH = 32;
				fxStepH = 8;
				break;
			case 4:
				fxLength = 12;
				fxStripeW = 30;
				fxStepW = 6;
				break;
			case 5:
				fxLength = 10;
				fxStripeW = 16;
				fxStepW = 3;
				fxStripeH = 32;
				fxStepH = 4;
				break;
			default:
				break;
		}
		fxActive = true;
	}

	/**
	 * Covers the screen with black stripes that shrink as fxTick grows, uncovering the new state
	 * drawn underneath.
	 */
	private void drawScreenFx() {
		if (fxActive) {
			switch (fxType) {
				case 1:
					{
						// Type 1: 320 / 16 = 20 rows, each 16 - 2 × tick pixels tall, so they are
						// gone by tick 8.
						int rows = 320 / fxStripeH;
						int height;
						if (fxOpening) {
							height = fxStripeH - fxTick * fxStepH;
						} else {
							height = fxTick * fxStepH;
						}
						for (int i = 0; i < rows; i++) {
							GraphicsUtil.fillRect(backGraphics, 0, i * fxStripeH, 240, height, 0);
						}
						return;
					}
				case 2:
					{
						int cols = 240 / fxStripeW;
						int width;
						if (fxOpening) {
							width = fxStripeW - fxTick * fxStepW;
						} else {
							width = fxTick * fxStepW;
						}
						for (int i = 0; i < cols; i++) {
							GraphicsUtil.fillRect(backGraphics, i * fxStripeW, 0, width, 320, 0);
						}
						return;
					}
				case 3:
					{
						int rows = 320 / fxStripeH;
						if (fxOpening) {
							int center = fxStripeH >> 1;
							for (int i = 0; i < rows; i++) {
								// Type 3 staggers the rows: row i keeps its full height until tick
								// i, then loses 8 px per tick around its centre. At tick 4, row 2
								// is 16 px tall, centred at y 80.
								int height = fxStripeH - (fxTick - i) * fxStepH;
								GraphicsUtil.fillRect(backGraphics, 0, center + i * fxStripeH - (height >> 1), 240, height, 0);
							}
							return;
						}
						int center = 320 - (fxStripeH >> 1);
						for (int i = 0; i < rows; i++) {
							int height = (fxTick - i) * fxStepH;
							GraphicsUtil.fillRect(backGraphics, 0, center - i * fxStripeH - (height >> 1), 320, height, 0);
						}
						return;
					}
				case 4:
					{
						int cols = 240 / fxStripeW;
						if (fxOpening) {
							int center = fxStripeW >> 1;
							for (int i = 0; i < cols; i++) {
								int width = fxStripeW - (fxTick - i) * fxStepW;
								GraphicsUtil.fillRect(backGraphics, center + i * fxStripeW - (width >> 1), 0, width, 320, 0);
							}
							return;
						}
						int center = 240 - (fxStripeW >> 1);
						for (int i = 0; i < cols; i++) {
							int width = (fxTick - i) * fxStepW;
							GraphicsUtil.fillRect(backGraphics, center - i * fxStripeW - (width >> 1), 0, width, 320, 0);
						}
						return;
					}
				case 5:
					{
						int cols = 240 / fxStripeW;
						int rows = 320 / fxStripeH;
						int width;
						int height;
						if (fxOpening) {
							width = fxStripeW - fxTick * fxStepW;
							height = fxStripeH - fxTick * fxStepH;
						} else {
							width = fxTick * fxStepW;
							height = fxTick * fxStepH;
						}
						// Type 5 shrinks a grid of vertical and horizontal bars centred on the
						// stripe boundaries, with one extra bar in each direction to cover the far
						// edge.
						for (int i = 0; i < cols + 1; i++) {
							GraphicsUtil.fillRect(backGraphics, -1 + i * fxStripeW - (width >> 1), 0, width, 320, 0);
						}
						for (int i = 0; i < rows + 1; i++) {
							GraphicsUtil.fillRect(backGraphics, 0, -1 + i * fxStripeH - (height >> 1), 240, height, 0);
						}
						break;
					}
				default:
					break;
			}
		}
	}

	// 读取关卡对白
	private void loadDialog(int stage) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.reset();
		Vector lines = new Vector();
		try {
			DataInputStream input = new DataInputStream(getClass()
					.getResourceAsStream("/bin/dialog" + stage + ".txt"));
			int read;
			while ((read = input.read()) != -1) {
				if (read == 10) {
					lines.addElement(new String(buffer.toByteArray(), "UTF-8").trim());
					buffer.reset();
					continue;
				}
				buffer.write(read);
			}
			// Text after the last newline forms the final line, even when it is empty.
			lines.addElement(new String(buffer.toByteArray(), "UTF-8").trim());
			input.close();
			buffer.close();
			dialogLines = new String[lines.size()][5];
			for (int i = 0; i < dialogLines.length; i++) {
				// A line that fails to parse, including an empty one, leaves its entry as five
				// nulls. drawMap's catch then skips drawing it.
				try {
					dialogLines[i] = parseDialogLine((String) lines.elementAt(i));
				} catch (Exception e) {}
			}
			dialogIndex = 0;
			lineIndex = 0;
			return;
		} catch (Exception e) {
			// A missing or unreadable file leaves dialogLines as it was.
			e.printStackTrace();
			return;
		}
	}

	// 拆分 [..][..] 格式，最后一段按 & 和32字分行
	private String[] parseDialogLine(String line) {
		Vector parts = new Vector();
		Vector fields = new Vector();
		while (true) {
			int end = line.indexOf("]");
			String field = line.substring(1, end);
			if (end == line.length() - 1) {
				for (; field.indexOf("&") != -1; field = field.substring(field.indexOf("&") + 1)) {
					parts.addElement(field.substring(0, field.indexOf("&")));
				}
				parts.addElement(field);
				for (int i = 0; i < parts.size(); i++) {
					String part;
					for (part = (String) parts.elementAt(i); part.length() > 32; part = part.substring(32)) {
						fields.addElement(part.substring(0, 32));
					}
					fields.addElement(part);
				}
				String[] result = new String[fields.size()];
				for (int i = 0; i < result.length; i++) {
					result[i] = (String) fields.elementAt(i);
				}
				return result;
			}
			fields.addElement(field);
			line = line.substring(end + 1);
		}
	}

	/**
	 * Record layout: int gold, byte maxStage, byte roleChoice, byte partnerChoice, the propCounts
	 * bytes, then int lastMode. loadSave reads the same fields in the same order, so both must
	 * change together.
	 */
	public final void save() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("ddzmsn", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			output.writeInt(gold);
			output.writeByte(maxStage);
			output.writeByte(roleChoice);
			output.writeByte(partnerChoice);
			output.write(propCounts);
			output.writeInt(lastMode);
			byte[] data = bytes.toByteArray();
			// The first save adds the store's first record. Later saves overwrite record 1, which
			// loadSave reads.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			bytes.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			closeStore(store);
		}
	}

	/**
	 * Returns false, keeping the constructor defaults, when the store has no records or reading
	 * fails. A read that fails partway leaves the fields read before the failure updated.
	 */
	public final boolean loadSave() {
		RecordStore store = null;
		try {
			if ((store = RecordStore.openRecordStore("ddzmsn", true)).getNumRecords() == 0) {
				return false;
			}
			ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
			DataInputStream input = new DataInputStream(bytes);
			gold = input.readInt();
			maxStage = input.readByte();
			roleChoice = input.readByte();
			partnerChoice = input.readByte();
			// Fills the existing propCounts array with as many bytes as it holds, seven.
			input.read(propCounts);
			lastMode = input.readInt();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeStore(store);
		}
	}

	/**
	 * Closes the store if it was opened, ignoring any error on close.
	 */
	private static void closeStore(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Lazily creates the single engine. Construction loads the save, the shared images and the
	 * about text.
	 */
	public static final GameEngine getInstance() {
		if (instance == null) {
			instance = new GameEngine();
		}
		return instance;
	}
}
