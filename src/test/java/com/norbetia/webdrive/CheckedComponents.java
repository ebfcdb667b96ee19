package com.norbetia.webdrive;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test code only. Some screens and WDSiteParams create their Aes and Netcode inside their own
 * methods, where a test cannot reach the instance to hand it to {@link Behind#check}. These
 * Robolectric shadows run the component's real constructor and then apply Behind.check to every
 * instance the app creates, so a test under
 * {@code @Config(shadows = {CheckedComponents.AesShadow.class, CheckedComponents.NetcodeShadow.class},
 * instrumentedPackages = {"braravik", "teltetix"})} runs those screens behind the licence check.
 * The sign-in and cloud components of elvovo (Oauth, Https, Jsons, and the app's subclasses of
 * them, which make their first call in their constructors) opt in the same way with
 * {@code instrumentedPackages = "elvovo"}.
 * The support wizard's FTP and upload components (Ftp, Webuploads) opt in the same way.
 * Nothing else changes: every operation runs the real component and engine.
 */
public final class CheckedComponents {
    private CheckedComponents() {
    }

    @Implements(braravik.Aes.class)
    public static class AesShadow {
        @RealObject braravik.Aes real;

        @Implementation
        protected void __constructor__(Context context, String licenseKey) {
            Shadow.invokeConstructor(braravik.Aes.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, licenseKey));
            Behind.check(real);
        }
    }

    @Implements(teltetix.Netcode.class)
    public static class NetcodeShadow {
        @RealObject teltetix.Netcode real;

        @Implementation
        protected void __constructor__(Context context, String licenseKey) {
            Shadow.invokeConstructor(teltetix.Netcode.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, licenseKey));
            Behind.check(real);
        }
    }

    @Implements(elvovo.Oauth.class)
    public static class OauthShadow {
        @RealObject elvovo.Oauth real;

        @Implementation
        protected void __constructor__(Context context, String runtimeKey) {
            Shadow.invokeConstructor(elvovo.Oauth.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, runtimeKey));
            Behind.check(real);
        }
    }

    @Implements(elvovo.Https.class)
    public static class HttpsShadow {
        @RealObject elvovo.Https real;

        @Implementation
        protected void __constructor__(Context context, String licenseKey) {
            Shadow.invokeConstructor(elvovo.Https.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, licenseKey));
            Behind.check(real);
        }
    }

    @Implements(elvovo.Jsons.class)
    public static class JsonsShadow {
        @RealObject elvovo.Jsons real;

        @Implementation
        protected void __constructor__(Context context, String licenseKey) {
            Shadow.invokeConstructor(elvovo.Jsons.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, licenseKey));
            Behind.check(real);
        }
    }

    @Implements(teltetix.Ftp.class)
    public static class FtpShadow {
        @RealObject teltetix.Ftp real;

        @Implementation
        protected void __constructor__(Context context, String licenseKey) {
            Shadow.invokeConstructor(teltetix.Ftp.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, licenseKey));
            Behind.check(real);
        }
    }

    @Implements(elvovo.Webuploads.class)
    public static class WebuploadsShadow {
        @RealObject elvovo.Webuploads real;

        @Implementation
        protected void __constructor__(Context context, String licenseKey) {
            Shadow.invokeConstructor(elvovo.Webuploads.class, real,
                    ClassParameter.from(Context.class, context), ClassParameter.from(String.class, licenseKey));
            Behind.check(real);
        }
    }
}
