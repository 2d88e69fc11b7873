/*
 * Stand-in for the camera's firmware-upgrade endpoint (the TCP service on the camera that takes an
 * upgrade file). It only checks what it receives and answers; nothing is written or flashed.
 */
package com.mingri.uvc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Wire format, per connection: the client sends two big-endian ints, the mask and the file size,
 * then the file bytes, and may shut down its output. The server answers 8 bytes, the mask it
 * received and a status (0 when the mask is the upgrade mask and exactly size bytes arrived,
 * non-zero otherwise), then closes the connection.
 *
 * Connections are served one after another on a background thread until close(). Start it from a
 * shell with: java com.mingri.uvc.UpgradeServer [port] (default 9500).
 */
public class UpgradeServer {

    private static final int DEFAULT_PORT = 9500;
    private static final int MASK_ID = -1429414653;

    private static final int STATUS_OK = 0;
    private static final int STATUS_BAD_MASK = 1;
    private static final int STATUS_BAD_SIZE = 2;

    /** Longest pause allowed while the file is coming in. */
    private static final int READ_TIMEOUT_MS = 60000;
    /** How long to wait for bytes beyond the announced size when the client keeps its output open. */
    private static final int EXTRA_WAIT_MS = 300;

    private final ServerSocket mServerSocket;
    private Thread mThread;
    private volatile Socket mClient;
    private volatile boolean mClosed;

    /** Binds to port on all interfaces; 0 picks a free port (see getPort()). */
    public UpgradeServer(int port) throws IOException {
        mServerSocket = new ServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(port));
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    /** Starts serving on a background thread. */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "UpgradeServer");
        mThread.setDaemon(true);
        mThread.start();
    }

    /** Stops accepting, drops a connection in progress and waits briefly for the thread to end. */
    public void close() {
        mClosed = true;
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // already closed
        }
        Socket client = mClient;
        if (client != null) {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
        Thread thread;
        synchronized (this) {
            thread = mThread;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void serve() {
        while (!mClosed) {
            try {
                Socket client = mServerSocket.accept();
                mClient = client;
                try {
                    handle(client);
                } catch (IOException e) {
                    if (!mClosed) {
                        System.out.println("UpgradeServer: connection failed: " + e);
                    }
                } finally {
                    mClient = null;
                    try {
                        client.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            } catch (IOException e) {
                if (!mClosed) {
                    System.out.println("UpgradeServer: accept failed: " + e);
                }
                return;
            }
        }
    }

    private void handle(Socket client) throws IOException {
        client.setSoTimeout(READ_TIMEOUT_MS);
        DataInputStream in = new DataInputStream(client.getInputStream());
        int mask;
        int size;
        try {
            mask = in.readInt();
            size = in.readInt();
        } catch (IOException e) {
            // No complete header: close without an answer.
            System.out.println("UpgradeServer: incomplete header");
            return;
        }

        long count = readBody(client, in, size);

        int status;
        if (mask != MASK_ID) {
            status = STATUS_BAD_MASK;
        } else if (count != size) {
            status = STATUS_BAD_SIZE;
        } else {
            status = STATUS_OK;
        }
        System.out.println("UpgradeServer: mask " + mask + ", size " + size + ", received " + count
                + " bytes, status " + status);

        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        out.writeInt(mask);
        out.writeInt(status);
        out.flush();
        client.shutdownOutput();
    }

    /**
     * Reads the file and returns how many bytes came. Reads the announced size, then takes any
     * further bytes until end of stream, or until the client has been quiet for EXTRA_WAIT_MS (a
     * client that waits for the answer without shutting down its output).
     */
    private long readBody(Socket client, InputStream in, int size) throws IOException {
        byte[] buf = new byte[8192];
        long count = 0;
        try {
            while (count < size) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, size - count));
                if (n < 0) {
                    return count;
                }
                count += n;
            }
            client.setSoTimeout(EXTRA_WAIT_MS);
            int n;
            while ((n = in.read(buf)) >= 0) {
                count += n;
            }
        } catch (SocketTimeoutException e) {
            // the client stopped sending and waits for the answer
        }
        return count;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        UpgradeServer server = new UpgradeServer(port);
        server.start();
        System.out.println("UpgradeServer: listening on port " + server.getPort());
        server.mThread.join();
    }
}
