/*
 * Implements the common Swiper module: each read builds a plain or encrypted swipe request, sends
 * it through execute with a 15-second limit, and converts the response into a SwipResult. Success
 * copies the track, KSN, account and validity data across; any other result type is returned
 * alone; and a null response becomes SWIP_FAILED. The two encrypted reads differ only in whether
 * an initial vector is sent.
 */
package com.newland.me.swiper;

import com.newland.me.message.swiper.EncryptedSwipeRequest;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.DeviceContext;
import com.newland.mtypex.BaseDeviceModule;

import java.util.concurrent.TimeUnit;

public class SwiperModule extends BaseDeviceModule implements Swiper {
	/**
	 * Time limit, in seconds, passed with TimeUnit.SECONDS to execute by each read here; the
	 * subclass's calculateTrackData does not use it.
	 */
	public static final int TIMEOUT_SECONDS = 15;

	public SwiperModule(DeviceContext deviceContext) {
		super(deviceContext);
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_SWIPER;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	/**
	 * Encrypted read without an initial vector: null is passed in the vector's place to the
	 * request.
	 */
	@Override
	public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey encryptkey,
										MSDAlgorithm algorithm) {
		EncryptedSwipeRequest.EncryptedSwipeResponse response = (EncryptedSwipeRequest.EncryptedSwipeResponse) super.execute(new EncryptedSwipeRequest(models,encryptkey,null,algorithm), TIMEOUT_SECONDS, TimeUnit.SECONDS);
		if (response != null) {
			if (response.getResultType() == SwipResultType.SUCCESS) {
				// SwipResult takes the second track first, then third and first, followed by KSN,
				// extended info, a slot left null, account, valid date and the two encrypted
				// tracks.
				return new SwipResult(response.getSecondTrackData(),response.getThirdTrackData(),response.getFirstTrackData(),response.getKsn(),response.getExtInfo(),null,response.getAccount(),response.getValidDate(),response.getEncryptedSecondTrack(),response.getEncryptedThirdTrack());
			} else {
				return new SwipResult(response.getResultType());
			}
		} else {
			return new SwipResult(SwipResultType.SWIP_FAILED);
		}
	}

	/**
	 * Identical to the overload above except that initalVector is forwarded to the request as
	 * given.
	 */
	@Override
	public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey encryptkey, byte[] initalVector,
										MSDAlgorithm algorithm) {
		EncryptedSwipeRequest.EncryptedSwipeResponse response = (EncryptedSwipeRequest.EncryptedSwipeResponse) super.execute(new EncryptedSwipeRequest(models,encryptkey,initalVector,algorithm), TIMEOUT_SECONDS, TimeUnit.SECONDS);
		if (response != null) {
			if (response.getResultType() == SwipResultType.SUCCESS) {
				return new SwipResult(response.getSecondTrackData(),response.getThirdTrackData(),response.getFirstTrackData(),response.getKsn(),response.getExtInfo(),null,response.getAccount(),response.getValidDate(),response.getEncryptedSecondTrack(),response.getEncryptedThirdTrack());
			} else {
				return new SwipResult(response.getResultType());
			}
		} else {
			return new SwipResult(SwipResultType.SWIP_FAILED);
		}
	}

	/**
	 * Plain read: no key or algorithm is sent, and the result's two encrypted-track slots stay
	 * null.
	 */
	@Override
	public SwipResult readPlainResult(SwiperReadModel[] models) {
		com.newland.me.message.swiper.PlainSwipeRequest.PlainSwipeResponse response = (com.newland.me.message.swiper.PlainSwipeRequest.PlainSwipeResponse) super.execute(new com.newland.me.message.swiper.PlainSwipeRequest(models), TIMEOUT_SECONDS, TimeUnit.SECONDS);
		if (response != null) {
			if (response.getResultType() == SwipResultType.SUCCESS) {
				return new SwipResult(response.getSecondTrackData(),response.getThirdTrackData(),response.getFirstTrackData(),response.getKsn(),response.getExtInfo(),null,response.getAccount(),response.getValidDate(),null,null);
			} else {
				return new SwipResult(response.getResultType());
			}
		} else {
			return new SwipResult(SwipResultType.SWIP_FAILED);
		}
	}

}
