/*
 * Stand-in for the host's coverage report panel: the coverage of a report type (activities of a
 * process with their call counts, errors and times) written as XML
 *   <coverage type=".."><activity process=".." name=".." count=".." errors=".." average=".."/></coverage>
 * and turned into HTML by the named XSL stylesheet, found beside the panel's class.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.results.model.CoveragePersister;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public abstract class XSLTCoverageReportPanel extends JPanel implements ReportView {

    private final String m_report;
    private final JEditorPane m_html = new JEditorPane("text/html", "");

    protected XSLTCoverageReportPanel(GHTesterWorkspace workspace, String report) {
        super(new java.awt.BorderLayout());
        m_report = report;
        m_html.setEditable(false);
        add(new JScrollPane(m_html));
    }

    /** The type of coverage this report shows. */
    protected abstract String getCoverageReportType();

    @Override
    public JComponent getComponent() {
        return this;
    }

    /** Shows the coverage through the stylesheet; answers the HTML. */
    public String showCoverage(Map<CoveragePersister.Activity, CoveragePersister.Stats> coverage) throws Exception {
        StringBuilder xml = new StringBuilder("<coverage type=\"").append(esc(getCoverageReportType())).append("\">");
        for (Map.Entry<CoveragePersister.Activity, CoveragePersister.Stats> e : coverage.entrySet()) {
            CoveragePersister.Stats s = e.getValue();
            xml.append("<activity process=\"").append(esc(e.getKey().getProcess())).append("\" name=\"")
                    .append(esc(e.getKey().getActivity())).append("\" count=\"").append(s.getCount())
                    .append("\" errors=\"").append(s.getErrorCount()).append("\" average=\"").append(s.getAverageDuration())
                    .append("\"/>");
        }
        xml.append("</coverage>");
        StringWriter html = new StringWriter();
        try (InputStream xsl = getClass().getResourceAsStream(m_report)) {
            if (xsl == null) {
                throw new IllegalStateException("No stylesheet " + m_report + " beside " + getClass().getName());
            }
            TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
                    .transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(html));
        }
        m_html.setText(html.toString());
        return html.toString();
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
