/*
 * A thin layer over BaseDeviceModule's execute methods. sendRequest either blocks for a
 * CommandFuture, with or without a timeout, or runs asynchronously and turns the finished future
 * into an event through the given handler. The key operations each build one request, send it in
 * the blocking form and read a single value from the reply.
 */
package com.newland.me.pin2;

import com.newland.me.command.pin.request.EncryptRequest;
import com.newland.me.command.pin.request.MainKeyLoadRequest;
import com.newland.me.pin.LoadPkRequest;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.EncryptAlgorithm;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.CommandCallback;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.DeviceEventSupport;
import com.newland.mtypex.command.CommandFuture;
import com.newland.mtypex.command.DeviceCommand;

import java.util.concurrent.TimeUnit;

/**
 * Base of the PIN module: sends its requests through the device and carries the key commands the
 * module hands on to it (main key, public key, data encryption).
 */
public abstract class BasePinModule extends BaseDeviceModule {

	/** The request in progress, kept so it can be called off. */
	public DeviceCommand currentRequest;

	public BasePinModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

	public CommandFuture sendRequest(Object request) {
		return execute(request);
	}

	/**
	 * The timeout is counted in the given unit.
	 */
	public CommandFuture sendRequest(Object request, long timeout, TimeUnit unit) {
		return execute(request, timeout, unit);
	}

	/**
	 * The handler is captured by the builder and called with the finished future to build the
	 * event the listener receives.
	 */
	public void sendRequest(Object request, long timeout, TimeUnit unit, DeviceEventListener listener,
			final CommandCallback.Handler handler) {
		executeAsync(request, timeout, unit, listener, new DeviceEventSupport.EventBuilder() {
			@Override
			public DeviceEvent build(CommandFuture result) {
				return handler.createEvent(result);
			}
		});
	}

	/** The reply, or the error of a request the device did not carry out thrown. */
	public CommandFuture processResponse(CommandFuture future) {
		return checkResponse(future);
	}

	/**
	 * Blocks for the reply and returns its data field.
	 */
	public byte[] encrypt(EncryptAlgorithm encryptAlgorithm, WorkingKey workingKey, byte[] data, byte[] commandHeader) {
		return ((EncryptRequest.EncryptResponse) sendRequest(new EncryptRequest(encryptAlgorithm, workingKey, data,
				commandHeader))).getData();
	}

	/**
	 * Blocks for the reply and returns the check value it reports for the loaded key.
	 */
	public byte[] loadMainKey(KekUsingType type, int srcKeyIndex, byte[] srcKey, byte[] targetKey, int targetKeyIndex) {
		return ((MainKeyLoadRequest.MainKeyLoadResponse) sendRequest(new MainKeyLoadRequest(type, srcKeyIndex, srcKey,
				targetKey, targetKeyIndex))).getCheckValue();
	}

	/**
	 * All arguments pass unchanged into LoadPkRequest. Only the reply's result code comes back.
	 */
	public LoadPKResultCode loadPublicKey(LoadPKType loadPKType, int keyIndex, String comparedVersion, byte[] keyData,
			byte[] iv, byte[] keyAuth, byte[] keyCheck) {
		return ((LoadPkRequest.LoadPkResponse) sendRequest(new LoadPkRequest(loadPKType, keyIndex, comparedVersion,
				keyData, iv, keyAuth, keyCheck))).getResultCode();
	}
}
