/*
 * Round-trips the user profile through ERUserManager against the server that SdkTestHost starts.
 * After sign-in, the profile's email must be the one signed in with. A profile set through
 * setUserProfile must come back field for field on the next get. Each test gets a fresh host,
 * stopped afterwards.
 */
package com.obdanex.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obdanex.SdkTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, set up by SdkTestHost
public class ERUserManagerTest {
    private SdkTestHost host;

    @Before
    public void setUp() throws Exception {
        host = SdkTestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private ERUserProfile getProfile() {
        // SdkTestHost.call hands over two consumers: the callback's success goes to the first and
        // its error to the second, and the value it returns is the profile.
        return SdkTestHost.call((profile, error) -> ERUserManager.getInstance().getUserProfile(new IERUserGetProfileCallback() {
            @Override
            public void onSuccess(ERUserProfile result) {
                profile.accept(result);
            }

            @Override
            public void onError(Exception e) {
                error.accept(e);
            }
        }));
    }

    @Test
    public void aProfileSetIsTheProfileGot() throws Exception {
        host.login("sachiko@example.jp");
        assertEquals("sachiko@example.jp", getProfile().getEmail());

        ERUserProfile changed = new ERUserProfile();
        changed.setName("Sachiko");
        changed.setCountry("JP");
        changed.setGender("female");
        changed.setPostcode("100-0001");
        // SimpleDateFormat parses in the default time zone; the later equals compares whole Date
        // values, so the birthday must survive the round trip exactly.
        changed.setBirthday(new SimpleDateFormat("yyyyMMdd").parse("19900115"));
        SdkTestHost.<Boolean>call((saved, error) -> ERUserManager.getInstance().setUserProfile(changed, new IERUserSetProfileCallback() {
            @Override
            public void onSuccess() {
                saved.accept(true);
            }

            @Override
            public void onError(Exception e) {
                error.accept(e);
            }
        }));

        ERUserProfile profile = getProfile();
        assertEquals("Sachiko", profile.getName());
        assertEquals("JP", profile.getCountry());
        assertEquals("female", profile.getGender());
        assertEquals("100-0001", profile.getPostcode());
        assertEquals(changed.getBirthday(), profile.getBirthday());
        // Vendor ids are never set on the changed profile, so this array is what the saved profile
        // holds apart from the fields set above.
        assertArrayEquals(new String[]{"norvazo"}, profile.getVendorIds());
    }
}
