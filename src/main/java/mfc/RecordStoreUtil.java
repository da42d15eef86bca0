/*
 * Reads and writes single records for RegCounter, opening the store anew on each call and closing
 * it in finally through close. read never creates anything, while write creates the store and pads
 * it with empty records so that a given id can be set directly.
 */
package mfc;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and writes single records of the phone's record stores, closing each store it opens.
 */
public final class RecordStoreUtil {
    private RecordStoreUtil() {
    }

    /**
     * Copies record recordId of the store into buf from offset. Returns false, and creates nothing,
     * when the store or the record does not exist.
     */
    public static boolean read(String store, int recordId, byte[] buf, int offset) {
        RecordStore rs = null;
        try {
            // With false, a missing store throws instead of being created; that exception, a
            // missing record or a record longer than buf from offset all land in the catch and
            // give false.
            rs = RecordStore.openRecordStore(store, false);
            rs.getRecord(recordId, buf, offset);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(rs);
        }
    }

    /**
     * Stores length bytes of data from offset as record recordId, creating the store and adding
     * records until that id exists.
     */
    public static void write(String store, int recordId, byte[] data, int offset, int length) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(store, true);
            // getNextRecordID hands out ids in order, so empty records are added until recordId
            // exists; e.g. a new store and recordId 2 gets records 1 and 2, then 2 is set.
            while (rs.getNextRecordID() <= recordId) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(recordId, data, offset, length);
        } catch (RecordStoreException e) {
            // Failures are only printed, so the caller gets no sign that nothing was stored.
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }
}
