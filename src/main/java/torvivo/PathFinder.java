package torvivo;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Finds the shortest path (measured in cells) between two points (within the
 * board). The algorithm used is a method of relaxed exploring.
 *
 * At first, all the neighbors of the start will be set to a distance of 1 (if
 * it is not occupied). Afterwards, the neighbors of the neighbors will be set
 * to 2. This will go on until the goal has been reached. After a cell has been
 * explored, it won't be set to any new values since we know that no other
 * route will be shorter.
 *
 * The path can then be found by going backwards from the goal. Look at the
 * neighbors and set the current path cell to the one whose distance is one
 * step lower.
 *
 */
public class PathFinder
{

    // Cache for the distance to each cell is created
    private int[][] distances;
    private ArrayList path;
    private boolean found;
    private Point start;
    private Point goal;
    private int pathLength;
    private Board board;

    /**
     * Create a pathfinder for a game board.
     *
     * @param board The game board in which the search is to be performed.
     */
    public PathFinder(Board board)
    {
        // The grid is fixed at 9x9 and indexed [x][y]. Board.isInGrid keeps every lookup to
        // cells 0-8.
        distances = new int[Board.GRID_COLUMNS][Board.GRID_ROWS];
        path = new ArrayList();
        this.board = board;
    }

    /**
     * Reset the path finding so it's ready for a new search. All distances will
     * be set to -1 and the path will be cleared.
     */
    private void reset()
    {
        found = false;
        path.clear();
        for (int y = 0; y < Board.GRID_ROWS; y++)
        {
            for (int x = 0; x < Board.GRID_COLUMNS; x++)
            {
                // A value of -1 marks a cell that has not been reached.
                distances[x][y] = -1;
            }
        }
    }

    /**
     * Relax the distance of a cell to a new value if it's lower than the
     * current value.
     *
     * @param cell The cell coordinates.
     * @param dist The new distance.
     */
    private void relax(Point cell, int dist)
    {

        // Skip cells outside the board
        if (!board.isInGrid(cell))
        {
            return;
        }

        // Don't relax an occupied cell
        if (!board.isOccupied(cell))
        {
            if (distances[cell.x][cell.y] == -1 || distances[cell.x][cell.y] > dist)
            {
                distances[cell.x][cell.y] = dist;
            }
        }
    }

    /**
     * Look through the cache for the given distance and relax all the
     * neighbors. This will be run once again for each new distance than lies
     * one step from the given distance.
     *
     * @param dist Current distance.
     */
    private void explore(int dist)
    {

        // Look through the cache for the given distance value
        boolean empty = true;
        for (int y = 0; y < Board.GRID_ROWS; y++)
        {
            for (int x = 0; x < Board.GRID_COLUMNS; x++)
            {
                if (distances[x][y] == dist)
                {
                    empty = false;
                    // Goal reached?
                    if (x == goal.x && y == goal.y)
                    {
                        found = true;
                        pathLength = dist;
                        return;
                    }


                    // Relax the neighbors
                    relax(new Point(x + 1, y), dist + 1);
                    relax(new Point(x - 1, y), dist + 1);
                    relax(new Point(x, y + 1), dist + 1);
                    relax(new Point(x, y - 1), dist + 1);
                }
            }
        }

        // Don't explore if there are no values in the cache
        if (!empty)
        {
            explore(dist + 1);
        }

    }

    /**
     * Build the path by parsing backwards from the goal.
     */
    private void buildPath()
    {

        // Store the points in an array so they are stored correct order
        Point[] pathPoints = new Point[pathLength];

        if (pathLength > 0)
        {
            pathPoints[pathLength - 1] = new Point(goal);
        }

        // Follow the path backwards
        for (int i = pathLength - 1; i > 0; i--)
        {

            // Look at the neighboring cells
            Point cell = new Point(pathPoints[i]);

            // Right
            if (board.isInGrid(new Point(cell.x + 1, cell.y)) && distances[cell.x + 1][cell.y] == i)
            {
                pathPoints[i - 1] = new Point(cell.x + 1, cell.y);
            }

            // Left
            else if (board.isInGrid(new Point(cell.x - 1, cell.y)) && distances[cell.x - 1][cell.y] == i)
            {
                pathPoints[i - 1] = new Point(cell.x - 1, cell.y);
            }

            // Below
            else if (board.isInGrid(new Point(cell.x, cell.y + 1)) && distances[cell.x][cell.y + 1] == i)
            {
                pathPoints[i - 1] = new Point(cell.x, cell.y + 1);
            }

            // Above
            else if (board.isInGrid(new Point(cell.x, cell.y - 1)) && distances[cell.x][cell.y - 1] == i)
            {
                pathPoints[i - 1] = new Point(cell.x, cell.y - 1);
            }
        }

        // Add the points to the return path object
        for (int i = 0; i < pathPoints.length; i++)
        {
            path.add(i, pathPoints[i]);
        }
    }

    /**
     * Find the shortest path between the start and goal.
     *
     * @param start Start cell.
     * @param goal Goal cell.
     * @return True if the path was found, false otherwise.
     */
    public boolean findPath(Point start, Point goal)
    {
        reset();
        // These are copies, so later changes to the caller's points do not affect this search.
        this.start = new Point(start);
        this.goal = new Point(goal);

        // Set the start's distance to 0 and start the search
        distances[start.x][start.y] = 0;
        explore(0);

        // Build the path (backwards) from the goal
        if (found)
        {
            buildPath();
        }
        return found;
    }

    /**
     * Get the path.
     *
     * @return ArrayList containing points.
     */
    public ArrayList getPath()
    {
        // This returns the internal list, which the next findPath clears and refills.
        return path;
    }
}
