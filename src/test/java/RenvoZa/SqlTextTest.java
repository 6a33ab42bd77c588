/*
 * Each test parses SQL with SqlText.parse or wraps text directly, then checks either the
 * recognized kind, table and object type or the text produced when build renders the tree with a
 * given set of IdentifierRules. QueryBuilder also collects the parameter markers it rewrites, and
 * SqlDialect subclasses are exercised by overriding its rewrite hooks and printing the changed
 * tree. RealDbDataAccessTables gives the tests access to the table lookup and name truncation
 * helpers.
 */
package RenvoZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The SQL text layer: statement recognition, the SELECT tree printed back through QueryBuilder,
 * ranges, escapes, raw pass-through, splitting, and the dialect walk.
 */
public class SqlTextTest {
    /**
     * Renders the parsed statement with the given quoting rules; raw and unparsed statements come
     * back as their original text.
     */
    private static String build(SqlText text, IdentifierRules rules) {
        return QueryBuilder.forSyntax(rules).build(text.getStatement());
    }

    @Test
    public void recognizesKindTableAndObjectOfEachStatement() {
        // Each case holds the SQL, the expected kind, the expected table full name and the object
        // type. Quoted and bracketed names lose their quotes, a trailing semicolon is tolerated,
        // REPLACE counts as UPSERT, and ALTER INDEX keeps its table and type although its kind is
        // UNKNOWN.
        Object[][] cases = {
            {"SELECT a FROM s.t WHERE b = 1", QueryKind.SELECT, "s.t", null},
            {"select * from (select 1 x) q union select 2", QueryKind.SELECT, null, null},
            {"insert into t1 (a, b) values (1, 'x')", QueryKind.INSERT, "t1", null},
            {"INSERT INTO t1 SELECT * FROM t2", QueryKind.INSERT, "t1", null},
            {"UPDATE \"my tab\" SET a = 1", QueryKind.UPDATE, "my tab", null},
            {"UPSERT INTO t (a) VALUES (1)", QueryKind.UPSERT, "t", null},
            {"REPLACE INTO t VALUES (1)", QueryKind.UPSERT, "t", null},
            {"DELETE FROM c.s.t WHERE x = 1", QueryKind.DELETE, "c.s.t", null},
            {"CREATE GLOBAL TEMPORARY TABLE tmp (a INT)", QueryKind.CREATE, "tmp", "TABLE"},
            {"ALTER TABLE t ADD c INT", QueryKind.ALTERTABLE, "t", "TABLE"},
            {"ALTER INDEX ix REBUILD", QueryKind.UNKNOWN, "ix", "INDEX"},
            {"DROP TABLE IF EXISTS [x].[y];", QueryKind.DROP, "x.y", "TABLE"},
            {"drop index idx", QueryKind.DROP, "idx", "INDEX"},
            {"REPLICATE t SELECT * FROM u", QueryKind.REPLICATE, "t", null},
            {"CACHE SELECT * FROM u", QueryKind.CACHE, null, null},
            {"CHECKCACHE t", QueryKind.CHECKCACHE, "t", null},
            {"EXECUTE p", QueryKind.EXECUTE, "p", null},
            {"MERGE INTO t USING u ON t.a = u.a", QueryKind.UNKNOWN, null, null},
        };
        for (Object[] c : cases) {
            SqlText text = SqlText.parse((String) c[0]);
            String sql = (String) c[0];
            assertEquals(c[1], text.getKind(), sql);
            TableName table = text.getStatement().getTable();
            assertEquals(c[2], table == null ? null : table.getFullName(), sql);
            assertEquals(c[3], text.getStatement().getObjectType(), sql);
            // A target object is present exactly when an object type such as TABLE or INDEX was
            // recognized.
            assertEquals(c[3] != null, text.getTarget() != null, sql);
            // Parsed text never carries a raw command.
            assertNull(text.getRawCommand(), sql);
        }
        assertTrue(SqlText.parse("insert into t1 (a) values (1)").getStatement() instanceof ValuesQuery);
        // A SELECT using NULLS FIRST comes back as a ParsedStatement.
        assertTrue(SqlText.parse("select a from t order by a nulls first").getStatement() instanceof ParsedStatement);
    }

    @Test
    public void printsSelectTreeBackWithRules() {
        SqlText text = SqlText.parse("select distinct a, t.b as bb, count(*) n, sum(x * (y + 1)) / 2 "
                + "from s.t1 t inner join t2 on t.id = t2.id left outer join (select id from t3) q on q.id = t.id, t4 "
                + "where a = @a and (b like 'x''%' or c not in (1, ?, 'z')) and not d is not null "
                + "group by a, t.b order by a desc, n");
        // Printing normalizes the query: identifiers are double-quoted, bare aliases gain AS, LEFT
        // OUTER JOIN becomes LEFT JOIN, the comma join becomes CROSS JOIN, @a becomes ?, and the
        // doubled quote inside the literal survives.
        assertEquals("SELECT DISTINCT \"a\", \"t\".\"b\" AS \"bb\", count(*) AS \"n\", sum(\"x\" * (\"y\" + 1)) / 2 "
                + "FROM \"s\".\"t1\" \"t\" INNER JOIN \"t2\" ON \"t\".\"id\" = \"t2\".\"id\" "
                + "LEFT JOIN (SELECT \"id\" FROM \"t3\") \"q\" ON \"q\".\"id\" = \"t\".\"id\" CROSS JOIN \"t4\" "
                + "WHERE \"a\" = ? AND (\"b\" LIKE 'x''%' OR \"c\" NOT IN (1, ?, 'z')) AND NOT \"d\" IS NOT NULL "
                + "GROUP BY \"a\", \"t\".\"b\" ORDER BY \"a\" DESC, \"n\"", build(text, IdentifierRules.STANDARD));

        QueryBuilder builder = QueryBuilder.forSyntax(IdentifierRules.STANDARD);
        builder.build(text.getStatement());
        // Parameters are collected in the order they are printed, so the named @a precedes the
        // positional ?.
        assertEquals(2, builder.getParameters().size());
        assertEquals("@a", builder.getParameters().get(0).getName());
        assertEquals("?", builder.getParameters().get(1).getName());

        SelectQuery select = text.getSelect();
        assertEquals("t1", select.getTableName());
        assertTrue(select.getTable().isJoin());
        // Indexes 1 and 2 both resolve to t1.
        assertEquals("t1", RealDbDataAccessTables.tableAt(text.getStatement(), 1));
        assertEquals("t1", RealDbDataAccessTables.tableAt(text.getStatement(), 2));
        assertEquals("t2", text.getStatement().getTableByAlias("t2").getName());
        // Alias lookup ignores case: "Q" finds the subquery aliased q.
        assertNotNull(text.getStatement().getTableByAlias("Q").getSubQuery());

        IdentifierRules upper = new IdentifierRules("[%s]", "?", false, true, false, false, false);
        // Under these rules names are uppercased, only the name containing a space is bracketed,
        // and the cat.sch prefix is dropped from the table.
        assertEquals("SELECT A, [MY COL] AS X FROM T WHERE (A + 1) * 2 > 3 OR B IS NULL",
                build(SqlText.parse("SELECT a, \"my col\" AS x FROM cat.sch.t WHERE (a + 1) * 2 > 3 OR b IS NULL"), upper));

        assertEquals("INSERT INTO \"t\" (\"t\".\"a\", \"b\") VALUES (?, 'x'), (2, NULL)",
                build(SqlText.parse("INSERT INTO t (t.a, b) VALUES (@p1, 'x'), (2, null)"), IdentifierRules.STANDARD));
        // The DELETE comes back exactly as written, with @p left unchanged.
        assertEquals("DELETE FROM t WHERE a = @p", build(SqlText.parse("DELETE FROM t WHERE a = @p"), IdentifierRules.STANDARD));
    }

    @Test
    public void readsLimitAndOffsetIntoRange() {
        SqlText text = SqlText.parse("SELECT * FROM t LIMIT 10 OFFSET 20");
        assertEquals(10, text.getRange().getLimit());
        assertEquals(20, text.getRange().getOffset());
        assertEquals("SELECT * FROM \"t\" LIMIT 10 OFFSET 20", build(text, IdentifierRules.STANDARD));

        DefaultSqlContext context = new DefaultSqlContext();
        context.setIdentifierRules(IdentifierRules.STANDARD);
        // A builder made from a DefaultSqlContext leaves LIMIT and OFFSET out of the text, while
        // the range stays on the parsed statement.
        assertEquals("SELECT * FROM \"t\"", QueryBuilder.create(context).build(text.getStatement()));

        // A limit without an offset gives offset 0; a query without LIMIT or OFFSET, or a
        // non-SELECT, has no range.
        assertEquals(0, SqlText.parse("select a from t limit 5").getRange().getOffset());
        assertEquals(7, SqlText.parse("select a from t offset 7").getRange().getOffset());
        assertNull(SqlText.parse("select a from t").getRange());
        assertNull(SqlText.parse("update t set a = 1").getRange());
    }

    @Test
    public void recognizesIdentityQueries() {
        assertTrue(SqlText.parse("SELECT @@IDENTITY").getSelect().isIdentityQuery());
        assertTrue(SqlText.parse("select scope_identity()").getSelect().isIdentityQuery());
        assertTrue(SqlText.parse("SELECT LAST_INSERT_ID();").getSelect().isIdentityQuery());
        assertFalse(SqlText.parse("SELECT MAX(id) FROM t").getSelect().isIdentityQuery());
        // Only a bare identity call counts; adding FROM t or asking for a different @@ variable
        // fails the check.
        assertFalse(SqlText.parse("SELECT LAST_INSERT_ID() FROM t").getSelect().isIdentityQuery());
        assertFalse(SqlText.parse("SELECT @@VERSION").getSelect().isIdentityQuery());
    }

    @Test
    public void recognizesEscapesExecAndCall() {
        SqlText call = SqlText.parse("{call dbo.p(?, ?)}");
        assertTrue(call.hasEscape());
        assertEquals(QueryKind.CALL, call.getKind());
        assertEquals("dbo", call.getCallStatement().getTable().getSchema());
        assertEquals("p", call.getCallStatement().getTable().getName());
        assertNull(call.getExecuteStatement());
        // The built text drops the braces, while getSql keeps the original escaped form.
        assertEquals("call dbo.p(?, ?)", build(call, IdentifierRules.STANDARD));
        assertEquals("{call dbo.p(?, ?)}", call.getSql());

        // Surrounding spaces and the "? =" return form are accepted, and the quoted procedure name
        // is unquoted.
        SqlText returning = SqlText.parse(" { ? = CALL \"My Proc\"(?) } ");
        assertTrue(returning.hasEscape());
        assertEquals("My Proc", returning.getCallStatement().getTable().getName());

        SqlText exec = SqlText.parse("EXEC s.proc @a = 1");
        assertFalse(exec.hasEscape());
        assertEquals(QueryKind.EXECUTE, exec.getKind());
        assertEquals("s.proc", exec.getExecuteStatement().getTable().getFullName());
        assertNull(exec.getCallStatement());

        assertEquals(QueryKind.CALL, SqlText.parse("CALL p()").getKind());
        // Two escapes joined by a semicolon are not taken as a single escape.
        assertFalse(SqlText.parse("{call a}; {call b}").hasEscape());
        // Brackets and double quotes can be mixed within one table name.
        assertEquals("x.y", TableNameParser.parse(new SqlString("[x].\"y\"")).getFullName());
    }

    @Test
    public void rawTextPassesThroughUnchanged() {
        String block = "BEGIN\n  DECLARE CONTINUE HANDLER FOR SQLSTATE '42704' BEGIN END;\n  EXECUTE IMMEDIATE 'DROP TABLE \"S\".\"T\"';\nEND\n";
        // Text given with an explicit UNKNOWN kind is kept and printed verbatim, even a multi-line
        // block with its own semicolons.
        SqlText raw = new SqlText(block, null, QueryKind.UNKNOWN);
        assertEquals(block, raw.getRawCommand());
        assertEquals(block, raw.getSql());
        assertEquals(QueryKind.UNKNOWN, raw.getKind());
        assertEquals(block, build(raw, IdentifierRules.STANDARD));

        // With an explicit DROP kind the text is still analyzed, so its table and target are
        // known.
        SqlText drop = new SqlText("DROP TABLE IF EXISTS \"t\";\n", null, QueryKind.DROP);
        assertEquals(QueryKind.DROP, drop.getKind());
        assertEquals("t", drop.getStatement().getTable().getName());
        assertEquals("TABLE", drop.getTarget().getObjectType());

        SqlText given = new SqlText("SELECT * FROM t", null, QueryKind.UNKNOWN);
        assertEquals(QueryKind.UNKNOWN, given.getKind());
        // A SELECT supplied with kind UNKNOWN stays UNKNOWN and yields no SelectQuery, so the
        // given kind is not replaced by parsing.
        assertNull(given.getSelect());

        String sql = "DROP TABLE IF EXISTS \"a\".\"b\"";
        SqlText parsed = new SqlText(new ParsedStatement(new SqlString(sql), IdentifierRules.STANDARD));
        assertNull(parsed.getRawCommand());
        assertEquals(QueryKind.DROP, parsed.getKind());
        assertEquals(sql, parsed.getSql());
        // A wrapped ParsedStatement has no raw command, derives its kind from its text and prints
        // that text unchanged, even under backtick rules.
        assertEquals(sql, build(parsed, new IdentifierRules("`%s`", "?", true, true, true, false, false)));
    }

    @Test
    public void splitsScriptsOnSemicolonsOutsideQuotesAndBlocks() {
        // Semicolons inside the quoted literal and after the comment marker do not split, and
        // empty pieces between semicolons are dropped, so three statements remain; the middle one
        // keeps its comment but loses the newline.
        SqlText[] items = SqlText.splitStatements("SELECT 1; SELECT 'a;b' -- c;\n; ; UPDATE t SET x = 1;");
        assertEquals(3, items.length);
        assertEquals("SELECT 'a;b' -- c;", items[1].getSql());
        assertEquals(QueryKind.UPDATE, items[2].getKind());
        // parse expects a single statement, so two give no statement tree.
        assertNull(SqlText.parse("SELECT 1; SELECT 2").getStatement());

        // BEGIN TRANSACTION ends at its semicolon, whereas a BEGIN...END block and a procedure
        // body each stay whole despite the semicolons inside.
        assertEquals(2, SqlText.splitStatements("BEGIN TRANSACTION; SELECT 1").length);
        assertEquals(2, SqlText.splitStatements("DELETE FROM t; BEGIN\n UPDATE t SET a = 1;\n UPDATE u SET b = 2;\nEND;").length);
        assertEquals(1, SqlText.splitStatements("CREATE OR REPLACE PROCEDURE p AS BEGIN NULL; END;").length);
        // One trailing semicolon does not count as a second statement.
        assertNotNull(SqlText.parse("DROP TABLE t;").getStatement());
    }

    @Test
    public void dialectWalksTreeAndReplacesNodes() throws Exception {
        SqlDialect dialect = new SqlDialect(null, false, false) {
            // Replaces INDEXOF with INSTR minus 1, carrying over arguments, filter, window and
            // alias, and defers every other node to the default walk.
            @Override
            protected SqlExpression rewrite(SqlExpression e) throws Exception {
                if (e instanceof FunctionCall && "INDEXOF".equalsIgnoreCase(((FunctionCall) e).getName())) {
                    FunctionCall f = (FunctionCall) e;
                    return new BinaryExpression(BinaryOperator.MINUS, new FunctionCall("INSTR", f.getArguments(), f.getFilter(), f.getOver(), f.getAlias()),
                            new Literal(LiteralType.NUMBER, "1"));
                }
                return super.rewrite(e);
            }

            @Override
            protected ColumnRef rewrite(ColumnRef column) throws Exception {
                // Works on a clone so the node returned by the default rewrite is not modified in
                // place.
                ColumnRef copy = super.rewrite(column).clone();
                copy.collation = "NOCASE";
                return copy;
            }
        };
        // Exercises columns in the select list, in WHERE, in an IN list and inside another
        // function call, plus ORDER BY; every column reached by the walk gets the collation.
        SqlText text = SqlText.parse("SELECT name, INDEXOF(name, 'x') pos FROM t WHERE INDEXOF(name, 'y') > 0 AND id IN (SELECT_ID(k)) ORDER BY name");
        dialect.rewrite(text);
        // a replacement node is not walked again: the INSTR arguments keep their columns as they were
        assertEquals("SELECT \"name\" COLLATE NOCASE AS \"name\", INSTR(\"name\", 'x') - 1 AS \"pos\" FROM \"t\" "
                + "WHERE INSTR(\"name\", 'y') - 1 > 0 AND \"id\" COLLATE NOCASE IN (SELECT_ID(\"k\" COLLATE NOCASE)) "
                + "ORDER BY \"name\" COLLATE NOCASE", build(text, IdentifierRules.STANDARD));

        SqlText longNames = SqlText.parse("SELECT very_long_table_name.a, x.b FROM very_long_table_name JOIN other_long_name x ON x.id = very_long_table_name.id");
        // A length limit of 12 truncates both table names, including where very_long_table_name is
        // used as a column prefix, while the alias x is left as it is.
        new SqlDialect(null, 12, false, true).rewrite(longNames);
        String shortName = RealDbDataAccessTables.truncate("very_long_table_name", 12);
        String otherName = RealDbDataAccessTables.truncate("other_long_name", 12);
        assertEquals(12, shortName.length());
        assertEquals("SELECT \"" + shortName + "\".\"a\", \"x\".\"b\" FROM \"" + shortName + "\" INNER JOIN \"" + otherName + "\" \"x\" "
                + "ON \"x\".\"id\" = \"" + shortName + "\".\"id\"", build(longNames, IdentifierRules.STANDARD));
        // After the rewrite the joined table and the alias lookup still refer to the same node.
        assertSame(longNames.getSelect().getTable().getJoinedTable(), longNames.getStatement().getTableByAlias("x"));
    }

    /**
     * Reaches RealDbDataAccess's protected static helpers.
     */
    private abstract static class RealDbDataAccessTables extends RealDbDataAccess {
        private RealDbDataAccessTables() {
            super(null);
        }

        /**
         * Returns the name of the table getTableAt finds at the given index.
         */
        static String tableAt(SqlStatement statement, int index) {
            return getTableAt(statement, index).getName();
        }

        /**
         * Cuts the name to the given length in the same way the dialect does, so the expected text
         * matches what the rewrite produced.
         */
        static String truncate(String name, int length) {
            return truncateName(name, length);
        }
    }
}
