package xyz.telvazo.kubbaa;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Tests against the stand-in server: it runs for the whole class, each test on a fresh phone. */
public abstract class ServerTest {
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        TestApp.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestApp.stopServer();
    }

    @Before
    public void setUpPhone() {
        app = TestApp.phone();
    }
}
