/*
 * Carries the parcel types and both Binder interfaces as they travel between processes. roundTrip
 * writes an object and reads it back through its CREATOR, showing which fields survive: X and Y
 * analog values do, bounds and other axes don't, and a null string stays null. The interface tests
 * wrap a Stub in CrossProcessBinder, so asInterface returns a Proxy rather than the Stub. Every
 * call then passes through a Parcel and onTransact. m_received records what the Stub side got, in
 * call order.
 */
package com.alnofen.gcs.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnofen.gcs.api.ControllerEvent.AnalogDataType;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.standin.CrossProcessBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The parcel types and both interfaces, carried as between two processes. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<Object> m_received = new ArrayList<Object>();

    /**
     * Reading starts at the position reset to 0, because writing leaves the position at the end of
     * the data. The copy is a new object built only from the parcel.
     */
    private static <T> T roundTrip(Parcelable object, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        object.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelTypesRoundTrip() {
        HashMap<AnalogDataType, Double> stick = new HashMap<AnalogDataType, Double>();
        stick.put(AnalogDataType.X_DATA, 12.5);
        stick.put(AnalogDataType.Y_DATA, -40.0);
        // LEFT_ANALOG with X and Y keeps both values, and the action comes back as UPDATE.
        ControllerEvent analog = roundTrip(new ControllerEvent("PAD1", CommonCodes.LEFT_ANALOG, stick, false), ControllerEvent.CREATOR);
        assertEquals("PAD1", analog.id());
        assertEquals(CommonCodes.LEFT_ANALOG, analog.cCode());
        assertEquals(ControllerEvent.Action.UPDATE, analog.action());
        assertEquals(stick, analog.analogData());

        // min/max, Z and twist stay behind; X and Y cross
        ControllerEvent filled = roundTrip(new ControllerEvent("PAD1", CommonCodes.LEFT_ANALOG, stick, true), ControllerEvent.CREATOR);
        // The defaults added by fill=true don't travel, so the copy equals the unfilled map.
        assertEquals(stick, filled.analogData());
        HashMap<AnalogDataType, Double> trigger = new HashMap<AnalogDataType, Double>();
        trigger.put(AnalogDataType.X_DATA, 90.0);
        trigger.put(AnalogDataType.X_MAX, 255.0);
        // For R2 only X_DATA travels: X_MAX 255 is dropped, leaving {X_DATA=90.0}.
        assertEquals(Collections.singletonMap(AnalogDataType.X_DATA, 90.0),
                roundTrip(new ControllerEvent("PAD1", CommonCodes.R2_ANALOG, trigger, false), ControllerEvent.CREATOR).analogData());
        trigger.clear();
        trigger.put(AnalogDataType.TWIST_DATA, 3.0);
        // DIAL_ANALOG carries none of the axis values, so TWIST_DATA 3.0 comes back as an empty
        // map.
        assertTrue(roundTrip(new ControllerEvent("PAD1", CommonCodes.DIAL_ANALOG, trigger, false), ControllerEvent.CREATOR).analogData().isEmpty());

        ControllerEvent button = roundTrip(new ControllerEvent("PAD1", ControllerEvent.Action.ACTION_UP, CommonCodes.B_BUTTON), ControllerEvent.CREATOR);
        assertEquals(ControllerEvent.Action.ACTION_UP, button.action());
        // A button event comes back with an empty analog map, not null.
        assertTrue(button.analogData().isEmpty());

        ServiceStatusEvent status = roundTrip(new ServiceStatusEvent(ServiceStatusEvent.StatusCode.QUERY_BOUND_CONTROLLERS_VALUE, "PAD1=P_1"), ServiceStatusEvent.CREATOR);
        assertEquals(ServiceStatusEvent.StatusCode.QUERY_BOUND_CONTROLLERS_VALUE, status.code());
        assertEquals("PAD1=P_1", status.encodedData());

        // A null sysCName is written and read back as null.
        ControllerInfo info = roundTrip(new ControllerInfo("PAD1", "one", null, ControllerInfo.State.CONNECTED), ControllerInfo.CREATOR);
        assertEquals(Arrays.asList("PAD1", "one", null, ControllerInfo.State.CONNECTED),
                Arrays.asList(info.btAddress(), info.name(), info.sysCName(), info.state()));
    }

    @Test
    public void unknownOrdinalsDecodeAsReserved() {
        // The parcel is written in ServiceStatusEvent's field order, an int and then a string. 99
        // is past its four constants, so it reads as RESERVED.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(99);
        parcel.writeString("x");
        parcel.setDataPosition(0);
        assertEquals(ServiceStatusEvent.StatusCode.RESERVED, ServiceStatusEvent.CREATOR.createFromParcel(parcel).code());
        parcel.recycle();
    }

    @Test
    public void callbackCallsCrossProxyToStub() throws Exception {
        IGTControllerCallback.Stub game = new IGTControllerCallback.Stub() {
            public void serviceStatusUpdateEvent(ServiceStatusEvent event) { m_received.add(event == null ? null : event.encodedData()); }
            public void controllerEvent(ControllerEvent event) { m_received.add(event == null ? null : event.toCodeString()); }
            public void controllerInfo(ControllerInfo[] infos) { m_received.add(infos == null ? null : infos[0].btAddress()); }
            public void commandAck(String response, String extended) { m_received.add(response + "/" + extended); }
        };
        // The inequality confirms that asInterface gave a Proxy, so the calls below go through
        // transact and onTransact.
        IGTControllerCallback proxy = IGTControllerCallback.Stub.asInterface(new CrossProcessBinder(game));
        assertTrue(proxy != game);

        proxy.serviceStatusUpdateEvent(new ServiceStatusEvent(ServiceStatusEvent.StatusCode.CONTROLLER_DISCONNECTED, "PAD1"));
        proxy.controllerEvent(new ControllerEvent("PAD1", ControllerEvent.Action.ACTION_DOWN, CommonCodes.X_BUTTON));
        proxy.controllerInfo(new ControllerInfo[] { new ControllerInfo("PAD2", "two", "P_2", ControllerInfo.State.CONNECTED) });
        proxy.commandAck("ok", null);
        // Each null argument crosses as null, and the Stub records null. A null extended string
        // becomes "null" through the concatenation in commandAck.
        proxy.serviceStatusUpdateEvent(null);
        proxy.controllerEvent(null);
        proxy.controllerInfo(null);
        assertEquals(Arrays.asList("PAD1", "{ X Button }", "PAD2", "ok/null", null, null, null), m_received);
    }

    @Test
    public void controllerCallsCrossProxyToStub() throws Exception {
        IGTController.Stub service = new IGTController.Stub() {
            // The Stub records the callback object it receives, so the test can compare it with
            // the one passed in.
            public void registerCallback(IGTControllerCallback callback) { m_received.add(callback); }
            public void unregisterCallback(IGTControllerCallback callback) { m_received.add(callback); }
            public void startAutoconnect() { m_received.add("autoconnect"); }
            public void queryCurrentBindings() { m_received.add("query"); }
        };
        IGTController proxy = IGTController.Stub.asInterface(new CrossProcessBinder(service));
        assertTrue(proxy != service);
        IGTControllerCallback callback = new IGTControllerCallback.Stub() {
            public void serviceStatusUpdateEvent(ServiceStatusEvent event) {}
            public void controllerEvent(ControllerEvent event) {}
            public void controllerInfo(ControllerInfo[] infos) {}
            public void commandAck(String response, String extended) {}
        };

        proxy.registerCallback(callback);
        proxy.startAutoconnect();
        proxy.queryCurrentBindings();
        proxy.unregisterCallback(callback);
        proxy.registerCallback(null);
        // A registered callback arrives equal to the one passed, while the null registration
        // arrives as null.
        assertArrayEquals(new Object[] { callback, "autoconnect", "query", callback, null }, m_received.toArray());
        // A local Stub comes back unchanged, and a null binder gives null.
        assertSame(service, IGTController.Stub.asInterface(service));
        assertNull(IGTController.Stub.asInterface(null));
    }
}
