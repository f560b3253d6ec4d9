package torvivo;

import java.io.File;

/**
 * The save folder and the save file that Game.saveGame() writes into it.
 */
public class SaveStorage {

    public SaveStorage(Game game) {
    }

    // makes sure the save folder exists, with any missing parent folders
    public void init() {
        new File(Game.getSaveDirectory()).mkdirs();
    }

    // deletes the save file, so a failed save leaves none behind
    public void clear() {
        new File(Game.getSaveDirectory() + File.separator + Game.SAVE_FILE_NAME).delete();
    }
}
