/*
 * Acts as the device context that every module uses to reach the hardware. getStandardModule
 * builds modules on demand and caches them. Each command is framed by PacketCodec and frame(),
 * then sent through the shared DeviceConnection, with a watcher thread passing on cancel().
 * toFuture maps the reply's link status, device status byte and data into a decoded response or a
 * FailedFuture. executeAsync runs the same path on a new thread and turns intermediate and final
 * replies into events. destroy disconnects the link and reports the close.
 */
package com.newland.me.driver;

import com.newland.device.CommandData;
import com.newland.device.CommandResult;
import com.newland.device.ConnectionState;
import com.newland.device.DeviceConnection;
import com.newland.device.ResultCallback;
import com.newland.device.ResultCode;
import com.newland.me.auth.DeviceInfoPacket;
import com.newland.me.c.cardreader.K21CardReaderImpl;
import com.newland.me.emv3.DefaultEmvModule;
import com.newland.me.emv3.QpbocModuleImpl;
import com.newland.me.rfcard2.K21RFCardModuleImpl;
import com.newland.me.storage.StorageModule;
import com.newland.me.swiper.K21SwiperModule;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.DeviceEventSupport;
import com.newland.mtypex.PacketCodec;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandFuture;
import com.newland.printer.bitmap.BitmapPrinter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The connected secure processor. Every module command goes out as one frame over the
 * DeviceConnection link: STX | length (2 bytes BCD) | code (2) | data | ETX | LRC, the data and
 * code written by the annotation engine; the reply frame's data is read back into the command's
 * response class.
 */
public class K21Device implements DeviceContext {

    /** Wait for commands sent without a timeout of their own. */
    public static final long DEFAULT_TIMEOUT_SECONDS = 15;
    /** DeviceRTException codes for what the link reports. */
    public static final int CODE_REFUSED = -1001;
    /**
     * Set by toFuture when the link reports USER_CANCEL.
     */
    public static final int CODE_CANCELLED = -1002;
    /**
     * Used for link failures other than a timeout or refusal, and by getDeviceInfo for errors that
     * are not RuntimeExceptions.
     */
    public static final int CODE_LINK_FAILED = -1003;
    /**
     * Set by send when the command cannot be framed, before anything reaches the link.
     */
    public static final int CODE_BAD_COMMAND = -1004;
    /**
     * Set when a reply is shorter than 9 bytes or its data cannot be decoded into the response
     * class.
     */
    public static final int CODE_BAD_REPLY = -1005;

    /** How often a running command is checked for cancel(). */
    public static final long CANCEL_POLL_MILLIS = 20;

    /**
     * STX opens and ETX closes every frame that frame() builds.
     */
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    /** Offset of the data in a reply frame: STX, 2 length bytes, 2 code bytes, '/', status. */
    public static final int REPLY_DATA_OFFSET = 7;

    /**
     * Shared by send, the cancel watcher and destroy.
     */
    public DeviceConnection connection;
    public DeviceEventListener<ConnectionCloseEvent> closeListener;
    /**
     * Holds at most one module per type; access goes through the synchronized getStandardModule.
     */
    public final Map<ModuleType, Object> modules = new HashMap<ModuleType, Object>();

    public K21Device(DeviceConnection connection, DeviceEventListener<ConnectionCloseEvent> closeListener) {
        this.connection = connection;
        this.closeListener = closeListener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getStandardModule(ModuleType type) {
        // Synchronized, so two threads asking for the same type get the same instance.
        Object module = modules.get(type);
        if (module == null) {
            module = createModule(type);
            // A null is not cached, so an unsupported type is looked up again on every call and
            // keeps returning null.
            if (module != null) {
                modules.put(type, module);
            }
        }
        // Unchecked cast: if the caller's T does not match the module's class, the
        // ClassCastException is raised at the caller's assignment.
        return (T) module;
    }

    /**
     * Each module is handed this device, so all of its commands share the one connection.
     */
    private Object createModule(ModuleType type) {
        switch (type) {
            case COMMON_PRINTER:
                return new BitmapPrinter(this);
            case COMMON_EMV:
                return new DefaultEmvModule(this);
            case COMMON_QPBOC:
                return new QpbocModuleImpl(this);
            case COMMON_STORAGE:
                return new StorageModule(this);
            case COMMON_RFCARDREADER:
                return new K21RFCardModuleImpl(this);
            case COMMON_CARDREADER:
                return new K21CardReaderImpl(this);
            case COMMON_SWIPER:
                return new K21SwiperModule(this);
            case COMMON_BUZZER: return new com.newland.mpos.payswiff.me.buzzer.BuzzerModule(this);
            default:
                return null;
        }
    }

    /**
     * Asks the device for its information (11 01).
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        // Sends a single zero byte as data and waits the default 15 seconds.
        CommandFuture result = execute(new DeviceInfoPacket(new byte[]{0}));
        if (!result.isSuccess()) {
            // Runtime errors are rethrown as they are; any other error is wrapped with
            // CODE_LINK_FAILED.
            throw result.getError() instanceof RuntimeException ? (RuntimeException) result.getError()
                    : new DeviceRTException(CODE_LINK_FAILED, "device info", result.getError());
        }
        // Relies on the decoded response for DeviceInfoPacket being a DeviceInfoResponse.
        return ((DeviceInfoPacket.DeviceInfoResponse) result).getDeviceInfo();
    }

    /**
     * Closes the link and tells the close listener, with success when the link closed cleanly.
     */
    @Override
    public void destroy() {
        Throwable error = null;
        try {
            // A failure to disconnect is captured and reported in the event instead of being
            // thrown.
            connection.disconnect();
        } catch (RuntimeException e) {
            error = e;
        }
        // Read into a local once, so the null check and the call use the same listener.
        DeviceEventListener<ConnectionCloseEvent> listener = closeListener;
        if (listener != null) {
            // The error is null when disconnect returned normally.
            ConnectionCloseEvent event = new ConnectionCloseEvent(this, error);
            listener.onEvent(event, listener.getUIHandler());
        }
    }

    @Override
    public CommandFuture execute(AbstractCommand command) {
        // Commands with no timeout of their own wait DEFAULT_TIMEOUT_SECONDS, 15 seconds.
        return execute(command, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public CommandFuture execute(Object command, long timeout, TimeUnit unit) {
        return send(command, timeout, unit, null);
    }

    /**
     * Runs the command on its own thread; each intermediate reply and then the final one are
     * built into events for the listener.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void executeAsync(final Object command, final long timeout, final TimeUnit unit,
                             final DeviceEventListener listener, final DeviceEventSupport.EventBuilder builder) {
        // Starts a new, non-daemon thread for each call, so a pending command keeps the process
        // alive until the link answers or times out.
        new Thread(new Runnable() {
            public void run() {
                final Class<?> intermediateClass = PacketCodec.getIntermediateClass(command);
                CommandFuture result = send(command, timeout, unit, new ResultCallback() {
                    @Override
                    public void onResult(CommandResult result) {
                        // Intermediate replies are dropped when the command declares no
                        // intermediate class or there is no listener.
                        if (intermediateClass == null || listener == null) {
                            return;
                        }
                        byte[] frame = result.getData();
                        // the data of an intermediate reply starts with the ack code 30 38
                        int offset = REPLY_DATA_OFFSET + 2;
                        CommandFuture intermediate = (CommandFuture) PacketCodec.decode(intermediateClass, frame,
                                offset, frame.length - 2 - offset);
                        DeviceEvent event = builder.build(intermediate);
                        // a builder that makes no event of an intermediate reply waits for the final one
                        if (event != null) {
                            listener.onEvent(event, listener.getUIHandler());
                        }
                    }
                });
                // The final result, failed or not, always reaches the listener through the
                // builder.
                if (listener != null) {
                    listener.onEvent(builder.build(result), listener.getUIHandler());
                }
            }
        }, "k21-async").start();
    }

    /**
     * Sends one command and reads its reply; failures come back as a failed future, not thrown.
     */
    public CommandFuture send(Object command, long timeout, TimeUnit unit, ResultCallback callback) {
        byte[] frame;
        try {
            // Frame building runs before the watcher starts, so a command that cannot be framed
            // never reaches the link and leaves no thread behind.
            frame = frame(PacketCodec.frameCode(command), PacketCodec.frameData(command));
        } catch (RuntimeException e) {
            return new FailedFuture(new DeviceRTException(CODE_BAD_COMMAND, "cannot send " + command.getClass().getName(), e));
        }
        Thread watcher = watch(command);
        CommandResult result;
        try {
            // Blocks until the reply, the timeout or a cancel; intermediate replies go to callback
            // in the meantime.
            result = connection.sendCommand(new CommandData(frame), timeout, unit, callback);
        } finally {
            // Stopping the watcher in finally means it ends even if sendCommand throws, and it
            // never cancels a later command.
            if (watcher != null) {
                watcher.interrupt();
            }
        }
        return toFuture(command, result);
    }

    /** Lets a command's cancel() reach the link while the command runs. */
    private Thread watch(Object command) {
        // Only AbstractCommand has isCancelled, so other command objects run without cancel
        // support.
        if (!(command instanceof AbstractCommand)) {
            return null;
        }
        final AbstractCommand cancelable = (AbstractCommand) command;
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                try {
                    // Polls every 20 ms; once the command is cancelled, it cancels the link's
                    // current command once and the thread ends.
                    while (!cancelable.isCancelled()) {
                        Thread.sleep(CANCEL_POLL_MILLIS);
                    }
                    connection.cancelCurrentCommand();
                } catch (InterruptedException done) {
                    // the command has its reply
                }
            }
        }, "k21-cancel");
        // A daemon thread, so a watcher that is still running does not keep the JVM alive.
        watcher.setDaemon(true);
        watcher.start();
        return watcher;
    }

    public CommandFuture toFuture(Object command, CommandResult result) {
        ResultCode status = result.getStatus();
        if (status == ResultCode.USER_CANCEL) {
            return new FailedFuture(new DeviceRTException(CODE_CANCELLED, "command cancelled", result.getError()));
        }
        if (status != ResultCode.SUCCESS) {
            // Uses the error's message when there is one, otherwise the status name.
            String message = result.getError() == null ? String.valueOf(status) : result.getError().getMessage();
            // A FAILED status while the link is still PREPARED is read as a timeout or a refusal,
            // not a broken link.
            if (status == ResultCode.FAILED && result.getState() == ConnectionState.PREPARED) {
                // no reply within the time given ("Time out!"), or a command refused for its parameters
                return new FailedFuture("Time out!".equals(message) ? new ProcessTimeoutException(message)
                        : new DeviceRTException(CODE_REFUSED, message));
            }
            return new FailedFuture(new DeviceRTException(CODE_LINK_FAILED, message, result.getError()));
        }
        byte[] reply = result.getData();
        // Nine bytes is the least a frame can hold: the 7-byte header plus ETX and LRC.
        if (reply == null || reply.length < REPLY_DATA_OFFSET + 2) {
            return new FailedFuture(new DeviceRTException(CODE_BAD_REPLY, "short reply"));
        }
        // Data runs from index 7 up to the last two bytes; a 20-byte reply, for example, has 11
        // data bytes.
        int dataLength = reply.length - 2 - REPLY_DATA_OFFSET;
        // The status byte sits at index 6, just before the data; any nonzero value is a refusal.
        int deviceStatus = reply[REPLY_DATA_OFFSET - 1] & 0xFF;
        if (deviceStatus != 0) {
            // reply[3] and reply[4] are the command code, printed as hex, such as 1A24; the data
            // is included as text.
            return new FailedFuture(new DeviceRTException(CODE_REFUSED, "device refused "
                    + String.format("%02X%02X", reply[3], reply[4]) + " (status " + deviceStatus + "): "
                    + new String(reply, REPLY_DATA_OFFSET, dataLength)));
        }
        try {
            // The response class comes from the command's annotation.
            return (CommandFuture) PacketCodec.decodeResponse(command, reply, REPLY_DATA_OFFSET, dataLength);
        } catch (RuntimeException e) {
            return new FailedFuture(new DeviceRTException(CODE_BAD_REPLY, "cannot read reply", e));
        }
    }

    /** STX | length (BCD, code and data) | code | data | ETX | XOR of the bytes after STX up to ETX. */
    public static byte[] frame(byte[] code, byte[] data) {
        // The length counts the code and data only, not STX, the length bytes, ETX or LRC.
        int length = code.length + data.length;
        // Four BCD digits hold at most 9999; above that, length / 1000 would no longer fit in a
        // nibble.
        if (length > 9999) {
            throw new IllegalArgumentException("command too long: " + length);
        }
        // Adds 5 bytes: STX, two length bytes, ETX and LRC.
        byte[] out = new byte[length + 5];
        out[0] = STX;
        // Length 1234 gives 0x12 here and 0x34 below; length 35 gives 0x00 and 0x35.
        out[1] = (byte) ((length / 1000) << 4 | (length / 100) % 10);
        out[2] = (byte) (((length / 10) % 10) << 4 | length % 10);
        System.arraycopy(code, 0, out, 3, code.length);
        System.arraycopy(data, 0, out, 3 + code.length, data.length);
        out[out.length - 2] = ETX;
        byte lrc = 0;
        // Runs from index 1 through ETX and stops before the LRC slot.
        for (int i = 1; i < out.length - 1; i++) {
            lrc ^= out[i];
        }
        out[out.length - 1] = lrc;
        return out;
    }

    /** What a command gives back when the link or the device did not carry it out. */
    public static class FailedFuture implements CommandFuture {
        public final Throwable error;

        public FailedFuture(Throwable error) {
            this.error = error;
        }

        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public Throwable getError() {
            return error;
        }
    }
}
