/*
 * Runs quick contactless PBOC transactions. The module-type methods and setWorkingMode are
 * defaults that throw UnsupportedOperationException, while the three startQPBOC overloads are
 * abstract and must be implemented. Every start takes its timeout as a number together with a
 * TimeUnit and returns the result as an EmvTransInfo.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.ModuleType;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * Quick contactless PBOC transactions.
 */
public interface QPBOCModule {

	default String getExModuleType() {
		throw new UnsupportedOperationException("getExModuleType");
	}

	default ModuleType getStandardModuleType() {
		throw new UnsupportedOperationException("getStandardModuleType");
	}

	default boolean isStandardModule() {
		throw new UnsupportedOperationException("isStandardModule");
	}

	default void setWorkingMode(EmvWorkingMode emvWorkingMode) {
		throw new UnsupportedOperationException("setWorkingMode");
	}

	EmvTransInfo startQPBOC(int transType, int transOption, BigDecimal amount, long timeout, TimeUnit timeUnit);

	/**
	 * Same as the five-argument form, plus a flag that turns the quick transfer on or off.
	 */
	EmvTransInfo startQPBOC(int transType, int transOption, BigDecimal amount, long timeout, TimeUnit timeUnit, boolean enableQuickTransfer);

	/**
	 * The short form: only an amount and a timeout, with no transaction type or option.
	 */
	EmvTransInfo startQPBOC(BigDecimal amount, long timeout, TimeUnit timeUnit);
}
