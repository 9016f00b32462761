package unnamed;

import android_serialport_newapi.SerialPort;

import com.dspread.xnpos.ReaderTransport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serial transport. Each reply is gathered into rw_buf until a whole 'M' or 'DP' frame is present.
 */
public class UartTransport extends ReaderTransport {

	public static UartTransport instance = null;

	public SerialPort serialPort = null;
	public InputStream inputStream = null;
	public OutputStream outputStream = null;
	
	public boolean opened = false;

	public String devicePath = "/dev/ttyACM0";
	
	public static UartTransport getInstance(){
		if(instance == null){
			instance = new UartTransport();
		}
		return instance;
	}
	
	public UartTransport(){
		super();
	}
	
	
	
	/**
	 * Holds one frame. Bytes past 2048 make arraycopy throw, and receiveFrame() then returns an empty array.
	 */
	public byte[] rw_buf = new byte[2 * 1024];
	public int rw_buf_len = 0;
	public boolean stop_read = true;
	public int last_rw_buf_len = 0;
	public boolean writeOK = false;
	/**
	 * 'M' frame: byte 0 is 'M', bytes 1-2 the big-endian body length, total = body + 4. Body
	 * 0x0010 gives 20 bytes. Returns empty while incomplete; surplus bytes or a wrong head call
	 * setQuit(true).
	 */
	private byte[] readM() {
		byte[] ret = new byte[0];
		try {
			int len = this.rw_buf_len;

			if(len > 0 && len != this.last_rw_buf_len){
				byte[] debugBuf = new byte[len];
				System.arraycopy(rw_buf, 0, debugBuf, 0, len);
			}
			this.last_rw_buf_len = len;
			if(len > 3){
				if(rw_buf[0] != 'M'){
					setQuit(true);
					return new byte[0];
				}
				len = rw_buf[2];
				// Bytes are signed; adding 256 restores 0x80..0xFF to 128..255.
				len = (len < 0) ? (len + 256) : len;
				len += 256 * rw_buf[1] + 4; // head + length + crc

				if(len == this.rw_buf_len){
					byte[] result = new byte[len];
					System.arraycopy(rw_buf, 0, result, 0, len);
					ret = result;
				}else if(len < this.rw_buf_len){
					setQuit(true);
					return new byte[0];
				}
			}
		}catch(Exception e){
			ret = new byte[0];
			setQuit(true);
			e.printStackTrace();
		}
		return ret;
	}

	private boolean openPort(){
		try {

			// Opens devicePath at 115200 baud, passing the su path to SerialPort.
			serialPort = new SerialPort(true,"/system/xbin/su",new File(devicePath),115200,0);
			inputStream = serialPort.a();
			outputStream = serialPort.b();
			return true;
		} catch (SecurityException e) {
			SdkLog.debug("UART SerialPort SecurityException");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			SdkLog.debug("UART SerialPort IOException");
		}
		return false;
	}

	private byte[] read(){
		byte[] readResultBytes = this.readM();
		if(isQuitRequested()){
			SdkLog.debug("[VPosUsb] read need exit");
			return new byte[0];
		}
		if(readResultBytes.length > 0){
			SdkLog.info("READ: " + PosPacketUtil.bytesToHex(readResultBytes));
		}else{
			SdkLog.info("[VPosUsb] UART read frame failed");
		}
		return readResultBytes;
	}

	/**
	 * 从设备读取返回报文,
	 * 本方法的用处，是从设备缓冲中取出一部分字节，经过组包和校验，形成一个
	 * 完整报文，然后返回。 所以终止的条件，就要靠判断报文的格式。
	 * 
	 * @param input 串口输入流
	 */
	private byte[] readFromStream(InputStream input) throws IOException {

		 // Reset before every read so bytes from an earlier exchange never prefix the new frame.
		 rw_buf_len = 0;
		 setQuit(false);

		byte[] result = new byte[0];

		// Reset variables for the new read cycle
		stop_read = false;
		last_rw_buf_len = 0;

		// Single loop for reading data from the input stream
		while (!stop_read) {

			int avail_len = input.available();
			if (avail_len != 0) {
				// 指定读取缓冲区的大小为 1024 字节
				byte[] readBuffer = new byte[1024];
				// Read data from the input stream into the buffer
				int read = input.read(readBuffer, 0, readBuffer.length);

				System.arraycopy(readBuffer, 0, rw_buf, rw_buf_len, read);
				// Update the length of the data in rw_buf
				rw_buf_len += read;

				SdkLog.debug("len = " + avail_len + ", read_buf_len = " + rw_buf_len + ", isUpdate() = " + isUpdateMode());
				// Check if it's an update operation and read accordingly
				result = (isUpdateMode()) ? readDpFrame() : read(); // If update, readDpFrame; otherwise, read
				// Exit the loop if reading is stopped
				if (isQuitRequested()) {
					return result;
				}
				
				if (result != null && result.length > 0) {
					break;
				}
			}

			// Exit the loop if reading is stopped
			if (isQuitRequested()) {
				break;
			}
			// Polls every 10 ms; the loop ends only on a complete frame or when isQuitRequested() reports true.
			try {
				// Sleep for a short duration to avoid excessive CPU usage
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	@Override
	public void write(byte[] buff){
		// Cleared first so receiveFrame() refuses to read after a failed write.
		writeOK = false;
		setWriteSucceeded(false);
		try {
			outputStream.write(buff);
			outputStream.flush();
			SdkLog.info("[VPosUsb] WRITE: " + PosPacketUtil.bytesToHex(buff));
			writeOK = true;
			setWriteSucceeded(true);
		} catch (IOException e) {
			SdkLog.debug("write IOException");
			return;
		}
	}

	// 设置串口设备路径
	@Override
	public void setAddress(String devicePara){
		devicePath = devicePara;
	}

	@Override
	public boolean open(){
		// Already open: the port is not opened again.
		if(opened){
			return opened;
		}
		opened = openPort();
		SdkLog.debug("[VPosUsb] open: " + opened);
		return opened;
	}

	@Override
	public void close(){
		SdkLog.debug("[VPosUsb] close");
		// Close errors are ignored and opened is cleared, so a later open() reopens the port.
		setQuit(true);
		stop_read = true;
		if(serialPort != null){
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
				}
				outputStream = null;
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
				}
				inputStream = null;
			}
			try{
				serialPort.close();
			}catch(Exception e){
				
			}
			serialPort = null;
		}
		opened = false;
	}

	@Override
	public void destroy(){
		close();
	}

	@Override
	public String getAddress(){
		return devicePath;
	}

	@Override
	public boolean isOpen(){
		return true;
	}

	public void reset() {
	}

	@Override
	public byte[] receiveFrame() {
		SdkLog.debug("[VPosUsb] read");
		if(!writeOK){
			SdkLog.debug("[VPosUsb] write error");
			return new byte[0];
		}
		try {
			// Any exception ends up as an empty array.
			return readFromStream(inputStream);
		} catch (Exception e) {
		}
		return new byte[0];
	}


	/**
	 * 解析从设备读取的DP报文
	 */
	private byte[] readDpFrame() {
		byte[] result = new byte[0];
		try {
			int length = 0;
			byte[] head = new byte[2];
			if(rw_buf_len < 6 ){  // 这个对象存了多少个byte
				length = 0; 
			}else{
				// DP 字符
				if(rw_buf[0] != 'D'){
					SdkLog.debug("head[0] != 'D'");
					setQuit(true);
					return new byte[0];
				}
				// P 字符
				if(rw_buf[1] != 'P'){
					SdkLog.debug("head[1] != 'P'");
					setQuit(true);
					return new byte[0];
				}

				int head_idx = 4;
				// 解析头标签  DP字串，是offset=4
				for(int i = 0; i < head.length; i++){
					if (isQuitRequested()) {
						SdkLog.debug("超时超时超时超时超时6");
						return new byte[0];
					}
					head[i] = rw_buf[head_idx++];
				}
				// 字节转成int,，这个值的意思，就是 包体的长度，注意这里没有包括2个存放长度的字节，与 包头DP部分
				length = PosPacketUtil.bytesToInt(head);
			}

			if(rw_buf_len < 13 && length != 0){
				return result;
			}
			// Empty until exactly 12 + length bytes are buffered.
			if(rw_buf_len != 12 + length){
				return result;
			}

			result = new byte[length + 12];
			System.arraycopy(rw_buf,0, result,0, length + 12);
			SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(result));

			// 除了第12个字节（crc），其他的字节进行效验
			byte crcTmp = 0;
			// The XOR of every byte except index 11 must equal byte 11.
			for(int i = 0; i < result.length; i++){
				if (i != 11){
					crcTmp ^= result[i];
				}
			}
			SdkLog.debug("crc: " + crcTmp + ", check: " + result[11]);
			if(crcTmp != result[11]){
				SdkLog.debug("-------crc error------------- " + crcTmp);
				setQuit(true);
				return new byte[0];
			}

		} catch(Exception e){
			SdkLog.errorMessage("Read:" + e.toString());
			setQuit(true);
			result = new byte[0];
			e.printStackTrace();
		}
		return result;
	}
}
