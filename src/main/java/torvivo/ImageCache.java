/*
 * Loads every image listed in a classpath resource once and serves them by key. init must run
 * before getInstance, which returns null until then; init builds the single instance and blocks
 * until the MediaTracker reports the listed images as loaded.
 */
package torvivo;

import java.awt.Container;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class ImageCache {

    private Hashtable images;
    private static ImageCache instance = null;

    public ImageCache() {
        images = new Hashtable();
    }

    public static void init() {
        instance = new ImageCache();
        instance.loadImages();
    }

    public static ImageCache getInstance() {
        return instance;
    }

    // reads "key;filename" lines from images.txt and loads each image
    private void loadImages() {
        MediaTracker tracker = new MediaTracker(new Container());
        try {
            InputStreamReader imgReader = new InputStreamReader(getClass().getResourceAsStream("/images.txt"));
            BufferedReader lineReader = new BufferedReader(imgReader);
            String line;
            while ((line = lineReader.readLine()) != null) {
                int i = line.indexOf(";");
                // Each line must contain ';': the untrimmed text before the first one is the key,
                // and the trimmed rest is a classpath resource path, so "logo; /images/logo.png"
                // gives key "logo" and path "/images/logo.png".
                String key = line.substring(0, i);
                String filename = line.substring(i + 1).trim();
                Image img = Toolkit.getDefaultToolkit().getImage(getClass().getResource(filename));
                images.put(key, img);
                // Every image shares tracker ID 0, so the single waitForID below covers them all.
                tracker.addImage(img, 0);
            }
            imgReader.close();
            // wait to have all images loaded
            tracker.waitForID(0);
        } catch (IOException e) {
            // A failure reading the list ends the program; an interrupt is only printed, and
            // loading continues with whatever images have finished.
            e.printStackTrace();
            System.exit(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public Image getImage(String key) {
        // Returns null for a key that was not in the list.
        return (Image) (images.get(key));
    }
}
