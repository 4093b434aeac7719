/*
 * Robolectric tests for finding and activating a gateway and for passing it the home Wi-Fi
 * details. The phone's network state is set through shadows of ConnectivityManager and
 * WifiManager, and location permission is granted or denied on the application shadow. The
 * gateway's side of the Wi-Fi set-up runs as GatewayStandIn.provision on another thread,
 * connecting to the app's TCP server on port 10500. The After method shuts every OkSocket down so
 * that a set-up screen left open cannot keep that port for the next test. Outcomes are checked on
 * screen, in toasts, in the log and through the backend's device list.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;
import backend.GatewayStandIn;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.EquipmentActivationActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.EquipmentActivationResultActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SearchEquipmentActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.WiFiConnectionActivity;
import com.lorrorix.lmd.aidoor.android.ui.dialog.NotieceDialog;
import com.lorrorix.lmd.aidoor.android.ui.dialog.WifiDialog;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** J10 (find and activate a gateway) and J11 (a gateway's Wi-Fi set-up). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatewayTest extends ScreenStackTestBase {

    /** A set-up screen a test leaves open still holds its TCP server: free port 10500 for the next test. */
    @After
    public void freeSetUpPort() {
        OkSocket.shutdownAll();
    }

    @Test
    public void activatedGatewayShowsInTheHomeList() throws Exception {
        String token = loggedIn().get("token").getAsString();
        String familyId = saved("lastFamilyId");
        // The gateway is announced for the logged-in family, so the search screen can find it.
        JsonObject gateway = announced(familyId);

        MainActivity main = open(new Intent(app(), MainActivity.class));
        waitFor(() -> main.findViewById(R.id.iv_search_equipment) != null);
        click(main, R.id.iv_search_equipment);
        SearchEquipmentActivity search = open(main, SearchEquipmentActivity.class);
        // A row labels the gateway with this prefix followed by its id; the wait ends once a view
        // with that text exists.
        String number = "设备号：" + gateway.get("id").getAsString();
        waitFor(() -> text(search, number) != null);
        screenshot(search, "J10-search");

        clickRow(search, number, R.id.tv_activate);
        EquipmentActivationActivity activation = open(search, EquipmentActivationActivity.class);
        // no looper pass before the result screen exists: the activation's answer is for it too
        activation.findViewById(R.id.tv_activation).performClick();
        EquipmentActivationResultActivity result = open(activation, EquipmentActivationResultActivity.class);
        // A successful activation closes the result screen and both screens beneath it.
        waitFor(() -> result.isFinishing() && activation.isFinishing() && search.isFinishing());
        assertEquals("设备激活成功", lastToast());
        // Finished screens are removed before the home list is checked.
        closeFinished();

        // The device name is read from the backend, so the home list is compared with what the
        // activation actually created.
        String device = call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyId + "&pageNumber=1&pageSize=10",
                token).getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject().get("deviceName").getAsString();
        waitFor(() -> text(main, device) != null);
    }

    @Test
    public void wifiSetUpReachesTheGateway() throws Exception {
        loggedIn();
        String familyId = saved("lastFamilyId");
        phoneOnWifi("home-net");

        SearchEquipmentActivity search = open(new Intent(app(), SearchEquipmentActivity.class).putExtra("familyId", familyId));
        // The empty layout shows that the search found no gateway yet.
        waitFor(() -> search.findViewById(R.id.empty_layout).isShown());
        click(search, R.id.tv_wifi);
        // a set-up confirmed, then left before the gateway came, sends it nothing later
        WiFiConnectionActivity left = open(search, WiFiConnectionActivity.class);
        // The values confirmed on this screen are "old pass"; the gateway must later receive only
        // the second screen's password.
        type(left, R.id.et_wifi_name, "home-net");
        type(left, R.id.et_wifi_password, "old pass");
        click(left, R.id.tv_ensure);
        left.finish();
        closeFinished();
        // The button was tapped once already, hence tapAgain.
        tapAgain(search, R.id.tv_wifi);
        WiFiConnectionActivity wifi = open(search, WiFiConnectionActivity.class);
        // Both scanned networks set by phoneOnWifi must be listed before typing.
        waitFor(() -> text(wifi, "office") != null && text(wifi, "home-net") != null);
        screenshot(wifi, "J11-wifi");

        type(wifi, R.id.et_wifi_name, "home-net");
        type(wifi, R.id.et_wifi_password, "pass 1234");
        click(wifi, R.id.tv_ensure);
        // provision runs on another thread so the test can keep driving the main looper; a checked
        // exception is wrapped because a Supplier may not throw one.
        CompletableFuture<GatewayStandIn.Result> gateway = CompletableFuture.supplyAsync(() -> {
            try {
                return GatewayStandIn.provision("127.0.0.1", 10500, backend.url(), null, 15);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The main looper is only advanced once the screen's client exists.
        waitFor(() -> wifi.getIClient() != null);
        // The current box id is kept so the re-search can be detected by a reference change.
        Object searched = search.getBox_id();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the app sends 3 s after the gateway connects

        // The test fails if the gateway side has not finished within 15 seconds.
        GatewayStandIn.Result received = gateway.get(15, TimeUnit.SECONDS);
        // For a familyId of 42 this becomes "0000000042", then the literal 8, then the SSID and
        // password with no separator: "00000000428home-netpass 1234". The gateway gets it
        // URL-encoded, so the space arrives as "+".
        String line = String.format("%010d", Long.parseLong(familyId)) + "8home-netpass 1234";
        assertEquals(URLEncoder.encode(line, "UTF-8"), received.line);
        assertEquals(familyId, received.familyId);
        assertEquals("home-net", received.ssid);
        assertEquals("pass 1234", received.password);
        assertTrue(wifi.isFinishing());
        // No log message may contain the password; the dot in the pattern also matches the space,
        // and (?s) lets the match cross line breaks.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, String.valueOf(log.msg).matches("(?s).*pass.1234.*"));
        }

        // WifiSetEvent searched again; once the gateway is online a search lists it
        waitFor(() -> search.getBox_id() != searched);
        closeFinished();
        // A fresh search now lists the gateway that has come online.
        click(search, R.id.tv_search_equipment);
        waitFor(() -> text(search, "设备号：" + received.gateway.get("id").getAsString()) != null);
    }

    @Test
    public void wifiListRefreshesAndJoinsANetwork() throws Exception {
        loggedIn();
        phoneOnWifi("home-net");
        WiFiConnectionActivity wifi = open(new Intent(app(), WiFiConnectionActivity.class));
        waitFor(() -> text(wifi, "office") != null);

        // pulled down, the list shows a new scan and the spinner stops
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The new scan drops home-net and adds cafe, so a list showing cafe proves the refresh
        // ran.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("office", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -70, 2437),
                ShadowScanResult.newInstance("cafe", "02:00:00:00:00:03", "[ESS]", -80, 2462)));
        SwipeRefreshLayout refresh = wifi.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        assertNotNull(text(wifi, "cafe"));
        // The spinner must already be stopped right after the pull, with no wait.
        assertFalse(refresh.isRefreshing());

        // A long press opens a WifiDialog under the tag "WifiDialog", which only appears after the
        // looper runs.
        row(wifi, "office").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        WifiDialog dialog = (WifiDialog) wifi.getSupportFragmentManager().findFragmentByTag("WifiDialog");
        assertNotNull(dialog);
        assertEquals("连接设备WiFi: office", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.etContent)).setText("office-key");
        dialog.getView().findViewById(R.id.tvOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLastEnabledNetwork().first is the id of the network the app enabled;
        // WifiConfiguration keeps SSID and key in double quotes.
        WifiConfiguration joined = shadowOf(wifiManager).getWifiConfiguration(shadowOf(wifiManager).getLastEnabledNetwork().first);
        assertEquals("\"office\"", joined.SSID);
        assertEquals("\"office-key\"", joined.preSharedKey);
        // The connection now reports office, and three seconds of main looper time let the app see
        // it and show its success toast.
        connectedTo("office");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("Wifi连接成功", lastToast());
    }

    @Test
    public void wifiScreenNeedsWifiLocationAndAGateway() throws Exception {
        loggedIn();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is mobile data, so the screen first sends the user to the Wi-Fi
        // settings.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WiFiConnectionActivity wifi = open(new Intent(app(), WiFiConnectionActivity.class));
        assertEquals("去设置连接WiFi", notice(wifi));

        // back from the settings on Wi-Fi, but the app may not locate
        phoneOnWifi("home-net");
        // Wi-Fi is on now but location is denied, and reopening the screen runs its checks again.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        reopen(wifi);
        assertEquals("取消授权会影响App功能无法使用，请授权应用权限", notice(wifi));

        click(wifi, R.id.tv_ensure);
        // An empty network name is rejected before any set-up starts.
        assertEquals("请输入家庭WiFi名称", lastToast());
        type(wifi, R.id.et_wifi_name, "home-net");
        tapAgain(wifi, R.id.tv_ensure);
        // Thirty seconds of looper time with no gateway connecting end in the failure toast, and
        // the screen stays open.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("初始化设置失败，请靠近设备重试", lastToast());
        assertFalse(wifi.isFinishing());
    }

    /** The host: the phone is on this Wi-Fi network, the app may locate, and a scan finds it and "office". */
    private static void phoneOnWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is Wi-Fi; the given SSID is current and the stronger of the two scan
        // results.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectedTo(ssid);
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412),
                ShadowScanResult.newInstance("office", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -70, 2437)));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void connectedTo(String ssid) {
        // A new WifiInfo with only its SSID set becomes the connection info.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The text of the last notice dialog the screen shows. */
    private static String notice(WiFiConnectionActivity activity) {
        // Draining the looper first lets pending dialog transactions take effect.
        shadowOf(Looper.getMainLooper()).idle();
        NotieceDialog shown = null;
        // The loop keeps the last NotieceDialog in fragment order, so a later notice wins over an
        // earlier one still attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NotieceDialog) {
                shown = (NotieceDialog) f;
            }
        }
        assertNotNull("no notice shown", shown);
        return ((TextView) shown.getView().findViewById(R.id.tv_content)).getText().toString();
    }
}
