/*
 * Gives the device file-I/O interface over a DeviceSession. The constructor opens the named file
 * on the device and keeps the handle it gets back, and each later call sends one packet and reads
 * its response. Close, position, read and seek reuse that handle, while length looks the file up
 * by its stored name. Each call runs session.execute synchronously, and the object it returns is
 * cast straight to the expected response type.
 */
package com.newland.trade.message.file;

import com.newland.mtype.module.common.fileio.DeviceFileDirector;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.device.DeviceSession;

import java.io.IOException;

public class DeviceFileDirectorImpl implements DeviceFileDirector {
    /**
     * Stays at -1 until the open response supplies the device handle.
     */
    public int handle = -1;

    public DeviceSession session;
    public String fileName;

    public DeviceFileDirectorImpl(DeviceSession session,
                                  String filename) {
        this.session = session;
        this.fileName = filename;
        CommandFuture future = session.execute(new FileOpenRequest(filename, 1));
        // A failed future that carries an error is rethrown unchecked; otherwise the future itself
        // is cast to the open response to read the handle.
        if(!future.isSuccess() && (future.getError()!=null))
        {
            throw new RuntimeException(future.getError());
        }
        handle = ((FileOpenRequest.FileOpenResponse)future).getFileHandle();
    }

    @Override
    public void close() throws IOException {
        session.execute(new FileCloseRequest(handle));
    }

    @Override
    public int getHandler() {
        return handle;
    }

    @Override
    public String getName() {
        return fileName;
    }

    @Override
    public int getPos() {
        FilePositionRequest.FilePositionResponse response =
                (FilePositionRequest.FilePositionResponse) session.execute(new FilePositionRequest(handle));
        return response.getPosition();
    }

    @Override
    public int length() {
        FileLengthRequest.FileLengthResponse response =
                (FileLengthRequest.FileLengthResponse) session.execute(new FileLengthRequest(fileName));
        return response.getLength();
    }

    @Override
    public int read(byte[] bytes) {
        // Asks for up to bytes.length bytes at the current device pointer. For example, a 512-byte
        // buffer with 300 bytes returned gets those 300 copied to its front, the rest of the
        // buffer is left untouched, and 300 is returned.
        FileReadRequest.FileReadResponse response =
                (FileReadRequest.FileReadResponse) session.execute(new FileReadRequest(handle, bytes.length));
        byte[] data = response.getData();
        System.arraycopy(data, 0, bytes, 0, data.length);
        return data.length;
    }

    @Override
    public void setPos(int pos) {
        FileSeekRequest fileSeekRequest = new FileSeekRequest(handle, pos, 1);
        session.execute(fileSeekRequest);
    }

    @Override
    public void write(byte[] bytes) {

    }


}
