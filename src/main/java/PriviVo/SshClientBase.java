/*
 * Declares no members; all behavior comes from SocketBufferSizer and SocketTuner.
 */
package PriviVo;

public class SshClientBase extends SocketBufferSizer implements SocketTuner {
}
