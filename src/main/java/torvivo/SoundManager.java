/*
 * Loads every sound clip once at start and plays them by key. initialize() builds the single
 * instance and fills a table from the sounds.txt resource, so until it runs getInstance() returns
 * null. Each clip is opened in full when loaded, with u-law and a-law data converted to signed PCM
 * first, and loading failures end the program. play(), loop(), playOnce() and stop() look up a key
 * and ignore unknown ones, and the clips report to this class, which ignores their events.
 */
package torvivo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundManager implements LineListener {

    /**
     * Maps each key from sounds.txt to its opened Clip; a later line with the same key replaces
     * the earlier clip.
     */
    private Hashtable clips = new Hashtable();
    private DecimalFormat decimalFormat;
    private static SoundManager instance = null;

    /** Create singleton instance */
    public static void initialize() {
        instance = new SoundManager();
        instance.loadSounds();
    }

    public static SoundManager getInstance() {
        return instance;
    }

    private void loadSounds() {
        InputStreamReader reader;
        BufferedReader bufferedReader;
        String line;

        try {
            reader = new InputStreamReader(getClass().getResourceAsStream("/sounds.txt"));
            bufferedReader = new BufferedReader(reader);

            // Each line is key;filename, split at the first semicolon, with the filename trimmed
            // and the key kept as written. A line with no semicolon makes indexOf return -1 and
            // substring throw StringIndexOutOfBoundsException, which the IOException handler does
            // not catch.
            while ((line = bufferedReader.readLine()) != null) {
                // Load the sound key and filename from the line
                int separator = line.indexOf(";");
                String key = line.substring(0, separator);
                String filename = line.substring(separator+1).trim();
                clips.put(key, loadClip(filename));
            }
            reader.close();
        }
        catch (IOException ioe) { // Sound index file could not be read
            // Without the sound index the program exits with status 0.
            ioe.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Returns the mixer with exactly this name, or null so that loadClip() falls back to
     * AudioSystem's default line.
     */
    public Mixer findMixer() {
        Mixer.Info[] mixerInfo;
        mixerInfo = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixerInfo.length; i++) {
            if ("Java Sound Audio Engine".equals(mixerInfo[i].getName())) {
                return AudioSystem.getMixer(mixerInfo[i]);
            }
        }
        return null;
    }

    private Clip loadClip(String filename) {
        try {
            AudioInputStream inStream;
            AudioFormat format;

            inStream = AudioSystem.getAudioInputStream(getClass().getResourceAsStream(filename));
            format = inStream.getFormat();
            // u-law and a-law data are converted to signed big-endian PCM with twice the sample
            // bits and frame size, so 8-bit mono becomes 16-bit with 2-byte frames at the same
            // rates and channel count.
            if (format.getEncoding() == AudioFormat.Encoding.ULAW ||
                    format.getEncoding() == AudioFormat.Encoding.ALAW) {
                AudioFormat pcmFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    format.getSampleRate(),
                    format.getSampleSizeInBits() * 2,
                    format.getChannels(),
                    format.getFrameSize() * 2,
                    format.getFrameRate(),
                    true);
                inStream = AudioSystem.getAudioInputStream(pcmFormat, inStream);
                System.out.println("Converted Audio format: " + pcmFormat);
                format = pcmFormat;
            }
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            // A format that no line can play ends the program instead of returning a clip.
            if (!AudioSystem.isLineSupported(info)) {
                System.out.println("Unsupported Clip File: " + filename);
                System.exit(0);
            }

            Clip clip;
            Mixer mixer = findMixer();
            if (mixer != null) {
                clip = (Clip)mixer.getLine(info);
            }
            else {
                clip = (Clip)AudioSystem.getLine(info);
            }
            // open() loads the whole stream into the clip, so the input stream can be closed right
            // after.
            clip.addLineListener(this);
            clip.open(inStream);
            inStream.close();

            return clip;
        }
        catch (UnsupportedAudioFileException uafe) {
            // Each failure prints a message naming the file and exits.
            System.out.println("Unsupported audio file: " + filename);
            System.exit(0);

        }
        catch (LineUnavailableException lue) {
            System.out.println("No audio line available for : " + filename);
            System.exit(0);
        }
        catch (IOException ioe) {
            System.out.println("Could not read: " + filename);
            System.exit(0);
        }
        catch (Exception ex) {
            System.out.println("Problem with " + filename);
            System.exit(0);
        }
        return null;
    }

    /**
     * Stops a running clip and rewinds to the first frame, so a quick repeat cuts the previous
     * play short.
     */
    public void play(String key) {
        if (clips.containsKey(key)) {
            Clip clip = (Clip)clips.get(key);
            if (clip != null) {
                if (clip.isRunning()) {
                    clip.stop();
                }
                clip.setFramePosition(0);
                clip.start();
            }
        }
    }

    /**
     * Rewinds like play(), then repeats until stop() is called or playOnce() ends the looping.
     */
    public void loop(String key) {
        if (clips.containsKey(key)) {
            Clip clip = (Clip)clips.get(key);
            if (clip != null) {
                if (clip.isRunning()) {
                    clip.stop();
                }
                clip.setFramePosition(0);
                clip.loop(Clip.LOOP_CONTINUOUSLY);
            }
        }
    }

    /**
     * loop(0) ends any looping and lets playback run on to the end of the clip without rewinding,
     * so a looping clip finishes its current pass and stops.
     */
    public void playOnce(String key) {
        if (clips.containsKey(key)) {
            Clip clip = (Clip)clips.get(key);
            if (clip != null) {
                clip.loop(0);
            }
        }
    }

    /**
     * stop() keeps the current frame; play() and loop() rewind on their next call.
     */
    public void stop(String key) {
        if (clips.containsKey(key)) {
            Clip clip = (Clip)clips.get(key);
            if (clip != null) {
                clip.stop();
            }
        }
    }

    /**
     * Required by LineListener; the events from the clips are ignored.
     */
    public void update(LineEvent event) {
    }
}
