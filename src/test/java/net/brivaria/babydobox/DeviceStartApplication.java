package net.brivaria.babydobox;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of a device start that Robolectric leaves out: before Application.onCreate a
 * device creates the content providers the manifest declares (Firebase's and Facebook's init
 * providers), highest initOrder first. Named in robolectric.properties for the tests and the start.
 */
public class DeviceStartApplication extends Application {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] declared = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            List<ProviderInfo> providers = new ArrayList<>(Arrays.asList(declared));
            providers.sort((a, b) -> Integer.compare(b.initOrder, a.initOrder));
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name)
                        .getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException("manifest providers", e);
        }
        super.onCreate();
    }
}
