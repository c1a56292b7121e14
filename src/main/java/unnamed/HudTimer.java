/*
 * Draws a heads-up panel anchored at the bottom centre of the screen: a panel image, a line needle
 * whose angle follows a speed against a maximum, a zero-padded minutes/seconds/hundredths time,
 * counters, a timed state label that slides in and out, a centred message and two corner icons.
 * Callers set a state with a duration through setState, call tick once per frame, then paint or
 * paintAll. tick copies state into previousState first, so hasStateChanged only reports changes
 * made since the latest tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudTimer {

	/**
	 * Pixel offsets from originX/originY, and only row 1 is read: columns 0–1 needle pivot, 2–3
	 * image 17, 4–5 time, 6–7 sfxReq digits, 8–10 bonus digits (9 is their shared y), 11–12 count,
	 * 13–16 bounds, 17–18 flash image.
	 */
	private static final int[][] layout = {
		{ 71, 29, 58, 16, 10, 10, 37, 24, 101, 24, 111, 95, 10, 10, 117, 3, 4, 8, 24 },
		{ 95, 31, 82, 18, 20, 10, 54, 26, 136, 26, 148, 133, 10, 17, 158, 3, 4, 18, 25 },
		{ 127, 31, 114, 18, 52, 10, 86, 26, 168, 26, 180, 165, 10, 49, 190, 3, 4, 50, 25 }
	};

	/**
	 * Indexed by state to pick a GameScreen.messages entry; states 3 and 4 share one message.
	 */
	private static final int[] stateLabels = {
		204, 205, 206, 207, 207
	};

	// largest size of images 8 to 11
	public int maxDigitWidth;
	public int maxDigitHeight;
	private Image[] digitImages;

	// current state
	public int state;
	public int previousState;
	private int stateTimeLeft;
	private int stateTimeTotal;
	public int sfxReq;

	// dimensions
	public int screenWidth;
	public int screenHeight;

	// origin
	public int originX;
	public int originY;

	// digit spacing
	public static int digitSpacing;

	public static HudTimer instance;

	private boolean visible;
	private int iconLeft;
	private int iconRight;

	private int visualEffectTimer;
	public int messageId = -1;

	/**
	 * Only the first constructed object is stored in instance. A failure while loading digits or
	 * images 8 to 11 is printed and construction goes on.
	 */
	public HudTimer(int width, int height) {
		if (instance == null) {
			instance = this;
		}
		try {
			digitImages = new Image[10];
			for (int i = 0; i < 10; i++) {
				digitImages[i] = Image.createImage("/hud/num_" + i + ".png");
			}
			// spacing will be number widths
			digitSpacing = digitImages[0].getWidth();

			// no state yet
			state = -1;
			previousState = state;

			// get largest width/height of images 8 to 11
			for (int i = 0; i < 4; i++) {
				Image img = GameScreen.getImage(8 + i);
				if (img.getWidth() > maxDigitWidth) {
					maxDigitWidth = img.getWidth();
				}
				if (img.getHeight() > maxDigitHeight) {
					maxDigitHeight = img.getHeight();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		new Tracker();
		stateTimeLeft = -1;
		stateTimeTotal = -1;
		sfxReq = 0;
		screenWidth = width;
		screenHeight = height;
		// Centres image 16 horizontally with its bottom on the screen bottom; width 176, height
		// 208 and a 140x40 image give origin (18, 168).
		originX = (screenWidth - GameScreen.getImage(16).getWidth()) >> 1;
		originY = screenHeight - GameScreen.getImage(16).getHeight();
		visible = false;
		visualEffectTimer = 0;

		reset();
	}

	/**
	 * Fills pos as left, top, right, bottom in screen coordinates, so pos needs at least four
	 * elements.
	 */
	public final void getBounds(int[] pos) {
		pos[0] = originX + layout[1][13];
		pos[2] = originX + layout[1][14];
		pos[1] = originY + layout[1][15];
		pos[3] = originY + layout[1][16];
	}

	private void advanceState(int newState) {
		previousState = state;
		state = newState;
	}

	public final void setState(int state, int time) {
		// While visible is false, a request for state 4 is dropped and the current state and its
		// timer are kept.
		if (state == 4 && !visible) {
			return;
		}
		advanceState(state);
		// tick takes 50 per call from this, so a negative time never expires.
		stateTimeLeft = time;
		stateTimeTotal = time;
	}

	public final boolean hasStateChanged() {
		if (previousState != state) {
			return true;
		}
		return false;
	}

	/**
	 * The state timer always loses 50 per call whatever time is, while the flash timer loses time.
	 * With setState(2, 100), the third tick takes the timer to -50 and resets state to -1.
	 */
	public final void tick(int time) {
		previousState = state;
		if (stateTimeLeft >= 0) {
			stateTimeLeft -= 50; // decrease by 50 ms
			if (stateTimeLeft < 0) {
				advanceState(-1);
				stateTimeTotal = -1;
			}
		}
		if (visualEffectTimer > 0) {
			visualEffectTimer -= time;
		}
	}

	private void drawFlash() {
		// Blinks on 200-unit phases: from 1399, values 1200–1399 give an even quotient and hide
		// the image, 1000–1199 show it.
		if (visualEffectTimer > 0 && (visualEffectTimer / 200 & 1) != 0) {
			GameScreen.graphics.drawImage(GameScreen.getImage(33), originX + layout[1][17], originY + layout[1][18], Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void startFlash() {
		visualEffectTimer = 1399;
	}

	/**
	 * The overlay image 12 + overlayId is centred on the main image's bottom-left corner; a
	 * negative overlayId draws none.
	 */
	public static void drawIcon(int imageId, int overlayId, Graphics g, int x, int y) {
		Image img = GameScreen.getImage(imageId);
		g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);

		if (overlayId >= 0) {
			Image overlay = GameScreen.getImage(12 + overlayId);
			g.drawImage(overlay, x - (overlay.getWidth() >> 1), y + img.getHeight() - (overlay.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void paint(Graphics g, boolean enabled, int speed, int maxSpeed, long time, boolean special) {
		// Passing -1 for count and mul2 makes drawCount and drawBonus draw nothing.
		paintAll(g, enabled, speed, maxSpeed, time, -1, special, -1, -1);
	}

	public final void paintAll(Graphics g, boolean enabled, int speed, int maxSpeed, long time, int count, boolean special, int mul1, int mul2) {
		int x = originX;
		int y = originY;

		// background
		g.drawImage(GameScreen.getImage(16), x, y, Graphics.TOP | Graphics.LEFT);

		if (special) {
			g.drawImage(GameScreen.getImage(17), x + layout[1][2], y + layout[1][3], Graphics.TOP | Graphics.LEFT);
		}

		// flash
		drawFlash();

		// needle
		drawNeedle(g, speed, maxSpeed, x, y);

		// Message and icons below are drawn whether or not enabled is set.
		if (enabled) {
			drawDigits(sfxReq, 1, g, x + layout[1][6], y + layout[1][7]);
			drawLabel();
			drawTime(g, (int) time, x + layout[1][4], y + layout[1][5]);
			drawCount(count);
			drawBonus(mul1, mul2);
		}

		drawMessage();
		drawIcons();
	}

	private void drawBonus(int mul1, int mul2) {
		if (mul2 <= 0) {
			return;
		}
		// A zero first multiplier is shown as 1.
		if (mul1 == 0) {
			mul1 = 1;
		}
		int x = originX;
		int y = originY;
		Graphics g = GameScreen.graphics;
		drawDigits(mul1, 1, g, x + layout[1][8], y + layout[1][9]);
		drawDigits(mul2, 1, g, x + layout[1][10], y + layout[1][9]);
	}

	private void drawLabel() {
		if (state != -1) {
			// Here state must be -1 or 0 to 4, the size of stateLabels.
			String str = GameScreen.messages[stateLabels[state]];
			int y = 5;
			int h = TextRenderer.getCharHeight();
			if (stateTimeLeft >= 0 && stateTimeTotal > 0) {
				// The label slides from -h down to 5 during the first 256 ms and back up in the
				// last 256 ms. With h = 10, total 1000 and 872 left, y = -10 + (128 * 15 >> 8) =
				// -3.
				if (stateTimeLeft > stateTimeTotal - 256) {
					y = -h + ((stateTimeTotal - stateTimeLeft) * (5 + h) >> 8);
				} else if (stateTimeLeft < 256) {
					y = -h + (stateTimeLeft * (5 + h) >> 8);
				}
			}
			// Half the leftover width centres the text; anchor 20 is Graphics.TOP | Graphics.LEFT.
			int width = screenWidth - TextRenderer.textWidth(str);
			TextRenderer.drawText(str, GameScreen.graphics, width >> 1, y, 20);
		}
	}

	private void drawCount(int count) {
		if (count < 0) {
			return;
		}
		drawDigits(count, 4, GameScreen.graphics, originX + layout[1][11], originY + layout[1][12]);
	}

	public final void reset() {
		setIcons(28, 29);
	}

	public final void setIcons(int left, int right) {
		iconLeft = left;
		iconRight = right;
	}

	private void drawIcons() {
		int x, y;

		if (iconLeft > 0) {
			Image img = GameScreen.getImage(iconLeft);
			y = GameScreen.screenHeight - img.getHeight() - 1;
			GameScreen.graphics.drawImage(img, 1, y, Graphics.TOP | Graphics.LEFT);
		}

		if (iconRight > 0) {
			Image img = GameScreen.getImage(iconRight);
			x = GameScreen.screenWidth - img.getWidth() - 1;
			y = GameScreen.screenHeight - img.getHeight() - 1;
			GameScreen.graphics.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawMessage() {
		if (messageId <= 0) {
			return;
		}
		final int margin = 6;
		String[] lines = GameScreen.messageLines(messageId, GameScreen.screenWidth - margin * 2);
		// Raising the start by half the lines' height centres the block near mid-screen.
		int totalHeight = (lines.length >> 1) * TextRenderer.getLineSpacing();
		TextRenderer.drawLines(lines, 0, 0, GameScreen.graphics, margin, (GameScreen.screenHeight >> 1) - totalHeight, GameScreen.screenWidth - margin * 2, GameScreen.screenHeight, 19, true);
	}

	private void drawTime(Graphics g, int time, int x, int y) {
		// Negative times show as all zeros.
		int t = time < 0 ? 0 : time;

		int secTotal = t / 1000;
		// 83456 ms shows as 01 23 45.
		int hundredths = (t - secTotal * 1000) / 10;
		int min = secTotal / 60;
		int sec = secTotal - min * 60;
		// Only minutes are clamped; seconds and hundredths are always below 60 and 100.
		if (min > 99) {
			min = 99;
		}

		drawDigits(min, 2, g, x, y);
		// Each group is two digit slots plus a 2-pixel gap.
		x += (2 + 2 * (digitSpacing + 1));
		drawDigits(sec, 2, g, x, y);
		x += (2 + 2 * (digitSpacing + 1));
		drawDigits(hundredths, 2, g, x, y);
	}

	/**
	 * Draws exactly count digits right to left, padding with zeros: value 7 with count 2 shows 07,
	 * and a longer value keeps only its lowest count digits. Zero or negative values draw all
	 * zeros.
	 */
	private void drawDigits(int value, int count, Graphics g, int x, int y) {
		int digits = 0;
		int v = value;
		while (v > 0) {
			v /= 10;
			digits++;
		}

		// draw backwards
		x += (digitSpacing + 1) * (count - 1);
		for (int i = 0; i < count; i++) {
			if (i >= digits) {
				g.drawImage(digitImages[0], x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(digitImages[value % 10], x, y, Graphics.TOP | Graphics.LEFT);
				value /= 10;
			}
			x -= digitSpacing + 1;
		}
	}

	/**
	 * The absolute angle is clamped to max and scaled into spread above start; half of max gives
	 * 768 + 1280 = 2048.
	 */
	private static void drawNeedle(Graphics g, int angle, int max, int x, int y) {
		final int spread = 5 * 512;
		final int start = 3 * 256;
		angle = start + (Math.min(angle < 0 ? -angle : angle, max) * spread / max);
		int sin = RenderContext.sine(angle);
		int cos = RenderContext.cosine(angle);
		int x1 = x + layout[1][0];
		int y1 = y + layout[1][1];
		// The needle tip lies cos >> 8 left of and sin >> 8 below the pivot from layout columns
		// 0–1.
		int x2 = x1 - (cos >> 8);
		int y2 = y1 + (sin >> 8);

		g.setColor(0xFFFF0000);
		g.drawLine(x1, y1, x2, y2);
	}
}
