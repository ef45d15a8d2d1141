import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口：启动牌桌和游戏引擎，结束时保存进度
 */
public final class CMidlet extends MIDlet {

	public static CMidlet instance;

	/**
	 * GameEngine.run loops while this is true.
	 */
	public static boolean running;

	private GameTable table;

	public CMidlet() {
		instance = this;
	}

	protected final void startApp() {
		// The host calls startApp again after a pause; the game is started only once.
		if (table != null) {
			return;
		}
		// Set before the table opens, since GameEngine.run loops only while this is true.
		running = true;
		table = new GameTable();
		table.open();
	}

	protected final void pauseApp() {
	}

	/**
	 * table.game is set only once the engine is built, so an ending reached from the engine's
	 * constructor saves nothing and builds no second engine.
	 */
	public final void destroyApp(boolean unconditional) {
		// Cleared before saving so GameEngine.run leaves its loop; notifyDestroyed then ends the
		// MIDlet for the host.
		running = false;
		if (table != null && table.game != null) {
			table.game.save();
		}
		notifyDestroyed();
	}

	public final void exit() {
		destroyApp(true);
	}
}
