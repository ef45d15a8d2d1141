/*
 * Drives the game end to end in MicroEmulator's headless host: each test starts a fresh CMidlet
 * through Host, sends key codes to the engine as the host would, and reads or sets the engine's,
 * table's and seats' fields by reflection. Two numberings are in play: Host.state is the engine's
 * screen (2 main menu, 3 table, 13 prop menu, 14 shop, 16 help, 20 a GameMenu screen such as logo,
 * title or exit prompt, 21 stage map, 25 pause menu, as the tests use them), while Host.table is
 * the table's phase (1 dealing, 3 bidding, 5 play, 7 result). The helpers wrap the menu walk and
 * the long polls, and the after-test hook ends whatever game is still running.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * One test for each job the game offers, through the running game: keys go in as the host
 * passes them and the test checks what the game then holds.
 */
public class JobsTest {

	@After
	public void stop() throws Exception {
		// Host.stop calls destroyApp only while this test's MIDlet is still the host's current
		// one, so tests that already ended the game through its exit need nothing more here.
		Host.stop();
	}

	/**
	 * Presses RIGHT until menuIndex matches, with no timeout of its own, so the item must be one
	 * RIGHT can reach; the menu passes over item 1.
	 */
	private static void menuTo(int item) throws Exception {
		while (Host.num(Host.engine(), "menuIndex") != item) {
			Host.press(Host.RIGHT);
		}
	}

	/** Opens a main menu item and waits for the screen it leads to. */
	private static void open(int item, int state) throws Exception {
		menuTo(item);
		Host.press(Host.FIRE);
		Host.waitState(state);
	}

	/**
	 * Re-reads the engine's propCounts on each call; entry i is how many of prop i the player
	 * owns.
	 */
	private static byte[] props() throws Exception {
		return (byte[]) Host.get(Host.engine(), "propCounts");
	}

	/**
	 * 90 s, far above Host's own limits, because dealing, bidding and the opponents' turns run
	 * over many 130 ms frames.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		Host.waitUntil(done, 90);
	}

	private static Callable<Boolean> myTurn = new Callable<Boolean>() {
		public Boolean call() throws Exception {
			return Host.myTurn();
		}
	};

	/**
	 * Polls the table's phase (the game's state field), not the engine's screen.
	 */
	private static Callable<Boolean> tableState(final int wanted) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Host.table() == wanted;
			}
		};
	}

	@Test
	public void startShowsLogoAndTitleThenMainMenu() throws Exception {
		Host.start(false);
		// Host.start returns as soon as the engine exists and its state is set, before the logo
		// and title have run, so the first state seen is 20 with GameMenu on screen 0 or 2.
		assertEquals(20, Host.state());
		int screen = Host.num(Host.type("GameMenu"), "currentScreen");
		assertTrue("logo or title animation, not " + screen, screen == 0 || screen == 2);
		Host.waitState(2);
	}

	@Test
	public void mainMenuSkipsSettingsAndOpensTheItemShown() throws Exception {
		Host.start(false);
		Host.waitState(2);
		// From item 0, RIGHT lands on 2 because item 1 is passed over; LEFT from 0 wraps to 6, the
		// last item.
		Host.press(Host.RIGHT);
		assertEquals(2, Host.num(Host.engine(), "menuIndex"));
		Host.press(Host.LEFT);
		assertEquals(0, Host.num(Host.engine(), "menuIndex"));
		Host.press(Host.LEFT);
		assertEquals(6, Host.num(Host.engine(), "menuIndex"));
		open(3, 16);
	}

	/**
	 * As on a slow phone, the table's background load of the animation file takes longer than
	 * the screen change; returns the host's resource loader to put back.
	 */
	private static ClassLoader slowTableLoad() {
		// Wraps the host's resource loader: a request for a name ending in amn.bin sleeps 1500 ms
		// for each stack frame named loadGameResources, so only loads made from that method are
		// slowed. The original loader is returned so the caller can put it back.
		final ClassLoader real = MIDletResourceLoader.classLoader;
		MIDletResourceLoader.classLoader = new ClassLoader(real) {
			public InputStream getResourceAsStream(String name) {
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (name.endsWith("amn.bin") && e.getMethodName().equals("loadGameResources")) {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException x) {
						}
					}
				}
				return real.getResourceAsStream(name);
			}
		};
		return real;
	}

	@Test
	public void freeGameDealsBidsPlaysAndScores() throws Exception {
		Host.start(false);
		Host.waitState(2);
		// Points before the hand, to check later that they move by exactly the hand's scoreChange.
		int gold = Host.num(Host.engine(), "gold");
		ClassLoader resources = slowTableLoad();
		Host.press(Host.FIRE);
		Host.waitState(3);
		// Put back once the table screen is up, so the rest of this test loads at normal speed.
		MIDletResourceLoader.classLoader = resources;
		// softKeyImage must be set even though the table's load finished after the screen change.
		assertNotNull("the table opened after its slow load", Host.get(Host.engine(), "softKeyImage"));
		assertEquals(1, Host.table());
		// Dealing is still running, so seat 0 holds fewer than its 17 cards.
		assertTrue(Host.num(Host.seat(0), "dealtCount") < 17);
		waitFor(tableState(3));
		assertEquals(17, Host.num(Host.seat(0), "dealtCount"));
		// Copied now, because the kitty's three cards are to be found in the landlord's hand once
		// play starts.
		byte[] kitty = ((byte[]) Host.get(Host.game(), "kitty")).clone();
		// Waits until the bidding has ended or it is the player's unfrozen turn to bid.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Host.table() != 3 || Host.num(Host.game(), "currentSeat") == 0 && !Host.is(Host.engine(), "frozen");
			}
		});
		if (Host.table() == 3 && !Host.is(Host.game(), "declared")) {
			// RIGHT moves the bid cursor to a bid above the current high bid (openCount) and FIRE
			// places it; a bid of 3 makes seat 0 the landlord at once, any lower bid is just
			// recorded on the seat.
			Host.press(Host.RIGHT);
			int bid = Host.num(Host.game(), "cursor");
			assertTrue(bid > Host.num(Host.game(), "openCount"));
			Host.press(Host.FIRE);
			if (bid == 3) {
				assertEquals("a bid of 3 ends the bidding", 0, Host.num(Host.game(), "dealer"));
			} else {
				assertEquals(bid, Host.num(Host.seat(0), "bid"));
			}
		}
		waitFor(tableState(5));
		Object dealer = Host.seat(Host.num(Host.game(), "dealer"));
		// The landlord holds 17 dealt cards plus the 3 kitty cards, 20 in all.
		assertEquals(20, Host.num(dealer, "handLength"));
		for (int i = 0; i < 3; i++) {
			// ISO-8859-1 maps each byte 0 to 255 to the char of the same value, so a card number
			// such as 53 is found as char 53 in the decoded hand.
			assertTrue(new String((byte[]) Host.get(dealer, "hand"), "ISO-8859-1").indexOf(kitty[i]) >= 0);
		}
		waitFor(myTurn);
		// Host.get returns the game's own array object, so the assertions below see each key's
		// effect without reading the field again.
		boolean[] selected = (boolean[]) Host.get(Host.game(), "selected");
		// The cursor starts where the bidding left it unless the player is the landlord.
		int at = Host.num(Host.game(), "cursor");
		// UP selects the card under the cursor and DOWN deselects it; RIGHT and LEFT move the
		// cursor by one card.
		Host.press(Host.UP);
		assertTrue(selected[at]);
		Host.press(Host.DOWN);
		assertFalse(selected[at]);
		Host.press(Host.RIGHT);
		assertEquals(at + 1, Host.num(Host.game(), "cursor"));
		Host.press(Host.LEFT);
		assertEquals(at, Host.num(Host.game(), "cursor"));
		Host.press('0');
		assertEquals(1, Host.num(Host.game(), "sortMode"));
		// '#' selects the hint, which may be empty; when it is not, FIRE plays it and the hand
		// shrinks by that many cards.
		Host.press('#');
		int chosen = 0;
		for (int i = 0; i < selected.length; i++) {
			chosen += selected[i] ? 1 : 0;
		}
		int cards = Host.num(Host.seat(0), "handLength");
		if (chosen > 0) {
			Host.press(Host.FIRE);
			assertEquals(cards - chosen, Host.num(Host.seat(0), "handLength"));
			// Waits for both opponents to move before the next check.
			waitFor(myTurn);
		}
		Host.press('*');
		Host.press(Host.FIRE);
		// When an opponent made the last play, this FIRE leaves a popup pending with action 0
		// rather than a play.
		if (Host.num(Host.game(), "lastPlayer") > 0) {
			assertTrue(Host.is(Host.game(), "actionPending"));
			assertEquals(0, Host.num(Host.game(), "action"));
		}
		Host.playHand();
		// Exactly one seat ends with an empty hand; the player's points gain the hand's
		// scoreChange and stay equal to seat 0's score.
		assertTrue(Host.is(Host.game(), "scored"));
		int out = 0;
		for (int i = 0; i < 3; i++) {
			out += Host.num(Host.seat(i), "handLength") == 0 ? 1 : 0;
		}
		assertEquals(1, out);
		assertEquals(gold + Host.num(Host.seat(0), "scoreChange"), Host.num(Host.engine(), "gold"));
		assertEquals(Host.num(Host.seat(0), "score"), Host.num(Host.engine(), "gold"));
		// RIGHT_SOFT on the result deals the next hand, taking the table back to phase 1.
		Host.press(Host.RIGHT_SOFT);
		waitFor(tableState(1));
	}

	@Test
	public void gemAtTheDealAndPropsFromThePropMenu() throws Exception {
		Host.start(false);
		Host.waitState(2);
		// In the shop FIRE opens item 0's order and a second FIRE buys one; three RIGHT presses
		// move to item 3, bought the same way.
		open(5, 14);
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		for (int i = 0; i < 3; i++) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		assertEquals(1, props()[0]);
		assertEquals(1, props()[3]);
		// Back in the main menu, LEFT steps down to item 0, the free game.
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(2);
		while (Host.num(Host.engine(), "menuIndex") != 0) {
			Host.press(Host.LEFT);
		}
		Host.press(Host.FIRE);
		Host.waitState(3);
		// With a gem owned, dealing (table phase 2) stops on a popup with action 2; FIRE uses the
		// gem, taking its count to 0, and the bidding then opens on seat 0.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Host.is(Host.game(), "actionPending");
			}
		});
		assertEquals(2, Host.table());
		assertEquals(2, Host.num(Host.game(), "action"));
		Host.press(Host.FIRE);
		assertEquals(0, props()[0]);
		waitFor(tableState(3));
		assertEquals(0, Host.num(Host.game(), "currentSeat"));
		// The gem's use is counted in propsUsed only once its pending effect has cleared.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Host.num(Host.engine(), "pendingProp") < 0;
			}
		});
		assertEquals(1, ((byte[]) Host.get(Host.engine(), "propsUsed"))[0]);
		Host.toMyTurn();
		// On the player's turn RIGHT_SOFT opens the prop menu; FIRE on prop 3 spends one at once
		// and returns to the table with the prop pending, but propsUsed[3] only rises when the
		// effect ends.
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(13);
		while (Host.num(Host.engine(), "propCursor") != 3) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		Host.waitState(3);
		assertEquals(0, props()[3]);
		assertEquals(3, Host.num(Host.engine(), "pendingProp"));
		assertEquals(0, ((byte[]) Host.get(Host.engine(), "propsUsed"))[3]);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Host.num(Host.engine(), "pendingProp") < 0;
			}
		});
		assertEquals(1, ((byte[]) Host.get(Host.engine(), "propsUsed"))[3]);
	}

	@Test
	public void pauseMenuContinuesShowsHelpAndLeaves() throws Exception {
		Host.start(false);
		Host.waitState(2);
		open(0, 3);
		Host.toMyTurn();
		// RIGHT_SOFT opens the prop menu and RIGHT_SOFT again closes it; LEFT_SOFT opens the pause
		// menu, whose first item continues, whose next shows help, and after help one more DOWN
		// and FIRE leave to the main menu.
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(13);
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(3);
		Host.press(Host.LEFT_SOFT);
		Host.waitState(25);
		Host.press(Host.FIRE);
		Host.waitState(3);
		Host.press(Host.LEFT_SOFT);
		Host.waitState(25);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitState(16);
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(25);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitState(2);
		// The prop menu had 76 loaded too; the shop must still find it.
		open(5, 14);
		Object shop = Host.get(Host.get(Host.engine(), "propShopAnim"), "animation");
		assertTrue(shop != null && shop == ((Object[]) Host.get(Host.type("ResourceLoader"), "models"))[76]);
	}

	@Test
	public void shopSellsPropsForPointsAndWarnsWhenShort() throws Exception {
		Host.start(false);
		Host.waitState(2);
		open(5, 14);
		// RIGHT picks item 1, FIRE opens its order, UP raises the count to 2 and FIRE buys: from
		// 90 points at 30 each that leaves 90 − 60 = 30.
		Host.press(Host.RIGHT);
		Host.press(Host.FIRE);
		Host.press(Host.UP);
		Host.press(Host.FIRE);
		assertEquals(2, props()[1]);
		assertEquals(90 - 2 * 30, Host.num(Host.engine(), "gold"));
		// The second order costs more than the 30 left, so notEnoughGold is set and neither the
		// props nor the points change.
		Host.press(Host.FIRE);
		Host.press(Host.UP);
		Host.press(Host.FIRE);
		assertTrue(Host.is(Host.engine(), "notEnoughGold"));
		assertEquals(2, props()[1]);
		assertEquals(30, Host.num(Host.engine(), "gold"));
	}

	@Test
	public void helpTurnsPagesAndGoesBack() throws Exception {
		Host.start(false);
		Host.waitState(2);
		open(3, 16);
		assertTrue(Host.num(Host.engine(), "helpPageCount") > 1);
		// RIGHT and LEFT turn the page by one.
		Host.press(Host.RIGHT);
		assertEquals(1, Host.num(Host.engine(), "helpPage"));
		Host.press(Host.LEFT);
		assertEquals(0, Host.num(Host.engine(), "helpPage"));
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(2);
	}

	@Test
	public void aboutShowsThePagesOfTheAboutFile() throws Exception {
		Host.start(false);
		Host.waitState(2);
		open(4, 17);
		String[] lines = (String[]) Host.get(Host.engine(), "aboutPageLines");
		assertTrue(lines[0].startsWith("三人扑克牌游戏"));
		assertEquals(2, Host.num(Host.engine(), "aboutPageCount"));
		// Two RIGHT presses on a two-page text stop at page 1, the last, instead of wrapping; the
		// about screen shares helpPage with help.
		Host.press(Host.RIGHT);
		Host.press(Host.RIGHT);
		assertEquals(1, Host.num(Host.engine(), "helpPage"));
		Host.press(Host.LEFT);
		assertEquals(0, Host.num(Host.engine(), "helpPage"));
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(2);
	}

	/** Lowers both opponents' points so that the hand, with an opponent as landlord, knocks one out. */
	private static void playStageHand(int stage) throws Exception {
		// Each stageRules row holds the opponents' persona and starting score in turn: seat 1 from
		// entries 0 and 1, seat 2 from entries 2 and 3.
		int[] rules = ((int[][]) Host.get(Host.engine(), "stageRules"))[stage];
		for (int i = 1; i < 3; i++) {
			assertEquals(rules[i * 2 - 2], Host.num(Host.seat(i), "persona"));
			assertEquals(rules[i * 2 - 1], Host.num(Host.seat(i), "score"));
			// With both opponents at 1 point, whichever of them loses the hand drops to 0, which
			// ends the game (gameOver), whoever is landlord.
			Host.set(Host.seat(i), "score", 1);
		}
		Host.playHand();
		assertTrue(Host.is(Host.game(), "gameOver"));
		Host.press(Host.RIGHT_SOFT);
	}

	private static void openStage(int stage) throws Exception {
		// RIGHT steps selectedStage; FIRE opens the stage's three-page dialog and '0' skips it
		// straight to the table.
		while (Host.num(Host.engine(), "selectedStage") != stage) {
			Host.press(Host.RIGHT);
		}
		Host.press(Host.FIRE);
		assertTrue(Host.is(Host.engine(), "inDialog"));
		assertEquals(3, ((String[][]) Host.get(Host.engine(), "dialogLines")).length);
		Host.press('0');
		Host.waitState(3);
	}

	@Test
	public void stageModeFromIntroThroughMapStagesAndEnding() throws Exception {
		Host.start(false);
		Host.waitState(2);
		open(0, 3);
		// A played free hand leaves the result screen; LEFT_SOFT from it reaches screen 4, whose
		// second item runs the intro (22 then 23) up to the stage map (21).
		Host.playHand();
		Host.press(Host.LEFT_SOFT);
		Host.waitState(4);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitState(22);
		Host.waitState(23);
		// FIRE is pressed on every poll to page through the intro until the map shows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Host.press(Host.FIRE);
				return Host.state() == 21;
			}
		});
		Thread.sleep(400);
		openStage(0);
		playStageHand(0);
		Host.waitState(21);
		// Winning stage 0 unlocks stage 1 (maxStage) and moves the map's selection onto it.
		assertEquals(1, Host.num(Host.engine(), "maxStage"));
		assertEquals(1, Host.num(Host.engine(), "selectedStage"));
		// From the map RIGHT_SOFT goes to screen 4, whose third item returns to the map.
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(4);
		Host.press(Host.DOWN);
		Host.press(Host.DOWN);
		Host.press(Host.FIRE);
		Host.waitState(21);
		// maxStage is raised directly so stage 5 can be picked without playing stages 1 to 4;
		// winning it shows state 24 before the main menu.
		Host.set(Host.engine(), "maxStage", (byte) 5);
		openStage(5);
		playStageHand(5);
		Host.waitState(24);
		Host.waitState(2);
	}

	@Test
	public void pointsAndPropsAreThereAtTheNextStart() throws Exception {
		// Clears MicroEmulator's record files under user.home so the file store starts empty and
		// the starting 90 points hold.
		deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
		Host.start(true);
		Host.waitState(2);
		open(5, 14);
		// Buying one gem costs 10 of the 90 points, leaving the 80 checked after the restart.
		Host.press(Host.FIRE);
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		Host.waitState(2);
		menuTo(6);
		// The exit asks twice, hence the two RIGHT_SOFT presses; ending through destroyApp makes
		// the game save, and the second start reads the file store back.
		Host.press(Host.FIRE);
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.RIGHT_SOFT);
		assertFalse(Host.running());
		Host.start(true);
		assertEquals(80, Host.num(Host.engine(), "gold"));
		assertEquals(1, props()[0]);
	}

	private static void deleteAll(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// contents are removed first so the folder is empty when deleted.
		File[] inner = f.listFiles();
		for (int i = 0; inner != null && i < inner.length; i++) {
			deleteAll(inner[i]);
		}
		f.delete();
	}

	@Test
	public void exitAndMoreGamesAskThenEndTheGame() throws Exception {
		final String[] url = new String[1];
		// Records any host message text containing "http", to tell whether leaving the game opened
		// a link.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				if (text != null && text.indexOf("http") >= 0) {
					url[0] = text;
				}
			}
		});
		Host.start(false);
		Host.waitState(2);
		open(6, 20);
		// Exit from item 6 shows GameMenu screen 3, then 4 after the first RIGHT_SOFT; the second
		// ends the game with no such message.
		assertEquals(3, Host.num(Host.type("GameMenu"), "currentScreen"));
		Host.press(Host.RIGHT_SOFT);
		assertEquals(4, Host.num(Host.type("GameMenu"), "currentScreen"));
		Host.press(Host.RIGHT_SOFT);
		assertFalse(Host.running());
		assertNull(url[0]);

		Host.start(false);
		Host.waitState(2);
		open(2, 20);
		// Item 2 shows screen 8; RIGHT_SOFT then FIRE ends the game, and this path does post the
		// message.
		assertEquals(8, Host.num(Host.type("GameMenu"), "currentScreen"));
		Host.press(Host.RIGHT_SOFT);
		Host.press(Host.FIRE);
		assertFalse(Host.running());
		assertTrue(url[0], url[0].indexOf("http://portal.gamechannel.example/") >= 0);
	}

	@Test
	public void hiddenGamePausesUntilFive() throws Exception {
		Host.start(false);
		Host.waitState(2);
		// hideNotify sets GameEngine's static paused flag; while it is set RIGHT has no effect,
		// and '5' (mask 16384) clears it so input works again.
		Host.call(Host.engine(), "hideNotify");
		Host.press(Host.RIGHT);
		assertEquals(0, Host.num(Host.engine(), "menuIndex"));
		Host.press('5');
		assertFalse(Host.is(Host.type("GameEngine"), "paused"));
		Host.press(Host.RIGHT);
		assertEquals(2, Host.num(Host.engine(), "menuIndex"));
	}
}
