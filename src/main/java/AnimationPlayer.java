/*
 * Tracks a playback position in a SpriteModel: the current frame index plus a two-element offsets
 * array that is passed to every model call. startAnimation, setAnimation and setFrame zero the
 * offsets, so each change restarts the frame. paintWithOffsets draws and then advances; paintAt
 * and paintScaled only draw.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 动画类
 */
public final class AnimationPlayer {

	public SpriteModel animation;
	public short frame;
	public short[] offsets;

	public AnimationPlayer() {
		frame = 0;
		offsets = new short[2];
	}

	public final void startAnimation(SpriteModel animation, int frame) {
		if (animation == null)
			return;

		this.setAnimation(animation);
		this.setFrame(frame);
	}

	public final void setAnimation(SpriteModel animation) {
		if (animation == null)
			return;

		this.animation = animation;
		resetOffsets();
	}

	public final void setFrame(int frame) {
		if (animation == null)
			return;

		this.frame = (short) frame;
		resetOffsets();
	}

	public final void resetOffsets() {
		this.offsets[0] = 0;
		this.offsets[1] = 0;
	}

	public final void paintWithOffsets(Graphics g, int x, int y, boolean reverse, short[] offsets) {
		animation.draw(g, frame, this.offsets, x, y, reverse, offsets);
		// Advancing stops once isAtEnd reports the end, so the last state keeps being drawn and
		// isComplete stays true.
		if (!animation.isAtEnd(frame, this.offsets))
			animation.advance(frame, this.offsets);
	}

	public final void paintAt(Graphics g, int x, int y, boolean reverse) {
		animation.draw(g, frame, this.offsets, x, y, reverse);
	}

	public final void paintScaled(Graphics g, int x, int y, int scale, boolean reverse) {
		animation.drawFrame(g, frame, x, y, scale, reverse);
	}

	public final boolean isComplete() {
		return animation.isAtEnd(frame, this.offsets);
	}
}
