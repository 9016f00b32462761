/*
 * A swipe read either succeeds or reports a failed swipe.
 */
package com.newland.mtype.module.common.swiper;

/**
 * Swipe outcome.
 */
public enum SwipResultType {
	SUCCESS, SWIP_FAILED
}
