package com.newland.mtype.module.common.emv.level2;

import com.newland.mtype.module.common.emv.EmvControllerListener;

/**
 * An EMV listener for a transaction on a card reader outside the device.
 */
public interface EmvExtCardReaderListener extends EmvControllerListener {
}
