/*
 * Stand-in for android.drm.mobile1.DrmConstraintInfo (hidden OMA DRM v1 API of early Android):
 * the limits of one permission. -1 for the count or the interval and null for a date mean no limit.
 */
package android.drm.mobile1;

import java.util.Date;

public class DrmConstraintInfo {

	private final int count;
	private final Date startDate;
	private final Date endDate;
	private final long interval;

	public DrmConstraintInfo(int count, Date startDate, Date endDate, long interval) {
		this.count = count;
		this.startDate = startDate;
		this.endDate = endDate;
		this.interval = interval;
	}

	public int getCount() {
		return count;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public long getInterval() {
		return interval;
	}
}
