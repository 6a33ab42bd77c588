package RenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQL text read as tokens: words, quoted names, strings, numbers, parameters and symbols.
 */
public class SqlString {
    /**
     * Returned by kind() past the last token and never stored as a token.
     */
    static final int END = 0;

    static final int WORD = 1;

    /**
     * A name in double quotes, backquotes or square brackets, stored without its quotes.
     */
    static final int QUOTED = 2;

    /**
     * A single-quoted string, stored without its quotes.
     */
    static final int STRING = 3;

    static final int NUMBER = 4;

    static final int PARAMETER = 5;

    static final int SYMBOL = 6;

    /**
     * Checked at each symbol position, so "<=" becomes one token while "=>" becomes "=" followed
     * by ">".
     */
    private static final String[] TWO_CHAR_SYMBOLS = new String[] {"<=", ">=", "<>", "!=", "||"};

    private final String text;

    /**
     * Each entry is {kind, start, end}, where end is exclusive.
     */
    private final List<int[]> tokens = new ArrayList<>();

    private final List<String> values = new ArrayList<>();

    /**
     * Index of the current token; it equals tokens.size() at the end, and next() never goes past
     * that.
     */
    private int position;

    public SqlString(String text) {
        // A null text is treated as empty and gives no tokens.
        this.text = text == null ? "" : text;
        this.tokenize();
    }

    public String getText() {
        return this.text;
    }

    int kind() {
        return this.position < this.tokens.size() ? this.tokens.get(this.position)[0] : END;
    }

    /**
     * The current token's value: the word, the unquoted name or string, the number, the parameter
     * ("?" or "@name") or the symbol. Null at the end.
     */
    String value() {
        return this.position < this.values.size() ? this.values.get(this.position) : null;
    }

    /**
     * The offset in the text where the current token starts, or the text length at the end.
     */
    int start() {
        return this.position < this.tokens.size() ? this.tokens.get(this.position)[1] : this.text.length();
    }

    boolean atEnd() {
        return this.kind() == END;
    }

    int mark() {
        return this.position;
    }

    void reset(int mark) {
        this.position = mark;
    }

    void next() {
        if (this.position < this.tokens.size()) {
            this.position++;
        }
    }

    boolean isWord(String word) {
        // Words compare ignoring case, and quoted names never match, so a quoted "select" stays a
        // name.
        return this.kind() == WORD && this.value().equalsIgnoreCase(word);
    }

    boolean isSymbol(String symbol) {
        return this.kind() == SYMBOL && this.value().equals(symbol);
    }

    boolean isName() {
        return this.kind() == WORD || this.kind() == QUOTED;
    }

    boolean acceptWord(String word) {
        if (this.isWord(word)) {
            this.next();
            return true;
        }
        return false;
    }

    boolean acceptSymbol(String symbol) {
        if (this.isSymbol(symbol)) {
            this.next();
            return true;
        }
        return false;
    }

    void expectWord(String word) {
        if (!this.acceptWord(word)) {
            throw this.error(word);
        }
    }

    void expectSymbol(String symbol) {
        if (!this.acceptSymbol(symbol)) {
            throw this.error(symbol);
        }
    }

    /**
     * Reads the current name (a word or a quoted name) and moves past it.
     */
    String readName() {
        if (!this.isName()) {
            throw this.error("a name");
        }
        String name = this.value();
        this.next();
        return name;
    }

    String slice(int from, int to) {
        // Offsets taken from start() keep the original text between two tokens, including any
        // comments.
        return this.text.substring(from, to);
    }

    IllegalArgumentException error(String expected) {
        // A message reads like "Expected ) but found 'x' at position 12."
        String found = this.atEnd() ? "the end" : "'" + this.value() + "'";
        return new IllegalArgumentException("Expected " + expected + " but found " + found + " at position " + this.start() + ".");
    }

    private void tokenize() {
        String s = this.text;
        int length = s.length();
        int i = 0;
        while (i < length) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            }
            else if (c == '-' && i + 1 < length && s.charAt(i + 1) == '-') {
                int end = s.indexOf('\n', i);
                i = end < 0 ? length : end + 1;
            }
            else if (c == '/' && i + 1 < length && s.charAt(i + 1) == '*') {
                int end = s.indexOf("*/", i + 2);
                i = end < 0 ? length : end + 2;
            }
            else if (c == '\'') {
                i = this.readQuoted(i, '\'', STRING);
            }
            else if (c == '"' || c == '`') {
                i = this.readQuoted(i, c, QUOTED);
            }
            else if (c == '[') {
                i = this.readQuoted(i, ']', QUOTED);
            }
            else if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(s.charAt(i + 1)))) {
                i = this.readNumber(i);
            }
            else if (c == '@' && i + 1 < length && s.charAt(i + 1) == '@') {
                int end = this.wordEnd(i + 2);
                this.add(WORD, i, end, s.substring(i, end));
                i = end;
            }
            else if (c == '@' && i + 1 < length && isWordChar(s.charAt(i + 1))) {
                int end = this.wordEnd(i + 1);
                this.add(PARAMETER, i, end, s.substring(i, end));
                i = end;
            }
            else if (c == '?') {
                this.add(PARAMETER, i, i + 1, "?");
                i++;
            }
            else if (isWordChar(c)) {
                int end = this.wordEnd(i);
                this.add(WORD, i, end, s.substring(i, end));
                i = end;
            }
            else {
                // Any other character, such as "(", "," or "*", becomes a one-character symbol
                // unless one of the two-character symbols starts here.
                String symbol = String.valueOf(c);
                for (String two : TWO_CHAR_SYMBOLS) {
                    if (s.startsWith(two, i)) {
                        symbol = two;
                    }
                }
                this.add(SYMBOL, i, i + symbol.length(), symbol);
                i += symbol.length();
            }
        }
    }

    // reads a quoted token; a doubled closing character stands for itself, and an unclosed quote
    // runs to the end of the text
    private int readQuoted(int start, char close, int kind) {
        // The value leaves out the quotes, and the token's end includes the closing character.
        // "'it''s'" gives "it's", and "[a]]b]" gives "a]b".
        StringBuilder value = new StringBuilder();
        int i = start + 1;
        while (i < this.text.length()) {
            char c = this.text.charAt(i);
            if (c == close) {
                if (i + 1 < this.text.length() && this.text.charAt(i + 1) == close) {
                    value.append(c);
                    i += 2;
                    continue;
                }
                this.add(kind, start, i + 1, value.toString());
                return i + 1;
            }
            value.append(c);
            i++;
        }
        this.add(kind, start, i, value.toString());
        return i;
    }

    private int readNumber(int start) {
        int i = start;
        int length = this.text.length();
        // Digits and dots are read as one run. An exponent is taken only when digits follow the
        // "e", with an optional sign between, so "2E-3" is one token while "1ea" gives the number
        // "1" and the word "ea".
        while (i < length && (Character.isDigit(this.text.charAt(i)) || this.text.charAt(i) == '.')) {
            i++;
        }
        if (i < length && (this.text.charAt(i) == 'e' || this.text.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < length && (this.text.charAt(j) == '+' || this.text.charAt(j) == '-')) {
                j++;
            }
            if (j < length && Character.isDigit(this.text.charAt(j))) {
                i = j;
                while (i < length && Character.isDigit(this.text.charAt(i))) {
                    i++;
                }
            }
        }
        this.add(NUMBER, start, i, this.text.substring(start, i));
        return i;
    }

    private int wordEnd(int start) {
        int i = start;
        while (i < this.text.length() && isWordChar(this.text.charAt(i))) {
            i++;
        }
        return i;
    }

    private static boolean isWordChar(char c) {
        // "$" and "#" count as word characters, so "a$b" and "#t" are single words.
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private void add(int kind, int start, int end, String value) {
        // Both lists are appended together so that one index fits both.
        this.tokens.add(new int[] {kind, start, end});
        this.values.add(value);
    }
}
