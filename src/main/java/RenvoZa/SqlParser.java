/*
 * Turns a tokenized SQL text into a statement tree by recursive descent. parse looks at the first
 * word and runs the SELECT grammar or the INSERT ... VALUES grammar, and it requires the whole
 * text to be used up. An IllegalArgumentException from either grammar, like any other first word,
 * leads to a ParsedStatement that keeps the raw text. Every method reads and advances the shared
 * SqlString cursor, and several of them save a mark and reset to it so they can try one reading
 * and fall back to another. Conditions nest OR over AND over NOT over predicates, and value
 * expressions are read by precedence climbing down to literals, parameters, names and function
 * calls.
 */
package RenvoZa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The recursive-descent parser that builds SELECT and INSERT ... VALUES trees.
 */
final class SqlParser {
    // words that end an expression, so they are never read as a column name or an alias
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("ALL", "AND", "AS", "ASC", "BETWEEN", "BY", "CASE", "CROSS", "DESC",
            "DISTINCT", "ELSE", "END", "ESCAPE", "EXCEPT", "EXISTS", "FETCH", "FOR", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER", "INTERSECT",
            "INTO", "IS", "JOIN", "LEFT", "LIKE", "LIMIT", "MINUS", "NATURAL", "NOT", "OFFSET", "ON", "OR", "ORDER", "OUTER", "RIGHT", "SELECT",
            "THEN", "UNION", "USING", "VALUES", "WHEN", "WHERE", "WINDOW", "WITH"));

    // server values written without parentheses
    private static final Set<String> NILADIC = new HashSet<>(Arrays.asList("CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER",
            "LOCALTIME", "LOCALTIMESTAMP", "SYSDATE", "SYSTIMESTAMP"));

    /**
     * The token cursor that every parse method reads and moves, so the order of accept and expect
     * calls fixes the grammar.
     */
    private final SqlString s;

    /**
     * Passed into each statement tree built here and into the raw fallback.
     */
    private final IdentifierRules syntax;

    private SqlParser(SqlString s, IdentifierRules syntax) {
        this.s = s;
        this.syntax = syntax;
    }

    /**
     * The statement tree of the text: a SelectStatement, a ValuesQuery, or a raw ParsedStatement.
     */
    static SqlStatement parse(SqlString text, IdentifierRules syntax) {
        SqlParser parser = new SqlParser(text, syntax);
        try {
            // Only a text whose first token is SELECT or INSERT is tried; any other first word
            // goes straight to the raw fallback.
            if (text.isWord("SELECT")) {
                SqlStatement select = parser.parseSelect();
                // Text left over after a valid prefix makes expectEnd throw, so the whole
                // statement drops to the raw fallback instead of being cut short.
                parser.expectEnd();
                return select;
            }
            if (text.isWord("INSERT")) {
                SqlStatement values = parser.parseValues();
                parser.expectEnd();
                return values;
            }
        }
        catch (IllegalArgumentException ex) {
            // outside the grammar: the statement is kept as raw text below
        }
        return new ParsedStatement(text, syntax);
    }

    private void expectEnd() {
        // One optional ";" may close the statement; anything after it, even a second ";", is an
        // error.
        this.s.acceptSymbol(";");
        if (!this.s.atEnd()) {
            throw this.s.error("the end of the statement");
        }
    }

    /**
     * Clauses are read in a fixed order: select list, FROM, WHERE, GROUP BY, ORDER BY, then LIMIT
     * and OFFSET. A clause out of that order is left unread and then fails at expectEnd, or at the
     * ")" that closes a subquery.
     */
    private SelectStatement parseSelect() {
        this.s.expectWord("SELECT");
        SelectStatement select = new SelectStatement(this.syntax);
        if (this.s.acceptWord("DISTINCT")) {
            select.setDistinct(true);
        }
        else {
            // ALL is the default, so it is skipped when present.
            this.s.acceptWord("ALL");
        }
        ExpressionList<SqlExpression> columns = new ExpressionList<>();
        // The select list holds at least one item, and each comma asks for another.
        do {
            columns.add(this.parseSelectItem());
        } while (this.s.acceptSymbol(","));
        select.setColumns(columns);
        if (this.s.acceptWord("FROM")) {
            select.setFrom(this.parseFrom());
        }
        if (this.s.acceptWord("WHERE")) {
            select.setWhere(this.parseCondition());
        }
        if (this.s.acceptWord("GROUP")) {
            this.s.expectWord("BY");
            do {
                select.getGroupBy().add(this.parseExpression());
            } while (this.s.acceptSymbol(","));
        }
        if (this.s.acceptWord("ORDER")) {
            this.s.expectWord("BY");
            do {
                SqlExpression expression = this.parseExpression();
                // A missing direction counts as ascending, and an explicit ASC is just skipped.
                boolean descending = this.s.acceptWord("DESC");
                if (!descending) {
                    this.s.acceptWord("ASC");
                }
                select.addOrderBy(expression, descending);
            } while (this.s.acceptSymbol(","));
        }
        // "LIMIT 10 OFFSET 5" gives SqlRange(10, 5), and "LIMIT 10" alone gives offset 0. "OFFSET
        // 5" alone gives limit 0, which SqlRange treats as not set.
        if (this.s.acceptWord("LIMIT")) {
            int limit = this.readCount();
            int offset = this.s.acceptWord("OFFSET") ? this.readCount() : 0;
            select.setRange(new SqlRange(limit, offset));
        }
        else if (this.s.acceptWord("OFFSET")) {
            select.setRange(new SqlRange(0, this.readCount()));
        }
        return select;
    }

    private int readCount() {
        // Only an unsigned NUMBER token of one to nine digits with a value above zero is accepted,
        // so parseInt cannot overflow. "0", "1.5" and "1e3" each fail the pattern or the check,
        // and "-3" fails because its first token is a symbol; on failure the cursor does not move.
        if (this.s.kind() == SqlString.NUMBER && this.s.value().matches("[0-9]{1,9}") && Integer.parseInt(this.s.value()) > 0) {
            int value = Integer.parseInt(this.s.value());
            this.s.next();
            return value;
        }
        throw this.s.error("a positive count");
    }

    private ColumnExpression parseSelectItem() {
        if (this.s.acceptSymbol("*")) {
            return new AllColumns();
        }
        // "t.*" or "s.t.*" is tried first from this mark, and a null from readParts means no name
        // was there. When ".*" does not follow, the cursor returns and the same tokens are read as
        // an expression.
        int mark = this.s.mark();
        List<String> parts = TableNameParser.readParts(this.s);
        if (parts != null && this.s.acceptSymbol(".") && this.s.acceptSymbol("*")) {
            return new AllColumns(TableNameParser.fromParts(parts));
        }
        this.s.reset(mark);
        ColumnExpression item = this.parseExpression();
        // Only expression items take an alias; "*" and "t.*" return before one is looked for.
        item.setAlias(this.readAlias());
        return item;
    }

    private String readAlias() {
        // After AS a name is required. Without AS, a quoted name or any unreserved word is taken,
        // so "SELECT a b" aliases a as b while "SELECT a FROM t" stops at FROM; null means there
        // is no alias.
        if (this.s.acceptWord("AS")) {
            return this.s.readName();
        }
        if (this.s.kind() == SqlString.QUOTED || (this.s.kind() == SqlString.WORD && !this.isReserved())) {
            return this.s.readName();
        }
        return null;
    }

    private boolean isReserved() {
        // Upper-casing with Locale.ROOT makes the check case-insensitive. It is called only after
        // a WORD kind check, because value() is null at the end.
        return RESERVED.contains(this.s.value().toUpperCase(Locale.ROOT));
    }

    // the FROM tables as a chain: each table points to the next, which carries its join
    private TableName parseFrom() {
        TableName first = this.parseTableRef();
        List<TableName> joined = new ArrayList<>();
        List<String> types = new ArrayList<>();
        List<SqlCondition> conditions = new ArrayList<>();
        while (true) {
            String type;
            // A comma join counts as CROSS and takes no ON, so "FROM a, b" builds the same chain
            // as "FROM a CROSS JOIN b".
            if (this.s.acceptSymbol(",")) {
                type = "CROSS";
            }
            else if (this.s.isWord("CROSS") || this.s.isWord("INNER")) {
                type = this.s.value().toUpperCase(Locale.ROOT);
                this.s.next();
                this.s.expectWord("JOIN");
            }
            else if (this.s.isWord("LEFT") || this.s.isWord("RIGHT") || this.s.isWord("FULL")) {
                type = this.s.value().toUpperCase(Locale.ROOT);
                this.s.next();
                this.s.acceptWord("OUTER");
                this.s.expectWord("JOIN");
            }
            else if (this.s.acceptWord("JOIN")) {
                type = "INNER";
            }
            else {
                // Any other token ends the FROM clause and leaves it for WHERE and the later
                // clauses.
                break;
            }
            joined.add(this.parseTableRef());
            types.add(type);
            // Every join except CROSS requires ON. The three lists grow together, with a null
            // condition for each cross join, so index i describes one join.
            if ("CROSS".equals(type)) {
                conditions.add(null);
            }
            else {
                this.s.expectWord("ON");
                conditions.add(this.parseCondition());
            }
        }
        TableName next = null;
        // The chain is built back to front so each joined table can be given its already built
        // successor. For "a JOIN b ON x LEFT JOIN c ON y", c is built first with no successor,
        // then b pointing to c, and a is linked to b through withJoin; each join's type and
        // condition sit on the joined table.
        for (int i = joined.size() - 1; i >= 0; i--) {
            TableName t = joined.get(i);
            next = new TableName(t.getCatalog(), t.getSchema(), t.getName(), t.getAlias(), t.getSubQuery(), types.get(i), conditions.get(i), next,
                    null, null);
        }
        return next == null ? first : first.withJoin(first.getSubQuery(), null, next);
    }

    private TableName parseTableRef() {
        // A "(" starts a derived table, which must be a SELECT followed by an alias.
        if (this.s.acceptSymbol("(")) {
            SelectStatement subQuery = this.parseSelect();
            this.s.expectSymbol(")");
            String alias = this.readAlias();
            if (alias == null) {
                throw this.s.error("an alias for the subquery");
            }
            // The alias fills both the name and the alias slot, so getTableByAlias finds the
            // subquery either way.
            return new TableName(null, null, alias, alias, subQuery, null, null, null, null, null);
        }
        List<String> parts = TableNameParser.readParts(this.s);
        if (parts == null) {
            throw this.s.error("a table name");
        }
        TableName table = TableNameParser.fromParts(parts);
        // A plain table may be a qualified name, and its alias is optional.
        return new TableName(table.getCatalog(), table.getSchema(), table.getName(), this.readAlias());
    }

    private SqlCondition parseCondition() {
        // OR binds loosest, then AND, then NOT, and each loop groups to the left, so "a OR b AND
        // c" becomes OR(a, AND(b, c)).
        SqlCondition left = this.parseAnd();
        while (this.s.acceptWord("OR")) {
            left = new LogicalCondition(LogicalCondition.OR, left, this.parseAnd());
        }
        return left;
    }

    private SqlCondition parseAnd() {
        SqlCondition left = this.parseNot();
        while (this.s.acceptWord("AND")) {
            left = new LogicalCondition(LogicalCondition.AND, left, this.parseNot());
        }
        return left;
    }

    private SqlCondition parseNot() {
        if (this.s.acceptWord("NOT")) {
            // NOT recurses on itself so that "NOT NOT x" nests; the second operand is null for
            // this unary form.
            return new LogicalCondition(LogicalCondition.NOT, this.parseNot(), null);
        }
        return this.parsePredicate();
    }

    private SqlCondition parsePredicate() {
        // A "(" may open a grouped condition or an expression such as "(a + b) > 3". The condition
        // reading is kept only if it closes and nothing that continues an expression follows;
        // otherwise the cursor returns to the mark and the whole is read as an expression, where a
        // real error surfaces again.
        if (this.s.isSymbol("(")) {
            int mark = this.s.mark();
            this.s.next();
            try {
                SqlCondition inner = this.parseCondition();
                this.s.expectSymbol(")");
                if (!this.continuesExpression()) {
                    return inner;
                }
            }
            catch (IllegalArgumentException ex) {
                // not a parenthesized condition: it is read as an expression below
            }
            this.s.reset(mark);
        }
        ColumnExpression left = this.parseExpression();
        // IS must be followed by NULL, with an optional NOT between them.
        if (this.s.acceptWord("IS")) {
            boolean not = this.s.acceptWord("NOT");
            this.s.expectWord("NULL");
            return new Condition(left, not ? ComparisonOperator.IS_NOT_NULL : ComparisonOperator.IS_NULL, null);
        }
        // A NOT found here belongs to NOT LIKE or NOT IN; after "a NOT", any other word is an
        // error.
        boolean not = this.s.acceptWord("NOT");
        if (this.s.acceptWord("LIKE")) {
            return new Condition(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, this.parseExpression());
        }
        if (this.s.acceptWord("IN")) {
            // The IN list holds expressions only, so a subquery inside it fails in parsePrimary,
            // because SELECT is reserved.
            this.s.expectSymbol("(");
            ExpressionList<SqlExpression> list = new ExpressionList<>();
            do {
                list.add(this.parseExpression());
            } while (this.s.acceptSymbol(","));
            this.s.expectSymbol(")");
            return new Condition(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, list);
        }
        if (not) {
            throw this.s.error("LIKE or IN");
        }
        // fromSymbol decides which symbols count as comparisons, and each comparison takes one
        // expression on its right.
        ComparisonOperator op = this.s.kind() == SqlString.SYMBOL ? ComparisonOperator.fromSymbol(this.s.value()) : null;
        if (op != null) {
            this.s.next();
            return new Condition(left, op, this.parseExpression());
        }
        // A function call standing alone is used as the condition itself, and any other lone
        // expression is wrapped in an ExpressionCondition.
        if (left instanceof FunctionCall) {
            return (FunctionCall) left;
        }
        return new ExpressionCondition(left);
    }

    // true when the text goes on as an expression or comparison, as after "(a + b)" in "(a + b) > 3"
    private boolean continuesExpression() {
        if (this.s.kind() == SqlString.SYMBOL) {
            return ComparisonOperator.fromSymbol(this.s.value()) != null || BinaryOperator.fromText(this.s.value()) != null;
        }
        // NOT is included because it starts NOT LIKE or NOT IN.
        return this.s.isWord("IS") || this.s.isWord("LIKE") || this.s.isWord("IN") || this.s.isWord("NOT");
    }

    private ColumnExpression parseExpression() {
        return this.parseBinary(0);
    }

    // precedence climbing; operators of equal precedence group to the left
    private ColumnExpression parseBinary(int minPrecedence) {
        ColumnExpression left = this.parsePrimary();
        while (true) {
            BinaryOperator op = this.s.kind() == SqlString.SYMBOL ? BinaryOperator.fromText(this.s.value()) : null;
            if (op == null || op.getPrecedence() < minPrecedence) {
                return left;
            }
            this.s.next();
            // The right side is parsed with a minimum one higher, so it absorbs only operators
            // that bind tighter. For "a - b - c" the inner call stops at the second "-", and the
            // loop gives (a - b) - c.
            left = new BinaryExpression(op, left, this.parseBinary(op.getPrecedence() + 1));
        }
    }

    private ColumnExpression parsePrimary() {
        // The token text is read before the switch so each branch keeps it after next() moves on.
        String value = this.s.value();
        switch (this.s.kind()) {
            case SqlString.NUMBER:
                this.s.next();
                return new Literal(LiteralType.NUMBER, value);
            case SqlString.STRING:
                this.s.next();
                return new Literal(LiteralType.STRING, value);
            case SqlString.PARAMETER:
                this.s.next();
                return new NamedParameter(value);
            case SqlString.SYMBOL:
                if (this.s.acceptSymbol("(")) {
                    ColumnExpression inner = this.parseExpression();
                    this.s.expectSymbol(")");
                    return inner;
                }
                // A minus counts only as the sign of a following number, giving one literal such
                // as "-5"; "-a" fails here.
                if (this.s.acceptSymbol("-") && this.s.kind() == SqlString.NUMBER) {
                    String number = this.s.value();
                    this.s.next();
                    return new Literal(LiteralType.NUMBER, "-" + number);
                }
                throw this.s.error("an expression");
            case SqlString.WORD:
                String upper = value.toUpperCase(Locale.ROOT);
                // The tokenizer delivers "@@name" as a WORD. Such words and the niladic names
                // become VARIABLE literals that keep the text as written.
                if (upper.startsWith("@@") || NILADIC.contains(upper)) {
                    this.s.next();
                    return new Literal(LiteralType.VARIABLE, value);
                }
                if (upper.equals("NULL")) {
                    this.s.next();
                    return new Literal(LiteralType.NULL, value);
                }
                if (upper.equals("TRUE") || upper.equals("FALSE")) {
                    this.s.next();
                    return new Literal(LiteralType.BOOLEAN, value);
                }
                // Reserved words cannot start an expression, so the loops above stop at FROM,
                // WHERE and the like.
                if (RESERVED.contains(upper)) {
                    throw this.s.error("an expression");
                }
                return this.parseName();
            case SqlString.QUOTED:
                return this.parseName();
            default:
                throw this.s.error("an expression");
        }
    }

    // a column reference, or a function call when "(" follows the name
    private ColumnExpression parseName() {
        List<String> parts = TableNameParser.readParts(this.s);
        String name = parts.get(parts.size() - 1);
        // For "s.t.c" the name is "c" and the qualifier is "s.t". The qualifier becomes the table
        // of a column, or the dot-joined owner of a function call such as "pkg.f(x)".
        List<String> qualifier = parts.subList(0, parts.size() - 1);
        if (this.s.isSymbol("(")) {
            return this.parseFunction(qualifier.isEmpty() ? null : String.join(".", qualifier), name);
        }
        return new ColumnRef(qualifier.isEmpty() ? null : TableNameParser.fromParts(qualifier), name);
    }

    private FunctionCall parseFunction(String owner, String name) {
        this.s.expectSymbol("(");
        String options = null;
        ExpressionList<SqlExpression> arguments = new ExpressionList<>();
        // "f(*)" gets one AllColumns argument and "f()" gets none. DISTINCT is recognised only as
        // the first word of a non-empty list, as in "COUNT(DISTINCT a)".
        if (this.s.acceptSymbol("*")) {
            arguments.add(new AllColumns());
        }
        else if (!this.s.isSymbol(")")) {
            if (this.s.acceptWord("DISTINCT")) {
                options = "DISTINCT";
            }
            do {
                arguments.add(this.parseExpression());
            } while (this.s.acceptSymbol(","));
        }
        this.s.expectSymbol(")");
        SqlCondition filter = null;
        if (this.followedByParenthesis("FILTER")) {
            // followedByParenthesis has already taken "FILTER (", so only WHERE, the condition and
            // ")" are left.
            this.s.expectWord("WHERE");
            filter = this.parseCondition();
            this.s.expectSymbol(")");
        }
        String over = null;
        if (this.followedByParenthesis("OVER")) {
            // The OVER window is not parsed; its text between the parentheses is kept as written.
            over = this.readBalanced();
        }
        return new FunctionCall(name, owner, arguments, options, filter, over, null);
    }

    // moves past "word (" when both are there; a lone word may be an alias and stays
    private boolean followedByParenthesis(String word) {
        int mark = this.s.mark();
        // Both tokens must match or the cursor returns, so in "f(x) filter" the word "filter" is
        // still available as an alias.
        if (this.s.acceptWord(word) && this.s.acceptSymbol("(")) {
            return true;
        }
        this.s.reset(mark);
        return false;
    }

    // the raw text up to the ")" that closes an already read "(", which is consumed
    private String readBalanced() {
        int start = this.s.start();
        // depth starts at 1 for the "(" already read. For the rest of "OVER (PARTITION BY a ORDER
        // BY (b))", depth reaches 2 at "(b" and returns to 1 and then 0, giving "PARTITION BY a
        // ORDER BY (b)". The slice uses text offsets, so comments and spacing inside are kept.
        int depth = 1;
        while (!this.s.atEnd()) {
            if (this.s.isSymbol("(")) {
                depth++;
            }
            else if (this.s.isSymbol(")") && --depth == 0) {
                String text = this.s.slice(start, this.s.start()).trim();
                this.s.next();
                return text;
            }
            this.s.next();
        }
        // Running out of tokens before depth reaches 0 is a parse error.
        throw this.s.error(")");
    }

    private ValuesQuery parseValues() {
        // Only "INSERT INTO t [(columns)] VALUES (row), ..." is read, so "INSERT ... SELECT" fails
        // at VALUES and falls back to the raw statement. Column names may be qualified.
        this.s.expectWord("INSERT");
        this.s.expectWord("INTO");
        List<String> tableParts = TableNameParser.readParts(this.s);
        if (tableParts == null) {
            throw this.s.error("a table name");
        }
        List<List<String>> columns = null;
        if (this.s.acceptSymbol("(")) {
            columns = new ArrayList<>();
            do {
                List<String> column = TableNameParser.readParts(this.s);
                if (column == null) {
                    throw this.s.error("a column name");
                }
                columns.add(column);
            } while (this.s.acceptSymbol(","));
            this.s.expectSymbol(")");
        }
        this.s.expectWord("VALUES");
        ExpressionList<SqlExpression> rows = new ExpressionList<>();
        do {
            rows.add(this.parseValuesRow(columns));
        } while (this.s.acceptSymbol(","));
        return new ValuesQuery(this.syntax, TableNameParser.fromParts(tableParts), rows);
    }

    private ValuesRow parseValuesRow(List<List<String>> columns) {
        this.s.expectSymbol("(");
        ExpressionList<SqlExpression> values = new ExpressionList<>();
        // Value i is paired with column i, and without a column list the name and owner stay null.
        // With columns (a, b), the row "(1, 2, 3)" fails when 3 is read and "(1)" fails before its
        // ")".
        do {
            ColumnExpression value = this.parseExpression();
            List<String> column = null;
            if (columns != null) {
                if (values.size() >= columns.size()) {
                    throw this.s.error("one value for each column");
                }
                column = columns.get(values.size());
            }
            // A one-part column has no owner, while "t.a" gives owner t and name a.
            TableName owner = column == null || column.size() < 2 ? null : TableNameParser.fromParts(column.subList(0, column.size() - 1));
            String name = column == null ? null : column.get(column.size() - 1);
            // Only literal values carry a type; every other value gets null.
            LiteralType type = value instanceof Literal ? ((Literal) value).getType() : null;
            values.add(new NamedValue(owner, name, type, value));
        } while (this.s.acceptSymbol(","));
        if (columns != null && values.size() != columns.size()) {
            throw this.s.error("one value for each column");
        }
        this.s.expectSymbol(")");
        return new ValuesRow(values);
    }
}
