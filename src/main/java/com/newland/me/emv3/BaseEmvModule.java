/*
 * Base for EMV device modules. It holds the working mode and online PIN config that subclasses
 * read, and a single packager shared by all instances for tag lookups. Creating the transaction
 * controller is left to subclasses.
 */
package com.newland.me.emv3;

import android.content.Context;

import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDeviceModule;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * @summary emv模块基类
 */
public abstract class BaseEmvModule extends BaseDeviceModule implements EmvModule {
	public static final int DEFAULT_BUFFER_SIZE = 48*1000;
	public static final EmvPackager packager = ISOUtils.newEmvPackager();
	/**
	 * Volatile, so a config written on one thread is seen by getOnlinePinConfig on another.
	 */
	public volatile OnlinePinConfig onlinePinConfig;
	public EmvWorkingMode workingMode = EmvWorkingMode.GENERAL;

	public BaseEmvModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

    public OnlinePinConfig getOnlinePinConfig() {
        return onlinePinConfig;
    }

	@Override
	public void initEmvModule(Context context) {
	}

	@Override
	public EmvCardInfo getAccountInfo() {
		return null;
	}

    @Override
    public EmvTagRef getSystemSupportTagRef(int tag) {
        // Looks the tag up in the static packager's supported-tag mapping, so every module
        // instance answers the same way.
        return packager.getSupportTagMapping().get(tag);
    }

	public abstract EmvTransController createTransController(EmvControllerListener listener);

}
