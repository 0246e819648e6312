import javax.microedition.lcdui.Graphics;

/**
 * The game's one canvas. Besides MenuCanvas's screens it has the title (1), loading (8), the
 * crossing (10) and the end of a game (14), and it is the MenuCallback the program registers.
 */
public final class GameCanvas extends MenuCanvas implements Runnable, MenuCallback {

    static final int PLAY = 10;
    static final int END = 14;

    /**
     * How the last game ended, for the end screen.
     */
    boolean won;

    public GameCanvas() {
        // The canvas draws its own soft keys at the bottom of the 128x128 screen.
        this.setFullScreenMode(true);
        this.loadFaceImage();
        this.menuCallback = this;
        gameState.menuCallback = this;
    }

    public final void startGame() {
        CharacterSprite.loadImages();
        gameState.startPlay();
        this.setState(PLAY);
    }

    public final void renderScene(Graphics graphics) {
        switch (this.state) {
            case 0:
                this.drawRestartConfirm(graphics);
                break;
            case 1:
                graphics.drawImage(this.faceImage, 0, 0, 0);
                drawBottomLabels(graphics, "开始", "");
                break;
            case 2:
                this.drawMenu(graphics);
                break;
            case 5:
                this.drawSettings(graphics);
                break;
            case 6:
                this.drawHelp(graphics);
                break;
            case 8:
                graphics.setColor(16777215);
                graphics.drawString("载入中...", 64, 64, Graphics.HCENTER | Graphics.BASELINE);
                break;
            case 9:
                this.drawIntro(graphics);
                break;
            case PLAY:
                this.drawPlay(graphics);
                drawBottomLabels(graphics, "开船", "菜单");
                break;
            case END:
                this.drawPlay(graphics);
                drawOutlinedText(graphics, this.won ? "成功过河!" : "人被鬼吃了!", 64, 60, Graphics.HCENTER | Graphics.BASELINE, 0, 16771590);
                drawBottomLabels(graphics, "确定", "菜单");
        }
    }

    /**
     * Sky, river, banks and boat in plain fills, then every figure where it stands.
     */
    private void drawPlay(Graphics graphics) {
        int offset = -gameState.cameraX;
        graphics.setColor(8441087);
        graphics.fillRect(0, 0, 128, 114);
        graphics.setColor(2121920);
        graphics.fillRect(0, 114, 128, 14);
        graphics.setColor(4235328);
        // The left bank ends behind the boat's left dock, the right one starts under lane 0.
        graphics.fillRect(offset - 60, 114, 112, 14);
        graphics.fillRect(offset + 124, 114, 116, 14);
        graphics.setColor(8404000);
        graphics.fillRect(gameState.boatX + offset, 112, 40, 6);
        this.drawFigures(graphics, gameState.rightBank);
        this.drawFigures(graphics, gameState.leftBank);
        this.drawFigures(graphics, gameState.boatSeats);
    }

    private void drawFigures(Graphics graphics, CharacterSprite[] figures) {
        for (int index = 0; index < figures.length; ++index) {
            if (figures[index] != null) {
                figures[index].draw(graphics);
            }
        }
    }

    public final void updateScene() {
        switch (this.state) {
            case 0:
                this.updateIntroPrompt();
                break;
            case 1:
                if (isKeyDown(32768) || isKeyDown(262144)) {
                    this.enterMenu(false);
                }
                break;
            case 2:
                // The buttons slide up until the lowest, laid out at y 171, ends at the screen's
                // bottom.
                this.scrollOffset = Math.min(++this.menuTimer * 6, 43 + this.normalButtonImage.getHeight());
                this.updateMenu();
                break;
            case 5:
                this.updateSettings();
                break;
            case 6:
                this.updateHelp();
                break;
            case 9:
                this.updateIntroScroll();
                break;
            case PLAY:
                this.updatePlay();
                break;
            case END:
                if (isKeyDown(32768) || isKeyDown(262144)) {
                    this.enterMenu(false);
                } else if (isKeyDown(524288)) {
                    this.openGameMenu();
                }
        }
    }

    private void updatePlay() {
        // Left and right follow the screen, where the left bank's lanes run the other way.
        int step = gameState.boatSide == 0 ? 1 : -1;
        if (isKeyDown(524288) && !gameState.lost) {
            this.openGameMenu();
            return;
        } else if (isKeyDown(8192)) {
            gameState.select(-step);
        } else if (isKeyDown(16384)) {
            gameState.select(step);
        } else if (isKeyDown(32768) || isKeyDown(64)) {
            gameState.board();
        } else if (isKeyDown(262144)) {
            gameState.setOff();
        }
        gameState.update();
        if (gameState.lost && gameState.eatingCount == 0) {
            this.end(false);
        }
    }

    private void openGameMenu() {
        this.returnState = this.state;
        this.enterMenu(true);
    }

    private void end(boolean won) {
        this.won = won;
        this.setState(END);
    }

    /**
     * Event 1: a figure reached the left bank. All six there win.
     */
    public final void onEvent(int event) {
        for (int lane = 0; lane < 6; ++lane) {
            if (gameState.leftBank[lane] == null) {
                return;
            }
        }
        this.end(true);
    }

    /**
     * Only a menu opened from play saves; the end of a game leaves nothing to continue.
     */
    public final void onMenuOpened() {
        if (this.inGameMenu && this.returnState == PLAY) {
            GameMIDlet.instance.saveManager.saveGame(gameState.position());
        }
    }

    /**
     * Play resumes as it stood: nothing moves while the menu is open.
     */
    public final void onMenuClosed() {
    }
}
