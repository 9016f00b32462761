/*
 * Extends the common swiper with a call that sends caller-supplied track strings, a working key
 * and an algorithm to the device and returns the KSN with the encrypted second and third tracks.
 * All read methods, and the standard-module identity, come unchanged from SwiperModule.
 */
package com.newland.me.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.K21Swiper;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.DeviceContext;

/**
 * Description: k21刷卡模块逻辑<br>
 */
public class K21SwiperModule extends SwiperModule implements K21Swiper {

    public K21SwiperModule(DeviceContext deviceContext) {
        super(deviceContext);
    }

    @Override
    public SwipResult calculateTrackData(String cTrack,String dTrack,
    		WorkingKey workingKey, MSDAlgorithm algorithm) {
    	 // strip the trailing 'F' padding from an even-length track
    	 if(cTrack!=null&&cTrack.length()%2==0){
 			// Example: "12345F" has length 6 and ends in F, so it becomes "12345"; "1234F" has odd
 			// length and is kept. Null is skipped, and dTrack is never trimmed.
 			String oddNumberSign=cTrack.substring(cTrack.length()-1);
 			if(oddNumberSign.equals("F")){
 				cTrack=cTrack.substring(0, cTrack.length()-1);
 			}
 		 }
        // Unlike the reads in SwiperModule, this call uses execute without the 15-second limit.
        com.newland.me.message.swiper.CalculateTrackDataRequest.CalculateTrackDataResponse response =
                (com.newland.me.message.swiper.CalculateTrackDataRequest.CalculateTrackDataResponse)
                super.execute(new com.newland.me.message.swiper.CalculateTrackDataRequest(cTrack,dTrack,workingKey,algorithm));
        // A null response becomes SWIP_FAILED; a non-success response returns its result type
        // alone.
        if (response != null) {
            if(response.getResultType() == SwipResultType.SUCCESS) {
                // On success only the KSN and the two encrypted tracks are filled; plain tracks,
                // account and other slots stay null.
                return new SwipResult((byte[]) null, null, null,
                		response.getKsn(), null, null,
                        null, null, response.getEncryptedSecondTrack(), response.getEncryptedThirdTrack());
            } else {
                return new SwipResult(response.getResultType());
            }
        } else {
            return new SwipResult(SwipResultType.SWIP_FAILED);
        }
    }
}
