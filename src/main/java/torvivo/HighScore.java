/*
 * Holds one high-score entry (a name, a score and a date) and reads or writes it as a UTF name, an
 * int score and a long time. A null date marks an anonymous entry and is stored as 0.
 */
package torvivo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class HighScore implements Comparable {

    private String name;
    private int score;
    private Date date;

    public HighScore() {
    }

    public HighScore(String name, int score) {
        this.date = new Date();
        this.name = name;
        this.score = score;

        // Names longer than 8 characters are cut, so ABCDEFGHIJ becomes ABCDEFGH; a null name
        // throws NullPointerException here.
        if (name.length() > 8) { this.name = name.substring(0, 8); }
    }

    public void reset() {
        name = "Anonymous";
        score = 0;
        date = null; // Anonymous - no date stamp
    }

    public void read(DataInputStream in) throws IOException {
        // Name
        name = in.readUTF();
        // Score
        score = in.readInt();
        // Date
        long time = in.readLong();
        // Any stored time of 0 reads back as anonymous.
        if (time == 0) {
            date = null; // Anonymous entry
        }
        else {
            date = new Date(time);
        }
    }

    public void write(DataOutputStream out) throws IOException {
        // Name
        out.writeUTF(name);
        // Score
        out.writeInt(score);
        // Date
        if (date == null) {
            // Anonymous
            out.writeLong(0);
        }
        else {
            out.writeLong(date.getTime());
        }
    }

    /**
     * Orders from the highest score down, so sorting puts the best first; equal scores compare as
     * 0, whatever their names or dates.
     */
    public int compareTo(Object o) {
        HighScore other = (HighScore)o;
        if (score < other.getScore()) return 1;
        if (score == other.getScore()) return 0;
        return -1;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isAnonymous() {
        return date == null;
    }
}
