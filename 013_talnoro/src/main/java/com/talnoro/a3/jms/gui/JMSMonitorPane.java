/*
 * A consumer pane without durable subscription support that builds its panel right after
 * construction.
 */
package com.talnoro.a3.jms.gui;

import com.talnoro.tags.TagSupport;

public class JMSMonitorPane extends AbstractConsumerPane 
{
    public JMSMonitorPane(String destinationType, boolean showType, TagSupport ts) {
        super(destinationType, showType, ts, false);
        
        buildPanel();
    }
}
