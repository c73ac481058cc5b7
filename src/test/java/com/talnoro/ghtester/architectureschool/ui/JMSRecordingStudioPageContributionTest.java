/*
 * Checks the JMS contribution that adds a Recording Studio page to queue resources. It should
 * accept a Sonic queue transport and turn down a TCP one. It builds a titled panel from an editor
 * over a component definition and shows the definition's stored destinations filter. Typing in the
 * field should mark the editor dirty, but only applyChanges copies the text back into the
 * recording settings. The field also flags some names with a warning tooltip.
 */
package com.talnoro.ghtester.architectureschool.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.jms.nls.GHMessages;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** The Recording Studio page of a JMS queue resource: it edits the destinations filter that proxy recording uses. */
class JMSRecordingStudioPageContributionTest {

    @Test
    void thePageEditsTheDestinationsFilterAndRefusesLongNames() {
        JMSLogicalResourceContribution contribution = new JMSLogicalResourceContribution();
        assertTrue(contribution.willContributeTo("sonic_queue_transport"));
        assertFalse(contribution.willContributeTo("tcp_transport"));

        Config settings = new SimpleXMLConfig("recording");
        settings.set("destinationsFilter", "orders.*");
        InfrastructureComponentDefinition queue = new InfrastructureComponentDefinition("q1", null, settings);
        queue.setPhysicalInfrastructureType("jms_queue_transport");
        InfrastructureComponentEditor editor = new InfrastructureComponentEditor(queue);
        List<String> dirty = new ArrayList<>();
        // Collects each dirty notification, so the later check only needs at least one to have
        // fired, not a particular count.
        editor.addPropertyChangeListener("dirty", e -> dirty.add(e.getPropertyName()));

        PageProvider page = contribution.getPageProviderFactory().newInstance(editor);
        JPanel panel = (JPanel) page.getComponent();
        assertEquals(GHMessages.JMSRecordingStudioPageContribution_QueuesGroup, ((TitledBorder) panel.getBorder()).getTitle());
        // Index 1 assumes the filter field is the panel's second child; a change to the panel
        // layout breaks this cast.
        JTextField filter = (JTextField) panel.getComponent(1);
        assertEquals("orders.*", filter.getText());

        filter.setText("prices");
        assertFalse(dirty.isEmpty());
        page.applyChanges();
        assertEquals("prices", queue.getRecordingSettings().getString("destinationsFilter"));

        // Both texts are 48 characters long: 48 plain letters draw the warning, while 47 letters
        // ending in a wildcard clear it, so the check does not rest on length alone.
        filter.setText("q".repeat(48));
        assertEquals(GHMessages.JMSRecordingStudioPageContribution_DestinationsTooltip1, filter.getToolTipText());
        filter.setText("q".repeat(47) + "*");
        assertEquals(null, filter.getToolTipText());
    }
}
