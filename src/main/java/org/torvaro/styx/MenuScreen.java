/*
 * Shows a modal two-button text dialog drawn over the current splash or game frame. The
 * constructor wraps the text and sizes the text block and a tiled frame, both centred vertically
 * above the bottom area. runMenu fades the dialog in and takes a touch on either button, or back
 * or menu, as the choice. It then fades out and returns whether the first button was chosen.
 * drawFrame and drawLabels repaint the dialog each frame, and the button rectangles are fixed at
 * the first draw.
 */
package org.torvaro.styx;

import android.graphics.Paint;
import android.graphics.Rect;

public final class MenuScreen {

    /**
     * Black fill over the whole screen, kept at half the dialog's opacity.
     */
    public Paint backdropPaint;

    // Fading paints.
    public Paint fadePaint;
    /**
     * Fills the frame interior and fades in step with fadePaint.
     */
    public Paint accentPaint;

    // Wrapped text lines.
    public byte[][] lines;
    /**
     * Top of the wrapped text; the buttons follow below the last line.
     */
    public int blockTop;
    public int blockHeight;

    // Buttons.
    public Rect firstButtonRect;
    public Rect secondButtonRect;

    // Dialog frame
    public int selection;
    /**
     * Top of the tiled frame, one side-tile height above its centred position.
     */
    public int top;
    /**
     * Number of middle frame rows: the text block height divided by one side tile's height,
     * rounded down.
     */
    public int rowCount;

    // Builds the dialog for the given text resource.
    public MenuScreen(String itemName) throws Exception {
        Engine.loadDialogResources();
        backdropPaint = new Paint();
        backdropPaint.setColor(0xFF000000);
        fadePaint = new Paint();
        accentPaint = new Paint();
        accentPaint.setColor(0xFF614619);
        lines = Engine.wrapText(Engine.getText(itemName), Engine.dialogTextWidth, 0);
        int bottomHeight = Engine.getBottomHeight();
        // Block height is all text lines plus twice a button image's height; five 20-pixel lines
        // with a 30-pixel button give 100 + 60 = 160.
        blockHeight = Engine.dialogLineHeight * lines.length + (Engine.dialogButtonSprite.frames[0].getHeight() << 1);
        // Centres the block above the bottom area; a 480 screen, an 80 bottom and a 160 block give
        // (480 - 80 - 160) / 2 = 120.
        blockTop = (Engine.screenHeight - bottomHeight - blockHeight) >> 1;
        rowCount = blockHeight / Engine.dialogFrameSprite.frames[3].getHeight();
        // Centres the frame with its top and bottom edges counted as one side-tile height each;
        // with 20-pixel tiles, 8 rows, a 480 screen and an 80 bottom this gives (400 - 200) / 2 =
        // 100, which the next line lowers to 80.
        top = (Engine.screenHeight - bottomHeight - ((rowCount + 2) * Engine.dialogFrameSprite.frames[3].getHeight())) >> 1;
        top -= Engine.dialogFrameSprite.frames[3].getHeight();
    }

    // Runs the dialog until a button is chosen; returns true for the first button.
    public final boolean runMenu() throws Exception {
        int opacity;
        long tb;
        fadePaint.setAlpha(0);
        backdropPaint.setAlpha(0);
        selection = 0;
        Keyboard.reset(500);
        Touch.reset(500);

        for (;;) {
            tb = System.currentTimeMillis();
            if (selection == 0) {
                // Fades in by 48 alpha per frame, capped at 255; from 0 this takes six frames: 48,
                // 96, 144, 192, 240, 255.
                if ((opacity = fadePaint.getAlpha()) < 255) {
                    if ((opacity += 48) > 255) opacity = 255;
                    fadePaint.setAlpha(opacity);
                    accentPaint.setAlpha(opacity);
                    // The backdrop reaches only half opacity, 127 at full fade.
                    backdropPaint.setAlpha(opacity >> 1);
                }
            } else {
                // Returns only after the fade-out reaches zero, so the chosen button stays visible
                // while the dialog fades.
                if ((opacity = fadePaint.getAlpha()) <= 0) {
                    Keyboard.reset(500);
                    Touch.reset(500);
                    return selection > 0;
                } else {
                    if ((opacity -= 48) < 0) opacity = 0;
                    fadePaint.setAlpha(opacity);
                    accentPaint.setAlpha(opacity);
                    backdropPaint.setAlpha(opacity >> 1);
                }
            }

            // Redraws the screen under the dialog for the current state; other states get no
            // background redraw.
            if (Engine.state == 3) {
                Engine.drawSplash();
            } else if (Engine.state == 5) {
                Engine.drawGame();
            }

            Engine.canvas.drawRect(0f, 0f, Engine.screenWidth, Engine.screenHeight, backdropPaint);
            drawFrame();
            drawLabels();

            if (selection == 0) {
                Touch event;
                while (Touch.hasEvent()) {
                    // Stops reading touches once one has picked a button, leaving later events
                    // unread this frame.
                    if (selection != 0) {
                        break;
                    }
                    int x, y;
                    event = Touch.get();
                    switch (event.action) {
                        case Touch.ACTION_DOWN:
                        // A move counts like a press, so sliding onto a button selects it.
                        case Touch.ACTION_MOVE:
                            x = event.x;
                            y = event.y;
                            // The rects exist here because drawLabels, which creates them, has
                            // already run earlier in the frame.
                            if (firstButtonRect != null && firstButtonRect.contains(x, y)) {
                                selection = 1;
                                Engine.playSound("sound.click");
                            } else if (secondButtonRect != null && secondButtonRect.contains(x, y)) {
                                selection = -1;
                                Engine.playSound("sound.click");
                            }
                            break;
                    }
                }
                // Back or menu acts like the second button.
                switch (Keyboard.get()) {
                    case Keyboard.KEY_BACK_PRESSED:
                    case Keyboard.KEY_MENU_PRESSED:
                        selection = -1;
                        Engine.playSound("sound.click");
                        break;
                }
            }

            Engine.waitFrame(tb);
        }
    }

    private void drawLabels() {
        int top = blockTop;
        for (int i = 0, count = lines.length; i < count; i++) {
            Engine.drawTextCentered(lines[i], Engine.screenWidth >> 1, top, 0, fadePaint);
            top += Engine.dialogLineHeight;
        }
        // Buttons start half a button height below the last text line.
        top += Engine.dialogButtonSprite.frames[0].getHeight() >> 1;
        int width = Engine.dialogButtonSprite.frames[0].getWidth();
        // height is half the button image height; the rectangle uses twice it, the full height
        // rounded down to an even number.
        int height = Engine.dialogButtonSprite.frames[0].getHeight() >> 1;
        int heightBearing = Engine.fontHeight(0) >> 1;
        // offset is the left edge of a central gap one tile wide; the first button ends there and
        // the second starts at its right edge.
        int offset = (Engine.screenWidth >> 1) - (Engine.dialogTileWidth >> 1);

        // First button.
        int x = offset - width;
        // Frame 1 marks the chosen button.
        Engine.canvas.drawBitmap(Engine.dialogButtonSprite.frames[selection > 0 ? 1 : 0], x, top, fadePaint);
        if (firstButtonRect == null) {
            // Created once at the first draw and reused, so the hit area stays where the button
            // was first placed.
            firstButtonRect = new Rect(x, top, x + width, top + (height << 1));
        }
        // The label is centred on the button and raised half a font height above the button's
        // vertical middle.
        Engine.drawTextCentered(Engine.dialogButtonLabels[0], x + (width >> 1), top + height - heightBearing, 0, fadePaint);

        // Second button.
        x = (Engine.screenWidth >> 1) + (Engine.dialogTileWidth >> 1);
        Engine.canvas.drawBitmap(Engine.dialogButtonSprite.frames[selection < 0 ? 1 : 0], x, top, fadePaint);
        if (secondButtonRect == null) {
            secondButtonRect = new Rect(x, top, x + width, top + (height << 1));
        }
        Engine.drawTextCentered(Engine.dialogButtonLabels[1], x + (width >> 1), top + height - heightBearing, 0, fadePaint);
    }

    private void drawFrame() {
        // Draw backdrop.
        Engine.canvas.drawRect(Engine.dialogTileWidth, top, Engine.dialogTileWidth + Engine.dialogFrameSprite.frames[0].getWidth() + Engine.dialogFrameSprite.frames[2].getWidth() + (Engine.dialogTileWidth * Engine.dialogTileCount), top + Engine.dialogFrameSprite.frames[0].getHeight() + Engine.dialogFrameSprite.frames[7].getHeight() + (rowCount * Engine.dialogFrameSprite.frames[3].getHeight()), accentPaint);
        int baseX = Engine.dialogTileWidth;
        int baseY = top;
        // Each frame bitmap is drawn at its anchor minus its stored offset. Frames 0 to 2 form the
        // top row, 3 and 4 the left and right sides, and 5 to 7 the bottom row.
        Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[0], baseX - Engine.dialogFrameSprite.offsetsX[0], baseY - Engine.dialogFrameSprite.offsetsY[0], fadePaint);
        baseX += Engine.dialogFrameSprite.frames[0].getWidth();
        // Tiles dialogTileCount copies of frame 1; afterwards baseX sits at the top-right corner's
        // position.
        for (int i = Engine.dialogTileCount; --i >= 0; baseX += Engine.dialogTileWidth) {
            Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[1], baseX - Engine.dialogFrameSprite.offsetsX[1], baseY - Engine.dialogFrameSprite.offsetsY[1], fadePaint);
        }
        Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[2], baseX - Engine.dialogFrameSprite.offsetsX[2], baseY - Engine.dialogFrameSprite.offsetsY[2], fadePaint);
        // Side rows start below the top-left corner's height and step by the side tile height.
        baseY += Engine.dialogFrameSprite.frames[0].getHeight();
        int step = Engine.dialogFrameSprite.frames[3].getHeight();
        for (int i = rowCount; --i >= 0; baseY += step) {
            Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[3], Engine.dialogTileWidth - Engine.dialogFrameSprite.offsetsX[3], baseY - Engine.dialogFrameSprite.offsetsY[3], fadePaint);
            // The right side reuses the baseX left over from the top row.
            Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[4], baseX - Engine.dialogFrameSprite.offsetsX[4], baseY - Engine.dialogFrameSprite.offsetsY[4], fadePaint);
        }
        // The bottom row restarts at the left edge, with baseY now below the last side row.
        baseX = Engine.dialogTileWidth;
        Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[5], baseX - Engine.dialogFrameSprite.offsetsX[5], baseY - Engine.dialogFrameSprite.offsetsY[5], fadePaint);
        baseX += Engine.dialogFrameSprite.frames[5].getWidth();
        for (int i = Engine.dialogTileCount; --i >= 0; baseX += Engine.dialogTileWidth) {
            Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[6], baseX - Engine.dialogFrameSprite.offsetsX[6], baseY - Engine.dialogFrameSprite.offsetsY[6], fadePaint);
        }
        Engine.canvas.drawBitmap(Engine.dialogFrameSprite.frames[7], baseX - Engine.dialogFrameSprite.offsetsX[7], baseY - Engine.dialogFrameSprite.offsetsY[7], fadePaint);
    }
}
