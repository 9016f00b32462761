package com.newland.audio;

/**
 * 音频样本读取器
 */
public final class SampleReader {

    /**
     * 状态
     */
    public boolean running;
    /**
     * 完成
     */
    public boolean finished;
    /**
     * 音频样本队列
     */
    public SampleQueue buffer;
    /**
     * 解码线程
     */
    public Thread thread;
    /**
     * 解码器
     */
    public ReaderSession decoder;

    /**
     * 构造方法
     * @param decoder 解码会话
     * @param sampleQueue 音频样本
     */
    public SampleReader(ReaderSession decoder, SampleQueue sampleQueue) {
        this.running = false;
        this.finished = false;
        this.decoder = null;
        this.buffer = sampleQueue;
        this.decoder = decoder;
    }

    /**
     * 是否完成
     * @param sampleReader 音频样本读取器引用
     * @param paramBoolean 完成状态
     */
    public static void setFinished(SampleReader sampleReader, boolean paramBoolean) {
        sampleReader.finished = paramBoolean;
    }

    /**
     * 是否正在解析数据
     * @param sampleReader 音频样本读取器引用
     * @return 正在解析状态
     */
    public static boolean isRunning(SampleReader sampleReader) {
        return sampleReader.running;
    }

    /**
     * 获取当前地音频样本（由采集器写入）
     * @param sampleReader 音频样本读取器引用
     * @return 样本队列地引用
     */
    public static SampleQueue bufferOf(SampleReader sampleReader) {
        return sampleReader.buffer;
    }

    /**
     * 设置是否正在解析数据
     * @param sampleReader 音频样本读取器引用
     * @param paramBoolean 是否正在解析
     */
    public static void setRunning(SampleReader sampleReader, boolean paramBoolean) {
        sampleReader.running = paramBoolean;
    }

    /**
     * 获取正在解析的完成状态
     * @param sampleReader 音频样本读取器引用
     * @return 完成状态
     */
    public static boolean isFinished(SampleReader sampleReader) {
        return sampleReader.finished;
    }

    /**
     * 获取解码会话
     * @param reader 音频样本读取器引用
     * @return 解码会话引用
     */
    public static ReaderSession decoderOf(SampleReader reader) {
        return reader.decoder;
    }

    public void start() {
        // Start has no effect while running, so only one decode thread exists per reader.
        if (!this.running) {
            if (this.thread == Thread.currentThread()) {
                // Restarted from a listener on the decode thread itself: that thread sees running
                // again and carries on, so no second thread is started.
                this.running = true;
                this.finished = false;
                return;
            }
            if (this.thread != null) {
                try {
                    // Wait for the previous decode thread to exit before starting a new one.
                    this.thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            this.running = true;
            // Clearing finished makes the new thread search for the sync header again instead of
            // continuing to collect samples.
            this.finished = false;
            this.thread = new Thread(new DecodeLoop(this));
            this.thread.start();
        }
    }

    /**
     * Stop waits at most 30 ms; the thread itself exits only when it next checks the running flag,
     * about every 50 ms.
     */
    public void stop() {
        try {
            if (this.running) {
                this.running = false;
                // The thread is created only by start, and running being true implies start ran,
                // so the thread is not null here.
                this.thread.join(30L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
