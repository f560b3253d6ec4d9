/*
 * Holds one ladybird sprite: its color name, a current state that picks one of sixteen animations,
 * a grid cell and pixel position, selected and moving flags, and a trail object that it drives.
 * Walking states are 0 to 7, and each flying state is its walking state plus 8. save and load
 * write and read the fields in the same fixed order, so a stream saved here can be read back by
 * the stream constructor. draw advances the trail while moving and plays the animation only while
 * selected.
 */
package torvivo;

import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A ladybird
 */
public class Ladybird2
{

  /**
   * The eight walking directions run clockwise from up. Their values index the animations array
   * directly.
   */
  private static final int UP = 0;
  private static final int UP_RIGHT = 1;
  private static final int RIGHT = 2;
  private static final int DOWN_RIGHT = 3;
  private static final int DOWN = 4;
  private static final int DOWN_LEFT = 5;
  private static final int LEFT = 6;
  private static final int UP_LEFT = 7;
  /**
   * Each flying state sits exactly 8 above its walking direction, so adding or subtracting 8
   * switches between them.
   */
  private static final int FLY_UP = 8;
  private static final int FLY_UP_RIGHT = 9;
  private static final int FLY_RIGHT = 10;
  private static final int FLY_DOWN_RIGHT = 11;
  private static final int FLY_DOWN = 12;
  private static final int FLY_DOWN_LEFT = 13;
  private static final int FLY_LEFT = 14;
  private static final int FLY_UP_LEFT = 15;

  /**
   * Holds the valid color names; a color index passed to the constructor must be 0 to 6.
   */
  private String[] colors = {"blue", "dark_blue", "red", "pink", "orange", "green", "yellow"};
  private String colorName;

  /**
   * Indexed by state, so every state value from 0 to 15 must have an animation here once
   * loadAnimations has run.
   */
  Animation[] animations = new Animation[16];

  // initial state
  private int state = UP;

  /**
   * The field initializer runs before any constructor body, so the trail exists by the time load
   * calls trail.load.
   */
  private Ladybird trail = new Ladybird(this);
  private Point pixelPosition;
  /**
   * Null is allowed; save records that case with a flag instead of writing a point.
   */
  private Point cell;
  private boolean selected = false;
  private boolean moving = false;

  public Ladybird2(int colorInt)
  {
    colorName = colors[colorInt];
    loadAnimations();
  }

  public Ladybird2()
  {
    // Math.random returns a value in [0, 1), so the product truncates to an index from 0 to 6, for
    // example 0.99 × 7 = 6.93 gives 6.
    int color = (int) (Math.random() * colors.length);
    colorName = colors[color];
    loadAnimations();
  }

  public Ladybird2(DataInputStream loadIn) throws IOException
  {
    // Animations are built after load because their image names depend on the color read from the
    // stream.
    load(loadIn);
    loadAnimations();
  }

  public void save(DataOutputStream saveOut) throws IOException
  {
    saveOut.writeUTF(colorName);
    saveOut.writeInt(state);
    // The flag is true when cell is null, and load reads it the same way round.
    saveOut.writeBoolean((cell == null));
    if (cell != null)
    {
      PointIo.writePoint(saveOut, cell);
    }
    PointIo.writePoint(saveOut, pixelPosition);
    saveOut.writeBoolean(selected);
    saveOut.writeBoolean(moving);

    trail.save(saveOut);
  }

  private void load(DataInputStream loadIn) throws IOException
  {
    colorName = loadIn.readUTF();
    state = loadIn.readInt();
    if (loadIn.readBoolean())
    {
      cell = null;
    }
    else
    {
      cell = PointIo.readPoint(loadIn);
    }
    pixelPosition = PointIo.readPoint(loadIn);
    selected = loadIn.readBoolean();
    moving = loadIn.readBoolean();

    trail.load(loadIn);
  }

  /**
   * Load the sprite images
   */
  private void loadAnimations()
  {
    // For the color red, the three walk-up images are named ladybird_red_up_1 through
    // ladybird_red_up_3.
    String prefix = "ladybird_" + colorName + "_";
    ImageCache cache = ImageCache.getInstance();
    Animation walkUp = new Animation(3, 1);
    Animation walkDown = new Animation(3, 1);
    Animation walkLeft = new Animation(3, 1);
    Animation walkRight= new Animation(3, 1);

    Animation walkUpLeft = new Animation(1, 0);
    Animation walkUpRight = new Animation(1, 0);
    Animation walkDownLeft = new Animation(1, 0);
    Animation walkDownRight = new Animation(1, 0);

    Animation flyUp = new Animation(1, 0);
    Animation flyUpRight = new Animation(1, 0);
    Animation flyRight = new Animation(1, 0);
    Animation flyDownRight = new Animation(1, 0);
    Animation flyDown = new Animation(1, 0);
    Animation flyDownLeft = new Animation(1, 0);
    Animation flyLeft = new Animation(1, 0);
    Animation flyUpLeft = new Animation(1, 0);

    // Only the four straight walking directions get three frames; the diagonals and all flying
    // states get a single frame each.
    for (int i = 0; i < 3; i++)
    {
      walkUp.setFrame(i, cache.getImage(prefix + "up_" + (i+1)));
      walkDown.setFrame(i, cache.getImage(prefix + "down_" + (i+1)));
      walkLeft.setFrame(i, cache.getImage(prefix + "left_" + (i+1)));
      walkRight.setFrame(i, cache.getImage(prefix + "right_" + (i+1)));
    }

    for (int i = 0; i < 1; i++)
    {
      walkUpLeft.setFrame(i, cache.getImage(prefix + "up_left_" + (i+1)));
      walkUpRight.setFrame(i, cache.getImage(prefix + "up_right_" + (i+1)));
      walkDownLeft.setFrame(i, cache.getImage(prefix + "down_left_" + (i+1)));
      walkDownRight.setFrame(i, cache.getImage(prefix + "down_right_" + (i+1)));
    }

    for (int i = 0; i < 1; i++)
    {
      flyUp.setFrame(i, cache.getImage(prefix + "fly_up_" + (i+1)));
      flyUpRight.setFrame(i, cache.getImage(prefix + "fly_up_right_" + (i+1)));
      flyRight.setFrame(i, cache.getImage(prefix + "fly_right_" + (i+1)));
      flyDownRight.setFrame(i, cache.getImage(prefix + "fly_down_right_" + (i+1)));
      flyDown.setFrame(i, cache.getImage(prefix + "fly_down_" + (i+1)));
      flyDownLeft.setFrame(i, cache.getImage(prefix + "fly_down_left_" + (i+1)));
      flyLeft.setFrame(i, cache.getImage(prefix + "fly_left_" + (i+1)));
      flyUpLeft.setFrame(i, cache.getImage(prefix + "fly_up_left_" + (i+1)));
    }

    animations[UP] = walkUp;
    animations[UP_RIGHT] = walkUpRight;
    animations[RIGHT] = walkRight;
    animations[DOWN_RIGHT] = walkDownRight;
    animations[DOWN] = walkDown;
    animations[DOWN_LEFT] = walkDownLeft;
    animations[LEFT] = walkLeft;
    animations[UP_LEFT] = walkUpLeft;
    animations[FLY_UP] = flyUp;
    animations[FLY_UP_RIGHT] = flyUpRight;
    animations[FLY_RIGHT] = flyRight;
    animations[FLY_DOWN_RIGHT] = flyDownRight;
    animations[FLY_DOWN] = flyDown;
    animations[FLY_DOWN_LEFT] = flyDownLeft;
    animations[FLY_LEFT] = flyLeft;
    animations[FLY_UP_LEFT] = flyUpLeft;
  }

  public Point getPixelPosition()
  {
    return pixelPosition;
  }

  public void setPixelPosition(Point pixel)
  {
    pixelPosition = pixel;
  }

  public Point getCell()
  {
    return cell;
  }

  /**
   * Update the lady bird's cell and pixel position.
   */
  public synchronized void setCell(Point cell)
  {
    this.cell = cell;
    // Keeps the pixel position in step with the cell, so the sprite is drawn at the new cell's
    // pixel location.
    setPixelPosition(Board.cellToPixel(cell));
  }

  /**
   * Change the animation state. The new state's animation is reset when the
   * state actually changes.
   */
  public synchronized void setState(int state)
  {
    // Setting the same state again leaves its animation running instead of restarting it.
    if (this.state != state)
    {
      animations[state].reset();
      this.state = state;
    }
  }

  public synchronized void draw(Graphics g)
  {
    if (moving)
    {
      // The trail advances once per draw, and only while moving.
      trail.step();
    }
    // A selected ladybird advances a frame on each draw, while an unselected one keeps showing its
    // current frame.
    if (selected)
    {
      g.drawImage(animations[state].nextFrame(), pixelPosition.x, pixelPosition.y, null);
    }
    else
    {
      g.drawImage(animations[state].getCurrentFrame(), pixelPosition.x, pixelPosition.y, null);
    }
  }

  public boolean isSelected()
  {
    return selected;
  }

  public boolean isMoving()
  {
    return moving;
  }

  public void setSelected(boolean value)
  {
    selected = value;
  }

  public void setMoving(boolean value)
  {
    moving = value;
  }

  /**
   * Restart the sprite animation
   */
  public void restartAnimation()
  {
    animations[state].reset();
  }

  /**
   * Get the color name of the lady bird.
   *
   * @return Name of the color.
   */
  String getColorName()
  {
    return colorName;
  }

  /**
   * Check if the ladybird is the same ladybird color as given.
   *
   * @param other The ladybird to compare with.
   * @return True if both have the same color.
   */
  public boolean isSameColor(Ladybird2 other)
  {
    // Colors are compared by name, so two ladybirds built with the same color index count as the
    // same color.
    return colorName.equals(other.getColorName());
  }

  /**
   * Update the ladybird's trail path.
   */
  public void updateTrail(ArrayList path)
  {
    trail.setPath(path);
  }

  public void setTrailHeading(int heading)
  {
    trail.setHeading(heading);
  }

  public boolean isFlying()
  {
    // True for every flying state, 8 to 15.
    return (state > UP_LEFT);
  }

  public void startFlying()
  {
    // Converts a walking state to its flying state, for example RIGHT (2) to FLY_RIGHT (10). A
    // state that is already flying is left as it is, and the animation is not reset here.
    if (state < FLY_UP)
    {
      state = state + 8;
    }
  }

  public int getState()
  {
    // Gives the direction without the flying offset, for example FLY_RIGHT (10) returns 2, so
    // callers always see a value from 0 to 7.
    if (state > UP_LEFT)
    {
      return state - 8;
    }
    else
    {
      return state;
    }
  }
}
