/**
 * The crossing's shared state: where each figure stands, the boat and the camera. MenuCanvas and
 * CharacterSprite reach the same object through their static gameState fields.
 */
public final class GameState {

    public static GameState gameState;

    /**
     * World x of the boat at each bank: there slot 1 (boatX + 22) meets x 127, where figures from
     * the right bank stop walking, and slot 0 (boatX + 10) meets x 50 on the left.
     */
    static final int RIGHT_DOCK = 105;
    static final int LEFT_DOCK = 40;

    public int cameraX;
    public int boatX;
    public boolean boatMoving;
    /**
     * Standing figures by lane. A figure walking onto the boat stays in its bank until it sits, and
     * one walking off stays in boatSeats until it stands again.
     */
    public CharacterSprite[] leftBank = new CharacterSprite[6];
    public CharacterSprite[] rightBank = new CharacterSprite[6];
    public CharacterSprite[] boatSeats = new CharacterSprite[2];
    public MenuCallback menuCallback;
    public int eatingCount;
    /**
     * A loaded save waiting for startGame(): the bank of each lane, then the boat's; 0 is the right
     * bank and 1 the left, as in CharacterSprite.side.
     */
    public byte[] pendingState;
    /**
     * The side value of the next crossing: 0 while the boat is at the right bank, 1 at the left.
     */
    public int boatSide;
    /**
     * Set after a crossing until every passenger has walked off.
     */
    boolean landing;
    /**
     * Set when men are eaten; the game is lost once the eating frames end.
     */
    public boolean lost;
    CharacterSprite marked;

    /**
     * A new game: no save waits, the banks are empty and the boat is at the right bank.
     */
    public final void resetGame() {
        this.pendingState = null;
        for (int lane = 0; lane < 6; ++lane) {
            this.leftBank[lane] = null;
            this.rightBank[lane] = null;
        }
        this.boatSeats[0] = null;
        this.boatSeats[1] = null;
        this.boatMoving = false;
        this.landing = false;
        this.lost = false;
        this.eatingCount = 0;
        this.marked = null;
        this.dock(0);
    }

    /**
     * Lays the six figures out as pendingState gives (none: all on the right bank), then resets
     * everything else.
     */
    public final void startPlay() {
        byte[] position = this.pendingState;
        this.resetGame();
        for (int lane = 0; lane < 6; ++lane) {
            CharacterSprite figure = new CharacterSprite(lane);
            if (position != null && position[lane] == 1) {
                figure.flipped = true;
                figure.x = figure.leftBankX[lane];
                this.leftBank[lane] = figure;
            } else {
                this.rightBank[lane] = figure;
            }
        }
        if (position != null) {
            this.dock(position[6]);
        }
        this.select(1);
    }

    private void dock(int side) {
        this.boatSide = side;
        this.boatX = side == 0 ? RIGHT_DOCK : LEFT_DOCK;
        this.followBoat();
    }

    /**
     * Keeps the boat on screen, from the left bank's last lane (-4) to the right bank's (164 + 16).
     */
    private void followBoat() {
        this.cameraX = Math.max(-4, Math.min(52, this.boatX - 53));
    }

    private CharacterSprite[] boatBank() {
        return this.boatSide == 0 ? this.rightBank : this.leftBank;
    }

    /**
     * Moves the marker step lanes on to the next figure standing on the boat's bank; it stays put
     * when that is the only one, and is gone when there is none.
     */
    public final void select(int step) {
        CharacterSprite[] bank = this.boatBank();
        int start = this.marked == null ? -1 : this.marked.lane;
        if (this.marked != null) {
            this.marked.selected = false;
        }
        this.marked = null;
        for (int count = 1; count <= 6; ++count) {
            CharacterSprite figure = bank[(start + step * count + 12) % 6];
            if (figure != null && figure.animState == 0) {
                this.marked = figure;
                figure.selected = true;
                return;
            }
        }
    }

    /**
     * True while a figure of the boat's bank walks to seat slot, or to any seat for slot -1.
     */
    private boolean boarding(int slot) {
        CharacterSprite[] bank = this.boatBank();
        for (int lane = 0; lane < 6; ++lane) {
            if (bank[lane] != null && bank[lane].animState == 1 && (slot < 0 || bank[lane].slot == slot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The marked figure walks to the first free seat; a seat counts as taken from the moment a
     * figure sets off for it.
     */
    public final void board() {
        if (this.marked == null || this.boatMoving || this.landing) {
            return;
        }
        for (int slot = 0; slot < 2; ++slot) {
            if (this.boatSeats[slot] == null && !this.boarding(slot)) {
                this.marked.slot = slot;
                this.marked.side = this.boatSide;
                this.marked.animState = 1;
                this.select(1);
                return;
            }
        }
    }

    /**
     * The boat needs a rower and leaves nobody half way on board.
     */
    public final void setOff() {
        if (!this.boatMoving && !this.landing && (this.boatSeats[0] != null || this.boatSeats[1] != null) && !this.boarding(-1)) {
            this.boatMoving = true;
        }
    }

    /**
     * One play frame: every figure moves, the boat rows 3 px, and after a landing the banks are
     * checked.
     */
    public final void update() {
        ++CharacterSprite.tick;
        // Banks before seats: a figure that sits down this frame has nothing more to do there,
        // and one that stands up again on a bank is not visited twice.
        this.updateFigures(this.rightBank);
        this.updateFigures(this.leftBank);
        this.updateFigures(this.boatSeats);

        if (this.boatMoving) {
            if (this.boatSide == 0) {
                this.boatX = Math.max(LEFT_DOCK, this.boatX - 3);
            } else {
                this.boatX = Math.min(RIGHT_DOCK, this.boatX + 3);
            }
            this.followBoat();
            if (this.boatX == LEFT_DOCK || this.boatX == RIGHT_DOCK) {
                // The passengers keep their side and walk off to their lanes on the bank reached.
                this.boatMoving = false;
                this.landing = true;
                this.boatSide = 1 - this.boatSide;
                for (int slot = 0; slot < 2; ++slot) {
                    if (this.boatSeats[slot] != null) {
                        this.boatSeats[slot].animState = 3;
                    }
                }
            }
        } else if (this.landing && this.boatSeats[0] == null && this.boatSeats[1] == null) {
            this.landing = false;
            this.eat(this.leftBank);
            this.eat(this.rightBank);
            this.select(1);
        }
    }

    private void updateFigures(CharacterSprite[] figures) {
        for (int index = 0; index < figures.length; ++index) {
            if (figures[index] != null) {
                figures[index].update();
            }
        }
    }

    /**
     * Where ghosts outnumber the men on a bank that has men, the men are eaten.
     */
    private void eat(CharacterSprite[] bank) {
        int men = 0;
        int ghosts = 0;
        for (int lane = 0; lane < 6; ++lane) {
            if (bank[lane] != null) {
                if (bank[lane].kind == 0) {
                    ++men;
                } else {
                    ++ghosts;
                }
            }
        }
        if (men > 0 && ghosts > men) {
            this.lost = true;
            // The camera turns to the bank where the ghosts eat.
            this.cameraX = bank == this.rightBank ? 52 : -4;
            for (int lane = 0; lane < 6; ++lane) {
                if (bank[lane] != null) {
                    if (bank[lane].kind == 0) {
                        bank[lane] = null;
                    } else {
                        bank[lane].startEating();
                    }
                }
            }
        }
    }

    /**
     * The position to save, laid out like pendingState. A figure on the boat counts for the bank
     * it boarded from, and so does the boat.
     */
    public final byte[] position() {
        byte[] position = new byte[7];
        position[6] = (byte) this.boatSide;
        for (int lane = 0; lane < 6; ++lane) {
            if (this.leftBank[lane] != null) {
                position[lane] = 1;
            }
        }
        for (int slot = 0; slot < 2; ++slot) {
            if (this.boatSeats[slot] != null) {
                position[this.boatSeats[slot].lane] = (byte) this.boatSeats[slot].side;
                position[6] = (byte) this.boatSeats[slot].side;
            }
        }
        return position;
    }
}
