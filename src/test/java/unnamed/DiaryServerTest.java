package unnamed;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import diary.DiaryServer;

/** Base of the tests that sync: a new phone, and the diary server's stand-in on a free port. */
public abstract class DiaryServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected DiaryServer server;

    @Before
    public void start() throws Exception {
        // Port 0 takes any free port. The server's files live in the rule's temporary folder,
        // which is removed after each test.
        server = DiaryServer.start(0, folder.getRoot());
        Phone.newPhone();
    }

    @After
    public void stop() {
        // Stopped after every test so the next test can start its own server.
        server.stop();
    }
}
