/*
 * Declares a swipe-reader module: three queries identify its module type, and three reads take the
 * wanted tracks and return a SwipResult, either plain or keyed.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;

/**
 * The magnetic stripe reader.
 */
public interface Swiper {

	String getExModuleType();

	ModuleType getStandardModuleType();

	boolean isStandardModule();

	SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey encryptkey, MSDAlgorithm algorithm);

	SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey encryptkey, byte[] initalVector, MSDAlgorithm algorithm);

	SwipResult readPlainResult(SwiperReadModel[] models);
}
