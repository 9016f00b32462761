/*
 * Opens the terminal's card reader in several ways and turns the device's replies into
 * CardReaderResult, module-type arrays, OpenCardReaderEvent or SwipResult values. Each open builds
 * a request command (search, prompt, plain open or swipe) and runs it through the base module's
 * execute with three seconds added to the device timeout. Blocking variants return the converted
 * response, and listener variants convert the reply inside an EventConverter. The open methods
 * record their request in pendingRead, and cancelCardRead cancels and clears whatever is recorded
 * there. Replies also update the shared supportedModules field, which getSupportedModules reads
 * back.
 */
package com.newland.mpos.payswiff.me.cardreader;

import com.newland.mpos.payswiff.me.command.cardreader.OpenCardRequest;
import com.newland.mpos.payswiff.me.command.cardreader.PromptOpenCardRequest;
import com.newland.mpos.payswiff.me.command.cardreader.SearchCardRequest;
import com.newland.mpos.payswiff.me.card.SwipeCardRequest;
import com.newland.mpos.payswiff.me.card.SwipeCardRequest.SwipeCardResponse;
import com.newland.mpos.payswiff.me.card.TerminalControl;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardReaderResult;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.AsyncCall;
import com.newland.mtypex.BaseModule;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.message.Message;

import java.util.concurrent.TimeUnit;

public class CardReaderModule extends BaseModule implements CardReader
{
	public DeviceLogger logger = DeviceLoggerFactory
			.getLogger(CardReaderModule.class);
	/**
	 * Request most recently started by an open call, or null. cancelCardRead takes it from here.
	 */
	public CancelableCommand pendingRead = null;
	/**
	 * Module types from the last reply that carried them. The listener and swipe opens reset it to
	 * null first, so getSupportedModules gives null until their reply arrives.
	 */
	public ModuleType[] supportedModules = null;
	
	
	public ModuleType[] getSupportedModules() {
		return supportedModules;
	}

	public CardReaderModule(DeviceContext context)
	{
		super(context);
	}

	@Override
	public void cancelCardRead()
	{
		// Copies the field to a local and clears it before cancelling, so a repeated call finds
		// null and cancels nothing.
		CancelableCommand r = pendingRead;
		if(r!=null){
		    pendingRead = null;
		    r.cancel();
		}
	}

	@Override
	public void closeCardReader()
	{
		// Closing sends its own TerminalControl command and leaves pendingRead untouched.
		execute(new TerminalControl());
	}

	@Override
	public String getExModuleType()
	{
		return null;
	}

	@Override
	public ModuleType getStandardModuleType()
	{
		return ModuleType.COMMON_CARDREADER;
	}

	@Override
	public ModuleType[] getSupportCardReaderModule()
	{
		// Fixed answer, swiper and IC card, whatever the device reports.
		return new ModuleType[] { ModuleType.COMMON_SWIPER,
				ModuleType.COMMON_ICCARD };
	}

	@Override
	public boolean isStandardModule()
	{
		return true;
	}

	@Override
	public CardReaderResult openCardReader(OpenCardType[] openCardTypes,
			long timeout, TimeUnit timeoutUnit, String promptTxt, CardRule availableCardRules)
	{
		// toSeconds truncates, so 1500 ms becomes 1 second and anything below one second becomes
		// 0.
		int timeoutInSeconds = (int) timeoutUnit.toSeconds(timeout);
		SearchCardRequest searchRequest = new SearchCardRequest(openCardTypes, timeoutInSeconds, promptTxt, availableCardRules);
		// Recorded before the blocking execute, so cancelCardRead from another thread can reach
		// the request while this call waits.
		pendingRead = searchRequest;
		// The host waits three seconds past the device's search time. For example, a 30-second
		// search waits 33 seconds.
		SearchCardRequest.SearchCardResponse response = (SearchCardRequest.SearchCardResponse) execute(searchRequest,
				3 + timeoutInSeconds, TimeUnit.SECONDS);
		// Here a null response gives a null result. The module-type variants below return an empty
		// array instead.
		if (response == null)
		{
			return null;
		}
		return new CardReaderResult(response.getModuleTypes(), response
				.getResultType(), response.getResultData());
	}

	@Override
	public void openCardReader(final String displayString, ModuleType[] moduleTypes,
			long timeout, TimeUnit timeoutUnit, DeviceEventListener<OpenCardReaderEvent> listener)
	{
		final int timeoutInSeconds = (int) timeoutUnit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + timeoutInSeconds);
		PromptOpenCardRequest openCardRequest = new PromptOpenCardRequest(moduleTypes,
				timeoutInSeconds, displayString);
		supportedModules = null;
		execute(
				openCardRequest,
				3 + timeoutInSeconds,
				TimeUnit.SECONDS,
				listener,
				new AsyncCall.EventConverter()
				{

					@Override
					public DeviceEvent toEvent(Message message)
					{
						OpenCardReaderEvent event = null;
						try
						{
							// Any exception from checking or casting the reply becomes an error
							// event, so the listener gets one event whichever way the reply goes.
							// A null after checking gives the no-argument event.
							message = checkResponse(message);
							if (message == null)
							{
								event = new OpenCardReaderEvent();
							} else
							{
								PromptOpenCardRequest.PromptOpenCardResponse response = (PromptOpenCardRequest.PromptOpenCardResponse) message;
								// Stored on the module as well as in the event, so
								// getSupportedModules reflects this reply.
								supportedModules = response.getModuleTypes();
								event = new OpenCardReaderEvent(supportedModules);
							}
						} catch (Exception e)
						{
							event = new OpenCardReaderEvent(e);
						}
						return event;
					}

				});
		pendingRead = openCardRequest;
	}

	@Override
	public ModuleType[] openCardReader(String promptTxt,
			ModuleType[] availableModules, long timeout,
			TimeUnit timeoutUnit)
	{
		int timeoutInSeconds = (int) timeoutUnit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + timeoutInSeconds);
		PromptOpenCardRequest openCardRequest = new PromptOpenCardRequest(availableModules,
				timeoutInSeconds, promptTxt);
		pendingRead = openCardRequest;
		PromptOpenCardRequest.PromptOpenCardResponse response = (PromptOpenCardRequest.PromptOpenCardResponse) execute(openCardRequest,
				3 + timeoutInSeconds, TimeUnit.SECONDS);
		if (response == null)
		{
			// An empty array instead of null lets callers test the length without a null check.
			return new ModuleType[0];
		}
		return response.getModuleTypes();
	}

	@Override
	public void openCardReader(OpenCardType[] openCardTypes, long timeout,
			TimeUnit timeoutUnit, String promptTxt, CardRule availableCardRules,
			DeviceEventListener<OpenCardReaderEvent> listener)
	{
		int timeoutInSeconds = (int) timeoutUnit.toSeconds(timeout);
		SearchCardRequest searchRequest = new SearchCardRequest(openCardTypes, timeoutInSeconds, promptTxt, availableCardRules);
		supportedModules = null;
		execute(
				searchRequest,
				3 + timeoutInSeconds,
				TimeUnit.SECONDS,
				listener,
				new AsyncCall.EventConverter()
				{

					@Override
					public DeviceEvent toEvent(Message message)
					{
						OpenCardReaderEvent event = null;
						try
						{
							message = checkResponse(message);
							if (message == null)
							{
								event = new OpenCardReaderEvent();
							} else
							{
								SearchCardRequest.SearchCardResponse response = (SearchCardRequest.SearchCardResponse) message;
								supportedModules = response.getModuleTypes();
								// Unlike the prompt and plain opens, the search event also carries
								// the result type and result data.
								event = new OpenCardReaderEvent(supportedModules, response
										.getResultType(), response.getResultData());
							}
						} catch (Exception e)
						{
							event = new OpenCardReaderEvent(e);
						}
						return event;
					}

				});
		pendingRead = searchRequest;
	}

	@Override
	public void openCardReader(ModuleType[] moduleTypes, long timeout,
			TimeUnit timeoutUnit,
			DeviceEventListener<OpenCardReaderEvent> listener)
	{
		int timeoutInSeconds = (int) timeoutUnit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + timeoutInSeconds);
		// The plain open request carries module types and timeout but no prompt text.
		OpenCardRequest openCardRequest = new OpenCardRequest(moduleTypes,
				timeoutInSeconds);
		supportedModules = null;
		execute(
				openCardRequest,
				3 + timeoutInSeconds,
				TimeUnit.SECONDS,
				listener,
				new AsyncCall.EventConverter()
				{

					@Override
					public DeviceEvent toEvent(Message message)
					{
						OpenCardReaderEvent event = null;
						try
						{
							message = checkResponse(message);
							if (message == null)
							{
								event = new OpenCardReaderEvent();
							} else
							{
								OpenCardRequest.OpenCardResponse response = (OpenCardRequest.OpenCardResponse) message;
								supportedModules = response.getModuleTypes();
								event = new OpenCardReaderEvent(supportedModules);
							}
						} catch (Exception e)
						{
							event = new OpenCardReaderEvent(e);
						}
						return event;
					}

				});
		pendingRead = openCardRequest;

	}

	@Override
	public ModuleType[] openCardReader(ModuleType[] availableModules,
			long timeout, TimeUnit timeoutUnit)
	{
		int timeoutInSeconds = (int) timeoutUnit.toSeconds(timeout);
		logger.debug("start card reader,timeout:" + timeoutInSeconds);
		OpenCardRequest openCardRequest = new OpenCardRequest(availableModules,
				timeoutInSeconds);
		pendingRead = openCardRequest;
		OpenCardRequest.OpenCardResponse response = (OpenCardRequest.OpenCardResponse) execute(openCardRequest,
				3 + timeoutInSeconds, TimeUnit.SECONDS);
		if (response == null)
		{
			return new ModuleType[0];
		}
		return response.getModuleTypes();
	}

	@Override
    public SwipResult openCardReaderWithAudio(ModuleType[] moduleTypes,
            int timeoutInMiniSeconds, String errorHint, byte twoOrThreeTrack,
            String openCardTip, WorkingKey workingKey, byte[] transData,
            byte[] isDebugCard, byte[] sandData, byte[] transPara)
    {
		supportedModules = null;
        SwipeCardRequest cardRequest =
                new SwipeCardRequest(
                        moduleTypes,
                        timeoutInMiniSeconds,
                        errorHint,
                        twoOrThreeTrack,
                        openCardTip,
                        workingKey,
                        transData,
                        isDebugCard,
                        sandData,
                        transPara);
        // The timeout parameter is added to 3 and passed as seconds, the same way as the other
        // opens.
        int timeout = 3+(timeoutInMiniSeconds);
        SwipeCardResponse cardResponse =
        		(SwipeCardResponse) execute(cardRequest,timeout,TimeUnit.SECONDS);
        SwipResult swipResult = null;
        if(cardResponse!=null){
            if(cardResponse.getSwipResultType()==SwipResultType.SUCCESS)
            {
                ModuleType usedModule = null;
                supportedModules = cardResponse.getModuleTypes();
        		// A used module is named only when exactly one module type is reported. With
        		// several reported, usedModule stays null.
        		if(supportedModules.length==1)
        		{
        			usedModule = supportedModules[0];
        		}		
        		
                swipResult =
                    new SwipResult(cardResponse.getAccount(),
                    		usedModule
                    		,cardResponse.getFirstTrackData()
                    		,cardResponse.getSecondTrackData()
                    		,cardResponse.getThirdTrackData(),null,
                            cardResponse.getExpiryDate(),
                            cardResponse.getServiceCode(),
                            cardResponse.getKsn(),
                            cardResponse.getExtInfo()
                            );
            }else{
                // A non-success reply yields a result holding only its result type, with no card
                // data.
                swipResult = new SwipResult(cardResponse.getSwipResultType());
            }
        }else{
            // A null response is reported as SWIP_FAILED, so callers get a SwipResult object and
            // not null.
            swipResult = new SwipResult(SwipResultType.SWIP_FAILED);
        }
        return swipResult;
    }


}
