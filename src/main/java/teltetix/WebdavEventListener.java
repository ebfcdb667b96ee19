package teltetix;

import java.util.EventListener;

/**
 * Single listener set through addWebdavEventListener. A Throwable from any callback except error
 * is reported through error. The redirect callback may change accept.
 */
public interface WebdavEventListener extends EventListener
{
	public void connected(WebdavConnectedEvent e);

	public void connectionStatus(WebdavConnectionStatusEvent e);

	public void dirList(WebdavDirListEvent e);

	public void disconnected(WebdavDisconnectedEvent e);

	public void endTransfer(WebdavEndTransferEvent e);

	public void error(WebdavErrorEvent e);

	public void header(WebdavHeaderEvent e);

	public void redirect(WebdavRedirectEvent e);

	public void resourceProperties(WebdavResourcePropertiesEvent e);

	public void setCookie(WebdavSetCookieEvent e);

	public void startTransfer(WebdavStartTransferEvent e);

	public void status(WebdavStatusEvent e);

	public void transfer(WebdavTransferEvent e);

}
