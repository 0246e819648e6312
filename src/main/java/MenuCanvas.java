/*
 * An abstract base Canvas that drives a fixed-rate loop and the shared front-end screens. run()
 * latches input, calls updateScene(), repaints and waits until 50 ms have passed, and skips
 * updates while paint() is drawing. Key events arrive on another thread as bit masks: keyPressed
 * collects them, latchKeys copies them once per frame, and isKeyDown reads that copy, so a press
 * is seen for one update. The int state names the current screen, and setState() also clears all
 * input. The menu, help, settings, restart prompt, intro scroll and loading hand-off live here,
 * while subclasses supply startGame, renderScene and updateScene.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuCanvas extends Canvas {

    /**
     * Ends run()'s loop, after which the app quits.
     */
    public boolean exitRequested = false;
    /**
     * Cleared for the duration of paint(), so run() does no update while a frame is being drawn.
     */
    public boolean canUpdate = true;

    public static long frameCount;

    public static boolean debugMode = false;
    public static GameState gameState;

    /**
     * Key bit sets: heldKeys tracks keys currently down, pressedKeys collects presses since the
     * last latch, and currentKeys is the per-frame snapshot read by isKeyDown.
     */
    private static int heldKeys = 0;
    private static int pressedKeys = 0;
    private static int releasedKeys = 0;
    private static int currentKeys = 0;

    /**
     * Chooses the soft-key code table in keyCodeToMask and the side soft keys draw on; 1 swaps
     * left and right.
     */
    public static int layoutMode = 0;

    public static boolean soundEnabled = true;

    public static final Font smallFont;
    public static final int lineHeight;

    /**
     * The current screen number. setState() changes it and clears input, while some paths assign
     * it directly and keep input.
     */
    public int state = 1;
    public int returnState;

    public boolean introFinished = false;
    Image faceImage;
    public boolean inGameMenu = false;
    public Image backgroundImage = null;
    public Image normalButtonImage;
    public Image focusButtonImage;
    /**
     * A working copy edited on the settings screen; it reaches soundEnabled only when confirmed.
     */
    private boolean musicSetting;
    private int buttonWidth = 24;
    private int buttonHeight;
    /**
     * Menu button positions by index. Every y is below row 128 of the 128-px screen, so buttons
     * show only after scrollOffset moves them up.
     */
    private int[] buttonX = new int[]{ 0, 23, 55, 74, 101 };
    private int[] buttonY = new int[]{ 133, 155, 171, 143, 166 };
    int menuTimer;
    public int selectedIndex = 0;
    public int scrollOffset = 0;
    MenuCallback menuCallback;
    Image helpBackground;
    String[] helpLines;
    int helpPage = 0;
    int lastHelpPage;
    public boolean highlightDisabled;
    Image buttonImage = loadImage("/button");
    /**
     * Each soft-key label is a slice of the /button strip, with its width and x offset given by
     * button id; for example, id 3 is 37 px wide starting at strip x 104.
     */
    byte[] buttonWidths = new byte[]{ 26, 26, 52, 37 };
    byte[] buttonOffsets = new byte[]{ 0, 26, 52, 104 };
    private String errorMessage;
    public String[] introLines;
    public int introScrollY;
    public int introScrollLimit;
    public int introScrollSpeed = 1;

    public abstract void startGame() throws Exception;

    public abstract void renderScene(Graphics graphics);

    public abstract void updateScene();

    public final void hideNotify() {
    }

    public final void releaseImages() {
        backgroundImage = null;
        normalButtonImage = null;
        focusButtonImage = null;
        System.gc();
    }

    public final void loadFaceImage() {
        this.faceImage = loadImage("/face");
    }

    /**
     * Opening from inside the game preselects entry 1, whose confirm returns to returnState.
     */
    public final void enterMenu(boolean inGame) {
        this.inGameMenu = inGame;
        if (inGame) {
            this.selectedIndex = 1;
        } else {
            this.selectedIndex = 0;
        }
        this.backgroundImage = loadImage("/face");
        if (this.normalButtonImage == null) {
            this.normalButtonImage = loadImage("/menustringb");
        }
        if (this.focusButtonImage == null) {
            this.focusButtonImage = loadImage("/menustringf");
        }
        this.menuTimer = 0;
        // The button height is taken from the strip, so /menustringb must load or this throws.
        this.buttonHeight = this.normalButtonImage.getHeight();
        this.setState(2);
        if (this.menuCallback != null) {
            this.menuCallback.onMenuOpened();
        }
    }

    public final void updateMenu() {
        // 2048 or 8192 moves the selection up, or else 4096 or 16384 moves it down. The result
        // wraps, so -1 becomes 4 and 5 becomes 0.
        if (!isKeyDown(2048) && !isKeyDown(8192)) {
            if (isKeyDown(4096) || isKeyDown(16384)) {
                ++this.selectedIndex;
            }
        } else {
            --this.selectedIndex;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 4;
        } else if (this.selectedIndex > 4) {
            this.selectedIndex = 0;
        }
        if (isKeyDown(32768) || isKeyDown(262144)) {
            switch (this.selectedIndex) {
                case 0:
                    // With a save present, entry 0 goes to state 0 rather than starting over at
                    // once; without a save, the intro starts directly.
                    if (GameMIDlet.instance.saveManager.hasSave()) {
                        this.setState(0);
                    } else {
                        this.loadIntro();
                    }
                    return;
                case 1:
                    if (this.inGameMenu) {
                        this.setState(this.returnState);
                        // onMenuClosed is skipped when the restored state is 14.
                        if (this.menuCallback != null && this.state != 14) {
                            this.menuCallback.onMenuClosed();
                        }
                    } else if (GameMIDlet.instance.saveManager.hasSave()) {
                        GameMIDlet.instance.saveManager.loadSave();
                        this.startLoading();
                    } else {
                        this.loadIntro();
                    }
                    // The menu images are dropped after a choice; enterMenu loads them again the
                    // next time.
                    this.releaseImages();
                    return;
                case 2:
                    InputStream input = this.getClass().getResourceAsStream("/help.dat");
                    DataInputStream dataInput = new DataInputStream(input);
                    this.highlightDisabled = false;
                    try {
                        // help.dat holds one UTF string. A read failure shows a fixed error
                        // message as the help text instead.
                        this.openHelp(dataInput.readUTF());
                        dataInput.close();
                    } catch (IOException e) {
                        this.openHelp("读帮助文件出错!");
                    }
                    break;
                case 3:
                    if (this.helpBackground == null) {
                        this.helpBackground = loadImage("/bakall");
                    }
                    // The current sound flag is copied into the working value that the settings
                    // screen toggles.
                    this.musicSetting = soundEnabled;
                    this.state = 5;
                    return;
                case 4:
                    this.exitRequested = true;
            }

        }
    }

    private void openHelp(String text) {
        if (this.helpBackground == null) {
            this.helpBackground = loadImage("/bakall");
        }
        this.loadHelpText(text);
        this.state = 6;
    }

    public final void drawMenu(Graphics graphics) {
        graphics.drawImage(this.backgroundImage, 0, 0, 0);

        // Each button is a slice of the shared strip, selected by clipping
        for(int index = 0; index < 5; ++index) {
            graphics.setClip(this.buttonX[index], this.buttonY[index] - this.scrollOffset, this.buttonWidth, this.buttonHeight);
            // The strip is shifted left by index*buttonWidth so the index-th slice lands in the
            // clip. For example, button 2 clips x 55..78 and draws the strip at 7, showing strip
            // columns 48..71.
            graphics.drawImage(this.normalButtonImage, this.buttonX[index] - index * this.buttonWidth, this.buttonY[index] - this.scrollOffset, 0);
            if (this.selectedIndex == index) {
                graphics.drawImage(this.focusButtonImage, this.buttonX[index] - index * this.buttonWidth, this.buttonY[index] - this.scrollOffset, 0);
            }
        }

    }

    /**
     * Wraps at 108 px and shows 5 lines per page. 12 lines give lastHelpPage 11/5=2, shown as
     * "1/3".."3/3"; 10 lines give "1/2".."2/2".
     */
    private void loadHelpText(String text) {
        this.helpLines = wrapText(text, 108);
        this.lastHelpPage = (this.helpLines.length - 1) / 5;
        this.helpPage = 0;
        this.setState(6);
    }

    public final void drawHelp(Graphics graphics) {
        graphics.drawImage(this.helpBackground, 0, 0, 0);
        drawOutlinedText(graphics, "帮助", 64, 15, Graphics.HCENTER | Graphics.BASELINE, 16771590, 255);

        // Shows rows helpPage*5 up to four more, stopping at the last line, so a short final page
        // draws fewer rows.
        for(int line = this.helpPage * 5; line - this.helpPage * 5 < 5 && line < this.helpLines.length; ++line) {
            // Lines exactly 5 characters long are drawn in the highlight color unless
            // highlightDisabled is set.
            if (this.helpLines[line].length() == 5 && !this.highlightDisabled) {
                graphics.setColor(16771590);
            } else {
                graphics.setColor(255, 255, 255);
            }

            graphics.drawString(this.helpLines[line], 10, 20 + lineHeight * (line - this.helpPage * 5), 0);
        }

        // The label shows 1-based page of total, such as "2/3".
        drawSoftKeys(graphics, (byte)0, (new StringBuffer()).append(this.helpPage + 1).append("/").append(this.lastHelpPage + 1).toString());
    }

    public final void updateHelp() {
        // Paging is clamped to 0..lastHelpPage.
        if (isKeyDown(4096)) {
            ++this.helpPage;
            if (this.helpPage >= this.lastHelpPage + 1) {
                this.helpPage = this.lastHelpPage;
                return;
            }
        } else if (isKeyDown(2048)) {
            --this.helpPage;
            if (this.helpPage <= 0) {
                this.helpPage = 0;
                return;
            }
        } else if (isKeyDown(32768) || isKeyDown(262144) || isKeyDown(524288) || isKeyDown(64)) {
            this.enterMenu(this.inGameMenu);
            this.helpBackground = null;
            this.helpPage = 0;
            this.helpLines = null;
            System.gc();
        }
    }

    public final void drawSettings(Graphics graphics) {
        graphics.drawImage(this.helpBackground, 0, 0, 0);
        drawOutlinedText(graphics, "设置", 64, 15, Graphics.HCENTER | Graphics.BASELINE, 16771590, 255);
        graphics.setColor(255);
        graphics.drawString("背景音乐:", 49, 64, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(16771590);
        graphics.drawString(this.musicSetting ? "开" : "关", 94, 64, Graphics.HCENTER | Graphics.TOP);
        this.drawSoftKeyPair(graphics, (byte)0, (byte)1);
    }

    public final void updateSettings() {
        // Any of the four direction masks toggles the working value.
        if (!isKeyDown(8192) && !isKeyDown(16384) && !isKeyDown(2048) && !isKeyDown(4096)) {
            // Confirm stores the value and passes it to the save manager; 524288 returns to the
            // menu without storing it.
            if (isKeyDown(32768) || isKeyDown(262144)) {
                soundEnabled = this.musicSetting;
                GameMIDlet.instance.saveManager.setMusicEnabled(soundEnabled);
                this.state = 2;
                this.helpBackground = null;
                System.gc();
            } else if (isKeyDown(524288)) {
                this.state = 2;
                this.helpBackground = null;
                System.gc();
            }
        } else {
            this.musicSetting = !this.musicSetting;
        }
    }

    public final void drawSoftKeys(Graphics graphics, byte button, String text) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(16771590);
        // Layout 1 puts the button at the right edge (123 minus its width) and the text at x 5;
        // other layouts swap them, right-aligning the text to end at 123.
        if (layoutMode == 1) {
            if (button != -1) {
                this.drawSoftKey(graphics, button, 123 - this.buttonWidths[button]);
            }

            if (text != null) {
                graphics.drawString(text, 5, 128 - lineHeight, 0);
            }
        } else {
            if (button != -1) {
                this.drawSoftKey(graphics, button, 5);
            }

            if (text != null) {
                graphics.drawString(text, 123 - smallFont.stringWidth(text), 128 - lineHeight, 0);
            }
        }

    }

    public static void drawBottomLabels(Graphics graphics, String leftLabel, String rightLabel) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(16771590);
        if (layoutMode == 1) {
            // In layout 1, leftLabel is drawn on the right and rightLabel on the left.
            graphics.drawString(leftLabel, 123 - smallFont.stringWidth(leftLabel), 128 - lineHeight, 0);
            graphics.drawString(rightLabel, 5, 128 - lineHeight, 0);
        } else {
            graphics.drawString(leftLabel, 5, 128 - lineHeight, 0);
            graphics.drawString(rightLabel, 123 - smallFont.stringWidth(rightLabel), 128 - lineHeight, 0);
        }

    }

    private void drawSoftKey(Graphics graphics, byte button, int x) {
        if (button == -1) {
            return;
        }

        int height = this.buttonImage.getHeight();
        int top = 128 - height;
        // The clip limits drawing to this button's slice, and the strip is shifted left by its
        // offset; for example, id 2 draws at x-52 inside a 52-px clip. The clip is then restored
        // to the full screen.
        graphics.setClip(x, top, this.buttonWidths[button], height);
        graphics.drawImage(this.buttonImage, x - this.buttonOffsets[button], top, 0);
        graphics.setClip(0, 0, 128, 128);
    }

    public final void drawSoftKeyPair(Graphics graphics, byte leftButton, byte rightButton) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setGrayScale(0);
        if (layoutMode == 1) {
            // The guard keeps buttonWidths from being indexed with -1; drawSoftKey ignores -1 for
            // the other button by itself.
            if (leftButton != -1) {
                this.drawSoftKey(graphics, leftButton, 123 - this.buttonWidths[leftButton]);
            }

            this.drawSoftKey(graphics, rightButton, 5);
        } else {
            this.drawSoftKey(graphics, leftButton, 5);
            if (rightButton != -1) {
                this.drawSoftKey(graphics, rightButton, 123 - this.buttonWidths[rightButton]);
            }
        }

    }

    public final void drawRestartConfirm(Graphics graphics) {
        graphics.setGrayScale(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setGrayScale(255);
        // The two lines sit just below the vertical centre, one lineHeight apart.
        graphics.drawString("重新开始则之前", 64, 64 + (lineHeight >> 1), Graphics.HCENTER | Graphics.BASELINE);
        graphics.drawString("记录不再保留!", 64, 64 + (lineHeight >> 1) + lineHeight, Graphics.HCENTER | Graphics.BASELINE);
        drawBottomLabels(graphics, "新的旅程", "看存档");
    }

    public final void updateIntroPrompt() {
        // Keys 262144, 32768 or 64 start a fresh intro, which resets the game. 524288 clears
        // pendingState, loads the save and starts loading.
        if (!isKeyDown(262144) && !isKeyDown(32768) && !isKeyDown(64)) {
            if (isKeyDown(524288)) {
                gameState.pendingState = null;
                GameMIDlet.instance.saveManager.loadSave();
                this.startLoading();
            }
        } else {
            this.loadIntro();
        }

    }

    protected final void keyPressed(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        // Held against latchKeys(), which would otherwise clear a press made between its copy and
        // its reset.
        synchronized (MenuCanvas.class) {
            pressedKeys |= mask;
        }
        // Bits in heldKeys stay set until keyReleased clears them.
        heldKeys |= mask;
    }

    protected final void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        releasedKeys |= mask;
        heldKeys &= ~mask;
    }

    public static final boolean isKeyDown(int mask) {
        // Reads only the snapshot taken at the start of the frame, so a single press answers true
        // for one update.
        return (currentKeys & mask) != 0;
    }

    private static synchronized void latchKeys() {
        // Only keys pressed since the last latch are copied, so holding a key down does not repeat
        // it.
        currentKeys = pressedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    public final void setState(int newState) {
        this.state = newState;
        // Input is cleared so the key that changed screens is not also read by the new screen,
        // neither later in this update nor in the next one.
        clearKeys();
    }

    private static void clearKeys() {
        currentKeys = heldKeys = pressedKeys = releasedKeys = 0;
    }

    // Maps a key code to a bit mask; digits use bits 1..10, soft keys depend on the handset layout
    private static int keyCodeToMask(int keyCode) {
        if (keyCode < 0) {
            // Negative codes are folded to positive, so handsets that report soft keys as
            // negatives still match the small numbers below.
            keyCode = -keyCode;
        }

        int mask = 0;
        if (keyCode == KEY_POUND) {
            mask = 131072;
        } else if (keyCode == KEY_STAR) {
            mask = 65536;
        } else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digits shift by code minus 47; for example, KEY_NUM0 (48) gives bit 1 and KEY_NUM9
            // (57) gives bit 10.
            mask = 1 << keyCode - 47;
        } else {
            switch(layoutMode) {
                case 0:
                case 2:
                    // Layouts 0 and 2 map codes 1–4 to the four direction masks and 5–7 to the
                    // three action masks; layout 1 uses its own codes. Any code not listed maps to
                    // 0.
                    if (keyCode == 5) {
                        mask = 32768;
                    } else if (keyCode == 6) {
                        mask = 262144;
                    } else if (keyCode == 7) {
                        mask = 524288;
                    } else if (keyCode == 1) {
                        mask = 2048;
                    } else if (keyCode == 2) {
                        mask = 4096;
                    } else if (keyCode == 3) {
                        mask = 8192;
                    } else if (keyCode == 4) {
                        mask = 16384;
                    }
                    break;
                case 1:
                    if (keyCode == 20) {
                        mask = 32768;
                    } else if (keyCode == 22) {
                        mask = 262144;
                    } else if (keyCode == 21) {
                        mask = 524288;
                    } else if (keyCode == 1) {
                        mask = 2048;
                    } else if (keyCode == 6) {
                        mask = 4096;
                    } else if (keyCode == 2) {
                        mask = 8192;
                    } else if (keyCode == 5) {
                        mask = 16384;
                    }
            }
        }

        return mask;
    }

    private static void clearScreen(Graphics graphics, int color) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 128, 128);
    }

    protected final void paint(Graphics graphics) {
        // Tells run() not to update while this frame is drawn.
        this.canUpdate = false;
        graphics.setFont(smallFont);
        clearScreen(graphics, 0);

        // A scene failure is kept as a text message, prefixed "draw:", instead of escaping
        // paint(); it is shown only when debugMode is on.
        try {
            this.renderScene(graphics);
        } catch (Exception e) {
            this.errorMessage = (new StringBuffer()).append("draw:").append(e.toString()).toString();
            e.printStackTrace();
        }

        if (debugMode && this.errorMessage != null) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setGrayScale(255);
            graphics.drawString(this.errorMessage, 0, 0, 0);
        }

        this.canUpdate = true;
    }

    public final void run() {
        while(!this.exitRequested) {
            long frameStart = System.currentTimeMillis();
            // While canUpdate is false the loop spins without updating or waiting.
            if (this.canUpdate) {
                ++frameCount;
                latchKeys();

                try {
                    this.updateScene();
                } catch (Exception e) {
                    this.errorMessage = (new StringBuffer()).append("run:").append(e.toString()).toString();
                    e.printStackTrace();
                }

                this.repaint();
                this.serviceRepaints();

                // Each frame lasts at least 50 ms, capping updates at 20 per second.
                while(System.currentTimeMillis() - frameStart < 50L) {
                    Thread.yield();
                }
            }
        }

        GameMIDlet.quitApp();
    }

    public static Image loadImage(String name) {
        try {
            // The name gets ".png" appended, so "/face" loads "/face.png"; any failure returns
            // null.
            return Image.createImage((new StringBuffer()).append(name).append(".png").toString());
        } catch (Exception e) {
            return null;
        }
    }

    // Splits text into lines no wider than maxWidth; '|' forces a line break
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int index = 0;

        while(index < text.length()) {
            // A character starts a new line when adding it would exceed maxWidth. A '|' ends the
            // line and is dropped. If the first character is already too wide, an empty line is
            // emitted before it.
            if (smallFont.stringWidth((new StringBuffer()).append(line.toString()).append(text.charAt(index)).toString()) > maxWidth || text.charAt(index) == '|') {
                lines.addElement(line.toString());
                line.delete(0, line.length());
                if (text.charAt(index) != '|') {
                    line.append(text.charAt(index));
                }
            } else {
                line.append(text.charAt(index));
            }

            ++index;
        }

        // The last line is always added, so empty text gives one empty string and "a||b" gives
        // "a", "", "b".
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int outlineColor, int color) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(outlineColor);
        // The text is drawn at four 1-px offsets in the outline colour, then drawn over in the
        // main colour.
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    private void loadIntro() {
        // The game is reset before the intro plays, and each new intro may end once.
        gameState.resetGame();
        this.introFinished = false;
        InputStream input = this.getClass().getResourceAsStream("/intr.dat");
        DataInputStream dataInput = new DataInputStream(input);

        try {
            this.introLines = wrapText(dataInput.readUTF(), 108);
            dataInput.close();
        } catch (IOException e) {
            this.introLines = new String[]{"读intr.dat出错了!"};
        }

        // The first line starts just above the 20-px band at row 108. The limit is reached when
        // the last line's bottom meets row 108; for example, 10 lines at lineHeight 13 stop at
        // -22.
        this.introScrollY = 108 - lineHeight;
        this.introScrollLimit = -this.introLines.length * lineHeight + 128 - 20;
        this.setState(9);
    }

    public final void drawIntro(Graphics graphics) {
        graphics.setColor(16777215);

        for(int line = 0; line < this.introLines.length; ++line) {
            graphics.drawString(this.introLines[line], 10, line * lineHeight + this.introScrollY, 0);
        }

        graphics.setColor(0);
        // The black band hides lines scrolling into the bottom 20 px and holds the skip label.
        graphics.fillRect(0, 108, 128, 20);
        drawBottomLabels(graphics, "跳过", "");
    }

    public final void updateIntroScroll() {
        this.introScrollY -= this.introScrollSpeed;
        // 262144 skips the intro. introFinished makes startLoading() run once per intro.
        if ((this.introScrollY <= this.introScrollLimit || isKeyDown(262144)) && !this.introFinished) {
            this.introFinished = true;
            this.startLoading();
            this.introLines = null;
            System.gc();
        }

    }

    public final void startLoading() {
        // The loading state is set before the worker thread starts. The worker frees the menu
        // images and runs startGame(), and any exception it throws is caught and dropped.
        this.setState(8);
        (new Thread() {
            public final void run() {
                MenuCanvas.this.releaseImages();

                try {
                    MenuCanvas.this.startGame();
                } catch (Exception e) {
                }

            }
        }).start();
        // Forces the loading screen to paint before this method returns.
        this.repaint();
        this.serviceRepaints();
    }

    // Returns the digit 1..9 whose key is pressed, or -1
    public static byte getPressedDigit() {
        byte digit = -1;

        // Bits 2–10 map to digits 1–9; for example, KEY_NUM3 (51) sets bit 4, which returns 3. If
        // several are down, the lowest digit wins.
        for(int bit = 2; bit < 11; ++bit) {
            if (isKeyDown(1 << bit)) {
                digit = (byte)(bit - 1);
                break;
            }
        }

        return digit;
    }

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Line spacing is the font height plus one pixel, and it is used for every text row and
        // scroll step.
        lineHeight = smallFont.getHeight() + 1;
    }
}
