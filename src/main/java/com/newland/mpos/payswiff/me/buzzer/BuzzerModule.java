/*
 * Makes the device buzzer beep by packing the beep count, volume and timing into one SwipeSettings
 * message and running it through the base module's execute.
 */
package com.newland.mpos.payswiff.me.buzzer;

import com.newland.mpos.payswiff.message.swipe.SwipeSettings;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.buzzer.Buzzer;
import com.newland.mtypex.BaseModule;
import com.newland.mtypex.DeviceContext;

import java.util.concurrent.TimeUnit;

public class BuzzerModule extends BaseModule implements Buzzer
{

	public BuzzerModule(DeviceContext context)
	{
		super(context);
	}


	@Override
	public void call(int callTimes,int voice,int callInitoPeriod,int callPeriod)
	{
	    SwipeSettings settings = new SwipeSettings(
                callTimes,
                voice,
                callInitoPeriod,
                callPeriod
                );
        // The wait covers every beep cycle plus three seconds of slack, counted in seconds like
        // the periods. For example, 2 beeps with periods 1 and 1 give 3 + (1 + 1) * 2 = 7 seconds.
        int timeout = 3 +((callInitoPeriod + callPeriod) * callTimes);
        execute(settings, timeout, TimeUnit.SECONDS);
	}

	@Override
	public String getExModuleType()
	{
		return null;
	}

	@Override
	public ModuleType getStandardModuleType()
	{
		return ModuleType.COMMON_BUZZER;
	}

	@Override
	public boolean isStandardModule()
	{
		return true;
	}



}
