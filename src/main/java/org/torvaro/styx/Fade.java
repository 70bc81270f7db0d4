/*
 * Fade overlay stepped once per tick. tick() returns the Paint holding the current alpha, or null
 * once a fade-in has finished. out() fades the alpha to zero and then arms the next fade-in,
 * optionally handing the screen to Loader around it.
 */
package org.torvaro.styx;

public final class Fade
  {
  private final static int STEP=33;
  private static volatile int value;
  /**
   * 1 means alpha is rising, 0 finished, -1 alpha is falling, and -2 held at zero after a
   * fade-out.
   */
  public static volatile int state;

  private static volatile android.graphics.Paint paint;



  static void init()
    {
    paint=new android.graphics.Paint();
    paint.setAlpha(value=0);
    state=1;
    }



  static android.graphics.Paint tick()
    {
    switch(state)
      {
      case 1:
        // Alpha moves by 33 per tick, so a full fade takes 8 ticks: 7 steps reach 231 and the 8th
        // overshoots to 264, which is clamped to 255.
        if((value+=STEP)>255)
          {
          value=255;
          state=0;
          }
        paint.setAlpha(value);
        return(paint);

      case 0:
        return(null);

      case -1:
        if((value-=STEP)<0)
          {
          value=0;
          state=-2;
          }
        paint.setAlpha(value);
        // falls through
        
      case -2:
        return(paint);
      }
    return(null);
    }



  public static void out(boolean focus_on_loader) throws Exception
    {
    state=-1;
    if(!focus_on_loader) Loader.stop();
    do
      {
      // Loops until tick() has driven the value to 0; at least one tick passes even when the value
      // starts at 0.
      Thread.sleep(Screen.MILLIS_PER_TICK);
      Screen.updateUI();
      }
    while(value>0);
    // Arms the fade-in; Loader.start() then waits for state to reach 0.
    state=1;
    if(focus_on_loader) Loader.start();
    }



  //==========================================================================
  // DESTROY LIB
  //==========================================================================
  public static void destroy(int type)
    {
    if(type<0)
      {
      paint=null;
      state=value=0;
      }
    }
  //==========================================================================
  }
