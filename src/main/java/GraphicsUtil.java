import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 有多个静态方法执行不同任务的绘图工具类
 */
public final class GraphicsUtil {

	private static Random random;
	public static Font font;
	public static int lineHeight;
	/**
	 * Width of one Chinese character, as the ticker scrolls them.
	 */
	public static int charWidth;
	
	static {
		random = new Random();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();
		charWidth = font.charWidth('\u952e');
	}
	
	/**
	 * 装载图像的方法
	 * @param imageName
	 * @return image
	 */
	public static final Image loadImage(String imageName) {
		Image image = null;
		// 使用一个try-catch加载图像
		try {
			// Names are given without folder or extension. For example, "ball" loads
			// "/bin/ball.png". A missing file yields null.
			image = Image.createImage("/bin/" + imageName + ".png");
		} catch (IOException exception) { 
	      System.out.println("Can't load image " + imageName);
	    }
		return image;
	}
	
	/**
	 * 按降序排列数组元素 的方法
	 * @param array
	 */
	public static final void sortDescending(int[] array) {
		for (int i = 0; i < array.length; i++) {
			// Insertion sort: equal values keep their order and already-sorted input costs one
			// pass.
			for (int j = i; j > 0 && array[j - 1] < array[j]; j--) {
				int temp = array[j];
				array[j] = array[j - 1];
				array[j - 1] = temp;
			}
		}
	}
	
	/**
	 * 按降序排列字节数组的一段 的方法
	 * @param array
	 * @param start
	 * @param end
	 */
	public static final void sortBytesDescending(byte[] array, int start, int end) {
		for (int j = start; j < end; j++) {
			// Sorts only indexes start to end-1, in place. The bytes are compared as signed
			// values.
			for (int k = j; k > start && array[k - 1] < array[k]; k--) {
				byte temp = array[k];
				array[k] = array[k - 1];
				array[k - 1] = temp;
			}
		}
	}
	
	/**
	 * 取随机数 的方法
	 * @param max
	 * @return random
	 */
	public static final int nextRandom(int max) {
		// The mask clears the sign bit so the remainder is in 0..max-1. max must be positive.
		return (random.nextInt() & 0x7FFFFFFF) % max;
	}
	
	/**
	 * 画矩形 的方法
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color
	 */
	public static final void fillRect(Graphics g, int x, int y, int w, int h, int color) {
	    g.setColor(color);
		g.fillRect(x, y, w, h);
	}
	
	/**
	 * 按最大宽度把文本拆分成多行，"&"为强制换行
	 * @param text
	 * @param font
	 * @param maxWidth
	 * @return 拆分后的各行
	 */
    public static final String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        // The previous cut length is kept as the first guess for the next line and then moved up
        // or down until the line fits.
        int offset = 1;
        
        int cut = 0;
        // An empty text gives an empty array.
        while (!text.equals("")) {
            int possibleCut = text.indexOf("&");
            // 找到换行符
            if (possibleCut >= 0 && font.stringWidth(text.substring(0, possibleCut)) <= maxWidth) {
                cut = possibleCut;
                lines.addElement(text.substring(0, cut));
                text = text.substring(cut + 1);
                offset = cut + 1;
            } else {
                // 找到文本的截断大小（子字符串）
                int textLength = text.length();
                if (offset >= textLength) {
                    offset = textLength;
                }
                if (font.stringWidth(text.substring(0, offset)) > maxWidth) {
                    // Shrinks until the prefix fits. If even one character is too wide, offset
                    // reaches 0 and the loop would then make no progress.
                    while (offset <= textLength && font.stringWidth(text.substring(0, offset)) > maxWidth)
                        offset--;
                } else {
                    while (offset < textLength && font.stringWidth(text.substring(0, offset + 1)) <= maxWidth)
                        offset++;
                }
                // 添加一行
                cut = offset;
                lines.addElement(text.substring(0, cut));
                text = text.substring(cut);
            }
        }

        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            // Lines are trimmed, so spaces at a cut do not indent or pad the lines.
            result[i] = lines.elementAt(i).toString().trim();
        }
        return result;
    }
	
	/**
	 * 绘制文本 的方法
	 * @param g
	 * @param text
	 * @param x
	 * @param y
	 * @param anchor
	 * @param color
	 */
	public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
	
	/**
	 * 绘制外框 的方法
	 * @param g
	 * @param text
	 * @param x
	 * @param y
	 * @param outlineColor
	 * @param color
	 * @param anchor
	 */
	public static final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color, int anchor) {
		g.setColor(outlineColor);
		// Drawing the text shifted one pixel in four directions in outlineColor, then on top in
		// color, gives a one-pixel outline.
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}
	
	/**
	 * 绘制剪切图片 的方法
	 * @param g
	 * @param image
	 * @param x
	 * @param y
	 * @param transX
	 * @param transY
	 * @param w
	 * @param h
	 */
	public static final void drawClippedImage(Graphics g, Image image, int x, int y, int transX, int transY,
			int w, int h) {
		if (image == null || w <= 0 || h <= 0) {
			return;
		}
		g.setClip(x, y, w, h);
		g.drawImage(image, x - transX, y - transY, 0);
		// The clip is reset to the full 240x320 screen, not to whatever clip the caller had set.
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * 清屏 的操作
	 * @param g
	 * @param color
	 */
	public static final void clearScreen(Graphics g, int color) {
		g.setClip(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}
	
	/**
	 * 绘制图像 的方法
	 * @param g
	 * @param image
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public static final void drawImageIfPresent(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null)
			g.drawImage(image, x, y, anchor);
	}
	
	/**
	 * 绘制区域 的方法
	 * @param g
	 * @param src
	 * @param x_src
	 * @param y_src
	 * @param width
	 * @param height
	 * @param transform
	 * @param x_dest
	 * @param y_dest
	 * @param anchor
	 */
	public static final void drawRegion(Graphics g, Image src, int x_src, int y_src, int width, int height,
			int transform, int x_dest, int y_dest, int anchor){
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}
	
	/**
	 * 绘制数字 的方法
	 * @param g
	 * @param digits
	 * @param value
	 * @param posX
	 * @param posY
	 * @param digitWidth
	 * @param space
	 * @param align
	 * @param signed
	 */
	public static final void drawNumber(Graphics g, Image digits, int value, int posX, int posY, int digitWidth, int space, int align, boolean signed) {
		// The strip holds digits 0-9 in cells 0-9, '+' in cell 10 and '-' in cell 11, each
		// digitWidth wide.
		String text = Integer.toString(Math.abs(value));
		int h = digits.getHeight();
		int len = text.length();
		if (signed)
			len++;
		// align 1 puts the right edge at posX and align 2 centres it. For example, with 3
		// characters, width 8 and space 1, the total is 3*9-1 = 26 pixels.
		if (align == 1)
			posX -= len * (digitWidth + space) - space;
		else
			if (align == 2)
				posX -= ((len * (digitWidth + space) - space) >> 1);
		if (signed)
		{
			// Zero draws no sign but still keeps the sign slot, because len was already increased.
			if (value < 0)
				GraphicsUtil.drawClippedImage(g, digits, posX, posY, 11 * digitWidth, 0, digitWidth, h);
			else
				if (value > 0)
					GraphicsUtil.drawClippedImage(g, digits, posX, posY, 10 * digitWidth, 0, digitWidth, h);
			posX += digitWidth + space;
		}
		for (int i = 0, textLength = text.length(); i < textLength; i++) {
			GraphicsUtil.drawClippedImage(g, digits, posX, posY, (text.charAt(i) - '0') * digitWidth, 0, digitWidth, h);
			posX += digitWidth + space;
		}
	}
}
