/*
 * Draws and moves one passenger that stands on a bank, walks onto a two-seat boat, rides it, and
 * walks off onto a bank, plus a separate two-frame eating sequence. The value in animState picks
 * the case in both draw() and update(). update() moves the sprite and hands it between GameState's
 * leftBank, rightBank and boatSeats arrays. draw() places it relative to
 * GameState.gameState.cameraX and clips each sprite-sheet frame into view. loadImages() must run
 * before any sprite is constructed, and the static tick is read only for the oar animation.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CharacterSprite {

    /**
     * Set to index/3 in the constructor, so indexes 0–2 use characterImages[0] and 3–5 use
     * characterImages[1]; draw() chooses clip sizes and frame shifts by it.
     */
    int kind = 0;
    int lane = 0;
    /**
     * 0 stands on a bank, 1 walks from a bank to the boat, 2 sits in the boat, 3 walks from the
     * boat to a bank, and 4 plays the two eatImages frames.
     */
    int animState = 0;
    int x;
    int y;
    static Image[] characterImages;
    static Image oarImage;
    static Image selectImage;
    static Image[] eatImages;
    Image image = null;
    boolean flipped;
    /**
     * Index into GameState.gameState.boatSeats; it also sets the seat offset in draw(): 0 sits 10
     * px right of boatX, and any other value sits 22 px right.
     */
    int slot = 0;
    /**
     * In states 1–3 its parity picks one of two frames in a horizontal strip, where an odd value
     * shifts the image one frame width left; in state 4 it indexes eatImages directly.
     */
    int animFrame;
    int counter;
    /**
     * Read only for parity, so the oar alternates between mirrored and plain drawing on each
     * change; nothing in this class changes it.
     */
    public static int tick;
    /**
     * Set when a state-1 walker reaches the boat edge; the next update() seats it, so the sprite
     * is drawn standing unshifted for one frame.
     */
    boolean arrived = false;
    boolean selected;
    /**
     * Walking direction. In state 1, 1 boards from the left bank moving right and 0 boards from
     * the right bank moving left. In state 3, 0 walks left to leftBankX and 1 walks right to
     * rightBankX.
     */
    int side;
    /**
     * Bank x positions by lane in world coordinates; values past 128 appear only after the camera
     * scrolls.
     */
    short[] rightBankX = new short[] { 125, 132, 139, 148, 156, 164 };
    /**
     * Left-bank positions by lane, used when flipped is set; lane 5 sits at -4, left of world x 0.
     */
    short[] leftBankX = new short[] { 36, 28, 21, 12, 4, -4 };

    /**
     * Loads the shared images only on the first call. If a resource fails, loadImage returns null,
     * and the null stays in the array.
     */
    public static void loadImages() {
        if (characterImages == null) {
            characterImages = new Image[]{ MenuCanvas.loadImage("/man"), MenuCanvas.loadImage("/ghost") };
            oarImage = MenuCanvas.loadImage("/oar");
            selectImage = MenuCanvas.loadImage("/sel");
            eatImages = new Image[]{ MenuCanvas.loadImage("/eat"), MenuCanvas.loadImage("/eat1") };
        }
    }

    /**
     * index must be 0..5, because it indexes the six-entry bank arrays and index/3 must stay
     * within the two characterImages. For example, index 4 gives kind 1, lane 4 and x 156. Every
     * sprite starts on the right bank facing unflipped at y 84.
     */
    public CharacterSprite(int index) {
        this.kind = index / 3;
        this.image = characterImages[this.kind];
        this.lane = index;
        this.x = this.rightBankX[index];
        this.y = 84;
        this.flipped = false;
    }

    public final void draw(Graphics graphics) {
        // Screen offset from the scrolling camera
        int offset = -GameState.gameState.cameraX;
        graphics.setClip(0, 0, 128, 128);
        // The selection marker sits just above the sprite's head and is hidden while the boat is
        // moving.
        if (this.selected && !GameState.gameState.boatMoving) {
            graphics.drawImage(selectImage, this.x + 4 + offset, this.y - selectImage.getHeight(), 0);
        }

        switch(this.animState) {
            case 0:
                if (this.flipped) {
                    // State 0 snaps x to the lane's bank slot on every draw, so a sprite that has
                    // just finished walking always lands exactly in place.
                    this.x = this.leftBankX[this.lane];
                } else {
                    this.x = this.rightBankX[this.lane];
                }

                if (this.kind == 0) {
                    // The image is a strip of frames clipped to one frame. TRANS_MIRROR also
                    // reverses the strip, so the mirrored shift differs.
                    graphics.setClip(this.x + offset, this.y, 15, 30);
                    if (this.flipped) {
                        graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 41 + offset, this.y, 0);
                    } else {
                        graphics.drawImage(this.image, this.x - 14 + offset, this.y, 0);
                    }
                } else if (this.kind == 1) {
                    graphics.setClip(this.x + offset, this.y, 16, 28);
                    if (this.flipped) {
                        graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 43 + offset, this.y, 0);
                    } else {
                        graphics.drawImage(this.image, this.x - 15 + offset, this.y, 0);
                    }
                }
                break;
            case 1:
                // Walking frames come from animFrame % 2. For example, animFrame 3 subtracts 15,
                // which slides the strip so its second frame falls inside the 15-px clip; once
                // arrived, the strip is drawn unshifted.
                if (this.side == 1) {
                    if (this.kind == 0) {
                        graphics.setClip(this.x + offset, this.y, 15, 30);
                        if (this.arrived) {
                            graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x + offset, this.y, 0);
                        } else {
                            graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 41 - this.animFrame % 2 * 15 + offset, this.y, 0);
                        }
                    } else if (this.kind == 1) {
                        graphics.setClip(this.x + offset, this.y, 15, 30);
                        if (this.arrived) {
                            graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x + offset, this.y, 0);
                        } else {
                            graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 43 - this.animFrame % 2 * 15 + offset, this.y, 0);
                        }
                    }
                } else if (this.kind == 0) {
                    graphics.setClip(this.x + offset, this.y, 14, 30);
                    if (this.arrived) {
                        graphics.drawImage(this.image, this.x + offset, this.y, 0);
                    } else {
                        graphics.drawImage(this.image, this.x - this.animFrame % 2 * 14 + offset, this.y, 0);
                    }
                } else if (this.kind == 1) {
                    graphics.setClip(this.x + offset, this.y, 15, 30);
                    if (this.arrived) {
                        graphics.drawImage(this.image, this.x + offset, this.y, 0);
                    } else {
                        graphics.drawImage(this.image, this.x - this.animFrame % 2 * 15 + offset, this.y, 0);
                    }
                }
                break;
            case 2:
                // The seat position is recomputed from boatX on each draw, so update() never moves
                // seated sprites; y drops to the boat row 93.
                this.x = GameState.gameState.boatX;
                if (this.slot == 0) {
                    this.x += 10;
                } else {
                    this.x += 22;
                }

                this.y = 93;
                if (this.side == 0) {
                    if (this.kind == 0) {
                        graphics.setClip(this.x + offset, 93, 13, 23);
                        graphics.drawImage(this.image, this.x + offset - 30 - this.animFrame % 2 * 13, 93, 0);
                    } else if (this.kind == 1) {
                        graphics.setClip(this.x + offset, 93, 14, 23);
                        graphics.drawImage(this.image, this.x + offset - 31 - this.animFrame % 2 * 14, 93, 0);
                    }

                    // The clip is reset so the oar, which lies outside the sprite's window, can be
                    // drawn at all.
                    graphics.setClip(0, 0, 128, 128);
                    // On an even tick the oar is drawn mirrored at x-11, and on an odd tick plain
                    // at x+2, alternating the stroke. The right-facing case below uses x-2 and
                    // x+11.
                    if (tick % 2 == 0) {
                        graphics.drawRegion(oarImage, 0, 0, oarImage.getWidth(), oarImage.getHeight(), Sprite.TRANS_MIRROR, this.x - 11 + offset, 110, 0);
                    } else {
                        graphics.drawImage(oarImage, this.x + 2 + offset, 110, 0);
                    }
                } else {
                    if (this.kind == 0) {
                        graphics.setClip(this.x + offset, 93, 13, 23);
                        graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 15 - this.animFrame % 2 * 13 + offset, 93, 0);
                    } else if (this.kind == 1) {
                        graphics.setClip(this.x + offset, 93, 14, 23);
                        graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 14 - this.animFrame % 2 * 14 + offset, 93, 0);
                    }

                    graphics.setClip(0, 0, 128, 128);
                    if (tick % 2 == 0) {
                        graphics.drawRegion(oarImage, 0, 0, oarImage.getWidth(), oarImage.getHeight(), Sprite.TRANS_MIRROR, this.x - 2 + offset, 110, 0);
                    } else {
                        graphics.drawImage(oarImage, this.x + 11 + offset, 110, 0);
                    }
                }
                break;
            case 3:
                // State 3 uses the same walking frames as state 1 but has no arrived pause, since
                // update() switches to state 0 on the step that reaches the bank.
                if (this.side == 0) {
                    if (this.kind == 0) {
                        graphics.setClip(this.x + offset, this.y, 14, 30);
                        graphics.drawImage(this.image, this.x + offset - this.animFrame % 2 * 14, this.y, 0);
                    } else if (this.kind == 1) {
                        graphics.setClip(this.x + offset, this.y, 15, 30);
                        graphics.drawImage(this.image, this.x + offset - this.animFrame % 2 * 15, this.y, 0);
                    }
                } else if (this.kind == 0) {
                    graphics.setClip(this.x + offset, this.y, 15, 30);
                    graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 41 - this.animFrame % 2 * 15 + offset, this.y, 0);
                } else if (this.kind == 1) {
                    graphics.setClip(this.x + offset, this.y, 15, 30);
                    graphics.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), Sprite.TRANS_MIRROR, this.x - 43 - this.animFrame % 2 * 15 + offset, this.y, 0);
                }
                break;
            case 4:
                // Only kind 1 has eating frames, so a kind 0 sprite in state 4 draws nothing until
                // it returns to state 0; the animFrame < 2 test keeps the eatImages index in
                // range.
                if (this.kind == 1 && this.animFrame < 2) {
                    if (this.flipped) {
                        graphics.drawRegion(eatImages[this.animFrame], 0, 0, eatImages[this.animFrame].getWidth(), eatImages[this.animFrame].getHeight(), Sprite.TRANS_MIRROR, this.x + offset, this.y, 0);
                    } else {
                        graphics.drawImage(eatImages[this.animFrame], this.x + offset, this.y, 0);
                    }
                }
        }

    }

    /**
     * Advances one step per call, moving walkers 2 px each time. States 0 and 2 do nothing here,
     * because draw() places those sprites.
     */
    public final void update() {
        switch(this.animState) {
            case 1:
                ++this.animFrame;
                if (this.side == 1) {
                    if (this.arrived) {
                        // The bank entry is cleared before the seat is taken, so GameState holds
                        // the sprite in only one array.
                        GameState.gameState.leftBank[this.lane] = null;
                        GameState.gameState.boatSeats[this.slot] = this;
                        this.animState = 2;
                        this.arrived = false;
                    } else {
                        this.x += 2;
                        if (this.x >= 50) {
                            this.arrived = true;
                        }
                    }
                } else if (this.arrived) {
                    GameState.gameState.rightBank[this.lane] = null;
                    GameState.gameState.boatSeats[this.slot] = this;
                    this.animState = 2;
                    this.arrived = false;
                } else {
                    this.x -= 2;
                    // Right-bank x values run from 125 to 164, so lane 0 (125) arrives on its
                    // first step at 123, while lane 5 (164) needs 19 steps to reach 126.
                    if (this.x <= 127) {
                        this.arrived = true;
                    }
                }
                break;
            case 3:
                ++this.animFrame;
                // The bank height is restored, since the seated state set y to 93.
                this.y = 84;
                if (this.side == 0) {
                    this.x -= 2;
                    // Steps of 2 px can pass the target, so x is clamped onto the exact bank slot
                    // before the sprite is placed in leftBank.
                    if (this.x <= this.leftBankX[this.lane]) {
                        this.x = this.leftBankX[this.lane];
                        GameState.gameState.leftBank[this.lane] = this;
                        GameState.gameState.boatSeats[this.slot] = null;
                        this.animState = 0;
                        this.flipped = true;
                        // Only arrival on the left bank notifies the callback, with event 1.
                        if (GameState.gameState.menuCallback != null) {
                            GameState.gameState.menuCallback.onEvent(1);
                        }
                    }
                } else {
                    this.x += 2;
                    if (this.x >= this.rightBankX[this.lane]) {
                        this.x = this.rightBankX[this.lane];
                        GameState.gameState.rightBank[this.lane] = this;
                        GameState.gameState.boatSeats[this.slot] = null;
                        this.animState = 0;
                        this.flipped = false;
                    }
                }
                break;
            case 4:
                // counter++ compares the old value, so counter values 0–4 pass and the sixth call
                // advances the frame. The two frames therefore take 12 updates before the sprite
                // returns to state 0.
                if ((this.counter++) > 4) {
                    ++this.animFrame;
                    this.counter = 0;
                    if (this.animFrame >= 2) {
                        this.animState = 0;
                        // This undoes the increment made in startEating(), so eatingCount counts
                        // sprites still in state 4.
                        --GameState.gameState.eatingCount;
                    }
                }
        }

    }

    /**
     * Restarts the eating sequence at frame 0 and counter 0; update() ends it after two frames.
     */
    public final void startEating() {
        this.animFrame = 0;
        this.counter = 0;
        this.animState = 4;
        ++GameState.gameState.eatingCount;
    }
}
