/*
 * Checks that DeviceInfo reports a location only after the app holds ACCESS_COARSE_LOCATION. It
 * sets up the network provider with a known last location through Robolectric's LocationManager
 * shadow. The same device info is read twice: once before the permission is granted and once
 * after.
 */
package cn.evledex.pns.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.evledex.pns.PushHost;
import cn.evledex.pns.data.DeviceInfo;
import cn.evledex.pns.util.PnsLocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushLocationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theBindCarriesTheLocationOnlyWhenTheAppMayLocate() {
        // A PushHost is built only for the setup its constructor performs; the instance is not
        // kept.
        new PushHost();
        // The coordinates held in PnsLocationUtil's static fields are reset. This way a value left
        // by another test cannot supply the expected answer.
        PnsLocationUtil.latitude = 0;
        PnsLocationUtil.longitude = 0;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        // The provider is enabled and has a location, but without the permission the location must
        // be null.
        assertNull(DeviceInfo.getDeviceInformation(app).getLocation());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The location is reported as "latitude,longitude": 39.9 and 116.4 become "39.9,116.4".
        assertEquals("39.9,116.4", DeviceInfo.getDeviceInformation(app).getLocation());
    }
}
