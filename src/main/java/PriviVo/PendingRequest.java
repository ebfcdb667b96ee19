/*
 * Holds at most one deferred call to its SshBase owner. Each queue method stores a state code and
 * that call's arguments; execute dispatches the matching send method and then sets state back to
 * 0, and isIdle reports state 0. Because all kinds share one state field, queuing twice before
 * execute keeps only the later request. The argument fields are shared between kinds, and execute
 * does not clear them.
 */
package PriviVo;

class PendingRequest {
    /**
     * 0 means idle; values 2 to 8 select the owner method that execute calls.
     */
    private int state;
    private SftpException exception;
    private String stringValue;
    private Object objValue2;
    private Object objValue1;
    private byte[] bytesValue;
    private String channel;
    private String user;
    private String command;
    private boolean[] signSettings;
    private SshBase owner;

    PendingRequest(SshBase owner) {
        this.owner = owner;
    }

    void queueDisconnect(SftpException exception) {
        this.state = 4;
        this.exception = exception;
    }

    void queueStringCommand(String value, SftpException exception) {
        this.state = 7;
        this.stringValue = value;
        this.exception = exception;
    }

    void queueReset(SftpException exception) {
        this.state = 5;
        this.exception = exception;
    }

    void queueBytesCommand(byte[] bytes, String channel, String user, String command, boolean[] signSettings) {
        this.state = 3;
        this.bytesValue = bytes;
        this.channel = channel;
        this.user = user;
        this.command = command;
        this.signSettings = signSettings;
    }

    void queueCommandString(String command) {
        this.state = 2;
        this.command = command;
    }

    void queueObjectCommand(SftpException exception, Object first, Object second) {
        this.state = 6;
        this.exception = exception;
        this.objValue1 = first;
        this.objValue2 = second;
    }

    void queueClear(SftpException exception) {
        this.state = 8;
        this.exception = exception;
        this.objValue1 = null;
        // Clearing both object slots drops references left by an earlier queueObjectCommand.
        this.objValue2 = null;
    }

    /**
     * A state with no case, including 0, calls nothing but still ends idle. For example,
     * queueReset(e) followed by execute() calls sendReset(e) and leaves isIdle true.
     */
    void execute() {
        switch (this.state) {
            case 2:
                this.owner.sendCommand(this.command);
                break;
            case 3:
                this.owner.sendBytes(this.bytesValue, this.channel, this.user, this.command, this.signSettings);
                break;
            case 4:
                this.owner.sendDisconnect(this.exception);
                break;
            case 5:
                this.owner.sendReset(this.exception);
                break;
            case 6:
                this.owner.sendObject(this.exception, this.objValue1, this.objValue2);
                break;
            case 7:
                this.owner.sendString(this.stringValue, this.exception);
                break;
            case 8:
                this.owner.sendClear(this.exception);
        }

        this.state = 0;
    }

    boolean isIdle() {
        return this.state == 0;
    }
}
