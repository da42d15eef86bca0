/*
 * Holds two counters in memory: each is loaded once in the constructor and written back through
 * RecordStoreUtil on every increment, so that a later start reads the new value.
 */
package mfc;

/**
 * Counts the starts of the game (level) and the activation messages sent (sendCount), kept in a
 * record store of its own: record 1 holds level and record 2 sendCount, as 4 bytes big-endian.
 */
public final class RegCounter {
    private static final String STORE = "MGB_REG_CNT";
    private static final int LEVEL_RECORD = 1;
    private static final int SENT_RECORD = 2;

    public int level;
    public int sendCount;

    public RegCounter() {
        level = load(LEVEL_RECORD);
        sendCount = load(SENT_RECORD);
    }

    public void update() {
        level++;
        save(LEVEL_RECORD, level);
    }

    public void markSent() {
        sendCount++;
        save(SENT_RECORD, sendCount);
    }

    private static int load(int recordId) {
        byte[] buf = new byte[4];
        if (!RecordStoreUtil.read(STORE, recordId, buf, 0)) {
            // A missing store or record, as on a first start, counts as 0.
            return 0;
        }
        // The & 0xFF masks keep a byte such as 0xFF from sign-extending into the upper bits.
        return (buf[0] & 0xFF) << 24 | (buf[1] & 0xFF) << 16 | (buf[2] & 0xFF) << 8 | buf[3] & 0xFF;
    }

    private static void save(int recordId, int value) {
        // e.g. 258 becomes bytes 0, 0, 1, 2, which load reverses.
        byte[] buf = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
        RecordStoreUtil.write(STORE, recordId, buf, 0, buf.length);
    }
}
