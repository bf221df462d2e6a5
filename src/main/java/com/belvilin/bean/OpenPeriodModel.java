/*
 * Period type with both flags false, reusing its id and name as the period id and name.
 */
package com.belvilin.bean;

public class OpenPeriodModel extends BasePeriodModel {

	@Override
	public boolean isVip() {
		return false;
	}

	@Override
	public boolean isClass() {
		return false;
	}

	@Override
	public int getPeriodId() {
		return getId();
	}

	@Override
	public String getPeriodName() {
		return getName();
	}

	@Override
	public int compareTo(BasePeriodModel another) {
		if (getId() == another.getId() && (isVip() == another.isVip()) &&
				getPeriodName().equals(another.getPeriodName())) {
			return 0;
		}
		return 1;
	}
}
