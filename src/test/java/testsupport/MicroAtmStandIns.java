/*
 * Prepares two fixtures for micro-ATM tests. startHost runs a MicroAtmHost and records its URL
 * where the SDK looks it up. bondSwiper makes one device the phone's only bonded Bluetooth device
 * and wires a SwiperStandIn to the socket the app will connect. The two are independent, but
 * bondSwiper must run again before each further connection the app makes.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fingpay.microatmsdk.MicroAtmLoginScreen;

import garteto.LocalStorage;
import garteto.standin.SwiperStandIn;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import microatmhost.MicroAtmHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Brings up the micro-ATM stand-ins under Robolectric: the bank host, with the SDK pointed at it, and
 * a swiper bonded to the phone whose Bluetooth socket SwiperStandIn serves.
 */
public final class MicroAtmStandIns {
	/**
	 * The device at this address is the one every bondSwiper call bonds.
	 */
	public static final String SWIPER_ADDRESS = "00:11:22:AA:BB:CC";

	/** Starts a host (add merchants and card accounts to it) and sets the SDK's microatm_host_url to it. */
	public static MicroAtmHost startHost() throws IOException {
		MicroAtmHost host = new MicroAtmHost();
		host.start();
		// The URL is stored before the host is returned, so SDK code created after this call reads
		// the host's URL.
		new LocalStorage(RuntimeEnvironment.getApplication()).prefs.putValue(MicroAtmLoginScreen.HOST_URL, host.getUrl());
		return host;
	}

	/**
	 * Bonds the swiper and serves the socket of its next connection with SwiperStandIn on these settings
	 * (read at each command); call again for each further connection.
	 */
	public static ShadowBluetoothSocket bondSwiper(Properties settings) throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(SWIPER_ADDRESS);
		// A singleton set makes the swiper the only bonded device the app can find.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		ShadowBluetoothDevice.reset(); // a new socket: a closed one does not connect again
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
		// SwiperStandIn reads what the phone writes from the output sink and answers into the
		// input feeder, which is what the phone reads.
		new SwiperStandIn(settings).attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
		return socket;
	}
}
