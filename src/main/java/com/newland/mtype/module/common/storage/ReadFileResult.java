/*
 * Immutable result of Storage.readFile: a result code, the file length and the bytes read.
 */
package com.newland.mtype.module.common.storage;

/**
 * The outcome of reading a stored file.
 */
public class ReadFileResult {

	/** Result codes, "00" "02" "05" "06" "07" in this order. */
	public enum ReadFileResultCode {
		CMD_READFILE_SUCCESS, CMD_READFILE_FAILED, CMD_FILE_NOT_EXIST, CMD_OFFSET_ERROR, CMD_LENGTH_ERROR
	}

	private final ReadFileResultCode resultCode;

	/**
	 * Kept apart from content, and nothing here ties it to content's length.
	 */
	private final int fileLength;

	private final byte[] content;

	public ReadFileResult(ReadFileResultCode resultCode, int fileLength, byte[] content) {
		this.resultCode = resultCode;
		this.fileLength = fileLength;
		this.content = content;
	}

	public ReadFileResultCode getResultCode() {
		return resultCode;
	}

	public int getFileLength() {
		return fileLength;
	}

	public byte[] getContent() {
		return content;
	}
}
