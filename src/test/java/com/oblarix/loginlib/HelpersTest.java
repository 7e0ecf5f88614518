package com.oblarix.loginlib;

import static com.oblarix.TestSupport.setStatic;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.oblarix.loginlib.utils.FileUtils;
import com.oblarix.loginlib.utils.GlobalEnvirment;
import com.oblarix.loginlib.utils.HardwareParameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The permission requests and the small file, JSON and device helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application yApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GlobalEnvirment.gAppContext = yApp;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void phoneStateIsAskedWithCode100OnlyWhileNotGranted() {
        Activity act = activity();
        GlobalEnvirment.checkPermission(act);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        shadowOf(yApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity granted = activity();
        GlobalEnvirment.checkPermission(granted);
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void storageIsAskedWithCode1WhenNotGranted() {
        Activity act = activity();
        GlobalEnvirment.requestFilePermission(act);
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }

    @Test
    public void cacheFileNameIsTheEncodedHostAndPathInTheCacheDirUpTo255() {
        String dir = yApp.getCacheDir() + "/";
        assertEquals(dir + "a.com%2Fx%2Fy.png%3Fz%3D1", FileUtils.getCacheFileName("http://a.com/x/y.png?z=1"));
        assertNull(FileUtils.getCacheFileName("no url"));
        String longest = "x".repeat(255 - dir.length() - "a.com%2F".length());
        assertEquals(dir + "a.com%2F" + longest, FileUtils.getCacheFileName("http://a.com/" + longest));
        assertNull(FileUtils.getCacheFileName("http://a.com/" + longest + "x"));
    }

    @Test
    public void fileSizesAreShownInTheLargestUnitReached() {
        assertEquals("0B", FileUtils.FormetFileSize(0));
        assertEquals("1023.00B", FileUtils.FormetFileSize(1023));
        assertEquals("1.00KB", FileUtils.FormetFileSize(1024));
        assertEquals("1.50KB", FileUtils.FormetFileSize(1536));
        assertEquals("1.00MB", FileUtils.FormetFileSize(1048576));
        assertEquals("1.00GB", FileUtils.FormetFileSize(1073741824));
    }

    @Test
    public void extensionIsAfterTheLastDotAndJsonMustBeAFilledObject() {
        assertEquals("gz", FileUtils.getFileExtention("a.tar.gz"));
        assertNull(FileUtils.getFileExtention("README"));
        assertFalse(FileUtils.jsonStringValidate("{}"));
        assertFalse(FileUtils.jsonStringValidate("[{\"a\":1}]"));
        assertTrue(FileUtils.jsonStringValidate("{\"a\":1}"));
    }

    // unmounted storage whose parent can't be listed: the search for an "sd" folder goes on upwards
    @Test
    public void anUnmountedStorageUnderAnUnlistableFolderStillGivesADirectory() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(yApp.getFilesDir(), "gone/storage").toPath());
        assertNotNull(FileUtils.getExternalStorageDirectory());
    }

    @Test
    public void imeiIsDefaultWithoutPhoneStatePermission() throws Exception {
        setStatic(HardwareParameter.class, "yImei", null);
        assertEquals("default", HardwareParameter.imei());
    }
}
