/*
 * Two font libraries for setWordStock, named by pixel size.
 */
package com.newland.mtype.module.common.printer;

/**
 * Font libraries, codes '1' and '2' in this order.
 */
public enum WordStockType {
	PIX_16, PIX_24
}
