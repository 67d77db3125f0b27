/*
 * Checks ControllerEvent and its nested enums in plain JUnit, without an Android runner: button
 * and analog construction with their text forms, events with no code, filling of analog defaults,
 * int-to-constant lookups at their bounds, and isEqual. Together the asserts show that a code's
 * value and its ordinal differ. A_BUTTON has value 0 and so does __FIRST__, yet makeFromInt(3)
 * gives A_BUTTON because makeFromInt goes by ordinal. makeFromIntAllAlternatives goes by value.
 */
package com.alnofen.gcs.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnofen.gcs.api.ControllerEvent.Action;
import com.alnofen.gcs.api.ControllerEvent.AnalogDataType;
import com.alnofen.gcs.api.ControllerEvent.CommonCodes;

import org.junit.Test;

import java.util.HashMap;

public class ControllerEventTest {

    /**
     * Builds a map from alternating key and value arguments. An odd count throws
     * ArrayIndexOutOfBoundsException, and a later duplicate key overwrites an earlier one.
     */
    private static HashMap<AnalogDataType, Double> values(Object... pairs) {
        HashMap<AnalogDataType, Double> map = new HashMap<AnalogDataType, Double>();
        for (int i = 0; i < pairs.length; i += 2) map.put((AnalogDataType) pairs[i], (Double) pairs[i + 1]);
        return map;
    }

    @Test
    public void buttonAndAnalogEventsWithTheirTextForms() {
        ControllerEvent button = new ControllerEvent("PAD1", Action.ACTION_DOWN, CommonCodes.A_BUTTON);
        assertTrue(button.isValid());
        assertEquals("{ ControllerId: PAD1, Action: ACTION_DOWN . Which: A Button ,  }", button.toString());
        assertEquals("{ A Button }", button.toCodeString());
        assertEquals(0, button.code());

        // The analog constructor takes no action argument and sets UPDATE; false means no default
        // bounds are added.
        ControllerEvent trigger = new ControllerEvent("PAD1", CommonCodes.R2_ANALOG, values(AnalogDataType.X_DATA, 5.0), false);
        assertEquals(Action.UPDATE, trigger.action());
        assertEquals("analog_data = { (X_DATA , 5.0)  }", trigger.analogValuesToString());
    }

    @Test
    public void eventsWithoutCodeOrValidAction() {
        ControllerEvent event = new ControllerEvent("PAD1", Action.INVALID, null);
        assertFalse(event.isValid());
        assertEquals("{}", event.toCodeString());
        assertEquals("{ ControllerId: PAD1 ,  }", event.toString());
        assertEquals(CommonCodes.INVALID.v(), event.code());
    }

    @Test
    public void analogDefaultsFillOnlyAxesMissingABound() {
        HashMap<AnalogDataType, Double> given = values(AnalogDataType.X_DATA, 5.0, AnalogDataType.X_MIN, -10.0,
                AnalogDataType.Y_DATA, 1.0, AnalogDataType.Y_MIN, -2.0, AnalogDataType.Y_MAX, 2.0);
        ControllerEvent filled = new ControllerEvent("PAD1", CommonCodes.LEFT_ANALOG, given, true);
        assertEquals(values(AnalogDataType.X_DATA, 5.0, AnalogDataType.X_MIN, -127.0, AnalogDataType.X_MAX, 127.0,
                AnalogDataType.Y_DATA, 1.0, AnalogDataType.Y_MIN, -2.0, AnalogDataType.Y_MAX, 2.0), filled.analogData());

        ControllerEvent plain = new ControllerEvent("PAD1", CommonCodes.LEFT_ANALOG, given, false);
        // plain still holds 5 entries after the caller's map is cleared, so the event keeps its
        // own copy.
        given.clear();
        assertEquals(5, plain.analogData().size());
        // A null map is accepted and gives an empty map for DIAL_ANALOG even with filling on.
        assertTrue(new ControllerEvent("PAD1", CommonCodes.DIAL_ANALOG, null, true).analogData().isEmpty());
    }

    @Test
    public void codeLookupsAtTheirBounds() {
        assertEquals(CommonCodes.__FIRST__, CommonCodes.makeFromInt(0));
        assertEquals(CommonCodes.A_BUTTON, CommonCodes.makeFromInt(3));
        // RESERVED is the last constant, so length - 1 and length both give RESERVED.
        assertEquals(CommonCodes.RESERVED, CommonCodes.makeFromInt(CommonCodes.values().length - 1));
        assertEquals(CommonCodes.RESERVED, CommonCodes.makeFromInt(CommonCodes.values().length));
        assertEquals(CommonCodes.RESERVED, CommonCodes.makeFromInt(-1));
        assertEquals(Action.RESERVED, Action.makeFromInt(Action.values().length));
        assertEquals(Action.INVALID, Action.makeFromInt(0));
        assertEquals(AnalogDataType.RESERVED, AnalogDataType.makeFromInt(-1));
        assertEquals(AnalogDataType.Y_DATA, AnalogDataType.makeFromInt(10));

        // By value, 25 is shared by two constants and 64 by three. Values used by no constant
        // (10), and values out of range (-1, 65), give null.
        assertArrayEquals(new CommonCodes[] { CommonCodes.L3_BUTTON, CommonCodes.__BUTTONS_END__ },
                CommonCodes.makeFromIntAllAlternatives(25));
        assertArrayEquals(new CommonCodes[] { CommonCodes.DIAL_ANALOG, CommonCodes.__ANALOG_END__, CommonCodes.__LAST__ },
                CommonCodes.makeFromIntAllAlternatives(64));
        assertNull(CommonCodes.makeFromIntAllAlternatives(10));
        assertNull(CommonCodes.makeFromIntAllAlternatives(-1));
        assertNull(CommonCodes.makeFromIntAllAlternatives(65));
    }

    @Test
    public void isEqualComparesCodeValues() {
        // isEqual compares code values while equals compares constants, so A_BUTTON and __FIRST__
        // are isEqual but not equal. Null and an Integer are both not isEqual.
        assertTrue(CommonCodes.A_BUTTON.isEqual(CommonCodes.__FIRST__));
        assertFalse(CommonCodes.A_BUTTON.equals(CommonCodes.__FIRST__));
        assertFalse(CommonCodes.A_BUTTON.isEqual(CommonCodes.B_BUTTON));
        assertFalse(CommonCodes.A_BUTTON.isEqual(null));
        assertFalse(CommonCodes.A_BUTTON.isEqual(0));
    }
}
