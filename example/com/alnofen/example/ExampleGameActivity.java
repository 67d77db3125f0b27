/*
 * Runs a game screen that prints what the controllers do, through one anonymous AlnoFenService
 * subclass whose four overrides print every button, analog, connection and service-status event
 * with the player's number. onCreate hides the system UI, adds the left and right remaps and then
 * binds the service. onDestroy unbinds it. Because the field is built with the activity, the
 * instance bound in onCreate is the same one unbound in onDestroy.
 */
package com.alnofen.example;

import android.app.Activity;
import android.os.Bundle;

import com.alnofen.gcs.api.ControllerEvent;
import com.alnofen.unifier.AlnoFenService;
import com.alnofen.unifier.ControllerPlayer;

/**
 * A game's Activity: it creates its own AlnoFenService subclass and prints what the pads do.
 */
public class ExampleGameActivity extends Activity {

    private final AlnoFenService m_controllers = new AlnoFenService() {
        @Override
        protected void ButtonAction(ControllerPlayer player, ControllerEvent.CommonCodes action, boolean state) {
            System.out.println("player " + player.playerNumber() + " " + action.name() + (state ? " down" : " up"));
        }

        @Override
        protected void AnalogEvent(ControllerPlayer player, ControllerEvent.CommonCodes commonCodes, float x, float y) {
            // The stick or trigger values arrive as floats; for a one-axis trigger such as R2 the
            // tests expect y to be 0.0.
            System.out.println("player " + player.playerNumber() + " " + commonCodes.name() + " x=" + x + " y=" + y);
        }

        @Override
        protected void ControllerAction(ControllerPlayer player, boolean connected) {
            System.out.println("player " + player.playerNumber() + (connected ? " connected" : " disconnected"));
        }

        @Override
        protected void ServiceStatus(boolean isUp) {
            System.out.println(isUp ? "service up" : "service down");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_controllers.hideSystemUI(this);
        m_controllers.addLeftRemap();
        m_controllers.addRightRemap();
        // Binding comes last, after the window flags and remaps are set on the same instance.
        m_controllers.BindService(this);
    }

    @Override
    protected void onDestroy() {
        // The unbind uses this activity as context, so it runs before super.onDestroy tears the
        // activity down.
        m_controllers.UnbindService(this);
        super.onDestroy();
    }
}
