package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UsbDeviceFinder {

    public static final String PERMISSION_ACTION = "com.android.example.USB_PERMISSION";
    public static UsbManager usbManager = null;
    public static PendingIntent permissionIntent;
    public static HashMap<String, UsbDevice> devices;

    public final BroadcastReceiver receiver = new UsbPermissionReceiver(this);

    public ArrayList<String> findDevices(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        devices = new HashMap<>();

        ArrayList<String> result = new ArrayList<>();

        // The receiver is registered before any permission request so the reply can be logged.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(PERMISSION_ACTION), 0);
        IntentFilter permissionFilter = new IntentFilter(PERMISSION_ACTION);
        context.registerReceiver(receiver, permissionFilter);

        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            // A target device without permission stops the scan and returns null, leaving the receiver
            // registered; callers must retry once granted.
            if (!usbManager.hasPermission(usbDevice) && (usbDevice.getVendorId() == 2965 || usbDevice.getVendorId() == 1003)) {
                usbManager.requestPermission(usbDevice, permissionIntent);
                return null;
            }
            
            // Only devices with vendor id 2965 or 1003 are opened and listed.
            if (usbDevice.getVendorId() == 2965 || usbDevice.getVendorId() == 1003) 
            {
            	
                usbManager.requestPermission(usbDevice, permissionIntent);
            	UsbDeviceConnection devicec=usbManager.openDevice(usbDevice);
            	

    			int GET_DESCRIPTOR=0x06;
    			byte[] buffer=new byte[255];
    			// 0x0302 asks for string descriptor index 2; 0x0409 is the US English language id.
    			short descriptor_index=0x0302;
    			int index=0x0409;
    			// read the string descriptor and use it as the device name
    			int length=devicec.controlTransfer(UsbConstants.USB_DIR_IN, GET_DESCRIPTOR, descriptor_index, index, buffer, 0xFF, 60);
    			devicec.close();
    			if (length < 2) {
    				continue;
    			}
    			// The first 2 bytes of a string descriptor are length and type, so text starts at
    			// offset 2; a failed or too short transfer skips the device.
    			byte[] buffer1=Arrays.copyOfRange(buffer, 2, length);
    			// Descriptor text is UTF-16LE but is read with the platform default charset.
    			String deviceName=new String(buffer1);
    			
            	result.add(deviceName);
                // Devices with the same name overwrite each other in the map.
                devices.put(deviceName,usbDevice);
            }
        }
        context.unregisterReceiver(receiver);
        return result;
    }

    public static HashMap<String, UsbDevice> getDevices() {
        return devices;
    }
}
