package RenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a dotted, possibly quoted name such as cat."my schema".[tbl] into a TableName.
 */
public final class TableNameParser {
    private TableNameParser() {
    }

    /**
     * Reads the name at the current position of the text. The last part is the name, the one
     * before it the schema and the one before that the catalog. Returns null when no name
     * starts there.
     */
    public static TableName parse(SqlString text) {
        List<String> parts = readParts(text);
        return parts == null ? null : fromParts(parts);
    }

    /**
     * The table named by the parts of a dotted name: the last three are catalog, schema and
     * name.
     */
    static TableName fromParts(List<String> parts) {
        int count = parts.size();
        // Parts a, b, c, d give catalog b, schema c and name d. Parts before the last three are
        // dropped.
        return new TableName(count > 2 ? parts.get(count - 3) : null, count > 1 ? parts.get(count - 2) : null, parts.get(count - 1));
    }

    /**
     * The parts of the dotted name at the current position, unquoted, or null when no name
     * starts there. An empty part, as in cat..tbl, is read as "".
     */
    static List<String> readParts(SqlString text) {
        if (!text.isName()) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        parts.add(text.readName());
        while (text.isSymbol(".")) {
            // Marked before the dot, so a dot followed by neither a name nor another dot stays
            // unread.
            int mark = text.mark();
            text.next();
            if (text.isName()) {
                parts.add(text.readName());
            }
            else if (text.isSymbol(".")) {
                // For cat..tbl the second dot adds "", then the next pass reads tbl. The result is
                // catalog cat, schema "" and name tbl.
                parts.add("");
            }
            else {
                text.reset(mark);
                break;
            }
        }
        return parts;
    }
}
