/*
 * Provides launch, which other tests and the start command share, and one test that checks what
 * the first start produces. launch first makes sure the test server is up and the app points at
 * it. It gives the device an ANDROID_ID if it lacks one, then resolves the launch intent from the
 * package manager, as a launcher does, and runs that activity through its full start-up. The test
 * checks the application class, the two cache folders and the five bottom tabs with their titles.
 */
package com.cytavio.treehole;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.cytavio.treehole.adapter.DataGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the manifest's launcher activity, as the device's launcher does, on a device that has
     * an ANDROID_ID as a phone always does (Robolectric leaves it null).
     */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        // Called for its side effect: it starts the server once per JVM and sets the base-URL
        // properties before any activity builds its Retrofit clients.
        TestServer.get();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Only set when absent, so repeated launches in one sandbox keep the same id; nanoTime
        // makes ids differ across sandboxes.
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher entry, so the test follows whatever
        // activity is declared there. The unchecked cast is why the warning is suppressed.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void launcherBringsUpHomeWithTheFiveTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TreeHoleApplication);
        Activity home = launch();
        assertTrue(home instanceof HomeActivity);
        // The first start makes the picture and xml cache folders, treehole included.
        assertTrue(new File(TreeHoleApplication.imageCachePath).isDirectory());
        assertTrue(new File(TreeHoleApplication.xmlCachePath).isDirectory());
        TabLayout tabs = home.findViewById(R.id.bottom_navigation);
        assertEquals(5, tabs.getTabCount());
        // The bound matches the count asserted above; entry i of mTabTitle is the expected title
        // of tab i.
        for (int i = 0; i < 5; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_content_text);
            assertEquals(home.getString(DataGenerator.mTabTitle[i]), title.getText().toString());
        }
        // Home opens on the first tab.
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
