package com.velvadex.mmdk.record.event;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.velvadex.mmdk.data.AbstractEvent;

/**
 *	The event class for a change in state of the GPS.
 */
public class GpsStatusEvent extends AbstractEvent {
	
	// Whether the gps is enabled in settings.
	protected boolean mGpsEnabled;
	
	// Whether the gps has a fix.
	protected boolean mGpsFix;
	
	// The total number of satellites available.
	protected int mSatellitesTotal;
	
	// The total number of satellites in use.
	protected int mSatellitesUsed;
	
	// The horizontal accuracy.
	protected Double mAccuracy;
	
	// Ctor.
	public GpsStatusEvent(long time, boolean gpsEnabled, boolean gpsFix, GpsStatus status, Double accuracy) {
		// Starts with zero counts so the loop below can add to them; a null status leaves both
		// counts at zero.
		this(time, gpsEnabled, gpsFix, 0, 0, accuracy);
		if (status != null) {
			Iterable<GpsSatellite> satellites = status.getSatellites();
			for (GpsSatellite satellite : satellites) {
				mSatellitesTotal++;
				// Every satellite listed counts toward the total, but only those marked as used in
				// the fix count toward the used count.
				if (satellite.usedInFix()){
					mSatellitesUsed++;
				}
			}
		}
	}
	
	/**
	 * The ctor.
	 * @param gpsEnabled Whether the gps is enabled in settings.
	 * @param gpsFix Whether we currently have a gps fix.
	 * @param satellitesTotal The total number of satellites available.
	 * @param satellitesUsed The total number of satellites in use.
	 * @param accuracy The horizontal accuracy.
	 */
	public GpsStatusEvent(long time, boolean gpsEnabled, boolean gpsFix, int satellitesTotal, int satellitesUsed, Double accuracy) {
		super(time);
		mGpsEnabled = gpsEnabled;
		mGpsFix = gpsFix;
		mSatellitesTotal = satellitesTotal;
		mSatellitesUsed = satellitesUsed;
		// A null accuracy is kept as null rather than turned into zero.
		mAccuracy = accuracy != null ? new Double(accuracy) : null;
	}

	@Override
	public String getEventName() {
		return "GpsStatusEvent";
	}
	
	/** 
	 * @return Returns true if the gps is enabled in settings.
	 */
	public boolean isGpsEnabled() {
		return mGpsEnabled;
	}
	
	/**
	 * @return Returns true if the gps has a fix.
	 */
	public boolean isGpsFix(){
		return mGpsFix;
	}
	
	/**
	 * Sets whether the gps has a fix.
	 * This can be useful if this object is reused and 
	 * its value has to be changed later. 
	 * @param gpsFix - Whether gps has fix.
	 */
	public void setGpsFix(boolean gpsFix){
		this.mGpsFix = gpsFix;
	}


	/**
	 * @return The total number of satellites available.
	 */
	public int getSatellitesTotal() {
		return mSatellitesTotal;
	}


	/**
	 * @return The total number of satellites in use.
	 */
	public int getSatellitesUsed() {
		return mSatellitesUsed;
	}


	/**
	 * @return The horizontal accuracy.
	 */
	public Double getAccuracy() {
		// Returns a new boxed value on each call, or null when no accuracy was given.
		return mAccuracy != null ? new Double(mAccuracy) : null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// A null accuracy hashes as zero bits.
		temp = mAccuracy != null ? Double.doubleToLongBits(mAccuracy) : 0L;
		// Only the low 32 bits of the accuracy bits are mixed into the hash.
		result = prime * result + (int) temp;
		result = prime * result + (mGpsEnabled ? 1231 : 1237);
		result = prime * result + (mGpsFix ? 1231 : 1237);
		result = prime * result + mSatellitesTotal;
		result = prime * result + mSatellitesUsed;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GpsStatusEvent other = (GpsStatusEvent) obj;
		// Comparing by bit pattern means NaN equals NaN, while 0.0 and -0.0 are unequal; two null
		// accuracies are equal.
		if (mAccuracy == null ? other.mAccuracy != null : other.mAccuracy == null || Double
				.doubleToLongBits(mAccuracy) != Double.doubleToLongBits(other.mAccuracy))
			return false;
		if (mGpsEnabled != other.mGpsEnabled)
			return false;
		if (mGpsFix != other.mGpsFix)
			return false;
		if (mSatellitesTotal != other.mSatellitesTotal)
			return false;
		if (mSatellitesUsed != other.mSatellitesUsed)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GpsStatusEvent [gpsEnabled=");
		builder.append(mGpsEnabled);
		builder.append(", gpsFix=");
		builder.append(mGpsFix);
		builder.append(", satellitesTotal=");
		builder.append(mSatellitesTotal);
		builder.append(", satellitesUsed=");
		builder.append(mSatellitesUsed);
		builder.append(", accuracy=");
		builder.append(mAccuracy);
		builder.append("]");
		return builder.toString();
	}
}
