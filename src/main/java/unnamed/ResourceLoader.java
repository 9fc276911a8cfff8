/*
 * Reads resources from the jar root as raw bytes and decodes them into images, text lines or rows
 * of short numbers. Images are cached by id in one static table that both loadImage overloads
 * share and clearCache empties. Text files are decoded as UTF-8 and split on '\n'. For .dat files,
 * everything after '#' is dropped and each remaining non-blank line becomes one short record. Any
 * missing or unreadable file ends in a RuntimeException, not a null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// One file per resource id under the jar's root: <id>.png an image, <id>.wav a sound,
// <id>.dat a data file of Sprite records (one a line: the ten numbers of Sprite.setFromShorts)
public final class ResourceLoader {

    /**
     * Keyed by the Integer id, so equal ids share one entry whichever overload stored it;
     * Hashtable is synchronized.
     */
    private static final Hashtable cache = new Hashtable();

    public static Image loadImage(int id) {
        Image image = (Image) cache.get(new Integer(id));
        if (image == null) {
            // The file is read only on a cache miss; the overload below checks the cache again
            // before decoding.
            image = loadImage(id, readFile(id + ".png"));
        }
        return image;
    }

    /**
     * When the id is already cached, bytes are ignored and the cached image is returned, even if
     * the bytes differ.
     */
    public static Image loadImage(int id, byte[] bytes) {
        Integer key = new Integer(id);
        Image image = (Image) cache.get(key);
        if (image == null) {
            image = Image.createImage(bytes, 0, bytes.length);
            cache.put(key, image);
        }
        return image;
    }

    // A font or any array of sprites drawn from the sheet <id>.png
    public static Sprite[] loadArray(int id) {
        short[][] records = readRecords(id);
        Sprite[] sprites = new Sprite[records.length];
        for (int i = 0; i < records.length; i++) {
            sprites[i] = new Sprite();
            sprites[i].setFromShorts(records[i]);
        }
        // The sheet is handed to Sprite.loadSheet as raw bytes, so this path neither reads nor
        // fills the image cache.
        Sprite.loadSheet(sprites, id, readFile(id + ".png"));
        return sprites;
    }

    public static void clearCache() {
        cache.clear();
    }

    // The numbers of each line of <id>.dat; '#' starts a comment
    public static short[][] readRecords(int id) {
        String[] lines = readLines(id + ".dat");
        Vector records = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Example: "3 4 # x" becomes "3 4 ", then [3, 4]. Lines that are blank or hold only a
            // comment are skipped, so record indices need not match line numbers.
            int hash = line.indexOf('#');
            if (hash >= 0) {
                line = line.substring(0, hash);
            }
            short[] numbers = parseNumbers(line.trim());
            if (numbers.length > 0) {
                records.addElement(numbers);
            }
        }
        short[][] result = new short[records.size()][];
        records.copyInto(result);
        return result;
    }

    public static String[] readLines(String name) {
        try {
            return splitLines(new String(readFile(name), "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("cannot decode " + name);
        }
    }

    public static String[] splitLines(String text) {
        Vector lines = new Vector();
        int start = 0;
        // The <= makes text ending in '\n' yield a final empty string, and empty text yield [""];
        // "a\nb\n" gives ["a", "b", ""]. A '\r' is kept at the end of its line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Tokens are split on any character up to and including ' ', which covers tabs and '\r'. A
     * token that is not a number, or is out of short range such as 40000, throws
     * NumberFormatException.
     */
    private static short[] parseNumbers(String line) {
        Vector numbers = new Vector();
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) <= ' ') {
                i++;
            }
            int start = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > start) {
                numbers.addElement(line.substring(start, i));
            }
        }
        short[] values = new short[numbers.size()];
        for (int k = 0; k < values.length; k++) {
            values[k] = Short.parseShort((String) numbers.elementAt(k));
        }
        return values;
    }

    public static byte[] readFile(String name) {
        // The leading slash makes the name absolute from the jar root rather than relative to this
        // class's package.
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new RuntimeException("missing resource " + name);
        }
        try {
            byte[] buffer = new byte[4096];
            byte[] data = new byte[0];
            int n;
            // Each chunk read grows data by exactly n bytes. The loop stops when read returns 0 or
            // -1.
            while ((n = in.read(buffer)) > 0) {
                byte[] grown = new byte[data.length + n];
                System.arraycopy(data, 0, grown, 0, data.length);
                System.arraycopy(buffer, 0, grown, data.length, n);
                data = grown;
            }
            in.close();
            return data;
        } catch (IOException ex) {
            throw new RuntimeException("cannot read " + name);
        }
    }
}
