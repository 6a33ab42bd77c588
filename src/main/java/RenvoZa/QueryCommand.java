package RenvoZa;

/**
 * A statement to run: its text and command type (1 text, 4 stored procedure).
 */
public class QueryCommand {
    private final SqlText text;

    /**
     * Any int is kept; only 1 and 4 have a stated meaning.
     */
    private final int commandType;

    public QueryCommand(SqlText text, int commandType) {
        this.text = text;
        this.commandType = commandType;
    }

    public SqlText getText() {
        return this.text;
    }

    public int getCommandType() {
        return this.commandType;
    }
}
