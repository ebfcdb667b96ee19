/*
 * Refuses every SPNEGO/Kerberos token request. getKerberosToken ignores its credential and
 * configuration arguments, appends the refusal message and CRLF to ContentSB when one is given,
 * and then always throws NativeIpException with code 0, never returning a token.
 */
package ObnoLin;

class SpnegoTokenStub {

    public static byte[] getKerberosToken(String JAASLoginContext,
                                          String UserName,
                                          String Password,
                                          String ServicePrincipal,
                                          String GSSMechanism,
                                          String KerbMainConfig,
                                          String KerbLoginConfig,
                                          boolean Challenge,
                                          StringBuffer ContentSB) {
        if (ContentSB != null) {
            ContentSB.append("Do not support get SPNEGO/Kerberos authentication token.").append("\r\n");
        }

        throw new NativeIpException(0, "Do not support get SPNEGO/Kerberos authentication token.");
    }
}
