/*
 * Builds a repeatable level for a numeric id on a 6x6 grid. The id seeds a xorshift generator,
 * then random, non-overlapping 3- or 4-cell items are placed after a fixed first item. Every item
 * is then slid many times along its own axis to shuffle the layout. getRect() places the items and
 * mix() drives the four move methods. All randomness comes from one shared static generator state,
 * which get() reseeds before it uses it.
 */
package game.generator;

import java.util.ArrayList;

public final class LevelGenerator
  {
  public final static int GRID_WIDTH=6;
  public final static int GRID_HEIGHT=6;
  /**
   * Number of shuffle rounds in mix(); each round tries one move for every item.
   */
  static final int MIX=8192;



  public static ArrayList<GenItem> get(int id)
    {
    GenItem r,border;
    ArrayList<GenItem> map;
    int num,vnum;

    // Reseeding first makes the same id yield the same layout.
    LevelGenerator.initRandom(id);

    border=new GenItem(0,0,GRID_WIDTH-1,GRID_HEIGHT-1);
    map=new ArrayList<GenItem>();
    do
      {
      map.clear();
      // Fixed first item: a horizontal piece on row 2 covering columns 4..5 at the right edge. It
      // always sits at index 0, and mix() never moves index 0 right.
      map.add(new GenItem(GRID_WIDTH-2,2,GRID_WIDTH-1,2));

      // Allows up to id/3+5 more items; for example, id 7 gives 7 attempts. The loop stops early
      // once getRect() finds no free spot.
      num=id/3+5;
      while(--num>=0 && (r=getRect(map,border))!=null)
        map.add(r);

      // Counts the vertical items. The whole layout is rebuilt from further random values until
      // there are at least two.
      vnum=0;
      for(num=map.size();--num>=0;)
        if(map.get(num).height()!=0) vnum++;
      }
    while(vnum<2);

    // The array in mix() holds the same objects as the list, so the moves show up in the returned
    // list.
    mix(map);

    return(map);
    }



  static void mix(ArrayList<GenItem> map)
    {
    GenItem r;
    GenItem[] m;
    int num,num2,num3;

    num=map.size();
    m=new GenItem[num];
    map.toArray(m);

    for(num3=MIX;--num3>=0;)
    for(num2=m.length;--num2>=0;)
      {
      r=m[num2];
      // randomSigned()%GRID_WIDTH lies in -5..5, and a zero or negative count makes the move loop
      // take no steps. Vertical items only move up or down, and horizontal items only left or
      // right.
      if(r.isVertical)
        {
        if((randomSigned()&1)==0) moveUp(r,randomSigned()%GRID_WIDTH,m,num2);
        else moveDown(r,randomSigned()%GRID_WIDTH,m,num2);
        }
      else
        {
        // Index 0, the fixed first item, only ever moves left.
        if((randomSigned()&1)!=0 && num2!=0) moveRight(r,randomSigned()%GRID_WIDTH,m,num2);
        else moveLeft(r,randomSigned()%GRID_WIDTH,m,num2);
        }
      }
    }



  /**
   * Moves the item up one cell at a time, for at most num cells. If a step would leave the grid it
   * is undone and the move ends. If a step collides with any item other than index num2, it is
   * undone and the method returns, so the item rests at its last free position.
   */
  static void moveUp(GenItem r, int num, GenItem m[], int num2)
    {
    int num3;
    while(--num>=0)
      {
      r.top--;
      if(r.top<0)
        {
        r.top++;
        break;
        }

      r.bottom--;
      for(num3=m.length;--num3>=0;)
        if(num3!=num2 && r.intersect(m[num3]))
          {
          r.top++;
          r.bottom++;
          return;
          }
      }
    }



  static void moveDown(GenItem r, int num, GenItem m[], int num2)
    {
    int num3;
    while(--num>=0)
      {
      r.bottom++;
      // Bottom stays inside the border used in get(), the last row being GRID_HEIGHT-1.
      if(r.bottom>=GRID_HEIGHT)
        {
        r.bottom--;
        break;
        }

      r.top++;
      for(num3=m.length;--num3>=0;)
        if(num3!=num2 && r.intersect(m[num3]))
          {
          r.top--;
          r.bottom--;
          return;
          }
      }
    }



  static void moveLeft(GenItem r, int num, GenItem m[], int num2)
    {
    int num3;
    while(--num>=0)
      {
      r.left--;
      if(r.left<0)
        {
        r.left++;
        break;
        }

      r.right--;
      for(num3=m.length;--num3>=0;)
        if(num3!=num2 && r.intersect(m[num3]))
          {
          r.left++;
          r.right++;
          return;
          }
      }
    }



  static void moveRight(GenItem r, int num, GenItem m[], int num2)
    {
    int num3;
    while(--num>=0)
      {
      r.right++;
      // Right stays inside the border used in get(), the last column being GRID_WIDTH-1.
      if(r.right>=GRID_WIDTH)
        {
        r.right--;
        break;
        }

      r.left++;
      for(num3=m.length;--num3>=0;)
        if(num3!=num2 && r.intersect(m[num3]))
          {
          r.left--;
          r.right--;
          return;
          }
      }
    }



  /**
   * Tries up to 1024 random placements and returns the first one that lies inside the border and
   * touches no item already in the map, or null if none does. Draws 0..2 of the eight cases give
   * horizontal items and the other five give vertical ones, each 3 or 4 cells long. Negative
   * coordinates from the signed remainder fail the border test and are retried.
   */
  static GenItem getRect(ArrayList<GenItem> map, GenItem border)
    {
    GenItem r;
    boolean is_intersect;
    int x,y,c,num;

    // One object is reused across attempts, and each call returns a new one.
    r=new GenItem();
    for(num=1<<10,c=map.size();--num>=0;)
      {
      x=randomSigned()%GRID_WIDTH;
      y=randomSigned()%GRID_HEIGHT;
      switch(randomSigned()&7)
        {
        case 0:
        case 1:
        case 2:
          //horizontal item
          r.set(x,y,x+2+(randomSigned()&1),y);
          break;

        default:
          //vertical item
          r.set(x,y,x,y+2+(randomSigned()&1));
        }
      if(!border.contains(r)) continue;

      is_intersect=false;
      for(int i=c;--i>=0;)
        if(map.get(i).intersect(r))
          {
          is_intersect=true;
          break;
          }

      if(!is_intersect) return(r);
      }

    return(null);
    }



  //==========================================================================
  // RANDOM LIB
  //==========================================================================
  private static volatile int randomX,randomY,randomZ,randomW;

  /**
   * Resets to a fixed state, then discards seed*16 outputs; for example, seed 3 skips 48. A
   * negative seed skips none.
   */
  public static void initRandom(int seed)
    {
    randomX=0x9e9eb504;
    randomY=0x49d7dca8;
    randomZ=0xf67d8166;
    randomW=0x8bcdd83a;

    for(seed<<=4;--seed>=0;) random();
    }
  
  
  /**
   * XorShift generator using unsigned right shifts.
   */
  public static int random()
    {
    // Shares the four state words with randomSigned(), so a call to either one advances the same
    // sequence.
    int t = randomX^(randomX<<11);
    randomX = randomY;
    randomY = randomZ;
    randomZ = randomW;
    return(randomW=(randomW^(randomW>>>19))^(t^(t>>>8)));
    }
  
  
  /**
   * XorShift variant using signed right shifts.
   * @see #random()
   */
  public static int randomSigned()
    {
    // Arithmetic shifts copy the sign bit in, so the outputs differ from random() and can be
    // negative. Callers reduce them with & or %.
    int t = randomX^(randomX<<11);
    randomX = randomY;
    randomY = randomZ;
    randomZ = randomW;
    return(randomW=(randomW^(randomW>>19))^(t^(t>>8)));
    }
  //==========================================================================



  //==========================================================================
  // DESTROY LIB
  //==========================================================================
  public static void destroy(int type) throws InterruptedException
    {
    // Only a negative type clears the state; get() reseeds through initRandom() on every call.
    if(type<0) randomX=randomY=randomZ=randomW=0;
    }
  //==========================================================================
  }
