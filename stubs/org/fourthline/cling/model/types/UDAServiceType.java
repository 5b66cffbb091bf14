/*
 * Stand-in for Cling's UDAServiceType (org.fourthline.cling.model.types.UDAServiceType; the UPnP stack, not
 * served): a standard service type by name.
 */
package org.fourthline.cling.model.types;

public class UDAServiceType {

    /**
     * The name is dropped here; Cling keeps it, with version 1 by default.
     */
    public UDAServiceType(String type) {
    }
}
