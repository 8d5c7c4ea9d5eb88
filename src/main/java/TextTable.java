import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A text file read as a table of entries: UTF-8, one entry per line, the entry's id being its
 * 0-based line number. Each load replaces the whole table.
 */
public final class TextTable {

    private String[] entries = new String[0];

    // The String is not used by any caller; longest and most are the sizes the caller expects.
    public void load(String name, InputStream in, int longest, int most) throws IOException {
        read(in);
    }

    public void load(InputStream in, String name, int longest, int most) throws IOException {
        read(in);
    }

    // A missing resource gives a null stream, which is reported as an IOException.
    private void read(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no such text resource");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), "UTF-8");
        Vector lines = new Vector();
        for (int start = 0; start < text.length();) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            lines.addElement(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line);
            start = end + 1;
        }
        entries = new String[lines.size()];
        lines.copyInto(entries);
    }

    // Entry id, or null past the end and before any load.
    public String get(int id) {
        return id >= 0 && id < entries.length ? entries[id] : null;
    }
}
