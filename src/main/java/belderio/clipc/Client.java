/*
 * Maintains one connection to a local socket server using two threads. start() launches IPCClient,
 * which connects, performs a handshake with the callback's verification bytes, then reads frames
 * and hands each to the callback. After the handshake it starts Worker, which writes DataPackages
 * from a queue that send() and stop() fill under the queue's lock. The reader ends on a server
 * exit command or a socket failure; on failure it also pushes a marker that ends the worker.
 */
package belderio.clipc;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class Client {
    private static Client myself;

    public static Client Share() {
        if (myself == null) {
            myself = new Client();
        }
        return myself;
    }

    private Client() {
        isStopped = true;
    }

    /**
     * Set only once the server accepts the handshake; onDisconnected is raised only while it is
     * set.
     */
    private boolean isConnected;
    /**
     * Every path out of the reader thread resets this to null, which is what lets start() begin a
     * new session.
     */
    private IPCClient client;
    private ClientCallback processer;
    private LocalSocket socket;
    private DataInputStream sDis;
    private DataOutputStream sDos;
    private Worker worker;
    private boolean isStopped;

    public void setCallback(ClientCallback callback) {
        this.processer = callback;
    }

    public boolean isConnected() {
        return this.isConnected;
    }

    public void start() {
        if (client == null && processer != null) {
            client = new IPCClient();
            client.start();
            isStopped = false;
        }
    }

    /**
     * Clearing first makes the exit package the next one written, discarding anything not yet
     * sent; isStopped also ends a connect loop still retrying.
     */
    public void stop() {
        if (client != null && worker != null) {
            synchronized (worker.responses) {
                worker.responses.clear();
                worker.responses.add(DataPackage.CreateExitDataPackage());
                worker.responses.notifyAll();
            }
        }
        isStopped = true;
    }

    /**
     * Negative commands are refused, keeping the internal exit and socket-error commands out of
     * callers' reach; oversize params or no running worker also drop the package silently.
     */
    public void send(DataPackage dp) {
        if (worker != null && dp != null && dp.cmd >= 0) {
            if (dp.params == null || dp.params.length <= DataPackage.MAX_LENGTH) {
                synchronized (worker.responses) {
                    worker.responses.add(dp);
                    worker.responses.notifyAll();
                }
            }
        }
    }

    private class IPCClient extends Thread {
        @Override
        public void run() {
            if (processer == null) {
                client = null;
                return;
            }
            // More than MAX_LENGTH verification bytes fails the connection before any attempt is
            // made.
            byte[] vData = processer.onVerification();
            if (vData == null || vData.length > DataPackage.MAX_LENGTH) {
                processer.onError("verification illegal");
                client = null;
                return;
            }
            int tryCount = 0;
            // Sleeps 100 ms before each try and retries until stop(); from the 11th failure on,
            // onConnectFail is raised after every failed try.
            while (!isStopped) {
                try {
                    Thread.sleep(100);
                    socket = new LocalSocket();
                    socket.connect(new LocalSocketAddress("clipc"));
                    break;
                } catch (Exception ex) {
                }
                tryCount++;
                if (tryCount > 10 && processer != null) {
                    processer.onConnectFail();
                }
            }
            try {
                sDos = new DataOutputStream(socket.getOutputStream());
                // Handshake: a fixed int, the verification length and bytes; the reply int 1 means
                // rejected, any other value accepted.
                sDos.writeInt(774892375);
                sDos.writeInt(vData.length);
                sDos.write(vData);
                sDis = new DataInputStream(socket.getInputStream());
                int type = sDis.readInt();
                if (type == 1) {
                    processer.onError("client connection reject by server");
                    isStopped = true;
                    closeSocketAndReset();
                    return;
                }
                processer.onConnected();
                isConnected = true;
            } catch (Exception ex) {
                processer.onError("connection server error:" + ex.toString());
                isStopped = true;
                closeSocketAndReset();
                return;
            }

            // send() drops packages until this point, since worker is still null.
            Client.this.worker = new Worker();
            Client.this.worker.start();

            while (true) {
                try {
                    // A size of 0 or less is skipped with nothing more read. The callback gets the
                    // live stream, so whatever it reads is consumed before the next frame's size.
                    int sizeOfIS = sDis.readInt();
                    if (sizeOfIS > 0) {
                        DataPackage dp = DataPackage.Parse(sDis);
                        if (dp.cmd == DataPackage.CMD_EXIT) {
                            socket.close();
                            client = null;
                            if (processer != null) {
                                processer.onDisconnected();
                            }
                            isConnected = false;
                            return;
                        }
                        if (processer != null) {
                            processer.onRequest(dp, sDis);
                        }
                    }
                } catch (Exception ex) {
                    // Any read failure, including the stream ending, closes the socket and queues
                    // a socket-error marker so the worker exits without writing.
                    try {
                        socket.shutdownInput();
                        socket.shutdownOutput();
                        socket.close();
                    } catch (Exception ex1) {
                    }
                    client = null;
                    if (processer != null && isConnected) {
                        processer.onDisconnected();
                    }
                    isConnected = false;
                    notifySocketError();
                    break;
                }
            }
        }

        private void closeSocketAndReset() {
            try {
                socket.close();
            } catch (Exception ex) {
            }
            client = null;
        }

        private void notifySocketError() {
            if (worker != null) {
                synchronized (worker.responses) {
                    worker.responses.add(DataPackage.Create(DataPackage.CMD_SOCKET_ERROR));
                    worker.responses.notifyAll();
                }
            }
        }
    }

    private class Worker extends Thread {
        private ArrayList<DataPackage> responses = new ArrayList<>();

        @Override
        public void run() {
            while (true) {
                try {
                    DataPackage dp = null;
                    synchronized (responses) {
                        // continue re-runs the emptiness check after every wake-up instead of
                        // assuming an item arrived.
                        if (responses.isEmpty()) {
                            responses.wait();
                            continue;
                        }
                        dp = responses.remove(0);
                    }
                    // The marker is never written; the reader has already closed the socket.
                    if (dp.cmd == DataPackage.CMD_SOCKET_ERROR) {
                        break;
                    }
                    if (dp.cmd == DataPackage.CMD_EXIT) {
                        dp.send(sDos);
                        break;
                    }
                    dp.send(sDos);
                } catch (Exception ex) {
                    try {
                        socket.shutdownInput();
                        socket.shutdownOutput();
                        socket.close();
                    } catch (Exception ex1) {
                    }
                    if (processer != null) {
                        processer.onError("client lost server");
                        if (isConnected) {
                            processer.onDisconnected();
                        }
                        isConnected = false;
                    }
                    break;
                }
            }
            // Later send() calls drop their packages until a new session creates a worker.
            worker = null;
        }
    }

}
