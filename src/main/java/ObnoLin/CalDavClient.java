/*
 * Builds iCalendar text for a CalDAV client on top of WebDavClientBase, and relays the base
 * class's callbacks to an optional event sink. reset() puts the calendar properties back to empty
 * defaults, registers the DAV: and CalDAV namespaces and prepares a reusable TextBuilder. Calendar
 * text is assembled through handleConfig in a fixed order. "StartCalendar" clears the builder and
 * writes the VCALENDAR header, each "BuildEvent" appends one component from the current field
 * values, and "EndCalendar" appends the footer and returns the whole text. Every line goes through
 * writePropertyWithParams, which drops empty string values, so unset string fields never appear in
 * the output.
 */
package ObnoLin;

import java.util.Vector;

public class CalDavClient extends WebDavClientBase {

    private String attendee;
    private String categories;
    private String classification;
    private String completed;
    private String created;
    private String description;
    private String dtEnd;
    private String lastModified;
    private String location;
    private String organizer;
    /**
     * Holds the RDATE, EXDATE, EXRULE, RECURRENCE-ID and RRULE values that writeComponent emits;
     * resetAll replaces it with a new empty Recurrence.
     */
    private Recurrence recurrence;
    private String dtStart;
    private String status;
    private String summary;
    private String dtStamp;
    private String transp;
    private String uid;
    private String duration;
    private String dueDate;
    /**
     * Selects the component name in writeComponent: 0 gives VEVENT, 1 VTODO, 2 VJOURNAL, 3 is
     * rejected with error 222, and any other value falls back to VEVENT.
     */
    private int componentType;
    /**
     * Written as SEQUENCE, and priority as PRIORITY, even when 0, because an int always turns into
     * non-empty text.
     */
    private int sequence;
    private int priority;

    /**
     * Emptied by resetAll, setDueDate and setUrl.
     */
    private String lastValue;
    /**
     * Accumulates calendar text across the StartCalendar, BuildEvent and EndCalendar config calls;
     * reset() keeps the same instance and only clears it.
     */
    private TextBuilder writer;
    /**
     * Receiver of the forwarded callbacks. While it is null, only fireTransfer and
     * fireDisconnected still reach the base class; the other fire methods do nothing.
     */
    private CalDavEventSink eventSink;

    @Override
    public void fireError(int errorCode, String description) {
        if (eventSink != null) {
            eventSink.fireError(errorCode, description);
        }
    }

    /**
     * Unlike most forwarders here, the base class is notified even when no sink is set. Whenever a
     * sink is present, direction must be a valid index into transferStates.
     */
    @Override
    public void fireTransfer(int direction, long bytesTransferred, byte[] text) {
        if (eventSink != null) {
            // The sink gets a percent-done figure from the transfer state at index direction. The base
            // class is then notified as well, after the sink.
            eventSink.fireTransfer(direction, bytesTransferred, transferStates[direction].getPercentDone(bytesTransferred), text);
        }
        super.fireTransfer(direction, bytesTransferred, text);
    }

    /**
     * The host argument is dropped; the sink receives only the event, the code and the
     * description.
     */
    @Override
    public void fireConnectionStatus(String connectionEvent, int statusCode, String description, String host) {
        if (eventSink != null) {
            eventSink.fireConnectionStatus(connectionEvent, statusCode, description);
        }
    }

    @Override
    public void fireConnected(int statusCode, String description) {
        if (eventSink != null) {
            eventSink.fireConnected(statusCode, description);
        }
    }

    /**
     * Headers are reported only for a top-level request: when parentRequest is set, nothing
     * reaches the sink.
     */
    @Override
    public void fireHeader(String field, String value)  {
        if (eventSink != null && parentRequest == null) {
            eventSink.fireHeader(field, value);
        }
    }

    /**
     * The accept array is passed by reference, so anything the sink stores in it is visible to the
     * caller.
     */
    @Override
    public void fireRedirect(String location, boolean[] accept) {
        if (eventSink != null) {
            eventSink.fireRedirect(location, accept);
        }
    }

    @Override
    public void fireStatus(String httpVersion, int statusCode, String description) {
        if (eventSink != null) {
            eventSink.fireStatus(httpVersion, statusCode, description);
        }
    }

    @Override
    public void fireStartTransfer(int direction) {
        if (eventSink != null) {
            eventSink.fireStartTransfer(direction);
        }
    }

    @Override
    public void fireEndTransfer(int direction) {
        if (eventSink != null) {
            eventSink.fireEndTransfer(direction);
        }
    }

    /**
     * Like fireHeader, cookies reach the sink only when parentRequest is null.
     */
    @Override
    public void fireSetCookie(String name, String value, String expires, String domain, String path, boolean secure) {
        if (eventSink != null && parentRequest == null) {
            eventSink.fireSetCookie(name, value, expires, domain, path, secure);
        }
    }

    @Override
    public void fireDisconnected(int statusCode, String description) {
        // The base class handles the disconnect before the sink is told, the reverse of the order
        // in fireTransfer.
        super.fireDisconnected(statusCode, description);
        if (eventSink != null) {
            eventSink.fireDisconnected(statusCode, description);
        }
    }

    
    public String getProductId() {
        return this.productId;
    }



    /**
     * The value is emitted as the DUE property and is also reachable through the DueDate config
     * entry.
     */
    public void setDueDate(String s) {
        this.lastValue = "";
        this.dueDate = s;
    }

    /**
     * Stores into this class's own url field, which getUrl returns and writeComponent emits as the
     * URL property.
     */
    @Override
    public void setUrl(String s) {
        this.lastValue = "";
        this.url = s;
    }

    public int getComponentType() {
        return this.componentType;
    }



    public int getPriority() {
        return this.priority;
    }

    public int getSequence() {
        return this.sequence;
    }



    @Override
    public String getUrl() {
        return this.url;
    }

    public String getAttendee() {
        return this.attendee;
    }

    public String getCategories() {
        return this.categories;
    }



    public String getClassification() {
        return this.classification;
    }



    public String getCompleted() {
        return this.completed;
    }



    public String getCreated() {
        return this.created;
    }



    public String getDescription() {
        return this.description;
    }



    public String getDuration() {
        return this.duration;
    }



    public String getDueDate() {
        return this.dueDate;
    }



    public String getDtEnd() {
        return this.dtEnd;
    }



    public String getLastModified() {
        return this.lastModified;
    }



    public String getLocation() {
        return this.location;
    }



    public String getOrganizer() {
        return this.organizer;
    }



    public String getDtStart() {
        return this.dtStart;
    }



    public String getStatus() {
        return this.status;
    }



    public String getSummary() {
        return this.summary;
    }



    public String getDtStamp() {
        return this.dtStamp;
    }



    public String getTransp() {
        return this.transp;
    }



    public String getUid() {
        return this.uid;
    }



    private int sessionCount;
    private int retryCount;
    private int timeoutSeconds;
    /**
     * Read and written in this class only through the ExpandRecurringEvents config entry; reset()
     * sets it to false.
     */
    private boolean expandRecurringEvents;
    private String url;
    private String responseData;
    private String requestData;
    private NamespaceRegistry namespaceRegistry;
    private Vector attachments;
    private String authUser;
    private Vector unknownHeaders;
    private Vector extraProperties;
    private String authPassword;
    private String proxyUser;
    private String proxyPassword;
    private String contentType;
    private String version;
    private String serverVersion;
    /**
     * Emitted as the PRODID line of each calendar header. reset() restores the default text, and
     * the ProductId config entry can replace it.
     */
    private String productId;
    private String serverProductId;
    /**
     * When non-null, its text is inserted after the VERSION and METHOD lines of every calendar
     * header.
     */
    private TimeZoneComponent timeZoneComponent;
    private String pendingPath;

    /**
     * Returns the client to its defaults: DAV mode on, calendar and session fields emptied, the
     * DAV: and CalDAV namespaces added, text/calendar content type and version 2.0 restored, and
     * the start byte set to 0.
     */
    @Override
    public void reset() {
        super.reset();
        super.setDavMode(true);
        this.clearFields();
        this.resetAll();
        namespaceRegistry = new NamespaceRegistry();
        addNamespace("D", "DAV:");
        addNamespace("C", "urn:ietf:params:xml:ns:caldav");

        this.sessionCount = 0;
        this.retryCount = 0;
        this.timeoutSeconds = 0;
        this.authUser = "";
        this.authPassword = "";
        this.proxyUser = "";
        this.proxyPassword = "";
        this.contentType = "text/calendar";
        this.version = "2.0";
        this.productId = "/n software TelteTix CALDAV/S Component - www.nsoftware.com";
        this.expandRecurringEvents = false;
        // The builder is created once and afterwards only cleared, so repeated resets reuse one
        // instance.
        if (this.writer == null) {
            this.writer = new TextBuilder();
        }
        this.writer.clear();
        super.setStartByte(0L);
    }

    /**
     * Empties the request, response and URL state and the server identity strings; resetAll calls
     * it as its last step.
     */
    private void clearFields() {
        this.requestData = "";
        this.url = "";
        this.responseData = "";
        this.pendingPath = "";
        this.unknownHeaders = new Vector();
        this.serverProductId = "";
        this.serverVersion = "";
    }

    /**
     * Empties the calendar property strings, replaces the recurrence, attachments and time zone
     * with new empty objects, and zeroes the three integer fields before calling clearFields.
     */
    private void resetAll() {
        this.serverProductId = "";
        this.serverVersion = "";

        this.lastValue = "";
        this.unknownHeaders = new Vector();
        this.attachments = new Vector();
        this.timeZoneComponent = new TimeZoneComponent();
        this.version = "2.0";
        this.serverProductId = "";
        this.attendee = "";
        this.categories = "";
        this.classification = "";
        this.completed = "";
        this.created = "";
        this.description = "";
        this.dueDate = "";
        this.dtEnd = "";
        this.lastModified = "";
        this.location = "";
        this.organizer = "";
        this.recurrence = new Recurrence();

        this.dtStart = "";
        this.status = "";
        this.summary = "";
        this.dtStamp = "";
        this.transp = "";
        this.uid = "";
        this.duration = "";
        this.componentType = 0;
        this.sequence = 0;
        this.priority = 0;
        this.clearFields();
    }

    /**
     * Scans all namespace entries and keeps the last one whose URI is DAV: and whose prefix is
     * neither empty nor D. For example, entries (DAV:, x) then (DAV:, D) give "x:", while a lone
     * (DAV:, D) leaves the default "D:".
     */
    @Override
    protected String getDavPrefix() {
        String prefix = "D:";
        for (int index = 0; index < this.namespaces.size(); index++) {
            NamespaceEntry entry = (NamespaceEntry) this.namespaces.get(index);
            prefix = entry.getUri().equals("DAV:") && entry.getPrefix().length() > 0 && !entry.getPrefix().equals("D") ? ((NamespaceEntry) this.namespaces.get(index)).getPrefix() + ":" : prefix;
        }
        return prefix;
    }

    /**
     * Adds a DAV: entry with prefix D and a CalDAV entry with prefix C only when no entry with
     * that URI exists yet, so repeated calls add nothing after the first.
     */
    @Override
    protected void ensureNamespaces() {
        boolean davFound = false;
        boolean caldavFound = false;
        for (int index = 0; index < this.namespaces.size(); index++) {
            NamespaceEntry entry = (NamespaceEntry) this.namespaces.get(index);
            if ("DAV:".equals(entry.getUri())) {
                davFound = true;
            }
            if ("urn:ietf:params:xml:ns:caldav".equals(entry.getUri())) {
                caldavFound = true;
            }
        }
        if (!davFound) {
            this.namespaces.add(new NamespaceEntry("DAV:", "D"));
        }
        if (!caldavFound) {
            this.namespaces.add(new NamespaceEntry("urn:ietf:params:xml:ns:caldav", "C"));
        }
    }

    /**
     * Writes BEGIN:VCALENDAR, PRODID and VERSION, then METHOD:REQUEST when requestMethod is true,
     * then the time zone block. It also sets the request content type to text/calendar. A null
     * recurrence is replaced here, so a later writeComponent can read it.
     */
    private void writeCalendarHeader(TextBuilder writer, boolean requestMethod) {
        if (this.recurrence == null) {
            this.recurrence = new Recurrence();
        }
        super.setContentType("text/calendar");
        writeProperty(writer, "BEGIN", "VCALENDAR");
        writeProperty(writer, "PRODID", this.getProductId());
        writeProperty(writer, "VERSION", this.version);
        if (requestMethod) {
            writeProperty(writer, "METHOD", "REQUEST");
        }
        if (this.timeZoneComponent != null) {
            writer.append(this.timeZoneComponent.toText());
        }
    }

    /**
     * Writes one BEGIN/END block from the current field values in a fixed property order. Empty
     * string fields are skipped, while PRIORITY and SEQUENCE always appear. Attachment
     * sub-components follow the standard properties, then each custom property with its
     * parameters.
     */
    private void writeComponent(TextBuilder writer) {
        String componentName = "";
        switch (getComponentType()) {
            case 0:
                componentName = "VEVENT";
                break;
            case 1:
                componentName = "VTODO";
                break;
            case 2:
                componentName = "VJOURNAL";
                break;
            case 3:
                // The exception is thrown before BEGIN is appended, so the builder keeps only what
                // earlier calls wrote.
                throw new NativeIpException(222, "You cannot Put VFREEBUSY events.");
            default:
                componentName = "VEVENT";
                break;
        }
        writeProperty(writer, "BEGIN", componentName);
        writeProperty(writer, "UID", this.getUid());
        writeProperty(writer, "DTSTAMP", this.getDtStamp());
        writeProperty(writer, "DTSTART", this.getDtStart());
        // The attendee text may hold several comma-separated values, and each one becomes its own
        // ATTENDEE line.
        writeMultiProperty(writer, "ATTENDEE", this.getAttendee());
        writeProperty(writer, "CATEGORIES", this.getCategories());
        writeProperty(writer, "CLASS", this.getClassification());
        writeProperty(writer, "COMPLETED", this.getCompleted());
        writeProperty(writer, "CREATED", this.getCreated());
        writeProperty(writer, "DESCRIPTION", this.getDescription());
        writeProperty(writer, "DURATION", this.getDuration());
        writeProperty(writer, "DUE", this.getDueDate());
        writeProperty(writer, "DTEND", this.getDtEnd());
        writeProperty(writer, "LAST-MODIFIED", this.getLastModified());
        writeProperty(writer, "LOCATION", this.getLocation());
        writeProperty(writer, "ORGANIZER", this.getOrganizer());
        writeIntProperty(writer, "PRIORITY", this.getPriority());
        writeProperty(writer, "RDATE", this.recurrence.getRecurrenceDates());
        // EXDATE values are paired, position by position, with the comma-separated attribute list
        // set through RecurrenceExceptionDatesAttrs.
        writeMultiPropertyWithParams(writer, "EXDATE", this.recurrence.getExceptionDates(), this.recurrence.getExceptionDatesAttrs());
        writeProperty(writer, "EXRULE", this.recurrence.getExceptionRule());
        writeProperty(writer, "RECURRENCE-ID", this.recurrence.getRecurrenceId());
        writeProperty(writer, "RRULE", this.recurrence.getRecurrenceRule());
        writeIntProperty(writer, "SEQUENCE", this.getSequence());
        writeProperty(writer, "STATUS", this.getStatus());
        writeProperty(writer, "SUMMARY", this.getSummary());
        writeProperty(writer, "TRANSP", this.getTransp());
        writeProperty(writer, "URL", this.url);
        // Null lists are replaced with empty ones so that the loops below can run.
        if (this.attachments == null) {
            this.attachments = new Vector();
        }
        if (this.extraProperties == null) {
            this.extraProperties = new Vector();
        }
        for (int index = 0; index < this.attachments.size(); index++) {
            writer.append(((CalendarSubComponent) this.attachments.elementAt(index)).toText());
        }
        for (int index = 0; index < this.extraProperties.size(); index++) {
            CustomProperty property = (CustomProperty) this.extraProperties.elementAt(index);
            writePropertyWithParams(writer, property.getName(), property.getValue(), property.getParameters());
        }
        writeProperty(writer, "END", componentName);
    }

    private void writeCalendarFooter(TextBuilder writer) {
        writeProperty(writer, "END", "VCALENDAR");
    }

    private void writeMultiProperty(TextBuilder writer, String propertyName, String propertyData) {
        this.writeMultiPropertyWithParams(writer, propertyName, propertyData, "");
    }

    // Writes one property line per comma-separated value, pairing each value
    // with the matching entry of the comma-separated parameter list.
    private void writeMultiPropertyWithParams(TextBuilder out, String propertyName, String propertyData, String params) {
        // Worked example: data "a,b" with params "x,y" writes NAME;x:a and then NAME;y:b. With
        // params "x" alone, the lines are NAME;x:a and NAME:b, because the parameter list runs
        // out. Null or empty data writes nothing.
        if (propertyData != null && propertyData.length() > 0) {
            String data = propertyData;
            String datas = "";
            String paramValue = params;
            String paramValues = "";
            int semicolonPosition;
            do {
                String semicolon = ";";
                semicolonPosition = data.indexOf(",");
                // A comma at index 0 is not taken as a separator: the remaining text is written as
                // one value and the loop stops.
                if (semicolonPosition > 0) {
                    datas = data.substring(semicolonPosition + semicolon.length());
                    data = data.substring(0, semicolonPosition);
                    int paramPosition = paramValue.indexOf(",");
                    if (paramPosition >= 0) {
                        paramValues = paramValue.substring(paramPosition + semicolon.length());
                        paramValue = paramValue.substring(0, paramPosition);
                    } else {
                        paramValues = "";
                    }
                } else {
                    datas = "";
                    paramValues = "";
                }
                writePropertyWithParams(out, propertyName, data, paramValue);
                // After a trailing comma the next pass gets empty data, and writing empty data
                // adds nothing.
                paramValue = paramValues;
                data = datas;
            } while (semicolonPosition > 0);
        }
    }

    /**
     * Integer values are always emitted, since "" + 0 yields "0", never an empty string.
     */
    static void writeIntProperty(TextBuilder writer, String propertyName, int propertyValue) {
        writeIntPropertyWithParams(writer, propertyName, propertyValue, "");
    }

    static void writeProperty(TextBuilder writer, String propertyName, String propertyData) {
        writePropertyWithParams(writer, propertyName, propertyData, "");
    }

    static void writeIntPropertyWithParams(TextBuilder writer, String propertyName, int propertyValue, String parameters) {
        writePropertyWithParams(writer, propertyName, "" + propertyValue, parameters);
    }

    /**
     * Emits NAME, then ;params when present, then :value and CRLF. For example, ("SUMMARY",
     * "Lunch", "") gives "SUMMARY:Lunch\r\n". A null or empty value writes nothing. parameters
     * must not be null, because its length is read.
     */
    static void writePropertyWithParams(TextBuilder writer, String propertyName, String propertyData, String parameters) {
        if (propertyData != null && propertyData.length() > 0) {
            writer.append(propertyName);
            if (parameters.length() > 0) {
                writer.append(";" + parameters);
            }
            writer.append(":" + propertyData + "\r\n");
        }
    }

    /**
     * Handles this class's config names and passes any other name to the base class. Names with a
     * get and a set form read or replace one field. StartCalendar, BuildEvent and EndCalendar act
     * only on a get, and of these only EndCalendar returns text.
     */
    @Override
    protected String handleConfig(ConfigEntry config) throws NativeIpException {
        String configurationString = "FullRequest";
        String returnValue = "";
        String fullResponseKey = "FullResponse";
        if (config.isNamed(configurationString)) {
            // The full request is the stored request headers followed directly by the body text,
            // with no separator added here.
            returnValue = Utils.safeText(requestHeaders)
                    + Utils.safeText(requestBody.getText());
        } else if (config.isNamed(fullResponseKey)) {
            // Rebuilds the raw response as the status line, CRLF, the headers, CRLF, and then the
            // body.
            returnValue = super.getStatusLine()
                    + "\r\n"
                    + super.getTransferredHeaders()
                    + "\r\n" + Utils.safeText(super.getTransferredData());
        } else if (config.isNamed("Version")) {
            if (config.isGet()) {
                returnValue = this.version;
            } else {
                this.version = config.getValue();
            }
        } else if (config.isNamed("ServerVersion")) {
            if (config.isGet()) {
                returnValue = this.serverVersion;
            } else {
                this.serverVersion = config.getValue();
            }
        } else if (config.isNamed("ProductId")) {
            if (config.isGet()) {
                returnValue = this.productId;
            } else {
                this.productId = config.getValue();
            }
        } else if (config.isNamed("ServerProductId")) {
            if (config.isGet()) {
                returnValue = this.serverProductId;
            } else {
                this.serverProductId = config.getValue();
            }
        } else if (config.isNamed("DebugTrace")) {
            if (config.isGet()) {
                returnValue = debugTrace ? "True" : "False";
            } else {
                debugTrace = config.getBooleanValue();
            }
        } else if (config.isNamed("AuthScheme")) {
            if (config.isGet()) {
                returnValue = "" + super.getAuthScheme();
            } else {
                super.setAuthScheme(config.getIntValue());
            }
        } else if (config.isNamed("ExpandRecurringEvents")) {
            if (config.isGet()) {
                returnValue = expandRecurringEvents ? "True" : "False";
            } else {
                this.expandRecurringEvents = config.getBooleanValue();
            }
        } else if (config.isNamed("DueDate")) {
            if (config.isGet()) {
                returnValue = this.getDueDate();
            } else {
                this.setDueDate(config.getValue());
            }
        } else if (config.isNamed("StartCalendar")) {
            if (config.isGet()) {
                // The builder is cleared first, so text left over from an earlier unfinished
                // calendar is discarded.
                this.writer.clear();
                this.writeCalendarHeader(this.writer, false);
            }
        } else if (config.isNamed("BuildEvent")) {
            if (config.isGet()) {
                // Appends one component from the current fields. For example, StartCalendar, two
                // BuildEvent calls and EndCalendar produce one VCALENDAR that holds two
                // components.
                this.writeComponent(this.writer);
            }
        } else if (config.isNamed("EndCalendar")) {
            if (config.isGet()) {
                // Returns all the accumulated text but leaves the builder filled; only the next
                // StartCalendar or reset clears it.
                this.writeCalendarFooter(this.writer);
                returnValue = this.writer.getText();
            }
        } else if (config.isNamed("RecurrenceExceptionDatesAttrs")) {
            if (config.isGet()) {
                returnValue = this.recurrence.getExceptionDatesAttrs();
            } else {
                this.recurrence.setExceptionDatesAttrs(config.getValue());
            }
        } else {
            returnValue = super.handleConfig(config);
        }
        return returnValue;
    }

    /**
     * Toggled and reported as "True" or "False" through the DebugTrace config entry.
     */
    boolean debugTrace;

    /**
     * Protected, and passes null for both base constructor arguments.
     */
    protected CalDavClient() {
        super(null, null);
    }

}
