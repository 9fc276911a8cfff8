package unnamed;

// The game's texts, one a line of strings.txt, the line number their id; "\n" in a line breaks it
public final class Strings {

    private final String[] texts;

    public Strings() {
        // Id is the 0-based line number; a file ending in a newline gets one more, empty, id.
        this.texts = ResourceLoader.readLines("strings.txt");
        for (int id = 0; id < this.texts.length; id++) {
            this.texts[id] = unescape(this.texts[id]);
        }
    }

    private static String unescape(String line) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Only backslash-n is an escape; other backslashes stay, and '\r' is dropped so CRLF
            // files read the same.
            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                text.append('\n');
                i++;
            } else if (c != '\r') {
                text.append(c);
            }
        }
        return text.toString();
    }

    public final String get(int id) {
        // An out-of-range id gives an empty string instead of throwing.
        if (id < 0 || id >= this.texts.length) {
            return "";
        }
        return this.texts[id];
    }
}
