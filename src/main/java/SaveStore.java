import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A record store of strings. None of the methods throws: a failure leaves the store as it was,
 * and a missing store reads as empty.
 */
public final class SaveStore {

    // Number of records found by the last readAll.
    public int count = 0;

    private String name;

    public SaveStore(String name) {
        this.name = name;
    }

    // Deletes the store with all its records.
    public void reset() {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    // Adds s as one more record.
    public void put(String s) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                byte[] data = s.getBytes("UTF-8");
                store.addRecord(data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // Every record in the order it was put; count is set to their number.
    public String[] readAll() {
        Vector records = new Vector();
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                for (int id = 1; id < store.getNextRecordID(); id++) {
                    records.addElement(new String(store.getRecord(id), "UTF-8"));
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
        String[] all = new String[records.size()];
        records.copyInto(all);
        count = all.length;
        return all;
    }
}
