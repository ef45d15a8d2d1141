import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMidlet in MicroEmulator's headless host and reaches the running game's objects, which
 * live in the host's class loader.
 */
final class Host {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Object midlet;

	/** Starts the game with a fresh in-memory record store, or with file records when keep is true. */
	static void start(final boolean keep) throws Exception {
		final Object old = MIDletBridge.getCurrentMIDlet();
		Thread t = new Thread() {
			public void run() {
				Headless.main(keep ? new String[] { "--rms", "file", "--appclasspath", "target/classes", "CMidlet" }
						: new String[] { "--appclasspath", "target/classes", "CMidlet" });
			}
		};
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 200; i++) {
			Object m = MIDletBridge.getCurrentMIDlet();
			if (m != null && m != old && m.getClass().getName().equals("CMidlet")) {
				midlet = m;
				while (get(type("GameEngine"), "instance") == null || state() == -1) {
					Thread.sleep(50);
				}
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("CMidlet did not start");
	}

	static boolean running() {
		return MIDletBridge.getCurrentMIDlet() == midlet;
	}

	static Class<?> type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	static Object engine() throws Exception {
		return get(type("GameEngine"), "instance");
	}

	static Object game() throws Exception {
		return get(engine(), "game");
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof Class ? null : target);
	}

	static int num(Object target, String name) throws Exception {
		return ((Number) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	static Object call(Object target, Object self, String name, Object... args) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(target instanceof Class ? self : target, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Object target, String name) throws Exception {
		for (Class<?> k = target instanceof Class ? (Class<?>) target : target.getClass(); k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Presses and releases a key as the host does, leaving the game's loop a few frames for it. */
	static void press(int code) throws Exception {
		Object canvas = engine();
		call(canvas, null, "keyPressed", code);
		Thread.sleep(200);
		call(canvas, null, "keyReleased", code);
		Thread.sleep(200);
	}

	static int state() throws Exception {
		return num(engine(), "state");
	}

	/** Waits until the engine's state is the one given. */
	static void waitState(int wanted) throws Exception {
		for (int i = 0; i < 300 && state() != wanted; i++) {
			Thread.sleep(50);
		}
		if (state() != wanted) {
			throw new AssertionError("state " + state() + ", expected " + wanted);
		}
	}
}
