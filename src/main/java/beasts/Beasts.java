/*
 * Runs the game either as an applet or as a standalone program. As a program, main reads an
 * optional -t flag and loads a PersistentState from a gzip-compressed Java serialization stream.
 * That stream is the file named by the beasts.stateFile system property, or standard input when
 * the property is unset. main then opens a frame holding a BeastsWorld and runs the game loop on
 * the main thread. When that loop returns, main writes the same state object back to the file or
 * to standard output. As an applet, the world gets a freshly built state with training off and
 * runs on its own thread.
 */
package beasts;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public
class Beasts extends Applet {

    private BeastsWorld world;

    /**
     * Zero insets let the world canvas fill the applet with no border.
     */
    public Insets getInsets() {
        return new Insets(0, 0, 0, 0);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * The size is the world canvas's fixed pixel size, so the applet and canvas match exactly.
     */
    public Dimension getPreferredSize() {
        return new Dimension(BeastsWorld.WIDTH, BeastsWorld.HEIGHT);
    }

    public String getAppletInfo() {
        return "Beasts Applet - Jan Sample, 2002.";
    }

    public String[][] getParameterInfo() {
        /* none */
        return new String[0][];
    }

    public void init() {
        // The state is built here rather than read from a stream, and nothing writes it back.
        add(world = new BeastsWorld(new PersistentState(false), false));
    }

    public void start() {
        showStatus("Beasts running.");
        // The world's run loop blocks, so it gets its own thread and start returns at once; stop
        // does nothing, so that thread is not halted by the applet lifecycle.
        new Thread(world).start();
    }

    public void destroy() {
        /* here it's not packaged up in a window */
        ;
    }

    public void stop() {
        ;
    }

    public void paint(Graphics g) {
        update(g);
    }

    /**
     * Overriding update skips AWT's default clear-then-paint; all drawing is done by the world
     * canvas.
     */
    public void update(Graphics g) {
        /* do nothing */
    }

    public static void main(String[] args) {
        boolean training = false;
        PersistentState ps = null;
        InputStream is;
        OutputStream os;
        ObjectInputStream ois;
        ObjectOutputStream oos;
        String statefile;

        // Only the first argument is checked; any value other than -t prints usage and exits with
        // status 1.
        if (args.length > 0) {
            if (! args[0].equals("-t")) {
                System.err.println("\n"+
                            "Usage: beasts.Beasts [-t]\n"+
                                        "\n"+
                            "  -t\tTraining mode (infinite player lives).\n");
                System.exit(1);
            }
            else
                training = true;
        }

        statefile = System.getProperty("beasts.stateFile");
        try {
            // Without the property, state is read from standard input here and written to standard
            // output at exit.
            if (statefile == null)
                is = System.in;
            else
                is = new FileInputStream(statefile);
            // The stream must hold a gzip-wrapped serialized PersistentState.
            ois = new ObjectInputStream(new GZIPInputStream(is));
            ps = (PersistentState) ois.readObject();
            ois.close();
        }
        catch (FileNotFoundException e) {
            System.err.println(
                    new StringBuffer("beasts: persistent state file: \"").
                    append(statefile).
                    append("\" not found; will be created on exit.").
                    toString());
            // A missing file is not fatal: play starts from a fresh state, and saving at exit
            // creates the file.
            ps = new PersistentState(true);
        }
        catch (IOException e) {
            System.err.println(
                    new StringBuffer("beasts: persistent state file: \"").
                    append(statefile).
                    append("\" not found; will be created on exit.").
                    toString());
            // Any other I/O failure, such as an empty or corrupt stream, also falls back to a
            // fresh state.
            ps = new PersistentState(true);
        }
        catch (ClassNotFoundException e) {
            System.err.println(
                    new StringBuffer("beasts: error loading \"beasts.stateFile\": \"").
                    append(statefile).
                    append("\": ").
                    append(e.toString()).toString());
            // A class that cannot be resolved during deserialization is fatal.
            System.exit(1);
        }

        /* put it in a frame */
        BeastsWindow w = new BeastsWindow(ps, training);
        // The frame is shown before run is called because run creates its off-screen buffer from
        // the displayed canvas.
        w.setVisible(true);

        /* run the game */
        w.world.run();

        try {
            if (statefile == null)
                os = System.out;
            else
                os = new FileOutputStream(statefile);
            oos = new ObjectOutputStream(new GZIPOutputStream(os));

            // The same PersistentState instance handed to the window is written back only after
            // run has returned.
            oos.writeObject(ps);
            oos.close();
        }
        catch (IOException e) {
            System.err.println(
                    new StringBuffer("beasts: error saving \"beasts.stateFile\": \"").
                    append(statefile).
                    append("\": ").
                    append(e.toString()).toString());
            System.exit(1);
        }

        // An explicit exit is needed because the AWT event thread would otherwise keep the JVM
        // alive.
        System.exit(0);
    }

    static
    class BeastsWindow extends Frame {

        BeastsWorld world;

        BeastsWindow(PersistentState ps, boolean training) {
            super("Beasts");

            // The window icon is loaded as a class resource next to this class.
            setIconImage(Toolkit.getDefaultToolkit().getImage(
                    Beasts.class.getResource("BeastsIcon.gif")));

            add(world = new BeastsWorld(ps, training));
            setResizable(false);
            // pack sizes the frame to the canvas's preferred size.
            pack();

            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Closing the window quits the whole game: the world's thread is interrupted,
                    // run returns, and main saves state.
                    world.quit(BeastsWorld.QUIT_GAME);
                }
            });
        }
    };

}
