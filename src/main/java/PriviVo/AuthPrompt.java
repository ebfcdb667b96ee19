package PriviVo;

/**
 * One prompt of keyboard-interactive authentication and whether the answer is echoed.
 */
public class AuthPrompt {
    private final String prompt;
    private final boolean echo;

    public AuthPrompt(String prompt, boolean echo) {
        this.prompt = (prompt == null) ? "" : prompt;
        this.echo = echo;
    }

    public String getPrompt() {
        return prompt;
    }

    public boolean isEcho() {
        return echo;
    }
}
