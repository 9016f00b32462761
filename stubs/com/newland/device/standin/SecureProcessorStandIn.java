// STAND-IN: plays the terminal's secure processor (K21) at the other end of DeviceConnection's link, for runs without the device.
package com.newland.device.standin;

import com.newland.device.Commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the terminal's secure processor (the K21 co-processor at the other end of
 * com.newland.device.DeviceConnection's link). It is not the real device: it listens on a loopback
 * socket, reads the frames DeviceConnection writes (STX | BCD length | command(2) | data | ETX | LRC)
 * and the one-byte control codes between them, and answers with PREPARED followed by a reply frame
 * STX | BCD length | command(2) | '/' | status | data | ETX | LRC. What the commands do is in
 * {@link StandInDevice}, which keeps the device's state.
 */
public class SecureProcessorStandIn {

    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte SEPARATOR = 0x2F;
    /** Status byte of a reply: the command was carried out. */
    public static final byte STATUS_OK = 0x00;
    /** Status byte of a reply: the device refuses the command (unknown code or not possible now). */
    public static final byte STATUS_REFUSED = 0x01;

    /** Answers one decoded command; returns the reply data, or throws Refused. */
    public interface Processor {
        byte[] process(byte[] code, byte[] data, Job job) throws Refused;
    }

    /** The device refuses a command; its reply carries STATUS_REFUSED and the reason as data. */
    public static class Refused extends Exception {
        public Refused(String reason) {
            super(reason);
        }
    }

    /** A command being carried out; a CANCEL from the host ends its waits. */
    public class Job {
        public volatile boolean cancelled;
        public final Connection connection;

        Job(Connection connection) {
            this.connection = connection;
        }

        /**
         * Waits until the condition holds, the time runs out or the host cancels.
         *
         * @return whether the condition holds
         */
        public boolean await(Condition condition, long millis) throws Refused {
            long end = System.currentTimeMillis() + millis;
            while (!condition.holds()) {
                if (cancelled) {
                    throw new Cancelled();
                }
                if (System.currentTimeMillis() >= end) {
                    return false;
                }
                sleep(20);
            }
            return true;
        }

        /** Sends an intermediate reply (data starting with 30 38) while the command goes on. */
        public void intermediate(byte[] code, byte[] data) throws IOException {
            byte[] withAck = new byte[data.length + 2];
            withAck[0] = 0x30;
            withAck[1] = 0x38;
            System.arraycopy(data, 0, withAck, 2, data.length);
            connection.send(frame(code, STATUS_OK, withAck));
            // gives the host's reader time to hand this reply on before the next one arrives
            sleep(50);
        }
    }

    public interface Condition {
        boolean holds();
    }

    static class Cancelled extends Refused {
        Cancelled() {
            super("cancelled");
        }
    }

    public final Processor processor;
    public ServerSocket server;
    public volatile Connection current;
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public volatile boolean running;
    /** Control codes and commands received, in order, for a run to inspect. */
    public final java.util.List<String> received = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    public SecureProcessorStandIn(Processor processor) {
        this.processor = processor;
    }

    /**
     * Starts listening on a free loopback port.
     *
     * @return the "host:port" value for the setting com.newland.device.DefaultTransport.LINK_PROPERTY
     */
    public String start() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        Socket s = server.accept();
                        Connection c = new Connection(s);
                        current = c;
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignore) {
        }
        Connection c = current;
        if (c != null) {
            c.close();
        }
        worker.shutdownNow();
    }

    /** One host connection: reads frames and control codes, answers them. */
    public class Connection extends Thread {
        public final Socket socket;
        public final InputStream in;
        public final OutputStream out;
        public volatile Job job;
        public volatile boolean closed;

        Connection(Socket socket) throws IOException {
            super("standin-link");
            setDaemon(true);
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                while (!closed) {
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    if (b == STX) {
                        readFrame();
                    } else {
                        control((byte) b);
                    }
                }
            } catch (IOException e) {
                // link dropped
            } finally {
                close();
            }
        }

        private void readFrame() throws IOException {
            byte[] len = readFully(2);
            int length = Integer.parseInt(String.format("%02x%02x", len[0] & 0xFF, len[1] & 0xFF));
            byte[] body = readFully(length);
            byte[] tail = readFully(2);
            byte lrc = lrc(len, body, new byte[]{ETX});
            if (tail[0] != ETX || tail[1] != lrc || length < 2) {
                received.add("BAD FRAME");
                return;
            }
            final byte[] code = {body[0], body[1]};
            final byte[] data = new byte[length - 2];
            System.arraycopy(body, 2, data, 0, data.length);
            received.add(String.format("%02X%02X", code[0] & 0xFF, code[1] & 0xFF));
            send(Commands.PREPARED);
            final Job j = new Job(this);
            job = j;
            worker.execute(new Runnable() {
                public void run() {
                    byte[] reply;
                    try {
                        reply = frame(code, STATUS_OK, processor.process(code, data, j));
                    } catch (Cancelled c) {
                        reply = Commands.CANCELLED;
                    } catch (Refused r) {
                        reply = frame(code, STATUS_REFUSED, r.getMessage().getBytes());
                    } catch (RuntimeException e) {
                        reply = frame(code, STATUS_REFUSED, String.valueOf(e).getBytes());
                    }
                    if (job == j) {
                        job = null;
                    }
                    try {
                        send(reply);
                    } catch (IOException ignore) {
                    }
                }
            });
        }

        private void control(byte b) throws IOException {
            received.add(String.format("CTRL %02X", b & 0xFF));
            if (b == Commands.CANCEL[0]) {
                Job j = job;
                if (j != null) {
                    j.cancelled = true;
                }
            } else if (b == Commands.CLOSE[0]) {
                close();
            } else if (b == Commands.QUERY_STATE[0]) {
                send(job == null ? Commands.PREPARED : Commands.BUSY);
            } else if (b == Commands.SET_TRANSACTION_TIMEOUT[0]) {
                readFully(2);
                send(Commands.TRANSACTION_START);
            } else if (b == Commands.END_TRANSACTION[0]) {
                send(Commands.TRANSACTION_END);
            }
        }

        private byte[] readFully(int n) throws IOException {
            byte[] buf = new byte[n];
            int got = 0;
            while (got < n) {
                int r = in.read(buf, got, n - got);
                if (r < 0) {
                    throw new IOException("link closed");
                }
                got += r;
            }
            return buf;
        }

        public void send(byte[] bytes) throws IOException {
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        }

        public void close() {
            closed = true;
            Job j = job;
            if (j != null) {
                j.cancelled = true;
            }
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** Builds a reply frame; the BCD length covers command, separator, status and data. */
    public static byte[] frame(byte[] code, byte status, byte[] data) {
        int length = 2 + 1 + 1 + data.length;
        String digits = String.format("%04d", length);
        byte[] len = {(byte) Integer.parseInt(digits.substring(0, 2), 16), (byte) Integer.parseInt(digits.substring(2), 16)};
        byte[] body = new byte[length];
        body[0] = code[0];
        body[1] = code[1];
        body[2] = SEPARATOR;
        body[3] = status;
        System.arraycopy(data, 0, body, 4, data.length);
        byte[] out = new byte[1 + 2 + length + 2];
        out[0] = STX;
        System.arraycopy(len, 0, out, 1, 2);
        System.arraycopy(body, 0, out, 3, length);
        out[out.length - 2] = ETX;
        out[out.length - 1] = lrc(len, body, new byte[]{ETX});
        return out;
    }

    /** XOR of every byte after STX up to and including ETX. */
    public static byte lrc(byte[]... parts) {
        byte x = 0;
        for (byte[] p : parts) {
            for (byte b : p) {
                x ^= b;
            }
        }
        return x;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
