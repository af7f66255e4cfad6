/*
 * Runs a one-client IPC server on an Android local socket, passing incoming packages to a callback
 * and writing replies from a separate worker thread. StartServer starts at most one accept-loop
 * thread, which binds the socket name and checks a handshake: an identifier int, then a
 * length-prefixed parameter block that the callback approves, answered with 0 or 1. It then reads
 * packages until a disconnect package or a read error arrives. Replies queue in a list shared with
 * the worker, which writes them in order and closes the socket when it takes a disconnect or
 * socket-error marker. State sits in static fields.
 */
package belderio.clipc;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class Server
{
	/**
	 * Must be the client's first int; on a mismatch the socket is closed with no reply.
	 */
	protected static final int IDENT = 0x2e2feb57;// Communication identification
	protected static final String NAME = "clipc";// Local socket name

	private static ServerCallback proc;
	private static IPCServer server;

	public static void StartServer(ServerCallback processer)
	{
		// A second call while a server exists does nothing, even with a different callback.
		if (server == null)
		{
			if (processer == null)
				throw new RuntimeException("ServerCallback can not be null");
			proc = processer;
			server = new IPCServer();
			server.run = true;
			server.start();
		}
	}

	public static void Send(DataPackage dp)
	{
		// Drops the package before the first connection, for negative cmd values (used internally
		// as markers), or for params over 0x200000 bytes.
		if (server == null || server.worker == null || dp == null || dp.cmd < 0
				|| (dp.params != null && dp.params.length > 0x200000))
		{
			return;
		}
		synchronized (server.worker.responses)
		{
			server.worker.responses.add(dp);
			server.worker.responses.notifyAll();
		}
	}

	public static boolean IsConnected()
	{
		return server != null ? server.isConnected : false;
	}

	private static class Worker extends Thread
	{
		private ArrayList<DataPackage> responses = new ArrayList<DataPackage>();

		@Override
		public void run()
		{
			try
			{
				while (true)
				{
					DataPackage rsp;
					synchronized (responses)
					{
						if (responses.isEmpty())
						{
							// Looping back after the wait re-checks the queue, so a wakeup with
							// nothing queued just waits again.
							responses.wait();
							continue;
						}
						rsp = responses.remove(0);
					}
					// Queued by notifySocketError after the reader has already closed the socket,
					// so nothing is written.
					if (rsp.cmd == -10001)// socket error
						break;
					else if (rsp.cmd == -10000)// disconnect request
					{
						// The disconnect package is echoed to the client before teardown.
						rsp.send(server.sDos);
						break;
					}
					else
					{
						rsp.send(server.sDos);
					}
				}
			}
			catch (Exception e)
			{}

			try
			{
				server.socket.shutdownInput();
				server.socket.shutdownOutput();
				server.socket.close();
			}
			catch (Exception e)
			{}
			// The reader sets isConnected false before queuing the error marker, so onDisconnected
			// fires once.
			if (proc != null && server.isConnected)
				proc.onDisconnected();
			server.isConnected = false;
		}
	};

	private static class IPCServer extends Thread
	{
		private volatile boolean run;
		private LocalSocket socket;
		private DataOutputStream sDos;
		private Worker worker;
		private boolean isConnected;

		@Override
		public void run()
		{
			while (run)
			{
				LocalServerSocket serverSocket = null;
				try
				{
					serverSocket = new LocalServerSocket(NAME);
					LocalSocket socket = serverSocket.accept();
					DataInputStream sDis = new DataInputStream(socket.getInputStream());
					DataOutputStream sDos = new DataOutputStream(socket.getOutputStream());

					if (sDis.readInt() != IDENT)
					{
						socket.close();
						continue;
					}

					int length = sDis.readInt();
					// A length outside 0 to 0x200000 gets status 1 and the socket is closed.
					if (length < 0 || length > 0x200000)
					{
						sDos.writeInt(1);
						socket.close();
						continue;
					}
					byte[] params = new byte[length];
					sDis.readFully(params);
					if (!proc.onConnected(params))
					{
						sDos.writeInt(1);
						socket.close();
						continue;
					}
					sDos.writeInt(0);

					// Freeing the name during a session keeps other clients from connecting; the
					// outer loop binds it again afterward.
					serverSocket.close();
					server.socket = socket;
					server.sDos = sDos;
					worker = new Worker();
					worker.start();
					server.isConnected = true;
					while (true)
					{
						try
						{
							int size = sDis.readInt();
							// Non-positive sizes skip the frame; otherwise Parse reads the body
							// itself.
							if (size <= 0)
								continue;
							DataPackage dp = DataPackage.Parse(sDis);
							if (dp.cmd == -10000)// disconnect request
							{
								synchronized (worker.responses)
								{
									// Dropping pending replies makes the disconnect echo the next
									// write, and the worker stops after it.
									worker.responses.clear();
									worker.responses.add(dp);
									worker.responses.notifyAll();
								}
								break;
							}
							proc.onRequest(dp);
						}
						catch (Exception e)
						{
							try
							{
								server.socket.shutdownInput();
								server.socket.shutdownOutput();
								server.socket.close();
							}
							catch (Exception ex)
							{}
							if (proc != null && server.isConnected)
								proc.onDisconnected();
							server.isConnected = false;
							notifySocketError();
							break;
						}
					}
				}
				catch (Exception e)
				{
					if (proc != null)
						proc.onError(e.toString());
					// A name that could not be bound will not bind on the next turn either.
					if (serverSocket == null)
						run = false;
				}
				finally
				{
					try
					{
						if (serverSocket != null)
							serverSocket.close();
					}
					catch (Exception e)
					{}
				}
			}
		}

		/**
		 * Wakes the worker so it leaves its loop and runs its own teardown.
		 */
		private void notifySocketError()
		{
			synchronized (server.worker.responses)
			{
				server.worker.responses.add(DataPackage.Create(-10001));
				server.worker.responses.notifyAll();
			}
		}
	};
}
