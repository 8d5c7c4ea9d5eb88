/*
 * Starts the emulator once, then drives SaveStore directly and checks that readAll's array and the
 * count field agree after each put and reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The record store wrapper: records in order, reset empties, a missing store reads as empty; nothing throws. */
public class SaveStoreTest {

    @BeforeClass
    public static void startEmulator() {
        Game.start();
    }

    @Test
    public void putReadAllReset() {
        SaveStore store = new SaveStore("TestStore");
        // Reset first, so records left by an earlier run cannot come before the two puts.
        store.reset();
        store.put("first");
        store.put("second");
        assertArrayEquals(new String[] {"first", "second"}, store.readAll());
        assertEquals(2, store.count);
        store.reset();
        assertArrayEquals(new String[0], store.readAll());
        assertEquals(0, store.count);
    }

    @Test
    public void missingStoreReadsAsEmpty() {
        SaveStore store = new SaveStore("NeverWritten");
        // Reset on a store never written still has to leave readAll an empty array and count 0.
        store.reset();
        assertArrayEquals(new String[0], store.readAll());
        assertEquals(0, store.count);
    }
}
