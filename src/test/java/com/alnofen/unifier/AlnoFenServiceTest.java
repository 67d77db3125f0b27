/*
 * Tests the game-side AlnoFenService bound to StandInControllerService on a Robolectric
 * application. An anonymous subclass turns each of its four callbacks into a line of text in
 * m_calls. Tests drive pads through the service, then compare those lines with assertCalls. bind
 * installs the service if needed, binds and idles the main looper so the connection work runs.
 * bindWithPads also adds pads and clears the calls they caused. Some tests read
 * m_boundPlayerControllers directly, or reach the private mCallback by reflection to send events
 * the service never sends.
 */
package com.alnofen.unifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.alnofen.gcs.api.ControllerEvent.CommonCodes;
import com.alnofen.gcs.api.IGTControllerCallback;
import com.alnofen.gcs.api.ServiceStatusEvent;
import com.alnofen.gcs.standin.StandInControllerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's side, bound to the stand-in controller service as a game binds it. */
@RunWith(RobolectricTestRunner.class)
public class AlnoFenServiceTest {
    /**
     * Entries look like "2 A_BUTTON down", "1 LEFT_ANALOG 12.5 -40.0", "1 connected" or "service
     * up".
     */
    private final List<String> m_calls = new ArrayList<String>();
    private final AlnoFenService m_game = new AlnoFenService() {
        protected void ButtonAction(ControllerPlayer player, CommonCodes action, boolean state) {
            m_calls.add(player.playerNumber() + " " + action + (state ? " down" : " up"));
        }
        protected void AnalogEvent(ControllerPlayer player, CommonCodes code, float x, float y) {
            m_calls.add(player.playerNumber() + " " + code + " " + x + " " + y);
        }
        protected void ControllerAction(ControllerPlayer player, boolean connected) {
            m_calls.add(player.playerNumber() + (connected ? " connected" : " disconnected"));
        }
        protected void ServiceStatus(boolean isUp) {
            m_calls.add(isUp ? "service up" : "service down");
        }
    };
    private Activity m_activity;
    /**
     * Stays null until the first install; bind installs it only if a test hasn't already.
     */
    private StandInControllerService m_service;

    @Before
    public void setUp() {
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void bind() {
        // The install is lazy, so a test can install and add pads before binding, or bind with no
        // service at all.
        if (m_service == null) m_service = StandInControllerService.install(m_activity.getApplication());
        m_game.BindService(m_activity);
        // Runs the work queued on the main looper, including the service connection, so its
        // callbacks land in m_calls before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bindWithPads(String... addresses) {
        bind();
        for (String address : addresses) m_service.addPad(address, "pad " + address);
        // Clears the calls made by binding and adding pads, so a test sees only what it does
        // itself.
        m_calls.clear();
    }

    /**
     * Clears after comparing, so each later assertCalls sees only the calls made since.
     */
    private void assertCalls(String... calls) {
        assertEquals(Arrays.asList(calls), m_calls);
        m_calls.clear();
    }

    @Test
    public void bindReportsServiceUpAutoconnectsAndQueriesBindings() {
        m_service = StandInControllerService.install(m_activity.getApplication());
        m_service.addPad("PAD1", "one");
        bind();
        // autoconnect connects the pad, then the bindings query reports it again
        assertCalls("service up", "1 connected", "1 connected");
        // The first pad to connect is bound to player 1.
        assertEquals(1, m_game.m_boundPlayerControllers.get("PAD1").playerNumber());
    }

    @Test
    public void bindErrorPaths() {
        // no controller service installed: nothing is bound, nothing thrown
        m_game.BindService(m_activity);
        assertTrue(shadowOf(m_activity.getApplication()).getBoundServiceConnections().isEmpty());
        // not bound: unbinding does nothing
        m_game.UnbindService(m_activity);
        assertTrue(shadowOf(m_activity.getApplication()).getUnboundServiceConnections().isEmpty());
        // a later call binds; a second one while bound does nothing
        bind();
        bind();
        // Two bind calls leave exactly one bound connection and one "service up".
        assertEquals(1, shadowOf(m_activity.getApplication()).getBoundServiceConnections().size());
        assertCalls("service up");
    }

    @Test
    public void unbindUnregistersAndUnbinds() {
        bindWithPads("PAD1");
        m_game.UnbindService(m_activity);
        assertEquals(1, shadowOf(m_activity.getApplication()).getUnboundServiceConnections().size());
        m_service.button("PAD1", CommonCodes.A_BUTTON, true);
        // After unbinding, a button press on a known pad reaches no callback.
        assertCalls();
    }

    @Test
    public void serviceLostReportsServiceDown() {
        bindWithPads();
        m_service.stop();
        assertCalls("service down");
    }

    @Test
    public void controllersConnectAndDisconnect() {
        bindWithPads();
        m_service.addPad("PAD1", "one");
        m_service.addPad("PAD2", "two");
        m_service.disconnect("PAD1");
        // Each pad takes the next player number, PAD1 1 and PAD2 2. After PAD1 disconnects, only
        // PAD2 stays bound.
        assertCalls("1 connected", "2 connected", "1 disconnected");
        assertEquals(Arrays.asList("PAD2"), new ArrayList<String>(m_game.m_boundPlayerControllers.keySet()));
    }

    @Test
    public void statusDataWithoutEqualsIsDropped() throws Exception {
        bindWithPads();
        // Connect data must have the form "address=P_N". "PAD1" has no '=', so the event is
        // dropped without binding anyone.
        callback().serviceStatusUpdateEvent(new ServiceStatusEvent(ServiceStatusEvent.StatusCode.CONTROLLER_CONNECTED, "PAD1"));
        assertCalls();
        assertTrue(m_game.m_boundPlayerControllers.isEmpty());
    }

    @Test
    public void buttonsAndDpadReachTheirPlayer() {
        bindWithPads("PAD1", "PAD2");
        m_service.button("PAD2", CommonCodes.A_BUTTON, true);
        m_service.button("PAD2", CommonCodes.A_BUTTON, false);
        m_service.button("PAD1", CommonCodes.DPAD_LEFT, true);
        assertCalls("2 A_BUTTON down", "2 A_BUTTON up", "1 DPAD_LEFT down");
    }

    @Test
    public void sticksAndTriggersReachTheirPlayer() {
        bindWithPads("PAD1");
        m_service.analog("PAD1", CommonCodes.LEFT_ANALOG, 12.5, -40.0);
        m_service.analog("PAD1", CommonCodes.R2_ANALOG, 90, null);
        // The doubles arrive as floats; R2 has no y value, so y comes through as 0.0.
        assertCalls("1 LEFT_ANALOG 12.5 -40.0", "1 R2_ANALOG 90.0 0.0");
    }

    @Test
    public void eventsOfUnboundPadsAndOtherActionsAreDropped() {
        bindWithPads("PAD1");
        // NOPAD was never added, so its button and stick events are dropped.
        m_service.button("NOPAD", CommonCodes.A_BUTTON, true);
        m_service.analog("NOPAD", CommonCodes.LEFT_ANALOG, 1, 2.0);
        // an UPDATE action on a button code is neither down nor up
        m_service.analog("PAD1", CommonCodes.A_BUTTON, 1, null);
        assertCalls();
    }

    @Test
    public void remapsAreAddedAndRemoved() {
        bindWithPads("PAD1");
        m_game.addLeftRemap();
        m_game.addRightRemap();
        m_service.button("PAD1", CommonCodes.LEFT_ANALOG_AS_DPAD_UP, true);
        m_service.button("PAD1", CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN, true);
        // With both remaps on, LEFT_ANALOG_AS_DPAD_UP arrives as DPAD_UP and
        // RIGHT_ANALOG_AS_DPAD_DOWN as A_BUTTON. Once both are removed, the raw codes pass
        // through.
        assertCalls("1 DPAD_UP down", "1 A_BUTTON down");
        m_game.removeLeftRemap();
        m_game.removeRightRemap();
        m_service.button("PAD1", CommonCodes.LEFT_ANALOG_AS_DPAD_UP, true);
        m_service.button("PAD1", CommonCodes.RIGHT_ANALOG_AS_DPAD_DOWN, true);
        assertCalls("1 LEFT_ANALOG_AS_DPAD_UP down", "1 RIGHT_ANALOG_AS_DPAD_DOWN down");
    }

    @Test
    public void queryCurrentBindingsReportsEachBinding() {
        bindWithPads("PAD1", "PAD2");
        m_game.queryCurrentBindings();
        // Each bound pad is reported again as connected, in player order.
        assertCalls("1 connected", "2 connected");
    }

    @Test
    public void controllerInfoIsLoggedPerController() throws Exception {
        bind();
        // Binding with no pads gives an empty controller array, which is logged as a warning.
        assertTrue(logged(Log.WARN, "ControllerInfo array length is 0"));
        m_service.addPad("PAD1", "one");
        assertTrue(logged(Log.INFO, "controller bt address = PAD1 controller name = one controller cname = P_1 status = CONNECTED"));
        // A null array never comes from the service, so it is sent straight to the game's
        // callback.
        callback().controllerInfo(null);
        assertTrue(logged(Log.WARN, "ControllerInfo array is null!"));
    }

    @Test
    public void hideSystemUISetsLowProfileAndHideNavigation() {
        m_game.hideSystemUI(m_activity);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                m_activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /** The game's callback, for what the stand-in never sends. */
    private IGTControllerCallback callback() throws Exception {
        // Reads the private field by name. Renaming mCallback makes these tests fail with
        // NoSuchFieldException.
        Field field = AlnoFenService.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (IGTControllerCallback) field.get(m_game);
    }

    private static boolean logged(int type, String message) {
        // Matches only entries under the AlnoFenService tag that have exactly this level and
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlnoFenService")) {
            if (item.type == type && item.msg.equals(message)) return true;
        }
        return false;
    }
}
