/*
 * Checks that clearing an ApiRequest's name-value pairs with removeNVP still leaves mobileId set
 * to the device id.
 */
package com.lanvolin.squirrelaccountbook.network;

import static org.junit.Assert.assertEquals;

import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    @Test
    public void aResetRequestStillCarriesTheDeviceId() {
        // 1001 is just the request code the constructor takes.
        ApiRequest request = new ApiRequest(1001);
        request.removeNVP();
        assertEquals(CommonUtils.getDeviceId(), request.getNVP("mobileId"));
    }
}
