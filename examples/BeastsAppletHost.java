/*
 * A stand-in for an applet viewer: the JDK no longer ships one, so this does
 * the host's part for the Beasts applet and no more.
 *
 *     java -cp target/beasts.jar examples/BeastsAppletHost.java
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Hosts the Beasts applet in an AWT frame, with one object acting as both its stub and its
 * context. main gives the applet its stub before init, adds it to the frame and runs init before
 * pack, so pack sizes the frame around whatever init builds. It then shows the frame and starts
 * the applet. Closing the window stops and destroys the applet, then exits. Most context services
 * answer null or do nothing, and status text is printed.
 */
@SuppressWarnings("removal")
public class BeastsAppletHost implements AppletStub, AppletContext {

    private final Applet applet;

    BeastsAppletHost(Applet applet) {
        this.applet = applet;
    }

    public static void main(String[] args) {
        Applet applet = new beasts.Beasts();
        BeastsAppletHost host = new BeastsAppletHost(applet);
        // The applet's own getCodeBase, getParameter and getAppletContext delegate to the stub, so
        // it must be set before init.
        applet.setStub(host);

        Frame frame = new Frame(applet.getAppletInfo());
        frame.add(applet);
        applet.init();
        frame.pack();
        frame.setResizable(false);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                // Exiting is needed because the AWT event thread would otherwise keep the JVM
                // running.
                System.exit(0);
            }
        });
        frame.setVisible(true);
        applet.start();
    }

    /* AppletStub */

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() { return applet.getClass().getResource("/"); }
    /**
     * No parameters are supplied, so every lookup yields null.
     */
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    /* AppletContext: the status line goes to standard output */

    public void showStatus(String status) { System.out.println(status); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    /**
     * An empty enumeration, not null, so callers can loop over it without a check.
     */
    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
