package RenvoZa;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement's SQL text with its kind, its statement tree or raw text, and its escape flag.
 */
public class SqlText {
    /**
     * Null for text built from a statement tree until getSql prints it; the printed text is then
     * kept here.
     */
    private String sql;

    private final SqlStatement statement;

    private final QueryKind kind;

    private final boolean escape;

    private final String rawCommand;

    private final ParamList parameters;

    /**
     * Text for a statement tree; its SQL is the statement printed under the statement's rules.
     */
    public SqlText(SqlStatement statement) {
        this.statement = statement;
        // A null statement gives kind UNKNOWN instead of failing.
        this.kind = statement == null ? QueryKind.UNKNOWN : statement.getKind();
        this.escape = false;
        this.rawCommand = null;
        this.parameters = null;
    }

    /**
     * Raw text that runs as given, never split or rebuilt; its statement still tells the kind and
     * (as far as its leading words show) the table. A null kind is read from the text.
     */
    public SqlText(String sql, ParamList params, QueryKind kind) {
        this.sql = sql;
        this.parameters = params;
        // Non-null only when the whole text is one {...} escape, so the statement is parsed from
        // the text inside the braces.
        String body = escapeBody(sql);
        this.escape = body != null;
        ParsedStatement parsed = new ParsedStatement(new SqlString(this.escape ? body : sql), IdentifierRules.STANDARD, kind);
        this.statement = parsed;
        this.kind = parsed.getKind();
        // Keeps the text exactly as given, braces included, since raw text runs unchanged.
        this.rawCommand = sql;
    }

    private SqlText(String sql, SqlStatement statement, QueryKind kind, boolean escape) {
        this.sql = sql;
        this.statement = statement;
        this.kind = kind;
        this.escape = escape;
        this.rawCommand = null;
        this.parameters = null;
    }

    /**
     * Parses one statement, or several separated by ';' (the text then has no statement of its
     * own: see splitStatements). A {...} escape is parsed from the text inside the braces.
     */
    public static SqlText parse(String sql) {
        // Null text is parsed as empty text.
        String text = sql == null ? "" : sql;
        String body = escapeBody(text);
        String inner = body != null ? body : text;
        // Several pieces give no statement and kind UNKNOWN; sql is kept, so getSql returns the
        // text as given.
        if (splitPieces(inner).size() > 1) {
            return new SqlText(text, null, QueryKind.UNKNOWN, body != null);
        }
        // The escape flag is kept, but the statement sees only the text inside the braces.
        SqlStatement statement = SqlParser.parse(new SqlString(inner), IdentifierRules.STANDARD);
        return new SqlText(text, statement, statement.getKind(), body != null);
    }

    /**
     * The statements of a ';'-separated script, each parsed. ';' inside quotes and comments does
     * not split, and a block (BEGIN ... END, DECLARE ..., CREATE PROCEDURE/FUNCTION/TRIGGER/PACKAGE)
     * runs to the end of the text as one statement.
     */
    public static SqlText[] splitStatements(String sql) {
        // "SELECT 1; SELECT 2;" gives two statements, since blank pieces are dropped; blank text
        // gives an empty array.
        List<String> pieces = splitPieces(sql == null ? "" : sql);
        SqlText[] result = new SqlText[pieces.size()];
        for (int i = 0; i < pieces.size(); i++) {
            result[i] = parse(pieces.get(i));
        }
        return result;
    }

    /**
     * Raw text holding built SQL with the parameters its markers stand for, in order.
     */
    public static SqlText withParameters(String sql, ParamList params) {
        return new SqlText(sql, params, null);
    }

    public String getSql() {
        // Printed once under the statement's own syntax, then reused. Multi-statement text already
        // has sql set, so it never reaches this.
        if (this.sql == null && this.statement != null) {
            this.sql = QueryBuilder.forSyntax(this.statement.getSyntax()).build(this.statement);
        }
        return this.sql;
    }

    /**
     * The statement tree, or null when the text holds several statements.
     */
    public SqlStatement getStatement() {
        return this.statement;
    }

    public SelectQuery getSelect() {
        return this.statement instanceof SelectStatement ? (SelectStatement) this.statement : null;
    }

    public QueryKind getKind() {
        return this.kind;
    }

    public boolean hasEscape() {
        return this.escape;
    }

    /**
     * The raw SQL of text built by SqlText(sql, params, kind), which runs unchanged; null for
     * parsed text.
     */
    public String getRawCommand() {
        return this.rawCommand;
    }

    /**
     * The parameters given with raw text, or null.
     */
    public ParamList getParameters() {
        return this.parameters;
    }

    /**
     * The statement of an EXEC/EXECUTE; its table is the procedure. Null for other statements.
     */
    public SqlStatement getExecuteStatement() {
        return this.kind == QueryKind.EXECUTE ? this.statement : null;
    }

    /**
     * The statement of a CALL or {[? =] CALL ...}; its table is the procedure. Null for other
     * statements.
     */
    public SqlStatement getCallStatement() {
        return this.kind == QueryKind.CALL ? this.statement : null;
    }

    /**
     * The statement of a CREATE, ALTER or DROP, whose object type and table name the object it
     * works on; null for other statements.
     */
    public SqlStatement getTarget() {
        // Any statement with an object type counts as a target, whatever its kind.
        return this.statement != null && this.statement.getObjectType() != null ? this.statement : null;
    }

    /**
     * The LIMIT/OFFSET of a SELECT, or null when it has none.
     */
    public SqlRange getRange() {
        return this.statement instanceof SelectStatement ? ((SelectStatement) this.statement).getRange() : null;
    }

    // the text inside {...}, or null when the text is not one escape
    private static String escapeBody(String sql) {
        if (sql == null) {
            return null;
        }
        SqlString s = new SqlString(sql);
        // The text must begin with '{' as its first token.
        if (!s.isSymbol("{")) {
            return null;
        }
        int open = s.start();
        s.next();
        while (!s.atEnd()) {
            // A second '{' means the text is not a single escape.
            if (s.isSymbol("{")) {
                return null;
            }
            if (s.isSymbol("}")) {
                int close = s.start();
                s.next();
                // Anything after the closing brace, as in "{call p} x", means no escape. open + 1
                // skips the '{'.
                return s.atEnd() ? sql.substring(open + 1, close).trim() : null;
            }
            s.next();
        }
        return null;
    }

    private static List<String> splitPieces(String sql) {
        List<String> pieces = new ArrayList<>();
        SqlString s = new SqlString(sql);
        int start = 0;
        boolean pieceStart = true;
        while (!s.atEnd()) {
            // A block is checked only where a piece starts. Once one starts, the rest of the text,
            // ';' included, becomes its piece.
            if (pieceStart && startsBlock(s)) {
                break;
            }
            pieceStart = false;
            if (s.isSymbol(";")) {
                addPiece(pieces, sql.substring(start, s.start()));
                // The next piece starts just after the one-character ';'.
                start = s.start() + 1;
                pieceStart = true;
            }
            s.next();
        }
        // The text after the last ';', or from the start of a block.
        addPiece(pieces, sql.substring(start));
        return pieces;
    }

    private static void addPiece(List<String> pieces, String piece) {
        // Blank pieces are dropped, so ";;" and a trailing ';' add nothing.
        if (!StringUtils.isBlank(piece)) {
            pieces.add(piece.trim());
        }
    }

    // a procedural block whose inner ';' must not split it; the position is left unchanged
    private static boolean startsBlock(SqlString s) {
        int mark = s.mark();
        try {
            if (s.acceptWord("DECLARE")) {
                return true;
            }
            if (s.acceptWord("BEGIN")) {
                // A bare BEGIN, or BEGIN TRANSACTION, TRAN, WORK, DEFERRED, IMMEDIATE or
                // EXCLUSIVE, starts a transaction rather than a block, so it still splits.
                return !(s.atEnd() || s.isSymbol(";") || s.isWord("TRANSACTION") || s.isWord("TRAN") || s.isWord("WORK")
                        || s.isWord("DEFERRED") || s.isWord("IMMEDIATE") || s.isWord("EXCLUSIVE"));
            }
            if (s.acceptWord("CREATE")) {
                // OR REPLACE is optional before the object type.
                if (s.acceptWord("OR")) {
                    s.acceptWord("REPLACE");
                }
                return s.isWord("PROCEDURE") || s.isWord("FUNCTION") || s.isWord("TRIGGER") || s.isWord("PACKAGE");
            }
            return false;
        }
        finally {
            // Reset in finally so the position is restored whichever branch returns.
            s.reset(mark);
        }
    }
}
