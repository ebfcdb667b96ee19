package ObnoLin;

/**
 * The VTIMEZONE block of a calendar. No time zone is set through the calendar client, so the
 * block it writes is empty.
 */
public class TimeZoneComponent extends CalendarSubComponent {

    public TimeZoneComponent() {
    }

    @Override
    public String toText() {
        return "";
    }
}
