/*
 * Supplies the fixed display texts, the group name "General" and the icon resource path for the
 * application server resource type. The private constructor means that DESCRIPTOR, created once
 * when the class loads, is the only instance.
 */
package com.talnoro.a3.mq.appserver;

import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;

public class MQAppServerResourceTypeDescriptor implements EditableResourceTypeDescriptor {

    public static MQAppServerResourceTypeDescriptor DESCRIPTOR = new MQAppServerResourceTypeDescriptor(); 
    
    private MQAppServerResourceTypeDescriptor() {}

    @Override
    public String getDisplayDescription() {
        return "IBM WebSphere Application Server";
    }

    @Override
    public String getGroupName() {
        return "General";
    }

    @Override
    public String getDisplayType() {
        return "IBM WebSphere Application Server";
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/a3/a3GUI/images/WebSphere_WAS_16x16-32.gif";
    }

}
