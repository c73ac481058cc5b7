/*
 * Stand-in for the host's viewer of a resource in tabs: each page added by name is made by the
 * viewer's page maker of that name (the documentation and monitoring tabs are plain text areas
 * here). The host opens it with its input and site (init) and closes it (dispose).
 */
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.eclipse.ui.IWorkbenchPartSite;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.eclipse.core.runtime.IAdaptable;

public abstract class MultiPageResourceViewer<T> extends AbstractResourceViewer<T> implements ResourceViewer<T> {

    public static final String CONFIGURATION_TAB_NAME = "Configuration";

    private final List<String> m_pageNames = new ArrayList<>();
    private List<PageProvider> m_pages;
    private IAdaptable m_input;
    private IWorkbenchPartSite m_site;

    protected MultiPageResourceViewer(T resource) {
        super(resource);
        setLayout(new BorderLayout());
    }

    public MultiPageResourceViewer<T> addPage(String name) {
        m_pageNames.add(name);
        return this;
    }

    /** The maker of the named page; a page this viewer doesn't make is a text area. */
    protected PageProviderFactory getPageProviderFactory(String name) {
        return new AbstractPageProviderFactory(name) {
            @Override
            public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                return new ComponentPageProvider(name, new JTextArea()) {
                };
            }
        };
    }

    /** The pages, made on first use, in the order added; shown as tabs. */
    @Override
    public List<PageProvider> getPages() {
        if (m_pages == null) {
            m_pages = new ArrayList<>();
            JTabbedPane tabs = new JTabbedPane();
            for (String name : m_pageNames) {
                PageProvider page = getPageProviderFactory(name).newInstance(this);
                m_pages.add(page);
                tabs.addTab(page.getTabName(), page.getComponent());
            }
            add(tabs);
        }
        return m_pages;
    }

    /** Writes every page's edits into the resource. */
    public void applyChanges() {
        for (PageProvider page : getPages()) {
            page.applyChanges();
        }
    }

    public void init(IAdaptable input, IWorkbenchPartSite site) {
        m_input = input;
        m_site = site;
    }

    public IAdaptable getInput() {
        return m_input;
    }

    public IWorkbenchPartSite getSite() {
        return m_site;
    }

    /** The ids of the resources this one refers to (a new list). */
    public List<String> getReferencedIDs() {
        return new ArrayList<>();
    }

    public void dispose() {
    }

    /** Marks the resource as edited (or not): its listeners hear "dirty". */
    public void setResourceChanged(boolean changed) {
        firePropertyChange("dirty", !changed, changed);
    }
}
