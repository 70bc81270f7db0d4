/*
 * Displays wrapped text lines in a clipped, vertically scrolling view with optional arrows and a
 * shared back button. Each draw eases scrollOffset toward scrollTarget. Input moves scrollTarget
 * through drags, flings and stepped key presses, then clamps both values to the range 0 to
 * maxScroll. The arrow bitmaps, velocity tracker and back button live in Engine and are created by
 * the first menu that needs them. processInput returns false once the back button is hit or back
 * or menu is pressed.
 */
package org.torvaro.styx;

import android.graphics.Paint;
import android.graphics.Region;
import android.view.VelocityTracker;

public final class ScrollMenu {

	// Data.
	public byte[][] items;
	/**
	 * Offset in pixels that is actually drawn; it eases toward scrollTarget.
	 */
	public int scrollOffset;
	public int scrollTarget;
	public int viewTop;
	public int viewHeight;
	public int upArrowY;
	public int downArrowY;
	/**
	 * Largest offset: total row height minus view height, never below 0.
	 */
	public int maxScroll;
	public int itemHeight;
	/**
	 * Row height is the font height plus a quarter plus one pixel; 16 gives 21.
	 */
	public int rowHeight;
	public int itemX;
	public int align;
	/**
	 * Last key code seen; when it changes, the key-repeat timing restarts.
	 */
	public int lastDirection;
	public long lastStepTime;
	public boolean hasArrows;
	public int textSize;

	// Builds a scroll menu over the given lines.
	public ScrollMenu(byte[][] items, int left, int top, int width, int bottomHeight, int textsize, int align, boolean hasArrows) throws Exception {
		if (hasArrows && Engine.arrowBitmaps == null) {
			Engine.arrowBitmaps = Engine.loadSprite("menu.arrows").frames;
		}
		if (Engine.velocityTracker == null) {
			Engine.velocityTracker = VelocityTracker.obtain();
		}
		if (Engine.backButton == null) {
			Engine.backButton = new MenuButton(Engine.loadSprite("button.main.menu"), Engine.screenWidth,
					Engine.screenHeight, Engine.getText("menu.back")[0], 0);
		}

		this.itemHeight = Engine.fontHeight(textsize);
		this.rowHeight = this.itemHeight + (this.itemHeight >> 2) + 1;
		this.items = Engine.wrapText(items, width, textsize);
		this.itemX = left;
		this.viewTop = top + (hasArrows ? Engine.arrowBitmaps[0].getHeight() : 0);
		this.viewHeight = bottomHeight - (hasArrows ? Engine.arrowBitmaps[0].getHeight() + Engine.arrowBitmaps[1].getHeight() : 0);
		this.textSize = textsize;
		this.align = align;
		this.hasArrows = hasArrows;
		// Shrinks the view to whole rows and centres the leftover; a height of 200 with 21-pixel
		// rows keeps 189 and moves the top down 5.
		int verticalGaps = (viewHeight / rowHeight) * rowHeight;
		viewTop += (viewHeight - verticalGaps) >> 1;
		viewHeight = verticalGaps;
		// Arrow positions read arrowBitmaps only when there are arrows, the only case that loads them.
		upArrowY = viewTop - (hasArrows ? Engine.arrowBitmaps[0].getHeight() : 0) - 2;
		downArrowY = viewTop + viewHeight + 2;
		// With 20 rows of 21 pixels and a 189 view, maxScroll is 420 - 189 = 231.
		maxScroll = this.items.length * this.rowHeight - viewHeight;
		if (maxScroll < 0) maxScroll = 0;
	}

	// Reset scroll offset.
	public final void reset() {
		this.scrollOffset = 0;
		this.scrollTarget = 0;
		Engine.backButton.pressed = false;
	}

	public final void draw(Paint paint) {
		int itemCount = this.items.length;
		if (scrollOffset != scrollTarget) {
			// Moves a fifth of the remaining gap plus one pixel, so small gaps still close: a gap
			// of 12 steps 3, and a gap of 1 steps 1 and lands.
			scrollOffset += (scrollTarget - scrollOffset) / 5 + (scrollTarget > scrollOffset ? 1 : -1);
		}
		int baseX = itemX;
		// The first visible row starts above viewTop by the offset within a row, and the text is
		// centred in its row.
		int baseY = viewTop - (scrollOffset % rowHeight) +
				(rowHeight >> 1) - (itemHeight >> 1);
		Engine.canvas.clipRect(0, viewTop, Engine.screenWidth, viewTop + viewHeight);
		int firstIndex = scrollOffset / rowHeight;
		// Draws one screen of rows plus two extra to cover rows that are only partly visible.
		int lastIndex = firstIndex + viewHeight / rowHeight + 2;
		int count = firstIndex;
		while (count < lastIndex && count < itemCount) {
			switch (this.align) {
				case 1:
					Engine.drawTextLeft(this.items[count], baseX, baseY, textSize, paint);
					break;
				case 2:
					Engine.drawTextRight(this.items[count], baseX, baseY, textSize, paint);
					break;
				default:
					Engine.drawTextCentered(this.items[count], baseX, baseY, textSize, paint);
					break;
			}
			baseY += rowHeight;
			count++;
		}
		// REPLACE restores the full-screen clip after the text is drawn.
		Engine.canvas.clipRect(0f, 0f, Engine.screenWidth, Engine.screenHeight, Region.Op.REPLACE);
		if (hasArrows) {
			// Arrow visibility follows the target, not the eased offset.
			if (scrollTarget > 0) {
				Engine.canvas.drawBitmap(Engine.arrowBitmaps[0], (Engine.screenWidth - Engine.arrowBitmaps[0].getWidth()) >> 1,
						upArrowY, paint);
			}
			if (scrollTarget < maxScroll) {
				Engine.canvas.drawBitmap(Engine.arrowBitmaps[1], (Engine.screenWidth - Engine.arrowBitmaps[1].getWidth()) >> 1,
						downArrowY, paint);
			}
		}
		Engine.backButton.draw(paint);
	}

	public final boolean processInput() {
		while (Touch.hasEvent()) {
			// Passing -1 skips the key checks, so keys are handled only in the final call below.
			if (!handleTouch(Touch.get(), -1)) {
				return false;
			}
		}
		return handleTouch(Touch.get(), Keyboard.get());
	}

	private boolean handleTouch(Touch event, int keys) {
		boolean result = true;
		// A back-button hit takes priority over scrolling; the pressed check keeps an already
		// pressed button from triggering again.
		if (!Engine.backButton.pressed && Engine.backButton.handleEvent(event)) {
			Engine.playSound("sound.click");
			result = false;
		} else {
			switch (event.action) {
				case Touch.ACTION_DOWN:
					Engine.velocityTracker.clear();
					Engine.velocityTracker.addMovement(Touch.parseTouch(event));
					Engine.lastTouchY = event.y;
					Engine.flingVelocity = 0;
					// A new touch stops scrolling at the current offset.
					this.scrollTarget = this.scrollOffset;
					break;
				case Touch.ACTION_MOVE:
					Engine.velocityTracker.addMovement(Touch.parseTouch(event));
					// Moving the finger up scrolls down by the same distance, applied at once
					// without easing.
					scrollTarget += Engine.lastTouchY - event.y;
					scrollOffset = scrollTarget;
					Engine.lastTouchY = event.y;
					break;
				case Touch.ACTION_UP:
					Engine.velocityTracker.addMovement(Touch.parseTouch(event));
					// Units of 60 ms give pixels per 60 ms; the sign is flipped so an upward fling
					// moves toward higher offsets.
					Engine.velocityTracker.computeCurrentVelocity(60);
					Engine.flingVelocity = (int) -Engine.velocityTracker.getYVelocity();
					break;
			}
			if (keys >= 0) {
				if (keys != lastDirection) {
					lastDirection = keys;
					lastStepTime = 0;
				}
				switch (keys) {
					case Keyboard.KEY_DOWN_PRESSED:
					case Keyboard.KEY_LEFT_PRESSED:
						// The first press steps at once. A held key steps again after 350 ms, then
						// every 90 ms, because lastStepTime is set 260 ms into the past.
						if (lastStepTime == 0 || System.currentTimeMillis() - lastStepTime >= 350) {
							lastStepTime = lastStepTime == 0 ? System.currentTimeMillis() : System.currentTimeMillis() - 350 + 90;
							scrollTarget += rowHeight * 3;
						}
						break;
					case Keyboard.KEY_UP_PRESSED:
					case Keyboard.KEY_RIGHT_PRESSED:
						if (lastStepTime == 0 || System.currentTimeMillis() - lastStepTime >= 350) {
							lastStepTime = lastStepTime == 0 ? System.currentTimeMillis() : System.currentTimeMillis() - 350 + 90;
							scrollTarget -= rowHeight * 3;
						}
						break;
				}
			}

			if (Engine.flingVelocity != 0) {
				scrollTarget += Engine.flingVelocity;
				// The fling decays by a third plus one on each call: a velocity of 30 adds 30, 19,
				// 12, 7, 4, 2 and 1, then stops.
				Engine.flingVelocity -= Engine.flingVelocity / 3 + (Engine.flingVelocity > 0 ? 1 : -1);
			}
			// Clamping at either end also ends any fling.
			if (scrollTarget > maxScroll) {
				scrollTarget = maxScroll;
				Engine.flingVelocity = 0;
			}
			if (scrollTarget < 0) {
				scrollTarget = 0;
				Engine.flingVelocity = 0;
			}
			if (scrollOffset > maxScroll) {
				scrollOffset = maxScroll;
				Engine.flingVelocity = 0;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
				Engine.flingVelocity = 0;
			}
			// Back or menu marks the back button pressed and leaves the menu.
			switch (keys) {
				case Keyboard.KEY_BACK_PRESSED:
				case Keyboard.KEY_MENU_PRESSED:
					Engine.backButton.pressed = true;
					Engine.playSound("sound.click");
					result = false;
					break;
			}
		}
		return result;
	}
}
