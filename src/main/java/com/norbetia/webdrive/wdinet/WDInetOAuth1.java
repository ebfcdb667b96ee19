/*
 * Performs the request-token step of an OAuth 1 exchange over an Https engine it owns.
 * fetchRequestToken POSTs to requestTokenURL and pulls oauth_token and oauth_token_secret out of
 * the &-separated reply into one-element arrays supplied by the caller. setAuthorization passes an
 * authorization value to the same engine beforehand. The class also answers WDInet's
 * protocol-detail hooks (configuration lookup, status line, parsed headers) from that engine and
 * routes certificate authentication to WDInet's shared handler. Other engine events are ignored
 * apart from a redirect log line.
 */
package com.norbetia.webdrive.wdinet;

import android.util.Log;

import elvovo.Header;
import elvovo.HeaderList;
import elvovo.Https;
import elvovo.HttpsConnectedEvent;
import elvovo.HttpsConnectionStatusEvent;
import elvovo.HttpsDisconnectedEvent;
import elvovo.HttpsEndTransferEvent;
import elvovo.HttpsErrorEvent;
import elvovo.HttpsEventListener;
import elvovo.HttpsHeaderEvent;
import elvovo.HttpsRedirectEvent;
import elvovo.HttpsSSLServerAuthenticationEvent;
import elvovo.HttpsSSLStatusEvent;
import elvovo.HttpsSetCookieEvent;
import elvovo.HttpsStartTransferEvent;
import elvovo.HttpsStatusEvent;
import elvovo.HttpsTransferEvent;
import elvovo.ElvoVoException;

import java.util.TooManyListenersException;

public class WDInetOAuth1 extends WDInet implements HttpsEventListener {
    public Https engine;
    /**
     * Must be set before fetchRequestToken; the POST goes to this URL exactly as stored.
     */
    public String requestTokenURL;

    public WDInetOAuth1() {
        // Registration and the cipher-suite setting share one try block, so a registration failure
        // also skips the config call. Either failure prints its trace and construction continues.
        engine = new Https("315347395641315355425241454E5450424A4443343932340000000000000000000000000000000052315459554B324300003354584B504D3253473752340000");
        try {
            engine.addHttpsEventListener(this);
            engine.config("SSLPreferEnabledCipherSuites=true");
        } catch (TooManyListenersException e) {
            e.printStackTrace();
        } catch (ElvoVoException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns WD_SUCCESS only when both the POST and the parsing complete; an exception in either
     * stage yields WD_E_INET_OAUTH1_FETCHREQUESTTOKEN. The output arrays act as out-parameters: a
     * key missing from the reply leaves its slot unchanged.
     */
    public WD_RETCODE fetchRequestToken(String[] accessToken, String[] accessTokenSecret) {
        Exception exc = null;
        WD_RETCODE rc = WD_RETCODE.WD_SUCCESS;

        try {
            try {
                engine.post(requestTokenURL);
            } catch (Exception e) {
                Log.e("OAUTH1", String.format("Exception during POST:%s, Exception: %s", requestTokenURL, e.toString()));
                rc = WD_RETCODE.WD_E_INET_OAUTH1_FETCHREQUESTTOKEN;
            }

            // Runs whether or not the POST succeeded, so protocol details of a failed request are
            // dumped as well.
            inetDumpProtocolSpecifics();

            if(rc == WD_RETCODE.WD_SUCCESS) {
                // Parse response
                String[] result = new String(engine.getTransferredData()).split("&");
                // Example: "oauth_token=abc&oauth_token_secret=xyz&oauth_callback_confirmed=true"
                // splits into three pairs. The first sets accessToken[0] to "abc", the second sets
                // accessTokenSecret[0] to "xyz", and the third matches neither key.
                for(int i=0; i < result.length; i++) {
                    String val = result[i];
                    // The secret test must come first because "oauth_token" is a substring of
                    // "oauth_token_secret"; in the reverse order the secret would be stored in
                    // accessToken. A repeated key overwrites the earlier value.
                    if(val.contains("oauth_token_secret")) {
                        // The value is everything after the first "=". A pair with no "=" gives
                        // indexOf -1, so the whole pair is stored.
                        accessTokenSecret[0] = val.substring(val.indexOf("=")+1);
                    } else if (val.contains("oauth_token")) {
                        accessToken[0] = val.substring(val.indexOf("=")+1);
                    }
                }
                WDLogMsgInfo("%s RequestToken fetched", strInetLogPrefix);
            }
        } catch (Exception e) {
            // Catches failures outside the POST call itself, such as in the dump, the parsing or
            // writing to an empty output array, and reports the same error code as a failed POST.
            exc = e;
            WDLogMsgError("%s Connection Error: %s", strInetLogPrefix, exc.toString());
            rc = WD_RETCODE.WD_E_INET_OAUTH1_FETCHREQUESTTOKEN;
        }

        return rc;
    }

    public void setAuthorization(String authz) {
        try {
            // A rejected value is printed and swallowed, so the caller gets no signal of the
            // failure.
            engine.setAuthorization(authz);
        } catch (ElvoVoException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String inetGetConfigEx(String configurationString) {
        // The empty string is also what callers get when the engine rejects the configuration
        // query.
        String res = "";
        try {
            res = engine.config(configurationString);
        } catch (ElvoVoException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String inetGetStatusLineEx() {
        return engine.getStatusLine();
    }

    @Override
    public void inetGetParsedHeadersEx() {
        HeaderList headers = engine.getParsedHeaders();

        // Each parsed header goes to the debug log as "prefix field: value", in the order the
        // engine returns them.
        for(int i=0; i < headers.size(); i++) {
            Header h = headers.get(i);

            WDLogMsgDebug("%s %s: %s", strInetLogPrefix, h.getField(), h.getValue());
        }
    }

    @Override
    public void SSLServerAuthentication(HttpsSSLServerAuthenticationEvent httpsSSLServerAuthenticationEvent) {
        // The one-element array lets WDInet's handler see the library's verdict and change it; the
        // result is then written back into the event.
        boolean[] bAccept = {httpsSSLServerAuthenticationEvent.accept};
        super.onSSLServerAuthentication(httpsSSLServerAuthenticationEvent.certEncoded, httpsSSLServerAuthenticationEvent.certSubject, httpsSSLServerAuthenticationEvent.certIssuer, httpsSSLServerAuthenticationEvent.status, bAccept);
        httpsSSLServerAuthenticationEvent.accept = bAccept[0];
    }

    @Override
    public void SSLStatus(HttpsSSLStatusEvent httpsSSLStatusEvent) {

    }

    @Override
    public void connected(HttpsConnectedEvent httpsConnectedEvent) {

    }

    @Override
    public void connectionStatus(HttpsConnectionStatusEvent httpsConnectionStatusEvent) {

    }

    @Override
    public void disconnected(HttpsDisconnectedEvent httpsDisconnectedEvent) {

    }

    @Override
    public void endTransfer(HttpsEndTransferEvent httpsEndTransferEvent) {

    }

    @Override
    public void error(HttpsErrorEvent httpsErrorEvent) {

    }

    @Override
    public void header(HttpsHeaderEvent httpsHeaderEvent) {

    }

    @Override
    public void redirect(HttpsRedirectEvent httpsRedirectEvent) {
        // Logs the target only; the redirect's accept flag keeps the library's value.
        Log.d("REDIR", httpsRedirectEvent.location);
    }

    @Override
    public void setCookie(HttpsSetCookieEvent httpsSetCookieEvent) {

    }

    @Override
    public void startTransfer(HttpsStartTransferEvent httpsStartTransferEvent) {

    }

    @Override
    public void status(HttpsStatusEvent httpsStatusEvent) {

    }

    @Override
    public void transfer(HttpsTransferEvent httpsTransferEvent) {

    }
}
