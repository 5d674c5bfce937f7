package com.allanor.patientlib;

import android.content.Context;
import android.os.Looper;

import com.allanor.patientlib.soap.SOAPActions;
import com.allanor.patientlib.soap.SOAPRequest;
import com.allanor.patientlib.utils.Constant;
import com.allanor.patientlib.utils.SharedPreferenceUtils;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh stand-in portal server (stubs/server) for each test class, the
 * seed patient's sign-in, and waiting for the app's AsyncTasks.
 */
public final class PortalTestSupport {
    /** The seed patient of stubs/server/seed.xml. */
    public static final String USER = "jsmith";
    public static final String PASSWORD = "Welcome1";

    private static Process server;

    private PortalTestSupport() {
    }

    /**
     * Starts the stand-in server anew (fresh seed data) and waits until it listens on 127.0.0.1:443.
     * Each argument is a system property for it, as "-Dname=value".
     */
    public static synchronized void startServer(String... properties) throws Exception {
        stopServer();
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(Arrays.asList(properties));
        command.addAll(Arrays.asList("-cp", "target/test-classes", "portalstub.PortalServer"));
        server = new ProcessBuilder(command)
                .redirectErrorStream(true).redirectOutput(new File("target/portal-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(PortalTestSupport::stopServer));
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception notYet) {
                if (!server.isAlive()) {
                    break;
                }
                Thread.sleep(100);
            }
        }
        fail("the stand-in server did not start: see target/portal-server.log");
    }

    public static synchronized void stopServer() {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = null;
        }
    }

    /**
     * Stores the seed patient's login as the sign-in screen does, and the portal rights the
     * server gives, as MainActivity does.
     */
    public static void signIn(Context context) throws Exception {
        SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance();
        prefs.setLogin(context, "John Smith", USER, PASSWORD, "1", true, "1001", "https://api.portal.example", "1");
        HttpTransportSE transport = new HttpTransportSE("https://api.portal.example/PCPortal.asmx?op=getPatietProtalRights", Constant.ConnectTimeout);
        SoapSerializationEnvelope envelope = SOAPRequest.getInstance().buildgetPatietProtalRights(USER, PASSWORD);
        transport.call(SOAPActions.getPatietProtalRights, envelope);
        SoapObject diffgram = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty("diffgram");
        SoapObject row = (SoapObject) ((SoapObject) diffgram.getProperty("NewDataSet")).getProperty(0);
        prefs.SetRights(context, text(row, "TestResults"), text(row, "EducationMaterial"), text(row, "GeneralScan"),
                text(row, "Forms"), text(row, "MessageCenter"), text(row, "EncounterNotes"));
    }

    private static String text(SoapObject row, String name) {
        return row.getProperty(name).toString().replace("anyType{}", "");
    }

    /**
     * Runs the main looper until the condition holds (the app's AsyncTasks run on real threads and
     * post their results to it); fails after 20 seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
