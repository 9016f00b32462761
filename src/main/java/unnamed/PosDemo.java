/*
 * Console demo of a serial card-reader session. runDemo builds a PosDemo, connectDevice opens the
 * port with a TradeListener attached, and only if that succeeds does runSale set the amount and
 * start a trade. Results come back through TradeListener callbacks, and only the waiting-user
 * prompt and magnetic-stripe trade results print anything. requestPin is a separate entry point
 * that calls getPin on the same shared service.
 */
package unnamed;

import com.dspread.xnpos.QPOSService;
import com.dspread.xnpos.SerialPosService;

import java.util.Hashtable;

public class PosDemo {

	/**
	 * Created lazily by connectDevice or requestPin and reused afterwards, so both paths share one
	 * service.
	 */
	public SerialPosService posService;
	public boolean connected;
	/**
	 * Built in the constructor so it is already non-null when connectDevice registers it.
	 */
	public TradeListener listener;

	public PosDemo() {
		listener = new TradeListener();
	}

	/**
	 * The args are ignored. A failed open prints "fail", and no trade is attempted.
	 */
	public static void runDemo(String[] args) {
		System.out.println("main");
		PosDemo demo = new PosDemo();
		boolean connect = demo.connectDevice();
		if (connect){
			demo.runSale();
		} else {
			System.out.println("fail");
		}

	}

	/**
	 * Must run after connectDevice has set posService, or the first call dereferences null. The
	 * fixed values "100", "", "156" and GOODS go to setAmount in that order, and doTrade's boolean
	 * result is printed.
	 */
	public void runSale() {
		String time = "100";
		String random = "";
		String keyIndex = "156";
		SerialPosService.TransactionType goodsType = SerialPosService.TransactionType.GOODS;
		posService.setAmount(time, random, keyIndex, goodsType);
		
		boolean isSuccess =posService.doTrade(20);
		System.out.println(isSuccess);
	}

	/**
	 * The listener is registered before open, so callbacks caused by opening already reach
	 * TradeListener. The port name is fixed, and open's result is returned unchanged.
	 */
	public boolean connectDevice() {
		if (posService == null) {
			posService = new SerialPosService();
		}
		posService.setListener(listener);
		// Connect device
		System.out.println("open");
		String comName = "COM4";
		boolean isSuccess = posService.open(comName);
		return isSuccess;
	}

	/**
	 * A newly created service here gets no listener and is not opened. The two timeout parameters
	 * are passed to getPin in their own positions, and any exception is caught and printed instead
	 * of propagating.
	 */
	public void requestPin(int pinKsnIndex, int timeout, int pinAlgorithm,
			String pinCardNo, String pinData, String sdk_api, int timeOut) {
		System.out.println("getpin");
		if (posService == null) {
			posService = new SerialPosService();
		}
		try {
			System.out.println("begin get");
			boolean isSuccess = posService.getPin(pinKsnIndex, timeout, pinAlgorithm,
					pinCardNo, pinData, sdk_api, timeOut);
			if (isSuccess) {
				System.out.println("success");
			}else {
				System.out.println("fail");
				
			}
		} catch (Exception e) {
			System.out.println("begin fail");
			e.printStackTrace();
		}
	}

	/**
	 * Non-static inner class, so each instance belongs to a PosDemo. Most callbacks are empty and
	 * only two produce console output.
	 */
	public class TradeListener implements SerialPosService.Listener {

		@Override
		public void onRequestTransactionResult(QPOSService.TransactionResult result) {

		}

		@Override
		public void onRequestBatchData(String result) {

		}

		@Override
		public void onRequestOnlineProcess(String result) {

		}

		@Override
		public void onRequestTime() {

		}

		@Override
		public void onResult(SerialPosService.Result result) {

		}

		@Override
		public void onRequestWaitingUser() {
			System.out.println("please insert/swipe/tap card");
		}

		/**
		 * Only MCR results are formatted; every other result prints nothing. Any key missing from
		 * the table shows as "null" through string concatenation.
		 */
		@Override
		public void onDoTradeResult(QPOSService.DoTradeResult result,
				Hashtable<String, String> hashtable) {
			String string = "";
			if (result == QPOSService.DoTradeResult.MCR) {
				String msg = "swipe card result\n";
				String formatId = hashtable.get("formatID");
				// Chooses the layout by formatID: "10", "11", "17", "31", "37" or "40" selects the
				// block-based field list, while any other value, or a missing or empty one, falls
				// to the encrypted-track layout below.
				if (formatId != null && !"".equals(formatId)
						&& (formatId.equals("31") || formatId.equals("40")
						|| formatId.equals("37") || formatId.equals("17")
						|| formatId.equals("11") || formatId.equals("10"))) {
					String maskedPAN = hashtable.get("maskedPAN");
					String expiryDate = hashtable.get("expiryDate");
					String cardHolderName = hashtable.get("cardholderName");
					String serviceCode = hashtable.get("serviceCode");
					String trackblock = hashtable.get("trackblock");
					String psamId = hashtable.get("psamId");
					String posId = hashtable.get("posId");
					String pinblock = hashtable.get("pinblock");
					String macblock = hashtable.get("macblock");
					String activateCode = hashtable.get("activateCode");
					String trackRandomNumber = hashtable
							.get("trackRandomNumber");

					string += msg;
					string = string + "formatID: " + formatId + "\n";
					string = string + "maskedPAN: " + maskedPAN + "\n";
					string = string + "expiryDate: " + expiryDate + "\n";
					string = string + "cardHolderName: " + cardHolderName
							+ "\n";
					string = string + "serviceCode " + serviceCode + "\n";
					string = string + "trackblock: " + trackblock + "\n";
					string = string + "psamId: " + psamId + "\n";
					string = string + "posId: " + posId + "\n";
					string = string + "pinblock " + pinblock + "\n";
					string = string + "macblock: " + macblock + "\n";
					string = string + "activateCode: " + activateCode + "\n";
					string = string + "trackRandomNumber: " + trackRandomNumber
							+ "\n";
				} else {
					String orderId = hashtable.get("orderId");
					String maskedPAN = hashtable.get("maskedPAN");
					String expiryDate = hashtable.get("expiryDate");
					String cardHolderName = hashtable.get("cardholderName");
					String serviceCode = hashtable.get("serviceCode");
					String track1Length = hashtable.get("track1Length");
					String track2Length = hashtable.get("track2Length");
					String track3Length = hashtable.get("track3Length");
					String encTracks = hashtable.get("encTracks");
					String encTrack1 = hashtable.get("encTrack1");
					String encTrack2 = hashtable.get("encTrack2");
					// A trailing F, matched case-insensitively, is replaced by 0, so "AB12F"
					// becomes "AB120". Unlike encTrack3, this value is not checked for null first.
					if ((encTrack2.toUpperCase()).endsWith("F")) {
						int j = encTrack2.length();
						encTrack2 = encTrack2.substring(0, j - 1);
						encTrack2 += "0";
					}
					String encTrack3 = hashtable.get("encTrack3");
					// "".endsWith(x) is true only for an empty x, so this condition passes only
					// for a non-empty value; for example "9F" becomes "90", while an empty value
					// is left as is.
					if (encTrack3 != null && !"".endsWith(encTrack3)
							&& (encTrack3.toUpperCase()).endsWith("F")) {
						int k = encTrack3.length();
						encTrack3 = encTrack3.substring(0, k - 1);
						encTrack3 += "0";
					}
					String partialTrack = hashtable.get("partialTrack");
					String pinKsn = hashtable.get("pinKsn");
					String trackksn = hashtable.get("trackksn");
					String pinBlock = hashtable.get("pinBlock");
					String encPAN = hashtable.get("encPAN");
					String trackRandomNumber = hashtable
							.get("trackRandomNumber");
					String pinRandomNumber = hashtable.get("pinRandomNumber");
					String newPin = hashtable.get("newPin");
					
					// When an orderId is present, the header line carries it; otherwise the plain
					// swipe header is used.
					if (orderId != null && !"".equals(orderId)) {
						string += "swipe card result\norderID:" + orderId + "\n";
					} else {
						string += msg;
					}
					string = string + "formatID: " + formatId + "\n";
					string = string + "maskedPAN: " + maskedPAN + "\n";
					string = string + "expiryDate: " + expiryDate + "\n";
					string = string + "cardHolderName: " + cardHolderName
							+ "\n";
					string = string + "pinKsn: " + pinKsn + "\n";
					string = string + "trackksn: " + trackksn + "\n";
					string = string + "serviceCode: " + serviceCode + "\n";
					string = string + "track1Length: " + track1Length + "\n";
					string = string + "track2Length: " + track2Length + "\n";
					string = string + "track3Length: " + track3Length + "\n";
					string = string + "encTracks: " + encTracks + "\n";
					string = string + "encTrack1: " + encTrack1 + "\n";
					string = string + "encTrack2: " + encTrack2 + "\n";
					string = string + "encTrack3: " + encTrack3 + "\n";
					string = string + "partialTrack: " + partialTrack + "\n";
					string = string + "pinBlock: " + pinBlock + "\n";
					string = string + "newPinBlock : " + newPin + "\n";
					string = string + "encPAN: " + encPAN + "\n";

					string = string + "trackRandomNumber: " + trackRandomNumber
							+ "\n";
					string = string + "pinRandomNumber: " + pinRandomNumber
							+ "\n";
					
				}

				System.out.println(string);
			}

		} 

	}

}
