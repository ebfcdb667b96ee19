package ObnoLin;

/**
 * A component nested in a calendar component (an alarm, an attachment block), written as its
 * own lines of iCalendar text.
 */
public abstract class CalendarSubComponent {

    /** The component's iCalendar lines, each ending in CRLF. */
    public abstract String toText();
}
