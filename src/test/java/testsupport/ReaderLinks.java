package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import com.dspread.xnpos.BleTransport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.CardReaderStandIn;
import unnamed.ConnectThread;
import unnamed.GattCallback;

/** The reader stand-in with the given settings, served at the far end of a link the app opens to the reader. */
public class ReaderLinks {

	/** Classic Bluetooth: the serial (SPP) socket of the device at address; closing its input feeder ends the link. */
	public static ShadowBluetoothSocket classic(String address, Properties reader) throws IOException {
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(ConnectThread.SPP_UUID);
		ShadowBluetoothSocket link = shadowOf(socket);
		new CardReaderStandIn(reader).serve(fromPhone(socket, link.getOutputStreamSink()), link.getInputStreamFeeder());
		return link;
	}

	/**
	 * What the phone writes to the socket, read as a Bluetooth link reads it: a piped stream fails once
	 * the thread that wrote last has ended, so this waits for bytes instead, and ends when the phone
	 * closes the socket it connected.
	 */
	private static InputStream fromPhone(final BluetoothSocket socket, final InputStream sink) {
		return new InputStream() {
			// Latches true the first time the socket reports connected, so a socket that is not
			// yet connected is waited on rather than treated as closed.
			private boolean connected;

			@Override
			public int read() throws IOException {
				while (sink.available() == 0) {
					connected |= socket.isConnected();
					// The stream ends only after a connection has been seen and then lost; an
					// interrupt also ends it.
					if (connected && !socket.isConnected()) {
						return -1;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return -1;
					}
				}
				return sink.read();
			}
		};
	}

	/**
	 * Bluetooth LE: the reader's serial GATT service on the device at address, connected once the app
	 * connects; what the app writes goes to the stand-in, whose answers come back as notifications.
	 */
	public static void ble(final String address, final Properties reader) {
		// The service and its characteristics take uuid 1, 2 and 3; the second allows writes and
		// the third sends notifications.
		final BluetoothGattService service = new BluetoothGattService(uuid(1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(uuid(2), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		final BluetoothGattCharacteristic fromReader = new BluetoothGattCharacteristic(uuid(3),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		service.addCharacteristic(fromReader);
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setGattConnectionInterceptor(gatt -> {
			shadowOf(gatt).addDiscoverableService(service);
			// The app's own callback is kept so that connection and discovery events still reach
			// it after the shadow's callback is replaced below.
			final GattCallback app = (GattCallback) shadowOf(gatt).getGattCallback();
			final Pipe written;
			try {
				written = Pipe.open();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			final OutputStream toReader = Channels.newOutputStream(written.sink());
			shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
					app.onConnectionStateChange(g, status, newState);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt g, int status) {
					app.onServicesDiscovered(g, status);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					try {
						toReader.write(c.getValue());
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			});
			new CardReaderStandIn(reader).serve(Channels.newInputStream(written.source()), new OutputStream() {
				@Override
				public void write(int b) {
					write(new byte[] {(byte) b}, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					fromReader.setValue(Arrays.copyOfRange(b, off, off + len));
					app.onCharacteristicChanged(gatt, fromReader);
				}
			});
			// the reader answers the connection once the app holds the connection it asked for
			new Thread(() -> {
				// Waits up to 500 × 5 ms = 2.5 s for the app's manager to hold this gatt, then
				// notifies the connection whether or not it appeared.
				for (int i = 0; i < 500 && BleTransport.getGatt(app.manager) != gatt; i++) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return;
					}
				}
				shadowOf(gatt).notifyConnection(address);
			}).start();
		});
	}

	private static UUID uuid(int n) {
		// n is written as one character into the UUID's first group, so 1, 2 and 3 give three
		// distinct UUIDs that share the rest.
		return UUID.fromString("6e40000" + n + "-b5a3-f393-e0a9-e50e24dcca9e");
	}
}
