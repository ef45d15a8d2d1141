/*
 * Checks the table's rule methods directly instead of through key presses: the host is started
 * once for the class and left in the main menu, and before each test a new GameTable is built in
 * the host's class loader, pointed at the running engine and dealt a hand. Helpers set the table's
 * fields into the case under test, call its private methods (classifyHand, canClaim, scoreRound,
 * applyPending, canUseItem) through Host.call and read the results back. The engine's propCounts,
 * propsUsed and gold belong to the running game, so tests that set them write the game's own
 * values.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, run on the game's own classes as the host loads them: a table of
 * its own beside the running game, which waits in the main menu.
 */
public class RulesTest {

	/**
	 * The table for the current test, replaced by newTable before each one.
	 */
	private static Object table;

	@BeforeClass
	public static void startHost() throws Exception {
		Host.start(false);
		Host.waitState(2);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		Host.stop();
	}

	@Before
	public void newTable() throws Exception {
		// Built through the host's loader so its class matches the engine's; game is pointed at
		// the engine whose props and points the rules read, and dealHand fills the seats the tests
		// reach into.
		table = Host.type("GameTable").getDeclaredConstructor().newInstance();
		Host.set(table, "game", Host.engine());
		Host.call(table, "dealHand");
	}

	/** The card number of a rank (3 to 15) and suit (0 to 3); 53 and 54 are the jokers. */
	private static byte c(int rank, int suit) {
		// Four cards a rank from card 1: rank 3 suit 0 is 1, rank 4 suit 1 is 4 + 1 + 1 = 6, rank
		// 15 (the 2) suit 3 is 48 + 1 + 3 = 52.
		return (byte) (4 * (rank - 3) + 1 + suit);
	}

	private static int kind(int... cards) throws Exception {
		byte[] b = new byte[cards.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) cards[i];
		}
		return ((Number) Host.call(table, "classifyHand", b)).intValue();
	}

	@Test
	public void cardRanks() throws Exception {
		// Cards 1 and 4 share rank 3 and card 5 starts rank 4; 49 to 52 are rank 15, and the
		// jokers 53 and 54 are ranks 16 and 17.
		int[][] rankOf = { { 1, 3 }, { 4, 3 }, { 5, 4 }, { 48, 14 }, { 49, 15 }, { 52, 15 }, { 53, 16 }, { 54, 17 } };
		for (int[] r : rankOf) {
			assertEquals("card " + r[0], r[1], ((Number) Host.call(table, "tileRank", r[0])).intValue());
		}
	}

	@Test
	public void cardSetsFormTheirKinds() throws Exception {
		// Kind codes as these cases give them: 1 single, 2 pair, 3 triple, 4 triple with a single,
		// 5 triple with a pair, 6 straight, 7 consecutive pairs, 8 consecutive triples, 9 and 10
		// consecutive triples with two singles or two pairs, 11 and 12 four alike with two singles
		// or two pairs, 13 four alike, 14 both jokers, 0 anything else; card order does not
		// matter.
		assertEquals(1, kind(c(5, 0)));
		assertEquals(2, kind(c(5, 0), c(5, 1)));
		assertEquals(0, kind(c(5, 0), c(6, 0)));
		assertEquals(3, kind(c(5, 0), c(5, 1), c(5, 2)));
		assertEquals(4, kind(c(5, 0), c(9, 1), c(5, 1), c(5, 2)));
		assertEquals(5, kind(c(5, 0), c(5, 1), c(9, 1), c(5, 2), c(9, 0)));
		assertEquals(6, kind(c(3, 0), c(4, 1), c(5, 1), c(6, 2), c(7, 0)));
		assertEquals(6, kind(c(10, 0), c(11, 1), c(12, 1), c(13, 2), c(14, 0)));
		// Rank 15 is kept out of straights, so jack to 2 classifies as 0.
		assertEquals("a 2 ends no straight", 0, kind(c(11, 0), c(12, 1), c(13, 1), c(14, 2), c(15, 0)));
		assertEquals(0, kind(c(3, 0), c(4, 1), c(5, 1), c(6, 2), c(8, 0)));
		assertEquals(7, kind(c(3, 0), c(3, 1), c(4, 0), c(4, 1), c(5, 0), c(5, 1)));
		assertEquals(8, kind(c(3, 0), c(3, 1), c(3, 2), c(4, 0), c(4, 1), c(4, 2)));
		assertEquals(9, kind(c(3, 0), c(3, 1), c(3, 2), c(4, 0), c(4, 1), c(4, 2), c(9, 0), c(11, 0)));
		assertEquals("triples two ranks apart", 0, kind(c(7, 0), c(7, 1), c(7, 2), c(6, 0), c(6, 1), c(5, 0), c(5, 1), c(5, 2)));
		assertEquals(10, kind(c(3, 0), c(3, 1), c(3, 2), c(4, 0), c(4, 1), c(4, 2), c(9, 0), c(9, 1), c(11, 0), c(11, 1)));
		assertEquals(11, kind(c(8, 0), c(8, 1), c(8, 2), c(8, 3), c(3, 0), c(11, 0)));
		assertEquals(12, kind(c(8, 0), c(8, 1), c(8, 2), c(8, 3), c(3, 0), c(3, 1), c(11, 0), c(11, 1)));
		assertEquals(13, kind(c(8, 0), c(8, 1), c(8, 2), c(8, 3)));
		assertEquals(14, kind(53, 54));
		// A joker with a 2 is no pair: the joker ranks 17, the 2 ranks 15.
		assertEquals(0, kind(54, c(15, 0)));
	}

	/** Sets the play to beat as discardTiles leaves it. */
	private static void lastPlay(int kind, int rank, int... cards) throws Exception {
		byte[] b = new byte[cards.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) cards[i];
		}
		Host.set(table, "lastKind", (byte) kind);
		Host.set(table, "lastRank", (byte) rank);
		Host.set(table, "lastGroup", b);
	}

	private static boolean beats(int kind, int... cards) throws Exception {
		byte[] b = new byte[cards.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) cards[i];
		}
		// canClaim takes the cards and the kind already classified by the caller, the kind as a
		// byte to match its parameter.
		return ((Boolean) Host.call(table, "canClaim", b, (byte) kind)).booleanValue();
	}

	@Test
	public void aPlayBeatsTheSameKindHigherOrWithABomb() throws Exception {
		lastPlay(0, 0);
		assertTrue(beats(1, c(3, 0)));
		// Same kind needs a higher rank: a pair of 6s beats 5s, 4s do not, and a triple is no
		// answer to a pair.
		lastPlay(2, 5, c(5, 0), c(5, 1));
		assertTrue(beats(2, c(6, 0), c(6, 1)));
		assertFalse(beats(2, c(4, 0), c(4, 1)));
		assertFalse(beats(3, c(9, 0), c(9, 1), c(9, 2)));
		// A bomb (13) beats a pair even with 3s, and the joker pair (14) beats it too.
		assertTrue(beats(13, c(3, 0), c(3, 1), c(3, 2), c(3, 3)));
		assertTrue(beats(14, 53, 54));
		// lastRank 7 is the straight's top card; a six-card straight is refused although higher,
		// while 4 to 8, of the same length, wins.
		lastPlay(6, 7, c(3, 0), c(4, 0), c(5, 0), c(6, 0), c(7, 0));
		assertFalse("a longer straight", beats(6, c(4, 0), c(5, 1), c(6, 1), c(7, 1), c(8, 0), c(9, 0)));
		assertTrue(beats(6, c(4, 0), c(5, 1), c(6, 1), c(7, 1), c(8, 0)));
		// Bombs compare by rank, and no bomb beats the joker pair.
		lastPlay(13, 9, c(9, 0), c(9, 1), c(9, 2), c(9, 3));
		assertFalse(beats(13, c(7, 0), c(7, 1), c(7, 2), c(7, 3)));
		assertTrue(beats(13, c(10, 0), c(10, 1), c(10, 2), c(10, 3)));
		lastPlay(14, 17, 53, 54);
		assertFalse(beats(13, c(10, 0), c(10, 1), c(10, 2), c(10, 3)));
	}

	/** Scores a hand that the landlord, seat 1, lost at bid 3 with two bombs played. */
	private static int[] score(int prop1, int prop3) throws Exception {
		// Entries 1 and 3 of the engine's propsUsed are overwritten on every call, so each score
		// sees only the props passed to it.
		byte[] uses = (byte[]) Host.get(Host.engine(), "propsUsed");
		uses[1] = (byte) prop1;
		uses[3] = (byte) prop3;
		// Seat 1 is landlord at bid 3 with multiplier 2 and alone gets outcome 1; each seat starts
		// at 100 so the change is easy to read.
		Host.set(table, "dealer", (byte) 1);
		Host.set(table, "openCount", (byte) 3);
		Host.set(table, "multiplier", (byte) 2);
		Object[] seats = (Object[]) Host.get(table, "seats");
		for (int i = 0; i < 3; i++) {
			Host.set(seats[i], "outcome", (byte) (i == 1 ? 1 : 0));
			Host.set(seats[i], "score", 100);
		}
		Host.call(table, "scoreRound");
		int[] result = new int[3];
		for (int i = 0; i < 3; i++) {
			result[i] = Host.num(seats[i], "score");
		}
		return result;
	}

	@Test
	public void pointsMoveByBidMultiplierAndProps() throws Exception {
		// Worked: 3 × 2 = 6 points to each of seats 0 and 2 and 12 from seat 1, and gold follows
		// seat 0 to 106. Prop 3 doubles this to 12 and 24; prop 1 makes it 60 each, so seat 1
		// would fall to −20 but stops at 0 while the winners still get 60, and that ends the game.
		// With both props, prop 1's result stands.
		assertArrayEquals(new int[] { 106, 88, 106 }, score(0, 0));
		assertEquals(106, Host.num(Host.engine(), "gold"));
		assertFalse(Host.is(table, "gameOver"));
		assertArrayEquals(new int[] { 112, 76, 112 }, score(0, 1));
		assertArrayEquals("losers stop at 0", new int[] { 160, 0, 160 }, score(1, 0));
		assertTrue("an opponent knocked out", Host.is(table, "gameOver"));
		assertArrayEquals("prop 1 outranks prop 3", new int[] { 160, 0, 160 }, score(1, 1));
	}

	private static int bid(int strength, int high) throws Exception {
		Object seat = ((Object[]) Host.get(table, "seats"))[1];
		// Puts the table in bidding with seat 1 to act at the given high bid; pendingRefresh makes
		// applyPending run that seat's turn, which bids from the strength set here.
		Host.set(table, "state", (byte) 3);
		Host.set(table, "currentSeat", (byte) 1);
		Host.set(table, "openCount", (byte) high);
		Host.set(table, "pendingRefresh", true);
		Host.set(seat, "strength", (byte) strength);
		Host.call(table, "applyPending");
		return Host.num(seat, "bid");
	}

	@Test
	public void opponentsBidFromTheirHands() throws Exception {
		// Strength 4 passes, 5 bids 1, 7 bids 2 and 9 bids 3; against a high bid of 2, strength 8
		// goes to 3 and sets openCount, while strength 5 passes.
		assertEquals(0, bid(4, 0));
		assertEquals(1, bid(5, 0));
		assertEquals(2, bid(7, 0));
		assertEquals(3, bid(9, 0));
		assertEquals("an equal bid is raised", 3, bid(8, 2));
		assertEquals(3, Host.num(table, "openCount"));
		assertEquals("a lower bid passes", 0, bid(5, 2));
	}

	private static boolean usable(int prop) throws Exception {
		return ((Boolean) Host.call(table, "canUseItem", (byte) prop)).booleanValue();
	}

	@Test
	public void propsAreUsableOnlyInPlayAndWithinTheirLimits() throws Exception {
		Object me = ((Object[]) Host.get(table, "seats"))[0];
		// changeState(1) puts the table in dealing; the counts and uses are filled after it so
		// every prop is owned once and none is used.
		Host.call(table, "changeState", (byte) 1);
		byte[] counts = (byte[]) Host.get(Host.engine(), "propCounts");
		byte[] uses = (byte[]) Host.get(Host.engine(), "propsUsed");
		java.util.Arrays.fill(counts, (byte) 1);
		java.util.Arrays.fill(uses, (byte) 0);
		assertFalse("not in play", usable(1));
		// In play (phase 5) the gem, prop 0, is refused, props 1 and 3 are allowed and prop 5
		// waits for a discard.
		Host.set(table, "state", (byte) 5);
		assertFalse("the gem is for the deal", usable(0));
		assertTrue(usable(1));
		assertTrue(usable(3));
		assertFalse("no discards yet", usable(5));
		// One use of prop 3 this hand blocks both props 1 and 3.
		uses[3] = 1;
		assertFalse("one bonus prop a hand", usable(1));
		assertFalse(usable(3));
		uses[3] = 0;
		// 14 cards is one below what prop 1 needs.
		Host.set(me, "handLength", 14);
		assertFalse("prop 1 needs 15 cards", usable(1));
		counts[3] = 0;
		assertFalse("none owned", usable(3));
	}

	@Test
	public void textWrapsAtAmpersandsAndWidth() throws Exception {
		Class<?> util = Host.type("GraphicsUtil");
		// The font the game measures its text with.
		Object font = Host.get(util, "font");
		// '&' forces a break and is dropped, even though 100 px would fit both halves on one line.
		assertArrayEquals(new String[] { "ab", "cd" }, (String[]) Host.call(util, "wrapText", "ab&cd", font, 100));
		String text = "\u6e38\u620f\u4e2d\u6709\u4e03\u79cd\u6548\u679c\u5f3a\u5927\u4ef7\u683c\u6602\u8d35\u7684\u9053\u5177";
		// At 60 px the long text must break into several lines, each fitting 60 px, and the lines
		// rejoined must equal the text, so a break neither loses nor adds a character.
		String[] lines = (String[]) Host.call(util, "wrapText", text, font, 60);
		assertTrue(lines.length > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(((javax.microedition.lcdui.Font) font).stringWidth(lines[i]) <= 60);
			joined.append(lines[i]);
		}
		assertEquals(text, joined.toString());
	}

	@Test
	public void keyCodesMapToTheirMasks() throws Exception {
		// Mirrors the cases of Input.toMask: each game key code and its digit alias give the same
		// bit, and '9', which has no case, gives 0.
		int[][] table = { { 1, 1 }, { '2', 1 }, { 2, 2 }, { '8', 2 }, { 3, 4 }, { '4', 4 }, { 4, 8 }, { '6', 8 },
				{ '0', 16 }, { '*', 1024 }, { '#', 2048 }, { 6, 4096 }, { 7, 8192 }, { 5, 16384 }, { '5', 16384 },
				{ '9', 0 } };
		for (int[] k : table) {
			assertEquals("code " + k[0], k[1], ((Number) Host.call(Host.type("Input"), "toMask", k[0])).intValue());
		}
	}

	@Test
	public void animationFileLoadsDrawsAndUnloadsModels() throws Exception {
		Class<?> loader = Host.type("ResourceLoader");
		Object[] models = (Object[]) Host.get(loader, "models");
		// Nothing on the main menu has loaded model 70.
		assertNull(models[70]);
		// loadPartial reads only the ids listed, so the neighbouring model 69 stays empty.
		Host.call(loader, "loadPartial", "amn.bin", new int[] { 70 });
		assertNull(models[69]);
		Object popup = models[70];
		assertEquals(6, Host.num(popup, "layerCount"));
		// partBase[0] indexes ResourceLoader.parts, giving the part whose frame size is checked
		// and which unloading must clear.
		int part = ((short[]) Host.get(popup, "partBase"))[0];
		Object[] parts = (Object[]) Host.get(loader, "parts");
		assertEquals(140, ((Number) Host.call(parts[part], "getFrameWidth", 0)).intValue());
		// A mutable MIDP image starts white, so any pixel the popup does not cover reads 0xffffff.
		Image image = Image.createImage(240, 320);
		Host.call(popup, "drawFrame", image.getGraphics(), 5, 0, 120, 180, true);
		int[] rgb = new int[3];
		// A 140-wide popup centred on x 120 spans x 50 to 189, so x 49 and x 190 are the first
		// columns outside it and x 120 lies inside.
		image.getRGB(rgb, 0, 1, 49, 180, 1, 1);
		image.getRGB(rgb, 1, 1, 120, 180, 1, 1);
		image.getRGB(rgb, 2, 1, 190, 180, 1, 1);
		assertEquals("left of the popup", 0xffffff, rgb[0] & 0xffffff);
		assertEquals(0x28285a, rgb[1] & 0xffffff);
		assertEquals("right of the popup", 0xffffff, rgb[2] & 0xffffff);
		// Holds the playback position that isAtEnd reads and advance steps.
		short[] position = new short[2];
		Host.call(loader, "loadPartial", "amn.bin", new int[] { 73 });
		Object change = models[73];
		// Fifteen advances from key 0 stay short of the end; the check after them falls on the
		// sixteenth frame.
		for (int i = 0; i < 15; i++) {
			assertFalse(((Boolean) Host.call(change, "isAtEnd", 0, position)).booleanValue());
			Host.call(change, "advance", (short) 0, position);
		}
		assertTrue("the screen change ends after 16 frames", ((Boolean) Host.call(change, "isAtEnd", 0, position)).booleanValue());
		// A stream may hand over fewer bytes than asked for; model 70 read one byte a call is the same.
		DataInputStream file = new DataInputStream(new FileInputStream("target/classes/bin/amn.bin"));
		// The file begins with a byte, a model count and another short, then count + 1 offsets;
		// the skip measures from offsets[0] as the point reached after that table, and model 70's
		// bytes run up to offsets[71].
		file.readByte();
		int[] offsets = new int[file.readShort() + 1];
		file.readShort();
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = file.readInt();
		}
		file.skipBytes(offsets[70] - offsets[0]);
		byte[] data = new byte[offsets[71] - offsets[70]];
		file.readFully(data);
		file.close();
		// This stream's read(byte[], int, int) hands over at most one byte a call;
		// SpriteModel.read must still give the same layer count, key count and layer sizes as the
		// normal load.
		Object trickled = Host.call(Host.type("SpriteModel"), "read", new DataInputStream(new ByteArrayInputStream(data) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		}));
		assertEquals(6, Host.num(trickled, "layerCount"));
		assertEquals(Host.num(popup, "keyCount"), Host.num(trickled, "keyCount"));
		assertArrayEquals((byte[]) Host.get(popup, "layerSizes"), (byte[]) Host.get(trickled, "layerSizes"));
		// Called with 70 and 73, unloadUnused clears model 70 and its part from the shared tables.
		Host.call(loader, "unloadUnused", new int[] { 70, 73 });
		assertNull(models[70]);
		assertNull(parts[part]);
	}
}
