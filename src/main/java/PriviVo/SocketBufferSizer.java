/*
 * Applies requested receive and send buffer sizes only when they are above 2048. For example, 1024
 * leaves the socket's existing size unchanged, while 65536 is passed on to the socket.
 */
package PriviVo;

import java.net.Socket;
import java.net.SocketException;

class SocketBufferSizer implements SocketConfigurator
{
	@Override
	public void setReceiveBufferSize(Socket socket, int size) throws SocketException {
		if(size > 2048){
			socket.setReceiveBufferSize(size);
		}
	}
	
	@Override
	public void setSendBufferSize(Socket socket, int size) throws SocketException{
		if(size > 2048){
			socket.setSendBufferSize(size);
		}
	}
	
}
