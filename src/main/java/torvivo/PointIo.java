/*
 * Writes a Point as two ints, x then y, 8 bytes per point, and reads them back in that order;
 * Ladybird uses it for saved paths.
 */
package torvivo;

import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PointIo {

    public static void writePoint(DataOutputStream out, Point p) throws IOException {
        out.writeInt(p.x);
        out.writeInt(p.y);
    }

    public static Point readPoint(DataInputStream in) throws IOException {
        Point p = new Point();
        p.x = in.readInt();
        p.y = in.readInt();
        return p;
    }

}
