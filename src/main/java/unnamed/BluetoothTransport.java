/*
 * Carries reader traffic over a classic Bluetooth socket. open() may pair first, then starts a
 * ConnectThread and polls the shared bluetoothUtil.d state until a socket is up, then starts a
 * BluetoothReaderThread whose ReceiveListener appends incoming bytes to the shared buffer. write()
 * clears that buffer and hex-encodes the command to the channel, optionally in 128-byte chunks,
 * and receiveFrame() then polls buffer and bufferLength from the caller's thread until a whole
 * frame has arrived. In receiver mode each arriving chunk is instead parsed at once by
 * handleReceivedData, which passes decoded fields to qposService. close(), destroy(),
 * setAddress(null) and b() tear down the channel and sockets and mark the shared state
 * DISCONNECTED.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.os.Build;

import com.dspread.xnpos.ReaderTransport;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class BluetoothTransport extends ReaderTransport
{
	public static final String LOG_TAG = "VPosBluetooth";

	public static final String  ACTION_NOTIFY_UI          = "NOTIFY_UI";
	public static final String  ACTION_INCOMING_MSG       = "INCOMING_MSG";
	public static final String  ACTION_OUTGOING_MSG       = "OUTGOING_MSG";
	public static final String  ACTION_ALERT_MSG          = "ALERT_MSG";
	public static final String  KEY_DEVICE_ADDRESS        = "device_address";
	public static final String  KEY_DISCONNECTED_DEVICE_ADDRESS = "disconnected_device_address";
	public static final int     MSG_CODE_1000000001       = 1000000001;
	public static final int     MSG_CODE_1000000002       = 1000000002;
	public static final int     MSG_CODE_1000000003       = 1000000003;
	public static final int     MSG_CODE_1000000004       = 1000000004;
	public static final String  KEY_TOAST                 = "toast";
	public static final int     MSG_CODE_1000000005       = 1000000005;
	public static final int     MSG_CODE_1000000006       = 1000000006;

	public static final int     VALUE_ONE                 = 1;
	public static final int     VALUE_TWO                 = 2;

	/**
	 * Remote device last resolved by open() from the address; it stays set after a disconnect.
	 */
	public static BluetoothDevice          device;
	/**
	 * Created on the first getInstance() call; clearInstance() drops it so the next call builds a
	 * fresh transport.
	 */
	public static BluetoothTransport       instance;
	/**
	 * Sockets opened by open(); disconnectChannel() and b() close every entry and then clear the
	 * set.
	 */
	public Set<BluetoothSocket>            sockets         = new HashSet<>();
	/**
	 * Empty means no target: open() refuses to connect, and disconnectChannel() and b() reset it
	 * to empty.
	 */
	public String                          address         = "";
	/**
	 * Set by writeText(); readUpdateFrame() returns an empty array unless it is true, and so does
	 * readFrame() when not in receiver mode.
	 */
	public boolean                         writing         = false;
	public Object                          lock            = new Object();
	public BluetoothReaderThread           channel;
	public BluetoothReaderThread.ReaderListener listener   = null;
	public boolean                         enabled;
	public ConnectThread                   connectThread   = null;
	public boolean                         disconnecting   = false;
	public boolean                         addressCleared  = false;
	public boolean                         connecting      = false;
	public static boolean                  connected       = false;
	/**
	 * Filled by ReceiveListener.onData() at offset bufferLength, and read in place by the frame
	 * parsers.
	 */
	public byte[]                          buffer          = new byte[BUFFER_SIZE];
	/**
	 * Written on the reader thread and polled by the read loops on the caller's thread; volatile
	 * makes each new length visible to those loops.
	 */
	public volatile int                    bufferLength    = 0;
	public int                             packetLength    = 0;
	public int                             lastLength      = 0;
	public byte[]                          lastPacket      = new byte[0];
	/**
	 * The array last passed on by handleReceivedData(); a repeat of the same reference from
	 * readChunk() is skipped so one frame is not handled twice.
	 */
	private byte[]                         handledPacket   = null;
	public boolean                         chunkedWrite    = true;
	public boolean                         receiving       = false;
	public boolean                         flag            = false;
	public BroadcastReceiver               receiver        = new ConnectionEventReceiver(this);
	/**
	 * onData() drops any incoming chunk that would take bufferLength past this size.
	 */
	public static final int                BUFFER_SIZE     = 10240;
	public static final int                CHUNK_SIZE      = 128;

	public BluetoothTransport()
	{
		enabled = DeviceSupport.isEnabledByDefault();
		listener = new ReceiveListener();
	}

	public static BluetoothTransport getInstance()
	{
		if (instance == null)
		{
			instance = new BluetoothTransport();
		}
		return instance;
	}

	public static BluetoothDevice getDevice()
	{
		return device;
	}

	public boolean isEnabled2()
	{
		return enabled;
	}
	
	@Override
	public boolean isOpen()
	{
		return com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED;
	}
	
	public boolean isConnected() {
		return com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED;
	}
	
	@Override
	public boolean open()
	{
		// Every path that fails clears this flag before returning; a successful connect leaves it
		// set.
		connecting = true;
		if ((BluetoothAdapter.getDefaultAdapter().isEnabled()) && ((this.address != null) && (!"".equals(this.address))))

		{
			// An already connected transport returns true at once, without starting another
			// connect thread.
			if (com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
				connecting = false;
				connected = true;
				return (true);
			}
			
			this.sockets.clear();
			// Clears any quit request left by an earlier close(), which would otherwise end the
			// wait loop below at once.
			setQuit(false);

			BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.address);
			device = dev;

			if (isAutoBondBeforeConnect()) 
			{
				SdkLog.debug("isAutoBondBeforeConnect");
				// When getBondRetries() is above 1 and getBondMode() is non-zero, an existing bond is removed and the
				// code waits 2 s so that ensureBonded pairs again from scratch.
				if ((getBondRetries() > 1) && (getBondMode() != 0)) 
				{
					SdkLog.debug("conect bluetooth: " + getBondRetries() + " ,: " + getBondMode());
					if (dev.getBondState() == BluetoothDevice.BOND_BONDED) 
					{
						PairingHelper.removeBond(dev);
						SdkLog.debug("removebond+++++BluetoothDevice" );
					}
					try 
					{
						Thread.sleep(2 * 1000);
					} 
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}

				}

				// A failed bond stops the connect only when getBondRetries() is not 1; with getBondRetries() == 1 the
				// attempt goes ahead unpaired.
				if ((!ensureBonded(dev)) && (getBondRetries() != 1))
				{
					SdkLog.warn("pair fail");
					return false;
				}
			}
			
			// The state is set to CONNECTING before the thread starts; the loop below waits for it
			// to become CONNECTED or CONNECTED_FAIL, values this method never sets itself.
			com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.CONNECTING);
			this.connectThread = new ConnectThread(dev);
			this.connectThread.start();

			int examine = 0;
			while (true)
			{
				// Polls the shared state every 1 ms until it is CONNECTED or CONNECTED_FAIL, isQuitRequested()
				// asks to quit, or the loop limit is hit.
				if (com.dspread.xnpos.bluetoothUtil.d.d() != com.dspread.xnpos.bluetoothUtil.d.a.NOCONNECT)
				{
					if (com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED) {
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						
						// The reader thread reads from the static ConnectThread.socket, and
						// running is set before start() so its read loop is allowed to run.
						this.channel = new BluetoothReaderThread(ConnectThread.socket, this.listener);
						this.channel.running = true;
						this.channel.start();
						connected = true;
						// The socket is recorded so that disconnectChannel() can close it later.
						this.sockets.add(ConnectThread.socket);
						break;
					}
					if (com.dspread.xnpos.bluetoothUtil.d.d() == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED_FAIL) {
						SdkLog.debug("open false+++");
						connected = false;
						break;
					}
				}

                if( isQuitRequested() ) {
                    connected = false;
                    break;
                }
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// The limit is getConnectTimeout() * 10000 polls of at least 1 ms each, so for example getConnectTimeout() = 3
				// gives about 30 s or more.
				if (examine++ >= (getConnectTimeout() * 10) * 1000)
				{
					connected = false;
					SdkLog.warn("时间超出连接");
					break;
				}
			}

			// On any failure the channel and socket are torn down, which also clears the address,
			// so a retry needs setAddress(address) again.
			if (!connected)
			{
				disconnectChannel();
				this.connectThread = null;
			}
			if (!connected) {
				connecting = false;
			}
			return (connected);
		}
		connecting = false;
		return (false);
	}

	/**
	 * Waits up to 120 polls of 500 ms (about 60 s) for the bond.
	 */
	private boolean ensureBonded(
            BluetoothDevice device)
    {
        try
        {
            // On two particular device models, bonding is skipped and reported as done.
            if ((Build.MODEL.equals("HUAWEI D2-6070")) ||

                    (Build.MODEL.equals("Lenovo A798t")))
            {
                return (true);
            }
            int tryTimes = 120;
            boolean isBonded = false;
            SdkLog.debug("VPosBluetoothbondtime====" + getConnectTimeout());
            // On one particular model an existing bond is removed first, so the loop below pairs
            // again from scratch.
            if ((Build.MODEL.equals("BL-915441")) && (Build.BRAND.equals("BL-915441"))
                    && (device.getBondState() == BluetoothDevice.BOND_BONDED)) {
                PairingHelper.removeBond(device);
                SdkLog.warn("+++++BluetoothDevice");
            }
            boolean isBondStarted = false;
            // BONDED ends with true, BONDING waits 500 ms, and the first NONE starts pairing. A
            // second NONE after pairing was started means pairing did not hold, so the loop stops
            // with false. If createBond throws, a try is used up and pairing is attempted again at
            // once.
            while ((tryTimes-- > 0) && (!isBonded)) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    SdkLog.debug("VPosBluetoothdevice bonded.");
                    isBonded = true;
                    isBondStarted = false;
                }
                else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    SdkLog.debug("VPosBluetoothbonding ...");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    if (!isBondStarted) {
                        try {
                            SdkLog.debug("VPosBluetoothstart bond device");
                            PairingHelper.createBond(device);
                            isBondStarted = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        SdkLog.debug("VPosBluetoothbond failed");
                        break;
                    }
                }
            }
            // False when all 120 tries pass without reaching BONDED.
            return (isBonded);
        }
        catch (Exception ex)
        {
        }
        // Any exception on the bonding path is caught here and reported as bonded, so open() goes
        // ahead.
        return (true);
    }

	@Override
	public void close()
	{
		SdkLog.info("[VPosBluetooth] close()");
		// The quit flag ends the open() wait loop and the read loops. Sockets are left open here;
		// destroy() also calls disconnectChannel() to close them.
		setQuit(true);

		if (connected)
		{
			synchronized (this.lock)
			{
				connected = false;
			}
		}
	}

	@Override
	public void destroy()
	{
		close();
		disconnectChannel();
	}
	
	private void disconnectChannel()
	{
		// Set for the length of the teardown below and cleared at the end even when nothing was
		// torn down.
		this.disconnecting = true;

		// Does nothing unless an address is set and a channel exists, so it must run before the
		// address is cleared.
		if ((this.address != null) && (!"".equals(this.address)) && (this.channel != null))
		{
			try
			{
				Thread.sleep(150);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// The reader loop is told to stop before its streams are closed.
			this.channel.running = false;
			this.channel.closeStreams();

			com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.DISCONNECTED);

			this.channel = null;

			for (BluetoothSocket socket : this.sockets)
			{
				if (socket != null)
				{
					try
					{
						socket.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			this.sockets.clear();

			// A later open() fails until setAddress() gives a new address.
			this.address = "";
			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

		}

		this.disconnecting = false;
	}
	
	public void stopReading()
	{
		if( this.channel != null ) {
			this.channel.running = false;
		}
	}
	
	@Override
	public void setAddress(String address)
	{
		SdkLog.debug("[VPosBluetooth_2mode--]" + address);

		// A null or empty address tears the link down. disconnectChannel() runs while this.address
		// still holds the old value, which its own check needs; the address is cleared only after
		// that.
		if ((address == null) || ("".equals(address))) {
			this.addressCleared = true;
			SdkLog.info("[VPosBluetooth-]" + "------address is null");
			close();
			connected = false;
			disconnectChannel();
			this.address = "";
		} else {
			SdkLog.info("[VPosBluetooth]" +      "------address is" + address);
			this.address = address;
		}
	}
	
	@Override
	public void b(String address)
	{
		// Does the same teardown as disconnectChannel(), but without the pauses, the disconnecting
		// flag or nulling the channel.
		if( this.channel != null ) {
            // Close connections, if any
            this.channel.running = false;
            this.channel.closeStreams();

			for( BluetoothSocket socket : sockets )
			{
				if( socket != null ) {
					try {
						socket.close();
					}
					catch( IOException e )
					{
						e.printStackTrace();
					}
				}
			}

			sockets.clear();

			this.address = "";

			com.dspread.xnpos.bluetoothUtil.d.a(com.dspread.xnpos.bluetoothUtil.d.a.DISCONNECTED);

			if ((this.address != null) && (!"".equals(this.address)) && (this.address.equals(address))) {
				this.address = "";
			}
		}
	}
	
	@Override
	public String getAddress()
	{
		return this.address;
	}
	
	@Override
	public void write(byte[] commands)
	{
		// The buffer is emptied before sending, so that the following read sees only this
		// command's response.
		this.clearBuffer();
		setUpdateMode(false);
		setWriteSucceeded(false);
		boolean written = false;
		SdkLog.debug("Write:" + PosPacketUtil.bytesToHex(commands));

		if( this.chunkedWrite )
		{
			int len = commands.length;
			// In chunked mode an empty command, or one over 1024 bytes, is not sent, and
			// setWriteSucceeded stays false.
			if( len == 0 || len > 1024 ) {
				return;
			}

			// For example 300 bytes gives two full 128-byte chunks sent 20 ms apart, then a
			// 44-byte tail. At 256 bytes there is no tail, and the last chunk's result is what
			// gets reported.
			int iterations = len / CHUNK_SIZE;
			int offset = 0;

			while( iterations-- != 0 ) {
				byte[] headbyte = new byte[CHUNK_SIZE];
				System.arraycopy(commands, offset, headbyte, 0, CHUNK_SIZE);

				written = this.writeText(PosPacketUtil.bytesToHex(headbyte));

				if( !written ) {
					setWriteSucceeded(false);
					return;
				}

				len -= CHUNK_SIZE;
				offset += CHUNK_SIZE;

				try
				{
					Thread.sleep(20);
				}
				catch( InterruptedException e  )
				{
					e.printStackTrace();
				}
			}


			if( len != 0 ) {
				byte[] tailbyte = new byte[len];

				System.arraycopy( commands, offset, tailbyte, 0, len );

				written = this.writeText(PosPacketUtil.bytesToHex(tailbyte));
			}
		}
		
		else
		{
			written = this.writeText(PosPacketUtil.bytesToHex(commands));
		}
		
		// The write result is reported through setWriteSucceeded(); a failed chunk reports false and stops.
		setWriteSucceeded(written);
	}
	
	private boolean writeText(String message)
	{
		// Returns true for any non-empty message, whether or not a channel exists to send it.
		writing = false;
		if (message.length() > 0)
		{
			if (this.channel != null)
			{
				this.channel.send(message);
			}
			writing = true;
		}
		return writing;
	}
	
	/**
	 * Reads an update-mode frame when isUpdateMode() is set and a normal frame otherwise; any exception gives
	 * an empty array.
	 */
	@Override
	public byte[] receiveFrame()
	{
		try
		{
			if (isUpdateMode())
			{
				SdkLog.debug("Read:readUpdateResponse");
				return readUpdateFrame();
			}
			return readFrame();
		}
		catch (Exception ex)
		{

		} 

		return new byte[0];
		
	}
	
	private byte[] readUpdateFrame()
	{
		byte[] b = new byte[0];
		try
		{
			if( !this.writing )
			{
				SdkLog.debug("Read:!isWrite");
				return (b);
			}

			byte[] len = new byte[2];
			int newLength = 0;

			while( isConnected() ) {
                if( isQuitRequested() ) {
                    return new byte[0];
                }

                // Once six bytes are in, the frame must start with 'D','P', and the two bytes at
                // positions 4 and 5 give the body length.
                if( this.bufferLength >= 6 ) {
                    if( buffer[0] != 'D' ) {
                        SdkLog.debug("head[0] != 'D'");
                        return new byte[0];
                    }

                    if( buffer[1] != 'P' ) {
                        SdkLog.debug("head[1] != 'P'");
                        return new byte[0];
                    }

                    int src = 2 + 2;

                    for( int i = 0; i < len.length; i++ ) {
                        if( isQuitRequested() ) {
                            SdkLog.debug("超时超时超时超时超时6");
                            return new byte[0];
                        }

                        len[i] = buffer[src + i];
                    }

                    newLength = PosPacketUtil.bytesToInt(len);
                }

                // The frame is returned only when the buffer length exactly equals 12 + length;
                // extra bytes keep the loop waiting until isQuitRequested() or a disconnect.
                if( this.bufferLength >= (7 + 4 + 2) || newLength == 0 ) {
                    if( this.bufferLength == (6 + 4 + 2) + newLength ) {
                        // For example a body length of 4 gives a 16-byte frame.
                        byte[] commands = new byte[12 + newLength];
                        System.arraycopy(this.buffer, 0, commands, 0, commands.length);
                        SdkLog.debug("Read: " + PosPacketUtil.bytesToHex(commands));

                        // The check byte at position 11 must equal the XOR of every other byte in
                        // the frame; on a mismatch an empty array is returned.
                        byte crc = 0x00;
                        int i1 = 0;

                        for( ; i1 < commands.length; ++i1 ) {
                            if( i1 != 11 ) {
                                crc ^= commands[i1];
                            }
                        }

                        SdkLog.debug("crc: " + crc + ", check: " + commands[11]);

                        b = commands;

                        if( crc != commands[11] ) {
                            SdkLog.debug("-------crc error------------- " + crc);
                            b = new byte[0];
                        }

                        return b;
                    }
                }
            }

            SdkLog.debug("[VPosBluetooth_2mode--]read >> is not connected");

			return b;
		}
		catch( Exception e )
		{
			SdkLog.debug("Read:" + e.toString());
			b = new byte[0];
			e.printStackTrace();
		}
		return b;
	}
	
	private byte[] readFrame()
	{
		byte[] b = new byte[0];
		byte[] commandss = new byte[0];
		int length = 0;
		try
		{
			// Without receiver mode, nothing is read unless a write has just set writing.
			if (!isReceiverMode() && !this.writing)
			{
				return (b);
			}
			// The loop busy-polls the shared buffer with no sleep until a frame is complete, a bad
			// frame is seen, a quit is asked for, or the link drops.
			int previousLength = 0;
			int frameLength = 0;
			do
			{
				if (isConnected())
				{
					length = this.bufferLength;
					if ((length > 0) && (length != previousLength))
					{
						commandss = new byte[length];
						System.arraycopy(this.buffer, 0, commandss, 0, commandss.length);
					}
					if (length > 3)
					{
						// A first byte other than 0x4D ends the loop with an empty result.
						if (this.buffer[0] != 0x4d)
						{
							break;
						}
						// The length is big-endian in bytes 1 and 2, plus four framing bytes; byte
						// 2 is taken as unsigned. For example 0x01, 0x80 gives 128 + 256 + 4 =
						// 388.
						frameLength = (this.buffer[2] < 0 ? 256 + this.buffer[2] : this.buffer[2]) + this.buffer[1] * 256 + 4;
						if (frameLength == length)
						{
							b = new byte[length];
							System.arraycopy(this.buffer, 0, b, 0, b.length);
							break;
						}
						// A buffer longer than the expected frame ends the loop with an empty
						// result.
						if (frameLength < length)
						{
							break;
						}
					}
					if (isQuitRequested())
					{
						SdkLog.info("[VPosBluetooth_2mode--]" + "read " + ">> isNeedQuit");
						return (new byte[0]);
					}
					previousLength = length;
				}
				else
				{
					SdkLog.debug("[VPosBluetooth_2mode--]" + "read " + ">> is not connected");
					return (new byte[0]);
				}
			}
			while (true);
		}
		catch (Exception e)
		{
			b = new byte[0];
			e.printStackTrace();
		}
		SdkLog.info("Read:" + PosPacketUtil.bytesToHex(b));
		
		return b;
	}
	
	/**
	 * A single pass over the buffer, with no waiting. It returns null when disconnected, a
	 * one-byte array when the buffer holds more than one frame, a new array when a frame is
	 * complete, an empty array after a quit or an exception, and otherwise the previous lastPacket
	 * unchanged.
	 */
	private byte[] readChunk()
	{
		try
		{
			if (!isConnected())
			{
				SdkLog.debug("[VPosBluetooth_2mode--]" + "read " + ">> is not connected");
				return (null);
			}
			
			int length = bufferLength;
			if (length > 0 && length != lastLength)
			{
				byte[] copy = new byte[length];
				System.arraycopy(buffer, 0, copy, 0, copy.length);
			}
			lastLength = length;
			
			if (length > 3)
			{
				if(buffer[0] != 0x4D)
					return lastPacket;
				
				packetLength = buffer[2] < 0 ? 256 + buffer[2] : buffer[2];
				packetLength += buffer[1] * 256;
				packetLength += 4;
				
				if(packetLength == length)
				{
					lastPacket = new byte[length];	//complete packet
					System.arraycopy(buffer, 0, lastPacket, 0, lastPacket.length);
				}
				else if(packetLength < length)
					return new byte[1];	//error packet
			}
			
            if( isQuitRequested() )
            {
                SdkLog.info("[VPosBluetooth_2mode--]read >> isNeedQuit");

    			lastPacket = new byte[0];
            }
		}
		catch (Exception e)
		{
			lastPacket = new byte[0];
			e.printStackTrace();
		}
		
		return lastPacket;
	}
	
	private void handleReceivedData()
	{
		// The return codes of readChunk() are handled in turn below.
		byte[] response = readChunk();
		
		if (response == null) {
			SdkLog.debug("没有连接");
			clearBuffer();
			return;
		}
		if (response.length == 0) {
			SdkLog.debug("b.length == 0");
			// With an empty result, a partial frame that starts with 0x4D is kept so later chunks
			// can complete it; anything else is discarded.
			if (bufferLength > 0 && buffer[0] == 0x4D) {
				return;
			}
			clearBuffer();
			return;
		}
		// A one-byte result means more bytes than the frame declares, so the buffer is discarded.
		if (response.length == 1) {
			SdkLog.debug("b.length ==1");
			clearBuffer();
			return;
		}
		if (response == handledPacket) {
			return;
		}
		handledPacket = response;
		this.setUpdateMode(false);
		SdkLog.debug("doTrade()"  + "setReceiver(false);");
		// Parse state and buffer are reset before dispatch, so the next frame starts from an empty
		// buffer.
		this.packetLength = 0;
		this.lastLength = 0;
		clearBuffer();
		
		ResponseReader reader = toReply(response);
		
    	if (reader == null || reader.isError()) return;

		// Data byte 2 is the mode and byte 3 the text length; the text starts at 4, then comes one
		// length byte and that many point bytes. For example a text length of 3 puts the point
		// length at 7 and the points from 8.
		int SW1 = PosPacketUtil.bytesToInt(reader.getBytesRange(2, 1));
		int len = PosPacketUtil.bytesToInt(reader.getBytesRange(3, 1));
		// Lengths that run past the packet end the method without dispatching anything.
		if (len < 0 || len + 4 >= response.length) return;
		String xyData = new String(reader.getBytesRange(4, len));
		int pos = len + 4;
		int pointLength = PosPacketUtil.bytesToInt(reader.getBytesRange(pos, 1));
		if (pointLength < 0 || pointLength > response.length - (pos + 1)) return;
		String xypoint = PosPacketUtil.bytesToHex(reader.getBytesRange(pos + 1, pointLength));

		SdkLog.debug("mod:" + SW1);
		if (this.qposService != null) {
			this.qposService.b(SW1, xyData, xypoint);
		}
		SdkLog.debug("MESSAGE_READ:" +  PosPacketUtil.bytesToHex(response));
		// Update mode is switched on only after a frame has been dispatched.
		setUpdateMode(true);
	}
	
	@Override
	public void h(boolean setReceiving)
	{
		this.receiving = setReceiving;
	}
	
	@Override
	public void clearBuffer()
	{
		// The first four bytes are zeroed as well, so the header checks (0x4D, the length bytes,
		// 'D','P') cannot match stale data.
		this.bufferLength = 0;

		for( int i = 0; i < 4; ++i )
		{
			this.buffer[i] = 0;
		}
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	@Override
	public Set<BluetoothSocket> v()
	{
		return (this.sockets);
	}
	
	public void noop()
	{
	}
	
	/**
	 * Static accessors used by ReceiveListener to reach the buffer fields.
	 */
	public static int getBufferLength(BluetoothTransport instance)
	{
		return instance.bufferLength;
	}
	
	public static void setBufferLength(BluetoothTransport instance, int bufferLength)
	{
		instance.bufferLength = bufferLength;
	}
	
	public static byte[] getBuffer(BluetoothTransport instance)
	{
		return instance.buffer;
	}
	
	public static void dispatchReceived(BluetoothTransport instance)
	{
		instance.handleReceivedData();
	}

	public void clearInstance()
	{
		instance = null;
	}

	/**
	 * Passed to each BluetoothReaderThread in open(), which delivers incoming bytes and status
	 * changes through it.
	 */
	private class ReceiveListener implements BluetoothReaderThread.ReaderListener
	{
		@Override
		public void onData(byte[] buffer, int length)
		{
			// A chunk that would overflow is dropped whole. For example bufferLength 10200 plus
			// 100 new bytes is over 10240, so those 100 bytes are lost.
			if (getBufferLength(BluetoothTransport.this) + length <= BUFFER_SIZE) {
				System.arraycopy(buffer, 0, getBuffer(BluetoothTransport.this), getBufferLength(BluetoothTransport.this), length);
				setBufferLength(BluetoothTransport.this, getBufferLength(BluetoothTransport.this) + length);
				byte[] commandss = new byte[length];
				System.arraycopy(buffer, 0, commandss, 0, commandss.length);
				SdkLog.debug("MESSAGE_READ>>" + length + ", " + PosPacketUtil.bytesToHex(commandss));
				// When isReceiverMode() is set, each arriving chunk tries to parse straight away instead of
				// waiting for a blocking read.
				if (isReceiverMode()) {
					// The quit flag is cleared first; otherwise readChunk() would return an empty
					// array.
					BluetoothTransport.this.setQuit(false);
					dispatchReceived(BluetoothTransport.this);
				}
			}
		}

		@Override
		public void onStatus(com.dspread.xnpos.bluetoothUtil.d.a status)
		{
			// Only CONNECTED_FAIL is acted on, and each service is told only if it is set.
			if( status == com.dspread.xnpos.bluetoothUtil.d.a.CONNECTED_FAIL ) {
				if( qposService != null ) {
					qposService.Fa();
				}

				if( fingerPrintService != null ) {
					fingerPrintService.x();
				}
			}
		}
	}
}
