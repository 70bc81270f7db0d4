/*
 * Shows a loading screen from its own low-priority thread: an animated object centred at the
 * bottom over a tiled sea, a fading-in caption and wrapped tips. init() loads the sprites and
 * postInit() the text; until postInit() runs, only the animation is drawn. start() and stop() hand
 * the screen to and from the thread through isVisible and the instance's monitor, and Fade.out()
 * calls them around a fade.
 */
package org.torvaro.styx;

import admob.AD;

public final class Loader implements Runnable
  {
  static volatile Loader instance;
  static volatile Thread thread;
  static volatile boolean isVisible;

  static volatile android.graphics.Paint textPaint;
  static volatile byte[][] textTips;
  static volatile byte[] textLoading;

  static volatile sprites.Sprite spriteObj,spriteSea;



  static void init() throws Exception
    {
    instance=new Loader();

    spriteObj=sprites.Sprite.get("loader.obj");
    spriteSea=sprites.Sprite.get("loader.sea");
    }



  static void postInit()
    {
    textLoading=text.Text.getText("loading")[0];

    textPaint=new android.graphics.Paint();
    textPaint.setAlpha(0);

    // Tips are wrapped to four fifths of the screen width.
    textTips=text.Text.wrap(text.Text.getText("loader.tips"), (Screen.WIDTH<<2)/5, 0);
    }


  

  static void start() throws Exception
    {
    AD.hide();
    // A second call while visible starts no new thread. After starting one, the caller blocks
    // until Fade.state reaches 0, the end of the fade-in.
    if(!isVisible)
      {
      isVisible=true;
      thread=new Thread(instance);
      thread.setPriority(Thread.MIN_PRIORITY);
      thread.start();
      
      while(Fade.state!=0) Thread.sleep(Screen.MILLIS_PER_TICK);
      }
    }



  static void stop() throws Exception
    {
    if(isVisible)
      {
      synchronized(instance)
        {
        // The flag is cleared while holding the monitor, and wait() releases it atomically. So the
        // thread's notifyAll(), which needs the same monitor, cannot run before this wait begins.
        isVisible=false;
        instance.wait();
        }
      }
    }



  @Override
  public void run()
    {
    action();
    }



  static void action()
    {
    long time;

    try
      {
      int fn=0;
      int x1,x2;
      {
      int w=spriteObj.image[0].getWidth();
      x1=(Screen.WIDTH-w)>>1;
      x2=x1+w;
      }
      int w=spriteSea.image[0].getWidth();
      int y=Screen.HEIGHT-spriteSea.image[0].getHeight();
      // A new frame is drawn once every speed ticks; in between, the loop sleeps one tick at a
      // time.
      long d=spriteObj.speed*Screen.MILLIS_PER_TICK;
      time=0;

      while(isVisible)
        {
        long t=System.currentTimeMillis();
        if(time>=t)
          {
          Thread.sleep(Screen.MILLIS_PER_TICK);
          continue;
          }
        time=t+d;

        Screen.g.drawColor(0xff000000);
        
        // Masking with Integer.MAX_VALUE keeps the index non-negative after fn overflows.
        int sprite_index=(fn++&Integer.MAX_VALUE)%spriteObj.image.length;
        Screen.g.drawBitmap(spriteObj.image[sprite_index], x1, Screen.HEIGHT-spriteObj.image[sprite_index].getHeight(), null);

        // Tiles the sea leftward from the object, then rightward from its right edge to the screen
        // width.
        // The sea takes its own frame count, which may be less than the object's.
        for(int i=x1;(i-=w)>-w;) Screen.g.drawBitmap(spriteSea.image[sprite_index%spriteSea.image.length], i, y, null);
        int i=x2;
        do
          {
          Screen.g.drawBitmap(spriteSea.image[sprite_index%spriteSea.image.length], i, y, null);
          i+=w;
          }
        while(i<Screen.WIDTH);

        if(textLoading!=null)
          {
          int alpha=textPaint.getAlpha();
          if(alpha<255)
            {
            // Caption and tips fade in by 0x40 per frame: 64, 128, 192, then 256 clamped to 255.
            alpha+=0x40;
            if(alpha>255) alpha=255;
            textPaint.setAlpha(alpha);
            }

          text.Text.drawCenter(textLoading, Screen.WIDTH>>1, (Screen.HEIGHT>>1)-text.Font.getHeight(1)-2, 1, textPaint);

          if(!AD.isClicked)
            {
            // Tip lines are spaced at 5/4 of the font height; for example, a height of 16 gives
            // 20.
            int step=(text.Font.getHeight(0)*5)>>2;
            int ty=(Screen.HEIGHT>>1)+step;
            for(byte[] tip : textTips)
              {
              text.Text.drawCenter(tip, Screen.WIDTH>>1, ty, 0, textPaint);
              ty+=step;
              }
            }
          }

        Screen.updateUI();
        }

      // Wakes stop(), which waits on the instance after clearing isVisible.
      synchronized(instance)
        {
        instance.notifyAll();
        }
      }
    catch(Throwable e)
      {
      // Any failure ends the loop too: it is no longer visible, and a waiting stop() wakes.
      e.printStackTrace();
      synchronized(instance)
        {
        isVisible=false;
        instance.notifyAll();
        }
      }
    }



  //==========================================================================
  // DESTROY LIB
  //==========================================================================
  public static void destroy(int type)
    {
    // Only a negative type clears the loader's state.
    if(type<0)
      {
      isVisible=false;
      instance=null;
      thread=null;

      textLoading=null;
      textTips=null;
      textPaint=null;

      spriteObj=spriteSea=null;
      }
    }
  //==========================================================================
  }
