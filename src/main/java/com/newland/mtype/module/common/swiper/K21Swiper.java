/*
 * Encrypts the given track data on the secure processor with a working key and an MSDAlgorithm,
 * and returns a SwipResult.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * Track data encryption on the secure processor.
 */
public interface K21Swiper {

	SwipResult calculateTrackData(String cTrack,String dTrack, WorkingKey workingKey, MSDAlgorithm algorithm);
}
