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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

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
        AtomicReference<ERUserProfile> profile = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        ERUserManager.getInstance().getUserProfile(new IERUserGetProfileCallback() {
            @Override
            public void onSuccess(ERUserProfile result) {
                profile.set(result);
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
            }
        });
        return SdkTestHost.await(profile, error);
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
        changed.setBirthday(new SimpleDateFormat("yyyyMMdd").parse("19900115"));
        AtomicBoolean saved = new AtomicBoolean();
        AtomicReference<Exception> error = new AtomicReference<>();
        ERUserManager.getInstance().setUserProfile(changed, new IERUserSetProfileCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
            }
        });
        SdkTestHost.await(() -> saved.get() || error.get() != null);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }

        ERUserProfile profile = getProfile();
        assertEquals("Sachiko", profile.getName());
        assertEquals("JP", profile.getCountry());
        assertEquals("female", profile.getGender());
        assertEquals("100-0001", profile.getPostcode());
        assertEquals(changed.getBirthday(), profile.getBirthday());
        assertArrayEquals(new String[]{"norvazo"}, profile.getVendorIds());
    }
}
