/*
 * STAND-IN for the controller service app: the host that owns the Bluetooth pads is another app
 * on the device and is not rebuilt here. This plain stand-in implements only what the library
 * calls on IGTController, plus the calls a pad makes, and does the host's part under Robolectric:
 * it installs itself as a service of its own package that the game's BindService finds, and can go
 * away. Calls both ways cross a CrossProcessBinder, so every event is parcelled as on a device.
 */
package com.alnofen.gcs.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.gcs.api.ControllerInfo;
import com.alnofen.gcs.api.IGTController;
import com.alnofen.gcs.api.IGTControllerCallback;
import com.alnofen.gcs.api.ServiceStatusEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInControllerService extends IGTController.Stub {
    private static final String PACKAGE = "com.alnofen.gcs.standin";

    private final Application m_app;
    private final ComponentName m_component = new ComponentName(PACKAGE, StandInControllerService.class.getName());
    /** Each client's binder, and the Proxy this service calls it through */
    private final Map<IBinder, IGTControllerCallback> m_callbacks = new LinkedHashMap<IBinder, IGTControllerCallback>();
    /** Every pad held, by bt address, with its name */
    private final Map<String, String> m_pads = new LinkedHashMap<String, String>();
    /** Connected pads, by bt address, with their player number */
    private final Map<String, Integer> m_players = new LinkedHashMap<String, Integer>();
    private int m_nextPlayer = 1;
    private boolean m_autoconnect = false;

    private StandInControllerService(Application app) {
        m_app = app;
    }

    /**
     * Installs the stand-in on the device with an intent filter for IGTController's name, and hands
     * its binder to every bind.
     */
    public static StandInControllerService install(Application app) {
        StandInControllerService service = new StandInControllerService(app);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service.m_component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service.m_component,
                new IntentFilter(IGTController.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindService(service.m_component, new CrossProcessBinder(service));
        return service;
    }

    /** The service process goes away: each bound connection is told, as Android does. */
    public void stop() {
        m_callbacks.clear();
        for (ServiceConnection connection : shadowOf(m_app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(m_component);
        }
    }

    @Override
    public void registerCallback(IGTControllerCallback callback) {
        if (callback == null) return;
        m_callbacks.put(callback.asBinder(),
                IGTControllerCallback.Stub.asInterface(new CrossProcessBinder(callback.asBinder())));
    }

    @Override
    public void unregisterCallback(IGTControllerCallback callback) {
        if (callback == null) return;
        m_callbacks.remove(callback.asBinder());
    }

    @Override
    public void startAutoconnect() {
        m_autoconnect = true;
        for (String address : m_pads.keySet()) {
            if (!m_players.containsKey(address)) connect(address);
        }
        sendControllerInfo();
    }

    @Override
    public void queryCurrentBindings() {
        for (String address : m_players.keySet()) {
            sendStatus(ServiceStatusEvent.StatusCode.QUERY_BOUND_CONTROLLERS_VALUE, binding(address));
        }
    }

    //---------------------------
    // A pad's calls
    //---------------------------

    /** A pad is switched on; once autoconnect runs it connects at once. */
    public void addPad(String address, String name) {
        m_pads.put(address, name);
        if (m_autoconnect) {
            connect(address);
            sendControllerInfo();
        }
    }

    public void button(String address, ControllerEvent.CommonCodes code, boolean down) {
        sendEvent(new ControllerEvent(address,
                down ? ControllerEvent.Action.ACTION_DOWN : ControllerEvent.Action.ACTION_UP, code));
    }

    /** A stick carries x and y; a trigger carries x alone (y null). */
    public void analog(String address, ControllerEvent.CommonCodes code, double x, Double y) {
        HashMap<ControllerEvent.AnalogDataType, Double> values = new HashMap<ControllerEvent.AnalogDataType, Double>();
        values.put(ControllerEvent.AnalogDataType.X_DATA, x);
        if (y != null) values.put(ControllerEvent.AnalogDataType.Y_DATA, y);
        sendEvent(new ControllerEvent(address, code, values, false));
    }

    public void disconnect(String address) {
        m_pads.remove(address);
        if (m_players.remove(address) != null) {
            sendStatus(ServiceStatusEvent.StatusCode.CONTROLLER_DISCONNECTED, address);
        }
    }

    //---------------------------

    private void connect(String address) {
        m_players.put(address, m_nextPlayer++);
        sendStatus(ServiceStatusEvent.StatusCode.CONTROLLER_CONNECTED, binding(address));
    }

    private String binding(String address) {
        return address + "=P_" + m_players.get(address);
    }

    private void sendControllerInfo() {
        List<ControllerInfo> infos = new ArrayList<ControllerInfo>();
        for (Map.Entry<String, Integer> player : m_players.entrySet()) {
            infos.add(new ControllerInfo(player.getKey(), m_pads.get(player.getKey()),
                    "P_" + player.getValue(), ControllerInfo.State.CONNECTED));
        }
        ControllerInfo[] array = infos.toArray(new ControllerInfo[0]);
        send(callback -> callback.controllerInfo(array));
    }

    private void sendStatus(ServiceStatusEvent.StatusCode code, String data) {
        send(callback -> callback.serviceStatusUpdateEvent(new ServiceStatusEvent(code, data)));
    }

    private void sendEvent(ControllerEvent event) {
        send(callback -> callback.controllerEvent(event));
    }

    private interface Delivery {
        void to(IGTControllerCallback callback) throws RemoteException;
    }

    private void send(Delivery delivery) {
        for (IGTControllerCallback callback : m_callbacks.values()) {
            try {
                delivery.to(callback);
            } catch (RemoteException e) {
                // Calls to clients are one-way; nothing comes back.
            }
        }
    }
}
