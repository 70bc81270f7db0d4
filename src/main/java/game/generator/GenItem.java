/*
 * Axis-aligned item on the level grid with inclusive cell bounds, so a 3-cell horizontal item on
 * row y runs from left x to right x+2, with top equal to bottom. Items are checked against a
 * border with contains() and against each other with intersect(), and are moved by editing their
 * bounds directly.
 */
package game.generator;

/**
 * Module item.
 *
 */
public final class GenItem
  {
  public int left, top, right, bottom;
  public boolean isVertical;



  public GenItem(int l, int t, int r, int b)
    {
    left=l;
    top=t;
    right=r;
    bottom=b;
    // A zero-height item, a single cell included, counts as horizontal. The flag is set only here
    // and in set(), so moving the bounds later does not change it.
    isVertical=height()!=0;
    }



  public GenItem()
    {
    }



  public void set(int l, int t, int r, int b)
    {
    left=l;
    top=t;
    right=r;
    bottom=b;
    isVertical=height()!=0;
    }



  public int height()
    {
    return(bottom-top);
    }



  public int width()
    {
    return(right-left);
    }



  public boolean contains(GenItem item)
    {
    return(item.left>=left &&
           item.right<=right &&
           item.top>=top &&
           item.bottom<=bottom);
    }



  /**
   * Bounds are inclusive, so sharing one cell counts as intersecting: items on the same row
   * spanning columns 0..2 and 2..4 intersect.
   */
  public boolean intersect(GenItem item)
    {
    return( (item.left>=left || item.right>=left) &&
            (item.left<=right || item.right<=right) &&
            (item.top>=top || item.bottom>=top) &&
            (item.top<=bottom || item.bottom<=bottom) );
    }
  }
