import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMidlet in MicroEmulator's headless host, presses keys as the host does and reaches the
 * running game's objects, which live in the host's class loader.
 */
final class Host {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Object midlet;

	/** Starts the game; keep uses the record files under user.home, else records live in memory. */
	static void start(final boolean keep) throws Exception {
		// The MIDlet from an earlier start is remembered so the wait below does not take it for
		// the new one.
		final Object old = MIDletBridge.getCurrentMIDlet();
		Thread t = new Thread() {
			public void run() {
				Headless.main(keep ? new String[] { "--rms", "file", "--appclasspath", "target/classes", "CMidlet" }
						: new String[] { "--appclasspath", "target/classes", "CMidlet" });
			}
		};
		// Daemon, so a host that never returns does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object m = MIDletBridge.getCurrentMIDlet();
				if (m == null || m == old || !m.getClass().getName().equals("CMidlet")) {
					return false;
				}
				midlet = m;
				// start returns only once the engine exists and its state is no longer -1.
				// Otherwise it times out after 20 seconds.
				return get(type("GameEngine"), "instance") != null && state() != -1;
			}
		}, 20);
	}

	/** Ends the game as the host does when it closes. */
	static void stop() throws Exception {
		// Only ends the game this class started while the host still runs it, so a second stop, or
		// a stop after the game ended itself, does nothing.
		if (running()) {
			call(midlet, "destroyApp", true);
		}
	}

	static boolean running() {
		return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
	}

	static Class<?> type(String name) throws Exception {
		// Loaded through the MIDlet's own loader, because a class of the same name in the test's
		// loader is a different type.
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	static Object engine() throws Exception {
		return get(type("GameEngine"), "instance");
	}

	static Object game() throws Exception {
		return get(engine(), "game");
	}

	static Object seat(int i) throws Exception {
		return ((Object[]) get(game(), "seats"))[i];
	}

	/** A field of an object, or a static field when target is a Class. */
	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static int num(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static boolean is(Object target, String name) throws Exception {
		return ((Boolean) get(target, name)).booleanValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	/** Calls a method, private ones too, by name and argument count; a Class target calls a static one. */
	static Object call(Object target, String name, Object... args) throws Exception {
		// Walks up the superclasses. The first method with that name and argument count wins,
		// whatever its parameter types.
		for (Class<?> k = target instanceof Class ? (Class<?>) target : target.getClass(); k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(target instanceof Class ? null : target, args);
					} catch (InvocationTargetException e) {
						// Rethrows the game's own exception, so a test sees that exception and not
						// the reflection wrapper.
						throw (Exception) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name) throws Exception {
		for (Class<?> k = target instanceof Class ? (Class<?>) target : target.getClass(); k != null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Presses and releases a key, leaving the game's loop (130 ms a frame) time to act on it. */
	static void press(int code) throws Exception {
		call(engine(), "keyPressed", code);
		// At 200 ms the key stays down across at least one 130 ms frame, so Input.update sees it.
		// The 250 ms after release let the next frame clear it.
		Thread.sleep(200);
		call(engine(), "keyReleased", code);
		Thread.sleep(250);
	}

	static int state() throws Exception {
		return num(engine(), "state");
	}

	static int table() throws Exception {
		return num(game(), "state");
	}

	static void waitUntil(Callable<Boolean> done, int seconds) throws Exception {
		// Polls every 50 ms, which is 20 polls a second.
		for (int i = 0; i < seconds * 20; i++) {
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; engine state " + (midlet == null ? "-" : "" + state()));
	}

	/** Waits for the engine's state, then for the new screen's first frame. */
	static void waitState(final int wanted) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return state() == wanted;
			}
		}, 40);
		// 400 ms is about three frames at 130 ms.
		Thread.sleep(400);
	}

	/** True on the player's turn in play, with no popup or prop effect under way. */
	static boolean myTurn() throws Exception {
		return table() == 5 && num(game(), "currentSeat") == 0 && !is(engine(), "frozen")
				&& !is(game(), "actionPending") && num(engine(), "pendingProp") < 0;
	}

	/** Passes in the bidding and accepts popups until the player's turn in play. */
	static void toMyTurn() throws Exception {
		// At most 1200 rounds of at least 100 ms each. If the turn never comes, this returns
		// without failing.
		for (int i = 0; i < 1200 && !(state() == 3 && myTurn()); i++) {
			if (state() == 3 && (is(game(), "actionPending")
					|| table() == 3 && num(game(), "currentSeat") == 0 && !is(game(), "declared"))) {
				press(FIRE);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Plays as a player would until the result is shown and the turns have come round to the
	 * player, so that the result takes keys: passes in the bidding (so an opponent is the
	 * landlord), accepts popups, plays the hint, or passes when a turn's hint was not taken.
	 */
	static void playHand() throws Exception {
		int turns = 0;
		for (int i = 0; i < 1200; i++) {
			// Returns only when the result is done, nothing is frozen and seat 0 is current, so
			// the result screen takes the next key.
			if (state() == 3 && table() == 7 && is(engine(), "resultDone") && !is(engine(), "frozen")
					&& num(game(), "currentSeat") == 0) {
				return;
			}
			if (state() == 3 && is(game(), "actionPending")) {
				press(FIRE);
			} else if (state() == 3 && table() == 3 && num(game(), "currentSeat") == 0 && !is(game(), "declared")) {
				press(FIRE);
			} else if (state() == 3 && myTurn()) {
				press('*');
				// Turns 0, 2, 4 and so on also press '#'. The other turns go from '*' straight to
				// FIRE.
				if (turns++ % 2 == 0) {
					press('#');
				}
				press(FIRE);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the hand did not end");
	}
}
