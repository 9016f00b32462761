/*
 * Starts a qPBOC transaction on the device. Each overload first calls prepareTrans to fill the
 * inherited transPackage, then sends it in a TagDataCommand under the caller's timeout and
 * converts the tag response to transaction info. The order matters, because the command is built
 * from whatever transPackage holds at that moment.
 */
package com.newland.me.emv3;

import com.newland.me.emv2.TagDataCommand;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtypex.DeviceContext;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class QpbocModuleImpl extends QpbocModuleImpl2 implements QPBOCModule {


    public QpbocModuleImpl(DeviceContext deviceContext) {
        super(deviceContext);
    }


    @Override
    public EmvTransInfo startQPBOC(int transTp, int transFlow, BigDecimal amount,long timeout,TimeUnit unit) {
        // Same as the overload that takes isICCardFirst, passing false for it.
        prepareTrans(transTp, transFlow, amount, false);
        TagDataCommand.TagResponse result = (TagDataCommand.TagResponse) executeWithTimeout(new TagDataCommand(qpbocWorkingMode, transPackage), timeout, unit);
        return result.toTransInfo();
    }

    
    @Override
    public EmvTransInfo startQPBOC(int transTp, int transFlow, BigDecimal amount, long timeout, TimeUnit unit, boolean isICCardFirst) {
    	prepareTrans(transTp, transFlow, amount, isICCardFirst);
    	TagDataCommand.TagResponse result = (TagDataCommand.TagResponse) executeWithTimeout(new TagDataCommand(qpbocWorkingMode, transPackage), timeout, unit);
    	return result.toTransInfo();
    }

    @Override
    public EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit unit) {
        // Uses fixed 0 and 11 for the transaction type and flow arguments, and false for
        // isICCardFirst.
        prepareTrans(0, 11, amount, false);
        TagDataCommand.TagResponse result = (TagDataCommand.TagResponse) executeWithTimeout(new TagDataCommand(qpbocWorkingMode, transPackage), timeout, unit);
        return result.toTransInfo();
    }
}
