package RenvoZa;

import java.util.ArrayList;

/**
 * An ordered list of SQL nodes; as an expression (an IN list) it prints as (a, b, c).
 */
public class ExpressionList<T> extends ArrayList<T> implements SqlExpression {
    private static final long serialVersionUID = 1L;

    public ExpressionList() {
        super();
    }

    @Override
    public void appendTo(QueryBuilder builder) {
        // An empty list prints as (). Elements are typed T, so the builder decides how each one
        // prints.
        builder.append("(");
        for (int i = 0; i < this.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.appendNode(this.get(i));
        }
        builder.append(")");
    }
}
