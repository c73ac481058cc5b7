/*
 * Stand-in for the host's domain model extension: maps an item type to the physical resource type
 * it is shown as.
 */
package com.talnoro.ghTester.domainmodel.extensions;

public class DomainModelPhysicalItemPlugin {

    public static final Class<DomainModelPhysicalItemPlugin> EXTENSION_POINT_ID = DomainModelPhysicalItemPlugin.class;

    private final String itemType;
    private final String physicalType;

    private DomainModelPhysicalItemPlugin(String itemType, String physicalType) {
        this.itemType = itemType;
        this.physicalType = physicalType;
    }

    public static DomainModelPhysicalItemPlugin createSingleMapping(String itemType, String physicalType) {
        return new DomainModelPhysicalItemPlugin(itemType, physicalType);
    }

    public String getItemType() {
        return itemType;
    }

    public String getPhysicalType() {
        return physicalType;
    }
}
