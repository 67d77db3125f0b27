package com.alnofen.gcs.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* Define the data structures for a Controller state change or event */
public class ControllerEvent
    implements Parcelable
{
    //-----------------------------------------------
    //
    // Data structures
    //
    //-----------------------------------------------
	public enum Action {
		/**
		 * Parcels carry each constant's ordinal, so reordering or inserting constants changes how
		 * events from the other side decode.
		 */
		INVALID,
		UPDATE,
		ACTION_DOWN,
		ACTION_UP,
		STROBE_TO_ON,
		STROBE_TO_OFF,
		RESERVED;		//Returned by makeFromInt for values outside the known range
		/**
		 * Ordinals beyond the known constants, and negative ones, map to RESERVED instead of
		 * throwing.
		 */
		public static Action makeFromInt(int v) {
			if(v >= 0 && v < Action.values().length) {
				return Action.values()[v];
			} else {
				return RESERVED;
			}
		}
	}
	/**
	 * Keys of the analog data map. The constructor pairs each *_DATA key with its *_MIN and *_MAX
	 * keys.
	 */
	public enum AnalogDataType {
		INVALID,
		X_MIN,
		X_MAX,
		Y_MIN,
		Y_MAX,
		Z_MIN,
		Z_MAX,
		TWIST_MIN,
		TWIST_MAX,
		X_DATA,
		Y_DATA,
		Z_DATA,
		TWIST_DATA,
		RESERVED;		//Returned by makeFromInt for values outside the known range
		public static AnalogDataType makeFromInt(int v) {
			if(v >= 0 && v < AnalogDataType.values().length) {
				return AnalogDataType.values()[v];
			} else {
				return RESERVED;
			}
		}
	}
	/**
	 * val is the code number and is shared: each __X__ marker repeats a neighbouring real code's
	 * value, e.g. __BUTTONS_END__ and L3_BUTTON are both 25. Ordinal and val differ (A_BUTTON has
	 * val 0 but ordinal 3), and parcels carry the ordinal.
	 */
	public enum CommonCodes
	{
		__FIRST__(0, "don't use"),
		INVALID(-1, "(invalid)"),

		__BUTTONS_BEGIN__(0, "don't use"),
		A_BUTTON(0, "A Button"),
		B_BUTTON(1, "B Button"),
		C_BUTTON(2, "C Button"),
		D_BUTTON(3, "D Button"),
		X_BUTTON(4, "X Button"),
		Y_BUTTON(5, "Y Button"),
		BUTTON_1(6, "Button 1"),
		BUTTON_2(7, "Button 2"),
		BUTTON_3(8, "Button 3"),
		BUTTON_4(9, "Button 4"),
		START_BUTTON(15, "Start Button"),
		BACK_BUTTON(16, "Select Button"),
		HOME_BUTTON(17, "Home Button"),
		R1_BUTTON(20, "R1 Button"),
		R2_BUTTON(21, "R2 Button"),
		R3_BUTTON(22, "R3 Button"),
		L1_BUTTON(23, "L1 Button"),
		L2_BUTTON(24, "L2 Button"),
		L3_BUTTON(25, "L3 Button"),
		__BUTTONS_END__(25, "don't use"),

		__DPAD_BEGIN__(30, "don't use"),
		DPAD_UP(30, "DPAD Up"),
		DPAD_RIGHT(31, "DPAD Right"),
		DPAD_DOWN(32, "DPAD Down"),
		DPAD_LEFT(33, "DPAD Left"),
		__DPAD_END__(33, "don't use"),

		__ANALOG_DPAD_BEGIN__(40, "don't use"),
		LEFT_ANALOG_AS_DPAD_UP(40, "LEFT ANALOG-as-DPAD Up"),
		LEFT_ANALOG_AS_DPAD_RIGHT(41, "LEFT ANALOG-as-DPAD Right"),
		LEFT_ANALOG_AS_DPAD_DOWN(42, "LEFT ANALOG-as-DPAD Down"),
		LEFT_ANALOG_AS_DPAD_LEFT(43, "LEFT ANALOG-as-DPAD Left"),
		RIGHT_ANALOG_AS_DPAD_UP(50, "RIGHT ANALOG-as-DPAD Up"),
		RIGHT_ANALOG_AS_DPAD_RIGHT(51, "RIGHT ANALOG-as-DPAD Right"),
		RIGHT_ANALOG_AS_DPAD_DOWN(52, "RIGHT ANALOG-as-DPAD Down"),
		RIGHT_ANALOG_AS_DPAD_LEFT(53, "RIGHT ANALOG-as-DPAD Left"),
		__ANALOG_DPAD_END__(53, "don't use"),

		__ANALOG_BEGIN__(60, "don't use--convenience"),
		LEFT_ANALOG(60, "LEFT ANALOG STICK"),
		RIGHT_ANALOG(61, "RIGHT_ANALOG_STICK"),
		L2_ANALOG(62, "L2 ANALOG"),
		R2_ANALOG(63, "R2 ANALOG"),
		DIAL_ANALOG(64, "DIAL ANALOG"),
		__ANALOG_END__(64, "don't use--convenience"),
		__LAST__(64, "don't use"),
		RESERVED(1000, "message is too new for this API version");

		int val;
		String name;

		CommonCodes(int v, String n) {
			val = v;
			name = n;
		}

		//Return the constant with the given ordinal, or RESERVED if it is out of range
		public static CommonCodes makeFromInt(int cCode)
		{
			// Indexes by ordinal, not by val: 3 gives A_BUTTON and 0 gives __FIRST__. This undoes
			// writeToParcel, not v().
			if(cCode >= 0 && cCode < CommonCodes.values().length) {
				return CommonCodes.values()[cCode];
			} else {
				return CommonCodes.RESERVED;
			}
		}
		//Return ALL alternatives for the given code value; may not be the best representation; this will return null for an invalid number
		public static CommonCodes[] makeFromIntAllAlternatives(int cCode)
		{
			// Bounds are vals 0 to 64, so INVALID (-1) and RESERVED (1000) yield null, as do gaps
			// such as 10. Matches come in declaration order: 25 gives {L3_BUTTON,
			// __BUTTONS_END__}, and 64 gives {DIAL_ANALOG, __ANALOG_END__, __LAST__}.
			if(cCode >= CommonCodes.__FIRST__.v() && cCode <= CommonCodes.__LAST__.v()) {
				ArrayList<CommonCodes> codesFound = new ArrayList<CommonCodes>();
				for(CommonCodes code : CommonCodes.values()) {
					if(cCode == code.v()) {
						codesFound.add(code);
					}
				}
				if(codesFound.size() > 0) {
					return codesFound.toArray(new CommonCodes[codesFound.size()]);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Compares vals, so A_BUTTON matches __FIRST__ and __BUTTONS_BEGIN__ here, while equals()
		 * tells them apart.
		 */
		public boolean isEqual(Object other) {	//Also returns true if the Common Codes are synonymous
			if(other == null) return false;
			if(!(other instanceof CommonCodes)) return false;

			if(this.v() ==  ((CommonCodes)other).v()) {
				return true;
			} else {
				return false;
			}
		}
		public int v() { return val; }
		public String n() { return name; }
	};

    //-----------------------------------------------
    //
    // Data members
    //
    //-----------------------------------------------
    protected String m_controllerId;

	protected Action m_action;
	protected CommonCodes m_cCode;
	protected HashMap<AnalogDataType, Double> m_optional_analogData;

	/**
	 * Never written to or read from the parcel, so events received over binder carry none.
	 */
	protected KeyEvent m_optional_assocKeyEvent;	//OPTIONAL

	/**
	 * Range used when the caller asks for defaults and an axis lacks a min or max.
	 */
	protected static Double Default_X_Axis_Min = -127.0;
	protected static Double Default_Y_Axis_Min = -127.0;
	protected static Double Default_Z_Axis_Min = -127.0;
	protected static Double Default_Twist_Axis_Min = -127.0;
	protected static Double Default_X_Axis_Max = 127.0;
	protected static Double Default_Y_Axis_Max = 127.0;
	protected static Double Default_Z_Axis_Max = 127.0;
	protected static Double Default_Twist_Axis_Max = 127.0;

    //-----------------------------------------------
    //
    // Code to make this object a valid remote parcelable definition
    //
    //-----------------------------------------------
    public static final Creator<ControllerEvent> CREATOR = new Creator<ControllerEvent>() {
        public ControllerEvent createFromParcel(Parcel in) {
            return new ControllerEvent(in);
        }
        public ControllerEvent[] newArray(int size) {
            return new ControllerEvent[size];
        }
    };
    public int describeContents() {
        return 0; //not a special object
    }
    /**
     * Layout must match ControllerEvent(Parcel): id, action ordinal, code ordinal, analog count,
     * then X_DATA and, only when the count is exactly 2, Y_DATA. The count is 1 for X_DATA alone
     * and 2 with Y_DATA; other map entries such as min/max, Z and twist are not written. A null
     * map, or one without X_DATA, writes count 0.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(m_controllerId);
    	out.writeInt(m_action.ordinal());
    	out.writeInt(m_cCode.ordinal());
    	int analogLen = 0;
    	if(m_optional_analogData != null && m_optional_analogData.containsKey(AnalogDataType.X_DATA)) {
    		analogLen = m_optional_analogData.containsKey(AnalogDataType.Y_DATA) ? 2 : 1;
    	}
    	if(analogLen > 0) {
    		out.writeInt(analogLen);
    		out.writeDouble(m_optional_analogData.get(AnalogDataType.X_DATA));
    		if(analogLen == 2) {
    			out.writeDouble(m_optional_analogData.get(AnalogDataType.Y_DATA));
    		}
    	} else {
    		out.writeInt(0);
    	}
    }
    private ControllerEvent(Parcel in) {
    	m_controllerId = in.readString();
    	m_action = Action.makeFromInt(in.readInt());
    	m_cCode = CommonCodes.makeFromInt(in.readInt());
    	// Always creates a map, even for count 0, so a received button event has an empty map
    	// where the sender had null.
    	m_optional_analogData = new HashMap<AnalogDataType, Double>();
    	int analogParams = in.readInt();
    	if(analogParams >= 1) {
    		m_optional_analogData.put(AnalogDataType.X_DATA, in.readDouble());
    	}
    	// Y is read only when the count is exactly 2; with any other nonzero count only X is read.
    	if(analogParams == 2) {
    		m_optional_analogData.put(AnalogDataType.Y_DATA, in.readDouble());
    	}
    }
    
    //-----------------------------------------------
    //
    // Methods
    //
    //-----------------------------------------------
    
    //---------------------------
    /**
     *  Simple CTOR for Button events
     */
	public ControllerEvent(String controller_id, Action action, CommonCodes commonCode) {
		// Leaves the analog map null; writeToParcel and analogValuesToString both handle that.
		m_controllerId = controller_id;
		m_action = action;
		
		m_cCode = commonCode; 
	}	
    //---------------------------
    /**
     * CTOR for all events
     */
	public ControllerEvent(String controller_id, CommonCodes analogCode, HashMap<AnalogDataType, Double> analogValues, boolean fillInRelevantMinMaxDefaults)
	{
		m_controllerId = controller_id;
		// Always UPDATE; analog events carry no down/up action.
		m_action = Action.UPDATE;
	
		m_cCode = analogCode;

		// Shallow copy, so later changes to the caller's map do not reach this event.
		m_optional_analogData = analogValues != null ? (HashMap<AnalogDataType, Double>)analogValues.clone() : new HashMap<AnalogDataType, Double>();
		// If either bound of an axis is missing, both are replaced by the defaults, discarding a
		// lone supplied bound: {X_DATA=5, X_MIN=-10} becomes X_MIN=-127, X_MAX=127. Axes without a
		// *_DATA key are left alone.
		if(fillInRelevantMinMaxDefaults) {
			if(m_optional_analogData.containsKey(AnalogDataType.X_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.X_MAX) || !m_optional_analogData.containsKey(AnalogDataType.X_MIN)) {
					m_optional_analogData.put(AnalogDataType.X_MIN, Default_X_Axis_Min);
					m_optional_analogData.put(AnalogDataType.X_MAX, Default_X_Axis_Max);
				}
			}
			if(m_optional_analogData.containsKey(AnalogDataType.Y_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.Y_MAX) || !m_optional_analogData.containsKey(AnalogDataType.Y_MIN)) {
					m_optional_analogData.put(AnalogDataType.Y_MIN, Default_Y_Axis_Min);
					m_optional_analogData.put(AnalogDataType.Y_MAX, Default_Y_Axis_Max);
				}
			}
			if(m_optional_analogData.containsKey(AnalogDataType.Z_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.Z_MAX) || !m_optional_analogData.containsKey(AnalogDataType.Z_MIN)) {
					m_optional_analogData.put(AnalogDataType.Z_MIN, Default_Z_Axis_Min);
					m_optional_analogData.put(AnalogDataType.Z_MAX, Default_Z_Axis_Max);
				}
			}
			if(m_optional_analogData.containsKey(AnalogDataType.TWIST_DATA)) {
				if(!m_optional_analogData.containsKey(AnalogDataType.TWIST_MAX) || !m_optional_analogData.containsKey(AnalogDataType.TWIST_MIN)) {
					m_optional_analogData.put(AnalogDataType.TWIST_MIN, Default_Twist_Axis_Min);
					m_optional_analogData.put(AnalogDataType.TWIST_MAX, Default_Twist_Axis_Max);
				}
			}
		}
	}
	//------------------------------------------
    /**
     * Returns the String representation of this object
     */
	public String toString() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("{ ControllerId: " + m_controllerId);

		// Action is printed only when a code is set.
		if(m_cCode != null) {
			sb.append(", Action: " + m_action.toString() + " . Which: " + m_cCode.n());
		}

		sb.append(" , ");
		sb.append(analogValuesToString());
		sb.append(" }");
	
		return sb.toString();
	}
	//------------------------------------------
    /**
     * Return a String representation of the analog values only
     */
	public String analogValuesToString() {
		// Empty string for button events built locally; parcelled ones always have a map and print
		// the braces.
		if(m_optional_analogData == null) return "";

		StringBuilder sb = new StringBuilder();
		sb.append("analog_data = { ");
		for(Map.Entry<AnalogDataType, Double> e : m_optional_analogData.entrySet()) {
			sb.append("(");
			sb.append(e.getKey().toString());
			sb.append(" , ");
			sb.append(e.getValue());
			sb.append(") ");
		}
		sb.append(" }");
		return sb.toString();
	}
	//------------------------------------------
    /**
     * Returns only the event code as a string representation of this object
     */
	public String toCodeString() 
	{
		if(m_cCode != null)
			return "{ " + m_cCode.n() + " }";
		else
			return "{}";
	}
	//---------------------------
    //---------------------------
    /**
     * Convenience method to announce that this object is in fact valid (i.e. action is not INVALID)
     */
	public boolean isValid()
	{
		if(m_action.equals(Action.INVALID))
			return false;
		else
			return true;
	}
	//---------------------------
    //---------------------------
	public String id() { return m_controllerId; }
    //---------------------------
    //---------------------------
	public void setId(String bt_address) {
		m_controllerId = bt_address;
	}
    //---------------------------
	public Action action() { return m_action; }
    //---------------------------
    //---------------------------
	public HashMap<AnalogDataType, Double> analogData() { return m_optional_analogData; }
    //---------------------------
    /**
     * Returns the code value as an integer. See ControllerEvent.CommonCodes for a (non-guaranteed) description. INVALID if not set
     */
	public int code() { 
		// An unset code reports -1, INVALID's val.
		if(m_cCode != null) 
			return m_cCode.v(); 
		else 
			return CommonCodes.INVALID.v();
	}
    //---------------------------
    /**
     * Returns the code value as an enum CommonCodes. See ControllerEvent.CommonCodes for a (non-guaranteed) description. null if not set
     */
	public CommonCodes cCode() { return m_cCode; }

    //---------------------------
	public void changeCommonCode(CommonCodes v) { m_cCode = v; }
    //---------------------------
	public KeyEvent keyEvent() { return m_optional_assocKeyEvent; }
}
//==============================================
