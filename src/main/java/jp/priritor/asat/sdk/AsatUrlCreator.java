/*
 * Builds signed request URLs for the track, event, virgin and delete endpoints under
 * BuildConfig.DOMAIN, all through static methods with no shared state. Each public method first
 * calls createBaseParameters to collect the access code from manifest metadata, device and locale
 * details, device identifiers, the advertising id if present, and the sandbox flag.
 * hasNeedParameter then acts as a gate: without an advertising id or uuid, the method logs an
 * error and returns null. When the gate passes, endpoint-specific parameters are appended and
 * UrlBuilderCrypto turns the endpoint path and the parameters into the final URL string.
 */
package jp.priritor.asat.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

import jp.priritor.asat.BuildConfig;
import jp.priritor.asat.utils.AdStoreDevice;
import jp.priritor.asat.utils.AdStoreDeviceManager;
import jp.priritor.asat.utils.MetaDataProxy;
import jp.priritor.asat.utils.QueryParameterBuilder;
import jp.priritor.asat.utils.UrlBuilderCrypto;
import jp.priritor.asat.utils.__Log;

class AsatUrlCreator {

    private static final String PARAM_ACCESS_CODE = "accessCode";
    private static final String PARAM_ID = "id";
    private static final String PARAM_DEVICE_NAME = "deviceName";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    private static final String PARAM_OS_VERSION = "osVersion";
    private static final String PARAM_COUNTRY_CODE = "countryCode";
    private static final String PARAM_LANGUAGE_CODE = "languageCode";

    private static final String PARAM_APP_VERSION = "appVersion";
    private static final String PARAM_SDK_VERSION = "sdkVersion";
    private static final String PARAM_DEVICE_ID_UUID = "uuid";
    private static final String PARAM_DEVICE_ID_MAC_ADDRESS = "macAddress";
    private static final String PARAM_DEVICE_ID_IMEI = "imei";
    private static final String PARAM_DEVICE_ID_ANDROID_ID = "androidId";
    private static final String PARAM_REFERRER = "referrer";
    private static final String PARAM_ADVERTISING_ID = "advertisingId";
    private static final String PARAM_ADVERTISING_ID_ENABLED = "advertisingIdEnabled";
    private static final String PARAM_SANDBOX = "sandbox";

    /**
     * With SDK_VERSION "1.0.4" this evaluates to "android_1.0.4", so the server gets the platform
     * and the SDK version in one value.
     */
    private static final String PARAM_SDK_VERSION_VALUE = "android_" + BuildConfig.SDK_VERSION;

    private static final String PARAM_SANDBOX_ENABLED_VALUE = "1";

    public static final String PARAM_AES = "xa";
    private static final String PARAM_RANDOM_NUMBER = "rdm";

    private static final String PARAM_EVENT_KEY = "eventKey";
    private static final String PARAM_EVENT_COUNT = "eventCount";
    private static final String PARAM_EVENT_CURRENCY = "eventCurrency";
    private static final String PARAM_EVENT_PRICE = "eventPrice";

    private static final String PARAM_URL_SCHEME = "urlScheme";

    public static String track(Context context) {
        String url = null;

        QueryParameterBuilder parameterBuilder = createBaseParameters(context, null);
        if (!hasNeedParameter(parameterBuilder)) {
            String msg = "UUID,ADIDが取得できなかったため、送信しませんでした。";
            __Log.e(msg);
        } else {
            UrlBuilderCrypto builder =
                    new UrlBuilderCrypto(BuildConfig.DOMAIN + "/app/track", parameterBuilder);

            url = builder.build();
        }

        return url;
    }

    /**
     * Returns null if the identifier gate fails or if eventKey is null or empty, and the
     * identifier gate is checked first. eventCount is always sent. eventPrice is sent only
     * together with a non-empty eventCurrency, so a price passed without a currency is dropped.
     * String.valueOf(double) renders 120 as "120.0".
     */
    public static String event(Context context,
                        String eventKey,
                        String eventCurrency,
                        double eventPrice,
                        int eventCount) {
        String url = null;

        QueryParameterBuilder parameterBuilder = createBaseParameters(context, null);
        if (!hasNeedParameter(parameterBuilder)) {
            String msg = "UUID,ADIDが取得できなかったため、送信しませんでした。";
            __Log.e(msg);
        } else if (TextUtils.isEmpty(eventKey)) {
            // This branch logs through android.util.Log with the tag "ASAT" rather than through
            // __Log, as the other branches do.
            Log.e("ASAT", "eventKey was null.");
        } else {
            parameterBuilder
                    .addQueryParameterWithEncode(PARAM_EVENT_KEY, eventKey)
                    .addQueryParameterWithEncode(PARAM_EVENT_COUNT, String.valueOf(eventCount));

            if (!TextUtils.isEmpty(eventCurrency)) {
                parameterBuilder
                        .addQueryParameterWithEncode(PARAM_EVENT_CURRENCY, eventCurrency)
                        .addQueryParameterWithEncode(PARAM_EVENT_PRICE, String.valueOf(eventPrice));
            }

            UrlBuilderCrypto builder =
                    new UrlBuilderCrypto(BuildConfig.DOMAIN + "/app/event", parameterBuilder);

            url = builder.build();
        }

        return url;
    }

    /**
     * urlScheme is added with no emptiness check here, whereas delete adds it only when it is
     * non-empty.
     */
    public static String virgin(Context context, String urlScheme) {
        String url = null;

        QueryParameterBuilder parameterBuilder = createBaseParameters(context, null);
        if (!hasNeedParameter(parameterBuilder)) {
            String msg = "UUID,ADIDが取得できなかったため、送信しませんでした。";
            __Log.e(msg);
        } else {
            parameterBuilder
                    .addQueryParameterWithEncode(PARAM_URL_SCHEME, urlScheme);

            UrlBuilderCrypto builder =
                    new UrlBuilderCrypto(BuildConfig.DOMAIN + "/app/virgin", parameterBuilder);

            url = builder.build();
        }

        return url;
    }

    /**
     * Sends the request without a urlScheme parameter when urlScheme is null or empty; the
     * remaining base parameters are still sent.
     */
    public static String delete(Context context, String urlScheme) {
        String url = null;

        QueryParameterBuilder parameterBuilder = createBaseParameters(context, null);
        if (!hasNeedParameter(parameterBuilder)) {
            String msg = "UUID,ADIDが取得できなかったため、送信しませんでした。";
            __Log.e(msg);
        } else {
            if (!TextUtils.isEmpty(urlScheme)) {
                parameterBuilder
                        .addQueryParameterWithEncode(PARAM_URL_SCHEME, urlScheme);
            }

            UrlBuilderCrypto builder =
                    new UrlBuilderCrypto(BuildConfig.DOMAIN + "/app/delete", parameterBuilder);

            url = builder.build();
        }

        return url;
    }

    /**
     * Every caller in this class passes null for defaultParameter, so the builder starts from
     * whatever QueryParameterBuilder does with a null map. The access code comes from the metadata
     * key "asat_access_code" and defaults to null when that key is not set.
     */
    private static QueryParameterBuilder createBaseParameters(Context context,
                                                             Map<String, String> defaultParameter) {
        String accessCode =
                MetaDataProxy.getInstance(context).getStringValue("asat_access_code",
                        null);

        AdStoreDeviceManager manager = AdStoreDeviceManager.getInstance(context);

        // The advertising id is looked up before the builder is created, and its result decides
        // below whether the advertising parameters are added at all.
        AdStoreDevice.AdvertisingId advertising = manager.getGoogleAdvertisingId(context);

        QueryParameterBuilder parameterBuilder = new QueryParameterBuilder(defaultParameter);
        parameterBuilder
                .addQueryParameterWithEncode(PARAM_ID, null)
                .addQueryParameterWithEncode(PARAM_ACCESS_CODE, accessCode)
                .addQueryParameterWithEncode(PARAM_DEVICE_NAME, Build.MODEL)
                .addQueryParameterWithEncode(PARAM_DEVICE_TYPE,
                        "android")
                .addQueryParameterWithEncode(PARAM_OS_VERSION, Build.VERSION.RELEASE)
                .addQueryParameterWithEncode(PARAM_COUNTRY_CODE,
                        Locale.getDefault().getCountry())
                .addQueryParameterWithEncode(PARAM_LANGUAGE_CODE,
                        Locale.getDefault().getLanguage())
                .addQueryParameterWithEncode(PARAM_APP_VERSION, getAppVersion(context))
                .addQueryParameterWithEncode(PARAM_SDK_VERSION, PARAM_SDK_VERSION_VALUE)
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_UUID, manager.getUuid(context))
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_MAC_ADDRESS,
                        manager.getMacAddress(context))
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_IMEI, manager.getImei(context))
                .addQueryParameterWithEncode(PARAM_DEVICE_ID_ANDROID_ID,
                        manager.getAndroidId(context));

        // When no advertising info is returned, neither advertisingId nor advertisingIdEnabled is
        // added, which leaves uuid as the only way to pass hasNeedParameter.
        if (advertising != null) {
            parameterBuilder
                    .addQueryParameterWithEncode(PARAM_ADVERTISING_ID, advertising.getAdvertisingId());
            parameterBuilder
                    .addQueryParameterWithEncode(PARAM_ADVERTISING_ID_ENABLED, advertising.isEnable());
        }

        // The sandbox parameter is present with the value "1" only in sandbox mode; otherwise it
        // is omitted entirely rather than sent as "0".
        if (manager.isSandbox(context)) {
            parameterBuilder.addQueryParameterWithEncode(PARAM_SANDBOX, PARAM_SANDBOX_ENABLED_VALUE);
        }

        return parameterBuilder;
    }

    /**
     * True when the builder reports either the advertisingId key or the uuid key. The other
     * identifiers (MAC address, IMEI, Android ID) do not count toward the gate.
     */
    private static boolean hasNeedParameter(QueryParameterBuilder parameterBuilder) {
        boolean isParam = false;
        if (parameterBuilder.contains(PARAM_ADVERTISING_ID) ||
                parameterBuilder.contains(PARAM_DEVICE_ID_UUID)) {
            isParam = true;
        }

        return isParam;
    }

    /**
     * Returns the installed package's versionName. If the package lookup throws
     * NameNotFoundException, the exception is swallowed and the fallback "1.0.0" is returned
     * instead.
     */
    private static String getAppVersion(Context context) {
        String versionName = "1.0.0";

        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo =
                    packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

}
