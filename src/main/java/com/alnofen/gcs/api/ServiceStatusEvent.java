package com.alnofen.gcs.api;

import android.os.Parcel;
import android.os.Parcelable;

/* A change to the service or its controllers, sent outside the normal controller event flow */
public class ServiceStatusEvent
    implements Parcelable
{
	/**
	 * Parcels carry each constant's ordinal, as in ControllerEvent.
	 */
	public enum StatusCode {
		CONTROLLER_CONNECTED,
		CONTROLLER_DISCONNECTED,
		QUERY_BOUND_CONTROLLERS_VALUE,
		RESERVED;		//Returned by makeFromInt for values outside the known range
		public static StatusCode makeFromInt(int v) {
			if(v >= 0 && v < StatusCode.values().length) {
				return StatusCode.values()[v];
			} else {
				return RESERVED;
			}
		}
	}

	protected StatusCode m_code;
	/**
	 * "address=P_N" on connect and on a bindings reply, the address alone on disconnect.
	 */
	protected String m_encodedData;

    public static final Creator<ServiceStatusEvent> CREATOR = new Creator<ServiceStatusEvent>() {
        public ServiceStatusEvent createFromParcel(Parcel in) {
            return new ServiceStatusEvent(in);
        }
        public ServiceStatusEvent[] newArray(int size) {
            return new ServiceStatusEvent[size];
        }
    };
    public int describeContents() {
        return 0; //not a special object
    }
    public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(m_code.ordinal());
    	out.writeString(m_encodedData);
    }
    private ServiceStatusEvent(Parcel in) {
    	m_code = StatusCode.makeFromInt(in.readInt());
    	m_encodedData = in.readString();
    }

	public ServiceStatusEvent(StatusCode code, String encodedData) {
		m_code = code;
		m_encodedData = encodedData;
	}

	public StatusCode code() { return m_code; }
	public String encodedData() { return m_encodedData; }
}
