/*
 * Pairs a column's owner and name with the value to write for it, and prints that value into a
 * QueryBuilder.
 */
package RenvoZa;

/**
 * A column's value in a VALUES row: the column's (owner, name) and the value written for it.
 */
public class NamedValue implements NamedItem, SqlExpression {
    private final TableName owner;

    private final String name;

    private final LiteralType type;

    private final Object value;

    public NamedValue(TableName owner, String name, LiteralType type, Object value) {
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    @Override
    public TableName getOwner() {
        return this.owner;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public LiteralType getType() {
        return this.type;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // A node value prints itself; a null prints as NULL; any other value prints its toString
        // text under the given type, defaulting to STRING, so 5 with no type is written as a
        // STRING literal.
        if (this.value instanceof SqlExpression) {
            ((SqlExpression) this.value).appendTo(builder);
        }
        else if (this.value == null) {
            builder.appendValue(LiteralType.NULL, null);
        }
        else {
            builder.appendValue(this.type == null ? LiteralType.STRING : this.type, this.value.toString());
        }
    }
}
