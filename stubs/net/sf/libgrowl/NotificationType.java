/*
 * Plain stand-in for libgrowl (not served by any package registry): a kind of notification an
 * application registers.
 */
package net.sf.libgrowl;

public class NotificationType {

    final String id;

    final String displayName;

    final String iconUrl;

    /**
     * @param id the Notification-Name sent with each notification of this type
     * @param displayName the name the listener shows for the type
     * @param iconUrl an icon address, or null for none
     */
    public NotificationType(String id, String displayName, String iconUrl) {
        this.id = id;
        this.displayName = displayName;
        this.iconUrl = iconUrl;
    }
}
