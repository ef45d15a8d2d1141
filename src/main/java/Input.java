/**
 * 按键状态：keys 由 GameEngine.keyPressed/keyReleased 维护，update 每帧调用一次
 */
public final class Input {

	/**
	 * One bit per key that is down now.
	 */
	public static int keys;

	private static int lastKeys;

	private static int pressedKeys;

	private static int heldFrames;

	private Input() {
	}

	/**
	 * Key codes 1 to 7 and the matching keypad characters share one bit each. Any other code gives
	 * 0, so it never counts as pressed.
	 */
	public static final int toMask(int code) {
		switch (code) {
			case 1:
			case '2':
				return 1;
			case 2:
			case '8':
				return 2;
			case 3:
			case '4':
				return 4;
			case 4:
			case '6':
				return 8;
			case '0':
				return 16;
			case '*':
				return 1024;
			case '#':
				return 2048;
			case 6:
				return 4096;
			case 7:
				return 8192;
			case 5:
			case '5':
				return 16384;
			default:
				return 0;
		}
	}

	/**
	 * Keys that went down since the last call are this frame's presses; keys kept down without a
	 * change count up heldFrames.
	 */
	public static final void update() {
		int now = keys;
		// A key counts as pressed only in the frame it goes down, so holding it gives no repeated
		// press.
		pressedKeys = now & ~lastKeys;
		if (now != 0 && now == lastKeys) {
			heldFrames++;
		} else {
			heldFrames = 0;
		}
		lastKeys = now;
	}

	public static final boolean pressed(int mask) {
		return (pressedKeys & mask) != 0;
	}

	public static final void clear() {
		pressedKeys = 0;
	}

	public static final boolean held(int mask) {
		// The same keys down for four updates bring heldFrames to 3, so held answers true from the
		// fourth frame on.
		return heldFrames >= 3 && (keys & mask) != 0;
	}

	public static final boolean anyKey() {
		return pressedKeys != 0;
	}
}
