/*
 * Wraps raw SQL text and classifies it by scanning its first tokens with an SqlString cursor. The
 * constructor stores the text, then recognize sets the statement kind, the target table and, for
 * CREATE, ALTER and DROP, the object type. Printing appends the stored text unchanged, so the
 * classification only informs callers. An unrecognized leading word leaves the kind UNKNOWN and no
 * table set.
 */
package RenvoZa;

import java.util.Locale;

/**
 * A statement kept as raw text, with its kind, table and object type read from its leading words.
 */
public class ParsedStatement extends SqlStatement {
    private final String sql;

    public ParsedStatement(SqlString sql, IdentifierRules syntax) {
        super(syntax, QueryKind.UNKNOWN);
        this.sql = sql.getText();
        this.recognize(sql);
    }

    /**
     * A statement whose kind is given by the caller; a null kind is read from the text.
     */
    ParsedStatement(SqlString sql, IdentifierRules syntax, QueryKind kind) {
        // recognize has already run, so a non-null kind given here replaces the one read from the
        // text, while the table and object type read from the text are kept.
        this(sql, syntax);
        if (kind != null) {
            this.setKind(kind);
        }
    }

    public String getSql() {
        return this.sql;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        builder.append(this.sql);
    }

    private void recognize(SqlString s) {
        s.reset(0);
        // Skipping opening parentheses lets a statement such as (SELECT ...) be classified by its
        // first word.
        while (s.isSymbol("(")) {
            s.next();
        }
        if (s.kind() == SqlString.PARAMETER) {
            // {? = CALL proc(...)}
            s.next();
            s.acceptSymbol("=");
        }
        // A first token that is not a word gives an empty word, which falls to the default case
        // and leaves the kind UNKNOWN.
        String word = s.kind() == SqlString.WORD ? s.value().toUpperCase(Locale.ROOT) : "";
        s.next();
        switch (word) {
            case "SELECT":
                this.setKind(QueryKind.SELECT);
                this.setTable(this.findFromTable(s));
                break;
            case "INSERT":
                // In INSERT OR <word> INTO, the word after OR is skipped so the table parser
                // starts after INTO.
                if (s.acceptWord("OR")) {
                    s.next();
                }
                s.acceptWord("INTO");
                this.setKindAndTable(QueryKind.INSERT, s);
                break;
            case "UPSERT":
            case "REPLACE":
                s.acceptWord("INTO");
                this.setKindAndTable(QueryKind.UPSERT, s);
                break;
            case "UPDATE":
                this.setKindAndTable(QueryKind.UPDATE, s);
                break;
            case "DELETE":
                s.acceptWord("FROM");
                this.setKindAndTable(QueryKind.DELETE, s);
                break;
            case "CREATE":
                this.readObject(s, QueryKind.CREATE);
                break;
            case "ALTER":
                // ALTER starts as UNKNOWN and becomes ALTERTABLE only when the object type is
                // TABLE, so ALTER VIEW v stays UNKNOWN with object type VIEW.
                this.readObject(s, QueryKind.UNKNOWN);
                if ("TABLE".equals(this.getObjectType())) {
                    this.setKind(QueryKind.ALTERTABLE);
                }
                break;
            case "DROP":
                this.readObject(s, QueryKind.DROP);
                break;
            case "EXEC":
            case "EXECUTE":
                this.setKindAndTable(QueryKind.EXECUTE, s);
                break;
            case "CALL":
                this.setKindAndTable(QueryKind.CALL, s);
                break;
            case "REPLICATE":
            case "CACHE":
            case "CHECKCACHE":
                this.setKind(QueryKind.valueOf(word));
                // A SELECT right after these words is not a table name, so no table is set in that
                // case.
                if (!s.isWord("SELECT")) {
                    this.setTable(TableNameParser.parse(s));
                }
                break;
            default:
                break;
        }
    }

    private void setKindAndTable(QueryKind kind, SqlString s) {
        this.setKind(kind);
        this.setTable(TableNameParser.parse(s));
    }

    // CREATE [OR REPLACE] [GLOBAL|LOCAL] [TEMPORARY|TEMP] [UNIQUE] type [IF [NOT] EXISTS] name
    private void readObject(SqlString s, QueryKind kind) {
        this.setKind(kind);
        if (s.acceptWord("OR")) {
            s.acceptWord("REPLACE");
        }
        while (s.isWord("GLOBAL") || s.isWord("LOCAL") || s.isWord("TEMPORARY") || s.isWord("TEMP") || s.isWord("UNIQUE")) {
            s.next();
        }
        // Without a word for the object type, neither the object type nor the table is set.
        if (s.kind() != SqlString.WORD) {
            return;
        }
        this.setObjectType(s.value().toUpperCase(Locale.ROOT));
        s.next();
        if (s.acceptWord("IF")) {
            s.acceptWord("NOT");
            s.acceptWord("EXISTS");
        }
        this.setTable(TableNameParser.parse(s));
    }

    // the first table after a FROM outside parentheses
    private TableName findFromTable(SqlString s) {
        // Depth counts open parentheses, so a FROM inside a subquery or call, as in SELECT (SELECT
        // x FROM a) FROM b, is passed over and b is returned.
        int depth = 0;
        while (!s.atEnd()) {
            if (s.isSymbol("(")) {
                depth++;
            }
            else if (s.isSymbol(")")) {
                depth--;
            }
            else if (depth == 0 && s.isWord("FROM")) {
                s.next();
                return TableNameParser.parse(s);
            }
            s.next();
        }
        // A statement with no top-level FROM, such as SELECT 1, leaves the table null.
        return null;
    }
}
