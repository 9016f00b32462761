/*
 * Interface to device storage of two kinds: record tables named by string, and files read or
 * written at an offset. initializeRecord sets a table's size and count limits. addRecord,
 * fetchRecord and updateRecord then address records by index or by a key name and value.
 */
package com.newland.mtype.module.common.storage;

import com.newland.mtype.ModuleType;

/**
 * Record and file storage on the device.
 */
public interface Storage {

	StorageResult addRecord(String tableName, byte[] record);

	byte[] fetchRecord(String tableName, int recordIndex, String keyName, String keyValue);

	int fetchRecordCount(String tableName);

	String getExModuleType();

	ModuleType getStandardModuleType();

	boolean initializeRecord(String tableName, int maxRecordSize, int maxRecordCounts, int uniqueCheckLength, int persistenceLevel, int maxEmptyCount);

	boolean isStandardModule();

	ReadFileResult readFile(String fileName, int seek, int length);

	StorageResult updateRecord(String tableName, int recordIndex, String keyName, String keyValue, byte[] record);

	WriteFileResult writeFile(String fileName, int seek, byte[] content);
}
