/*
 * Collects key presses into a 16-slot ring of KEY_* bitmasks, written by keyPressed() and
 * keyReleased() and drained by get(). keyStackPos marks the slot being built, and keyStackPosGet
 * marks the next slot to report. A release closes the current slot and opens a new one holding the
 * keys still down, so a press and release between two get() calls is still seen once. Back and
 * menu events can also arrive as flags, and reset(int) silences get() for a while.
 */
package org.torvaro.styx;

public final class Keyboard
  {
  public final static int KEY_UP_PRESSED=1;
  public final static int KEY_DOWN_PRESSED=2;
  public final static int KEY_LEFT_PRESSED=4;
  public final static int KEY_RIGHT_PRESSED=8;
  public final static int KEY_FIRE_PRESSED=16;
  public final static int KEY_BACK_PRESSED=32;
  public final static int KEY_MENU_PRESSED=64;
  /**
   * Must be a power of two, because indices wrap with &(KEY_STACK_SIZE-1); for example, (15+1)&15
   * is 0.
   */
  private final static int KEY_STACK_SIZE=16;

  public static volatile boolean isBackEvent,isMenuEvent;
  private static int keyStackPos,keyStackPosGet;
  private final static int[] keyStack=new int[KEY_STACK_SIZE];
  /**
   * Code of the last pressed key; any release clears it.
   */
  public static int keyCode;
  /**
   * Wall-clock time in ms before which get() returns 0.
   */
  static volatile long timeOut;
  
  
  

  /**
   * Reports the read slot. If that slot is behind the write slot, it is cleared and the read index
   * moves past it. Otherwise the slot is left alone, so while caught up, the keys currently held
   * are reported on every call.
   */
  public static int get()
    {
    int key=keyStack[keyStackPosGet];
    if(keyStackPosGet!=keyStackPos)
      {
      keyStack[keyStackPosGet]=0;
      keyStackPosGet=(keyStackPosGet+1)&(KEY_STACK_SIZE-1);
      }

    // The event flags are cleared here even while the timeout below makes get() return 0, so those
    // events are dropped.
    if(isBackEvent)
      {
      isBackEvent=false;
      key|=KEY_BACK_PRESSED;
      }
    if(isMenuEvent)
      {
      isMenuEvent=false;
      key|=KEY_MENU_PRESSED;
      }

    return(timeOut<System.currentTimeMillis() ? key : 0);
    }
  
  
  
  /**
   * Method don't use for normal input state retrieve. Instead then use method get(),
   * because get() processed input stack.
   */
  public static void set(int state)
    {
    // Overwrites the slot get() reads next, whether it is a closed slot or the live one.
    keyStack[keyStackPosGet]=state;
    }
  
  
  
  public static void reset()
    {
    // Only slot 0 is cleared, which is the slot both indices point to afterwards.
    keyStackPos=keyStackPosGet=keyCode=keyStack[0]=0;
    isBackEvent=isMenuEvent=false;
    }
  
  
  
  public static void reset(int sleep_time)
    {
    reset();
    timeOut=System.currentTimeMillis()+sleep_time;
    }
  

  
  protected static boolean keyPressed(int key, android.view.KeyEvent event)
    {
    boolean is_consumed;
    
    // Auto-repeat events are reported as consumed for any key and leave the buffer untouched.
    if(event.getRepeatCount()!=0) is_consumed=true;
    else
      {
      keyCode=key;
      // The ring counts as full when one more slot would reach the read index; the press is then
      // dropped but still reported as consumed.
      if(((keyStackPos+1)&(KEY_STACK_SIZE-1))==keyStackPosGet) is_consumed=true;
      else
        switch(key)
          {
          case android.view.KeyEvent.KEYCODE_DPAD_UP:
            keyStack[keyStackPos]|=KEY_UP_PRESSED;
            is_consumed=true;
            break;

          case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
            keyStack[keyStackPos]|=KEY_DOWN_PRESSED;
            is_consumed=true;
            break;

          case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
            keyStack[keyStackPos]|=KEY_LEFT_PRESSED;
            is_consumed=true;
            break;

          case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
            keyStack[keyStackPos]|=KEY_RIGHT_PRESSED;
            is_consumed=true;
            break;

          case android.view.KeyEvent.KEYCODE_BACK:
            keyStack[keyStackPos]|=KEY_BACK_PRESSED;
            is_consumed=true;
            break;

          case android.view.KeyEvent.KEYCODE_MENU:
            keyStack[keyStackPos]|=KEY_MENU_PRESSED;
            is_consumed=true;
            break;

          case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
            keyStack[keyStackPos]|=KEY_FIRE_PRESSED;
            is_consumed=true;
            break;

          default:
            is_consumed=false;
          }
      }

    return(is_consumed);
    }



  protected static boolean keyReleased(int key, android.view.KeyEvent event)
    {
    boolean is_consumed;
    int k;
    keyCode=0;
    switch(key)
      {
      case android.view.KeyEvent.KEYCODE_DPAD_UP:
        // Clears the released bit and copies the remaining held keys into the next slot. The old
        // slot keeps the bit, so get() still reports the key once.
        k=keyStack[keyStackPos]&~KEY_UP_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
        k=keyStack[keyStackPos]&~KEY_DOWN_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
        k=keyStack[keyStackPos]&~KEY_LEFT_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
        k=keyStack[keyStackPos]&~KEY_RIGHT_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      case android.view.KeyEvent.KEYCODE_BACK:
        k=keyStack[keyStackPos]&~KEY_BACK_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      case android.view.KeyEvent.KEYCODE_MENU:
        k=keyStack[keyStackPos]&~KEY_MENU_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
        k=keyStack[keyStackPos]&~KEY_FIRE_PRESSED;
        keyStack[keyStackPos=(keyStackPos+1)&(KEY_STACK_SIZE-1)]=k;
        is_consumed=true;
        break;

      default:
        is_consumed=false;
      }

    return(is_consumed);
    }



  //==========================================================================
  // DESTROY LIB
  //==========================================================================
  public static void destroy(int type)
    {
    // Indices and keyCode reset for any type, while the timeout and event flags reset only for a
    // negative type; slot contents are left as they are.
    keyStackPos=keyStackPosGet=keyCode=0;
    if(type<0)
      {
      timeOut=0;
      isBackEvent=isMenuEvent=false;
      }
    }
  //==========================================================================
  }
