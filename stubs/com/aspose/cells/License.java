/*
 * Plain stand-in for Aspose.Cells for Java (not served by any package registry): the licence. It
 * holds no key, checks nothing and unlocks nothing; reading works as it does unlicensed.
 */
package com.aspose.cells;

import java.io.InputStream;
import java.util.Date;

public class License {

    /**
     * Accepts the licence stream and ignores it: the object stays unlicensed.
     */
    public void setLicense(InputStream stream) {
    }

    /**
     * Answers a date already in the past, since there is no subscription.
     */
    public static Date getSubscriptionExpireDate() {
        return new Date(0L);
    }
}
