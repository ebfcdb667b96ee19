/*
 * Callbacks for Webdavs, one per event type, each taking its own event object. Webdavs holds one
 * implementation at a time and calls error when any other callback throws. A throw from error
 * itself goes only to the engine. The accept value left on redirect and SSLServerAuthentication
 * events is copied back.
 */
package elvovo;

import java.util.EventListener;

public interface WebdavsEventListener extends EventListener
{
	public void connected(WebdavsConnectedEvent e);

	public void connectionStatus(WebdavsConnectionStatusEvent e);

	public void dirList(WebdavsDirListEvent e);

	public void disconnected(WebdavsDisconnectedEvent e);

	public void endTransfer(WebdavsEndTransferEvent e);

	public void error(WebdavsErrorEvent e);

	public void header(WebdavsHeaderEvent e);

	public void redirect(WebdavsRedirectEvent e);

	public void resourceProperties(WebdavsResourcePropertiesEvent e);

	public void setCookie(WebdavsSetCookieEvent e);

	public void SSLServerAuthentication(WebdavsSSLServerAuthenticationEvent e);

	public void SSLStatus(WebdavsSSLStatusEvent e);

	public void startTransfer(WebdavsStartTransferEvent e);

	public void status(WebdavsStatusEvent e);

	public void transfer(WebdavsTransferEvent e);

}
