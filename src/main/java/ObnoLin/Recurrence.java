/*
 * Holds a calendar component's recurrence values as strings, each starting empty.
 */
package ObnoLin;

/**
 * The recurrence of a calendar component: its RDATE, EXDATE (with the EXDATE parameters), EXRULE,
 * RECURRENCE-ID and RRULE values.
 */
public class Recurrence {

    private String recurrenceDates = "";
    private String exceptionDates = "";
    private String exceptionDatesAttrs = "";
    private String exceptionRule = "";
    private String recurrenceId = "";
    private String recurrenceRule = "";

    public Recurrence() {
    }

    public String getRecurrenceDates() {
        return recurrenceDates;
    }

    public String getExceptionDates() {
        return exceptionDates;
    }

    public String getExceptionDatesAttrs() {
        return exceptionDatesAttrs;
    }

    public void setExceptionDatesAttrs(String attrs) {
        // Null is stored as empty. The fields are private and this setter is the only code that
        // assigns one after construction, so no getter returns null.
        this.exceptionDatesAttrs = attrs == null ? "" : attrs;
    }

    public String getExceptionRule() {
        return exceptionRule;
    }

    public String getRecurrenceId() {
        return recurrenceId;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }
}
