/*
 * Tests TextTable by loading text from in-memory UTF-8 streams and reading entries back by
 * zero-based line index, with or without a prior load.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** The text table: one UTF-8 entry per line, id = line number; a load replaces the table. */
public class TextTableTest {

    @Test
    public void entriesByLine() throws IOException {
        TextTable table = new TextTable();
        assertNull("nothing before a load", table.get(0));
        // Mixing "\r\n" and "\n" checks that both end a line, and "Ü" checks multi-byte UTF-8
        // decoding.
        table.load(null, utf8("PLAY\r\nÜBER\nEXIT\n"), 10, 3);
        assertEquals("PLAY", table.get(0));
        assertEquals("ÜBER", table.get(1));
        assertEquals("EXIT", table.get(2));
        assertNull("the final newline adds no entry", table.get(3));
        // A negative index returns null rather than throwing.
        assertNull(table.get(-1));
    }

    @Test
    public void secondLoadReplacesTheTable() throws IOException {
        TextTable table = new TextTable();
        table.load(null, utf8("a\nb\nc"), 1, 3);
        // Here the text comes through the first stream argument, the second being null.
        table.load(utf8("x"), null, 1, 1);
        assertEquals("x", table.get(0));
        assertNull(table.get(1));
    }

    @Test
    public void missingResourceRaisesAndKeepsTheTable() throws IOException {
        TextTable table = new TextTable();
        table.load(null, utf8("kept"), 4, 1);
        // getResourceAsStream returns null for a missing resource, so both stream arguments are
        // null.
        assertThrows(IOException.class, () -> table.load(null, TextTableTest.class.getResourceAsStream("/no_such.txt"), 4, 1));
        assertEquals("kept", table.get(0));
    }

    private static InputStream utf8(String text) {
        return new ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
