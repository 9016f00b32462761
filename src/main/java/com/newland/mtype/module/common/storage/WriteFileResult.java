/*
 * Immutable result of Storage.writeFile that holds only a code, where a missing file is "03" and
 * CMD_SPACE_FULL is "05".
 */
package com.newland.mtype.module.common.storage;

/**
 * The outcome of writing a stored file.
 */
public class WriteFileResult {

	/** Result codes, "00" "02" "03" "04" "05" in this order. */
	public enum WriteFileResultCode {
		CMD_WRITE_SUCCESS, CMD_WRITE_FAILED, CMD_FILE_NOT_EXIST, CMD_OFFSET_ERROR, CMD_SPACE_FULL
	}

	private final WriteFileResultCode resultCode;

	public WriteFileResult(WriteFileResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public WriteFileResultCode getResultCode() {
		return resultCode;
	}
}
