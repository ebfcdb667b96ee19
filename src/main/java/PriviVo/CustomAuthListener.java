/*
 * Authentication callbacks. accept and response are arrays the handler fills in to answer the host
 * key check and keyboard-interactive prompts.
 */
package PriviVo;

/**
 * Authentication events of SshClient.
 */
public interface CustomAuthListener {
    void fireSSHCustomAuth(String[] packet);

    void fireSSHServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, boolean[] accept);

    void fireSSHStatus(String message);

    void fireSSHKeyboardInteractive(String name, String instructions, String prompt, String[] response, boolean echoResponse);
}
