/*
 * Moves reader messages over the phone's audio path: outgoing bytes go to an A01Kernel object, a
 * play thread pulls audio data from it into an AudioTrack, and a record thread feeds microphone
 * samples back into it for decoding. open reads the decode settings, resets the kernel and starts
 * both threads. write runs a configuration handshake once per open, then sends the message and
 * polls the kernel status until it reports success; that success is what lets receiveFrame poll
 * decoded bytes until a whole frame arrives. The opened, abort and configOk flags plus the
 * inherited quit flag are shared across threads; close or a failure in either thread sets abort
 * and quit so the polling loops return.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.dspread.xnpos.A01Kernel;
import com.dspread.xnpos.ReaderTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class VposAudioModem extends ReaderTransport {

    /**
     * One shared object, built on the first getInstance call and dropped by resetInstance, after
     * which the next call builds a fresh one with new state.
     */
    private static VposAudioModem instance = null;

    private static final boolean DEBUG = true;

    public VposAudioModem() {
        // Field initializers such as kernel = null and needConfig = false run before this body, so
        // these assignments are the ones that stick; needConfig starts true so the first write
        // does the handshake.
        kernel = A01Kernel.a();
        needConfig = true;
    }

    public static VposAudioModem getInstance() {
        if (instance == null) {
            instance = new VposAudioModem();
        }
        return instance;
    }

    private A01Kernel kernel = null;
    private AudioRecord audioRecord;
    private int recBufSize;
    private AudioTrack audioTrack;
    private int trackBufSize;
    private boolean opened = false;

    private Thread playThread = null;
    private Thread recordThread = null;
    private final int sampleRate = 44100;
    private final int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private boolean recordQuit = false;
    private boolean playQuit = false;
    private boolean configOk = false;
    private boolean needConfig = false;
    /**
     * Multiplier on the track's minimum buffer size; applyConfig replaces it on each open.
     */
    private int playBufSize = 2;
    /**
     * Configuration bytes handed to the kernel during the handshake; empty until applyConfig has
     * run.
     */
    private byte[] paras = new byte[0];
    private BassBoost bassBoost = null;
    /**
     * Set by close and by thread failures, cleared at the start of each handshake and send; the
     * polling loops check it to stop early.
     */
    private boolean abort = false;

    /**
     * Reads the decode settings on every open, so changes take effect on the next call to open(). A
     * missing key unboxes null and throws NullPointerException.
     */
    private void applyConfig() {
        Hashtable<String, Object> configTable = DeviceInfoHelper.getDecodeConfig();
        playBufSize = (int) (configTable.get("PLAY_BUF_SIZE_COO"));
        int jumpDetectionMode = (int) (configTable.get("audio_decode_config_index"));
        int positiveThreshold = (int) (configTable.get("positive"));
        int negativeThreshold = (int) (configTable.get("negatvie"));
        // audioControl is inherited; openPlayer reads it to decide whether to attach a BassBoost
        // effect.
        audioControl = (Boolean) (configTable.get("audioControl"));
        paras = (byte[]) (configTable.get("paras"));

        SdkLog.error("PLAY_BUF_SIZE_COO=" + playBufSize + ", positive=" + positiveThreshold + ", negatvie=" + negativeThreshold + ", audioControl=" + audioControl);
        SdkLog.error("paras[" + jumpDetectionMode + "]: " + PosPacketUtil.bytesToHex(paras));

        // Only the two thresholds reach the kernel here; playBufSize, audioControl and paras are
        // kept in fields for openPlayer and configureDevice.
        kernel.java_set_jump_threshold_positive(positiveThreshold, negativeThreshold);
    }

    /**
     * Returns true only when the kernel reports status 4, and sets configOk to match. It runs up
     * to three rounds; each polls every 100 ms and times out on the eleventh poll (time 0 through
     * 10), about 1.1 s, so the handshake waits roughly 3.3 s before failing. After the first and
     * second timeouts the parameter bytes are sent again; after the third the loop ends.
     */
    private boolean configureDevice() {
        SdkLog.debug("VposAudio: config>>>>>>>>>>>>>>>>>>>s");
        configOk = false;
        abort = false;
        int timeOutSec = 10;
        try {
            kernel.java_mobile_init();
            kernel.java_mobile_para_cfg(paras);
            int retry = 3;
            int status = 0;
            while (true) {
                // Assigns the count before decrementing: checks see 3, 2 and 1 and run a round,
                // and the fourth check sees 0 and exits.
                if ((status = retry--) == 0) {
                    break;
                }

                if (abort) {
                    return false;
                }
                int time = 0;
                while (true) {
                    if (abort) {
                        return false;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    byte[] bt = kernel.java_mobile_get_string();
                    status = kernel.java_mobile_pull_status();

                    if (status == 4) {
                        SdkLog.debug("VposAudio: config state = " + status);
                        configOk = true;
                        return true;
                    }
                    if (time++ == timeOutSec) {
                        SdkLog.debug("VposAudio: config error time out");
                        if (retry == 0) {
                            break;
                        }
                        SdkLog.debug("VposAudio: config java_mobile_continue_send_data ");
                        byte[] cmd = paras;
                        kernel.java_mobile_para_cfg(cmd);
                        break;
                    }
                }
            }

        } catch (Exception e) {
        }
        // Timeouts on every round and any caught exception both end here with configOk still
        // false.
        return false;
    }

    @Override
    public boolean open() {

        // Because this comes before the opened check, a repeat open still pushes new thresholds to
        // the kernel, but an existing AudioTrack keeps the buffer size it was built with.
        applyConfig();

        if (opened) {
            return true;
        }

        kernel.java_mobile_init();

        opened = true;
        configOk = false;
        // A fresh open always forces a new handshake on the next write.
        needConfig = true;
        SdkLog.debug("VposAudio: open");
        try {
            // The player is opened before the recorder. If either constructor throws, the player is
            // stopped, opened is cleared and this returns false.
            openPlayer(sampleRate, channelConfig, audioFormat, 0.9f);
            openRecorder(sampleRate, channelConfig, audioFormat);
        } catch (Exception e) {
            SdkLog.debug("VposAudio: open Exception");
            e.printStackTrace();
            stopPlayback();
            opened = false;
            return false;
        }
        return true;
    }

    @Override
    public void write(byte[] msg) {
        SdkLog.error("Write: " + PosPacketUtil.bytesToHex(msg));
        // Cleared first so every early return, abort or timeout reports failure.
        setWriteSucceeded(false);
        SdkLog.debug("VposAudio: write>>>>>>>>>>>>>>>>");

        try {

            if (needConfig) {

                boolean configOK = configureDevice();
                if (configOK) {
                    needConfig = false;
                } else {
                    // needConfig stays true, so the next write tries the handshake again.
                    configOk = false;
                    return;
                }
            }
            // Cleared before sending so that a timeout or abort leaves receiveFrame() refusing to read.
            configOk = false;
            abort = false;
            // The kernel is reset before every message, after the handshake.
            kernel.java_mobile_init();

            kernel.java_mobile_send_data(msg);


            // Same polling pattern as configureDevice but with six rounds of about 1.1 s each
            // (eleven 100 ms polls), so a send can take about 6.6 s. After timeouts in rounds one
            // to five the kernel is told to continue sending rather than being given the message
            // again.
            int timeOutSec = 10;
            int retry = 6;
            int status;
            while (true) {
                if ((status = retry--) == 0) {
                    break;
                }

                if (abort) {
                    return;
                }
                int time = 0;
                while (true) {
                    if (abort) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    byte[] bt = kernel.java_mobile_get_string();
                    status = kernel.java_mobile_pull_status();

                    // Only status 3 counts as delivered; setting configOk here is what allows
                    // receiveFrame to read.
                    if (status == 3) {
                        SdkLog.error("VposAudio: write state = " + status);
                        configOk = true;
                        setWriteSucceeded(true);
                        return;
                    }
                    if (time++ == timeOutSec) {
                        SdkLog.error("VposAudio: write error time out");
                        if (retry == 0) {
                            break;
                        }

                        SdkLog.error("VposAudio: write java_mobile_continue_send_data ");
                        kernel.java_mobile_continue_send_data();
                        break;
                    }

                }
            }
        } catch (Exception e) {
            SdkLog.debug("VposAudio: write Exception");
        }

        // Reached after the last round times out or on an exception, so receiveFrame will refuse
        // to read.
        configOk = false;
    }

    @Override
    public byte[] receiveFrame() {
        try {
            // Without a successful write since the last reset, an empty array is returned at once.
            if (!configOk) {
                SdkLog.debug("VposAudio: write error");
                return new byte[0];
            }

            byte[] headBuf = new byte[3];
            byte[] backBuf = new byte[2048];

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SdkLog.debug("VposAudio: read >>>>" + isQuitRequested());
            // Receive state in the kernel is reset once, before polling starts.
            kernel.java_mobile_init_receive();
            int readCount = 0;
            int backlen = 0;
            // Ends only with a complete frame, the quit flag, or an exception; each pass waits 500
            // ms.
            while (true) {
                if (isQuitRequested()) {
                    SdkLog.debug("VposAudio: read is need Quit");
                    return new byte[0];
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                byte[] bt = kernel.java_mobile_get_string();
                if (bt != null && bt.length > 0) {
                    // Decoded chunks are appended to a 2048-byte buffer; overflowing it throws,
                    // which the outer catch turns into an empty result.
                    System.arraycopy(bt, 0, backBuf, backlen, bt.length);
                    backlen += bt.length;
                } else {
                    // When nothing new is decoded, the kernel is asked to keep receiving.
                    kernel.java_mobile_conntinue_receive();
                }

                // 0x4D header byte followed by a two-byte length
                if (backlen > 3 && 0x4D == backBuf[0]) {
                    SdkLog.debug("backlen = " + backlen);
                    System.arraycopy(backBuf, 0, headBuf, 0, 3);
                    // Length is big-endian: the low byte is made unsigned, the high byte is used
                    // as a signed value. Example: header 4D 01 2C gives 44 + 1 × 256 = 300.
                    int len = (headBuf[2] < 0 ? headBuf[2] + 256 : headBuf[2]) + headBuf[1] * 256;
                    SdkLog.debug("len = " + len);
                    // The frame is the 3-byte header, len bytes and one more byte, so len 300
                    // gives readCount 304.
                    readCount = 1 + len + 3;
                }

                // Only the first readCount bytes are returned; anything decoded past the frame is
                // dropped with the buffer.
                if (readCount != 0 && backlen >= readCount) {
                    byte[] resData = new byte[readCount];
                    System.arraycopy(backBuf, 0, resData, 0, readCount);
                    return resData;
                }

            }
        } catch (Exception e) {
            SdkLog.debug("VposAudio: read Exception");
        }
        return new byte[0];
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setAddress(String readMessage) {

    }

    @Override
    public void close() {
        SdkLog.debug("VposAudio: close");
        // Flags are set before joining the threads so that write, configureDevice and receiveFrame
        // loops on other threads return instead of waiting out their timeouts.
        abort = true;
        setQuit(true);
        stopRecording();
        stopPlayback();
        // Cleared so the next open resets the kernel, rebuilds both audio objects and forces a new
        // handshake.
        opened = false;
        setWriteSucceeded(false);
    }

    private void stopRecording() {
        // The flag ends the record loop; interrupt plus join then blocks until the thread has
        // exited, and the thread itself releases the recorder.
        recordQuit = true;
        if (recordThread != null) {
            try {
                recordThread.interrupt();
                recordThread.join();
                recordThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        audioRecord = null;
    }

    private void stopPlayback() {
        playQuit = true;

        if (playThread != null) {
            try {
                playThread.interrupt();
                playThread.join();
                playThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(bassBoost != null){
            bassBoost.release();
        }
        audioTrack = null;

    }

    @Override
    public boolean isOpen() {
        return opened;
    }

    private void openPlayer(int sampleRate, int channelConfig, int AudioFormat, float vol) {
        // Track buffer is the minimum size times playBufSize; for example a minimum of 3528 bytes
        // with playBufSize 2 gives 7056 bytes.
        trackBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                AudioFormat, trackBufSize * playBufSize, AudioTrack.MODE_STREAM);
        if (audioControl){
            SdkLog.debug("----------------audio control is working now!----------------");
            bassBoost = new BassBoost(0,audioTrack.getAudioSessionId());
            bassBoost.setStrength((short)0);
            bassBoost.setEnabled(true);
        }
        playQuit = false;
        // The thread is given this track, so it keeps working with it even after the field is
        // cleared.
        playThread = new Thread(new PlayRunnable(audioTrack));
        playThread.start();

    }

    public void resetInstance() {
        // Only drops the static reference; the current object is not closed.
        instance = null;
    }

    private class PlayRunnable implements Runnable {

        private AudioTrack track;

        PlayRunnable(AudioTrack track) {
            this.track = track;
        }

        @Override
        public void run() {
            try {
                // Polls the kernel without pausing when it has no audio; the 100 ms sleep happens
                // only after a chunk is written.
                while (!playQuit) {
                    byte[] bts = kernel.java_mobile_pull_audio_data();
                    if (bts != null && bts.length > 0) {
                        SdkLog.error("play audio len = " + bts.length);

                        // The track is started for each chunk and stopped after the pause, so it
                        // is idle between chunks.
                        track.play();

                        int writeCount = track.write(bts, 0, bts.length);
                        if (writeCount != bts.length) {
                            SdkLog.error("[VposAudio] audio play error: " + writeCount);
                        }

                        Thread.sleep(100);

                        track.stop();
                    }
                }

                track.release();
                SdkLog.debug("VposAudio: PlayAudioThread worker stopped");
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.debug("VposAudio: PlayAudioThread Exception");
                abort = true;
                setQuit(true);
                opened = false;
                setWriteSucceeded(false);
            }
            track = null;
        }
    }

    private void openRecorder(int sampleRate, int channelConfig, int audioFormat) {
        recBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        SdkLog.debug("startRecorder recBufSize=" + Integer.toString(recBufSize));

        // The recorder buffer is at least 4096 bytes, and each read asks for ten times that, so
        // 40960 bytes at the floor.
        if (recBufSize < 4096) {
            recBufSize = 4096;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                audioFormat, recBufSize);

        recordQuit = false;
        recordThread = new Thread(new RecordRunnable(audioRecord, recBufSize * 10));
        recordThread.start();
    }

    private class RecordRunnable implements Runnable {

        private int bufSize;
        private AudioRecord recorder;

        RecordRunnable(AudioRecord recorder, int bufSize) {
            this.recorder = recorder;
            this.bufSize = bufSize;
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        }

        @Override
        public void run() {
            try {
                recorder.startRecording();
                while (!recordQuit) {
                    // Only the bytes actually read are copied and passed to the kernel for
                    // decoding.
                    byte[] tempBuf = new byte[this.bufSize];
                    int readCount = recorder.read(tempBuf, 0, tempBuf.length);
                    if (readCount > 0) {
                        byte[] readBytes = new byte[readCount];
                        System.arraycopy(tempBuf, 0, readBytes, 0, readCount);

                        kernel.java_mobile_decode_audio(readBytes);
                    }
                }

                recorder.stop();
                recorder.release();
                SdkLog.debug("VposAudio: RecorderThread worker stopped");
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.debug("VposAudio: RecorderThread Exception");
                // A recorder failure also stops playback and marks the transport closed, so
                // pending loops return.
                recorder.release();
                stopPlayback();
                abort = true;
                setQuit(true);
                opened = false;
                setWriteSucceeded(false);
            }
            recorder = null;
        }
    }

    /**
     * Appends the data to a file named fileName directly under /sdcard/, creating the directory
     * and file if needed; nothing is written unless external storage is mounted, and errors are
     * only logged.
     */
    private void writeFileToSd(byte[] data, String fileName) {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.i("voicemodem", "SD card is not avaiable/writeable right now.");
            return;
        }
        String pathName = "/sdcard/";
        String fileNameStr = pathName + fileName;
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateFormat.format(now);

        File path = new File(pathName);
        File file = new File(fileNameStr);

        try {
            if (!path.exists()) {
                Log.i("voicemodem", "Create the path:" + pathName);
                path.mkdir();
            }
            if (!file.exists()) {
                Log.i("voicemodem", "Create the file:" + fileName);
                file.createNewFile();
            }

            FileOutputStream stream = new FileOutputStream(file, true);
            stream.write(data);
            stream.close();
        } catch (Exception e) {
            Log.e("voicemodem", "Error on writeFilToSD.");
            e.printStackTrace();
        }
    }

    private void writeFskFile(byte[] decodedBytes) {

        // DEBUG is true, so this never returns early here.
        if (!DEBUG) {
            return;
        }
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Log.i("voicemodem", "SD card is not avaiable/writeable right now.");
            return;
        }
        String pathName = Environment.getExternalStorageDirectory() + "/";
        // Always appends to one fixed file in the external storage root, not a new file per call.
        String fileName = pathName + "VoiceModem_fskencoded_";
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateFormat.format(now);

        File path = new File(pathName);
        File file = new File(fileName);

        try {
            if (!path.exists()) {
                Log.i("voicemodem", "Create the path:" + pathName);
                path.mkdir();
            }
            if (!file.exists()) {
                Log.i("voicemodem", "Create the file:" + "VoiceModem_fskencoded_");
                file.createNewFile();
            }

            FileOutputStream stream = new FileOutputStream(file, true);
            stream.write(decodedBytes);
            stream.close();
        } catch (Exception e) {
            Log.e("voicemodem", "Error on writeFilToSD.");
            e.printStackTrace();
        }
    }
}
