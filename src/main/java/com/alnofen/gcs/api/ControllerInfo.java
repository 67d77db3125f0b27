/*
 * Holds one controller's bt address, name, sysCName and state, and carries them across a Parcel.
 * writeToParcel writes the three strings and then the state's ordinal. The private Parcel
 * constructor reads them back in that same order, so the two must change together. CREATOR
 * rebuilds single objects and typed arrays on the receiving side.
 */
package com.alnofen.gcs.api;

import android.os.Parcel;
import android.os.Parcelable;

/* Describes one controller known to the service; sent in typed arrays */
public class ControllerInfo
    implements Parcelable
{
	/**
	 * Parcels carry each constant's ordinal, as in ControllerEvent.
	 */
	public enum State {
		CONNECTED,
		DISCONNECTED,
		RESERVED;		//Returned by makeFromInt for values outside the known range
		/**
		 * Maps an ordinal back to a constant. 0 gives CONNECTED and 1 gives DISCONNECTED, while 3,
		 * -1 or any other unknown value gives RESERVED instead of throwing.
		 */
		public static State makeFromInt(int v) {
			if(v >= 0 && v < State.values().length) {
				return State.values()[v];
			} else {
				return RESERVED;
			}
		}
	}

	protected String m_btAddress;
	protected String m_name;
	protected String m_sysCName;
	protected State m_state;

    public static final Creator<ControllerInfo> CREATOR = new Creator<ControllerInfo>() {
        public ControllerInfo createFromParcel(Parcel in) {
            return new ControllerInfo(in);
        }
        public ControllerInfo[] newArray(int size) {
            return new ControllerInfo[size];
        }
    };
    public int describeContents() {
        return 0; //not a special object
    }
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(m_btAddress);
    	out.writeString(m_name);
    	out.writeString(m_sysCName);
    	// m_state must be non-null here, since ordinal() on null throws. The strings may be null.
    	out.writeInt(m_state.ordinal());
    }
    private ControllerInfo(Parcel in) {
    	m_btAddress = in.readString();
    	m_name = in.readString();
    	m_sysCName = in.readString();
    	m_state = State.makeFromInt(in.readInt());
    }

	public ControllerInfo(String btAddress, String name, String sysCName, State state) {
		m_btAddress = btAddress;
		m_name = name;
		m_sysCName = sysCName;
		m_state = state;
	}

	public String btAddress() { return m_btAddress; }
	public String name() { return m_name; }
	public String sysCName() { return m_sysCName; }
	public State state() { return m_state; }
}
