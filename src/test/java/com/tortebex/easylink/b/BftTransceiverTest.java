/*
 * Runs `BftTransceiver.sendAndReceive` against a fake IComm that queues a seven-byte reply to each
 * frame sent. With a correct check byte, the reply's result code comes back. With a corrupted one,
 * the reply is never taken and the 300 ms deadline yields ERR_TIMEOUT.
 */
package com.tortebex.easylink.b;

import static org.junit.Assert.assertEquals;

import com.pax.gl.commhelper.IComm;
import com.tortebex.easylink.c.CommandMessage;

import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pax.ecr.protocol.api.EcrProtocolHost;
import pax.ecr.protocol.exception.EcrProtocolException;

@RunWith(RobolectricTestRunner.class)
public class BftTransceiverTest {

	/** A terminal on the link: answers each frame with its command and result code 0. */
	private static IComm terminal(final boolean goodLrc) {
		return new IComm() {
			private final Deque<Byte> answer = new ArrayDeque<>();
			private int recvTimeout;

			public void setSendTimeout(int timeoutMs) {
			}

			public void setRecvTimeout(int timeoutMs) {
				recvTimeout = timeoutMs;
			}

			public void send(byte[] frame) {
				// The reply echoes frame bytes 2 and 3 with result code 0. Its last byte is the
				// XOR of the first six.
				byte[] reply = {0, 4, frame[2], frame[3], 0, 0, 0};
				for (int i = 0; i < 6; i++) {
					reply[6] ^= reply[i];
				}
				// XOR with 1 corrupts the check byte for the bad case.
				reply[6] ^= goodLrc ? 0 : 1;
				for (byte b : reply) {
					answer.add(b);
				}
			}

			public byte[] recv(int len) throws InterruptedIOException {
				// With nothing queued, this sleeps for the timeout the transceiver set and then
				// returns an empty array.
				if (answer.isEmpty()) {
					try {
						Thread.sleep(recvTimeout);
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
				// At most `len` bytes are returned; the rest stay queued for the next recv.
				byte[] out = new byte[Math.min(len, answer.size())];
				for (int i = 0; i < out.length; i++) {
					out[i] = answer.poll();
				}
				return out;
			}
		};
	}

	@Test
	public void answerOfTheTerminalComesBack() {
		IComm comm = terminal(true);
		CommandMessage answer = BftTransceiver.sendAndReceive(comm, new EcrProtocolHost(comm), new CommandMessage((byte) 1, (byte) 1), 2000);
		assertEquals(0, answer.getResultCode());
	}

	@Test
	public void answerWithBadLrcIsNotTakenAndTheDeadlineEndsTheWait() {
		IComm comm = terminal(false);
		CommandMessage answer = BftTransceiver.sendAndReceive(comm, new EcrProtocolHost(comm), new CommandMessage((byte) 1, (byte) 1), 300);
		assertEquals(EcrProtocolException.ERR_TIMEOUT, answer.getResultCode());
	}
}
