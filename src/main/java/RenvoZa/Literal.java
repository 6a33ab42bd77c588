package RenvoZa;

/**
 * A literal value: a number, string, boolean, NULL or server variable.
 */
public class Literal extends ColumnExpression {
    private final LiteralType type;

    private final String text;

    public Literal(LiteralType type, String text) {
        this.type = type;
        this.text = text;
    }

    public LiteralType getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // The builder picks the quoting from the type. The text is passed unquoted, even for
        // STRING.
        builder.appendValue(this.type, this.text);
    }
}
