/*
 * Implements the Storage interface as a device module: each call wraps its arguments in a request
 * object, sends it through the inherited execute, and reads typed fields off the returned
 * response. Record operations (layout, add, update, query, count) work on a named table, while
 * file operations read or write at a seek offset inside a named file. The file methods turn a null
 * response into a failure result, and initializeRecord turns any exception into false; the other
 * record calls cast the response and read it directly.
 */
package com.newland.me.storage;

import com.newland.me.swipe.storage.RecordCountRequest;
import com.newland.me.swipe.storage.RecordLayoutRequest;
import com.newland.me.swipe.storage.FileReadRequest;
import com.newland.me.swipe.storage.RecordQueryRequest;
import com.newland.me.swipe.storage.RecordStoreRequest;
import com.newland.me.swipe.storage.FileWriteRequest;
import com.newland.me.swipe.storage.RecordWriteRequest;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.BaseDeviceModule;

public class StorageModule extends BaseDeviceModule implements Storage {
    public DeviceLogger logger = DeviceLoggerFactory.getLogger(StorageModule.class);

    public StorageModule(DeviceContext deviceContext) {
        super(deviceContext);
    }

    @Override
    public StorageResult addRecord(String tableName, byte[] record) {
        return ((RecordWriteRequest.StorageResponse)super.execute(new RecordWriteRequest(tableName, record))).getResult();
    }

    /**
     * Passes the index, key name and key value unchanged to the query request and returns the
     * content bytes of its response.
     */
    @Override
    public byte[] fetchRecord(String tableName, int recordIndex, String keyName, String keyValue) {
        return ((RecordQueryRequest.RecordQueryResponse)super.execute(new RecordQueryRequest(tableName, recordIndex, keyName, keyValue))).getContent();
    }

    @Override
    public int fetchRecordCount(String tableName) {
        return ((RecordCountRequest.RecordCountResponse)super.execute(new RecordCountRequest(tableName))).getRecordCount();
    }

    /**
     * Returns null because the module reports itself as standard through isStandardModule and
     * getStandardModuleType instead.
     */
    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_STORAGE;
    }

    /**
     * Success means only that execute returned without throwing; the response is never inspected,
     * and any Exception, including one from the request constructor, maps to false rather than
     * propagating.
     */
    @Override
    public boolean initializeRecord(String tableName, int recordLength, int params1Offset, int params1Length, int params2Offset, int params2Length) {
        try {
            super.execute(new RecordLayoutRequest(tableName, recordLength, params1Offset, params1Length, params2Offset, params2Length));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    /**
     * A null response becomes CMD_READFILE_FAILED with file length -1 and null content, so callers
     * should check the result code before touching the content.
     */
    @Override
    public ReadFileResult readFile(String fileName, int seek, int length) {
        FileReadRequest.FileReadResponse response = (FileReadRequest.FileReadResponse)super.execute(new FileReadRequest(fileName, seek, length));
        if (response != null) {
            return new ReadFileResult(response.getResultCode(), response.getFileLength(), response.getFileContent());
        } else {
            return new ReadFileResult(ReadFileResult.ReadFileResultCode.CMD_READFILE_FAILED, -1, null);
        }
    }

    @Override
    public StorageResult updateRecord(String tableName, int recordIndex, String keyName, String keyValue, byte[] record) {
        return ((RecordStoreRequest.RecordStoreResponse)super.execute(new RecordStoreRequest(tableName, recordIndex, keyName, keyValue, record))).getResult();
    }

    /**
     * Only the result code comes back; a null response is reported as CMD_WRITE_FAILED rather than
     * as an exception.
     */
    @Override
    public WriteFileResult writeFile(String fileName, int seek, byte[] content) {
        FileWriteRequest.FileWriteResponse response = (FileWriteRequest.FileWriteResponse)super.execute(new FileWriteRequest(fileName, seek, content));
        if (response != null) {
            return new WriteFileResult(response.getResultCode());
        } else {
            return new WriteFileResult(WriteFileResult.WriteFileResultCode.CMD_WRITE_FAILED);
        }
    }
}
