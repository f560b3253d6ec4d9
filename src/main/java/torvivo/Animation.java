/*
 * Stores a fixed number of frame images and walks through them back and forth: nextFrame moves one
 * step and bounces at either end, and reset returns to the start index. setFrame ignores
 * out-of-range indices, and getFrame returns null for them.
 */
package torvivo;

import java.awt.Image;

/**
 * represents an animation as a collection of bitmaps (or animation frames).
 */
public class Animation {

    private Image[] frames;
    private int index = 0;
    private int startIndex = 0;
    private int step = 1;

    
    /**
     * aStartIndex must be within 0..frameCount-1, because getCurrentFrame and nextFrame read the
     * array without a range check.
     */
    public Animation(int frameCount, int aStartIndex) {
        frames = new Image[frameCount];
        startIndex = aStartIndex;
        index = startIndex;
    }

    public void setFrame(int index, Image image) {
        if (index >= frames.length || index < 0) {
            return;
        }
        frames[index] = image;
    }

    public Image getFrame(int index) {
        if ((index >= frames.length) || (index < 0)) {
            return null;
        }
        return frames[index];
    }
  
    public Image getCurrentFrame() {
        return frames[index];
    }

    // plays the frames forward, then backward, and so on
    private synchronized void advanceFrame() {
        // A single frame never moves. With four frames starting at 0, successive calls give 1, 2,
        // 3, 2, 1, 0, 1: reaching the length reflects to length-2, and dropping below zero
        // reflects to 1.
        if (frames.length != 1) {
            index += step;
            if (index == frames.length) {
                index = frames.length - 2;
                step = -1;
            }
            if (index < 0) {
                index = 1;
                step = +1;
            }
        }
    }

   
    public Image nextFrame() {
        advanceFrame();
        return frames[index];
    }

    public void reset() {
        index = startIndex;
    }
}
