import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The settings and the saved game, kept in one record store across launches: record 1 holds the
 * music flag, record 2 the saved position (empty while there is none).
 */
public final class SaveManager {

    static final String STORE_NAME = "river";

    /**
     * Reads the stored music flag back into MenuCanvas.soundEnabled, so that settings survive a
     * restart.
     */
    public SaveManager() {
        byte[] music = this.record(1, null);
        if (music != null) {
            MenuCanvas.soundEnabled = music[0] != 0;
        }
    }

    /**
     * Writes data into record id unless it is null, and returns what the record holds; null when
     * it is empty or the store fails.
     */
    private byte[] record(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(new byte[]{ 1 }, 0, 1);
                    store.addRecord(null, 0, 0);
                }
                if (data != null) {
                    store.setRecord(id, data, 0, data.length);
                }
                return store.getRecord(id);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public final boolean hasSave() {
        byte[] position = this.record(2, null);
        return position != null && position.length > 0;
    }

    /**
     * Hands the saved position to the next startGame().
     */
    public final void loadSave() {
        GameState.gameState.pendingState = this.record(2, null);
    }

    public final void saveGame(byte[] position) {
        this.record(2, position);
    }

    public final void setMusicEnabled(boolean enabled) {
        this.record(1, new byte[]{ (byte) (enabled ? 1 : 0) });
    }
}
