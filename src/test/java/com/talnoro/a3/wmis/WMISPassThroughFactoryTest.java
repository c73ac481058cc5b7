/*
 * Checks that the WMIS pass-through factory defaults to DELAY, and that picking WMISException.FLOW
 * in the simulate-error editor updates the properties object at once, with no save step, to the
 * flow exception class name.
 */
package com.talnoro.a3.wmis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.tags.TagDataStore;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class WMISPassThroughFactoryTest {

    @Test
    void simulateErrorEditorWritesTheChosenExceptionAtOnce() {
        WMISPassThroughFactory factory = new WMISPassThroughFactory();
        assertEquals(PassThroughBehaviour.DELAY, factory.createDefaultProperties().getBehaviour());
        WMISSimulateErrorProperties props = (WMISSimulateErrorProperties) factory.getSimulateErrorProperties();
        JComponent editor = factory.getSimulateErrorEditComponent(props, new TagDataStore());
        // The combo box is found by position as component 2 of the editor panel, so reordering the
        // editor's components breaks this cast.
        JComboBox<?> exClass = (JComboBox<?>) ((JPanel) editor).getComponent(2);
        exClass.setSelectedItem(WMISException.FLOW);
        assertEquals("com.wm.lang.flow.FlowException", props.getExceptionClass().getExceptionClass());
    }
}
