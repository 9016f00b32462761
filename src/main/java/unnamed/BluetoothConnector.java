/*
 * Builds an RFCOMM client socket to one remote Bluetooth device, found by its hardware address on
 * the default adapter when the connector is constructed.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnector
{
  public BluetoothDevice remoteDevice = null;

  /**
   * The address goes straight to the default adapter's getRemoteDevice, so a malformed address
   * makes the constructor throw IllegalArgumentException.
   */
  public BluetoothConnector(String address) {
    this.remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
  }

  /**
   * Returns an unconnected socket for the standard Serial Port Profile UUID, or null when there is
   * no device or socket creation throws IOException; callers must connect it themselves.
   */
  public BluetoothSocket createSocket()
  {
    if (this.remoteDevice == null) {
      return null;
    }
    try {
      return this.remoteDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    } catch (IOException ignore) {
    }
    return null;
  }
}
