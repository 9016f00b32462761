/*
 * Drives an audio-jack card reader built around one SampleQueue and one ReaderSession, shared by
 * the audio recorder, the SampleReader decode thread, the Transmitter and a HeadsetMonitor.
 * startSwipe checks for the idle state and a headset, then beginDetection starts the workers and
 * arms a 10-second TimeoutTask and the session's retry timer. sendData frames outgoing bytes with
 * buildFrame and keeps the frame in lastPacket. reset stops the workers and clears that
 * per-exchange state.
 */
package com.newland.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.newland.reader.SwiperController;
import com.elvodex.decoder.SwipeDecoder.DecodeListener;
import com.elvodex.decoder.SwipeDecoder.SwipeState;

import java.util.Timer;
import java.util.TimerTask;

// 刷卡控制类
public final class ReaderController extends SwiperController {
    /**
     * 读卡延时
     */
    public static int sendDelay = 0;
    /**
     * Static, so setChunkSize on any instance changes it for every controller; sendData frames
     * only the first chunkSize bytes of a longer payload and keeps the rest in pendingData.
     */
    public static int chunkSize = 250;
    /**
     * 尝试次数
     */
    public int attempts = 0;
    /**
     * 读卡器连接状态
     */
    public boolean connected;
    /**
     * 刷卡配置
     */
    public DecodeListener config;
    public Context context;
    /**
     * 读卡器状态
     */
    public SwipeState state;
    /**
     * 最近上送数据包
     */
    public byte[] lastPacket;
    /**
     * 待分包发送的数据（长度超过分包大小）
     */
    public byte[] pendingData;
    public byte[] ackData;
    /**
     * 解码记录会话跟踪
     */
    public ReaderSession tracker;
    /**
     * 本次读卡是单次操作/多次操作（笔数）
     */
    public boolean singleShot;
    public String lastMessage;
    public Timer timer;
    /**
     * 超时任务
     */
    public TimerTask timeoutTask;
    /**
     * 接音频采集线程
     */
    public AudioRecorder signalOutput;
    /**
     * 解析线程
     */
    public SampleReader signalRunner;
    /**
     * 数据发送线程
     */
    public Transmitter transmitter;
    /**
     * 耳机是否插入
     */
    public boolean headsetIn;
    /**
     * 音频样本队列
     */
    public SampleQueue sampleBuffer;
    public int readerType;
    public HeadsetMonitor headsetDetector;
    /**
     * 耳机插拔状态监听
     */
    public HeadsetReceiver headsetReceiver;
    /**
     * Run status: 0 after construction and reset, 1 when startReading finds no headset, and 2
     * while detecting; beginDetection also refuses to start when it is 3.
     */
    public int status;

    /**
     * 构造方法
     *
     * @param paramContext      上下文
     * @param paramReaderConfig 刷卡配置
     */
    public ReaderController(Context paramContext, DecodeListener paramReaderConfig) {
        // Delegates with reader type 1, the only type the three-argument constructor accepts.
        this(paramContext, paramReaderConfig, 1);
    }

    /**
     * 构造方法
     *
     * @param paramContext      上下文
     * @param paramReaderConfig 刷卡配置
     * @param paramReaderType   刷卡类型
     */
    public ReaderController(Context paramContext, DecodeListener paramReaderConfig, int paramReaderType) {
        this.attempts = 0;
        this.lastPacket = null;
        this.pendingData = null;
        this.ackData = null;
        this.tracker = null;
        this.readerType = 1;
        this.state = SwipeState.STATE_IDLE;
        this.singleShot = false;
        this.lastMessage = "";
        this.timer = null;
        this.timeoutTask = null;
        this.headsetIn = false;

        // Any other type throws before the session, workers or receiver are created.
        if (paramReaderType != 1) {
            throw new IllegalStateException("Reader Type Error");
        } else {
            this.readerType = paramReaderType;
            this.config = paramReaderConfig;
            this.context = paramContext;
            // The session must exist before init, which hands it to every worker it builds.
            this.tracker = new ReaderSession(this, paramContext);
            this.init();
        }
    }

    /**
     * Static accessors like this one are how package helpers such as HeadsetReceiver and
     * TimeoutTask reach controller state.
     */
    public static DecodeListener configOf(ReaderController controller) {
        return controller.config;
    }

    public static void setAttempts(ReaderController controller, int attempts) {
        controller.attempts = attempts;
    }

    public static void setState(ReaderController controller, SwipeState state) {
        controller.state = state;
    }

    public static void setLastMessage(ReaderController controller, String lastMessage) {
        controller.lastMessage = lastMessage;
    }

    public static void setHeadsetIn(ReaderController controller, boolean headsetIn) {
        controller.headsetIn = headsetIn;
    }

    public static void setPendingData(ReaderController controller, byte[] pendingData) {
        controller.pendingData = pendingData;
    }

    /**
     * 数据包 = 数据长度（数据本身）+ 首尾标识 +8位校验
     * @param paramArrayOfByte  数据
     * @param paramByte 命令字（高4位有效）
     * @return 实际的数据包
     */
    public static byte[] buildFrame(byte[] paramArrayOfByte, byte paramByte) {
        // Frame layout is 0xA5, then the command's high nibble joined with length bits 8-11, then
        // length bits 0-7, the data, a CRC8 computed from index 1 (so the header is excluded), and
        // 0x5A. E.g. 3 data bytes with command 0x60 give the 8-byte frame A5 60 03 d0 d1 d2 crc
        // 5A. The 12-bit length field holds at most 4095.
        byte[] result = new byte[paramArrayOfByte.length + 5];
        result[0] = -91;
        result[1] = (byte) (paramByte & 240 | paramArrayOfByte.length >> 8 & 15);
        result[2] = (byte) (paramArrayOfByte.length & 255);
        System.arraycopy(paramArrayOfByte, 0, result, 3, paramArrayOfByte.length);
        result[result.length - 2] = Crc8.computeChecksum(result, 1, result.length - 2);
        result[result.length - 1] = 90;
        return result;
    }

    public static ReaderSession trackerOf(ReaderController controller) {
        return controller.tracker;
    }

    public static void setSendDelay(int paramInt) {
        sendDelay = paramInt;
    }

    public static void setStatus(ReaderController controller, int status) {
        controller.status = status;
    }

    public static void setLastPacket(ReaderController controller, byte[] lastPacket) {
        controller.lastPacket = lastPacket;
    }

    public static HeadsetMonitor headsetDetectorOf(ReaderController controller) {
        return controller.headsetDetector;
    }

    public static void setAckData(ReaderController controller, byte[] ackData) {
        controller.ackData = ackData;
    }

    public static int attemptsOf(ReaderController controller) {
        return controller.attempts;
    }

    public static SampleQueue sampleBufferOf(ReaderController controller) {
        return controller.sampleBuffer;
    }

    public static Transmitter transmitterOf(ReaderController controller) {
        return controller.transmitter;
    }

    public static SwipeState stateOf(ReaderController controller) {
        return controller.state;
    }

    public static int getSendDelay() {
        return sendDelay;
    }

    public static boolean connectedOf(ReaderController controller) {
        return controller.connected;
    }

    public static int getChunkSize() {
        return chunkSize;
    }

    public static byte[] lastPacketOf(ReaderController controller) {
        return controller.lastPacket;
    }

    public static int statusOf(ReaderController controller) {
        return controller.status;
    }

    public static byte[] pendingDataOf(ReaderController controller) {
        return controller.pendingData;
    }

    public static byte[] ackDataOf(ReaderController controller) {
        return controller.ackData;
    }

    public static boolean headsetInOf(ReaderController controller) {
        return controller.headsetIn;
    }

    private void init() {
        if (this.tracker.isSimulated()) {
            System.out.println("MANUFACTURER: " + Build.MANUFACTURER);
            System.out.println("BRAND       : " + Build.BRAND);
            System.out.println("PRODUCT     : " + Build.PRODUCT);
            System.out.println("MODEL       : " + Build.MODEL);
            System.out.println("BOARD       : " + Build.BOARD);
            System.out.println("DEVICE      : " + Build.DEVICE);
            System.out.println("DISPLAY     : " + Build.DISPLAY);
        }

        this.state = SwipeState.STATE_IDLE;
        this.status = 0;
        // The queue is passed to both the AudioRecorder and the SampleReader, whose DecodeLoop
        // polls it.
        this.sampleBuffer = new SampleQueue();
        this.signalOutput = new AudioRecorder(this.tracker, this.sampleBuffer);
        this.headsetDetector = new HeadsetMonitor(this.tracker);
        this.signalRunner = new SampleReader(this.tracker, this.sampleBuffer);
        this.transmitter = new Transmitter(this.tracker);
        // The controller counts as connected from construction, and the receiver is registered
        // only after all workers exist.
        this.setConnected(true);
        this.registerHeadsetReceiver();
    }

    /**
     * 开始检测
     * @param singleShot 单次检测/多次检测
     * @return 检测结果
     */
    private boolean startReading(final boolean singleShot) {
        // Only an idle controller may start; reset sets state back to STATE_IDLE.
        if (this.state != SwipeState.STATE_IDLE) {
            System.out.println("status != CSwiperControllerState.STATE_IDLE");
            return false;
        } else {
            // KSN, key index and the ack flag are cleared before the headset check, so they are
            // reset even when the start fails.
            ReaderSession.setKsn(this.tracker, "");
            ReaderSession.setKeyIndex(this.tracker, 0);
            this.tracker.ackSent = false;
            this.singleShot = singleShot;
            this.headsetDetector.start();
            // Without a headset, status 1 is recorded and no worker starts, though the headset
            // monitor is already running.
            if (!this.isHeadsetPlugged()) {
                this.status = 1;
                return false;
            } else {
                // startSwipe passes false, so a swipe started that way always begins session
                // waiting here.
                if (!this.singleShot) {
                    this.tracker.startWaiting();
                }

                return this.beginDetection();
            }
        }
    }

    /**
     * 超时计时设定
     * @param isSingleShot 是否单此计时
     */
    private void scheduleTimeout(boolean isSingleShot) {
        if (this.timer != null) {
            this.cancelTimeout();
        }

        this.timer = new Timer();
        this.timeoutTask = new TimeoutTask(this);
        this.timer.schedule(this.timeoutTask, 10000L);
    }

    /**
     * 取消超时计时
     */
    private void cancelTimeout() {
        // TimerTask.cancel returns false once the task has run or was already cancelled; in that
        // case timer and timeoutTask stay set, and the next scheduleTimeout replaces them.
        if (this.timeoutTask != null && this.timeoutTask.cancel()) {
            this.timer.purge();
            this.timer.cancel();
            this.timeoutTask = null;
            this.timer = null;
        }

    }

    /**
     * 开始读卡
     * @return 是否准备好读卡器
     */
    private boolean beginDetection() {
        // Refuses while status is 2 or 3, so a second start cannot launch the workers twice.
        if (this.status != 2 && this.status != 3) {
            this.status = 2;
            // The timeout is armed and queued samples are dropped before the recorder, decode
            // thread and transmitter start; the 3500 ms retry timer is set last.
            this.attempts = 0;
            this.scheduleTimeout(this.singleShot);
            this.sampleBuffer.clear();
            this.signalOutput.start();
            this.signalRunner.start();
            this.transmitter.start();
            this.tracker.scheduleRetryTimer(3500L);
            return true;
        } else {
            System.out.println("runStatusChange == STATUS_DETECTING || runStatusChange == STATUS_READY");
            return false;
        }
    }

    /**
     *  注册广播接收器
     */
    private void registerHeadsetReceiver() {
        try {
            if (this.headsetReceiver == null) {
                headsetReceiver = new HeadsetReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HEADSET_PLUG");
                filter.addAction("android.intent.action.MEDIA_BUTTON");
                // Integer.MAX_VALUE priority puts this receiver first for ordered broadcasts,
                // which lets HeadsetReceiver abort MEDIA_BUTTON before other receivers get it.
                filter.setPriority(2147483647);
                this.context.registerReceiver(this.headsetReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消注册广播接收者
     */
    private void unregisterHeadsetReceiver() {
        try {
            if (this.headsetReceiver != null) {
                this.context.unregisterReceiver(this.headsetReceiver);
            }

            // Reached only when unregisterReceiver returns normally, so a later register call
            // builds a fresh receiver.
            this.headsetReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 刷卡开始
     */
    public void startSwipe() {
        this.startReading(false);
    }

    /**
     *  重置状态
     */
    public void reset() {
        // A controller with status 0 is already reset, so repeated resets, including the second
        // one from the base release, return at once.
        if (this.status != 0) {
            this.cancelTimeout();
            ReaderSession.setKsnReady(this.tracker, false);
            ReaderSession.setErrorCount(this.tracker, 0);
            this.tracker.ackSent = false;
            ReaderSession.setBlockCount(this.tracker, 0);
            ReaderSession.setBlockIndex(this.tracker, 0);
            // Pending blocks, resend flags, the last frame, ack data and the responded flag are
            // cleared; with responded false, sendData refuses until responded is set true again.
            this.pendingData = null;
            ReaderSession.setResendPending(this.tracker, false);
            ReaderSession.setResendCount(this.tracker, 0);
            this.lastPacket = null;
            ReaderSession.setResponded(this.tracker, false);
            this.ackData = null;
            ReaderSession.setPendingLength(this.tracker, 0);
            // Single-shot reads return to idle before the workers stop; other reads return to idle
            // only after the workers stop.
            if (this.singleShot) {
                this.state = SwipeState.STATE_IDLE;
                this.status = 0;
            }

            this.signalRunner.stop();
            this.headsetDetector.stop();
            // The transmitter and recorder are stopped only when they report being active, while
            // the decode thread and headset monitor are always told to stop.
            if (this.transmitter != null && this.transmitter.isReady()) {
                this.transmitter.stop();
            }

            if (this.signalOutput.isRunning()) {
                this.signalOutput.stop();
            }

            if (!this.singleShot) {
                this.state = SwipeState.STATE_IDLE;
                this.status = 0;
            }

        }
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // reset runs before the receiver is unregistered; super.release then calls reset again,
        // which returns at once because status is 0, and clears the singleton.
        this.reset();
        this.unregisterHeadsetReceiver();
        super.release();
    }

    /**
     * 设置数据包分包发送时单个包的大小（byte-Packet）
     *
     * @param chunkSize 分包大小
     */
    public void setChunkSize(int chunkSize) {
        ReaderController.chunkSize = chunkSize;
    }

    /**
     * 设置刷卡配置
     * @param paramReaderConfig 刷卡配置
     */
    public void setConfig(DecodeListener paramReaderConfig) {
        this.config = paramReaderConfig;
    }

    /**
     * 设置连接状态
     * @param paramBoolean 状态
     */
    public void setConnected(boolean paramBoolean) {
        this.connected = paramBoolean;
    }

    /**
     * 组帧（超出分包大小时只发送第一包）并通过transmitter发送
     * @param paramArrayOfByte 发送数据
     * @return 是否发送成功
     */
    public boolean sendData(byte[] paramArrayOfByte) {
        int length = paramArrayOfByte.length;
        byte[] buffer;
        byte command;
        // Needs the session's responded flag and a ready transmitter; the flag is cleared at once,
        // so a second call before the next response returns false.
        if (ReaderSession.isResponded(this.tracker) && this.transmitter != null && this.transmitter.isReady()) {
            ReaderSession.setResponded(this.tracker, false);
            // Audio queued before this send is dropped.
            this.sampleBuffer.clear();
            if (length <= chunkSize) {
                this.pendingData = null;
                ReaderSession.setBlockIndex(this.tracker, 0);
                ReaderSession.setBlockCount(this.tracker, 0);
                ReaderSession.setSequenceBit(this.tracker, false);
                // The payload is shifted by one byte to leave room for the 0x11 prefix written
                // below; e.g. 10 bytes give an 11-byte body and a 16-byte frame.
                buffer = new byte[length + 1];
                System.arraycopy(paramArrayOfByte, 0, buffer, 1, paramArrayOfByte.length);
                command = 96;
                if (ReaderSession.isSequenceBit(this.tracker)) {
                    command = 112;
                }
            } else {
                this.pendingData = paramArrayOfByte;
                ReaderSession.setBlockIndex(this.tracker, 0);
                // The block count rounds up: with chunkSize 250, 600 bytes give 3 blocks and 500
                // bytes give 2.
                ReaderSession.setBlockCount(this.tracker, paramArrayOfByte.length % chunkSize != 0 ? paramArrayOfByte.length / chunkSize + 1 : paramArrayOfByte.length / chunkSize);
                ReaderSession.setSequenceBit(this.tracker, false);
                buffer = new byte[chunkSize + 1];
                System.arraycopy(paramArrayOfByte, 0, buffer, 1, chunkSize);
                // Command nibbles are 0x60 or 0x70 for a single frame and 0xE0 or 0xF0 for the
                // first block of a split payload; the second value of each pair is chosen when the
                // session's sequence bit reads true.
                command = -32;
                if (ReaderSession.isSequenceBit(this.tracker)) {
                    command = -16;
                }
            }

            buffer[0] = 17;
            this.lastPacket = buildFrame(buffer, command);
            // The delay is the send call's return divided by 96 plus 800, e.g. 9600 gives 900; it
            // is stored statically and also sets the session's idle timer.
            setSendDelay(this.transmitter.send(this.lastPacket) / 96 + 800);
            this.tracker.scheduleIdleTimer(sendDelay);
            ReaderSession.setResendPending(this.tracker, true);
            ReaderSession.setResendCount(this.tracker, 0);
            ReaderSession.setTotalBytes(this.tracker, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取连接状态
     * @return 连接状态
     */
    public boolean isConnected() {
        return this.connected;
    }

    /**
     * 获取读卡器状态
     * @return 刷卡的状态
     */
    public SwipeState getState() {
        return this.state;
    }

    /**
     * 取消超时计时
     */
    public static void cancelTimeoutInternal(ReaderController controller) {
        controller.cancelTimeout();
    }

    /**
     * @return 刷卡配置
     */
    public DecodeListener getConfig() {
        return this.config;
    }


    public boolean isHeadsetPlugged() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // Registering a null receiver returns the current sticky HEADSET_PLUG intent without
        // subscribing to later ones.
        Intent intent = this.context.registerReceiver(null, filter);
        return HeadsetMonitor.isHeadsetPlugged(intent);
    }
}
