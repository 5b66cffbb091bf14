/*
 * Stand-in for Cling's UDAServiceType (org.fourthline.cling.model.types.UDAServiceType; the UPnP stack, not
 * served): a standard service type by name.
 */
package org.fourthline.cling.model.types;

public class UDAServiceType {
    private final String type;

    public UDAServiceType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
