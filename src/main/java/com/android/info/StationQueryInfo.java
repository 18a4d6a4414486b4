/*
 * Serializable pair of departure and destination ids; the constructor always overwrites the -1
 * field defaults with its arguments.
 */
package com.android.info;

import java.io.Serializable;

public class StationQueryInfo implements Serializable {
	public int DepartureId = -1;
	public int DestinationId = -1;
	
	public StationQueryInfo(int _departureId, int _destinationId){
		this.DepartureId = _departureId;
		this.DestinationId = _destinationId;
	}
}
