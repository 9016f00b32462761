/*
 * Application holding one shared SerialPort. openPort creates it on first use through su and
 * returns that same instance afterwards, whatever device name and baud rate later calls pass.
 * closePort closes it and clears it, so the next open creates a new one.
 */
package unnamed;

import android.app.Application;

import android_serialport_newapi.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

public class SerialPortApp extends Application {
	public static SerialPort serialPort = null;

	public static SerialPort openPort(String devName, int baudRate) throws SecurityException, IOException, InvalidParameterException {
		if (serialPort == null) {
			File device = new File(devName);
			serialPort = new SerialPort(true, "/system/bin/su", device, baudRate, 0);
		}

		return serialPort;
	}

	public static void closePort(){
		if (serialPort!=null){
			serialPort.close();
			serialPort = null;
		}
	}
}
