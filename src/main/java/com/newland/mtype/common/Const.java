/*
 * Holds constants of the device protocol in non-instantiable holder classes; PidLists holds the
 * product id of each terminal model.
 */
package com.newland.mtype.common;

/**
 * Constants of the device protocol.
 */
public final class Const {

	private Const() {
	}

	/**
	 * The product id bytes each terminal model reports: two bytes, model number in the first.
	 */
	public static final class PidLists {

		/**
		 * Every id is two bytes long. ME31 and ME31_NEW share the second byte 0x31 and differ only
		 * in the first, so a match must compare both bytes.
		 */
		public static final byte[] ME11 = { 0x00, 0x11 };

		public static final byte[] ME30 = { 0x00, 0x30 };

		public static final byte[] ME30C = { 0x00, 0x3C };

		public static final byte[] ME30S = { 0x00, 0x35 };

		public static final byte[] ME31 = { 0x00, 0x31 };

		public static final byte[] ME31_NEW = { 0x01, 0x31 };

		public static final byte[] IM81 = { 0x00, (byte) 0x81 };

		private PidLists() {
		}
	}
}
