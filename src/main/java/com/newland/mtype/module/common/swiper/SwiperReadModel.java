/*
 * Track selectors; a Swiper read takes an array of them.
 */
package com.newland.mtype.module.common.swiper;

/**
 * The tracks a swipe read returns.
 */
public enum SwiperReadModel {
	READ_FIRST_TRACK, READ_SECOND_TRACK, READ_THIRD_TRACK
}
