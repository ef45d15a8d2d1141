import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 动画文件中的一张图片及其帧矩形。amn.bin 中的存储格式：帧数(short)，每帧 x、y、宽、高(short)，
 * 图片数(byte)，每张图片为长度(int)和 PNG 数据；各图片为同一部件的颜色变体。
 */
public final class SpritePart {

	/**
	 * The 3-bit transform codes of SpriteModel.drawLayer: 0 none, 1..3 turned by 90, 180 and 270,
	 * 4 mirrored, 5 mirrored and turned by 180, 6 and 7 the mirrored quarter turns.
	 */
	private static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
			Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270,
			Sprite.TRANS_MIRROR_ROT90 };

	private short[] frames;

	private Image[] images;

	private Image image;

	public static final SpritePart read(DataInputStream dis) throws Exception {
		SpritePart part = new SpritePart();
		// Each frame takes four shorts (x, y, width, height), so frame n starts at index n * 4.
		// Frame 2 reads indexes 8 to 11.
		part.frames = new short[dis.readShort() << 2];
		for (int i = 0; i < part.frames.length; i++) {
			part.frames[i] = dis.readShort();
		}
		part.images = new Image[dis.readByte()];
		for (int i = 0; i < part.images.length; i++) {
			byte[] png = new byte[dis.readInt()];
			dis.readFully(png);
			part.images[i] = Image.createImage(png, 0, png.length);
		}
		// The first picture is drawn until applyVariant picks another. A part with zero pictures
		// throws here.
		part.image = part.images[0];
		return part;
	}

	/**
	 * Frame sizes stay readable after this, but drawFrame has no picture to draw.
	 */
	public final void release() {
		images = null;
		image = null;
	}

	public final int getFrameWidth(int frame) {
		return frames[(frame << 2) + 2];
	}

	public final int getFrameHeight(int frame) {
		return frames[(frame << 2) + 3];
	}

	/**
	 * Picks the stored picture to draw: parameter 0 is the first. A part with fewer pictures keeps
	 * its first one.
	 */
	public final void applyVariant(SpritePart base, int parameter) {
		image = images[parameter < images.length ? parameter : 0];
	}

	public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
		int i = frame << 2;
		// transform must be 0 to 7, an index into TRANSFORMS.
		g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], TRANSFORMS[transform], x, y,
				anchor);
	}
}
