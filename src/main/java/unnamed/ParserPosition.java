package unnamed;

/**
 * Where a parser stands in its input; XmlParseException reports it.
 */
public interface ParserPosition {

    /**
     * Short text giving the event, the line and the column, for messages.
     */
    String getPositionDescription();

    /**
     * Current line, starting at 1; -1 when unknown.
     */
    int getLineNumber();

    /**
     * Current column, starting at 0; -1 when unknown.
     */
    int getColumnNumber();
}
